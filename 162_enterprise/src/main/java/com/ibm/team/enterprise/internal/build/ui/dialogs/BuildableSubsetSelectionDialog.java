package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.enterprise.buildablesubset.client.ClientFactory;
import com.ibm.team.enterprise.buildablesubset.client.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildableFilesNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.internal.watson.DefaultElementComparator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

/**
 * A dialog class that prompts the user for the following items required to
 * create a buildable subset:
 * <ul>
 * <li> an ID for the buildable subset
 * <li> a description of the buildable subset
 * <li> A list of files that define the boundaries of the buildable subset
 * </ul>
 * 
 * The dialog can also be used to edit an existing buildable subset.  In this case,
 * the dialog pre-loads its data fields with the data of the existing subset.
 */
public class BuildableSubsetSelectionDialog extends CheckedTreeSelectionDialog {

	/*
	 * Private implementation data instance variables
	 */
	private ITeamRepository teamRepo;
	private String selectionSlug;
	private boolean fIsEdit;
	
	private boolean initRunning = false;
	
	/*
	 * Data instance variables holding information about the subset
	 */
	private ViewerFilter filter;
	private IBuildableSubset subset;
	private String subsetLabel;
	private String resultSlug = null;
	
	/*
     * Widget variables
     */
    private Text idText;
    private Text descText;
    private ProgressBar initializationBar;

    /*
     * Holding place for existing buildable subset labels
     */
    private List<String> validSubsets;	
	
	/*
	 * Data instance variables related to the check box tree viewer
	 */
	private BuildableFilesNode rootNode;
	private IWorkspaceHandle wsHandle;
		
	/**
	 * Constructor that initializes the dialog   
	 * A convenience constructor suitable for an "add" operation.
	 * @param parentShell the shell parent of the dialog
	 * @param repo the team repository connected to the service.
	 * @param wsHandle the workspace handle containing the buildable files
	 * @throws TeamRepositoryException
	 */
	public BuildableSubsetSelectionDialog(Shell parentShell, ITeamRepository repo, IWorkspaceHandle wsHandle) throws TeamRepositoryException {
		// With a null slug the dialog is in add mode, and the ID is validated.
		this(parentShell, repo, wsHandle, null, null, null, null);
	}
	
	/**
	 * Constructor that initializes the dialog.
	 * If a subset slug is given, the dialog edits that buildable subset.
	 * 
	 * @param parentShell the shell parent of the dialog
	 * @param repo the team repository connected to the service.
	 * @param wsHandle the workspace handle containing the buildable files
	 * @param subsetSlug the slug of the buildable subset to edit.  Can be null.
	 * @param subsetSet existing buildable subset labels
	 * 
	 * @throws TeamRepositoryException
	 */
	public BuildableSubsetSelectionDialog(Shell parentShell, ITeamRepository repo, IWorkspaceHandle wsHandle, String subsetSlug, Set<String> subsetSet) throws TeamRepositoryException {
		this(parentShell, repo, wsHandle, null, null, subsetSlug, subsetSet);
	}
	
	/**
	 * Constructor that initializes the dialog
	 * from a given buildable subset.
	 * 
	 * @param parentShell the shell parent of the dialog
	 * @param repo the team repository connected to the service.
	 * @param wsHandle the workspace handle containing the buildable files
	 * @param subset the buildable subset used to initialize the dialog
	 * @param subsetSlug the slug of the buildable subset to edit.  Can be null.
	 * @param subsetSet existing buildable subset labels
	 * 
	 * @throws TeamRepositoryException
	 */
	public BuildableSubsetSelectionDialog(Shell parentShell, ITeamRepository repo, IWorkspaceHandle wsHandle, IBuildableSubset subset, String subsetSlug, Set<String> subsetSet) throws TeamRepositoryException {
		this(parentShell, repo, wsHandle, subset, null, subsetSlug, subsetSet);
	}
	
