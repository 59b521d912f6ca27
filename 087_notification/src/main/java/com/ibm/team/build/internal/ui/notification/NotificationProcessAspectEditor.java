/*
 * Edits the e-mail notification criteria kept in the process configuration data. init reads role
 * ids and the criteria list into fRoleDefinitions and fCriterias, which must happen before
 * createControl because that list becomes the table's input. createControl builds a checkbox table
 * with add, edit and remove buttons and a summary text, and wires listeners to handler methods.
 * Every handler changes the shared fCriterias list or its elements and calls setDirty. saveState
 * writes the list to a memento. A summary is first shown without user names; a background
 * ContributorFetchJob then fetches the names and calls updateCriteriaSummary.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.build.common.notification.NotificationCriteria;
import com.ibm.team.build.common.notification.NotificationCriteriaFromProjectConfigHelper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Process Aspect to allow users to edit repository based configuration data for
 * the client.
 * 
 */
public class NotificationProcessAspectEditor extends AbstractConfigurationDataAspectEditor {
	public static final String STATIC_CONFIGURATION_DATA_ID = "com.ibm.team.build.configuration.notification"; //$NON-NLS-1$
	public static final String PROCESS_ROLE_DEFINITIONS_NODE_NAME = "role-definitions"; //$NON-NLS-1$
	public static final String PROCESS_ROLE_ID_ATTRIBUTE_NAME = "role-id"; //$NON-NLS-1$

	private FormToolkit fToolkit;
	private CheckboxTableViewer fCriteriasViewer;
	private Button fAddCriteriaButton;
	private Button fEditCriteriaButton;
	private Button fRemoveCriteriaButton;
	private Text fCriteriaSummaryText;
	private ContributorFetchJob fSummaryJob;

	private List<String> fRoleDefinitions;
	private List<NotificationCriteria> fCriterias;
	private String fConfigurationDataId;
	
	public NotificationProcessAspectEditor(String configurationDataId) {
		
		// Any id other than the one notification id, which matches STATIC_CONFIGURATION_DATA_ID,
		// is rejected here, so the editor serves only that configuration data.
		if (!configurationDataId.equals("com.ibm.team.build.configuration.notification")) //$NON-NLS-1$
			throw new IllegalArgumentException("The configuration data id should be com.ibm.team.build.configuration.notification, not " //$NON-NLS-1$
					+ configurationDataId);
		this.fConfigurationDataId = configurationDataId;
		// Both lists are created once and later only cleared and refilled, because fCriterias is
		// the viewer's input object and revert relies on the viewer still pointing at it.
		this.fCriterias = new ArrayList<NotificationCriteria>();
		this.fRoleDefinitions = new ArrayList<String>();
		
	}

