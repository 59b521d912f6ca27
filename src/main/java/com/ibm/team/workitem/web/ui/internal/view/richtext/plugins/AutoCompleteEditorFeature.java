/*
 * Adds an autocompletion popup to the rich text editor, offering contributor and work item
 * proposals. The popup's open event inserts a hidden span bookmark at the caret. Each keyup then
 * filters proposals by the word typed before the caret, and deactivates the popup once whitespace
 * lies between the caret and that span. On action, the typed word's range is saved as a bookmark.
 * On completion that range is selected again and the proposal is inserted as text or HTML.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.fenmevo.stubs.dom.Element;
import com.fenmevo.stubs.dom.Node;
import com.fenmevo.stubs.dom.Range;
import com.fenmevo.stubs.dom.Selection;
import com.fenmevo.stubs.dom.Walker;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoComplete;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IProposalProvider;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorContext;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.autocompletematchers.ContributorProposalProvider;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.autocompletematchers.WorkItemProposalProvider;

/**
 * Plugin for displaying autocompletion information into the editor.
 */
public class AutoCompleteEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature
{

	@Override
	public void init(final EditorProxy editor)
	{
		// On Internet Explorer versions below 9 no autocompletion is installed.
		if (dojo.isIE() && dojo.isIE < 9){
			return;
		}
		new EditorAutoComplete(editor);
	}
	
	static class EditorAutoComplete extends DojoObject
	{
		AutoComplete _autoComplete;
		/**
		 * Hidden span marking where typing began when the popup opened; it is non-null only
		 * between the open and close events.
		 */
		private Element _positionBookmark;
		EditorProxy _editor;
		/**
		 * Range of the typed word, saved on action and re-selected on completion so the proposal
		 * is inserted over it.
		 */
		Range.CKEditorBookmark _insertionBookmark;
		/**
		 * True during IME composition, so filtering waits until the composed text is committed.
		 */
		boolean _isComposing;

