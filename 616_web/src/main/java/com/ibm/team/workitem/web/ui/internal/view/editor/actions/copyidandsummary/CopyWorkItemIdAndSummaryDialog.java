/*
 * Shows a small templated dialog offering the work item text in a plain form and as a link, and
 * lets the user copy either one. postCreate decides whether clipboard copy is supported and sets
 * the button and header labels to match. It also fills two read-only, single-line rich text views
 * and wires the three buttons. Both copy buttons select the whole text in their view and, where
 * copy is supported, run the browser copy command and fire the result callback; Close fires the
 * callback alone. startup then moves focus to the Close button.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.copyidandsummary;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.web.mvvm.view.editor.RichTextEditorView;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.ActionMessages;

import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.dom.Range;
import com.fenmevo.stubs.dom.Text;

public class CopyWorkItemIdAndSummaryDialog extends _Widget implements _Templated {

	/**
	 * The HTMLElement fields below are filled from attach points in this template before
	 * postCreate reads them.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/actions/copyidandsummary/templates/CopyWorkItemIdAndSummaryDialog.html");

	private Class<ActionMessages> _messages = ActionMessages.class;
	/**
	 * Supplied by the owner and invoked with null after a copy or on Close, so the owner can tear
	 * the popup down.
	 */
	private final CallBacks.ICallback<CopyWorkItemIdAndSummaryDialogParams> _resultCallback;
	/**
	 * Stays false until postCreate runs; it then decides both the label texts and whether a click
	 * copies or only selects.
	 */
	private boolean _copySupported = false;

	private HTMLElement _copyPlaceholder;
	private HTMLElement _linkTextContainer;

	private RichTextEditorView _linkText;
	private RichTextEditorView _plainText;
	private HTMLElement _copyPlainButtonText;
	private HTMLElement _copyLinkButtonText;
	private HTMLElement _headerDescription;
	private HTMLElement _copyLinkTextButton;
	private HTMLElement _copyPlainTextButton;
	private HTMLElement _closeButton;
	private String textToCopy;
	private String linkContent;

	/**
	 * Fields are package-private and filled by the toolbar action in the same package before
	 * construction.
	 */
	public static class CopyWorkItemIdAndSummaryDialogParams extends _WidgetParameters {
		String textToCopy;
		String linkContent;
		CallBacks.ICallback<CopyWorkItemIdAndSummaryDialogParams> resultCallback;
	}

	public CopyWorkItemIdAndSummaryDialog(CopyWorkItemIdAndSummaryDialogParams params) {
		super(params);
		_resultCallback = params.resultCallback;
		textToCopy = params.textToCopy;
		linkContent = params.linkContent;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Copy counts as supported on every browser except Firefox and Safari; on those, the
		// buttons only select the text and the header shows the not-supported message.
		if(!dojo.isFF() && !dojo.isSafari()) {
			_copySupported = true;
		}

		//Create two controls for displaying the plain text and link versions of the summary for copy/paste.
		final RichTextEditorView.RichTextEditorViewParams richTextParams = new RichTextEditorView.RichTextEditorViewParams();
		richTextParams.isStaticReadOnly = true;
		richTextParams.singleLine = true;
		if(_copySupported) {
			this._copyPlainButtonText.innerHTML = ActionMessages.CopyWorkItemIdAndSummaryDialog_COPYPLAIN;
			this._copyLinkButtonText.innerHTML = ActionMessages.CopyWorkItemIdAndSummaryDialog_COPYLINK;
			this._headerDescription.innerHTML = ActionMessages.CopyWorkItemIdAndSummaryDialog_DESCRIPTION; 
		} else {
			this._copyPlainButtonText.innerHTML = ActionMessages.CopyWorkItemIdAndSummaryDialog_SELECTPLAIN;
			this._copyLinkButtonText.innerHTML = ActionMessages.CopyWorkItemIdAndSummaryDialog_SELECTLINK;
			this._headerDescription.innerHTML = ActionMessages.CopyWorkItemIdAndSummaryDialog_COPYNOTSUPPORTED;
		}
		this._closeButton.innerHTML = ActionMessages.CopyWorkItemIdAndSummaryDialog_CLOSE;

		final XMLString plainText = XMLString.createFromXMLText(textToCopy);
		this._plainText = new RichTextEditorView(richTextParams, this._copyPlaceholder);
		this._plainText.setValue(plainText);

		// The link view holds an anchor whose href is linkContent and whose text is textToCopy, so
		// its text sits one level deeper than in the plain view.
		XMLString link = XMLString.createFromXMLText("<a href='"+linkContent+"'>"+textToCopy+"</a>");
		this._linkText = new RichTextEditorView(richTextParams, this._linkTextContainer);
		this._linkText.setValue(link);
		this.connect(this._copyPlainTextButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent event) {
							// The first child of the underlying editor element is taken to be the
							// text node holding "id: summary".
							Editor editor = _plainText.getEditor().getEditor();
							Range textRange = editor.createRange();
							Node selectNode = editor.element.getChild(0).$;
							
							Text ckNode = new Text(selectNode);
							// Spanning offset 0 to the text length selects the whole string, for
							// example 13 characters for "42: Fix login".
							textRange.setStart(ckNode, 0);
							textRange.setEnd(ckNode, ckNode.getText().length());
							// Selection happens even when copy is unsupported, which leaves the
							// text highlighted for manual copying.
							textRange.select();
							if(_copySupported) {
								// The copy command acts on the current selection, so the select
								// call above must come first.
								BrowserEnvironment.window.document.execCommand("copy", false, null);
								// The callback fires only after a real copy; in the select-only
								// case the dialog stays open.
								_resultCallback.invokeCallback(null);
							}
						}
					});
		this.connect(this._copyLinkTextButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent event) {
							Editor editor = _linkText.getEditor().getEditor();
							Range textRange = editor.createRange();
							// Descends through the anchor to its first child node, the anchor's
							// text, and selects that node.
							Node selectNode = editor.element.getChild(0).$.childNodes.item(0);

							Text ckNode = new Text(selectNode);
							textRange.setStart(ckNode, 0);
							textRange.setEnd(ckNode, ckNode.getText().length());
							textRange.select();
							if(_copySupported) {
								BrowserEnvironment.window.document.execCommand("copy", false, null);
								_resultCallback.invokeCallback(null);
							}
						}
					});
		this.connect(this._closeButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent event) {
							// Close uses the same callback as a successful copy, so the owner
							// handles both the same way.
							_resultCallback.invokeCallback(null);
						}
					});
	}

	@Override
	public void startup() {
		super.startup();
		_closeButton.focus();
	}
}
