/*
 * Binds one checkbox to a Boolean value. getValue and setValue read and write its checked state,
 * and read-only mode disables the box. A listener added through addInputChangeListener gets the
 * current state each time the box changes.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;

public class CheckboxView extends AbstractView<Boolean> {

	public static class CheckboxViewParams extends AbstractViewParams {}
	
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "mvvm/view/template/CheckboxView.html");
	
	private HTMLInputElement _input;
	
	public CheckboxView(CheckboxViewParams params, HTMLElement domNode) {
		super(params, domNode);
	}
	
	
	public void addInputChangeListener(final CallBacks.ICallback<ViewChangedEvent<Boolean>> userChangeListener) {
		// On Internet Explorer before version 9, each click blurs and then refocuses the box, so
		// the change event is raised at the click and not later when focus leaves.
		if (dojo.isIE() && dojo.isIE < 9)
			this.connect(_input, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					_input.blur();
					_input.focus();
				}
			});
		
		this.connect(_input, "onchange", new IEventHandler<Event>() {
			public void handle(Event event) {
				// The state is read when the event fires, so the listener gets the value after the
				// user's change.
				userChangeListener.invokeCallback(new ViewChangedEvent<Boolean>(getValue()));
			}
		});
	}
	
	@Override
	public Boolean getValue() {
		return _input.checked;
	}
	
	public void setValue(Boolean value) {
		_input.checked = value;
	}
	
	public void setDynamicReadOnly(boolean isReadOnly) {
		_input.disabled = isReadOnly;
	}

	/**
	 * Static read-only uses the same disabled flag as dynamic read-only, so a later
	 * setDynamicReadOnly(false) turns it off again.
	 */
	protected void setStaticReadOnly() {
		setDynamicReadOnly(true);
	}
	

	public void setRequired(boolean isRequired) { }
}
