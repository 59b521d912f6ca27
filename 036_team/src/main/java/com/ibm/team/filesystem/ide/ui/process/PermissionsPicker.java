/*
 * Shows a resizable dialog in which the user picks permissions for the components of a stream: a
 * component-owner flag, roles per process area in the project's hierarchy, and a list of source
 * workspaces or streams. createDialogArea builds the controls with a pending tree, then queues a
 * repository job that loads the project area, the process hierarchy and the preselected source
 * workspaces. When the job finishes, initViewers runs on the UI thread to fill the tree, apply the
 * merged initial selection, and enable OK and the button that clears all choices. okPressed copies
 * the choices into a Permissions result, which pickPermissions returns only when OK closes the
 * dialog.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.ComponentIdNamePair;
import com.ibm.team.filesystem.common.internal.process.ProcessAreaEntry;
import com.ibm.team.filesystem.ide.ui.internal.util.TableUtil;
import com.ibm.team.filesystem.ide.ui.process.ComponentPermissionsDefinitionBlock.PersistedPermissions;
import com.ibm.team.filesystem.ide.ui.process.PermissionsPickerModel.Node;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PermissionsPicker extends TitleAreaDialog {
	Display display;

    Group componentOwnerGroup;
    Button componentOwnerButton;
    Group roleAssigmentsGroup;
    CheckboxTableViewer roleViewer;
    Group teamAreaGroup;
    TreeViewer teamAreaViewer;
    
    /**
     * Root node of the process-area tree. The loading job writes it off the UI thread, and
     * initViewers, the role and clear handlers and okPressed read it, so it stays null until that
     * job has run.
     */
    volatile Node processHierarchy;
    JobRunner jobRunner = new JobRunner(false);
    
    ITeamRepository repo;
    AbstractProcessAspect aspect;
    IProcessItem processItem;
    IProjectArea projectArea;
    StandardLabelProvider slp;
	/**
	 * Merged preselection built by setInitialSelection. The loading job reads its source workspace
	 * ids and initViewers applies its owner flag and roles, so it has to be set before the dialog
	 * opens.
	 */
	PersistedPermissions initialSelection;
	IWorkspace stream;
   
	// source workspaces
	List<ComponentIdNamePair> componentIdNamePairs; 
	/**
	 * Workspaces or streams the user keeps as sources. It is the direct input of
	 * sourceWorkspacesViewer, so changes show after a refresh, and okPressed hands it to the
	 * result.
	 */
	List<IWorkspace> sourceWorkspaces;
	Group sourceWorkspacesGroup;
    private TableViewer sourceWorkspacesViewer;
	private ViewerComparator sourceWorkspacesComparator;
	private LabelProvider sourceWorkspacesLabelProvider;
	private IStructuredContentProvider sourceWorkspacesContentProvider;
    private Button removeSourceWorkspacesButton;
    private ResourceManager fResources; 
	
    /**
     * Filled by okPressed; it stays empty if the dialog is cancelled.
     */
    Permissions result = new Permissions();
    
    /**
     * Set to true at the end of initViewers, after the loaded data is in the viewers.
     */
    volatile boolean initialized = false;
        
    /**
     * Only stores the arguments and adds the resize style. The stream and component pairs feed the
     * header text, and no repository work happens until createDialogArea.
     */
    public PermissionsPicker(Shell shell, ITeamRepository repo, AbstractProcessAspect aspect, IProcessItem processItem, IWorkspace stream, List<ComponentIdNamePair> componentIdNamePairs) {
        super(shell);
        this.display = shell.getDisplay();
        this.repo = repo;
        this.aspect = aspect;
        this.processItem = processItem;
        this.stream = stream;
        this.componentIdNamePairs = componentIdNamePairs;
        this.sourceWorkspaces = new ArrayList<IWorkspace>();
		setShellStyle(getShellStyle() | SWT.RESIZE);
    }
        
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.PermissionsPicker_0);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        setTitle(Messages.PermissionsPicker_1);
        String message;
        // With exactly one component the message names it; otherwise, including an empty list, it
        // gives the count, so 3 components yield the count form with 3.
        if( componentIdNamePairs.size() == 1 ) {
        	message = NLS.bind(Messages.PermissionsPicker_2, componentIdNamePairs.get(0).getComponentName(), stream.getName());
        } else {
        	message = NLS.bind(Messages.PermissionsPicker_14, Integer.valueOf(componentIdNamePairs.size()),stream.getName());
        }
        setMessage(message);
        return control;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Created first because the source workspace label provider built below fetches its images
        // from it. Passing the parent as owner ties the resources' lifetime to that composite.
        fResources= new LocalResourceManager(JFaceResources.getResources(), parent);
        Composite composite = (Composite) super.createDialogArea(parent);
        
        Composite clientPane = new Composite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(clientPane);
        
        componentOwnerGroup = new Group(clientPane, SWT.NONE);
        componentOwnerGroup.setText(Messages.PermissionsPicker_3);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(componentOwnerGroup);

        Label componentOwnerLabel = new Label(componentOwnerGroup, SWT.NONE);
        componentOwnerLabel.setText(Messages.PermissionsPicker_8);
        GridDataFactory.fillDefaults().applyTo(componentOwnerLabel);
        
        componentOwnerButton = new Button(componentOwnerGroup, SWT.CHECK);
        componentOwnerButton.setText(Messages.PermissionsPicker_3);
        GridDataFactory.fillDefaults().applyTo(componentOwnerButton);

        // The role and source workspace sections are built after the owner group, so they appear
        // below it in the single-column client pane.
        createRoleAssignmentSection(clientPane);
        
        createSourceWorkspacesSection(clientPane);
        
        applyDialogFont(composite);

        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(clientPane);
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(componentOwnerGroup);
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(roleAssigmentsGroup);
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(sourceWorkspacesGroup);

    	// Loading runs as a queued repository job so the dialog opens without waiting. Meanwhile
    	// the tree shows a pending row and OK stays disabled until the job's asyncExec calls
    	// initViewers.
    	jobRunner.enqueue(Messages.PermissionsPicker_7, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// Progress is split as 10 units for fetching the project area, then reset to 100
				// and split 50/50 between the hierarchy and the source workspaces.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				
				   // A team area only holds a handle to its project area, so the full item is
				   // fetched; a project area is used as is. For any other kind of item projectArea
				   // is left as it was.
				   if (processItem instanceof ITeamArea) {
				    	ITeamArea teamArea = (ITeamArea) processItem;
				    	IProjectAreaHandle handle = teamArea.getProjectArea();
				    	projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(handle, 1, progress.newChild(10));
				    } else if (processItem instanceof IProjectArea) {
				    	projectArea = (IProjectArea) processItem;
				    }
				   // Resets the budget so the two 50-unit children below fill it, whether or not
				   // the 10-unit fetch ran.
				   progress.setWorkRemaining(100);
				   // PermissionsPickerModel builds the node tree for the project area under the
				   // aspect; assigning the volatile field publishes it to the UI thread.
				   processHierarchy = PermissionsPickerModel.getProcessHierarchy(aspect, projectArea, progress.newChild(50));

					// Builds handles from the preselected workspace item ids, which are the map
					// keys, so all workspaces are fetched in one call. The names stored in the map
					// are not used here.
					List<IItemHandle> workspaceHandles = new ArrayList<IItemHandle>(initialSelection.uuid2sourceWorkspaceName.size());
					for( String workspaceItemId : initialSelection.uuid2sourceWorkspaceName.keySet()) {
						workspaceHandles.add(IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceItemId), null));
					}
					@SuppressWarnings("unchecked")
					List<IWorkspace> workspaces = repo.itemManager().fetchCompleteItems(workspaceHandles, 1, progress.newChild(50));
					for( IWorkspace workspace : workspaces ) {
						// Entries that come back null are skipped, so sourceWorkspaces holds only
						// workspaces that were actually fetched.
						if( workspace == null ) continue;
						sourceWorkspaces.add(workspace);
					}
					
				    // Viewers may only be touched on the UI thread, so filling them is posted
				    // there once all data is loaded.
				    display.asyncExec(new Runnable() {
						@Override
						public void run() {
							initViewers();
						}
				    });
			}
    	});
        return composite;
    }

    /**
     * Builds a process-area tree beside a role check list. Selecting a tree node shows its roles,
     * and checking roles stores them back on that node.
     */
    private void createRoleAssignmentSection(Composite clientPane) {
        roleAssigmentsGroup = new Group(clientPane, SWT.NONE);
        roleAssigmentsGroup.setText(Messages.PermissionsPicker_4);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(roleAssigmentsGroup);

        // create roles label
        Label roleLabel = new Label(roleAssigmentsGroup, SWT.NONE);
        roleLabel.setText(Messages.PermissionsPicker_9);
        GridDataFactory.fillDefaults().span(1, 2).applyTo(roleLabel);
        
        // create team areas label
        Label selectProcessAreaLabel = new Label(roleAssigmentsGroup, SWT.NONE);
        selectProcessAreaLabel.setText(Messages.PermissionsPicker_12);
        GridDataFactory.fillDefaults().applyTo(selectProcessAreaLabel);
        

        // create hierarchy control
        teamAreaViewer = new TreeViewer(roleAssigmentsGroup, SWT.BORDER);
        // Until the loading job finishes, the tree shows a single pending message.
        initPendingNode(teamAreaViewer);
        GridDataFactory.fillDefaults().hint(-1, convertVerticalDLUsToPixels(40)).grab(true, true).applyTo(teamAreaViewer.getTree());
        
        // create select role label
        Label selectRoleLabel = new Label(roleAssigmentsGroup, SWT.NONE);
        selectRoleLabel.setText(Messages.PermissionsPicker_11);
        GridDataFactory.fillDefaults().applyTo(selectRoleLabel);
        
        // create roles control
        roleViewer = CheckboxTableViewer.newCheckList(roleAssigmentsGroup, SWT.BORDER);
        roleViewer.setContentProvider(new ArrayContentProvider());
        LabelProvider roleLabelProvider = new LabelProvider() {
        	public String getText(Object element) {
        		IRole role = (IRole) element;
        		return ProcessAreaUtil.getRoleLabel(role);
        		
        	}
        };
        roleViewer.setSorter(new ViewerSorter());
        roleViewer.setLabelProvider(roleLabelProvider);
        // Replaces the selected node's selectedRoles with every currently checked role, then
        // refreshes that node so the decorator set up in initViewers appends the new role labels.
        // The check list only has input while a node is selected; see updateUIRoles.
        roleViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				IStructuredSelection ss  = (IStructuredSelection) teamAreaViewer.getSelection();
				Node selectedProcessArea = (Node) ss.getFirstElement();
				
				Object[] checkedElements = roleViewer.getCheckedElements();
				List<IRole> roles = new ArrayList<IRole>();
				for (Object checkedElement : checkedElements) {
					roles.add((IRole) checkedElement);
				}
				selectedProcessArea.selectedRoles = roles;
				teamAreaViewer.refresh(selectedProcessArea);
			}
        });

        GridDataFactory.fillDefaults().hint(-1, convertVerticalDLUsToPixels(40)).grab(true, true).grab(true, true).applyTo(roleViewer.getTable());
    }

    /**
     * Builds a one-column table of source workspaces with Add and Remove buttons beside it.
     * Pressing Delete in the table does the same as Remove.
     */
    private void createSourceWorkspacesSection(Composite clientPane) {
        sourceWorkspacesGroup = new Group(clientPane, SWT.NONE);
        sourceWorkspacesGroup.setText(Messages.PermissionsPicker_SOURCE_WORKSPACES_HEADER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(sourceWorkspacesGroup);

        Label sourceWorkspaceLabel = new Label(sourceWorkspacesGroup, SWT.NONE);
        sourceWorkspaceLabel.setText(Messages.PermissionsPicker_SOURCE_WORKSPACES_LABEL);
        GridDataFactory.fillDefaults().applyTo(sourceWorkspaceLabel);

        Composite composite = new Composite(sourceWorkspacesGroup, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
        
        // create control:
        final Table table= new Table(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        table.setHeaderVisible(false);
        table.setLinesVisible(false);
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.DEL) {
                    doRemoveSourceWorkspace();
                }
            }
        });
        
        TableLayout tableLayout = new TableLayout();
        tableLayout.addColumnData(new ColumnWeightData(100, 200, true));
        table.setLayout(tableLayout);
        new TableColumn(table, SWT.NONE);

        // Sorts by name ignoring case, so alpha comes before Beta.
        sourceWorkspacesComparator = new ViewerComparator() {
            public int compare(Viewer viewer, Object o1, Object o2) {
                return ((IWorkspace) o1).getName().compareToIgnoreCase(((IWorkspace) o2).getName());
            }
        };

        sourceWorkspacesLabelProvider = new LabelProvider() {
            public String getText(Object element) {
                IWorkspace workspace = (IWorkspace) element;
                return workspace.getName();
            }
            public Image getImage(Object element) {
                IWorkspace workspace = (IWorkspace) element;
                // Streams and workspaces get different icons, resolved through fResources.
                final ImageDescriptor imageDesc = workspace.isStream() ? ImagePool.STREAM : ImagePool.WORKSPACE;
				return getImage(imageDesc);
            }

			private Image getImage(ImageDescriptor imageDescriptor) {
				// Returns null when the manager gives back something other than an Image.
				Object o = fResources.get(imageDescriptor);
				if (o instanceof Image)
					return (Image)o;
				return null;
			}
            
        };
        
        sourceWorkspacesContentProvider = new IStructuredContentProvider() {
            public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
            }
            public void dispose() {
            }
            // Only an ArrayList input yields elements, which matches sourceWorkspaces; any other
            // input shows an empty table.
            public Object[] getElements(Object element) {
                if( element instanceof ArrayList<?>) {
                    ArrayList<?> workspaces = (ArrayList<?>) element;
                    return workspaces.toArray(new Object[workspaces.size()]);
                }
                return new Object[0];
            }
        };

        // Enables Remove whenever the list has entries, regardless of what is selected.
        ISelectionChangedListener listener= new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                removeSourceWorkspacesButton.setEnabled(sourceWorkspaces.size() > 0);
            }
        };

        sourceWorkspacesViewer= new TableViewer(table);
        sourceWorkspacesViewer.setLabelProvider(sourceWorkspacesLabelProvider);
        sourceWorkspacesViewer.setContentProvider(sourceWorkspacesContentProvider);
        sourceWorkspacesViewer.setComparator(sourceWorkspacesComparator);
        sourceWorkspacesViewer.addSelectionChangedListener(listener);
        sourceWorkspacesViewer.setInput(sourceWorkspaces);
        
        GridDataFactory.fillDefaults().grab(true, false).span(1, 3).hint(-1, -1).applyTo(table);

        createPushButton(composite, Messages.PermissionsPicker_SOURCE_WORKSPACES_ADD, new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
                doAddSourceWorkspace();
            }
        });
        removeSourceWorkspacesButton = createPushButton(composite, Messages.PermissionsPicker_SOURCE_WORKSPACES_REMOVE, new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
                doRemoveSourceWorkspace();
            }
        });
        // Starts disabled for an empty list; the selection listener above updates it later.
        removeSourceWorkspacesButton.setEnabled(sourceWorkspaces.size() > 0);
    }

    /**
     * Creates a push button whose width hint is the larger of its preferred width and the platform
     * minimum, so a short label still gets a standard-sized button.
     */
    private Button createPushButton(Composite parent, String text, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(listener);
        int minX = Math.max(button.computeSize(-1, -1, true ).x, LayoutConstants.getMinButtonSize().x);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, -1).applyTo(button);
        return button;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Adds a button that clears every choice: the owner flag, the roles stored on every node,
        // the role checks and the source workspace list. It and OK start disabled because both use
        // processHierarchy, which is null until initViewers enables them.
        createButton(parent, IDialogConstants.CLIENT_ID, Messages.PermissionsPicker_6, false);
        Button button = getButton(IDialogConstants.CLIENT_ID);
		button.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				componentOwnerButton.setSelection(false);
    			PermissionsPickerModel.clearSelectedRoles(processHierarchy);
				roleViewer.setAllChecked(false);
				teamAreaViewer.refresh();
				roleViewer.refresh();
				sourceWorkspaces.clear();
				sourceWorkspacesViewer.refresh();
			}
		});
		button.setEnabled(false);
		
		super.createButtonsForButtonBar(parent);
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(false);
    }

    @Override
    protected void okPressed() {
    	// Copies the owner flag, the roles and paths that PermissionsPickerModel gathers from the
    	// hierarchy, and the source workspaces into result before closing. As a result,
    	// getSelectedPermissions reflects the dialog only after OK.
    	result.componentOwner = componentOwnerButton.getSelection();
        PermissionsPickerModel.setRolesAndPaths(processHierarchy, result);
        result.setSourceWorkspaces(sourceWorkspaces);
        super.okPressed();
    }

    /**
     * Called on each tree selection change. It shows the selected node's available roles and
     * checks those already stored on it; with no selection the role list is emptied.
     */
    void updateUIRoles() {
    	Node selectedProcessArea = (Node) ((IStructuredSelection) teamAreaViewer.getSelection()).getFirstElement();
    	if( null == selectedProcessArea) { 
    		roleViewer.setInput(null);
    		return;
    	}
    	// Roles are passed as arrays because the list uses an ArrayContentProvider.
    	roleViewer.setInput(selectedProcessArea.roles.toArray());
    	roleViewer.setCheckedElements(selectedProcessArea.selectedRoles.toArray());
    }


	/**
	 * Shows a one-row placeholder; DefaultTreeContentProvider lists the array input as roots and
	 * reports no children.
	 */
	void initPendingNode(TreeViewer teamAreaViewer) {
    	teamAreaViewer.setContentProvider(new DefaultTreeContentProvider());
    	teamAreaViewer.setInput(new Object[] { Messages.PermissionsPicker_16 });
	}
	
	void initViewers() {
		// Clears the placeholder input before switching to the real content provider.
		teamAreaViewer.setInput(null);
		// The dialog itself is the invisible input, and its only root is processHierarchy. Below
		// that, children come from each node's children list.
		ITreeContentProvider contentProvider = new ITreeContentProvider() {
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
			}
			public void dispose() {
			}
			public Object[] getElements(Object element) {
                if( element == PermissionsPicker.this ) return new Object[] { processHierarchy };
                Node node = (Node) element;
                return node.children.toArray();
			}
			public boolean hasChildren(Object element) {
				if ( element == PermissionsPicker.this ) return true;
                Node node = (Node) element;
                return ! node.children.isEmpty();
			}
			public Object getParent(Object element) {
                if( element == PermissionsPicker.this ) return null;
				Node node = (Node) element;
                return (node.parent != null ) ? node.parent: this;
			}
            // Tree children and top-level elements are resolved by the same code.
            public Object[] getChildren(Object arg0) {
                return getElements(arg0);
            }
		};
		teamAreaViewer.setContentProvider(contentProvider);
		slp = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		// Project areas show their own name. Every other element is labelled, and every node gets
		// its image, through the shared StandardLabelProvider.
		LabelProvider labelProvider = new LabelProvider() {
			public String getText(Object element) {
				Node node = (Node) element;
				if (node.element instanceof IProjectArea) {
					return ((IProjectArea) node.element).getName();
				}
				return slp.getText(node.element);
			}
			public Image getImage(Object element) {
				Node node = (Node) element;
				return slp.getImage(node.element);
			}
		};
		// Appends the labels of the node's selected roles to its text: roles Dev and Lead become
		// one comma-joined string passed through PermissionsPicker_13. Nodes with null or no roles
		// keep their text, and images are never decorated.
		LabelDecorator labelDecorator = new LabelDecorator() {
			public String decorateText(String text, Object element) {
				Node node = (Node) element;
				Collection<IRole> roles = node.selectedRoles;
				if (null != roles && !roles.isEmpty()) {
					List<String> roleLabels = new ArrayList<String>();
					for (IRole role : roles) {
						roleLabels.add(ProcessAreaUtil.getRoleLabel(role));
					}
					final String decoration = TableUtil.group(roleLabels, ", ", true); //$NON-NLS-1$
					text += NLS.bind(Messages.PermissionsPicker_13, decoration);
				}
				return text;
			}
            public String decorateText(String paramString, Object paramObject, IDecorationContext paramIDecorationContext) {
                return decorateText(paramString, paramObject);
            }
            // Returning false means no property change redraws a label on its own; the role
            // handler refreshes the affected node directly instead.
            public boolean isLabelProperty(Object paramObject, String paramString) { return false; }
            public void addListener(ILabelProviderListener paramILabelProviderListener) {}
            public boolean prepareDecoration(Object paramObject, String paramString, IDecorationContext paramIDecorationContext) { return true; }
            public Image decorateImage(Image paramImage, Object paramObject) { return null; }
            public Image decorateImage(Image paramImage, Object paramObject, IDecorationContext paramIDecorationContext) { return null; }
            public void dispose() {}
            public void removeListener(ILabelProviderListener paramILabelProviderListener) {}
		};

		teamAreaViewer.setLabelProvider(new DecoratingLabelProvider(labelProvider, labelDecorator));
		teamAreaViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				updateUIRoles();
			}
		});
        // The input is set before the root is selected, since selection needs the root in the
        // tree. Selecting it also runs updateUIRoles through the listener added above.
        teamAreaViewer.setInput(this);
        teamAreaViewer.expandAll();
        componentOwnerButton.setSelection(initialSelection.componentOwner);
        teamAreaViewer.setSelection(new StructuredSelection(processHierarchy));
		teamAreaViewer.setSorter(new ViewerSorter());
		// Applies the merged initial roles to the hierarchy nodes. The following refreshes redraw
		// the tree labels with their role decorations and show the source workspaces the job
		// loaded.
		PermissionsPickerModel.applyPreselection(processHierarchy, initialSelection);
		teamAreaViewer.refresh();
		sourceWorkspacesViewer.refresh();
		initialized = true;
		// Only now do the clear and OK buttons become usable, since both need processHierarchy.
		getButton(IDialogConstants.CLIENT_ID).setEnabled(true);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}   

    /**
     * Content provider for the pending placeholder: array elements become flat roots with no
     * children and no parent.
     */
    class DefaultTreeContentProvider extends ArrayContentProvider implements ITreeContentProvider {
        public Object[] getChildren(Object parent) {
            return null;
        }
        public Object getParent(Object element) {
            return null;
        }
        public boolean hasChildren(Object element) {
            return false;
        }
    }

    /**
     * Result of the dialog, keyed by item id. Each process area's roles and path are stored under
     * that area's id, and source workspaces under theirs, so storing the same item again replaces
     * the earlier entry.
     */
    static public class Permissions {
        public boolean componentOwner = false;
    	public HashMap<UUID, IProcessArea> uuid2processAreas;
    	public HashMap<UUID, Collection<IRole>> uuid2roles;
        public HashMap<UUID, ProcessAreaPath> uuid2path;
        public HashMap<UUID,IWorkspace> uuid2sourceWorkspaces;

        public Permissions() {
        	uuid2processAreas = new HashMap<UUID, IProcessArea>();
        	uuid2roles = new HashMap<UUID,Collection<IRole>>();
        	uuid2path = new HashMap<UUID,ProcessAreaPath>();
        	uuid2sourceWorkspaces = new HashMap<UUID, IWorkspace>();
        }

		/**
		 * Writes all three maps under the same id, keeping them in step; the roles collection is
		 * stored as passed.
		 */
		public void setRolesAndPath(IProcessArea processArea, Collection<IRole> roles, ProcessAreaPath path) {
			uuid2processAreas.put(processArea.getItemId(), processArea);
			uuid2roles.put(processArea.getItemId(),roles);
			uuid2path.put(processArea.getItemId(), path);
		}

		/**
		 * Workspaces sharing an item id end up as one entry, the last one given.
		 */
		public void setSourceWorkspaces(Collection<IWorkspace> workspaces) {
		    for( IWorkspace workspace: workspaces) {
		        uuid2sourceWorkspaces.put(workspace.getItemId(), workspace);
		    }
		}
		
        /**
         * Returns null for a process area that was never stored.
         */
        public Collection<IRole> getRoles(IProcessArea processArea) {
            return uuid2roles.get(processArea.getItemId());
        }

        /**
         * Returns the map's live values view, not a copy.
         */
        public Collection<IProcessArea> getProcessAreas() {
            return uuid2processAreas.values();
        }

		public ProcessAreaPath getProcessAreaPath(IProcessArea processArea) {
			return uuid2path.get(processArea.getItemId());
		}

        public Collection<IWorkspace> getSourceWorkspaces() {
            return uuid2sourceWorkspaces.values();
        }
    }

	/**
	 * Holds the user's choices only after the dialog closed with OK; otherwise it is the empty
	 * Permissions created with the dialog.
	 */
	public Permissions getSelectedPermissions() {
		return result;
	}
	
	/**
	 * Merges several persisted permissions into one preselection. The owner flag is set if any
	 * input has it, role ids are unioned per process area entry, and source workspace maps are
	 * combined, with later ones winning for the same id. For example, {A: r1} and {A: r2, B: r3}
	 * merge to {A: r1 r2, B: r3}.
	 */
	public void setInitialSelection(Collection<PersistedPermissions> permissions) {
		this.initialSelection = new PersistedPermissions();
		for (PersistedPermissions initialPermissions : permissions) {
			if (initialPermissions.componentOwner)
				initialSelection.componentOwner = true;
			for (ProcessAreaEntry entry : initialPermissions.processAreaToRoles.keySet()) {
				Set<String> roleIds = initialSelection.processAreaToRoles
						.get(entry);
				if (null == roleIds) {
					roleIds = new HashSet<String>();
					initialSelection.processAreaToRoles.put(entry, roleIds);
				}
				roleIds.addAll(initialPermissions.processAreaToRoles.get(entry));
			}
			initialSelection.uuid2sourceWorkspaceName.putAll(initialPermissions.uuid2sourceWorkspaceName);
		}
	}

    /**
     * Opens the workspace and stream picker and adds each picked item unless one with the same
     * item id is already listed. Cancelling or picking nothing changes nothing.
     */
    private void doAddSourceWorkspace() {
    	final AbstractPlaceWrapper[] pwList = WorkspaceAndStreamSelectionDialog.getWorkspacesOrStreams(getShell(), repo, null);
        if ((pwList == null) || (pwList.length == 0)) {
            return;
        }
        for( AbstractPlaceWrapper pw: pwList ) {
	    	boolean found=false;
	        IWorkspace selectedWorkspace = pw.getWorkspace();
	    	
	        for( IWorkspace sourceWorkspace: sourceWorkspaces) {
	    	    if( selectedWorkspace.sameItemId(sourceWorkspace) ) {
	    	        found = true;
	    	        break;
	    	    }
	    	}
	    	if( !found ) {
	    		sourceWorkspaces.add(selectedWorkspace);
	    	}
	    }
    	sourceWorkspacesViewer.refresh();
    }

    
	/**
	 * Removes the table's selected workspaces from the list by item id, then selects a nearby row
	 * so a row stays selected after the removal.
	 */
	private void doRemoveSourceWorkspace() {
	    List<IWorkspace> selectedWorkspaces = new ArrayList<IWorkspace>();
		ISelection selection = sourceWorkspacesViewer.getSelection();

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strucSelection = (IStructuredSelection)selection;
	
			Iterator iter = strucSelection.iterator();
			while (iter.hasNext()) {
				Object element = iter.next();
				if (element instanceof IWorkspace) {
					selectedWorkspaces.add((IWorkspace)element);
				}
			}
		}
		
		if(selectedWorkspaces.isEmpty()) {
			return;
		}
		
		// Breaking right after remove leaves the inner loop before the modified list's iterator is
		// used again, which would otherwise throw ConcurrentModificationException.
		for (IWorkspace sourceWorkspace : selectedWorkspaces) {
			for( IWorkspace selectedWorkspace : sourceWorkspaces) {
	    	    if( sourceWorkspace.sameItemId(selectedWorkspace) ) {
	    	    	sourceWorkspaces.remove(selectedWorkspace);
	    	        break;
	    	    }
			}
		}
		
		// The table still shows the old rows here because refresh has not run yet, so the indices
		// and count describe the state before removal.
		Table table= sourceWorkspacesViewer.getTable();
		final int[] selectionIndices= table.getSelectionIndices();
		if (selectionIndices.length > 0)	{
			// The new selection is the lowest removed index, capped at the last remaining row.
			// With 5 rows and rows 1 and 3 selected: 5-2-1 = 2, lowered to 1, so after the refresh
			// the row now at 1 is selected. Removing all 3 of 3 rows gives -1 and no selection.
			int newIndex= table.getItemCount() - selectionIndices.length - 1;
			for (int i= 0; i < selectionIndices.length; i++) {
				if (selectionIndices[i] < newIndex) {
					newIndex= selectionIndices[i];
				}
			}
			sourceWorkspacesViewer.refresh();
			
			if (newIndex > -1 && newIndex <= table.getItemCount()) {
				Object data= table.getItem(newIndex).getData();
				StructuredSelection newSelection= new StructuredSelection(data);
				sourceWorkspacesViewer.setSelection(newSelection);
			}
		}
	}
	
	/**
	 * Opens the Permission Picker dialog and returns the Picked Permissions.
	 * @param shell
	 * @param repo
	 * @param aspect
	 * @param processItem
	 * @param stream
	 * @param componentIdNamePairs
	 * @param permissions
	 * @return the selected Permissions, null if dialog was canceled.
	 */
	public static Permissions pickPermissions(Shell shell,
			ITeamRepository repo, AbstractProcessAspect aspect,
			IProcessItem processItem, IWorkspace stream,
			List<ComponentIdNamePair> componentIdNamePairs,
			Collection<PersistedPermissions> permissions) {
		// Sets the initial selection before open, which blocks until the dialog closes, so the
		// loading job and initViewers can use it.
		PermissionsPicker picker = new PermissionsPicker(shell, repo, aspect, processItem, stream, componentIdNamePairs);
		if(null != permissions) picker.setInitialSelection(permissions);
	    return picker.open() == Window.OK ? picker.getSelectedPermissions(): null;
	}
}
