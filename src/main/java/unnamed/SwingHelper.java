/*
 * Helpers that fill Swing components with text from Messages resource ids and keep their
 * accessibility data in step, plus factories for buttons, fields, labels, HTML panes and option
 * dialogs. Text setters funnel into setAccessibleText, which runs each name and description
 * through formatMessage to flatten HTML into plain text. The visible text of a disabled component
 * first goes through decorateDisabledText. Several setters treat a resource id of -1 as no text.
 * The instance methods share one HtmlParser held by the INSTANCE singleton, while the static
 * factories attach the shared TextPopupMenu to each text field.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.HTMLEditorKit;

public final class SwingHelper {

	public static final SwingHelper INSTANCE = new SwingHelper();

	private static final AppConfig linkOpener = AppConfig.INSTANCE;
	/**
	 * A single popup-menu mouse listener shared by every text field made through createTextField.
	 */
	private static final TextPopupMenu fieldMouseListener = new TextPopupMenu();
	/**
	 * One parser serves every formatMessage call on this instance.
	 */
	private final HtmlParser htmlParser = new HtmlParser();

	private SwingHelper() {}

	public static void bindAccessibleLabel(JComboBox jcb, JLabel jl) {
		jcb.getAccessibleContext().setAccessibleParent(jl);
	}

	public final void setLabelResource(JLabel jl, int resId) {
		setLabelText(jl, Messages.getString(resId), null);
	}

	public final void setLabelResource(JLabel jl, int accResId, int ttResId) {
		setLabelResource(jl, Messages.getString(accResId), ttResId);
	}

	public final void setLabelResource(JLabel jl, String txt, int ttResId) {
		setLabelText(jl, txt, Messages.getString(ttResId));
	}

	public final void setLabelText(JLabel jl, String txt, String ttTxt) {
		jl.setText(decorateDisabledText(jl, txt));
		if(ttTxt != null)
			jl.setToolTipText(ttTxt);
		
		// The accessible description is dropped when the tooltip only repeats the text, so the
		// same words are not given as both name and description.
		setAccessibleText(jl, txt, ttTxt == null ? null : ttTxt.equals(txt) == true ? null : ttTxt);
	}
	
	public final void setEditorPaneResource(JEditorPane jep, int htmlResId) {
		setEditorPaneText(jep, Messages.getString(htmlResId), null);
	}
	
	public final void setEditorPaneText(JEditorPane jep, String txt, String ttTxt) {
		jep.setText(decorateDisabledText(jep, txt));
		if(ttTxt != null)
			jep.setToolTipText(ttTxt);
		
		Document doc = jep.getDocument();
		try {
			// Length is read after setText, so the caret ends up at the end of the new content.
			// Any exception here is swallowed, leaving the text and tooltip already set.
			int pos = doc.getLength();
			// Markup without a leading <html> tag gets one, so formatMessage parses it as HTML
			// instead of flattening the raw tags.
			if(txt.startsWith("<html>") == false && txt.indexOf('<') != -1)
				txt = "<html>" + txt;

			setAccessibleText(jep, txt, ttTxt);
			jep.setCaretPosition(pos);
		} catch(Exception e) {}
	}

	/**
	 * For a disabled component whose text starts with <html>, inserts a font color tag at index 6,
	 * just after the six-character <html> prefix. The extra capacity of 22 is that tag's length.
	 * Enabled components and plain text come back unchanged.
	 */
	private static String decorateDisabledText(JComponent jc, String html) {
		if(jc.isEnabled() == false && html.startsWith("<html>") == true) {
			StringBuilder decorated = new StringBuilder(html.length() + 22)
				.append(html);
			decorated.insert(6, "<font color=\"#969696\">");
			html = decorated.toString();
		}
		return html;
	}

	public final void setFieldResource(JTextField jtf, int accResId, int ttResId) {
		// With -1, the tooltip resource sets only the accessible name, with an empty description.
		// Otherwise the first resource becomes the tooltip and the second the accessible name.
		if(accResId == -1) {
			setFieldText(jtf, Messages.getString(ttResId));
			return;
		}
		setFieldTexts(jtf, Messages.getString(accResId), Messages.getString(ttResId), null);
	}
	
	public final void setFieldResources(JTextField jtf, int phResId, int ttResId, int accResId) {
		// phResId gives the tooltip (skipped for -1), ttResId the accessible name and accResId the
		// accessible description, following the argument order of setFieldTexts.
		setFieldTexts(
			jtf, phResId == -1 ? null : Messages.getString(phResId),
			Messages.getString(ttResId),
			Messages.getString(accResId)
		);
	}
	
	public final void setFieldText(JTextField jtf, String ttTxt) {
		setFieldTexts(jtf, null, ttTxt, null);
	}
	
	public final void setFieldResource(JTextField jtf, int resId) {
		String txt = Messages.getString(resId);
		// The same resource text serves as both tooltip and accessible name.
		setFieldTexts(jtf, txt, txt, null);
	}
	
	/**
	 * By position, the first argument is the tooltip (skipped when null), the second the
	 * accessible name and the third the accessible description. The caret goes to 0 so a long
	 * value shows its start.
	 */
	private void setFieldTexts(JTextField jtf, String ttTxt, String accTxt, String phTxt) {
		if(ttTxt != null)
			jtf.setToolTipText(ttTxt);
		
		setAccessibleText(jtf, accTxt, phTxt);
		jtf.setCaretPosition(0);
	}
	
	/**
	 * The name always goes through formatMessage, so accTxt must not be null. A null ttTxt becomes
	 * an empty description.
	 */
	public final void setAccessibleText(JComponent comp, String accTxt, String ttTxt) {
		AccessibleContext ac = comp.getAccessibleContext();
		ac.setAccessibleName(formatMessage(accTxt));
		ac.setAccessibleDescription(ttTxt == null ? "" : formatMessage(ttTxt));
	}
	
	/**
	 * Flattens a (possibly HTML) message to plain text: runs of blanks become
	 * one space, and line breaks are kept only before digits, '-', ':' or
	 * after a '.'.
	 */
	private String formatMessage(String msg) {

		// Markup is reduced to its text by the shared parser. If parsing throws, the original
		// string, tags included, is flattened below.
		if(msg.startsWith("<html>") == true) try {
			HtmlParser parser = htmlParser;
			parser.parse(msg);
			msg = parser.getText();
		} catch(Exception e) {}

		int len = msg.length();
		StringBuilder toScroll = new StringBuilder(len);
		boolean lastWasLb = false;
		boolean lastWasWhite = false;
		char ch;

		// Blanks and line breaks are only recorded in flags, and at the next visible character at
		// most one separator is emitted. None is emitted before the first character, so leading
		// whitespace is dropped. Example: "  a \t b" becomes "a b".
		for(int i = 0; i < len; ++i) {

			if((ch = msg.charAt(i)) == '\n' || ch == '\r') {
				lastWasLb = true;
				continue;
			}
			if(ch == ' ' || ch == '\t') {
				lastWasWhite = true;
				continue;
			}

			if(toScroll.length() > 0) {
				// After a line break, a break is kept only when the new character is a digit, '-'
				// or ':', or when the output so far ends with '.'. Example: "Done.\nNext" becomes
				// "Done.\r\nNext". A break takes precedence over blanks seen with it.
				if(lastWasLb == true) {

					if((ch >= '0' && ch <= '9') ||
						ch == '-' ||
						toScroll.charAt(toScroll.length() - 1) == '.'  ||
						ch == ':'
					)
						toScroll.append("\r\n");
				} else if(lastWasWhite == true)
					toScroll.append(' ');
			}

			lastWasLb = false;
			lastWasWhite = false;
			toScroll.append(ch);
		}

		// A trailing colon is removed only when the result has at least two characters: "Name:"
		// becomes "Name", while a lone ":" stays.
		int lastCharInd = toScroll.length() - 1;
		if(lastCharInd > 0 && toScroll.charAt(lastCharInd) == ':')
			toScroll.deleteCharAt(lastCharInd);

		return toScroll.toString();
	}

	public final void setButtonResource(AbstractButton btn, int resId) {
		setButtonText(btn, Messages.getString(resId));
	}
	
	public final void setButtonText(AbstractButton btn, String title) {
		// The title serves as visible text and accessible name. No tooltip is set and the
		// description is empty.
		setButtonTexts(btn, title, null, title, null);
	}
	
	/**
	 * By position, text is shown (marked up when disabled), accTxt becomes the tooltip, descTxt
	 * the accessible name and tipTxt the accessible description. A null text or accTxt leaves that
	 * property as it was.
	 */
	public final void setButtonTexts(AbstractButton btn, String text, String accTxt, String descTxt, String tipTxt) {
		if(text != null)
			btn.setText(decorateDisabledText(btn, text));
		if(accTxt != null)
			btn.setToolTipText(accTxt);
		
		setAccessibleText(btn, descTxt, tipTxt);
	}
	
	public final void setButtonResources(AbstractButton btn, int txtResId, int tipResId) {
		String tipTxt = Messages.getString(tipResId);
		
		// With -1, the visible text is left unchanged, and the tip text becomes both tooltip and
		// accessible name.
		if(txtResId == -1) {
			setButtonTexts(btn, null, tipTxt, tipTxt, null);
			return;
		}
		setButtonTextPair(btn, Messages.getString(txtResId), tipTxt);
	}
	
	public final void setButtonTextPair(AbstractButton btn, String text, String accTxt) {
		// The text doubles as the accessible name, and the tooltip doubles as the accessible
		// description.
		setButtonTexts(btn, text, accTxt, text, accTxt);
	}

	public final void setButtonResources(JButton btn, int txtResId, int tipResId, int accResId) {
		setButtonTexts(
			btn, txtResId == -1 ? null : Messages.getString(txtResId),
			Messages.getString(tipResId),
			Messages.getString(accResId),
			Messages.getString(-1)
		);
	}

	public final void setButtonResourcePair(JButton btn, int accResId, int descResId) {
		// The first resource is the visible text and the second the accessible name. The tooltip
		// is left unchanged and the description is empty.
		setButtonTexts(
			btn, Messages.getString(accResId), null,
			Messages.getString(descResId), null
		);
	}

	public final Object showOptionDialog(
		Container parent,
		int titleResId,
		int msgResId,
		String[] options,
		int selectedIndex
	) {
		// Defaults to a question message with the OK/Cancel option type.
		return showOptionDialog(
			parent, titleResId,
			Messages.getString(msgResId),
			JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
			options, selectedIndex
		);
	}
	
	public final Object showOptionDialog(
		Container parent,
		int titleResId,
		String msg,
		String[] options
	) {
		return showOptionDialog(
			parent, titleResId, msg,
			JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, options, 0
		);
	}
	
	public final Object showOptionDialog(
		Container parent,
		int titleResId,
		String msg,
		int msgTp,
		int optionTp,
		String[] options,
		int selectedIndex
	) {
		JOptionPane optPane = new JOptionPane();
		optPane.setMessage(msg);
		optPane.setMessageType(msgTp);
		optPane.setOptionType(optionTp);
		if(options != null) {
			optPane.setOptions(options);
			// selectedIndex must be a valid index into options.
			optPane.setInitialValue(options[selectedIndex]);
		}

		JDialog msgDlg = optPane.createDialog(parent, Messages.getString(titleResId));
		try {
			// The casts rely on the pane's first child being the panel holding the message labels,
			// and its second being a button row with at least two buttons. When the layout
			// differs, the exception is swallowed and the dialog opens without these accessibility
			// links.
			JLabel msgLbl;
			if(
				(msgLbl = findLabelContaining(
					(JPanel)optPane.getComponent(0), msg
				)) != null
			) {
				setAccessibleText(msgLbl, msg, null);
				JPanel cmdPanel = (JPanel)optPane.getComponent(1);
				bindAccessibleLabel((JButton)cmdPanel.getComponent(0), msgLbl);
				bindAccessibleLabel((JButton)cmdPanel.getComponent(1), msgLbl);
			}
		} catch(Exception e) {}
		// createDialog gives a modal dialog, so this blocks until it closes, and getValue then
		// holds the clicked option.
		msgDlg.setVisible(true);
		
		return optPane.getValue();
	}
	
	private static void bindAccessibleLabel(JButton jb, JLabel jl) {
		jb.getAccessibleContext().setAccessibleParent(jl);
	}
	
	/**
	 * Depth-first search, last child first, through nested JPanels for a label whose text occurs
	 * inside msg. Matching by containment finds a label holding one line of a multi-line message.
	 * A label with empty text also matches.
	 */
	private static JLabel findLabelContaining(JPanel jp, String msg) {
		JLabel result;
		
		for(int i = jp.getComponentCount(); i-- > 0;) {
			Component comp = jp.getComponent(i);
			
			if(comp instanceof JLabel) {
				JLabel candidate = (JLabel)comp;
				String toExamine;
				if(
					(toExamine = candidate.getText()) != null &&
					msg.contains(toExamine) == true
				)
					return candidate;
			} else if(comp instanceof JPanel)
				if((result = findLabelContaining((JPanel)comp, msg)) != null)
					return result;
		}
		
		return null;
	}
	
	/**
	 * Turns each non-empty line into its text followed by <br>, since StringTokenizer skips empty
	 * tokens: "a\n\nb" gives "<html>a<br>b<br>". No escaping is done, so markup in s passes
	 * through.
	 */
	public static String toHtmlLines(String s) {
		StringBuilder buf = new StringBuilder(s.length() + 100)
			.append("<html>");
		StringTokenizer toks = new StringTokenizer(s, "\n");
		while(toks.hasMoreTokens())
			buf.append(toks.nextToken()).append("<br>");
	
		return buf.toString();
	}
	
	/**
	 * Label with black text and a FocusClickListener bound to the given field.
	 */
	public static JLabel createFieldLabel(JTextField jtf) {
		JLabel lbl = new JLabel();
		lbl.setForeground(Color.BLACK);
		lbl.addMouseListener(new FocusClickListener(jtf));
		return lbl;
	}
	
	public static JLabel createFieldLabel(int resId, JTextField jtf) {
		JLabel lbl = new JLabel(Messages.getString(resId));
		lbl.setForeground(Color.BLACK);
		lbl.addMouseListener(new FocusClickListener(jtf));
		return lbl;
	}
	
	public static JCheckBox createCheckBox(ActionListener l) {
		JCheckBox chk = new JCheckBox();
		chk.addActionListener(l);
		chk.setOpaque(false);
		return chk;
	}
	
	public static JButton createButton(ActionListener l) {
		JButton btn = new JButton();
		btn.addActionListener(l);
		btn.setOpaque(false);
		return btn;
	}
	
	public static JButton createButton(int resId, ActionListener l) {
		JButton btn = new JButton(Messages.getString(resId));
		btn.addActionListener(l);
		btn.setOpaque(false);
		return btn;
	}
	
	public static JButton createButton(AbstractAction a) {
		JButton btn = new JButton(a);
		btn.setOpaque(false);
		return btn;
	}
	
	public static JButton createHelpButton(AbstractSetEditorDialog setDlg) {
		JButton btn = createButton(978, setDlg);
		btn.setToolTipText(Messages.getString(828));
		return btn;
	}
	
	/**
	 * All buttons share one ButtonGroup, so selecting one deselects the others. None starts
	 * selected.
	 */
	public static JRadioButton[] createRadioButtons(int count, ActionListener l) {
		JRadioButton[] rbs = new JRadioButton[count];
		ButtonGroup grp = new ButtonGroup();
		
		for(int i = rbs.length; i-- > 0;) {
			JRadioButton rb = new JRadioButton();
			rb.setOpaque(false);
			rb.addActionListener(l);
			grp.add(rb);
			rbs[i] = rb;
		}
		
		return rbs;
	}
	
	public static JTextField createTextField(DocumentListener docListener) {
		// A null document lets JTextField create its default one. The listener is added after
		// construction.
		JTextField textField = createTextField(null, null, 10);
		textField.getDocument().addDocumentListener(docListener);
		return textField;
	}
	
	public static JTextField createTextField(
		FilterDocument document,
		String text,
		int columns,
		DocumentListener docListener
	) {
		JTextField jtf = createTextField(document, text, columns);
		jtf.getDocument().addDocumentListener(docListener);
		return jtf;
	}
	
	public static JTextField createTextField(PlainDocument document, String text, int columns) {
		JTextField textField = new JTextField(document, text, columns);
		// Every field shares the single TextPopupMenu listener and allows its text to be dragged.
		textField.addMouseListener(fieldMouseListener);
		textField.setDragEnabled(true);
		return textField;
	}
	
	public static JTextField createSelectedTextField(AlphanumericDocument doc, String text) {
		JTextField result = createTextField(doc, text, 10);
		// The whole text is selected so that typing replaces it.
		result.setSelectionStart(0);
		result.setSelectionEnd(result.getText().length());
		return result;
	}
	
	public static boolean confirmOption(Window parent, int titleResId, Object msg, String[] options) {
		// True only when the returned value is the very options[0] object. Closing the dialog or
		// choosing any other option gives false.
		return options[0] == showChoiceDialog(parent, titleResId, msg, options)
			? true : false;
	}
	
	private static String showChoiceDialog(Window parent, int titleResId, Object msg, String[] options) {
		JOptionPane optPane = new JOptionPane();
		optPane.setMessage(msg);
		optPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		optPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		optPane.setOptions(options);
		
		JDialog msgDlg = optPane.createDialog(parent, Messages.getString(titleResId));
		try {
			// Makes the first button the root pane's default, so Enter chooses options[0]. If the
			// pane's layout doesn't match the casts, no default is set.
			optPane.getRootPane().setDefaultButton(
				(JButton)((JPanel)optPane.getComponent(1)).getComponent(0)
			);
		} catch(Exception e) {}
		msgDlg.setVisible(true);

		return (String)optPane.getValue();
	}
	
	public static JTextPane createHtmlPane() {
		JTextPane result = new JTextPane();
		result.setContentType("text/html");
		result.setEditable(false);
		result.setOpaque(false);
		result.setBorder(
			BorderFactory.createEmptyBorder(10, 0, 10, 0)
		);
		// Styles are applied after the content type is set to HTML, because applyHtmlStyles needs
		// an HTMLEditorKit.
		applyHtmlStyles(result);
		
		return result;
	}
	
	public static void applyHtmlStyles(JEditorPane jep) {
		// Casts the pane's editor kit to HTMLEditorKit and appends CSS rules to its style sheet.
		// With any other kit the cast throws and nothing is applied, so callers set the HTML
		// content type first.
		try {
			((HTMLEditorKit)jep.getEditorKit()).getStyleSheet().loadRules(
				new StringReader(
					new StringBuilder(170)
						.append("body{font-family:Verdana;font-size:12pt;}")
						.append("h1{font-size:14.399999999999999pt;margin:0px;padding")
						.append("-top:12pt;padding-bottom:0px;}")
						.append("ol{margin:0px; padding:0px 0px 0px 15px;}")
						.append("ul{margin:0px; padding:0px 0px 0px 10px;}")
						.append("li{margin:0px; padding:5px 0px 0px  0px;}")
						.toString()
				), null
			);
		} catch(Exception e) {}
	}
	
	public static JEditorPane createEditorPane(boolean simple, int padding, int lbPadding) {
		// simple selects a plain JEditorPane. Otherwise a ViewportEditorPane is used, whose
		// preferred width follows the enclosing viewport.
		JEditorPane jep = simple == true ? new JEditorPane() : new ViewportEditorPane();
		jep.setOpaque(false);
		jep.setContentType("text/html");
		jep.setBorder(
			BorderFactory.createEmptyBorder(padding, 0, lbPadding, 0)
		);
		jep.setEditable(false);
		applyHtmlStyles(jep);
		
		// Activation passes the link's URL string to AppConfig.logMessage on a later event-thread
		// turn. Hovering shows the URL as the tooltip, and leaving the link clears it.
		jep.addHyperlinkListener((HyperlinkEvent e) -> {
			JComponent comp = (JComponent)e.getSource();
			String href = e.getURL().toString();
			HyperlinkEvent.EventType type = e.getEventType();
			
			if(HyperlinkEvent.EventType.ACTIVATED == type) {
				SwingUtilities.invokeLater(()-> linkOpener.logMessage((Object)href));
				return;
			}
			if(HyperlinkEvent.EventType.ENTERED == type) {
				comp.setToolTipText(href);
				return;
			}
			if(HyperlinkEvent.EventType.EXITED == type) {
				comp.setToolTipText(null);
			}
		});
		
		return jep;
	}
	
	/**
	 * Find which component is selected in a set of {@link JRadioButton}.
	 *
	 * @param buttons: the set of buttons.
	 * @return: the index of the button that is selected, or 0 if none is.
	 */
	public static int selectedIndex(JRadioButton[] buttons) {
		// Scanning from the end, the first selected button found is returned. A result of 0 means
		// either the first button or none, and an empty array also gives 0.
		for(int i = buttons.length; i-- > 0;)
			if(buttons[i].isSelected() == true)
				return i;
		
		return 0;
	}

	public static int getDocumentValue(JTextField jtf, int radix) {
		// The field's document must be a DigitDocument, or the cast throws ClassCastException.
		return ((DigitDocument)jtf.getDocument()).getValue(radix);
	}
	
	public static void setDocumentValue(JTextField jtf, int val) {
		((DigitDocument)jtf.getDocument()).setValue(val);
	}

	public static String getFieldText(JTextField jtf) {
		return jtf.getText().trim();
	}
	
	public static String getTrimmedTextOrNull(JTextField jtf) {
		String result = jtf.getText().trim();
		return result.isEmpty() == true ? null : result;
	}
	
	public static void setEnabledWithFocus(JComponent jc, boolean val) {
		// Focus is moved on before disabling so it doesn't stay on a component that can no longer
		// take input.
		if(
			val != true &&
			jc.isEnabled() == true &&
			jc.hasFocus() == true
		)
			jc.transferFocus();
		jc.setEnabled(val);
		
		// Text components also switch background: white when enabled, TreeDialog.backgroundColor
		// when disabled.
		if(jc instanceof JTextComponent)
			jc.setBackground(val == true ? Color.WHITE : TreeDialog.backgroundColor);
	}
	
	public final void setLabelWithColon(JLabel jl, int resId) {
		// The visible label ends with ':', but formatMessage strips a trailing colon, so the
		// accessible name is the plain resource text. Resource 513 supplies the tooltip.
		setLabelResource(
			jl, new StringBuilder(Messages.getString(resId))
				.append(':').toString(), 513
		);
	}
	
	public final void setComboBoxResource(JComboBox jcb, int accResId, int ttResId) {
		// Passing -1 as the tooltip resource leaves an empty accessible description.
		setAccessibleText(
			jcb, Messages.getString(accResId),
			ttResId == -1 ? null : Messages.getString(ttResId)
		);
	}
	
	public static JLabel createColonLabel(int resId) {
		// Only the visible text is set; no accessible name or tooltip is added.
		return new JLabel(Messages.getString(resId) + ':');
	}
}
