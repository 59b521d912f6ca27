package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview.ImagePool;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.SaveCCInfo;
import com.ibm.team.process.ide.ui.ProjectAreaConnectionPage;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This class represents the overall import wizard.
 *
 */ 
public class ClearCaseImportWizard extends Wizard implements IImportWizard, IPageChangedListener
{
    // the page for selecting the Jazz team area
    private JazzRepoTeamAreaPage m_teamAreaPage;
    
    // the page for importing/exporting the projects of a stream
    private ClearCasePathsPage m_projectsPage;
    
    // the page for asking for the ClearCase info
    private ClearCaseInfoPage m_ccInfoPage;
    
    // the page for asking for the Jazz repo and workspace info
    private JazzWorkspaceNamePage m_jazzWorkPage;
    
    // what to act on 
    private ISynchronizedStream m_stream;
    
    // the page the wizard starts from
    private StartPage m_page;
    
    // whether we are using the full import wizard and not just a part of it
    private boolean m_bUsingFullWizard;
    
    // the title on the wizard
    private static final String WINDOW_TITLE = Messages.ClearCaseImportWizard_IMPORT_WIZARD_WINDOW_TITLE;
    
    // the page for selecting an existing Jazz Team Repository connection
    private RepositorySelectionPage m_selRepoPage;
    // The page for creating a new Jazz Team Repository connection if there are none available
    private RepositoryCreationPage m_newRepoPage;  
    // The page for choosing the (remote) project areas the user needs to connect to
    private ProjectAreaConnectionPage m_connectPage; 
    
    // keeps track of the Jazz connection info asynchronously
    private JazzInfo m_jazzInfo;
    
    // constructor for the full wizard
    public ClearCaseImportWizard()
    {
        // overall docs on the wizard
        setWindowTitle(WINDOW_TITLE);
        
        // This must run before the constructor's own assignments, because it resets m_page,
        // m_stream and m_bUsingFullWizard to their defaults.
        commonConstruction();
        
        // the start page
        m_page = StartPage.DEFAULT_PAGE;
        
        // the wizard does the default page navigation
        setForcePreviousAndNextButtons(true);
    }
    
    // constructor for importing/exporting the projects of a given stream
    public ClearCaseImportWizard(StartPage page, ISynchronizedStream stream)
    {
        // overall docs on the wizard
        setWindowTitle(Messages.ClearCaseImportWizard_IMPORT_PROJECTS_WINDOW_TITLE);
        
        // Called first so that the page and stream set below are not cleared by the reset.
        commonConstruction();
        
        // from where we're called
        m_page = page;
        m_stream = stream;
        
        // not using the full wizard
        m_bUsingFullWizard = false;
    }
    
    // constructor for starting at a given page, e.g. for setting the Jazz repo
    public ClearCaseImportWizard(StartPage page, boolean bUseFullWizard) 
    {
        // Called first so that the page and the full-wizard flag set below are not overwritten by
        // the defaults.
        commonConstruction();
        
        // from where we're called
        m_page = page;
        m_bUsingFullWizard = bUseFullWizard; 
        // the wizard does the default page navigation
        setForcePreviousAndNextButtons(true);
        if(bUseFullWizard)
        	setWindowTitle(WINDOW_TITLE);
        else
        	setWindowTitle(Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_WINDOW_TITLE);
    }
            
    private void commonConstruction()
    {
        // the pages for importing
        m_teamAreaPage = null;
        m_projectsPage = null;
        m_ccInfoPage = null;
        m_jazzWorkPage = null;
        
        // what stream to import
        m_stream = null;
        
        // the starting page
        m_page = null;
        
        // we're using the full wizard by default
        m_bUsingFullWizard = true;
        
        // show a progress monitor while running
         setNeedsProgressMonitor(true);
        
        // reset the initial stream info
        ClearCaseInteropManager.getInstance().resetInitStreamInfo();
 
        // the other pages
        
        m_selRepoPage = null;
        
        m_newRepoPage = null;
        
        m_connectPage = null;
        
        // save it away
        
        m_jazzInfo = ClearCaseInteropManager.getInstance().getJazzInfo();
        
        // Jazz info may be absent. The background job starts only when it exists.
        if(m_jazzInfo != null)
            m_jazzInfo.startBgJob();
    }
    
