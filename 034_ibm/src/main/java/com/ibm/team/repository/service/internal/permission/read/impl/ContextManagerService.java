/*
 * Decides whether the logged-in contributor may read items in a context, identified by a UUID, and
 * manages context membership, public flags and URL-to-context mappings. Read checks go through
 * fast checks against the current team service context, then the publicly visible check, then
 * ContextMembersCache lookups for each of the contributor's identities. Writes run inside
 * primitive transactions through IItemContextMediator, and each write updates or invalidates the
 * two caches inside the same runnable. The read-permission switch comes from configuration but can
 * be overridden for the whole service or for one thread. The caches are null until activate has
 * run, so every cache-backed method depends on activation having happened first.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.permission.read.ContextManagerUtil;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.ContextMember.CONTEXT_MEMBER_TYPE;
import com.ibm.team.repository.service.internal.permission.read.IInternalDbContextManagerService;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextManagerService extends AbstractService implements IInternalDbContextManagerService {
	
	/**
	 * Configuration key that isReadPermissionEnabled reads only when neither the thread override
	 * nor the service override is set.
	 */
	public static final String PROPERTY_READ_PERMISSION_ENABLED = "readPermissionEnabled";
	
	/**
	 * Per-thread override. A non-null value takes precedence over both readPermissionOverride and
	 * the configuration property.
	 */
	private ThreadLocal<Boolean> threadPermissionOverride = new ThreadLocal<Boolean>();
	/**
	 * Service-wide override. Null means the configuration property decides.
	 */
	private Boolean readPermissionOverride;
	
	/**
	 * Membership, public and validity cache. It is created in activate, and later methods
	 * dereference it without a null check.
	 */
	private ContextMembersCache cache;
	/**
	 * Cache that maps context URLs to context ids, filled by addContextURLMapping and read by
	 * getContextIDFor and isUserInContextURL.
	 */
	private ContextURLMappingCache contextURLMappingCache;

	protected void activate() {
		super.activate();
		IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
		try {
			// Each cache is named after this class plus a suffix, such as the class name followed
			// by ".cache". A checked failure is rethrown unchecked, so activation itself fails.
			cache = new ContextMembersCache(this, distributedOperationService, getClass().getName() + ".cache");
			contextURLMappingCache = new ContextURLMappingCache(this, distributedOperationService, getClass().getName() + ".contextURLMappingCache");
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
		// Registers this instance with the shared ContextManagerUtil only after both caches exist.
		ContextManagerUtil.INSTANCE.setContextManagerService(this);
	}
	
	/**
	 * Wraps the contributor as a single CONTRIBUTOR member so that validation, locking and cache
	 * invalidation all happen in addMembersToContext.
	 */
	public void addUserToContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException {
		if (contributor == null) {
			throw new IllegalArgumentException("Contributor must not be null");
		}
		ContextMember tempContextMemberArray[] = new ContextMember[1];
		tempContextMemberArray[0] = new ContextMember(contributor.getItemId(), CONTEXT_MEMBER_TYPE.CONTRIBUTOR);
		addMembersToContext(tempContextMemberArray, contextId);
	}
	
	/**
	 * Null entries in the input are not converted and leave null slots in the member array, which
	 * the member check in addMembersToContext rejects with IllegalArgumentException.
	 */
	public void addUsersToContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException {
		if (contributors == null) {
			throw new IllegalArgumentException("Contributor list must not be null");
		}
		ContextMember tempContextMembers[] = new ContextMember[contributors.length];
		for (int index = 0; index < contributors.length; index++) {
			if (contributors[index] != null) {
				tempContextMembers[index] = new ContextMember(contributors[index].getItemId(), CONTEXT_MEMBER_TYPE.CONTRIBUTOR);
			}
		}
		addMembersToContext(tempContextMembers, contextId);
	}

	/**
	 * Same wrapping as addUserToContext, delegating to removeMembersFromContext, which also
	 * rejects the public context.
	 */
	public void removeUserFromContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException {
		if (contributor == null) {
			throw new IllegalArgumentException("Contributor must not be null");
		}
		ContextMember tempContextMemberArray[] = new ContextMember[1];
		tempContextMemberArray[0] = new ContextMember(contributor.getItemId(), CONTEXT_MEMBER_TYPE.CONTRIBUTOR);	
		removeMembersFromContext(tempContextMemberArray, contextId);
	}
	
	public void removeUsersFromContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException {
		if (contributors == null) {
			throw new IllegalArgumentException("Contributor list must not be null");
		}
		ContextMember tempContextMembers[] = new ContextMember[contributors.length];
		for (int index = 0; index < contributors.length; index++) {
			if (contributors[index] != null) {
				tempContextMembers[index] = new ContextMember(contributors[index].getItemId(), CONTEXT_MEMBER_TYPE.CONTRIBUTOR);
			}
		}
		removeMembersFromContext(tempContextMembers, contextId);
	}

	/**
	 * Answers from the cache without consulting the read-permission switch.
	 */
	public boolean isPublic(UUID contextId) throws TeamRepositoryException {
		return cache.isPublic(contextId);
	}
	
	public boolean isPubliclyVisible(UUID contextId) throws TeamRepositoryException {
		return cache.isPubliclyVisible(contextId);
	}

	public Map<UUID, Boolean> isPubliclyVisible(Set<UUID> contextId) throws TeamRepositoryException {
		return cache.isPubliclyVisible(contextId);
	}

	/**
	 * Only a request to make a context public can return early, when the context already is
	 * public. A request for false always opens a write transaction.
	 */
	public void setPublic(final UUID contextId, final boolean isPublic) throws TeamRepositoryException {
		if (isPublic) {
			if (isPublic(contextId))
				return;
		}
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		// The first argument is false here and in every other writing call in this class, and true
		// in every reading call.
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doSetPublic(txMediator, contextId, isPublic);
				return null;
			}
		});
	}
	
	private void doSetPublic(IRepositoryDataMediator txMediator, final UUID contextId, final boolean isPublic) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
		itemContextMediator.setPublic(contextId, isPublic);
		// The cache entry keyed by IContext.PUBLIC is dropped, because that id's cached context
		// list depends on which contexts are public. The new flag is then written into the cache.
		cache.invalidateCache(IContext.PUBLIC);	//all users cache is no longer valid
		cache.setPublic(contextId, isPublic);
	}
	
	/**
	 * Resolves ids in three passes, each working only on the ids still unresolved: fast checks,
	 * then public visibility, then cache membership per identity. A null input returns null, and
	 * an empty input returns an immutable empty map.
	 */
	public Map<UUID, Boolean> isUserInContexts(Set<UUID> contextIds) throws TeamRepositoryException{
		if(contextIds == null)
			return null;
		
		if(contextIds.size() == 0)
			return Collections.<UUID, Boolean>emptyMap();
		
		Set<UUID> leftToLookup = new HashSet<UUID>(contextIds);
		// Capacity of size*4/3 lets all entries fit under the default 0.75 load factor without
		// rehashing. For example, 6 ids give a capacity of 8.
		Map<UUID, Boolean> results = new HashMap<UUID, Boolean>(contextIds.size() * 4/3);
		
		//test to see if any of the context ids are a no-op;i.e.
		//they can be satisfied quickly
		Iterator<UUID> iter = leftToLookup.iterator();
		while(iter.hasNext()){
			UUID contextId = iter.next();
			// Removing through the iterator keeps the set and the loop consistent. Ids with a
			// definite fast answer are not sent to the cache at all.
			Boolean result = isUserInContextFast(contextId);
			if(result != null){
				iter.remove();
				results.put(contextId, result);
			}
		}
		
		//check if anything is in public context
		Map<UUID, Boolean> publiclyVisible = isPubliclyVisible(leftToLookup);
		iter = leftToLookup.iterator();
		while(iter.hasNext()){
			UUID contextId = iter.next();
			// Ids whose entry is absent or not TRUE stay in leftToLookup for the membership pass.
			if(publiclyVisible.get(contextId) == Boolean.TRUE){
				results.put(contextId, Boolean.TRUE);
				iter.remove();
			}
		}
		
		// Every id still left gets an explicit TRUE or FALSE here, so the result has one entry per
		// input id.
		Map<UUID, Boolean> inContexts = doIsUserInContexts(leftToLookup);
		results.putAll(inContexts);
		return results;
	}
	
	/**
	 * Quick check that needs no cache or database lookup. This will return
	 * null if a lookup is needed to decide.
	 * 
	 * The admin user and users with the JazzAdmins role are considered
	 * to be in all contexts.
	 */
	private Boolean isUserInContextFast(UUID contextId){
		// The order matters. With read permission disabled, even a null id yields true. The null
		// check must come before the equals calls below, including the one in
		// isLoggedInContributorContext.
		if(!isReadPermissionEnabled())
			return true;
		if(contextId == null)
			return false;
		if(contextId.equals(IContext.PUBLIC))
			return true;
		if(isAdminUserLoggedIn())
			return true;
		if(userHasJazzAdminsRole())
			return true;
		// A contributor's own id also acts as a context that contains that contributor.
		if(isLoggedInContributorContext(contextId))
			return true;
		// Null, not false, tells callers that a cache lookup is still needed.
		return null;
	}
	
	/**
	 * Single-id form of isUserInContexts with the same order: fast checks, then public visibility,
	 * then per-identity cache membership.
	 */
	public boolean isUserInContext(UUID contextId) throws TeamRepositoryException {
		
		Boolean fastResult = isUserInContextFast(contextId);
		if(fastResult != null)
			return fastResult;

		if(isPubliclyVisible(contextId)){
			return true;
		}
		
		return doIsUserInContext(contextId);
	}
	
	/**
	 * Check if admin user
	 */
	private boolean isAdminUserLoggedIn(){
		// Compares the current contributor record id against ContributorRecord.ADMIN_UUID.
		UUID loggedInContributorId = TeamServiceContext.getCurrent().getContributorRecordUUID();
		return loggedInContributorId.equals(ContributorRecord.ADMIN_UUID);
	}
	
	/**
	 * Check if JazzAdmins role has been asserted
	 */
	private boolean userHasJazzAdminsRole(){
		ITeamServiceContext context = TeamServiceContext.getCurrent();
		// Role check done by the current team service context.
		return context.isUserInRole("JazzAdmins");
	}
	
	/**
	 * Check if logged in contributor is directly equal to context
	 */
	private boolean isLoggedInContributorContext(UUID contextId){
		// Matches the context id against every identity of the current contributor, not just one
		// record id.
		UUID[] loggedInContributorIdentities = getLoggedInContributorIdentities();
		for(UUID id : loggedInContributorIdentities){
			if(contextId.equals(id))
				return true;
		}
		return false;
	}
	
	/**
	 * Return the identities of the logged in contributor, as known
	 * to the current team service context.
	 */
	private UUID[] getLoggedInContributorIdentities(){
		TeamServiceContext context = TeamServiceContext.getCurrent();
		UUID[] loggedInContributorIdentities = context.getContributorIdentities();
		return loggedInContributorIdentities;
	}

	/**
	 * Asks the cache about the remaining ids once per identity and drops each id as soon as one
	 * identity is found in it. For example, with identities A and B and contexts X and Y, if A is
	 * in X, then B is asked only about Y, and if B is not in Y, Y ends as FALSE.
	 */
	private Map<UUID, Boolean> doIsUserInContexts(Set<UUID> contextIds) throws TeamRepositoryException{
		if(contextIds == null)
			return null;
		
		if(contextIds.size() == 0)
			return Collections.<UUID, Boolean>emptyMap();
		
		Map<UUID, Boolean> results = new HashMap<UUID, Boolean>(contextIds.size() * 4/3);
		Set<UUID> leftToLookup = new HashSet<UUID>(contextIds);
		UUID[] loggedInContributorIdentities = getLoggedInContributorIdentities();
		for(UUID id : loggedInContributorIdentities){
			Map<UUID, Boolean> inContexts = cache.isUserInContexts(id, leftToLookup);
			
			Iterator<UUID> iter = leftToLookup.iterator();
			while(iter.hasNext()){
				UUID contextId = iter.next(); 
				// A missing or non-TRUE entry leaves the id for the next identity.
				if(inContexts.get(contextId) == Boolean.TRUE){
					iter.remove();
					results.put(contextId, Boolean.TRUE);
				}
			}
		}
		//whatever is left is false
		for(UUID contextId : leftToLookup){
			results.put(contextId, Boolean.FALSE);
		}
		return results;
	}
	
	/**
	 * True as soon as any identity is a member according to the cache. With an empty identity
	 * array the result is false.
	 */
	private boolean doIsUserInContext(UUID contextId) throws TeamRepositoryException{
		UUID[] loggedInContributorIdentities = getLoggedInContributorIdentities();
		for(UUID id : loggedInContributorIdentities){
			if(cache.isUserInContext(id, contextId))
				return true;
		}
		return false;
	}
	
	/**
	 * Repeats the switch, null, admin and role checks before resolving the URL, so those callers
	 * need no mapping. A URL with no mapping is denied, and a mapped id goes through the full
	 * isUserInContext path.
	 */
	public boolean isUserInContextURL(String contextURL) throws TeamRepositoryException {
		if (!isReadPermissionEnabled()) {
			return true;
		}
		if(contextURL == null) {
			return false;
		}
		if(isAdminUserLoggedIn()){
			return true;
		}
		if(userHasJazzAdminsRole()){
			return true;
		}
		UUID contextId = contextURLMappingCache.getContextId(contextURL);
		//no mapping found
		if(contextId == null)
			return false;
		return isUserInContext(contextId);
	}
	
	/**
	 * Takes the contributor as an argument and asks the database in a read transaction, bypassing
	 * the caches, the read-permission switch and the admin checks. Any TeamRepositoryException
	 * gives false.
	 */
	public boolean isUserInContext2(final UUID contributorId, final UUID contextId){
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		try {
			Object finalResult = internalTransactionService.runInTransaction(true, new IRepositoryRunnable() {
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					Boolean value = doIsUserInContext(txMediator, contributorId, contextId);
					return value;
				}
			});
			return (Boolean) finalResult;
		} catch (TeamRepositoryException e) {
			return false;
		}
	}
	
	private Boolean doIsUserInContext(IRepositoryDataMediator txMediator, UUID contributorId, UUID contextId) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
		boolean isUserInContext = itemContextMediator.isUserInContext(contributorId, contextId);
		return isUserInContext;
	}

	/**
	 * @return An internal primitive transaction service
	 */
	IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
		return getService(IInternalPrimitiveTransactionService.class);
	}

	/**
	 * Precedence is the thread override, then the service override, then the configuration
	 * property.
	 */
	public boolean isReadPermissionEnabled() {
		Boolean threadOverride = threadPermissionOverride.get();
		if (threadOverride != null) {
			return threadOverride;
		} else {
			if (readPermissionOverride == null) {
				return getBooleanConfigProperty(PROPERTY_READ_PERMISSION_ENABLED);
			} else {
				return readPermissionOverride;
			}
		}
	}
	
	/**
	 * Override the readPermissionEnabled config property and return the old value (the current value).
	 * Pass in null to remove the override and use the actual config property. 
	 */
	public boolean overrideReadPermissionConfiguration(Boolean enabled) {
		// The returned old value is the effective setting, which can come from a thread override
		// rather than the field being replaced.
		boolean oldValue = isReadPermissionEnabled();
		this.readPermissionOverride = enabled;
		return oldValue;
	}
	
	/**
	 * Overrides the read permission setting for the current thread only
	 * and returns the previous thread override. Pass in null to remove it.
	 */
	public Boolean overrideReadPermissionConfigurationForThisThread(Boolean enabled){
		// Returns the raw previous thread value, which may be null, so passing it back later
		// restores the exact earlier state.
		Boolean oldValue = threadPermissionOverride.get();
		threadPermissionOverride.set(enabled);
		return oldValue;
	}

	/**
	 * Unions the cached contexts of every identity. The HashSet drops duplicates, so the array
	 * order is unspecified.
	 */
	public UUID[] getUserContexts() throws TeamRepositoryException {
		UUID[] loggedInContributorIdentities = getLoggedInContributorIdentities();
		HashSet<UUID> result = new HashSet<UUID>();
		for(UUID id : loggedInContributorIdentities){
		    result.addAll(Arrays.asList(getUserContexts(id)));
		}
		return result.toArray(new UUID[result.size()]);
	}
	
	public UUID[] getPublicContexts() throws TeamRepositoryException {
		// The cache yields string ids, which are parsed into UUIDs.
		Collection<String> publicContexts = cache.getPublicContexts();
		return convertToUUIDArray(publicContexts);
	}
	
	/**
	 * Returns the contexts that the public context belongs to.
	 */
	public UUID[] getPubliclyVisibleContexts() throws TeamRepositoryException{
		// Looks up IContext.PUBLIC as if it were a contributor id, giving the contexts that
		// contain the public pseudo-member.
		return getUserContexts(IContext.PUBLIC);
	}
	
	private UUID[] getUserContexts(UUID contributorId) throws TeamRepositoryException{
		Collection<String> userContexts = cache.getUserContexts(contributorId);
		return convertToUUIDArray(userContexts);
	}
	
	/**
	 * A null collection becomes an empty array. Each string is parsed with UUID.valueOf.
	 */
	private UUID[] convertToUUIDArray(Collection<String> values){
		if(values == null)
			return new UUID[0];
		List<UUID> uuids = new ArrayList<UUID>(values.size());
		for(String value : values){
			uuids.add(UUID.valueOf(value));
		}
		return uuids.toArray(new UUID[uuids.size()]);
	}
	
	/**
	 * @return Return all the contexts that the logged in contributor belongs 
	 * including the logged in contributor and any group contexts
	 */
	public UUID[] getAllUserContexts() throws TeamRepositoryException{
		// Adds the identities themselves, since each identity also counts as a context (see
		// isLoggedInContributorContext).
		HashSet<UUID> result = new HashSet<UUID>(Arrays.asList(getUserContexts()));
		result.addAll(Arrays.asList(getLoggedInContributorIdentities()));
		return result.toArray(new UUID[result.size()]);
	}

	/**
	 * Read transaction. It returns null when the mediator returns no list.
	 */
	public IContributorHandle[] fetchMembersInContext(final UUID contextId) throws TeamRepositoryException {
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		Object finalResult = internalTransactionService.runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFetchMembersInContext(txMediator, contextId);
			}
		});
		return (IContributorHandle[]) finalResult;
	}
	
	private IContributorHandle[] doFetchMembersInContext(IRepositoryDataMediator txMediator, final UUID contextId) throws TeamRepositoryException {
		IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
		List<IContributorHandle> contributorHandles = itemContextMediator.fetchContextMembers(contextId);
		if(contributorHandles == null)
			return null;
		return contributorHandles.toArray(new IContributorHandle[contributorHandles.size()]);
	}

	public boolean isValidContext(UUID context) throws TeamRepositoryException {
		return cache.isValidContext(context);
	}

	/**
	 * Both arguments must be non-null. The reserved public URL and id cannot be mapped.
	 */
	public void addContextURLMapping(final String contextURL, final UUID contextId) throws TeamRepositoryException {
		if (contextURL == null) {
			throw new IllegalArgumentException("Context URL must not be null");
		}
		if (contextId == null) {
			throw new IllegalArgumentException("Context must not be null");
		}
		if (contextURL.equals("_PUBLIC_CONTEXT") || contextId.equals(IContext.PUBLIC)) {
			throw new IllegalArgumentException("Public context mapping cannot be modified");
		}
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				// Database first, then the URL cache, then the validity flag, all inside the
				// runnable, so the caches change only after the mediator call returns normally.
				itemContextMediator.addContextURLMapping(contextURL, contextId);
				contextURLMappingCache.addContextURLMapping(contextURL, contextId);
				cache.setValidContext(contextId, true);
				return null;
			}
		});
	}

	public void removeContextURLMapping(final String contextURL) throws TeamRepositoryException {
		if (contextURL == null) {
			throw new IllegalArgumentException("Context URL must not be null");
		}
		// Only the reserved URL is protected here. There is no context id to compare.
		if (contextURL.equals("_PUBLIC_CONTEXT")) {
			throw new IllegalArgumentException("Public context URL mapping cannot be removed");
		}
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				itemContextMediator.removeContextURLMapping(contextURL);
				// Evicts only this URL's cache entry. The context's validity flag is left
				// unchanged.
				contextURLMappingCache.removeContextURLMapping(contextURL);
				return null;
			}
		});
	}
	
	/**
	 * Removes all context URL mappings for the given context.
	 */
	public void removeContextURLMappingForContext(final UUID contextId) throws TeamRepositoryException {
		if (contextId == null) {
			throw new IllegalArgumentException("Context must not be null");
		}
		if (contextId.equals(IContext.PUBLIC)) {
			throw new IllegalArgumentException("Public context URL mapping cannot be removed");
		}
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				// The mediator returns the URLs it removed, and each one is evicted from the URL
				// cache so that lookups no longer find them.
				List<String> urls = itemContextMediator.removeContextURLMapping(contextId);
				for (String url : urls) {
					contextURLMappingCache.removeContextURLMapping(url);
				}
				return null;
			}
		});
	}

	public UUID getContextIDFor(String contextURL) throws TeamRepositoryException {
		// Served from the cache. isUserInContextURL treats a null result as having no mapping.
		return contextURLMappingCache.getContextId(contextURL);
	}
	
	public List<String> getContextURLsForID(final UUID contextId) throws TeamRepositoryException {
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		// A typed runnable returns the list directly, with no cast.
		return internalTransactionService.runInTransaction(true, new IRepositoryRunnable<List<String>>() {
			public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				return itemContextMediator.fetchContextURLsForID(contextId);
			}
		});				
	}

	public void addMembersToContext(final ContextMember[] members, final UUID contextId) throws TeamRepositoryException {
		// Validation happens before any transaction, so bad input throws without touching the
		// database.
		checkContextMembers(members);
		checkContextId(contextId);
		// acquire a lock, if there are any context members in the array
		boolean lockNeeded = false;
		// The lock is needed only when a member is itself a context. One such member is enough, so
		// the scan stops there.
		for (ContextMember member : members) {
			if (member.getMemberType() == CONTEXT_MEMBER_TYPE.CONTEXT) {
				lockNeeded = true;
				break;
			}
		}
		final boolean finalLockNeeded = lockNeeded; // final, as needed by the IRepositoryRunnable
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				if (finalLockNeeded) {
					// The target context is locked before nested memberships are expanded for
					// invalidation.
					itemContextMediator.acquireLock(contextId);
				}
				// Cached entries of each affected contributor, including those reached through
				// nested contexts, are dropped before the database write. The context is then
				// marked valid.
				invalidateMembersInCache(members);
				cache.setValidContext(contextId, true);
				itemContextMediator.addMembersToContext(members, contextId);
				return null;
			}
		});
	}
	
	public UUID createContextWithMembers(final ContextMember[] members) throws TeamRepositoryException {
		checkContextMembers(members);
		// A fresh random id is generated. It is returned only after the transaction call
		// completes.
		final UUID contextId = UUID.generate();
		// acquire a lock, if there are any context members in the array
		boolean lockNeeded = false;
		for (ContextMember member : members) {
			if (member.getMemberType() == CONTEXT_MEMBER_TYPE.CONTEXT) {
				lockNeeded = true;
				break;
			}
		}
		final boolean finalLockNeeded = lockNeeded; // final, as needed by the IRepositoryRunnable
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				// With nested contexts the affected contributors' cache entries are dropped. With
				// contributors only, the new context is added to the cache directly.
				if (finalLockNeeded) {
					itemContextMediator.acquireLock(contextId);
					invalidateMembersInCache(members);
				} else {
					addMembersToCache(contextId, members);
				}
				cache.setValidContext(contextId, true);
				itemContextMediator.addMembersToContext(members, contextId);
				return null;
			}
		});
		return contextId;
	}

	/**
	 * Contributor ids are collected and written in one cache call. Each context member is expanded
	 * with getContextMembers including sub-contexts, and that expansion is added by a recursive
	 * call that makes its own cache write.
	 */
	private void addMembersToCache(UUID contextId, ContextMember[] members) throws TeamRepositoryException {
		List<UUID> membersToAdd = new ArrayList<UUID>();
		for (int i = 0; i < members.length; i++) {
			if (members[i].getMemberType() == CONTEXT_MEMBER_TYPE.CONTRIBUTOR) {
				membersToAdd.add(members[i].getMemberId());
			} else {
				addMembersToCache(contextId, getContextMembers(members[i].getMemberId(), true));
			}
		}
		cache.addContextMembers(contextId, membersToAdd.toArray(new UUID[0]));
	}
	
	/**
	 * Walks direct members only (includeSubContexts false) and recurses into each nested context,
	 * invalidating the cache entry of every contributor id it reaches.
	 */
	private void invalidateMembersInCache(ContextMember[] members) throws TeamRepositoryException{
		for(int i = 0; i < members.length; i++){
			if(members[i].getMemberType() == CONTEXT_MEMBER_TYPE.CONTRIBUTOR){
				cache.invalidateCache(members[i].getMemberId());
			}else{
				invalidateMembersInCache(getContextMembers(members[i].getMemberId(), false));
			}
			
		}
	}
	
	/**
	 * A null id throws before the transaction starts. Any TeamRepositoryException inside yields an
	 * empty array instead of propagating.
	 */
	public ContextMember[] getContextMembers(final UUID contextId, final boolean includeSubContexts) throws TeamRepositoryException {
		checkContextId(contextId);
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		try {
			Object finalResult = internalTransactionService.runInTransaction(true, new IRepositoryRunnable() {
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
					ContextMember[] members = itemContextMediator.getContextMembers(contextId, includeSubContexts);
					return members;
				}
			});
			return (ContextMember[]) finalResult;
		} catch (TeamRepositoryException e) {
			return new ContextMember[0];
		}
	}
	

	/**
	 * Validation runs before the read-permission switch, so null input throws even when read
	 * permission is disabled. There are no admin or role checks, because the member is explicit.
	 */
	public boolean isMemberInContext(final ContextMember member, final UUID contextId,
			final boolean includeSubContexts) throws TeamRepositoryException {
		checkContextMember(member);
		checkContextId(contextId);
		if (!isReadPermissionEnabled()) {
			return true;
		}
		if(contextId.equals(IContext.PUBLIC))
			return true;
		
		if(isPubliclyVisible(contextId)){
			return true;
		}
		return doIsMemberInContext(member, contextId, includeSubContexts);
	}
	
	/**
	 * Database check in a read transaction. A TeamRepositoryException yields false.
	 */
	private boolean doIsMemberInContext(final ContextMember member, final UUID contextId,
		final boolean includeSubContexts){
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		try {
			Object finalResult = internalTransactionService.runInTransaction(true, new IRepositoryRunnable() {
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
					boolean isUserInContext = itemContextMediator.isMemberInContext(member, contextId, includeSubContexts);
					return isUserInContext;
				}
			});
			return (Boolean) finalResult;
		} catch (TeamRepositoryException e) {
			return false;
		}
	}
	
	public void removeMembersFromContext(final ContextMember[] members, final UUID contextId) throws TeamRepositoryException {
		checkContextMembers(members);
		checkContextId(contextId);
		// Unlike addMembersToContext, removal from the public context is refused.
		if (contextId.equals(IContext.PUBLIC)) {
			throw new IllegalArgumentException("Public context members cannot be modified using removeUserFromContext");
		}
		// acquire a lock, if there are any context members in the array
		boolean lockNeeded = false;
		for (ContextMember member : members) {
			if (member.getMemberType() == CONTEXT_MEMBER_TYPE.CONTEXT) {
				lockNeeded = true;
				break;
			}
		}
		final boolean finalLockNeeded = lockNeeded; // final, as needed by the IRepositoryRunnable
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				if (finalLockNeeded) {
					itemContextMediator.acquireLock(contextId);
				}
				// Invalidation happens before the database removal, while the nested contexts can
				// still be expanded from stored membership.
				invalidateMembersInCache(members);
				itemContextMediator.removeMembersFromContext(members, contextId);
				return null;
			}
		});
	}

	public void removeContext(final UUID contextId) throws TeamRepositoryException {
		checkContextId(contextId);
		if (contextId.equals(IContext.PUBLIC)) {
			throw new IllegalArgumentException("Public context members cannot be modified using removeContext");
		}
		IInternalPrimitiveTransactionService internalTransactionService = getInternalPrimitiveTransactionService();
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				// Members are fetched before the context is removed, because their cache entries
				// are cleared afterwards using this list.
				List<IContributorHandle> members = itemContextMediator.fetchContextMembers(contextId);
				itemContextMediator.removeContext(contextId);
				// Clears the public flag before the context's cached members are removed and it is
				// marked invalid.
				if(cache.isPublic(contextId))
					cache.setPublic(contextId, false);
				cache.removeContextMembers(contextId, members.toArray(new IContributorHandle[0]));
				cache.setValidContext(contextId, false);
				return null;
			}
		});
	}
	
    /**
     * Verifies the context members passed to the member methods
     * @param members
     */
	private void checkContextMembers(ContextMember[] members) throws IllegalStateException {
        // A null array raises IllegalStateException, while a null element or a null member id
        // raises IllegalArgumentException.
        if (members == null) {
            throw new IllegalStateException("members cannot be null");
        }
        for (ContextMember member : members) {
            checkContextMember(member);
        }
    }

    private void checkContextMember(ContextMember member) {
        if (member == null) {
            throw new IllegalArgumentException("member cannot be null");
        }
        if (member.getMemberId() == null) {
            throw new IllegalArgumentException("member UUID cannot be null");
        }
    }
    
    /**
     * Shared precondition for every method that takes a context id.
     */
    private void checkContextId(UUID contextId) {
        if (contextId == null) {
            throw new IllegalArgumentException("contextId must not be null");
        }
    }

}
