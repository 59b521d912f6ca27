/*
 * Lets the user pick the access context for a work item or a project area, either the computed
 * default or a custom one from a filterable list of access groups, other project areas and the
 * public context. On opening, computeInputs runs a background job that resolves the default
 * context and the unfiltered custom list. Its UI step then fills both viewers and preselects the
 * custom side when the current context differs from the default. Radio, selection and list changes
 * all end in updateDialogStatus, which keeps fResult, the dialog result and the OK status in step,
 * so computeResult has nothing to do. Each radio button stores its content composite and a saved
 * enable state as widget data, which updateEnableState uses to disable the side that is not
 * chosen.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.accessgroups.dialogs.AccessGroupEditorDialog;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.internal.util.ResolvedAccessContext;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class AccessRestrictionSelectionDialog extends SelectionStatusDialog {

	/**
	 * Widget-data key under which each radio button keeps the composite it controls.
	 */
	private static final String DATA_CONTENT = "content;"; //$NON-NLS-1$

	/**
	 * Widget-data key for the ControlEnableState captured when that composite was disabled; a null
	 * value means the composite is currently enabled.
	 */
	private static final String DATA_ENABLE = "enable;"; //$NON-NLS-1$

	/**
	 * Besides being shown, this text is prefix-matched against the name filter in
	 * computeCustomOptions to decide whether the public context is listed.
	 */
	static final String PUBLIC_LABEL = Messages.AccessRestrictionSelectionDialog_LABEL_PUBLIC;

	/**
	 * Null when the dialog was opened for a project area only; the current context then falls back
	 * to the project area's own id.
	 */
	private final IWorkItem fWorkItem;

	private Button fDefaultRadioButton;
	private Button fCustomRadioButton;

	private TableViewer fCustomContextsViewer;
	private TableViewer fDefaultContextViewer;
	private Label fDefaultLabel;
	private Text fCustomNameFilter;
	private Button fShowButton;

	/**
	 * Set by the background job in computeInputs and null until it finishes, so choosing the
	 * default radio before then gives an error status.
	 */
	private ResolvedAccessContext fDefaultContext;
	/**
	 * The single ResolvedAccessContext selected in the custom list, or null.
	 */
	private ResolvedAccessContext fCustomContext;
	/**
	 * Whichever of the two contexts the radio buttons choose, recomputed by updateDialogStatus.
	 */
	private ResolvedAccessContext fResult;
	
	private Button fShowContextsFilterButton;
	private Button fShowGroupsFilterButton;
	private IProjectAreaHandle fProjectAreaHandle;

	public AccessRestrictionSelectionDialog(Shell parent, IWorkItem workItem) {
		this(parent, workItem.getProjectArea(), workItem);
	}

	public AccessRestrictionSelectionDialog(Shell parent, IProjectAreaHandle projectAreaHandle) {
		this(parent, projectAreaHandle, null);
	}

	/**
	 * Both public constructors end here; workItem may be null.
	 */
	private AccessRestrictionSelectionDialog(Shell parent, IProjectAreaHandle projectAreaHandle, IWorkItem workItem) {
		super(parent);
		setTitle(Messages.AccessRestrictionSelectionDialog_DIALOG_TITLE);
		fProjectAreaHandle = projectAreaHandle;
		fWorkItem = workItem;
		fDefaultContext = null;
		fCustomContext = null;
	}
	
	@Override
	protected Control createDialogArea(Composite c) {
		Composite parent = (Composite)super.createDialogArea(c);
		
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performRadioChanged();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				performRadioChanged();
			}
		};
		
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(Messages.AccessRestrictionSelectionDialog_DIALOG_DESCRIPTION);
		
		fDefaultRadioButton = new Button(parent, SWT.RADIO);
		fDefaultRadioButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fDefaultRadioButton.setText(Messages.AccessRestrictionSelectionDialog_RADIO_DEFAULT_LABEL);
		fDefaultRadioButton.addSelectionListener(listener);
		// Each content composite is stored on its radio button before updateEnableState runs,
		// because that method reads it back through DATA_CONTENT.
		Composite defaultComposite = createDefaultCompositeContent(parent);
		fDefaultRadioButton.setData(DATA_CONTENT, defaultComposite);
		
		fCustomRadioButton = new Button(parent, SWT.RADIO);
		fCustomRadioButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fCustomRadioButton.setText(Messages.AccessRestrictionSelectionDialog_RADIO_CUSTOM_LABEL);
		fCustomRadioButton.addSelectionListener(listener);
		Composite accessGroupComposite = createCustomContextsContent(parent);
		fCustomRadioButton.setData(DATA_CONTENT, accessGroupComposite);
		
		// The default side starts selected; the UI step in computeInputs may switch to custom once
		// the current context is known.
		fDefaultRadioButton.setSelection(true);
		fCustomRadioButton.setSelection(false);
		
		computeInputs();
		// With the custom radio unselected and no saved state yet, this disables the custom
		// composite right away.
		updateEnableState();
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.restricted_access_selection_dialog"); //$NON-NLS-1$
		return parent;
	}

	private Composite createDefaultCompositeContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		
		fDefaultContextViewer= new TableViewer(composite, SWT.BORDER);
		fDefaultContextViewer.setLabelProvider(new AccessRestrictionLabelProvider());
		fDefaultContextViewer.setContentProvider(new ArrayContentProvider());
		// A placeholder String sits in the viewer until the background job replaces the input with
		// real contexts.
		fDefaultContextViewer.setInput(new String[] { Messages.AccessRestrictionSelectionDialog_LOADING });
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		data.widthHint= convertWidthInCharsToPixels(60);
		fDefaultContextViewer.getControl().setLayoutData(data);
		
		fDefaultLabel = new Label(composite, SWT.NONE);
		fDefaultLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fDefaultLabel.setText(Messages.AccessRestrictionSelectionDialog_DEFAULT_DESCRIPTION_PROJECT);
		
		return composite;
	}

	private Composite createCustomContextsContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		
		// Edits in this field rerun the server query through updateCustomInput, hooked via
		// Utils.runAfterTyping, rather than filtering only what is already loaded.
		fCustomNameFilter = new Text(composite, SWT.BORDER | SWT.SEARCH | SWT.SINGLE);
		fCustomNameFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fCustomNameFilter.setMessage(Messages.AccessRestrictionSelectionDialog_FILTER_LABEL);
		Utils.runAfterTyping(fCustomNameFilter, 400, new Runnable() {
			public void run() {
				updateCustomInput();
			}
		});
		
		// Fills the second column next to the filter text.
		Label empty = new Label(composite, SWT.NONE);
		empty.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		empty.setText(""); //$NON-NLS-1$
		
		int style= SWT.V_SCROLL | SWT.BORDER;
		fCustomContextsViewer= new TableViewer(composite, style);
		fCustomContextsViewer.setLabelProvider(new AccessRestrictionLabelProvider());
		fCustomContextsViewer.setContentProvider(new ArrayContentProvider());
		fCustomContextsViewer.setSorter(new ViewerSorter());
		fCustomContextsViewer.setInput(new String[] { Messages.AccessRestrictionSelectionDialog_LOADING });
		fCustomContextsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				performCustomViewerSelectionChanged();
			}
		});
		fCustomContextsViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				performCustomViewerDoubleClicked();
			}
		});
		
		// Access groups pass only while the groups checkbox is checked, and process areas only
		// while the contexts checkbox is checked; anything else, such as the public context or the
		// loading placeholder, always passes.
		fCustomContextsViewer.addFilter(new ViewerFilter() {
			
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof ResolvedAccessContext) {
					ResolvedAccessContext contextObject = (ResolvedAccessContext) element;
					if (contextObject.isAccessGroup()) {
						return buttonIsChecked(fShowGroupsFilterButton);
					}
					if (contextObject.isProcessArea()) {
						return buttonIsChecked(fShowContextsFilterButton);
					}
				}
				return true;
			}
			
			// The checkboxes are created after this filter is added, so a null or disposed button
			// counts as unchecked.
			private boolean buttonIsChecked(Button button) {
				if (button != null && !button.isDisposed() && button.getSelection()) {
					return true;
				}
				return false;
			}
		});
		// Sized to about 60 characters wide and 20 lines high.
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		data.widthHint= convertWidthInCharsToPixels(60);
		data.heightHint= convertHeightInCharsToPixels(20);
		fCustomContextsViewer.getControl().setLayoutData(data);
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonComposite.setLayout(layout);
		
		fShowButton = new Button(buttonComposite, SWT.PUSH);
		fShowButton.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER, false, false));
		fShowButton.setText(Messages.AccessRestrictionSelectionDialog_SHOW_BUTTON);
		setButtonSize(fShowButton);
		fShowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performShowPresssed();
			}
		});
		
		Composite filtersCombo = new Composite(composite, SWT.NONE);
		// Spans both grid columns so the two checkboxes sit under the list and the Show button.
		filtersCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		filtersCombo.setLayout(new GridLayout(2, false));
		
		fShowContextsFilterButton = new Button(filtersCombo, SWT.CHECK);
		fShowContextsFilterButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fShowContextsFilterButton.setText(Messages.AccessRestrictionSelectionDialog_FILTER_PROJECT_AREA);
		fShowContextsFilterButton.setSelection(true);
		fShowContextsFilterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performFilterChanged();
			}
		});
		
		fShowGroupsFilterButton = new Button(filtersCombo, SWT.CHECK);
		fShowGroupsFilterButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fShowGroupsFilterButton.setText(Messages.AccessRestrictionSelectionDialog_FILTER_ACCESS_GROUPS);
		fShowGroupsFilterButton.setSelection(true);
		fShowGroupsFilterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performFilterChanged();
			}
		});
		
		return composite;
	}

	/**
	 * Double-clicking confirms the dialog only when updateDialogStatus has already produced a
	 * result.
	 */
	protected void performCustomViewerDoubleClicked() {
		if (fResult != null) {
			okPressed();
		}
	}

	/**
	 * Refreshing reapplies the ViewerFilter with the new checkbox states; nothing is fetched from
	 * the server.
	 */
	protected void performFilterChanged() {
		fCustomContextsViewer.refresh();
	}

	protected void performRadioChanged() {
		updateEnableState();
		updateDialogStatus();
	}

	/**
	 * showAccessGroupDetails ignores contexts that are not access groups.
	 */
	protected void performShowPresssed() {
		if (fCustomContext != null) {
			showAccessGroupDetails(fCustomContext);
		}
	}

	/**
	 * Only a one-element selection holding a ResolvedAccessContext becomes fCustomContext; an
	 * empty selection or the loading placeholder clears it. Show is enabled only for an access
	 * group.
	 */
	protected void performCustomViewerSelectionChanged() {
		IStructuredSelection selection = (IStructuredSelection) fCustomContextsViewer.getSelection();
		boolean isShowEnabled = false;
		fCustomContext = null;
		if (selection.size() == 1) {
			Object elem = selection.getFirstElement();
			if (elem instanceof ResolvedAccessContext) {
				fCustomContext = (ResolvedAccessContext) elem;
				if (fCustomContext.isAccessGroup()) {
					isShowEnabled = true;
				}
			}
		}
		fShowButton.setEnabled(isShowEnabled);
		updateDialogStatus();
	}

	/**
	 * Picks the default or custom context by radio state. A non-null pick gives an OK status and a
	 * one-element result holding its context id; null gives an error status asking for a
	 * selection.
	 */
	private void updateDialogStatus() {
		if (fDefaultRadioButton.getSelection()) {
			fResult = fDefaultContext;
		} else {
			fResult = fCustomContext;
		}
		if (fResult != null) {
			updateStatus(new Status(IStatus.OK, "com.ibm.team.workitem.rcp.ui", "")); //$NON-NLS-1$ //$NON-NLS-2$
			setResult(Collections.singletonList(fResult.getContextId()));
		} else {
			updateStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.AccessRestrictionSelectionDialog_ERROR_SELECT_CONTEXT)); //$NON-NLS-1$
		}
	}

	@Override
	protected void computeResult() {
		// The result is kept up to date by updateDialogStatus().
	}
	
	/**
	 * The context chosen when the dialog status was last updated; null if none was valid.
	 */
	public ResolvedAccessContext getAccessContext() {
		return fResult;
	}
	
	public UUID getResultContext() {
		if (fResult != null) {
			return fResult.getContextId();
		}
		return null;
	}

	/**
	 * Width hint is the larger of the standard dialog button width, converted from dialog units,
	 * and the button's preferred width for its text.
	 */
	private void setButtonSize(Button button) {
		GridData data = (GridData) button.getLayoutData();
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}
	
	/**
	 * Resolves the default and the first custom list off the UI thread, then updates the widgets
	 * on the UI thread in runInUI.
	 */
	private void computeInputs() {
		UIUpdaterJob job = new UIUpdaterJob(Messages.AccessRestrictionSelectionDialog_PROGRESS_COMPUTING_INPUT) {
			// Holds the fetched list and hides the dialog's own fResult inside this job.
			private List<ResolvedAccessContext> fResult;
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(fProjectAreaHandle, IWorkItemClient.class);
					// With a work item, the default comes from
					// ResolvedAccessContext.getDefaultContext; without one, the project area
					// itself is resolved and wrapped as the default.
					if (fWorkItem != null) {
						fDefaultContext = ResolvedAccessContext.getDefaultContext(workItemClient, fWorkItem, monitor);
					} else {
						fDefaultContext = new ResolvedAccessContext((IProcessArea) workItemClient.getAuditableCommon().resolveAuditable(fProjectAreaHandle, ItemProfile.PROCESS_AREA_DEFAULT, monitor));
					}
					// fDefaultContext is assigned first because computeCustomOptions reads it when
					// the filter is empty.
					fResult = computeCustomOptions("", monitor); //$NON-NLS-1$
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.AccessRestrictionSelectionDialog_ERROR_ACCESSING_ACCESS_GROUPS, e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// The dialog may have been closed while the background part ran, so no widgets are
				// touched then.
				if (fCustomContextsViewer.getControl().isDisposed()) {
					return Status.OK_STATUS;
				}
				
				// A default whose id differs from the project area's id gets the category wording;
				// otherwise the project wording.
				if (!fDefaultContext.getContextId().equals(fProjectAreaHandle.getItemId())) {
					fDefaultLabel.setText(Messages.AccessRestrictionSelectionDialog_DEFAULT_DESCRIPTION_CATEGORY);
				} else {
					fDefaultLabel.setText(Messages.AccessRestrictionSelectionDialog_DEFAULT_DESCRIPTION_PROJECT);
				}
				
				fDefaultContextViewer.setInput(new ResolvedAccessContext[] { fDefaultContext });				
				fCustomContextsViewer.setInput(fResult);
				
				// When the current context differs from the default, the custom side is selected
				// and the current context highlighted. For example, a work item restricted to
				// access group G, with project area P as its default, opens with Custom chosen and
				// G selected.
				UUID contextId = fWorkItem != null ? fWorkItem.getContextId() : fProjectAreaHandle.getItemId();
				if (contextId != null && !fDefaultContext.getContextId().equals(contextId)) {
					fCustomRadioButton.setSelection(true);
					fDefaultRadioButton.setSelection(false);
					// With an empty filter computeCustomOptions adds the current context if it was
					// missing, so it is normally found here; if not, nothing is selected.
					ResolvedAccessContext curr= findContext(contextId, fResult);
					if (curr != null) {
						fCustomContextsViewer.setSelection(new StructuredSelection(curr));
					}
				} else {
					fCustomRadioButton.setSelection(false);
					fDefaultRadioButton.setSelection(true);
				}
				// Radio states are set first so that the enable states and the status both follow
				// the new choice.
				updateEnableState();
				updateDialogStatus();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Builds the custom choices from three sources: access groups and project areas, each query
	 * capped at 100 entries, and the public context. It blocks on server calls, so it is only
	 * called from the background part of the jobs.
	 */
	private List<ResolvedAccessContext> computeCustomOptions(String nameFilter, IProgressMonitor monitor) throws TeamRepositoryException {
		ArrayList<ResolvedAccessContext> result = new ArrayList<ResolvedAccessContext>();
		
		IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(fProjectAreaHandle, IWorkItemClient.class);
		IAuditableCommon auditableCommon = workItemClient.getAuditableCommon();
		
		// A non-empty filter such as dev becomes the access-group pattern dev*; an empty filter is
		// passed as an empty string.
		String searchString = nameFilter.length() > 0 ? nameFilter + '*' : "";  //$NON-NLS-1$
		IAccessGroup[] accessGroups = auditableCommon.getAccessGroups(searchString, 100, monitor);
		for (IAccessGroup accessGroup : accessGroups) {
			result.add(new ResolvedAccessContext(accessGroup));
		}
		
		// The project-area query matches names case-insensitively against filter plus '%', so dev
		// gives dev% and an empty filter gives %. Archived areas are excluded.
		String projectSearchString =  nameFilter + '%';
		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = model.name()._ignoreCaseLike(query.newStringArg())._and(model.archived()._isFalse());
		query.filter(predicate);
		query.setResultLimit(100);
		QueryIterator<IProjectAreaHandle> queryIterator = auditableCommon.getItemQueryIterator(query, new Object[] { projectSearchString }, null, null);
		List<IProjectArea> projectAreas = auditableCommon.resolveAuditables(queryIterator.toList(monitor), ItemProfile.PROJECT_AREA_DEFAULT, monitor);
		for (IProjectArea pa : projectAreas) {
			// The dialog's own project area is left out of the custom list.
			if (!pa.getItemId().equals(fProjectAreaHandle.getItemId())) {
				result.add(new ResolvedAccessContext(pa));
			}
		}
		
		// Case-insensitive prefix test, so an empty filter always lists the public context.
		if (PUBLIC_LABEL.toLowerCase().startsWith(nameFilter.toLowerCase())) {
			result.add(new ResolvedAccessContext(IContext.PUBLIC));
		}
		
		
		UUID contextId = fWorkItem != null ? fWorkItem.getContextId() : fProjectAreaHandle.getItemId();
		// Only the unfiltered list is topped up with the current context, so it can still be
		// selected when it matched none of the queries above. fDefaultContext must already be
		// resolved here.
		if (nameFilter.length() == 0 && contextId != null && !fDefaultContext.getContextId().equals(contextId)) {
			// The current context differs from the default, make sure it is listed.
			ResolvedAccessContext context = findContext(contextId, result);
			if (context == null) {
				context = ResolvedAccessContext.resolveContext(auditableCommon, contextId, monitor);
				result.add(context);
			}
		}
		
		return result;
	}

	/**
	 * Linear scan returning the first entry whose context id equals groupId, or null when none
	 * does.
	 */
	private ResolvedAccessContext findContext(UUID groupId, List<ResolvedAccessContext> objects) {
		for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
			ResolvedAccessContext object = (ResolvedAccessContext) iterator.next();
			if (object.getContextId().equals(groupId)) {
				return object;
			}
		}
		return null;
	}

	/**
	 * Reads the filter text on the UI thread, requeries in the background, then swaps the list
	 * input and recomputes the status.
	 */
	private void updateCustomInput() {
		if (!fCustomNameFilter.isDisposed()) {
			final String nameFilter= fCustomNameFilter.getText();
			UIUpdaterJob job = new UIUpdaterJob(Messages.AccessRestrictionSelectionDialog_PROGRESS_COMPUTING_CONTEXTS) {
				private List<ResolvedAccessContext> fResult;

				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					try {
						fResult = computeCustomOptions(nameFilter, monitor);
					} catch (TeamRepositoryException e) {
						return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.AccessRestrictionSelectionDialog_ERROR_ACCESSING_ACCESS_GROUPS, e); //$NON-NLS-1$
					}
					return Status.OK_STATUS;
				}
				
				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// A disposed label means the dialog closed during the query.
					if (fDefaultLabel.isDisposed()) {
						return Status.OK_STATUS;
					}
					
					fCustomContextsViewer.setInput(fResult);
					updateDialogStatus();
					
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}
	
	/**
	 * Called after every radio change so that the chosen side is enabled and the other one
	 * disabled.
	 */
	protected void updateEnableState() {
		updateEnableState(fDefaultRadioButton);
		updateEnableState(fCustomRadioButton);
	}
	
	/**
	 * The saved state doubles as a flag. A selected button with a saved state restores it and
	 * clears it; an unselected button with none disables its composite and saves the state. Other
	 * cases do nothing, so repeated calls never disable or restore twice.
	 */
	protected void updateEnableState(Button button) {
		ControlEnableState state = (ControlEnableState) button.getData(DATA_ENABLE);
		if (button.getSelection() && state != null) {
			state.restore();
			button.setData(DATA_ENABLE, null);
		} else if (!button.getSelection() && state == null) {
			Composite composite = (Composite) button.getData(DATA_CONTENT);
			state = ControlEnableState.disable(composite);
			button.setData(DATA_ENABLE, state);
		}
	}
	
	/**
	 * Opens the access group editor only for access groups, using the repository taken from the
	 * group's origin; other contexts are ignored.
	 */
	private void showAccessGroupDetails(ResolvedAccessContext context) {
		Object element = context.getElement();
		if (element instanceof IAccessGroup) {
			IAccessGroup accessGroup = (IAccessGroup) element;
			ITeamRepository repository = (ITeamRepository) accessGroup.getOrigin();
			new AccessGroupEditorDialog(getShell(), repository, accessGroup, true).open();
		}
	}	
}
