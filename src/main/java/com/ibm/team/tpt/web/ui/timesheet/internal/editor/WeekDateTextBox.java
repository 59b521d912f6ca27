/*
 * Declares the Java typing of a date text box that works in weeks. It extends DateTextBox and
 * passes its construction parameters and DOM node straight to the parent. Everything else is a
 * public field or a native method with no Java body, covering week lookup, change handling,
 * validation, parsing, formatting, filtering and opening the picker.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.editor;

import com.ibm.jdojo.dijit.form.DateTextBox;
import com.ibm.jdojo.dijit.form._DateTimeTextBox;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSDate;

@Stub
public class WeekDateTextBox extends DateTextBox {

	public WeekDateTextBox(_DateTimeTextBox.DateTimeTextBoxParameters kwArgs, HTMLElement domNode) {
		super(kwArgs, domNode);
	}

	public Object startDayOfWeek;

	public Object serialize;

	public native void postCreate();


	/**
	 * Pairs the first and last date of one week.
	 */
	public static class WeekInfo {
		public JSDate weekBegin;
		public JSDate weekEnd;
	}

	public native void setNewWeekDate(Object weekObj);

	public native Object validator(Object val, Object constraints);

	public native WeekInfo getWeekOf(JSDate inDate, int startDayOfWeek);

	protected native void _handleOnChange(Object newValue, Object priority);

	public native Object format(Object date, Object options);

	public native Object formatDate(Object inValue);

	public native Object parseDate(Object myString);

	public native Object parse(Object formattedString, Object info);

	public native Object filter(Object str);

	public native void toggleOpenClose();

}