    /**
     *  This method doesn't do anything
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) 
    {
    }
  
    /**
     * Adds the pages to the wizard.
     */
    public void addPages()
    {
        // One banner is shared by every page this wizard adds.
        ImageDescriptor banner = getWizBanner();
        
        // if we're acting on a given stream's projects
        if(m_page == StartPage.CC_IMPORT_EXPORT_PROJECTS_PAGE && m_stream != null)
        {
            // get the projects that apply to the stream we're acting on
            
        	m_projectsPage = new ClearCasePathsPage("Import/Export Projects",  //$NON-NLS-1$
                                                   Messages.ClearCaseImportWizard_IMPORT_CC_PROJECTS_PAGE_TITLE,
                                                   banner, 
                                                   m_stream);
            addPage(m_projectsPage);
        }
        // we start at the Jazz repo selection
        else if(m_page == StartPage.SEL_JAZZ_REPO_PAGE)
        {
            // find the jazz repo if there is one ...
            if(addJazzPagesIfNecessary() == null)
            {
                // set one
                m_teamAreaPage = new JazzRepoTeamAreaPage("Team Area Selection",  //$NON-NLS-1$
                                                          Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION, 
                                                          m_jazzInfo, 
                                                          banner, 
                                                          m_bUsingFullWizard);
                // The repository is cleared so the page starts without one.
                m_teamAreaPage.setRepository(null);
                addPage(m_teamAreaPage);
            }
        }
        // otherwise start at the ClearCase info
        else
        {
            m_ccInfoPage = new ClearCaseInfoPage("Set ClearCase Information",  //$NON-NLS-1$
                                                 Messages.ClearCaseImportWizard_CC_INFO_PAGE_TITLE, 
                                                 banner);
            addPage(m_ccInfoPage);
        }
    }
    
    /**
     * Add the Jazz pages if there are no connected project areas.
     * @return The page to use next, or null if a new one isn't needed
     */
    private IWizardPage addJazzPagesIfNecessary() 
    {
        // Check if there is a connected JTS, if so, don't add the selection page
        if (ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null, false).size() > 0)
        	return null;
 
