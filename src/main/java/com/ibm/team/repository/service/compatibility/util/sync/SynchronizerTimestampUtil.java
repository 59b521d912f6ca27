package com.ibm.team.repository.service.compatibility.util.sync;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one timestamp per category as a change event; helper does all storage.
 */
public class SynchronizerTimestampUtil {
	//the synchronization time stamps are stored as IChangeEvent items.
	//To make sure we can read all the timestamp items, we can have at most
	//this many timestamps queued at any time. (We really only use one at any
	//time, so this should be more than enough.)
	private static final int CHANGE_EVENT_QUERY_MAX_RESULTS=1000;
	//force the time stamp to live really long by giving it an expiration date far in the future
	private static final Timestamp NEVER_EXPIRE_TIMESTAMP = new Timestamp(5000000000000L); 

	/* time stamp is only updated if it is newer than what is currently stored */
	public boolean setLastUpdated(Timestamp lastUpdated, String category, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		changeEvent.setCategory(category);
		changeEvent.setTime(lastUpdated);
		changeEvent.setContextId(IContext.PUBLIC);
		changeEvent.setExpiration(NEVER_EXPIRE_TIMESTAMP);
		helper.saveChangeEvent(changeEvent);
		
		//the saveChangeEvent method doesn't tell us whether it over-wrote what was already there.
		//We are lucky that our semantics mean we care more about if the time is the same as us.
		//because if it isn't, then someone _else_ wrote it.
		IChangeEvent dbLastUpdated = getLastUpdatedEvent(category, helper); //this will also do cleanup
		// Null only when the query finds no event for this category right after our save.
		if(dbLastUpdated == null){
			return true;
		}
		// True when the surviving event is not later than lastUpdated; a later stored time means
		// another writer saved a newer one, so false.
		if(dbLastUpdated.getTime().equals(lastUpdated) || dbLastUpdated.getTime().before(lastUpdated)){
			return true;
		}
		return false;
	}
	
	/**
	 * Reading also deletes every event in the category but the newest, so even getLastUpdated
	 * writes to the repository.
	 */
	public IChangeEvent getLastUpdatedEvent(String category, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		List<IChangeEvent> syncEvents = getAllChangeEvents(category, helper);
		if (syncEvents.size() == 0) { // no events
			return null;
		}
		return findMostRecentAndRemoveOthers(syncEvents, helper);
	}

	public Timestamp getLastUpdated(String category, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		IChangeEvent mostRecent = getLastUpdatedEvent(category, helper);
		if (mostRecent == null) {
			// Timestamp(0) stands for no stored time, so any real timestamp compares as newer.
			return new Timestamp(0);
		}
		return mostRecent.getTime();
	}
	
	/** convenience method for finding if ANY events exist at all
	 * @param category
	 * @return true if at least one event exists, false otherwise
	 * @throws TeamRepositoryException
	 */
	public boolean doAnyEventsExist(String category, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		List<IChangeEvent> syncEvents = getAllChangeEvents(category, helper);
		if (syncEvents.isEmpty()) {
			return false;
		} else {
			return true;
		}

	}
	
	/** removes all events with the matching category.  Useful for resetting/clearing the stored timestamps
	 * 
	 * @param category
	 * @throws TeamRepositoryException
	 */
	public void clearAllTimestamps(String category, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		List<IChangeEvent> syncEvents = getAllChangeEvents(category, helper);
		//if there are none, simply exit
		if (syncEvents == null) {
			return;
		}
		
		//otherwise iterate through the list and destroy all change events
		for (IChangeEvent syncEvent : syncEvents) {
			removeEvent(syncEvent, helper);
		}
		
	}


	/** query for all the sync events with a particular category.  *should* 
	 *  only be called by clearAllTimestamps, getLastUpdatedEvent (or classes extending this)
	 * @param category
	 * @return list containing each ChangeEvent
	 * @throws TeamRepositoryException
	 */
	private List<IChangeEvent> getAllChangeEvents(String category, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		List<String> categoriesList = new ArrayList<String>();
		categoriesList.add(category);
		// At most CHANGE_EVENT_QUERY_MAX_RESULTS events come back, so events beyond that cap are
		// neither seen nor cleaned up in this pass.
		return helper.findChangeEventsByQuery(categoriesList, CHANGE_EVENT_QUERY_MAX_RESULTS);
	}

	private IChangeEvent findMostRecentAndRemoveOthers(List<IChangeEvent> syncEvents, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		//find the most recent one
		IChangeEvent mostRecent = syncEvents.get(0);
		// The list must be non-empty; getLastUpdatedEvent checks its size before calling here.
		for (IChangeEvent syncEvent : syncEvents.subList(1, syncEvents.size())) {
			// Strict after() keeps the first of equal times in list order; the other equal-time
			// events are then deleted.
			if (syncEvent.getTime().after(mostRecent.getTime())) {
				mostRecent = syncEvent;
			}
		}
		
		//clean up the other events
		for (IChangeEvent syncEvent : syncEvents) {
			if (!syncEvent.equals(mostRecent)) {
				removeEvent(syncEvent, helper);
			}
		}
		return mostRecent;
	}

	private void removeEvent(IChangeEvent oldEvent, ITimestampSynchronizerHelper helper) throws TeamRepositoryException {
		try{
			helper.deleteChangeEvent(oldEvent);
		}catch(ItemNotFoundException e){
			//we already deleted, fine
		}		
	}
		
	public interface ITimestampSynchronizerHelper {
		public abstract void saveChangeEvent(IChangeEvent changeEvent)
				throws TeamRepositoryException;

		public abstract List<IChangeEvent> findChangeEventsByQuery(
				List<String> categoriesList, int maxResults) throws TeamRepositoryException;

		public abstract void deleteChangeEvent(IChangeEvent changeEvent)
				throws TeamRepositoryException;
	
	}
}
