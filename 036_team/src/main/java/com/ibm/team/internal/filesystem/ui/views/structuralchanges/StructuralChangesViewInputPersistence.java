/*
 * Writes and reads the memento form of the two structural-changes view inputs, keyed by the string
 * constants below; loadState picks which input to rebuild by comparing the factory ID with the
 * input class names.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMemento;

/**
 * Helper class for saving and restoring input for the
 * StructuralChangesView.
 */
public class StructuralChangesViewInputPersistence {
	
	public static final String CHANGE_SET_LIST_ID = "changesets";
	public static final String SNAPSHOT_ID = "context";
	public static final String OUTGOING_ID = "outgoing";
	public static final String INCOMING_ID = "incoming";

	/**
	 * A null factoryID throws NullPointerException, and an ID matching neither input class yields
	 * null. The keys read here must match those written by the saveState overloads.
	 */
	public static Object loadState(IMemento memento, String factoryID) throws CoreException {
		if (factoryID.equals(ChangeSetInput.class.getName())) {
			SnapshotId shapshotId = MementoUtil.loadRequiredChild(memento, SNAPSHOT_ID, SnapshotId.class);
			List changeSets = MementoUtil.loadList(memento, CHANGE_SET_LIST_ID, ItemId.class);
			return new ChangeSetInput(shapshotId, changeSets);
		}
		if (factoryID.equals(SnapshotCompareInput.class.getName())) {
			SnapshotId outgoing = MementoUtil.loadRequiredChild(memento, OUTGOING_ID, SnapshotId.class);
			SnapshotId incoming = MementoUtil.loadRequiredChild(memento, INCOMING_ID, SnapshotId.class);
			return SnapshotCompareInput.create(outgoing, incoming);
		}
		return null;
	}

	/**
	 * Stores input.getIncoming() under SNAPSHOT_ID, which loadState reads back as the snapshot
	 * passed to the ChangeSetInput constructor.
	 */
	public static String saveState(ChangeSetInput input, IMemento memento) {
		MementoUtil.saveChild(memento, SNAPSHOT_ID, input.getIncoming());
		MementoUtil.saveList(memento, CHANGE_SET_LIST_ID, input.getChangeSets());
		return null;
	}

	/**
	 * Writes both snapshots under separate keys so that loadState can rebuild the pair in the same
	 * outgoing, incoming order.
	 */
	public static String saveState(SnapshotCompareInput input, IMemento memento) {
		MementoUtil.saveChild(memento, OUTGOING_ID, input.getOutgoing());
		MementoUtil.saveChild(memento, INCOMING_ID, input.getIncoming());
		return null;
	}
}
