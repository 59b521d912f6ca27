/*
 * Provides a form editor for one build engine item, with a header row for the engine ID and
 * process area and one form page per configuration element that has a registered element editor.
 * init wraps the input's engine in a working copy, and that single fBuildEngine object is shared
 * by the header listeners, every page and the save path. refreshBuildItem(monitor) fetches the
 * supported definitions, their project area names, the status record and the process area into
 * cache fields, and handleRefreshComplete pushes that cached state into the header and adds or
 * removes pages to match the engine's configuration elements. After performSave the new working
 * copy is handed back to every page, and isDirty combines the editor's own flag with each page's
 * flag.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.impl.BuildEngineImpl;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtension;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtensionManager;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.BuildItemEditor;
import com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor;
import com.ibm.team.build.ui.editors.buildengine.IEngineConfigurationElementEditorFactory;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Restricted internal build and process APIs are used throughout, so the restriction warning is
 * suppressed for the whole class.
 */
@SuppressWarnings("restriction")
public class BuildEngineEditor extends BuildItemEditor {

    /**
     * Editor-level dirty flag for header and engine changes; it is only changed through setDirty,
     * which also fires the dirty property event, and isDirty additionally checks every page.
     */
    private boolean fDirty;
    /**
     * Taken from the editor input in init; every fetch, query and save in this class goes through
     * this repository.
     */
    protected ITeamRepository fTeamRepository;

    /* this copy stores the fields of the build engine item as the user makes changes
     * to their fields.  We keep a complete copy so that if the user switches pages back
     * and forth the correctly stored values are always shown
     */
    protected IBuildEngine fBuildEngine;
    /* keep track of whether this build engine already exists in the repository
     */
    private boolean fIsNewEngine;
    /* we need to do a separate fetch of the process area separately from the fetch
     * of the build engine and its build definitions
     */
    private IProcessArea fProcessArea;
    // cached build engine status record
    protected IBuildEngineStatusRecord fBuildEngineStatusRecord;
    /**
     * Holds the input cast in init, so an input of any other type fails there with a
     * ClassCastException.
     */
    private BuildEngineEditorInput fEditorInput;

    /* the cached fields for the UI
     */
    private String fProjectAreaName;
    /**
     * UUID string of the project area that owns the engine's process area; filled by
     * setProjectAreaNameAndItemID and left unchanged while the process area is null.
     */
    private String fProjectAreaItemID;
    /**
     * Only the supported definitions the user could read; starts as an empty array so the getter
     * never returns null before the first refresh.
     */
    private IBuildDefinition[] fSupportedBuildDefinitions;
    /**
     * Keyed by the full definition objects; a value is null when the definition's project area
     * could not be resolved.
     */
    private Map<IBuildDefinition, String> fBuildDefinitionToProjectAreaName;
    /**
     * Supported definition handles the user was denied permission to read; null until the first
     * fetchSupportedBuildDefinitions, and appended back to the engine before saving an existing
     * engine so the save keeps them.
     */
    private List<IBuildDefinitionHandle> fHiddenBuildDefinitions;

    /**
     * Set by validate and preSave; once true, shouldValidate lets edits on a new engine trigger
     * validation, so errors are not shown on a new engine before the first save attempt.
     */
    protected boolean fSaveAttempted;

    protected Text fIdText;

    protected Text fProcessAreaText;

    private Button fChangeProcessAreaButton;
    /**
     * Kept in a field so handleRefreshComplete can detach this exact listener while it sets the ID
     * text itself.
     */
    private ModifyListener fIdModifiedListener = getIdModifiedListener();

    /**
     * False until the first handleRefreshComplete, which uses it to tell the initial load from
     * later refreshes.
     */
    private boolean fRefreshed = false;
    /**
     * Boxed so it can be null; getAllDefinitionsSize maps null to 0.
     */
    private Integer allDefinitionsSize= 0;
    /**
     * Reset to false at the start of every refresh and otherwise changed only through
     * setAllBuildDefinitionsFetched.
     */
    private boolean allBuildDefinitionsFetched = false;
    

    /**
     * Starts the cached definition fields empty rather than null so the getters are usable before
     * any refresh has run.
     */
    public BuildEngineEditor() {
        super();
        fSupportedBuildDefinitions = new IBuildDefinition[0];
        fBuildDefinitionToProjectAreaName = new HashMap<IBuildDefinition, String>();
    }

    protected void createHeaderContents(IManagedForm headerForm) {
        FormToolkit toolkit = getToolkit();
        // The border style is set before the superclass builds the header, so text widgets the
        // toolkit creates afterwards get a border.
        toolkit.setBorderStyle(SWT.BORDER);
        super.createHeaderContents(headerForm);
        createHeaderSecondRow(headerForm);
    }
    
