package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.LabelBranchStream;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.common.ClearCaseUtils;
import com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview.ImagePool;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.CCProvider;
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
import java.util.HashMap;
import java.util.Map;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard used for both Synchronize and New Connector actions under ClearCase
 */
public class ClearCaseImportWizard extends Wizard implements IImportWizard, IPageChangedListener, IPageChangingListener {

    private JazzPrcessAreaSelectionPage         m_processAreaPage;
    private ClearCasePathsPage                  m_pathsPage;
    private ClearCaseStreamPage                 m_ccInfoPage;
    private JazzWorkspaceNamePage               m_jazzWorkPage;
    private ISynchronizedStream                 m_stream;
    private StartPage                           m_page;
    private boolean                             m_bUsingFullWizard;
    private static final String                 WINDOW_TITLE = Messages.ClearCaseImportWizard_IMPORT_WIZARD_WINDOW_TITLE;
    private RepositorySelectionPage             m_selRepoPage;
    private RepositoryCreationPage              m_newRepoPage;
    private ProjectAreaConnectionPage           m_connectPage;
    private JazzInfo                            m_jazzInfo;
    private ClearCaseStoragePage                m_stgPage;

    /**
     * Constructs a new ClearCaseImportWizard.
     */
    public ClearCaseImportWizard() {

        setWindowTitle(ClearCaseImportWizard.WINDOW_TITLE);
        // This must run before m_page is assigned, because it resets m_page to null and
        // m_bUsingFullWizard to true.
        commonConstruction();
        m_page = StartPage.DEFAULT_PAGE;  // Page which will serve as Wizard's starting page.
        setForcePreviousAndNextButtons(true);                 // Force 'Next', and 'Back' buttons.
    }

    /**
     * Constructs a new ClearCaseImportWizard.
     * @param startPage - the starting page which will be displayed by the wizard.
     * @param stream - the selected ClearCase stream object.
     */
    public ClearCaseImportWizard(StartPage startPage, ISynchronizedStream stream) {

        // The synchronize wizard does not force the 'Next' and 'Back' buttons.
        setWindowTitle(Messages.ClearCaseImportWizard_IMPORT_PROJECTS_WINDOW_TITLE);
        // This must run first, because it resets m_page and m_stream, which are assigned just
        // below.
        commonConstruction();
        m_page = startPage;     // Page which will serve as Wizard's starting page.
        m_stream = stream;
        m_bUsingFullWizard = false; // Wizard being used is not the "New Connector" but the "Synchronize" wizard.
    }

    /**
     * Constructs a new ClearCaseImportWizard.
     * @param startPage - the starting page which will be displayed by the wizard.
     * @param bUseFullWizard - true if this wizard will execute the complete wizard, false if only the wizard pages.
     */
    public ClearCaseImportWizard(StartPage startPage, boolean bUseFullWizard) {

        // This must run before the fields below are set, because it resets m_page, m_stream and
        // m_bUsingFullWizard to their defaults.
        commonConstruction();
        m_page = startPage;     // Page which will serve as Wizard's starting page.
        m_bUsingFullWizard = bUseFullWizard;
        setForcePreviousAndNextButtons(true);   // Force 'Next', and 'Back' buttons.
        if(m_bUsingFullWizard)
            setWindowTitle(ClearCaseImportWizard.WINDOW_TITLE);
        else
            setWindowTitle(Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_WINDOW_TITLE);
    }

