/*
 * Acts as the Cocoa application delegate for the Mac dock, through the Cocoa Java bridge. The
 * first getInstance call creates the single instance, sets the dock icon from the "/ico" resource
 * and registers the instance as delegate. Cocoa then calls the terminate, reopen and dock-menu
 * callbacks, which forward to mainController. Until mainController is assigned, terminating exits
 * the process and no dock menu is offered. The dock menu is rebuilt on every request from the
 * controller's current preset, actions and the configured site list, so checkmarks and enabled
 * states always reflect the state at that moment.
 */
package mm3.webassistant.gui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSSelector;

import java.io.InputStream;

import unnamed.ActionInvoker;
import unnamed.AppConfig;
import unnamed.ExposedByteBuffer;
import unnamed.FrameSyncTask;
import unnamed.IdKey;
import unnamed.MainWindow2;
import unnamed.Messages;
import unnamed.SelectIndexTask;
import unnamed.SetList;
import unnamed.WebAssistantSettings;

public final class TrayMenuMac {
  private static TrayMenuMac instance;
  
  public MainWindow2 mainController;
  /**
   * Every clickable item uses this no-argument "run" selector, and its target object supplies the
   * behaviour.
   */
  private static final NSSelector runSelector = new NSSelector("run", new Class[0]);
  
  private TrayMenuMac() {}
  
  /**
   * Not synchronized. The instance is assigned before loadIconImage runs, because that method
   * reads instance's class to find the resource.
   */
  public static TrayMenuMac getInstance() {
    if (instance == null) {
      instance = new TrayMenuMac();
      
      NSApplication shared;
      (shared = NSApplication.sharedApplication()).setApplicationIconImage(loadIconImage());
      shared.setDelegate(instance);
    }
    
    return instance;
  }
  
  private static NSImage loadIconImage() {
    try (InputStream inputStream = instance.getClass().getResourceAsStream("/ico")) {
      // Reads the resource in 23539-byte chunks; any failure, including a missing resource, makes
      // the method return null instead of an image.
      try (ExposedByteBuffer outputStream = new ExposedByteBuffer(23539)) {
        byte[] buffer = new byte[23539];
        int read;
        
        while ((read = inputStream.read(buffer, 0, 23539)) != -1) {
          outputStream.write(buffer, 0, read);
        }
        
        inputStream.close();
        
        outputStream.flush();
        outputStream.close();
        
        // toByteArray is called after close, so ExposedByteBuffer must still expose its bytes once
        // closed.
        return new NSImage(new NSData(outputStream.toByteArray()));
      }
    }
    catch(Exception ex) {
      return null;
    }
  }
  
  /**
   * Returning true lets Cocoa proceed with termination after the controller's own exit handling.
   */
  public final boolean applicationShouldTerminate(NSApplication sender) {
    if (this.mainController == null) {
      System.exit(130);
    }
    
    this.mainController.exitApp();
    return true;
  }
  
  /**
   * Called when the dock icon is clicked again; the main window is shown only if no window is
   * visible, and the event is always reported as handled.
   */
  public final boolean applicationShouldHandleReopen(NSApplication sender, boolean hasVisibleWindows) {
    if (this.mainController != null && !hasVisibleWindows) {
      this.mainController.setWindowVisible(true);
    }
    
    return true;
  }
  
