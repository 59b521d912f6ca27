package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Box containing image action menu items for a section.  
 *
 */
@Stub
public class SectionMenuWidget extends _Widget {
	
	public static class SectionMenuWidgetParameters extends _Widget._WidgetParameters
	{
		/**
		 * Links for menu
		 */
		public _Widget[] actionWidgets;
	}
	
	/**
	 * The body is empty, so actionWidgets is not stored here.
	 */
	public SectionMenuWidget(SectionMenuWidgetParameters params){
		
	}
}
