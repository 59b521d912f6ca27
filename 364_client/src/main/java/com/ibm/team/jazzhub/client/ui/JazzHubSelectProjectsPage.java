/*
 * A wizard page that lists the hub projects the signed-in user belongs to as a checkbox table, and
 * connects the checked ones. Each time the page is shown, fetchProjectAreas asks the hub REST
 * service for project ids grouped by repository URL. It then logs in to each of those repositories
 * with the hub credentials and loads the full project areas, together with the areas already
 * connected for those repositories. updatePage fills the table and pre-checks the
 * already-connected areas, and check changes update fSelectedProjectAreas.
 * connectSelectedProjectAreas later writes the result into the connected project area registry and
 * logs out through cleanUp.
 */
package com.ibm.team.jazzhub.client.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.rcp.ui.RepositoryLoginHandler;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class JazzHubSelectProjectsPage extends WizardPage {

    /**
     * Shared wizard state that supplies the hub repository login, the password, the auto-login and
     * save-password choices, and the per-repository selection map.
     */
    private JazzHubWizardContext fWizardContext;
    private final String JSON_KEY_PROJECTS = "projects"; //$NON-NLS-1$
    private final String JSON_KEY_PROJECT_ITEMID = "itemId"; //$NON-NLS-1$
    private final String JSON_KEY_REPO_URL = "ccmBaseUrl"; //$NON-NLS-1$
    /**
     * The currently checked table elements, all IProjectArea; null when no project areas are
     * loaded or the user is not logged in.
     */
    private Object[] fSelectedProjectAreas = null;
    /**
     * Full project areas fetched from every repository the hub listed, refilled by each fetch.
     */
    private List<IProjectArea> fAllMyJazzHubProjectAreas;
    /**
     * Project areas already connected in the registry for the hub's repositories; updatePage
     * removes entries from it as it matches them to table rows.
     */
    private List<IProjectArea> fCurrentProjectAreasInTheTAN;
    /**
     * Maps each repository base URL from the hub reply to the item id strings of the user's
     * projects on it; cleanUp and the empty-result check also read it.
     */
    private Map<String, List<String>> projectAreaIdsByRepoFromJazzHub;
    private CheckboxTableViewer fViewer;
    private Label fLabel;
    private Label fNumberSelectedLabel;
    private Button fDeselectAll;
    private Button fSelectAll;
    private Composite fProjectAreaConnection;
    /**
     * Relative service path, resolved by the raw REST client against the hub repository that the
     * wizard context logged in to.
     */
    private final String JazzHubProjectServiceURL = "/service/com.ibm.team.jazzhub.common.service.IProjectService/projectsForUser"; //$NON-NLS-1$

    public JazzHubSelectProjectsPage(String pageName) {
        super(pageName);
        setTitle(pageName);
        setDescription(Messages.ConnectToJazzHubSelectProjectsPage_Description_IDS);
    }
    
    /**
     * Main constructor; the other methods read the login, password and option flags from this
     * context.
     */
    public JazzHubSelectProjectsPage(String pageName, JazzHubWizardContext wizardContext) {
        super(pageName);
        setTitle(pageName);
        setDescription(Messages.ConnectToJazzHubSelectProjectsPage_Description_IDS);
        fWizardContext = wizardContext;
    }

    /**
     * Builds the page's widgets and makes the container the page control.
     */
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());

        createProjectAreaConnectionWidgets(container);
        
        // The dialog font is applied before the button layout data is set, so the button sizes are
        // computed from that font.
        Dialog.applyDialogFont(container);

        // setButtonLayoutData converts dialog units to pixels, so it relies on
        // initializeDialogUnits having run inside createProjectAreaConnectionWidgets.
        setButtonLayoutData(fSelectAll);
        setButtonLayoutData(fDeselectAll);
        
        setControl(container);
    }
    
    /**
     * Lays out a two-column area with the checkbox table on the left and the select/deselect
     * buttons on the right. Below the table it adds a selection count label and a link that opens
     * the hub's project list in an external browser.
     */
    private void createProjectAreaConnectionWidgets(Composite parent) {
        HelpContextIds.hookHelpListener(parent, "com.ibm.team.jazzhub.client.csh_connect_jazzhub_project"); //$NON-NLS-1$
        
        fProjectAreaConnection = new Composite(parent, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(fProjectAreaConnection);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fProjectAreaConnection);
        
        fLabel = new Label(fProjectAreaConnection, SWT.NONE);
        fLabel.setText(Messages.ConnectToJazzHubSelectProjectsPage_MyProjectsLabel_IDS);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(fLabel);
        
        Composite viewerComposite = new Composite(fProjectAreaConnection, SWT.NONE);
        viewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(viewerComposite);

        fViewer = CheckboxTableViewer.newCheckList(viewerComposite, SWT.BORDER);
        fViewer.setContentProvider( new IStructuredContentProvider() {

             public void dispose() {
             }

             // Input must be an Object[] whose elements are all IProjectArea, otherwise the cast
             // throws ClassCastException; the array is copied element by element into a new array.
             public Object[] getElements(Object input) {
                 //The input is the array of the user's JazzHub project areas
                 Object[] areas = (Object[]) input;
                 List<IProjectArea> included = new ArrayList<IProjectArea>();
                 for (int i=0; i<areas.length; i++) {
                     IProjectArea projectArea = (IProjectArea) areas[i];
                     included.add(projectArea);
                 }
                 areas = included.toArray();
                 return areas;
             }
             
             public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
             }

         });

        ProcessLabelProvider processLabelProvider = new ProcessLabelProvider(false);
        fViewer.setLabelProvider(processLabelProvider);
        fViewer.addCheckStateListener( new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                updateCheckedState();
            }
        });

        // ViewerComparator passes the label text of each element to this comparator, so the String
        // casts hold and rows sort by locale-aware label order.
        fViewer.setComparator(new ViewerComparator(new Comparator() {
            public int compare(Object o1, Object o2) {
                Collator collator= Collator.getInstance();
                return collator.compare((String)o1, (String)o2);
            }
        }));

        // Asks for a table height of ten rows, for example 10 × 18 = 180 pixels when the item
        // height is 18.
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(SWT.DEFAULT, fViewer.getTable().getItemHeight() * 10).applyTo(fViewer.getTable());
        
        Composite buttonComposite = new Composite(fProjectAreaConnection, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(buttonComposite);
        GridLayoutFactory.swtDefaults().applyTo(buttonComposite);
        
        // Needed before any dialog-unit conversion, which setButtonLayoutData in createControl
        // performs.
        initializeDialogUnits(parent);

        fSelectAll = new Button(buttonComposite, SWT.PUSH);
        fSelectAll.setText(Messages.ConnectToJazzHubSelectProjectsPage_Select_All_Label);
        fSelectAll.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                selectAll(true);
            }
        });

        fDeselectAll = new Button(buttonComposite, SWT.PUSH);
        fDeselectAll.setText(Messages.ConnectToJazzHubSelectProjectsPage_Deselect_All_Label);
        fDeselectAll.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                selectAll(false);
            }
        });
        
        Composite lowerComposite = new Composite(viewerComposite, SWT.NONE);
        lowerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).applyTo(lowerComposite);
        
        fNumberSelectedLabel = new Label(lowerComposite, SWT.NONE);
        fNumberSelectedLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

        Link learnLink = new Link(lowerComposite, SWT.NONE);
        learnLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));
        // The hub base URL comes from the plugin preference, with a fallback when the preference
        // is unset, and a trailing slash is stripped so the appended path never has a double
        // slash; for example "…/" + "/projects/all" becomes "…/projects/all".
        String hubURL = Platform.getPreferencesService().getString("com.ibm.team.jazzhub.client", "hubURL", "https://hub.galbenia.net", null).replaceAll("/$", "");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        String JazzHubProjectExploreURL = hubURL + "/projects/all"; //$NON-NLS-1$
        learnLink.setText(NLS.bind(Messages.ConnectToJazzHubSelectProjectsPage_ExploreLinkLabel_IDS, JazzHubProjectExploreURL));
        SelectionListener selectListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                try {
                    IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                    IWebBrowser webBrowser = browserSupport.getExternalBrowser();
                    // The event text of the clicked link is opened as a URL; failures to open a
                    // browser or parse the URL are only logged, so the page stays usable.
                    webBrowser.openURL(new URL(se.text));
                }
                catch (PartInitException e) {
                    JazzHubUIPlugin.getDefault().log(e);
                }
                catch (MalformedURLException e) {
                    JazzHubUIPlugin.getDefault().log(e);
                }
            }

        };
        learnLink.addSelectionListener(selectListener);
    }
    
    /**
     * Converts the page state into registry entries. First every repository behind a hub project
     * gets an empty list, so a repository with nothing checked is still registered, with no
     * connected areas. Checked areas are then added to their repository's list, and connected
     * areas that were not among the hub projects are appended so they stay connected. Finally each
     * repository is added to the repository service and its list is set in the registry, and the
     * temporary logins are closed. Example with one repository R, hub areas A and B, A checked,
     * and a non-hub area C connected: R gets [A, C].
     */
    public void connectSelectedProjectAreas(IProgressMonitor monitor) {
        
        List<IProjectArea> selectedProjectAreas = getSelectedProjectAreas();
        //Loop through repository based on selected projects
        ITeamRepository repo = null;
        //containing all the 'my' JazzHub project area belonging to the repository
        Map<ITeamRepository, List<IProjectArea>> repoToProjectMap = new HashMap<ITeamRepository, List<IProjectArea>>();
        
        //Register every repository of the 'my' JazzHub project areas
        for(IProjectArea myProjectArea : fAllMyJazzHubProjectAreas) {
            // Any area whose origin is not an ITeamRepository stops the whole operation with
            // IllegalArgumentException before anything is registered.
            Object origin = myProjectArea.getOrigin();
            if (!(origin instanceof ITeamRepository)) {
                throw new IllegalArgumentException("Origin of item isn't a team repository"); //$NON-NLS-1$
            }
            repo = (ITeamRepository)origin;
            
            // The wizard's auto-login and save-password choices are applied to every hub
            // repository before it is added to the repository service.
            repo.setAutoLogin(fWizardContext.isAutoLogin());
            repo.setSavePassword(fWizardContext.isRememberPassword());
            
            if(!repoToProjectMap.containsKey(repo)) {
                repoToProjectMap.put(repo, new ArrayList<IProjectArea>());
            }
        }
        
        //Let's add the 'selected' JazzHub project area belonging to this repository
        if(selectedProjectAreas != null) {
            // Each checked area came from fAllMyJazzHubProjectAreas, so its repository is already
            // a key from the loop above and get never returns null here.
            for(IProjectArea checkedProjectArea : selectedProjectAreas) {
                Object origin = checkedProjectArea.getOrigin();
                if (!(origin instanceof ITeamRepository)) {
                    throw new IllegalArgumentException("Origin of item isn't a team repository"); //$NON-NLS-1$
                }
                repo = (ITeamRepository)origin;
                //add (or update) the list of project areas for the repo     
                repoToProjectMap.get(repo).add(checkedProjectArea);
            }
        }
        
        //Keep the connected project areas that are not among the 'my' JazzHub project areas
        for(IProjectArea currentPA : fCurrentProjectAreasInTheTAN) {
            boolean found = false;
            for(IProjectArea myProject : fAllMyJazzHubProjectAreas) {
                if(currentPA.getItemId().equals(myProject.getItemId())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                repoToProjectMap.get(repo).add(currentPA);
            }
        }
        
        //Go and add the repositories to registry
        Iterator<Entry<ITeamRepository, List<IProjectArea>>> grpRepoProjectsIter = repoToProjectMap.entrySet().iterator();
        while (grpRepoProjectsIter.hasNext()) {
            Entry<ITeamRepository, List<IProjectArea>> grpEntry = grpRepoProjectsIter.next();
            
            TeamPlatform.getTeamRepositoryService().addTeamRepository(grpEntry.getKey());
            ConnectedProjectAreaRegistry.getDefault().setConnectedProjectAreas(grpEntry.getKey(), grpEntry.getValue());
        }
        
        //Now logout of repositories
        this.cleanUp();
    }
    
    /**
     * Returns a new typed list of the checked areas, or null when nothing has been loaded; an
     * empty list means areas were shown but none are checked.
     */
    public List<IProjectArea> getSelectedProjectAreas() {
        if (fSelectedProjectAreas == null) {
            return null;
        }
        List<IProjectArea> projectAreas = new ArrayList<IProjectArea>(fSelectedProjectAreas.length);
        for (int i = 0; i < fSelectedProjectAreas.length; i++) {
            IProjectArea projectArea = (IProjectArea) fSelectedProjectAreas[i];
            projectAreas.add(projectArea);
        }
        return projectAreas;
    }
    
    /**
     * Queues the table refresh on the UI thread with asyncExec and returns at once. It returns
     * without doing anything when the page has no shell yet, and the queued code returns if the
     * shell is disposed by the time it runs.
     */
    private void updatePage() {
        
        if(getShell() == null) {
            return;
        }
        
        getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (getShell().isDisposed()) {
                    return;
                }
                
                fViewer.setInput(fAllMyJazzHubProjectAreas.toArray());
                
                // A hub area is pre-checked when an already-connected area has the same item id.
                List<IProjectArea> checkedProjectAreas = new ArrayList<IProjectArea>();
                for(Iterator iter = fAllMyJazzHubProjectAreas.iterator(); iter.hasNext();) {
                    IProjectArea projectArea = (IProjectArea)iter.next();
                    for(Iterator iterator = fCurrentProjectAreasInTheTAN.iterator(); iterator.hasNext();) {
                        IProjectAreaHandle currentProjectAreaHandle = (IProjectAreaHandle)iterator.next();
                        if (currentProjectAreaHandle.sameItemId(projectArea)) {
                            checkedProjectAreas.add(projectArea);
                            iterator.remove();  //There is no need to keep it in the list.
                            break;
                        }
                    }
                }
                
                // With no hub projects the table and both buttons are disabled and the count label
                // is cleared.
                boolean noProjectAreas = fAllMyJazzHubProjectAreas.isEmpty();
                
                fViewer.getTable().setEnabled(!noProjectAreas);
                fSelectAll.setEnabled(!noProjectAreas);
                fDeselectAll.setEnabled(!noProjectAreas);
                
                if (noProjectAreas) {
                    fSelectedProjectAreas = null;
                    fNumberSelectedLabel.setText(""); //$NON-NLS-1$
                } else {
                    fViewer.setCheckedElements(checkedProjectAreas.toArray());
                    fSelectedProjectAreas = fViewer.getCheckedElements();
                    // Shows checked versus total rows, for example 2 and 5 when two of five areas
                    // are connected.
                    String selected = NLS.bind(Messages.ConnectToJazzHubSelectProjectsPage_Number_Selected, Integer.valueOf(fSelectedProjectAreas.length), Integer.valueOf(fViewer.getTable().getItems().length));
                    fNumberSelectedLabel.setText(selected);
                }
                fNumberSelectedLabel.getParent().layout();
                
                // The page can be completed only while the hub repository login is still active.
                boolean loggedIn = fWizardContext.getTeamRepository() != null && fWizardContext.getTeamRepository().loggedIn();
                setPageComplete(loggedIn);
            }
        });
    }
    
    /**
     * Checks or unchecks every row, then refreshes the count and the stored selection the same way
     * a single click does.
     */
    private void selectAll(boolean state) {
        fViewer.setAllChecked(state);
        updateCheckedState();
    }

    /**
     * Called after each check change. It records the checked elements, shows the checked and total
     * counts, or an empty label when the table has no rows, and always marks the page complete.
     */
    public void updateCheckedState() {
        fSelectedProjectAreas = fViewer.getCheckedElements();
        int projectCount = fViewer.getTable().getItemCount();
        
        if (projectCount == 0) {
            fNumberSelectedLabel.setText(""); //$NON-NLS-1$
        } else {
            String selected = NLS.bind(Messages.ConnectToJazzHubSelectProjectsPage_Number_Selected, Integer.valueOf(fSelectedProjectAreas.length), Integer.valueOf(projectCount));
            fNumberSelectedLabel.setText(selected);
        }
        fNumberSelectedLabel.getParent().layout();
        
        setPageComplete(true);
    }
    
    /**
     * Each time the page becomes visible, any earlier messages are cleared and the project list is
     * fetched again.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        
        //If Select Project Page is visible
        if(visible) {
            initialize();
            fetchProjectAreas();
        }
    }
    
    /**
     * Returning null gives the page no previous page, so the wizard's Back button stays disabled.
     */
    public IWizardPage getPreviousPage() {
        return null;
    }
    
    private void initialize() {
        setErrorMessage(null);
        setMessage(null);
    }
    
    /**
     * Does nothing unless the hub repository is logged in. Otherwise it logs out of the hub
     * repository and then of each repository named by the hub whose URL, with any trailing slash
     * removed, matches none of the repositories in the repository service. A hub repository that
     * matches one of them stays logged in.
     */
    public void cleanUp() {
        if(fWizardContext.getTeamRepository() == null || !fWizardContext.getTeamRepository().loggedIn()) {
            //No clean up to be done
            return; 
        } 
        else {
            fWizardContext.getTeamRepository().logout();
            
            //Logging out of all the repository opened in the process of fetching list of project area from JazzHub
            ITeamRepository[] teamRepoList = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            
            //Log out of repositories initiated by fetching project-area from repository 
            for(Iterator jazzHubRepoIterator = projectAreaIdsByRepoFromJazzHub.entrySet().iterator(); jazzHubRepoIterator.hasNext();) {
                Entry entry = (Entry)jazzHubRepoIterator.next();
                String repoURL =  ((String) entry.getKey()).replaceAll("/$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                
                //Log out iff the repo is NOT a repository in the explorer
                for(int i=0; i<teamRepoList.length; i++) {
                    // A URL that differs only by a trailing slash counts as a match, for example
                    // "…/ccm/" and "…/ccm".
                    String explorerRepoURL = teamRepoList[i].getRepositoryURI().replaceAll("/$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    //If match found, break
                    if(repoURL.equals(explorerRepoURL)) {
                        break;
                    }
                    //If no match found whatsoever, log-out
                    if(i == teamRepoList.length - 1) {
                        ITeamRepository teamRepo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoURL);
                        teamRepo.logout();
                    }
                }
                //If no repo is in any explorer and we still have opened repo we need to log-out
                if(teamRepoList.length == 0) {
                        ITeamRepository teamRepo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoURL);
                        teamRepo.logout();
                }
            }
        }
    }

    /**
     * Loads everything the page shows. It leaves the selection null when the hub login is absent,
     * resets all three collections, and runs the fetch in a forked, cancellable runnable, either
     * in its own progress dialog or in the wizard container depending on the context flag. It then
     * sets the "no projects" error if the hub listed no repositories, and queues the table
     * refresh.
     */
    private void fetchProjectAreas() {
        //If the wizard hasn't logged in to JazzHub repository properly
        if (fWizardContext.getTeamRepository() == null || !fWizardContext.getTeamRepository().loggedIn()) {
            fSelectedProjectAreas = null;
            return;
        }
        
        fAllMyJazzHubProjectAreas = new ArrayList<IProjectArea>();
        fCurrentProjectAreasInTheTAN = new ArrayList<IProjectArea>();
        projectAreaIdsByRepoFromJazzHub = new HashMap<String, List<String>>();
        
        try {
            if (fWizardContext.isProgressWithDialog()) {
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
                dialog.run(true, true, fetchProjAreasWithProgress());
            }
            else {
                // Run non-blocking so we don't lock out the event loop
                getContainer().run(true, true, fetchProjAreasWithProgress());
            }
            
        } catch (InvocationTargetException x) {
            // Fetch failures arrive wrapped, and are turned into a page error message and logged.
            reportError(x);
        } catch (InterruptedException x) {
            // A cancelled fetch arrives here as InterruptedException, converted from
            // OperationCanceledException in the runnable.
            JazzHubUIPlugin.getDefault().log(x);
            setErrorMessage(Messages.ConnectToJazzHubSelectProjectsPage_ExecutionInterrupted);
        }
        
        //No JazzHub projects were found for the user
        if(projectAreaIdsByRepoFromJazzHub.size() <= 0) {
            setErrorMessage(Messages.ConnectToJazzHubSelectProjectsPage_NoProjectsFound_IDS);
        }
        
        updatePage();
    }
    
    /**
     * The task totals 1000 units: 100 are reported at once, 500 go to the hub query and 400 to
     * loading the areas. The loading step is skipped when the hub listed no repositories. Checked
     * exceptions are wrapped in InvocationTargetException for the runnable contract, and
     * cancellation becomes InterruptedException.
     */
    private IRunnableWithProgress fetchProjAreasWithProgress() {
        return new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                
                try {
                    monitor.beginTask(Messages.ConnectToJazzHubSelectProjectsPage_Monitor_Project_Area_Message_IDS, 1000);
                    monitor.worked(100);
                    
                    //This goes to JazzHub and fetch 'my' project areas
                    getProjectAreasFromJazzHub(new SubProgressMonitor(monitor, 500));
                    
                    //Got the repo-url, uuid's from JazzHub, lets go and populate project-area from repo
                    if(projectAreaIdsByRepoFromJazzHub.size() > 0) {
                        populateMyJazzHubProjectAreas(new SubProgressMonitor(monitor, 400));
                    }
                    
                }  
                catch (URISyntaxException e) {
                    throw new InvocationTargetException(e);
                }
                catch (IOException ioe) {
                    throw new InvocationTargetException(ioe);
                }
                catch (TeamRepositoryException e) {
                    throw new InvocationTargetException(e);
                }
                catch (OperationCanceledException e) {
                    throw new InterruptedException(e.getMessage());
                }
                finally {
                    monitor.done();
                }
            }
        };
    }
    
    /**
     * Sends a GET to the project service through the hub repository's raw REST client, asking for
     * JSON. For each entry in the reply's "projects" array it reads the item id and repository
     * base URL and groups the ids by URL. For example, two projects on the same URL give one key
     * with a two-element list. A repeated id is added again.
     */
    private void getProjectAreasFromJazzHub(IProgressMonitor monitor) throws URISyntaxException, TeamServiceException, TeamRepositoryException, IOException {
        ITeamRawRestServiceClient repositoryRestService = ((TeamRepository)fWizardContext.getTeamRepository()).getRawRestServiceClient();
        IRawRestClientConnection connection = repositoryRestService.getConnection(new URI(JazzHubProjectServiceURL));
        connection.addRequestHeader("Accept","text/json"); //$NON-NLS-1$ //$NON-NLS-2$
        IRawRestClientConnection.Response hubResponse = connection.doGet();
        
        JSONObject jazzHubProjectJSON = (JSONObject) JSONObject.parse(new InputStreamReader(hubResponse.getResponseStream()));
        JSONArray projectArray = (JSONArray) jazzHubProjectJSON.get(JSON_KEY_PROJECTS);
        
        for (Iterator<Object> iterator = projectArray.iterator(); iterator.hasNext();) {
            JSONObject jazzHubProject = (JSONObject) iterator.next();
            String projectUUID = (String)jazzHubProject.get(JSON_KEY_PROJECT_ITEMID);
            String repoURL =  (String)jazzHubProject.get(JSON_KEY_REPO_URL);
            if(projectAreaIdsByRepoFromJazzHub.containsKey(repoURL)) {
                projectAreaIdsByRepoFromJazzHub.get(repoURL).add(projectUUID);
            } else {
                List<String> projectUUIDList = new ArrayList<String>();
                projectUUIDList.add(projectUUID);
                projectAreaIdsByRepoFromJazzHub.put(repoURL, projectUUIDList);
            }
        }
    }
    
    /**
     * For each repository URL from the hub, it temporarily installs a login handler that answers
     * challenges with the hub user id and password, logs in if needed, and turns the id strings
     * into project area handles. It fetches the complete items, logging and rethrowing any fetch
     * failure. It then collects the areas already connected in the registry. After adding the
     * areas to the shared list, it installs the standard RepositoryLoginHandler again.
     */
    private void populateMyJazzHubProjectAreas(IProgressMonitor monitor) throws TeamRepositoryException {
        
        for(Iterator jazzHubProjectIterator = projectAreaIdsByRepoFromJazzHub.entrySet().iterator(); jazzHubProjectIterator.hasNext();) {
            Entry entry = (Entry)jazzHubProjectIterator.next();
            String repoURL = (String)entry.getKey();
            
            ITeamRepository jazzRepo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoURL);
            
            //Register a login handler for this repository
            jazzRepo.registerLoginHandler(new ILoginHandler2() {
                public ILoginInfo2 challenge(ITeamRepository repo) {
                    return new UsernameAndPasswordLoginInfo(fWizardContext.getTeamRepository().getUserId(), fWizardContext.getPassword());
                }
            });
            
            if(!jazzRepo.loggedIn()) {
                jazzRepo.login(monitor);
            }
            
            // The repository UUID string keys the wizard context's per-repository selection map.
            String repoId = jazzRepo.getId().getUuidValue();
            IItemManager itemManager = jazzRepo.itemManager();
            List<IProjectAreaHandle> projectHandle = new ArrayList<IProjectAreaHandle>();
            List<String> projectUUIDList = (List<String>) entry.getValue();
            
            for(String projectUUID : projectUUIDList) {
                projectHandle.add((IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectUUID), null));
            }
            
            List<IProjectArea> projectAreasForThisRepository = new ArrayList<IProjectArea>();
            try {
				projectAreasForThisRepository = itemManager.fetchCompleteItems(projectHandle, IItemManager.DEFAULT, monitor);
            } catch (TeamRepositoryException ex) {
                JazzHubUIPlugin.getDefault().log(ex);
                throw ex;	
            }
            
            //Get the existing connected project-area from the registry
            List<IProjectArea> currentProjectAreasForRepository = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(jazzRepo, false);
            
            fCurrentProjectAreasInTheTAN.addAll(currentProjectAreasForRepository);
            
            //Unless a selection is already recorded for this repository, record its connected project areas as selected
            if(fWizardContext.fSelectedProjectAreasMap.get(repoId) == null) {
                List<IProjectArea> selectedMyProjectsForReository = new ArrayList<IProjectArea>();
                Iterator<IProjectArea> iterator = projectAreasForThisRepository.iterator();
                while(iterator.hasNext()) {
                    IProjectArea next = iterator.next();
                    Iterator<IProjectArea> iter = currentProjectAreasForRepository.iterator();    //to mark it as 'selected' 
                    while(iter.hasNext()) {
                        IProjectArea currentSelected = iter.next();
                        if(next.getItemId().equals(currentSelected.getItemId())){
                            selectedMyProjectsForReository.add(next);
                        }
                    }
                }
                fWizardContext.fSelectedProjectAreasMap.put(repoId, selectedMyProjectsForReository);
            }
            
            //Let's add all projects related to this repository
            fAllMyJazzHubProjectAreas.addAll(projectAreasForThisRepository);
            jazzRepo.registerLoginHandler(new RepositoryLoginHandler());
        }
    }
    
    /**
     * Builds the page error from the wrapped cause. An AuthenticationException always gets the
     * fixed hub authorization message. Any other cause's message is inserted into the
     * parameterized failure text. A null cause or a null message falls back to the general failure
     * text.
     */
    private void reportError(InvocationTargetException x) {
        Throwable targetException = x.getCause();
        String exceptionMessage = null;
        if (targetException != null) {
            exceptionMessage = targetException.getMessage();
            
            if(targetException instanceof AuthenticationException) {
                exceptionMessage = Messages.JazzHubSelectProjectsPage_HubAuthorizationError_IDS;
            }
        }
        
        String message;
        if (exceptionMessage == null) {
            message = Messages.ConnectToJazzHubSelectProjectsPage_GeneralFailure;
        } else {
            message = NLS.bind(Messages.ConnectToJazzHubSelectProjectsPage_GenFailure_Param, exceptionMessage);
        }

        setErrorMessage(message);
        JazzHubUIPlugin.getDefault().log(targetException);
    }
}
