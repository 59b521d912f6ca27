/*
 * Input view bound to a TextViewModel through bindings released with the view: value changes are
 * copied into the input, and readOnly disables it. Unlike TextView, it never writes typed text
 * into the model. Each key-up whose text differs from the model fires onChange with that text, and
 * blur fires onFocusLost, leaving the owner to update value. All handlers are connected in
 * postCreate, so no events fire before it runs.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;

public class TextView2 extends View {
	
	public static class TextViewParams extends ViewParams {
		public TextViewParams(TextViewModel model) {
			super(model);
		}
	}
	
	public static class TextViewModel extends ViewModel {
		public final IBindable<String> value;
		public final IBindable<Boolean> readOnly;
		
		public TextViewModel(IBindable<String> value, IBindable<Boolean> readOnly, IBindable<IStatus> status) {
			super(status);
			this.value = value;
			this.readOnly = readOnly;
		}
	}

	@InitializeInPrototype
	final private String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/templates/TextView2.html");

	public final EventSource<Void> onFocusLost = new EventSource<Void>();
	public final EventSource<String> onChange = new EventSource<>();
	
	private HTMLInputElement _input;
	
	/**
	 * Passes JSConstants.VOID as the node, so the caller supplies no existing element.
	 */
	@Overload
	public TextView2(TextViewParams params) {
	  this(params, (HTMLElement) JSConstants.VOID);
	}

	public TextView2(TextViewParams params, HTMLElement domNode) {
		super(params, domNode);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();

		own(Bindings.bindWithHandler(_model().value, new Bindings.IHandler<String>() {
			@Override
			public void handle(String t) {
				// The value is read again from the binding rather than taken from the handler
				// argument, and the comparison avoids rewriting the input with identical text.
				String value = _model().value.getValue();
				if (!JDojoX.isEqual(_input.value, value)) {
					_input.value = value;
				}
			}
		}));
		
		own(Bindings.bindWithHandler(_model().readOnly, new Bindings.IHandler<Boolean>() {
			@Override
			public void handle(Boolean readOnly) {
				_input.disabled = readOnly;
			}
		}));
		
		own(dojo.connect(_input, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			@Override
			public void handle(KeyboardEvent event) {
				// A key that leaves the text equal to the model fires nothing, but until the owner
				// writes the new text into value every further key-up fires again; typing a and
				// then pressing Shift fires a twice.
				if (!JDojoX.isEqual(_model().value.getValue(), _input.value)) {
					onChange.fire(_input.value);
				}
			}
		}));
		
		own(dojo.connect(_input, EventType.BLUR, new IEventHandler<Event>() {
			@Override
			public void handle(Event event) {
				onFocusLost.fire(null);
			}
		}));
	}
	
	@Override
	protected TextViewModel _model() {
		return (TextViewModel) super._model();
	}
	
}
