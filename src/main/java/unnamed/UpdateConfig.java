/*
 * Keeps an update count and an update time in a file under rootDir/config, and moves that file
 * there from an update/ subdirectory when needed. load fills count and updateTime from the parsed
 * section, and appendTo writes them back with the time formatted as yyyy.MM.dd.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * アップデート設定
 */
public final class UpdateConfig extends ConfigFile {
 /** 設定ディレクトリ */
 private static final File configDir = new File(AppConfig.INSTANCE.rootDir, "config/");

 /** 回数 */
 public int count;

 /** 更新日時 */
 public long updateTime;

 /** 更新日付のフォーマット "yyyy.MM.dd" */
 private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

 /** 設定ファイルが無ければ旧updateディレクトリから読み込み、保存し直して旧ディレクトリを消去 */
 public final void cleanUpdates() {
  // A result of -1 leads to a read from update/; only if that read succeeds is the data saved to
  // configDir, and every file in update/ and the directory itself are then deleted.
  if (loadFile(configDir, "MM3-WebAssistant.update", "MM3-WebAssistant Update ", 2, null) == -1) {
   File oldDir = new File(configDir, "update/");
   if (loadFile(oldDir, "MM3-WebAssistant.update", "MM3-WebAssistant Update ", 2, null) >= 0) {
    /* 先に新しい場所へ保存しておく */
    writeUpdateMarker();
    for (File file : oldDir.listFiles()) {
     file.delete();
    }
    oldDir.delete();
   }
  }
 }

 /** 設定ファイルを保存 */
 public final void writeUpdateMarker() {
  saveFile(configDir, "MM3-WebAssistant.update", "MM3-WebAssistant Update ", 2, null);
 }

 /** 設定ファイルをロード */
 @Override
 public final void load(ConfigSection section, Object raw) {
  OptionMap options = section;
  /* アップデート設定 */
  if (version < 2) {
   updateTime = options.getLong("update", 0L);
  } else {
   try {
    long d = dateFormat.parse(options.findString("update")).getTime();
    this.updateTime = d;
   } catch (Exception e) {
    /* フォーマットに沿わない場合は対象外とする */
   }
  }
  // A missing count defaults to 1.
  count = options.getNonNegativeInt("count", 1);
  return;
 }

 /**
  * アップデート設定ファイルのボディのみを作成
  * ヘッダーは呼び出し先で生成
  * @param buffer バッファ
  * @param raw 未使用
  */
 @Override
 protected final void appendTo(StringBuilder buffer, Object raw) {
  /* アップデート設定 */
  buffer.append("count=").append(count).append("\r\n");
  // A zero updateTime writes no update line.
  if (updateTime != 0) {
   buffer.append("update=").append(dateFormat.format(new Date(updateTime))).append("\r\n");
  }
  return;
 }
}
