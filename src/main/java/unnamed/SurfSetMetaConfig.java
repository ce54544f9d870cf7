/*
 * Persists a single surf-set name as surfSet.meta in the same surfSet directory that SurfSetConfig
 * uses. The caller supplies a StringBuilder: load appends the trimmed "name" value to it, and
 * appendTo writes its contents back as the name field.
 */
package unnamed;

import java.io.File;

public final class SurfSetMetaConfig extends ConfigFile {
 /** 設定ディレクトリ */
 public static final File configDir = new File(AppConfig.INSTANCE.dataDir, "config/surfSet/");

 /**
  * 設定ファイルを保存
  * @param data サーフセットメタ設定データ
  */
 public final void save(StringBuilder data) {
  saveFile(configDir, "surfSet.meta", "MM3-WebAssistant SurfSetMeta ", 2, data);
 }

 /** 設定ファイルをロード */
 @Override
 public final void load(ConfigSection section, Object raw) {
  StringBuilder data = (StringBuilder) raw;
  if (data == null) {
   return;
  }

  /* 名前 */
  String name;
  // A missing or blank name leaves the builder unchanged.
  if ((name = section.findString("name")) != null && !(name = name.trim()).isEmpty()) {
   data.append(name);
  }
  return;
 }

 /**
  * サーフセットメタ設定ファイルのボディのみを作成
  * ヘッダーは呼び出し先で生成
  * @param buffer バッファ
  * @param raw サーフセットメタ設定データ
  */
 @Override
 protected final void appendTo(StringBuilder buffer, Object raw) {
  StringBuilder data = (StringBuilder) raw;
  if (data == null) {
   return;
  }

  /* 名前 */
  appendField(buffer, "name", data);
  return;
 }
}
