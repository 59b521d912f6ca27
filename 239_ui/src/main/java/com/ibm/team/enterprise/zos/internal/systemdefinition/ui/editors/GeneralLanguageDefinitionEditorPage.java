/*
 * Builds and drives a form page that edits a language definition working copy: a general section
 * with the language code, file-extension patterns, description and three flag checkboxes, plus two
 * tables with button bars for the ordered translator entries and the scoped properties. The widget
 * listeners write their changes into the working copy and call setDirty, while validate and its
 * two helpers flag an empty language or a malformed extension list. setWorkingCopy must run before
 * createContent, because the sections read the working copy while building their widgets.
 * Translator entries are labelled through a uuid-to-label map owned by the parent editor; it is
 * filled once by a background job and extended when entries are added or edited. Both tables share
 * one selection listener and a ten-slot button array, with the translator buttons at slots 0 to 4
 * and the property buttons at 5 to 9.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslatorHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.ITranslatorEntryConsumer;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ScopedPropertyDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.TranslatorEntryDialog;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.util.ScopedPropertiesLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.util.TranslatorEntryLabelProvider;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Editor page for language definitions.
 * It shows the details of the language definition and
 * provides the ability to edit/add/remove/reorder the set of translator entries
 * and scoped properties for the language definition.
 */
@SuppressWarnings("cast")
public class GeneralLanguageDefinitionEditorPage extends AbstractLanguageDefinitionItemEditorPage implements ITranslatorEntryConsumer {

	/**
	 * Language codes stored in the model, parallel to languageStrings: combo index i shows
	 * languageStrings[i] and stores languageConstants[i], so both arrays must keep the same length
	 * and order.
	 */
	private final String [] languageConstants = {
			"ASM", //$NON-NLS-1$
			"BIN", //$NON-NLS-1$
			"BND", //$NON-NLS-1$
			"C", //$NON-NLS-1$
			"CPP", //$NON-NLS-1$
			"EASY", //$NON-NLS-1$
			"COB", //$NON-NLS-1$
			"JCL", //$NON-NLS-1$
			"LNK", //$NON-NLS-1$
			"PLI", //$NON-NLS-1$
			"OTH" //$NON-NLS-1$
	};
	
	/**
	 * Localized combo labels, one per code at the same index; for example, selecting index 6
	 * stores "COB" in the working copy.
	 */
	private final String [] languageStrings = {
			Messages.LANGUAGE_ASSEMBLER,
			Messages.LANGUAGE_BINARY,
			Messages.LANGUAGE_BIND,
			Messages.LANGUAGE_C,
			Messages.LANGUAGE_CPP,
			Messages.LANGUAGE_CAEASYTRIEVE,
			Messages.LANGUAGE_COBOL,
			Messages.LANGUAGE_JCL,
			Messages.LANGUAGE_LINKEDIT,
			Messages.LANGUAGE_PLI,
			Messages.LANGUAGE_OTHER
	};
	
	/**
	 * Localized subsystem labels, exposed to subclasses as a shared static constant.
	 */
	protected static final String [] SUBSYSTEM_STRINGS = {
			Messages.SUBSYSTEM_CICS,
			Messages.SUBSYSTEM_DB2,
			Messages.SUBSYSTEM_IMS
	};	

	/**
	 * The toolkit used to create the widgets
	 */
	private FormToolkit fToolkit;

	/**
	 * The parent composite for the form
	 */
	private Composite fParent;

	/**
	 * The section for information specific to this language definition.
	 */
	private Section fGeneralSection;
	
	/**
	 * The section for the translators of this language definition.
	 */
	private Section fTranslatorsSection;
	
	/**
	 * The section for the properties specific to this language definition.
	 */
	private Section fPropertiesSection;
	
	/**
	 * Multi-line description; each edit stores the trimmed text into the working copy.
	 */
	protected Text fDescriptionText;

	/**
	 * Comma-separated extensions; the text is copied into the working copy's default patterns only
	 * while it validates.
	 */
	protected Text fFileExtensionsText;

	/**
	 * Read-only combo whose selection index picks the language code out of languageConstants.
	 */
	protected Combo fLanguageCodeCombo;
	
	protected Button fNonImpactingCheckbox;
	
	/**
	 * Shows the negation of isCalculateImpacts: checked means the working copy's calculate-impacts
	 * flag is false.
	 */
	protected Button fDontCalculateImpactsCheckbox;

	protected Button fConsolidateLogsCheckbox;
	
	/**
	 * The widget displaying translators for this language definition.
	 */
	TableViewer fTranslatorsViewer;
		
	/**
	 * The widget displaying scoped properties for this language definition.
	 */
	private TableViewer fPropertiesViewer;

	/**
	 * This is the language definition working copy that we are editing.
	 */
	ILanguageDefinition fLanguageDefinitionWorkingCopy;

	public GeneralLanguageDefinitionEditorPage(String id, String title) {
		super(id, title);
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		// The toolkit and parent are kept in fields because the section builders, button bars and
		// dialogs use them later.
		this.fToolkit = toolkit;
		this.fParent = parent;
		// Starts the background label lookup before any viewer exists; the job's final refresh
		// checks for a null or disposed translators viewer, so the job may finish before or after
		// the sections are built.
		resolveSystemDefinitionCaches();
		FormLayout formLayout = new FormLayout();
		formLayout.spacing = 10;
		parent.setLayout(formLayout);
		// The order matters: the translators and properties sections attach to the general section
		// through FormAttachments, so it must exist first.
		createGeneralSection(parent);
		createTranslatorsSection(parent);
		createPropertiesSection(parent);
	}

	/**
	 * The cast accepts only a language definition; this must be called before createContent, which
	 * dereferences the working copy without a null check.
	 */
	public void setWorkingCopy(ISystemDefinition definition) {
		this.fLanguageDefinitionWorkingCopy = (ILanguageDefinition) definition;
	}
	
