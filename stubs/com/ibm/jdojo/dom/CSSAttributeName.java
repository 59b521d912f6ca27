// Stand-in for the browser-side binding class CSSAttributeName (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class CSSAttributeName {
	public static com.ibm.jdojo.dom.CSSAttributeName BACKGROUND;
	public static com.ibm.jdojo.dom.CSSAttributeName DIRECTION;
	public static com.ibm.jdojo.dom.CSSAttributeName DISPLAY;
	public static com.ibm.jdojo.dom.CSSAttributeName HEIGHT;
	public static com.ibm.jdojo.dom.CSSAttributeName MAX_HEIGHT;
	public static com.ibm.jdojo.dom.CSSAttributeName MAX_WIDTH;
	public static com.ibm.jdojo.dom.CSSAttributeName MIN_HEIGHT;
	public static com.ibm.jdojo.dom.CSSAttributeName MIN_WIDTH;
	public static com.ibm.jdojo.dom.CSSAttributeName MOZ_TRANSFORM;
	public static com.ibm.jdojo.dom.CSSAttributeName MOZ_TRANSITION;
	public static com.ibm.jdojo.dom.CSSAttributeName MS_TRANSFORM;
	public static com.ibm.jdojo.dom.CSSAttributeName OPACITY;
	public static com.ibm.jdojo.dom.CSSAttributeName OPERA_TRANSFORM;
	public static com.ibm.jdojo.dom.CSSAttributeName OPERA_TRANSITION;
	public static com.ibm.jdojo.dom.CSSAttributeName OVERFLOW;
	public static com.ibm.jdojo.dom.CSSAttributeName POSITION;
	public static com.ibm.jdojo.dom.CSSAttributeName TRANSFORM;
	public static com.ibm.jdojo.dom.CSSAttributeName TRANSITION;
	public static com.ibm.jdojo.dom.CSSAttributeName WEBKIT_TRANSFORM;
	public static com.ibm.jdojo.dom.CSSAttributeName WEBKIT_TRANSITION;
	public static com.ibm.jdojo.dom.CSSAttributeName WIDTH;
}
