/*
 * Binds a string model to a textarea, with a paragraph that mirrors the text for read-only
 * display. postCreate creates a UserTypedListener that reads values through getValue; typing
 * listeners are registered with it, while blur listeners are connected directly to the textarea.
 * setValue writes both the textarea and the escaped mirror paragraph, and grows the textarea
 * height the first time it runs. syncView flushes pending typed input when the model and the
 * textarea disagree.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.UserTypedListener;

public class TextAreaView extends AbstractView<String> {
	
	public static class TextAreaViewParams extends AbstractViewParams {}
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/template/TextAreaView.html");
	
	protected HTMLTextAreaElement _textArea;
	protected HTMLElement _readOnlyParagraph;
	protected boolean _heightExpanded;
	
	private UserTypedListener _userTypedListener;

	public TextAreaView(TextAreaViewParams params, HTMLElement srcNodeRef) {
		super(params, srcNodeRef);
	}

	/**
	 * Created here rather than in the constructor because _textArea is only available once the
	 * template has been built.
	 */
	public void postCreate() {
		super.postCreate();
		this._userTypedListener = new UserTypedListener(
				this._textArea, 
				(UserTypedListener.IReturnCallback)Functions.getFunction(this, "getValue"));
	}
	
	public void addInputUserTypedListener(final CallBacks.ICallback<ViewChangedEvent<String>> userTypedListener) {
		this._userTypedListener.addUserTypeListener(userTypedListener);
	}

	/**
	 * Each blur sends a ViewChangedEvent carrying the textarea's current value.
	 */
	public void addInputUserBlurListener(final CallBacks.ICallback<ViewChangedEvent<String>> userBlurListener) {
		IEventHandler<Event> userBlurHandler = new IEventHandler<Event>() {
			@Override
			public void handle(com.ibm.jdojo.dom.events.Event event) {
				userBlurListener.invokeCallback(new ViewChangedEvent<String>(TextAreaView.this.getValue()));
			}
		};
		
		this.connect(this._textArea, EventType.BLUR, userBlurHandler);
	}

	public String getValue() {
		return this._textArea.value.replace("/\r\n/g", "\n");
	}

	/**
	 * Returns early when the textarea already holds this value, leaving the paragraph and height
	 * untouched. The paragraph receives HTML-escaped text so any markup shows literally.
	 */
	public void setValue(String value) {
		if (value == this._textArea.value) {
			return;
		}
		this._textArea.value = value;
		this._readOnlyParagraph.innerHTML = Html.escape(value);
		this._expandHeight();
	}

	/**
	 * Pending typed input is flushed only when the model value differs from the current text.
	 */
	public void syncView(String modelValue) {
		if (modelValue != this.getValue()) {
			this._userTypedListener.flush();
		}
	}

	public void setRequired(boolean required) {
		// No Op
	}

	public void setDynamicReadOnly(boolean isReadOnly) {
		this._textArea.disabled = isReadOnly;
		dojo.toggleClass(this.domNode, "DynamicReadOnly", isReadOnly);
	}

	/**
	 * Resetting the flag lets _expandHeight run again if the instance is reused.
	 */
	public void destroy(boolean preserveDom) {
		this._userTypedListener.destroy();
		this._heightExpanded = false;
		super.destroy(preserveDom);
	}

	/**
	 * Runs at most once until destroy. Rows are the sum over lines of ceil(line length / cols);
	 * for example, with cols 40, lines of 90 and 10 characters give 3 + 1 = 4, so the height
	 * becomes "4em". Empty lines add 0, and a height is set only for more than one row.
	 */
	private void _expandHeight() {
		if (this._heightExpanded) {
			return;
		}
		this._heightExpanded = true;
		int cols = this._textArea.cols;
		String[] lines = JSStrings.split(this.getValue(), "\n");
		int rowCount = 0;
		
		for (int i = 0; i < lines.length; i++){
			rowCount += JSMath.ceil(((double) lines[i].length() / cols));
		}
		
		if (rowCount > 1) {
			this._textArea.style.height = new StringBuilder().append(rowCount)
					.append("em").toString();
		}
	}
}
