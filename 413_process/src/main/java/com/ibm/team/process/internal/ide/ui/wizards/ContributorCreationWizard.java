/*
 * Walks a user through adding users to a team repository in one of two ways. Without a contributor
 * list working copy (File > New), a repository is chosen or created first; then either a blank
 * contributor editor opens or the chosen external users are imported in a background job. With a
 * working copy, the chosen or newly entered users are saved and added to that list. addPages
 * builds one of these page layouts, and getNextPage and canFinish route between them by reading
 * the shared ContributorWizardContext (repository, working copy, user fields, licenses and roles).
 * Whether the repository's external user registry can be queried or written decides most branches,
 * and the static helpers answer that from any thread and cache each answer per repository UUID.
 * fSelectedExternalUsers is filled only by prepareToFinish, and license changes from the context
 * are applied after users are created, with removals before additions.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.LicenseAdminLibrary;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPart;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The new user wizard.
 * This wizard can be configured in several different ways.
 * <ul>
 * <li>The team repository can be provided (e.g. when launching from a team repository in the navigation view).
 * </li>
 * </ul>
 * The wizard can be run like a import dialog, a file->new wizard or a quick create wizard.
 */
public class ContributorCreationWizard extends ContributorEditWizard {

    /**
     * The page to prompt the user to select the repository (if the team repository is not provided).
     */
    private RepositorySelectionPage fRepositorySelectionPage;
   
    /**
     * The page to prompt the user to create a new team repository (if the team repository is not provided).
     */
    private RepositoryCreationPage fRepositoryCreationPage;

    /**
     * The page to prompt the user to enter the details of the user
     */
    private ContributorWizardPage fContributorWizardPage;

    /**
     * The IWorkbenchPage from which the wizard operates.
     */
    private IWorkbenchPage fPage;

    /**
     * The set of IExternalUser instances to be created as users in the repository
     */
    private List fSelectedExternalUsers;

    /**
     * The wizard page to import or create users.
     */
    private ImportOrCreateWizardPage fImportOrCreatePage;

    /**
     * The page that prompts about access to the repository 
     */
    private RepositoryPermissionsWizardPage fRepositoryPermissionsPage;

    /**
     * The final page for creating a user when the external registry can't be queried.
     */
    private FinishCreateContributorWizardPage fFinishCreateContributorWizardPage;

    /**
     * The page that allows for assignment of licenses.
     */
    private ContributorLicenseWizardPage fLicenseWizardPage;

