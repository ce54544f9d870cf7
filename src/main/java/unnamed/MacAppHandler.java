/*
 * Lazily created singleton that registers itself as a listener on the Apple application object the
 * first time getInstance is called. Menu events are forwarded to the delegate field, which callers
 * must assign.
 */
package unnamed;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

/**
 * Handles the About, Preferences and Quit events of the application menu.
 */
public final class MacAppHandler extends ApplicationAdapter {
	private static MacAppHandler instance;
	public static Application application;
	public MainWindow2 delegate;
	
	private MacAppHandler() {
		super();
	}
	
	public static MacAppHandler getInstance() {
		// The application listener is added only on the first call, so repeated calls do not
		// register it again.
		if (instance == null) {
			instance = new MacAppHandler();
			
			application = Application.getApplication();
   		application.addApplicationListener(instance);
		}
		
		return instance;
	}
	
	@Override
	public final void handleAbout(final ApplicationEvent event) {
		// Without a delegate, the event is left unhandled and nothing happens here.
		if (delegate != null) {
  		event.setHandled(true);
  		delegate.selectFromDialog(22);
		}
  }
	  
	@Override
	public final void handlePreferences(@SuppressWarnings("unused") final ApplicationEvent event) {
		if (delegate != null)
  		delegate.selectFromDialog(0);
	}

	@Override
	public final void handleQuit(final ApplicationEvent e) {
		// Without a delegate, the process exits with status 130.
		if (delegate == null) 
			System.exit(130);
		
		delegate.exitApp();
	}
}