	public boolean validate() {
		boolean isValid = true;

		// Both checks always run, so each control's error marker is set or cleared even when the
		// other check has already failed.
		if (!validateLanguage()) {
			isValid = false;
		}
		// Each helper sets the page indicator from its own result alone, so after this call the
		// indicator reflects only the extension check; the combined call below restores the
		// overall state.
		if (!validateFileExtension()) {
			isValid = false;
		}

		// indicate on the page header whether there are errors or not
		setPageErrorIndicator(!isValid);
		return isValid;
	}

	/**
	 * Validate that a language is selected
	 * @return true if the language is valid, false if not
	 */
	private boolean validateLanguage() {
		boolean isValid = true;
		// An empty combo text means no item is selected, which is the case when getLanguageIndex
		// found no match for the stored code.
		if (fLanguageCodeCombo.getText().trim().equals("")) { //$NON-NLS-1$
			addErrorMessage(fLanguageCodeCombo, Messages.GeneralLanguageDefinitionEditorPage_LANGUAGE_REQUIRED, fLanguageCodeCombo);
			isValid = false;
		} else {
			removeErrorMessage(fLanguageCodeCombo, fLanguageCodeCombo);
		}

		setPageErrorIndicator(!isValid);
		return isValid;
	}
	
	/**
	 * Validate the file extension is valid 
	 * @return true if the file extension is valid, false if not
	 */
	private boolean validateFileExtension() {
		boolean isValid = true;

		String extension = fFileExtensionsText.getText().trim();

		//check to see if input is valid
		
		String [] exts = extension.trim().split(","); //$NON-NLS-1$
		// split keeps empty inner parts, and the pattern accepts an empty string, so "cbl, cpy",
		// "cbl,,cpy" and an empty field all pass; "c.bl" or "cb l" fail, because trimming removes
		// spaces only at the ends.
		boolean passed = true;
		for(String e : exts){
			// Pattern.matches requires the whole trimmed part to be letters and digits; the first
			// failing part ends the loop.
			if(!Pattern.matches("[a-zA-Z0-9]*", e.trim())){ //$NON-NLS-1$
				passed = false;
				break;
			}
		}

		if (!passed) {
			addErrorMessage(fFileExtensionsText, Messages.GeneralLanguageDefinitionEditorPage_INVALID_FILE_EXTENSION, fFileExtensionsText);
			isValid = false;
		} else {
			removeErrorMessage(fFileExtensionsText, fFileExtensionsText);
		}
		
		setPageErrorIndicator(!isValid);
		return isValid;
	}