    /*
     * Creates the second header row holding the engine ID and the process area
     */
    private void createHeaderSecondRow(IManagedForm headerForm) {
        FormToolkit toolkit = getToolkit();
        // Second row is built inside the form's head composite and then installed as the head
        // client at the end of this method.
        final Composite head = headerForm.getForm().getForm().getHead();
        
        // create second row
        Composite headClient = new Composite(head, SWT.NONE);
        // Six columns, one per control created below: ID label, ID text, spacer, process area
        // label, process area text and the assign button.
        GridLayout layout = new GridLayout(6, false);
        headClient.setLayout(layout);
        GridData gridData = new GridData();
        headClient.setLayoutData(gridData);
        
        // ID value
        Label label = toolkit.createLabel(headClient, BuildEngineEditorMessages.ID_LABEL);
        label.setBackground(null);
        // Reads the ID from the input's engine rather than fBuildEngine; in init fBuildEngine was
        // made a working copy of that same engine.
        BuildEngineEditorInput input = (BuildEngineEditorInput) this.getEditorInput();
        // TextProcessor.process adds bidirectional display markers; the modify listener calls
        // deprocess before storing the text back into the engine.
        fIdText = toolkit.createText(headClient, TextProcessor.process(input.getBuildEngine().getId()));
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.widthHint = 100;
        fIdText.setLayoutData(layoutData);
        // The listener is attached only after the initial text is set, so creating the header does
        // not mark the editor dirty.
        fIdText.addModifyListener(fIdModifiedListener);
        // whitespace label
        label = toolkit.createLabel(headClient, ""); //$NON-NLS-1$
        gridData = new GridData();
        gridData.widthHint = 5;
        label.setLayoutData(gridData);
        label.setBackground(null);     
        
        // "Process Area" label
        label = toolkit.createLabel(headClient, BuildEngineEditorMessages.PROCESS_AREA_LABEL);
        label.setBackground(null);
        gridData = new GridData();
        label.setLayoutData(gridData);
        
        //Process Area changeable textfield
        fProcessAreaText = toolkit.createText(headClient, TextProcessor.process(fProcessArea.getName()), SWT.BORDER | SWT.SINGLE);
        fProcessAreaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Read-only; the process area only changes through the assign button's dialog.
        fProcessAreaText.setEditable(false);
        fChangeProcessAreaButton = toolkit.createButton(headClient, BuildEngineEditorMessages.BUTTON_LABEL_ASSIGN_PROCESS_AREA, SWT.PUSH);
        fChangeProcessAreaButton.addSelectionListener(getProcessAreaSelectionListener());
        
        setPartName();
        headerForm.getForm().setHeadClient(headClient);
    }

    @Override
    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    protected String getHeaderTitleText() {
        return BuildEngineEditorMessages.BUILD_ENGINE_EDITOR_TITLE;
    }
    
    protected Image getHeaderTitleImage() {
        return BuildUIPlugin.getImage("icons/obj16/bld_srvr.gif"); //$NON-NLS-1$
    }
    
    @Override
    public IItem getBuildItem() {
        return fBuildEngine;
    }

    /**
     * Adds a page for each configuration element in build-phase order, and falls back to the
     * general page when none was added; an exception stops any further pages from being added and
     * is only logged.
     */
    protected void addPages() {
        try {
        	Collection<IBuildConfigurationElement> list = fBuildEngine.getConfigurationElements();
			Object[] array = list.toArray();
			// Sorting by build phase keeps the page order the same on every refresh, whatever
			// order the collection returns.
			Arrays.sort(array, getConfigurationElementComparator()); // sort the configuration elements consistent at every time:
			for (Object object : array) {
				// add a page for each build configuration element extension that:
				// * matches a configuration element in the build engine
				// * has a registered extension
				addPage(((IBuildConfigurationElement)object).getElementId());
			}

			// For example, a new engine with zero configuration elements reaches here with zero
			// pages.
			if(getPages().length == 0) {
				// use all default settings (it's either a new engine or the engine
				// didn't have any configuration elements in it yet)
				addPage("com.ibm.team.build.engine.general"); //$NON-NLS-1$
			}
        }
		catch (PartInitException e) {
        	logError(e);
        }
		catch (IllegalArgumentException e) {
			logError(e);
		}
		catch (CoreException e) {
        	logError(e);
        }
    }
    
    @Override
    protected void createPages() {
        super.createPages();
        // after the configuration pages have been created, refresh them
        refreshBuildItem();
    }
    
