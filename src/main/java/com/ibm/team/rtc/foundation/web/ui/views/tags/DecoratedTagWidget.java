/*
 * Renders one tag as a templated widget that switches between a display node and an inline text
 * input, and reports navigation, merging, removal and blur to a parent through six event sources,
 * each carrying the tag's index. A click calls setEditable(true), which binds the autocomplete's
 * onComplete and the focus manager's onBlur listeners and sizes the input; setEditable(false) and
 * destroy unbind them. Keydown turns arrow, delete and backspace presses with the caret at an edge
 * into navigate or merge events, and keyup feeds the text before the caret to the autocomplete
 * filter. _setValue keeps the display text, its title and the input value in step, and one hidden
 * node shared by all instances measures text to set the input width.
 */
package com.ibm.team.rtc.foundation.web.ui.views.tags;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.util.FocusManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.ImagePool;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoComplete;
import com.ibm.team.rtc.foundation.web.ui.views.model.ArrayBasedValueModel;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;

public class DecoratedTagWidget extends _Widget implements _Templated {

	/**
	 * Parameter bag for the constructor; the native setters return the bag so calls can be
	 * chained, and the constructor copies the three fields into the widget.
	 */
	public static class DecoratedTagWidgetParameters extends _WidgetParameters {
		public native DecoratedTagWidgetParameters tagContent(String tagContent);
		public native DecoratedTagWidgetParameters autoComplete(AutoComplete autoComplete);
		public native DecoratedTagWidgetParameters tagsModel(ArrayBasedValueModel<String> tagsModel);
		
		public String tagContent;
		public AutoComplete autoComplete;
		public ArrayBasedValueModel<String> tagsModel;
	}
	
	/**
	 * Splits on runs of spaces or commas, so "a, b" gives "a" and "b" with no empty piece between
	 * them.
	 */
	private static final JSRegExp TAGS_SEPARATOR = new JSRegExp("[ ,]+");
	private static final String EMPTY_TAG       = "";
	/**
	 * Key code checked together with Ctrl or Meta in the keydown handler, where it fires onBlurOut
	 * instead of editing the text.
	 */
	private static final int    SAVE_KEY        = 83;

	/**
	 * Shared by every instance; it is created lazily in _setInputSize from a clone of the first
	 * measured widget's content node and stays attached to the body.
	 */
	private static HTMLElement MEASURE_NODE;

	@InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/tags/templates/DecoratedTagWidget.html");
	
	public final EventSource<DecoratedTagEvent> onNavigateBack         = new EventSource<DecoratedTagEvent>();
	public final EventSource<DecoratedTagEvent> onNavigateNext         = new EventSource<DecoratedTagEvent>();
	public final EventSource<DecoratedTagEvent> onBlurOut              = new EventSource<DecoratedTagEvent>();
	public final EventSource<DecoratedTagEvent> onMergeLeft            = new EventSource<DecoratedTagEvent>();
	public final EventSource<DecoratedTagEvent> onMergeRight           = new EventSource<DecoratedTagEvent>();
	public final EventSource<DecoratedTagEvent> onTagRemoved           = new EventSource<DecoratedTagEvent>();
	
	
	private HTMLElement  _deleteButton;
	private HTMLElement _content;
	private HTMLInputElement _tagInput;
	private HTMLElement _status;
	private StatusIndicator _statusIndicator;
	private AutoComplete _autoComplete;
	private ArrayBasedValueModel<String> _tagsModel;
	private boolean _editable = false;
	private boolean _isReadOnly = false;
	boolean _isComposing;
	/**
	 * Value last passed to setValue; isChanged compares the live input text against it.
	 */
	private String _tagContent;
	/**
	 * Position of this tag among its siblings, sent with every fired event and used to remove the
	 * value from the tags model.
	 */
	private int _tagIndex;
	/**
	 * Listener handles held only while the widget is editable and released by
	 * _bindAutoComplete(false).
	 */
	private IDestroyable _completeCallback;
	private FocusManager _focusManager;
	private IDestroyable _focusManagerCallback;
	
