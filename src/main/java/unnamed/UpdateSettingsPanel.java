/*
 * Builds and drives the update settings tab, editing the UpdateConfig2 held in the inherited
 * currentEntry; every cast assumes that type. loadSettings copies the entry into the widgets and
 * saveSettings copies the widgets back. The validators and listeners react to edits by refreshing
 * the info pane and the enabled state. applyAndStart builds the archive target from the short path
 * label plus the expanded name pattern, may ask about a non-empty folder or an age limit, and then
 * queues ShowDialogTask.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

public final class UpdateSettingsPanel extends ConfigPanel
{
private final JLabel titleLabel=new JLabel(Messages.getString(264)),pathLabelCaption=new JLabel(Messages.getString(262));
/**
 * showPathInfo sets both labels together. pathLabel holds " dir" plus a trailing separator, and
 * shortPathLabel holds the same text minus its last character.
 */
final JLabel pathLabel=new JLabel(),shortPathLabel=new JLabel();
/**
 * The box is selected exactly when rotateArchives is false; loadSettings and ModeToggleListener
 * both keep this inversion.
 */
final JCheckBox modeCheckBox=new JCheckBox();
final JTextField filePatternField=
	SwingHelper.createTextField((PlainDocument)null,"",0);
private final JLabel intervalLabel=new JLabel(Messages.getString(279));
private final JCheckBox firstIntervalCheckBox=new JCheckBox(Messages.getString(278)),
	secondIntervalCheckBox=new JCheckBox(Messages.getString(277));
private final JTextField firstIntervalField=
	SwingHelper.createTextField(new IntervalDocument(),"",15),
	secondIntervalField=SwingHelper.createTextField(new IntervalDocument(),"",15);
/**
 * Each validator keeps the parsed result that saveSettings formats. The numbers passed in are the
 * FieldValidator index and the message key for describeExample.
 */
final DateFieldValidator firstIntervalValidator=
	new DateFieldValidator(this,firstIntervalField,2,275),
	secondIntervalValidator=
		new DateFieldValidator(this,secondIntervalField,3,274);
static final SimpleDateFormat dateFormat=
	new SimpleDateFormat("yyyy.MM.dd HH:mm",Locale.GERMAN);

private final PathFieldValidator filePatternValidator=
	new PathFieldValidator(this,filePatternField);

public UpdateSettingsPanel(OptionMap options)
{
	super(OperatingSystem.isMac?"MM3-Update":"Update","config/update/",
		".update",HelpTopics.updateHelp,null,options);
}

@Override
public final void buildUi()
{
	super.buildUi();
}

