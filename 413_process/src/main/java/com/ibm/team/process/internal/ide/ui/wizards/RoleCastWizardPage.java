/*
 * Lets the user choose which process roles a contributor holds in a team area and in what order,
 * for a wizard that either edits an existing member or adds a new one. The page keeps two
 * in-memory lists, roles still available and roles assigned, each shown in its own table viewer.
 * Add, remove, double-click and up/down actions move roles between or within these lists, refresh
 * the viewers, and then copy the assigned list into the shared wizard context. The assigned list
 * is filled first from the working copy, and a background job then loads the process area's roles,
 * which arrive on the UI thread as the available list minus anything already assigned.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.client.workingcopies.TeamWorkingCopy;
import com.ibm.team.process.internal.common.util.AbstractProcess;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class RoleCastWizardPage extends WizardPage {

	public static final String NAME = "RoleCastPage"; //$NON-NLS-1$
	
	/**
	 * Shared with the other wizard pages: supplies the repository, working copy and contributor,
	 * and receives the assigned roles from updateStatus.
	 */
	private final ContributorWizardContext fWizardContext;
	/**
	 * When true, the page starts from the contributor's existing role cast in the working copy,
	 * and the page description uses the contributor's name instead of the context name.
	 */
	private final boolean fEdit;

	/**
	 * Shows a role by its label when it is an IRole2, otherwise by its id. Every element gets the
	 * same role image, which comes from this provider's own resource manager so it is released
	 * when the provider is disposed.
	 */
	static class RolesLabelProvider extends LabelProvider  {

		private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof IRole) {
				IRole role = (IRole) element;
				String roleName = getRoleName(role);
				return roleName;
			}
			
			return super.getText(element);
		}

		private String getRoleName(IRole role) {
			if (role instanceof IRole2)
				return ((IRole2)role).getRoleLabel();
			return role.getId();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Image getImage(Object element) {
			// The element is ignored, so roles and any other element get the same icon; the
			// resource manager falls back to a default image if the descriptor cannot be loaded.
			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ROLE_DEFINITION);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void dispose() {
			super.dispose();
			// The null check and reset make a second dispose call harmless.
			if (fResourceManager != null) {
				fResourceManager.dispose();
				fResourceManager = null;
			}
		}
	}

	/**
	 * Backing lists for the two viewers. The viewers read these lists directly, so each change
	 * must be followed by a refresh. The order of fAssignedRoles is the cast order the page passes
	 * on.
	 */
	private List<IRole> fAvailableRoles = new ArrayList<IRole>();
	private List<IRole> fAssignedRoles  = new ArrayList<IRole>();

	private TableViewer fAvailableRolesViewer;
	private TableViewer fAssignedRolesViewer;
	private Text        fDescription;
	private Button      fRemoveButton;
	private Button      fAddButton;
	private Button      fUpButton;
	private Button      fDownButton;
	
	/**
	 * Owns the bold font of the note label and is disposed in dispose.
	 */
	private ResourceManager fResourceManager;
	
	public RoleCastWizardPage(ContributorWizardContext context, boolean edit) {
		super(NAME);
		
		this.setTitle(Messages.RoleCastWizardPage_2); 
		this.setDescription(Messages.RoleCastWizardPage_3); 
		
		fWizardContext = context;
		fEdit = edit;
		
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
        this.setControl(container);
        
        // A grid of three columns: available table, add/remove buttons, assigned table, with the
        // description block spanning all three on a second row.
        container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        container.setLayout(layout);
        
        Control control = createAvailableRolesControl(container);
        control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
        
        control = createTransferControlPanel(container);
        control.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true, 1, 1));
        
        control = createRoleCastControl(container);
        control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
        
        control = createRoleDescriptionControl(container);
        control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
        
        // initialize runs after every viewer and button exists, because it refreshes the viewers
        // and its job later reads the available roles control.
        Dialog.applyDialogFont(container);
		
		initialize();
	}
	
	private Control createAvailableRolesControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        label.setText(Messages.RoleCastWizardPage_4); 

        fAvailableRolesViewer = createRolesTable(container, true);
        // The viewer keeps a reference to the field list, so later changes to it appear after a
        // refresh.
        fAvailableRolesViewer.setInput(fAvailableRoles);
        
        return container;
	}

	private Control createTransferControlPanel(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		
        fAddButton = new Button(container, SWT.PUSH);
        fAddButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        fAddButton.setText(Messages.RoleCastWizardPage_5);
        
        fAddButton.addSelectionListener(new SelectionAdapter(){
        	@Override
        	public void widgetSelected(SelectionEvent event) {
        		addAssignedRole(fAvailableRolesViewer.getSelection());
        	}
        });
     
        fRemoveButton = new Button(container, SWT.PUSH);
        fRemoveButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        fRemoveButton.setText(Messages.RoleCastWizardPage_6);
        
        fRemoveButton.addSelectionListener(new SelectionAdapter(){
        	@Override
        	public void widgetSelected(SelectionEvent event) {
        		removeAssignedRole(fAssignedRolesViewer.getSelection());
        	}
        });
     
        // The available table has no selection yet, so Add starts disabled.
        updateAvailableRolesButtons();
        
		return container;
	}

	/**
	 * Moves each selected role from the available list to the top of the assigned list. Because
	 * each role is inserted at index 0, a selection iterated as [a, b] ends up as [b, a, ...]
	 * ahead of the roles that were already assigned. An empty selection changes nothing.
	 */
	public void addAssignedRole(ISelection selection) {
		
		if (selection.isEmpty())
			return;
		
		IStructuredSelection ss = (IStructuredSelection) selection;
		
		for (Iterator e = ss.iterator(); e.hasNext();) {
			IRole role = (IRole) e.next();
			
			fAvailableRoles.remove(role);
			fAvailableRolesViewer.refresh();

			// Both viewers and the context are refreshed inside the loop, once per moved role.
			fAssignedRoles.add(0, role);
			fAssignedRolesViewer.refresh();
			updateStatus();
		}
		
		// The moved roles are no longer in the available table, so Add is re-evaluated.
		updateAvailableRolesButtons();
	}
	
	private Control createRoleCastControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        label.setText(Messages.RoleCastWizardPage_7); 
        // The inner two-column grid puts the assigned table on the left, spanning two rows, with
        // Up and Down stacked to its right.
        Composite innerContainer = new Composite(container, SWT.NONE);
        innerContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
        
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        innerContainer.setLayout(layout);

        fAssignedRolesViewer = createRolesTable(innerContainer, false);
        fAssignedRolesViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2));
        fAssignedRolesViewer.setInput(fAssignedRoles);

        // Gives screen readers the label text as the table's name, with the mnemonic ampersand
        // removed.
        fAssignedRolesViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.RoleCastWizardPage_7.replace("&", ""); //$NON-NLS-2$ //$NON-NLS-1$
                }
            }
        });
        
        fUpButton = new Button(innerContainer, SWT.PUSH);
        fUpButton.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false, 1, 1));
        fUpButton.setText(Messages.RoleCastWizardPage_8);
        fUpButton.addSelectionListener(new SelectionAdapter(){
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		  moveRoleInCast(true);
        	  }
          });
        
        fDownButton = new Button(innerContainer, SWT.PUSH);
        fDownButton.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false, 1, 1));
        fDownButton.setText(Messages.RoleCastWizardPage_9);
        fDownButton.addSelectionListener(new SelectionAdapter(){
          @Override
          public void widgetSelected(SelectionEvent e) {
        	  moveRoleInCast(false);
          }
        });
        
        fAssignedRolesViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				updateAssignedRolesButtons();
			}
        });
        
        updateAssignedRolesButtons();
        
        return container;
	}
	
	/**
	 * Up and Down need exactly one selected row, and Remove needs at least one. For three items
	 * with index 2 selected, Up is enabled and Down is disabled because 2 is not less than 3 - 1.
	 * With nothing selected the index is -1, so all three are disabled.
	 */
	private void updateAssignedRolesButtons() {
		Table table = fAssignedRolesViewer.getTable();
		int index = table.getSelectionIndex();

		boolean enabled = table.getSelectionCount() == 1;
		boolean removeEnabled = index != -1;
		
		fUpButton.setEnabled(enabled && index > 0);
		fDownButton.setEnabled(enabled && index < table.getItemCount() - 1);
		
		fRemoveButton.setEnabled(removeEnabled);
	}
	
	private void updateAvailableRolesButtons() {
		// getSelectionIndex gives -1 when nothing is selected, which disables Add.
		fAddButton.setEnabled(fAvailableRolesViewer.getTable().getSelectionIndex() != -1);
	}
	
	private Control createRoleDescriptionControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Group group = new Group(container, SWT.NONE);
        group.setText(Messages.RoleCastWizardPage_10);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        fDescription = new Text(group, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Reserves at least three lines of height, and the three newlines give the text an initial
		// preferred size of several lines before any description appears, so the layout does not
		// start collapsed.
		gridData.minimumHeight = fDescription.getLineHeight() * 3;
		fDescription.setLayoutData(gridData);
		fDescription.setText("\n\n\n"); //$NON-NLS-1$
		// Read-only text otherwise takes the editable background, so the widget background is set
		// to make it look like a label.
		fDescription.setBackground(fDescription.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// empty label as spacer
		new Label(container, SWT.NONE);
		
		Composite noteContainer = new Composite(container, SWT.NONE);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth= 0;
        layout.numColumns = 2;
        noteContainer.setLayout(layout);
        noteContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label note = new Label(noteContainer, SWT.NONE);
        note.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        note.setText(Messages.RoleCastWizardPage_12); 
        // The dialog font data is copied before bold is added, so the shared dialog font is left
        // unchanged; the derived font is created through the page's resource manager and freed in
        // dispose.
        FontData[] copy = FontDescriptor.copy(JFaceResources.getDialogFont().getFontData());
        for (int i = 0; i < copy.length; i++)
        	copy[i].setStyle(copy[i].getStyle() | SWT.BOLD);
		note.setFont(fResourceManager.createFont(FontDescriptor.createFrom(copy)));
		
		Label noteContent = new Label(noteContainer, SWT.WRAP);
		String message = Messages.RoleCastWizardPage_13; 
		noteContent.setText(message);
		gridData = new GridData(GridData.FILL, SWT.BEGINNING, true, true);
		// A width hint of sixty characters keeps the wrapping note from stretching the page to the
		// full length of its text.
		gridData.widthHint = convertWidthInCharsToPixels(60);
		noteContent.setLayoutData(gridData);
		
        return container;
	}

	/**
	 * Builds a multi-selection, single-column table with a hidden header. Only the available table
	 * is sorted, so the assigned table shows list order, which is the cast order. Double-click
	 * adds roles from the available table and removes them from the assigned table.
	 */
	private TableViewer createRolesTable(Composite parent, boolean availableRolesTable) {
		final TableViewer roles = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.LEFT);
		
		Table table = roles.getTable();
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.minimumHeight = 150;
		table.setLayoutData(gridData);
		
	    table.setHeaderVisible(false);
	    final TableColumn column = new TableColumn(table, SWT.LEFT);
	    column.setText(Messages.RoleCastWizardPage_14); 
	    column.setMoveable(false);
	    column.setResizable(false);
	    
	    // Makes the single column as wide as the client area on each resize, so labels use the
	    // whole table and no empty column area is shown.
	    table.addListener(SWT.Resize,  new Listener() {
			public void handleEvent(Event event) {
			    int width = table.getClientArea().width;
			    table.getColumn(0).setWidth(width);
			}
		});

	    roles.setContentProvider(new ArrayContentProvider());
	    roles.setLabelProvider(new RolesLabelProvider());
	    
	    if (availableRolesTable)
	    	roles.setComparator(new ViewerComparator() {
	    
	    		@Override
	    		public int compare(Viewer viewer, Object e1, Object e2) {
	    			// Sorts by role id with a locale-aware collator, not by the displayed label,
	    			// so the order can differ from the alphabetical order of labels.
	    			Collator collator = CollatorCache.getInstance();
	    			
	    			return collator.compare(((IRole) e1).getId(), ((IRole) e2).getId());
	    		}
			});
	    	
	    roles.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				handleRoleSelectionChanged(event.getSelection());
			}
	    });
	    

	    // When focus moves into a table, its current selection is shown in the shared description
	    // field, even if that selection did not change.
	    roles.getControl().addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				handleRoleSelectionChanged(roles.getSelection());
			}
	    	
	    });

	    roles.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (availableRolesTable)
					addAssignedRole(event.getSelection());
				else
					removeAssignedRole(event.getSelection());
			}
	    });
	    
		return roles;
	}
	
	/**
	 * Swaps the single selected role with its neighbour in fAssignedRoles. For [x, y, z] with z
	 * selected, moving up removes z from index 2 and inserts it at index 1, giving [x, z, y]. The
	 * index checks make the move a no-op at the ends.
	 */
	private void moveRoleInCast(boolean up) {
		Table table = fAssignedRolesViewer.getTable();
		int origin = table.getSelectionIndex();
		if (up) {
			if (origin > 0) {
				IRole member = fAssignedRoles.remove(origin);
				fAssignedRoles.add(origin - 1, member);
			} 
		} else {
			if (origin < fAssignedRoles.size() - 1) {
				IRole member = fAssignedRoles.remove(origin);
				fAssignedRoles.add(origin + 1, member);
			}
		}
		// The viewer, the context copy and the button states are all brought in line with the new
		// order.
		fAssignedRolesViewer.refresh();		
		updateStatus();
		updateAssignedRolesButtons();
	}
	
	/**
	 * Shows the description of a role only when exactly one role is selected, and clears the field
	 * in every other case, including a null description. The check on fDescription covers events
	 * that come before the field is created or after it is disposed.
	 */
	private void handleRoleSelectionChanged(ISelection selection) {
			
		if (fDescription != null && !fDescription.isDisposed()) {
			String description = null;
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				
				if (ss.size() == 1) {
					Object object = ss.getFirstElement();
					
					if (object instanceof IRole) {
						IRole role = (IRole) object;
						description = role.getDescription();
					}
				}
			}
			
			fDescription.setText(description == null ? "" : description);	//$NON-NLS-1$
		}
		
		// Runs for both tables, since Add depends only on the available table's selection.
		updateAvailableRolesButtons();
	}

	/*
	 * Initialize fAssignedRoles and fAvailableRoles
	 */
	private void initialize() {
		
		// The assigned roles are set before the job starts, so setAvailableRoles can leave out
		// every role already in the cast.
		if (fEdit) {
			ITeamWorkingCopy workingCopy = (ITeamWorkingCopy) fWizardContext.fWorkingCopy;
			setAssignedRoles(workingCopy.getRoleCast(fWizardContext.fContributor));
		} else {
			setAssignedRoles(null);
		}

		// Loading roles needs a login and two service calls, so it runs in a background job. The
		// 1000 progress units are split 400 for login, 300 for the client process and 300 for the
		// roles.
		Job fetchingJob = new Job(Messages.RoleCastWizardPage_16) {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.RoleCastWizardPage_17, 1000);

				TeamWorkingCopy workingCopy = (TeamWorkingCopy) fWizardContext.fWorkingCopy;
				IProcessClientService service = (IProcessClientService) fWizardContext.fTeamRepository.getClientLibrary(IProcessClientService.class);

				try {
					fWizardContext.fTeamRepository.login(new SubProgressMonitor(monitor, 400));

					IProcessArea processArea = workingCopy
							.getProcessAreaWorkingCopy()
							.getUnderlyingProcessArea();
					IClientProcess clientProcess = service.getClientProcess(processArea, new SubProgressMonitor(monitor, 300));
					final IRole[] roles = clientProcess.getRoles(processArea, new SubProgressMonitor(monitor, 300));
					
					// SWT widgets may only be touched on the UI thread, so the result is passed
					// through asyncExec. Disposal is checked both here and again when the runnable
					// runs, because the wizard can close in between.
					final Control control = fAvailableRolesViewer.getControl();
					if (control != null && !control.isDisposed()) {
						control.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!control.isDisposed() ) {
									setAvailableRoles(roles);
								}
							}
						});
					}
				} catch (TeamRepositoryException x) {
					// A repository failure ends the job with an error status, and the available
					// list stays empty.
					return new Status(
							IStatus.ERROR, 
							"com.ibm.team.process.ide.ui", //$NON-NLS-1$
							Messages.RoleCastWizardPage_18, x); 
				} finally {
					monitor.done();
				}
				
				return Status.OK_STATUS;
			}
		};
			
		fetchingJob.schedule();
	}

	/**
	 * Replaces the assigned list, and leaves it empty for a null array. The viewer refresh is
	 * skipped when the viewer does not exist yet.
	 */
	private void setAssignedRoles(IRole[] assignedRoles) {
		fAssignedRoles.clear();
		if (assignedRoles != null)
			fAssignedRoles.addAll(Arrays.asList(assignedRoles));
		
		if (fAssignedRolesViewer != null)
			fAssignedRolesViewer.refresh();
	}

	/**
	 * Rebuilds the available list from the fetched roles, leaving out any id already assigned and
	 * the default role's id. For fetched roles [a, b, c, default] with b assigned, the list
	 * becomes [a, c]. Ids are compared instead of objects, so a fetched role matches an assigned
	 * role loaded separately. A null array leaves the current list unchanged.
	 */
	private void setAvailableRoles(IRole[] availableRoles) {
		
		if (availableRoles != null) {
			fAvailableRoles.clear();
			
			Set<String> assignedRoles = new HashSet<String>();
			for (Iterator e = fAssignedRoles.iterator(); e.hasNext(); ) {
				IRole role = (IRole) e.next();
				assignedRoles.add(role.getId());
			}
			
			for (int i = 0; i < availableRoles.length; i++) {
				IRole role = availableRoles[i];
				String  id = role.getId();
				if (!assignedRoles.contains(id)) {
					if (!AbstractProcess.fgDefaultRole.getId().equals(id))
						fAvailableRoles.add(role);
				}
			}
			
			if (fAvailableRolesViewer != null)
				fAvailableRolesViewer.refresh();
		}
	}
	
	/**
	 * Both getters return the live lists this page changes, not copies.
	 */
	public List<IRole> getAvailableRoles() {
		return fAvailableRoles;
	}
	
	public List<IRole> getAssignedRoles() {
		return fAssignedRoles;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// When the context holds contributor handles but no single contributor is resolved,
			// the contributors are fetched first and the description is set after the fetch.
			// Otherwise the description names the contributor being edited or the name stored for
			// the new member.
			if (fWizardContext.fContributorHandles != null && fWizardContext.fContributor == null) {
				fetchContributors();
			} else {
				setDescription(NLS.bind(Messages.RoleCastWizardPage_19,
						fEdit ? fWizardContext.fContributor.getName() : fWizardContext.fName));
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Fetches the contributors from the repository, drops those that could not be fetched
	 * and updates the page description.
	 */
	private void fetchContributors() {
		try {
			// Runs forked and cancelable in the wizard container. Errors thrown inside come back
			// as InvocationTargetException or InterruptedException and are shown as the page's
			// error message.
			getContainer().run(true, true, new IRunnableWithProgress() {
				
				@Override
				@SuppressWarnings("unchecked")
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Only these contributor properties are requested, which is enough for
						// display.
						Collection contributorProperties = Arrays.asList(new String[] {
								IContributor.NAME_PROPERTY, 
								IContributor.EMAIL_ADDRESS_PROPERTY, 
								IContributor.USERID_PROPERTY,
								IContributor.DETAILS_PROPERTY,
						});

						// Handles that could not be fetched come back as null entries and are
						// removed. If any contributors remain, they replace the handles in the
						// context, and a single remaining contributor also becomes the context's
						// contributor.
						List contributors = fWizardContext.fTeamRepository.itemManager().fetchPartialItems(fWizardContext.fContributorHandles, 0, contributorProperties, monitor);
						for (Iterator iterator = contributors.iterator(); iterator.hasNext(); ) {
							if (iterator.next() == null) {
								iterator.remove();
							}
						}

						if (!contributors.isEmpty()) {
							fWizardContext.fContributorHandles = contributors;
							if (contributors.size() == 1)
								fWizardContext.fContributor = (IContributor) contributors.get(0);
						}
				
						Control control = fAvailableRolesViewer.getControl();
						if (control != null && !control.isDisposed()) {
							// The runnable runs off the UI thread, so the description and status
							// are updated through asyncExec, after checking that the page's
							// control still exists.
							control.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (! control.isDisposed()) {
										if (fWizardContext.fContributor == null) {
											setDescription(Messages.RoleCastWizardPage_20); 
										} else {
											setDescription(NLS.bind(Messages.RoleCastWizardPage_21, fWizardContext.fContributor.getName())); 
										}
										updateStatus();
									}
								}
							});
						}
					} catch (TeamRepositoryException e) {
						// Wrapped so the checked repository exception can leave the runnable; the
						// message of its cause is shown below.
						throw new InvocationTargetException(e);
					}
				}
				
			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause.getMessage() != null) {
				setErrorMessage(NLS.bind(Messages.RoleCastWizardPage_22, cause.getMessage())); 
			} else {
				setErrorMessage(Messages.RoleCastWizardPage_23); 
			}
		} catch (InterruptedException e) {
			setErrorMessage(Messages.RoleCastWizardPage_24); 
		}
	}

	/**
	 * Copies the assigned roles into the context, so later changes to the page's list do not alter
	 * what the context holds. The page counts as complete when the context has a list or when a
	 * previous page exists.
	 */
	private void updateStatus() {
		ArrayList assigned = null;
		if (fAssignedRoles != null) {
			assigned = new ArrayList(fAssignedRoles);
		}
		fWizardContext.fAssignedRoles = assigned;
		setPageComplete(fWizardContext.fAssignedRoles != null || getPreviousPage() != null);
	}

	/**
	 * Moves each selected role back to the end of the available list, which the viewer still shows
	 * sorted by id, and removes the first equal entry from the assigned list. An empty selection
	 * changes nothing.
	 */
	public void removeAssignedRole(ISelection selection) {
		
		if (selection.isEmpty())
			return;
		
		IStructuredSelection ss = (IStructuredSelection) selection;
		
		for (Iterator e = ss.iterator(); e.hasNext();) {
			IRole role = (IRole) e.next();
			
			fAvailableRoles.add(role);
			fAvailableRolesViewer.refresh();

			fAssignedRoles.remove(role);
			fAssignedRolesViewer.refresh();
			updateStatus();
		}
	}
	
	@Override
	public void dispose() {
	
		// Frees the bold note font. The label providers hold their own resource managers and
		// release them when they are disposed.
		fResourceManager.dispose();
		
		super.dispose();
	}
}