	/**
	 * Creates the section for the language definition.
	 * 
	 * This section holds common information that is specific to this language definition
	 * 
	 * @param parent parent composite
	 */
	protected void createGeneralSection(Composite parent) {
		// Section with a title bar and description line; for an archived definition it is
		// disabled, so its controls take no input.
		fGeneralSection = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		
		if (fLanguageDefinitionWorkingCopy != null) {
			if (fLanguageDefinitionWorkingCopy.isArchived()) {
				fGeneralSection.setEnabled(false);
			}
		}

		
		// Set the layout data for AUTO Layout
		FormData fdata= new FormData();
		// Attached to the top-left corner and ending at 50% of the parent's width; the translators
		// section fills the other half.
		fdata.top = new FormAttachment(0);
		fdata.left = new FormAttachment(0);
		fdata.right = new FormAttachment(50);
		fGeneralSection.setLayoutData(fdata);

		// Set sections title and description
		fGeneralSection.setText(Messages.GeneralLanguageDefinitionEditorPage_GENERAL_HEADER);
		fGeneralSection.setDescription(Messages.GeneralLanguageDefinitionEditorPage_GENERAL_DESCRIPTION);

		// Composite to hold the content
		Composite composite = fToolkit.createComposite(fGeneralSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		final TableWrapLayout layout = new TableWrapLayout();
		// Two columns: labels on the left, controls on the right.
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		fGeneralSection.setClient(composite);
		
		// Label for "Language code" field
		Label l = fToolkit.createLabel(composite, Messages.GeneralLanguageDefinitionEditorPage_LANGUAGE_CODE_LABEL);
		l.setToolTipText(Messages.GeneralLanguageDefinitionEditorPage_LANGUAGE_CODE_TOOLTIP);

		// Language code combo box
		fLanguageCodeCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);

		fLanguageCodeCombo.setItems(languageStrings);
		// For a null or unknown code, getLanguageIndex returns the array length; Combo.select
		// ignores an out-of-range index, so the combo stays empty and validateLanguage reports it.
		fLanguageCodeCombo.select(getLanguageIndex(fLanguageDefinitionWorkingCopy.getLanguageCode()));

		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		fLanguageCodeCombo.setLayoutData(data);
		fLanguageCodeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleLanguageSelected();
			}
		});

		createSpacer(fToolkit, composite, 5, 2);

		Label label = fToolkit.createLabel(composite, Messages.GeneralLanguageDefinitionEditorPage_FILE_EXTENSIONS_LABEL);
		label.setToolTipText(Messages.GeneralLanguageDefinitionEditorPage_FILE_EXTENSIONS_TOOLTIP);
		// The initial text is the working copy's default patterns joined with a comma separator,
		// which is the form the modify listener splits back.
		fFileExtensionsText = fToolkit.createText(composite, SystemDefinitionUtil.joinStringHelper(fLanguageDefinitionWorkingCopy.getDefaultPatterns(), ",")); //$NON-NLS-1$
		data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);

		fFileExtensionsText.setLayoutData(data);

		createSpacer(fToolkit, composite, 1, 1);
		
		// A read-only wrapped Text drawn in dark gray serves as a help line beside the extensions
		// field.
		Text descriptionLabel = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		descriptionLabel.setText(Messages.GeneralLanguageDefinitionEditorPage_FILE_EXTENSIONS_HELP);
		descriptionLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		descriptionLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));

		fFileExtensionsText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The patterns list is replaced only when every part validates, so an invalid
				// entry leaves the last valid list in the model; the page is marked dirty either
				// way.
				if(validateFileExtension()){
					fLanguageDefinitionWorkingCopy.getDefaultPatterns().clear();
					fLanguageDefinitionWorkingCopy.getDefaultPatterns().addAll(SystemDefinitionUtil.splitStringHelper(fFileExtensionsText.getText().trim(), ",")); //$NON-NLS-1$
				}
				setDirty(true);
			}
		});

		createSpacer(fToolkit, composite, 5, 2);
		
		label = fToolkit.createLabel(composite, Messages.GeneralLanguageDefinitionEditorPage_DESCRIPTION_LABEL);
		label.setToolTipText(Messages.GeneralLanguageDefinitionEditorPage_DESCRIPTION_TOOLTIP);
		fDescriptionText = fToolkit.createText(composite, fLanguageDefinitionWorkingCopy.getDescription(), SWT.V_SCROLL | SWT.WRAP
				| SWT.BORDER | SWT.MULTI);
		data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		// Fixed 60-pixel height hint, with a vertical scroll bar for longer text.
		data.heightHint = 60;
		fDescriptionText.setLayoutData(data);
		fDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fLanguageDefinitionWorkingCopy.setDescription(fDescriptionText.getText().trim());
				setDirty(true);
			}
		});
		fNonImpactingCheckbox = fToolkit.createButton(composite, Messages.SystemDefinitionEditorPage_NON_IMPACT_LABEL, SWT.CHECK);
		fNonImpactingCheckbox.setToolTipText(Messages.SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION);
		// A horizontal span of 2 makes each checkbox take a full row of the two-column layout.
		data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2);		
		fNonImpactingCheckbox.setLayoutData(data);
		fNonImpactingCheckbox.setSelection(fLanguageDefinitionWorkingCopy.isNonImpacting());
		fNonImpactingCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fLanguageDefinitionWorkingCopy.setNonImpacting(fNonImpactingCheckbox.getSelection());
				setDirty(true);
			}
		});
		
		fDontCalculateImpactsCheckbox = fToolkit.createButton(composite, Messages.GeneralLanguageDefinitionEditorPage_DONT_CALCULATE_IMPACTS_LABEL, SWT.CHECK);
		fDontCalculateImpactsCheckbox.setToolTipText(Messages.GeneralLanguageDefinitionEditorPage_DONT_CALCULATE_IMPACTS_TOOLTIP);
		data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2);
		fDontCalculateImpactsCheckbox.setLayoutData(data);
		// Initialized as the negation of the model flag, and the listener writes the negation
		// back.
		fDontCalculateImpactsCheckbox.setSelection(!fLanguageDefinitionWorkingCopy.isCalculateImpacts());
		fDontCalculateImpactsCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fLanguageDefinitionWorkingCopy.setCalculateImpacts(!fDontCalculateImpactsCheckbox.getSelection());
				setDirty(true);
			}
		});
		
		fConsolidateLogsCheckbox = fToolkit.createButton(composite, Messages.GeneralLanguageDefinitionEditorPage_CONSOLIDATE_LOGS_LABEL, SWT.CHECK);
		data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2);		
		fConsolidateLogsCheckbox.setLayoutData(data);
		fConsolidateLogsCheckbox.setSelection(fLanguageDefinitionWorkingCopy.isConsolidateLogs());
		fConsolidateLogsCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fLanguageDefinitionWorkingCopy.setConsolidateLogs(fConsolidateLogsCheckbox.getSelection());
				setDirty(true);
			}
		});
	}

	/**
	 * Return language code combo index
	 * @param languageCode language code
	 * @return combo index
	 */
	private int getLanguageIndex(String languageCode) {
		// Linear search; for a null or unknown code the loop runs off the end and returns
		// languageConstants.length, which is 11.
		int i = 0;
		while(i < languageConstants.length && !languageConstants[i].equals(languageCode)){
			i++;
		}
		return i;
	}
	
	/**
	 * A language has been selected.
	 */
	private void handleLanguageSelected() {
		// The selection index maps straight into languageConstants because the combo items were
		// set from the parallel languageStrings array.
		int i = fLanguageCodeCombo.getSelectionIndex();
		fLanguageDefinitionWorkingCopy.setLanguageCode(languageConstants[i]);
		validateLanguage();
		setDirty(true);
	}

	/**
	 * Create the translators section
	 *
	 * @param parent parent composite
	 */
	protected void createTranslatorsSection(Composite parent) {
		// Same archived rule as the general section: an archived definition disables the whole
		// translators section.
		fTranslatorsSection = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		
		if (fLanguageDefinitionWorkingCopy != null) {
			if (fLanguageDefinitionWorkingCopy.isArchived()) {
				fTranslatorsSection.setEnabled(false);
			}
		}
		
		// set Layout data
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		// The left edge attaches to the general section's right edge and the bottom to its bottom,
		// so the two top sections share one height.
		data.left = new FormAttachment(fGeneralSection);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(fGeneralSection,0,SWT.BOTTOM);
		fTranslatorsSection.setLayoutData(data);

		fTranslatorsSection.setLayout(new GridLayout(1, false));
		fTranslatorsSection.setText(Messages.GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_HEADER);
		fTranslatorsSection.setDescription(Messages.GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_DESCRIPTION);

		Composite composite = fToolkit.createComposite(fTranslatorsSection);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// setBorderStyle applies to controls the toolkit creates afterwards, so the table below
		// gets a border.
		fToolkit.setBorderStyle(SWT.BORDER);
		composite.setLayout(new GridLayout(2, false));
		
		Composite tableComposite = fToolkit.createComposite(composite);

		GridData gridData = new GridData(SWT.FILL, -1, true, false);
		gridData.grabExcessVerticalSpace = true;

		Table table = fToolkit.createTable(tableComposite, SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		// Preferred height of ten rows, for example 10 × an item height of 20 = 200 pixels; the
		// column layout shares out whatever width the grid gives.
		gridData.heightHint = table.getItemHeight()*10;
		gridData.widthHint = 100;
		tableComposite.setLayoutData(gridData);
		// TableColumnLayout splits the width by weight; three equal weights of 50 give each column
		// a third.
		TableColumnLayout tableLayout = new TableColumnLayout();
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tc, new ColumnWeightData(50, true));
		tc.setText(Messages.GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_TABLE_COLUMN_TRANSLATOR);
		
		tc = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tc, new ColumnWeightData(50, true));
		tc.setText(Messages.GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_TABLE_COLUMN_CONDITION);

		tc = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tc, new ColumnWeightData(50, true));
		tc.setText(Messages.GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_TABLE_COLUMN_STEPNAME);

		tableComposite.setLayout(tableLayout);
		// When the table has no rows, assistive technology gets the section description as the
		// table's name.
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {				
			public void getName(AccessibleEvent e) {
				Accessible a = (Accessible) e.getSource();
				if (a.getControl() instanceof Table) {
					Table t = (Table) a.getControl();
					if (t.getItemCount() == 0) {
						e.result = Messages.GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_DESCRIPTION;
					}
				}
			}
		});
		
		fTranslatorsViewer = new TableViewer(table);
		fTranslatorsViewer.setContentProvider(new ListContentProvider());
		fTranslatorsViewer.setLabelProvider(new TranslatorEntryLabelProvider(fTranslatorsViewer, (ITeamRepository)fLanguageDefinitionWorkingCopy.getOrigin(),fLanguageDefinitionWorkingCopy.getProjectArea(), this));
		// The input is the working copy's live translator list, so changes to that list appear
		// after a refresh.
		fTranslatorsViewer.setInput(fLanguageDefinitionWorkingCopy.getTranslators());
		fTranslatorsViewer.addSelectionChangedListener(getSelectionChangedListener());
		// Double-click opening of a referenced translator is registered only when the page is
		// editable.
		if(isEditable()) {
			fTranslatorsViewer.addOpenListener(getOpenListener());
		}
		// At this point fPropertiesViewer has not been created, so the offset check in
		// createButtonBar assigns the translator slots 0 to 4.
		createButtonBar(composite, fTranslatorsViewer);
		fTranslatorsSection.setClient(composite);
	}
	
	/**
	 *  Returns the open listener that will be added to the table viewer.
	 */

	protected IOpenListener getOpenListener() {
		// The anonymous listener keeps the fetched translator in its own field; the background job
		// writes it, and open reads it after join.
		return new IOpenListener() {
			ITranslator translator = null;
			@Override
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) fTranslatorsViewer.getSelection();
				// Only a single selected entry of the translator kind is opened; entries of other
				// kinds and multiple selections are ignored.
				if (selection.size() == 1) {
					ITranslatorEntry translatorEntry = getSelectedTranslatorEntry();
					if (translatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) { //$NON-NLS-1$
						// For this kind, the entry value holds the translator's UUID string, as
						// the cache job also assumes.
						String translatorUUID = translatorEntry.getValue();
						try {
							// Reset before each fetch so that a failed lookup cannot reopen a
							// translator found on an earlier double-click.
							translator= null;
							fetchTranslator(translatorUUID);
							if (translator != null) {
								EditSystemDefinitionActionDelegate.run(translator, fLanguageDefinitionWorkingCopy.getProjectArea(), getSite().getPage(),true,true);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			final void fetchTranslator(final String translatorUUID) {
				// The lookup runs in a Job but is joined at once, so the calling UI thread waits
				// until the fetch completes or fails.
				Job fetchTranslatorEditorJob = new Job(Messages.GeneralLanguageDefinitionEditorPage_FetchTranslatorJob) {
					
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
						try {
							// Fetches the complete translator item of the z/OS translator type by
							// its UUID string.
							translator = (ITranslator)client.findSystemDefinitionComplete(translatorUUID, null,IZosTranslator.ITEM_TYPE, monitor);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NotLoggedInException e) {
							// When the session is not logged in, the job logs in to the working
							// copy's repository and, on success, retries by scheduling and joining
							// a fresh job from inside this one.
							ITeamRepository teamRepository = (ITeamRepository) fLanguageDefinitionWorkingCopy.getOrigin();
							try {
								teamRepository.login(monitor);
								if (teamRepository.loggedIn()) {
									fetchTranslator(translatorUUID);
								}
							} catch (TeamRepositoryException e1) {
								e1.printStackTrace();
							}
						} catch (TeamRepositoryException e) {
							e.printStackTrace();
						}						
						// Reports OK even on failure; errors are only printed, and translator
						// stays null, so open does nothing.
						return Status.OK_STATUS;
					}
				};
				fetchTranslatorEditorJob.schedule();
				try {
					fetchTranslatorEditorJob.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		};
	}
	
	/**
	 * A single instance is shared by both viewers, so any selection change recomputes the
	 * enablement of all ten buttons.
	 */
	private ISelectionChangedListener fTranslatorTableListener=  new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			updateButtonEnablement();
		}
	};

	/**
	 * Slot indices within a five-button bar; the properties bar uses the same indices shifted by
	 * PROPERTIES_OFFSET, so its Up button is slot 3 + 5 = 8.
	 */
	private static final int ADD_BUTTON = 0;
	private static final int EDIT_BUTTON = 1;
	private static final int REMOVE_BUTTON = 2;
	private static final int UP_BUTTON = 3;
	private static final int DOWN_BUTTON = 4;
	private static final int PROPERTIES_OFFSET = 5;
	/**
	 * Updates the enablement of the buttons based on the selection.
	 */

	private void updateButtonEnablement() {
		// Each viewer is judged against its own model list: Up is disabled when the first selected
		// element is at index 0, and Down is disabled when that index plus the selection size
		// reaches the list size.
		TableViewer[] viewers = new TableViewer[] {
				fTranslatorsViewer, fPropertiesViewer};
		for (TableViewer tv : viewers) {
			IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
			int offset = 0;
			List<?> workingList;
			if (tv.equals(fPropertiesViewer)) {
				offset = PROPERTIES_OFFSET;
				workingList = fLanguageDefinitionWorkingCopy.getScopedProperties();
			} else {
				workingList = fLanguageDefinitionWorkingCopy.getTranslators();
			}
			if (!selection.isEmpty()) {
				int size = selection.size();
				Object first = selection.getFirstElement();
				buttons[REMOVE_BUTTON+offset].setEnabled(true);
				buttons[EDIT_BUTTON+offset].setEnabled(true);
				if (workingList.indexOf(first) == 0) {
					buttons[UP_BUTTON+offset].setEnabled(false);
				} else {
					buttons[UP_BUTTON+offset].setEnabled(true);
				}
				// For example, in a list of 4 with a selection of 2 starting at index 2, 2 + 2 = 4
				// equals the size, so Down is disabled.
				if (workingList.indexOf(first) + size == workingList.size()) {
					buttons[DOWN_BUTTON+offset].setEnabled(false);
				} else {
					buttons[DOWN_BUTTON+offset].setEnabled(true);
				}
			} else {
				// With nothing selected, only Add stays enabled, since Add is enabled at creation
				// and never changed.
				buttons[DOWN_BUTTON+offset].setEnabled(false);
				buttons[UP_BUTTON+offset].setEnabled(false);
				buttons[REMOVE_BUTTON+offset].setEnabled(false);
				buttons[EDIT_BUTTON+offset].setEnabled(false);
			}
		}
	}
	
	protected ISelectionChangedListener getSelectionChangedListener() {
		return fTranslatorTableListener;
	}

  	/**
  	 * Ten slots: 0–4 for the translators bar and 5–9 for the properties bar, filled by
  	 * createButtonBar.
  	 */
  	private Button [] buttons = new Button[10];
  	
	private void createButtonBar(Composite parent, final TableViewer tableViewer) {
		int offset = 0;
		// The offset depends on which viewer is passed, so the properties viewer must already be
		// assigned to its field when its bar is built.
		if (tableViewer.equals(fPropertiesViewer)) {
			offset = PROPERTIES_OFFSET;
		}
		Composite buttonBar = fToolkit.createComposite(parent);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		buttonBar.setLayout(new GridLayout(1,false));

		buttons[ADD_BUTTON+offset] = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_ADD_BUTTON,SWT.PUSH);
		buttons[ADD_BUTTON+offset].setEnabled(true);
		if (offset != PROPERTIES_OFFSET) {
			buttons[ADD_BUTTON+offset].setData("name", "add.translator.button"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buttons[ADD_BUTTON+offset].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addEntry(tableViewer);
			}
		});
		
		buttons[EDIT_BUTTON+offset] = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_EDIT_BUTTON,SWT.PUSH);
		// Edit, Remove, Up and Down start disabled until updateButtonEnablement sees a selection.
		buttons[EDIT_BUTTON+offset].setEnabled(false);
		buttons[EDIT_BUTTON+offset].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editEntry(tableViewer);
			}
		});
		
		buttons[REMOVE_BUTTON+offset] = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_REMOVE_BUTTON,SWT.PUSH);
		buttons[REMOVE_BUTTON+offset].setEnabled(false);
		buttons[REMOVE_BUTTON+offset].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelectedEntries(tableViewer);
			}
		});
		
		buttons[UP_BUTTON+offset] = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_UP_BUTTON,SWT.PUSH);
		buttons[UP_BUTTON+offset].setEnabled(false);
		buttons[UP_BUTTON+offset].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveEntries(true, tableViewer);
			}
		});
		
		buttons[DOWN_BUTTON+offset] = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_DOWN_BUTTON,SWT.PUSH);
		buttons[DOWN_BUTTON+offset].setEnabled(false);
		buttons[DOWN_BUTTON+offset].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveEntries(false, tableViewer);
			}
		});
		
		setButtonLayoutData(buttons[ADD_BUTTON+offset], buttons[EDIT_BUTTON+offset], buttons[REMOVE_BUTTON+offset], buttons[UP_BUTTON+offset], buttons[DOWN_BUTTON+offset]);
		
	}	
	
	private void setButtonLayoutData(Button... buttons) {
		  // The button font is measured once to convert the standard dialog button width from
		  // dialog units to pixels; the GC is disposed right away because it holds a native
		  // resource.
		  GC gc = new GC(buttons[0]);
		  gc.setFont(buttons[0].getFont());
		  FontMetrics fontMetrics = gc.getFontMetrics();
		  gc.dispose();

		  int maxWidth= Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
		  // The width grows to the largest preferred button width, so every button in the bar
		  // shares one width and no label is clipped.
		  for (Button b : buttons) {
		    Point minSize= b.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		    maxWidth= Math.max(maxWidth, minSize.x);
		  }
		  for (Button b : buttons) {
		    GridData gridData= new GridData(GridData.HORIZONTAL_ALIGN_END);
		    gridData.widthHint= maxWidth;
		    b.setLayoutData(gridData);
		  }
	}
	
	private void addEntry(TableViewer tableViewer) {
		if (tableViewer == fTranslatorsViewer) {
			try {
				IProjectArea projArea = null;
				// Fetches the full project area synchronously on the calling thread before the
				// dialog opens; a repository failure is printed and no dialog opens.
				projArea = ((IProjectArea)getTeamRepository().itemManager().fetchCompleteItem(fLanguageDefinitionWorkingCopy.getProjectArea(), IItemManager.DEFAULT, null));
				ITranslatorEntry translatorEntry = ModelFactory.eINSTANCE.createTranslatorEntry();
				TranslatorEntryDialog dialog = getTranslatorEntryDialog(translatorEntry, com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.ADD_TRANSLATOR_TITLE, projArea);
				if (dialog.open() == IDialogConstants.OK_ID) {
					String translatorEntryValue = dialog.getTranslatorEntryValue();
					Map<String, String> translatorCache = getTranslatorCache();
					translatorEntry.setKind(dialog.getTranslatorEntryKind());
					translatorEntry.setValue(translatorEntryValue);
					translatorEntry.setCondition(dialog.getTranslatorEntryCondition());
					translatorEntry.setStepName(dialog.getTranslatorEntryStepName());
					fLanguageDefinitionWorkingCopy.getTranslators().add(translatorEntry);
					// The dialog's display name is cached under the entry value only if that key
					// is absent, so an existing label for the same value is kept.
					if(!translatorCache.containsKey(translatorEntryValue)){
						translatorCache.put(translatorEntryValue, dialog.getTranslatorEntryName());
					}				
					// The input is reset and refreshed, then the new entry is selected by its
					// index in the working copy's list.
					fTranslatorsViewer.setInput(fLanguageDefinitionWorkingCopy.getTranslators());
					fTranslatorsViewer.refresh();
					fTranslatorsViewer.getTable().setSelection(fLanguageDefinitionWorkingCopy.getTranslators().indexOf(translatorEntry));
					setDirty(true);
				}
			} catch (TeamRepositoryException ex) {
				ex.printStackTrace();
			}
		} else if (tableViewer == fPropertiesViewer) {
			// For properties, the dialog edits the new property object directly, and the property
			// is appended only when the dialog returns OK.
			IScopedProperty property = ModelFactory.eINSTANCE.createScopedProperty();
			ScopedPropertyDialog dialog = new ScopedPropertyDialog(fParent.getShell(), property, com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.ADD_SCOPED_PROPERTY_TITLE, fLanguageDefinitionWorkingCopy.getScopedProperties());
			if (dialog.open() == IDialogConstants.OK_ID) {
				fLanguageDefinitionWorkingCopy.getScopedProperties().add(property);
				fPropertiesViewer.setInput(fLanguageDefinitionWorkingCopy.getScopedProperties());
				fPropertiesViewer.refresh();
				fPropertiesViewer.getTable().setSelection(fLanguageDefinitionWorkingCopy.getScopedProperties().indexOf(property));
				setDirty(true);
			}	
		}
	}
	
	private void editEntry(TableViewer tableViewer) {		
		try {
			if (tableViewer.equals(fTranslatorsViewer) && (getSelectedTranslatorEntry() != null)) {
				ITranslatorEntry translatorEntry = getSelectedTranslatorEntry();
				IProjectArea projArea = ((IProjectArea)getTeamRepository().itemManager().fetchCompleteItem(fLanguageDefinitionWorkingCopy.getProjectArea(), IItemManager.DEFAULT, null));
				String title = com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.EDIT_TRANSLATOR_TITLE;
				TranslatorEntryDialog dialog  = getTranslatorEntryDialog(translatorEntry, title, projArea);
				if (dialog.open() == IDialogConstants.OK_ID) {
					String translatorEntryValue = dialog.getTranslatorEntryValue();
					Map<String, String> translatorCache = getTranslatorCache();
					// Fields are copied from the dialog only on OK; the entry keeps its position
					// in the list.
					translatorEntry.setKind(dialog.getTranslatorEntryKind());
					translatorEntry.setValue(translatorEntryValue);
					translatorEntry.setCondition(dialog.getTranslatorEntryCondition());
					translatorEntry.setStepName(dialog.getTranslatorEntryStepName());
					if(!translatorCache.containsKey(translatorEntryValue)){
						translatorCache.put(translatorEntryValue, dialog.getTranslatorEntryName());
					}
					fTranslatorsViewer.setInput(fLanguageDefinitionWorkingCopy.getTranslators());
					fTranslatorsViewer.refresh();
					fTranslatorsViewer.getTable().setSelection(fLanguageDefinitionWorkingCopy.getTranslators().indexOf(translatorEntry));
					setDirty(true);
				}
			} else if (tableViewer == fPropertiesViewer) {
				// The first selected property is edited through a detached copy, so cancelling
				// leaves the original untouched; on OK the three fields are copied back.
				IScopedProperty property = (IScopedProperty)(((IStructuredSelection) fPropertiesViewer.getSelection()).getFirstElement());
				IScopedProperty tmp = ModelFactory.eINSTANCE.createScopedProperty();
				tmp.setCondition(property.getCondition());
				tmp.setName(property.getName());
				tmp.setValue(property.getValue());
				String title = com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.EDIT_SCOPED_PROPERTY_TITLE;
				ScopedPropertyDialog dialog = new ScopedPropertyDialog(fParent.getShell(), tmp, title, fLanguageDefinitionWorkingCopy.getScopedProperties());
				if (dialog.open() == IDialogConstants.OK_ID) {
					property.setCondition(tmp.getCondition());
					property.setName(tmp.getName());
					property.setValue(tmp.getValue());
					fPropertiesViewer.setInput(fLanguageDefinitionWorkingCopy.getScopedProperties());
					fPropertiesViewer.refresh();
					fPropertiesViewer.getTable().setSelection(fLanguageDefinitionWorkingCopy.getScopedProperties().indexOf(property));
					setDirty(true);
				}	
			}
		} catch (TeamRepositoryException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the translator entry currently selected in the
	 * table, or <b>null</b> if nothing is selected
	 * 
	 * @return returns the selected translator entry from the table
	 */
	final ITranslatorEntry getSelectedTranslatorEntry() {
		// Only the first element of a multiple selection is returned.
		IStructuredSelection selection = (IStructuredSelection) fTranslatorsViewer.getSelection();
		Object element = selection.getFirstElement();
		if (element instanceof ITranslatorEntry) {
			return (ITranslatorEntry) element;
		}
		return null;
	}
	
	protected TranslatorEntryDialog getTranslatorEntryDialog(ITranslatorEntry transEntry, String title, IProjectArea projArea){
		// Each translator dialog gets the z/OS translator item type, the page's repository, the
		// fetched project area and the editor's shared translator cache.
		return new TranslatorEntryDialog(fParent.getShell(), title, transEntry, true, IZosTranslator.ITEM_TYPE, getTeamRepository(), projArea, getTranslatorCache());
	}
	
	private void removeSelectedEntries(TableViewer tableViewer) {
		if (tableViewer == fTranslatorsViewer) {
			// Removal happens only after the user confirms in a question dialog.
			boolean deleteConfirmed = MessageDialog.openQuestion(fTranslatorsSection.getShell(), Messages.GeneralLanguageDefinitionEditorPage_TRANSLATOR_DELETE_CONFIRM_TITLE, Messages.GeneralLanguageDefinitionEditorPage_TRANSLATOR_DELETE_CONFIRM);
			if (deleteConfirmed) {
				ISelection selection = fTranslatorsViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					List<ITranslatorEntry> entriesRemoved = new ArrayList<ITranslatorEntry>();
					for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
						ITranslatorEntry translator = (ITranslatorEntry) iter.next();
						fLanguageDefinitionWorkingCopy.getTranslators().remove(translator);
						// Each dependency type also loses every entry whose value equals the
						// removed entry's value.
						for (IDependencyType dt : fLanguageDefinitionWorkingCopy.getDependencyTypes()) {
							// Matches are gathered first and removed afterwards, because removing
							// from a list while iterating over it with a for-each loop throws
							// ConcurrentModificationException.
							List<ITranslatorEntry> toRemove = new ArrayList<ITranslatorEntry>();
							for (ITranslatorEntry te : dt.getTranslators()) {
								if (te.getValue().equals(translator.getValue())) {
									toRemove.add(te);
								}
							}
							if (!toRemove.isEmpty()) {
								dt.getTranslators().removeAll(toRemove);
							}
							// A level-2 dependency type left with no translators drops back to
							// level 1.
							if (dt.getLevel() == 2 && dt.getTranslators().size() == 0) {
								dt.setLevel(1);
							}
						}
						// The entry is counted even if remove found nothing, so any confirmed
						// non-empty selection refreshes the viewer and marks the page dirty.
						entriesRemoved.add(translator);
					}
					if (!entriesRemoved.isEmpty()) {
						fTranslatorsViewer.setInput(fLanguageDefinitionWorkingCopy.getTranslators());
						fTranslatorsViewer.refresh();
						setDirty(true);
						updateButtonEnablement();
					}
				}
			}
		} else if (tableViewer == fPropertiesViewer) {
			boolean deleteConfirmed = MessageDialog.openQuestion(fTranslatorsSection.getShell(), Messages.GeneralLanguageDefinitionEditorPage_PROPERTY_DELETE_CONFIRM_TITLE, Messages.GeneralLanguageDefinitionEditorPage_PROPERTY_DELETE_CONFIRM);
			if (deleteConfirmed) {
				ISelection selection = fPropertiesViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					boolean propsRemoved = false;
					for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
						IScopedProperty property = (IScopedProperty) iter.next();
						// Unlike translators, a property counts only when remove actually found it
						// in the list.
						if (fLanguageDefinitionWorkingCopy.getScopedProperties().remove(property)) {
							propsRemoved = true;
						}
					}
					if (propsRemoved) {
						fPropertiesViewer.setInput(fLanguageDefinitionWorkingCopy.getScopedProperties());
						fPropertiesViewer.refresh();
						setDirty(true);
						updateButtonEnablement();
					}
				}
			}
		}
	}
	
	/**
	 * Moves entries either up or down, based on the flag
	 * 
	 * @param up indicates whether to move up (or down, when flag is false)
	 * @param tableViewer the viewer whose selected entries are moved
	 */
	private void moveEntries(boolean up, TableViewer tableViewer) {
		ISelection selection = tableViewer.getSelection();;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection; //list of selected elements

			// Raw List because it holds either translator entries or scoped properties.
			List workingCopyList = null;
			if (tableViewer == fTranslatorsViewer) {
				workingCopyList = fLanguageDefinitionWorkingCopy.getTranslators();
			} else {
				workingCopyList = fLanguageDefinitionWorkingCopy.getScopedProperties();
			}

			// Up example: in [A,B,C,D] with B and C selected, B moves from 1 to 0 giving
			// [B,A,C,D], then C from 2 to 1 giving [B,C,A,D]; the Up button is disabled while the
			// first selected element is at index 0.
			if (up) { // moving up
				for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
					Object entry = iter.next();
					//find clicked on in actual collection
					int orig = workingCopyList.indexOf(entry);
					workingCopyList.remove(entry);
					//add one above original (ahead in list)
					workingCopyList.add(orig-1, entry);
				}
			} else { // moving down
				// Down example: in [A,B,C,D] with B and C selected, the reversed order is C, B; C
				// moves to 3 giving [A,B,D,C], then B to 2 giving [A,D,B,C].
				Vector move = new Vector();
				for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
					Object entry = iter.next();
					//reverse selection list so the lowest entry moves first
					move.add(0, entry);
				}
				for (int i = 0; i < move.size(); i++) {
					//find clicked on in actual collection
					int orig = workingCopyList.indexOf(move.get(i));
					workingCopyList.remove(move.get(i));
					//add one below original (behind in list)
					workingCopyList.add(orig+1, move.get(i));
				}
			}
			// refresh rereads the same list object, so no new input is needed; enablement is
			// recomputed because the moved entries may now touch an end.
			tableViewer.refresh();
			setDirty(true);
			updateButtonEnablement();
		}
	}
	
	/**
	 * Provide the context help id for this kind of page.
	 */
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_languagedefinitiongeneral";
	}

	/**
	 * Rebinds both viewers to the lists of the current working copy, so a working copy set later
	 * through setWorkingCopy is shown.
	 */
	public void refreshViewerInput() {
		fTranslatorsViewer.setInput(fLanguageDefinitionWorkingCopy.getTranslators());
		fPropertiesViewer.setInput(fLanguageDefinitionWorkingCopy.getScopedProperties());
	}
	
    /**
     * Sets the translator cache if it is not yet set. 
     */
    private void resolveSystemDefinitionCaches() {
    	ITeamRepository fRepository = getTeamRepository();
    	
    	// The page must belong to a LanguageDefinitionEditor, which owns the cache; the lookup
    	// runs only while that cache is empty, so a filled cache is not rebuilt.
    	final LanguageDefinitionEditor fParentEditor = (LanguageDefinitionEditor)getEditor();
    	if (fParentEditor.getTranslatorCache().isEmpty()) {
    		// The translator list is captured now, and the job iterates over it off the UI thread.
    		final List<ITranslatorEntry> translatorEntryList = fLanguageDefinitionWorkingCopy.getTranslators();
    		
    		Job job = new SystemDefinitionJob(Messages.TranslatorLabelHelper_JOB_LABEL, false, fRepository) {

    			// Labels are collected in the job's own map and handed to the editor only when the
    			// job finishes.
    			private Map<String, String> fTranslatorCache = new HashMap<String, String>();

    			@Override
    			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
    				for (ITranslatorEntry entry : translatorEntryList) {
    					// A substitution variable is cached with its own value as its label.
    					if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
    						fTranslatorCache.put(entry.getValue(), entry.getValue());
    					} else {
    						String translatorUuid = entry.getValue();
    						String label = translatorUuid;
    						// Empty values are skipped and get no cache entry.
    						if (translatorUuid.length() > 0) {
    							ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getJobTeamRepository());

    							// Builds a handle from the UUID string and fetches only the name
    							// and archived properties, not the complete item.
    							IZosTranslatorHandle handle = (IZosTranslatorHandle) IZosTranslator.ITEM_TYPE
    									.createItemHandle(UUID.valueOf(translatorUuid), null);

    							ITranslator translator = (ITranslator) client.fetchSystemDefinition(handle, 
    									Arrays.asList(ITranslator.NAME_PROPERTY, ITranslator.ARCHIVED_PROPERTY), monitor);

    							// A missing translator is labelled with the not-found message; an
    							// archived one has the archived suffix appended to its name.
    							if (translator != null) {
    								label = translator.getName();
    								if (translator.isArchived()) {
    									label = label + com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
    								}
    							} else {
    								label = Messages.TranslatorLabelHelper_ITEM_NOT_FOUND;
    							}
    							fTranslatorCache.put(translatorUuid, label);
    						}
    					}
    				}
    				return Status.OK_STATUS;
    			}

    			/**
    			 * Stores the resolved labels in the editor's translator cache
    			 * and refreshes the translators viewer.
    			 * @param status 
    			 */
    			@Override
    			protected void jobFinished(IStatus status) {
    				// The editor's cache is replaced by the collected map, then the refresh is
    				// posted to the UI thread with asyncExec; the null and disposed checks cover a
    				// viewer not yet built or already closed.
    				fParentEditor.setTranslatorCache(fTranslatorCache);
    				Display.getDefault().asyncExec(new java.lang.Runnable() {
    					public void run() {
    						if (fTranslatorsViewer != null && !fTranslatorsViewer.getControl().isDisposed()) {
    							fTranslatorsViewer.refresh(true);
    						}
    					}
    				});
    			}
    		};
    		job.schedule();
    	}
    }
    
	/**
	 * Returns a map that maps from a translator uuid to a translator label
	 * @return map that maps from translator uuid to label
	 */
	public Map<String, String> getTranslatorCache() {
		// Casts the editor on each call, so the page must be hosted by a LanguageDefinitionEditor;
		// add and edit extend the map returned here.
		return ((LanguageDefinitionEditor)getEditor()).getTranslatorCache();
	}
    
	/**
	 * Create the properties section
	 *
	 * @param parent parent composite
	 */
	protected void createPropertiesSection(Composite parent) {

		// Same archived rule as the other sections: an archived definition disables the properties
		// section.
		fPropertiesSection = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		
		if (fLanguageDefinitionWorkingCopy != null) {
			if (fLanguageDefinitionWorkingCopy.isArchived()) {
				fPropertiesSection.setEnabled(false);
			}
		}

		// set Layout data
		FormData data = new FormData();
		// Placed below the general section and spanning the full width of the parent.
		data.top = new FormAttachment(fGeneralSection);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		fPropertiesSection.setLayoutData(data);

		fPropertiesSection.setLayout(new GridLayout(1, false));
		fPropertiesSection.setText(Messages.GeneralLanguageDefinitionEditorPage_PROPERTIES_HEADER);
		fPropertiesSection.setDescription(Messages.GeneralLanguageDefinitionEditorPage_PROPERTIES_DESCRIPTION);

		Composite composite = fToolkit.createComposite(fPropertiesSection);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fToolkit.setBorderStyle(SWT.BORDER);
		composite.setLayout(new GridLayout(2, false));
		
		Composite tableComposite = fToolkit.createComposite(composite);

		GridData gridData = new GridData(SWT.FILL, -1, true, false);
		gridData.grabExcessVerticalSpace = true;

		Table table = fToolkit.createTable(tableComposite, SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		gridData.heightHint = table.getItemHeight()*10;
		gridData.widthHint = 100;
		tableComposite.setLayoutData(gridData);
		TableColumnLayout tableLayout = new TableColumnLayout();
		TableColumn tc = new TableColumn(table, SWT.NONE);
		// Weights of 30, 30 and 40 give the property, value and condition columns 30%, 30% and 40%
		// of the width.
		tableLayout.setColumnData(tc, new ColumnWeightData(30, true));
		tc.setText(Messages.GeneralLanguageDefinitionEditorPage_PROPERTIES_TABLE_COLUMN_PROPERTY);
		tc = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tc, new ColumnWeightData(30, true));
		tc.setText(Messages.GeneralLanguageDefinitionEditorPage_PROPERTIES_TABLE_COLUMN_VALUE);
		tc = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tc, new ColumnWeightData(40, true));
		tc.setText(Messages.GeneralLanguageDefinitionEditorPage_PROPERTIES_TABLE_COLUMN_CONDITION);
		tableComposite.setLayout(tableLayout);
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {				
			public void getName(AccessibleEvent e) {
				Accessible a = (Accessible) e.getSource();
				if (a.getControl() instanceof Table) {
					Table t = (Table) a.getControl();
					if (t.getItemCount() == 0) {
						e.result = Messages.GeneralLanguageDefinitionEditorPage_PROPERTIES_DESCRIPTION;
					}
				}
			}
		});
		
		fPropertiesViewer = new TableViewer(table);
		fPropertiesViewer.setContentProvider(new ListContentProvider());
		fPropertiesViewer.setLabelProvider(new ScopedPropertiesLabelProvider());
		fPropertiesViewer.setInput(fLanguageDefinitionWorkingCopy.getScopedProperties());
		// Shares the translators' selection listener, so a selection here also recomputes the
		// translator buttons.
		fPropertiesViewer.addSelectionChangedListener(getSelectionChangedListener());

		// fPropertiesViewer is assigned before this call, so createButtonBar maps this bar to
		// slots 5 to 9.
		createButtonBar(composite, fPropertiesViewer);
		fPropertiesSection.setClient(composite);
	}
}