    /**
     * Create the wizard.
     * 
     * @param repository The ITeamRepository in which the user will be created.
     * @param workingCopy The contributor list working copy the users are added to.
     * @param showProcessRoles Whether process roles are shown.
     * @param helpContextId The id for the wizard help.
     */
    public ContributorCreationWizard(ITeamRepository repository, IContributorListWorkingCopy workingCopy, boolean showProcessRoles, String helpContextId){
        // Passing a null working copy, as the no-argument constructor does, makes addPages and
        // doFinish take the File > New path instead of adding users to a contributor list.
        super(repository, workingCopy, showProcessRoles, helpContextId);
        setWindowTitle(Messages.ContributorCreationWizard_0);
        // The banner image is loaded from the com.ibm.team.process.rcp.ui bundle rather than this
        // plug-in, so the icon path must exist in that bundle.
        setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/wizban/contributor_wizban.gif")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Default creator for launching from a file->New menu.
     */
    public ContributorCreationWizard() {
        // Repository and working copy are both null; the repository comes later from init's
        // selection or from the repository pages.
        this(null, null, false, "com.ibm.team.process.ide.ui.csh_new_user");  //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // With no contributor list to fill, every page of the File > New flow is added up front,
        // and getNextPage decides which of them are reached once a repository is known.
        if (fWizardContext.fWorkingCopy == null) {
            fRepositorySelectionPage = new RepositorySelectionPage(Messages.ContributorCreationWizard_2) {
                // Blocks Next when the selected repository's registry cannot be queried, so the
                // user can only finish from here; the answer is cached per repository in the
                // context after the first check.
                public boolean canFlipToNextPage() {
                    if (getTeamRepository() != null) {
                        if (!isExternalRegistryQueryable(getTeamRepository(), fWizardContext, getContainer(), null)) {
                            return false;
                        }
                    }
                    return true;
                }

                public void setPageComplete(boolean complete) {
                    // Keeps the shared context's repository in step with the selection each time
                    // the page re-evaluates completion, so later pages and canFinish read the
                    // current choice.
                    fWizardContext.fTeamRepository = getTeamRepository();
                    super.setPageComplete(complete);
                }

                public RepositorySelectionPart.IRepositorySelectionListener createDoubleClickListener() {
                    return new RepositorySelectionPart.IRepositorySelectionListener(){
                        public void repositorySelected(ITeamRepository repo) {
                            // Double-clicking a repository whose registry cannot be queried
                            // finishes the wizard at once and closes it; this cast assumes the
                            // container is a WizardDialog.
                            if (!isExternalRegistryQueryable(getTeamRepository(), fWizardContext, getContainer(), null)) {
                                performFinish();
                                ((WizardDialog) getContainer()).close();
                            } else {
                                getContainer().showPage(getNextPage());
                            }
                        }
                    };
                }
            };
            addPage(fRepositorySelectionPage);
         
            fRepositoryCreationPage = new RepositoryCreationPage(Messages.ContributorCreationWizard_3) {
                public boolean canFlipToNextPage() {
                    // Next is offered only once the connection details are complete; getNextPage
                    // then creates the repository and logs into it.
                    if (isPageComplete() && fWizardContext.fWorkingCopy == null) {
                        return true;
                    }
                    return false;
                }
            };
            addPage(fRepositoryCreationPage);

            
            fImportOrCreatePage = new ImportOrCreateWizardPage(fWizardContext);
            addPage(fImportOrCreatePage);

            fContributorSelectionPage = new ContributorSelectionPage(fWizardContext);
            // Marked as importing and allowed to open editors; importUsers later asks
            // openEditorsOnFinish whether to open an editor for each created user.
            fContributorSelectionPage.setImporting(true);
            fContributorSelectionPage.setAllowOpenEditorsOnFinish(true);
            addPage(fContributorSelectionPage);


            fFinishCreateContributorWizardPage = new FinishCreateContributorWizardPage();
            addPage(fFinishCreateContributorWizardPage);
        } else {
            // With a working copy the layout depends on the registry: a writable one offers import
            // or manual creation plus permissions, a read-only one offers only import, and an
            // unqueryable one offers only manual entry.
            if (isExternalRegistryQueryable(fWizardContext.fTeamRepository, fWizardContext, getContainer(), null)) {
                IExternalUserRegistryManager manager = fWizardContext.fTeamRepository.externalUserRegistryManager();
                // Asked through the non-wizard variant, which runs a job while dispatching UI
                // events, because no page is showing yet; this answer is not cached in the
                // context.
                boolean writeable = isExternalRegistryWriteableNonWizard(manager);
                // The window title differs for writable registries, where the wizard can also
                // create the user.
                setWindowTitle(writeable ? Messages.ContributorCreationWizard_4: Messages.ContributorCreationWizard_5);
                if (writeable) {
                    fImportOrCreatePage = new ImportOrCreateWizardPage(fWizardContext);
                    addPage(fImportOrCreatePage);
                }
                
                fContributorSelectionPage = new ContributorSelectionPage(fWizardContext);
                fContributorSelectionPage.setImporting(true);
                addPage(fContributorSelectionPage);
                if (writeable) {
                    fContributorWizardPage = new ContributorWizardPage(fWizardContext);
                    addPage(fContributorWizardPage);

                    fRepositoryPermissionsPage = new RepositoryPermissionsWizardPage(fWizardContext, false);
                    addPage(fRepositoryPermissionsPage);
                }
            } else {
                // No registry to query, so the user details are typed in by hand; the permissions
                // page added next is not stored in fRepositoryPermissionsPage, which stays null in
                // this layout.
                fContributorWizardPage = new ContributorWizardPage(fWizardContext);
                addPage(fContributorWizardPage);

                addPage(new RepositoryPermissionsWizardPage(fWizardContext, false));
            }

            // The license page ends every working-copy layout, and canFinish always allows Finish
            // while it is showing.
            fLicenseWizardPage = new ContributorLicenseWizardPage(fWizardContext);
            addPage(fLicenseWizardPage);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // A multiple selection leaves both fPage and the repository unset.
        if (selection.size() > 1) {
            return;
        }
        IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow != null) {
            // fPage is where doFinishForFileNew and importUsers later open contributor editors.
            fPage = activeWorkbenchWindow.getActivePage();
        }
        Object selectedElement = selection.getFirstElement();
        if (selectedElement instanceof ITeamRepository) {
            fWizardContext.fTeamRepository = (ITeamRepository) selection.getFirstElement();
        } else if (selectedElement instanceof IContributor) {
            // For a selected contributor, the repository is the contributor's origin, cast
            // directly to ITeamRepository.
            fWizardContext.fTeamRepository = (ITeamRepository) ((IContributor)selection.getFirstElement()).getOrigin();
        }
    }
    
    protected String getErrorMessage() {
        return Messages.ContributorCreationWizard_6; 
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.wizards.ContributorEditWizard#getContributor(com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext)
     */
    protected IContributor getContributor(ContributorWizardContext context) {
        // Ignores the context argument and returns a new, unsaved contributor item bound to the
        // context's repository.
        return (IContributor) IContributor.ITEM_TYPE.createItem(fWizardContext.fTeamRepository);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    public boolean canFinish() {
        IWizardPage currentPage = getContainer().getCurrentPage();
        // The license page is last in every layout that has it, so Finish is always available
        // there.
        if (currentPage == fLicenseWizardPage){
            return true;
        }
        // No contributor details page exists: this is either the File > New layout or the
        // working-copy layout for a read-only registry.
        if (fContributorWizardPage==null){
            // Finishing on this route needs a repository that is logged in and has error state 0.
            if (fWizardContext.fTeamRepository != null && fWizardContext.fTeamRepository.loggedIn() && fWizardContext.fTeamRepository.getErrorState()==0) {
                // Example: with a writable registry and import chosen, Finish follows the
                // selection page's completeness; on the import-or-create page with create chosen,
                // Finish is allowed at once so doFinishForFileNew opens a blank contributor
                // editor.
                if (currentPage == fContributorSelectionPage || (isExternalRegistryWriteable(fWizardContext.fTeamRepository, fWizardContext, getContainer(), null) && fImportOrCreatePage.isImport())) {
                    return fContributorSelectionPage.isPageComplete(); 
                } else if (currentPage == fImportOrCreatePage){
                    return !fImportOrCreatePage.isImport(); 
                }
                return false; 
            } else if (fWizardContext.fWorkingCopy != null){
                return fRepositoryCreationPage.getRepositoryInformation().isValid();
            }
            return false;
        }
        // The finish-create page is the end of the File > New route for an unqueryable registry.
        if (currentPage == fFinishCreateContributorWizardPage){
            return true;
        }
        if (fWizardContext.fTeamRepository != null && fWizardContext.fTeamRepository.loggedIn() && fWizardContext.fTeamRepository.getErrorState()==0) {
            // Finish is allowed when importing with a complete selection, or when name, user id
            // and email are all set and every page has been visited.
            if (fContributorWizardPage==null || (fImportOrCreatePage!=null && fImportOrCreatePage.isImport() && fContributorSelectionPage.isPageComplete()) || (fWizardContext.fName!=null && fWizardContext.fUserId!=null && fWizardContext.fEmail!=null && fAllPagesVisited)) {
                return true; 
            }
        }
        return false; 
    }
    

    public IWizardPage getNextPage(IWizardPage page) {
        // From import-or-create, importing goes to the selection page and manual creation with a
        // working copy goes to the details page; File > New ends at the finish-create page only
        // when the registry cannot be queried.
        if (page == fImportOrCreatePage) {
            if (fImportOrCreatePage.isImport()) {
                return fContributorSelectionPage;
            } else if (fWizardContext.fWorkingCopy != null){
                return fContributorWizardPage;
            } 
            // Not queryable
            if (!isExternalRegistryQueryable(fWizardContext.fTeamRepository, fWizardContext, getContainer(), null)) {
                return fFinishCreateContributorWizardPage;
            }
            return null;
        }
        if (page == fContributorSelectionPage) {
            // Permissions follow only for a writable registry with no working copy; otherwise the
            // license page follows.
            if (isExternalRegistryWriteable(fWizardContext.fTeamRepository, fWizardContext, getContainer(), null) && fWizardContext.fWorkingCopy == null) {
                return fRepositoryPermissionsPage;
            } else {
                return fLicenseWizardPage;
            }
        }
        if (page == fRepositoryPermissionsPage) {
            return fLicenseWizardPage;
        }
        
        IWizardPage nextPage = null;

        // When a details page exists, it decides the route and is given the repository pages; a
        // null answer falls back to the superclass order below.
        if (fContributorWizardPage!=null){
            nextPage = fContributorWizardPage.getNextPage(page, fRepositorySelectionPage, fRepositoryCreationPage, fWizardContext);
        } else {
            if (page == fRepositorySelectionPage) {
                ITeamRepository repo = fRepositorySelectionPage.getTeamRepository();
                // No existing repository is selected, so the user goes on to define a new one.
                if (repo == null) {
                    return fRepositoryCreationPage;
                }
                // Stored before the registry checks so that later pages and canFinish use this
                // repository.
                fWizardContext.fTeamRepository = repo;
                if (isExternalRegistryWriteable(repo, fWizardContext, getContainer(), null)) {
                    fImportOrCreatePage.setErrorMessage(null);
                    return fImportOrCreatePage;
                } else if (isExternalRegistryQueryable(repo, fWizardContext, getContainer(), null)) {
                    return fContributorSelectionPage;
                }
                /*
                 * The repo is not queryable or writable via user registry.
                 */
                fAllPagesVisited  = true;
                // The flag set just above lets canFinish pass its all-pages-visited check, and
                // null ends the page sequence here.
                return null;
            } else if (page == fRepositoryCreationPage) {
                if (fWizardContext.fWorkingCopy == null) {
                    // Leaving the creation page creates the repository and logs in; if that yields
                    // null, the wizard has no next page.
                    fWizardContext.fTeamRepository = fRepositoryCreationPage.createRepository(true);
                    if (fWizardContext.fTeamRepository != null) {
                        return fImportOrCreatePage;
                    }
                    return null;
                }
            }
        }
        
        if (nextPage==null){
            // Any page not routed above follows the superclass's order.
            nextPage = super.getNextPage(page);
        }
        return nextPage;
    }
    
    protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException {
        // No working copy means the wizard was opened from File > New.
        boolean contextCreated = (fWizardContext.fWorkingCopy == null);
        if (contextCreated){
            doFinishForFileNew(monitor);
        } else {
            // The 1000 ticks are split into 100 for the registry check, 700 for creating or
            // importing users and 200 for licenses.
            monitor.beginTask("", 1000); //$NON-NLS-1$
            List createdContributors = new ArrayList();
            if (isExternalRegistryQueryable(fWizardContext.fTeamRepository, fWizardContext, getContainer(), new SubProgressMonitor(monitor, 100))) {
                // A null import-or-create page means the registry was not writable when the pages
                // were built, so import is the only choice.
                if (fImportOrCreatePage == null || fImportOrCreatePage.isImport()) {
                    // Creates contributors for the external users captured in prepareToFinish and
                    // adds them to the working copy.
                    List contributors = importUsersToMembersOfTeam(new SubProgressMonitor(monitor, 700));
                    createdContributors.addAll(contributors);
                } else {
                    // Manual entry: the inherited save fills fContributor, which is null if
                    // nothing was saved.
                    super.saveContributor(new SubProgressMonitor(monitor, 700));
                    if (fContributor != null) {
                        createdContributors.add(fContributor);
                    }
                }
            } else {
                // Unqueryable registry: the inherited finish builds the contributor from the
                // entered details.
                super.doFinish(new SubProgressMonitor(monitor, 700));
                if (fContributor != null ) {
                    createdContributors.add(fContributor);
                }
            }
            // Licenses are applied to whichever contributors were created; with an empty list, no
            // license is assigned.
            applyLicenseChanges(createdContributors, new SubProgressMonitor(monitor, 200));
        }
    }

    /*
     * Override finish so that we can wait in the UI thread for the results of the create/invite user call.  This allows
     * use to give back a result dialog and not close the dialog if we fail to invite the user.
     */
    public boolean performFinish() {
        // No user id was entered (import or File > New paths), so the inherited finish runs
        // without the duplicate-id check.
        if (fWizardContext.fUserId==null){
            return super.performFinish();
        } else {
            // A one-element array lets the runnable hand its status back to this thread.
            final IStatus[] status = new IStatus[1];
            IRunnableWithProgress op = new IRunnableWithProgress(){
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    monitor.beginTask("", 1000); //$NON-NLS-1$
                    try {
                        try {
                            // Used only as an existence test: finding a contributor with this id
                            // produces an error status, and nothing is created.
                            fWizardContext.fTeamRepository.contributorManager().fetchContributorByUserId(fWizardContext.fUserId, new SubProgressMonitor(monitor, 50));
                            // a user with this id already exists, so report it instead of creating one
                            status[0] = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", NLS.bind(Messages.ContributorCreationWizard_1, fWizardContext.fUserId)); //$NON-NLS-1$
                        } catch (ItemNotFoundException e) {
                            // Only a missing user id goes on to creation, which gets 950 of the
                            // 1000 ticks.
                            doFinish(new SubProgressMonitor(monitor, 950));
                        }
                    } catch (TeamRepositoryException x) {
                        // Wrapped so that container.run rethrows it below as an
                        // InvocationTargetException.
                        throw new InvocationTargetException(x);
                    } finally {
                        monitor.done();
                    }
                }
             
            };
            
            try {
                // Forked and cancelable; this call returns once the runnable has ended.
                getContainer().run(true, true, op);
                // A null status means creation ran; only a duplicate user id sets an error.
                if (status[0]==null || status[0].isOK()){
                    return true;
                } 
                Shell shell = getContainer().getShell();
                // With no usable shell the error cannot be shown, so the wizard is allowed to
                // close.
                if (shell==null || shell.isDisposed()){
                    return true;
                }
                // Showing the error and returning false keeps the wizard open so the user id can
                // be changed.
                ErrorDialog.openError(shell, getErrorMessage(), null, status[0]);
                return false;
            } catch (InterruptedException x) {
            } catch (InvocationTargetException x) {
                // Failures from the lookup or the creation are reported here; cancellation falls
                // through silently, and both cases return false so the wizard stays open.
                reportError(x);
            }     
            return false;
        }
    }

    /**
     * Sort the licenses such that removals are done first, then additions,
     * with unchanged entries last.
     * 
     * @param entrySet the modified license entries
     * @return the sorted entries
     */
    protected List sortLicenseEntries(Set entrySet) {
        // Sorts a copy of the entries, leaving the caller's map untouched.
        ArrayList list = new ArrayList(entrySet);
        Collections.sort(list, new Comparator(){
            public int compare(Object o1, Object o2) {
                Map.Entry entry1 = (Map.Entry)o1;
                Map.Entry entry2 = (Map.Entry)o2;
                // Values are tri-state: FALSE removes a license, TRUE assigns it, and null means
                // no change.
                Boolean l1 = (Boolean)entry1.getValue();
                Boolean l2 = (Boolean)entry2.getValue();
                // Example: entries {A=TRUE, B=null, C=FALSE} sort to C, A, B, because null sorts
                // after any Boolean and FALSE sorts before TRUE.
                if (l1==null && l2==null){
                    return 0;
                }
                if (l1==null && l2!=null){
                    return 1;
                }
                if (l1!=null && l2 == null){
                    return -1;
                }
                // Auto-unboxing is reached only when both values are non-null, since the null
                // cases have already returned.
                if (l1 && !l2){
                    return 1;
                } else if (!l1 && l2){
                    return -1;
                }
                
                return 0;
            }});
        return list;
    }

    private void applyLicenseChanges(List contributors, IProgressMonitor monitor) throws TeamRepositoryException {
        Map modifiedLicenses = fWizardContext.fModifiedLicenses;
        // Nothing happens when no license was changed, and the monitor is then never started.
        if (modifiedLicenses!=null && modifiedLicenses.size() > 0){
            // Each changed license gets 1000 ticks, whether it is applied or skipped.
            monitor.beginTask("", modifiedLicenses.size()*1000); //$NON-NLS-1$
            LicenseAdminLibrary library = new LicenseAdminLibrary(fWizardContext.fTeamRepository);
            // lets process the operations in order to prevent 
            // deleting a type and only checking that as unchecking things before
            // checking the new type.
            List entrySet = sortLicenseEntries(modifiedLicenses.entrySet());
            // Entries are walked in sorted order: FALSE entries, then TRUE, then null.
            Iterator iterator2 = entrySet.iterator();
            while (iterator2.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator2.next();
                Boolean checked = (Boolean)entry.getValue();
                if (checked != null){
                    IContributorLicenseType type = (IContributorLicenseType)entry.getKey();
                    IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1000);
                    // Each contributor gets 1000 ticks on the entry's own scale; for example, 3
                    // contributors give this sub-monitor 3000 ticks, which together fill the
                    // parent's 1000.
                    subMonitor.beginTask("", contributors.size()*1000); //$NON-NLS-1$
                    for (Iterator iterator3 = contributors.iterator(); iterator3.hasNext();) {
                        IContributorHandle contributorHandle = (IContributorHandle)iterator3.next();
                        if (checked){
                            library.assignLicense(contributorHandle, type.getId(), new SubProgressMonitor(subMonitor, 1000));
                        } else {
                            library.unassignLicense(contributorHandle, type.getId(), new SubProgressMonitor(subMonitor, 1000));
                        }
                    }
                } else {
                    // Unchanged entries still use up their share so the total reaches the amount
                    // begun.
                    monitor.worked(1000);
                }
            }
        }
    }

    private void doFinishForFileNew(IProgressMonitor monitor) throws TeamRepositoryException {
        // The page showing at Finish picks the action: import-or-create opens a blank contributor
        // editor, the selection page imports users, and any other page opens the editor after
        // making sure a repository exists.
        if (getContainer().getCurrentPage() == fImportOrCreatePage) {
            // running file->new
            IContributor contributor = (IContributor)IContributor.ITEM_TYPE.createItem(fWizardContext.fTeamRepository);
            EditorUtilities.openCreateContributorEditor(fPage, contributor);
        } else if (getContainer().getCurrentPage() == fContributorSelectionPage) {
            // running import users
            importUsers();
        } else {
            // standard file->new page
            if (fWizardContext.fTeamRepository == null) {
                // No repository has been chosen yet, so the creation page's details are turned
                // into a repository, which is logged into with the wizard's monitor.
                fRepositoryCreationPage.create();
                fWizardContext.fTeamRepository = fRepositoryCreationPage.getRepositoryInformation().fTeamRepository;
                if (fWizardContext.fTeamRepository != null){
                    fWizardContext.fTeamRepository.login(monitor);
                }
            }
            if (fWizardContext.fTeamRepository != null) {
                IContributor contributor = (IContributor)IContributor.ITEM_TYPE.createItem(fWizardContext.fTeamRepository);
                // The new item is only handed to the editor; nothing is saved in this method.
                EditorUtilities.openCreateContributorEditor(fPage, contributor);
            }
        }
    }
    
    private List importUsersToMembersOfTeam(IProgressMonitor monitor) throws TeamRepositoryException {
        // Relies on prepareToFinish having filled fSelectedExternalUsers.
        List created = new ArrayList(fSelectedExternalUsers.size());
        createUsers(created, monitor);
        // Contributors are added to the working copy in one call after all saves succeed; a
        // failing save throws before any are added.
        fWizardContext.fWorkingCopy.addContributors((IContributor[])created.toArray(new IContributor[created.size()]));
        return created;
    }
    
    private void importUsers() {
        // Runs in a background job, so doFinish returns before the users are saved.
        Job createImportedUsers = new Job(Messages.ContributorCreationWizard_9) {
            protected IStatus run(IProgressMonitor monitor) {
                // Final so that the UI runnable below can read the saved contributors.
                final List created = new ArrayList(fSelectedExternalUsers.size());
                try {
                    createUsers(created, monitor);
                } catch (TeamRepositoryException e) {
                    // A failure stops the loop; users saved before it stay saved, and no editors
                    // open.
                    return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.ContributorCreationWizard_10, e); //$NON-NLS-1$
                }
                if (fContributorSelectionPage.openEditorsOnFinish()) {
                    // Editors must open on the UI thread, so they are queued on the workbench
                    // window's display.
                    DisplayHelper.asyncExec(fPage.getWorkbenchWindow().getShell(), new Runnable() {
                        public void run() {
                            for (Iterator iterator = created.iterator(); iterator.hasNext();) {
                                IContributorHandle contributorHandle = (IContributorHandle)iterator.next();
                                EditorUtilities.openContributorEditor(fPage, contributorHandle, "contributorOverview"); //$NON-NLS-1$
                            }
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        // Marked as a user job, which the Jobs API shows to the user with progress.
        createImportedUsers.setUser(true);
        createImportedUsers.schedule();
    }

    private void createUsers(List created, IProgressMonitor monitor) throws TeamRepositoryException {
        // Example: two selected users begin a task of 200 ticks.
        monitor.beginTask(Messages.ContributorCreationWizard_11, fSelectedExternalUsers.size()*100); 
        for (Iterator iterator = fSelectedExternalUsers.iterator(); iterator.hasNext();) {
            IExternalUser externalUser = (IExternalUser)iterator.next();
            IContributor importee = (IContributor) IContributor.ITEM_TYPE.createItem(fWizardContext.fTeamRepository);
            List fullNames = externalUser.getFullNames();
            // A missing full name or email address falls back to a fixed message string; otherwise
            // the first entry in the list is used.
            if (fullNames.isEmpty()){
                importee.setName(Messages.ContributorCreationWizard_12);
            } else {
                importee.setName((String)fullNames.get(0));
            }
            List emailAddresses = externalUser.getEmailAddresses();
            if (emailAddresses.isEmpty()){
                importee.setEmailAddress(Messages.ContributorCreationWizard_12);
            } else {
                importee.setEmailAddress((String)emailAddresses.get(0));
            }
            importee.setUserId(externalUser.getUserId());
            
            IExternalUserRegistryManager manager = fWizardContext.fTeamRepository.externalUserRegistryManager();
            // Writability is asked once per user, with 100 ticks each time.
            boolean writable = manager.isExternalRegistryWriteable(new SubProgressMonitor(monitor, 100));
            IProgressMonitor subMonitor ;
            // With assigned roles on a writable registry, the save's share is halved so that the
            // registry update can take the other 450.
            if (writable && fWizardContext.fAssignedRoles!=null){
                subMonitor = new SubProgressMonitor(monitor, 450);
            } else {
                subMonitor = new SubProgressMonitor(monitor, 900);
            }
            // The value returned by saveContributor, not the unsaved importee, goes into the
            // result list.
            created.add(fWizardContext.fTeamRepository.contributorManager().saveContributor(importee, subMonitor));
            if (writable && fWizardContext.fAssignedRoles!=null){
                // The registry record is updated with the saved name and email and with the
                // context's roles, passed as a string array.
                manager.updateExternalUser(externalUser.getUserId(), importee.getName(), importee.getEmailAddress(),
                        (String[])fWizardContext.fAssignedRoles.toArray(new String[fWizardContext.fAssignedRoles.size()]),  new SubProgressMonitor(monitor, 450));
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.wizards.ContributorEditWizard#prepareToFinish()
     */
    protected void prepareToFinish() {
        if (fContributorSelectionPage!=null){
            // Snapshot of the chosen external users for the import paths; it stays null when no
            // selection page exists.
            fSelectedExternalUsers = fContributorSelectionPage.getSelection(false, true);
        }
    }

    /**
     * Create the repository from the repository creation page, optionally logging in.
     */
    public ITeamRepository createRepository(boolean login) {
        // Valid only in the File > New layout, because the creation page is not built when a
        // working copy is given.
        return fRepositoryCreationPage.createRepository(login);
    }

    public static boolean isExternalRegistryQueryable(ITeamRepository repo, ContributorWizardContext context, IWizardContainer container, IProgressMonitor monitor) {
        // Without a context, the registry is asked every time and nothing is cached.
        if (context == null){
            return checkExternalRegistryProperty(repo, container, monitor, true);
        }
        String id = repo.getId().getUuidValue();
        // Cached by repository UUID so that repeated page checks do not ask the server again; a
        // check that failed is cached as false too.
        Boolean queriableBoolean = (Boolean)context.fExternalRegistryQuerable.get(id);
        if (queriableBoolean == null) {
            queriableBoolean = checkExternalRegistryProperty(repo, container, monitor, true);
            context.fExternalRegistryQuerable.put(id, queriableBoolean);
        }
        return queriableBoolean.booleanValue();
    }

    public static boolean isExternalRegistryWriteable(ITeamRepository repo, ContributorWizardContext context, IWizardContainer container, IProgressMonitor monitor) {
        if (context == null){
            return checkExternalRegistryProperty(repo, container, monitor, false);
        }
        String id = repo.getId().getUuidValue();
        Boolean queriableBoolean = (Boolean)context.fExternalRegistryWriteable.get(id);
        if (queriableBoolean == null) {
            queriableBoolean = checkExternalRegistryProperty(repo, container, monitor, false);
            context.fExternalRegistryWriteable.put(id, queriableBoolean);
        }
        return queriableBoolean.booleanValue();
    }

    /**
     * Returns false when the check throws, is interrupted or is cancelled, because the result
     * array starts out false.
     */
    private static boolean checkExternalRegistryProperty(final ITeamRepository teamRepository, IWizardContainer container, IProgressMonitor monitor, final boolean queryable) {
        final IExternalUserRegistryManager manager = teamRepository.externalUserRegistryManager();
        final boolean[] isQueryable = new boolean[1];
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {
                monitor.beginTask(Messages.ContributorCreationWizard_13, 1000); 
                try {
                    if (queryable){
                        // Both checks share one runnable, and queryable selects which manager call
                        // fills the result.
                        isQueryable[0] = manager.isExternalRegistryQueryable(monitor);
                    } else {
                        isQueryable[0] = manager.isExternalRegistryWriteable(monitor);
                    }
                } catch (TeamRepositoryException e) {
                    // only log exception if the repository is logged in as
                    // external registry exceptions are the norm for disconnected
                    // repositories.
                    if (teamRepository.loggedIn()){
                        ProcessIdeUIPlugin.getDefault().log(e);
                    }
                } finally {
                    monitor.done();
                }
            }
        };
        try {
            // Display.getCurrent is null when called off the UI thread.
            if (Display.getCurrent()==null){
                // called from non-UI thread so lets go synchronous
                if (monitor!=null && !(monitor instanceof NullProgressMonitor)){
                    // try to run the monitor in our thread
                    runnable.run(monitor);
                } else {
                    // no usable progress monitor, so run as a job and wait for it
                    executeRunnable(runnable, Messages.ContributorCreationWizard_7);
                }
            } else if (container.getCurrentPage()!=null){
                // While a wizard page is showing, the check runs forked in the dialog's progress
                // area.
                container.run(true, true, runnable);
           } else {
               /*
                * No wizard page is showing yet, so run the check in a job
                * while dispatching UI events until it is done.
                */ 
               isQueryable[0] = queryable ? isExternalRegistryQueryableNonWizard(manager) : isExternalRegistryWriteableNonWizard(manager);
            } 
        } catch (InvocationTargetException e) {
            ProcessIdeUIPlugin.getDefault().log(e);
        } catch (InterruptedException e) {
        }
        // Every path above blocks until the check is done, so this value is final when it is read.
        return isQueryable[0];
    }

    /**
     * Runs the runnable in a job and blocks the calling thread in join until the job ends;
     * exceptions are logged or dropped, so the caller sees only what the runnable stored.
     */
    private static void executeRunnable(final IRunnableWithProgress runnable, String jobName) {
        final Job job = new Job(jobName){
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    runnable.run(monitor);
                } catch (InvocationTargetException e) {
                    ProcessIdeUIPlugin.getDefault().log(e);
                } catch (InterruptedException e) {
                }
                return Status.OK_STATUS;
            }};
            job.schedule();
            try{
                // join returns after the job finishes; an interrupt ends the wait early, leaving
                // the result unset.
                job.join();
            } catch (InterruptedException e){
            }
    }

    /**
     * Can be called outside a wizard but must run on the UI thread, because the helper pumps
     * Display.getCurrent().
     */
    public static boolean isExternalRegistryWriteableNonWizard(final IExternalUserRegistryManager service) {
        return checkExternalRegistryPropertyNonWizard(service, false);
    }
    
    public static boolean isExternalRegistryQueryableNonWizard(final IExternalUserRegistryManager manager) {
        return checkExternalRegistryPropertyNonWizard(manager, true);
    }
    
    /**
     * A null Boolean in the array marks the answer as still pending.
     */
    private static boolean checkExternalRegistryPropertyNonWizard(final IExternalUserRegistryManager externalUserRegistryManager, final boolean queryable) {
        final Boolean[] isQueryable = new Boolean[1];
        Job job = new Job(Messages.ContributorCreationWizard_14){
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("", 1000); //$NON-NLS-1$
                try {
                    if (queryable){
                        isQueryable[0] = externalUserRegistryManager.isExternalRegistryQueryable(monitor);
                    } else {
                        isQueryable[0] = externalUserRegistryManager.isExternalRegistryWriteable(monitor);
                    }
                } catch (TeamRepositoryException e) {
                    ProcessIdeUIPlugin.getDefault().log(e);
                } finally {
                    // Guarantees a non-null value even when the check throws, which is what ends
                    // the wait loop below.
                    if (isQueryable[0] == null){
                        isQueryable[0] = Boolean.FALSE;
                    } 
                }
                return Status.OK_STATUS;
            }};
        job.setUser(true);
        job.schedule();
        // Pumps UI events on the calling thread until the job stores an answer, which needs a
        // current Display.
        while(isQueryable[0] == null){
            Display.getCurrent().readAndDispatch();
        }
        return isQueryable[0].booleanValue();
    }

}
