/*
 * Creates, updates and deletes contributor items and links each one to a details item, keeping a
 * process-wide cache that maps a trimmed user id to an item id and an archived flag. Each public
 * entry point checks its arguments and the caller's permission (the contributor themself, or the
 * JazzAdmins role), then runs a private worker inside a transaction from the internal transaction
 * service. Lookups by user id go only through the shared cache, which is given the transaction and
 * query services captured in activate. Saves and deletes refresh or invalidate cache entries for
 * the old and new user ids, and archiving or deleting a contributor unassigns all of its licenses.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

@SuppressWarnings("deprecation")
public class ContributorService extends AbstractService implements IContributorService, IInternalContributorService {

	/* singleton cache */
	private static ContributorCache CACHE;
	
	/**
	 * Clears the shared cache so that the next getCacheInstance call builds an empty one; it locks
	 * the class, as getCacheInstance does, so the two cannot interleave.
	 */
	static synchronized void discardCache() {
		CACHE = null;
	}

	/**
	 * Refers to the same static cache as every other instance of this service; it is set in
	 * activate and cleared in deactivate, so it is null outside that window.
	 */
	private ContributorCache userIdToCacheInfo;
	private IInternalTransactionService txnSvc;
	private IQueryService queryService;

	/**
	 * Lazily creates the one shared cache; the class lock keeps concurrent activations from
	 * creating two caches.
	 */
	static synchronized ContributorCache getCacheInstance() {
		if (CACHE == null) {
			CACHE = new ContributorCache();
			return CACHE;
		}
		return CACHE;
	}

	@Override
	protected void activate() {
		super.activate();
		
		// These two services are passed into every cache call, so they must be set before any
		// lookup or save.
		txnSvc = getService(IInternalTransactionService.class);
		
		queryService = getService(IQueryService.class);
		
		userIdToCacheInfo = getCacheInstance();
	}

	/**
	 * Throws PermissionDeniedException when the current caller does not hold the role; the
	 * permission service is looked up on each call.
	 */
	private void assertPermission(String roleName) throws PermissionDeniedException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission(roleName);
	}
	
	/**
	 * Rejects a save whose user id already belongs to a different contributor. The cache gives a
	 * candidate item, and the stored item is then fetched to confirm its user id, because the
	 * cache entry may point at an item whose id has since changed. For example, saving a new
	 * contributor with "jdoe" while item X stores "jdoe" throws StaleDataException naming both
	 * items.
	 */
	private void checkForUserIdCollision(IContributor contributorWorkingCopy, String newUserId) throws TeamRepositoryException,
			StaleDataException {
		IContributorHandle otherItemHandle = fetchContributorByUserId(newUserId);
		if (otherItemHandle == null)
			return; /* no dups goin' on */

		// Re-saving the same item with its unchanged user id is not a collision.
		if (contributorWorkingCopy.sameItemId(otherItemHandle))
			return; /* "collision" with ourselves! */

		try {
			IContributor otherItem = (IContributor) getRepoItemService().fetchItem(otherItemHandle,
					IRepositoryItemService.COMPLETE);
			
			String otherId = otherItem.getUserId();
			// A cached entry whose item now stores a different user id is treated as no collision.
			if (otherId.equals(newUserId)) {
				StringBuilder buffer = new StringBuilder(90);
				buffer.append(NLS.bind("Contributor with the same user id ''{0}'' already exists.", new Object[] { newUserId }));
				buffer.append('\n');
				buffer.append('\t');
				buffer.append(NLS.bind("existing: {0}", new Object[] { otherItem }));
				buffer.append('\n');
				buffer.append('\t');
				buffer.append(NLS.bind("new: {0}", new Object[] { contributorWorkingCopy }));
				String msg = buffer.toString();
				// The working copy travels with the exception so the caller can see which save was
				// rejected.
				StaleDataException e = new StaleDataException(msg);
				e.setData(contributorWorkingCopy);
				throw e;
			}

			/* no collision */
			otherItemHandle = null;
		} catch (ItemNotFoundException e) {
			/* no collision */
			otherItemHandle = null;
		}
	}
	
	@Override
	protected void deactivate() {
		// Dropping the shared cache here means the next activation repopulates it from the query
		// service.
		discardCache();
		userIdToCacheInfo = null;
		txnSvc = null;
		super.deactivate();
	}

	/**
	 * Fails fast with an unchecked exception, before any permission check or transaction starts.
	 */
	private void assertContributorNotNull(IContributorHandle contrib) {
		if (contrib == null)
			throw new IllegalArgumentException("Contributor must not be null");
	}

	/**
	 * Checks run in a fixed order: null handle, built-in contributor guard (by item id only),
	 * admin permission, then the transactional delete.
	 */
	public void deleteContributor(final IContributorHandle contributorHandle) throws TeamRepositoryException {
		assertContributorNotNull(contributorHandle);
		if (isAdminOrGuest(contributorHandle)) {
			throw new IllegalArgumentException("Guest and Admin contributor cannot be deleted");
		}
		
		assertPermission("JazzAdmins"); 

		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doDeleteContributor(contributorHandle, txMediator);
				return null;
			}
		});
	}

	private void doDeleteContributor(IContributorHandle contributorHandle, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		// The item is fetched first so its user id and details handle can still be read before it
		// is deleted.
		IContributor contributor = (IContributor) getRepoItemService().fetchItem(contributorHandle,
				IRepositoryItemService.COMPLETE);
		String userId = contributor.getUserId();
		// The cache entry is handed to invalidateAfterTxn together with the transaction service,
		// so it is tied to this transaction.
		userIdToCacheInfo.invalidateAfterTxn(userId, txnSvc, queryService);
		getRepoItemService().deleteItemInTxn(contributorHandle);
		
		// The details item is deleted along with the contributor; a contributor without details
		// skips this.
		if (contributor.getDetails() != null) {
			getRepoItemService().deleteItemInTxn(contributor.getDetails());
		}
		
		ILicenseAdminService licenseAdminService = (ILicenseAdminService) getService(ILicenseAdminService.class);
		licenseAdminService.unassignAllLicenses(contributorHandle);		
	}

	/**
	 * Runs inside the save transaction: collision check, details replacement, save, cache update,
	 * then a fresh fetch so the caller gets the stored state.
	 */
	private IContributor doSaveContributor( IContributor contributorWorkingCopy, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		
		String newUserId = contributorWorkingCopy.getUserId();		
		
		checkForUserIdCollision(contributorWorkingCopy, newUserId);
		
		IContributor predecessor;
		// A new item has no stored state; otherwise the stored version is needed to compare the
		// old user id, archived flag and details.
		if (contributorWorkingCopy.isNewItem()) {
			predecessor = null;
		} else {
			predecessor = (IContributor)getRepoItemService().fetchItem(contributorWorkingCopy, IRepositoryItemService.COMPLETE);
		}

		// Only an explicitly set but null details property triggers a new empty details item,
		// which is saved, replaces and deletes any old details, and is linked by handle; a
		// non-null value keeps the given details.
		if (contributorWorkingCopy.isPropertySet(IContributor.DETAILS_PROPERTY)) {
			if (contributorWorkingCopy.getDetails() == null) {
				//assign a new details object
				IContributorDetails details = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
				
				getRepoItemService().saveItem(details);
				
				if (predecessor != null) {
					IContributorDetailsHandle detailsHandle = predecessor.getDetails();
					if (detailsHandle != null)
						getRepoItemService().deleteItemInTxn(detailsHandle);
				}
				contributorWorkingCopy.setDetails((IContributorDetailsHandle) details.getItemHandle());
			} //else use existing details
		}
		
		getRepoItemService().saveItem(contributorWorkingCopy);
		
		/* adjust cache */
		UUID itemId = contributorWorkingCopy.getItemId();
		boolean isArchived = contributorWorkingCopy.isArchived();
		
		// A new contributor has no old cache entry, so its user id is written straight into the
		// cache.
		if (predecessor == null) {
			userIdToCacheInfo.replace(newUserId, itemId, contributorWorkingCopy.isArchived(), txnSvc);
		} else {
			String oldUserId = predecessor.getUserId();
			// The cache changes only when the user id or archived flag changed. For example,
			// renaming "a" to "b" invalidates "a" and maps "b" to this item id; setting archived
			// also unassigns all licenses.
			if (!newUserId.equals(oldUserId) || isArchived != predecessor.isArchived()) {
				userIdToCacheInfo.invalidateAfterTxn(oldUserId, txnSvc, queryService);
				userIdToCacheInfo.replace(newUserId, itemId, isArchived, txnSvc);
				if (isArchived) {
					ILicenseAdminService licenseAdminService = (ILicenseAdminService) getService(ILicenseAdminService.class);
					licenseAdminService.unassignAllLicenses(contributorWorkingCopy);
				}				
			}
		}
		
		// fetch the new state of the item from the database, to return to the caller
		return (IContributor) getRepoItemService().fetchItem(contributorWorkingCopy, IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * Saves the details first and refetches them so their stored id can be compared. The
	 * contributor is re-saved only when it has no details or different ones, and the old details
	 * item is then deleted; if the contributor cannot be fetched, the details are still saved and
	 * returned.
	 */
	private IContributorDetails doSetContributorDetails(final IContributorHandle contributorHandle, IContributorDetails detailsWorkingCopy, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		
		//save the given details and link them to the contributor
		getRepoItemService().saveItem(detailsWorkingCopy);
		IContributorDetails details = (IContributorDetails) getRepoItemService().fetchItem(detailsWorkingCopy,
				IRepositoryItemService.COMPLETE);
		
		IContributor contributor = (IContributor) getRepoItemService().fetchItem(contributorHandle,
				IRepositoryItemService.COMPLETE);
		
		if (contributor != null) {
			IContributorDetailsHandle detailsHandle = contributor.getDetails();
			if (detailsHandle == null || !detailsHandle.sameItemId(details)) {
				if (detailsHandle != null)
					getRepoItemService().deleteItemInTxn(detailsHandle);
				// The fetched item is read-only, so a working copy is taken before changing its
				// details link.
				contributor = (IContributor) contributor.getWorkingCopy();
				contributor.setDetails((IContributorDetailsHandle) details.getItemHandle());
				getRepoItemService().saveItem(contributor);
			}
		}
		
		return details;
	}

	/**
	 * Builds a handle from the cached item id without fetching the item; returns null when the
	 * user id is unknown.
	 */
	public IContributorHandle fetchContributorByUserId(String userId) throws TeamRepositoryException {
		UUID itemId = fetchContributorItemIdByUserId(userId);
		if (itemId == null)
			return null;
		
		ContributorHandle handle = (ContributorHandle) IContributor.ITEM_TYPE.createItemHandle(itemId, null);
		return handle;
	}

	/**
	 * The id is trimmed first, so " jdoe " and "jdoe" resolve to the same cache entry.
	 */
	public UUID fetchContributorItemIdByUserId(String userId) throws TeamRepositoryException {
		userId = checkUserIdArg(userId);
		
		ContributorCache.UserCacheInfo info = getInfoFromCache(userId);
		if (info == null)
			return null;
		
		return info.getItemId();
	}

	/**
	 * The cache get can throw InterruptedException, which is wrapped in
	 * InternalRepositoryException for callers.
	 */
	private ContributorCache.UserCacheInfo getInfoFromCache(String userId) throws TeamRepositoryException,
			InternalRepositoryException {
		ContributorCache.UserCacheInfo info = null;
		try {
			info = userIdToCacheInfo.get(userId, txnSvc, queryService);
		} catch (InterruptedException e) {
			throw new InternalRepositoryException(e);
		}
		return info;
	}

	/**
	 * Returns the trimmed id; null, empty or whitespace-only ids throw IllegalArgumentException.
	 */
	private String checkUserIdArg(String userId) {
		if (userId == null)
			throw new IllegalArgumentException("Contributor userId must not be null.");
		
		userId = userId.trim();
		if (userId.length() == 0)
			throw new IllegalArgumentException("Invalid Contributor User Id. Contributor userId must not be empty");
		return userId;
	}

	/**
	 * Unlike the item id lookup, an unknown user id here is an error rather than a null result.
	 */
	public boolean fetchIsArchived(String userId) throws TeamRepositoryException {
		userId = checkUserIdArg(userId);

		ContributorCache.UserCacheInfo info = getInfoFromCache(userId);
		if (info == null) {
			String message = NLS.bind("Unknown user id: {0}", new Object[] { userId });
			throw new TeamRepositoryException(message);
		}

		return info.isArchived();
	}

	private IInternalTransactionService getInternalTransactionService() {
		return (IInternalTransactionService) getService(IInternalTransactionService.class);
	}

	private IRepositoryItemService getRepoItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	/**
	 * True only for the two built-in contributor item ids.
	 */
	private boolean isAdminOrGuest(IContributorHandle contributorHandle) {
		UUID itemId = contributorHandle.getItemId();
		if ((!itemId.equals(Contributor.ADMIN_UUID)) && (!itemId.equals(Contributor.GUEST_UUID))) {
			return false;
		}
		return true;
	}

	/**
	 * @param contributorToBeSaved
	 * @return True if this person is trying to modify own self.  They must be authenticated to do so.
	 */
	private boolean isOwner(IContributorHandle contributorToBeSaved) {
		// With no authenticated contributor this returns false, so the caller must then hold admin
		// permission.
		IContributorHandle authenticatedContributor = getAuthenticatedContributor();
		if (authenticatedContributor != null) {
			return authenticatedContributor.sameItemId(contributorToBeSaved);
		}
		return false;
	}

	/**
	 * Relies on the validators having run, since a null name, user id or email would fail here.
	 */
	private void normalizeContributorNameUserIdAndEmail(IContributor contributor) {
		contributor.setName(contributor.getName().trim());
		contributor.setUserId(contributor.getUserId().trim());
		contributor.setEmailAddress(contributor.getEmailAddress().trim());
	}

	/**
	 * Order matters: structural checks, built-in archive guard, field validation, permission, then
	 * trimming and the transactional save. Validation runs before trimming, so each validator
	 * trims on its own to detect blank values.
	 */
	public IContributor saveContributor(final IContributor contributorWorkingCopy) throws TeamRepositoryException {
		assertContributorNotNull(contributorWorkingCopy);
		if (!contributorWorkingCopy.isWorkingCopy())
			throw new IllegalArgumentException("Contributor must be a working copy");
		if (!contributorWorkingCopy.isComplete())
			throw new IllegalArgumentException("Contributor must be complete");

		if (isArchivingAdminOrGuest(contributorWorkingCopy)) {
			throw new IllegalArgumentException("Admin and Guest users cannot be archived");
		}

		validateContributorName(contributorWorkingCopy);

		validateContributorUserId(contributorWorkingCopy);
		validateContributorEmail(contributorWorkingCopy);

		// Anyone other than the owner needs admin permission.
		if (!isOwner(contributorWorkingCopy)) {
			assertPermission("JazzAdmins");
		}

		normalizeContributorNameUserIdAndEmail(contributorWorkingCopy);

		Object finalResult = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doSaveContributor(contributorWorkingCopy, txMediator);
			}
		});
		return (IContributor) finalResult;
	}

	/**
	 * Editing a built-in contributor is allowed; only saving one with the archived flag set is
	 * refused.
	 */
	private boolean isArchivingAdminOrGuest(IContributor contributor) {
		if ((!contributor.getItemId().equals(Contributor.ADMIN_UUID)) && (!contributor.getItemId().equals(Contributor.GUEST_UUID))) {
			return false;
		}
		return contributor.isArchived();
	}

	/**
	 * Null and whitespace-only names are both rejected; the stored name is trimmed later.
	 */
	private void validateContributorName(IContributor contributorWorkingCopy) {
		if (contributorWorkingCopy.getName() == null)
			throw new IllegalArgumentException("Contributor name must not be null");
		
		if (contributorWorkingCopy.getName().trim().length() == 0)
			throw new IllegalArgumentException("Invalid Contributor Name. Contributor name must not be empty");
	}

	private void validateContributorUserId(IContributor contributorWorkingCopy) {
		checkUserIdArg(contributorWorkingCopy.getUserId());
	}

	/**
	 * Only presence is checked; the address format is not validated here.
	 */
	private void validateContributorEmail(IContributor contributorWorkingCopy) {
		if (contributorWorkingCopy.getEmailAddress() == null)
			throw new IllegalArgumentException("Contributor Email address must not be null");
		
		if (contributorWorkingCopy.getEmailAddress().trim().length() == 0)
			throw new IllegalArgumentException("Invalid Contributor Email address. Contributor Email address must not be empty");
	}

	/**
	 * The contributor themself may replace their details; anyone else needs JazzAdmins. The link
	 * and save happen in one transaction inside doSetContributorDetails.
	 */
	public IContributorDetails setContributorDetails(final IContributorHandle contributorHandle,
			final IContributorDetails detailsWorkingCopy) throws TeamRepositoryException {
		assertContributorNotNull(contributorHandle);
		if (detailsWorkingCopy == null)
			throw new IllegalArgumentException("Contributor Details must not be null");
		
		// Anyone other than the owner needs admin permission.
		if (!isOwner(contributorHandle)) {
			assertPermission("JazzAdmins");
		}
		
		Object finalResult = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doSetContributorDetails(contributorHandle, detailsWorkingCopy, txMediator);
			}
		});
		return (IContributorDetails) finalResult;
	}

}
