/*
 * Tests that scrubbing deleted items permanently removes only deletions older than a 90-day
 * threshold. Each test saves new contributor-details items and deletes them. It then rewrites each
 * deletion time in the deleted-items table to a chosen number of days in the past through a direct
 * SQL update, since fresh deletions are all recent. Each deleted-item count is taken relative to a
 * baseline read before the test's own deletions, so deleted items left by other tests do not
 * disturb it. A first scrub must keep exactly the items at or under 90 days; those are then moved
 * to 91 days and a second scrub must remove them too.
 */
package com.ibm.team.repository.service.tests.api;

import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("nls")
public class IItemCleanupServiceTest extends AbstractRepositoryServiceTest
{
	/**
	 * The item type every test item is created as, and the type every deleted-item count is
	 * filtered by.
	 */
	static final IItemType ITEM_TYPE = IContributorDetails.ITEM_TYPE;
	/**
	 * Scrub threshold in days as this test expects it: items rewritten further back than this
	 * should be gone after one scrub, and items at or under it should remain.
	 */
	static final int DEFAULT_THRESHOLD = 90;

	public IItemCleanupServiceTest(String name)
	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception{
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception{
		super.tearDown();
	}

	/**
	 * Pairs a saved item with the age in days its deletion time will be rewritten to. The age is
	 * changed in place when an item that survived the first scrub is moved past the threshold.
	 */
	static class DeletedItemHolder {
		IContributorDetails item;
		long expirationTime;
		public DeletedItemHolder(IContributorDetails item, long expirationTime){
			this.item = item;
			this.expirationTime = expirationTime;
		}
	}

	public void testScrubDeletedItems_test1() throws Exception{
		// Ages 5, 60 and 89 should survive the first scrub, and 91, 120 and 200 should be removed
		// by it; 89 and 91 sit one day either side of the threshold. Here the most recent deletion
		// is 5 days back and the least recent is 200.
		long[] EXPIRATION_TIME_DAYS = {5, 120, 91, 60, 89, 200};
		int itemCount = 6;
		List<DeletedItemHolder> deletedItems = new ArrayList<DeletedItemHolder>(itemCount);
		for (int i = 0; i < itemCount; i++){
			IContributorDetails details = getNewDetails();
			deletedItems.add(new DeletedItemHolder(details, EXPIRATION_TIME_DAYS[i]));
		}
		testScrubDeletedItems(deletedItems);
	}

	public void testScrubDeletedItems_test2() throws Exception{
		Random random = new Random();
		int itemCount = 150 + random.nextInt(200); //150-349
		List<DeletedItemHolder> deletedItems = new ArrayList<DeletedItemHolder>(itemCount);
		for (int i = 0; i < itemCount; i++){
			IContributorDetails details = getNewDetails();
			long expirationTime = random.nextInt(1000); // 0-999
			// An age of 0 would set the deletion time to the moment of the update, later than
			// deletedAfter, and would drop the item from counts taken before that time.
			if (expirationTime == 0){
				expirationTime = 1;
			}
			// Exactly 90 is moved to 91 so no random item lands on the threshold itself.
			if (expirationTime == DEFAULT_THRESHOLD){
				expirationTime = DEFAULT_THRESHOLD + 1;
			}
			deletedItems.add(new DeletedItemHolder(details, expirationTime));
		}
		testScrubDeletedItems(deletedItems);
	}

	private void testScrubDeletedItems(List<DeletedItemHolder> deletedItems) throws Exception{
		IItemType itemType = ITEM_TYPE;
		int itemCount = deletedItems.size();
		// Ages in days: mostRecent is the smallest and leastRecent the largest.
		long mostRecent = getMostRecentDeletionTime(deletedItems);
		long leastRecent = getLeastRecentDeletionTime(deletedItems);
		Timestamp deletedBefore = now();// assume there's a some number of deleted items; remember this for later
		int originalCountDeletedBefore = getOriginalNumberOfDeletedItems(itemType, deletedBefore);

		// The test's items are not deleted yet, so the count before the later deletedAfter time is
		// expected to equal the current count; this assumes no other deletions of this type happen
		// meanwhile.
		int originalCountDeletedAfter = originalCountDeletedBefore;
		// Baselines at the two boundary timestamps are read before any rewrite, so later
		// comparisons at those timestamps count only the test's own items.
		int originalCountDeletedBeforeMostRecent = getOriginalNumberOfDeletedItems(itemType, getDeletedBeforeMostRecentTimestamp(mostRecent));
		int originalCountDeletedBeforeLeastRecent = getOriginalNumberOfDeletedItems(itemType, getDeletedBeforeLeastRecentTimestamp(leastRecent));

//		make sure the deletions happen strictly after deletedBefore
		Thread.sleep(1100);

		for (DeletedItemHolder deletedItem : deletedItems){
			getUnlockedItemService().deleteItem(toItemHandle(deletedItem.item));
		}

		Timestamp deletedAfter = now();
		// None of the test's items was deleted before deletedBefore, but all of them were deleted
		// before deletedAfter.
		assertCorrectNumberOfDeletedItems(itemType, deletedBefore, 0, originalCountDeletedBefore);
		assertCorrectNumberOfDeletedItems(itemType, deletedAfter, itemCount, originalCountDeletedAfter);
//		Verify we will be crossing the correct boundaries
		updateExpirationDates(deletedItems);
		// After the rewrite, no test item lies before leastRecent+1 days ago and every test item
		// lies before mostRecent-1 days ago. With the first test's ages, that means none before
		// 201 days ago and all six before 4 days ago.
		assertCorrectNumberOfDeletedItems(itemType, getDeletedBeforeLeastRecentTimestamp(leastRecent), 0, originalCountDeletedBeforeLeastRecent);
		assertCorrectNumberOfDeletedItems(itemType, getDeletedBeforeMostRecentTimestamp(mostRecent), itemCount, originalCountDeletedBeforeMostRecent);

		// Every rewritten time is at least one day back, so all items still count before
		// deletedAfter just ahead of the scrub.
		assertCorrectNumberOfDeletedItems(itemType, deletedAfter, itemCount, originalCountDeletedAfter);
		getItemCleanupService().scrubDeletedItems();

		List<DeletedItemHolder> newDeletedItems = new ArrayList<DeletedItemHolder>();
		// Collects the items expected to survive the first scrub and moves each to one day past
		// the threshold, so the second scrub should remove them; in the first test 5, 60 and 89
		// all become 91.
		for (DeletedItemHolder holder : deletedItems){
			if (holder.expirationTime <= DEFAULT_THRESHOLD){
				holder.expirationTime = DEFAULT_THRESHOLD + 1;
				newDeletedItems.add(holder);
			}
		}
		assertCorrectNumberOfDeletedItems(itemType, deletedAfter, newDeletedItems.size(), originalCountDeletedAfter);
		updateExpirationDates(newDeletedItems);
		getItemCleanupService().scrubDeletedItems();
		assertCorrectNumberOfDeletedItems(itemType, deletedAfter, 0, originalCountDeletedAfter); // the other items were already scrubbed/deleted

	}

	/**
	 * Writes each holder's age as a deletion timestamp directly into the deleted-items table,
	 * running one transaction per item and using a row receiver built on that transaction's JDBC
	 * connection.
	 */
	private void updateExpirationDates(List<DeletedItemHolder> deletedItemHolder)
			throws Exception {

		for (DeletedItemHolder holder : deletedItemHolder) {
			// Copied into final locals so the anonymous runnable can capture them.
			final UUID itemUUID = holder.item.getItemId();
			final Timestamp deletedWhen = getExpirationTimestamp(holder.expirationTime);

			IRepositoryRunnable block = new IRepositoryRunnable() {
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					// The cast requires the relational data mediator, which supplies the
					// transaction connection and the dependencies the row receiver needs.
					IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
					Connection conn = rdbMediator.getTxConnection();
					UpdateDeletedWhenRow deleteRow = new UpdateDeletedWhenRow(deletedWhen, itemUUID);
					IRowReceiver rr = IRowReceiver.Locator.getRowReceiver(conn, rdbMediator.getDependencies());
					rr.receiveDelete(deleteRow, 0, false);
					return null;
				}
			};

			getInternalTransactionService().runInTransaction(false, block);
		}

	}

