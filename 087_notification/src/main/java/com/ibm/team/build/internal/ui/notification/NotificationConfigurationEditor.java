/*
 * Builds the email-notification page of a build definition editor: a checkbox table of
 * notification criteria, Add, Edit and Remove buttons, and a read-only summary of the selected
 * criterion. Criteria are read from and written back to configuration properties of the inherited
 * fWorkingCopy through NotificationCriteriaFromBuildDefinitionHelper. Each criterion's properties
 * are named with a prefix number, and build.email.numCriteria holds how many there are. The list
 * fCriterias backs the table and is kept in step with it, and every change rewrites the affected
 * properties and marks the editor dirty. Selecting a single criterion shows its summary at once
 * and schedules a ContributorFetchJob, whose result redraws the summary with user names.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.build.common.notification.NotificationCriteriaFromBuildDefinition;
import com.ibm.team.build.common.notification.NotificationCriteriaFromBuildDefinitionHelper;
import com.ibm.team.build.internal.ui.editors.builddefinition.BasicConfigurationElementEditor;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class NotificationConfigurationEditor extends BasicConfigurationElementEditor {

	private FormToolkit fToolkit;
	// Notification criteria section widgets
	private Section fNotificationCriteriaSection;
	/**
	 * Table of criteria; its check marks mirror each criterion's enabled flag, and its input is
	 * fCriterias.
	 */
	private CheckboxTableViewer fCriteriasViewer;
	private Button fAddCriteriaButton;
	/**
	 * Enabled only while exactly one criterion is selected; see
	 * handleCriteriaViewersSelectionChanged.
	 */
	private Button fEditCriteriaButton;
	/**
	 * Enabled while at least one criterion is selected.
	 */
	private Button fRemoveCriteriaButton;
	private Text fCriteriaSummaryText;

	// The list of criteria shown by the viewer.  Needed for computing the properties to configure them to the 
	// build definition
	private List<NotificationCriteriaFromBuildDefinition> fCriterias= new ArrayList<NotificationCriteriaFromBuildDefinition>();
	/**
	 * Created at the end of createContent, so no code may use it before that, including the
	 * selection handler.
	 */
	private ContributorFetchJob fSummaryJob;
	/**
	 * Cleared by reset and handed to the edit dialog as an array; nothing in this class adds to
	 * it.
	 */
	private List<String> fRoleDefinitions= new ArrayList<String>();
	
	public NotificationConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	public void createContent(Composite parent, FormToolkit toolkit) {

		// Clears the lists first so that criteria loaded by an earlier call to createContent are
		// not listed twice.
		reset();
		fToolkit= toolkit;
		parent.setLayout(new TableWrapLayout());
		fNotificationCriteriaSection= createSection(parent,
				Messages.NotificationConfigurationEditor_NotificationSectionHeader,
				Messages.NotificationConfigurationEditor_NotificationSectionDescription,
				true,
				1);
		fNotificationCriteriaSection.setLayoutData(new TableWrapData(256, 256, 1, 1));
		
		Composite sectionContents= fToolkit.createComposite(fNotificationCriteriaSection);
		// Three columns: the table, a column of buttons, and the summary text.
		GridLayout sectionContentsLayout= new GridLayout(3, false);
		sectionContents.setLayout(sectionContentsLayout);

		// MULTI lets Remove act on several criteria at once, and CHECK gives the enabled toggle.
		fCriteriasViewer= new CheckboxTableViewer(fToolkit.createTable(sectionContents, SWT.MULTI|SWT.CHECK|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL));
		// Spans three rows so the three buttons can stack beside it; the height hint asks for
		// about 25 rows.
		GridDataFactory.fillDefaults().grab(true, true).span(1, 3)
		.hint(100, fCriteriasViewer.getTable().getItemHeight() * 25)
		.applyTo(fCriteriasViewer.getTable());
		fCriteriasViewer.setContentProvider(new ArrayContentProvider());
		fCriteriasViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				NotificationCriteriaFromBuildDefinition criteria= (NotificationCriteriaFromBuildDefinition) element;
				return criteria.getCriteriaName();
			}
		});
		// ArrayContentProvider reads fCriterias itself, so a later refresh() rebuilds the table
		// from the list.
		fCriteriasViewer.setInput(fCriterias);

		fAddCriteriaButton= fToolkit.createButton(sectionContents, Messages.NotificationConfigurationEditor_CriteriaAddButton, SWT.PUSH);
		fAddCriteriaButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		// Read-only summary label
		fCriteriaSummaryText= fToolkit.createText(sectionContents, null, SWT.LEFT | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).span(1, 3).hint(100, fCriteriaSummaryText.getLineHeight() * 25)
		.applyTo(fCriteriaSummaryText);
		// The read-only text has no label beside it, so screen readers get this name for it
		// instead.
		fCriteriaSummaryText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.NotificationConfigurationEditor_CriteriaSummaryAccessibilityLabel;
				}
			}
		});
		
		fEditCriteriaButton= fToolkit.createButton(sectionContents, Messages.NotificationConfigurationEditor_CriteriaEditButton, SWT.PUSH);
		fEditCriteriaButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		fEditCriteriaButton.setEnabled(false);
		
		fRemoveCriteriaButton= fToolkit.createButton(sectionContents, Messages.NotificationConfigurationEditor_CriteriaRemoveButton, SWT.PUSH);
		fRemoveCriteriaButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		fRemoveCriteriaButton.setEnabled(false);

		fNotificationCriteriaSection.setClient(sectionContents);
		
		// Loads criteria before the listeners are attached and before fSummaryJob exists; the
		// setSelection calls made while loading therefore fire no handler, which would otherwise
		// touch the null job.
		createNewCriteriasFromProperties();

		attachListeners();
		
		// The runnable runs on the UI thread after the job finishes and redraws the summary with
		// the fetched names.
		fSummaryJob= new ContributorFetchJob(getTeamRepository(), fCriteriaSummaryText, new AbstractUserNameRetrievalRunnable() {
			@Override
			public void run() {
				updateCriteriaSummary(getUserNameMap());
			}
		} ); 
		// Brings the buttons and summary in line with the selection left by loading, which is the
		// last criterion loaded, if any.
		handleCriteriaViewersSelectionChanged();

	}
	
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_builddefinitionemailnotification";

	}

	@Override
	public boolean validate() {
		return true;
	}
	
	@Override
	public Control getFocusControl() {
		// The criteria table is the control that takes focus for this page.
		return fCriteriasViewer.getTable();
	}

	private void reset() {		
		fCriterias.clear();
		fRoleDefinitions.clear();
	}
	
	/**
	 * Called with the fetched names; it reads whatever is selected when the result arrives, and
	 * leaves the text alone when nothing is selected.
	 */
	protected void updateCriteriaSummary(Map<String,String> userNameMap) {
		IStructuredSelection selection = (IStructuredSelection)fCriteriasViewer.getSelection();
		NotificationCriteriaFromBuildDefinition criteria = (NotificationCriteriaFromBuildDefinition) selection.getFirstElement();
		if(criteria != null){
			String summary = criteria.getCriteriaSummary(userNameMap, Text.DELIMITER);
			fCriteriaSummaryText.setText(summary);
		}
	}

	/**
	 * With one criterion selected, any running fetch is cancelled and restarted for that
	 * criterion's users, and the summary is first drawn with a null name map until the names
	 * arrive. With zero or several selected, the summary is emptied and Edit disabled.
	 */
	protected void handleCriteriaViewersSelectionChanged() {
		IStructuredSelection selection= (IStructuredSelection) fCriteriasViewer.getSelection();
		int size= selection.size();
		if (size == 1) {
			NotificationCriteriaFromBuildDefinition criteria= (NotificationCriteriaFromBuildDefinition) selection.getFirstElement();
			fSummaryJob.cancel();
			fSummaryJob.setUserIds(criteria.getUsers());
			fSummaryJob.schedule();
			String summary = criteria.getCriteriaSummary(null, Text.DELIMITER);
			fCriteriaSummaryText.setText(summary);			
			fEditCriteriaButton.setEnabled(true);
		} else {
			fCriteriaSummaryText.setText(""); //$NON-NLS-1$
			fEditCriteriaButton.setEnabled(false);
		}
		fRemoveCriteriaButton.setEnabled((size != 0));
	}

	/**
	 * A check toggle is written into the working copy at once under the criterion's existing
	 * prefix number.
	 */
	protected void handleCriteriaViewerCheckStateChanged(NotificationCriteriaFromBuildDefinition criteria, boolean checked) {
		criteria.setEnabled(checked);
		NotificationCriteriaFromBuildDefinitionHelper.createPropertiesFromCriteria(fWorkingCopy, criteria);
		setDirty(true);
	}
	
	/**
	 * Overridable hook for building the dialog.
	 */
	protected EditEmailNotificationCriteriaDialog createDialog(Control control, ITeamRepository teamRepository, IProcessAreaHandle processArea, NotificationCriteriaFromBuildDefinition criteria, String[] roleDefinitions) {
		return new EditEmailNotificationCriteriaDialog(control.getShell(), teamRepository, processArea, criteria, roleDefinitions);
	}
	
	/**
	 * Gathers the repository, process area and role definitions from the editor and passes them to
	 * the overridable factory above.
	 */
	private EditEmailNotificationCriteriaDialog createDialog(Control control, NotificationCriteriaFromBuildDefinition criteria) {
		return createDialog(control.getShell(),
				getTeamRepository(), 
				fWorkingCopy.getProcessArea(), 
				criteria, 
				fRoleDefinitions.toArray(new String[fRoleDefinitions.size()]));
	}

	/**
	 * On OK the new criterion goes into both the list and the table, is selected, and is stored at
	 * the next prefix number. Example: with numCriteria at 2 (prefixes 0 and 1 in use), it gets
	 * prefix 2 and the count becomes 3. On cancel nothing changes.
	 */
	protected void handleAddCriteriaButtonSelected() {
		NotificationCriteriaFromBuildDefinition newCriteria= new NotificationCriteriaFromBuildDefinition();
		EditEmailNotificationCriteriaDialog dialog = createDialog(fAddCriteriaButton, newCriteria);
		if (dialog.open() == IDialogConstants.OK_ID) {
			fCriterias.add(newCriteria);
			fCriteriasViewer.add(newCriteria);

			if (newCriteria.isEnabled()) {
				fCriteriasViewer.setChecked(newCriteria, true);
			}
			// Selecting with reveal scrolls the new row into view and fires the selection handler,
			// which starts the summary fetch.
			fCriteriasViewer.setSelection(new StructuredSelection(newCriteria), true);
			fCriteriasViewer.update(newCriteria, null);
			fCriteriasViewer.setSelection(new StructuredSelection(newCriteria));
			// The count is read before it is raised, so it is also the first free prefix number.
			int numCriterias = NotificationCriteriaFromBuildDefinitionHelper.getNumCriteriasProperty(fWorkingCopy);
			newCriteria.setPropertyNamePrefixNumber(numCriterias);
			NotificationCriteriaFromBuildDefinitionHelper.createPropertiesFromCriteria(fWorkingCopy, newCriteria);
			// update numcriteria property for build definition
			fWorkingCopy.setConfigurationProperty("com.ibm.team.build.email", //$NON-NLS-1$
					"build.email.numCriteria", //$NON-NLS-1$
					Integer.toString(numCriterias + 1));
			setDirty(true);
		}
	}

	protected void handleEditCriteriaButtonSelected() {
		IStructuredSelection selection= (IStructuredSelection) fCriteriasViewer.getSelection();
		editCriteria(selection);
	}

    /**
     * Double-click or Enter on a row edits it the same way as the Edit button.
     */
    protected void handleOpenCriteria(IStructuredSelection selection) {
		editCriteria(selection);
	}

    /**
     * Acts only on a single selection. After OK the same object is redrawn, reselected, and its
     * properties rewritten under its current prefix number; on cancel nothing is written.
     */
    protected void editCriteria(IStructuredSelection selection) {
		if (selection.size() != 1) {
			return;
		}
		NotificationCriteriaFromBuildDefinition modifiedCriteria= (NotificationCriteriaFromBuildDefinition) selection.getFirstElement();
		EditEmailNotificationCriteriaDialog dialog = createDialog(fEditCriteriaButton, modifiedCriteria);
		if (dialog.open() == IDialogConstants.OK_ID) {
			fCriteriasViewer.update(modifiedCriteria, null);
			fCriteriasViewer.refresh();
			fCriteriasViewer.setSelection(new StructuredSelection(modifiedCriteria));
			NotificationCriteriaFromBuildDefinitionHelper.createPropertiesFromCriteria(fWorkingCopy, modifiedCriteria);
			setDirty(true);
		}

	}
	
	/**
	 * Removes every selected criterion from the backing list, lets refresh drop their rows, then
	 * renumbers the survivors so their property names are again contiguous from 0.
	 */
	protected void handleRemoveCriteriaButtonSelected() {
		IStructuredSelection selection= (IStructuredSelection) fCriteriasViewer.getSelection();
		fCriterias.removeAll(selection.toList());
		fCriteriasViewer.refresh();
		createNewPropertiesFromExistingCriteria();
		setDirty(true);
	}

	/**
	 * Must run after loading and before the first call to handleCriteriaViewersSelectionChanged,
	 * so that loading fires no handler.
	 */
	private void attachListeners() {
		fCriteriasViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleCriteriaViewersSelectionChanged();
			}
		});
		fCriteriasViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleCriteriaViewerCheckStateChanged((NotificationCriteriaFromBuildDefinition) event.getElement(), event.getChecked());
			}
		});

		fCriteriasViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				handleOpenCriteria((IStructuredSelection) event.getSelection());
			}
		});

		fAddCriteriaButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAddCriteriaButtonSelected();
			}

		});

		fEditCriteriaButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleEditCriteriaButtonSelected();
			}

		});

		fRemoveCriteriaButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemoveCriteriaButtonSelected();
			}

		});

	}
		
	protected List<NotificationCriteriaFromBuildDefinition> getCriterias() {
		return fCriterias;
	}

	protected Collection<String> getRoleDefinitions() {
		return fRoleDefinitions;
	}

	protected CheckboxTableViewer getCriteriasViewer() {
		return fCriteriasViewer;
	}
	
	protected Button getAddCriteriaButton() {
		return fAddCriteriaButton;
	}

	protected Button getEditCriteriaButton() {
		return fEditCriteriaButton;
	}

	protected Button getRemoveCriteriaButton() {
		return fRemoveCriteriaButton;
	}

	protected Text getSummaryLabel() {
		return fCriteriaSummaryText;
	}

	/**
	 * Reads criteria 0 to numCriteria-1 from the properties; a null result is skipped. Each loaded
	 * criterion is selected in turn, so the last one ends up selected.
	 */
	protected void createNewCriteriasFromProperties() {
		// create criteria from existing build
		// definition properties
		int numCriterias = NotificationCriteriaFromBuildDefinitionHelper
				.getNumCriteriasProperty(fWorkingCopy);
		for (int i = 0; i < numCriterias; i++) {
			NotificationCriteriaFromBuildDefinition newCriteria = NotificationCriteriaFromBuildDefinitionHelper
					.getCriteriaFromProperties(fWorkingCopy, i);
			if (newCriteria != null) {
				fCriterias.add(newCriteria);
				fCriteriasViewer.add(newCriteria);
				if (newCriteria.isEnabled()) {
					fCriteriasViewer.setChecked(newCriteria, true);
				}
				
				fCriteriasViewer.update(newCriteria, null);
				fCriteriasViewer.setSelection(new StructuredSelection(newCriteria));
			}
		}
	}

	/**
	 * Removes existing build definition properties and adds them from what is in the
	 * criteria viewer. This is used when criteria are removed. The remaining
	 * criteria are updated because the names associated with the properties are
	 * numbered from 0 to numcriteria.
	 */
	protected void createNewPropertiesFromExistingCriteria() {
		// remove existing properties for each criteria
		int numCriterias = NotificationCriteriaFromBuildDefinitionHelper.getNumCriteriasProperty(fWorkingCopy);
		// Deletes using the old count, before it is reset below.
		for (int i = 0; i < numCriterias; i++) {
			NotificationCriteriaFromBuildDefinitionHelper.deleteCriteriaProperties(fWorkingCopy, i);
		}
		// reset the count; the numbers are used in the property names
		fWorkingCopy.setConfigurationProperty("com.ibm.team.build.email", //$NON-NLS-1$
				"build.email.numCriteria", Integer.toString(0)); //$NON-NLS-1$
		// Table items give the criteria in display order, which sets their new numbers.
		TableItem[] children= fCriteriasViewer.getTable().getItems();

		// this list corresponds to the criteria shown in the viewer
		ArrayList<NotificationCriteriaFromBuildDefinition> criterias= new ArrayList<NotificationCriteriaFromBuildDefinition>();

		// collect all the criteria in the viewer, then set the prefix number
		// on each in preparation for writing it as a property to the build definition
		for (int i= 0; i < children.length; i++) {
			TableItem item = children[i];
			// Rows without a criterion as data are skipped.
			if (item.getData() instanceof NotificationCriteriaFromBuildDefinition) {
				criterias.add((NotificationCriteriaFromBuildDefinition)item
						.getData());
			}
		}

		// Renumbers from 0 and raises the count after each write. Example: removing the middle of
		// prefixes 0, 1 and 2 deletes all three, rewrites the two left as 0 and 1, and leaves the
		// count at 2; an empty table leaves it at 0.
		for (int i= 0; i < criterias.size(); i++) {
			criterias.get(i).setPropertyNamePrefixNumber(i);
			NotificationCriteriaFromBuildDefinitionHelper.createPropertiesFromCriteria(fWorkingCopy, criterias.get(i));
			// update properties for build definition so this is maintained
			fWorkingCopy.setConfigurationProperty("com.ibm.team.build.email", //$NON-NLS-1$
					"build.email.numCriteria", Integer.toString(i + 1)); //$NON-NLS-1$
		}
	}
}
