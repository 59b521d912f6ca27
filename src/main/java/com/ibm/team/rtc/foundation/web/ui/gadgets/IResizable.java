package com.ibm.team.rtc.foundation.web.ui.gadgets;

/**
 * IResizable specifies that the object on which implemented is resizable.
 *
 * Methods for setting the size of a resizable object. Note that it doesn't mean that
 * the size property is immediately applied to the UI-DOM of the object at invocation time. The
 * actual size applied to the UI is implementation-specific.
 */
public interface IResizable {
	/**
	 * Indicates if this object is resizable
	 * 
	 * @return boolean isResizable
	 */
	boolean isResizable();
	
	/**
	 * Determines if this object will be resizable
	 * 
	 * @param isResizable
	 */
	void setIsResizable(boolean isResizable);
	
	/**
	 * Set the size of the object
	 * 
	 * @param size The size of the object, expected in pixels
	 * 			- object structure {width: 123, height: 321}
	 */
	void setSize(Size size);
	
	/**
	 * Get the size of the object
	 * 
	 * @return object structure {width: 123, height: 321}
	 */
	Size getSize();
	
	/**
	 * Plain width and height holder in pixels. The setters return a Size so calls chain, e.g. new
	 * Size().width(123).height(321).
	 */
	class Size {
		public int width;
		public int height;
		
		public native Size width(int width);
		
		public native Size height(int height);
	}
}
