// Stand-in for the browser-side binding class CSS2Properties (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class CSS2Properties {
	public String background;
	public String backgroundColor;
	public String backgroundImage;
	public String backgroundPosition;
	public String border;
	public String borderColor;
	public String borderLeftColor;
	public String borderRightColor;
	public String borderTopWidth;
	public String bottom;
	public String color;
	public String cssText;
	public String cursor;
	public String display;
	public String filter;
	public String height;
	public String left;
	public String marginLeft;
	public String padding;
	public String paddingBottom;
	public String paddingLeft;
	public String paddingRight;
	public String paddingTop;
	public String position;
	public String right;
	public String top;
	public String verticalAlign;
	public String visibility;
	public String width;

	public static class CSS2Attrs {
		public String background;
		public String backgroundColor;
		public String borderBottom;
		public String borderBottomWidth;
		public String borderColor;
		public String borderLeft;
		public String borderRight;
		public String borderTop;
		public String borderTopWidth;
		public String color;
		public String filter;
		public String fontSize;
		public String height;
		public String left;
		public String marginBottom;
		public String marginTop;
		public String paddingBottom;
		public String paddingTop;
		public String position;
		public String textAlign;
		public String top;
		public String width;
		public String zIndex;
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs backgroundColor(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs border(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs borderColor(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs borderStyle(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs bottom(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs clear(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs color(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs display(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs fontSize(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs height(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs left(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs lineHeight(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs margin(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs marginLeft(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs marginRight(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs overflow(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs padding(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs paddingTop(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs position(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs right(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs top(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs visibility(String arg);
		public native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs width(String arg);
	}
}
