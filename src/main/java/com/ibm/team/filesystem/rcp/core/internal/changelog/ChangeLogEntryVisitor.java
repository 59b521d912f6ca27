package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.repository.common.json.JSONObject;

public class ChangeLogEntryVisitor {

	/**
	 * Entering an item. If this returns false the item's children are not
	 * walked and {@link #exit(ChangeLogEntryDTO)} is not called for it.
	 * 
	 * @param item
	 * @return whether to walk into the item
	 */
	public boolean enter(ChangeLogEntryDTO item) {
		return true;
	}

	/**
	 * Visit a child that is of type {@link ChangeLogEntryDTO}.
	 * 
	 * @param parent
	 * @param child
	 */
	public void visitChild(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {

	}

	/**
	 * Visit a child that is of type {@link JSONObject}
	 * 
	 * @param parent
	 * @param child
	 * @param jObj
	 */
	public void visitChild(ChangeLogEntryDTO parent, ChangeLogEntryDTO child, JSONObject jObj) {

	}

	/**
	 * Exiting an item.
	 * 
	 * @param item
	 */
	public void exit(ChangeLogEntryDTO item) {

	}

	/**
	 * start walking the tree
	 * 
	 * @param root
	 * @param visitor
	 */
	public static void acceptInto(ChangeLogEntryDTO root, ChangeLogEntryVisitor visitor) {
		// A false return skips the whole subtree, and exit is not called for this root either.
		if (!visitor.enter(root)) {
			return;
		}
		// change sets keep their work items and OSLC links apart from the
		// child entries, so walk those first
		if ("clentry_changeset".equals(root.getEntryType())) {
			// The cast follows the entry type string alone, so an entry reporting
			// "clentry_changeset" must be a ChangeLogChangeSetEntryDTO or a ClassCastException is
			// thrown.
			ChangeLogChangeSetEntryDTO cs = (ChangeLogChangeSetEntryDTO) root;
			for (ChangeLogWorkItemEntryDTO wi : cs.getWorkItems()) {
				// visitChild is called for the parent-child edge before the child's own enter.
				visitor.visitChild(root, wi);
				acceptInto(wi, visitor);
			}
			for (ChangeLogOslcLinkEntryDTO wi : cs.getOslcLinks()) {
				visitor.visitChild(root, wi);
				acceptInto(wi, visitor);
			}
		}
		for (ChangeLogEntryDTO child : root.getChildEntries()) {
			visitor.visitChild(root, child);
			acceptInto(child, visitor);
		}
		// exit runs only after every descendant has been walked, giving post-order exits around
		// pre-order enters.
		visitor.exit(root);
	}

}