		public EditorAutoComplete(EditorProxy editor)
		{
			this._editor = editor;
		
			this._autoComplete = AutoComplete.create(new IProposalProvider[] {
				new ContributorProposalProvider((WorkItemEditorContext)_editor.context),
				new WorkItemProposalProvider((WorkItemEditorContext)_editor.context)
			});
		
			// Registering the popup's node with the focus manager means that moving focus into the
			// popup does not count as an editor blur, which would deactivate it through the blur
			// listener.
			Element element = new Element(this._autoComplete.getWidget().domNode, editor.editable());
			editor.focusManager.add(element, true);
		
			editor.on(CKEditorEvent.key, new Event.IReturnableEventListenerFunction()
			{
			
				@Override
				public Object handleEvent(EventInfo eventInfo)
				{
					EventInfo.KeyEventInfoData keyEventInfoData = ((EventInfo.KeyEventInfoData)eventInfo.data);
					// The low byte of keyCode is the key and the modifier flags are tested bit by
					// bit; the result is inverted, so a key the popup consumed yields false for
					// the editor's key event.
					return !_autoComplete.handleKey(keyEventInfoData.keyCode&0xff, (keyEventInfoData.keyCode&CkEditor.CTRL)!=0, (keyEventInfoData.keyCode&CkEditor.ALT)!=0, (keyEventInfoData.keyCode&CkEditor.SHIFT)!=0);
				}
			
			});
		
			editor.on(CKEditorEvent.instanceReady, new Event.IEventListenerFunction()
			{
			
				@Override
				public void handleEvent(EventInfo eventInfo)
				{
					_editor.editable().on(CKEditorEvent.keyup, new Event.IEventListenerFunction(){

						@Override
						public void handleEvent(EventInfo eventInfo)
						{
							_updateFilter();
						}
						
					});
					_editor.editable().on("click", new Event.IEventListenerFunction(){

						@Override
						public void handleEvent(EventInfo eventInfo)
						{
							_autoComplete.setActive(false);
						}
						
					});
					_editor.editable().on("compositionstart", new Event.IEventListenerFunction(){

						@Override
						public void handleEvent(EventInfo eventInfo)
						{
							_isComposing = true;
						}
						
					});
					_editor.editable().on("compositionend", new Event.IEventListenerFunction(){

						@Override
						public void handleEvent(EventInfo eventInfo)
						{
							_isComposing = false;
						}
						
					});
				}
			
			});
		
			editor.on(CKEditorEvent.blur, new Event.IEventListenerFunction()
			{
			
				@Override
				public void handleEvent(EventInfo eventInfo)
				{
					_autoComplete.setActive(false);
				}
			
			});
		
			editor.on(CKEditorEvent.beforeDestroy, new Event.IEventListenerFunction()
			{
			
				@Override
				public void handleEvent(EventInfo eventInfo)
				{
					_destroy();
				}
			
			});
		
			this._autoComplete.onOpen.addListener(new CallBacks.ICallback<Void>()
			{
			
				@Override
				public void invokeCallback(Void dummy)
				{
					_createBookmark();
				}
			
			});
		
			this._autoComplete.onClose.addListener(new CallBacks.ICallback<Void>()
			{
			
				@Override
				public void invokeCallback(Void dummy)
				{
					_removeBookMark();
				}
			
			});
		
			this._autoComplete.onAction.addListener(new CallBacks.ICallback<Void>()
			{
			
				@Override
				public void invokeCallback(Void dummy)
				{
					// The word range is re-anchored with a temporary bookmark because removing the
					// position span changes the DOM under the range; the caret is then collapsed
					// to the word's end.
					Range range = _getRange();
					Range.CKEditorBookmark bookmark = range.createBookmark(true);
					_removeBookMark();
					range.moveToBookmark(bookmark);
					_insertionBookmark = range.createBookmark2(false);
					range.collapse(false);
					range.select();
				}
			
			});
		
			this._autoComplete.onComplete.addListener(new CallBacks.ICallback<AutoComplete.CompleteEvent>()
			{
			
				@Override
				public void invokeCallback(AutoComplete.CompleteEvent event)
				{
					Range range = new Range(_editor.editable());
					range.moveToBookmark(_insertionBookmark);
					range.select();
					if (event.isHtml)
					{
						_editor.insertHtml(event.text, "html");
					}
					else
					{
						_editor.insertText(event.text);
					}
				}
			
			});
		}
		
		final void _createBookmark()
		{
			// Any earlier span is removed and the selection collapsed first, so exactly one marker
			// exists and it sits at the caret rather than replacing selected text.
			this._removeBookMark();
			this._collapseSelection();
			this._positionBookmark = CkEditor.document.createElement(HTMLTags.SPAN, null);
			this._positionBookmark.$.setAttribute("data-autocomeplete-bookmark", "true");
			this._positionBookmark.$.setAttribute("data-cke-bookmark", "true");
			this._editor.getSelection(false).getRanges()[0].insertNode(this._positionBookmark);
		}
		
		final void _removeBookMark()
		{
			// A null parentNode means the span is already detached from the document, so only the
			// reference is cleared.
			if (this._positionBookmark != null && this._positionBookmark.$.parentNode != null)
			{
				this._positionBookmark.remove(false);
			}
			this._positionBookmark = null;
		}
	
		final void _updateFilter()
	{
		// Filtering runs only while the popup is open and no composition is in progress.
		if (this._positionBookmark != null && !_isComposing)
		{
			// If editing dropped the span from the document, a new one is placed at the current
			// caret.
			if (this._positionBookmark.$.parentNode == null)
			{
				this._createBookmark();
			}
			if (!this._hasValidRange())
			{
				this._autoComplete.setActive(false);
				return;
			}
			this._autoComplete.setFilter(this._getText(this._getRange()));
		}
	}
	
