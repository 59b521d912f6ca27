/*
 * A listener returns TooltipParameters for the triggering element, or null to cancel the tooltip.
 * The parameters give the anchor element, the content as HTML or from a callback, a close delay, a
 * side, a close callback, a persist flag and size limits.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;

public interface ITooltipListener {
	/*
	 * return the tooltip parameters;
	 * return null to cancel the tooltip.
	 */
	public TooltipParameters onTooltip(HTMLElement triggerNode);
	
	public static class TooltipParameters {
		public HTMLElement around;
		public ICreateContentsCallback createContents;
		public String html;
		public int closeDelay;
		public Orientation orientation;	
		public ICloseCallback onClose;
		public boolean persist;
		public int maxWidth;
		public int maxHeight;
		public static enum Orientation{
			/**
			 * Each constant is written into the script as the string literal "L" or "R".
			 */
			@Inline("\"L\"") LEFT, @Inline("\"R\"") RIGHT;
		}		
		public interface ICreateContentsCallback extends IJSFunction {
			/*
			 * return actual content of the tooltip
			 */
			Node invoke();
		}
		public interface ICloseCallback extends IJSFunction {
			void invoke();
		}
	}
}
