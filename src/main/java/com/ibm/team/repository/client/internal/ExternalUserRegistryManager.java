/*
 * Each public method wraps one call to the repository's external user registry service in an
 * anonymous runnable and hands it, with the caller's monitor, to the repository's cancelable
 * service call. Every request therefore takes the same path through call() and service(). Boxed
 * primitive results are unboxed on return. DTO answers are unpacked: a null answer becomes null
 * for a single user and an empty array for a search. Methods without a result return null from the
 * runnable, and that value is dropped.
 */
package com.ibm.team.repository.client.internal;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;

/**
 * The external user registry manager of a {@link TeamRepository}: each call goes to the
 * repository's external user registry service.
 */
public class ExternalUserRegistryManager implements IExternalUserRegistryManager {

	/**
	 * The repository whose service and cancelable-call mechanism every method uses; it is set
	 * once, at construction.
	 */
	private final TeamRepository teamRepository;

	ExternalUserRegistryManager(TeamRepository teamRepository) {
		this.teamRepository = teamRepository;
	}

	/**
	 * The service is asked of the repository inside each runnable, on each call, rather than being
	 * kept in a field.
	 */
	private IExternalUserRegistryService service() {
		return teamRepository.getExternalUserRegistryService();
	}

	/**
	 * Runs the runnable through the repository with the caller's monitor and returns its value; a
	 * TeamRepositoryException thrown by the service passes straight out to the caller.
	 */
	private <T> T call(IServiceRunnable<T> runnable, IProgressMonitor monitor) throws TeamRepositoryException {
		return teamRepository.callCancelableService(runnable, monitor);
	}

	public boolean isExternalRegistryWriteable(IProgressMonitor monitor) throws TeamRepositoryException {
		return call(new IServiceRunnable<Boolean>() {
			public Boolean run(IProgressMonitor m) throws TeamRepositoryException {
				// The runnable is generic, so the service's boolean is boxed here and unboxed by
				// booleanValue() once the call returns.
				return Boolean.valueOf(service().isExternalRegistryWriteable());
			}
		}, monitor).booleanValue();
	}

	public boolean isExternalRegistryQueryable(IProgressMonitor monitor) throws TeamRepositoryException {
		return call(new IServiceRunnable<Boolean>() {
			public Boolean run(IProgressMonitor m) throws TeamRepositoryException {
				return Boolean.valueOf(service().isExternalRegistryQueryable());
			}
		}, monitor).booleanValue();
	}

	/**
	 * @return the user, or null where the registry has none of that user id
	 */
	public IExternalUser fetchUser(final String userId, IProgressMonitor monitor) throws TeamRepositoryException {
		// The service answers with a DTO wrapping the user rather than the user itself; it is
		// unpacked below.
		FetchUserDTO answer = call(new IServiceRunnable<FetchUserDTO>() {
			public FetchUserDTO run(IProgressMonitor m) throws TeamRepositoryException {
				return service().fetchUser2(userId);
			}
		}, monitor);
		// A null DTO gives null, the "no such user id" case the method's Javadoc describes.
		return answer == null ? null : answer.getExternaluser();
	}

	public IExternalUser[] findUsersByName(final String name, IProgressMonitor monitor) throws TeamRepositoryException {
		// Both name searches share users(), so they convert an answer the same way.
		return users(call(new IServiceRunnable<ExternalUsersDTO>() {
			public ExternalUsersDTO run(IProgressMonitor m) throws TeamRepositoryException {
				return service().findUsersByName2(name);
			}
		}, monitor));
	}

	public IExternalUser[] findUsersByAnyName(final String name, IProgressMonitor monitor) throws TeamRepositoryException {
		return users(call(new IServiceRunnable<ExternalUsersDTO>() {
			public ExternalUsersDTO run(IProgressMonitor m) throws TeamRepositoryException {
				return service().findUsersByAnyName2(name);
			}
		}, monitor));
	}

	/**
	 * Converts a search answer to an array. A null answer yields a new empty array rather than
	 * null. Otherwise the list is copied into an array sized to the list, keeping its order: a DTO
	 * holding three users gives an array of length three, in list order.
	 */
	private static IExternalUser[] users(ExternalUsersDTO answer) {
		if (answer == null) {
			return new IExternalUser[0];
		}
		List<IExternalUser> users = answer.getExternalUsers();
		return users.toArray(new IExternalUser[users.size()]);
	}