@Override
public final Component createGeneralTab()
{
	super.addListeners();

	JTextPane tp=createHtmlPane();

	tp.setText(Messages.getString(291));

	titleLabel.addMouseListener(mouseHelper);

	pathLabel.addMouseListener(mouseHelper);
	modeCheckBox.addMouseListener(mouseHelper);
	modeCheckBox.addFocusListener(focusHelper);
	modeCheckBox.setOpaque(false);
	modeCheckBox.addActionListener(new ModeToggleListener(this));
	filePatternField.addMouseListener(mouseHelper);
	filePatternField.addFocusListener(focusHelper);
	// Edits to the pattern field reach PathFieldValidator through its document listener.
	filePatternField.getDocument().addDocumentListener(filePatternValidator);

	pathLabelCaption.addMouseListener(new HoverFocusHandler(this,
		filePatternField,modeCheckBox));
	shortPathLabel.addMouseListener(new HoverFocusHandler(this,
		filePatternField,modeCheckBox));

	// Changing the site set re-derives the path labels and the pattern text.
	surfSetCombo.addActionListener(new ResetPathListener(this));

	firstIntervalCheckBox.setOpaque(false);
	firstIntervalCheckBox.addMouseListener(mouseHelper);
	firstIntervalField.addMouseListener(mouseHelper);
	firstIntervalField.addFocusListener(focusHelper);
	firstIntervalField.getDocument()
		.addDocumentListener(firstIntervalValidator);
	// One listener serves both interval boxes, because setFieldsEnabled re-reads both boxes
	// anyway.
	RefreshListener2 rl=
		new RefreshListener2(this);
	firstIntervalCheckBox.addActionListener(rl);
	// The default text is set after the validator is attached, so the document listener sees it.
	firstIntervalField.setText("1d");

	intervalLabel.addMouseListener(mouseHelper);
	intervalLabel.addMouseListener(new HoverFocusHandler(this,
		firstIntervalField,firstIntervalCheckBox));

	secondIntervalCheckBox.setOpaque(false);
	secondIntervalCheckBox.addMouseListener(mouseHelper);
	secondIntervalField.addMouseListener(mouseHelper);
	secondIntervalField.addFocusListener(focusHelper);
	secondIntervalField.getDocument()
		.addDocumentListener(secondIntervalValidator);
	secondIntervalCheckBox.addActionListener(rl);
	secondIntervalField.setText("1w");

	// Runs once both defaults are set, so each interval field starts out matching its box.
	setFieldsEnabled(true);

	JScrollPane sp=new JScrollPane(domainArea);

	sp.getViewport().setBackground(Color.WHITE);
	sp.setOpaque(false);

	infoPane.setText(Messages.getString(291));

	CellConstraints cc=new CellConstraints();

	FormLayout lm=new FormLayout("p:g","p");
	LabeledSection il=new LabeledSection(lm,"0px, p:g, 0px",
		"min, 0px, p:g");

	il.add(infoPane,cc.xy(1,1));
	il.setTitle(220,-1);

	// There are nineteen rows. Content sits in rows 1, 2 and the even rows 4 to 18, with gap rows
	// between, so a new row shifts every later cc.xy row index.
	lm=new FormLayout(
		"3dlu, r:p, 2dlu, l:p, 2dlu, p, p:g, p, 3dlu",
		"p, f:p:g, 3dlu,"
		+"m:n,3dlu,m:n,3dlu,"
		+"m:n,3dlu,m:n,3dlu,"
		+"m:n,3dlu,m:n,3dlu,"
		+"m:n,8dlu,"
		+"m:n,8dlu");

	JPanel p=new JPanel(lm);

	p.setOpaque(false);

	p.add(tp,cc.xyw(2,1,8));
	p.add(domainLabel,cc.xy(2,2,"r,t"));
	p.add(sp,cc.xyw(4,2,5));
	p.add(surfSetLabel,cc.xy(2,4));
	p.add(clearButton,cc.xyw(3,4,2,"c,f"));
	p.add(surfSetCombo,cc.xyw(6,4,3));
	p.add(titleLabel,cc.xy(2,6));
	p.add(pathLabel,cc.xyw(6,6,4));
	p.add(pathLabelCaption,cc.xy(2,8));
	p.add(modeCheckBox,cc.xy(4,8));
	p.add(shortPathLabel,cc.xy(6,8));
	p.add(filePatternField,cc.xyw(7,8,2));

	lm=new FormLayout("p, p:g, 10dlu, p, p:g","p");

	JPanel ip=new JPanel(lm);

	ip.setOpaque(false);
	ip.add(firstIntervalCheckBox,cc.xy(1,1));
	ip.add(firstIntervalField,cc.xy(2,1));
	ip.add(secondIntervalCheckBox,cc.xy(4,1));
	ip.add(secondIntervalField,cc.xy(5,1));

	p.add(intervalLabel,cc.xy(2,10));
	p.add(ip,cc.xyw(4,10,5));

	lm=new FormLayout("p, 5dlu, p:g, 10dlu, p, 10dlu, p:g, 5dlu, p","p");

	JPanel pp=new JPanel(lm);

	pp.setOpaque(false);
	pp.add(timeoutCheckBox,cc.xy(1,1));
	pp.add(timeoutField,cc.xy(3,1));
	pp.add(timeoutLabel,cc.xy(5,1));
	pp.add(timeoutConnectField,cc.xy(7,1));
	pp.add(timeoutConnectLabel,cc.xy(9,1));

	p.add(timeoutCheckLabel,cc.xy(2,12));
	p.add(pp,cc.xyw(4,12,5));

	p.add(enabledLabel,cc.xy(2,14));
	p.add(pathField,cc.xyw(6,14,3));

	lm=new FormLayout("p, 10dlu, p","p");

	pp=new JPanel(lm);

	pp.setOpaque(false);
	pp.add(enabledCheckBox,cc.xy(1,1));
	pp.add(secureCheckBox,cc.xy(3,1));

	// super.pathLabel is the base class's label, not the pathLabel field declared here, which
	// hides it.
	p.add(super.pathLabel,cc.xy(2,16));
	p.add(pp,cc.xyw(4,16,5));
	p.add(il,cc.xyw(2,18,8));

	p.setName(HelpTopics.generalHelp[((AbstractConfig)config).languageIndex]);

	return p;
}

@Override
public final void updateStatus(Component c)
{
	String s;

	// Maps component c to its help text. Any component not listed gets null.
	if(surfSetLabel==c||clearButton==c||surfSetCombo==c)
		s=Messages.getString(281);
	else if(intervalLabel==c)
		s=Messages.getString(276);
	else if(firstIntervalField==c)
		s=firstIntervalValidator.describeExample();
	else if(secondIntervalField==c)
		s=secondIntervalValidator.describeExample();
	else if(firstIntervalCheckBox==c)
		s=describeVersionBound(273);
	else if(secondIntervalCheckBox==c)
		s=describeVersionBound(272);
	else if(titleLabel==c||pathLabel==c)
		s=Messages.getString(263);
	else if(modeCheckBox==c)
		s=Messages.getString(260);
	else if(pathLabelCaption==c||shortPathLabel==c||filePatternField==c)
	{
		// Shows the validation error if there is one, otherwise the expanded target path kept as
		// the tooltip.
		s=Messages.format(261,new Object[ ] {
			(filePatternValidator.errorText==null?
				filePatternValidator.defaultTooltip:
				filePatternValidator.errorText) });
	}
	else
		s=null;

	super.updateInfoText(c,s);
}

