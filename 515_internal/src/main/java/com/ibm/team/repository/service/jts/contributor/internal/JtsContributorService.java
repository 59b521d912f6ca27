/*
 * Implements the contributor service contracts by forwarding each call to one of two back ends,
 * chosen at call time. The internal database contributor service is used when the server mode
 * service reports core integration services; otherwise the compatibility contributor service is
 * used. The chosen back end's return values and exceptions pass through unchanged, and this class
 * adds no lookup logic of its own. The lifecycle methods also register this object as a
 * contributor callback with the external user registry service, but only in core-integration mode.
 * That registration is the only state the class affects, since it holds no fields.
 */
package com.ibm.team.repository.service.jts.contributor.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.compatibility.contributor.ICompatibilityContributorService;
import com.ibm.team.repository.service.internal.IContributorServiceCallback;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IInternalDbContributorService;
import com.ibm.team.repository.service.jts.internal.userregistry.IJtsExternalUserRegistryService;

public class JtsContributorService extends AbstractService implements IContributorService, IInternalContributorService, IContributorServiceCallback {

	/**
	 * Registers the callback before the superclass activation, and only in core-integration mode.
	 * In compatibility mode the registry service is never looked up.
	 */
	protected void activate() {
		if (isThisJazzTeamServer()) {
			getJtsExternalUserRegistryService().registerContributorCallback(this);
		}
		super.activate();
	}
	
	/**
	 * Mirrors activate in reverse: the superclass is deactivated first, then the callback is
	 * unregistered. The mode is read again here, so unregistration happens only if the mode reads
	 * the same as it did at activation.
	 */
	protected void deactivate() {
		super.deactivate();
		if (isThisJazzTeamServer()) {
			getJtsExternalUserRegistryService().unregisterContributorCallback(this);
		}
	}

