package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * A dijit that provides a dropdown-style set of menu commands.
 */
@Stub
public class SectionMenuDropDownActionWidget extends _Widget {

	/**
	 * Unlike SectionMenuWidgetParameters, this does not extend _Widget._WidgetParameters, so it
	 * has no inherited widget fields.
	 */
	public static class SectionMenuDropDownActionWidgetParameters
	{
		/**
		 * label to indicate the menu
		 */
		public String label;
		/**
		 * specific column parameters to be attached to widget itself
		 */
		public Object columnParms;
		/**
		 * links for menu
		 */
		public SectionMenuDropDownActionWidget.Action[] actions;
		/**
		 * the default link if they just click the menu text
		 */
		public SectionMenuDropDownActionWidget.Action defaultAction;
		/**
		 * widget to use as a basis for calling sub-widget methods
		 */
		public _Widget parentWidget;
		/**
		 * whether the label should be bolded
		 */
		public boolean isBold;
		/**
		 * The alignment value for the label.
		 */
		public String align;
	}
	
	/**
	 * Not related to ListWidget.Action. isEnabled is false unless it is set.
	 */
	public static class Action {
		public String label;
		public String iconSrc;
		public Object receiverObject;
		public String receiverSelector;
		public boolean isEnabled;
		public Object value;
	}
	
	/**
	 * The body is empty, so params is not stored here.
	 */
	public SectionMenuDropDownActionWidget(SectionMenuDropDownActionWidgetParameters params){
		
	}

	/**
	 * Also empty; neither params nor parent is used here.
	 */
	public SectionMenuDropDownActionWidget(SectionMenuDropDownActionWidgetParameters params, HTMLElement parent){
		
	}

	public native void destroy();

	public native void setCurrentAction(SectionMenuDropDownActionWidget.Action action);

	public native void performAction(SectionMenuDropDownActionWidget.Action action);
	
}
