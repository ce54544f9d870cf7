package unnamed;

/**
 * Tokens of the sort= and view= parameters of the result listings (also the dbSort and dbView
 * option values).
 */
public interface Persistable {

  /** sort by size (0), date (1), name (2) */
  String[] sortNames = { "size", "date", "name" };

  /** the four views of a listing */
  String[] viewNames = { "list", "details", "thumbnails", "folders" };
}