/**
 * Key 273 looks up the selected set's sizeLimit and any other key looks up sizeBase. The value is
 * matched against the timeOptions entries, scanning from the last one, and an empty string is
 * returned when none matches.
 */
private static String describeVersionBound(int i)
{
	WebAssistantSettings ps=config.sites.getSelectedSet();
	long l=(i==273?ps.sizeLimit:ps.sizeBase);

	for(int j=MainWindow2.timeOptions.length;j-->0;)
	{
		IdKey ik=MainWindow2.timeOptions[j];

		if(ik!=null&&ik.value==l)
			return Messages.format(i,new Object[ ] { ik });
	}

	return "";
}

@Override
public final Component createRulesTab()
{
	return createCookiePanel(205);
}

@Override
public final void saveSettings()
{
	((UpdateConfig2)currentEntry).checkCache=firstIntervalCheckBox.isSelected();

	// When format() yields an empty string, the raw field text is stored instead.
	String s=firstIntervalValidator.parsedSpec.format();

	((UpdateConfig2)currentEntry).cacheMaxAge=
		(s.isEmpty()?firstIntervalField.getText():s);

	((UpdateConfig2)currentEntry).checkUpdate=secondIntervalCheckBox.isSelected();

	s=secondIntervalValidator.parsedSpec.format();

	((UpdateConfig2)currentEntry).updateMaxAge=
		(s.isEmpty()?secondIntervalField.getText():s);

	((UpdateConfig2)currentEntry).cacheFile=new File(pathLabel.getText().trim());

	((UpdateConfig2)currentEntry).archiveNameFormat=filePatternField.getText();

	// The entry fields are filled before the base class saves.
	super.saveSettings();
}

@Override
public final void loadSettings()
{
	firstIntervalCheckBox.setSelected(((UpdateConfig2)currentEntry).checkCache);
	firstIntervalField.setText(((UpdateConfig2)currentEntry).cacheMaxAge);

	secondIntervalCheckBox.setSelected(((UpdateConfig2)currentEntry).checkUpdate);
	secondIntervalField.setText(((UpdateConfig2)currentEntry).updateMaxAge);

	modeCheckBox.setSelected(!((UpdateConfig2)currentEntry).rotateArchives);

	// Enabled state is recomputed from the just-loaded check boxes and rotateArchives.
	setFieldsEnabled(true);

	super.loadSettings();
	// The path labels and the pattern field follow the selected site set, after the base load.
	showPathInfo(config.sites.getSelectedSet());
}

final void showPathInfo(WebAssistantSettings ps)
{
	// Only the set's first directory is shown.
	File f=ps.directories[0];
	String s;
	char c;
	int i;

	try
	{
		// If canonicalisation fails, the raw path is used instead.
		s=f.getCanonicalPath();
	}
	catch (IOException e)
	{
		s=f.toString();
	}

	// A space is prefixed and a separator appended unless the path already ends in '/', '\\' or
	// the platform separator. For example, "/data/x" becomes " /data/x/".
	s=new StringBuilder(2+(i=s.length())).append(' ').append(s)
		.append((c=s.charAt(i-1))=='/'||c=='\\'||
			c==File.separatorChar?"":File.separator).toString();

	pathLabel.setText(s);
	// Drops that final separator, so a pattern like "-[yyyy]" yields a path next to the directory,
	// not inside it.
	shortPathLabel.setText(s.substring(0,s.length()-1));
	filePatternField
		.setText(((UpdateConfig2)currentEntry).archiveNameFormat);
}

