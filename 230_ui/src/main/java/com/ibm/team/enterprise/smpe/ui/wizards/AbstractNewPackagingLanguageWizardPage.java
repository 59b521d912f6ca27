/*
 * Builds a wizard page whose rows come from protected fields that a subclass fills in before
 * createControl runs: up to eight combo options, four text options, four dataset name fields, two
 * dataset tables and a build-options tree. A widget field left null means its row is skipped, so
 * the subclass picks which rows appear by which fields it assigns. Every field edit and table
 * change leads into validate, whose per-field hooks clear decorations and page messages and return
 * true here, and isPageComplete calls validate on each query. The build-options tree holds one
 * root node that the language wizard builds from the default build options, and a restore-defaults
 * link rebuilds it.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.DialogItemTable;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingStep;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizard;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizardPage;
import com.ibm.team.enterprise.smpe.ui.dialogs.LanguageDatasetDialog;
import com.ibm.team.enterprise.smpe.ui.elements.LanguageDatasetLabelProvider;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsContentProvider;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsLabelProvider;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsListener;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsTreeNode;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.DatasetTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Implements a User Interface per the UI Framework. This User
 * Interface has the following appearance:
 * 
 * <pre>
 * ############################################################
 * # Options.........................................         #
 * #.....[...........................v]                         #
 * #.....[...........................v]                         #
 * #..............................................            #
 * #.....................................                     #
 * #.....[...........................v]                         #
 * #.....[...........................v]                         #
 * #.....[...........................v]                         # 
 * #.....[...........................v]                         # 
 * #..............................................            #
 * #.....................................                     #
 * #.....................................                     #
 * #.....................................                     #
 * #.....................................                     # 
 * #..............................................            #
 * #.....................................                     #
 * #.....................................                     #
 * #.....................................                     #
 * #.....................................                     # 
 * #..............................................            #
 * #.....................................                     #
 * #.....................................                     #
 * #..............................................            #
 * #..............................................            #
 * #..............................................            #
 * #.....................................     :::::::::.      #
 * #.....................................     :Table:::::     #
 * #.....................................     :::::::::.      #
 * #.....................................     :::::::::.      #
 * #.....................................     :::::::::.      #
 * #--------------------------------------------------------  #
 * #..............................................            #
 * #..............................................            #
 * #.............................................. <-Right-> #
 * #.............................................. <-Equal->          
 * ############################################################
 * # Optional message area                                    #
 * ############################################################
 * </pre>
 * 
 */

@SuppressWarnings("unchecked")
abstract public class AbstractNewPackagingLanguageWizardPage extends WizardPage implements ILanguageWizardPage {

	//
	// SHARED constants
	//

	// Constants for layout
	private static final int OPTIONS_GROUP_LABEL_WIDTH = 150;
	/**
	 * This value width and the label width above are passed to each combo and text create call in
	 * the options group, the label width for the left control and this one for the value control.
	 */
	private static final int OPTIONS_GROUP_VALUE_WIDTH = 350;

	/**
	 * Label and value widths for the dataset name fields, passed to create the same way as the
	 * options widths.
	 */
	private static final int DATASET_GROUP_LABEL_WIDTH = 150;
	private static final int DATASET_GROUP_VALUE_WIDTH = 350;

	/**
	 * Number of rows a dataset table is tall: the height hint is the table's item height times
	 * this, so an item height of 20 gives 120.
	 */
	private static final int DATASET_TABLE_ITEM_MINIMUM = 6;

	/**
	 * Row count used in the build-options tree height: with an item height of 20 the hint is 20 +
	 * 10 + 20 * 2 = 70.
	 */
	private static final int OPTIONS_GROUP_VIEWER_ROWS = 2;

	// Combos
	protected DialogComboItem comboOptions00;
	protected DialogComboItem comboOptions01;
	protected DialogComboItem comboOptions02;
	protected DialogComboItem comboOptions03;
	protected DialogComboItem comboOptions04;
	protected DialogComboItem comboOptions05;
	protected DialogComboItem comboOptions06;
	protected DialogComboItem comboOptions07;

	/**
	 * Each index from 00 to 07 forms one combo row from parallel fields: the widget and its label,
	 * item array, initial selection index, help label and help text. These values are read only
	 * when the widget field is non-null during createControl.
	 */
	protected String comboOptions00_Label;
	protected String comboOptions01_Label;
	protected String comboOptions02_Label;
	protected String comboOptions03_Label;
	protected String comboOptions04_Label;
	protected String comboOptions05_Label;
	protected String comboOptions06_Label;
	protected String comboOptions07_Label;

	protected String[] comboOptions00_Items;
	protected String[] comboOptions01_Items;
	protected String[] comboOptions02_Items;
	protected String[] comboOptions03_Items;
	protected String[] comboOptions04_Items;
	protected String[] comboOptions05_Items;
	protected String[] comboOptions06_Items;
	protected String[] comboOptions07_Items;

	/**
	 * Passed with the matching items array to DialogItemCombo as the initial selection; unassigned
	 * int fields default to 0.
	 */
	protected int comboOptions00_Select;
	protected int comboOptions01_Select;
	protected int comboOptions02_Select;
	protected int comboOptions03_Select;
	protected int comboOptions04_Select;
	protected int comboOptions05_Select;
	protected int comboOptions06_Select;
	protected int comboOptions07_Select;

	protected String comboOptions00_HelpLbl;
	protected String comboOptions01_HelpLbl;
	protected String comboOptions02_HelpLbl;
	protected String comboOptions03_HelpLbl;
	protected String comboOptions04_HelpLbl;
	protected String comboOptions05_HelpLbl;
	protected String comboOptions06_HelpLbl;
	protected String comboOptions07_HelpLbl;

	protected String comboOptions00_HelpTxt;
	protected String comboOptions01_HelpTxt;
	protected String comboOptions02_HelpTxt;
	protected String comboOptions03_HelpTxt;
	protected String comboOptions04_HelpTxt;
	protected String comboOptions05_HelpTxt;
	protected String comboOptions06_HelpTxt;
	protected String comboOptions07_HelpTxt;

