/*
 * Loads the data the contributor editor needs in the background and returns either a
 * ContributorEditorInput or a ContributorEditorErrorInput. constructEditorInput branches on
 * fIsNewContributor, which must be set through setIsNewContributor before loading. A new
 * contributor gets the JazzUsers group, the list of application groups and the default licenses.
 * An existing contributor is fetched in full and looked up in the external user registry, and then
 * its groups, photo, team areas and assigned licenses are loaded. The private fetch methods leave
 * their results in fields, and constructEditorInput passes those fields to the new input, so every
 * fetch must finish before the input is built.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.ide.ui.ImageUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorErrorInput;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInput;
import com.ibm.team.process.internal.rcp.ui.LicenseAdminLibrary;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.UnknownUserRegistryException;
import com.ibm.team.repository.common.transport.TeamServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.IEditorInput;

public class ContributorEditorInputFuture extends AbstractItemEditorInputFuture {

    /**
     * Filled only on the existing-contributor path, so it stays null for a new contributor.
     */
    private List fUserTeamAreas;
    private List /* String */fAvailableRoles;
    private List /* String */fAssignedRoles;
    private ImageData fImageData;
    /**
     * Defaults to false, which selects the existing-contributor path.
     */
    private boolean fIsNewContributor;

    /**
     * Both lists start empty so the editor always gets non-null lists, even when there is no
     * registry user or the user has no names or emails.
     */
    private List /* String */fFullNames;
    private List /* String */fEmailAddresses;

    private IContributorLicenseType[] fAvailableLicenseTypes;
    private String[] fAssignedLicenses;
    private IServerLicenseType fServerLicenseType;
    /**
     * Stays null unless fetchDefaultLicenseIds succeeds.
     */
    private String[] fDefaultLicenseIds;

    public ContributorEditorInputFuture(IContributorHandle contributorHandle, String activePageId) {
        super(contributorHandle, activePageId);
        this.fFullNames = Collections.emptyList();
        this.fEmailAddresses = Collections.emptyList();
    }

    protected ITeamRepository getTeamRepository() {
        // The repository is the origin of the item handle; the cast assumes it is an
        // ITeamRepository.
        return (ITeamRepository) this.getItemHandle().getOrigin();
    }

    protected IEditorInput constructEditorInput(IProgressMonitor monitor) throws CoreException {
        IItemHandle itemHandle = this.getItemHandle();
        try {
            // The task has 1000 units. On the existing path the steps add up exactly: admin check
            // 100, item 100, user 100, read-only list 100, groups 100, photo 100, team areas 100,
            // assigned licenses 75, available licenses 75, server license 50 and registry
            // writeable 100. The new path reports 925.
            monitor.beginTask(Messages.ContributorEditorInputFuture_0, 1000);
            ITeamRepository repo = this.getTeamRepository();
            IExternalUserRegistryManager externalUserRegistryManager = repo.externalUserRegistryManager();

            // Gather the contributor's information, in order to initialize the view with it
            if (!(itemHandle instanceof IContributorHandle)) {
                // Handles that are not contributor handles are rejected before any item, group or
                // license fetch.
                throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ContributorEditorInputFuture_1, null)); //$NON-NLS-1$
            }

            boolean isJazzAdmin = false;
            // When the user is not logged in or the repository has an error state, isJazzAdmin
            // stays false and these 100 units are never reported.
            if (repo.loggedIn() && repo.getErrorState() == 0) {
                isJazzAdmin = this.assertJazzAdmins(new SubProgressMonitor(monitor, 100));
            }

            IContributor contributor = null;
            String[] readOnlyAttributes = null;
            Status initStatus = null;
            if (this.fIsNewContributor) {
                // On this path the handle itself is the unsaved contributor item, so the cast
                // assumes the caller passed a full IContributor.
                contributor = (IContributor) itemHandle;
                // all new contributors start out in JazzUsers
                this.fAssignedRoles = new ArrayList();
                // This is a mutable ArrayList, unlike the fixed-size or immutable lists used on
                // the existing path.
                this.fAssignedRoles.add("JazzUsers"); //$NON-NLS-1$
                // Available groups are fetched without needing a registry user; the existing path
                // fetches them only when the user was found.
                this.fetchAvailableGroups(new SubProgressMonitor(monitor, 550));
                try {
                    // A failure here is downgraded to an INFO status, and the editor still opens
                    // with no preassigned licenses.
                    fetchDefaultLicenseIds(this.getTeamRepository(), new SubProgressMonitor(monitor, 50));
                } catch (TeamRepositoryException e) {
                    initStatus = new Status(IStatus.INFO, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                            Messages.ContributorEditorInputFuture_CannotGetDefaultLicense, e);
                }
                // A null result becomes an empty array, so this path never passes null assigned
                // licenses.
                if (this.fDefaultLicenseIds != null) {
                    this.fAssignedLicenses = this.fDefaultLicenseIds;
                } else {
                    this.fAssignedLicenses = new String[0];
                }
            } else {
                IItemManager repositoryItemService = repo.itemManager();
                contributor = (IContributor) repositoryItemService.fetchCompleteItem(itemHandle, 1,
                        new SubProgressMonitor(monitor, 100));

                IExternalUser user = null;
                try {
                    // The read-only attribute list is fetched only if fetchUser succeeds first.
                    user = externalUserRegistryManager.fetchUser(contributor.getUserId(), new SubProgressMonitor(monitor, 100));
                    // remember which attributes are read only, since some may be written and some not
                    readOnlyAttributes = externalUserRegistryManager.listAllReadOnlyAttributes(new SubProgressMonitor(monitor, 100));
                } catch (UnknownUserException e) {
                    // For an unknown user or registry, user stays null, which later gives empty
                    // role lists, and readOnlyAttributes stays null.
                    monitor.worked(100);
                } catch (UnknownUserRegistryException e) {
                    monitor.worked(100);
                } catch (PermissionDeniedException e) {
                    // A permission failure against the registry also removes admin rights, and
                    // that later limits editing to the user's own record.
                    isJazzAdmin = false;
                    monitor.worked(100);
                } catch (TeamRepositoryException e) {
                    // Any other repository error is logged, the name, user id and email are
                    // treated as read-only, and a warning status is carried into the editor. This
                    // catch must come after the more specific ones.
                    ProcessIdeUIPlugin.getDefault().log(Messages.ContributorEditorInputFuture_3, e);
                    readOnlyAttributes = new String[] {
                        IContributor.NAME_PROPERTY, // name
                        IContributor.USERID_PROPERTY, // user id
                        IContributor.EMAIL_ADDRESS_PROPERTY // email
                    };
                    initStatus = new Status(IStatus.WARNING, "com.ibm.team.process.ide.ui", Messages.ContributorEditorInputFuture_2, e); //$NON-NLS-1$
                    monitor.worked(100);
                }
                // A null user keeps the empty name and email lists set in the constructor.
                this.updateFromExternalUser(user);
                // fetchGroups needs the registry user to decide whether to fetch groups or to use
                // empty lists.
                this.fetchGroups(contributor, user, new SubProgressMonitor(monitor, 100));
                this.fetchPhoto(contributor, new SubProgressMonitor(monitor, 100));
                this.determineContributorTeamAreas(contributor, new SubProgressMonitor(monitor, 100));
                this.fetchAssignedLicenses(contributor, this.getTeamRepository(), new SubProgressMonitor(monitor, 75));
            }
            // Both paths run these two calls, so the available licenses and the server license are
            // always loaded.
            this.fetchAvailableLicenses(this.getTeamRepository(), new SubProgressMonitor(monitor, 75));
            this.fetchServerLicense(this.getTeamRepository(), new SubProgressMonitor(monitor, 50));

            ContributorEditorInput editorInput = new ContributorEditorInput(contributor, this.fUserTeamAreas, this.fImageData, this.fAvailableRoles,
                    this.fAssignedRoles, this.fAvailableLicenseTypes, this.fAssignedLicenses, this.fServerLicenseType, this.getActivePageId());
            editorInput.setExternalUserRegistryWriteable(externalUserRegistryManager.isExternalRegistryWriteable(new SubProgressMonitor(monitor, 100)));
            editorInput.setLoggedInContributorJazzAdmin(isJazzAdmin);
            // Editing is allowed for admins or when the contributor's user id equals the logged-in
            // user's; for example, a non-admin opening their own record gets true.
            editorInput.setLoggedInContributorAuthorizedToEdit(isJazzAdmin || contributor.getUserId().equals(this.getTeamRepository().loggedInContributor().getUserId()));
            editorInput.setReadOnlyAttributes(readOnlyAttributes);
            editorInput.setFullNames(this.fFullNames);
            editorInput.setEmailAddresses(this.fEmailAddresses);
            // The status is null when no step reported a problem.
            editorInput.setStatus(initStatus);

            return editorInput;
        } catch (TeamServiceException e) {
            // Service and not-logged-in failures are not logged; they return an error input with
            // message _2.
            return new ContributorEditorErrorInput(itemHandle, this.getName(), new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, //$NON-NLS-1$
                    Messages.ContributorEditorInputFuture_2, e));
        } catch (NotLoggedInException e) {
            return new ContributorEditorErrorInput(itemHandle, this.getName(), new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, //$NON-NLS-1$
                    Messages.ContributorEditorInputFuture_2, e));
        } catch (TeamRepositoryException x) {
            // Other repository errors are logged and return an error input with message _4.
            ProcessIdeUIPlugin.getDefault().log(Messages.ContributorEditorInputFuture_3, x);
            return new ContributorEditorErrorInput(itemHandle, this.getName(), new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, //$NON-NLS-1$
                    Messages.ContributorEditorInputFuture_4, x));
        } finally {
            // Runs on every exit, including the error returns.
            monitor.done();
        }
    }

    private void fetchAssignedLicenses(IContributor contributor, ITeamRepository teamRepository, IProgressMonitor progress) throws TeamRepositoryException {
        LicenseAdminLibrary licenseAdminLibrary = new LicenseAdminLibrary(teamRepository);
        // Used only on the existing-contributor path; it replaces any value set earlier.
        this.fAssignedLicenses = licenseAdminLibrary.getAssignedLicenses(contributor, progress);
    }

    private void fetchAvailableLicenses(ITeamRepository teamRepository, IProgressMonitor progress) throws TeamRepositoryException {
        LicenseAdminLibrary licenseAdminLibrary = new LicenseAdminLibrary(teamRepository);
        this.fAvailableLicenseTypes = licenseAdminLibrary.getLicenseTypes(progress);
    }

    private void fetchDefaultLicenseIds(ITeamRepository teamRepository, IProgressMonitor progress) throws TeamRepositoryException {
        ILicenseClient licenseClient = (ILicenseClient) teamRepository.getClientLibrary(ILicenseClient.class);
        // The license client library is looked up from the repository by its interface class.
        this.fDefaultLicenseIds = licenseClient.getDefaultLicenseIds(progress);
    }

    private void fetchServerLicense(ITeamRepository teamRepository, IProgressMonitor progress) throws TeamRepositoryException {
        LicenseAdminLibrary licenseAdminLibrary = new LicenseAdminLibrary(teamRepository);
        this.fServerLicenseType = licenseAdminLibrary.getServerLicenseType(progress);
    }

    // Checks whether the logged-in user has the JazzAdmins permission
    private boolean assertJazzAdmins(IProgressMonitor progress) throws TeamRepositoryException {
        ITeamRepository repo = (ITeamRepository) this.getItemHandle().getOrigin();
        ProcessClientService processClient = (ProcessClientService) repo.getClientLibrary(IProcessItemService.class);
        // The cast assumes the process client library is a ProcessClientService; the JazzAdmins
        // permission is checked through it.
        return processClient.assertPermission("JazzAdmins", progress); //$NON-NLS-1$
    }

    /**
     * A null user, or a null list from the user, keeps the earlier value.
     */
    private void updateFromExternalUser(IExternalUser user) {
        if (user != null) {
            List emails = user.getEmailAddresses();
            if (emails != null)
                this.fEmailAddresses = emails;
            List names = user.getFullNames();
            if (names != null)
                this.fFullNames = names;
        }
    }

    /*
     * Fetch the image
     */
    private void fetchPhoto(IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException {
        // Reset first so a missing details item, a missing photo or a decoding failure all leave
        // the image null.
        this.fImageData = null;
        monitor.beginTask(Messages.ContributorEditorInputFuture_5, 1000);
        IContributorDetailsHandle detailsHandle = contributor.getDetails();
        if (detailsHandle != null) {
            ITeamRepository repository = this.getTeamRepository();
            // The photo's 1000 units are split 400 for the details item and 600 for the content
            // stream.
            IContributorDetails details = (IContributorDetails) repository.itemManager().fetchCompleteItem(detailsHandle, 1,
                    new SubProgressMonitor(monitor, 400));
            IContent photoContent = details.getPhoto();
            if (photoContent != null) {
                // get the photo
                InputStream photoStream = repository.contentManager().retrieveContentStream(photoContent, new SubProgressMonitor(monitor, 600));
                try {
                    this.fImageData = new ImageData(photoStream);
                    // The decoded image is replaced by its scaled version.
                    this.fImageData = ImageUtilities.scale(this.fImageData);
                } catch (SWTException e) {
                    // just ignore this - we didn't get an image
                    if (!(e.getCause() instanceof OperationCanceledException)) {
                        ProcessIdeUIPlugin.getDefault().log(NLS.bind(Messages.ContributorEditorInputFuture_7, contributor.getName()),
                                e);
                    }
                } finally {
                    try {
                        // The stream is closed after both success and failure, and errors from
                        // close are ignored.
                        photoStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /*
     * Set the groups the contributor is a member of and the groups available in the registry.
     */
    private void fetchGroups(IContributor contributor, IExternalUser user, IProgressMonitor monitor) throws TeamRepositoryException {
        // With a registry user, 500 units go to the assigned groups and 500 to the available
        // groups; without one, both lists are empty and all 1000 units are reported at once.
        monitor.beginTask(Messages.ContributorEditorInputFuture_6, 1000);
        if (user != null) {
            this.fetchGroups(contributor, new SubProgressMonitor(monitor, 500));
            this.fetchAvailableGroups(new SubProgressMonitor(monitor, 500));
        } else {
            // These empty lists are immutable; initialize only iterates over them, which gives an
            // empty permission map.
            this.fAssignedRoles = Collections.EMPTY_LIST;
            this.fAvailableRoles = Collections.EMPTY_LIST;
            monitor.worked(1000);
        }
    }

    private void fetchAvailableGroups(IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repo = this.getTeamRepository();
        IExternalUserRegistryManager userRegistryManager = repo.externalUserRegistryManager();
        IExternalGroup[] groups = userRegistryManager.listApplicationGroups(monitor);
        // Group names are kept in the order the registry returns them, and the list is sized up
        // front.
        this.fAvailableRoles = new ArrayList(groups.length);
        for (int i = 0; i < groups.length; i++) {
            IExternalGroup group = groups[i];
            this.fAvailableRoles.add(group.getName());
        }
    }

    private void fetchGroups(IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repo = this.getTeamRepository();
        IExternalUserRegistryManager userRegistryManager = repo.externalUserRegistryManager();
        String[] groups = userRegistryManager.fetchGroupsForUser(contributor.getUserId(), monitor);
        // Arrays.asList gives a fixed-size list backed by the fetched array.
        this.fAssignedRoles = Arrays.asList(groups);
    }

    private void determineContributorTeamAreas(IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException {
        // A fresh list is made on each call, and it stays empty when the repository is not logged
        // in.
        this.fUserTeamAreas = new ArrayList();
        ITeamRepository repo = (ITeamRepository) contributor.getOrigin();
        if (!repo.loggedIn())
            return;
        IProcessItemService svc = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
        Collection /* IProjectAreaHandle */projectAreas = svc.findTeamAreas(contributor, null, this.computeRequiredProperties(), monitor);
        this.fUserTeamAreas.addAll(projectAreas);
    }

    private Collection computeRequiredProperties() {
        // Every property of the team areas is requested.
        return IProcessClientService.ALL_PROPERTIES;
    }

    protected boolean isEquivalentInputClass(Class theClass) {
        if (this.getClass().equals(theClass) || ProjectAreaEditorInput.class.equals(theClass) || ProjectAreaEditorErrorInput.class.equals(theClass))
            return true;
        else
            return false;
    }

    /**
     * @param isNewContributor
     *            the fIsNewContributor to set
     */
    public void setIsNewContributor(boolean isNewContributor) {
        // Must be called before loading to select the new-contributor path; otherwise the existing
        // path is taken.
        this.fIsNewContributor = isNewContributor;
    }

}
