/*
 * A dijit templated widget that renders one Git commit from a GitCommitDetailsModel. It shows a
 * breadcrumb, a title with a shortened SHA and the first comment line, a summary table of commit
 * properties, linked work items and changed files, and a details area with one diff view for each
 * file whose diff can be shown. postCreate builds all of this in order from the model passed in
 * the constructor parameters. Status links in the summary and diff views in the details area share
 * the key "diff-section-div-<index>", where the index is the file's position in commitDeltas.
 * Child widgets collected in widgetsToDestroy and click handles collected in hEvents are released
 * in destroy.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Tooltip;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.git.web.client.internal.dtos.CommitDeltaDTO;
import com.ibm.team.git.web.client.internal.dtos.GitCommitSummaryDTO;
import com.ibm.team.git.web.client.internal.dtos.GitDiffDataDTO;
import com.ibm.team.git.web.client.internal.dtos.WorkItemInfoDTO;
import com.ibm.team.git.web.client.util.util;
import com.ibm.team.git.web.model.internal.GitCommitDetailsModel;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.git.web.ui.internal.page.widgets.GitDiffDataView;

/**
 * The node fields below are filled by _Templated from the template's attach points by name, so
 * each field must match a node in the template at templatePath.
 */
public class GitCommitDetailsView extends _Widget implements _Templated {

	public static final String ICON_URI_PREFIX = "../com.ibm.team.git.web/resources/ui/internal/images/page/";
	/**
	 * The work item's itemId, URI-encoded, is appended to this prefix to form the lazily fetched
	 * ResourceLink URI in _addWorkItem.
	 */
	public static final String WORKITEM_RESOURCE_PREFIX = "../../resource/itemOid/com.ibm.team.workitem.WorkItem/";

	/**
	 * Resolves the widget's HTML template relative to the module with dojo.moduleUrl.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/view/templates/GitCommitDetailsView.html");
	
	@InitializeInPrototype
	private final Class<Messages> messages = Messages.class;

	/**
	 * These containers must be present by the time postCreate runs, because it empties them and
	 * then fills them.
	 */
	private HTMLElement breadcrumbsContainerNode;
	private HTMLElement summaryAreaContainerNode;
	private HTMLElement detailsAreaContainerNode;
	private HTMLElement titleIconSpanNode;
	private HTMLElement commitShaNode;
	private HTMLElement commitCommentFragmentNode;
	
	/**
	 * Created in postCreate and destroyed, then nulled, in destroy.
	 */
	private Breadcrumbs breadCrumbs = null;
	private PageHoverHelp csHelp = null;
    /**
     * Created by _createSummaryTable. _updateSummaryTable, _addWorkItems and _addChanges then
     * append rows to it, so it must exist before they run.
     */
    private HTMLTableElement summaryTable = null;
		
	/**
	 * Holds a view only for deltas that pass canShowCommitDetails, keyed by diffDataViewId. Status
	 * link click handlers read it when clicked, not when built.
	 */
	private JSMap<GitDiffDataView> diffViews = new JSMap<GitDiffDataView>();
	/**
	 * Handles from the status-link onclick connections. destroy disconnects each one and then sets
	 * the field to null.
	 */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();
	/**
	 * Starts as an empty JS array in the constructor. ResourceLinks, Tooltips and diff views are
	 * pushed here so destroy can tear them down, after which the array is replaced by a new empty
	 * one.
	 */
	private _Widget[] widgetsToDestroy;
	
	/**
	 * Supplies every value this view renders: the commit summary, the repository key, the commit
	 * id and the per-file diff data.
	 */
	private GitCommitDetailsModel _model = null;
	
	/**
	 * Construction parameters. commitDetailsModel is the model whose commit gets rendered.
	 */
	public static class _GitCommitDetailsViewParameters extends _WidgetParameters {
		public GitCommitDetailsModel commitDetailsModel = null;
	}

