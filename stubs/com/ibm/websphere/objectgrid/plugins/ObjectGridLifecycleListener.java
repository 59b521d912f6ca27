// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.plugins;

import com.ibm.websphere.objectgrid.ObjectGrid;

/**
 * Told when a grid that it is configured on changes state.
 */
public interface ObjectGridLifecycleListener {

	void objectGridStateChanged(LifecycleEvent event) throws LifecycleFailedException;

	/** The states of a grid. */
	enum State {
		INITIALIZING, ONLINE, OFFLINE, DESTROYED
	}

	/** A grid's change of state. */
	final class LifecycleEvent {
		private final ObjectGrid objectGrid;
		private final State state;

		public LifecycleEvent(ObjectGrid objectGrid, State state) {
			this.objectGrid = objectGrid;
			this.state = state;
		}

		public ObjectGrid getObjectGrid() {
			return objectGrid;
		}

		public State getState() {
			return state;
		}

		@Override
		public String toString() {
			return "LifecycleEvent[" + objectGrid.getName() + ", " + state + "]";
		}
	}
}
