/*
 * Renders each visited child entry as one localized line through IChangeLogOutput, indented by the
 * nesting depth that enter and exit track. visitChild picks a Messages template by entry type and
 * fills it with NLS.bind using the entry's name, id and type-specific fields. Entries of
 * unrecognised types still produce a line that names their type.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

public class VerbatimChangeLogEntryVisitor extends ChangeLogEntryVisitor {
	
	private IChangeLogOutput out;

	public VerbatimChangeLogEntryVisitor(IChangeLogOutput out) {
		super();
		this.out = out;
	}

	/**
	 * Nesting depth: raised in enter and lowered in exit.
	 */
	int indent = 0;

	@Override
	public boolean enter (ChangeLogEntryDTO item) {
		indent++;
		return true;
	}

	@Override
	public void exit (ChangeLogEntryDTO item) {
		indent--;
	}

	@Override
	public void visitChild (ChangeLogEntryDTO parent,
			ChangeLogEntryDTO child) {
		// The depth is set before each line, because the stream output resets the indent after
		// every writeLine.
		out.setIndent(indent);

		String entryType = child.getEntryType();
		if ("clentry_root".equals(entryType)) {

			out.writeLine(Messages.VerbatimChangeLogEntryVisitor_ROOT_MESSAGE); 

		} else if ("clentry_direction".equals(entryType)) {

			ChangeLogDirectionEntryDTO dto = (ChangeLogDirectionEntryDTO) child;

			// Any flow direction other than "incoming", null included, is printed with the
			// outgoing template.
			String dir = Messages.VerbatimChangeLogEntryVisitor_OUTGOING;
			if ("incoming".equals(dto.getFlowDirection())) {
				dir = Messages.VerbatimChangeLogEntryVisitor_INCOMING;
			}
			out.writeLine(NLS.bind(dir, dto.getItemId()));

		} else if ("clentry_component".equals(entryType)) {

			ChangeLogComponentEntryDTO dto = (ChangeLogComponentEntryDTO) child;

			// The name, change type and id fill the template's placeholders {0}, {1} and {2}, in
			// that order.
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_COMPONENT_MESSAGE, 
					new String[] { dto.getEntryName(), dto.getChangeType(), dto.getItemId() }));

		} else if ("clentry_changeset".equals(entryType)) {

			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_CHANGE_SET_MESSAGE, 
					child.getEntryName(), child.getItemId()));

		} else if ("clentry_baseline".equals(entryType)) {

			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_BASELINE_MESSAGE, 
					child.getEntryName(), child.getItemId()));

		} else if ("clentry_versionable".equals(entryType)) {

			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_VERSIONABLE_MESSAGE, 
					child.getEntryName(), child.getItemId()));

		} else if ("clentry_workitem".equals(entryType)) {

			ChangeLogWorkItemEntryDTO wiDto = (ChangeLogWorkItemEntryDTO) child;

			// The work-item number is converted to a string so that it can go in the String array
			// given to NLS.bind.
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_WORK_ITEM_MESSAGE, 
					new String[] { child.getEntryName(), child.getItemId(), Long.toString(wiDto.getWorkItemNumber()) }));
			
		} else {
			
			// Unknown types still produce a line that shows the unrecognised type string.
			out.writeLine(NLS.bind(Messages.VerbatimChangeLogEntryVisitor_UNKNOWN_TYPE_MESSAGE, entryType)); 
		}
	}
}
