// Stand-in for the browser-side binding enum CSSAttributeName (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public enum CSSAttributeName {
	BACKGROUND,
	DIRECTION,
	DISPLAY,
	HEIGHT,
	MAX_HEIGHT,
	MAX_WIDTH,
	MIN_HEIGHT,
	MIN_WIDTH,
	MOZ_TRANSFORM,
	MOZ_TRANSITION,
	MS_TRANSFORM,
	OPACITY,
	OPERA_TRANSFORM,
	OPERA_TRANSITION,
	OVERFLOW,
	POSITION,
	TRANSFORM,
	TRANSITION,
	WEBKIT_TRANSFORM,
	WEBKIT_TRANSITION,
	WIDTH;
}