	public int getMaxLimitForUserSearchQuery(IProgressMonitor monitor) throws TeamRepositoryException {
		return call(new IServiceRunnable<Integer>() {
			public Integer run(IProgressMonitor m) throws TeamRepositoryException {
				// The service's int is boxed for the generic runnable and unboxed by intValue()
				// after the call.
				return Integer.valueOf(service().getMaxLimitForUserSearchQuery());
			}
		}, monitor).intValue();
	}

	public String[] listAllReadOnlyAttributes(IProgressMonitor monitor) throws TeamRepositoryException {
		return call(new IServiceRunnable<String[]>() {
			public String[] run(IProgressMonitor m) throws TeamRepositoryException {
				return service().listAllReadOnlyAttributes();
			}
		}, monitor);
	}

	public void addExternalUser(final String userId, final String password, final String name, final String emailAddress, final String[] groups, IProgressMonitor monitor) throws TeamRepositoryException {
		call(new IServiceRunnable<Object>() {
			public Object run(IProgressMonitor m) throws TeamRepositoryException {
				// The password is passed to the service exactly as the caller gave it.
				service().addExternalUser(userId, password, name, emailAddress, groups);
				// The runnable must return an Object, so it returns null; call()'s result is
				// ignored.
				return null;
			}
		}, monitor);
	}

	public void updateExternalUser(final String userId, final String name, final String emailAddress, final String[] groups, IProgressMonitor monitor) throws TeamRepositoryException {
		call(new IServiceRunnable<Object>() {
			public Object run(IProgressMonitor m) throws TeamRepositoryException {
				service().updateExternalUser(userId, name, emailAddress, groups);
				return null;
			}
		}, monitor);
	}

	public void changePassword(final String userId, final String oldPassword, final String newPassword, IProgressMonitor monitor) throws TeamRepositoryException {
		call(new IServiceRunnable<Object>() {
			public Object run(IProgressMonitor m) throws TeamRepositoryException {
				service().changePassword(userId, oldPassword, newPassword);
				return null;
			}
		}, monitor);
	}

	public IExternalGroup[] listApplicationGroups(IProgressMonitor monitor) throws TeamRepositoryException {
		return call(new IServiceRunnable<IExternalGroup[]>() {
			public IExternalGroup[] run(IProgressMonitor m) throws TeamRepositoryException {
				// The service's array is returned as it comes, without the null-to-empty
				// conversion that users() applies to searches.
				return service().listApplicationGroups2();
			}
		}, monitor);
	}

	public String[] fetchGroupsForUser(final String userId, IProgressMonitor monitor) throws TeamRepositoryException {
		return call(new IServiceRunnable<String[]>() {
			public String[] run(IProgressMonitor m) throws TeamRepositoryException {
				return service().fetchGroupsForUser(userId);
			}
		}, monitor);
	}

	public boolean isMember(final String userId, final String group, IProgressMonitor monitor) throws TeamRepositoryException {
		return call(new IServiceRunnable<Boolean>() {
			public Boolean run(IProgressMonitor m) throws TeamRepositoryException {
				// Boxed here and unboxed by booleanValue() after the call, as in the other boolean
				// queries.
				return Boolean.valueOf(service().isMember(userId, group));
			}
		}, monitor).booleanValue();
	}

	public void addToGroup(final String userId, final String group, IProgressMonitor monitor) throws TeamRepositoryException {
		call(new IServiceRunnable<Object>() {
			public Object run(IProgressMonitor m) throws TeamRepositoryException {
				service().addToGroup(userId, group);
				return null;
			}
		}, monitor);
	}

	public void removeFromGroup(final String userId, final String group, IProgressMonitor monitor) throws TeamRepositoryException {
		call(new IServiceRunnable<Object>() {
			public Object run(IProgressMonitor m) throws TeamRepositoryException {
				service().removeFromGroup(userId, group);
				return null;
			}
		}, monitor);
	}
}