	/**
	 * Constructor that initializes the dialog.
	 * 
	 * @param parentShell the shell parent of the dialog
	 * @param repo the team repository connected to the service.
	 * @param wsHandle the workspace handle containing the buildable files
	 * @param subset a buildable subset used to initialize the dialog.  Can be null.
	 * @param filter a filter for the tree viewer.  Can be null.
	 * @param subsetSlug the slug of the buildable subset to edit.  Can be null.
	 * @param subsetSet existing buildable subset labels
	 * @throws TeamRepositoryException
	 */
	public BuildableSubsetSelectionDialog(Shell parentShell, ITeamRepository repo, IWorkspaceHandle wsHandle, IBuildableSubset subset, ViewerFilter filter, String subsetSlug, Set<String> subsetSet) throws TeamRepositoryException {
        super(parentShell, new BuildableSubsetLabelProvider(), new BuildableSubsetContentProvider());

        // Initialization
        teamRepo = repo;
        selectionSlug = subsetSlug;
        // Edit mode is on only when a slug is given. It locks the ID field and skips ID
        // validation.
        if (selectionSlug != null)
        {
        	fIsEdit = true;
        }
        this.filter = filter;
        
        // Set title and description
        setTitle(Messages.BuildableSubsetSelectionDialog_DIALOG_TITLE);
        setMessage(Messages.BuildableSubsetSelectionDialog_DIALOG_DESCRIPTION);
        
        // Turn on multi-folder selection in container mode
        setContainerMode(true);
        
        // initialize private implementation data instance variables
       	initSubsetData(repo, wsHandle, subset);
       	this.wsHandle = wsHandle;
        // Placeholder input until the background load supplies rootNode.
        setInput(new String[]{Messages.BuildableSubsetSelectionDialog_PENDING});
        
        // Check to see if existing subset labels were given
        if (subsetSet != null)
        {
        	// Make a copy of the existing subset labels
        	this.validSubsets = new ArrayList<String>();
        	// The labels are copied, so later changes to the caller's set do not affect the
        	// duplicate check.
        	this.validSubsets.addAll(subsetSet);        	
        }
        
        // Initialize other implementation data
        subsetLabel = null;
    }
   
    /**
     * init the private implementation data related to the subset
     * 
     */
    private void initSubsetData(ITeamRepository repo, IWorkspaceHandle handle, IBuildableSubset seedSubset)
    {
    	// Initialize private implementation data variables
    	subset = ((seedSubset == null) ? new BuildableSubset() : seedSubset);
        
        // Set the workspace UUID of the buildable subset from the UUID of the workspace
        subset.setWorkspaceUUID(handle.getItemId().getUuidValue());
    }
    
    /**
     * initialize the private implementation data related to the list of buildable files
     * @param repo
     * @param wsHandle
     */
    private void initBuildableFiles(ITeamRepository repo, IWorkspaceHandle wsHandle)
    {
    	try{
	        BuildUtils bu = new BuildUtils();
	        rootNode = bu.createBuildableFilesTree(repo, wsHandle, new NullProgressMonitor());

	        // Validate the rootNode
	        if (rootNode != null)
	        {
	        	rootNode.hasErrors();
	        }
    	} catch (TeamRepositoryException tre)
    	{
    		tre.printStackTrace();
    	}
    }
    