	public GitCommitDetailsView(_GitCommitDetailsViewParameters params) {
		super(params);
		this._model = params.commitDetailsModel;
		this.widgetsToDestroy = (_Widget[]) JSArrays.create();		
	}
	
	/**
	 * Builds the page in a fixed order. _createSummaryTable must run before _updateSummaryTable
	 * because the latter appends rows to summaryTable. The diff views are registered after the
	 * status links exist, which works because each link looks up its view only when it is clicked.
	 */
	@Override
	public void postCreate() {
		super.postCreate();
		
		// Initialize breadcrumbs
		dojo.empty(this.breadcrumbsContainerNode);
		// The breadcrumb has a single root segment that links to the welcome action.
		this.breadCrumbs = new Breadcrumbs();
		Breadcrumbs.Segment[] bcSegments = new Breadcrumbs.Segment[0];
		Breadcrumbs.Segment root = new Breadcrumbs.Segment();
		root.label = "Work with Git"; 
		root.href = "#action=com.ibm.team.git.web.ui.action.view_welcome";
		JSArrays.push(bcSegments, root);
		
		breadCrumbs.segments = bcSegments;
		breadcrumbsContainerNode.appendChild(this.breadCrumbs.domNode);
		// Called only after the segments are assigned and the breadcrumb node is attached, so the
		// refresh renders the root segment.
		breadCrumbs.refresh();
				
		this._setTitle();
		
		dojo.empty(this.summaryAreaContainerNode);
		this._createSummaryTable();
		dojo.empty(this.detailsAreaContainerNode);
		this._updateSummaryTable();
		this._updateDetailsTable();
	}

	/**
	 * Builds the title from an icon, the first six SHA characters followed by "...", and the first
	 * non-empty line of the commit message. For example, a message of "Fix bug\n\nDetails" splits
	 * into ["Fix bug", "Details"], so the title shows "Fix bug...". An empty message yields no
	 * lines, so no comment text is added.
	 */
	private void _setTitle() {
		HTMLImageElement gitCommitIconDesc;
		HTMLImageElement.HTMLImageElementAttrs gitCommitIconDescAttr = new HTMLImageElement.HTMLImageElementAttrs();
		gitCommitIconDescAttr.src = GitImagePool.GIT_COMMIT_DESC_32.toUri();
		gitCommitIconDesc = (HTMLImageElement) dojo.create(HTMLTags.IMG, gitCommitIconDescAttr);
        gitCommitIconDesc.className = "title_icon";
		this.titleIconSpanNode.appendChild(gitCommitIconDesc);
		
		// JavaScript substring stops at the string's end, so a SHA shorter than six characters is
		// kept whole before "..." is appended.
		String commitSha1Fragment = JSStrings.substring(this._model.getCommitSummary().commitSha1, 0, 6);
		commitSha1Fragment = commitSha1Fragment+"...";
		this.commitShaNode.appendChild(BrowserEnvironment.window.document.createTextNode(commitSha1Fragment));
		String [] commitCommentLines = splitLines(this._model.getCommitSummary().commitMessage);
		if(Undefined.isDefined(commitCommentLines) && commitCommentLines != null && (commitCommentLines.length) > 0) {
			String commitCommentFragment = commitCommentLines[0];
			if (commitCommentLines.length > 1)
				commitCommentFragment = commitCommentFragment+"...";
			this.commitCommentFragmentNode.appendChild(BrowserEnvironment.window.document.createTextNode(commitCommentFragment));
		}
	}
	
	/**
	 * Creates the summary table and attaches it to the summary container. The update methods then
	 * fill the table with rows.
	 */
	private void _createSummaryTable() {		
		this.summaryTable = (HTMLTableElement) BrowserEnvironment.window.document.createElement("table");		
		dojo.addClass(summaryTable, "summary_table");
		this.summaryAreaContainerNode.appendChild(summaryTable);
		dojo.empty(this.summaryTable);
	}
	
