/*
 * Builds the mirror window on top of MainWindow: a profile chooser, a start-folder combo, a check
 * box that gates a backup path field and its browse button, and run and help buttons. initViews
 * must run before addListeners, because the listeners are attached to components that initViews
 * creates. The listener classes reach the package-private combo, field and check box directly.
 * finishRun sets which inputs are enabled and the run button's label for each run stage.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

public final class MirrorDialog extends MainWindow {
	private JButton browseFolderButton;
	JComboBox folderCombo; // Will be modified also by BrowseFolderListener.
	JTextField pathField; // Will be modified also by BrowseTextListener.
	private JButton browseFileButton;
	// Declared package private for accessibility to the checking toggle.
	JCheckBox recursiveCheckBox;

	/**
	 * On a Mac the window title gets an extra prefix.
	 */
	public MirrorDialog() {
		super((OperatingSystem.isMac ? "MM3-" : "") + Messages.getString(320));
	}

  /**
   * Enable or disable interaction of the text-related item fields.
   */
  final void setFieldsEnabled(boolean enabled) {
    setComponentEnabled(pathField, enabled);
    setComponentEnabled(browseFileButton, enabled);
  }

	@Override
	public final void initViews() {
		super.initViews();

		// The combo starts with the folders of the session's current settings; select later
		// refills it from other settings.
		folderCombo = new JComboBox(super.session.surfSet.directories);
		browseFolderButton = new JButton(Messages.getString(698));

		pathField = SwingHelper.createTextField((PlainDocument) null, (String) null, 0);
		if (super.session.backupFile != null)
			pathField.setText(super.session.backupFile.toString());

		browseFileButton = new JButton(Messages.getString(698));
		recursiveCheckBox = new JCheckBox();
		// The check box is the inverse of autoSelect: when it is ticked, the user supplies the
		// backup path, so the path field and its button are enabled only then.
		recursiveCheckBox.setSelected(!super.session.autoSelect);
		setFieldsEnabled(!super.session.autoSelect);
		recursiveCheckBox.setToolTipText(Messages.getString(314));

		getRootPane().setDefaultButton(runButton);

		// Rows 2, 4, 6 and 8 hold components and share one height through the row group; columns
		// 2, 4, 5 and 7 hold components, and column 5 is the only one that grows.
		FormLayout layout;
		(layout = new FormLayout(
				"3dlu, r:p, 1dlu, p, p:g, 3dlu, p, 3dlu",
				"3dlu, p, 3dlu, p, 3dlu, p, 8dlu, p, 8dlu")).setRowGroups(new int[][] {{2, 4, 6, 8}});
		JPanel panel = new JPanel(layout);
		CellConstraints constraints = new CellConstraints();

		panel.add(new JLabel(Messages.getString(318)), constraints.xy(2, 2));
		panel.add(convertButton, constraints.xy(4, 2));
		panel.add(choiceBox, constraints.xy(5, 2));

		panel.add(new JLabel(Messages.getString(317)), constraints.xy(2, 4));
		panel.add(folderCombo, constraints.xy(5, 4));
		panel.add(browseFolderButton, constraints.xy(7, 4));

		panel.add(new JLabel(Messages.getString(315)), constraints.xy(2, 6));
		panel.add(recursiveCheckBox, constraints.xy(4, 6));
		panel.add(pathField, constraints.xy(5, 6));
		panel.add(browseFileButton, constraints.xy(7, 6));

		panel.add(runButton, constraints.xyw(4, 8, 2, "l,c"));
		panel.add(helpButton, constraints.xy(7, 8, "r,c"));

		layoutWindow(panel);
	}

	@Override
	public final void addListeners() {
		super.addListeners();

		// Needs initViews to have run, or these buttons and the check box are still null.
		browseFolderButton.addActionListener(new BrowseFolderListener(this));
		browseFileButton.addActionListener(new BrowseTextListener(this));
		recursiveCheckBox.addActionListener(new SubfoldersToggleListener(this));
		runButton.addActionListener(new StartListener(this));
	}

	@Override
	final void finishRun(int stageCode) {
		stage = stageCode;

		// These defaults hold for any stage other than 0, 1 and 2, such as 3: the inputs keep
		// their state, and the run button is disabled and shows text 311.
		boolean enableInputs = false;
		int textId = 311;
		boolean enableButton = false;

		// Stage 0 enables everything; stage 1 disables the inputs and the run button while
		// StartTask checks them; stage 2 keeps the inputs off but enables the run button, which
		// StartTask then treats as a cancel.
		switch (stage) {
		case 0:
			enableInputs = true;
			textId = 312;
			enableButton = true;
			break;
		case 1:
			enableInputs = false;
			textId = 312;
			enableButton = false;
			break;
		case 2:
			enableInputs = false;
			textId = 311;
			enableButton = true;
			break;
		}

		// Only stages 0 and 1 touch the inputs; later stages leave them as stage 1 disabled them.
		if (stage == 0 || stage == 1) {
			setComponentEnabled(convertButton, enableInputs && runningTask == null);
      setComponentEnabled(choiceBox, enableInputs);
      setComponentEnabled(folderCombo, enableInputs);
      setComponentEnabled(browseFolderButton, enableInputs);
      setComponentEnabled(recursiveCheckBox, enableInputs);

      // The path field and its button also follow the check box, so they stay off when it is
      // unticked, even in stage 0.
      setFieldsEnabled(enableInputs && recursiveCheckBox.isSelected());
    }

		// Focus moves away first, so that a button about to be disabled does not keep keyboard
		// focus.
		if (!enableButton && runButton.hasFocus()) 
			runButton.transferFocus();

		runButton.setEnabled(enableButton);
		runButton.setText(Messages.getString(textId));
	}

	/**
	 * Clears the logs and writes their headers before a run.
	 */
	@Override
	public final void prepare() {
  	clearLogs();
		appendLog(1, Messages.getString(310));
		appendDetail(1, Messages.getString(382) + '\n');

		appendDetail(2, Messages.getString(309));
		appendDetail(3, Messages.getString(306));

		appendDetail(1, Messages.getString(304));
		appendDetail(0, "Error");

		// Scroll both panes to the top.
		logPane.setCaretPosition(0);
		detailPane.setCaretPosition(0);
	}
	
	@Override
	public final void select(WebAssistantSettings set) {
		choiceBox.repaint();

  	// The old folders are removed before the new settings' folders are appended in array order.
  	DefaultComboBoxModel model;
  	(model = (DefaultComboBoxModel) folderCombo.getModel()).removeAllElements();

  	int i = 0, len = set.directories.length;
  	for (; i < len; ++i)
  		model.addElement(set.directories[i]);
  }

	/**
	 * Let the user choose a local folder.
	 * 
	 * @param stringId The string ID as the chooser's title.
	 * @return The chosen folder, or {@code null} if the dialog is not approved.
	 */
	protected final File chooseFile(File file, int stringId) { 
		// Start from the canonical form where possible.
		try {
			file = file.getCanonicalFile();
		} catch (Exception ignored) {
		}

		// The chooser opens in the parent of the given folder, so that folder appears as an entry
		// that can be selected.
		JFileChooser chooser = new JFileChooser(file.getParentFile());
		chooser.setDialogTitle(Messages.getString(stringId));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

  	if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
  		return chooser.getSelectedFile();
  	else
  		return null;
  }

  @Override
  protected final String getOutputText() {
    // Supplies the documentation address for the convertHelp entry from the shared profile
    // context.
    return ProfileSettings.context.documentationUrl(ColumnNames.convertHelp, null);
  }
}