@Override
public final void applyAndStart()
{
	super.applyAndStart();

	boolean defrag=false;

	// A target is computed only for entries that do not rotate archives. Rotating entries go
	// straight to ShowDialogTask with defrag false.
	if(!((UpdateConfig2)currentEntry).rotateArchives)
	{
		((UpdateConfig2)currentEntry).updateFile=new File(shortPathLabel
			.getText().trim()+expandDatePattern(((UpdateConfig2)currentEntry)
				.archiveNameFormat));

		// If canonicalisation fails, the path as built is kept.
		try
		{
			((UpdateConfig2)currentEntry).updateFile=((UpdateConfig2)currentEntry)
				.updateFile.getCanonicalFile();
		}
		catch (Exception e) { }

		String[ ] files;

		// Only a non-empty directory triggers the prompt; a new or empty folder is filled at once.
		if(((UpdateConfig2)currentEntry).updateFile.isDirectory()&&
			(files=((UpdateConfig2)currentEntry).updateFile.list())!=null&&
			files.length>0)
		{
			String[ ] defragOptions = { Messages.getString(253),
				Messages.getString(252), Messages.getString(971) };
			// Choosing option 0 proceeds and option 1 sets defrag. Option 2, the preselected one,
			// or closing the dialog (-1), returns without starting.
			int i=JOptionPane.showOptionDialog(this,
				Messages.getString(254),Messages.getString(255),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,null,
				defragOptions,defragOptions[2]);

			switch(i)
			{
				case 0:

					break;
				case 1:

					defrag=true;

					break;
				default:

					return;
			}
		}

		WebAssistantSettings ps=config.sites.getSelectedSet();

		// With cache checking off and sizeLimit at this fixed value, the user must pick a
		// timeOptions entry, with the last one preselected. Cancelling aborts, and a choice
		// overwrites sizeLimit on the shared set.
		if(!((UpdateConfig2)currentEntry).checkCache&&ps.sizeLimit==290304000000L)
		{
			String message=Messages.getString(179);
			String title=Messages.getString(180);
			IdKey[ ] choice=MainWindow2.timeOptions;
			Object defaultChoice=choice[MainWindow2.timeOptions.length-1];

			Object o=JOptionPane.showInputDialog(this,message,title,
				JOptionPane.QUESTION_MESSAGE,null,choice,defaultChoice);

			if(o==null)return;

			ps.sizeLimit=((IdKey)o).value;
		}
	}

	// Queued on the event thread, so the update window opens after this handler returns.
	SwingUtilities.invokeLater(new ShowDialogTask(this,defrag));
}

// Replaces every [pattern] with the current date in that SimpleDateFormat
// pattern; brackets holding an invalid pattern are left as written.
static String expandDatePattern(String s)
{
	// A null pattern expands to an empty string.
	if(s==null)return "";

	StringBuilder sb=new StringBuilder();
	int i,a=0,z=0;

	// a marks the start of text not yet copied and z the search position. For example,
	// "log-[yyyy].zip" appends "log-" and the formatted year here, and the final append adds
	// ".zip".
	while((i=s.indexOf('[',z))!=-1&&(z=s.indexOf(']',i))!=-1)
	{
		try
		{
			String t=s.substring(i+1,z);

			t=new SimpleDateFormat(t,Locale.ENGLISH).format(new Date());
			sb.append(s,a,i).append(t);

			a=++z;
		}
		catch (Exception e)
		{
			// The search resumes just past this '['. The bracket text stays in the pending span
			// and is copied as written, so a later '[' inside it can still expand.
			z=i+1;
		}
	}

	sb.append(s.substring(a));

	return sb.toString();
}

@Override
public final void updateEnabledState()
{
	super.updateEnabledState();

	// A read-only entry disables the mode box and every dependent field.
	boolean b=!((UpdateConfig2)currentEntry).readOnly;

	setFieldEnabled(modeCheckBox,b);
	setFieldsEnabled(b);
}

final void setFieldsEnabled(boolean b)
{
	// b is narrowed to also require rotateArchives to be false, so rotating entries disable all
	// the fields below. The interval fields also need their own box selected.
	setFieldEnabled(shortPathLabel,b=
		(b&&!((UpdateConfig2)currentEntry).rotateArchives));
	setFieldEnabled(filePatternField,b);
	setFieldEnabled(intervalLabel,b);
	setFieldEnabled(firstIntervalCheckBox,b);
	setFieldEnabled(firstIntervalField,
		(b&&firstIntervalCheckBox.isSelected()));
	setFieldEnabled(secondIntervalCheckBox,b);
	setFieldEnabled(secondIntervalField,
		(b&&secondIntervalCheckBox.isSelected()));
	setFieldEnabled(timeoutCheckLabel,b);
	setFieldEnabled(timeoutCheckBox,b);
	updateTimeoutFields(b);
	setFieldEnabled(enabledLabel,b);
	setFieldEnabled(pathField,b);
}

@Override
public final SurfSetCodec getSerializer()
{
	return new UpdateSetConfig(settings.layoutBytes);
}

@Override
public final ReportSettingsStore getStore()
{
	return new ReportSettingsStore(cacheFolder,"update");
}

@Override
public final SettingsBase createEntry()
{
	// The new entry takes the selected set's first directory and label. With no selection, both
	// stay at UpdateConfig2's defaults.
	UpdateConfig2 c=new UpdateConfig2();
	WebAssistantSettings ps=config.sites.getSelectedSet();

	if(ps!=null)
	{
		c.cacheFile=ps.directories[0];
		c.label=ps.toString();
	}

	return c;
}
}