	/**
	 * Clears the table first. The rows then follow a fixed order: SHA1, repository, date, author,
	 * email and comment, then work items, then changed files. If the model is missing, no rows are
	 * added and an error status message is set instead.
	 */
	private void _updateSummaryTable() {
		this._clearTable(summaryTable);
				
		if (Undefined.isDefined(this._model) && this._model != null) {
			GitCommitSummaryDTO summary = this._model.getCommitSummary();
			summaryTable.appendChild(this._createSummaryEntry("SHA1:", summary.commitSha1, false, false));
			summaryTable.appendChild(this._createSummaryEntry("Git Repository:", summary.repoName, false, false));
			summaryTable.appendChild(this._createSummaryEntry("Created on:", util.getDateStringFromLong(summary.commitDateTime), false, false));
			summaryTable.appendChild(this._createSummaryEntry("Author:", summary.committerName, summary.committerNameParseFailure, false));
			// The email row gets its own builder so that it can be a mailto link unless the
			// address failed to parse.
			summaryTable.appendChild(this._createEmailEntry("Email:", summary.committerEmail, summary.committerEmailParseFailure));
			// breakLines is true here, so each non-empty line of the message is rendered separated
			// by <br> elements.
			summaryTable.appendChild(this._createSummaryEntry("Comment:", summary.commitMessage, summary.commitMessageParseFailure, true));
			
			// iterate over work items in commit
			this._addWorkItems(summary.workItems);
			
			// iterate over files in commit
			this._addChanges(summary.commitDeltas);
		} else {
			GitPageModel.setStatusMessage(MessageBox.Type.Error, "Error retrieving commit details");
		}
	}
	
	/**
	 * Adds one row per work item. Only the first row carries the "Reasons:" header; later rows get
	 * an empty header cell so the items line up under one label. For example, three work items
	 * produce three rows, and only the first is labelled. An undefined, null or empty array adds
	 * nothing.
	 */
	private void _addWorkItems(WorkItemInfoDTO[] workItems) {
		if (Undefined.isDefined(workItems) && workItems != null && workItems.length != 0) {
			HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");		
			tr.className = "git_commit_summary_table_entry";
	
			HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");				 
			td.innerHTML = Html.escape("Reasons:");
			td.className = "header";
			tr.appendChild(td);
	
			this._addWorkItem(tr, workItems[0]);
			
			summaryTable.appendChild(tr);
			
			for (int i = 1; i < workItems.length; i++) {
				tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");		
				tr.className = "git_commit_summary_table_entry";
	
				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");				 
				td.className = "header";
				tr.appendChild(td);
	
				this._addWorkItem(tr, workItems[i]);
				
				summaryTable.appendChild(tr);
			}
		}
	}
	
	/**
	 * Adds one row per changed file, using the same layout as the work items under a single
	 * "Changes:" label. Each file's index i is passed on as the section id string. For example,
	 * the third file gets "2", so its status link opens the view keyed "diff-section-div-2".
	 * commitFiles is read for length directly, so it must be an array.
	 */
	private void _addChanges(CommitDeltaDTO[] commitFiles) {
		if (commitFiles.length == 0)
			return;  // don't add and empty Changes field
		
		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");		
		tr.className = "git_commit_summary_table_entry";

		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");				 
		td.innerHTML = Html.escape("Changes:");
		td.className = "header";
		tr.appendChild(td);

		this._addChangedFile(tr, commitFiles[0], commitFiles[0].fileNameParseFailure, JSNumbers.toString(0));
		
		summaryTable.appendChild(tr);
		
		for (int i = 1; i < commitFiles.length; i++) {
			tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");		
			tr.className = "git_commit_summary_table_entry";

			td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");				 
			td.className = "header";
			tr.appendChild(td);

			this._addChangedFile(tr, commitFiles[i], commitFiles[i].fileNameParseFailure, JSNumbers.toString(i));
			
			summaryTable.appendChild(tr);
		}
	}