    /**
     * Common code used by all ClearCaseImportWizard constructors
     */
    private void commonConstruction() {

        m_processAreaPage = null;
        m_pathsPage = null;
        m_ccInfoPage = null;
        m_jazzWorkPage = null;
        m_stream = null;
        m_page = null;
        m_bUsingFullWizard = true;
        setNeedsProgressMonitor(true);  // We will provide a progress monitor for the wizard work performed.
        // The interop manager's initial stream info is reset for every new wizard instance.
        ClearCaseInteropManager.getInstance().resetInitStreamInfo();
        m_selRepoPage = null;
        m_newRepoPage = null;
        m_connectPage = null;
        m_stgPage = null;
        // The interop manager may have no Jazz info yet. The background job is started only when
        // there is some.
        m_jazzInfo = ClearCaseInteropManager.getInstance().getJazzInfo();
        if(m_jazzInfo != null) {
            m_jazzInfo.startBgJob();    // Initiate any background processing that may be able to speed up the processing of this wizard.
        }
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWizard#init
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#addPages
     */
    @Override
    public void addPages() {

        ImageDescriptor banner = getWizBanner();
        // A CC_IMPORT_EXPORT_PAGE start with a null stream falls through to the ClearCase stream
        // page.
        if(m_page == StartPage.CC_IMPORT_EXPORT_PAGE && (m_stream != null)) {
            m_pathsPage = new ClearCasePathsPage("Import/Export Page", m_stream.isImportOnly() ? Messages.ClearCaseImportWizard_IMPORT_CC_PROJECTS_PAGE_TITLE : Messages.ClearCaseImportWizard_SYNCHRONIZE_CC_PROJECTS_PAGE_TITLE, banner, m_stream);	 //$NON-NLS-1$
            addPage(m_pathsPage);
            // Failures while clearing the providers are ignored so the page still opens.
            try {   m_stream.getInteropStreamsObject().clearProviders();    } catch(WvcmException dropEx) { }
        } else if(m_page == StartPage.SEL_JAZZ_REPO_PAGE) {
            // When no Jazz connection exists, the repository page comes first. The team area page
            // is then added later from getNextPage, after the connection page.
            if(addJazzPagesIfNecessary() == null) {
                m_processAreaPage = new JazzPrcessAreaSelectionPage("Team Area Selection", Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION, m_jazzInfo, banner, m_bUsingFullWizard); //$NON-NLS-1$
                // The repository is reset each time the team area page is about to be shown, here
                // and in getNextPage and pageChanged.
                m_processAreaPage.setRepository(null);
                addPage(m_processAreaPage);
            }
        } else {
            m_ccInfoPage = new ClearCaseStreamPage("Set ClearCase Information", Messages.ClearCaseImportWizard_CC_INFO_PAGE_TITLE, banner); //$NON-NLS-1$
            addPage(m_ccInfoPage);
        }
    }

    /**
     * Adds pages to the Wizard if it is necessary to get a Jazz Repository to use for making the connection to ClearCase.
     * 
     * @return The Jazz page added, or {@code null} if no pages were added.
     */
    private IWizardPage addJazzPagesIfNecessary() {

        // Short-circuit that step if there are any available Jazz connections already on this client ...
        if(ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null, false).size() > 0)
            return null;

       // Alternatively, if there are known Jazz repositories, let the user select one of them ...
       final ITeamRepository[] knownRepos = JazzProvider.getKnownJazzRepos();
       if(knownRepos.length > 0) {
           // JFace also calls getNextPage to decide whether 'Next' is enabled. This guard keeps
           // repeated calls from adding the selection page more than once.
           if(m_selRepoPage == null) {
               m_selRepoPage = new RepositorySelectionPage(Messages.ClearCaseImportWizard_JAZZ_REPO_SELECTION_PAGE_DESCRIPTION);
               addPage(m_selRepoPage);
           }
           return m_selRepoPage;
       }

       // Otherwise, we must add a wizard page for the user to enter in a Jazz repository to access.
       if(m_newRepoPage == null) {
           m_newRepoPage = new RepositoryCreationPage(Messages.ClearCaseImportWizard_JAZZ_REPO_CREATION_PAGE_DESCRIPTION);
           addPage(m_newRepoPage);
       }
       return m_newRepoPage;
    }

    /**
     * Returns the data needed to access all ClearCase objects for this mapping.
     * 
     * @return SaveCCInfo - the data needed to access all ClearCase information related with the specified CCW. Returns {@code null} if the storage
     *         page and/or ClearCase stream page have not been created yet, since this information will not be available yet.
     */
    public SaveCCInfo getCCInfo() {

        // This stays null until both the stream page and the storage page have been created.
        SaveCCInfo retValue = null;
        if(m_ccInfoPage != null && m_stgPage != null)
            retValue = new SaveCCInfo(m_stgPage.getStorage(), m_ccInfoPage.getStream(), m_ccInfoPage.getUserId(), m_ccInfoPage.isImportOnly(), m_stgPage.getLineDelimiter());
        return retValue;
    }

