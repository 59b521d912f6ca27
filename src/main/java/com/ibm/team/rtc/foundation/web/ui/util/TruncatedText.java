/*
 * Shortens a bound string so that it fits the pixel width of a container element, and publishes
 * each result through onChange. It is configured with chained calls: style(), container() and
 * text(), then bind(). Results are recomputed immediately when the bound text changes, and through
 * a debouncer when the container resizes. Each candidate string is measured by rendering it in a
 * hidden copy of the container placed beside it. A binary search over the number of kept
 * characters then picks the longest candidate that fits.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window.IDeferredRunnable;
import com.ibm.jdojo.jazz.util.ResizeNotifier;
import com.ibm.jdojo.jazz.util.ResizeNotifier.ResizeNotifierParameters;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IllegalArgumentException;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.IBindable;

/**
 * Utility class that truncates a string so that it fits the width of its container and
 * notifies consumers of the truncated value. The truncated text determines its maximum
 * length and then returns the maximum truncated value.
 */
public class TruncatedText extends Destroyable {
	public static enum TruncationStyle {
		TRUNCATE_BEGINNING,
		TRUNCATE_MIDDLE,
		TRUNCATE_END
	}
	/**
	 * Fires the truncated string when the bound text changes and, debounced, when the container
	 * resizes.
	 */
	public final EventSource<String> onChange = new EventSource<String>();

	private HTMLElement _element;
	private TruncationStyle _style = TruncationStyle.TRUNCATE_END;
	private IBindable<String> _text;
	private String _resizeListenerHandle;
	/**
	 * Coalesces resize-driven recomputations; destroy cancels it and sets it to null.
	 */
	private DebounceOperation _debounceUpdate = new DebounceOperation();

	/**
	 * Hidden clone of the container used only for measuring; it is created lazily and reused for
	 * each measurement.
	 */
	private HTMLElement _measureElement;

	public TruncatedText style(TruncationStyle style) {
		_style = style;
		return this;
	}
	public TruncatedText container(HTMLElement element) {
		// The container may be set only once. Its resize listener is registered right away, before
		// bind() is called.
		assert _element == null;
		this._element = element;
		this._resizeListenerHandle = _addResizeListener(this, new IDeferredRunnable() {
			public void run() {
				_debounceUpdate.debounce(new IDeferredRunnable() {
					public void run() {
						onChange.fire(_truncateText());
					}
				});
			}
		});

		return this;
	}
	public TruncatedText text(IBindable<String> text) {
		this._text = text;
		return this;
	}
	/**
	 * Must follow text() and container(), and throws if either is missing. Nothing is fired until
	 * the text changes or the container resizes.
	 */
	public TruncatedText bind() {
		if(_text == null)
			throw new IllegalArgumentException("Cannot create TruncatedText without providing text() bindable");

		if (_element == null)
			throw new IllegalArgumentException("Cannot create TruncatedText without providing container"); 
		
		own(_text.onChanged().addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				onChange.fire(_truncateText());
			}
		}));
		return this;
	}
	
	private String _truncateText() {
		String text = _text.getValue();
		String truncated = _binarySearch(0, text.length(), text);
		// The full text goes into the tooltip only when _truncate returned a different string;
		// otherwise the tooltip is cleared.
		_element.title = truncated != text ? text : "";
		return truncated;
	}
	/**
	 * Searches lengths lo..hi for one whose string fits _element.offsetWidth while length+1 does
	 * not. For a 10-character text, mid 5 is tried first. If 5 characters fit and 6 do not, that
	 * string is returned; if 5 is too wide the search moves to 0..4, otherwise to 6..10.
	 */
	private String _binarySearch(int lo, int hi, String text) {
		int mid = ((lo + hi) / 2);
		String s = _truncate(text, mid);
		
		// When the range is empty, the candidate at mid is returned without being measured.
		if (lo >= hi)
			return s;
		
		String s2 = _truncate(text, mid+1);
		
		int size = _element.offsetWidth;
		int w = _measure(s);
		if 	 (w <= size && _measure(s2) > size) return s; 
		else if  (w >  size)		 			return _binarySearch(lo, mid-1, text);
		else								 	return _binarySearch(mid+1, hi, text);
	}
	/**
	 * length counts the original characters kept; the ellipsis is added on top of them.
	 */
	private String _truncate(String text, int length) {
		if (text.length() == length) {
			return text; //don't truncate unnecessarily
		}
		switch (_style) {
		case TRUNCATE_BEGINNING:
			return "..." + text.substring(text.length() - length);
		case TRUNCATE_MIDDLE:
			// Example: a 10-character text kept to 4 gives mid 5 and side 3, so characters 0..1
			// and 8..9 surround the ellipsis.
			int mid = text.length() / 2;
			int side = (text.length() - length) / 2;
			return text.substring(0, mid - side) + "..." + text.substring(mid + side, text.length());
		case TRUNCATE_END:
			return text.substring(0, length) + "...";
		}
		
		//default
		return text;
	}
	/**
	 * Returns the pixel width of text rendered on one line with the container's tag and class.
	 */
	protected int _measure(String text) {
		_initMeasureElement();
		
		// Without a parent there is nowhere to render, so every candidate measures 1 pixel and
		// fits any container at least 1 pixel wide.
		if (_measureElement == null)
			//there is no parent from which to measure so this will have to do for now
			return 1; 
		dojo.place(dojo.doc.createTextNode(text), _measureElement, dojo.Position.only);
		
		int width = _measureElement.offsetWidth;
		// The measuring element is detached after each measurement and reattached by
		// _initMeasureElement before the next one.
		_element.parentNode.removeChild(_measureElement);

		//if width is somehow zero force it to 1 pixel so that the rest of the code works
		if (width == 0) {
			width = 1;
		}

		return width;
	}
	private void _initMeasureElement() {
		if (_element.parentNode == null)
			return; 
				
		if (_measureElement == null) {
			// Copying nodeName and className applies the same CSS. Absolute and hidden keep the
			// clone out of layout and out of sight, and nowrap lets its width grow with the text.
			String tagName = _element.nodeName;
			_measureElement = (HTMLElement)dojo.create(tagName, null);
			_measureElement.className = _element.className;
			
			_measureElement.style.height = "auto";
			_measureElement.style.width = "auto";
			_measureElement.style.position = "absolute";
			_measureElement.style.visibility = "hidden";
			
			dojo.style(_measureElement, "white-space", "nowrap");
		}
		
		_element.parentNode.appendChild(_measureElement);
	}
	private String _addResizeListener(DojoObject context, IDeferredRunnable callback) {
		ResizeNotifierParameters parms = new ResizeNotifierParameters();
		parms.context = context;
		parms.callback = callback;
		parms.force = true;
		return ResizeNotifier.register(parms);
	}
	@Override
	public void destroy() {
		// Cancels any pending debounced update, unregisters the resize listener and detaches the
		// measuring element if it is still attached, all before the base class cleanup.
		this.onChange.removeAllListeners();
		if (this._debounceUpdate != null) {
			(this._debounceUpdate).cancel();
			this._debounceUpdate = null;
		}
		
		if (_resizeListenerHandle != null) {
			ResizeNotifier.unregister(_resizeListenerHandle);
			_resizeListenerHandle = null;
		}
		if ((_measureElement != null) && (_measureElement.parentNode != null)) {
			_measureElement.parentNode.removeChild(_measureElement);
			_measureElement = null;
		}
		super.destroy();
	}
}
