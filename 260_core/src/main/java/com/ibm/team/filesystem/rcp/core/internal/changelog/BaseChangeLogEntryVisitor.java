/*
 * Turns a tree of change-log entries into lines of text, one line per shown entry, written to an
 * output set through setOutput. The inherited enter and exit are filtered first: the root entry is
 * never passed on, and direction entries are passed on only when direction nodes are enabled.
 * Shown entries reach the typed visit methods, which build a label and write it. Each label starts
 * from the entry's name and gains optional decorators for creator, date, version id and item id.
 * Which decorators appear depends on flags and format strings that the setters change and every
 * visit reads. The output must be set before a traversal writes anything, because the constructor
 * passes null to the superclass.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntry2DTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class BaseChangeLogEntryVisitor extends TypedChangeLogEntryVisitor {
	private boolean showDirectionNodes;
	private boolean showComponents;
	private boolean showBaselines;
	private boolean showBaselineCreator;
	private boolean showBaselineCreationDate;
	private boolean showChangeSets;
	private boolean showChangeSetCreator;
	private boolean showChangeSetCreationDate;
	/**
	 * Applies only to work items nested under a change set and is off by default. Top-level work
	 * items depend on showWorkItems. Its accessors are named getShowChangeSetWorkItems and
	 * setShowChangeSetWorkItems.
	 */
	private boolean showChildChangeSetWorkItems;
	private boolean showChildChangeSetOslcLinks;
	private boolean showWorkItems;
	private boolean showOslcLinks;
	private boolean showVersionables;
	private boolean showVersionIDs;
	private boolean showFullVersionIDs;
	/**
	 * Template for contributor text, with {key} placeholders that substitute fills from userid,
	 * name, email and itemid.
	 */
	private String contribFormat;
	/**
	 * SimpleDateFormat pattern used for creation dates of change sets and baselines.
	 */
	private String dateFormat;
	private boolean showItemIds;
	
	public BaseChangeLogEntryVisitor() {
		// No output exists yet, so setOutput must be called before any visit method writes.
		super(null);
		showDirectionNodes = true;
		showComponents = true;
		showBaselines = true;
		showBaselineCreator = true;
		showBaselineCreationDate = true;
		showChangeSets = true;
		showChangeSetCreator = true;
		showChangeSetCreationDate = true;
		showChildChangeSetWorkItems = false;
		showChildChangeSetOslcLinks = false;
		showWorkItems = true;
		showOslcLinks = true;
		showVersionables = true;
		showVersionIDs = false;
		showFullVersionIDs = false;
		showItemIds = false;
		// With the default, a full name X and an email Y give "X <Y>".
		contribFormat = "{name} <{email}>"; //$NON-NLS-1$
		dateFormat = "yyyy/MM/dd"; //$NON-NLS-1$
	}

	public boolean getShowDirectionNodes() {
		return showDirectionNodes;
	}

	public void setShowDirectionNodes(boolean show) {
		showDirectionNodes = show;
	}

	public boolean getShowComponents() {
		return showComponents;
	}

	public void setShowComponents(boolean show) {
		showComponents = show;
	}

	public boolean getShowBaselines() {
		return showBaselines;
	}

	public void setShowBaselines(boolean show) {
		showBaselines = show;
	}

	public boolean getShowBaselineCreator() {
		return showBaselineCreator;
	}
	
	public void setShowBaselineCreator(boolean show) {
		showBaselineCreator = show;
	}

	public boolean getShowBaselineCreationDate() {
		return showBaselineCreationDate;
	}
	
	public void setShowBaselineCreationDate(boolean show) {
		showBaselineCreationDate = show;
	}
	
	public boolean getShowChangeSets() {
		return showChangeSets;
	}

	public void setShowChangeSets(boolean show) {
		showChangeSets = show;
	}

	public boolean getShowChangeSetCreator() {
		return showChangeSetCreator;
	}
	
	public void setShowChangeSetCreator(boolean show) {
		showChangeSetCreator = show;
	}

	public boolean getShowChangeSetCreationDate() {
		return showChangeSetCreationDate;
	}
	
	public void setShowChangeSetCreationDate(boolean show) {
		showChangeSetCreationDate = show;
	}

	public boolean getShowChangeSetWorkItems() {
		return showChildChangeSetWorkItems;
	}

	public void setShowChangeSetWorkItems(boolean show) {
		showChildChangeSetWorkItems = show;
	}

	public boolean getShowChangeSetOslcLinks() {
		return showChildChangeSetOslcLinks;
	}

	public void setShowChangeSetOslcLinks(boolean show) {
		showChildChangeSetOslcLinks = show;
	}

	public boolean getShowWorkItems() {
		return showWorkItems;
	}

	public void setShowWorkItems(boolean show) {
		showWorkItems = show;
	}

	public boolean getShowOslcLinks() {
		return showOslcLinks;
	}

	public void setShowOslcLinks(boolean show) {
		showOslcLinks = show;
	}

	public boolean getShowVersionables() {
		return showVersionables;
	}

	public void setShowVersionables(boolean show) {
		showVersionables = show;
	}

	public boolean getShowVersionIds() {
		return showVersionIDs;
	}

	public void setShowVersionIDs(boolean show) {
		showVersionIDs = show;
	}

	public boolean getShowFullVersionIds() {
		return showFullVersionIDs;
	}

	public void setShowFullVersionIDs(boolean show) {
		showFullVersionIDs = show;
	}

	public String getContribFormat() {
		return contribFormat;
	}

	public void setContributorFormat(String text) {
		contribFormat = text;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String text) {
		dateFormat = text;
	}

	public boolean getShowItemIDs() {
		return showItemIds;
	}
	
	public void setShowItemIds(boolean show) {
		showItemIds = show;
	}
	
	public void setOutput(IChangeLogOutput out) {
		this.out = out;
	}

	/**
	 * Calls replaceLineEnding with "." as the replacement text, so the change-set comment is
	 * passed through it before use.
	 */
	public static String sanitizeText(String text) {
		return ChangeSetLocationFactory.replaceLineEnding(text, "."); //$NON-NLS-1$
	}

	protected String findComponentName(ChangeLogComponentEntryDTO dto) {
		return dto.getEntryName();
	}

	protected String findComponentNameAndDecorator(ChangeLogComponentEntryDTO dto) {
		String componentName = findComponentName(dto);
		String contextWherePresent = dto.getContextWherePresent();
		String contextWhereNotPresent = dto.getContextWhereNotPresent();

		String output;
		// The three-argument add-or-remove message is used only when both contexts are set.
		// Otherwise the label depends on the change type.
		if (contextWherePresent != null && contextWhereNotPresent != null)
			output = NLS.bind(Messages.BaseChangeLogEntryVisitor_COMPONENT_ADD_OR_REMOVE, 
					new String[] { componentName, contextWherePresent, contextWhereNotPresent });
		else {
			output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_COMPONENT, componentName);
			// Change types other than addComponent and removeComponent keep the plain component
			// label set just above.
			if ("addComponent".equals(dto.getChangeType())) { //$NON-NLS-1$
				output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_COMPONENT_ADDED, componentName);
			} else if ("removeComponent".equals(dto.getChangeType())) { //$NON-NLS-1$
				output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_COMPONENT_REMOVED, componentName);
			}
		}
		return output;
	}
	
	@Override
	public boolean enter(ChangeLogEntryDTO item) {
		// Hidden entries skip super.enter, and with it their typed visit, but still return true.
		if (shouldShow(item))
			return super.enter(item);
		return true;
	}
	
	@Override
	public void exit(ChangeLogEntryDTO item) {
		// Uses the same test as enter, so super sees exit only for entries whose enter it saw.
		if (shouldShow(item))
			super.exit(item);
	}

	private boolean shouldShow(ChangeLogEntryDTO item) {
		// The root entry is never written, whatever the flags.
		if ("clentry_root".equals(item.getEntryType())) { //$NON-NLS-1$
			return false;
		} else if ("clentry_direction".equals(item.getEntryType())) { //$NON-NLS-1$
				return getShowDirectionNodes();
		} else
			return true;
	}


	protected String findDirectionText(ChangeLogDirectionEntryDTO dto) {
		String directionText = Messages.BaseChangeLogEntryVisitor_INCOMING;
		// Any flow direction other than "incoming", including null, is labelled outgoing.
		if (!"incoming".equals(dto.getFlowDirection())) { //$NON-NLS-1$
			directionText = Messages.BaseChangeLogEntryVisitor_OUTGOING;
		}
		return directionText;
	}
	
	@Override
	protected void visitDirection(ChangeLogEntryDTO parent, ChangeLogDirectionEntryDTO dto) {
		if (getShowDirectionNodes()) {
			out.writeLine(findDirectionText(dto)); 
		}
	}

	@Override
	protected void visitComponent(ChangeLogEntryDTO parent, ChangeLogComponentEntryDTO dto) {
		String output = findComponentNameAndDecorator(dto);
		// The item-id decorator wraps the whole component label, including any add or remove
		// wording.
		if (getShowItemIDs())
			output = NLS.bind(Messages.BaseChangeLogEntryVisitor_ITEM_ID_DECORATOR, output, dto.getItemId());
	
		out.writeLine(output);
	}

	protected String findChangeSetName(ChangeLogChangeSetEntryDTO dto) {
		
		// Prepare main text
		String comment = sanitizeText(dto.getEntryName());
		// Work items win over OSLC links, and only the first non-empty list is used. For example,
		// work items 12 and 34 with comment "Fix" give the combined work-item text bound together
		// with "Fix".
		if (dto.getWorkItems().size() > 0) {
			String wiText = findMultiWorkItemName(dto.getWorkItems());
			// A null or empty comment is replaced by the link text alone instead of being combined
			// with it.
			if (comment != null && !"".equals(comment)) {  //$NON-NLS-1$
				comment = NLS.bind(Messages.EclipseChangeLogEntryVisitor_WORKITEM_TEXT_AND_CHANGESET_COMMENT, wiText, sanitizeText(comment)); 
			} else {
				comment = wiText;
			}
		} else if (dto.getOslcLinks().size() > 0) {
			String wiText = findMultiOslcLinkName(dto.getOslcLinks());
			if (comment != null && !"".equals(comment)) {  //$NON-NLS-1$
				comment = NLS.bind(Messages.EclipseChangeLogEntryVisitor_WORKITEM_TEXT_AND_CHANGESET_COMMENT, wiText, sanitizeText(comment)); 
			} else {
				comment = wiText;
			}
		} else {
			// The placeholder message is used only when there are no work items, no links and no
			// comment.
			if (comment == null || "".equals(comment)) { //$NON-NLS-1$
				comment = Messages.EclipseChangeLogEntryVisitor_MISSING_CHANGESET_COMMENT; 
			}
		}

		// Append description components
		if (getShowChangeSetCreator() && dto.getCreator() != null)
			comment = NLS.bind(Messages.EclipseChangeLogEntryVisitor_CHANGESET_AND_CREATOR, substituteName(dto.getCreator()), comment); 
		// A creation date of 0 is treated as absent and adds no date.
		if (getShowChangeSetCreationDate() && dto.getCreationDate() != 0)
			comment = NLS.bind(Messages.EclipseChangeLogEntryVisitor_CHANGESET_AND_DATE, comment, substituteDate(new Date(dto.getCreationDate())));

		// The item id is applied last, so it wraps the creator and date decorations too.
		if (getShowItemIDs())
			comment = NLS.bind(Messages.BaseChangeLogEntryVisitor_ITEM_ID_DECORATOR, comment, dto.getItemId());
		
		return comment;
	}

	private String findMultiOslcLinkName(List<ChangeLogOslcLinkEntryDTO> oslcLinks) {
		// The caller ensures the list is non-empty. One link gives its name. Two links give the
		// first name in message _1. Four links give the first name and the count 3 in message _0.
		if (oslcLinks.size() == 1) {
			return oslcLinks.get(0).getEntryName();
		} else {
			if (oslcLinks.size() == 2) {
				return NLS.bind(Messages.BaseChangeLogEntryVisitor_1, oslcLinks.get(0).getEntryName());
			} else {
				return NLS.bind(Messages.BaseChangeLogEntryVisitor_0, oslcLinks.get(0).getEntryName(),
						Integer.valueOf(oslcLinks.size() - 1));
			}
		}
	}

	private String findMultiWorkItemName(List<ChangeLogWorkItemEntryDTO> list) {
		// Needs at least one element, because get(0) is called. The numbers are folded pairwise,
		// so 12, 34, 56 becomes bind(bind(12, 34), 56). Only the first work item's name is shown.
		String numberBuf = Long.toString(list.get(0).getWorkItemNumber());
		for (int i = 1; i < list.size(); i++) {
			numberBuf = NLS.bind(Messages.BaseChangeLogEntryVisitor_WORKITEM_LIST_GENERATOR, numberBuf,
					Long.toString(list.get(i).getWorkItemNumber()));
		}
		return NLS.bind(Messages.BaseChangeLogEntryVisitor_MULTIPLE_WORKITEM_NUMBERS_AND_SINGLE_NAME, numberBuf,
				list.get(0).getEntryName());
	}

	/**
	 * Replaces each {key} in the format with its bound value; unbound keys are dropped.
	 */
	private String substitute(String format, Map<String, String> bindings) {
		// start holds the index of the last '}' consumed, and begins at -1 so the first literal
		// run starts at index 0. For "{name} <{email}>" the loop adds "", then the value for name,
		// then " <", then the value for email, then ">". An unclosed '{' is copied literally with
		// the rest of the format.
		StringBuffer output = new StringBuffer(80);
		int length = format.length();
		int start = -1; 
		int end = length;
		while (true) {
			if ((end = format.indexOf('{',start)) > -1) {
				output.append(format.substring(start+1, end));
				if ((start = format.indexOf('}',end)) > -1) {
					String key = format.substring(end+1, start);
					// A key with no binding, or one bound to null, adds nothing, so its
					// placeholder disappears.
					String value = bindings.get(key);
					if (value != null) 
						output.append(value);
				} else {
					output.append(format.substring(end,length));
					break;
				}
			} else {
				output.append(format.substring(start+1,length));
				break;
			}
		}
		return output.toString();
	}

	protected String substituteName(ContributorDTO contrib) {
		// Any null field of the contributor is bound as null and therefore drops out of the
		// formatted text.
		HashMap<String, String> bindings = new HashMap<>();
		bindings.put("userid", contrib.getUserId()); //$NON-NLS-1$
		bindings.put("name", contrib.getFullName()); //$NON-NLS-1$
		bindings.put("email", contrib.getEmailAddress()); //$NON-NLS-1$
		bindings.put("itemid", contrib.getContributorItemId()); //$NON-NLS-1$
		return substitute(getContribFormat(), bindings);
	}
	
	protected String substituteDate(Date time) {
		// A new formatter is built on each call from the current pattern. A pattern
		// SimpleDateFormat rejects makes the constructor throw IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(getDateFormat());
		return formatter.format(time);
	}
	
	@Override
	protected void visitChangeSet(ChangeLogEntryDTO parent, ChangeLogChangeSetEntryDTO dto) {
		out.writeLine(findChangeSetName(dto)); 
	}
	
	/**
	 * The boolean parameters let a caller suppress the creator, date or item id for one call. Each
	 * part appears only when both its parameter and its setting are true.
	 */
	protected String findBaselineName(ChangeLogBaselineEntryDTO dto, boolean printCreator, boolean printCreationDate, boolean printItemIDs) {
		String name = dto.getEntryName();
		if (name == null || "".equals(name)) { //$NON-NLS-1$
			name = Messages.EclipseChangeLogEntryVisitor_BASELINE_NAME_MISSING; 
		}
		// The baseline number is always prefixed, even when the placeholder name for a missing
		// name is used.
		name = NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_NUMBER_NAME, Integer.valueOf(dto.getBaselineId()), name);
		if (printCreator && getShowBaselineCreator() && dto.getCreator() != null)
			name = NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_NAME_CREATOR, name, substituteName(dto.getCreator()));
		if (printCreationDate && getShowBaselineCreationDate() && dto.getCreationDate() != 0)
			name = NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_NAME_DATE, name, substituteDate(new Date(dto.getCreationDate())));
		if (printItemIDs && getShowItemIDs())
			name = NLS.bind(Messages.BaseChangeLogEntryVisitor_ITEM_ID_DECORATOR, name, dto.getItemId());

		return name;
	}

	@Override
	protected void visitBaseline(ChangeLogEntryDTO parent, ChangeLogBaselineEntryDTO dto) {
		// Passing true for all three leaves the visitor's settings alone to decide the
		// decorations.
		out.writeLine(NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_TITLE, findBaselineName(dto, true, true, true)));
	}

	protected String findVersionableName(ChangeLogVersionableEntryDTO dto) {
		return dto.getEntryName();
	}
	
	@Override
	protected void visitVersionable(ChangeLogEntryDTO parent, ChangeLogVersionableEntryDTO dto) {
		String versionable = findVersionableName(dto);
		if (getShowVersionIds()){
			String versionId = null;
			// Only the Entry2 subtype carries version ids. Other versionables get the "unknown"
			// text when version ids are on.
			if (dto instanceof ChangeLogVersionableEntry2DTO) {
				ChangeLogVersionableEntry2DTO entry2 = (ChangeLogVersionableEntry2DTO) dto;
				// The full flag chooses the long id over the short one, and it matters only while
				// showVersionIDs is true.
				versionId = getShowFullVersionIds() ? entry2.getLongVersionId() :  entry2.getShortVersionId();
			}
			versionable = NLS.bind(Messages.BaseChangeLogEntryVisitor_DECORATOR, versionable, versionId != null ? versionId :  Messages.BaseChangeLogEntryVisitor_UNKNOWN);
		}
		if (getShowItemIDs())
			versionable = NLS.bind(Messages.BaseChangeLogEntryVisitor_ITEM_ID_DECORATOR, versionable, dto.getItemId());
		
		out.writeLine(versionable);
	}

	protected String findWorkItemName(ChangeLogWorkItemEntryDTO dto) {
		return NLS.bind(Messages.BaseChangeLogEntryVisitor_WORKITEM_NUMBER_AND_SUMMARY, Long.valueOf(dto.getWorkItemNumber()), dto.getEntryName());
	}

	protected String findOlscLinkName(ChangeLogOslcLinkEntryDTO dto) {
		return NLS.bind(Messages.BaseChangeLogEntryVisitor_OSLC_NUMBER_AND_SUMMARY, dto.getEntryName(), dto.getTargetUri());
	}

	@Override
	protected void visitWorkItem(ChangeLogEntryDTO parent, ChangeLogWorkItemEntryDTO dto, boolean inChangeSet) {
		// inChangeSet comes from the superclass traversal. Top-level work items are always
		// written, and nested ones only when the child flag is on.
		if (!inChangeSet || getShowChangeSetWorkItems()) {
			out.writeLine(findWorkItemName(dto));
		}
	}

	@Override
	protected void visitOslcLink(ChangeLogEntryDTO parent, ChangeLogOslcLinkEntryDTO dto, boolean inChangeSet) {
		// Same rule as for work items: nested OSLC links need the child-link flag, and top-level
		// links are always written.
		if (!inChangeSet || getShowChangeSetOslcLinks()) {
			out.writeLine(findOlscLinkName(dto));
		}
	}
}
