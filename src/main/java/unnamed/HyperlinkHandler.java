/*
 * Handles hyperlink events on an HTML pane. It records each link's URL on the pane, queues the
 * link for opening when it is activated, shows a tooltip on entry, and clears both the URL and the
 * tooltip on exit.
 */
package unnamed;

import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkHandler implements HyperlinkListener {
	private boolean openOnActivate;
	/**
	 * A value of -1 shows the URL itself as the tooltip, a value of 0 or more shows the message
	 * with that index, and anything below -1 turns tooltips off.
	 */
	private int tooltipKey;
	
	final HtmlPane pane;
	                                                                                                          
	HyperlinkHandler(final HtmlPane pane, final int tooltipKey) {
		super();
		this.pane = pane;
		openOnActivate = true;
		this.tooltipKey = tooltipKey;
	}
	
	public final void hyperlinkUpdate(final HyperlinkEvent hle) {
   	final HyperlinkEvent.EventType evtType = hle.getEventType();
      
   	final URL url = hle.getURL();
   	if (url != null) { 
    	pane.url = url.toString();
    	
    	if (OperatingSystem.isMac)
    		// On Mac, turn "file:/path" into "file:///path".
         if (pane.url.length() > 8 
        		 && pane.url.startsWith("file:/") && pane.url.charAt(6) != '/' && pane.url.charAt(7) != '/')
        	 pane.url = new StringBuilder("file:///").append(pane.url.substring(6)).toString();
    	
      if (evtType == HyperlinkEvent.EventType.ACTIVATED) {
      	if (openOnActivate)
      		// open the link later on the event thread
      		SwingUtilities.invokeLater(new OpenLinkTask(this));
      			
      		// Returns even when opening is off, so an activation never falls through to the
      		// tooltip or exit handling.
      		return;
      	}
      
      if (evtType == HyperlinkEvent.EventType.ENTERED) {
      	if (tooltipKey >= -1) 
      		pane.setToolTipText(tooltipKey == -1
      			? pane.url 
      			: Messages.getString(tooltipKey));
      	return;
      }
   	}
        
   // Exit is handled even when the event carries no URL, and it clears the recorded link.
   if (evtType == HyperlinkEvent.EventType.EXITED) {
      pane.url = null;

      if (tooltipKey >= -1) 
         pane.setToolTipText(null);
   }
}
}
