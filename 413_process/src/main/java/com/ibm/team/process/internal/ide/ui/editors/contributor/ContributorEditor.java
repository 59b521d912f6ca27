/*
 * Provides the form editor for viewing, creating and saving a repository contributor and its
 * related data. The header holds a ContributorNamePart, which is built with a Refresher so it can
 * reload the contributor through a ContributorEditorInputFuture. On save, the code first works out
 * group changes from the modified system permissions and may ask the user to confirm or cancel. A
 * long operation then validates the contributor and saves it, along with its photo, licenses and
 * external registry user. After that, each form page is saved and the input is updated with the
 * latest repository state. While the save runs, fSavingStatusMessage is non-null and setStatus
 * keeps the most severe status rather than showing it, so one combined status is shown at the end.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditor;
import com.ibm.team.process.internal.ide.ui.editors.IContributorEditorEditorPageFactory;
import com.ibm.team.process.internal.ide.ui.editors.NamePartSection;
import com.ibm.team.process.internal.ide.ui.editors.ProcessItemOverviewPage;
import com.ibm.team.process.internal.ide.ui.editors.util.StatusHelper;
import com.ibm.team.process.internal.ide.ui.wizards.ContentTypeUtilities;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.process.internal.rcp.ui.LicenseAdminLibrary;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAssignmentResult;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * This is the main editor class for viewing Contributors.
 */
public class ContributorEditor extends AbstractItemEditor {

    /**
     * Page id that createOverviewPage gives to ContributorPage and that getOverviewPageId returns.
     */
    public static final String CONTRIBUTOR_OVERVIEW_ID = "contributorOverview"; //$NON-NLS-1$

    /**
     * Part property key: when it holds any non-null value, promptForRefreshConfirmation shows no
     * dialog and returns false.
     */
    public static final String DISABLE_REFRESH_CHECK_FOR_MODIFICATION = "disableRefreshCheckForModification"; //$NON-NLS-1$
    
    /**
     * Handed to the name part so a refresh reloads the contributor from the repository and drops
     * every page except the overview.
     */
    private class Refresher implements IRefreshable {
        public void refresh() {
            // The user is asked only when the editor is dirty; a true result means they declined,
            // so the refresh stops and their edits are kept.
            if (isDirty() && promptForRefreshConfirmation())
            	return;
        	IEditorInput newInput= getEditorInput();
        	if (newInput == null)
        		return;
        	IContributorHandle contributorHandle;
            if (newInput instanceof ContributorEditorInput) {
                ContributorEditorInput contributorInput= (ContributorEditorInput) newInput;
                contributorHandle = (IContributorHandle) contributorInput.getContributor();
                // A new contributor that has not been saved has no repository copy to reload.
                if (((IContributor)contributorHandle).isNewItem()) {
                	return;
                }
            } else if (newInput instanceof ContributorEditorInputFuture){
            	// The input is still loading, so a load is already pending and no second one is
            	// started.
            	return;
            } else {
            	// Any other input is handled as the error input, so an editor that failed to load
            	// can retry with the same handle; an input of any other type would fail this cast.
            	contributorHandle = (IContributorHandle)((ContributorEditorErrorInput)newInput).getItemHandle();
            }
            if (getPageCount() > 1) {
                // clear all pages from the view
                while (pages.size() > 1) {
                    removePage(1);
                }
            }
            
            // The status is cleared and the dirty state is checked again before the editor
            // registers as the loading listener that receives the reloaded input.
            ContributorEditorInputFuture newContributorInput= new ContributorEditorInputFuture(contributorHandle, ""); //$NON-NLS-1$
            setStatus(null, null);
            editorDirtyStateChanged();
            newContributorInput.addLoadingListener(ContributorEditor.this);
        }
	}

    protected Composite createPageContainer(Composite parent) {
        HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_user_editor"); //$NON-NLS-1$
        return super.createPageContainer(parent);
    }