	final dojo.Coordinates _getCursorPosition()
	{
		// A temporary span holding a zero-width non-joiner is inserted at the caret, measured and
		// removed; the snapshot lock keeps this change out of undo history.
		this._collapseSelection();
		this._editor.fire(CKEditorEvent.lockSnapshot);
		Element element = CkEditor.document.createElement(HTMLTags.SPAN, null);
		dojo.attr(element.$, "data-cke-bookmark", "1");
		((HTMLElement)element.$).innerHTML = "&#8204;";
		this._editor.insertElement(element);
		dojo.Coordinates result = ViewUtils.getDomNodePosition(element.$);
		element.remove();
		this._editor.fire(CKEditorEvent.unlockSnapshot);
		return result;
	}
	
	private void _collapseSelection()
	{
		Range range = this._editor.getSelection(false).getRanges()[0];
		range.collapse(true);
		range.select();
	}
	
	final void _destroy()
	{
		this._removeBookMark();
		this._autoComplete.destroy();
	}
	
	private boolean _hasValidRange()
	{
		// Reads the text between the caret and the position span and reports whether it contains
		// no whitespace; for example "jo" passes, while "jo hn" fails and closes the popup.
		Range range = this._editor.getSelection(false).getRanges()[0].clone();
		range.setEnd(this._positionBookmark, 0);
		String text = this._getText(range);
		if (JSStrings.match(text, new JSRegExp("\\s", "g")) == null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	final Range _getRange()
	{
		// Finds the start of the word ending at the caret by walking backwards from the caret over
		// text nodes.
		Range actual = this._editor.getSelection(false).getRanges()[0];
		JSRegExp whiteSpace = new JSRegExp(".*[\\s\u00a0]");
		Range clone = actual.clone();
		clone.collapse(true);
		clone.setStartAt(clone.root, 1);
	
		Walker walker = new Walker(clone);
		walker.evaluator = new Walker.IEvaluator(){

			@Override
			public boolean evaluate(Node node)
			{
				// Text nodes, block separators and the editable root are visited, but the loop
				// below stops at the first node that is not text.
				if (node.$ == _editor.editable().$ || (_isSeparator(node) || node.$.nodeType == 3))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			
		};
		
		Node previous = null;
		for(Node node = walker.previous(); node != null && node.$.nodeType == 3; node = walker.previous())
		{
			String text = ((Element) node).getText();
			// The caret's own text node is cut at the caret offset so that text after the caret is
			// ignored.
			if (node == clone.endContainer)
			{
				text = text.substring(0, clone.endOffset);
			}
			// The greedy pattern matches up to the last whitespace or non-breaking space. For "see
			// jo" it matches "see ", which is 4 characters, so the start becomes offset 4 and the
			// range covers "jo".
			String[] match = whiteSpace.exec(text);
			if (match != null)
			{
				if (match.length == text.length() && previous != null)
				{
					actual.setStart(previous, 0);
					return actual;
				}
				else
				{
					actual.setStart(node, match[0].length());
					return actual;
				}
			}
			previous = node;
		}
		// When no whitespace was found, the word starts at the beginning of the earliest text node
		// walked.
		if (previous != null)
		{
			actual.setStart(previous, 0);
		}
	
		return actual;
	}
	
	final String _getText(Range range)
	{
		// The range is selected only so that its text can be read; the original selection is
		// restored from a bookmark, and the snapshot lock keeps these selection changes out of
		// undo.
		this._editor.fire(CKEditorEvent.lockSnapshot);
		Selection selection = this._editor.getSelection(false);
		Range tmp = selection.getRanges()[0];
		Range.CKEditorBookmark bookmark = tmp.createBookmark2(false);
		selection.selectRanges(new Range[]
		{
			range
		});
		String text = selection.getSelectedText();
		tmp.moveToBookmark(bookmark);
		tmp.select();
		this._editor.fire(CKEditorEvent.unlockSnapshot);
		// Zero-width spaces are removed so they do not appear in the filter text.
		return text.replace("\u200B", "");
	}
	
	final boolean _isSeparator(Node node)
	{
		// Nodes without a tag name, such as text nodes, are never separators.
		if (node.$.tagName == null)
		{
			return false;
		}
		String tagName = node.$.tagName.toLowerCase();
		if (tagName == "br" || tagName == "p" || tagName == "div")
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	}
}