	// Texts
	protected DialogTextItem textOptions00;
	protected DialogTextItem textOptions01;
	protected DialogTextItem textOptions02;
	protected DialogTextItem textOptions03;

	/**
	 * Text option rows 00 to 03 follow the combo pattern, with an initial text string in place of
	 * items and a selection; a row exists only if its widget field is non-null.
	 */
	protected String textOptions00_Label;
	protected String textOptions01_Label;
	protected String textOptions02_Label;
	protected String textOptions03_Label;

	/**
	 * Initial contents handed to create for the matching text option.
	 */
	protected String textOptions00_Text;
	protected String textOptions01_Text;
	protected String textOptions02_Text;
	protected String textOptions03_Text;

	protected String textOptions00_HelpLbl;
	protected String textOptions01_HelpLbl;
	protected String textOptions02_HelpLbl;
	protected String textOptions03_HelpLbl;

	protected String textOptions00_HelpTxt;
	protected String textOptions01_HelpTxt;
	protected String textOptions02_HelpTxt;
	protected String textOptions03_HelpTxt;

	// Texts
	protected DialogTextItem textDataset00;
	protected DialogTextItem textDataset01;
	protected DialogTextItem textDataset02;
	protected DialogTextItem textDataset03;

	/**
	 * Dataset name rows 00 to 03 use the same label, text and help fields, but their widgets also
	 * get a verify listener that reformats typed input.
	 */
	protected String textDataset00_Label;
	protected String textDataset01_Label;
	protected String textDataset02_Label;
	protected String textDataset03_Label;

	/**
	 * Initial dataset names passed to create; the verify listener is added only after create
	 * returns, so these strings do not pass through it.
	 */
	protected String textDataset00_Text;
	protected String textDataset01_Text;
	protected String textDataset02_Text;
	protected String textDataset03_Text;

	protected String textDataset00_HelpLbl;
	protected String textDataset01_HelpLbl;
	protected String textDataset02_HelpLbl;
	protected String textDataset03_HelpLbl;

	protected String textDataset00_HelpTxt;
	protected String textDataset01_HelpTxt;
	protected String textDataset02_HelpTxt;
	protected String textDataset03_HelpTxt;

	// Tables
	protected DialogTableItem tableDataset00;
	/**
	 * A non-null value before createControl only marks a table as wanted;
	 * createControlDatasetGroup replaces it with a new DialogTableItem, and all later code uses
	 * that replacement.
	 */
	protected DialogTableItem tableDataset01;

	/**
	 * Labels and column headers for the tables; the first table uses two columns weighted 80 and
	 * 20, and the second a single column weighted 100 from its Col00 header.
	 */
	protected String tableDataset00_Label;
	protected String tableDataset01_Label;

	protected String tableDataset00_Col00;
	protected String tableDataset01_Col00;

	protected String tableDataset00_Col01;
	protected String tableDataset01_Col01;

	/**
	 * Backing lists for the tables and also their viewer content. The add, edit, move and remove
	 * handlers change these lists directly and then mirror the change in the viewer, so each list
	 * must be non-null whenever its table is shown.
	 */
	protected List<ILanguageDataset> tableDatasets00;
	protected List<ILanguageDataset> tableDatasets01;

	// Options Viewer
	private Tree optionsTree;
	/**
	 * Tree widget and viewer for the build options; both stay null until createControlBuildOptions
	 * runs, which is why resetOptions checks them.
	 */
	private TreeViewer optionsTreeViewer;

	// Has this page been created?
	protected boolean created = false;

	/**
	 * Help ID string associated with this page.
	 */
	protected String helpContextId;

	/**
	 * Toolkit used to create the form widgets of this page.
	 */
	protected FormToolkit toolkit;

	/**
	 * Packaging step holding the default values for this page.
	 */
	protected IPackagingStep defaults;

	/**
	 * Revalidates the page whenever a field is modified.
	 */
	ModifyListener ml = new ModifyListener() {
		// Each text or combo edit recomputes completion, which also reruns the clearing hooks in
		// validate.
		public void modifyText(ModifyEvent e) {
			setPageComplete(validate());
		}
	};

	//
	// Variables for the options viewer
	//

	private final List<PackagingBuildOptionsTreeNode> optionsTreeNodes = new ArrayList<PackagingBuildOptionsTreeNode>();

	/**
	 * Creates the packaging language wizard page. The page starts out incomplete.
	 * 
	 * @param title
	 *            the name of the page
	 */
	public AbstractNewPackagingLanguageWizardPage(String title) {
		// Marks the page incomplete; isPageComplete below ignores this stored flag and asks
		// validate instead.
		super(title);
		setPageComplete(false);
	}