    /**
     * Returns true only when the property is unset and the user cancels the dialog; pressing OK,
     * or any set property value, gives false.
     */
    public boolean promptForRefreshConfirmation() {
    	// When this part property is set, the refresh confirmation prompt is suppressed.
        Object suppressRefresh = this.getPartProperty(DISABLE_REFRESH_CHECK_FOR_MODIFICATION);
    	if (suppressRefresh == null && !MessageDialog.openConfirm(getSite()
                .getShell(), Messages.NamePart2_0, Messages.ContributorEditor_3))
        {
            return true;
        }
    	return false;
	}

    /**
     * Runs only while the overview is the sole page, so a second call does not add the contributed
     * pages twice. It assumes a loaded ContributorEditorInput.
     */
    protected void addFormPages() {
        // Contributed pages are added only after the overview page
        if (getPageCount() == 1) {
            ContributorEditorInput input = (ContributorEditorInput)getEditorInput();
            addContributedPages(input.getContributor());
        }
    }

    private void addContributedPages(IContributor contributor) {
        // Each extension's factory builds one editor input, which all of the editors it returns
        // share.
        IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.process.ide.ui", "internalContributorEditorPages"); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < configs.length; i++) {
            IConfigurationElement config = configs[i];
            try {
                final IContributorEditorEditorPageFactory factory = (IContributorEditorEditorPageFactory)config.createExecutableExtension("factoryClass"); //$NON-NLS-1$
                final IEditorInput editorInput = factory.createEditorInput(contributor);
                final IEditorPart[] parts = factory.createEditors(this);
                for (int j = 0; j < parts.length; j++) {
                	int index = addPage(parts[j], editorInput);
                	String name = parts[j].getTitle();
                	// A fallback title is used so that every tab has a label.
                	if (name == null) {
                		name = Messages.ContributorEditor_6;
                	}
                	setPageText(index, name);
                }
            } catch (CoreException e) {
            	// A failed extension is logged and skipped, and the rest are still added. This
            	// also covers PartInitException from addPage, which is a CoreException.
            	ProcessIdeUIPlugin.getDefault().log(e.getStatus());
            }
        }
    }

    /**
     * Created in createHeaderContents; updateTitleImage and setStatus use it, so it must exist
     * before they are called.
     */
    private ContributorNamePart fNamePart;
    /**
     * The most severe status reported while a save is running, or null if none was reported.
     */
    private IStatus fSavingStatus;
    /**
     * Null outside a save; doSave sets it to an empty string to switch setStatus into collecting
     * mode, and it then holds the message of the kept status.
     */
    private String fSavingStatusMessage;
    /**
     * Group names the contributor should end up in, rebuilt on every save by
     * determineGroupChanges.
     */
    private ArrayList fGroups;
    /**
     * True when any system permission was explicitly granted or revoked in this save.
     */
    private boolean fGroupsChanged;

    /**
     * The name part is wrapped in a NamePartSection and placed as the client of the form head.
     */
    protected void createHeaderContents(IManagedForm headerForm) {
        fNamePart= createNamePart();
        NamePartSection headerSection = new NamePartSection(fNamePart);
        Control headClient = TeamFormPartContainer.setup(headerSection, headerForm, headerForm.getForm().getForm().getHead());
        headerForm.addPart(headerSection);
        headerForm.getForm().setHeadClient(headClient);
    }

    protected ContributorNamePart createNamePart() {
        return new ContributorNamePart(new Refresher(), this);
    }

    protected void setInput(IEditorInput input) {
    	super.setInput(input);
    	IEditorInput editorInput = getEditorInput();
    	// Only a loaded input carries a contributor; a future or error input keeps its current
    	// title image.
    	if (editorInput instanceof ContributorEditorInput) {
    		ContributorEditorInput cei = (ContributorEditorInput) editorInput;
			IContributor contributor = cei.getContributor();
    		updateTitleImage(contributor);
    	}
    }

	protected void updateTitleImage(IContributor workingCopy) {
		setTitleImage(fNamePart.getImage(workingCopy));
	}

    /**
     * Group changes are confirmed before any repository call. The save then runs as a long
     * operation, each form page is saved and refetched, and the status collected during the save
     * is shown at the end.
     */
    public void doSave(IProgressMonitor monitor) {
    	final ContributorEditorInput editorInput = (ContributorEditorInput) getEditorInput();
    	final ContributorWizardContext contributorContext = editorInput.getContributorContext();
    	final IContributor contributor = editorInput.getContributor();
        IStatus oldStatus = fNamePart.getStatus();
        
		// handleGroupsChange can throw OperationCanceledException, which ends the save before
		// anything is written.
		boolean revokingJazzAdmin = determineGroupChanges(contributorContext);
		handleGroupsChange(contributor, revokingJazzAdmin);
        
        try {
			runLongOperation(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		        	try {
		        		// The empty string puts setStatus into collecting mode for the rest of
		        		// this save.
		        		fSavingStatusMessage= ""; //$NON-NLS-1$
		        		doSaveContributor(contributor, contributorContext, monitor);
		        	} catch (IllegalArgumentException x) {
		        		// Setting it to null leaves collecting mode, so setStatus sends statuses
		        		// straight to the name part; the same happens in the catches below.
		        		fSavingStatusMessage= null;
		        		asyncSetStatus(x, Messages.ContributorEditor_8);
					}
					catch (StaleDataException x) {
		        		fSavingStatusMessage= null;
		        		String message = Messages.ContributorEditor_9;
		        		asyncSetStatus(Messages.ContributorEditor_10, message);
		        	} catch (TeamRepositoryException x) {
		        		fSavingStatusMessage= null;
		        		asyncSetStatus(x, Messages.ContributorEditor_11);
		        	}
				}
			});
			
			ITeamRepository repository = (ITeamRepository)contributor.getOrigin();
    		// Each page gets 1000 ticks: 900 for its own save and 100 for refetching the
    		// contributor afterwards.
    		monitor.beginTask("", pages.size() * 1000); //$NON-NLS-1$
    		for (Iterator iter = pages.iterator(); iter.hasNext();) {
    			Object page = iter.next();
    			if (page instanceof IFormPage) {
    				IFormPage formPage = (IFormPage) page;
    				formPage.doSave(new SubProgressMonitor(monitor, 900));
	    			try {
				    	// The refetch after each page save means the input holds the state that
				    	// includes that page's changes.
				    	IContributor latestState = (IContributor)repository.itemManager().fetchCompleteItem(contributor, 0, new SubProgressMonitor(monitor, 100));
				    	editorInput.setContributor(latestState);
					} catch (TeamRepositoryException x) {
		        		fSavingStatusMessage= null;
		        		asyncSetStatus(x, Messages.ContributorEditor_11);
					}
	    		}
    		}
    		editorDirtyStateChanged();
    		contributorContext.refreshed(editorInput);
        	// If a status was shown before and nothing was collected, the header is cleared. If
        	// instead a non-empty message was collected (for example, a license assignment
        	// failure), it is shown and both fields are reset.
        	if(oldStatus != null && fSavingStatus == null){
        		fSavingStatusMessage= null;
        		asyncSetStatus((String) null, (IStatus) null);
        	}
        	else if(fSavingStatusMessage != null && fSavingStatusMessage.length() > 0){
        		asyncSetStatus(fSavingStatusMessage,fSavingStatus);
        		fSavingStatusMessage = null;
        		fSavingStatus = null;
        	}
        	setPartName(contributor.getName());
        } finally {
        	monitor.done();
        }
    }


	/**
	 * Collects the groups to assign from the modified system permissions.
	 * Returns whether the JazzAdmins group is being revoked.
	 */
	private boolean determineGroupChanges(ContributorWizardContext contributorContext) {
		// For each group, TRUE means grant, FALSE means revoke, and null means no change, in which
		// case the current assignment is kept.
		Map activePermissions = contributorContext.fModifiedSystemPermissions;
		List oldGroups = ((ContributorEditorInput)getEditorInput()).getAssignedRoles();
		fGroups = new ArrayList();
		fGroupsChanged = false;
		boolean revokingJazzAdmin = false;
        for (Iterator e = activePermissions.keySet().iterator(); e.hasNext();) {
            String group = (String) e.next();
            Boolean newStatus = (Boolean) activePermissions.get(group);
            // Example: the map {JazzAdmins: FALSE, JazzUsers: null} with old roles [JazzAdmins,
            // JazzUsers] gives fGroups [JazzUsers] and fGroupsChanged true, and the method returns
            // true.
            if (newStatus != null) {
	            fGroupsChanged = true;
	            if (newStatus.booleanValue()) {
	            	fGroups.add(group);
	            } else {
	            	if (group.equals("JazzAdmins")) { //$NON-NLS-1$
	            		revokingJazzAdmin = true;
	            	}
	            }
            } else if (oldGroups.contains(group)) {
            	fGroups.add(group);
            }
        }
		return revokingJazzAdmin;
	}

    /**
     * Runs inside the long operation. Validation failures and repository errors are thrown to
     * doSave, and file errors arrive wrapped in InvocationTargetException. Context fields that are
     * null mean no change. After this method, the context and the editor input hold the freshly
     * fetched contributor.
     */
    private void doSaveContributor(IContributor contributor, ContributorWizardContext context, IProgressMonitor monitor) throws InvocationTargetException, TeamRepositoryException {
    	boolean isNewContributor = contributor.isNewItem();
		if (isNewContributor) {
			// Name, user id and email are required only when creating a contributor. A blank value
			// throws IllegalArgumentException, which doSave turns into a status.
			if (context.fName == null || context.fName.trim().length() == 0) {
				throw new IllegalArgumentException(Messages.ContributorEditor_1);
			}
			if (context.fUserId == null || context.fUserId.trim().length() == 0) {
				throw new IllegalArgumentException(Messages.ContributorEditor_0);
			}
			if (context.fEmail == null || context.fEmail.trim().length() == 0) {
				throw new IllegalArgumentException(Messages.ContributorEditor_18);
			}
		}
		
        monitor.beginTask(Messages.ContributorEditor_2, 1000);
        ITeamRepository repository = (ITeamRepository)contributor.getOrigin();
        IExternalUserRegistryManager manager = repository.externalUserRegistryManager();
		// A new user id must not already exist in the repository or in a writable external
		// registry. Finding a user in either throws an exception, while the not-found exceptions
		// mean the id is free.
		if (isNewContributor && context.fUserId != null && manager.isExternalRegistryWriteable(new SubProgressMonitor(monitor, 50))) {
            try {
                repository.contributorManager().fetchContributorByUserId(context.fUserId, new SubProgressMonitor(monitor, 75));
                String message = NLS.bind(Messages.ContributorEditor_12, context.fUserId);
                throw new TeamRepositoryException(message);
            } catch (ItemNotFoundException x) {
                /* so far, so good */
                try {
                    manager.fetchUser(context.fUserId, new SubProgressMonitor(monitor, 75));
                    String message = NLS.bind(Messages.ContributorEditor_13, context.fUserId);
                    throw new TeamRepositoryException(message);
                } catch (UnknownUserException e) {
                    /* so far, so good */
                }
            }
        } else {
            // The 150 ticks of the skipped duplicate check are credited so the progress total
            // stays consistent.
            monitor.worked(150);
        }
		contributor = (IContributor)contributor.getWorkingCopy();
    	if (context.fUserId != null) {
    		contributor.setUserId(context.fUserId);
    	}
    	if (context.fName != null) {
    		contributor.setName(context.fName);
    	}
    	if (context.fEmail != null) {
    		contributor.setEmailAddress(context.fEmail);
    	}
    	if (context.getArchived() != null) {
    		contributor.setArchived(context.getArchived());
    	}
    	IContributorDetailsHandle detailsHandle = (IContributorDetailsHandle) contributor.getDetails();
    	// A non-blank path means a new photo, a non-null blank path means the photo is removed,
    	// and null keeps the current details.
    	boolean changedPhoto = context.fPhotoPath != null && context.fPhotoPath.trim().length() > 0;
    	if (detailsHandle == null || (context.fPhotoPath != null && context.fPhotoPath.trim().length() == 0)) {
    		contributor.setDetails(null);
    		((ContributorEditorInput)getEditorInput()).setImageData(null);
    	}
    	contributor = repository.contributorManager().saveContributor(contributor, new SubProgressMonitor(monitor, 200));
    	if (changedPhoto)
	    	try {
	    		IContributorDetails details = null;
	    		// With no details yet, a new details item is created and the 200 ticks a fetch
	    		// would have used are credited directly.
	    		if (detailsHandle == null) {
		    		details = (IContributorDetails)IContributorDetails.ITEM_TYPE.createItem(repository);
		    		monitor.worked(200);
	    		} else {
	    			details = (IContributorDetails)repository.itemManager().fetchCompleteItem(detailsHandle, 0, new SubProgressMonitor(monitor, 200));
	    			details = (IContributorDetails)details.getWorkingCopy();
	    		}
				File file = new File(context.fPhotoPath);
				IContentDescription contentDescription = ContentTypeUtilities.getContentDescription(file);
				String contentType = ContentTypeUtilities.getMIMEType(file, contentDescription);
				String characterEncoding = contentDescription == null ? null : contentDescription.getCharset();
				// The existing photo's content id is passed as the predecessor, so the stored
				// content follows on from the old photo.
				UUID predecessorId = details.getPhoto() == null ? null : details.getPhoto().getContentId();
				IContent photoContent = repository.contentManager().storeContent(contentType, characterEncoding, LineDelimiter.LINE_DELIMITER_NONE, new FileInputStream(file), predecessorId, new SubProgressMonitor(monitor, 200));
				details.setPhoto(photoContent);
				repository.contributorManager().setContributorDetails(contributor, details, new SubProgressMonitor(monitor, 200));
			} catch (FileNotFoundException x) {
				// File errors are wrapped so they can leave the runnable through its declared
				// InvocationTargetException.
				throw new InvocationTargetException(x);
			} catch (IOException x) {
				throw new InvocationTargetException(x);
			}
    	else
    		monitor.worked(400);
    	
    	// License entries work like permissions: TRUE assigns, FALSE unassigns, and anything else
    	// does nothing. Each entry that is processed is reset to null so the next save sees it as
    	// unchanged.
    	boolean licensesChanged = false;
		LicenseAdminLibrary licenseAdminLibrary = new LicenseAdminLibrary(repository);
		// Each available license gets 1000 ticks of this sub-monitor, whether it is unassigned
		// now, assigned later or skipped.
		IProgressMonitor licenseMonitor = new SubProgressMonitor(monitor, context.fModifiedLicenses.size() * 1000);
    	IContributorLicenseType[] availableLicenseTypes = context.fAvailableLicenseTypes;
    	List<IContributorLicenseType> licensesToAdd = new ArrayList<IContributorLicenseType>();
    	for (int i = 0; i < availableLicenseTypes.length; i++) {
    		IContributorLicenseType license = availableLicenseTypes[i];
    		Boolean value = (Boolean)context.fModifiedLicenses.get(license);
    		if (Boolean.TRUE.equals(value)) {
    			licensesToAdd.add(license);
				licensesChanged = true;
    		} else if (Boolean.FALSE.equals(value)) {
				licenseAdminLibrary.unassignLicense(contributor, license.getId(), new SubProgressMonitor(licenseMonitor, 1000));
				licensesChanged = true;
				context.fModifiedLicenses.put(license, null);
    		} else {
    			licenseMonitor.worked(1000);
    			context.fModifiedLicenses.put(license, null);
    		}
    	}
		// Licenses are assigned after all removals have been performed
		for (Iterator<IContributorLicenseType> iterator = licensesToAdd.iterator(); iterator.hasNext();) {
			IContributorLicenseType license = iterator.next();
			ILicenseAssignmentResult result = licenseAdminLibrary.assignLicense(contributor, license.getId(), new SubProgressMonitor(licenseMonitor, 1000));
			// A failed assignment is reported through setStatus, which keeps the most severe
			// status during a save; the remaining licenses are still assigned.
			if (!result.isOK()) {
				String message = result.getMessage();
				if (message != null) {
					setStatus(result.getMessage(), StatusHelper.convertLicenseAssignmentResultToIStatus(result));
				}
			}
			context.fModifiedLicenses.put(license, null);
		}
		
		updateExternalUser(contributor, context, repository, new SubProgressMonitor(monitor, 100));
		
		// The contributor is refetched after every update so that the context and the input hold
		// the server's state.
		contributor = (IContributor)repository.itemManager().fetchCompleteItem(contributor, 1, new SubProgressMonitor(monitor, 100));
		ContributorEditorInput contributorEditorInput = (ContributorEditorInput)getEditorInput();
		// License data is reloaded only when something changed; otherwise its 100 ticks are
		// credited.
		if (licensesChanged) {
			String[] assignedLicenses = licenseAdminLibrary.getAssignedLicenses(contributor, new SubProgressMonitor(monitor, 35));
			contributorEditorInput.setAssignedLicenses(assignedLicenses);
			IContributorLicenseType[] licenseTypes = licenseAdminLibrary.getLicenseTypes(new SubProgressMonitor(monitor, 35));
			contributorEditorInput.setAvailableLicenseTypes(licenseTypes);
			IServerLicenseType serverLicenseType = licenseAdminLibrary.getServerLicenseType(new SubProgressMonitor(monitor, 30));
			contributorEditorInput.setServerLicenseType(serverLicenseType);
		} else {
			monitor.worked(100);
		}
		// The image data is kept across context.clear() so that the shown photo survives the
		// reset.
		ImageData imageData = context.fImageData;
		context.clear();
		context.fContributor = contributor;
		context.fImageData = imageData;
		contributorEditorInput.setContributor(contributor);
    	// Every available role is reset to null (unchanged), so the next save starts with no
    	// pending permission changes.
    	context.fModifiedSystemPermissions = new HashMap();
    	for (Iterator iterator = contributorEditorInput.getAvailableRoles().iterator(); iterator.hasNext();) {
			Object next = iterator.next();
			if (next != null) {
				context.fModifiedSystemPermissions.put(next, null);
			}
		}
    }

	/**
	 * Does nothing unless the logged-in contributor is a JazzAdmin and the external registry is
	 * writable; in that case the assigned roles are also left as they were.
	 */
	private void updateExternalUser(IContributor contributor, ContributorWizardContext context, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
    	if (!((ContributorEditorInput)getEditorInput()).isLoggedInContributorJazzAdmin())
    		return;
		IExternalUserRegistryManager manager = repository.externalUserRegistryManager();
		if (!manager.isExternalRegistryWriteable(new SubProgressMonitor(monitor, 50))) {
			return;
		}
		List groups = fGroups;
		boolean changed = fGroupsChanged;
		// With no explicit permission changes, the currently assigned roles are sent again so the
		// registry update does not drop groups.
		if (!fGroupsChanged) {
			groups = ((ContributorEditorInput)getEditorInput()).getAssignedRoles();
		}
		String name = contributor.getName();
		if (context.fName != null) {
			changed = true;
			name = context.fName;
		}
		String emailAddress = contributor.getEmailAddress();
		if (context.fEmail != null) {
			changed = true;
			emailAddress = context.fEmail;
		}
		// The registry is written only when groups, name or email changed. fetchUser decides
		// between updating an existing user and adding one when it throws UnknownUserException; in
		// the add case the user id fills both the first and second arguments.
		if (changed) {
			try {
				String userId = contributor.getUserId();
				manager.fetchUser(userId, new SubProgressMonitor(monitor, 550));
				manager.updateExternalUser(userId, name, emailAddress, (String[]) groups.toArray(new String[groups.size()]), new SubProgressMonitor(monitor, 400));
			} catch (UnknownUserException e) {
				manager.addExternalUser(contributor.getUserId(), contributor.getUserId(), name, emailAddress, (String[]) groups.toArray(new String[groups.size()]), new SubProgressMonitor(monitor, 400));
			}
		}
		((ContributorEditorInput)getEditorInput()).setAssignedRoles(groups);
	}

	/**
	 * Asks for confirmation before a save that removes every group or revokes JazzAdmins. The
	 * wording differs when the contributor being edited is the logged-in user.
	 */
	private void handleGroupsChange(IContributor contributor, boolean revokingJazzAdmin) {
		String message = null;
    	// Ask for confirmation before removing all groups or revoking the JazzAdmins group
    	ITeamRepository repository = (ITeamRepository)contributor.getOrigin();
    	IContributor loggedInContributor = (IContributor)repository.loggedInContributor();
    	if (fGroupsChanged && fGroups.isEmpty()) {
    		if (contributor.sameItemId(loggedInContributor))
    			message = Messages.ContributorEditor_19;
    		else
    			message = Messages.ContributorEditor_14;
    	} else if (revokingJazzAdmin) {
    		if (contributor.sameItemId(loggedInContributor))
    			message = NLS.bind(Messages.ContributorEditor_15, "JazzAdmins"); //$NON-NLS-1$
    		else
    			message = NLS.bind(Messages.ContributorEditor_20, "JazzAdmins"); //$NON-NLS-1$
    	}
    	if (message != null) {
    		MessageDialog md = new MessageDialog(getSite().getShell(), Messages.ContributorEditor_16, null, message, MessageDialog.WARNING, new String [] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
    		// Any result other than Yes (button 0), including closing the dialog, throws
    		// OperationCanceledException and stops doSave before anything is saved.
    		if (md.open() != 0)
    			throw new OperationCanceledException();
    	}
	}
    
    /**
     * During a save, only a non-null status that is strictly more severe than the one kept so far
     * replaces it. For example, WARNING followed by ERROR keeps ERROR, and a later INFO is
     * ignored. Outside a save, the status goes straight to the name part.
     */
    public void setStatus(String statusMessage, IStatus status) {    	
    	if(fSavingStatusMessage != null){
    		if(status != null && (this.fSavingStatus == null || status.getSeverity() > this.fSavingStatus.getSeverity())){
    			fSavingStatus = status;
    			fSavingStatusMessage = statusMessage;
    		}
    	}
    	else{
    		fNamePart.updateStatus(statusMessage, status);
    	}
    }

    /**
     * Null: this editor offers no Show In targets.
     */
    protected String[] computeShowInTargetIds() {
        return null;
    }

    protected ProcessItemOverviewPage createOverviewPage() {
        return new ContributorPage(this, CONTRIBUTOR_OVERVIEW_ID, Messages.ContributorEditor_17);
    }

    /**
     * Null: no page has an outline.
     */
    protected IContentOutlinePage getContentOutlineForPage(int pageId) {
        return null;
    }

    protected String getOverviewPageId() {
        return CONTRIBUTOR_OVERVIEW_ID;
    }
    
    /**
     * A form page is appended at the current page count, labeled, indexed and registered, and its
     * index is returned.
     */
    public int addPage(IEditorPart editor, IEditorInput input)
			throws PartInitException {

		int index = getPageCount();
		addPage(index, editor, input);
		if (editor instanceof IFormPage) {
			configurePage(index, (IFormPage) editor, input);
			return index;
		}
		return super.addPage(editor, input);
	}

	private void configurePage(int index, IFormPage page, IEditorInput input)
			throws PartInitException {
		setPageText(index, page.getTitle());
		page.setIndex(index);
		registerPage(index, page, input);
	}

	/**
	 * An index of -1 appends the page, and a page already in the list is not added again. A form
	 * page that is not an editor is initialized with the editor's site and input.
	 */
	private void registerPage(int index, Object page, IEditorInput input)
			throws PartInitException {
		if (!pages.contains(page)) {
			if (index == -1)
				pages.add(page);
			else
				pages.add(index, page);
		}
		if (page instanceof IFormPage) {
			IFormPage fpage = (IFormPage) page;
			if (fpage.isEditor() == false)
				fpage.init(getEditorSite(), input);
		}
	}

	public ContributorNamePart getNamePart() {
		return fNamePart;
	}

	protected void runLongOperation(IRunnableWithProgress runnable) {
		super.runLongOperation(runnable);
	}
}