    /**
     * Populate the data in the dialog if the associated buildable
     * exists
     * 
     * @param repo repository used to communicate with server
     * @param subsetSlug the buildable subset slug
     */
    private void populateDialogData(ITeamRepository repo, String subsetSlug)
    {
       	CheckboxTreeViewer viewer = getTreeViewer();

    	try {
	    	if (subsetSlug != null)
	        {
	        	// Get the Buildable Subset client
	    		viewer.expandAll();
	        	IBuildableSubsetClient subsetClient = ClientFactory.getBuildableSubsetClient(repo);
	        	
	        	// Retrieve the buildable subset using its slug
	        	IBuildableSubset subset = subsetClient.getBuildableSubset(subsetSlug);
	        	viewer.collapseAll();


	           	// Initialize the label and the text widgets
	            String subsetLabel = subset.getLabel();
	            String subsetDescription = subset.getDescription();
	            
	            // A null label or description is shown as an empty field.
	            idText.setText((subsetLabel == null) ? "" : subsetLabel);
                descText.setText((subsetDescription == null) ? "" : subsetDescription);
	        	           	
	           	// Check off the files in the check box tree
	           	List<IBuildableFileDesc> subsetFiles = subset.getBuildableFileDescs();
	           	
	           	List<BuildableFilesNode> subsetNodes = new ArrayList<BuildableFilesNode>();
	           	Iterator<IBuildableFileDesc> iter = subsetFiles.iterator();
	           	while (iter.hasNext())
	           	{
	           		IBuildableFileDesc desc = iter.next();
	           		// Each saved file becomes a fresh leaf node. The custom comparer lets it stand
	           		// for the matching node already in the tree.
	           		BuildableFilesNode potentialNode = BuildableFilesNode.createLeafNode(subset.getLabel(), desc.getFileItemId(), desc.getComponentId());
	           		subsetNodes.add(potentialNode);     
	           		// Reveal each node so the files of the subset are shown in the tree when it
	           		// opens.
	           		viewer.reveal(potentialNode);

	           	}
	           	// Also record the nodes as initial selections, so getResult() matches the checks
	           	// if the user changes nothing.
	           	setInitialSelections(subsetNodes.toArray());
	           	viewer.setCheckedElements(subsetNodes.toArray());
	           
	        }
    	} catch (TeamRepositoryException tre)
    	{
    		tre.printStackTrace();
    	}

    }
            
    /**
     * Create the dialog area
     */
    protected Control createDialogArea(Composite parent) {
    	// Set context sensitive help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,getContextHelpId());

        // Set the ViewerFilter if available
        if (filter != null) {
            addFilter(filter);
        }
        
        Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

        GridLayout mainLayout = new GridLayout();
        mainComposite.setLayout(mainLayout);

        // Create local instance variables for each item in the name composite
        Composite nameComposite = new Composite(mainComposite, SWT.NONE);
        nameComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

        // Using the local instance variables, construct the widgets 
        createIDWidgets(nameComposite);

        // Add the tree widget
       	super.createDialogArea(mainComposite);
       	
    	// Set up the tree viewer
        getTreeViewer().setComparer(new IElementComparer()
        {
			// Nodes rebuilt from a saved subset are new objects, so the viewer matches them to
			// tree nodes by ID. Two nodes are equal when their file item IDs and component IDs
			// both match, ignoring case. If either file ID or either component ID is null, the
			// default comparator decides. Mismatched non-null IDs fall through to the default
			// comparator below.
			public boolean equals(Object one, Object two) {
				if (one instanceof BuildableFilesNode && two instanceof BuildableFilesNode)
				{
					BuildableFilesNode fileOne = (BuildableFilesNode)one;
					BuildableFilesNode fileTwo = (BuildableFilesNode)two;
					String fileIdOne = fileOne.getFileItemId();
					String fileIdTwo = fileTwo.getFileItemId();
					if ((fileIdOne != null) && (fileIdTwo != null)) 
					{
						if (fileIdOne.equalsIgnoreCase(fileIdTwo))
						{
							String componentIdOne = fileOne.getComponentId();
							String componentIdTwo = fileTwo.getComponentId();
							if ((componentIdOne != null) && (componentIdTwo != null))
							{
								if (componentIdOne.equalsIgnoreCase(componentIdTwo))
								{
									return true;
								}
							}
							else
							{
								if (DefaultElementComparator.getComparator().compare(one, two) == 0) 
								{
									return true;
								} else 
								{
									return false;
								}
							}
						} 		 
						
					} else
					{
						if (DefaultElementComparator.getComparator().compare(one, two) == 0) 
						{
							return true;
						} else 
						{
							return false;
						}						
					}
				}
	              
	            if (DefaultElementComparator.getComparator().compare(one, two) == 0) 
	            {
	                return true;
	            } else 
	            {
	                return false;
	            }
			}

			// Every element gets the same hash, so any two elements this comparer calls equal also
			// hash alike, even when they are different instances.
			public int hashCode(Object element) {
				return DefaultElementComparator.getComparator().hashCode();
			}        	
        });

        initializationBar = new ProgressBar(mainComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
        initializationBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));        

