/*
 * Renders one change from a change set as a Dojo widget: a summary line that names the item and
 * how it changed, plus a diff section for modified content. showWidget is the entry point. It
 * clears earlier output, finds the change's content status, writes the summary into changeDiv, and
 * then either fills the diff at once or adds a toggle link. That link's handler, _toggleDiff,
 * fills _diffSectionDiv through _populateDiff on the first show only. Widgets made for the diff
 * are kept in _widgetsToDestroy so that _clear can destroy them before the next change is shown
 * and on destroy.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChangeDTO;
import com.ibm.team.scm.web.dtos.ChangeSetDTO;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.ui.internal.widgets.SectionHeading;

/**
 * Widget to display the diff related to a file for a change set.
 *
 */
public class FileDiffView extends _Widget implements _Templated {
	@InitializeInPrototype
	private String	templatePath	= dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/view/browse/templates/FileDiffView.html");

	private Messages messages = null;
	private ChangeDTO change = null;
	/**
	 * Starts at -1 and is only updated when the change is found in the change set's status array,
	 * so a failed lookup keeps whatever value an earlier call left.
	 */
	private int contentStatus = -1;
	private HTMLElement changeDiv;
	private HTMLElement _diffSectionDiv;
	/**
	 * Holds the widgets this view creates, such as the diff heading, so _clear can destroy them;
	 * it is replaced with a fresh array after each clear.
	 */
	_Widget[] _widgetsToDestroy;
	private HTMLElement diffToggle = null;

	/**
	 * Bit flags, so one changeType can hold several; for example 6 means MODIFY and RENAME
	 * together.
	 */
	private static int
		NONE = 0, ADD = 1, MODIFY = 2, RENAME = 4, REPARENT=8, DELETE = 16;


	public FileDiffView() {
		super();
		this.messages = utilNative.messages;
		this.change = null;
		this._widgetsToDestroy = (_Widget[])JSArrays.create();
	}

	@Override
	public void postCreate(){
		super.postCreate();

	}

	@Override
	public void destroy(boolean preserveDom) {
		// Runs before the superclass destroy so the child widgets and changeDiv content are
		// released first.
		_clear();
		super.destroy(preserveDom);
	}

	private void _clear() {
		dojo.empty(changeDiv);
		for ( int i = 0 ; i < _widgetsToDestroy.length ; i++ ) {
			_widgetsToDestroy[i].destroy(false);
		}
		this._widgetsToDestroy = (_Widget[])JSArrays.create();
	}

