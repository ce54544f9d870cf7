/*
 * Modal dialog that asks for a user name and password for HTTP Basic authentication. When OK is
 * pressed, it stores a credentials string: the scheme, then the encoded user:password. The
 * constructor first parses the challenge for its scheme and realm. If the scheme is not Basic, it
 * shows an error and returns without building the form. Otherwise it lays out the form, packs it
 * and shows itself, which blocks until the dialog closes. Listeners on the fields and on the
 * anonymous checkbox keep the default button current.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public final class LoginDialog extends JDialog implements ActionListener {
	
	
	/**
	 * One listener is shared by both text fields, so an edit in either one re-evaluates the
	 * default button.
	 */
	private final LoginFieldListener documentListener = new LoginFieldListener(this);
		
	final JTextField userField = SwingHelper.createTextField(documentListener);
	final JTextField passwordField = SwingHelper.createTextField(documentListener);
	
	public final JCheckBox anonymousBox = new JCheckBox(Messages.getString(90));
	
	private final JButton okButton = SwingHelper.createButton(980, this);
	private final JButton cancelButton = SwingHelper.createButton(971, this);
	
	/**
	 * The first whitespace-delimited word of the challenge, or Basic when the challenge is null or
	 * blank.
	 */
	private String scheme;
	
	/**
	 * Null until OK is pressed. It then holds the scheme, a space, and the Base642 encoding of the
	 * ISO-8859-1 bytes of the trimmed user and password joined by a colon.
	 */
	public String credentials;
	
	static {
		// ensures SwingHelper is initialized
		SwingHelper helper = SwingHelper.INSTANCE;
	}
		
    public LoginDialog(final JFrame parent, 
						String user, 
						final String realm, 
						String password,
						final int title) {
		  
      super (parent, Messages.getString(102), true);
      
      // Must run before the scheme check, because parseRealm is what sets the scheme field.
      final String siteRealm = parseRealm(realm);
      
      // Any scheme other than Basic, in any letter case, brings up an error that names it. The
      // dialog is then neither built nor shown, and credentials stays null.
      if (!"basic".equalsIgnoreCase(scheme)) {
      	JOptionPane.showMessageDialog(this, 
      			Messages.format(88, new Object[] {scheme}), 
					Messages.getString(89), 
					JOptionPane.ERROR_MESSAGE);
      	return;
      }
      
      addWindowListener(new LoginWindowListener(this));

      anonymousBox.addChangeListener(new AnonymousToggleListener(this));
      
      anonymousBox.setOpaque(false);
      
      // prefill
      final AuthEntry authEntry = new AuthEntry(0, user, password);
      userField.setText(authEntry.user);
      passwordField.setText(authEntry.password);
      
      final CellConstraints cc = new CellConstraints();
      
      // Rows alternate 5dlu gaps with preferred-height rows. The fifth row pair holds the
      // anonymous checkbox only for title 101 and shrinks to zero height otherwise. Column 2 holds
      // right-aligned labels and column 4 holds the growing fields.
      final FormLayout gradientLayout = new FormLayout("5dlu, r:p, 5dlu, p:g, 5dlu", 
      		"5dlu, p, 5dlu, p, 5dlu, p, 5dlu, p, " 
      					+ (title == 101 ? "5dlu, p" : "0px, 0px") 
      					+ ", 5dlu, p");
      
      final JPanel gradientPanel = new GradientPanel(gradientLayout);
		
      // Components go on even rows because odd rows are the gaps, so the row advances by 2 each
      // time.
      int row = 2;
      
		gradientPanel.add(new JLabel(Messages.getString(title)), cc.xy(2, row));
		gradientPanel.add(new JLabel(user), cc.xy(4, row));
		
		row += 2;
		gradientPanel.add(new JLabel(Messages.getString(97)), cc.xy(2, row));
		// The realm value is left out when the challenge had no realm parameter.
		if (siteRealm != null)
			gradientPanel.add(new JLabel(siteRealm), cc.xy(4, row));
		
		row += 2;
      gradientPanel.add(SwingHelper.createFieldLabel(94, userField), cc.xy(2, row));
      gradientPanel.add(userField, cc.xy(4, row));
      
      row += 2;
      gradientPanel.add(SwingHelper.createFieldLabel(93, passwordField), cc.xy(2, row));
      gradientPanel.add(passwordField, cc.xy(4, row));
      
      row += 2;
      // The row still advances for other titles, so the button panel lands in the last row in
      // either case.
      if (title == 101)
        gradientPanel.add(anonymousBox, cc.xyw(2, row, 4));
      
      final FormLayout buttonLayout = new FormLayout("20dlu, m, 20dlu, m, p:g", "2px, 3dlu, p, 2dlu");
      // Grouping columns 2 and 4 gives OK and Cancel the same width.
      buttonLayout.setColumnGroups(new int[][] {{2, 4}});
      
      // button panel with resize grip
      final JPanel buttonPanel = new ResizeGripPanel(buttonLayout);
      buttonPanel.add(new JSeparator(), cc.xyw(1, 1, 5));
      buttonPanel.add(cancelButton, cc.xy(2, 3));
      buttonPanel.add(okButton, cc.xy(4, 3));
      
      row += 2;
      gradientPanel.add(buttonPanel, cc.xyw(1, row, 5));
      
      final Container pane = getContentPane();
      pane.setLayout(new BorderLayout());
      pane.add(BorderLayout.CENTER, gradientPanel);
      // The button panel was already added to the gradient panel. Adding it here moves it, because
      // an AWT component has only one parent.
      pane.add(BorderLayout.SOUTH, buttonPanel);
      
      // Runs after the fields are prefilled, so the first default button reflects their text.
      updateDefaultButton();
      
      pack();
      
      setVisible(true);
		
   }

  	/**
  	 * OK becomes the default when anonymous is checked, or when both the user and password fields
  	 * have non-blank text. Otherwise Cancel is the default.
  	 */
  	protected final void updateDefaultButton() {
   	 getRootPane().setDefaultButton(
  				 anonymousBox.isSelected() 
  				|| (!userField.getText().trim().isEmpty() && !passwordField.getText().trim().isEmpty())
  				? okButton : cancelButton);
	 }

	@Override
	 public final void actionPerformed(final ActionEvent ae) {
		 final Object source = ae.getSource();
		 
		 // Cancel or any other source only closes the dialog and leaves credentials unchanged.
		 if (okButton == source)
			 credentials = scheme + ' ' + new String(Base642.encode((getUserName() + ':' + getPassword()).getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.US_ASCII);
		 
	    dispose();
	 }

    /**
	  * Read user name.
	  */
	 public final String getUserName() {
		 // The value is trimmed, so surrounding spaces do not reach the credentials.
		 return userField.getText().trim();
	 }
	 
	 /**
	  * Read user password.
	  */
	 public final String getPassword() {
		 return passwordField.getText().trim();
	 }

 /**
  * Reads the authentication scheme and its parameters, returns the realm parameter.
  */
	 private String parseRealm(final String realm) {
		// For the input Basic realm="Intranet" charset=UTF-8, the first word becomes the scheme
		// and name=value pairs follow. A quoted value runs to the matching quote and an unquoted
		// one runs to whitespace, so this input returns Intranet.
		final Map<String, String> realmMap = new HashMap<>();
		
	  if (realm != null) {
		  final String realmT = realm.trim();
		  if (!realmT.isEmpty()) {
			  try {
		      int i; char c = ' ';
		      
		      final int len = realmT.length();
		      
		      // read auth_scheme
		      for (i = 0; i < len && (c = realmT.charAt(i)) > ' '; i++);
		      scheme = realmT.substring(0, i);
		
		      // read auth params
		      while (i < len) {
		        // read parameter name up to "="
		        int b = i;
		        for (; i < len && (c = realmT.charAt(i)) != '='; i++);
		        final String paramName = realmT.substring(b, i);  
		        i++;
		        
		         // read leading whitespace
		      	for (; i < len && (c = realmT.charAt(i)) <= ' '; i++);
		      	final char q = c;
		      	
		      	String paramValue;
		        if (q == '"' || q == '\'') {
		        	b = ++i;
		        	// An unclosed quote takes the rest of the string as the value.
		        	for (; i < len && (c = realmT.charAt(i)) != q; i++);
		        	paramValue = realmT.substring(b, i);
		        	i++;
		        }
		        else {
		        	b = i;
		        	if (i < len) {
		        		for (; i < len && (c = realmT.charAt(i)) > ' '; i++);
		        		paramValue = realmT.substring(b, i);		      
		        	}
		        	else
		        		paramValue = "";
		        }
		        
		        // Names and values are trimmed, and a later duplicate name replaces an earlier
		        // one. Lookup is case-sensitive, so a Realm= parameter is not found.
		        realmMap.put(paramName.trim(), paramValue.trim());
		      }
		    } 
			catch (final Exception e) {
		    	// ignore
		    	;
		    }
		  }
		}

	  // Only a null or blank challenge leaves the scheme unset at this point.
	  if (scheme == null)
	  	scheme = "Basic";

	  return realmMap.get("realm");
   }
		 
 /**
  * Un-/Enables the user credential fields.
  * @param fld
  * @param enabled
  */
 protected static void setFieldEnabled(final JTextField fld, final boolean enabled) {
		// Focus moves on before the field is disabled, so the disabled field does not keep it.
		if (!enabled && fld.isEnabled() && fld.hasFocus())
      fld.transferFocus();
		
	 fld.setEnabled(enabled);
	 // Disabled fields take the tree dialog's background colour.
	 fld.setBackground(enabled ? Color.WHITE : TreeDialog.backgroundColor);
 }
}
