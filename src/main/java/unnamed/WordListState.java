package unnamed;

/**
 * State of a pending word-list load in WordListLoader; the loader only ever stores null.
 */
final class WordListState {
}
