/*
 * Builds a text input followed by two toolbar buttons, edit and then delete. postCreate creates
 * both buttons and appends them to the span named by the template's attach point. destroy tears
 * the buttons down before the widget itself. The buttons are given only image classes here and
 * have no actions attached.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.presentation.parts;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;

public class ValueSetPickerWidget extends _Widget implements _Templated {
	
	@InitializeInPrototype
	public String templateString = "<div class='NarrowWidget'><div class='fieldWrapper'><input class='valueInput' type='text'/><span class='buttons' dojoattachpoint='_buttonsElement'/></div></div>";
		
	private HTMLElement _buttonsElement;
	/**
	 * Index 0 holds the edit button and index 1 the delete button. Both stay null until postCreate
	 * runs.
	 */
	private Button[] _buttons = new Button[2];
	
	@Override
	public void postCreate() {
		super.postCreate();
		
		Button.ButtonParameters params = new Button.ButtonParameters();
		params.imgClass = Sprites.cssClassName(ProcessImagePool.EDIT);
		_buttons[0] = new Button(params);
		_buttonsElement.appendChild(_buttons[0].domNode);
		
		// A new parameter object is built for the second button instead of changing the first one.
		params = new Button.ButtonParameters();
		params.imgClass = Sprites.cssClassName(ProcessImagePool.DELETE);
		_buttons[1] = new Button(params);
		_buttonsElement.appendChild(_buttons[1].domNode);
	}
	
	public void destroy(boolean preserveDom) {
		// The null checks cover destroy running before postCreate has created the buttons.
		// preserveDom is passed unchanged to each button and to the superclass.
		if(_buttons[0] != null)
			_buttons[0].destroy(preserveDom);
		if(_buttons[1] != null)
			_buttons[1].destroy(preserveDom);

		super.destroy(preserveDom);
	}
}
