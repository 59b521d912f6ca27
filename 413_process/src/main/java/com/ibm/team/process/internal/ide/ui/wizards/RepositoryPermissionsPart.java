/*
 * Builds a checklist of the repository's external application groups for a contributor wizard page
 * and records which groups the user changes. The constructor lays out the table, a row with
 * select-all and deselect-all buttons, and a read-only description box. initialize then loads the
 * group names through the wizard container's runnable, resets the change map and pre-checks
 * "JazzUsers". Check events from the table and the buttons update that map, and updateStatus
 * copies it into the shared wizard context or reports an error when the repository is missing,
 * logged out or in error. Selecting a single group fetches its description in a second runnable.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.IStatusHandler;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardContainer;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class RepositoryPermissionsPart {
	/**
	 * Keys are group names. A null value means the group is unchanged, and a Boolean is the state
	 * the user asked for. initialize rebuilds the map and updateStatus hands it to the context.
	 */
	private Map fModifiedSystemPermissions;
	private ITeamRepository fSystemPermissionSource;
	private ContributorWizardContext fContext;
	private CheckboxTableViewer fCheckboxViewer;
	private final IStatusHandler fSite;
	/**
	 * Set inside the initialize runnable, and decides whether the table and both buttons are
	 * enabled.
	 */
	private boolean fIsExternalUserRegistryWriteable;
    private Button fSelectAll;
    private Button fDeselectAll;
    private Text fDescription;
	
	/**
	 * The site's composite must already exist, because every widget here is created in it.
	 * getContainer also casts the site to RepositoryPermissionsWizardPage.
	 */
	public RepositoryPermissionsPart(final IStatusHandler site, ContributorWizardContext context) {
		fSite = site;
		fContext = context;
		Composite container = site.getComposite();
		
		fCheckboxViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
		fCheckboxViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		fCheckboxViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				modifyPermission(event.getElement(), event.getChecked());
			}
		});
        fCheckboxViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleRoleSelectionChanged(event.getSelection());
            }
        });
		fCheckboxViewer.setLabelProvider(new LabelProvider());
		fCheckboxViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() { }
			public Object[] getElements(Object inputElement) {
				return ((List)inputElement).toArray();
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
		});
		fCheckboxViewer.setComparer(new ItemHandleComparer());
		fCheckboxViewer.setSorter(new ViewerSorter());

		// Only the table as a whole (CHILDID_SELF) gets this accessible name, and events for
		// single rows are left unchanged.
		fCheckboxViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF)
					e.result = Messages.RepositoryPermissionsWizardPage_1;
			}
		});
        
        Composite buttonComposite= new Composite(container, SWT.NONE);
        GridLayout gridLayout= new GridLayout(2, false);
        gridLayout.marginWidth= 0;
        gridLayout.marginHeight= 0;
        buttonComposite.setLayout(gridLayout);
        // Right-aligned and grabbing extra width, so the two buttons sit at the right edge below
        // the table.
        buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));
        
        fSelectAll= new Button(buttonComposite, SWT.PUSH);
        fSelectAll.setText(Messages.RepositoryPermissionsPart_0);
        fSelectAll.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                setAllChecked(true);
            }
        });
        
        fDeselectAll= new Button(buttonComposite, SWT.PUSH);
        fDeselectAll.setText(Messages.RepositoryPermissionsPart_1);
        fDeselectAll.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                setAllChecked(false);
            }
        });
		
		createGroupDescription(container);
		
		// The dialog font is applied to every widget before the two button sizes are set from it
		// on the next lines.
		Dialog.applyDialogFont(container);
		fSite.setButtonLayoutData(fSelectAll);
		fSite.setButtonLayoutData(fDeselectAll);
	}
	private Control createGroupDescription(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group group = new Group(container, SWT.NULL);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);
		group.setText(Messages.RepositoryPermissionsPart_2);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fDescription = new Text(group, SWT.WRAP | SWT.READ_ONLY);
		fDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three newlines give the empty box a preferred height of several lines, so the layout
		// reserves room before any description is loaded.
		fDescription.setText("\n\n\n"); //$NON-NLS-1$

		return container;
	}
    /**
     * Records a change only for String rows whose current check differs from state. For example,
     * with A checked and B unchecked, setAllChecked(true) stores only B→TRUE. Unlike
     * modifyPermission, it writes the state directly and never toggles an entry back to null.
     */
    public void setAllChecked(boolean state) {
        TableItem[] items= fCheckboxViewer.getTable().getItems();
        for (int i= 0; i < items.length; i++) {
            TableItem tableItem= items[i];
            Object element= tableItem.getData();
            if (element instanceof String && fCheckboxViewer.getChecked(element) != state) {
            	fModifiedSystemPermissions.put(element, state);
            }
        }
        updateStatus();
        
        // Must come after the loop, because the loop's getChecked has to see the check states from
        // before this call.
        fCheckboxViewer.setAllChecked(state);
    }
	/**
	 * Loads the groups and resets all tracked changes. Without a logged-in, error-free repository
	 * it only reports the error status and leaves the table and the map as they were.
	 */
	public void initialize() {
		if (fSystemPermissionSource != null && fSystemPermissionSource.equals(fContext.fTeamRepository))
			return;
			
		final ITeamRepository repository = fContext.fTeamRepository;
		if (repository == null || !repository.loggedIn() || repository.getErrorState() != 0) {
			updateStatus();
			return;
		}

		final List availableRoles= new ArrayList();
		final IWizardContainer container= getContainer();

		try {
			// The runnable is forked and cancelable, and it checks the repository again before any
			// remote call. Progress totals 1000 units: 100 for the writability check and 500 for
			// the group list.
			container.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("", 1000); //$NON-NLS-1$
					try {
						if (repository.loggedIn() && repository.getErrorState() == 0) {
							IExternalUserRegistryManager externalUserRegistryManager= fContext.fTeamRepository
							.externalUserRegistryManager();
							fIsExternalUserRegistryWriteable= externalUserRegistryManager
							.isExternalRegistryWriteable(new SubProgressMonitor(monitor, 100));
							availableRoles.addAll(fetchAvailableGroups(new SubProgressMonitor(monitor, 500)));
						}
						// Every loaded group starts as null, meaning unchanged. If no groups were
						// loaded, the map is empty.
						fModifiedSystemPermissions= new HashMap(availableRoles.size());
						for (Iterator iterator= availableRoles.iterator(); iterator.hasNext();) {
							fModifiedSystemPermissions.put(iterator.next(), null);
						}
					} catch (TeamRepositoryException e) {
					} 
				}
			});
		} catch (InvocationTargetException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		} catch (InterruptedException ie) {
		}
		// When the registry isn't writeable, the table and both buttons are disabled, so no check
		// event can change the map.
		fCheckboxViewer.getTable().setEnabled(fIsExternalUserRegistryWriteable);
		fSelectAll.setEnabled(fIsExternalUserRegistryWriteable);
		fDeselectAll.setEnabled(fIsExternalUserRegistryWriteable);
		
		fCheckboxViewer.setInput(availableRoles);
		// Must follow setInput, which creates the rows being checked. The map entry is added even
		// if "JazzUsers" is not among the loaded groups.
		fCheckboxViewer.setChecked("JazzUsers", true); //$NON-NLS-1$
		fModifiedSystemPermissions.put("JazzUsers", Boolean.TRUE); //$NON-NLS-1$
		updateStatus();
	}
	private IWizardContainer getContainer() {
		// Works only when the site is a RepositoryPermissionsWizardPage, whose wizard container
		// runs the remote calls.
		return ((RepositoryPermissionsWizardPage)fSite).getWizard().getContainer();
	}
	/**
	 * Returns the group names in the order the registry lists them, and the viewer's sorter orders
	 * them for display. A remote failure is thrown to the caller.
	 */
	private List fetchAvailableGroups(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		IExternalUserRegistryManager manager= fContext.fTeamRepository.externalUserRegistryManager();
		IExternalGroup[] externalGroups= manager.listApplicationGroups(progressMonitor);
		List groups= new ArrayList(externalGroups.length);
		for (int i= 0; i < externalGroups.length; i++) {
			IExternalGroup externalGroup= externalGroups[i];
			groups.add(externalGroup.getName());
		}
		return groups;
	}
	
	/**
	 * With a missing, logged-out or failing repository it sets an error and does not publish the
	 * map. Otherwise it hands the same map object to the context and clears the status, and the
	 * page then derives completeness from both.
	 */
	private void updateStatus() {
		ITeamRepository repository = fContext.fTeamRepository;
		if (repository == null || !repository.loggedIn() || repository.getErrorState() != 0) {
			fSite.setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.RepositoryPermissionsPart_3)); //$NON-NLS-1$
			return;
		} else {
			fContext.fModifiedSystemPermissions= fModifiedSystemPermissions;
		}
		fSite.setStatus(null);
	}
	/**
	 * Toggles an entry between changed and unchanged. Group A starts as null, checking it stores
	 * TRUE, and unchecking it afterwards resets it to null rather than FALSE. "JazzUsers" is
	 * preset to TRUE, so its first uncheck also gives null. Non-String elements are ignored.
	 */
	public void modifyPermission(Object element, boolean checked) {
		if (element instanceof String) {
			if (fModifiedSystemPermissions.get(element) != null) {
				fModifiedSystemPermissions.put(element, null);				
			} else {
				fModifiedSystemPermissions.put(element, checked);
			}
			updateStatus();
		}
	}
    private void handleRoleSelectionChanged(ISelection selection) {
        if (fDescription != null && !fDescription.isDisposed()) {
        	// The one-element array lets the anonymous runnable pass its result back to this
        	// method.
        	final String[] description = new String[1];
        	if (selection instanceof IStructuredSelection) {
        		IStructuredSelection ss = (IStructuredSelection) selection;
        		if (ss.size() == 1) {
        			Object object = ss.getFirstElement();
        			if (object instanceof String) {
        				final String role = (String) object;
        				try {
        					// The fetch runs through the wizard container, so the remote call
        					// shows progress and can be cancelled.
        					getContainer().run(true, true, new IRunnableWithProgress() {
        						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        							try {
        								description[0] = fContext.fTeamRepository.externalUserRegistryManager().getGroupDescription(role, monitor);
        							} catch (TeamRepositoryException e) {
        								ProcessIdeUIPlugin.getDefault().log(e);
        								// The exception message takes the place of the
        								// description, so the box shows why the fetch failed.
        								description[0] = e.getMessage();
        							}
        						}
        					});
        				} catch (InvocationTargetException e) {
        					ProcessIdeUIPlugin.getDefault().log(e);
        				} catch (InterruptedException ie) {
        				} 
        			}
        		}
        	}
            // An empty, multiple or non-String selection leaves description[0] null and clears the
            // box, as does a cancelled fetch or a failed one without a message.
            fDescription.setText(description[0] == null ? "" : description[0]); //$NON-NLS-1$
        }
    }

}
