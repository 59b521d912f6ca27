/*
 * Templated widget that wraps one HTML input, acting as either a radio button or a checkbox, with
 * an icon image, for a single RadioViewElement. The constructor copies the element's value, label
 * and icon URL and picks the input type. postCreate applies the type and the icon sprite class and
 * hooks the change event to the caller's callback; the remaining methods read or set the input's
 * checked and disabled flags. _inputElement and _image are never assigned in this class and are
 * used only from postCreate on.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;

public class DecoratedRadioButton extends _Widget implements _Templated {
	@Stub
	public static enum RadioType {
		@Inline("'radio'") 
		RADIO,
		@Inline("'checkbox'") 
		CHECKBOX,
	}
	
	/**
	 * Fluent parameter object; the constructor dereferences input, so it must be set, while a null
	 * type falls back to RADIO.
	 */
	public static class RadioButtonParameters extends _WidgetParameters {		
		private RadioViewElement input;
		private RadioType type;
		private CallBacks.INoArgsCallback radioClickedCallback;

		public RadioButtonParameters() {}

		//Fluent setters for the mixin properties
		public native RadioButtonParameters input(RadioViewElement value);
		public native RadioButtonParameters type(RadioType value);
		public native RadioButtonParameters radioClickedCallback(CallBacks.INoArgsCallback callback);
	}
	
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui","views/templates/DecoratedRadioButton.html");

	private final RadioViewElement _input;
	private final RadioType _type;

	private HTMLInputElement _inputElement;
	private HTMLElement _image;	
	private String _iconUrl;
	private String value;
    private String label;
	private CallBacks.INoArgsCallback _radioClickedCallback;

	
	public DecoratedRadioButton(RadioButtonParameters params, HTMLElement node) {
		super(params, node);
		_input = params.input;
		this.value = _input.value != null ? _input.value : null;
		this.label = _input.label;
		this._type = params.type != null ? params.type : RadioType.RADIO;
		// A missing icon becomes an empty URL, so fromIconUri is never handed null.
		this._iconUrl = _input.iconUrl == null ? "" : _input.iconUrl;
		this._radioClickedCallback = params.radioClickedCallback;
	}
	
	public void postCreate(){
		super.postCreate();
		_inputElement.type = String.valueOf(_type);
		
		String imageClass = Sprites.cssClassName(ImageSource.fromIconUri(_iconUrl));
		dojo.addClass(_image, imageClass);
		if(dojo.isIE() && dojo.isIE < 9) {
			connect(_inputElement, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent event) { 
					_inputElement.blur();
					_inputElement.focus();
				}
			});
		}
		connect(_inputElement, EventType.CHANGE, new  IEventHandler<Event>() {
			public void handle(Event event) {
				// Fires on each change of the checked state; the callback takes no arguments, so
				// the receiver has to query the buttons itself, as CheckboxGroupView does.
				_radioClickedCallback.invokeCallback();
			}
		});
	}

	public RadioViewElement getInput() {
		return this._input;
	}

	public boolean isChecked() {
		return this._inputElement.checked;
	}
	
	/**
	 * Setting checked from code does not raise a DOM change event, so model-driven updates do not
	 * call the click callback.
	 */
	public void setChecked(boolean isChecked){
		_inputElement.checked = isChecked;
	}
	
	public void setEnabled(boolean isEnabled){
		// Inverted because the DOM property means disabled, not enabled.
		_inputElement.disabled = !isEnabled;
	}

}
