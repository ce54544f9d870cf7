package unnamed;

import java.util.List;
import java.util.function.Consumer;

public final class FilterSet {
  public final FilterList root;
  public List subGroups;
  
  public FilterSet(FilterList root) {
    super();
    this.root = root;
  }

  /**
   * Returns the first subgroup holding a rule that matches host, path, member, extension and params
   * all at once. Returns root when nothing matches or there are no subgroups.
   */
  public final FilterList findRule(ContentProcessor tse) {
    if (subGroups != null) {
      for (final FilterList sg : ((List<FilterList>) subGroups)) {
        for (final MediaRange r : sg.rules) {
          if (r.matches(tse.url) && r.matchesPath(tse.path) && r.matchesMember(tse.member)
            && r.containsDigit(tse.extension) && r.matchesParams(tse.params)) {
            return sg;
          }
        }
      }
    }
    
    return root;
  }

  /**
   * The root is refreshed before the subgroups.
   */
  final void refresh() {
    root.refreshRules();
    if (subGroups != null) {
      subGroups.forEach((Consumer<FilterList>) (sg) -> {
        sg.refreshRules();
      });
    }
  }
}