        // Loading the buildable files can be slow, so it runs off the UI thread while the
        // indeterminate bar shows. The tree keeps the pending placeholder input until the load
        // posts its result back.
        InitBuildFilesLongOp longOp = new InitBuildFilesLongOp(this.getParentShell().getDisplay(), teamRepo, wsHandle, initializationBar);
        longOp.start();
        return mainComposite;
    }

	private String getContextHelpId() {
		return "com.ibm.team.build.ui.dialog_buildablesubset"; //$NON-NLS-N$
	}

    /**
     * Performs the long operation of initializing the dialog in the background
     *
     */
    private class InitBuildFilesLongOp extends Thread {
    	private Display disp;
    	private ProgressBar pBar;
    	private ITeamRepository repository;
    	private IWorkspaceHandle workspaceHandle;
    	
    	
     	public InitBuildFilesLongOp(Display display, ITeamRepository tRepo, IWorkspaceHandle wHandle, ProgressBar bar) {
    		 disp = display;
    		 pBar = bar;
    		 repository = tRepo;
    		 workspaceHandle = wHandle;
    	 }
    	
    	public void run()
    	{
    		// initThread loads the files and sets the loading flag; subThread only posts the UI
    		// update.
    		Thread initThread = new Thread(new Runnable() {
  			
    			public void run()
    			{
    				setInitRunning(true);
    	    		// Get the list of the buildable files
    				initBuildableFiles(repository, workspaceHandle);	
    				Thread subThread = new Thread(new Runnable() {
  			

    	    			public void run()
    	    			{
    	    	    		// SWT widgets may only be touched on the display thread, so every
    	    	    		// viewer and dialog update is posted through asyncExec.
    	    	    		disp.asyncExec(new Runnable() {
    	    	    			public void run() {
    	    	    				CheckboxTreeViewer viewer = getTreeViewer();
    	    	    				// The dialog may have been closed before loading finished. In
    	    	    				// that case the tree is disposed and nothing is updated.
    	    	    				if ((viewer != null) && (!viewer.getTree().isDisposed()))
    	    	    				{
    		    	    				viewer.setInput(rootNode);
    		    	    				setInput(rootNode);

    		    	    				// Remove the progress bar
    		    	    				pBar.setVisible(false);

    		    	    				// populate the information on the dialog
    		    	    				populateDialogData(repository, selectionSlug);

    		    	    				// Refresh the tree viewer so that the check marks will be updated
    		    	    				viewer.refresh(rootNode, true);
    		    	    				
    		    	    				// This must be cleared before validate() runs. While it is
    		    	    				// set, validate() returns an error with a blank message,
    		    	    				// which keeps OK disabled.
    		    	    				setInitRunning(false);
    		    	    				
    		    	    				updateStatus(validate());
    	    	    				}
    	    	    			}
    	    	    		});					
    	    			}
    	    		});
    	    		subThread.start();
    			}    	    			
    		});
    		initThread.start();; 
    	}
    }

    /**
     * Create the composite that contains the ID and description fields
     *
     */
    private void createIDWidgets(Composite parent) {
    	// Set up the layout
    	GridLayout nameLayout = new GridLayout();
        nameLayout.numColumns = 2;
        parent.setLayout(nameLayout);
        
    	// Create the ID label and fill it with text
    	Label idLabel = new Label(parent, SWT.NONE);
        idLabel.setText(Messages.BuildableSubsetSelectionDialog_ID);
        idLabel.setLayoutData(new GridData());

        // Create the ID text widget
        idText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        idText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        // Pre-filled from a seeded subset's label. The listener keeps the subset label equal to
        // the field text.
        idText.setText((subset.getLabel() == null) ? "" : subset.getLabel());
        idText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				subset.setLabel(idText.getText());		
				updateStatus(validate());		
			}
        });        
        // The ID identifies the existing subset being edited, so it cannot be changed.
        if (selectionSlug != null)
        {
        	idText.setEnabled(false);
        }
        
    	// Create the description label and fill it with text
    	Label descLabel = new Label(parent, SWT.NONE);
        descLabel.setText(Messages.BuildableSubsetSelectionDialog_DESCRIPTION);
        descLabel.setLayoutData(new GridData());

        // Create the description text widget
        descText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        descText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        descText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				subset.setDescription(descText.getText());
				updateStatus(validate());
			}
        });
                
    }

    public IBuildableSubset getBuildableSubset()
    {
    	return subset;
    }
    
    public String getBuildableSubsetLabel()
    {
    	// Reads the widget, so it must be called before the dialog's controls are disposed.
    	return idText.getText();
    }
    
    /**
     * Null until OK has been pressed.
     */
    public String getSubsetLabel()
    {
    	return subsetLabel;
    }
    
    public String getResultSlug()
    {
    	return resultSlug;
    }
    
    public void setInitRunning(boolean newValue)
    {
    	initRunning = newValue;
    }
    
    private void setResultSlug(String newSlug)
    {
    	resultSlug = newSlug;
    }
    
    @Override
    protected void okPressed() {
    	// super.okPressed() fills getResult() with the checked elements, and everything below
    	// reads that result.
    	super.okPressed();
      	
    	// Add the checked nodes within the CheckedTreeViewer to the lists
        ArrayList<IBuildableFileDesc> fileItemList = new ArrayList<IBuildableFileDesc>();
    	
        Object[] checkedElements = getResult();
        BuildableFilesNode elementNode = null;
        for (Object element : checkedElements) {
	        if (element instanceof BuildableFilesNode) {
		        elementNode = (BuildableFilesNode) element;
		        int nodeType = elementNode.getNodeType();
        			        
		        // Only leaf nodes (files) are saved
		        if (nodeType == 1) {
		        	IBuildableFileDesc elementId = new BuildableFileDesc(elementNode.getComponentId(), elementNode.getFileItemId());
		        	fileItemList.add(elementId);
	            }
	        }    
	    }   
        
		// Save the list of files defining the boundary of the buildable subset
		subset.setBuildableFileDescs(fileItemList);
		
	    try {
			IRunnableWithProgress createOp = new IRunnableWithProgress() {
		
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException { 
			    	IBuildableSubset result = getBuildableSubset();
			    	IBuildableSubsetClient subsetClient;
			    	subsetClient = ClientFactory.getBuildableSubsetClient(teamRepo);
			    	setResultSlug(result.getNewSlug());
			    	
		    		try {
		    			// If no subset exists under the slug it is created; otherwise the existing
		    			// one is updated in place.
		    			if (subsetClient.getBuildableSubset(getResultSlug()) == null)
		    			{
		    				subsetClient.createBuildableSubset(result);
		    			} else {
		    				subsetClient.updateBuildableSubset(getResultSlug(), result);
		    			} 		    			
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
			};
			
			ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
			// Forked so the server calls run off the UI thread. It is not cancelable, so the save
			// always runs to the end.
			progress.run(true  /*fork*/, false /*cancelable*/, createOp);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Set only here, so getSubsetLabel() stays null unless OK was pressed.
		subsetLabel = subset.getLabel();
	}
	
	@Override
	protected void updateOKStatus() {
		// Runs after super, so this dialog's own status replaces the one set by the base class.
		super.updateOKStatus();
		updateStatus(validate());
	}

    /**
     * Compute the dialog status, reporting an error or warning
     * if there is one
     */
    private IStatus validate() {
    	IStatus dialogStatus = null;
        
    	// While the buildable files are still loading, report an error without a message
    	if (initRunning)
    	{
    		// While loading, report an error with an empty message. This blocks OK without showing
    		// text to the user.
    		return (dialogStatus != null) ? dialogStatus : new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", IStatus.ERROR, "", null); //$NON-NLS-N$ //$NON-NLS-N$	

    	}
    	
    	// In edit mode the ID cannot change, so both the ID checks and the language definition
    	// warning are skipped.
    	if (!fIsEdit)
    	{
	        // Validate the ID text box
	    	if ((idText != null) && (!idText.isDisposed()))
	        {
	        	String subsetID = idText.getText();
	        	// The checks run in order: empty, space, slash, URI syntax, duplicate. Only a
	        	// plain space character is rejected.
	        	if (subsetID.equalsIgnoreCase("")) //$NON-NLS-N$
	        	{
	        		dialogStatus = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", IStatus.ERROR, Messages.BuildableSubsetSelectionDialog_ERROR_NOID, null); //$NLS-N$
	        	} else 
	        	{
	        		// Check to see if there are white spaces
	        		if (subsetID.indexOf(" ") != -1)
	        		{
	        			dialogStatus = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", IStatus.ERROR, Messages.BuildableSubsetSelectionDialog_ERROR_WHITESPACE, null); //$NLS-N$        			
	        		} else if (subsetID.indexOf("/") != -1)
	        		{
	        			dialogStatus = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", IStatus.ERROR, Messages.BuildableSubsetSelectionDialog_ERROR_ILLEGAL_CHAR, null); //$NLS-N$        			
	        		} else
	        		{
   					 	try {
   					 		// Check that the ID is valid URI syntax
   					 		new URI(subsetID); 				 	
   					 	} catch (URISyntaxException ex)
				 		{
	        				dialogStatus = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", IStatus.ERROR, Messages.BuildableSubsetSelectionDialog_ERROR_ILLEGAL_SYNTAX, null); //$NLS-N$  
          	    		}
   				 		
   				 		// Check if the ID is a duplicate
   				 		if (validSubsets != null && !validSubsets.isEmpty() && validSubsets.contains(subsetID))
   				 		{
        					dialogStatus = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", IStatus.ERROR, Messages.BuildableSubsetSelectionDialog_ERROR_DUPLICATEID, null); //$NLS-N$ 
   				 		}
	        		}
	        	} 	    		
	        }
	    	    	
	    	// If any of the buildable files is missing a language definition, a warning should be generated
	    	if (rootNode != null && rootNode.hasErrors())
	    	{
	    		if (dialogStatus == null)
	    		{
	    			dialogStatus = new Status(IStatus.WARNING, "com.ibm.team.enterprise.build.ui", IStatus.WARNING, Messages.BuildableSubsetSelectionDialog_WARNING_FILES_MISSING_LANG_DEFS, null); //$NLS-N$
	    		} else
	    		{
	    			// A warning never lowers an existing error. For example, ERROR (4) against
	    			// WARNING (2) stays ERROR, and the two messages are joined with two spaces.
	    			int severity = Math.max(dialogStatus.getSeverity(), IStatus.WARNING);
	    			dialogStatus = new Status(severity, "com.ibm.team.enterprise.build.ui", severity, dialogStatus.getMessage() + "  " + Messages.BuildableSubsetSelectionDialog_WARNING_FILES_MISSING_LANG_DEFS, null); //$NLS-N$
	    		}
    		}
    	}

    	// Nothing found gives OK with an empty message.
    	return (dialogStatus != null) ? dialogStatus : new Status(IStatus.OK, "com.ibm.team.enterprise.build.ui", IStatus.OK, "", null); //$NLS-N$ //$NON-NLS-N$
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
    	Control control = super.createButtonBar(parent);
    	// The OK button is relabeled as a save action, since pressing it writes the subset to the
    	// server.
    	getOkButton().setText(Messages.BuildableSubsetSelectionDialog_DIALOG_BUTTON_SAVE);
    	return control;
    }
}