	/*
	 *  adds a cell with a link to the given work item to the row element.
	 */
	private void _addWorkItem(HTMLElement elem, WorkItemInfoDTO dto) {
		// Builds a value cell holding a one-item list with a work item link. The link text is "id:
		// summary", and its href is the viewWorkItem action for dto.id, for example "&id=42". The
		// anchor is wrapped in a lazily fetched ResourceLink, which is tracked so that destroy can
		// tear it down.
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		
		HTMLElement ul = (HTMLElement) BrowserEnvironment.window.document.createElement("ul");
		ul.className = "workitems";
		td.appendChild(ul);
			
		HTMLElement li = (HTMLElement) BrowserEnvironment.window.document.createElement("li");
		ul.appendChild(li);
			
		HTMLAnchorElement summaryAnchor = (HTMLAnchorElement) (Object) BrowserEnvironment.window.document.createElement("a");
		summaryAnchor.className = "jazz-ui-ResourceLink";
		summaryAnchor.href = "#action=com.ibm.team.workitem.viewWorkItem&id="+dto.id;
	
		summaryAnchor.appendChild(BrowserEnvironment.window.document.createTextNode(dto.id+": "+dto.summary));
		ResourceLink.ResourceLinkParameters linkArgs = new ResourceLink.ResourceLinkParameters();
		linkArgs.lazyFetch = true;
		// encodeURIComponent escapes reserved characters in itemId so they cannot break the
		// resource path.
		linkArgs.uri = WORKITEM_RESOURCE_PREFIX+encodeURIComponent(dto.itemId);
		// Reading href back from the anchor gives the browser-resolved URL, so the presentation
		// URI is the absolute form of the hash link.
		linkArgs.presentationUri = summaryAnchor.href;
		ResourceLink resourceLink = new ResourceLink(linkArgs, summaryAnchor);
		JSArrays.push(this.widgetsToDestroy, resourceLink);
		li.appendChild(summaryAnchor);
		
		elem.appendChild(td);
	}
	
	/**
	 * Builds a value cell with a file icon, the file name and a status label. The icon is the text
	 * icon only when neither side is binary. The status element's CSS class is the raw dto.status.
	 * When canShowCommitDetails allows it, the status becomes a link that opens the diff;
	 * otherwise it is a plain span, with a warning icon if the file name could not be decoded.
	 */
	private void _addChangedFile(HTMLElement elem, final CommitDeltaDTO dto, boolean fileNameParseFailure, final String sectionId) {
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		
		HTMLElement ul = (HTMLElement) BrowserEnvironment.window.document.createElement("ul");
		ul.className = "changes";
		td.appendChild(ul);
			
		HTMLElement li = (HTMLElement) BrowserEnvironment.window.document.createElement("li");
		ul.appendChild(li);
		
		HTMLImageElement gitCommitFileIcon;
		HTMLImageElement.HTMLImageElementAttrs gitCommitFileIconAttr = new HTMLImageElement.HTMLImageElementAttrs();
		
		if (this.isTextFile(dto))
			gitCommitFileIconAttr.src = GitImagePool.GIT_COMMIT_TEXT_FILE.toUri();
		else
			gitCommitFileIconAttr.src = GitImagePool.GIT_COMMIT_BINARY_FILE.toUri();
		gitCommitFileIcon = (HTMLImageElement) dojo.create(HTMLTags.IMG, gitCommitFileIconAttr);
		gitCommitFileIcon.className = "change_file_icon";
		li.appendChild(gitCommitFileIcon);
						
		HTMLElement textSpan = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
		textSpan.className = "filename";
		
		textSpan.appendChild(BrowserEnvironment.window.document.createTextNode(this.getFileName(dto)));
		li.appendChild(textSpan);
		
		if (GitCommitDetailsModel.canShowCommitDetails(dto)) {
			HTMLAnchorElement modifiedAnchorStatus = (HTMLAnchorElement) (Object) BrowserEnvironment.window.document.createElement("a");
			modifiedAnchorStatus.className = dto.status;
			// The href encodes the repository, the commit and the section. A click does not follow
			// it, because the handler below prevents the default action.
			modifiedAnchorStatus.href = this._computeDiffDivUrl(this._model.getRepoKey(), this._model.getCommitId(), sectionId);			
			
			modifiedAnchorStatus.appendChild(BrowserEnvironment.window.document.createTextNode(this.getFileStatus(dto)));

			ConnectHandle h = this.connect(modifiedAnchorStatus,"onclick", new IEventHandler<MouseEvent>() {
				// preventDefault stops the hash navigation, and the diff is shown in place
				// instead. The lookup succeeds because _updateDetailsTable creates a view for
				// every delta that passes the same canShowCommitDetails check, and it uses the
				// same index.
				@Override
				public void handle(MouseEvent event) {
					event.preventDefault();
					String diffSectionId = "diff-section-div-"+sectionId;
					GitDiffDataView view = GitCommitDetailsView.this.diffViews.get(diffSectionId);
					view.showDiffData();
				}
			});
			// The handle is kept so that destroy can disconnect it.
			this.hEvents.push(h);
			
			li.appendChild(modifiedAnchorStatus);
		}
		else {
			HTMLElement statusSpan = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
			statusSpan.className = dto.status;
	
			statusSpan.appendChild(BrowserEnvironment.window.document.createTextNode(this.getFileStatus(dto)));

			li.appendChild(statusSpan);
			
			if (dto.fileNameParseFailure) {
				HTMLElement warningIcon;
				// The warning text depends on the file: only a text file with the status
				// "modified" gets the message saying that no differences will be shown.
				if (this.isModifiedTextFile(dto))
					warningIcon = this.createWarningIcon("Cannot display the file path because its text encoding is unknown. No differences will be shown for this file.");
				else
					warningIcon = this.createWarningIcon("Cannot display the file's path because its encoding is unknown.");
				li.appendChild(warningIcon);				
			}
		}
		
		elem.appendChild(td);
	}
	
