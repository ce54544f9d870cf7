/*
 * Read-only, transparent HTML text pane. The plain constructor sets styling and Enter-key
 * handling. The constructor that takes an index also records hovered links in the url field, shows
 * tooltips and offers a popup menu that copies that URL.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

public final class HtmlPane extends JTextPane {
	/**
	 * Set by the hyperlink handler on entry or activation and cleared on exit. The copy action and
	 * the open-link task read it.
	 */
	String url;
	
	final JPopupMenu popupMenu = new JPopupMenu();
	
	static {
		// ensures SwingHelper is initialized
		SwingHelper helper = SwingHelper.INSTANCE;
	}
	
	public HtmlPane() {
		super();

		setOpaque(false);
		setContentType("text/html");
		setBorder(BorderFactory.createEmptyBorder());
		setEditable(false);
   	SwingHelper.applyHtmlStyles(this);
		addKeyListener(new EnterKeyListener(this));
	}

	public HtmlPane(final int statusTextIdx) {
		this();
      
		addHyperlinkListener(new HyperlinkHandler(this, statusTextIdx));
		
		final JMenuItem copyUrlItem = new JMenuItem(new CopyUrlAction(this,"copyUrl"));
		copyUrlItem.setText(Messages.getString(59));
		copyUrlItem.setIcon(null);
		
		popupMenu.add(copyUrlItem);
		
		addMouseListener(new PopupMouseListener(this));
   }
}
