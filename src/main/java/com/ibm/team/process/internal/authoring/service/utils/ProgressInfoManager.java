package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService.IDistributedMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks progress per operation id. Percentages and messages are kept in the given distributed
 * maps. Start times are kept only in this manager.
 */
public class ProgressInfoManager {

	private IDistributedMap<String, Integer> percentages;
	private IDistributedMap<String, String> messages;
	//This map is only used in the manager (not in any of the ProgressInfo objects),
	//so there is no need for a distributed map
	private Map<String, Long> startTimes;
	
	public ProgressInfoManager(IDistributedMap<String, Integer> percentages, IDistributedMap<String, String> messages){
		this.percentages = percentages;
		this.messages = messages;
		startTimes = new HashMap<String, Long>();
	}
	
	/**
	 * Caches the last message and percentage it read or wrote. The setters pass these cached
	 * values to replace as the expected current value.
	 */
	private class ProgressInfo implements IProgressInfo {

		private String operationId;
		private String message;
		private int percentage;
		
		private ProgressInfo(String operationId, String taskName) throws TeamRepositoryException {
			this.operationId = operationId;
			startTask(taskName);
		}
		
		public ProgressInfo(String operationId) {
			this.operationId = operationId;
		}

		@Override
		public void startTask(String taskName) throws TeamRepositoryException {
			message = taskName;
			String currentMessage = messages.get(operationId);
			if (currentMessage == null){
				messages.putIfAbsent(operationId, taskName);
			} else {
				messages.replace(operationId, currentMessage, message); 
			}
			percentage = 0;
			Integer currentPercentage = percentages.get(operationId);
			if (currentPercentage == null){
				percentages.putIfAbsent(operationId, percentage);
			} else {
				percentages.replace(operationId, currentPercentage, percentage); 
			}
			startTimes.put(operationId, System.currentTimeMillis());
		}

		@Override
		public int getPercentage() throws TeamRepositoryException {
			// Refreshes the cached percentage that setPercentage passes to replace as the old
			// value.
			percentage = percentages.get(operationId);
			return percentage;
		}

		@Override
		public String getMessage() throws TeamRepositoryException {
			message = messages.get(operationId);
			return message;
		}
		
		@Override
		public void setMessage(String newMessage) throws TeamRepositoryException {
			// The expected old value is the cached message from startTask, getMessage or the
			// constructor.
			messages.replace(operationId, message, newMessage);
		}

		@Override
		public void setPercentage(int newPercentage) throws TeamRepositoryException {
			percentages.replace(operationId, percentage, newPercentage);
		}

		@Override
		public void dispose() throws TeamRepositoryException {
			percentages.remove(operationId);
			messages.remove(operationId);
			startTimes.remove(operationId);
		}

		@Override
		public String getOperationId(){
			return operationId;
		}
	}
	
	public IProgressInfo createProgressInfo(String operationId, String taskName) throws TeamRepositoryException {
		return new ProgressInfo(operationId, taskName);
	}
	
	public Map<String, Long> getOperationIdToStartTimeMap(){
		//Return a copy so callers cannot modify the internal map
		return new HashMap<String, Long>(startTimes);
	}
	
	
	public void setPercentages(IDistributedMap<String, Integer> percentages) {
		this.percentages = percentages;
	}

	public IDistributedMap<String, Integer> getPercentages() {
		return percentages;
	}

	public void setMessages(IDistributedMap<String, String> messages) {
		this.messages = messages;
	}

	public IDistributedMap<String, String> getMessages() {
		return messages;
	}
	
	public void removeOperations(Collection<String> operationIDs) throws TeamRepositoryException{
		for (String operationId: operationIDs){
			percentages.remove(operationId);
			messages.remove(operationId);
			startTimes.remove(operationId);
		}
	}
	
	/**
	 * Returns null when no percentage entry exists, i.e. the id is unknown or the operation was
	 * disposed.
	 */
	public IProgressInfo getProgressInfo(String operationId) throws TeamRepositoryException{
		if (percentages.get(operationId) != null){
			return new ProgressInfo(operationId);
		}
		return null;
	}
	
	/**
	 * A missing percentage entry is what marks an operation finished.
	 */
	public boolean operationFinished(String operationId) throws TeamRepositoryException{
		//We use IProgressinfo#dispose() to remove entries
		if (percentages.get(operationId) == null){
			return true;
		}
		return false;
	}
	
	/**
	 * Remove finished operations from the distributed map. If a corresponding entry from the local 
	 * map indicates that the operation started longer ago than the maxAge given, the operation is 
	 * removed as well. If the entry was concurrently disposed while the method was running, then the 
	 * entry might be left in the distributed map.
	 * @param maxAge in milliseconds
	 * @throws TeamRepositoryException
	 */
	public void removeExpiredDistributedMapEntries(long maxAge) throws TeamRepositoryException{
		// Iterates over a copy, so startTimes can be changed inside the loop.
		for (Map.Entry<String, Long> entry: getOperationIdToStartTimeMap().entrySet()){
			String operationId = entry.getKey();
			// Finished operations already lack a percentage, so only the message and start time
			// remain to clear.
			if (operationFinished(operationId)){
				messages.remove(operationId);
				startTimes.remove(operationId);
			} else if (System.currentTimeMillis() - entry.getValue() > maxAge){
				percentages.remove(operationId);
				messages.remove(operationId);
				startTimes.remove(operationId);
			}
		}
	}
}