	public void showWidget(final ChangeDTO change, final ChangeSetPlusDTO changeSetPlusDTO, final HTMLElement anchor, boolean showDiffToggle) {
		// Showing the same item again returns early and keeps the existing content and any diff
		// toggle state.
		if ( util.hasValue(this.change) && this.change.itemId == change.itemId) {
			return;
		}

		_clear();

		this.change = change;
		this.diffToggle = null;

		final ChangeSetDTO changeSetDTO = changeSetPlusDTO.changeSetDTO;

		int[] contentStatuses = changeSetPlusDTO.contentStatuses;
		ChangeDTO[] changes = changeSetDTO.changes;

		// contentStatuses and changes are parallel arrays matched by index; the lookup is skipped
		// when either is null or their lengths differ.
		if (contentStatuses != null && changes != null && contentStatuses.length == changes.length) {
			for (int i = 0; i < changes.length; i++) {
				ChangeDTO c0 = changes[i];
				if (c0.itemId.equals(change.itemId)) {
					contentStatus = contentStatuses[i];
					break;
				}
			}
		}


		int changeType = change.changeType;
		boolean isAdded = (change.changeType & ADD) != 0, isModified = (change.changeType & MODIFY) != 0, isRenamed = (change.changeType & RENAME) != 0,
			isReparented = (change.changeType & REPARENT) != 0, isDeleted =  (change.changeType & DELETE) != 0;

		String changeType1 = "";
		// Labels are appended in a fixed order (added, renamed, moved, deleted, modified), each
		// followed by a space; changeType 6 yields the renamed text and then the modified text.
		changeType1 = ( isAdded ) ? changeType1 + messages.FileDiffView_Added+" " : changeType1;
		changeType1 = ( isRenamed ) ? changeType1 + JSStrings.substitute(messages.FileDiffView_Renamed, new String[]{ change.path } )+" " : changeType1;
		changeType1 = ( isReparented )? changeType1 + JSStrings.substitute(messages.FileDiffView_Moved, new String[]{ change.path } )+" " : changeType1;
		changeType1 = ( isDeleted )? changeType1 + messages.FileDiffView_Deleted+" " : changeType1;
		changeType1 = ( isModified )? changeType1 + messages.FileDiffView_Modified+" " : changeType1;

		// Prefers the after path, so a renamed item is shown under its new path.
		String path = util.hasValue(change.afterPath) ? change.afterPath : change.path;
		String itemPathChangedMsg = JSStrings.substitute(messages.FileDiffView_ItemWasChanged, new String[]{ path, changeType1 });

		// Folders get plain text with no link.
		if ( change.itemType == "com.ibm.team.scm.Folder" ) {
			changeDiv.appendChild( BrowserEnvironment.window.document.createTextNode( itemPathChangedMsg ) );

		} else {
			HTMLAnchorElement a = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement( "a" );
			a.appendChild( BrowserEnvironment.window.document.createTextNode( path ) );

			// The path slot is left empty because the preceding anchor already shows the path.
			String itemChangedMsg = JSStrings.substitute(messages.FileDiffView_ItemWasChanged, new String[]{ "", changeType1 });
			String workspaceItemId = (util.hasValue(changeSetDTO) && util.hasValue(changeSetDTO.workspace)) ? changeSetDTO.workspace.itemId : null;
			String componentItemId = (util.hasValue(changeSetDTO) && util.hasValue(changeSetDTO.component)) ? changeSetDTO.component.itemId : null;


			// The link points to the after state when there is one, otherwise to the before state;
			// with neither, only the full text message is shown.
			if (util.hasValue(change.afterStateId)) {
				a.href = util.getViewChangeSetItemInContextURI(workspaceItemId, "com.ibm.team.scm.Workspace", componentItemId, change.itemType, change.itemId, change.afterStateId);
				changeDiv.appendChild( a );
				changeDiv.appendChild( BrowserEnvironment.window.document.createTextNode( itemChangedMsg ) );
			} else if (util.hasValue(change.beforeStateId)) {
				a.href = util.getViewChangeSetItemInContextURI(workspaceItemId, "com.ibm.team.scm.Workspace", componentItemId, change.itemType, change.itemId, change.beforeStateId);
				changeDiv.appendChild( a );
				changeDiv.appendChild( BrowserEnvironment.window.document.createTextNode( itemChangedMsg ) );
			} else {
				changeDiv.appendChild( BrowserEnvironment.window.document.createTextNode( itemPathChangedMsg ) );
			}
		}

		// A diff is offered only for modified items that have a positive content status or a diff
		// string.
		if ( isModified && (contentStatus > 0 || util.hasValue(change.diff))) {
			// The toggle is used only when the caller asks for it and the diff has no unsupported
			// content types; otherwise the diff is rendered right away.
			if (showDiffToggle && util._getUnsupportedContentTypesInDiff(change.diff).length == 0) {
				HTMLAnchorElement a = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement( "a" );
				dojo.addClass(a, "diffToggle");

				a.appendChild( BrowserEnvironment.window.document.createTextNode( messages.FileDiffView_show_comparison ));
				a.href = "#diff";

				connect(a, "onclick", new IEventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Stops the browser from following the "#diff" href so the page does not
						// jump.
						dojo.stopEvent(event);
						_toggleDiff(contentStatus, change, changeSetDTO, anchor);
					}
				});

				changeDiv.appendChild(a);
				this.diffToggle = a;
			} else {
				this._populateDiff(this.contentStatus, change, changeSetDTO, anchor);
			}
		}
	}

	private void _toggleDiff(int contentStatus, ChangeDTO change, ChangeSetDTO changeSetDTO, HTMLElement anchor) {
		// Any display value other than "inline", including an empty one, counts as hidden, so the
		// first click shows the section.
		if (_diffSectionDiv.style.display == "inline") {
			_diffSectionDiv.style.display = "none";
			if (util.hasValue(diffToggle)) {
				diffToggle.innerHTML = messages.FileDiffView_show_comparison;
			}
		} else {
			_diffSectionDiv.style.display = "inline";
			// Filling happens only while the section is empty, so later toggles reuse the rendered
			// diff.
			if (_diffSectionDiv.childNodes.length == 0) {
				_populateDiff(contentStatus, change, changeSetDTO, anchor);
			}
			if (util.hasValue(diffToggle)) {
				diffToggle.innerHTML = messages.FileDiffView_hide_comparison;
			}
		}
	}

	private void _populateDiff(int contentStatus, ChangeDTO change, ChangeSetDTO changeSetDTO, HTMLElement showAsTextAnchor) {
		SectionHeading sectionHeading = new SectionHeading( new SectionHeading.SectionHeadingParams() );
		// Registered before use so _clear destroys the heading widget later.
		JSArrays.push(this._widgetsToDestroy, sectionHeading, new _Widget[]{});
		HTMLElement heading = sectionHeading.getHeading();

		String path = util.hasValue(change.afterPath) ? change.afterPath : change.path;
		int index = path.lastIndexOf("/");
		// For "src/a/Foo.java" the slash is at index 9 and the name is "Foo.java"; a path with no
		// slash is used whole.
		String fileName = (index > -1) ? path.substring(index + 1) : path;

		heading.appendChild( BrowserEnvironment.window.document.createTextNode(
				JSStrings.substitute(messages.FileDiffView_DiffPath, new String[]{fileName})
		));

		/* Links to the before and after states */
		HTMLElement span = (HTMLElement)BrowserEnvironment.window.document.createElement("span");
		// The span holds the before and after links, or their plain labels when a state id is
		// missing, separated by a middle text.
		dojo.addClass(span, "right");

		String workspaceItemId = (util.hasValue(changeSetDTO) && util.hasValue(changeSetDTO.workspace)) ? changeSetDTO.workspace.itemId : null;
		String componentItemId = (util.hasValue(changeSetDTO) && util.hasValue(changeSetDTO.component)) ? changeSetDTO.component.itemId : null;

		if (util.hasValue(change.beforeStateId)) {
			HTMLAnchorElement anchor0 = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a");
			anchor0.href = util.getViewChangeSetItemInContextURI(workspaceItemId, "com.ibm.team.scm.Workspace", componentItemId, change.itemType, change.itemId, change.beforeStateId);
			anchor0.title = JSStrings.substitute(messages.StreamWorkspaceView_19, new String[]{path});

			Text text = BrowserEnvironment.window.document.createTextNode(messages.StreamWorkspaceView_20);
			anchor0.appendChild(text);

			span.appendChild(anchor0);
		} else {
			// we don't have a change 'before'
			span.appendChild(BrowserEnvironment.window.document.createTextNode(messages.StreamWorkspaceView_20));
		}

		Text text = BrowserEnvironment.window.document.createTextNode(messages.StreamWorkspaceView_21);
		span.appendChild(text);

		if (util.hasValue(change.afterStateId)) {
			HTMLAnchorElement anchor0 = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
			anchor0.href = util.getViewChangeSetItemInContextURI(workspaceItemId, "com.ibm.team.scm.Workspace", componentItemId, change.itemType, change.itemId, change.afterStateId);
			anchor0.title = JSStrings.substitute(messages.StreamWorkspaceView_22, new String[]{path});

			text = BrowserEnvironment.window.document.createTextNode(messages.StreamWorkspaceView_23);
			anchor0.appendChild(text);

			span.appendChild(anchor0);
		} else {
			// we don't have a change 'after'
			span.appendChild(BrowserEnvironment.window.document.createTextNode(messages.StreamWorkspaceView_23));
		}

		heading.appendChild(span);

		/* Diff content */
		_diffSectionDiv.appendChild(sectionHeading.domNode);

		// Each entry returned here is one diff block and gets its own "diff-content" div.
		String[] changes = util.parseDiff(contentStatus, change.diff);

		for ( int i = 0 ; i < changes.length ; i++ ) {
			HTMLElement div1 = (HTMLElement)BrowserEnvironment.window.document.createElement( "div" );
			div1.className = "diff-content";

			int count = 0;
			String[] lines = (String[])JSArrays.create();
			// Holds the positions of the next CR, LF and CRLF from count. Once a search returns -1
			// it is not repeated, since no later match can exist further on.
			int cr = 0, lf = 0, crlf = 0, j = 0;

			// A block ending in a line break yields no trailing empty line; "x\n" gives the single
			// line "x".
			while (count < changes[i].length()) {
				if (cr != -1) cr = changes[i].indexOf("\r", count);
				if (lf != -1) lf = changes[i].indexOf("\n", count);
				if (crlf != -1) crlf = changes[i].indexOf("\r\n", count);

				if ((cr == -1) && (lf == -1) && (crlf == -1)) {
					lines[j] = JSStrings.slice(changes[i], count, changes[i].length());
					count = changes[i].length();
					j++;
				} else if (crlf != -1 && crlf <= cr && crlf < lf) {
					lines[j] = JSStrings.slice(changes[i],  count, crlf);
					count = crlf + 2;
					j++;
				} else if (cr != -1 && ((lf != -1 && cr < lf) || lf == -1)) {
					lines[j] = JSStrings.slice(changes[i],  count, cr);
					count = cr + 1;
					j++;
				} else if (lf != -1) {
					lines[j] = JSStrings.slice(changes[i],  count, lf);
					count = lf + 1;
					j++;
				}

				HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");

				// The first character picks the style: '@' for hunk headers, '-' for removed lines
				// and '+' for added lines. The exact no-newline marker gets its own class.
				if (lines[j-1].charAt(0) == '@') {
					div.className = "diff3";
				} else if (lines[j-1].charAt(0) == '-') {
					div.className = "diff1";
				} else if (lines[j-1].charAt(0) == '+') {
					div.className = "diff2";
				} else if (lines[j-1] == "\\ No newline at end of file") {
					div.className = "diff4";
				} else {
					div.className = "diff";
				}

				Text text1 = BrowserEnvironment.window.document.createTextNode(lines[j-1]);
				div.appendChild(text1);

				// Appending the same node again moves it in the DOM, so the anchor ends up after
				// the last line processed.
				if (showAsTextAnchor != null) {
					div.appendChild(BrowserEnvironment.window.document.createTextNode("  "));
					div.appendChild(showAsTextAnchor);
				}

				div1.appendChild(div);
			}

			_diffSectionDiv.appendChild(div1);
		}
	}
}
