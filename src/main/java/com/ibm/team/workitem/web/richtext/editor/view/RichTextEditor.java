/*
 * Wraps one inline CKEditor attached to a DOM element and manages its life cycle. The constructor
 * copies the feature array and calls _load, which reaches _postLoad: the editor is built from
 * CkEditorProxy's Config after each feature's configure runs, and a ready handler is registered.
 * When CKEditor fires instanceReady, the handler marks the editor ready, repositions the floating
 * toolbar on window resize, scroll and editor focus, and runs listeners queued while _editor was
 * null. destroy removes tracked listeners and dojo connections, then destroys the editor.
 */
package com.ibm.team.workitem.web.richtext.editor.view;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.fenmevo.stubs.dom.Element;
import com.fenmevo.stubs.dom.Range;
import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

public class RichTextEditor extends CkEditorProxy {


	/**
	 * createConfig reads toolbar and forceEnterMode from it; with no EditorConfig the
	 * CkEditorProxy defaults stay.
	 */
	public static class EditorConfig extends _Widget._WidgetParameters {
		public EditorConfig() {
		}

		public ToolbarProperty toolbar = ToolbarProperty.DEFAULT;

		public native EditorConfig toolbar(ToolbarProperty toolbar);

		public boolean singleLine = false;

		public native EditorConfig singleLine(boolean singleLine);

		public boolean forceEnterMode = true;
		public native EditorConfig forceEnterMode(boolean forceEnterMode);
	}
	
	/**
	 * Caller-side callback type; getCkEditorEventListenerFunction wraps it into CKEditor's
	 * listener type.
	 */
	public interface IRichTextEventListenerFunction extends IJSFunction {
		public void handleEvent(EventInfo eventInfo);
	}
	
	public enum InsertionPosition {
		START, CURSOR, END
	}
	
	/**
	 * Each constant is emitted as its quoted string, so checks such as the HIDDEN test in
	 * createConfig compare plain strings.
	 */
	public enum ToolbarProperty {
		@Inline("'hidden'")
		HIDDEN,
		@Inline("'inline'")
		INLINE,
		@Inline("'default'")
		DEFAULT
	}
	
	/**
	 * Set only by the instanceReady handler and cleared by destroy.
	 */
	private boolean _isReady;
	private Editor _editor;
	private HTMLElement _attachPoint;
	/**
	 * Ready listeners queued while _editor is null, taken from the front when instanceReady fires.
	 */
	private IRichTextEventListenerFunction[] _pendingReadyListeners = (IRichTextEventListenerFunction[]) JSArrays.create();
	/**
	 * Handles from registerEventListenerFunction; destroy pops each one and removes it.
	 */
	private Event.IEventListener[] _eventListeners = new Event.IEventListener[0];
	/**
	 * dojo connections for window resize and scroll, disconnected in destroy.
	 */
	private ConnectHandle[] _connectHandles = new ConnectHandle[0];
	
	private EditorConfig _editorConfig;
	private EditorContext _editorContext;
	private IRichTextEditorFeature[] _features;

	public RichTextEditor(HTMLElement attachPoint, EditorConfig editorConfig, EditorContext editorContext, IRichTextEditorFeature[] features) {
		super();
		_attachPoint = attachPoint;
		_editorConfig = editorConfig;
		_editorContext = editorContext;
		// slice(features, 0) copies the array, so later changes to the caller's array don't alter
		// which features this editor runs.
		_features = (IRichTextEditorFeature[]) JSArrays.slice(features, 0);
		// Must come after the assignments above, because _postLoad reads them to build the editor.
		this._load();
	}
	
	/**
	 * The returned listener isn't kept in _eventListeners, so the caller owns it and must remove
	 * it; needs _editor, so it only works between construction and destroy.
	 */
	public Event.IEventListener addEventListener(CKEditorEvent event, Event.IEventListenerFunction eventHandler){
		return _editor.on(event, eventHandler);
	}

	@Override
	protected void _postLoad() {
		_editor = _createEditor();

		// _editor is already set here, so this registers straight on instanceReady instead of
		// queueing.
		this.registerOnInstanceReadyEventListenerFunction(new IRichTextEventListenerFunction() {
			@Override
			public void handleEvent(final EventInfo eventInfo) {
				_isReady = true;

				// An empty lineBreakChars keeps the HTML writer from adding line breaks to getData
				// output.
				_editor.dataProcessor.writer.lineBreakChars = "";

				dojo.removeAttr(_attachPoint, "title");
				
				// Resize and scroll both move the editable within the viewport, so the toolbar
				// position is recomputed on each; the handles are kept for destroy.
				JSArrays.push(_connectHandles, dojo.connect(BrowserEnvironment.window, "resize", new IEventHandler<com.ibm.jdojo.dom.events.Event>() {

					@Override
					public void handle(com.ibm.jdojo.dom.events.Event event) {
						_repositionFloatingToolbarVertically();
					}
				}), new ConnectHandle[0]);
				
				JSArrays.push(_connectHandles, dojo.connect(BrowserEnvironment.window, "scroll", new IEventHandler<com.ibm.jdojo.dom.events.Event>() {

					@Override
					public void handle(com.ibm.jdojo.dom.events.Event event) {
						_repositionFloatingToolbarVertically();
					}
				}), new ConnectHandle[0]);
				
				// Also recomputes on focus; this listener isn't kept in _eventListeners.
				_editor.on(CKEditorEvent.focus, new Event.IEventListenerFunction() {
					
					@Override
					public void handleEvent(EventInfo eventInfo) {
						_repositionFloatingToolbarVertically();
					}
				});
				
				// Each shift removes the head of the queue, so listeners run in the order they
				// were queued and get the instanceReady event info.
				for (int i = 0; i < RichTextEditor.this._pendingReadyListeners.length; i++) {
					IRichTextEventListenerFunction ojls = (IRichTextEventListenerFunction) JSArrays.shift(_pendingReadyListeners);
					ojls.handleEvent(eventInfo);
				}
			}
		});
		
	}