        // Add the JTS repo connection page
        ITeamRepository[] knownRepos = JazzProvider.getKnownJazzRepos();
        // Existing connections get the selection page. With none, the user has to create one.
        if (knownRepos.length > 0) 
        {
            // The repository pages are created and added once. Later calls return the same page
            // instead of adding it again.
            if (m_selRepoPage == null) 
            {
            	m_selRepoPage = new RepositorySelectionPage(Messages.ClearCaseImportWizard_JAZZ_REPO_SELECTION_PAGE_DESCRIPTION);
                addPage(m_selRepoPage);
            }
            return m_selRepoPage;
        } 
        if (m_newRepoPage == null) 
        {
        	m_newRepoPage = new RepositoryCreationPage(Messages.ClearCaseImportWizard_JAZZ_REPO_CREATION_PAGE_DESCRIPTION);
            addPage(m_newRepoPage);
        }
        return m_newRepoPage;
       
    }
    
    /**
     * Gets the structure that's going to be used to save the specified ClearCase info
     */
    public SaveCCInfo getCCInfo()
    {
        // This is only usable once the ClearCase info page exists, which is only when the wizard
        // starts at that page.
        return m_ccInfoPage.getSaveCCInfo();
    }
    
    /**
     * Returns the banner for the wizard
     */
    protected ImageDescriptor getWizBanner()
    {
        return ImagePool.IMPORT_WIZ_BAN;
    }
    
    /**
     * Overridden to provide the custom page navigation
     * @param page The currently visible page
     */
    public IWizardPage getNextPage(IWizardPage page)
    {
        ImageDescriptor banner = getWizBanner();
         // Following the Jazz pages
    	if (page == m_selRepoPage || page == m_newRepoPage) 
        {
                
    		// Figure out which Repository we're going to connect to
            ITeamRepository repo = null;
    		if (page == m_selRepoPage) 
    	    {
    			// Get connected to the selected repo
                repo = m_selRepoPage.getTeamRepository(); 
                // If no repository was selected, a fresh creation page is added and shown. This
                // happens every time the case repeats.
                if (repo == null) 
                { 
                    // Add a new connection page and end this conversation with the user
    				m_newRepoPage = new RepositoryCreationPage(Messages.ClearCaseImportWizard_JAZZ_REPO_CREATION_PAGE_DESCRIPTION);
                    addPage(m_newRepoPage);
                    return m_newRepoPage;
                }
            } 
    		else if (page == m_newRepoPage) 
            {
                try 
                {
                    // A failure to create the connection is reported, and the user stays on the
                    // creation page to retry.
                    repo = m_newRepoPage.createRepository();
                } 
                catch (Throwable except) 
                {
                    MessageDialog.openError(getShell(), Messages.ClearCaseImportWizard_CREATING_JAZZ_REPO_CONNECTION_ERROR, except.getMessage());
                    return m_newRepoPage;
                }
            }
                    
            WizardContext wizardContext = new WizardContext();
            wizardContext.setTeamRepository(repo);

            // A new connection page is built for each repository chosen or created, because the
            // wizard context carries that repository. Each pass through the repository pages adds
            // another page.
            m_connectPage = new ProjectAreaConnectionPage(wizardContext, false);
            addPage(m_connectPage);
            return m_connectPage;
        }
        else if (page == m_connectPage) 
        {
            // We've connected to a Jazz repository, now save the connection
            m_connectPage.connectSelectedProjectAreas();
            
            // Add the team area selection next
            if(m_teamAreaPage == null)
            {
                m_teamAreaPage = new JazzRepoTeamAreaPage("Team Area Selection",  //$NON-NLS-1$
                                                              Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION, 
                                                              m_jazzInfo, 
                                                              banner, 
                                                              m_bUsingFullWizard);
                   
                addPage(m_teamAreaPage);
            }
            // The repository is reset on each arrival, whether the page is new or reused.
            m_teamAreaPage.setRepository(null);
            return m_teamAreaPage;
        }
        // if we're on the CC Info Page
        else if(page == m_ccInfoPage)
         {
            // add a page listener so we know when we're finishing
            setPageListener(true);
                    
            // find the jazz repo if there is one ...
            IWizardPage jazzpage = addJazzPagesIfNecessary();

            // The team area page is created at most once. If no Jazz pages are needed it is shown
            // next and reset. Otherwise the Jazz repository page comes first.
            if(jazzpage == null && m_teamAreaPage == null)
            {
                m_teamAreaPage = new JazzRepoTeamAreaPage("Team Area Selection",  //$NON-NLS-1$
                                                          Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION, 
                                                          m_jazzInfo, 
                                                          banner, 
                                                          m_bUsingFullWizard);
                m_teamAreaPage.setRepository(null);
                addPage(m_teamAreaPage);
                return m_teamAreaPage;
            }
            else if (jazzpage == null && m_teamAreaPage != null) 
            {
                m_teamAreaPage.setRepository(null);
                return m_teamAreaPage;
            }
            return jazzpage;

        }
        // if we're on the team area selection page and we're using the full wizard
        else if(page == m_teamAreaPage && m_bUsingFullWizard)
        {
            // use the stream selector as the seed
            String seed = m_ccInfoPage.getSaveCCInfo().getStreamPVOB();
            
            // see if we can chop off the pvob as well, by looking for @ signs
            int nAtSign = seed.indexOf('@');
            // Only the stream name is kept as the workspace name seed. For example,
            // "dev_stream@\pvob" becomes "dev_stream".
            if(nAtSign  != -1)
            {
                // take everything up to the @ sign
                seed = seed.substring(0, nAtSign);
            }
            
            // A new workspace name page is added each time Next is pressed on the team area page
            // in the full wizard.
            m_jazzWorkPage = new JazzWorkspaceNamePage("Jazz Information", //$NON-NLS-1$
                                                        Messages.ClearCaseImportWizard_JAZZ_INFO_PAGE_TITLE,
                                                        banner, 
                                                        m_teamAreaPage.getTeamRepository(),
                                                        seed);
                
            addPage(m_jazzWorkPage);
            return m_jazzWorkPage;
        }
        // Any other page has no next page, which ends the navigation.
        return null;
    }

    /**
     * Does the work of the wizard for the page it was started from.
     */
    public boolean performFinish() 
    {
        // if we're importing/exporting the projects of a specific stream
        if(m_page == StartPage.CC_IMPORT_EXPORT_PROJECTS_PAGE && !m_bUsingFullWizard)
        {
            try 
            {
                // This runs forked and cancelable. Failures come back wrapped in
                // InvocationTargetException, and cancellation comes back as InterruptedException.
                getContainer().run( true, true, new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException                        
                    {
                        // The container may pass no monitor, so a do-nothing one is used in that
                        // case.
                        if(monitor == null)
                            monitor = new NullProgressMonitor();
                    
                        SubMonitor subMon;
                        subMon = SubMonitor.convert(monitor, 100);
                        
                        InteropPlugin.checkLicense(ClearCaseInteropManager.getInstance().getJazzRepository(), subMon.newChild(5));
                        try
                        {
                            boolean bImporting = m_projectsPage.isImporting();
                        
                            ArrayList<String> list = m_projectsPage.getRemovedPaths();
                            Collection <String> coll = m_projectsPage.getPaths();
                            if (list == null)
                            	list = new ArrayList<String>();
                            else if (coll == null)
                            	coll = new ArrayList<String>();
                            
                            // split the work between removing and adding by their sizes
                            double nRemovalSize = list.size();
                            double nAddSize = coll.size();
                            // Progress is split by list size: 5 ticks went to the license check
                            // and the other 95 are shared between removals and additions. For
                            // example, 3 removed and 1 added path give 71.25 and 23.75, which the
                            // int casts below truncate to 71 and 23. When both lists are empty,
                            // 0/0 gives NaN, and (int)NaN is 0, so both children get no work.
                            double nRemovalWork = (nRemovalSize/(nRemovalSize+nAddSize)) * 95;
                            double nAddWork = 95 - nRemovalWork;
                            
                            // Removals run before imports or exports, so roots are taken off the
                            // stream before new ones are added.
                            if(!list.isEmpty())
                            	m_stream.removeRoots(list, bImporting, subMon.newChild((int)nRemovalWork));
                            
                            // With no paths to add, the stream is synchronized instead, so
                            // finishing still does work even when only removals were made.
                            if(!coll.isEmpty())
                            {
                                if(bImporting)
                                    m_stream.importRoots(m_projectsPage.getPaths(), subMon.newChild((int)nAddWork));
                                else
                                    m_stream.exportRoots(m_projectsPage.getPaths(), subMon.newChild((int)nAddWork));
                            }
                            else
                            	 m_stream.synchronizeStreamsNow(true, subMon.newChild((int)nAddWork));

                        }
                        finally
                        {
                            // The monitor is completed even when a root operation throws.
                            subMon.done();
                        }
                    }                    
                });
                
                // Returning true closes the wizard after the projects are processed.
                return true;
            }
            catch(InvocationTargetException except)
            {
                InteropPlugin.handleInvocationTargetException(  except, 
                                                                Messages.ClearCaseImportWizard_IMPORTING_CLONE_ROOTS_MSG,
                                                                getContainer().getShell());
                
                return false;
            }
            catch(InterruptedException except)
            {
                MessageController.showWarning(  Messages.ClearCaseImportWizard_IMPORT_CANCELED_WARNING,                                               
                                                except,
                                                getContainer().getShell());
                
                return false;
            }
        }
        // if we're only selecting the team area, save the Jazz info
        else if(m_page == StartPage.SEL_JAZZ_REPO_PAGE && !m_bUsingFullWizard)
        {
            // The stand-alone team area selection finishes by storing the chosen repository and
            // team area. Nothing runs in the background.
            setJazzInfo();
            
            return true;
        }
      
        // otherwise we're done
        if(!m_bUsingFullWizard)
        	return true;
        else
        {
        	// Invalid fields stop the finish before anything is saved or run, and the wizard stays
        	// open.
        	if (!m_jazzWorkPage.allFieldsValidated())
        		return false;
        	// The install folder is saved before the run starts, so it is kept even if creating
        	// the mapping fails or is canceled.
        	InteropPlugin.getDefault().saveConnectorInstallFolder(m_jazzWorkPage.getJSEInfo().getInstallLoc());
        	
        	// stop listening to changes to the pages
            setPageListener(false);
            
            // try and do the work
            try 
            {
                // The page listener has already been removed, so page changes during the run no
                // longer overwrite the saved ClearCase or Jazz info.
                getContainer().run( true,true, new IRunnableWithProgress() 
                {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
                    {                        
                        if(monitor == null)
                            monitor = new NullProgressMonitor(); 
                        
                        SubMonitor subMon;
                        // The budget is 100 ticks: 2 for the optional user id check and 5 for the
                        // license check. The mapping creation takes the rest.
                        subMon = SubMonitor.convert(monitor, 100);
                        
                        // The user id is checked only when the page asks for it, and this happens
                        // before the license check and the mapping creation.
                        if (m_jazzWorkPage.shouldCheckUserId()) 
                        {
                            m_jazzWorkPage.checkUserId(m_jazzWorkPage.getBuildUserId(), subMon.newChild(2));
                        }
                        
                        InteropPlugin.checkLicense(ClearCaseInteropManager.getInstance().getJazzRepository(), subMon.newChild(5));
                        
                        try
                        {
                            subMon.beginTask(Messages.ClearCaseImportWizard_CREATING_CCW_TASK, 93);
                            
                            ClearCaseInteropManager.getInstance().createInteropMapping( m_ccInfoPage.getSaveCCInfo().getStreamPVOB(),
                                                                                        m_jazzWorkPage.getJazzWorkspaceName(),
                                                                                        m_jazzWorkPage.getBuildUserId(),
                                                                                        m_jazzWorkPage.getJSEInfo(),
                                                                                        m_jazzWorkPage.getStartJBELater(),
                                                                                        m_jazzWorkPage.getSelectFiles(),
                                                                                        subMon.newChild(95));
                        }
                        finally
                        {
                            subMon.done();
                        }                                      
                    }
                });
                
                return true;
            }
            catch(InvocationTargetException except)
            {
                // A stream that can't be found sends the user back to the ClearCase info page with
                // the error shown, so the stream can be corrected. Every other failure goes to the
                // generic handler.
                Throwable cause = except.getCause();
                if(cause instanceof InteropWrappedException) 
                {
                    InteropWrappedException IWexcept = (InteropWrappedException) cause;
                    if(IWexcept.getExceptionCode() == InteropWrappedException.ExceptionCode.CC_STREAM_NOT_FOUND)
                    {
                        getContainer().showPage(m_ccInfoPage);
                        m_ccInfoPage.displayError(IWexcept);
                    }
                    else
                    {
                        InteropPlugin.handleInvocationTargetException(  except, 
                                Messages.ClearCaseImportWizard_CREATING_CCW_MSG,
                                getContainer().getShell());
                    }
                }
                else
                {
                InteropPlugin.handleInvocationTargetException(  except,
                                                                Messages.ClearCaseImportWizard_CREATING_CCW_MSG,
                                                                getContainer().getShell());
                }
                
                // Returning false keeps the wizard open after a failure or a redirect to the info
                // page.
                return false;
            }
            catch(InterruptedException except)
            {
                MessageController.showWarning(  Messages.ClearCaseImportWizard_CCW_CREATION_CANCELED_WARNING,                                               
                                                except,
                                                getContainer().getShell());
                
                return false;
            }
        }
    }
    
    //
    // listening to particular page changes
    //
    
    private void setPageListener(boolean bListen)
    {
        IWizardContainer container = getContainer();
        // Listening only works with containers that report page changes. With other containers
        // pageChanged is never called.
        if(container instanceof IPageChangeProvider)
        {
            IPageChangeProvider provider = (IPageChangeProvider)container;
            if(bListen)
                provider.addPageChangedListener(this);
            else
                provider.removePageChangedListener(this);
        }
    }
    
    public void pageChanged(PageChangedEvent event)
    {
        // Entering the team area page saves the ClearCase info typed so far and resets the
        // repository. Entering the workspace name page stores the team area choice.
        IWizardPage nextPage = (IWizardPage)event.getSelectedPage();
        if(nextPage == m_teamAreaPage)
        {
        	// save away the CC info page and reset the team area page
            ClearCaseInteropManager.getInstance().setCCInfo(m_ccInfoPage.getSaveCCInfo());
            m_teamAreaPage.setRepository(null);
        }
        if(nextPage == m_jazzWorkPage)
        {
            setJazzInfo();
        }
    }
    
    private void setJazzInfo()
    {
    	// This uses the current team area page selection, so m_teamAreaPage must exist by now.
    	ClearCaseInteropManager.getInstance().setJazzInfo(new JazzInfo(m_teamAreaPage.getTeamRepository(), m_teamAreaPage.getTeamArea()));
    }
    
    public boolean canFinish() 
    {
        if(m_page == StartPage.SEL_JAZZ_REPO_PAGE && !m_bUsingFullWizard)
        {
            // When Jazz repository pages were added first, the team area page does not exist until
            // a connection is made, so finishing is blocked.
            if(m_teamAreaPage == null)
                return false;
            
            return m_teamAreaPage.isPageComplete();
        }
        
        // if we're not using the full wizard finish up at the appropriate page
        if(!m_bUsingFullWizard && m_projectsPage != null)
            return m_projectsPage.isPageComplete();
        
        // only finish once all the pages are complete
        if( m_ccInfoPage != null && m_ccInfoPage.isPageComplete() 
                && m_teamAreaPage != null && m_teamAreaPage.isPageComplete() 
                && m_jazzWorkPage != null && m_jazzWorkPage.isPageComplete())
        {
            // In the full wizard, finishing needs all three pages to exist and be complete, so it
            // can't happen before the workspace name page has been reached.
            return true;
        }

        return false;
    }
    
    public static ITeamRepository getJazzRepoFromString(String URI)
    {
        // Determine the team repository based off of the URI
        ITeamRepositoryService jazzSvc = TeamPlatform.getTeamRepositoryService();
        return jazzSvc.getTeamRepository(URI);
    }  
     
 
}
