/*
 * Set editor dialog for URL rules: it binds the PlainFilter map and a table over a UrlTableModel
 * to the base dialog, saves a set through UrlFilterList and then re-applies each site's rule-name
 * setting, and supplies blank PlainRule rows and the header rows used for copying.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

public final class UrlFilterPanel extends AbstractSetEditorDialog {
    
    public UrlFilterPanel(final TreeDialog owner, final SimpleListPanel setEditor) {
        super(owner, Messages.getString(846), setEditor, "config/filter/url/");
        this.setMap = PlainFilter.instance;
        this.tableModel = new UrlTableModel(true);
        // The table is created from the model, and buildLayout runs last so both exist when it is
        // called.
        this.table = new JTable(this.tableModel);
        buildLayout(845, 0);
    }
    
    /** Save list with selected name. */
    @Override
    public final void storeSet(final String name, final List values) {
        (new UrlFilterList(this.description, "URL")).saveFilter(name, values);
        final AppConfig config = AppConfig.INSTANCE;
        WebAssistantSettings site;
        final Iterator iterator = config.sites.items.iterator();
        // After saving, each configured site gets setRuleNamesEnabled called with its own current
        // useRuleNames value.
        while (iterator.hasNext()) {
            (site = (WebAssistantSettings) iterator.next()).setRuleNamesEnabled(site.useRuleNames);
        }
    }
    
    /**
     * <p>Return the header rows used when copying the table.</p>
     */
    @Override
    public final String[][] loadRows() {
        // Row 0 and row 1 are the two arrays ClipboardCopyTask2 passes to formatTable.
        return new String[][] {
                ColumnNames.filterHelp,
                ColumnNames.advertisingHelp
        };
    }
    
    /** Blank item factory. */
    @Override
    public final ClassNamePattern createItem() {
        // New rows start from a PlainRule built with a null argument; InsertRowAction uses this
        // only when getRow returns no item to copy.
        return new PlainRule(null);
    }
}
