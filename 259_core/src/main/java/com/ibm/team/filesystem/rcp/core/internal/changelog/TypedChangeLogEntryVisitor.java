/*
 * Base visitor that dispatches each child entry, by its entry-type string, to a protected hook;
 * every hook here does nothing, so subclasses override only the ones they need. enter and exit
 * track the nesting depth and whether the walk is currently inside a change set or a work item.
 * visitChild passes the current depth to the output before dispatching, and passes the change-set
 * flag on to visitWorkItem.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;

/**
 * A visitor that reports type-specific information as it visits children.  Child nodes are visited
 * differently according to their types.
 *
 */
public class TypedChangeLogEntryVisitor extends ChangeLogEntryVisitor {
	
	/**
	 * Protected so that subclass hooks can write their lines to the same output that visitChild
	 * has already indented.
	 */
	protected IChangeLogOutput out;
	
	/**
	 * Set when an entry of the matching type is entered and cleared when one is exited.
	 */
	private boolean inChangeSet = false;
	private boolean inWorkItem = false;

	public TypedChangeLogEntryVisitor(IChangeLogOutput out) {
		super();
		this.out = out;
	}

	/**
	 * Nesting depth: raised in enter and lowered in exit, then handed to the output as the indent
	 * for each child line.
	 */
	int indent = 0;

	@Override
	public boolean enter (ChangeLogEntryDTO item) {
		indent++;
		
		// The compound OR keeps a flag true while entries of other types are entered beneath it;
		// for example, entering a change set and then a work item leaves inChangeSet true.
		inChangeSet |= "clentry_changeset".equals(item.getEntryType());
		inWorkItem |= "clentry_workitem".equals(item.getEntryType());

		return true;
	}

	@Override
	public void exit (ChangeLogEntryDTO item) {
		indent--;
		
		// Each flag is a single boolean rather than a counter, so exiting any entry of that type
		// clears it.
		if (inChangeSet && "clentry_changeset".equals(item.getEntryType())) inChangeSet = false;
		if (inWorkItem && "clentry_workitem".equals(item.getEntryType())) inWorkItem = false;
	}

	@Override
	public void visitChild (ChangeLogEntryDTO parent,
			ChangeLogEntryDTO child) {
		
		// The indent is set before dispatch so that whatever line a hook writes uses the current
		// depth; ChangeLogStreamOutput applies it to that one line only.
		out.setIndent(indent);
		String entryType = child.getEntryType();

		if ("clentry_root".equals(entryType)) {
			
			visitRoot(parent, child);

		} else if ("clentry_direction".equals(entryType)) {

			// The casts depend on the entry-type string matching the object's class; a mismatch
			// raises ClassCastException.
			ChangeLogDirectionEntryDTO dto = (ChangeLogDirectionEntryDTO) child;
			visitDirection(parent, dto);

		} else if ("clentry_component".equals(entryType)) {

			ChangeLogComponentEntryDTO dto = (ChangeLogComponentEntryDTO) child;
			visitComponent(parent, dto);

		} else if ("clentry_changeset".equals(entryType)) {

			ChangeLogChangeSetEntryDTO dto = (ChangeLogChangeSetEntryDTO) child;
			visitChangeSet(parent, dto);

		} else if ("clentry_baseline".equals(entryType)) {

			ChangeLogBaselineEntryDTO dto = (ChangeLogBaselineEntryDTO) child;
			visitBaseline(parent, dto);

		} else if ("clentry_versionable".equals(entryType)) {

			ChangeLogVersionableEntryDTO dto = (ChangeLogVersionableEntryDTO) child;
			visitVersionable(parent, dto);

		} else if ("clentry_workitem".equals(entryType)) {

			ChangeLogWorkItemEntryDTO dto = (ChangeLogWorkItemEntryDTO) child;
			// The flag lets an overriding hook tell a work item nested under a change set apart
			// from one listed elsewhere.
			visitWorkItem(parent, dto, inChangeSet);
			
		} else {
			
			// An unrecognised or null type goes to a hook instead of throwing, unlike
			// ChangeLogItemComparator.
			visitUnknown(parent, child);
		}
	}

	protected void visitDirection(ChangeLogEntryDTO parent,
			ChangeLogDirectionEntryDTO dto) {
		// do nothing;
	}

	protected void visitVersionable(ChangeLogEntryDTO parent, ChangeLogVersionableEntryDTO dto) {
		// do nothing
	}
	
	protected void visitWorkItem(ChangeLogEntryDTO parent, ChangeLogWorkItemEntryDTO dto, boolean inChangeSet) {
		// do nothing
	}

	protected void visitUnknown(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {
		// do nothing
	}
	
	protected void visitChangeSet(ChangeLogEntryDTO parent,
			ChangeLogChangeSetEntryDTO dto) {
		// do nothing
	}

	protected void visitBaseline(ChangeLogEntryDTO parent,
			ChangeLogBaselineEntryDTO dto) {
		// do nothing;
	}

	protected void visitComponent(ChangeLogEntryDTO parent,
			ChangeLogComponentEntryDTO dto) {
		// do nothing
	}

	protected void visitRoot(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {
		// do nothing
	}
	
	/**
	 * Reflects the flags as updated by the most recent enter and exit calls.
	 */
	public boolean isInChangeSet() {
		return inChangeSet;
	}
	
	public boolean isInWorkItem() {
		return inWorkItem;
	}
	

}
