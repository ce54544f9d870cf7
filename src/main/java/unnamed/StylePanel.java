/*
 * Edits host naming together with several numeric and text settings, arranged in three titled
 * LabeledSection groups under the description pane. The text fields carry the owner's document
 * listener and boldBox its action listener, so those edits reach the owner as they happen.
 * enableBox instead reports to this panel, which ties the enabled state of domainShortField to the
 * box. onSelectionChanged copies every widget into the target and normalizes the host parts before
 * the remaining values, onNotification copies a config back into the widgets, and canHandle
 * compares the formatter with another config, checking the host through hostPattern rather than
 * the separate host labels.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class StylePanel extends AbstractPanelNode implements ActionListener {

   private LabeledSection leftGroup;
   private LabeledSection rightGroup;
   private LabeledSection bottomGroup;
   private final JLabel leftTitle = new JLabel();
   private final JLabel rightTitle = new JLabel();
   private final JTextField domainLabelField;
   private final JTextField subdomainLabelField;
   private final JTextField domainShortField;
   private final JCheckBox enableBox;
   private final JLabel labelOne;
   private final JLabel labelTwo;
   private final JLabel labelThree;
   /**
    * sizeField holds maxThreads, heightField holds shortTimeout, widthField holds longTimeout and
    * weightField holds aliasLabel, as onSelectionChanged and onNotification show.
    */
   private final JTextField sizeField;
   private final JCheckBox boldBox;
   private final JLabel labelFour;
   private final JLabel labelFive;
   private final JLabel labelSix;
   private final JTextField heightField;
   private final JLabel labelSeven;
   private final JLabel labelEight;
   private final JTextField widthField;
   private final JLabel labelNine;
   private final JTextField weightField;
   private MainNode parent;

   StylePanel(MainNode parent) {
      super(parent);
      this.parent = parent;
      // The three host-part fields use LowercaseFilter with a width of 5, while the numeric fields
      // use DigitDocument with a width of 10.
      this.domainLabelField = SwingHelper.createTextField(new LowercaseFilter(), null, 5, this.parent.owner.documentListener);
      this.subdomainLabelField = SwingHelper.createTextField(new LowercaseFilter(), null, 5, this.parent.owner.documentListener);
      this.domainShortField = SwingHelper.createTextField(new LowercaseFilter(), null, 5, this.parent.owner.documentListener);
      // The box reports to this panel, so domainShortField can be enabled or disabled before the owner
      // refreshes.
      this.enableBox = SwingHelper.createCheckBox(this);
      this.labelOne = new JLabel();
      this.labelTwo = new JLabel();
      this.labelThree = new JLabel();
      this.sizeField = SwingHelper.createTextField(new DigitDocument(100), null, 10, this.parent.owner.documentListener);
      this.boldBox = SwingHelper.createCheckBox(this.parent.owner.actionListener);
      this.labelFour = new JLabel();
      this.labelFive = new JLabel();
      this.labelSix = new JLabel();
      this.heightField = SwingHelper.createTextField(new DigitDocument(200), null, 10, this.parent.owner.documentListener);
      this.labelSeven = new JLabel();
      this.labelEight = new JLabel();
      this.widthField = SwingHelper.createTextField(new DigitDocument(500), null, 10, this.parent.owner.documentListener);
      this.labelNine = new JLabel();
      // weightField takes a LowercaseDocument rather than a digit document, since the aliasLabel
      // it holds is text.
      this.weightField = SwingHelper.createTextField(new LowercaseDocument(), null, 10, this.parent.owner.documentListener);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // domainShortField is editable only while enableBox is ticked.
      SwingHelper.setEnabledWithFocus(this.domainShortField, this.enableBox.isSelected());
      this.parent.owner.refresh();
   }

   @Override
   public final void layoutPanel() {
      // The right title's listener is given both domainShortField and enableBox.
      this.rightTitle.addMouseListener(new FocusClickListener(this.domainShortField, this.enableBox));
      // Each field gets one FocusClickListener that is shared by all labels around it: three
      // labels for sizeField and for heightField, two for widthField and one for weightField.
      FocusClickListener sizeListener = new FocusClickListener(this.sizeField);
      this.labelOne.addMouseListener(sizeListener);
      this.labelTwo.addMouseListener(sizeListener);
      this.labelThree.addMouseListener(sizeListener);
      FocusClickListener heightListener = new FocusClickListener(this.heightField);
      this.labelFour.addMouseListener(heightListener);
      this.labelFive.addMouseListener(heightListener);
      this.labelSix.addMouseListener(heightListener);
      FocusClickListener widthListener = new FocusClickListener(this.widthField);
      this.labelSeven.addMouseListener(widthListener);
      this.labelEight.addMouseListener(widthListener);
      FocusClickListener weightListener = new FocusClickListener(this.weightField);
      this.labelNine.addMouseListener(weightListener);
      CellConstraints constraints = new CellConstraints();
      // Column 3 holds the "." label between domainLabelField and subdomainLabelField. Column 5 is a fixed 20dlu gap
      // before the rightTitle, enableBox and domainShortField group.
      FormLayout layout = new FormLayout("p, p, p, p, 20dlu, p, p, p", "p");
      // leftGroup puts every host control in a single row: leftTitle, domainLabelField, the dot
      // and subdomainLabelField, then rightTitle, enableBox and domainShortField after the gap.
      this.leftGroup = new LabeledSection(layout);
      this.leftGroup.add(this.leftTitle, constraints.xy(1, 1));
      this.leftGroup.add(this.domainLabelField, constraints.xy(2, 1));
      this.leftGroup.add(new JLabel("."), constraints.xy(3, 1));
      this.leftGroup.add(this.subdomainLabelField, constraints.xy(4, 1));
      this.leftGroup.add(this.rightTitle, constraints.xy(6, 1));
      this.leftGroup.add(this.enableBox, constraints.xy(7, 1));
      this.leftGroup.add(this.domainShortField, constraints.xy(8, 1));
      FormLayout layout1 = new FormLayout("p, p, 3dlu, p, 3dlu, p:g", "p, p, 5dlu, p");
      // Rows 1, 2 and 4 are grouped, so the size row, the bold box row and the height row get
      // equal heights, with the 5dlu row 3 as the gap.
      layout1.setRowGroups(new int[][]{{1, 2, 4}});
      this.rightGroup = new LabeledSection(layout1);
      this.rightGroup.add(this.labelOne, constraints.xy(1, 1));
      this.rightGroup.add(this.labelTwo, constraints.xy(2, 1));
      this.rightGroup.add(this.sizeField, constraints.xy(4, 1));
      this.rightGroup.add(this.labelThree, constraints.xy(6, 1));
      // boldBox spans columns 2 to 6, so it starts under labelTwo rather than under labelOne.
      this.rightGroup.add(this.boldBox, constraints.xyw(2, 2, 5));
      this.rightGroup.add(this.labelFour, constraints.xy(1, 4));
      this.rightGroup.add(this.labelFive, constraints.xy(2, 4));
      this.rightGroup.add(this.heightField, constraints.xy(4, 4));
      this.rightGroup.add(this.labelSix, constraints.xy(6, 4));
      // The right-aligned first column lines up labelSeven and labelNine against their fields.
      FormLayout layout2 = new FormLayout("r:p, 3dlu, p, 3dlu, p:g", "p, 3dlu, p");
      // Rows 1 and 3 share one height, and row 2 is the 3dlu gap between them.
      layout2.setRowGroups(new int[][]{{1, 3}});
      this.bottomGroup = new LabeledSection(layout2);
      this.bottomGroup = new LabeledSection(layout2);
      this.bottomGroup.add(this.labelSeven, constraints.xy(1, 1));
      this.bottomGroup.add(this.widthField, constraints.xy(3, 1));
      this.bottomGroup.add(this.labelEight, constraints.xy(5, 1));
      this.bottomGroup.add(this.labelNine, constraints.xy(1, 3));
      this.bottomGroup.add(this.weightField, constraints.xy(3, 3));
      // Rows 3 and 5 are 10dlu gaps that separate the three groups.
      FormLayout layout3 = new FormLayout("p:g", "p, p, 10dlu, p, 10dlu, p");
      this.panel.setLayout(layout3);
      this.panel.add(this.editor, constraints.xy(1, 1));
      this.panel.add(this.leftGroup, constraints.xy(1, 2));
      this.panel.add(this.rightGroup, constraints.xy(1, 4));
      this.panel.add(this.bottomGroup, constraints.xy(1, 6));
   }

   @Override
   protected final void onSelectionChanged(AbstractConfig target) {
      target.domainLabel = SwingHelper.getFieldText(this.domainLabelField);
      target.subdomainLabel = SwingHelper.getFieldText(this.subdomainLabelField);
      target.acceptAltHost = this.enableBox.isSelected();
      target.domainShort = SwingHelper.getFieldText(this.domainShortField);
      // normalizeHostParts runs once domainLabel, subdomainLabel, acceptAltHost and domainShort are assigned. The
      // numeric and weight values set below come after it.
      target.normalizeHostParts();
      // Each numeric value is read with the same number its DigitDocument was built with: 100 for
      // maxThreads, 200 for shortTimeout and 500 for longTimeout.
      target.maxThreads = SwingHelper.getDocumentValue(this.sizeField, 100);
      target.lsDomainHtml = this.boldBox.isSelected();
      target.shortTimeout = SwingHelper.getDocumentValue(this.heightField, 200);
      target.longTimeout = SwingHelper.getDocumentValue(this.widthField, 500);
      target.aliasLabel = SwingHelper.getFieldText(this.weightField);
   }

   @Override
   protected final void onNotification(AppConfig source) {
      this.domainLabelField.setText(source.domainLabel);
      this.subdomainLabelField.setText(source.subdomainLabel);
      this.enableBox.setSelected(source.acceptAltHost);
      // The enabled state is set by hand because setSelected on a JCheckBox fires no action event,
      // so actionPerformed does not run for a loaded value.
      SwingHelper.setEnabledWithFocus(this.domainShortField, this.enableBox.isSelected());
      // domainShort is read through an AbstractConfig cast, while the other values come straight
      // from source.
      this.domainShortField.setText(((AbstractConfig) source).domainShort);
      SwingHelper.setDocumentValue(this.sizeField, source.maxThreads);
      this.boldBox.setSelected(source.lsDomainHtml);
      SwingHelper.setDocumentValue(this.heightField, source.shortTimeout);
      SwingHelper.setDocumentValue(this.widthField, source.longTimeout);
      this.weightField.setText(source.aliasLabel);
   }

   @Override
   public final boolean canHandle(AbstractConfig other) {
      // hostPattern and domainShort are compared with equals on this.formatter, so those two values must not
      // be null here. aliasLabel goes through ArrayEquality.differs instead.
      boolean result = !((AbstractConfig) this.formatter).hostPattern.equals(other.hostPattern) || this.formatter.acceptAltHost != other.acceptAltHost
            || !((AbstractConfig) this.formatter).domainShort.equals(other.domainShort) || this.formatter.maxThreads != other.maxThreads
            || this.formatter.lsDomainHtml != other.lsDomainHtml || this.formatter.shortTimeout != other.shortTimeout
            || this.formatter.longTimeout != other.longTimeout || ArrayEquality.differs(this.formatter.aliasLabel, other.aliasLabel);
      // Example: formatter maxThreads 100 against other maxThreads 200 makes the result true even
      // when every text value is equal, and italic becomes true.
      this.italic = result;
      return result;
   }

   @Override
   public final void refreshContent() {
      // The description embeds a documentation URL and the formatter's hostPattern, so it is
      // rebuilt on each call and follows the formatter's current host values.
      this.labels.setEditorPaneText(this.editor, Messages.format(661, new Object[]{this.formatter.documentationUrl(HelpTopics.navigationHelp, HelpTopics.domainHelp), ((AbstractConfig) this.formatter).hostPattern}), null);
      // Each section title is set through LabeledSection.setTitle with two ids, and only
      // bottomGroup passes two different ones.
      this.leftGroup.setTitle(660, 660);
      this.labels.setLabelResource(this.leftTitle, 659);
      this.labels.setFieldResource(this.domainLabelField, 658);
      this.labels.setFieldResource(this.subdomainLabelField, 657);
      this.labels.setLabelResource(this.rightTitle, 656);
      // enableBox passes -1 as its first id, as widthField and weightField do below, while the
      // other single field calls pass one id.
      this.labels.setButtonResources(this.enableBox, -1, 655);
      this.labels.setFieldResource(this.domainShortField, 654);
      this.rightGroup.setTitle(653, 653);
      // The three labels around sizeField share 651 as their second id, which is also the first
      // and last id of sizeField. The labels around heightField do the same with 643.
      this.labels.setLabelResource(this.labelOne, 652, 651);
      this.labels.setLabelResource(this.labelTwo, 650, 651);
      this.labels.setLabelResource(this.labelThree, 649, 651);
      this.labels.setFieldResources(this.sizeField, 651, 648, 651);
      this.labels.setButtonResources(this.boldBox, 647, 646);
      this.labels.setLabelResource(this.labelFour, 645, 643);
      this.labels.setLabelResource(this.labelFive, 650, 643);
      this.labels.setLabelResource(this.labelSix, 649, 643);
      this.labels.setFieldResources(this.heightField, 643, 644, 643);
      this.bottomGroup.setTitle(642, 641);
      this.labels.setLabelResource(this.labelSeven, 640);
      this.labels.setLabelResource(this.labelEight, 649);
      this.labels.setFieldResource(this.widthField, -1, 639);
      this.labels.setLabelResource(this.labelNine, 638);
      this.labels.setFieldResource(this.weightField, -1, 638);
   }

   @Override
   public final int getTextId() {
      return 663;
   }

   @Override
   public final int getTooltipId() {
      return 662;
   }

   @Override
   public final String[] getCopyParts() {
      return HelpTopics.navigationDomainHelp;
   }
}