	private IContributorDetails getNewDetails() throws TeamRepositoryException {
		IContributorDetails newDetails = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
		// The copy returned by saveItem is the one kept, so each holder's item id is that of the
		// stored item.
		return saveDetails(newDetails);
	}

	private IContributorDetails saveDetails(final IContributorDetails newDetails) throws TeamRepositoryException {
		IContributorDetails result = (IContributorDetails) runInTransaction(false, new ITransactionRunnable(){
			public Object run() throws TeamRepositoryException{
				return getUnlockedItemService().saveItem(newDetails);
			}
		});
		return result;
	}

	/**
	 * Counts, inside a transaction, every deleted item of the type with a deletion time before the
	 * timestamp, and asserts that the count minus the baseline equals the expected number of test
	 * items. For example, a total of 12 against a baseline of 6 passes when 6 are expected.
	 */
	private void assertCorrectNumberOfDeletedItems(final IItemType itemType,
			final Timestamp deletedBefore, final int expectedCount, final int originalCount) throws TeamRepositoryException{
		getService(IPrimitiveTransactionService.class).runInTransaction(true, new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				IItemQueryResult result = getRepoItemService().fetchDeletedItems(itemType, null, deletedBefore);
				assertNotNull(result);
				int count = 0;
				try{
					while (result.hasNext())
					{
						result.nextHandle();
						count++;
					}
					assertEquals(expectedCount, count - originalCount); // don't include any originally present while counting
    			return null;
    			}
    		finally{
    			// Closing in finally releases the query result even when the assertion throws.
    			result.close();
    		}
			}
		});
	}

	private Timestamp getExpirationTimestamp(
			long expirationTimeDays) {
		// Converts days to milliseconds in long arithmetic, so 999 days gives 86,313,600,000
		// without int overflow; 91 days gives 7,862,400,000.
		long expirationMillis = expirationTimeDays * 24 * 60 * 60 * 1000;
		long expirationTime = System.currentTimeMillis() - expirationMillis;
		Timestamp whenDeleted = new Timestamp(expirationTime);
		return whenDeleted;
	}

	private long getMostRecentDeletionTime(List<DeletedItemHolder> deletedItems) {
		// -1 means no value yet. Every age used is at least 1, so the marker never collides with a
		// real age, and an empty list returns -1. The smallest age is the most recent deletion.
		long mostRecent = -1;
		for (DeletedItemHolder deletedItem : deletedItems) {
			long expiration = deletedItem.expirationTime;
			if (mostRecent == -1) {
				mostRecent = expiration;
			} else {
				if (expiration < mostRecent) {
					mostRecent = expiration;
				}
			}
		}
		return mostRecent;
	}
	private long getLeastRecentDeletionTime(List<DeletedItemHolder> deletedItems) {
		// Same scan as the most-recent search, but keeps the largest age, which is the oldest
		// deletion.
		long leastRecent = -1;
		for (DeletedItemHolder deletedItem : deletedItems) {
			long expiration = deletedItem.expirationTime;
			if (leastRecent == -1) {
				leastRecent = expiration;
			} else {
				if (expiration > leastRecent) {
					leastRecent = expiration;
				}
			}
		}
		return leastRecent;
	}
	private Timestamp getDeletedBeforeMostRecentTimestamp(long mostRecent) {
//		 one day more recent than the most recent deletion, so every test item falls before it
		return getExpirationTimestamp(mostRecent - 1);
	}
	private Timestamp getDeletedBeforeLeastRecentTimestamp(long leastRecent) {
		// One day further back than the oldest deletion, so no test item falls before it; 200 days
		// gives 201 days ago.
		return getExpirationTimestamp(leastRecent + 1);
	}

	// we will use this function to gather the number of items deleted before a certain timestamp
	// then we will subtract
	private int getOriginalNumberOfDeletedItems(final IItemType itemType, final Timestamp deletedBefore) throws TeamRepositoryException {
		// Counts every deleted item of the type before the timestamp by walking the handles inside
		// a transaction; the result is closed in finally even if counting throws.
		return getService(IPrimitiveTransactionService.class).runInTransaction(true, new ITransactionRunnable<Integer>() {
			public Integer run() throws TeamRepositoryException {
				IItemQueryResult result = getRepoItemService().fetchDeletedItems(itemType, null, deletedBefore);
				assertNotNull(result);
				int count = 0;
				try{
					while (result.hasNext())
					{
						result.nextHandle();
						count++;
					}
					return count;
				}
				finally{
					result.close();
				}
			}
		});
	}

	protected IRepositoryItemService getUnlockedItemService() {
		IRepositoryItemService itemService = getService(IUnlockedRepositoryItemService.class);
		return itemService;
	}

	protected IInternalRepositoryItemService getInternalRepositoryItemService() {
		IInternalRepositoryItemService internalItemService = getService(IInternalRepositoryItemService.class);
		return internalItemService;
	}

	private IInternalTransactionService getInternalTransactionService() {
		IInternalTransactionService internalTransactionService = getService(IInternalTransactionService.class);
		return internalTransactionService;
	}

	private IItemCleanupService getItemCleanupService() {
		return getService(IItemCleanupService.class);
	}

	static class UpdateDeletedWhenRow extends AbstractRow {
		/**
		 * Marks the row's states and content as deleted and sets its deletion time. The two ?
		 * placeholders take the timestamp and then the item id, in the order setParameters binds
		 * them.
		 */
		static final String UPDATE_DELETED_WHEN_SQL =
				"UPDATE {REPOSITORY.DELETED_ITEMS} " +
				" SET {STATES_DELETED} = 1, {CONTENT_DELETED} = 1, {DELETED_WHEN} = ?" +
				" WHERE {item_uuid} = ?";
		private final Timestamp deletedWhen;
		private final UUID uuid;

		public UpdateDeletedWhenRow(Timestamp deletedWhen, UUID uuid) {
			super(null);
			this.deletedWhen = deletedWhen;
			this.uuid = uuid;
		}

		public String getSQL() {
			return UPDATE_DELETED_WHEN_SQL;
		}

		public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
			setTimestamp(ps, "whenDeleted", 1, deletedWhen);
			setUUID(ps, "uuid", 2, uuid);
		}

		public void validateResult(int result) throws TeamRepositoryException {
		}

		public boolean needsRewrite() {
			return true;
		}

	}
}
