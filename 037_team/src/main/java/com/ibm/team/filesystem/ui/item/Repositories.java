/*
 * Static lookups that resolve the team repository behind an item handle, a configuration wrapper,
 * a connection, a URI, a sync context or a remote activity, each overload reading it from the
 * object it is given. It also gets the logged-in contributor's id, refreshes a shared item only
 * when the item manager already holds it, tests and asserts that an item is shared, and picks the
 * public URI of a repository. The private constructor keeps the class from being instantiated.
 */
package com.ibm.team.filesystem.ui.item;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public class Repositories {
	private Repositories() { }
	
	public static ITeamRepository getDefaultRepository() {
		return ClientRepositoryUtil.getDefaultRepository();
	}

	public static ITeamRepository getRepository(IItemHandle sharedItem)  throws IllegalArgumentException {
		return ClientRepositoryUtil.getRepository(sharedItem);
	}

	public static ITeamRepository getRepository(IConfigurationWrapper snapshot) {
		// The repository comes from the namespace of the wrapper's context, not from the wrapper
		// itself.
		return snapshot.getContext().getNamespace().getRepository();
	}

	public static ITeamRepository getRepository(IConnection connection) {
		return connection.teamRepository();
	}

	/**
	 * Returns its argument unchanged, so a caller already holding a repository can use the same
	 * getRepository call as for the other types.
	 */
	public static ITeamRepository getRepository(ITeamRepository repo) {
		return repo;
	}

	public static ITeamRepository getRepository(String URI) {
		return RepositoryUtils.getTeamRepository(URI, 4);
	}

	public static ITeamRepository getRepository(IComponentSyncContext next) {
		return next.localTeamRepository();
	}

	public static ITeamRepository getRepository(IRemoteActivity ra) {
		// Walks from the activity's source to its model and takes that model's local repository.
		return ra.getActivitySource().getModel().localTeamRepository();
	}
	
	public static ItemId<IContributor> getLoggedInContributor(ITeamRepository repository) {
		IContributor contributor = repository.loggedInContributor();
		return ItemUtil.getContributor(contributor);
	}
	
	public static <T extends IItem> void refresh(ITeamRepository repo, ItemId<T> item, IProgressMonitor monitor) throws TeamRepositoryException {
		// Cancellation is checked before any lookup, so a cancelled monitor stops the refresh
		// before it touches the item manager.
		OperationManager.checkCanceled(monitor);
		IItemManager manager = repo.itemManager();
		// Only an item already known to the item manager is refreshed; an unknown item causes no
		// fetch and the method does nothing.
		IItem knownItem = manager.getSharedItemIfKnown(item.toHandle());
		if (knownItem != null) {
			repo.itemManager().refreshSharedItems(Collections.singletonList(knownItem), monitor);
		}
	}
	
	public static boolean isSharedItem(ITeamRepository repo, IItem toTest) {
		return ClientRepositoryUtil.isSharedItem(repo, toTest);
	}
	
	public static void assertShared(IItem toTest) {
		ITeamRepository repo = ClientRepositoryUtil.getRepository(toTest);
		// The repository is looked up from the item itself, then the item is tested against it; a
		// non-shared item raises IllegalArgumentException.
		if (isSharedItem(repo, toTest) == false) {
			throw new IllegalArgumentException("Argument is not a shared item");
		}
	}
	
	public static String getPublicURI(ITeamRepository repo) {
		String uri = repo.publicUriRoot();
		// The public URI root is preferred; when the repository has none, the plain repository URI
		// is returned instead.
		if (uri == null) {
			uri = repo.getRepositoryURI();
		}
		return uri;
	}
	
}
