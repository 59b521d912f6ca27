package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.TransitionEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;

/**
 * Singleton class used to save off data about use of CSS3 features.
 */
public class CSS3Features extends DojoObject
{
	/**
	 * The transition singleton.
	 * @see Transitions
	 */
	public static Transitions transitions = new Transitions();
	
	/**
	 * The transform singleton.
	 * @see Transforms
	 */
	public static Transforms transforms = new Transforms();
	
	/**
	 * Abstract base class supported by all CSS3 features. Provides an isSupported method
	 * as part of the feature detection interface.
	 */
	public static abstract class CSS3Feature extends DojoObject
	{
		/**
		 * Indicates if this feature is supported by the browser.
		 * @return	true if the feature is supported, false otherwise.
		 */
		public abstract boolean isSupported();
	}
	
	/**
	 * Singleton class that detects support for CSS3 transitions and
	 * provides access to the corresponding transitionEnd event.
	 */
	public static class Transitions extends CSS3Feature
	{
		/**
		 * Detection runs once, when the class initializes. The unprefixed name is listed first so
		 * it wins when the browser also knows a prefixed form. The value is null when no candidate
		 * matches.
		 */
		private static CSSAttributeName _transition = _sniff(
			CSSAttributeName.TRANSITION,
			CSSAttributeName.MOZ_TRANSITION,
			CSSAttributeName.WEBKIT_TRANSITION,
			CSSAttributeName.OPERA_TRANSITION
		);
		
		/**
		 * Private constructor
		 */
		private Transitions()
		{
			
		}
		
		/**
		 * Indicates if transitions are supported by the browser.
		 */
		public boolean isSupported() 
		{
			// Support depends only on whether detection found a property name.
			if (transition() != null) {
				return true;
			}
			return false;
		}
		
		/**
		 * A browser-specific transition end event property.
		 * @return	The name of the transition event used for the current browser.
		 */
		public TransitionEventType transitionEnd()
		{
			// The Mozilla-prefixed property pairs with the unprefixed end event, unlike the WebKit
			// and Opera prefixes.
			switch(transition())
			{
				case TRANSITION: return TransitionEventType.TRANSITION_END;
				case WEBKIT_TRANSITION: return TransitionEventType.WEBKIT_TRANSITION_END;
				case MOZ_TRANSITION: return TransitionEventType.TRANSITION_END;				
				case OPERA_TRANSITION: return TransitionEventType.OPERA_TRANSITION_END;
				default: return null;
			}
		}
		
		/**
		 * The style property required to get browser-specific transition style support.
		 * @return	A valid style property for enabling transitions in the current browser.
		 */
		public CSSAttributeName transition()
		{
			return _transition;
		}
		
	}
	
	/**
	 * Singleton class that detects support for CSS3 transforms and
	 * provides access to the corresponding style property.
	 */
	public static class Transforms extends CSS3Feature
	{
		/**
		 * Detection runs once, at class initialization. The unprefixed name comes first, and
		 * unlike transitions an MS-prefixed candidate is also tried.
		 */
		private static CSSAttributeName _transform = _sniff(
			CSSAttributeName.TRANSFORM,
			CSSAttributeName.MOZ_TRANSFORM,
			CSSAttributeName.WEBKIT_TRANSFORM,
			CSSAttributeName.MS_TRANSFORM,
			CSSAttributeName.OPERA_TRANSFORM
		);
		
		/**
		 * Private constructor
		 */
		private Transforms()
		{
			
		}
		
		/**
		 * Indicates if transforms are supported.
		 */
		public boolean isSupported() 
		{
			if (transform() != null) {
				return true;
			}
			return false;
		}
		
		/**
		 * The style property required to get browser-specific transform style support.
		 * @return	A valid style property for enabling transforms in the current browser.
		 */
		public CSSAttributeName transform()
		{
			return _transform;
		}
		
		/**
		 * Get the appropriate transform rule for translating an object using CSS.
		 * @param x		Translation in the x direction.
		 * @param y		(optional) Translation in the y direction.
		 * @return		The transform rule.
		 * 
		 */
		@Overload
		public String translate(String x)
		{
			// y is passed as VOID, the marker for an omitted argument.
			return translate(x, (String) JSConstants.VOID);
		}
		
		public String translate(String x, String y)
		{
			// x is required. A null y gives the single-value form.
			if(x == null) 
			{
				throw new com.ibm.jdojox.util.IllegalArgumentException("x cannot be null");
			}
			
			if(y == null)
			{
				// For example, x "10px" gives "translate(10px)".
				return new StringBuilder().append("translate(").append(x).append(")").toString();
			}
			
			// For example, "10px" and "5px" give "translate(10px,5px)", with no space after the
			// comma.
			return new StringBuilder().append("translate(").append(x).append(",").append(y).append(")").toString();
		}
		
	}
	
	/**
	 * Private method that determines which of the passed in style property is supported by the browser, if any.
	 * @param styles	The candidate style properties, in order of preference.
	 * @return	A supported style property, or null if none are available.
	 */
	private static CSSAttributeName _sniff(CSSAttributeName... styles)
	{
		// A candidate counts as supported when reading it from a freshly created div gives a
		// non-null value.
		HTMLElement element = (HTMLElement)dojo.create(HTMLTags.DIV);
		
		// The first match in argument order wins. No candidates, or no match, gives null.
		for(CSSAttributeName style : styles)
		{
			if(dojo.style(element, style) != null)
			{
				return style;
			}
		}
		
		return null;
	}
	
}
