package com.ibm.team.scm.service.internal.db.metadata.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * A history graph node names its change set by a handle: with the state of the change set while it
 * is open, without once it is closed.
 */
public class HistoryGraphNodeTest {

	@Test
	public void theNodeHandsOnItsChangeSetWithItsState() {
		UUID changeSet = UUID.generate();
		UUID state = UUID.generate();
		IChangeSetHandle open = new HistoryGraphNode(UUID.generate(), "h1", changeSet, state, null, 0).getChangeSetHandle(); //$NON-NLS-1$
		IChangeSetHandle closed = new HistoryGraphNode(UUID.generate(), "h2", changeSet, null, "h1", 1).getChangeSetHandle(); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(IChangeSet.ITEM_TYPE, open.getItemType());
		assertEquals(changeSet, open.getItemId());
		assertEquals(state, open.getStateId());
		assertEquals(changeSet, closed.getItemId());
		assertNull(closed.getStateId());
	}
}