	private ITeamRepository getTeamRepository() {
		// The repository is taken from the origin of the process item behind the aspect's working
		// copy, so this works only after init has set the aspect.
		return (ITeamRepository) getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
	}

	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);

		// The criteria list is loaded here, before any control exists, so createControl can bind
		// the table to it.
		readXML();
	}
	
	private void reset() {
		fCriterias.clear();
		fRoleDefinitions.clear();
	}

	private void readXML() {
		// Clearing first keeps a reload from revert from appending duplicates to the earlier
		// contents.
		reset();
		readRoleDefinitionsFromProcess();
		
		// set our living criterias
		ModelElement configurationData = getSite().getConfigurationData(fConfigurationDataId);
		// With no configuration data the list stays empty, and the table then starts with no rows.
		if (configurationData != null)
			fCriterias.addAll(NotificationCriteriaFromProjectConfigHelper.getAllCriterias(configurationData));
	}

	/**
	 * Collects the role ids declared under the role-definitions node of the process
	 * configuration into fRoleDefinitions; the ids are used as the role names.
	 */
	private void readRoleDefinitionsFromProcess() {
		
		// fetch roleIds from the role definitions
		ModelElement configurationElement = this.getAspect().getConfigurationRoot();
		List<?> elements = configurationElement.getChildElements();
		for (Object element : elements) {
			ModelElement me = (ModelElement) element;
			
			// Only the first role-definitions node is read; the return below ends the outer loop,
			// so reusing the elements variable never affects that loop.
			if (me.getName().equals(PROCESS_ROLE_DEFINITIONS_NODE_NAME)) {
				elements = me.getChildElements();
				
				// collect the role ids
				for (Object e : elements) {
					String role = ((ModelElement) e).getAttribute(PROCESS_ROLE_ID_ATTRIBUTE_NAME);
					
					// A child without a role-id attribute is skipped instead of adding a null
					// entry.
					if (role != null)
						fRoleDefinitions.add(role);
				}
				return;
			}
		}
	}

	public void createControl(Composite parent, FormToolkit toolkit) {

		this.fToolkit = toolkit;

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		Composite composite = fToolkit.createComposite(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The outer grid has three columns: the table spans three rows in column one, the buttons
		// stack in column two (add, edit, remove), and the summary text spans three rows in column
		// three.
		layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		Section notificationCriteriaSection = fToolkit.createSection(composite,
				Section.TITLE_BAR | Section.DESCRIPTION);
		notificationCriteriaSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		notificationCriteriaSection.setText(Messages.NotificationProcessAspectEditor_NotificationSectionHeader);

		// create the notification criteria group
		Composite outer = fToolkit.createComposite(notificationCriteriaSection);
		layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		outer.setLayout(layout);
		outer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fCriteriasViewer = new CheckboxTableViewer(fToolkit.createTable(outer, SWT.MULTI
				| SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
		fCriteriasViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		fCriteriasViewer.setContentProvider(new ArrayContentProvider());
		fCriteriasViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				NotificationCriteria criteria = (NotificationCriteria) element;
				return criteria.getCriteriaName();
			}
		});
		fCriteriasViewer.setInput(fCriterias);
		// Check marks can only be set after setInput has created the rows; each criterion's
		// enabled flag becomes its check state.
		for (NotificationCriteria criteria : fCriterias) {
			if (criteria.isEnabled()) {
				fCriteriasViewer.setChecked(criteria, true);
			}
		}

		fAddCriteriaButton = fToolkit.createButton(outer, Messages.NotificationProcessAspectEditor_CriteriaAddButton,
				SWT.PUSH);
		fAddCriteriaButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		fCriteriaSummaryText = fToolkit.createText(outer, null, SWT.LEFT | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		fCriteriaSummaryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		// The read-only text has no visible label, so its accessible name is supplied for screen
		// readers.
		fCriteriaSummaryText.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.NotificationProcessAspectEditor_CriteriaSummaryAccessibilityLabel;
				}
			}
		});

		fEditCriteriaButton = fToolkit.createButton(outer,
				Messages.NotificationProcessAspectEditor_CriteriaEditButton, SWT.PUSH);
		fEditCriteriaButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		// Edit and remove start disabled because nothing is selected yet; the selection handler
		// enables them later.
		fEditCriteriaButton.setEnabled(false);

		fRemoveCriteriaButton = fToolkit.createButton(outer,
				Messages.NotificationProcessAspectEditor_CriteriaRemoveButton, SWT.PUSH);
		fRemoveCriteriaButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		fRemoveCriteriaButton.setEnabled(false);

		notificationCriteriaSection.setClient(outer);

		attachListeners();

		fSummaryJob = new ContributorFetchJob(getTeamRepository(), fCriteriaSummaryText,
				new AbstractUserNameRetrievalRunnable() {
					public void run() {
						// When the user names arrive, the summary is rebuilt from whatever is
						// selected at that moment, not from the criterion that started the fetch.
						updateCriteriaSummary(getUserNameMap());
					}
				});

		getSite().reflow();
	}

	protected void updateCriteriaSummary(Map<String, String> userNameMap) {
		IStructuredSelection selection = (IStructuredSelection) fCriteriasViewer.getSelection();
		NotificationCriteria criteria = (NotificationCriteria) selection.getFirstElement();
		// With no selection the existing text is left untouched.
		if (criteria != null) {
			String summary = criteria.getCriteriaSummary(userNameMap, Text.DELIMITER);
			fCriteriaSummaryText.setText(summary);
		}
	}

	protected void handleCriteriaViewersSelectionChanged() {
		IStructuredSelection selection = (IStructuredSelection) fCriteriasViewer.getSelection();
		int size = selection.size();
		// Example: one row selected enables edit and shows its summary; three rows clear the
		// summary and disable edit but still enable remove.
		if (size == 1) {
			NotificationCriteria criteria = (NotificationCriteria) selection.getFirstElement();
			// get user names in background thread
			fSummaryJob.cancel();
			fSummaryJob.setUserIds(criteria.getUsers());
			fSummaryJob.schedule();
			// The summary is shown at once with a null name map; the job's runnable replaces it
			// once the names are known.
			String summary = criteria.getCriteriaSummary(null, Text.DELIMITER);
			fCriteriaSummaryText.setText(summary);
			fEditCriteriaButton.setEnabled(true);
		} else {
			fCriteriaSummaryText.setText(""); //$NON-NLS-1$
			fEditCriteriaButton.setEnabled(false);
		}
		fRemoveCriteriaButton.setEnabled(size != 0);
	}

	protected void handleCriteriaViewerCheckStateChanged(NotificationCriteria criteria, boolean checked) {
		// The check state is written straight into the criterion object, so it reaches the saved
		// data on the next saveState.
		criteria.setEnabled(checked);
		setDirty();
	}

	/**
	 * Create the dialog box
	 */
	protected EditEmailNotificationCriteriaDialog createDialog(Control control, ITeamRepository teamRepository, IProcessAreaHandle processAreaHandle, NotificationCriteria notificationCriteria, String[] roleDefinitions) {
		// The dialog's parent is the shell of the given control, and null is passed as the process
		// area handle whatever handle the caller gives; subclasses can override this to supply
		// another dialog.
		return new EditEmailNotificationCriteriaDialog(control.getShell(), teamRepository, null, notificationCriteria,
				roleDefinitions);
	}
	
	/**
	 * Create an edit dialogue using the fRoleDefinitions list as the roles list
	 */
	private EditEmailNotificationCriteriaDialog createDialog(Control control,
			NotificationCriteria notificationCriteria) {
		// control.getShell() is itself a Control, so the overload above gets that shell and uses
		// it as the parent; the role ids are passed as an array in the order they were read.
		return createDialog(control.getShell(), getTeamRepository(), null, notificationCriteria,
				(String[])fRoleDefinitions.toArray(new String[fRoleDefinitions.size()]));
	}	
	
	protected void handleAddCriteriaButtonSelected() {
		NotificationCriteria criteria = new NotificationCriteria();
		EditEmailNotificationCriteriaDialog dialog = createDialog(fAddCriteriaButton, criteria);
		
		// The new criterion joins the list only on OK; on cancel it is discarded and nothing
		// becomes dirty.
		if (dialog.open() == Window.OK) {
			// add the new criteria & refresh states
			fCriterias.add(criteria);
			fCriteriasViewer.add(criteria);
			if (criteria.isEnabled()) {
				fCriteriasViewer.setChecked(criteria, true);
			}
			// Selecting the new row fires the selection listener, which refreshes the summary and
			// the button states.
			fCriteriasViewer.setSelection(new StructuredSelection(criteria), true);
			setDirty();
		}
	}

	protected void handleEditCriteriaButtonSelected() {
		IStructuredSelection selection = (IStructuredSelection) fCriteriasViewer.getSelection();
		editCriteria(selection);
	}

	protected void handleOpenCriteria(IStructuredSelection selection) {
		editCriteria(selection);
	}

	// let the user edit the single selected criteria
	protected void editCriteria(IStructuredSelection selection) {
		// A double-click on a multi-row selection therefore opens nothing.
		if (selection.size() != 1)
			return;

		NotificationCriteria criteria = (NotificationCriteria) selection.getFirstElement();
		EditEmailNotificationCriteriaDialog dialog = createDialog(fEditCriteriaButton, criteria);
		
		if (dialog.open() == Window.OK) {
			// update the criteria & refresh its state
			fCriteriasViewer.update(criteria, null);
			fCriteriasViewer.setSelection(new StructuredSelection(criteria));
			setDirty();
		}
	}

	protected void handleRemoveCriteriaButtonSelected() {
		IStructuredSelection selection = (IStructuredSelection) fCriteriasViewer.getSelection();
		// Rows go from the backing list first, and refresh then drops them from the table, because
		// the viewer reads the list it was given as input.
		fCriterias.removeAll(selection.toList());
		fCriteriasViewer.refresh();
		setDirty();
	}

	private void attachListeners() {
		// attach listeners on the criteria viewer
		fCriteriasViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleCriteriaViewersSelectionChanged();
			}
		});
		fCriteriasViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleCriteriaViewerCheckStateChanged(((NotificationCriteria) event.getElement()), event.getChecked());
			}
		});
		// The open listener lets a double-click or Enter on a row edit it, the same as the edit
		// button.
		fCriteriasViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				handleOpenCriteria((IStructuredSelection) event.getSelection());
			}
		});

		// attach criteria modification listeners from buttons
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

	public void dispose() {
	}

	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	protected boolean saveState(IMemento memento) {
		// nothing to save when there are no criteria
		if (fCriterias.isEmpty()) {
			// An empty list writes nothing to the memento and returns false; otherwise the
			// criteria are written under the configuration data id and true is returned.
			return false;
		}

		NotificationCriteriaFromProjectConfigHelper.saveCriteriasIntoMemento(this.fConfigurationDataId, memento, fCriterias);
		
		return true;
	}

	public void revert() {
		super.revert();

		// re-read our state
		readXML();

		// reset the UI
		fCriteriasViewer.refresh();
		// As in createControl, only enabled criteria get their check marks set again.
		for (NotificationCriteria slot : fCriterias) {
			if (slot.isEnabled()) {
				fCriteriasViewer.setChecked(slot, true);
			}
		}
		// The button states go back to what createControl sets up when nothing is selected.
		fEditCriteriaButton.setEnabled(false);
		fRemoveCriteriaButton.setEnabled(false);
	}

	protected List<NotificationCriteria> getCriterias() {
		// This returns the live list and not a copy; changes made through it do not call setDirty.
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

}
