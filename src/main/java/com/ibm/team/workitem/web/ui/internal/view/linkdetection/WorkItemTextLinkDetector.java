/*
 * Finds work item and comment references in text and turns each into a resource link. getPattern
 * fills the regex with the configured comment name and work item type names, or defaults when none
 * are configured. _getLink trims the leading stopper off each match and asks getUrl for the
 * target, which picks a branch by which capture groups are set. A bare comment reference links to
 * the current work item by its item id, while a typed reference links to the numbered work item by
 * name, with an optional comment path appended.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.web.util.UnicodeRegexHelper;

/**
 * Work Item linking detector. Matches work item references, optionally followed by a comment number, and references
 * to comments of the current work item.
 */
public class WorkItemTextLinkDetector extends AbstractResourceTextLinkDetector {

	// A work item or comment reference, preceded and followed by punctuation, whitespace or a line boundary.
	// ${0} is the comment name, ${1} the alternation of work item type names.
	private static final String WORK_ITEM_REGEX = "(^|[!-#%-'*,.-/:-;?-@\\\u00a1\u00a7\u00b6-\u00b7\u00bf\u037e\u0387\u055a-\u055f\u0589\u05c0\u05c3\u05c6\u05f3-\u05f4\u0609-\u060a\u060c-\u060d\u061b\u061e-\u061f\u066a-\u066d\u06d4\u0700-\u070d\u07f7-\u07f9\u0830-\u083e\u085e\u0964-\u0965\u0970\u0af0\u0df4\u0e4f\u0e5a-\u0e5b\u0f04-\u0f12\u0f14\u0f85\u0fd0-\u0fd4\u0fd9-\u0fda\u104a-\u104f\u10fb\u1360-\u1368\u166d-\u166e\u16eb-\u16ed\u1735-\u1736\u17d4-\u17d6\u17d8-\u17da\u1800-\u1805\u1807-\u180a\u1944-\u1945\u1a1e-\u1a1f\u1aa0-\u1aa6\u1aa8-\u1aad\u1b5a-\u1b60\u1bfc-\u1bff\u1c3b-\u1c3f\u1c7e-\u1c7f\u1cc0-\u1cc7\u1cd3\u2016-\u2017\u2020-\u2027\u2030-\u2038\u203b-\u203e\u2041-\u2043\u2047-\u2051\u2053\u2055-\u205e\u2cf9-\u2cfc\u2cfe-\u2cff\u2d70\u2e00-\u2e01\u2e06-\u2e08\u2e0b\u2e0e-\u2e16\u2e18-\u2e19\u2e1b\u2e1e-\u2e1f\u2e2a-\u2e2e\u2e30-\u2e39\u3001-\u3003\u303d\u30fb\ua4fe-\ua4ff\ua60d-\ua60f\ua673\ua67e\ua6f2-\ua6f7\ua874-\ua877\ua8ce-\ua8cf\ua8f8-\ua8fa\ua92e-\ua92f\ua95f\ua9c1-\ua9cd\ua9de-\ua9df\uaa5c-\uaa5f\uaade-\uaadf\uaaf0-\uaaf1\uabeb\ufe10-\ufe16\ufe19\ufe30\ufe45-\ufe46\ufe49-\ufe4c\ufe50-\ufe52\ufe54-\ufe57\ufe5f-\ufe61\ufe68\ufe6a-\ufe6b\uff01-\uff03\uff05-\uff07\uff0a\uff0c\uff0e-\uff0f\uff1a-\uff1b\uff1f-\uff20\uff3c\uff61\uff64-\uff65<>(){}\\[\\]`\\-]|\\s| )((${0}( ?#?)(\\d+))|((${1})( | ?#)(\\d+)( ${0}( ?#?)(\\d+))?))(?=([!-#%-'*,.-/:-;?-@\\\u00a1\u00a7\u00b6-\u00b7\u00bf\u037e\u0387\u055a-\u055f\u0589\u05c0\u05c3\u05c6\u05f3-\u05f4\u0609-\u060a\u060c-\u060d\u061b\u061e-\u061f\u066a-\u066d\u06d4\u0700-\u070d\u07f7-\u07f9\u0830-\u083e\u085e\u0964-\u0965\u0970\u0af0\u0df4\u0e4f\u0e5a-\u0e5b\u0f04-\u0f12\u0f14\u0f85\u0fd0-\u0fd4\u0fd9-\u0fda\u104a-\u104f\u10fb\u1360-\u1368\u166d-\u166e\u16eb-\u16ed\u1735-\u1736\u17d4-\u17d6\u17d8-\u17da\u1800-\u1805\u1807-\u180a\u1944-\u1945\u1a1e-\u1a1f\u1aa0-\u1aa6\u1aa8-\u1aad\u1b5a-\u1b60\u1bfc-\u1bff\u1c3b-\u1c3f\u1c7e-\u1c7f\u1cc0-\u1cc7\u1cd3\u2016-\u2017\u2020-\u2027\u2030-\u2038\u203b-\u203e\u2041-\u2043\u2047-\u2051\u2053\u2055-\u205e\u2cf9-\u2cfc\u2cfe-\u2cff\u2d70\u2e00-\u2e01\u2e06-\u2e08\u2e0b\u2e0e-\u2e16\u2e18-\u2e19\u2e1b\u2e1e-\u2e1f\u2e2a-\u2e2e\u2e30-\u2e39\u3001-\u3003\u303d\u30fb\ua4fe-\ua4ff\ua60d-\ua60f\ua673\ua67e\ua6f2-\ua6f7\ua874-\ua877\ua8ce-\ua8cf\ua8f8-\ua8fa\ua92e-\ua92f\ua95f\ua9c1-\ua9cd\ua9de-\ua9df\uaa5c-\uaa5f\uaade-\uaadf\uaaf0-\uaaf1\uabeb\ufe10-\ufe16\ufe19\ufe30\ufe45-\ufe46\ufe49-\ufe4c\ufe50-\ufe52\ufe54-\ufe57\ufe5f-\ufe61\ufe68\ufe6a-\ufe6b\uff01-\uff03\uff05-\uff07\uff0a\uff0c\uff0e-\uff0f\uff1a-\uff1b\uff1f-\uff20\uff3c\uff61\uff64-\uff65<>(){}\\[\\]`\\-]|$|\\s| ))";

