/*
 * Scheduled task that marks old versions as unreferenced, driven by change events of category
 * ChangeEventForConfigUpdates whose "status" extension is "new". runTask calls runInternalTask,
 * which fetches those events oldest first and passes each to handleUpdate. For one event,
 * handleUpdate reads the configuration and a time window, collects creation times of that
 * configuration's child configurations with type value 1 in the window, and lists its non-current
 * versions created in the window. It splits those versions into chunks of the configured
 * transaction size and marks each chunk in its own transaction, then sets the event to "complete".
 * The isTaskBeingExecutedFromJUnits flag picks the entry point: runTask for scheduled runs, or
 * runFromJunitTask.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

@AwareOfApplicationMigrationMode
public class UnReferencedVersionsUpdater extends AbstractAutoScheduledTask {
	/**
	 * Returned by getTaskId and also used as the prefix of both property keys, so changing it
	 * changes the keys, e.g. "VVCUnReferencedVersionsUpdaterTask.transactionSize".
	 */
	private static final String TASK_ID = "VVCUnReferencedVersionsUpdaterTask";

	// Property defining the transaction size used for updating versions to
	// unreferenced=true
	private static final String TRANSACTION_SIZE = TASK_ID + ".transactionSize";

	// Property defining the maximum number of events the flusher examines when
	// waking up
	private static final String NO_OF_CHANGE_EVENTS_TO_PROCESS = TASK_ID + ".noOfChangeEventsToProcess";

	// Used for controlling cases where we're executing this from junit and not
	// when the server is running in production environments
	private boolean isTaskBeingExecutedFromJUnits = false;

	@Override
	protected void activate() {
		super.activate();
	}

	@Override
	protected void deactivate() {
		super.deactivate();
	}

	private final Logger LOGGER = Logger.getLogger(UnReferencedVersionsUpdater.class);

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	/**
	 * Scheduled entry point; does nothing while the flag is set.
	 */
	@Override
	protected void runTask() throws TeamRepositoryException {
		if (isTaskBeingExecutedFromJUnits) {
			return;
		}
		runInternalTask();
	}

	private void runInternalTask() throws TeamRepositoryException {

		// Log the start time
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder(TASK_ID + " has started at:")).append(new Timestamp(System.currentTimeMillis())).toString());
		}

		// Look for changes
		List<IChangeEvent> updates = getAllChangeEventsToProcess();
		// Events are handled in the order the query returns them, which is ascending event time.
		if (updates != null && !updates.isEmpty()) {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug((new StringBuilder(TASK_ID + "::Change events received: ")).append(updates.size()).toString());
			}

			// Start the actual processing
			long start = System.currentTimeMillis();

			// Iterate over all the updates
			for (IChangeEvent update : updates) {
				// The first failing event stops the loop and the exception is rethrown. Earlier
				// events are already marked complete, while this one and later ones stay "new" and
				// are picked up again on the next run.
				try {
					handleUpdate(update);
				} catch (TeamRepositoryException e) {
					LOGGER.error((new StringBuilder("UnReferencedVersionsUpdater::Failed update job:")).append(update.getStringExtension("configurationId")).toString(), e);
					throw e;
				}
			}
			// Holds the elapsed duration in milliseconds, not an end time.
			long end = System.currentTimeMillis() - start;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug((new StringBuilder(TASK_ID + "::Time to process the change events (millisecs): ")).append(end).toString());
			}
		}
	}

	/**
	 * Runs the same processing as a scheduled run, but only while the flag is set.
	 */
	public void runFromJunitTask() throws TeamRepositoryException {
		if (isTaskBeingExecutedFromJUnits) {
			runInternalTask();
		}
	}

	private IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}

	private IServerQueryService getServerQueryService() {
		return getService(IServerQueryService.class);
	}

	private ITransactionService getTransactionService() {
		return getService(ITransactionService.class);
	}

	private IChangeEventService getChangeEventService() {
		return getService(IChangeEventService.class);
	}

	/**
	 * Query arguments bind in filter order: the configuration handle as parent, 1 as the type,
	 * then the inclusive start and end of the window. Results are keyed by the id string in column
	 * 0, so a repeated id overwrites the earlier time.
	 */
	private void computeBaselineCreationTimes(IConfigurationHandle configHandle, Timestamp startingTime, Timestamp endingTime, Map<String, Timestamp> baselineCreationTimes)
			throws TeamRepositoryException {
		// Get the creation times of the child configurations of type 1 in the
		// interval and add them to the map
		IDataQueryResult queryResult = getServerQueryService().queryData(getDataQueryBaselineBetweenTimes(),
				new Object[] { configHandle, 1, startingTime, endingTime });
		try {
			while (queryResult.hasNext()) {
				IDataRow row = queryResult.nextDataRow();
				baselineCreationTimes.put(row.getString(0), row.getTimestamp(1));
			}
		} finally {
			queryResult.close();
		}
	}

	/**
	 * Returns at most the number of events set by the noOfChangeEventsToProcess property. It
	 * returns an empty list, never null, when nothing matches.
	 */
	public List<IChangeEvent> getAllChangeEventsToProcess() throws TeamRepositoryException {
		// ------------------------------------------------
		// Query entries in the ChangeEvent table
		// ------------------------------------------------
		// Get all the "new" jobs and run queries for them
		ArrayList<IChangeEventHandle> eventHandles = new ArrayList<IChangeEventHandle>(1);
		int noOfChangeEventsToProcess = getIntegerConfigProperty(NO_OF_CHANGE_EVENTS_TO_PROCESS);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder(TASK_ID + "::The maximum number of change events to process is : ")).append(noOfChangeEventsToProcess).toString());
		}

		// The three arguments bind to the event category, then the key "status" and the value
		// "new" of the string-extension filter.
		IItemQueryResult queryResult = getServerQueryService().queryItems(getItemQueryNewChangeEvents(noOfChangeEventsToProcess),
				new Object[] { "com.ibm.team.repository.service.internal.vvc.ChangeEventForConfigUpdates", "status", "new" });
		try {
			while (queryResult.hasNext()) {
				eventHandles.add((IChangeEventHandle) queryResult.nextHandle());
			}
		} finally {
			queryResult.close();
		}

		// Create the list of updates we are going to process
		ArrayList<IChangeEvent> events = new ArrayList<IChangeEvent>(1);
		// Returning early avoids calling fetchItems with an empty handle array.
		if (eventHandles.isEmpty()) {
			return events;
		}

		// The items are fetched COMPLETE so that handleUpdate can read their string extensions.
		IItem[] allEvents = getRepositoryItemService().fetchItems(eventHandles.toArray(new IChangeEventHandle[eventHandles.size()]), IRepositoryItemService.COMPLETE);
		IItem[] items = allEvents;
		int length = items.length;
		for (int i = 0; i < length; i++) {
			IItem nextEvent = items[i];
			events.add((IChangeEvent) nextEvent);
		}

		return events;
	}

	/**
	 * Appends to the caller's list the handles of non-current versions of the configuration whose
	 * creation time lies in the inclusive window.
	 */
	private void computeVersionHandlesToConsider(IConfigurationHandle configHandle, Timestamp startingTime, Timestamp endingTime, List<IItemHandle> versionsToConsider)
			throws TeamRepositoryException {
		// Get all the "old" versions within the interval provided
		// corresponding to the stream we are interested in
		IItemQueryResult queryResult = getServerQueryService().queryItems(getItemQueryOldVersionsInSpecifiedInterval(), new Object[] { configHandle, startingTime, endingTime });
		try {
			while (queryResult.hasNext()) {
				versionsToConsider.add(queryResult.nextHandle());
			}
		} finally {
			queryResult.close();
		}
	}

	/**
	 * Every fetched version is first added, and is then removed if any baseline time is after its
	 * creation time. Example: for a version created at 10:00, baselines at 09:00 and 11:00 keep it
	 * out because 11:00 is after 10:00. A baseline at 09:00 alone leaves it in. With no baselines,
	 * every version in the chunk is kept for update.
	 */
	private void computeVersionsToUpdate(IItemHandle[] allVersionHandles, Map<String, Timestamp> baselineCreationTimes, Set<Version> versionsToUpdate) throws TeamRepositoryException {
		ArrayList<Version> versionsToNotUpdate = new ArrayList<Version>(1);

		IItem[] allVersions = getRepositoryItemService().fetchItems(allVersionHandles, IRepositoryItemService.COMPLETE);
		IItem[] items = allVersions;
		int length = items.length;

	// A version created before any of the baselines is kept as referenced
	labelOuter:
		for (int i = 0; i < length; i++) {
			IItem versionItem = items[i];
			Version version = (Version) versionItem;
			versionsToUpdate.add(version);
			if (!baselineCreationTimes.isEmpty()) {
				Timestamp oldVersionTimeStamp = version.getCreationTime();

				for (Iterator iterator = baselineCreationTimes.values().iterator(); iterator.hasNext();) {
					Timestamp baselineTime = (Timestamp) iterator.next();
					if (baselineTime.after(oldVersionTimeStamp)) {
						versionsToNotUpdate.add(version);
						continue labelOuter;
					}
				}
			}
		}
		// Removal happens after the loop, so a version goes into versionsToUpdate only if no
		// baseline postdates it.
		versionsToUpdate.removeAll(versionsToNotUpdate);
	}

	/**
	 * Returns subList views backed by originalList, so that list must not be structurally changed
	 * while the chunks are in use. Example: with 7 handles and transactionSize 3, the chunks cover
	 * [0,3), [3,6) and [6,7).
	 */
	private List<List<IItemHandle>> calculateChunks(List<IItemHandle> originalList, int transactionSize) {

		List<List<IItemHandle>> chunks = new LinkedList<List<IItemHandle>>();
		for (int i = 0; i < originalList.size(); i += transactionSize) {
			chunks.add(originalList.subList(i, i + Math.min(transactionSize, originalList.size() - i)));
		}

		return chunks;
	}

	/**
	 * Writes the whole set inside one transaction. A version that is already unreferenced is not
	 * saved again, so running the same window twice writes nothing new.
	 */
	private void updateVersions(final IChangeEvent update, final Set<Version> versionsToUpdate) throws TeamRepositoryException {
		// For each partition, process the list of versions and update their
		// unreferenced property if necessary.
		if (!versionsToUpdate.isEmpty()) {
			getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {

				@Override
				public Void run() throws TeamRepositoryException {
					for (Iterator iterator = versionsToUpdate.iterator(); iterator.hasNext();) {
						Version oldVersion = (Version) iterator.next();

						// The flag is set on the working copy, and that copy is what saveItemInTxn
						// stores.
						oldVersion = (Version) oldVersion.getWorkingCopy();

						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug((new StringBuilder("Updating Unreferenced property for version:")).append(update.getStringExtension("configurationId")).append("::Version URL:")
									.append(oldVersion.getVersion()).toString());
						}
						// save with the isUnreferenced property after checking
						// if it is not already set.
						if (!oldVersion.isUnreferenced()) {
							oldVersion.setUnreferenced(true);
							getRepositoryItemService().saveItemInTxn(oldVersion);
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug((new StringBuilder("Successfully updated Unreferenced property for version:")).append(update.getStringExtension("configurationId")).append("::Version URL:")
										.append(oldVersion.getVersion()).toString());
							}
						} else {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug((new StringBuilder("Unreferenced property already up to date for version:")).append(update.getStringExtension("configurationId")).append("::Version URL:")
										.append(oldVersion.getVersion()).toString());
							}
						}
					}
					return null;
				}
			});
		}
	}

	/**
	 * Timestamp.valueOf needs the JDBC form yyyy-mm-dd hh:mm:ss[.f...]. A missing or malformed
	 * extension throws IllegalArgumentException, which is not a TeamRepositoryException, so the
	 * catch in runInternalTask neither logs nor handles it.
	 */
	private void handleUpdate(IChangeEvent update) throws TeamRepositoryException {

		String configuration = update.getStringExtension("configurationId");
		String oldVersionStartingTimeAsString = update.getStringExtension("oldVersionStartingTime");
		String oldVersionEndingTimeAsString = update.getStringExtension("oldVersionEndingTime");
		// The event's item is the configuration; it is cast to IConfigurationHandle for both
		// queries below.
		IItemHandle configurationHandle = update.getItem();

		Timestamp oldVersionStartingTime = Timestamp.valueOf(oldVersionStartingTimeAsString);
		Timestamp oldVersionEndingTime = Timestamp.valueOf(oldVersionEndingTimeAsString);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder("Processing update job:")).append(configuration).append("::Start Time:").append(oldVersionStartingTime).append("::End Time:")
					.append(oldVersionEndingTime).toString());
		}

		// The transaction size is read once per event, so a property change takes effect from the
		// next event.
		int tranSize = getIntegerConfigProperty(TRANSACTION_SIZE);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder("VVCUnReferencedVersionsUpdaterTask::The transaction size for each event is : ")).append(tranSize).toString());
		}

		// Get all the baselines to be considered in our calculations
		Map<String, Timestamp> baselineCreationTimes = new HashMap<String, Timestamp>();
		// Baseline times are collected once and reused for every partition of this event.
		computeBaselineCreationTimes((IConfigurationHandle) configurationHandle, oldVersionStartingTime, oldVersionEndingTime, baselineCreationTimes);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder("Number of baselines being considered is:")).append(baselineCreationTimes.size()).toString());
		}

		// Get all the versions this update covers
		List<IItemHandle> versionsToConsider = new ArrayList<IItemHandle>(1);
		computeVersionHandlesToConsider((IConfigurationHandle) configurationHandle, oldVersionStartingTime, oldVersionEndingTime, versionsToConsider);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder("Number of versions considered for garbage collection is: ")).append(versionsToConsider.size()).toString());
		}

		// Divide the actual processing into partitions based on tranSize
		List<List<IItemHandle>> partitions = calculateChunks(versionsToConsider, tranSize);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder("Number of partitions for the update list is: ")).append(partitions.size()).toString());
		}

		// For each partition, process the list of versions and update their
		// unreferenced
		// property if necessary

		for (List<IItemHandle> handles : partitions) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug((new StringBuilder("Number of version handles in partition is: ")).append(handles.size()).toString());
			}

			// A fresh set is used for each partition, so updates never carry over from one chunk
			// to the next.
			Set<Version> versionsToUpdate = new HashSet<Version>(1);
			computeVersionsToUpdate(handles.toArray(new IItemHandle[handles.size()]), baselineCreationTimes, versionsToUpdate);

			if (LOGGER.isDebugEnabled()) {
				for (Version temp : versionsToUpdate) {
					LOGGER.debug((new StringBuilder("Version being updated is: ")).append(temp.getVersion()).toString());
				}
			}

			updateVersions(update, versionsToUpdate);

		}

		// Mark this change event as processed
		IChangeEvent eventUpdate = (IChangeEvent) update.getWorkingCopy();
		eventUpdate.setStringExtension("status", "complete");
		eventUpdate.setExpiration(new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(eventUpdate);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug((new StringBuilder("Change Event ")).append(update.getItemId().getUuidValue()).append(" has been marked as complete and ready for garbage collection").toString());
			LOGGER.debug((new StringBuilder("Successfully processed update job:")).append(configuration).toString());
		}
	}

	/**
	 * Filters on parent, type, creationTime >= start and creationTime <= end, in that order, which
	 * matches the argument array in computeBaselineCreationTimes. It selects id and creationTime,
	 * which are read back as columns 0 and 1.
	 */
	private IDataQuery getDataQueryBaselineBetweenTimes() {

		BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		query.filter(model.parent()._eq(query.newItemHandleArg())._and(model.type()._eq(query.newEnumArg()))._and(model.creationTime()._gtOrEq(query.newDateTimeArg()))
				._and(model.creationTime()._ltOrEq(query.newDateTimeArg())));

		query.select(new ISelectionElement[] { model.id(), model.creationTime() });
		return query;
	}

	/**
	 * Arguments bind as configuration, start and end; only versions whose current flag is false
	 * qualify, and both ends of the window are inclusive.
	 */
	private IItemQuery getItemQueryOldVersionsInSpecifiedInterval() {

		BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(model.configuration()._eq(query.newItemHandleArg())._and(model.current()._isFalse())._and(model.creationTime()._gtOrEq(query.newDateTimeArg()))
				._and(model.creationTime()._ltOrEq(query.newDateTimeArg())));

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Using query: " + query.toString());
		}
		return query;
	}

	/**
	 * Builds a query that takes three string arguments: the category, then the key and value
	 * matched against the event's string extensions. Results are limited to the given count and
	 * ordered oldest first.
	 */
	private IItemQuery getItemQueryNewChangeEvents(int noOfChangeEventsToProcess) {

		BaseChangeEventQueryModel.ChangeEventQueryModel changeModel = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery changeQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(changeModel);
		changeQuery.setResultLimit(noOfChangeEventsToProcess);

		IPredicate changeEventCategoryFilter = changeModel.eventCategory()._eq(changeQuery.newStringArg());
		BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel extensionsModel = changeModel.stringExtensions();
		IPredicate changeEventStatusFilter = extensionsModel._eqKeyValue(changeQuery.newStringArg(), changeQuery.newStringArg());

		changeQuery.filter(changeEventCategoryFilter._and(changeEventStatusFilter));
		changeQuery.orderByAsc(changeModel.eventTime());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Using query: " + changeQuery.toString());
		}

		return changeQuery;
	}

	/**
	 * Sets the flag that chooses between runTask and runFromJunitTask as the working entry point.
	 */
	public void enableOrDisableExecutionFromJunit(boolean isTaskBeingExecutedFromJUnitTest) {
		isTaskBeingExecutedFromJUnits = isTaskBeingExecutedFromJUnitTest;
	}
}