	public boolean isCaseSensitiveLoginSupported() {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().isCaseSensitiveLoginSupported();
		} else {
			return getCompatibilityContributorService().isCaseSensitiveLoginSupported();
		}
	}

	/**
	 * A no-op in compatibility mode: the touch is forwarded only to the internal database service,
	 * and nothing reaches the compatibility back end.
	 */
	public void touchContributor(String userId) {
		if (isThisJazzTeamServer()) {
			getInternalDbContributorService().touchContributor(userId);
		} 
	}

	/**
	 * The handle goes unchanged to whichever back end the mode selects, and any failure there
	 * propagates as its TeamRepositoryException.
	 */
	public void deleteContributor(IContributorHandle contributorHandle) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			getInternalDbContributorService().deleteContributor(contributorHandle);
		} else {
			getCompatibilityContributorService().deleteContributor(contributorHandle);
		}
	}

	@Override
	public IContributorHandle fetchContributorByUserId(String userId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().fetchContributorByUserId(userId);
		} else {
			return getCompatibilityContributorService().fetchContributorByUserId(userId);
		}
	}

	public IContributorHandle getContributorForURI(String uri) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().getContributorForURI(uri);
		} else {
			return getCompatibilityContributorService().getContributorForURI(uri);
		}
	}

	public String getURIForContributor(IContributorHandle contributorHandle) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().getURIForContributor(contributorHandle);
		} else {
			return getCompatibilityContributorService().getURIForContributor(contributorHandle);
		}
	}

	public String getURIForUserId(String userId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().getURIForUserId(userId);
		} else {
			return getCompatibilityContributorService().getURIForUserId(userId);
		}
	}

	/**
	 * Returns the saved contributor produced by the chosen back end, not the working copy that was
	 * passed in.
	 */
	public IContributor saveContributor(IContributor contributorWorkingCopy) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().saveContributor(contributorWorkingCopy);
		} else {
			return getCompatibilityContributorService().saveContributor(contributorWorkingCopy);
		}
	}

	@Override
	public IContributorDetails setContributorDetails(IContributorHandle contributorHandle, IContributorDetails detailsWorkingCopy) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().setContributorDetails(contributorHandle,detailsWorkingCopy);
		} else {
			return getCompatibilityContributorService().setContributorDetails(contributorHandle,detailsWorkingCopy);
		}
	}

	public UUID fetchContributorItemIdByUserId(String id) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().fetchContributorItemIdByUserId(id);
		} else {
			return getCompatibilityContributorService().fetchContributorItemIdByUserId(id);
		}
	}

	public boolean fetchIsArchived(String id) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().fetchIsArchived(id);
		} else {
			return getCompatibilityContributorService().fetchIsArchived(id);
		}
	}

	/**
	 * The record and its details go to the back end in one call, so a single mode check ensures
	 * both are saved by the same back end.
	 */
	public IContributorRecord saveContributorRecordAndDetails(IContributorRecord contributorRecordWorkingCopy, IContributorDetails detailsWorkingCopy) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().saveContributorRecordAndDetails(contributorRecordWorkingCopy,detailsWorkingCopy);
		} else {
			return getCompatibilityContributorService().saveContributorRecordAndDetails(contributorRecordWorkingCopy,detailsWorkingCopy);
		}
	}

	/**
	 * The identities array is passed through untouched, and the returned handle array comes
	 * straight from the back end.
	 */
	public IContributorRecordHandle[] fetchContributorRecordsByIdentities(IContributorIdentity[] identities) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().fetchContributorRecordsByIdentities(identities);
		} else {
			return getCompatibilityContributorService().fetchContributorRecordsByIdentities(identities);
		}
	}

	@Override
	public IContributorRecordHandle fetchContributorRecordByIdentity(IContributorIdentity identity) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().fetchContributorRecordByIdentity(identity);
		} else {
			return getCompatibilityContributorService().fetchContributorRecordByIdentity(identity);
		}
	}

	@Override
	public IContributorRecordHandle fetchContributorRecordByUserId(IContributorUserId userId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().fetchContributorRecordByUserId(userId);
		} else {
			return getCompatibilityContributorService().fetchContributorRecordByUserId(userId);
		}
	}

	/**
	 * Saves and deletions travel together in one back-end call, so both arrays are handled by the
	 * back end picked by a single mode check.
	 */
	@Override
	public IContributorRecord[] updateContributorRecords(IContributorRecord[] contributorRecordWorkingCopiesToSave, IContributorRecordHandle[] contributorRecordsToDelete) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().updateContributorRecords(contributorRecordWorkingCopiesToSave, contributorRecordsToDelete);
		} else {
			return getCompatibilityContributorService().updateContributorRecords(contributorRecordWorkingCopiesToSave, contributorRecordsToDelete);
		}
	}

	@Override
	public IContributorDetails setContributorRecordDetails(IContributorRecordHandle contributorRecordHandle, IContributorDetails detailsWorkingCopy) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().setContributorRecordDetails(contributorRecordHandle, detailsWorkingCopy);
		} else {
			return getCompatibilityContributorService().setContributorRecordDetails(contributorRecordHandle, detailsWorkingCopy);
		}
	}

	public UUID fetchContributorRecordItemIdByUserId(String id) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalDbContributorService().fetchContributorRecordItemIdByUserId(id);
		} else {
			return getCompatibilityContributorService().fetchContributorRecordItemIdByUserId(id);
		}
	}

	
	/**
	 * Unlike the compatibility lookup, this has no null check. If getService returns null here,
	 * the forwarding call throws NullPointerException.
	 */
	private IInternalDbContributorService getInternalDbContributorService() {
		return (IInternalDbContributorService) getService(IInternalDbContributorService.class);
	}
	
	/**
	 * Decides the back end for every forwarding method and for the lifecycle methods. It consults
	 * the server mode service afresh each time because no result is stored.
	 */
	private boolean isThisJazzTeamServer() {
		return getServerModeService().providesCoreIntegrationServices();
	}
	
	private IServerModeService getServerModeService() {
		return (IServerModeService)getService(IServerModeService.class);
	}
	
	/**
	 * Used only from activate and deactivate, and only after the core-integration mode check has
	 * passed.
	 */
	private IJtsExternalUserRegistryService getJtsExternalUserRegistryService() {
		return (IJtsExternalUserRegistryService)getService(IJtsExternalUserRegistryService.class);
	}
	
	/**
	 * A missing compatibility service is reported as an IllegalArgumentException naming the
	 * interface, so compatibility-mode callers get a message instead of a NullPointerException.
	 */
	private ICompatibilityContributorService getCompatibilityContributorService() {
		ICompatibilityContributorService svc = (ICompatibilityContributorService)getService(ICompatibilityContributorService.class);	
		if (svc==null) {
			throw new IllegalArgumentException("Server is in compatibility mode and missing " + ICompatibilityContributorService.class.getName()); //$NON-NLS-1$
		}
		return svc;
	}
}