	public DecoratedTagWidget(DecoratedTagWidgetParameters params, HTMLElement node) {
		super(params, node);
		this._tagContent = params.tagContent;
		_autoComplete = params.autoComplete;
		_tagsModel = params.tagsModel;
	}
	
	@Override
	public void postCreate(){
		super.postCreate();
		// Runs once the template nodes exist, so the initial value can be pushed into both the
		// display node and the input.
		this.setValue(_tagContent);
		_focusManager = new FocusManager(_tagInput, _autoComplete.getWidget().domNode);
		
		String closeHoverImageClass = Sprites.cssClassName(ImagePool.TAG_DELETE);
		dojo.addClass(_deleteButton, closeHoverImageClass);
		
		_statusIndicator = new StatusIndicator();
		dojo.place(_statusIndicator.domNode, _status);
		
		// Stopping the click keeps it from reaching parent handlers; on a read-only tag it does
		// nothing, and on a tag in display mode it switches to editing.
		connect(domNode, MouseEventType.CLICK,  new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				dojo.stopEvent(e);
				if (_isReadOnly) return;
				if (! _editable) {
					setEditable(true);
				}
			}
		});
		
		// onTagRemoved fires before the value at _tagIndex is removed from the model, so listeners
		// run while the model still holds the tag.
		connect(_deleteButton, MouseEventType.CLICK,  new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				dojo.stopEvent(e);
				if (! _isReadOnly ) {
					onTagRemoved.fire(new DecoratedTagEvent()
						.tagIndex(_tagIndex));
					if (_tagsModel != null) {
						_tagsModel.removeValue(_tagIndex);
					}
				}
			}			
		});
		
		connect(_tagInput, EventType.COMPOSITION_START, new IEventHandler<Event>() {
			public void handle(Event e) {
				dojo.addClass(_tagInput, "Composing");
				_isComposing = true; //see keydown handler			
			}
		});
		
		connect(_tagInput, EventType.COMPOSITION_END, new IEventHandler<Event>() {
			public void handle(Event e) {
				_isComposing = false; //see keydown handler			
			}
		});
		
		connect(_tagInput, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent e) {
				// The autocomplete gets each key first; if it reports the key as handled, nothing
				// below runs.
				if (_autoComplete.handleKey(e.keyCode, false, false, false)) {
					dojo.stopEvent(e);
					return;
				}
				
				if (e.keyCode == SAVE_KEY && (e.ctrlKey || e.metaKey)) {
					onBlurOut.fire(new DecoratedTagEvent()
						.tagIndex(_tagIndex));
					return;
				}
				
				boolean deleteKey = false;
				boolean backSpace = false;

				switch(e.keyCode) {
					case 34 : // page down
					case 33 : // page up
					case 35 : // end
					case 36 : // home
					case 45 : // insert
					case 16 : { // shift
						break;
					}										
					case 32 : // space
					// Space and Enter never reach the input. With the caret past the start and no
					// modifier, a space is inserted at the caret and the separator logic runs: for
					// "ab" with the caret at 1 the value becomes "a b", which holds non-blank
					// text, so onNavigateNext fires.
					case 13 : { // enter
						dojo.stopEvent(e);
						int cursorToStart = _getCursorPosition()[0];
						if (cursorToStart != 0 && ! (e.ctrlKey || e.metaKey || e.altKey)) {
							//are we in the middle of input?
							String content = getValue();
							int pos = _getCursorPosition()[0];
							String alteredContent = JSStrings.substring(content, 0, pos) + " " + JSStrings.substring(content, pos);
							_setValue(alteredContent);
							_handleSeparatorPressed();
						}
						break;
					}
					case 27 : { // escape
						dojo.stopEvent(e);
						break;						
					}
					case 37 : { // left arrow
						// Left arrow leaves this tag only from caret position 0; elsewhere the
						// browser moves the caret as usual.
						if (_getCursorPosition()[0] == 0) {
							dojo.stopEvent(e);
							onNavigateBack.fire(new DecoratedTagEvent()
								.tagIndex(_tagIndex));
						}
						break;
					}
					case 39 : { // right arrow
						// Right arrow leaves this tag only when the caret sits after the last
						// character.
						if (_getCursorPosition()[0] == _tagInput.value.length()) {
							dojo.stopEvent(e);
							onNavigateNext.fire(new DecoratedTagEvent()
								.tagIndex(_tagIndex));						
						}
						break;
					}
					case 46 : { // delete
						// At the end of the text, Delete moves on when the tag is empty and
						// otherwise asks to merge with the next tag. The case then falls into
						// backspace, where deleteKey blocks the backspace branch, and on into
						// default for resizing.
						deleteKey = true;
						if (_getCursorPosition()[0] == _tagInput.value.length()) {
							dojo.stopEvent(e);
							if (_tagInput.value.length() == 0) {
								onNavigateNext.fire(new DecoratedTagEvent()
									.tagIndex(_tagIndex));
							} else {
								onMergeRight.fire(new DecoratedTagEvent()
									.tagIndex(_tagIndex));
							}
						}
					} //note fall through!
					
					case 8 : { // backspace
						backSpace = true;
						int[] selectionPositions = _getCursorPosition(); 
						String content = _tagInput.value;
						// Only a collapsed caret at position 0 is handled: an empty tag moves
						// back, a non-empty one asks to merge with the previous tag. A selection
						// that starts at 0 is left to the browser.
						if (selectionPositions[0] == 0 && selectionPositions[0] == selectionPositions[1] && ! deleteKey) {
							dojo.stopEvent(e);
							if (content.length() == 0) {
								onNavigateBack.fire(new DecoratedTagEvent()
									.tagIndex(_tagIndex));
							} else {
								onMergeLeft.fire(new DecoratedTagEvent()
									.tagIndex(_tagIndex));								
							}
						}
					} //note fall through!
					
					default : {
						if (! (e.ctrlKey || e.metaKey || e.altKey) ) {
							// Keydown runs before the key changes the text, so typing keys add
							// room: for "ab" the width is measured from "abYY", while delete keys
							// measure "ab" as it is.
							boolean isDeleteChar = deleteKey || backSpace;
							// reserve room for the character being typed
							String measureText = getValue() + (isDeleteChar ? "" : "YY");
							_setInputSize(measureText);
						}
					}
				}
				
				// The Composing class added at composition start is removed on the first keydown
				// after composition has ended.
				if (! _isComposing) {
					dojo.removeClass(_tagInput, "Composing");
				}
			}
		});
		
		connect(_tagInput, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent e) {
				String typedValue = getValue();
				
				// A comma anywhere in the text acts like the separator keys handled in keydown.
				if (JSStrings.indexOf(typedValue, ",") !=-1) {
					dojo.stopEvent(e);
					_handleSeparatorPressed();
					return;
				}
				
				// Navigation and separator keys change nothing here; any other unmodified key
				// copies the text to the display node and refreshes the autocomplete filter.
				switch(e.keyCode) {
					case 9 : // tab
					case 13 : // enter
					case 20 : // caps lock
					case 27 : // escape
					case 32 : // space
					case 35 : // end
					case 36 : // home
					case 38 : // up arrow
					case 40 : // down arrow
						break;
					default : {
						if (! (e.ctrlKey || e.metaKey || e.altKey) ) {
							dojo.stopEvent(e);
							_setValue(typedValue);
							_tagTyped(typedValue);
						}
					}
				}
			}
		});
	}
			
	/**
	 * Reads the live input, so it includes typing not yet recorded through setValue.
	 */
	public String getValue() {
		return _tagInput.value; //should only care about the input value
	}
	
	
	public void reset() {
		this.setValue(EMPTY_TAG);
		_autoComplete.setActive(false);
	}
	
	/**
	 * Unlike _setValue, this also records the baseline that isChanged compares against.
	 */
	public void setValue(String tag) {
		_tagContent = tag;
		_setValue(tag);
	}
	
	public void setIndex(int index) {
		_tagIndex = index;
	}

	public void setStatus(IStatus status) {
		_statusIndicator.setStatus(status);
		// Warning and Error are toggled separately, so any other severity removes both classes.
		dojo.toggleClass(this.domNode, "Warning", status.getSeverity() == Severity.WARNING);
		dojo.toggleClass(this.domNode, "Error", status.getSeverity() == Severity.ERROR);
	}
	
	public int getIndex() {
		return _tagIndex;
	}
	
	public void setReadOnly(boolean isReadOnly) {
		_isReadOnly = isReadOnly;
		dojo.toggleClass(this.domNode, "ReadOnly", isReadOnly);
	}

	@Overload
	public void setEditable(boolean editable) {
		// Passes undefined as the caret location; the null check in the two-argument form treats
		// it like null, so the caret goes to the end.
		setEditable(editable, (Integer) JSConstants.VOID);
	}
		
	/**
	 * @param editable - edit state
	 * @param cursorLoc - where to put caret.  
	 * If null will be at end of tag content.  If zero will be at start.
	 */
	public void setEditable(boolean editable, Integer cursorLoc) {
		
		// Nothing changes when the state already matches or a read-only tag is asked to edit; an
		// edit request still refocuses the input if it lacks focus.
		if (editable == _editable || (_isReadOnly && editable)) {
			if (editable && dojo.doc.activeElement != _tagInput) {
				_tagInput.focus();
			}
			return;
		}
		
		_editable = editable;
		if (editable) {
			_bindAutoComplete(true);
			String tagContent = getValue();
			// The width is measured from the current text with no extra room, and the caret goes
			// to cursorLoc or, when absent, to the text length: "abc" with no location puts it at
			// 3.
			_setInputSize(tagContent);
			dojo.addClass(this.domNode, "TagEditable");
			_tagInput.focus();
			_tagInput.selectionStart = _tagInput.selectionEnd = (null != cursorLoc ? cursorLoc.intValue() : tagContent.length());
		} else {
			_bindAutoComplete(false);
			dojo.removeClass(this.domNode, "TagEditable");
		}
	}
	
	public boolean isChanged() {
		if (getValue() != _tagContent ) {
			return true;
		}
		return false;
	}
	
	public Boolean isEditable() {
		return this._editable;
	}
	
	/**
	 * Autocomplete is turned off when the caret is at the start or the text is blank. Otherwise
	 * only the text before the caret filters proposals, so "abc" with the caret at 2 filters on
	 * "ab", and the list is placed at this widget's position.
	 */
	private void _tagTyped(String tagContent) {
		int cursorPosition = _getCursorPosition()[0];
		if (cursorPosition == 0 || dojo.trim(tagContent).length() == 0) {
			_autoComplete.setActive(false);
			return;
		}

		_autoComplete.setFilter(JSStrings.substring(tagContent, 0, cursorPosition));
		_autoComplete.setPosition(ViewUtils.getDomNodePosition(this.domNode));
	}

	/**
	 * Blank results such as "  " or "," clear the tag to empty instead of moving on; any non-blank
	 * piece fires onNavigateNext with this tag's index.
	 */
	private void _handleSeparatorPressed() {
		String[] tags = dojo.filter(JSStrings.split(_tagInput.value, TAGS_SEPARATOR), new dojo.Selector<String>() {
			public boolean select(String item, int index, String[] list) {
				if (dojo.trim(item).length() > 0) {
					return true;
				}
				return false;
			}
		});
		
		if (tags.length == 0) {
			_setValue(EMPTY_TAG);
			return;
		}
		
		this.onNavigateNext.fire(new DecoratedTagEvent()
			.tagIndex(_tagIndex));
	}
	
	private void _setValue(String tag) {
		dojo.toggleClass(this.domNode, "EmptyTag", (tag == EMPTY_TAG));
		if (_content.innerHTML != tag) {
			// A text node, not innerHTML, so characters such as < are shown literally in the
			// display node.
			dojo.place(BrowserEnvironment.window.document.createTextNode(tag), _content, dojo.Position.only);
			_content.title = tag;
		}
		if (_tagInput.value != tag) {
			_tagInput.value = tag;
		}
	}
	
	/**
	 * The width comes from rendering the text in a hidden, unwrapped, absolutely positioned copy
	 * of the content node, so it matches the display styling. Clearing the width first lets the
	 * input shrink; a measured width of zero leaves the input at its natural width.
	 */
	private void _setInputSize(final String content) {
		_tagInput.style.width="";
		if (null == MEASURE_NODE) {
			MEASURE_NODE = (HTMLElement)dojo.clone(_content);
			MEASURE_NODE.innerHTML = "";
			MEASURE_NODE.style.height = "auto";
			MEASURE_NODE.style.width = "auto";
			MEASURE_NODE.style.position = "absolute";
			MEASURE_NODE.style.visibility = "hidden";
			dojo.style(MEASURE_NODE, "white-space", "nowrap");
			dojo.body().appendChild(MEASURE_NODE);
		}
		dojo.place(BrowserEnvironment.window.document.createTextNode(content), MEASURE_NODE, dojo.Position.only);
		int width = MEASURE_NODE.clientWidth;
		// Emptied after each measurement so the shared node keeps no tag text between calls.
		MEASURE_NODE.innerHTML = "";		
		if (width!=0) {
			_tagInput.style.width=""+width+"px";
		}
	}

	/**
	 * Releases the focus manager and the autocomplete bindings and clears all six event sources
	 * before the base widget is destroyed.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		this._focusManager.destroy();
		_bindAutoComplete(false);
		this.onNavigateBack.removeAllListeners();
		this.onNavigateNext.removeAllListeners();
		this.onBlurOut.removeAllListeners();
		this.onMergeLeft.removeAllListeners();
		this.onMergeRight.removeAllListeners();
		this.onTagRemoved.removeAllListeners();
		super.destroy(preserveDom);
	}
	
	/**
	 * Called with true on becoming editable and with false on leaving edit mode or on destroy.
	 * While bound, a completed proposal replaces the text and fires onNavigateNext, and a blur
	 * reported by the focus manager fires onBlurOut.
	 */
	private void _bindAutoComplete(boolean bind) {
		if (bind) {
			_completeCallback = _autoComplete
					.onComplete
					.addListener(new CallBacks.ICallback<AutoComplete.CompleteEvent>() {
						@Override
						public void invokeCallback(AutoComplete.CompleteEvent completeEvent) {
							_setValue(completeEvent.text);
							onNavigateNext.fire(new DecoratedTagEvent()
								.tagIndex(_tagIndex));
						}
					});
			_focusManagerCallback = _focusManager.onBlur.addListener(new CallBacks.ICallback<Void>() {
				public void invokeCallback(Void n) {
					onBlurOut.fire(new DecoratedTagEvent()
						.tagIndex(_tagIndex));
				}
			});
			_focusManager.connect();
		} else {
			if (_completeCallback != null) {
				_completeCallback.destroy();
			}
			_completeCallback = null;
			_autoComplete.setActive(false);
			if (_focusManagerCallback != null) {
				_focusManagerCallback.destroy();
			}
			_focusManager.disconnect();
		}
	}

	/**
	 * Returns [selectionStart, selectionEnd] of the input; the two are equal when nothing is
	 * selected.
	 */
	private native int[] _getCursorPosition() /*-{
		var t = this._tagInput;
	    return [t.selectionStart, t.selectionEnd];
	}-*/;

	/**
	 * Payload shared by every event source, holding only the index of the tag that fired.
	 */
	public static class DecoratedTagEvent {
		public native DecoratedTagEvent tagIndex(int tagIndex);
		
		public int tagIndex;
	}
}
