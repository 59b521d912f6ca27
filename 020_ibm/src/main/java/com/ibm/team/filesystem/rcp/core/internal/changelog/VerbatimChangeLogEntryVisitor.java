/*
 * Writes each change log entry to an IChangeLogOutput as one line of text, picking a localized
 * message template by the entry's type string and filling it with that entry's fields. The enter
 * and exit overrides keep a depth counter that visitChild hands to the output before each line, so
 * nesting in the entry tree becomes indentation in the text. Entry types it does not recognise
 * still produce a line that names the type.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Invokes the provided output processor on each change log entry
 */
public class VerbatimChangeLogEntryVisitor extends ChangeLogEntryVisitor {
	
	/**
	 * Shared sink for both setIndent and writeLine; it is set once in the constructor and never
	 * replaced.
	 */
	private IChangeLogOutput out;

	public VerbatimChangeLogEntryVisitor(IChangeLogOutput out) {
		this.out = out;
	}
	
	/**
	 * Count of enter calls not yet matched by exit, starting at 0; visitChild passes this value to
	 * setIndent.
	 */
	int indent = 0;
	
	@Override
	public boolean enter(ChangeLogEntryDTO item) {
		indent++;
		return true;
	}

	@Override
	public void exit(ChangeLogEntryDTO item) {
		indent--;
	}

	@Override
	public void visitChild(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {
		// The indent is set before the line is written, so each line takes the depth current at
		// the moment this child is visited.
		out.setIndent(indent);
		
		String entryType = child.getEntryType();
		if ("clentry_root".equals(entryType)) {
			out.writeLine(Messages.VerbatimChangeLogEntryVisitor_ROOT_MESSAGE);
			
		} else if ("clentry_direction".equals(entryType)) {
			// The cast relies on the type string matching the DTO class; a mismatch throws
			// ClassCastException.
			ChangeLogDirectionEntryDTO dto = (ChangeLogDirectionEntryDTO) child;
			// Any flow direction other than exactly "incoming", including null, is reported as
			// outgoing.
			String dir = Messages.VerbatimChangeLogEntryVisitor_OUTGOING;
			if ("incoming".equals(dto.getFlowDirection())) { //$NON-NLS-1$
				dir = Messages.VerbatimChangeLogEntryVisitor_INCOMING;
			}
			out.writeLine(NLS.bind(dir, dto.getItemId()));
			
		} else if ("clentry_component".equals(entryType)) {
			ChangeLogComponentEntryDTO dto = (ChangeLogComponentEntryDTO) child;
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_COMPONENT_MESSAGE, new String[] {
					dto.getEntryName(), dto.getChangeType(), dto.getItemId(),
			}));
			
		} else if ("clentry_changeset".equals(entryType)) {
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_CHANGE_SET_MESSAGE, child.getEntryName(),
					child.getItemId()));
			
		} else if ("clentry_baseline".equals(entryType)) {
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_BASELINE_MESSAGE, child.getEntryName(),
					child.getItemId()));
			
		} else if ("clentry_versionable".equals(entryType)) {
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_VERSIONABLE_MESSAGE, child.getEntryName(),
					child.getItemId()));
			
		} else if ("clentry_workitem".equals(entryType)) {
			ChangeLogWorkItemEntryDTO wiDto = (ChangeLogWorkItemEntryDTO) child;
			// The numeric work item number is turned into text, e.g. 42 becomes "42", because the
			// bind array holds only strings.
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_WORK_ITEM_MESSAGE, 
					new String[] { 
					child.getEntryName(), 
					child.getItemId(), 
					Long.toString(wiDto.getWorkItemNumber()) 
					} ));
			
		} else if ("clentry_oslc".equals(entryType)) {
			ChangeLogOslcLinkEntryDTO oslcDTO = (ChangeLogOslcLinkEntryDTO) child;
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_OSLC_LINK_MESSAGE, new String[] {
					child.getEntryName(), oslcDTO.getTargetUri(),
			}));
			
		} else {
			// Any other type string, null included, ends up here, so no child is skipped.
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_UNKNOWN_TYPE_MESSAGE, entryType));
		}	}
}
