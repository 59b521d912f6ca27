/*
 * Keeps an in-memory registry of collaboration accounts keyed by account UUID, tells registered
 * listeners about additions, removals and default changes, and leaves storage to subclasses
 * through loadAccountInfos and saveAccountInfos. The first loadAccounts call fills the map and
 * then fires an added event for each loaded account. saveAccounts hands a snapshot of the map to
 * the subclass and then schedules background jobs that store each account's provider user id and
 * the contributor's item UUID in the contributor details of logged-in repositories. Queries copy
 * the map's values under its lock and filter the copy. setDefault rebuilds the affected accounts
 * through their providers with the "default" attribute flipped, then swaps them into the map.
 */
package com.ibm.team.collaboration.internal.core.account;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountEvent;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.account.ICollaborationAccountListener;
import com.ibm.team.collaboration.core.account.ICollaborationAccountManager;
import com.ibm.team.collaboration.core.provider.CollaborationProvider;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Subclasses supply only loading and saving; every public method except toString is final, so the
 * map and event handling cannot be overridden.
 */
public abstract class CollaborationAccountManager implements ICollaborationAccountManager
{
	/**
	 * Listeners are compared by identity, so adding the same instance twice keeps one entry, while
	 * equal but distinct instances are kept separately.
	 */
	private final ListenerList fAccountListeners;
	/**
	 * Keyed by CollaborationAccountInfo.getUUID(); the synchronized wrapper covers single calls,
	 * but check-then-put sequences and iteration lock on the map itself.
	 */
	private final Map<String, CollaborationAccountInfo> fCurrentAccounts;
	/**
	 * Set by the first loadAccounts call so that later calls never reload.
	 */
	private boolean fInitialized;
	
	/**
	 * Receives the live map while its lock is held and fills it directly; the returned flag
	 * becomes the result of loadAccounts.
	 */
	protected abstract boolean loadAccountInfos(Map<String, CollaborationAccountInfo> currentAccounts, IProgressMonitor monitor);
	/**
	 * Receives a copy taken under the lock and is called after the lock is released.
	 */
	protected abstract void saveAccountInfos(Map<String, CollaborationAccountInfo> accountInfos);
	
	public CollaborationAccountManager()
	{
		this.fAccountListeners = new ListenerList(ListenerList.IDENTITY);
		this.fCurrentAccounts = Collections.synchronizedMap(new HashMap<String, CollaborationAccountInfo>(4));
		this.fInitialized = false;
	}
	