    /**
     * Simply returns the wizard banner for this wizard.
     * Note: This routine can be used by derived classes to have control over the Wizard
     * 	     Banner used by derived implementations.
     */
    protected ImageDescriptor getWizBanner() {
        // Subclasses override this to supply their own banner.
        return ImagePool.IMPORT_WIZ_BAN;	// Return the default import wizard banner
    }

    /**
     * Returns the next page for the given wizard page.
     * @see org.eclipse.jface.wizard.IWizard#getNextPage
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {

        ImageDescriptor banner = getWizBanner();
        if(page == m_selRepoPage || page == m_newRepoPage) {
            // On return from the Jazz repository selection page, a Jazz connection page must always be displayed to finish the connection.
            ITeamRepository repo = null;
            if(page == m_selRepoPage) {
                repo = m_selRepoPage.getTeamRepository();
                if(repo == null) {
                    // Without a chosen repository, the user is routed to a creation page instead.
                    m_newRepoPage = new RepositoryCreationPage(Messages.ClearCaseImportWizard_JAZZ_REPO_CREATION_PAGE_DESCRIPTION);
                    addPage(m_newRepoPage);
                    return m_newRepoPage;
                }
            } else if(page == m_newRepoPage) {
                try {
                    repo = m_newRepoPage.createRepository();
                } catch(Throwable except) { 
                    MessageDialog.openError(getShell(), Messages.ClearCaseImportWizard_CREATING_JAZZ_REPO_CONNECTION_ERROR, except.getMessage());
                    // On failure the wizard stays on the creation page so the user can correct the
                    // entry.
                    return m_newRepoPage;
                }
            }
            WizardContext wizardContext = new WizardContext();
            wizardContext.setTeamRepository(repo);
            // Both repository pages always lead to a connection page built for the chosen
            // repository.
            m_connectPage = new ProjectAreaConnectionPage(wizardContext, false);
            addPage(m_connectPage);
            return m_connectPage;
        } else if(page == m_connectPage) {
            // On return from the Jazz connection page, the next page displayed should be the Team Area selection page.
            m_connectPage.connectSelectedProjectAreas();
            if(m_processAreaPage == null) {
                m_processAreaPage = new JazzPrcessAreaSelectionPage("Team Area Selection", Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION, m_jazzInfo, banner, m_bUsingFullWizard); //$NON-NLS-1$
                addPage(m_processAreaPage);
            }
            m_processAreaPage.setRepository(null);
            return m_processAreaPage;
        } else if(page == m_ccInfoPage) {
            // On return from the ClearCase stream selection page, the storage fields page is always next.
            if(m_stgPage == null) {
                setPageListener(true);
                ((WizardDialog) getContainer()).addPageChangingListener(this);
                m_stgPage = new ClearCaseStoragePage("ClearCase Storage Information", Messages.ClearCaseImportWizard_CLEARCASE_STORAGE_PAGE_TITLE, banner); //$NON-NLS-1$
                addPage(m_stgPage);
            }
            return m_stgPage;
        } else if(page == m_stgPage) {
            // On return from the Storage fields page, a check will be made to see if any Jazz connection is already available.
            // If none is present, the processing first goes to the Jazz repository selection page.
            IWizardPage jazzpage = addJazzPagesIfNecessary();
            // There are three outcomes. With a connection, the team area page is created once or
            // reused. Without one, the returned repository page comes next.
            if(jazzpage == null && m_processAreaPage == null) {
                m_processAreaPage = new JazzPrcessAreaSelectionPage("Team Area Selection", Messages.ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION, m_jazzInfo, banner, m_bUsingFullWizard); //$NON-NLS-1$
                m_processAreaPage.setRepository(null);
                addPage(m_processAreaPage);
                return m_processAreaPage;
            } else if(jazzpage == null && m_processAreaPage != null) {
                m_processAreaPage.setRepository(null);
                return m_processAreaPage;
            }
            return jazzpage;
        } else if(page == m_processAreaPage && m_bUsingFullWizard) {
            if(m_jazzWorkPage == null) {
                m_jazzWorkPage = new JazzWorkspaceNamePage("Jazz Information", Messages.ClearCaseImportWizard_JAZZ_INFO_PAGE_TITLE, banner, m_processAreaPage.getTeamRepository()); //$NON-NLS-1$
                addPage(m_jazzWorkPage);
            }
            return m_jazzWorkPage;
        }
        // Returning null means there is no next page, and 'Next' is disabled.
        return null;
    }

    /**
     * Called when the user selects the Finish button on the wizard.
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    @Override
    public boolean performFinish() {

         // Quick check to see if this is a Synchronize Wizard instead of a Create New Connector Wizard.
        if(m_page == StartPage.CC_IMPORT_EXPORT_PAGE && !m_bUsingFullWizard) {
            // Finishing was clicked.  Remove, import or export the selected paths in a thread monitored by the UI.
            try { // Run the "import/export projects" wizard in an asynchronous thread monitored by the UI.
                // The runnable runs forked and can be cancelled. Its exceptions come back as
                // InvocationTargetException, and a cancel comes back as InterruptedException.
                getContainer().run(true, true, new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        IProgressMonitor progress = monitor;
                        if(progress == null) 
                            progress = new NullProgressMonitor();

                        // The run is divided into 100 ticks, and each step takes a share through
                        // newChild.
                        SubMonitor subMon = SubMonitor.convert(progress, 100);
                        try {

                            // As a final safety-check, make sure that a license is available before doing everything else.
                            boolean isImportOnly = m_pathsPage.isImportOnly();
                            // The license is checked before any stream change, so a failed check
                            // leaves the stream untouched.
                            InteropPlugin.checkLicense(ClearCaseInteropManager.getInstance().getJazzRepository(), isImportOnly, subMon.newChild(5));

                            // If using 'Import' (and not 'Synchronize') then we must first validate the baseline attribute type specified
                            // and store it in the stream's provider initialization args.
                            if(isImportOnly) {
                                if(m_pathsPage.getAttributeType().length() != 0) {  // 'length' of zero means - no baseline attribute to validate.
                                    // The provider is fetched only when there is an attribute type
                                    // to validate.
                                    CCProvider ccp = (CCProvider) m_stream.getInteropStreamsObject().fetchCtProviderAlways(subMon.newChild(5));
                                    ccp.validateAttype(m_pathsPage.getAttributeType(), subMon.newChild(5));
                                }
                                // The baseline attribute key is stored whenever importing, even
                                // when the attribute type is empty.
                                Map<String, String> initArgs = new HashMap<String, String>(1);
                                initArgs.put(CCProvider.providerInitArgs.BASELINE_ATTRIBUTE.getKeyString(), m_pathsPage.getAttributeType());
                                m_stream.setThatProviderInitArgs(initArgs, subMon.newChild(2));     // Setup the initialization args in the stream for the provider.
                            }

                            final boolean bImporting = m_pathsPage.isImporting();            // true - importing, false - exporting.
                            ArrayList<String> list = m_pathsPage.getRemovedPathLocations();  // Get the removed paths.
                            Collection<String> coll = m_pathsPage.getPaths();                // Now get the remaining paths.
                            // Null path lists are treated as empty so the size arithmetic below
                            // works.
                            if(list == null)
                                list = new ArrayList<String>();
                            if(coll == null)
                                coll = new ArrayList<String>();

                            // Determine the percentage of work which has to be done for remove paths relative to added paths.
                            final double nTotalWork = 93.0;
                            double nRemovalSize = list.size();
                            double nAddSize = coll.size();
                            // The work split is proportional to the path counts. For example, 1
                            // removed and 3 remaining paths give 0.25 * 93 = 23.25 ticks for
                            // removal (23 after the cast) and 69.75 for the rest (69). If both
                            // lists are empty this is 0/0, which is NaN, and the int casts below
                            // turn NaN into 0.
                            double nRemovalWork = (nRemovalSize / (nRemovalSize + nAddSize)) * nTotalWork;
                            double nAddWork = nTotalWork - nRemovalWork;

                            // Remove the paths which are no longer selected.
                            if(!list.isEmpty())
                                m_stream.removeRoots(list, bImporting, subMon.newChild((int) nRemovalWork));

                            // Import or export the remaining paths, or just synchronize the streams if there are none.
                            if(!coll.isEmpty()) {
                                if(bImporting)
                                    m_stream.importRoots(m_pathsPage.getPaths(), subMon.newChild((int) nAddWork));
                                else 
                                    m_stream.exportRoots(m_pathsPage.getPaths(), subMon.newChild((int) nAddWork));
                            } else {
                                m_stream.synchronizeStreamsNow(true, subMon.newChild((int) nAddWork));
                            }
                        } finally {
                            // The monitor is completed even when a step throws.
                            subMon.done();
                        }
                    } // End Interface Method - Runnable.run.
                });

            } catch(InvocationTargetException except) {
                InteropPlugin.handleInvocationTargetException(except, Messages.ClearCaseImportWizard_IMPORTING_CLONE_ROOTS_MSG, getContainer().getShell());
                return false;   // Don't close the dialog.
            } catch(InterruptedException except) {
                MessageController.showWarning(Messages.ClearCaseImportWizard_IMPORT_CANCELED_WARNING, except);
                return false;   // Don't close the dialog.
            } catch(InteropWrappedException except) {
                MessageController.showError(Messages.ClearCaseImportWizard_CANT_CHECK_LICENSE_ERROR, except);
            }
            return true;    // Close the dialog.
        } else if(m_page == StartPage.SEL_JAZZ_REPO_PAGE && !m_bUsingFullWizard) {
            // Finishing was clicked.  Only the Jazz information needs to be recorded.
            setJazzInfo();
            // m_processAreaPage is non-null here because canFinish in this mode returns false
            // until it exists.
            return true;    // Close the dialog.
        } else if(!m_bUsingFullWizard) {
            // Other partial-wizard start pages have nothing to perform on Finish.
            return true;    // Close the dialog.
        }

        // m_jazzWorkPage is non-null here because canFinish in full-wizard mode requires it.
        if(!m_jazzWorkPage.allFieldsValidated())  // May have changed the contents of the JBE location.  If so, we must confirm its validity.
            return false;       // Don't close the dialog.
        // The install folder is saved before the mapping runs, so it is kept even if creation
        // later fails.
        InteropPlugin.getDefault().saveConnectorInstallFolder(m_jazzWorkPage.getJSEInfo().getInstallLoc());

        try {
            getContainer().run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    IProgressMonitor progress = monitor;
                    if(progress == null) 
                        progress = new NullProgressMonitor();

                    SubMonitor subMon = SubMonitor.convert(progress, 100);
                    // The template validation uses 2 ticks before beginTask resets the task.
                    if(m_jazzWorkPage.validateWorkItemTemplateExists(subMon.newChild(2)))   // Only save the work item template if it exists.
                        InteropPlugin.getDefault().saveWorkItemTemplateId(m_jazzWorkPage.getWorkItemTemplateId());
                    if(m_jazzWorkPage.shouldCheckUserId()) {
                        m_jazzWorkPage.checkUserId(m_jazzWorkPage.getBuildUserId(), subMon.newChild(2));
                    }
                    // The sync user id is saved whether or not it was checked.
                    InteropPlugin.getDefault().saveSyncUserId(m_jazzWorkPage.getBuildUserId());

                    try {
                        // 98 ticks = 5 for the license check + 93 for creating the mapping.
                        subMon.beginTask(Messages.ClearCaseImportWizard_CREATING_CCW_TASK, 98);

                        // As a final safety-check, make sure that a license is available before doing everything else.
                        boolean isImportOnly = m_ccInfoPage.isImportOnly();
                        InteropPlugin.checkLicense(ClearCaseInteropManager.getInstance().getJazzRepository(), isImportOnly, subMon.newChild(5));

                        // getCCInfo is non-null here because canFinish required both the stream
                        // and the storage pages.
                        ClearCaseInteropManager.getInstance().createInteropMapping(getCCInfo(), m_jazzWorkPage.getJazzWorkspaceName(), m_jazzWorkPage.getBuildUserId(),
                                m_jazzWorkPage.getJSEInfo(), m_jazzWorkPage.getStartJBELater(), m_jazzWorkPage.getSelectFiles(), m_jazzWorkPage.getWorkItemTemplateId(),
                                m_jazzWorkPage.getSnapshot(), subMon.newChild(93));
                        // This is reached only when the mapping is created without an exception.
                        // After a failure the listener stays registered, so a second attempt at
                        // Finish still gets page events.
                        setPageListener(false);

                    } finally {
                        subMon.done();
                    }
                }
            });
        } catch(InvocationTargetException except) {
            // Failures inside the runnable arrive wrapped. Only an InteropWrappedException cause
            // is checked for the not-found case.
            Throwable cause = except.getCause();
            if(cause instanceof InteropWrappedException) {
                InteropWrappedException IWexcept = (InteropWrappedException) cause;
                if(IWexcept.isCodeCCObjectNotFound()) {
                   // A missing ClearCase object sends the user back to the stream page and shows
                   // the error there, so the stream can be corrected.
                   getContainer().showPage(m_ccInfoPage);
                   m_ccInfoPage.displayError(IWexcept);
                } else
                    InteropPlugin.handleInvocationTargetException(except, Messages.ClearCaseImportWizard_CREATING_CCW_MSG, getContainer().getShell());
            } else
                InteropPlugin.handleInvocationTargetException(except, Messages.ClearCaseImportWizard_CREATING_CCW_MSG, getContainer().getShell());
            return false;   // Don't close the dialog.
        } catch(InterruptedException except) {
            MessageController.showWarning(Messages.ClearCaseImportWizard_CCW_CREATION_CANCELED_WARNING, except);
            return false;   // Don't close the dialog.
        } catch(InteropWrappedException except) {
            MessageController.showError(Messages.ClearCaseImportWizard_CANT_CHECK_LICENSE_ERROR, except);
        }
        // The CC info is recorded only after a successful mapping run.
        ClearCaseInteropManager.getInstance().setCCInfo(getCCInfo());    // Record what our Interop Stream information is for future use.
        setJazzInfo();
        return true;    // Close the dialog.
    }

    /**
     * Helper routine which will register or deregister the receiver from getting page changed events.
     */
    private void setPageListener(boolean bListen) {

        // Only containers that provide page-change events are subscribed. Other containers get no
        // pageChanged calls.
        IWizardContainer container = getContainer();
        if(container instanceof IPageChangeProvider) {
            IPageChangeProvider provider = (IPageChangeProvider) container;
            if(bListen)
                provider.addPageChangedListener(this);
            else
                provider.removePageChangedListener(this);
        }
    }

