/*
 * Wizard that either adds a selection of contributors to a contributor list working copy,
 * optionally with roles, or edits one contributor's details, photo, external registry entry and
 * role cast. All state passes through fWizardContext, which the selection page and role page fill
 * in. The constructor and init seed the context, and addPages shows the selection page only when
 * no contributor is preset. performFinish first reads the selection on the UI thread and then runs
 * doFinish in the background, where the presence of a preset contributor decides which path is
 * taken. canFinish relies on fAllPagesVisited, which addPages and getNextPage set.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.UnknownUserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ContributorEditWizard extends AbstractProcessWizard implements INewWizard
{
    
    /**
     * Shared with every page; the pages write the chosen contributor handles, roles, user details
     * and permissions into it.
     */
    protected ContributorWizardContext fWizardContext = new ContributorWizardContext();
    
	/**
	 * Contributor being saved; set by doFinish or saveContributor and then read by
	 * updateProcessRoles and updateExternalUser.
	 */
	protected IContributor fContributor;

	/**
	 * When true, the working copy must be an ITeamWorkingCopy (checked in the constructor) and the
	 * role cast page is added.
	 */
	private final boolean fShowProcessRoles;
    
    private RoleCastWizardPage fRoleCastWizardPage;
    
    protected ContributorSelectionPage fContributorSelectionPage;

    private String fHelpContextId;

    /**
     * Read on the UI thread by prepareToFinish and used later on the background thread; its items
     * are either contributors or items that must first be fetched.
     */
    private List fEditedContributors;

    /**
     * Gates canFinish in multi-contributor mode; it starts out true when the wizard has only one
     * page, since getNextPage is then never called.
     */
    protected boolean fAllPagesVisited = false;

    /**
     * Applied only to the selection page in addPages, so setTitle must be called before pages are
     * added; the same holds for the description and the archived filter.
     */
    private String fTitle;

    private String fDescription;

    private boolean fIncludeArchivedFilter = true;

    /**
     * The assertion fails when roles are requested for a working copy that cannot hold a role
     * cast. The repository given here can be replaced by init.
     */
    public ContributorEditWizard(ITeamRepository repository, IContributorListWorkingCopy workingCopy, boolean showProcessRoles, String helpContextId)
	{
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.ContributorEditWizard_0); 
		setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/wizban/contributor_wizban.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        fShowProcessRoles = showProcessRoles;
        if (fShowProcessRoles)
		    Assert.isTrue(workingCopy instanceof ITeamWorkingCopy);
        fWizardContext.fWorkingCopy = workingCopy;
        fWizardContext.fTeamRepository = repository;
        fHelpContextId = helpContextId;
	}
    
    public void createPageControls(Composite pageContainer)
    {
        // The help listener is hooked on the container before the pages create their controls.
        if (fHelpContextId != null) {
            HelpContextIds.hookHelpListener(pageContainer, fHelpContextId);
        }

        super.createPageControls(pageContainer);
    }

    public void addPages()
    {
        // A contributor preset by init suppresses the selection page, so the wizard then edits
        // only that contributor.
        if (fWizardContext.fContributor == null)
        {
            fContributorSelectionPage = new ContributorSelectionPage(fWizardContext);
            if (fTitle != null)
                fContributorSelectionPage.setTitle(fTitle);
            if (fDescription != null)
                fContributorSelectionPage.setDescription(fDescription);
            fContributorSelectionPage.setIncludeArchivedFilter(fIncludeArchivedFilter);
            addPage(fContributorSelectionPage);
        }
        if (fShowProcessRoles)
        {
    		fRoleCastWizardPage = new RoleCastWizardPage(fWizardContext, true);
    		addPage(fRoleCastWizardPage);
        }
        // If there is only one, it will not try to call getNextPage
        fAllPagesVisited = getPageCount() == 1;
    }

    /**
     * A selected contributor sets both the contributor and its origin repository; a selected
     * repository sets only the repository; anything else keeps the constructor's repository. This
     * must run before addPages for a preset contributor to take effect.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) 
    {
		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof IContributor)
		{
            fWizardContext.fContributor = (IContributor)firstElement;
            fWizardContext.fTeamRepository = (ITeamRepository)fWizardContext.fContributor.getOrigin();
		} else if (firstElement instanceof ITeamRepository) {
            fWizardContext.fTeamRepository = (ITeamRepository) firstElement;
		}
    }

    protected String getErrorMessage()
    {
        return Messages.ContributorEditWizard_1; 
    }

	/**
	 * Ignores its argument and always reads the contributor from fWizardContext.
	 */
	protected IContributor getContributor(ContributorWizardContext context)
	{
		return fWizardContext.fContributor;
	}
    
    protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException
    {
        // Selection mode: users were picked on the selection page rather than preset, so they are
        // added in bulk and nothing is saved to the repository.
        if (fContributorSelectionPage != null && fWizardContext.fContributor == null)
        {
            configureProcessRolesForAddedUsers(monitor);
            monitor.done();
            return;
        }
        // The role cast page can only be active if fContributor != null, so this handles the association of
        // the role cast with a new contributor.
		if (fRoleCastWizardPage != null && fWizardContext.fContributor != null)
		{
			// Role page path: the contributor is only added to the working copy with its roles;
			// its repository record is not saved here.
			fContributor = fWizardContext.fContributor;
			updateProcessRoles();
		} else {
            saveContributor(monitor);
        }
    }

    public boolean performFinish()
    {
        // The selection has to be read here, on the UI thread, before super.performFinish runs
        // doFinish in a forked thread.
        prepareToFinish();
        return super.performFinish();
    }
    
    /**
     * Do the things that must be done in the UI thread before finishing.
     */
    protected void prepareToFinish() {

        if (fContributorSelectionPage != null)
        {
            fEditedContributors = fContributorSelectionPage.getSelection(true, true);
        }
    }

    private void updateProcessRoles()
    {
		// Without a working copy nothing changes. A null role list adds the contributor but leaves
		// its role cast untouched.
		if (fWizardContext.fWorkingCopy != null)
		{
			fWizardContext.fWorkingCopy.addContributors(new IContributor[] { fContributor });
			if (fShowProcessRoles)
			{
                ITeamWorkingCopy workingCopy = (ITeamWorkingCopy)fWizardContext.fWorkingCopy;
				List assignedRoles = fWizardContext.fAssignedRoles;
				if (assignedRoles != null)
				{
					IRole[] roles = (IRole[])assignedRoles.toArray(new IRole[assignedRoles.size()]);
                    workingCopy.setRoleCast(fContributor, roles);
				}
			}
		}
    }

	protected void saveContributor(IProgressMonitor monitor)
			throws TeamRepositoryException, InvocationTargetException 
	{
        // The 1000 units are spent as 100 for the save, 100 to fetch or create details, 200 to
        // store the photo, 100 to set the details, and 500 for the external user; when the info is
        // unchanged, only the last 500 are used.
        monitor.beginTask(Messages.ContributorEditWizard_2, 1000); 
        try
        {
    		fContributor = getContributor(fWizardContext);
            ITeamRepository repository = (ITeamRepository)fContributor.getOrigin();
            if (fWizardContext.isContributorInfoModified())
            {
        		// Edits go to a working copy of the contributor; the stored result returned by
        		// saveContributor replaces fContributor.
        		fContributor = (IContributor)fContributor.getWorkingCopy();
        		fContributor.setUserId(fWizardContext.fUserId);
        		fContributor.setName(fWizardContext.fName);
        		fContributor.setEmailAddress(fWizardContext.fEmail);
        		
                IContributorDetailsHandle detailsHandle = fContributor.getDetails();
                // Photo path rules: a non-blank path uploads a new photo, a blank one (for example
                // "  ", which trims to length 0) clears the details, and null leaves the photo as
                // it is.
                boolean changedPhoto = fWizardContext.fPhotoPath != null && fWizardContext.fPhotoPath.trim().length() > 0;

                // If we are clearing the details, make sure to reset them
                // on the contributor before storing it.
                if (detailsHandle == null || fWizardContext.fPhotoPath != null && fWizardContext.fPhotoPath.trim().length() == 0)
                {
                    fContributor.setDetails(null);
                }
                
                // The contributor is saved before the photo so that setContributorDetails receives
                // the stored contributor.
                fContributor = repository.contributorManager().saveContributor(
                                    fContributor, 
                                    new SubProgressMonitor(monitor, 100));

                if (changedPhoto)
                {
                    try
                    {
                        IContributorDetails details = null;
                        // A contributor with no details gets a new details item; otherwise the
                        // full details are fetched and edited through a working copy.
                        if (detailsHandle == null)
                        {
                            details = (IContributorDetails)IContributorDetails.ITEM_TYPE.createItem(repository);
                            monitor.worked(100);
                        }
                        else
                        {
                            details = (IContributorDetails)repository.itemManager().fetchCompleteItem(detailsHandle, 0, new SubProgressMonitor(monitor, 100));
                            details = (IContributorDetails)details.getWorkingCopy();
                        }
                        
                        File file = new File(fWizardContext.fPhotoPath);
                        // The MIME type comes from the file's content description, and the charset
                        // only when a description was found.
                        IContentDescription contentDescription = ContentTypeUtilities.getContentDescription(file);
                        String contentType = ContentTypeUtilities.getMIMEType(file, contentDescription);
                        String characterEncoding = contentDescription == null ? null : contentDescription.getCharset();
                        // Passes the current photo's content id as predecessor, so the new content
                        // is stored as its successor.
                        UUID predecessorId = details.getPhoto() == null ? null : details.getPhoto().getContentId();
                        IContent photoContent = 
                            repository.contentManager().storeContent(
                                contentType, characterEncoding, LineDelimiter.LINE_DELIMITER_NONE, new FileInputStream(file), 
                                predecessorId, new SubProgressMonitor(monitor, 200));
        
                        details.setPhoto(photoContent);
                        repository.contributorManager().setContributorDetails(fContributor, details, new SubProgressMonitor(monitor, 100));
                    }
                    catch (FileNotFoundException x)
                    {
                        // File errors are wrapped so they pass through doFinish; reportError then
                        // logs them and shows the generic error message.
                        throw new InvocationTargetException(x);
                    }
                    catch (IOException x)
                    {
                        throw new InvocationTargetException(x);
                    }
                }
            }
    		
    		// The external registry and role updates run even when the contributor info itself was
    		// not modified.
    		updateExternalUser(repository, new SubProgressMonitor(monitor, 500));
        	updateProcessRoles();
        }
        finally
        {
            monitor.done();
        }
	}
    
    private void configureProcessRolesForAddedUsers(IProgressMonitor monitor) throws TeamRepositoryException
    {
        List contributors;
        // Expects at least one selected item; the type of the first element decides whether the
        // whole list must be fetched.
        if (!(fEditedContributors.get(0) instanceof IContributor))
        {
            monitor.beginTask(Messages.ContributorEditWizard_3, 1000); 
            Collection contributorProperties =  Arrays.asList(new String[] {
    				IContributor.NAME_PROPERTY,
    				IContributor.EMAIL_ADDRESS_PROPERTY,
    				IContributor.USERID_PROPERTY,
    				IContributor.DETAILS_PROPERTY
            });
    
            // The fetch uses the whole 1000 units and loads only name, email, user id and details.
            contributors = fWizardContext.fTeamRepository.itemManager().fetchPartialItems(fEditedContributors, 0, contributorProperties, new SubProgressMonitor(monitor, 1000));
            
            // If any of the user IDs don't exist in the repository, fetchPartialItems will return a null
            // object in their place.
            for (Iterator iterator = contributors.iterator(); iterator.hasNext();)
            {
                Object contributor = iterator.next();
                // Unknown user ids come back as null and are dropped, so 3 selected ids with 1
                // unknown add 2 contributors.
                if (contributor == null)
                    iterator.remove();
            }
        }
        else
        {
            contributors = fEditedContributors;
        }
        
        IContributor[] contributorArray = 
                (IContributor[]) contributors.toArray(new IContributor[contributors.size()]);

        IContributorListWorkingCopy workingCopy = fWizardContext.fWorkingCopy;
        List assignedRoles = fWizardContext.fAssignedRoles;

        // Add contributors and role cast at the same time if possible. If there are no 
        // assigned roles or the working copy doesn't support it, only the contributors
        // are added.
        if (fShowProcessRoles && assignedRoles != null && !assignedRoles.isEmpty() && 
                workingCopy instanceof ITeamWorkingCopy)
        {
            IRole[] roles = (IRole[]) assignedRoles.toArray(new IRole[assignedRoles.size()]);
            ((ITeamWorkingCopy) workingCopy).addContributorsSettingRoleCast(contributorArray, roles);
        }
        else
        {
            workingCopy.addContributors(contributorArray);
        }
        
        // The context is cleared only on this bulk-add path; the single-contributor paths leave it
        // intact.
        fWizardContext.clear();
    }
    
	private void updateExternalUser(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException 
	{
		monitor.beginTask("", 1000); //$NON-NLS-1$
		IExternalUserRegistryManager externalUserRegistryManager = repository.externalUserRegistryManager();
        // When the registry is not writable, no registry entry is created or changed.
        if (!externalUserRegistryManager.isExternalRegistryWriteable(new SubProgressMonitor(monitor, 100)))
        {
            return;
        }
		List groups = new ArrayList();
		// Only groups mapped to TRUE are sent, so {A: true, B: false, C: null} yields [A].
		Map modifiedPermissions = fWizardContext.fModifiedSystemPermissions;
		if (modifiedPermissions != null)
		{
            for (Iterator e = modifiedPermissions.keySet().iterator(); e.hasNext(); )
            {
                String group = (String) e.next();
                Boolean granted = (Boolean)modifiedPermissions.get(group);
                if (granted != null && granted.booleanValue())
                    groups.add(group);
            }
		}
		try
		{
			// fetchUser serves as an existence check: an unknown user is added instead of updated.
			externalUserRegistryManager.fetchUser(fContributor.getUserId(), new SubProgressMonitor(monitor, 450));
			externalUserRegistryManager.updateExternalUser(
									fContributor.getUserId(), 
									fContributor.getName(), 
									fContributor.getEmailAddress(), 
									(String[])groups.toArray(new String[groups.size()]), 
									new SubProgressMonitor(monitor, 450));
		} catch (UnknownUserException e)
		{
			externalUserRegistryManager.addExternalUser(
									fContributor.getUserId(), 
									fContributor.getUserId(), 
									fContributor.getName(), 
									fContributor.getEmailAddress(), 
									(String[])groups.toArray(new String[groups.size()]), 
									new SubProgressMonitor(monitor, 900));
		}
	}

	public boolean canFinish()
	{
        // With a preset contributor: its origin repository must be logged in and roles must have
        // been assigned. Otherwise: all pages visited, repository logged in, and at least one
        // contributor handle chosen.
        ITeamRepository repository = null;

		if (fWizardContext.fContributor != null)
		{
            repository = (ITeamRepository)fWizardContext.fContributor.getOrigin();
            if (repository != null && repository.loggedIn() && fWizardContext.fAssignedRoles != null)
                return true;
            return false;
		}
        
        // If not involved in process, can finish when logged in and we're on the last
        // page and there are users selected.
        repository = fWizardContext.fTeamRepository;
        boolean loggedIn = (repository != null && repository.loggedIn());
        boolean contributorHandlesExist = (fWizardContext.fContributorHandles != null && !fWizardContext.fContributorHandles.isEmpty());
        if (fAllPagesVisited && loggedIn && contributorHandlesExist)
            return true;
        return false;
	}

    public IWizardPage getNextPage(IWizardPage page)
    {
        // From the selection page the role page always comes next; when roles are hidden it is
        // null, which makes the selection page the last one.
        if (page instanceof ContributorSelectionPage)
            return fRoleCastWizardPage;
        else
        {
            IWizardPage nextPage = super.getNextPage(page);
            if (nextPage == null)
            {
                // Reaching the end of the page sequence is what lets canFinish succeed in
                // multi-contributor mode.
                fAllPagesVisited = true;
            }
            return nextPage;
        }
    }

    public void setTitle(String title)
    {
        fTitle = title;
    }

    public void setDescription(String description)
    {
        fDescription = description;
    }

    public void setIncludeArchivedFilter(boolean includeArchivedFilter)
    {
        fIncludeArchivedFilter = includeArchivedFilter;
    }

}