	/**
	 * Renamed and added files take the new name, while modified and deleted files take the old
	 * one. Any other status falls back to the old name if it is non-empty, then to the new name,
	 * and finally to "<unknown>". The result also serves as the diff pathSpec and as the key for
	 * getCommitFileDiffData.
	 */
	private String getFileName(CommitDeltaDTO dto) {		
		if (dto.status.equals("renamed"))
			return dto.newFile.fileName;
		else if (dto.status.equals("modified"))
			return dto.oldFile.fileName;
		else if (dto.status.equals("added"))
			return dto.newFile.fileName;
		else if (dto.status.equals("deleted"))
			return dto.oldFile.fileName;
	
		/*
		 * We'll assume the oldFile.fileName has the file name, 
		 * unless we explicitly know there isn't any
		 */
		if (dto.oldFile.fileName != null &&
				dto.oldFile.fileName != "")
			return dto.oldFile.fileName;
		if (dto.newFile.fileName != null &&
				dto.newFile.fileName != "")
			return dto.newFile.fileName;
		
		return "<unknown>";
	}
	
	/**
	 * Builds a hash URL by plain concatenation with no encoding. For example, repo R, commit C and
	 * section 1 give "...&repoUUID=R&commitId=C&diffId=1".
	 */
	private String _computeDiffDivUrl(String repoUUID, String commitId, String sectionId) {
		return "#action=com.ibm.team.git.web.ui.action.show_git_commit_details"+"&repoUUID="+repoUUID+"&commitId="+commitId+"&diffId="+sectionId;
	}
	
