package unnamed;

/**
 * The help topics under the name the list and page code uses; every array lives in HelpTopics.
 */
public interface ColumnNames extends HelpTopics {
}
