package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.ui2.internal.widget.AbstractWidget;

/**
 * Base class for Widget implementations that show an
 * enumeration value taken from a list of possible values.
 */
@Stub
public class EnumerationWidget extends AbstractWidget {
	
	/**
	 * SHOW_ALL_ID is an instance field while MORE_ID is static, so the first is read through an
	 * instance and the second through the class.
	 */
	public String SHOW_ALL_ID;

	public static String MORE_ID;
	
	/**
	 * current attribute value
	 */
	public Object attributeValue;
	
	/**
	 * possible values
	 */
	public Object[] _possibleValues;

	/**
	 * the select element where the values are shown
	 */
	public HTMLInputElement _select;

	/**
	 * image of the widget
	 */
	public HTMLImageElement _image;

	
	public EnumerationWidget(AbstractWidgetParameters params) {
		super(params);
	}

	protected native boolean _handleSpecialValues(Object attrValue);
	
	public native ParameterDTO[] getSelectValues(ParameterDTO[] possibleValues, boolean isShowAll);
	
	/**
	 * Returns Object, unlike getSelectValues, which returns the ParameterDTO array.
	 */
	public native Object setPossibleValues(Object[] _possibleValues2, HTMLInputElement tempGroupElement, boolean isShowAll);
	
	/**
	 * The last boolean is unnamed and is passed by position after force and prevValue.
	 */
	public native void setAttributeValue(Object attributeValue2, boolean force, Object prevValue, boolean b);

	public native void setAttributeValueDependents(Object attributeValue);

	public native boolean isShowAll(Object selectValue);
	
	public native boolean hasBidiSupport();
	
	public native void setBaseTextDir(String baseTextDir);
	
	
}