	/**
	 * Builds a two-cell row. The header is escaped before being set as innerHTML. The value is
	 * added as text nodes, so it is never parsed as HTML; when breakLines is set, it is split into
	 * <br>-separated lines. A warning icon is appended inside the value div when parsing failed.
	 */
	private HTMLElement _createSummaryEntry(String propertyName, String propertyValue, boolean propertyParseFailure, boolean breakLines) {		
		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");				 
		td.innerHTML = Html.escape(propertyName);
		td.className = "header";
		if (breakLines) {
			dojo.addClass(td, "headermultiline");
		}
		tr.appendChild(td);
		
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		HTMLElement valueDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		td.appendChild(valueDiv);
		
		if (breakLines) {
			this.createElementWithLineBreaks(valueDiv, propertyValue);
		} else {
			valueDiv.appendChild(BrowserEnvironment.window.document.createTextNode(propertyValue));
		}

		if (propertyParseFailure) {
			HTMLElement warningIcon = this.createWarningIcon("Cannot display the content because its encoding is unknown.");
			valueDiv.appendChild(warningIcon);
		}
		
		td.className = "value";
		tr.appendChild(td);
		tr.className = "git_commit_summary_table_entry";
		
		return tr;
	}
	
	/**
	 * When the address failed to parse, the raw value is shown as text with a warning icon and no
	 * link. Otherwise the value is shown as a text node inside an anchor whose href is "mailto:"
	 * followed by the escaped address.
	 */
	private HTMLElement _createEmailEntry(String propertyName, String propertyValue, boolean propertyParseFailure) {		
		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");		
		
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");				 
		td.innerHTML = Html.escape(propertyName);
		td.className = "header";
		tr.appendChild(td);
		
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		HTMLElement valueDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		td.appendChild(valueDiv);
		
		if (propertyParseFailure) {
			valueDiv.appendChild(BrowserEnvironment.window.document.createTextNode(propertyValue));
			HTMLElement warningIcon = this.createWarningIcon("Cannot display the content because its encoding is unknown.");
			valueDiv.appendChild(warningIcon);
		} else {
			HTMLAnchorElement emailAnchor = (HTMLAnchorElement) (Object) BrowserEnvironment.window.document.createElement("a");
			emailAnchor.className = "email_field";
			emailAnchor.href = "mailto:"+Html.escape(propertyValue);	
			
			emailAnchor.appendChild(BrowserEnvironment.window.document.createTextNode(propertyValue));
			valueDiv.appendChild(emailAnchor);
		}

		
		td.className = "value";
		tr.appendChild(td);
		tr.className = "git_commit_summary_table_entry";
		
		return tr;
	}
	
	/**
	 * Inserts a <br> before every line except the first. Empty lines have already been dropped by
	 * splitLines, so "a\n\nb" renders as "a", <br>, "b".
	 */
	private void createElementWithLineBreaks(Node parent, String propertyValue) {
		String [] lines = splitLines(propertyValue);
		if(!Undefined.isDefined(lines) || lines == null) {
			return;
		}

		// create an element with line breaks
		boolean firstTime = true;
		for (int l = 0; l < lines.length; l++) {
			
			if (!firstTime) 
				// add a line break
				parent.appendChild(BrowserEnvironment.window.document.createElement("br"));
			
			firstTime = false;

			parent.appendChild(BrowserEnvironment.window.document.createTextNode(lines[l]));
		}
	}
	
	/**
	 * Returns the non-empty lines of the string, or an empty array for undefined or "" input.
	 */
	private String [] splitLines(String line) {
		String [] actualLines = (String[]) JSArrays.create();
		
		if ((!Undefined.isDefined(line)) || line == "") return actualLines;
		
		// split the comment line by line
		String [] splitLines = (String[])JSStrings.split(line, "\r\n");
		// The code falls back to the next separator only when the previous split produced a single
		// piece. For example, "x\ny" does not split on "\r\n" and then splits on "\n". In mixed
		// input such as "a\r\nb\nc", the split on "\r\n" already yields two pieces, so "b\nc"
		// stays as one line.
		if (splitLines.length == 1) {
			// no line delimiters of form \r\n, perhaps only \n
			splitLines = JSStrings.split(line, "\n");			
		}
		if (splitLines.length == 1) {
			// no line delimiters of form \r\n or \n, perhaps only \r
			splitLines = JSStrings.split(line, "\r");
		}
		
		// Empty pieces, such as those left by blank lines or a trailing separator, are skipped.
		for( String sline : splitLines) { 
			if( (sline == null) || (sline == "")) {
				//ignore
			} else {
				JSArrays.push(actualLines, sline);
			}
		}
		return actualLines;
	}
	
