// Stand-in for the browser-side binding class ColorPalette (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class ColorPalette extends com.ibm.jdojo.dijit._Widget {
	public ColorPalette() {
	}
	public ColorPalette(com.ibm.jdojo.dijit.ColorPalette.ColorPaletteParameters params) {
	}
	public ColorPalette(com.ibm.jdojo.dijit.ColorPalette.ColorPaletteParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class ColorPaletteParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public com.ibm.jdojo.dijit.ColorPalette.IValueCallback onChange;
		public Object palette;
	}

	public static class IValueCallback {
	}

	public static class Palette {
		public static Object _7x10;
	}
}
