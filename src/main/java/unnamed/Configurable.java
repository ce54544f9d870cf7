package unnamed;

/**
 * The language side of the settings: the language index picks the column of the texts, and
 * LANGUAGE_CODES gives its code ("en" 0, "de" 1).
 */
public interface Configurable {

  /** the start value of AbstractConfig.defaultFlag */
  boolean DEFAULT_FLAG = false;

  /** language codes by language index */
  String[] LANGUAGE_CODES = { "en", "de" };

  int getLanguageIndex();
}
