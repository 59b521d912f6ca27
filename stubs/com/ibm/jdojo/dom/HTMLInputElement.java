// Stand-in for the browser-side binding class HTMLInputElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLInputElement extends com.ibm.jdojo.dom.HTMLElement {
	public boolean checked;
	public boolean defaultChecked;
	public String dir;
	public boolean disabled;
	public boolean readOnly;
	public int selectionEnd;
	public int selectionStart;
	public Object size;
	public int tabIndex;
	public String type;
	public String value;
	public native void select();

	public static class HTMLInputElementAttrs extends com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs {
		public String className;
		public boolean disabled;
		public int maxLength;
		public String placeholder;
		public boolean readOnly;
		public String title;
		public String type;
		public String value;
		public native com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs checked(boolean arg);
		public native com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs disabled(boolean arg);
		public native com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs maxLength(int arg);
		public native com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs multiple(String arg);
		public native com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs size(String arg);
		public native com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs type(String arg);
		public native com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs value(String arg);
	}
}
