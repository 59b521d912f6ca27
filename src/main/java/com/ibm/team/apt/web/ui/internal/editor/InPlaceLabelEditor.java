/*
 * Lets a plain label element be edited in place. Starting an edit hides the label and puts a text
 * input or textarea holding the label's text right after it. Ending the edit removes that control,
 * shows the label again and passes the typed and previous text to a change callback; a non-null
 * answer from the callback becomes the new label text. The input node field is the shared state:
 * it is non-null exactly while an edit is open, and the blur, key and direction listeners
 * connected during editing are all disconnected when editing stops. Optional integer filtering
 * rejects non-digit keystrokes and final values, and text direction is reapplied to both nodes
 * after each change.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable;

public class InPlaceLabelEditor extends DojoObject implements IResizable
{
	/**
	 * Called after the control has been removed. natural is true when Enter, Escape, Tab or
	 * Ctrl/Cmd+Enter ended the edit, and false for blur or stopEdit().
	 */
	public static interface IEditEndHandler extends IJSFunction
	{
		void onEditEnd(boolean natural);
	}

	public static interface IInPlaceInputChanged extends IJSFunction
	{
		/**
		 * Receives the final text and the label's previous text. Returning a string makes it the
		 * label's value; returning null leaves the label as it was.
		 */
		String textChanged(String newValue, String oldValue);
	}

	public static interface IInPlaceValueSet extends IJSFunction
	{
		/**
		 * Called only after a non-null value from the change callback has been written to the
		 * label.
		 */
		void setValueDone();
	}

	public static enum InPlaceEditorType
	{
		HTMLInput, HTMLTextArea;
	}

	public static class InPlaceLabelEditorAttrs
	{
		HTMLElement fLabelNode;

		IInPlaceInputChanged fCallback;

		IInPlaceValueSet fValueSetCallback;

		boolean fValidateInteger;

		public IEditEndHandler fEditEndHandler;

		public InPlaceEditorType fEditorType;

		public int fHeight;

		public int fWidth;

		public boolean fSelectOnFocus;

		public InPlaceLabelEditorAttrs(HTMLElement labelNode, IInPlaceInputChanged callback)
		{
			this.fLabelNode = labelNode;
			this.fCallback = callback;
			// Undefined.INT() marks a size as unset; the editor constructor copies only values
			// that differ from it.
			this.fHeight = Undefined.INT();
			this.fWidth = Undefined.INT();
		}

		public InPlaceLabelEditorAttrs(HTMLElement labelNode, IInPlaceInputChanged callback,
			IInPlaceValueSet valueSetCallback, boolean validateInteger)
		{
			this.fLabelNode = labelNode;
			this.fCallback = callback;
			this.fValueSetCallback = valueSetCallback;
			this.fValidateInteger = validateInteger;
		}
	}

	/**
	 * Added together with the class input to the created control, giving it a fixed CSS hook.
	 */
	public static final String CSS_CLASS_NAME = "com-ibm-team-apt-web-ui-internal-editor-InPlaceLabelEditor"; //$NON-NLS-1$

	/**
	 * The g flag makes match return every offending character, so "12a" yields ["a"] and "345"
	 * yields nothing.
	 */
	public static final JSRegExp EXTRACT_NON_NUMERIC = new JSRegExp("[^(0-9)]", "g"); //$NON-NLS-1$ //$NON-NLS-2$

	private boolean fValidateIntegerAttr = false;

	/**
	 * Non-null exactly while an edit is open; isEditing and focusInput test it, and doStopEditing
	 * expects it to be set.
	 */
	protected HTMLElement fInputNode;

	private ConnectHandle fOnBlurConnectHandle;

	private ConnectHandle fOnKeyPressConnectHandle;

	private ConnectHandle fOnKeyDownConnectHandle;

	private final boolean fSelectOnFocus;

	private final HTMLElement fLabelNode;

	private final IInPlaceInputChanged fCallback;

	private final IEditEndHandler fEditEndHandler;

	private final IInPlaceValueSet fValueSetCallback;

	private final InPlaceEditorType fEditorType;

	/**
	 * Last direction mode passed to setBaseTextDir; calls with null reuse it.
	 */
	private String fTextDir;

	/**
	 * KEY_UP listener that re-detects direction while the user types; it exists only in auto mode
	 * during an edit.
	 */
	private ConnectHandle fOnDirectionChangeHandle;

	/**
	 * Boxed so that null can mean no explicit size, in which case the control's CSS size is left
	 * alone.
	 */
	private Integer fHeight;

	private Integer fWidth;

	public InPlaceLabelEditor(InPlaceLabelEditorAttrs params)
	{
		super();

		this.fLabelNode = params.fLabelNode;
		this.fCallback = params.fCallback;
		this.fValueSetCallback = params.fValueSetCallback;

		this.fValidateIntegerAttr = params.fValidateInteger;
		this.fEditEndHandler = params.fEditEndHandler;
		this.fSelectOnFocus = params.fSelectOnFocus;
		// A size equal to the sentinel leaves its field null.
		if (params.fHeight != Undefined.INT())
		{
			this.fHeight = params.fHeight;
		}
		if (params.fWidth != Undefined.INT())
		{
			this.fWidth = params.fWidth;
		}
		// Without an editor type, a single-line input is used.
		this.fEditorType = params.fEditorType != null ? params.fEditorType : InPlaceEditorType.HTMLInput;
	}

	public void setValue(String newValue)
	{
		// Replacing the label's children with a text node shows newValue literally, so any markup
		// in it is not parsed.
		dojo.place(dojo.doc.createTextNode(newValue), this.fLabelNode, dojo.Position.only);
		// While editing, the open control is kept in step with the label.
		if (this.fInputNode != null)
		{
			doSetValueOnInput(newValue);
		}
		setBaseTextDir(null);
	}

	public String getValue()
	{
		return parser.textContent(this.fLabelNode);
	}

	public void startEdit()
	{
		doStartEditing();
	}

	public void stopEdit()
	{
		doStopEditing(false);
	}

	public boolean isEditing()
	{
		if (this.fInputNode != null)
		{
			return true;
		}
		return false;
	}

	public void focusInput()
	{
		if (this.fInputNode != null)
		{
			dijit.focus(this.fInputNode);
		}
	}

	/**
	 * Null keeps the stored mode. Mode none forces ltr. Mode auto picks the direction from the
	 * current text, using the input's value while editing and the label's text otherwise. Any
	 * other mode, such as rtl, is applied as given. The result becomes the CSS direction of both
	 * nodes.
	 */
	public void setBaseTextDir(String textDir)
	{
		if (textDir != null)
		{
			this.fTextDir = textDir;
		}
		String baseTextDir = "ltr"; //$NON-NLS-1$
		if (!this.fTextDir.equals("none")) //$NON-NLS-1$
		{
			baseTextDir = this.fTextDir;
			if (baseTextDir.equals("auto")) //$NON-NLS-1$
			{
				// Connected once per edit, so each key release while typing re-runs detection with
				// the stored mode.
				if (this.fInputNode != null && this.fOnDirectionChangeHandle == null)
				{
					this.fOnDirectionChangeHandle = dojo.connect(this.fInputNode, KeyboardEventType.KEY_UP,
						new IEventHandler<KeyboardEvent>() {
							public void handle(KeyboardEvent event) {
								setBaseTextDir(null);
							}
						});
				}
				if (this.fInputNode != null)
				{
					baseTextDir = BidiUtil.getStringBaseTextDir(((HTMLInputElement) this.fInputNode).value);
				}
				else
				{
					baseTextDir = BidiUtil.getStringBaseTextDir(getValue());
				}
			}
		}
		// Leaving auto mode drops the key listener, so stale detection cannot override the new
		// direction.
		if (!this.fTextDir.equals("auto") && this.fOnDirectionChangeHandle != null) //$NON-NLS-1$
		{
			dojo.disconnect(this.fOnDirectionChangeHandle);
			this.fOnDirectionChangeHandle = null;
		}
		if (this.fInputNode != null)
		{
			dojo.style(this.fInputNode, "direction", baseTextDir); //$NON-NLS-1$
		}
		dojo.style(this.fLabelNode, "direction", baseTextDir); //$NON-NLS-1$
	}

	protected void doSetValueOnInput(String newValue)
	{
		((HTMLInputElement) this.fInputNode).value = newValue;
	}

	protected String doGetValueOnInput()
	{
		return ((HTMLInputElement) this.fInputNode).value;
	}

	/**
	 * Order matters here. Listeners are disconnected first, so no handler can call back in once
	 * the node is gone. Both values are read while the input still exists. Validation runs before
	 * the change callback sees the text.
	 */
	protected void doStopEditing(boolean natural)
	{
		assert (this.fInputNode != null);
		if (this.fOnBlurConnectHandle != null)
		{
			dojo.disconnect(this.fOnBlurConnectHandle);
			this.fOnBlurConnectHandle = null;
		}
		if (this.fOnKeyPressConnectHandle != null)
		{
			dojo.disconnect(this.fOnKeyPressConnectHandle);
			this.fOnKeyPressConnectHandle = null;
		}
		if (this.fOnKeyDownConnectHandle != null)
		{
			dojo.disconnect(this.fOnKeyDownConnectHandle);
			this.fOnKeyDownConnectHandle = null;
		}
		String newValue = doGetValueOnInput();
		String oldValue = getValue();
		this.fInputNode.parentNode.removeChild(this.fInputNode);
		this.fInputNode = null;
		dojo.removeClass(this.fLabelNode, "hidden"); //$NON-NLS-1$
		if (this.fEditEndHandler != null)
		{
			this.fEditEndHandler.onEditEnd(natural);
		}
		// In integer mode, typing 12a over 5 turns newValue back into the same string as oldValue,
		// so the change callback is not called.
		if (this.fValidateIntegerAttr)
		{
			newValue = checkForInvalidInput(newValue, oldValue);
		}
		if (newValue != oldValue)
		{
			String value = this.fCallback.textChanged(newValue, oldValue);
			if (value != null)
			{
				setValue(value);
				if (this.fValueSetCallback != null)
				{
					this.fValueSetCallback.setValueDone();
				}
			}
		}
		// The listener is dropped here too because the input it was attached to has been removed.
		if (this.fOnDirectionChangeHandle != null)
		{
			dojo.disconnect(this.fOnDirectionChangeHandle);
			this.fOnDirectionChangeHandle = null;
		}
		setBaseTextDir(null);
	}

	/**
	 * Builds the control from the label's current text and wires its listeners, then shows the
	 * control in the label's place and focuses it.
	 */
	protected void doStartEditing()
	{
		if (this.fEditorType == InPlaceEditorType.HTMLInput)
		{
			this.fInputNode = (HTMLElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().value(getValue())
					.className("input " + CSS_CLASS_NAME)); //$NON-NLS-1$
		}
		else
		{
			this.fInputNode = (HTMLElement) dojo.create(HTMLTags.TEXTAREA, new HTMLTextAreaElement.HTMLTextAreaElementAttrs().value(getValue())
					.className("input " + CSS_CLASS_NAME)); //$NON-NLS-1$
		}
		if (this.fHeight != null)
		{
			dojo.style(this.fInputNode, "height", this.fHeight + "px"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (this.fWidth != null)
		{
			dojo.style(this.fInputNode, "width", this.fWidth + "px"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Losing focus commits the edit with natural set to false.
		this.fOnBlurConnectHandle = dojo.connect(this.fInputNode, EventType.BLUR, new IEventHandler<Event>() {
			public void handle(Event event)
			{
				doStopEditing(false);
			}
		});
		this.fOnKeyPressConnectHandle = dojo.connect(this.fInputNode, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event)
			{
				switch (event.charCode)
				{
				case 13: // Enter
					event.preventDefault();
					doStopEditing(true);
					break;
				case 27: // Escape: restore the label's value before stopping
					event.preventDefault();
					doSetValueOnInput(getValue());
					doStopEditing(true);
					break;
				case 9: // Tab
					event.preventDefault();
					doStopEditing(true);
					break;
				}
				// Runs after the switch, so in integer mode a non-digit key is blocked while the
				// editor stays open.
				if (fValidateIntegerAttr && !isValidKeyPressed(event))
				{
					event.preventDefault();
				}
			}
		});
		this.fOnKeyDownConnectHandle = dojo.connect(this.fInputNode, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event)
			{
				switch (event.charCode)
				{
				case 13: // Enter together with Cmd (Mac) or Ctrl
					if ((dojo.isMac() ? event.metaKey : event.ctrlKey))
					{
						event.preventDefault();
						doStopEditing(true);
					}
					break;
				}
			}
		});
		// The label is hidden with a class rather than removed, so doStopEditing can restore it
		// simply by removing that class.
		dojo.place(this.fInputNode, this.fLabelNode, dojo.Position.after);
		dojo.addClass(this.fLabelNode, "hidden"); //$NON-NLS-1$
		focusInput();
		// Selecting the whole text lets the first keystroke replace it.
		if (this.fSelectOnFocus)
		{
			((HTMLInputElement) this.fInputNode).select();
		}
		setBaseTextDir(null);
	}

	protected boolean isValidKeyPressed(KeyboardEvent event)
	{
		// A charCode of 0 means the key produced no character, so such keys are never blocked
		// here.
		if (event.charCode > 0 && !isValidCharacterCode(event.charCode))
		{
			return false;
		}
		return true;
	}

	protected boolean isValidCharacterCode(int charCode)
	{
		// TODO use a better regexp to include arabic chars -0-9 decimal symbol, group separator
		// accepts the character codes of the digits 0-9
		if (charCode > 47 && charCode < 58)
		{
			// 48 to 57 are the codes of 0 to 9; 47 (/) and 58 (:) fall just outside the range.
			return true;
		}
		return false;
	}

	/**
	 * Falls back to oldValue when newValue is empty or contains anything EXTRACT_NON_NUMERIC
	 * matches; for example, "" over "7" gives "7". Otherwise newValue is returned unchanged.
	 */
	public String checkForInvalidInput(String newValue, String oldValue)
	{
		// Check to see only if a valid Integer was provided
		String[] nonNumericElements = JSStrings.match(newValue, EXTRACT_NON_NUMERIC);
		if ((nonNumericElements != null && nonNumericElements.length > 0) || newValue.length() == 0)
		{
			newValue = oldValue;
		}
		return newValue;
	}

	public boolean isResizable()
	{
		return true;
	}

	public void setIsResizable(boolean isResizable)
	{
	}

	/**
	 * Stored sizes also apply to later edits. While editing, a null side leaves that dimension as
	 * it was before.
	 */
	public void setSize(Size newSize)
	{
		this.fHeight = newSize.height;
		this.fWidth = newSize.width;
		if (this.fInputNode != null)
		{
			if (this.fHeight != null)
			{
				dojo.style(this.fInputNode, "height", this.fHeight + "px"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (this.fWidth != null)
			{
				dojo.style(this.fInputNode, "width", this.fWidth + "px"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Either side may be null when no size was given.
	 */
	public Size getSize()
	{
		return new Size().height(this.fHeight).width(this.fWidth);
	}
}