	/**
	 * Features configure the same Config in array order, so a later feature can overwrite an
	 * earlier one's setting. context and _features are attached after inline() returns, for
	 * CKEditorBridge to read in init.
	 */
	protected EditorProxy _createEditor() {
		Config config = CkEditorProxy.createConfig(_editorConfig);
		for (IRichTextEditorFeature feature : _features) {
			feature.configure(config);
		}
		
		EditorProxy editor = (EditorProxy) CkEditor.inline(_attachPoint, config);
		editor.context = _editorContext;
		editor._features = _features;
		
		return editor;
	}
	
	/**
	 * Walks parentNode upward and returns true once doc is reached, false at the first node with
	 * no parent. The parent check runs before the comparison, so passing doc itself returns false.
	 */
	protected boolean _isNodeInDocument(Node node, Document doc) {
		Node n = node;
		do {
			if (!JSUtil.isTruthy(n.parentNode)) {
				return false;
			}
			n = n.parentNode;
		} while(n != doc);
		
		return true;
	}
	
	protected void _repositionFloatingToolbarVertically(){
		// Does nothing while the editable is not attached to the page.
		if (!_isNodeInDocument(_editor.editable().$, dojo.doc)) {
			return;
		}
		
		// The floating toolbar space is found by the id "cke_" followed by the editor's name.
		Element cke_floatingToolbarSpace = CkEditor.document.getById(new StringBuilder("cke_").append(_editor.name).toString());
		if (cke_floatingToolbarSpace == null) {
			// The toolbar space does not exist yet.
			return; 
		}
		
		Config config = _editor.config;
		
		// Unset offsets become 0. createConfig sets only the pinned offset, so by default docked
		// is 0 and pinned is 79 unless a feature changes them.
		int floatSpaceDockedOffsetY = JSUtil.isTruthy(config.floatSpaceDockedOffsetY) ? config.floatSpaceDockedOffsetY : 0;
		int floatSpacePinnedOffsetY = JSUtil.isTruthy(config.floatSpacePinnedOffsetY) ? config.floatSpacePinnedOffsetY : 0;

		Element.ClientRect editableRect = _editor.editable().getClientRect();
		Element.DocumentPosition editableDocPos = _editor.editable().getDocumentPosition();
		
		Element.ClientRect floatingToolbarRect = cke_floatingToolbarSpace.getClientRect();
		
		// Uses height when it is truthy, otherwise bottom minus top.
		int floatingToolbarHeight = JSUtil.isTruthy(floatingToolbarRect.height) ? floatingToolbarRect.height : (floatingToolbarRect.bottom - floatingToolbarRect.top);
		int editableHeight = JSUtil.isTruthy(editableRect.height) ? editableRect.height : (editableRect.bottom - editableRect.top);
		
		HTMLElement floatingToolbarSpaceElement = (HTMLElement) cke_floatingToolbarSpace.$;
		
		// Example with docked 0, pinned 79 and toolbar height 30: editable bottom at 60 lies above
		// the pin line, so the toolbar is placed absolutely just below the editor.
		if (editableRect.bottom + floatSpaceDockedOffsetY <= floatSpacePinnedOffsetY) {
			// Position the toolbar at the bottom of the editor.
			floatingToolbarSpaceElement.style.top = CkEditor.tools.cssLength(editableDocPos.y + editableHeight + floatSpaceDockedOffsetY);
			floatingToolbarSpaceElement.style.position = "absolute";
		} else if (editableRect.bottom - floatSpacePinnedOffsetY - floatingToolbarHeight <= floatingToolbarHeight &&
				editableRect.bottom > floatSpacePinnedOffsetY) {
			// Not enough room below the pinned offset: position the toolbar at the bottom of the editor.
			floatingToolbarSpaceElement.style.top = CkEditor.tools.cssLength(editableDocPos.y + editableHeight + floatSpaceDockedOffsetY);
			floatingToolbarSpaceElement.style.position = "absolute";
		} else if (editableRect.top  - floatSpaceDockedOffsetY - floatingToolbarHeight <= floatSpacePinnedOffsetY) {
			floatingToolbarSpaceElement.style.top = CkEditor.tools.cssLength(floatSpacePinnedOffsetY);
			floatingToolbarSpaceElement.style.position = "fixed";
		} else {
			// Room above, e.g. top 200, bottom 400: toolbar sits absolutely just above the
			// editable at document y minus 30.
			floatingToolbarSpaceElement.style.top = CkEditor.tools.cssLength(editableDocPos.y - floatingToolbarHeight - floatSpaceDockedOffsetY);
			floatingToolbarSpaceElement.style.position = "absolute";
		}
		
		
	}

