package com.ibm.team.workitem.rcp.ui.workitempicker;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.IElementSelectorStatusListener;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.ResultSize;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.LightWeightWorkItemCreationDialog;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.ProjectAreaSelectionAction;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * Dialog to choose a work item using pattern matching.
 * <p>
 * This class may be instantiated; it is not intended to be subclassed.
 * </p>
 * 
 */

public class WorkItemSelectionDialog extends SelectionStatusDialog {

	/**
	 * Pass this, or its negation, to the constructors for readability.
	 */
	public static final boolean MULTIPLE_SELECTION= true;

	// dialog settings keys
	private static final String SETTINGS= "com.ibm.team.jface.workitempicker.WorkItemSelectionDialog"; //$NON-NLS-1$
	private static final String SETTINGS_KEY_OWNERFILTER = "ownerFilter"; //$NON-NLS-1$
	private static final String SETTINGS_KEY_STATEFILTER = "stateFilter"; //$NON-NLS-1$

	// status used to initialize the dialog
	private static final IStatus INIT_STATUS= new Status(IStatus.OK, "com.ibm.team.workitem.rcp.ui", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

	// status used under normal search progress
	private static final IStatus PROGRESS_STATUS= new Status(IStatus.OK, "com.ibm.team.workitem.rcp.ui", 0, Messages.WorkItemSelectionDialog_FETCHING_WORK_ITEMS, null); //$NON-NLS-1$

	// string value in work item types combo 
	private static final String ANY= Messages.WorkItemSelectionDialog_ANY_WORKITEM_TYPE;

	private boolean fMultipleSelection;

	private Text fFilter;
	private WorkItemSelector fViewer;
	private Button fOwnerCheckBox;
	private Button fStateCheckBox;
	private IDialogSettings fSettings;
	private IProjectAreaHandle fProjectArea;

	private boolean fIsWorkItemCreation= false;
	/**
	 * An empty set means no exclusion filter is installed.
	 */
	private Set<UUID> fExcluded= Collections.emptySet();
	private boolean fCrossRepository= false;
	private IAction fPreCreationAction;
	private Runnable fPreCreationRunnable;
	private WorkItemOperation fPostCreationOperation;

	private String fInitialPattern;
	private CaretPosition fInitialPosition= CaretPosition.NONE;

	/**
	 * Choosing an area through this action updates the viewer and refreshes the results. Unlike
	 * the combo listener, it does not reload the types cache.
	 */
	private ProjectAreaSelectionAction fProjectAreaSelectionAction = new ProjectAreaSelectionAction("picker") { //$NON-NLS-1$

		@Override
		protected void projectAreaSelected(IProjectAreaHandle projectAreaHandle) {
			fProjectArea= projectAreaHandle;
			fViewer.setProjectArea(fProjectArea);
			refreshResults();
		}
	};
	private DecoratedCombo fProjectAreaCombo;
	private DecoratedCombo fTypesCombo;

	/**
	 * The cache is keyed by project area item ID. It is filled by background jobs and read when
	 * the types combo is rebuilt.
	 */
	private Map<UUID, List<IWorkItemType>> fTypesCache = new HashMap<UUID, List<IWorkItemType>>();
	private UIUpdaterJob fTypesJob;

	private boolean fShowCreateLink = true;

	private boolean fProjectAreaScoped = false;

	/**
	 * Returns the single work item selected by the user.
	 * 
	 * @param parent the parent shell for the dialog
	 * @return the selected work item, or <code>null</code> if cancelled
	 */
	public static IWorkItemHandle getWorkItem(Shell parent) {
		WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(parent, !MULTIPLE_SELECTION);
		return dialog.getSingleWorkItem();
	}

	/**
	 * Returns the work items selected by the user.
	 * 
	 * @param parent the parent shell for the dialog
	 * @return the selected work items, or an empty array if cancelled
	 */
	public static IWorkItemHandle[] getWorkItems(Shell parent) {
		WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(parent, MULTIPLE_SELECTION);
		return dialog.getMultipleWorkItems();
	}

	/**
	 * Returns the single work item selected by the user.
	 * 
	 * @param parent the parent shell for the dialog
	 * @param repository the repository to search in
	 * @return the selected work item, or <code>null</code> if cancelled
	 */
	public static IWorkItemHandle getWorkItem(Shell parent, ITeamRepository repository) {
		WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(parent, repository, !MULTIPLE_SELECTION);
		return dialog.getSingleWorkItem();
	}

	/**
	 * Returns the work items selected by the user.
	 * 
	 * @param parent the parent shell for the dialog
	 * @param repository the repository to search in
	 * @return the selected work items, or an empty array if cancelled
	 */
	public static IWorkItemHandle[] getWorkItems(Shell parent, ITeamRepository repository) {
		WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(parent, repository, MULTIPLE_SELECTION);
		return dialog.getMultipleWorkItems();
	}

	/**
	 * Returns the single work item selected by the user.
	 * 
	 * @param parent the parent shell for the dialog
	 * @param projectArea the handle of the project area to search in
	 * @return the selected work item, or <code>null</code> if cancelled
	 */
	public static IWorkItemHandle getWorkItem(Shell parent, IProjectAreaHandle projectArea) {
		WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(parent, projectArea, !MULTIPLE_SELECTION);
		return dialog.getSingleWorkItem();
	}

	/**
	 * Returns the work items selected by the user.
	 * 
	 * @param parent the parent shell for the dialog
	 * @param projectArea the handle of the project area to search in
	 * @return the selected work items, or an empty array if cancelled
	 */
	public static IWorkItemHandle[] getWorkItems(Shell parent, IProjectAreaHandle projectArea) {
		WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(parent, projectArea, MULTIPLE_SELECTION);
		return dialog.getMultipleWorkItems();
	}

	/**
	 * Constructor to get work items in all repositories.
	 * 
	 * @param parent the parent shell for the dialog
	 * @param multi <code>true</code> for multiple selection, else <code>false</code>
	 */
	public WorkItemSelectionDialog(Shell parent, boolean multi) {
		super(parent);

		init(multi);

		// allow all team repositories
		fProjectAreaSelectionAction.setInactiveOnDefault(true);
		// The project area comes from the action's current choice and may be null.
		// fCrossRepository makes the combo list areas from all repositories.
		fProjectArea= fProjectAreaSelectionAction.getProjectArea();
		fCrossRepository= true;

		updateTypesCache();
	}

	/**
	 * Constructor to restrict search to a single repository.
	 * 
	 * @param parent the parent shell for the dialog
	 * @param repository the repository to search in
	 * @param multi <code>true</code> for multiple selection, else <code>false</code>
	 */
	public WorkItemSelectionDialog(Shell parent, ITeamRepository repository, boolean multi) {
		super(parent);

		init(multi);

		// restrict to the given repository
		fProjectAreaSelectionAction.restrictToRepository(repository);
		fProjectArea= fProjectAreaSelectionAction.getProjectArea();

		updateTypesCache();
	}

	/**
	 * Constructor to restrict search to a single repository and select the given
	 * project area by default. If the given project area is <code>null</code>,
	 * all repositories are allowed.
	 * 
	 * @param parent the parent shell for the dialog
	 * @param projectArea the handle of the project area to search in
	 * @param multi <code>true</code> for multiple selection, else <code>false</code>
	 */
	public WorkItemSelectionDialog(Shell parent, IProjectAreaHandle projectArea, boolean multi) {
		super(parent);

		init(multi);

		// use given project area if it is not null
		fProjectArea= projectArea;
		// With a null project area no repository restriction is set, and the combo lists areas
		// from all repositories.
		if(projectArea != null)
			// restrict to the given project area's repository
			fProjectAreaSelectionAction.restrictToRepository((ITeamRepository) projectArea.getOrigin());

		updateTypesCache();
	}

	/**
	 * Set whether the Create Work Item link is shown. If true (default) it is shown.
	 * 
	 * @param showCreateLink true if the Create Work Item link shall be shown
	 */
	public void setShowCreateLink(boolean showCreateLink) {
		fShowCreateLink = showCreateLink;
	}

	/**
	 * Set whether the work item search shall be restricted to the selected project area.
	 * <p>
	 * If <code>true</code>, the work item search results only contain work items that
	 * belong to the project area selected in the dialog.  If <code>false</code>, the results
	 * contain items in other projects; whether only connected project areas are searched
	 * depends on the constructor used.
	 * </p><p>
	 * The default value is <code>false</code>.
	 * </p>
	 * 
	 * @param isScopedToProjectArea <code>true</code> to restrict results to the given project area
	 */
	public void setProjectAreaScoped(boolean isScopedToProjectArea) {
		fProjectAreaScoped = isScopedToProjectArea;
	}

	private void init(boolean multi) {
		fMultipleSelection= multi;

		// Resizable so that the saved size can be restored.
		setShellStyle(getShellStyle() | SWT.RESIZE);

		fSettings= getDialogSettings();

		fProjectAreaSelectionAction.setText(Messages.WorkItemSelectionDialog_SELECT_PROJECT_AREA_ACTION);
	}

	/**
	 * Opens the dialog as a single work item selection dialog.
	 * 
	 * @return the selected work item, or <code>null</code> if cancelled
	 */
	public IWorkItemHandle getSingleWorkItem() {
		setTitle(Messages.WorkItemSelectionDialog_SINGLE_WORKITEM_TITLE);

		if(open() == IDialogConstants.OK_ID) {
			IWorkItemHandle handle= (IWorkItemHandle) getFirstResult();
			if(handle != null)
				WorkItemSelector.addToHistory(handle);	// OK button disabled when no selection
			return handle;
		} else
			return null;
	}

	/**
	 * Opens the dialog as a multiple work item selection dialog.
	 * 
	 * @return the selected work items, or an empty array if cancelled
	 */
	public IWorkItemHandle[] getMultipleWorkItems() {
		setTitle(Messages.WorkItemSelectionDialog_MULTI_WORKITEM_TITLE);

		if(open() == IDialogConstants.OK_ID) {
			IWorkItemHandle[] handles= (IWorkItemHandle[]) getResult();
			// On the create path the array may be empty or hold only the new item.
			WorkItemSelector.addToHistory(handles);		// OK button disabled when no selection
			return handles;
		} else
			return WorkItemSelector.EMPTY_SELECTION;
	}

	/**
	 * Set a search pattern to be entered by default when the dialog appears.
	 * 
	 * @param pattern the initial pattern to enter
	 * @param position the initial caret position after entering pattern
	 */
	public void setInitialPattern(String pattern, CaretPosition position) {
		fInitialPattern= pattern;
		fInitialPosition= position;
	}

	@Override
	public void create() {
		// Controls must exist before the pattern is entered. Setting the text fires the modify
		// listener, and the explicit refresh also covers an empty pattern.
		super.create();

		updateInitialPattern();
		refreshResults();
	}

	private void updateInitialPattern() {
		// A null or blank pattern is ignored. With CaretPosition.NONE the text is set but the
		// caret is left where the Text widget puts it.
		if(fInitialPattern != null && fInitialPattern.trim().length() != 0) {
			fFilter.setText(fInitialPattern);

			switch(fInitialPosition) {
			case START:
				fFilter.setSelection(0, 0);
				break;
			case END:
				fFilter.setSelection(fInitialPattern.length(), fInitialPattern.length());
				break;
			case FULL:
				fFilter.setSelection(0, fInitialPattern.length());
				break;
			}
		}
	}

	protected Control getFocusControl() {
		return fFilter;
	}

	protected void createInputControl(Composite parent) {

		// line 1: filter label, PA selector
		Composite header= new Composite(parent, SWT.NONE);
		GridLayout headerLayout= new GridLayout(3, false);
		headerLayout.marginWidth= 0;
		headerLayout.marginHeight= 0;
		headerLayout.verticalSpacing= 0;
		header.setLayout(headerLayout);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label label= new Label(header, SWT.NONE);
		label.setFont(parent.getFont());
		label.setText(Messages.WorkItemSelectionDialog_ID_TEXT_DESCRIPTION);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		createProjectAreaCombo(header);

		// line 2: filter text entry field
		fFilter= new Text(parent, SWT.BORDER);
		fFilter.setFont(parent.getFont());
		fFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refreshResults();
			}
		});
		fFilter.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				// no-op
			}

			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.ARROW_DOWN) {
					fViewer.setFocus();
				}
			}
		});
		fFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Enter in the filter field counts as OK only while OK is enabled, which means at
				// least one row is selected.
				if(getOkButton() != null && getOkButton().isEnabled()) {
					// Simulate pressing the OK button.
					okPressed();
				}
			}
		});

		// The ID label's mnemonic focuses the filter field, and the results label's mnemonic
		// focuses the table.
		label.addTraverseListener(new DelegatingTraverseListener(fFilter));
	}

	private void createProjectAreaCombo(Composite parent) {
		fProjectAreaCombo= new DecoratedCombo(parent, SWT.READ_ONLY, 1);
		fProjectAreaCombo.getCombo().setVisibleItemCount(15);
		GridData data= new GridData(SWT.END, SWT.CENTER, true, false);
		data.horizontalIndent= 10;
		fProjectAreaCombo.getLayoutControl().setLayoutData(data);

		StandardLabelProvider labelProvider= new StandardLabelProvider(new ElementRemovedNotifierImpl());
		fProjectAreaCombo.setLabelProvider(labelProvider);

		// add valueset of connected PAs
		ITeamRepository restricted= null;
		// A null repository means project areas from all connected repositories are listed. That
		// happens in cross-repository mode or when no project area is set.
		if(!fCrossRepository && fProjectArea != null)
			restricted= (ITeamRepository) fProjectArea.getOrigin();

		final Object[] valueSet= ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(restricted).toArray();

		// set default project area selection
		if(fProjectArea != null) {
			if(ConnectedProjectAreaRegistry.getDefault().isConnectedProjectArea(fProjectArea)) {
				// underlying project area is connected - set it up
				configureCombo(fProjectArea, valueSet);

			} else {
				// use default text and name-resolving job to fill in proper default when done
				fProjectAreaCombo.setValue(Messages.WorkItemSelectionDialog_RESOLVING_PA);

				new UIUpdaterJob(Messages.WorkItemSelectionDialog_RESOLVING_PA) {
					@Override
					public IStatus runInBackground(IProgressMonitor monitor) {

						IAuditableClient auditableClient= (IAuditableClient) ((ITeamRepository) fProjectArea.getOrigin()).getClientLibrary(IAuditableClient.class);
						IWorkItemCommon workItemCommon= (IWorkItemCommon) ((ITeamRepository) fProjectArea.getOrigin()).getClientLibrary(IWorkItemCommon.class);
						
						try {
							// On success fProjectArea is replaced by the resolved IProjectArea,
							// and the area's types are cached. On failure it stays a plain handle,
							// and runInUI uses the instanceof check to show the error text
							// instead.
							fProjectArea= (IProjectAreaHandle) auditableClient.resolveAuditable(fProjectArea, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
							fTypesCache.put(fProjectArea.getItemId(), workItemCommon.findWorkItemTypes(fProjectArea, monitor));
						} catch (TeamRepositoryException e) {
							// silently ignore
						}
						return Status.OK_STATUS;
					}

					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						// The dialog may have been closed before this job finishes, so the
						// disposed combo must not be touched.
						if(!fProjectAreaCombo.getCombo().isDisposed()) {
							if (fProjectArea instanceof IProjectArea)
								configureCombo(fProjectArea, valueSet);
							else
								configureCombo(Messages.WorkItemSelectionDialog_ERROR_RETRIEVING_PA, valueSet);
							
							// A forced layout is needed because the combo text changes from the
							// placeholder to the real name, which can have a different width.
							fProjectAreaCombo.getLayoutControl().getParent().layout(true);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		} else {
			// With no project area given, the combo shows the first connected area, or a
			// placeholder string when none are connected. fProjectArea itself stays null until the
			// user picks an area.
			if(valueSet.length > 0)
				configureCombo(valueSet[0], valueSet);	// use first available project area
			else
				configureCombo(Messages.WorkItemSelectionDialog_NO_PA_AVAILABLE, valueSet);	// use dummy text
		}
	}

	/**
	 * This is called once per dialog, and each call adds another listener. A combo change updates
	 * the viewer, refreshes the results and reloads the types cache for the newly selected area.
	 */
	private void configureCombo(Object value, Object[] valueSet) {
		fProjectAreaCombo.setValue(value);
		fProjectAreaCombo.setValueSet(valueSet);

		fProjectAreaCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fProjectArea= (IProjectAreaHandle) fProjectAreaCombo.getValue();
				fViewer.setProjectArea(fProjectArea);
				refreshResults();

				updateTypesCache();
			}
		});
	}

	private void updateEnablement() {
		boolean enabled= true;
		if(fFilter != null && !fFilter.isDisposed()) {
			String pattern= fFilter.getText();
			if(pattern.length() != 0) {
				char first= pattern.charAt(0);

				// A pattern counts as an ID search when it is all digits, optionally after a
				// leading '#', and fits in an int. For example "#123" and "123" disable the filter
				// controls, while "12a", a lone "#" and "99999999999" (int overflow) throw
				// NumberFormatException and leave them enabled.
				if(first == '#' || Character.isDigit(first)) {
					try {
						String idText= (first == '#') ? pattern.substring(1) : pattern;
						Integer.parseInt(idText);
						enabled= false;	// disable UI if pattern is a number and user searches by ID
					}catch(NumberFormatException e) {
						;
					}
				}
			}
		}
		if(fProjectAreaCombo != null && !fProjectAreaCombo.getLayoutControl().isDisposed()) {
			// The project area combo stays disabled for as long as the viewer is scoped to a
			// project area, even when the pattern is not an ID.
			fProjectAreaCombo.getCombo().setEnabled(enabled && !fViewer.isProjectAreaScoped());
			fProjectAreaCombo.getImageControl().setEnabled(enabled && !fViewer.isProjectAreaScoped());
		}
		if(fTypesCombo != null && !fTypesCombo.getLayoutControl().isDisposed()) {
			fTypesCombo.getCombo().setEnabled(enabled);
			fTypesCombo.getImageControl().setEnabled(enabled);
		}
		if(fOwnerCheckBox != null && !fOwnerCheckBox.isDisposed())
			fOwnerCheckBox.setEnabled(enabled);
		if(fStateCheckBox != null && !fStateCheckBox.isDisposed())
			fStateCheckBox.setEnabled(enabled);
	}

	private void updateTypesValueSet() {
		if(fTypesCombo != null && !fTypesCombo.getLayoutControl().isDisposed()) {
			List<Object> valueSet= new ArrayList<Object>();
			valueSet.add(ANY);

			// Until the types job has filled the cache for this area, the combo offers only ANY.
			List<IWorkItemType> types= (fProjectArea != null) ? fTypesCache.get(fProjectArea.getItemId()) : null;
			if(types != null)
				valueSet.addAll(types);
			fTypesCombo.setValueSet(valueSet.toArray());

			Object value= fTypesCombo.getValue();
			// The type list is rebuilt whenever the project area changes. If the selected type
			// belongs to a different area, the selection falls back to ANY.
			if(value instanceof IWorkItemType && !((IWorkItemType) value).getProjectArea().sameItemId(fProjectArea))
				fTypesCombo.setValue(ANY);
		}
	}

	private void updateTypesCache() {
		// The updater job is created only on the first call; every later call reschedules the same
		// job. The background part reads fProjectArea when it runs, so a reschedule always loads
		// types for the current selection.
		if(fTypesJob == null) {
			// create updater job only once
			fTypesJob= new UIUpdaterJob(Messages.WorkItemSelectionDialog_UPDATING_TYPES) {

				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					// The constructors call this before any widgets exist. runInUI relies on
					// updateTypesValueSet skipping the work while fTypesCombo is still null or
					// disposed.
					if(fProjectArea == null)
						return Status.CANCEL_STATUS;

					ITeamRepository restricted= (ITeamRepository) fProjectArea.getOrigin();
					IWorkItemCommon workItemCommon= (IWorkItemCommon) restricted.getClientLibrary(IWorkItemCommon.class);

					// update cache with types from all connected project areas
					List<IProjectAreaHandle> projectAreas= ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(restricted);
					for(IProjectAreaHandle pa : projectAreas) {
						try {
							List<IWorkItemType> types= workItemCommon.findWorkItemTypes(pa, monitor);
							fTypesCache.put(pa.getItemId(), types);
						} catch (TeamRepositoryException e) {
							;
						}
					}

					return Status.OK_STATUS;
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					// update types combo
					updateTypesValueSet();

					return Status.OK_STATUS;
				}
			};
			fTypesJob.setSystem(true);
		}

		fTypesJob.schedule();
	}

	protected void createFilterControls(Composite result) {

		fTypesCombo= new DecoratedCombo(result, SWT.READ_ONLY, 1);
		fTypesCombo.getCombo().setVisibleItemCount(15);
		GridDataFactory.fillDefaults().applyTo(fTypesCombo.getLayoutControl());
		final ResourceManager manager= new LocalResourceManager(JFaceResources.getResources(), result);
		
		fTypesCombo.setLabelProvider(new LabelProvider() {

			@Override
			public Image getImage(Object element) {
				if(element instanceof IWorkItemType && ((IWorkItemType) element).getIconURL() != null)
					return JazzResources.getImageWithDefault(manager, WorkItemUI.getImageDescriptor(((IWorkItemType) element).getIconURL()));
				return null;
			}

			@Override
			public String getText(Object element) {
				if(element instanceof IWorkItemType)
					return ((IWorkItemType) element).getDisplayName();
				else if(element instanceof String)
					return (String) element;
				else
					return ""; //$NON-NLS-1$
			}
		});

		updateTypesValueSet();

		// use "ANY" as default combo selection (update filter)
		fTypesCombo.setValue(ANY);

		// The listener is added after the ANY default is set, so that setValue does not reach it
		// while fViewer is still null.
		fTypesCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				Object value= fTypesCombo.getValue();
				if(value instanceof IWorkItemType)
					fViewer.setWorkItemType((IWorkItemType) value);
				else
					fViewer.setWorkItemType(null);	// *ANY* selected

				refreshResults();
			}
		});

		fOwnerCheckBox= new Button(result, SWT.CHECK);
		fOwnerCheckBox.setText(Messages.WorkItemSelectionDialog_FILTER_MY_ASSIGNMENTS);
		fOwnerCheckBox.setSelection(getOwnerFilterSettings());
		GridDataFactory.fillDefaults().applyTo(fOwnerCheckBox);

		fOwnerCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshResults();
			}
		});

		fStateCheckBox= new Button(result, SWT.CHECK);
		fStateCheckBox.setText(Messages.WorkItemSelectionDialog_FILTER_RESOLVED);
		fStateCheckBox.setSelection(getStateFilterSettings());
		GridDataFactory.fillDefaults().applyTo(fStateCheckBox);

		fStateCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshResults();
			}
		});
	}

	protected Control createDialogArea(Composite parent) {
		// The dialog font is applied first so that the font metrics, and therefore the 80x15
		// character table size hint, are measured with it.
		Dialog.applyDialogFont(parent);
		Font font= parent.getFont();

		// create composite
		Composite result= new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout(2, false));

		FontMetrics fontMetrics= null;
		GC gc= null;
		try {
			gc= new GC(result);
			gc.setFont(font);
			fontMetrics= gc.getFontMetrics();
		} finally {
			// The GC is disposed even if measuring fails, since it holds a native resource.
			if(gc != null)
				gc.dispose();
		}

		createInputControl(result);

		Label label= new Label(result, SWT.NONE);
		label.setText(Messages.WorkItemSelectionDialog_MATCHING_WORKITEMS_LABEL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// a composite to hold the combos
		Composite filterComposite= new Composite(result, SWT.NONE);
		GridLayout filterLayout= new GridLayout(3, false);
		filterLayout.marginWidth= 0;
		filterLayout.marginHeight= 0;
		filterLayout.verticalSpacing= 0;
		filterComposite.setLayout(filterLayout);
		filterComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		createFilterControls(filterComposite);

		GridData gd= null;
		final int flags= SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		// The viewer is created after the filter controls, whose listeners use fViewer only when
		// they fire later.
		fViewer= new WorkItemSelector(fProjectArea, result, fMultipleSelection ? flags | SWT.MULTI : flags, ""); //$NON-NLS-1$
		fViewer.setProjectAreaScoped(fProjectAreaScoped);

		// filter excluded work items
		if(!fExcluded.isEmpty()) {
			fViewer.addFilter(new IFilter() {
				public boolean select(Object element) {
					if(element instanceof IWorkItemHandle) {
						IWorkItemHandle handle= (IWorkItemHandle) element;
						return !fExcluded.contains(handle.getItemId());

					} else
						return false;
				}
			});
		}

		fViewer.addStatusListener(new IElementSelectorStatusListener() {
			// fIsError keeps an error status visible. Once error() has run, stopped() does not
			// overwrite it with the result count, until the next reset() or started() clears the
			// flag.
			private boolean fIsError;

			public void reset() {
				fIsError= false;
				updateStatus(INIT_STATUS);
			}

			public void started(String message) {
				fIsError= false;
				updateStatus(PROGRESS_STATUS);
			}

			public void progress(String message, double actualWork, int totalWork) {
				;
			}

			public void stopped() {
				if(!fIsError) {
					final int itemCount= fViewer.getItemCount();
					final ResultSize resultSize= fViewer.getLastResultSize();

					String infoMessage;

					// Example: an accurate total of 120 with 50 rows shown gives the "x of y"
					// message. An inaccurate size shows the estimated total instead. When every
					// match is shown, the ChoiceFormat picks the message form matching the count.
					if (!resultSize.isAccurate()) {
						infoMessage= NLS.bind(Messages.WorkItemSelectionDialog_SHOWING_ESTIMATED, itemCount, resultSize.getEstimatedTotal());
					} else if (itemCount < resultSize.getTotal()) {
						infoMessage= NLS.bind(Messages.WorkItemSelectionDialog_SHOWING_X_OF_Y, itemCount, resultSize.getTotal());
					} else {
						ChoiceFormat choiceFormat= new ChoiceFormat(Messages.WorkItemSelectionDialog_WORKITEMSFOUND_CHOICEFORMAT);
						String messageFormat= choiceFormat.format(itemCount);
						infoMessage= NLS.bind(messageFormat, itemCount);
					}
					updateStatus(new Status(IStatus.INFO, "com.ibm.team.workitem.rcp.ui", IStatus.INFO, infoMessage, null)); //$NON-NLS-1$
				}
			}

			public void error(CoreException e) {
				updateStatus(e.getStatus());
				fIsError= true;
			}
		});

		label.addTraverseListener(new DelegatingTraverseListener(fViewer.getTable()));

		gd= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.widthHint= Dialog.convertWidthInCharsToPixels(fontMetrics, 80);
		gd.heightHint= Dialog.convertHeightInCharsToPixels(fontMetrics, 15);
		Table table= fViewer.getTable();
		table.setLayoutData(gd);

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The OK state follows the table selection directly, in addition to the
				// status-driven update.
				getOkButton().setEnabled(fViewer.getTable().getSelectionCount() > 0);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				okPressed();	// emulate OK button
			}
		});

		if (fShowCreateLink) {
			Link createNewLink= new Link(result, SWT.NONE);
			createNewLink.setText(NLS.bind("<a>{0}</a>", Messages.WorkItemSelectionDialog_CREATE_WORKITEM_LINKTEXT)); //$NON-NLS-1$
			createNewLink.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(fPreCreationAction != null) {
						// The action gets the raw event so that it can veto creation through
						// event.doit.
						fPreCreationAction.runWithEvent(event);	// allows event.doit to be set to false - would not be allowed in Runnable
						if(!event.doit)
							return;
					}
					// The flag must be set before okPressed, because getResult reads it once the
					// dialog has closed.
					fIsWorkItemCreation= true;
					okPressed();
				}
			});
		}

		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		Dialog.applyDialogFont(result);

		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.work_item_selection_dialog"); //$NON-NLS-1$

		// set default focus
		fFilter.setFocus();

		return result;
	}

	private void refreshResults() {
		updateEnablement();
		// The state check box is passed negated, so a checked box sends false as the third search
		// parameter and an unchecked one sends true.
		fViewer.setSearchParameters(fFilter.getText(), fOwnerCheckBox.getSelection(), !fStateCheckBox.getSelection());
	}

	protected void computeResult() {
		setSelectionResult(fViewer.getWorkItemHandles());
	}

	@Override
	public Object[] getResult() {
		// A click on the create link sets fIsWorkItemCreation, so the result comes from the
		// creation flow rather than the table selection. Each call to this method runs that flow
		// again and opens another creation dialog, so callers should fetch the result once.
		// getFirstResult also goes through this method.
		if(fIsWorkItemCreation) {
			// open dialog to create new work item
			IWorkItemHandle handle= createNewWorkItem();

			// return new work item as result immediately if creation was successful
			if(handle == null)
				return WorkItemSelector.EMPTY_SELECTION;

			return new IWorkItemHandle[] { handle };

		} else
			return super.getResult();
	}

	private IWorkItemHandle createNewWorkItem() {
		if(fPreCreationRunnable != null) {
			try {
				fPreCreationRunnable.run();
			} catch (OperationCanceledException x) {
				return null;
			}
		}

		if(fPostCreationOperation != null) {
			// post-creation operation set - create the work item with it
			WorkItemUI.createWorkItem(getParentShell(), fProjectArea, fPostCreationOperation);
			return null;	// new item is accessible only asynchronously

		} else {
			// Without a project area, the user is asked to pick one. If they cancel, no work item
			// is created and null is returned.
			if(fProjectArea == null)
				fProjectArea= WorkItemUI.selectProjectArea(getParentShell());

			if(fProjectArea == null)
				return null;

			// open lightweight creation dialog
			LightweightWorkItemCreationContext context= new LightweightWorkItemCreationContext(fProjectArea);
			// This dialog has already closed when getResult runs from getSingleWorkItem or
			// getMultipleWorkItems, so the creation dialog is parented to whichever shell is
			// active at that point.
			LightWeightWorkItemCreationDialog dialog= new LightWeightWorkItemCreationDialog(Display.getCurrent().getActiveShell(), context);
			if(dialog.open() == Dialog.OK)
				return dialog.getCreatedWorkItem();
		}
		return null;
	}

	@Override
	protected void updateButtonsEnableState(IStatus status) {
		// OK button is disabled if no selection exists
		if(fViewer.getSelection().length == 0)
			getOkButton().setEnabled(false);
		else
			super.updateButtonsEnableState(status);
	}

	protected IDialogSettings getDialogSettings() {
		IDialogSettings all= WorkItemRCPUIPlugin.getDefault().getDialogSettings();
		IDialogSettings result= all.getSection(SETTINGS);
		// The section is created and registered on first use, so that later put calls end up in
		// the plugin's persisted settings.
		if(result == null) {
			result= new DialogSettings(SETTINGS);
			all.addSection(result);
		}
		return result;
	}

	@Override
	protected Point getInitialSize() {
		// The dialog opens at the larger of the computed size and the saved size, clamped to the
		// display. Example: computed 600x400 and saved 800x300 give 800x400, which on a 1024x768
		// display stays 800x400.
		Point result= super.getInitialSize();
		Point size= readSettingsSize();
		if(size != null) {
			result.x= Math.max(result.x, size.x);
			result.y= Math.max(result.y, size.y);

			Rectangle display= getShell().getDisplay().getClientArea();
			result.x= Math.min(result.x, display.width);
			result.y= Math.min(result.y, display.height);
		}
		return result;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Point result= super.getInitialLocation(initialSize);
		Point location= readSettingsLocation();
		if(location != null) {
			result.x= location.x;
			result.y= location.y;

			// ensure that the dialog is not moved fully off the screen accidentally
			Rectangle display= getShell().getDisplay().getClientArea();
			// Example: with x=900, a width of 300 and a display 1024 wide, xe is 1200, so x shifts
			// left by 176 to 724. Only the right and bottom edges are pulled back onto the
			// display.
			int xe= result.x + initialSize.x;
			if(xe > display.width)
				result.x -= xe - display.width;

			int ye= result.y + initialSize.y;
			if(ye > display.height)
				result.y -= ye - display.height;
		}
		return result;
	}

	@Override
	public boolean close() {
		// Settings are written before super.close, because afterwards the shell and the check
		// boxes are disposed.
		writeSettings();
		boolean result= super.close();

		// unhook stuff after closing
		if(result) {
			if(fProjectAreaSelectionAction != null) {
				fProjectAreaSelectionAction.dispose();
				fProjectAreaSelectionAction= null;
			}

			if(fTypesJob != null)
				fTypesJob.cancel();
		}
		return result;
	}

	/**
	 * Sets the work items to be excluded from the selection.
	 *
	 * @param handles the work items to be filtered out, must not be <code>null</code>
	 */
	public void setExcluded(IWorkItemHandle[] handles) {
		Assert.isNotNull(handles);
		// Only item IDs are kept, so exclusion matches any handle with the same ID. A later call
		// replaces the earlier set.
		Set<UUID> collection= new HashSet<UUID>(handles.length);
		for(IWorkItemHandle handle : handles) {
			collection.add(handle.getItemId());
		}
		fExcluded= collection;
	}

	/**
	 * Action to be invoked when the create link is clicked, before dialog
	 * completion with a new work item. The action can cancel the creation
	 * by setting the event's doit to false.
	 *
	 * @param preCreationAction an action to be executed before fetching the new work item,
	 * 		or <code>null</code> if no action should be run
	 */
	public void setPreCreationAction(IAction preCreationAction) {
		fPreCreationAction = preCreationAction;
	}

	/**
	 * Runnable to be invoked before showing the new work item dialog.
	 * The runnable can prevent the dialog from appearing by throwing an
	 * {@link OperationCanceledException}.
	 * 
	 * @param preCreationRunnable a runnable to be executed before fetching the new work item,
	 * 		or <code>null</code> if no runnable should be run
	 */
	public void setPreCreationRunnable(Runnable preCreationRunnable) {
		fPreCreationRunnable= preCreationRunnable;
	}

	/**
	 * Operation to be run when creating a new work item.
	 * <p>
	 * If set, the new work item is created with this operation instead of the
	 * lightweight creation dialog, and no work item is returned as result.
	 * </p>
	 * 
	 * @param postCreationOperation work item operation to be run,
	 * 		or <code>null</code> if the post-creation operation should not be run 
	 */
	public void setPostCreationOperation(WorkItemOperation postCreationOperation) {
		fPostCreationOperation= postCreationOperation;
	}

	// ****************************************************************
	// dialog settings support
	// ****************************************************************

	private Point readSettingsLocation() {
		try {
			// The first time the dialog opens the keys are absent, getInt throws
			// NumberFormatException, and the default location is kept.
			int x= fSettings.getInt("x"); //$NON-NLS-1$
			int y= fSettings.getInt("y"); //$NON-NLS-1$
			return new Point(x, y);
		}catch(NumberFormatException e) {
			return null;
		}
	}

	private Point readSettingsSize() {
		try {
			// Likewise, missing size keys make this return null, and getInitialSize then keeps the
			// computed size.
			int width= fSettings.getInt("width"); //$NON-NLS-1$
			int height= fSettings.getInt("height"); //$NON-NLS-1$
			return new Point(width, height);
		}catch(NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The resolved filter is off on first use; after that the saved value is used.
	 */
	private boolean getStateFilterSettings() {
		// not selected by default
		if (fSettings.get(SETTINGS_KEY_STATEFILTER) == null) {
			return false;
		}
		return fSettings.getBoolean(SETTINGS_KEY_STATEFILTER);
	}

	/**
	 * The owner filter is on on first use; after that the saved value is used.
	 */
	private boolean getOwnerFilterSettings() {
		// selected by default
		if (fSettings.get(SETTINGS_KEY_OWNERFILTER) == null) {
			return true;
		}
		return fSettings.getBoolean(SETTINGS_KEY_OWNERFILTER);
	}

	private void writeSettings() {
		Point location= getShell().getLocation();
		fSettings.put("x", location.x); //$NON-NLS-1$
		fSettings.put("y", location.y); //$NON-NLS-1$

		Point size= getShell().getSize();
		fSettings.put("width", size.x); //$NON-NLS-1$
		fSettings.put("height", size.y); //$NON-NLS-1$

		fSettings.put(SETTINGS_KEY_OWNERFILTER, fOwnerCheckBox.getSelection());
		fSettings.put(SETTINGS_KEY_STATEFILTER, fStateCheckBox.getSelection());
	}

	// ****************************************************************
	// types
	// ****************************************************************

	/**
	 * Position of initial caret so that the initial pattern can be used as a prefix/postfix.
	 */
	public enum CaretPosition {
		/**
		 * Leave the default caret position.
		 */
		NONE,

		/**
		 * Place caret at the start of the pattern.
		 */
		START,

		/**
		 * Place caret at the end of the pattern.
		 */
		END,

		/**
		 * Select full pattern.
		 */
		FULL
	}

	/**
	 * Sends a mnemonic on a label to a control that is not the label's next sibling in tab order.
	 */
	private static class DelegatingTraverseListener implements TraverseListener {
		private Control fFocusControl;

		public DelegatingTraverseListener(Control focusControl) {
			fFocusControl= focusControl;
		}

		public void keyTraversed(TraverseEvent e) {
			// Mnemonic traversal on the label is replaced by focusing the target control. Setting
			// detail to TRAVERSE_NONE stops the default mnemonic handling.
			if(e.detail == SWT.TRAVERSE_MNEMONIC && e.doit) {
				e.detail= SWT.TRAVERSE_NONE;
				fFocusControl.setFocus();
			}
		}
	}
}