	/**
	 * Creates a diff view for each delta that passes canShowCommitDetails, fills it with that
	 * file's diff data from the model, and appends it with two <br> spacers. The id uses the index
	 * into the full delta list, so ids can have gaps. For example, if only deltas 0 and 2 are
	 * viewable, the ids are "-0" and "-2", matching their status links.
	 */
	private void _updateDetailsTable() {				
		if (Undefined.isDefined(this._model) && this._model != null) {		
			CommitDeltaDTO[] commitFiles = this._model.getCommitSummary().commitDeltas;
			
			for (int i = 0; i < commitFiles.length; i++) {
				final CommitDeltaDTO commitFileData = commitFiles[i];
				
				if (GitCommitDetailsModel.canShowCommitDetails(commitFileData)) {				
					GitDiffDataView.GitDiffDataViewParameters parms = new GitDiffDataView.GitDiffDataViewParameters();
					
					parms.repositoryId = this._model.getRepoKey();
					parms.commitId = this._model.getCommitId();					
					
					parms.pathSpec = this.getFileName(commitFileData);					
					// This key must match the one the status-link click handler builds from the
					// same index.
					parms.diffDataViewId = "diff-section-div-"+i;
					
					GitDiffDataView view = new GitDiffDataView(parms);
					this.diffViews.put(parms.diffDataViewId, view);
					
					GitDiffDataDTO diffData = this._model.getCommitFileDiffData(this.getFileName(commitFileData));
					
					view.showWidget(diffData);
					
					JSArrays.push(this.widgetsToDestroy, view);
					this.detailsAreaContainerNode.appendChild(view.domNode);
					
					this.detailsAreaContainerNode.appendChild(BrowserEnvironment.window.document.createElement("br"));
					this.detailsAreaContainerNode.appendChild(BrowserEnvironment.window.document.createElement("br"));
				}
			}		
		} else {
			GitPageModel.setStatusMessage(MessageBox.Type.Error, "Error retrieving commit details");
		}		
	}
	
	/**
	 * Returns true only when the status is "modified" and neither side is binary. The result only
	 * selects the warning text.
	 */
	private boolean isModifiedTextFile(CommitDeltaDTO commitFileData) {
		if (commitFileData.status.equals("modified") &&
			(!commitFileData.oldFile.isBinary) &&
			(!commitFileData.newFile.isBinary))
			return true;	

		return false;
	}
	
	/**
	 * Ignores the status and requires both sides to be non-binary. The result picks the file icon.
	 */
	private boolean isTextFile(CommitDeltaDTO commitFileData) {
			if ((!commitFileData.oldFile.isBinary) &&
					(!commitFileData.newFile.isBinary))
						return true;	

			return false;
		}
	
	/**
	 * Scrolls to the element with the given DOM id and does nothing if no element has that id.
	 */
	public void scrollToDiffInChangeset(String diffId) {
		Element element = dojo.byId(diffId);
		if( element != null) {
			dijit.scrollIntoView(element);
		}
	}
	