	/**
	 * Performs general setup of controls on the page. This method governs the layout in addition to
	 * obtaining and creating the individual areas on the page.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {

		// A new FormToolkit on the default display is made on each call, and all groups draw their
		// subtitles and spacers with it, so it must exist before any group method runs.
		toolkit = new FormToolkit(Display.getDefault());
		toolkit.setBackground(null);

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// helpContextId must already be set by the subclass here, because it is read once for this
		// composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpContextId);

		// Groups are added top to bottom in this order into the single-column page layout; each
		// group after the first begins with its own separator.
		createControlOptionsGroup(composite);
		createControlDatasetGroup(composite);
		createControlBuildOptions(composite);

		// The end group fills both directions, so it takes up the vertical space left below the
		// build options.
		createControlPageEndGroup(composite);

		// Force the validate to fall through to a page complete setting.
		setPageComplete(false);
		// Clearing both messages removes any text that the validate hooks left behind, including
		// hooks reached through the button update that setPageComplete may trigger.
		setErrorMessage(null);
		setMessage(null);
		// setControl comes after every group is built, because the wizard uses this composite as
		// the page's control.
		setControl(composite);

		// Mark the page as created.
		created = true;
	}

	/**
	 * Create the controls for the first group: options. This is done by either combination box or
	 * text entry fields. The label is always in the left column, and the values in the right
	 * column.
	 * 
	 * Each group is identical in structure:
	 * 
	 * <pre>
	 *                      
	 * 
	 * Options group is:    Options
	 * #.....[          v]   [           ] 
	 * #.....[          v]   [           ]
	 *                      
	 * </pre>
	 * 
	 * If either the combination box or text entry fields is not generated, there will be blank
	 * space between the group label and the next group label.
	 * 
	 * @param parent
	 *            the parent for these groups.
	 */
	private final void createControlOptionsGroup(Composite parent) {

		// Three columns with 10 pixels between them and 1 pixel between rows; the subtitle and the
		// spacer each span all 3.
		GridLayout gridLayout = new GridLayout();

		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 1;

		Composite optionsGroup = new Composite(parent, SWT.NONE);
		optionsGroup.setLayout(gridLayout);
		optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridTools.createSubtitle(toolkit, optionsGroup, Messages.AbstractNewPackagingLanguageWizardPage_Subtitle_Options,
				3);

		GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);