    /**
     * Refreshes the team area page and the stored Jazz information when those pages are shown.
     * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
     */
    @Override
    public void pageChanged(PageChangedEvent event) {
        // This fires only after setPageListener(true), which happens in the full wizard once the
        // storage page is added.
        IWizardPage nextPage = (IWizardPage) event.getSelectedPage();
        if(nextPage == m_processAreaPage)
            m_processAreaPage.setRepository(null);
        if(nextPage == m_jazzWorkPage)
            setJazzInfo();
    }
    
    /**
     * Records the Jazz repository, process area and snapshot currently selected in the wizard with the interop manager.
     */
    private void setJazzInfo() {
        // m_processAreaPage must already exist. The snapshot is null until the workspace page has
        // been created.
        ClearCaseInteropManager.getInstance().setJazzInfo(
                new JazzInfo(m_processAreaPage.getTeamRepository(), 
                        m_processAreaPage.getProcessArea(), 
                        m_jazzWorkPage != null ? m_jazzWorkPage.getSnapshot() : null));
    }

    /**
     * Called when the Finish button is displayed to see if the Wizard is complete.
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    @Override
    public boolean canFinish() {
        // Quick check to see if this is the team area selection wizard.
        if(m_page == StartPage.SEL_JAZZ_REPO_PAGE && !m_bUsingFullWizard) {
            if(m_processAreaPage == null)   // The team area page is not created until a Jazz connection exists.
                return false;
            // In team-area-only mode, that page alone decides when 'Finish' becomes active.
            return m_processAreaPage.isPageComplete();
        } else if(!m_bUsingFullWizard && m_pathsPage != null) {
            // Only the path selection page decides when 'Finish' becomes active.
            return m_pathsPage.isPageComplete();
        } else if(m_ccInfoPage != null && m_ccInfoPage.isPageComplete() && m_stgPage != null && m_stgPage.isPageComplete() &&
                  m_processAreaPage != null && m_processAreaPage.isPageComplete() &&
                  m_jazzWorkPage != null && m_jazzWorkPage.isPageComplete()) {
            // Must check that the last page of the Wizard is the "current page' in order to return "true".
            if(getContainer().getCurrentPage() == m_jazzWorkPage)
                return true;
        }
        // Any incomplete page, or a current page other than the workspace page, keeps 'Finish'
        // disabled.
        return false;
    }

    /**
     * Convenience routine to return the ITeamRepository for a repository URI.
     */
    public static ITeamRepository getJazzRepoFromString(String URI) {
        ITeamRepositoryService jazzSvc = TeamPlatform.getTeamRepositoryService();
        ITeamRepository siloRepo = jazzSvc.getTeamRepository(URI);

        return siloRepo;
    }