	/* internal */ final void fireAccountAdded(final CollaborationAccountInfo info)
	{
		Assert.isNotNull(info);
		
		// getListeners returns an array snapshot, so a listener added or removed during dispatch
		// does not change this round.
		synchronized (this.fAccountListeners)
		{
			Object[] listeners = this.fAccountListeners.getListeners();
			
			for (Object wrapped : listeners)
			{
				final ICollaborationAccountListener listener = (ICollaborationAccountListener) wrapped;
				
				// SafeRunner passes any exception from a listener to handleException, which logs
				// it, so one failing listener does not stop delivery to the rest; listeners run on
				// the caller's thread.
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception)
					{
						CollaborationCorePlugin.getInstance().log(exception);
					}

					public void run() throws Exception
					{
						// event kind 0: account added
						listener.accountNotification(new CollaborationAccountEvent(CollaborationAccountManager.this, info, 0));
					}
				});
			}
		}
	}
	
	/* internal */ final void fireAccountRemoved(final CollaborationAccountInfo info)
	{
		Assert.isNotNull(info);
		
		// Same dispatch as for additions, with the removal event kind.
		synchronized (this.fAccountListeners)
		{
			Object[] listeners = this.fAccountListeners.getListeners();
			
			for (Object wrapped : listeners)
			{
				final ICollaborationAccountListener listener = (ICollaborationAccountListener) wrapped;
				
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception)
					{
						CollaborationCorePlugin.getInstance().log(exception);
					}

					public void run() throws Exception
					{
						// event kind 1: account removed
						listener.accountNotification(new CollaborationAccountEvent(CollaborationAccountManager.this, info, 1));
					}
				});
			}
		}
	}
	
	/* internal */ final void fireDefaultChanged(final CollaborationAccountInfo info)
	{
		Assert.isNotNull(info);
		
		// Same dispatch as for additions, with the default-changed event kind.
		synchronized (this.fAccountListeners)
		{
			Object[] listeners = this.fAccountListeners.getListeners();
			
			for (Object wrapped : listeners)
			{
				final ICollaborationAccountListener listener = (ICollaborationAccountListener) wrapped;
				
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception)
					{
						CollaborationCorePlugin.getInstance().log(exception);
					}

					public void run() throws Exception
					{
						// event kind 2: default account changed
						listener.accountNotification(new CollaborationAccountEvent(CollaborationAccountManager.this, info, 2));
					}
				});
			}
		}
	}
	
	/**
	 * Edits a working copy of the fetched details: the "com.ibm.team.collaboration.rcp.core"
	 * extension gets the contributor UUID and the extension named by the provider id gets the user
	 * id; then it saves through the contributor manager and returns the saved details. The caller
	 * in saveAccounts handles a StaleDataException from this save.
	 */
	static IContributorDetails saveContributorDetails(ITeamRepository repository, CollaborationAccountInfo accountInfo, IContributorHandle contributor, IContributorDetails details, String newUUID, String newUserId, IProgressMonitor monitor) throws TeamRepositoryException
	{
		IContributorDetails wc = (IContributorDetails) details.getWorkingCopy();
		wc.setStringExtension("com.ibm.team.collaboration.rcp.core", newUUID); //$NON-NLS-1$
		wc.setStringExtension(accountInfo.getProviderId(), newUserId);
		return repository.contributorManager().setContributorDetails(contributor, wc, monitor);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#addAccount(com.ibm.team.collaboration.core.account.CollaborationAccountInfo)
	 */
	public final boolean addAccount(CollaborationAccountInfo info)
	{
		Assert.isNotNull(info);

		CollaborationAccountInfo current = null;

		// Lookup and insert happen under one lock, so two concurrent adds with the same UUID
		// cannot both succeed.
		synchronized (this.fCurrentAccounts)
		{
			// Despite the variable name, the key is the account UUID, not a provider id.
			String provider = info.getUUID();
			current = this.fCurrentAccounts.get(provider);

			if (current == null)
			{
				this.fCurrentAccounts.put(provider, info);
			}
		}

		// The event is fired after the lock is released, so listeners run without holding the map
		// lock.
		if (current == null)
		{
			this.fireAccountAdded(info);
		}
		
		// False when an account with the same UUID is already present; the existing entry is kept
		// and no event is fired.
		return current == null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#addAccountListener(com.ibm.team.collaboration.core.account.ICollaborationAccountListener)
	 */
	public final void addAccountListener(ICollaborationAccountListener listener)
	{
		Assert.isNotNull(listener);
		
		this.fAccountListeners.add(listener);
	}

	/**
	 * Creates an account info for the given user through the provider named by the
	 * "providerId" attribute.
	 * 
	 * @param user a non-null user
	 * @param attributes a non-null map of account attributes
	 * @return the created account info, or null if the provider cannot create one
	 * @throws IllegalArgumentException if the provider id attribute is missing or empty
	 */
	public final CollaborationAccountInfo createAccount(CollaborationUser user, Map<String, String> attributes) throws IllegalArgumentException
	{
		Assert.isNotNull(user);
		Assert.isNotNull(attributes);
		
		String providerId = attributes.get("providerId"); //$NON-NLS-1$
		
		// A missing or empty "providerId" attribute is rejected before any provider lookup.
		if (providerId == null || "".equals(providerId)) //$NON-NLS-1$
		{
			throw new IllegalArgumentException(CollaborationMessages.CollaborationAccountManager_0);
		}
		else
		{
			ICollaborationService service = CollaborationCore.getCollaborationService();
			ICollaborationProvider provider = service.getProvider(providerId);
			
			// Only providers that are CollaborationProvider instances can build account infos;
			// other providers, and a null result from getProvider, lead to null.
			if (provider instanceof CollaborationProvider)
			{
				CollaborationProvider nonPublic = (CollaborationProvider) provider;
				
				return nonPublic.createAccountInfo(user, attributes);
			}
			
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#getAccount(java.lang.String)
	 */
	public final CollaborationAccountInfo getAccount(String uuid)
	{
		Assert.isNotNull(uuid);
		
		// A single get needs no extra lock, since the synchronized wrapper guards it.
		return this.fCurrentAccounts.get(uuid);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#getAccounts()
	 */
	public final Collection<CollaborationAccountInfo> getAccounts()
	{
		synchronized (this.fCurrentAccounts)
		{
			// The values view must be iterated under the map's lock; callers get an independent
			// list that does not follow later changes.
			return new ArrayList<CollaborationAccountInfo>(this.fCurrentAccounts.values());
		}
	}

	/**
	 * Returns all collaboration accounts associated with the given provider and user.
	 * 
	 * @param provider a non-null collaboration provider
	 * @param user a non-null user
	 * @return a non-null collection of matching account infos managed by this manager
	 */
	public final Collection<CollaborationAccountInfo> getAccounts(ICollaborationProvider provider,
			IContributorHandle user)
	{
		Assert.isNotNull(provider);
		Assert.isNotNull(user);
		
		String id = provider.getId();
		UUID iid = user.getItemId();
		Collection<CollaborationAccountInfo> result = new ArrayList<CollaborationAccountInfo>(4);
		Collection<CollaborationAccountInfo> values = this.getAccounts();
		
		for (CollaborationAccountInfo accountInfo : values)
		{
			// An account matches only when both its provider id equals the provider's id and its
			// user's UUID equals the contributor handle's item id.
			if (id.equals(accountInfo.getProviderId()) &&
					iid.equals(accountInfo.getUser().getUUID()))
			{
				result.add(accountInfo);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns all collaboration accounts whose provider has all of the given capabilities.
	 * Accounts whose provider cannot be resolved are not included.
	 * To specify all providers, use 0 as the capabilities.
	 * 
	 * @param capabilities any non-negative value
	 * @return a non-null collection of matching account infos managed by this manager
	 * @throws IllegalArgumentException if any of the arguments is negative
	 */
	public final Collection<CollaborationAccountInfo> getAccounts(int capabilities)
	{
		Assert.isLegal(capabilities >= 0,
			"Capabilities must be non-negative"); //$NON-NLS-1$
		
		Collection<CollaborationAccountInfo> result = new ArrayList<CollaborationAccountInfo>(4);
		Collection<CollaborationAccountInfo> values = this.getAccounts();
		
		for (CollaborationAccountInfo accountInfo : values)
		{
			// The provider is resolved again for each account.
			ICollaborationService service = CollaborationCore.getCollaborationService();
			ICollaborationProvider provider = service.getProvider(accountInfo.getProviderId());
			
			// Accounts whose provider id no longer resolves are skipped.
			if (provider != null)
			{
				// Bit test for all requested bits: with capabilities 0b0110, a provider with
				// 0b0111 gives 0b0110 and is included, one with 0b0101 gives 0b0100 and is
				// excluded; with 0, every resolved provider matches.
				if ((provider.getCapabilities() & capabilities) == capabilities)
				{
					result.add(accountInfo);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns all collaboration accounts associated with the given repository.
	 * 
	 * @param repository a non-null team repository
	 * @return a non-null collection of matching account infos managed by this manager
	 */
	public final Collection<CollaborationAccountInfo> getAccounts(ITeamRepository repository)
	{
		Assert.isNotNull(repository);
		
		String uri = repository.getRepositoryURI();
		Collection<CollaborationAccountInfo> result = new ArrayList<CollaborationAccountInfo>(4);
		Collection<CollaborationAccountInfo> values = this.getAccounts();
		
		for (CollaborationAccountInfo accountInfo : values)
		{
			IContributorHandle userHandle = accountInfo.getUser().getContributor();
			
			// Accounts whose user has no contributor handle, or whose handle does not come from a
			// repository, are skipped.
			if (userHandle != null)
			{
				Object origin = userHandle.getOrigin();
				
				if (origin instanceof ITeamRepository)
				{
					ITeamRepository candidate = (ITeamRepository) origin;
					String candidateURI = candidate.getRepositoryURI();
					
					// Repositories are matched by URI string, not by object identity.
					if (candidateURI.equals(uri))
					{
						result.add(accountInfo);
					}
				}
			}
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#getDefaultAccount()
	 */
	public final CollaborationAccountInfo getDefaultAccount()
	{
		Collection<CollaborationAccountInfo> accounts = this.getAccounts();

		// Returns the first account flagged default in the snapshot; HashMap order is unspecified,
		// so if several are flagged, which one is returned is not fixed.
		for (CollaborationAccountInfo info : accounts)
		{
			if (info.isDefault())
			{
				return info;
			}
		}
		
		return null;
	}
	
	public final CollaborationUser getDefaultIdentity()
	{
		CollaborationAccountInfo accountInfo = this.getDefaultAccount();
		
		if (accountInfo != null)
		{
			return accountInfo.getUser();
		}
		else
		{
			// With no default account, this falls back to the first logged-in identity, in the
			// order the repository service lists repositories; with none logged in the result is
			// null.
			Collection<CollaborationUser> users = this.getIdentities();
			
			if (!users.isEmpty())
			{
				return users.iterator().next();
			}
			else
			{
				return null;
			}
		}
	}
	
	public final Collection<CollaborationUser> getIdentities()
	{
		ICollaborationService service = CollaborationCore.getCollaborationService();
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		Collection<CollaborationUser> result = new ArrayList<CollaborationUser>(repositories.length);
		
		for (ITeamRepository repository : repositories)
		{
			IContributorHandle userHandle = repository.loggedInContributor();
			
			// Repositories with no logged-in contributor add nothing.
			if (userHandle != null)
			{
				CollaborationUser user = service.getUser(userHandle);
				
				result.add(user);
			}
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#hasAccount(com.ibm.team.collaboration.core.account.CollaborationAccountInfo)
	 */
	public final boolean hasAccount(CollaborationAccountInfo info)
	{
		Assert.isNotNull(info);
		
		CollaborationAccountInfo current = this.fCurrentAccounts.get(info.getUUID());
		
		if (current != null)
		{
			// Stricter than a key check: the stored account must also equal the argument.
			return current.equals(info);
		}
		
		return false;
	}
	
	public final boolean loadAccounts(IProgressMonitor monitor)
	{
		boolean result = true;
		Collection<CollaborationAccountInfo> infos = Collections.<CollaborationAccountInfo>emptySet();
		
		synchronized (this.fCurrentAccounts)
		{
			try
			{
				// Only the first call loads; later calls return true and fire nothing.
				if (!this.fInitialized)
				{
					result = this.loadAccountInfos(this.fCurrentAccounts, monitor);
					// The snapshot is taken inside the lock, and the events are fired from it
					// after the lock is released.
					infos = new ArrayList<CollaborationAccountInfo>(this.fCurrentAccounts.values());
				}
			}
			finally
			{
				// Marked initialized in finally, so even a load that throws is never retried.
				this.fInitialized = true;
			}
		}
		
		for (CollaborationAccountInfo accountInfo : infos)
		{
			fireAccountAdded(accountInfo);
		}
		
		return result;
	}
	
	public final void saveAccounts()
	{
		Map<String, CollaborationAccountInfo> copy = Collections.emptyMap();
		
		synchronized (this.fCurrentAccounts)
		{
			// Copied under the lock so the subclass and the loop below work on a stable set of
			// accounts.
			copy = new HashMap<String, CollaborationAccountInfo>(this.fCurrentAccounts);
		}
		
		try
		{
			this.saveAccountInfos(copy);
		}
		finally
		{
			// Runs in finally, so contributor updates are still scheduled when saveAccountInfos
			// throws; that exception then propagates after scheduling.
			Collection<CollaborationAccountInfo> infos = copy.values();
			
			for (final CollaborationAccountInfo info : infos)
			{
				final String newUserId = info.getUserId();
				IContributorHandle contributor = info.getUser().getContributor();
				
				if (contributor != null)
				{
					Object origin = contributor.getOrigin();
					
					if (origin instanceof ITeamRepository)
					{
						final ITeamRepository repository = (ITeamRepository) origin;
						
						// Jobs are scheduled only for repositories that are logged in now.
						if (repository.loggedIn())
						{
							final IContributorHandle handle = contributor;
							
							Job job = new FoundationJob(CollaborationMessages.CollaborationAccountManager_1) {
	
								protected IStatus runProtected(IProgressMonitor monitor) throws TeamRepositoryException
								{
									Assert.isNotNull(monitor);
									
									try
									{
										// 300 work units cover three steps of 100: fetching the
										// contributor, fetching its details and saving.
										monitor.beginTask(CollaborationMessages.CollaborationAccountManager_2, 300);
										
										// Checked again because the login state may change between
										// scheduling and running.
										if (repository.loggedIn())
										{
											IItemManager itemManager = repository.itemManager();
											IItem item = itemManager.fetchPartialItem(handle, 1, CollaborationUser.CONTRIBUTOR_PROPERTIES, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
											
											if (item instanceof IContributor)
											{
												IContributor contributor = (IContributor) item;
												IContributorDetailsHandle detailsHandle = contributor.getDetails();
												
												if (detailsHandle != null)
												{
													// All state extensions are fetched so the stored
													// extension values can be read and compared.
													item = itemManager.fetchPartialItem(detailsHandle, 1, Collections.singleton("com.ibm.team.repository.item.allStateExtensions"), new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)); //$NON-NLS-1$
													
													if (item instanceof IContributorDetails)
													{
														IContributorDetails details = (IContributorDetails) item;
														String oldUUID = details.getStringExtension("com.ibm.team.collaboration.rcp.core"); //$NON-NLS-1$
														String oldUserId = details.getStringExtension(info.getProviderId());
														// The value to store is the contributor's own item
														// UUID in string form.
														String newUUID = contributor.getItemId().getUuidValue();
														
														// Writes only when the stored user id or stored UUID
														// differs; if both already match, the job makes no
														// change.
														if (!newUserId.equals(oldUserId) || !newUUID.equals(oldUUID))
														{
															try
															{
																saveContributorDetails(repository, info, handle, details, newUUID, newUserId, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
															}
															catch (StaleDataException ex)
															{
																// details changed concurrently: refetch and retry once
																item = itemManager.fetchPartialItem(detailsHandle, 1, Collections.singleton("com.ibm.team.repository.item.allStateExtensions"), new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)); //$NON-NLS-1$
																
																// If the second save fails too, that exception is
																// not caught here and leaves runProtected.
																if (item instanceof IContributorDetails)
																{
																	details = (IContributorDetails) item;
																	saveContributorDetails(repository, info, handle, details, newUUID, newUserId, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
																}
															}
														}
													}
												}
											}
										}
									}
									finally
									{
										monitor.done();
									}
									
									// OK is also returned when nothing needed writing or when the
									// repository was logged out.
									return Status.OK_STATUS;
								}
							};
							
							// A long-running, system job: low priority and kept out of the
							// user-facing progress display.
							job.setPriority(Job.LONG);
							job.setSystem(true);
							job.schedule();
						}
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#removeAccount(com.ibm.team.collaboration.core.account.CollaborationAccountInfo)
	 */
	public final boolean removeAccount(CollaborationAccountInfo info)
	{
		Assert.isNotNull(info);
		
		// Removal is by UUID alone; the event carries the stored instance, not the argument, and
		// false is returned when nothing was stored under that UUID.
		CollaborationAccountInfo current = this.fCurrentAccounts.remove(info.getUUID());
		
		if (current != null)
		{
			this.fireAccountRemoved(current);
		}
		
		return current != null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#removeAccountListener(com.ibm.team.collaboration.core.account.ICollaborationAccountListener)
	 */
	public final void removeAccountListener(ICollaborationAccountListener listener)
	{
		Assert.isNotNull(listener);
		
		this.fAccountListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountManager#setDefault(com.ibm.team.collaboration.core.account.CollaborationAccountInfo)
	 */
	public final boolean setDefault(CollaborationAccountInfo info)
	{
		Assert.isNotNull(info);
		
		CollaborationAccountInfo newDefaultAccountInfo = null;
		Collection<CollaborationAccountInfo> toRemove = new ArrayList<CollaborationAccountInfo>(2);
		Collection<CollaborationAccountInfo> toAdd = new ArrayList<CollaborationAccountInfo>(2);
		// Works on a snapshot; the map is changed only after the loop.
		Collection<CollaborationAccountInfo> accounts = getAccounts();
		
		for (CollaborationAccountInfo account : accounts)
		{
			// Attributes are copied because accounts are not edited in place but rebuilt through
			// createAccount.
			Map<String, String> attributes = new HashMap<String, String>(account.getAttributes());
			
			if (!account.equals(info))
			{
				String isDefault = attributes.get("default"); //$NON-NLS-1$
				
				// Only other accounts currently flagged default are rebuilt, with "default" set to
				// "false".
				if (Boolean.parseBoolean(isDefault))
				{
					attributes.put("default", Boolean.toString(false)); //$NON-NLS-1$
					
					try
					{
						CollaborationAccountInfo defaultAccountInfo = this.createAccount(account.getUser(), attributes);
						
						// If the provider returns null, the old account stays in the map
						// unchanged.
						if (defaultAccountInfo != null)
						{
							toAdd.add(defaultAccountInfo);
							toRemove.add(account);
						}
					}
					catch (IllegalArgumentException ex)
					{
						// An account whose attributes lack a provider id is dropped from the map
						// with no replacement.
						CollaborationCorePlugin.getInstance().log(ex);
						toRemove.add(account);
					}
				}
			}
			else
			{
				// The target is rebuilt with "default" set to "true" even if it was already the
				// default.
				attributes.put("default", Boolean.toString(true)); //$NON-NLS-1$
				
				try
				{
					newDefaultAccountInfo = createAccount(info.getUser(), attributes);
					
					if (newDefaultAccountInfo != null)
					{
						toAdd.add(newDefaultAccountInfo);
						toRemove.add(account);
					}
				}
				catch (IllegalArgumentException ex)
				{
					CollaborationCorePlugin.getInstance().log(ex);
					toRemove.add(account);
				}
			}
		}
		
		// Removals come before additions, so when a rebuilt info has the same UUID as the one it
		// replaces, the new entry is what remains.
		for (CollaborationAccountInfo removed : toRemove)
		{
			this.fCurrentAccounts.remove(removed.getUUID());
		}
		
		for (CollaborationAccountInfo added : toAdd)
		{
			this.fCurrentAccounts.put(added.getUUID(), added);
		}
		
		// Only the new default gets an event; accounts that lost the default flag are swapped
		// silently.
		if (newDefaultAccountInfo != null)
		{
			this.fireDefaultChanged(newDefaultAccountInfo);
		}
		
		// False when no stored account equals the argument, or when its provider could not rebuild
		// it.
		return newDefaultAccountInfo != null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder(512);
		
		buffer.append("AccountManager["); //$NON-NLS-1$
		buffer.append("infos="); //$NON-NLS-1$
		// The synchronized map's toString holds the map's lock while it formats the entries.
		buffer.append(this.fCurrentAccounts.toString());
		buffer.append("]"); //$NON-NLS-1$
		
		return buffer.toString();
	}
}