		// Build option 00
		if (comboOptions00 != null) {
			// A combo row is built only when the subclass assigned its widget field. create
			// receives a DialogItemCombo made from the items and initial index, the combo's modify
			// listener then revalidates the page on each change, and a GridTools placeholder
			// follows the row.
			comboOptions00.create(optionsGroup, comboOptions00_Label, new DialogItemCombo(comboOptions00_Items,
					comboOptions00_Select), comboOptions00_HelpLbl, comboOptions00_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions00.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build option 01
		if (comboOptions01 != null) {
			comboOptions01.create(optionsGroup, comboOptions01_Label, new DialogItemCombo(comboOptions01_Items,
					comboOptions01_Select), comboOptions01_HelpLbl, comboOptions01_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions01.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build option 02
		if (comboOptions02 != null) {
			comboOptions02.create(optionsGroup, comboOptions02_Label, new DialogItemCombo(comboOptions02_Items,
					comboOptions02_Select), comboOptions02_HelpLbl, comboOptions02_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions02.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build option 03
		if (comboOptions03 != null) {
			comboOptions03.create(optionsGroup, comboOptions03_Label, new DialogItemCombo(comboOptions03_Items,
					comboOptions03_Select), comboOptions03_HelpLbl, comboOptions03_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions03.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build option 04
		if (comboOptions04 != null) {
			comboOptions04.create(optionsGroup, comboOptions04_Label, new DialogItemCombo(comboOptions04_Items,
					comboOptions04_Select), comboOptions04_HelpLbl, comboOptions04_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions04.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build option 05
		if (comboOptions05 != null) {
			comboOptions05.create(optionsGroup, comboOptions05_Label, new DialogItemCombo(comboOptions05_Items,
					comboOptions05_Select), comboOptions05_HelpLbl, comboOptions05_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions05.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build option 06
		if (comboOptions06 != null) {
			comboOptions06.create(optionsGroup, comboOptions06_Label, new DialogItemCombo(comboOptions06_Items,
					comboOptions06_Select), comboOptions06_HelpLbl, comboOptions06_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions06.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build option 07
		if (comboOptions07 != null) {
			comboOptions07.create(optionsGroup, comboOptions07_Label, new DialogItemCombo(comboOptions07_Items,
					comboOptions07_Select), comboOptions07_HelpLbl, comboOptions07_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH,
					OPTIONS_GROUP_VALUE_WIDTH);
			comboOptions07.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// If any options were created, we'll add a spacer separator
		if (comboOptions00 != null) {
			// Only comboOptions00 decides whether this spacer appears, so combos assigned from 01
			// onward while 00 stays null get no spacer before the text rows.
			GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);
		}

		// Build Text option 00
		if (textOptions00 != null) {
			// Text option rows repeat the combo pattern with a plain initial string; no verify
			// listener is attached, so input stays exactly as typed.
			textOptions00.create(optionsGroup, textOptions00_Label, textOptions00_Text, textOptions00_HelpLbl,
					textOptions00_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
			textOptions00.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build Text option 01
		if (textOptions01 != null) {
			textOptions01.create(optionsGroup, textOptions01_Label, textOptions01_Text, textOptions01_HelpLbl,
					textOptions01_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
			textOptions01.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build Text option 02
		if (textOptions02 != null) {
			textOptions02.create(optionsGroup, textOptions02_Label, textOptions02_Text, textOptions02_HelpLbl,
					textOptions02_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
			textOptions02.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

		// Build Text option 03
		if (textOptions03 != null) {
			textOptions03.create(optionsGroup, textOptions03_Label, textOptions03_Text, textOptions03_HelpLbl,
					textOptions03_HelpTxt, OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
			textOptions03.item.addModifyListener(ml);
			GridTools.createPlaceholder(optionsGroup);
		}

	}

	/**
	 * Create the controls for the second group: datasets. This is done by either text fields,
	 * tables or both. The label is always in the left column, and the values in the right column.
	 * 
	 * The names fields are similar to options above:
	 * 
	 * <pre>
	 *                        
	 *   
	 *  Datasets group is:    Datasets
	 *  #.....[           ]   [           ] 
	 *  #.....[           ]   [           ]
	 *                        
	 * </pre>
	 * 
	 * The table is formatted in a similar manner:
	 * 
	 * <pre>
	 *  #..............................................            #
	 *  #.....................................     :::::::::.      #
	 *  #.....................................     :Table:::::     #
	 *  #.....................................     :::::::::.      #
	 *  #.....................................     :::::::::.      #
	 *  #.....................................     :::::::::.      #
	 *  #--------------------------------------------------------  #
	 *  #..............................................            #
	 *  #..............................................            #
	 *  #..............................................            #
	 *  #..............................................            #
	 *  #..............................................            #
	 *  #.....................................                     #
	 * </pre>
	 * 
	 * If either the text fields or tables are not generated, there will be blank space between the
	 * group label and the next group label.
	 * 
	 * @param parent
	 *            the parent for these groups.
	 */
	private final void createControlDatasetGroup(Composite parent) {

		// The dataset group starts with a separator on the page composite, then uses 2 pixel row
		// spacing instead of the options group's 1.
		GridTools.createSeparator(parent);

		GridLayout gridLayout = new GridLayout();

		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		Composite datasetGroup = new Composite(parent, SWT.NONE);
		datasetGroup.setLayout(gridLayout);
		datasetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridTools
				.createSubtitle(toolkit, datasetGroup, Messages.AbstractNewPackagingLanguageWizardPage_Subtitle_Dataset,
						3);

		GridTools.createSpacer(toolkit, datasetGroup, 1, 3, true);

		// Dataset 00
		if (textDataset00 != null) {
			textDataset00.create(datasetGroup, textDataset00_Label, textDataset00_Text, textDataset00_HelpLbl,
					textDataset00_HelpTxt, DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
			// The listener treats the typed text as appended at the end. It joins e.text to the
			// current contents, formats the whole name with DatasetTools, and inserts only the
			// part beyond the old length. If the field holds ABC and the formatter turned ABCd
			// into ABCD, the inserted text becomes D. The formatted name must be at least as long
			// as the old text, or substring throws.
			textDataset00.item.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					String old = textDataset00.item.getText();
					String current = old + e.text;
					String formatted = DatasetTools.getFormattedName(current);
					e.text = formatted.substring(old.length());
				}
			});
			// Revalidation runs on every change, after the verify step has already rewritten the
			// inserted text.
			textDataset00.item.addModifyListener(ml);
			GridTools.createPlaceholder(datasetGroup);
		}

		// Dataset 01
		if (textDataset01 != null) {
			textDataset01.create(datasetGroup, textDataset01_Label, textDataset01_Text, textDataset01_HelpLbl,
					textDataset01_HelpTxt, DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
			// Same formatting listener as dataset 00, bound to this field's own text.
			textDataset01.item.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					String old = textDataset01.item.getText();
					String current = old + e.text;
					String formatted = DatasetTools.getFormattedName(current);
					e.text = formatted.substring(old.length());
				}
			});
			textDataset01.item.addModifyListener(ml);
			GridTools.createPlaceholder(datasetGroup);
		}

		// Dataset 02
		if (textDataset02 != null) {
			textDataset02.create(datasetGroup, textDataset02_Label, textDataset02_Text, textDataset02_HelpLbl,
					textDataset02_HelpTxt, DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
			textDataset02.item.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					String old = textDataset02.item.getText();
					String current = old + e.text;
					String formatted = DatasetTools.getFormattedName(current);
					e.text = formatted.substring(old.length());
				}
			});
			textDataset02.item.addModifyListener(ml);
			GridTools.createPlaceholder(datasetGroup);
		}

		// Dataset 03
		if (textDataset03 != null) {
			textDataset03.create(datasetGroup, textDataset03_Label, textDataset03_Text, textDataset03_HelpLbl,
					textDataset03_HelpTxt, DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
			textDataset03.item.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					String old = textDataset03.item.getText();
					String current = old + e.text;
					String formatted = DatasetTools.getFormattedName(current);
					e.text = formatted.substring(old.length());
				}
			});
			textDataset03.item.addModifyListener(ml);
			GridTools.createPlaceholder(datasetGroup);
		}

		// Table 00
		if (tableDataset00 != null) {

			// The first table is set up through a DialogItemTable: two columns weighted 80 and 20,
			// the backing list as content, and callbacks that route open events, viewer changes
			// and the five buttons to the handlers below.
			DialogItemTable tableDI = new DialogItemTable();
			tableDI.columns = new DialogItemTable.Column[] { tableDI.new Column(tableDataset00_Col00, 80),
					tableDI.new Column(tableDataset00_Col01, 20), };
			tableDI.content = tableDatasets00;

			// New label provide on the viewer
			tableDI.viewerLabelProvider = new LanguageDatasetLabelProvider();

			// Table layout and listeners
			tableDI.setTableHeightHintConsumer(e -> ((DialogItemTable) e.getValueItem()).setTableHeightHint(e
					.getTable().getItemHeight() * DATASET_TABLE_ITEM_MINIMUM));
			// The height hint set just above is item height times DATASET_TABLE_ITEM_MINIMUM, for
			// example 20 * 6 = 120. Opening a row runs the same edit handler as the Edit button.
			tableDI.setViewerOpenLister(e -> editTableDataset00());
			tableDI.setViewerChangedListener(e -> updateTableDataset00Enablement());

			// Table Buttons Listener
			tableDI.setButtomListenerAdd(e -> addTableDataset00());
			tableDI.setButtomListenerEdit(e -> editTableDataset00());
			tableDI.setButtomListenerRemove(e -> removeTableDataset00());
			tableDI.setButtomListenerUp(e -> moveUpTableDataset00());
			tableDI.setButtomListenerDown(e -> moveDownTableDataset00());

			// Create the dialog item table
			tableDataset00 = new DialogTableItem(toolkit);
			// The field now holds the DialogTableItem built on the line above, and create lays it
			// out with the label and the configured table settings.
			tableDataset00.create(datasetGroup, tableDataset00_Label, tableDI);
			// Computed right away, so only Add starts enabled while nothing is selected.
			updateTableDataset00Enablement();

		}

		// Table 01
		if (tableDataset01 != null) {

			DialogItemTable tableDI = new DialogItemTable();
			// The second table has a single column with the full weight of 100; the rest of its
			// wiring matches the first table.
			tableDI.columns = new DialogItemTable.Column[] { tableDI.new Column(tableDataset01_Col00, 100) };
			tableDI.content = tableDatasets01;

			// New label provide on the viewer
			tableDI.viewerLabelProvider = new LanguageDatasetLabelProvider();

			// Table layout and listeners
			tableDI.setTableHeightHintConsumer(e -> ((DialogItemTable) e.getValueItem()).setTableHeightHint(e
					.getTable().getItemHeight() * DATASET_TABLE_ITEM_MINIMUM));
			tableDI.setViewerOpenLister(e -> editTableDataset01());
			tableDI.setViewerChangedListener(e -> updateTableDataset01Enablement());

			// Table Buttons Listener
			tableDI.setButtomListenerAdd(e -> addTableDataset01());
			tableDI.setButtomListenerEdit(e -> editTableDataset01());
			tableDI.setButtomListenerRemove(e -> removeTableDataset01());
			tableDI.setButtomListenerUp(e -> moveUpTableDataset01());
			tableDI.setButtomListenerDown(e -> moveDownTableDataset01());

			// Create the dialog item table
			tableDataset01 = new DialogTableItem(toolkit);
			tableDataset01.create(datasetGroup, tableDataset01_Label, tableDI);
			updateTableDataset01Enablement();
			updateTableDataset01Enablement();

		}

	}

	/**
	 * Opens the dataset dialog on a blank dataset from PackagingFactory and passes it the current
	 * list. On OK with a non-empty dataset name, the entry is appended to both the list and the
	 * viewer so they keep the same order, the table decoration is cleared and the page
	 * revalidated. Cancel or an empty name leaves everything unchanged.
	 */
	private final void addTableDataset00() {
		ILanguageDataset temp = PackagingFactory.createLanguageDataset();

		LanguageDatasetDialog dialog = new LanguageDatasetDialog(tableDataset00.add.getShell(), temp, tableDatasets00,
				Messages.LanguageDataset_Dialog_Title_Add);
		if (dialog.open() == Dialog.OK) {
			ILanguageDataset newEntry = dialog.getDialogObject();
			if (!"".equals(newEntry.getDataset())) {
				tableDatasets00.add(newEntry);
				tableDataset00.viewer.add(newEntry);
				setItemMessage(tableDataset00.deco, null);
				setPageComplete(validate());
			}
		}

	}

	/**
	 * Edits the first selected entry: the dialog gets the original object. On OK with a non-empty
	 * name, the result is applied to it in place with update, so the list keeps the same object at
	 * the same position and the viewer only relabels it. The selection must not be empty, which
	 * the Edit button's enablement requires.
	 */
	private final void editTableDataset00() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		LanguageDatasetDialog dialog = new LanguageDatasetDialog(tableDataset00.add.getShell(), original,
				tableDatasets00, Messages.LanguageDataset_Dialog_Title_Edit);
		if (dialog.open() == Dialog.OK) {
			ILanguageDataset temp = dialog.getDialogObject();
			if (!"".equals(temp.getDataset())) {
				original.update(temp);
				tableDataset00.viewer.update(original, null);
				setItemMessage(tableDataset00.deco, null);
				setPageComplete(validate());
			}
		}

	}

	/**
	 * Moves the selected entry down one slot by removing it and reinserting it at its old index
	 * plus one. In [A, B, C] with B selected, removal gives [A, C] and insertion at 2 gives [A, C,
	 * B]. Down is disabled on the last row, which keeps index + 1 within the shortened list's
	 * size.
	 */
	private final void moveDownTableDataset00() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		int index = tableDatasets00.indexOf(original);
		tableDatasets00.remove(original);
		tableDatasets00.add(index + 1, original);

		// The list is set again as input and refreshed so the viewer shows the new order; then the
		// saved selection is restored and the buttons are recomputed for the new position.
		tableDataset00.viewer.setInput(tableDatasets00);
		tableDataset00.viewer.refresh();
		tableDataset00.viewer.setSelection(selection);

		updateTableDataset00Enablement();
	}

	/**
	 * Mirror of the move down: B at index 1 in [A, B, C] is removed and reinserted at 0, giving
	 * [B, A, C]. Up is disabled on the first row, which keeps index - 1 from going negative.
	 */
	private final void moveUpTableDataset00() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		int index = tableDatasets00.indexOf(original);
		tableDatasets00.remove(original);
		tableDatasets00.add(index - 1, original);

		tableDataset00.viewer.setInput(tableDatasets00);
		tableDataset00.viewer.refresh();
		tableDataset00.viewer.setSelection(selection);

		updateTableDataset00Enablement();
	}

	/**
	 * Removes the first selected entry from both the list and the viewer, then revalidates the
	 * page.
	 */
	private final void removeTableDataset00() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		tableDatasets00.remove(original);
		tableDataset00.viewer.remove(original);

		setPageComplete(validate());
	}

	/**
	 * Recomputes the five buttons from the current selection. Add is always on, Edit needs exactly
	 * one selected row, Remove needs any selection, and Up and Down look only at the first
	 * selected element. With three rows and the last one selected, Up is enabled and Down
	 * disabled; with the first selected, the reverse holds.
	 */
	private final void updateTableDataset00Enablement() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset00.viewer.getSelection();
		boolean hasNodes = !tableDatasets00.isEmpty();
		tableDataset00.add.setEnabled(true);
		tableDataset00.edit.setEnabled(hasNodes && selection.size() == 1);
		tableDataset00.remove.setEnabled(hasNodes && !selection.isEmpty());
		if (selection.isEmpty()) {
			tableDataset00.up.setEnabled(false);
			tableDataset00.down.setEnabled(false);
		} else {
			Object selNode = selection.getFirstElement();
			int totalObjects = tableDatasets00.size();
			int selObject = tableDatasets00.indexOf(selNode);
			if (totalObjects == 0 || selObject == 0) {
				tableDataset00.up.setEnabled(false);
			} else {
				tableDataset00.up.setEnabled(true);
			}
			if (totalObjects == 0 || selObject == totalObjects - 1) {
				tableDataset00.down.setEnabled(false);
			} else {
				tableDataset00.down.setEnabled(true);
			}
		}
	}

	/**
	 * Same flow as the first table's add, except that the dialog gets an extra false argument,
	 * whose effect is defined by LanguageDatasetDialog.
	 */
	private final void addTableDataset01() {
		ILanguageDataset temp = PackagingFactory.createLanguageDataset();

		LanguageDatasetDialog dialog = new LanguageDatasetDialog(tableDataset01.add.getShell(), temp, tableDatasets01,
				Messages.LanguageDataset_Dialog_Title_Add, false);
		if (dialog.open() == Dialog.OK) {
			ILanguageDataset newEntry = dialog.getDialogObject();
			if (!"".equals(newEntry.getDataset())) {
				tableDatasets01.add(newEntry);
				tableDataset01.viewer.add(newEntry);
				setItemMessage(tableDataset01.deco, null);
				setPageComplete(validate());
			}
		}

	}

	/**
	 * Same in-place edit as the first table, with the same extra false argument passed to the
	 * dialog.
	 */
	private final void editTableDataset01() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		LanguageDatasetDialog dialog = new LanguageDatasetDialog(tableDataset01.add.getShell(), original,
				tableDatasets01, Messages.LanguageDataset_Dialog_Title_Edit, false);
		if (dialog.open() == Dialog.OK) {
			ILanguageDataset temp = dialog.getDialogObject();
			if (!"".equals(temp.getDataset())) {
				original.update(temp);
				tableDataset01.viewer.update(original, null);
				setItemMessage(tableDataset01.deco, null);
				setPageComplete(validate());
			}
		}

	}

	/**
	 * Same remove-and-reinsert move as the first table, applied to tableDatasets01.
	 */
	private final void moveDownTableDataset01() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		int index = tableDatasets01.indexOf(original);
		tableDatasets01.remove(original);
		tableDatasets01.add(index + 1, original);

		tableDataset01.viewer.setInput(tableDatasets01);
		tableDataset01.viewer.refresh();
		tableDataset01.viewer.setSelection(selection);

		updateTableDataset01Enablement();
	}

	/**
	 * Same upward move as the first table, applied to tableDatasets01.
	 */
	private final void moveUpTableDataset01() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		int index = tableDatasets01.indexOf(original);
		tableDatasets01.remove(original);
		tableDatasets01.add(index - 1, original);

		tableDataset01.viewer.setInput(tableDatasets01);
		tableDataset01.viewer.refresh();
		tableDataset01.viewer.setSelection(selection);

		updateTableDataset01Enablement();
	}

	/**
	 * Removes the first selected entry from the second table's list and viewer, then revalidates.
	 */
	private final void removeTableDataset01() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
		ILanguageDataset original = (ILanguageDataset) selection.getFirstElement();

		tableDatasets01.remove(original);
		tableDataset01.viewer.remove(original);

		setPageComplete(validate());
	}

	/**
	 * Same button rules as the first table, computed from tableDatasets01 and its viewer
	 * selection.
	 */
	private final void updateTableDataset01Enablement() {
		IStructuredSelection selection = (IStructuredSelection) tableDataset01.viewer.getSelection();
		boolean hasNodes = !tableDatasets01.isEmpty();
		tableDataset01.add.setEnabled(true);
		tableDataset01.edit.setEnabled(hasNodes && selection.size() == 1);
		tableDataset01.remove.setEnabled(hasNodes && !selection.isEmpty());
		if (selection.isEmpty()) {
			tableDataset01.up.setEnabled(false);
			tableDataset01.down.setEnabled(false);
		} else {
			Object selNode = selection.getFirstElement();
			int totalObjects = tableDatasets01.size();
			int selObject = tableDatasets01.indexOf(selNode);
			if (totalObjects == 0 || selObject == 0) {
				tableDataset01.up.setEnabled(false);
			} else {
				tableDataset01.up.setEnabled(true);
			}
			if (totalObjects == 0 || selObject == totalObjects - 1) {
				tableDataset01.down.setEnabled(false);
			} else {
				tableDataset01.down.setEnabled(true);
			}
		}
	}

	/**
	 * Create the build options group. This group is a tree viewer for the options produced by the
	 * language definition.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlBuildOptions(Composite parent) {

		// Create separator and the group layout
		GridTools.createSeparator(parent);

		// Laid out like the dataset group: a separator above, then a three-column composite whose
		// tree composite spans all three columns.
		GridLayout gridLayout = new GridLayout();

		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		Composite optionsGroup = new Composite(parent, SWT.NONE);
		optionsGroup.setLayout(gridLayout);
		optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create subtitle and a spacing
		GridTools.createSubtitle(toolkit, optionsGroup,
				Messages.AbstractNewPackagingLanguageWizardPage_Subtitle_BldOpts, 3);
		GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);

		// Tree-column layout
		TreeColumnLayout treeLayout = new TreeColumnLayout();
		// The tree sits in its own composite because TreeColumnLayout sizes the columns of the
		// tree inside the composite it is set on. The weights below add up to 100, so the options
		// column gets 30 percent and each of the other seven gets 10 percent.
		Composite treeComposite = new Composite(optionsGroup, SWT.NONE);
		treeComposite.setLayout(treeLayout);

		// Tree and viewer settings
		optionsTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		optionsTree.setLinesVisible(true);
		optionsTree.setHeaderVisible(true);
		optionsTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A PackagingBuildOptionsListener receives mouse-down events on the tree widget itself,
		// apart from the viewer.
		optionsTree.addListener(SWT.MouseDown, new PackagingBuildOptionsListener());

		// Composite sizing
		GridData optionsTreeLayoutData = new GridData(GridData.FILL_BOTH);
		// The width hint is fixed at 600.
		optionsTreeLayoutData.widthHint = 600;
		// Height is one and a half item heights plus OPTIONS_GROUP_VIEWER_ROWS rows. The division
		// truncates, so an item height of 19 gives 19 + 9 + 38 = 66.
		optionsTreeLayoutData.heightHint = optionsTree.getItemHeight() + optionsTree.getItemHeight() / 2
				+ (optionsTree.getItemHeight() * OPTIONS_GROUP_VIEWER_ROWS);
		optionsTreeLayoutData.horizontalSpan = 3;
		treeComposite.setLayoutData(optionsTreeLayoutData);

		// Set up tree nodes
		optionsTreeNodes.add(getOurWizard().getLanguageWizard().getPackagingBuildOptionsTreeNode(
				getOurDefaults().getBuildOptions()));

		// Create a tree viewer with column heading and labels for the options
		optionsTreeViewer = new TreeViewer(optionsTree);
		// The node list is filled before the viewer is given it as input. Unlike resetOptions,
		// this path has no null check, so the language wizard and getOurDefaults must both be
		// non-null for the page to build.
		optionsTreeViewer.setContentProvider(new PackagingBuildOptionsContentProvider());
		optionsTreeViewer.setInput(optionsTreeNodes);
		// One label provider instance serves all eight columns.
		PackagingBuildOptionsLabelProvider labelProvider = new PackagingBuildOptionsLabelProvider();

		// Option column labels
		TreeViewerColumn col00 = new TreeViewerColumn(optionsTreeViewer, SWT.LEFT, 0);
		col00.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Options);
		col00.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col00.getColumn(), new ColumnWeightData(30));

		// Compile column labels
		TreeViewerColumn col01 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 1);
		col01.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Compile);
		col01.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col01.getColumn(), new ColumnWeightData(10));

		// Library column labels
		TreeViewerColumn col02 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 2);
		col02.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Library);
		col02.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col02.getColumn(), new ColumnWeightData(10));

		// Package column labels
		TreeViewerColumn col03 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 3);
		col03.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Package);
		col03.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col03.getColumn(), new ColumnWeightData(10));

		// Product column labels
		TreeViewerColumn col04 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 4);
		col04.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Product);
		col04.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col04.getColumn(), new ColumnWeightData(10));

		// Refresh column labels
		TreeViewerColumn col05 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 5);
		col05.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Refresh);
		col05.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col05.getColumn(), new ColumnWeightData(10));

		// Service column labels
		TreeViewerColumn col06 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 6);
		col06.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Service);
		col06.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col06.getColumn(), new ColumnWeightData(10));

		// Unit FVT column labels
		TreeViewerColumn col07 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 7);
		col07.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Unitfvt);
		col07.setLabelProvider(labelProvider);
		treeLayout.setColumnData(col07.getColumn(), new ColumnWeightData(10));

		// Refreshing and expanding after the columns exist shows the whole option hierarchy open.
		optionsTreeViewer.refresh();
		optionsTreeViewer.expandAll();

		// Add a "restore defaults" linkbar
		optionsGroup.pack();
		// The restore link passes true only while the node list is non-empty, so once the list has
		// been emptied the link clears the tree without reloading defaults.
		Hyperlink restoreDefaultsLink = toolkit.createHyperlink(optionsGroup,
				Messages.NewPackagingLanguageWizard_Options_RestoreDefaults, SWT.WRAP);
		restoreDefaultsLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				resetOptions(optionsTreeNodes.size() > 0);
			}
		});
		restoreDefaultsLink.setLayoutData(new GridData(3));

		GridTools.createPlaceholder(optionsGroup);
	}

	/**
	 * Create the page end group. No action is taken in this area; it fills the remaining space
	 * below the other groups.
	 * 
	 * @param parent
	 *            the parent composite
	 */

	private final void createControlPageEndGroup(Composite parent) {

		// Zero margin height keeps the footer tight against the separator, and FILL_BOTH lets the
		// group take the remaining space.
		GridTools.createSeparator(parent);

		GridLayout gridLayout = new GridLayout();

		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginHeight = 0;

		Composite pageEndGroup = new Composite(parent, SWT.NONE);
		pageEndGroup.setLayout(gridLayout);
		pageEndGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Footer
		GridTools.createSpacer(toolkit, pageEndGroup, 1, 3, true);

	}

	/**
	 * Returns the step stored by setDefaults; the build-options tree is filled from
	 * getOurDefaults, which the subclass supplies.
	 */
	public final IPackagingStep getDefaults() {
		return defaults;
	}

	/**
	 * The subclass supplies the step whose build options seed the tree, both when the page is
	 * built and on restore.
	 */
	abstract public IPackagingStep getOurDefaults();

	/**
	 * Casts the owning wizard, so this page must belong to a NewPackagingLanguageWizard or the
	 * cast throws ClassCastException; getProjectHandle depends on the same cast.
	 */
	public final NewPackagingLanguageWizard getOurWizard() {
		return (NewPackagingLanguageWizard) getWizard();
	}

	public final IProject getProjectHandle() {
		return getOurWizard().getProject();
	}

	/**
	 * Overrides WizardPage so completeness is recomputed on every query instead of read from the
	 * stored flag; each call therefore reruns the validate hooks and their message clearing.
	 */
	public final boolean isPageComplete() {
		boolean isReady = validate();
		return isReady;
	}

	public abstract void reset();

	/**
	 * Empty the nodes from the viewer, and optionally reset to the defaults.
	 * 
	 * @param defaults
	 *            whether to reload the default build options
	 */
	private final void resetOptions(boolean defaults) {

		// The list is cleared first and refilled with at most one root node. The language wizard
		// is null-checked here, and the viewer and tree exist only after
		// createControlBuildOptions, so a call before that changes only the list.
		optionsTreeNodes.clear();
		if (defaults) {

			ILanguageWizard languageWizard = getOurWizard().getLanguageWizard();
			if (languageWizard != null) {
				optionsTreeNodes.add(languageWizard.getPackagingBuildOptionsTreeNode(getOurDefaults()
						.getBuildOptions()));
			}

		}

		if (optionsTreeViewer != null) {
			// Input is set again on the same list instance so the viewer rereads it, then expanded
			// as it was at creation.
			optionsTreeViewer.setInput(optionsTreeNodes);
			optionsTreeViewer.refresh();
			optionsTreeViewer.expandAll();
		}

		if (optionsTree != null) {
			optionsTree.redraw();
		}
	}

	/**
	 * Set the packaging step holding the default values for this page.
	 * 
	 * @param defs
	 *            the packaging step with the defaults
	 */
	public final void setDefaults(IPackagingStep defs) {
		this.defaults = defs;
	}

	/**
	 * Form for plain errors: a non-null message shows the error icon, and null clears the
	 * decoration.
	 */
	public final void setItemMessage(ControlDecoration deco, String message) {
		setItemMessage(deco, message, false);
	}

	/**
	 * A null decoration is ignored. With a message, the icon comes from the standard field
	 * decoration registry, the required icon when isRequired is true and the error icon otherwise,
	 * and the message becomes the description text. With a null message, both image and text are
	 * cleared.
	 */
	public final void setItemMessage(ControlDecoration deco, String message, boolean isRequired) {

		if (deco != null) {

			if (message != null) {

				if (isRequired) {
					FieldDecoration fd = FieldDecorationRegistry.getDefault().getFieldDecoration(
							FieldDecorationRegistry.DEC_REQUIRED);
					deco.setImage(fd.getImage());
				} else {
					FieldDecoration fd = FieldDecorationRegistry.getDefault().getFieldDecoration(
							FieldDecorationRegistry.DEC_ERROR);
					deco.setImage(fd.getImage());
				}

				deco.setDescriptionText(message);

			} else {

				deco.setImage(null);
				deco.setDescriptionText(null);
			}
		}

	}

	/**
	 * Showing the page moves focus to the first dataset name field, so textDataset00 must be
	 * assigned by the subclass and created before the page becomes visible.
	 */
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			textDataset00.item.setFocus();
		}
	}

	/**
	 * Walk through the controls and verify contents.
	 */
	public final boolean validate() {

		// Hooks run in a fixed order, and the first one that returns false ends the walk, leaving
		// the decorations of later fields untouched. As defined here each hook returns true, and a
		// subclass can override a hook to report a failure.
		if (!validateComboOptions00()) {
			return false;
		}

		if (!validateComboOptions01()) {
			return false;
		}

		if (!validateComboOptions02()) {
			return false;
		}

		if (!validateComboOptions03()) {
			return false;
		}

		if (!validateComboOptions04()) {
			return false;
		}

		if (!validateComboOptions05()) {
			return false;
		}

		if (!validateComboOptions06()) {
			return false;
		}

		if (!validateComboOptions07()) {
			return false;
		}

		if (!validateTextOptions00()) {
			return false;
		}

		if (!validateTextOptions01()) {
			return false;
		}

		if (!validateTextOptions02()) {
			return false;
		}

		if (!validateTextOptions03()) {
			return false;
		}

		if (!validateTextDataset00()) {
			return false;
		}

		if (!validateTextDataset01()) {
			return false;
		}

		if (!validateTextDataset02()) {
			return false;
		}

		if (!validateTableDataset00()) {
			return false;
		}

		if (!validateTableDataset01()) {
			return false;
		}

		return true;
	}

	/**
	 * When the combo exists, clears its decoration and the page's error and normal messages, then
	 * reports it valid; a null combo counts as valid too.
	 */
	protected boolean validateComboOptions00() {
		if (comboOptions00 != null) {
			setItemMessage(comboOptions00.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateComboOptions01() {
		if (comboOptions01 != null) {
			setItemMessage(comboOptions01.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateComboOptions02() {
		if (comboOptions02 != null) {
			setItemMessage(comboOptions02.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateComboOptions03() {
		if (comboOptions03 != null) {
			setItemMessage(comboOptions03.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateComboOptions04() {
		if (comboOptions04 != null) {
			setItemMessage(comboOptions04.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateComboOptions05() {
		if (comboOptions05 != null) {
			setItemMessage(comboOptions05.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}

		return true;
	}

	protected boolean validateComboOptions06() {
		if (comboOptions06 != null) {
			setItemMessage(comboOptions06.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}

		return true;
	}

	protected boolean validateComboOptions07() {
		if (comboOptions07 != null) {
			setItemMessage(comboOptions07.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	/**
	 * Same clearing pattern for the first text option: decoration and both page messages are
	 * reset, and the result is true.
	 */
	protected boolean validateTextOptions00() {
		if (textOptions00 != null) {
			setItemMessage(textOptions00.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateTextOptions01() {
		if (textOptions01 != null) {
			setItemMessage(textOptions01.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateTextOptions02() {
		if (textOptions02 != null) {
			setItemMessage(textOptions02.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateTextOptions03() {
		if (textOptions03 != null) {
			setItemMessage(textOptions03.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}

		return true;
	}

	/**
	 * Clears the dataset field's decoration and the page messages; the formatted name itself is
	 * not checked here.
	 */
	protected boolean validateTextDataset00() {
		if (textDataset00 != null) {
			setItemMessage(textDataset00.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateTextDataset01() {
		if (textDataset01 != null) {
			setItemMessage(textDataset01.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateTextDataset02() {
		if (textDataset02 != null) {
			setItemMessage(textDataset02.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateTextDataset03() {
		if (textDataset03 != null) {
			setItemMessage(textDataset03.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	/**
	 * Only the decoration and page messages are cleared; the list contents are not checked, so an
	 * empty table passes.
	 */
	protected boolean validateTableDataset00() {
		if (tableDataset00 != null) {
			setItemMessage(tableDataset00.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

	protected boolean validateTableDataset01() {
		if (tableDataset01 != null) {
			setItemMessage(tableDataset01.deco, null);
			setErrorMessage(null);
			setMessage(null);
		}
		return true;
	}

}