    /**
     * Validates the current page when moving forward, and seeds the Jazz workspace name
     * when the Jazz information page is about to be displayed.
     *
     * @see org.eclipse.jface.dialogs.IPageChangingListener#handlePageChanging(org.eclipse.jface.dialogs.PageChangingEvent)
     */
    @Override
    public void handlePageChanging(PageChangingEvent event) {
        IWizardPage currentPage = (IWizardPage)event.getCurrentPage();
        IWizardPage targetPage = (IWizardPage) event.getTargetPage();

        // Validation runs only on the forward transitions listed in goingForward, so 'Back' is
        // never blocked. Setting doit to false cancels the page change.
        if(goingForward(currentPage, targetPage))
            if(currentPage == m_ccInfoPage)
                event.doit = ((ClearCaseStreamPage) currentPage).allFieldsPassValidation();
            else if(currentPage == m_stgPage)
                event.doit = ((ClearCaseStoragePage) currentPage).validateStorage();
        // The workspace name is reseeded every time this page becomes the target, from the
        // ClearCase info gathered so far. getCCInfo is non-null here only because the stream and
        // storage pages already exist.
        if(targetPage == m_jazzWorkPage) {
            // Here we set the default seed name in the JazzWorkspaceNamePage, taken from the stream name,
            // or from the label name for an import-only label/branch stream.
            	SaveCCInfo ccInfo = getCCInfo();
            	String viewName = ClearCaseUtils.extractNameFromSelector(ccInfo.getStreamPVOB());
            	if(ccInfo.getImportOnly()){
            		LabelBranchStream labelBranchStream= new LabelBranchStream( ccInfo.getStreamPVOB() );
            		// The label is used only for a valid label/branch stream that has a label.
            		// Otherwise the name extracted from the stream selector is kept.
            		if( labelBranchStream.isValidLabelBranchStreamObject() && labelBranchStream.isLabelPresent() ){
            			viewName = ClearCaseUtils.extractNameFromSelector(labelBranchStream.getLabel());
            		} 
            	} 
            	// No snapshot is passed when seeding the name.
            	JazzInfo jzInfo = new JazzInfo(m_processAreaPage.getTeamRepository(), m_processAreaPage.getProcessArea(),null);
            	m_jazzWorkPage.setSeedName(jzInfo, getCCInfo(), viewName);
        }
    }

    /**
     * Routine to determine that the pages are in the correct order to trigger validation steps.
     */
    private boolean goingForward(IWizardPage currPage, IWizardPage tgtPage) {
        // These are the only transitions treated as forward: stream to storage, and storage to
        // whichever page follows it.
        if(currPage == m_ccInfoPage && tgtPage == m_stgPage)
            return true;
        if(currPage == m_stgPage && (tgtPage == m_processAreaPage || tgtPage == m_selRepoPage || tgtPage == m_newRepoPage))
            return true;
        return false;
    }
}
