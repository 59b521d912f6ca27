/*
 * Represents a contributor on a team repository, identified by the repository and the
 * contributor's item UUID, and reads its user id, email address and name on demand by fetching a
 * partial contributor item. Equality and hashing use the UUID and the repository URI, not the
 * repository object. The name is cached through setUserName, either in the constructor when the
 * handle already carries it or after the first successful fetch. Each fetch method accepts a null
 * monitor, always calls done, and returns a fallback message text when the fetch fails.
 */
package com.ibm.team.collaboration.internal.core.session;

import com.ibm.team.collaboration.core.service.CollaborationServiceUser;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Represents a collaboration service user on the repository.
 * 
 * @see ITeamRepository
 * @see IContributor
 * 
 */
public final class DefaultCollaborationUser extends CollaborationServiceUser {

	private final ITeamRepository fRepository;
	private final UUID fUUID;

	/**
	 * Constructs a collaboration user with the given contributor handle.
	 * 
	 * @param handle
	 *            A contributor handle to construct the user with.
	 */
	public DefaultCollaborationUser(IContributorHandle handle) {
		Assert.isNotNull(handle);
		// The origin is cast to ITeamRepository on the next line, so any other origin is rejected
		// here instead of failing later with a ClassCastException.
		Assert.isLegal(handle.getOrigin() instanceof ITeamRepository, "Origin of handle must be a team repository"); //$NON-NLS-1$
		fRepository = (ITeamRepository) handle.getOrigin();
		fUUID = handle.getItemId();
		if (handle instanceof IContributor) {
			IContributor contributor = (IContributor) handle;
			// A partially fetched contributor may lack the name; in that case no name is cached
			// and getUserName(monitor) fetches it later.
			if (contributor.isPropertySet(IContributor.NAME_PROPERTY)) {
				String name = contributor.getName();
				// Interning makes users with the same name share one String instance.
				name = name.intern();
				setUserName(name);
			}
		}
	}