	/**
	 * Listeners and connections are removed while _editor still exists; the finally clears _editor
	 * and contenteditable even if CKEditor throws, so methods that use _editor must not be called
	 * afterwards.
	 */
	public void destroy() {
		_isReady = false;
		while (_eventListeners.length > 0){
			((Event.IEventListener) JSArrays.pop(_eventListeners)).removeListener();
		}
		
		// The truthy check guards against _connectHandles being unset before the length is read.
		if (JSUtil.isTruthy(_connectHandles)) {
			while(_connectHandles.length > 0) {
				dojo.disconnect((ConnectHandle) JSArrays.pop(_connectHandles));
			}
		}
		
		try {
			// Passing true tells CKEditor not to write the editor's data back into the element.
			_editor.destroy(true);
		} catch (JavaScriptException e) {
			// Errors thrown by CKEditor while destroying are ignored.
		} finally {
			_editor = null;
			_attachPoint.removeAttribute("contenteditable");
		}
	}

	/**
	 * One function is attached to six events, so a single edit may call it more than once, e.g.
	 * once on command execution and once on keyup.
	 */
	public void registerOnChangeEventListenerFunction(IRichTextEventListenerFunction listenerFunction) {
		this.registerEventListenerFunction(CKEditorEvent.afterCommandExec, listenerFunction);
		this.registerEventListenerFunction(CKEditorEvent.afterSetData, listenerFunction);
		this.registerEventListenerFunction(CKEditorEvent.keyup, listenerFunction);
		this.registerEventListenerFunction(CKEditorEvent.insertElement, listenerFunction);
		this.registerEventListenerFunction(CKEditorEvent.insertHtml, listenerFunction);
		this.registerEventListenerFunction(CKEditorEvent.insertText, listenerFunction);
	}

	/**
	 * Before _editor exists the listener is queued, and the ready handler calls it later with the
	 * instanceReady event info.
	 */
	public void registerOnInstanceReadyEventListenerFunction(IRichTextEventListenerFunction listenerFunction) {
		if (_editor == null) {
			JSArrays.push(_pendingReadyListeners, listenerFunction, new IRichTextEventListenerFunction[0]);
		} else {
			this.registerEventListenerFunction(CKEditorEvent.instanceReady, listenerFunction);
		}
		
	}

	public void registerEventListenerFunction(CKEditorEvent eventName, IRichTextEventListenerFunction listenerFunction) {
		if (eventName == CKEditorEvent.keyup) {
			// keyup is registered on the editable element.
			JSArrays.push(_eventListeners, 
					_editor.editable().on(eventName, this.getCkEditorEventListenerFunction(listenerFunction)), new Event.IEventListener[0]);
			
		} else {
			JSArrays.push(_eventListeners, 
					_editor.on(eventName, this.getCkEditorEventListenerFunction(listenerFunction)), new Event.IEventListener[0]);
		}
	}

	public boolean isReady() {
		return _isReady;
	}

	public void setData(String text) {
		_editor.setData(text);
	}

	/**
	 * START and END replace the selection with a collapsed range at the root's edge, so the text
	 * goes there instead of at the caret; CURSOR keeps the current selection.
	 */
	public void insertText(String text, InsertionPosition position) {
		if (position != InsertionPosition.CURSOR) {
			Range range = _editor.createRange();
			// 1: after start, 2: before end
			range.moveToPosition(range.root, position == InsertionPosition.START ? 1 : 2);
			_editor.getSelection(false).selectRanges(new Range[] { range });
		}
		_editor.insertText(text);
	}

	public String getData() {
		return _editor.getData();
	}

	public void focus() {
		_editor.editable().focus(false);
	}

	public void blur() {
		_editor.focusManager.blur(true);
	}

	public void setReadOnly(boolean readOnly) {
		_editor.setReadOnly(readOnly);
		// Only when editing is turned back on is backspace taken off the blocked keystrokes, so it
		// deletes again.
		if (!readOnly) {
			// 8: backspace key code
			_editor.keystrokeHandler.blockedKeystrokes.remove("8");
		}
	}

	public boolean isReadOnly() {
		return _editor.readOnly;
	}

	/**
	 * Builds a new CKEditor listener on every call, so registering the same function twice gives
	 * two independent listeners.
	 */
	protected Event.IEventListenerFunction getCkEditorEventListenerFunction(
			final IRichTextEventListenerFunction wrapped) {
		return new Event.IEventListenerFunction() {
			@Override
			public void handleEvent(EventInfo eventInfo) {
				wrapped.handleEvent(eventInfo);
			}
		};
	}
}
