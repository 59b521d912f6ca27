/*
 * Dispatches each change log entry to a protected, type-specific hook, and every hook here has an
 * empty body, so what gets written depends on which hooks a subclass overrides. enter and exit
 * maintain an indent depth and three flags that record whether a change set, work item or OSLC
 * link entry has been entered and not yet exited. visitChild passes the depth to the output, casts
 * the child to the DTO class matching its type string, and calls the hook; the work item and OSLC
 * link hooks also receive the change-set flag. The public getters expose all three flags to
 * subclasses and callers during a visit.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;

/**
 * Parses through the change log entries and tracks whether it is inside
 * a change set, work item or OSLC link. Unlike the {@link VerbatimChangeLogEntryVisitor}
 * this visitor calls type-specific methods. Output implementations
 * should override only the ones they are interested in.
 */
public class TypedChangeLogEntryVisitor extends ChangeLogEntryVisitor {

	/**
	 * The three flags are booleans, not counters, so nested entries of the same type share one
	 * flag.
	 */
	private boolean inChangeSet = false;
	private boolean inWorkItem = false;
	private boolean inOslcLink = false;

	/**
	 * Protected so that overriding hooks can write to the same output whose indent visitChild
	 * sets.
	 */
	protected IChangeLogOutput out;

	public TypedChangeLogEntryVisitor(IChangeLogOutput out) {
		this.out = out;
	}
	
	/**
	 * Depth counter raised by enter and lowered by exit, starting at 0; it is package-private, so
	 * code in this package can also reach it.
	 */
	int indent = 0;
	
	/**********************************************************************
	 * Abstract implementation methods
	 *********************************************************************/
	
	@Override
	public boolean enter(ChangeLogEntryDTO item) {
		indent++;
		// The |= keeps a flag true once set; entering an entry of another type never clears it,
		// only the matching exit does.
		inChangeSet |= "clentry_changeset".equals(item.getEntryType());
		inWorkItem |= "clentry_workitem".equals(item.getEntryType());
		inOslcLink |= "clentry_oslc".equals(item.getEntryType());
		
		return true;
	}

	@Override
	public void exit(ChangeLogEntryDTO item) {
		indent--;
		// The first exit of a matching type clears the flag even while an outer entry of that type
		// is still open, e.g. a change set nested inside a change set.
		if (inChangeSet && "clentry_changeset".equals(item.getEntryType())) {
			inChangeSet = false;
		}
		if (inWorkItem && "clentry_workitem".equals(item.getEntryType())) {
			inWorkItem = false;
		}
		if (inOslcLink && "clentry_oslc".equals(item.getEntryType())) {
			inOslcLink = false;
		}
	}

	@Override
	public void visitChild(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {
		// Set before dispatch so any hook that writes lines gets the depth current at this call.
		out.setIndent(indent);
		
		String entryType = child.getEntryType();
		if ("clentry_root".equals(entryType)) {
			visitRoot(parent, child);
			
		} else if ("clentry_direction".equals(entryType)) {
			ChangeLogDirectionEntryDTO dto = (ChangeLogDirectionEntryDTO) child;
			visitDirection(parent, dto);
			
		} else if ("clentry_component".equals(entryType)) {
			ChangeLogComponentEntryDTO dto = (ChangeLogComponentEntryDTO) child;
			visitComponent(parent, dto);
			
		} else if ("clentry_changeset".equals(entryType)) {
			// Each cast depends on the type string naming the matching DTO class; otherwise
			// ClassCastException is thrown before the hook runs.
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
			// The flag passed is its value at this call, so a work item inside a change set that
			// was entered earlier gets true; inWorkItem and inOslcLink are reachable only through
			// the getters.
			visitWorkItem(parent, dto, inChangeSet);
			
		} else if ("clentry_oslc".equals(entryType)) {
			ChangeLogOslcLinkEntryDTO dto = (ChangeLogOslcLinkEntryDTO) child;
			visitOslcLink(parent, dto, inChangeSet);
			
		} else {
			// Null or unrecognised types land here, and the default hook does nothing, so they
			// produce no output unless a subclass overrides visitUnknown.
			visitUnknown(parent, child);
		}
	}


	/**********************************************************************
	 * Overrideable visit methods. 
	 *********************************************************************/
	
	protected void visitUnknown(ChangeLogEntryDTO parent,
			ChangeLogEntryDTO child) {
	}

	/**
	 * Every hook from here down has an empty body, so a subclass overrides only the entry types it
	 * wants to handle.
	 */
	protected void visitOslcLink(ChangeLogEntryDTO parent,
			ChangeLogOslcLinkEntryDTO dto, boolean inChangeSet) {
	}

	protected void visitWorkItem(ChangeLogEntryDTO parent,
			ChangeLogWorkItemEntryDTO dto, boolean inChangeSet) {
	}

	protected void visitVersionable(ChangeLogEntryDTO parent,
			ChangeLogVersionableEntryDTO dto) {
	}

	protected void visitBaseline(ChangeLogEntryDTO parent,
			ChangeLogBaselineEntryDTO dto) {
	}

	protected void visitChangeSet(ChangeLogEntryDTO parent,
			ChangeLogChangeSetEntryDTO dto) {
	}

	protected void visitRoot(ChangeLogEntryDTO parent,
			ChangeLogEntryDTO child) {
	}

	protected void visitDirection(ChangeLogEntryDTO parent,
			ChangeLogDirectionEntryDTO dto) {
	}

	protected void visitComponent(ChangeLogEntryDTO parent,
			ChangeLogComponentEntryDTO dto) {
	}


	/**********************************************************************
	 * Getters
	 *********************************************************************/

	/**
	 * @return true if we are currently inside a changeset
	 */
	public boolean isInChangeSet() {
		// Returns the flag as left by the most recent enter or exit, so its value tracks the
		// current position of a visit.
		return inChangeSet;
	}

	/**
	 * @return true if we are currently inside a workitem
	 */
	public boolean isInWorkItem() {
		return inWorkItem;
	}

	/**
	 * @return true if we are currently inside an oslc-link
	 */
	public boolean isInOslcLink() {
		return inOslcLink;
	}

}