    /**
     * Orders elements by the ordinal of their build phase; for ordinals 0 and 2 the result is -2,
     * so the first element sorts earlier, and equal phases keep their order because Arrays.sort on
     * objects is stable.
     */
    protected Comparator getConfigurationElementComparator() {
		return new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				IBuildConfigurationElement b1 = (IBuildConfigurationElement)o1;
				IBuildConfigurationElement b2 = (IBuildConfigurationElement)o2;
				return b1.getBuildPhase().ordinal() - b2.getBuildPhase().ordinal();
			}
		};
	}

	/**
	 * Returns the new page index, or -1 when a page with this ID already exists, no element editor
	 * extension is registered for it, or the factory returns no editor; each new page gets the
	 * shared fBuildEngine working copy.
	 */
	protected int addPage(String configurationElementId) throws IllegalArgumentException, CoreException {
        int pageIndex = -1;
        // Page IDs are compared with the configuration element ID, so there is at most one page
        // per element.
        if (getPage(configurationElementId) == null) { // check if page exists
        	BuildEngineConfigurationElementEditorExtension extension = BuildEngineConfigurationElementEditorExtensionManager.getInstance().getBuildConfigurationElementEditor(configurationElementId);
            if (extension != null) {
            	IEngineConfigurationElementEditorFactory elementEditorFactory = extension.createEditorFactory();
            	AbstractEngineConfigurationElementEditor elementEditor = elementEditorFactory.createElementEditor(extension.getElementIdAttribute(), extension.getNameAttribute());
            	if(elementEditor != null) {
            		elementEditor.initialize(this);
		            elementEditor.setWorkingCopy((IBuildEngine)fBuildEngine);
		            pageIndex = addPage(elementEditor);
		            // The control is built right away because this can run after the editor's
		            // container exists, for instance from handleRefreshComplete.
		            initializePage(getPages()[pageIndex]);
            	}
            }
        }
        return pageIndex;
    }

    /**
     * Looks up the index anew for each ID because removing a page shifts the indices of the pages
     * after it; IDs with no matching page are skipped.
     */
    private void removePages(List<String> listToRemove) {
        for (String id :listToRemove) {
            IFormPage[] formPages = getPages();
            int indexToRemove = -1;
            for (int j = 0; j < formPages.length; j++) {
                if (formPages[j].getId().equals(id)) {
                    indexToRemove = j;
                    break;
                }
            }

            if (indexToRemove > -1) {
                removePage(indexToRemove);
            }
        }
    }

    /**
     * Matches the argument against page IDs and returns the first match, or null when no page has
     * that ID.
     */
    private IFormPage getPage(String pageTitle) {
        IFormPage[] formPages = getPages();
        for (int i = 0; i<formPages.length ; i++) {
            if (formPages[i].getId().equals(pageTitle)) {
                return formPages[i];
            }
        }
        return null;
    }

    /**
     * Builds the page's control inside the editor container, registers it at the page's index and
     * gives it the container's context menu.
     */
    protected void initializePage(IFormPage page) {
        page.createPartControl(getContainer());
        setControl(page.getIndex(), page.getPartControl());

        page.getPartControl().setMenu( getContainer().getMenu() );
    }

	protected void logError(Exception e) {
		BuildUIPlugin.log(e);
	}
	
	protected ProcessAreaSelectionDialog getProcessAreaSelectionDialog() {
    	ProcessAreaSelectionDialog paDialog = new ProcessAreaSelectionDialog(getSite().getShell(), false);
        // Archived process areas are also offered, so an engine can be assigned to one.
        paDialog.setAllowArchivedAreas(true);
        return paDialog;
    }

    protected void disposeEditorSections() {
    }
    
    /**
     * Fetches run in this order: the supported definitions and their project names come from the
     * current fBuildEngine before it is replaced by the status record's engine, and a new engine
     * keeps its local copy because it has no record in the repository yet.
     */
    protected void refreshBuildItem(IProgressMonitor monitor) throws TeamRepositoryException {

    	//Set flag to indicate that initially not all build definitions have been fetched
		setAllBuildDefinitionsFetched(false);
    	
        // fetch data into cache fields 
        fSupportedBuildDefinitions = fetchSupportedBuildDefinitions(fBuildEngine, monitor);
		fBuildDefinitionToProjectAreaName = fetchDefinitionToProjectName(fSupportedBuildDefinitions, monitor);
		// Stored so getAllDefinitionsSize can report it without querying again.
		allDefinitionsSize = getAllBuildDefinitionsSize(monitor);
        
        // only exists in the repository if not new
        if (!fIsNewEngine) {
            fBuildEngineStatusRecord = fetchBuildEngineStatusRecord(fBuildEngine, monitor);
            // Replaces the working copy with the repository's state, so any unsaved edits in
            // fBuildEngine are discarded here.
            fBuildEngine = fBuildEngineStatusRecord.getBuildEngine();
        }
        // A fresh working copy so edits never touch the fetched item; the pages are rebound to
        // this same instance.
        fBuildEngine = (IBuildEngine)fBuildEngine.getWorkingCopy();
        updatePageWorkingCopies(fBuildEngine);
        IProcessAreaHandle processAreaHandle = fBuildEngine.getProcessArea();
        if (processAreaHandle != null) {
        	// Only fetched when the engine names a process area; otherwise fProcessArea keeps the
        	// value from the input or the dialog.
        	fProcessArea = (IProcessArea) fTeamRepository.itemManager().fetchCompleteItem(processAreaHandle, 1, monitor);
        }
        
        // When fProcessArea is null the cached project area name and ID stay as they were.
        setProjectAreaNameAndItemID(fProcessArea, monitor);
    }
    
    /**
     * Iterates the query in batches of up to 512 handles and sums the batch sizes; a query with no
     * results gives 0.
     */
    protected Integer getAllBuildDefinitionsSize(IProgressMonitor monitor) throws TeamRepositoryException {
		Integer size = 0;
		BaseBuildEngineQueryModel.BuildEngineQueryModel model = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(model);
		ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(getBuildClient(), itemQuery, IQueryService.EMPTY_PARAMETERS);
		
		while(iter.hasNext(monitor)) {
			List<IBuildDefinitionHandle> definitionHandles = iter.next(512, monitor);
			size += definitionHandles.size();
		}
		return size;
		
	}
    
    public int getAllDefinitionsSize(){
    	if(allDefinitionsSize == null){
    		return 0;
    	}else{
    		return allDefinitionsSize;
    	}
    }
    
    /**
     * Replaces any cached value, including null, with the given count.
     */
    protected void setAllDefinitionsSize(int size){
    	allDefinitionsSize = new Integer(size);
    }

    /**
     * Returns the build client for the team repository.
     */
    private ITeamBuildClient getBuildClient() {
        return (ITeamBuildClient) ClientFactory.getTeamBuildClient(fTeamRepository);
    }

    /**
     * Queries all build definitions in batches of up to 512 handles, fetches the full items for
     * each batch and drops entries that came back null; the result is an empty array when nothing
     * is found.
     */
    protected IBuildDefinition[] fetchBuildDefinitions(IProgressMonitor monitor) throws TeamRepositoryException {
        IBuildDefinition[] buildDefinitions; 
    	IItemManager itemManager = fTeamRepository.itemManager();
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT);
        ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(getBuildClient(), itemQuery, IQueryService.EMPTY_PARAMETERS);
        LinkedList<IBuildDefinition> buildDefinitionList = new LinkedList<IBuildDefinition>();
        
        while(iter.hasNext(monitor)) {
            List<IBuildDefinitionHandle> list = iter.next(512, monitor);
            buildDefinitionList.addAll(itemManager.fetchCompleteItems(list, 0, monitor));
        }

        // need to remove items from the iterator that are null before creating the IBuildDefinition[] array from it
        Iterator iterator = buildDefinitionList.iterator();
        while(iterator.hasNext()) {
            Object next = iterator.next();
            if (next == null) {
                iterator.remove();
            }
        }

        // convert the list of build definitions into an array
        buildDefinitions=new IBuildDefinition[buildDefinitionList.size()];
        buildDefinitions=buildDefinitionList.toArray(buildDefinitions);
        return buildDefinitions;
    }
    

    /**
     * The returned status record carries the engine item that refresh and save take their working
     * copy from.
     */
    protected IBuildEngineStatusRecord fetchBuildEngineStatusRecord(IBuildEngineHandle buildEngineHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	ITeamBuildRecordClient teamBuildRecordClient = 
            (ITeamBuildRecordClient)fTeamRepository.getClientLibrary(ITeamBuildRecordClient.class);
        return teamBuildRecordClient.getBuildEngineStatusRecord(buildEngineHandle, monitor);
    }

    /**
     * A permission-aware fetch splits the handles into readable definitions and denied handles;
     * for example, 5 handles with 2 denied on an existing engine give an array of 3 and a hidden
     * list of 2.
     */
    protected IBuildDefinition[] fetchSupportedBuildDefinitions(IBuildEngine buildEngine, IProgressMonitor monitor)
            throws TeamRepositoryException {
    	IFetchResult fetchResult = fTeamRepository.itemManager().fetchCompleteItemsPermissionAware(buildEngine.getSupportedBuildDefinitions(), 0, monitor);

    	List<IBuildDefinition> buildDefinitions = new ArrayList<IBuildDefinition>();
		// Recreated on every call, so hidden handles from an earlier fetch are replaced and not
		// accumulated.
		this.fHiddenBuildDefinitions = new ArrayList<IBuildDefinitionHandle>();

    	if (fetchResult.getRetrievedItems().size() > 0) {
    		buildDefinitions.addAll(fetchResult.getRetrievedItems());
    	}
    	// Denied handles are tracked only for engines that already exist in the repository.
    	if (!isNewItem() && fetchResult.getPermissionDeniedItems().size() > 0) {
    		fHiddenBuildDefinitions.addAll(fetchResult.getPermissionDeniedItems());
    	}
    	return buildDefinitions.toArray(new IBuildDefinition[buildDefinitions.size()]);
    }
    /*
     * Returns a map of structure: IBuildDefinition -> project area name
     */

	public Map<IBuildDefinition, String> fetchDefinitionToProjectName(IBuildDefinition[] buildDefinitions, IProgressMonitor monitor) throws TeamRepositoryException {
		Map<IBuildDefinition, String> definitionToProjectName = new HashMap<IBuildDefinition, String>();

		if (buildDefinitions.length > 0) {
			
			List<ITeamAreaHandle> processAreaList = new ArrayList<ITeamAreaHandle>();
			List<IProjectAreaHandle> associatedProjectAreaList = new ArrayList<IProjectAreaHandle>();
			// divide process area handles by type. Leaves references as ProjectArea(Handle)
			// or ProcessArea(Handle). Later on all TeamArea instances (which may be associated to a project area)
			// will be replaced by a reference to their project area.
			for (IBuildDefinition buildDefinition: buildDefinitions) {
				IProcessAreaHandle processAreaHandle = buildDefinition.getProcessArea();
				if (processAreaHandle instanceof ITeamAreaHandle) {
					processAreaList.add((ITeamAreaHandle) processAreaHandle);
				}
				else if (processAreaHandle instanceof IProjectAreaHandle) {
					associatedProjectAreaList.add((IProjectAreaHandle) processAreaHandle);
				}
			}



			// Lookups with a definition's process area handle find the fetched item stored here,
			// whether it is a team area or a project area.
			ItemHandleAwareHashMap<IProcessAreaHandle, IProcessArea> processAreaItemMap = new ItemHandleAwareHashMap<IProcessAreaHandle, IProcessArea>();
			// Only the projectArea attribute is needed from team areas, to find the project area
			// whose name is shown.
			List<ITeamArea> processAreas = getPartialItemList(processAreaList, Collections.singletonList("projectArea"), monitor); //$NON-NLS-1$
			for (ITeamArea processArea : processAreas) {
				if (processArea != null) {
					processAreaItemMap.put(processArea, processArea);
					// A team area without a project area adds nothing, and definitions in it end
					// up mapped to null.
					if (processArea.getProjectArea() != null) {
						associatedProjectAreaList.add(processArea.getProjectArea());	
					}
				}
			}
			// Project areas referenced directly and those found through team areas are fetched
			// together, asking only for their name.
			List<IProjectArea> projectAreas = getPartialItemList(associatedProjectAreaList, Collections.singletonList("name"), monitor); //$NON-NLS-1$
			for (IProjectArea projectArea : projectAreas) {
				if (projectArea != null) {
					processAreaItemMap.put(projectArea, projectArea);
				}
			}

			for (IBuildDefinition buildDefinition : buildDefinitions) {
				IProcessArea currentProcessArea = processAreaItemMap.get(buildDefinition.getProcessArea());
				// A team area is followed to its project area; a project area is used as is; a
				// missing entry stays null.
				IProjectArea currentProjectArea = (currentProcessArea instanceof ITeamArea) ? (IProjectArea) processAreaItemMap.get(currentProcessArea.getProjectArea()) : (IProjectArea) currentProcessArea;

				String projectAreaName = (currentProjectArea == null) ? null : currentProjectArea.getName();
				definitionToProjectName.put(buildDefinition, projectAreaName);
			}

			return definitionToProjectName;
		}

		// nothing to fetch
		return definitionToProjectName;
	}

	@SuppressWarnings("rawtypes")
	protected List getPartialItemList(List itemHandleList, List attributeNamesList, IProgressMonitor monitor)  throws TeamRepositoryException {

		// Fetches only the named attributes of each handle in a single call.
		return fTeamRepository.itemManager().fetchPartialItems(itemHandleList, 0, attributeNamesList, monitor);
	}

   /**
    * Fetches just the name and item ID of the project area that owns the given process area; a
    * null process area leaves both cached fields unchanged.
    */
   protected void setProjectAreaNameAndItemID (IProcessArea buildProcessArea, IProgressMonitor monitor) throws TeamRepositoryException {
	   if (buildProcessArea != null) {
		   IProjectAreaHandle processArea = buildProcessArea.getProjectArea();
		   List<String> propertiesToFetch = new ArrayList<String>(Arrays.asList("name", IProjectArea.ITEM_ID_PROPERTY)); //$NON-NLS-1$
		   propertiesToFetch = Collections.unmodifiableList(propertiesToFetch);
		   IProjectArea parentProjectArea = (IProjectArea) getTeamRepository().itemManager().fetchPartialItem(processArea, 0, propertiesToFetch, monitor);
		   fProjectAreaName = parentProjectArea.getName();
		   fProjectAreaItemID = parentProjectArea.getItemId().getUuidValue();
	   }
   }

    protected IMessageManager getMessageManager() {
        // The message manager field is inherited; validate adds and removes its error messages
        // through it.
        return fMessageManager;
    }
    

    /**
     * Clears messages and page images, syncs the header with the refreshed engine, then adds
     * missing pages and removes pages with no configuration element, and finally refreshes and
     * reflows every page.
     */
    protected void handleRefreshComplete() {
        getMessageManager().removeAllMessages();
        for (int i = 0; i < getPages().length; i++) {
           setPageImage(i, null);
        }

        // update contents from passed in cached data
        boolean initializing = !isRefreshed();
        fRefreshed = true;
        // update the UI fields with updated info from the refresh
        fIdText.removeModifyListener(fIdModifiedListener);
        fIdText.setText(TextProcessor.process(fBuildEngine.getId()));
        fIdText.addModifyListener(fIdModifiedListener);
        // Process Area
        fProcessAreaText.setText(TextProcessor.process(fProcessArea.getName()));
        setPartName();
        if (initializing) {
        	// Templates are applied before addPages, so pages for configuration elements the
        	// template adds are created in this same pass.
        	addConfigElementsForConnectorEngines();
        }
        addPages();

        List<String> pagesToRemove = new LinkedList<String>();

        IFormPage[] formPages = getPages();
        for (int i = 0; i < formPages.length; i++) {
        	if (fBuildEngine.getConfigurationElement(formPages[i].getId()) == null) {
				// there's no configuration element for this page to attach to,
				// so remove it. The general page is kept though while the engine
				// has no configuration elements at all, since it is then the
				// default page
				if (!"com.ibm.team.build.engine.general".equals(formPages[i].getId()) || !fBuildEngine.getConfigurationElements().isEmpty()) { //$NON-NLS-1$
					pagesToRemove.add(formPages[i].getId());
				}
			}
        }

        // For example, an engine whose only element is X loses the general page, while an engine
        // with no elements keeps the general page as its default.
        removePages(pagesToRemove);

        // Every page is cast to AbstractEngineConfigurationElementEditor, so only element editors
        // may be added as pages.
        for (Object page : pages) {
            AbstractEngineConfigurationElementEditor pageToRemoveListenerOn = (AbstractEngineConfigurationElementEditor) page;
            pageToRemoveListenerOn.refresh();
            IManagedForm managedForm = pageToRemoveListenerOn.getManagedForm();
            if (managedForm != null) {
                managedForm.reflow(true);
            }
        }

        // On the first load the dirty flag is kept, so a new engine, or one that just had a
        // template added, stays savable.
        if (!initializing) {
            setDirty(false);
        }
    }

    protected boolean isRefreshed() {
        return fRefreshed;
    }

    /**
	 * @return the general page for this editor (may be null if it hasn't been created yet)
	 */
	protected GeneralEngineConfigurationEditor getGeneralPage() {
		// Returns the first page that is a GeneralEngineConfigurationEditor, or null when none is
		// present.
		for (IFormPage page : getPages()) {
			if (page instanceof GeneralEngineConfigurationEditor) {
				return (GeneralEngineConfigurationEditor) page;
			}
		}
		return null;
	}

	/**
	 * Writes the deprocessed text into the working copy on every keystroke and updates the tab
	 * title; validation runs only when shouldValidate allows it, and the editor is marked dirty
	 * even if the text ends up unchanged.
	 */
	protected ModifyListener getIdModifiedListener() {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fBuildEngine.setId(TextProcessor.deprocess(fIdText.getText()));
                setPartName();
                if (shouldValidate()) {
                    validate();
                }
                setDirty(true);
            }
        };
    }

    protected SelectionAdapter getProcessAreaSelectionListener() {
        return new SelectionAdapter() {
		    @Override
			public void widgetSelected(SelectionEvent e) {
		    	// Each click builds a new dialog, and Cancel leaves the field, the text and the
		    	// working copy untouched.
		    	ProcessAreaSelectionDialog dialog = getProcessAreaSelectionDialog();
                dialog.setInput(fTeamRepository);
                if (dialog.open() == Window.OK) {
                	fProcessArea = dialog.getSelectedProcessArea();
                    fProcessAreaText.setText(TextProcessor.process(fProcessArea.getName()));
                    // The working copy is updated too, so the next save stores the new process
                    // area.
                    fBuildEngine.setProcessArea(fProcessArea);
                    if (shouldValidate()) {
                        validate();
                    }
                    setDirty(true);
                }
            }
        };
    }
    
    @Override
    public void setFocus() {
        // Focus goes to the active page; -1 means there is no active page, so the superclass
        // handles focus instead.
        int currentSelectedPageIndex = getActivePage();
        if (currentSelectedPageIndex != -1) {
            IFormPage previouslySelectedPage = (IFormPage) pages.get(currentSelectedPageIndex);
            previouslySelectedPage.setFocus();
        } else {
            super.setFocus();
        }
    }

    /**
     * Nothing is fetched here; only the input's state is copied, and the repository data arrives
     * through the refresh.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        
        fEditorInput = (BuildEngineEditorInput) input;
        fTeamRepository = fEditorInput.getTeamRepository();
        
        fIsNewEngine = fEditorInput.isNewBuildEngine();
        fBuildEngine = (IBuildEngine) fEditorInput.getBuildEngine().getWorkingCopy();
        fProcessArea = fEditorInput.getProcessArea();
        if (fIsNewEngine) {
    		// A new engine starts with the input's default supported definitions and is dirty, so
    		// it can be saved without any further edits.
    		for (IBuildDefinitionHandle definition :  fEditorInput.getDefaultSupportedBuildDefinitions()) {
    			fBuildEngine.getSupportedBuildDefinitions().add(definition);
    		}
        	setDirty(true);
        }
    }

	/**
	 * If this engine is a Build Forge Engine, then we must ensure that it has
	 * a configuration template of the appropriate type.
	 */
	private void addConfigElementsForConnectorEngines() {
		boolean templateAdded = false;

		if ("RationalBrinoNixConnector".equals(fBuildEngine.getId())) { //$NON-NLS-1$
			templateAdded |= ensureEngineHasTemplate("com.ibm.rational.connector.brinonix.engine.template"); //$NON-NLS-1$
		}
        if ("RationalBuildAgent".equals(fBuildEngine.getId())) { //$NON-NLS-1$
			templateAdded |= ensureEngineHasTemplate("com.ibm.rational.brinonix.buildagent.engine"); //$NON-NLS-1$
        }
		
        if (templateAdded) {
        	// mark engine as dirty so that the config elements we just added get
        	// saved to the repository
			setDirty(true);
        }
	}

	/**
	 * Applies the template only when the engine has no template ID yet and the template is
	 * registered; otherwise it returns false. The cast requires the working copy to be a
	 * BuildEngineImpl.
	 */
	private boolean ensureEngineHasTemplate(String templateId) {
		BuildEngineImpl engine = (BuildEngineImpl)fBuildEngine;
		if (engine.getTemplateId() == null) { // there's no appropriate template in use
			BuildEngineTemplateExtension template = BuildEngineTemplateExtensionManager.getInstance().getBuildEngineTemplate(templateId);
			if (template != null) {
				// Applies the template's configuration to the working copy, which
				// handleRefreshComplete then turns into pages.
				engine.initializeConfiguration(template);
				notifyAboutConfigurationChange(template);
				return true;
			}
		}
		return false;
	}

	private void notifyAboutConfigurationChange(final BuildEngineTemplateExtension template) {
		// asyncExec defers the dialog until the current UI work is done, and it is skipped if the
		// editor has been closed in the meantime.
		getContainer().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!getContainer().isDisposed()) {
					MessageDialog.openInformation(getContainer().getShell(), BuildEngineEditorMessages.BuildEngineEditor_ENGINE_UPDATED_TITLE, NLS.bind(BuildEngineEditorMessages.BuildEngineEditor_ENGINE_UPDATED_MESSAGE, template.getName()));
				}
			}
		});
	}

	@Override
	protected boolean isNewItem() {
		return fIsNewEngine;
	}

    /**
     * Dirty when the editor's own flag is set or any page reports itself dirty.
     */
    @Override
    public boolean isDirty() {
        if (fDirty) {
            return true;
        }

        for (Object page : pages) {
            AbstractEngineConfigurationElementEditor pageToCompareWith = (AbstractEngineConfigurationElementEditor) page;
            if (pageToCompareWith.isDirty()) {
                return true;
            }
        }
        return false;
    }

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

    /**
     * Checks that the ID and process area text are non-blank after deprocessing, then validates
     * every page; each field's error message is keyed on its widget and removed once it passes.
     * Calling this also sets fSaveAttempted.
     */
    protected boolean validate() {
        boolean valid = true;
		fSaveAttempted = true;
        String id = TextProcessor.deprocess(fIdText.getText());
        // For example, an ID of two spaces trims to an empty string and is reported as an error.
        if (id.trim().equals("")) { //$NON-NLS-1$
            addErrorMessage(fIdText, BuildEngineEditorMessages.ID_MUST_NOT_BE_EMPTY, fIdText);
            valid = false;
        } else {
            removeMessage(fIdText, fIdText);
        }

        String id2 = TextProcessor.deprocess(fProcessAreaText.getText());
        if (id2.trim().equals("")) { //$NON-NLS-1$
            addErrorMessage(fProcessAreaText, BuildEngineEditorMessages.PROCESS_AREA_MUST_NOT_BE_EMPTY, fProcessAreaText);
            valid = false;
        } else {
            removeMessage(fProcessAreaText, fProcessAreaText);
        }
        
        /*
         * Iterate page-by-page and aggregate validation boolean.
         * No short-circuiting to stop validation on first failure!
         */
        for (Object page : pages) {
            AbstractEngineConfigurationElementEditor currentPage = (AbstractEngineConfigurationElementEditor) page;
            boolean pageSaveAble = currentPage.validate();
            if (!pageSaveAble) {
                valid = false;
            }
        }

        return valid;
    }
    
    /**
     * False only for a new engine before any save or validation attempt; existing engines always
     * validate.
     */
    private boolean shouldValidate() {
        if(fIsNewEngine && !fSaveAttempted)
	        return false;
        
        return true;
    }

    /**
     * An empty ID shows the new-engine label as the tab title.
     */
    private void setPartName() {
        String engineName = fBuildEngine.getId();
        if (engineName.equals("")) { //$NON-NLS-1$
            engineName = BuildEngineEditorMessages.BuildEngineEditor_PART_NAME_NEW_ENGINE;
        }
        setPartName(engineName);
    }

	@Override
	protected String getBuildItemTypeName() {
		return BuildEngineEditorMessages.BuildEngineEditor_BUILD_ENGINE_ITEM_NAME;
	}

    @Override
    protected boolean preSave() {
    	fSaveAttempted = true;
        boolean saveAble = validate();
        if (saveAble) {
            /**
			 * The general page is used to manage build definitions.
			 */
			GeneralEngineConfigurationEditor editor = getGeneralPage();
			if (editor != null) {
				editor.preSave();
				if (!isNewItem()) {
					addHiddenBuildDefinitions();
				}
			}
        }
        return saveAble;
    }
	
	/**
	 * Does nothing when the hidden list is null or empty.
	 */
	private void addHiddenBuildDefinitions() {
		if (fHiddenBuildDefinitions != null && fHiddenBuildDefinitions.size() > 0) {
			fBuildEngine.getSupportedBuildDefinitions().addAll(fHiddenBuildDefinitions);	
		}
	}
	
	@Override
	protected void postSave(boolean saveSuccessful) {
		// On a failed save nothing is reset, so the editor stays dirty and the user can retry.
		if (!saveSuccessful) {
			return;
		}
		GeneralEngineConfigurationEditor editor = getGeneralPage();
		if (editor != null) {
			editor.postSave();
		}
		
        setPartName();
        // reset fDirty bit on page working copies
        updatePageDirtyBits(false);
        setDirty(false);
	}

    @Override
    protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException {
        // Two work units: one for the save and one for fetching the supported definitions again.
        monitor.beginTask(BuildEngineEditorMessages.SAVING_MESSAGE, 2);
        try {
            ITeamBuildClient teamBuildClient = getBuildClient();
            IBuildEngine buildEngine = teamBuildClient.save(fBuildEngine, new SubProgressMonitor(monitor, 1));
            
            // The status record for the saved engine supplies the repository copy that the new
            // working copy is made from.
            fBuildEngineStatusRecord = fetchBuildEngineStatusRecord(buildEngine, monitor);
            fBuildEngine = (IBuildEngine) fBuildEngineStatusRecord.getBuildEngine().getWorkingCopy();
            // From here on isNewItem is false, so hidden definitions are tracked and re-added on
            // later saves.
            fIsNewEngine = false;
            updatePageWorkingCopies(fBuildEngine);
            fSupportedBuildDefinitions = fetchSupportedBuildDefinitions(fBuildEngine, new SubProgressMonitor(monitor, 1));
        } finally {
            // Called in finally, so the monitor is finished even when the save or a fetch throws.
            monitor.done();
        }
    }

    /**
     * Every page gets the same working copy instance, so edits on any page land in the engine that
     * is saved.
     */
    protected void updatePageWorkingCopies(IBuildEngine buildEngine) {
        for (Object p : pages) {
            AbstractEngineConfigurationElementEditor pageToUpdateWorkingCopy = (AbstractEngineConfigurationElementEditor) p;
            pageToUpdateWorkingCopy.setWorkingCopy(buildEngine);
        }
    }

    private void updatePageDirtyBits(boolean dirtyValue) {
        for (Object p : pages) {
            AbstractEngineConfigurationElementEditor pageToSetDirty = (AbstractEngineConfigurationElementEditor)p;
            pageToSetDirty.setDirty(dirtyValue);
        }
    }
    
    protected Map<IBuildDefinition, String> getBuildDefinitionToProjectAreaName() {
		return this.fBuildDefinitionToProjectAreaName;
	}
    
    /**
     * Only the readable definitions placed in the map; hidden definitions are not included.
     */
    protected Collection<IBuildDefinition> getBuildDefinitions() {
		return fBuildDefinitionToProjectAreaName.keySet();
	}

	protected IBuildDefinition[] getSupportedBuildDefinitions() {
		return this.fSupportedBuildDefinitions;
	}

	protected List<IBuildDefinitionHandle> getHiddenBuildDefinitions() {
		return this.fHiddenBuildDefinitions;
	}

	protected IBuildEngine getBuildEngine() {
		return this.fBuildEngine;
	}

	protected IBuildEngineStatusRecord getBuildEngineStatusRecord() {
		return this.fBuildEngineStatusRecord;
	}

    /**
     * Fires the dirty property event on every call, even when the value does not change.
     */
    private void setDirty(boolean dirty) {
        fDirty = dirty;
        fireDirtyPropertyChangeEvent();
    }

	@Override
	protected String getHelpId() {
		return "com.ibm.team.build.ui.editor_buildengine"; //$NON-NLS-1$
	}
	
	protected Map<IBuildDefinition, String> getDefinitionToProjectAreaName() {
    	return fBuildDefinitionToProjectAreaName;
    }

	protected String getProjectAreaName() {
		return fProjectAreaName;
	}
	
	protected String getProjectAreaItemId() {
		return fProjectAreaItemID;
	}

	protected IProcessArea getBuildProcessArea() {
		return fProcessArea;
	}
	protected void setBuildProcessArea(IProcessArea buildProcessArea){
		this.fProcessArea = buildProcessArea;
	}

	protected void setBuildDefinitionToProjectAreaName(Map<IBuildDefinition,String> definitionToProjectAreaName){
		this.fBuildDefinitionToProjectAreaName = definitionToProjectAreaName;
	}

	protected void setSupportedBuildDefinitions(IBuildDefinition[] supportedBuildDefinitions) {
		this.fSupportedBuildDefinitions = supportedBuildDefinitions;
	}
	
	protected void setHiddenBuildDefinitions(List<IBuildDefinitionHandle> hiddenBuildDefiniciones) {
		this.fHiddenBuildDefinitions = hiddenBuildDefiniciones;
	}

	public boolean isSaveAttempted() {
		return this.fSaveAttempted;
	}
	
	public void fireDirtyPropertyChangeEvent() {
		firePropertyChange(PROP_DIRTY);
	}

    public void setFocusInHeader() {
        // The ID text exists only once the header has been built, so before that this does
        // nothing.
        if (fIdText != null) {
            fIdText.setFocus();
        }
    }
    
    public boolean isAllBuildDefinitionsFetched() {
    	
    	// False after each refresh starts, until a caller sets it through
    	// setAllBuildDefinitionsFetched.
    	return allBuildDefinitionsFetched;
    }
    
    public void setAllBuildDefinitionsFetched(boolean definitionsFetched) {
    	
    	allBuildDefinitionsFetched = definitionsFetched;
    }
}