	/**
	 * Constructs a user with the given repository and UUID.
	 * 
	 * @param repository
	 *            The repository for the user.
	 * @param uuid
	 *            The UUID of the user.
	 */
	public DefaultCollaborationUser(ITeamRepository repository, UUID uuid) {
		// This constructor caches no name, so the first getUserName(monitor) call goes to the
		// repository.
		Assert.isNotNull(repository);
		Assert.isNotNull(uuid);
		fRepository = repository;
		fUUID = uuid;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof DefaultCollaborationUser) {
			DefaultCollaborationUser user = (DefaultCollaborationUser) object;
			// Users from different ITeamRepository objects with the same repository URI are equal,
			// which keeps equals consistent with hashCode.
			if (fUUID.equals(user.fUUID) && fRepository.getRepositoryURI().equals(user.fRepository.getRepositoryURI())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IContributorHandle getContributor() {
		// A new handle is built on each call from the stored repository and UUID; no handle is
		// kept.
		return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(fRepository, fUUID, null);
	}

	@Override
	public String getEmailAddress(IProgressMonitor monitor) {
		String emailAddress = null;
		IProgressMonitor progress = (monitor != null) ? monitor : new NullProgressMonitor();
		try {
			progress.beginTask(CollaborationMessages.DefaultCollaborationUser_5, 100);
			// Only CONTRIBUTOR_PROPERTIES are fetched, and all 100 work units go to the
			// sub-monitor. A returned item that is not an IContributor gets the fallback text.
			IItem item = fRepository.itemManager().fetchPartialItem(getContributor(), 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, new SubProgressMonitor(progress, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			if (item instanceof IContributor) {
				emailAddress = ((IContributor) item).getEmailAddress();
			} else {
				emailAddress = CollaborationMessages.DefaultCollaborationUser_6;
			}
		} catch (ItemNotFoundException exception) {
			emailAddress = CollaborationMessages.DefaultCollaborationUser_6;
		} catch (NotLoggedInException exception) {
			emailAddress = CollaborationMessages.DefaultCollaborationUser_6;
		} catch (TeamRepositoryException exception) {
			CollaborationCorePlugin.getInstance().log(exception);
			emailAddress = CollaborationMessages.DefaultCollaborationUser_6;
		} finally {
			// Runs on success and on every caught exception, so a monitor passed in is always
			// finished.
			progress.done();
		}
		return emailAddress;
	}

	/**
	 * Follows the same fetch-and-fallback steps as getEmailAddress, with its own task label and
	 * fallback text.
	 */
	@Override
	public String getUserId(IProgressMonitor monitor) {
		String userId = null;
		IProgressMonitor progress = (monitor != null) ? monitor : new NullProgressMonitor();
		try {
			progress.beginTask(CollaborationMessages.DefaultCollaborationUser_1, 100);
			IItem item = fRepository.itemManager().fetchPartialItem(getContributor(), 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, new SubProgressMonitor(progress, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			if (item instanceof IContributor) {
				userId = ((IContributor) item).getUserId();
			} else {
				userId = CollaborationMessages.DefaultCollaborationUser_4;
			}
		} catch (ItemNotFoundException exception) {
			userId = CollaborationMessages.DefaultCollaborationUser_4;
		} catch (NotLoggedInException exception) {
			userId = CollaborationMessages.DefaultCollaborationUser_4;
		} catch (TeamRepositoryException exception) {
			CollaborationCorePlugin.getInstance().log(exception);
			userId = CollaborationMessages.DefaultCollaborationUser_4;
		} finally {
			progress.done();
		}
		return userId;
	}

	/**
	 * Synchronized so a caller waiting on a concurrent fetch finds the name already cached once it
	 * enters.
	 */
	@Override
	public synchronized String getUserName(IProgressMonitor monitor) {
		String userName = getUserName();
		if (userName != null) {
			return userName;
		}
		IProgressMonitor progress = (monitor != null) ? monitor : new NullProgressMonitor();
		try {
			progress.beginTask(CollaborationMessages.DefaultCollaborationUser_0, 100);
			IItem item = fRepository.itemManager().fetchPartialItem(getContributor(), 0, CollaborationUser.CONTRIBUTOR_PROPERTIES, new SubProgressMonitor(progress, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			if (item instanceof IContributor) {
				IContributor contributor = (IContributor) item;
				userName = contributor.getName().intern();
				// Only a fetched name is cached; fallback texts are not.
				setUserName(userName);
			} else {
				// Fallback texts are returned but not cached, so a later call tries the fetch
				// again.
				userName = CollaborationMessages.DefaultCollaborationUser_3;
			}
		} catch (ItemNotFoundException exception) {
			userName = CollaborationMessages.DefaultCollaborationUser_3;
		} catch (NotLoggedInException exception) {
			userName = CollaborationMessages.DefaultCollaborationUser_3;
		} catch (TeamRepositoryException exception) {
			CollaborationCorePlugin.getInstance().log(exception);
			userName = CollaborationMessages.DefaultCollaborationUser_3;
		} finally {
			progress.done();
		}
		return userName;
	}

	@Override
	public UUID getUUID() {
		return fUUID;
	}

	@Override
	public int hashCode() {
		// For example, a UUID hash of 7 and a URI hash of 2 give 7 + 31 * 2 = 69.
		return fUUID.hashCode() + 31 * fRepository.getRepositoryURI().hashCode();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(64);
		builder.append("User["); //$NON-NLS-1$
		builder.append("uuid="); //$NON-NLS-1$
		builder.append(fUUID);
		builder.append(",name="); //$NON-NLS-1$
		// Uses only the cached name and does no fetch, so before any name is known this appends
		// "null".
		builder.append(getUserName());
		builder.append(",repository="); //$NON-NLS-1$
		builder.append(fRepository.getRepositoryURI());
		builder.append("]"); //$NON-NLS-1$
		return builder.toString();
	}

}