  public final NSMenu applicationDockMenu(NSApplication sender) {
    if (this.mainController == null) {
      return null;
    }
    
    NSMenu menu = new NSMenu();
    
    NSMenuItem menuItem;
    boolean working;
    // While directories are pending, the menu starts with a checked toggle item, and the update
    // item and the sites submenu are disabled.
    if (working = this.mainController.currentPreset.pendingDirectories != null) {
      (menuItem = new NSMenuItem(Messages.getString(676), runSelector, "")).setState(1);
      menuItem.setTarget(new ActionInvoker(this.mainController.toggleAction));
      menu.addItem(menuItem);
    }
    
    (menuItem = new NSMenuItem(Messages.getString(294), working ? null : runSelector, "")).setEnabled(!working);
    if (!working) {
      menuItem.setTarget(new ActionInvoker(this.mainController.updateAction));
    }
    menu.addItem(menuItem);
    
    (menuItem = new NSMenuItem(Messages.getString(764), runSelector, "")).setEnabled(this.mainController.startAction.isEnabled());
    menuItem.setTarget(new ActionInvoker(this.mainController.startAction));
    menu.addItem(menuItem);
    
    SetList pool = AppConfig.INSTANCE.sites;
    NSMenu subMenu = new NSMenu();
    WebAssistantSettings threadPreset;
    // The preset at the config's selectedIndex is checked; a click hands that preset to the
    // controller through FrameSyncTask.
    int presetIndex = pool.selectedIndex;
    for(int i = 0; i < pool.getSize(); i++) {
      threadPreset = pool.getSetAt(i);
      
      (menuItem = new NSMenuItem(threadPreset.toString(), runSelector, "")).setState(i == presetIndex ? 1 : 0);
      menuItem.setTarget(new FrameSyncTask(this.mainController, threadPreset));
      
      subMenu.addItem(menuItem);
    }
    
    subMenu.addItem(new NSMenuItem().separatorItem());
    
    (menuItem = new NSMenuItem(Messages.getString(675), runSelector, "")).setEnabled(this.mainController.stopAction.isEnabled());
    menuItem.setTarget(new ActionInvoker(this.mainController.stopAction));
    subMenu.addItem(menuItem);
    
    (menuItem = new NSMenuItem(Messages.getString(969), null, "")).setEnabled(!working);
    menuItem.setSubmenu(subMenu);
    menu.addItem(menuItem);
    
    boolean autoProxy = this.mainController.currentPreset.autoProxy;
    NSMenu primaryTime = new NSMenu();
    NSMenu secondaryTime = new NSMenu();
    
    // sizeLimit picks the checked entry in the first time submenu and sizeBase the one in the
    // second; an entry is checked only on an exact value match.
    long minimum = this.mainController.currentPreset.sizeLimit;
    long limit = this.mainController.currentPreset.sizeBase;
    
    int j = MainWindow2.timeOptions.length;
    for(int i = 0; i < j; i++) {
      IdKey option;
      // A null slot in timeOptions becomes a separator in both submenus, so the two lists stay
      // aligned.
      if ((option = MainWindow2.timeOptions[i]) != null) {
        long size = option.value;
        
        (menuItem = new NSMenuItem(option.toString(), runSelector, "")).setState(minimum == size ? 1 : 0);
        menuItem.setTarget(new SelectIndexTask(option.value, this.mainController.primaryTimeBox));
        primaryTime.addItem(menuItem);
        
        (menuItem = new NSMenuItem(option.toString(), runSelector, "")).setState(limit == size ? 1 : 0);
        menuItem.setTarget(new SelectIndexTask(option.value, this.mainController.secondaryTimeBox));
        secondaryTime.addItem(menuItem);
      }
      else {
        primaryTime.addItem(new NSMenuItem().separatorItem());
        secondaryTime.addItem(new NSMenuItem().separatorItem());
      }
    }
    
    (menuItem = new NSMenuItem(Messages.getString(674), null, "")).setSubmenu(primaryTime);
    // Both time submenus are usable only while autoProxy is on.
    menuItem.setEnabled(autoProxy);
    menu.addItem(menuItem);
    
    (menuItem = new NSMenuItem(Messages.getString(673), null, "")).setSubmenu(secondaryTime);
    menuItem.setEnabled(autoProxy);
    menu.addItem(menuItem);
    
    (menuItem = new NSMenuItem(Messages.getString(672), runSelector, "")).setState(!autoProxy ? 1 : 0);
    menuItem.setTarget(new ActionInvoker(this.mainController.autoStartListener));
    menu.addItem(menuItem);
    
    return menu;
  }
}
