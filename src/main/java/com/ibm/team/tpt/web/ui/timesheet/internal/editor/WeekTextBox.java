/*
 * Declares the Java typing of a widget whose weekPicker field holds a WeekDateTextBox, with native
 * methods for key presses, change events, building its view and reading or writing its value.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class WeekTextBox extends _Widget {

	public WeekDateTextBox weekPicker;

	public Object templateString;

	protected native void _keyPressed(Object event);

	public native void onChange1(Object date);

	public native void onChange(Object weekValue);

	public native void buildView();

	public native Object getValue();

	public native void setValue(Object val);

}
