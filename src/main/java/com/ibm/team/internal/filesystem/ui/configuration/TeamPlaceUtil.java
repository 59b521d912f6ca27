package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.Iterator;
import java.util.List;

/**
 *
 * Utilities for the teamPlace objects
 *
 */
public class TeamPlaceUtil {

	
	/**
	 * DeliverAdapater.  Pipes notifications from the repository into HistoryListeners.
	 *
	 */
	private static class DeliverAdapter implements IListener {

		private HistoryListener listener;

		/**
		 * @param changeListener
		 */
		public DeliverAdapter(HistoryListener changeListener) {
			listener = changeListener;
		}
	


		
		/* (non-Javadoc)
		 * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
		 */
		public void handleEvents(List events) {
			boolean removed = false;
			Iterator iter = events.iterator();
			while(iter.hasNext()){
				IEvent event = (IEvent)iter.next();
				// A single discard anywhere in the batch calls for a full refresh. Otherwise the
				// whole batch is reported as new change sets.
				if (event.getEventType() == "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet"){ //$NON-NLS-1$
					removed = true;
					break;
				}
			}
			
			// Exactly one callback is made per batch; an empty batch reports newChangeSets.
			if (removed)
				listener.historyChanged();
			else
				listener.newChangeSets();
		}



		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object obj) {
			// Equality and hashCode follow the wrapped listener, so the fresh adapter made in
			// removeHistoryListener matches the one registered here.
			if (obj instanceof DeliverAdapter){
				DeliverAdapter adapter = (DeliverAdapter)obj;
				return adapter.listener.equals(listener);
			}
			return false;
		}



		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return listener.hashCode();
		}
	}
	

	/**
	 * Adds a history listener to an IWorkspaceConnection
	 * @param teamPlace
	 * @param changeListener
	 */
	public static void addHistoryListener(IWorkspaceConnection teamPlace, HistoryListener changeListener){
		DeliverAdapter toAdd = new DeliverAdapter(changeListener);
		// The same adapter is registered for three event types, and removeHistoryListener must
		// remove all three.
		teamPlace.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", toAdd); //$NON-NLS-1$
		teamPlace.addGenericListener("com.ibm.team.scm.Commit", toAdd); //$NON-NLS-1$
		teamPlace.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", toAdd); //$NON-NLS-1$
	}
	

	/**
	 * Removes a history listener from an IWorkspaceConnection
	 * @param teamPlace
	 * @param changeListener
	 */
	public static void removeHistoryListener(IWorkspaceConnection teamPlace, HistoryListener changeListener){
		DeliverAdapter toRemove = new DeliverAdapter(changeListener);
		teamPlace.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", toRemove); //$NON-NLS-1$
		teamPlace.removeGenericListener("com.ibm.team.scm.Commit", toRemove); //$NON-NLS-1$
		teamPlace.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", toRemove); //$NON-NLS-1$
	}
}
