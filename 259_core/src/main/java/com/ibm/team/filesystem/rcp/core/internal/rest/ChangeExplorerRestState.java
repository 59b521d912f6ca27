package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows for maintaining state used by the ChangeExplorer.
 */
public class ChangeExplorerRestState {
	
	/**
	 * A cache used to store the the inputs.
	 */
	private static Map<UUID, ChangeExplorerState> inputs = new HashMap<UUID,ChangeExplorerState>();

	/**
	 * Created a new state for the specified repository and adds to this state manager for later reference.
	 * 
	 * @param repo
	 *            The repository this state is associated to.
	 * @param comparisonName
	 *            The name of the previous/compared snapshot.
	 * @param comparison
	 *            The {@link SnapshotSyncReport} to display in the change explorer.
	 * @return The newly created state.
	 */
	public static ChangeExplorerState createState(ITeamRepository repo, String comparisonName, SnapshotSyncReport comparison){
		// A fresh UUID per state keeps keys unique, so put never replaces an existing state.
		UUID newUUID = UUID.generate();
		ChangeExplorerState result = new ChangeExplorerState(newUUID,repo,comparisonName,comparison);
		// The static map is shared between threads; every access locks on the map itself.
		synchronized (inputs) {
			inputs.put(newUUID, result);
		}
		return result;
	}
	
	/**
	 * Deallocate's the associated state with the {@link UUID}.
	 * 
	 * @param uuid
	 *            The {@link UUID} to deallocate.
	 */
	public static void deallocateState(UUID uuid){
		synchronized (inputs) {
			// States stay in the map until removed here; removing an unknown UUID does nothing.
			inputs.remove(uuid);
		}
	}

	/**
	 * Retrieves the state associated with the {@link UUID}. If no state is found null will be
	 * returned.
	 * 
	 * @param uuid
	 *            The {@link UUID} to retrieve the state for.
	 * @return The associated state or null if none available.
	 */
	public static ChangeExplorerState getState(UUID uuid) {
		synchronized (inputs) {
			return inputs.get(uuid);
		}
	}
	
	/**
	 * Data container for an allocated comparison state.
	 */
	public final static class ChangeExplorerState {
		/**
		 * Fields are set only by the private constructor, so a state does not change after
		 * createState.
		 */
		private ITeamRepository repo;
		private SnapshotSyncReport syncReport;
		private String inputName;
		private UUID id;
		
		/**
		 * @param id
		 *            The id of this state.
		 * @param repo
		 *            The repository associated with the state.
		 * @param inputName
		 *            The name of the input, representing the comparison state that we are
		 *            comparing against.
		 * @param syncReport
		 *            The sync report to render.
		 */
		private ChangeExplorerState(UUID id, ITeamRepository repo, String inputName, SnapshotSyncReport syncReport) {
			this.repo = repo;
			this.inputName = inputName;
			this.syncReport = syncReport;
			this.id = id;
		}
		
		/**
		 * Returns the {@link UUID} representing this instance.
		 * 
		 * @return the {@link UUID} that represents this instance.
		 */
		public UUID getId(){
			return id;
		}
		
		/**
		 * Returns the name representing the comparison state.
		 * 
		 * @return The name representing the comparison state.
		 */
		public String getInputName(){
			return inputName;
		}
		
		/**
		 * Returns a reference to the snapshot sync report that is to be displayed.
		 * 
		 * @return The snapshot sync report to be displayed.
		 */
		public SnapshotSyncReport getSyncReport(){
			return syncReport;
		}
		
		/**
		 * Returns the {@link ITeamRepository} that this state is associated to.
		 * 
		 * @return The {@link ITeamRepository} this state is associated to.
		 */
		public ITeamRepository getRepository(){
			return repo;
		}
	}

}