	/**
	 * Tears down in this order: click handles, help, the summary table's widgets, the breadcrumb,
	 * both containers, and then every tracked child widget. The widget's own destroy runs last.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		
		if(Undefined.isDefined(this.hEvents) && this.hEvents != null) {
			for(int i = 0; i< this.hEvents.length; i++) {
				ConnectHandle hConnect = this.hEvents.get(i);
				if(Undefined.isDefined(hConnect) && hConnect != null) {
					dojo.disconnect(hConnect);
				}
			}
			
			this.hEvents = null;					
		}
		
		if(Undefined.isDefined(this.csHelp) && this.csHelp != null) {
			this.csHelp.destroy(false);
			this.csHelp = null;
		}

		this._clearTables();
		
		if(Undefined.isDefined(this.breadCrumbs) && this.breadCrumbs != null) {
			this.breadCrumbs.destroy(false);
			this.breadCrumbs = null;
		}
		
		if(Undefined.isDefined(this.summaryAreaContainerNode) && this.summaryAreaContainerNode != null)
			dojo.empty(this.summaryAreaContainerNode);
		
		if(Undefined.isDefined(this.detailsAreaContainerNode) && this.detailsAreaContainerNode != null)
			dojo.empty(this.detailsAreaContainerNode);
		
		// Each tracked widget receives the same preserveDom flag. The array is then replaced so
		// that a later destroy finds nothing left to destroy.
		if(Undefined.isDefined(this.widgetsToDestroy) && this.widgetsToDestroy != null) {
			for(int i = 0; i<this.widgetsToDestroy.length; i++) {
				this.widgetsToDestroy[i].destroy(preserveDom);
			}
			this.widgetsToDestroy = (_Widget[]) JSArrays.create();
		}
		
		super.destroy(preserveDom);
	}
	
	/**
	 * Only the summary table is cleared here. The details area is emptied separately in destroy.
	 */
	private  void _clearTables() {
		this._clearTable(summaryTable);
	}
	
	/**
	 * Destroys every dijit widget found under tbl and then empties it. If no widgets are found,
	 * the table is left as it is, rows included.
	 */
	private  void _clearTable(HTMLElement tbl) {
		_Widget[] children = dijit.findWidgets(tbl);
		if (Undefined.isDefined(children) && children != null && children.length > 0) {
			for(_Widget w : children) {
				w.destroy(false);
			}
			dojo.empty(tbl);
		}
	}
	
	/**
	 * Maps known status values to display labels. Renamed and copied files include the old file
	 * name: a file renamed from "a.txt" shows "(Renamed from a.txt)". Any unknown status is
	 * returned unchanged.
	 */
	private String getFileStatus(CommitDeltaDTO dto) {
		
		if (dto.status.equals("modified"))
			return "(Modified)";
		if (dto.status.equals("added"))
			return "(Added)";
		if (dto.status.equals("deleted"))
			return "(Deleted)";
		if (dto.status.equals("renamed"))
			return JSStrings.substitute("(Renamed from ${0})", new String[]{dto.oldFile.fileName});
		if (dto.status.equals("copied"))
			return JSStrings.substitute("(Copied from ${0})", new String[]{dto.oldFile.fileName});
		if (dto.status.equals("ignored"))
			return "(Ignored)";
		if (dto.status.equals("typechange"))
			return "(Type change)";
	
		// unknown status: show it as is
		return dto.status;
	}
	
	/**
	 * Creates a warning image with a Tooltip bound to it through connectId. The tooltip is tracked
	 * so that destroy can remove it.
	 */
	private HTMLElement createWarningIcon(String tooltipMessage) {
		HTMLImageElement.HTMLImageElementAttrs warningIconAttr = new HTMLImageElement.HTMLImageElementAttrs();
		warningIconAttr.src = GitImagePool.WARNING.toUri();
		HTMLImageElement warningIcon = (HTMLImageElement) dojo.create(HTMLTags.IMG, warningIconAttr);
		warningIcon.className = "warning-img";
		
		final Tooltip.TooltipParameters tooltipParams = new Tooltip.TooltipParameters();
		tooltipParams.label = tooltipMessage;
		tooltipParams.connectId = new Node[] { warningIcon };			
		Tooltip t = new Tooltip(tooltipParams);
		
		// add tooltip to widgets to clean up
		JSArrays.push(this.widgetsToDestroy, t);

		return warningIcon;
	}
	
	/**
	 * A native binding to the browser's global encodeURIComponent. The Inline expression emits
	 * that call directly.
	 */
	@Inline("encodeURIComponent(${arg})")
	public static native String encodeURIComponent(String str);
	
}