	/**
	 * Used when the configuration yields no comment name that _isValid accepts.
	 */
	private static final String DEFAULT_COMMENT_NAME = "comment";
	/**
	 * Used when the configuration has no type names or an empty list.
	 */
	private static final String[] DEFAULT_TYPE_NAMES = new String[] { "Defect", "Story", "Task", "work item", "workitem" };

	public WorkItemTextLinkDetector(TextLinkDetectorContext context) {
		super(context);
	}

	@Override
	public String getPattern() {
		// Each name is escaped in place, so that characters like "." or "(" in a type name match
		// literally and add no capture groups that would shift the group numbers getUrl relies on.
		String[] types = this._getWorkItemTypes();
		for (int i = 0; i < types.length; i++) {
			types[i] = UnicodeRegexHelper.escapeRegex(types[i]);
		}
		// For the defaults this gives "Defect|Story|Task|work item|workitem", which fills ${1}.
		String workItemTypes = JSArrays.join(types, "|");
		return NLS.bind(WorkItemTextLinkDetector.WORK_ITEM_REGEX, UnicodeRegexHelper.escapeRegex(this._getCommentName()), workItemTypes);
	}

	@Override
	protected DetectedLink _getLink(int index, String[] match) {
		// Group 1 is the leading stopper: empty at a line start, one character otherwise. For "
		// Defect 12" at index 7, the link starts at 8 and is 9 characters long. The trailing
		// stopper sits in a lookahead, so it is not part of match[0].
		int stopperLength = match[1].length();
		// the link starts after the leading stopper
		return new DetectedLink().index(index + stopperLength).length(match[0].length() - stopperLength).url(this.getUrl(match)).isResourceLink(true);
	}

	@Override
	public String getUrl(String[] match) {
		// Group 3 is set only when the comment-only alternative matched, for example "comment 5".
		// Its number is group 5, and the link targets that comment on the current work item.
		if (match[3] != null && match[3].length() > 0) {
			return this._getWorkItemPart(this._getCurrentWorkItemId(), true) + this._getCommentPart(match[5]);
		} else {
			// Group 9 holds the work item number. For "Task #42 comment 3", group 9 is "42" and
			// group 12 is "3", giving
			// .../itemName/com.ibm.team.workitem.WorkItem/42?path=internalComments[3].
			String url = this._getWorkItemPart(match[9], false);
			// Group 12 is set only when the optional trailing comment reference is present.
			if (match[12] != null && match[12].length() > 0) {
				url += this._getCommentPart(match[12]);
			}
			return url;
		}
	}

	protected String _getWorkItemPart(String workItemId, boolean itemId) {
		// itemOid addresses the work item by its item id; itemName addresses it by its number.
		return this.getContext().rootURL + "/resource/" + (itemId ? "itemOid" : "itemName") + "/com.ibm.team.workitem.WorkItem/" + workItemId;
	}

	protected String _getCommentPart(String commentId) {
		return "?path=internalComments[" + commentId + "]";
	}

	/**
	 * Fetch work item type names from the context configuration, if available.
	 * 
	 * @return the work item type names, or the default names.
	 */
	protected String[] _getWorkItemTypes() {
		// A missing config and a null name list are treated the same way.
		String[] names = this.getContext().config != null ? this.getContext().config.getWorkItemTypeNames() : null;
		if (names != null && names.length > 0) {
			return names;
		}
		return WorkItemTextLinkDetector.DEFAULT_TYPE_NAMES;
	}

	/**
	 * Fetch the comment name from the context configuration, if available.
	 * 
	 * @return the comment name, or the default name.
	 */
	protected String _getCommentName() {
		String name = this.getContext().config != null ? this.getContext().config.getCommentName() : null;
		// _getCommentName falls back to "comment" whenever _isValid rejects the configured name,
		// including when there is no config.
		return this._isValid(name) ? name : WorkItemTextLinkDetector.DEFAULT_COMMENT_NAME;
	}

	/**
	 * @return the current work item id, or an empty string.
	 */
	protected String _getCurrentWorkItemId() {
		return this.getContext().workingCopy == null ? "" : this.getContext().workingCopy.getWorkItemItemId();
	}

}
