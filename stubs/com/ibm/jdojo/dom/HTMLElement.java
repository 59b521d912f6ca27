// Stand-in for the browser-side binding class HTMLElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLElement extends com.ibm.jdojo.dom.Element {
	public String className;
	public int clientHeight;
	public int clientWidth;
	public String id;
	public String innerHTML;
	public int offsetLeft;
	public int offsetTop;
	public com.ibm.jdojo.dom.Document ownerDocument;
	public boolean scrollHeight;
	public int scrollLeft;
	public Object scrollWidth;
	public com.ibm.jdojo.dom.CSS2Properties style;
	public String textContent;
	public String title;
	public native <E extends com.ibm.jdojo.dom.events.Event> void addEventListener(com.ibm.jdojo.dom.events.EventType arg0, com.ibm.jdojo.dom.events.IEventHandler<E> arg1, boolean arg2);
	public native void blur();
	public native boolean contains(com.ibm.jdojo.dom.HTMLElement arg);
	public native void focus();
	public native com.ibm.jdojo.dom.ClientRect getBoundingClientRect();

	public static class HTMLElementAttrs {
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs className(String arg);
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs id(String arg);
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs innerHTML(String arg);
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs role(String arg);
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs style(com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs arg);
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs tabIndex(String arg);
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs tabIndex(int arg);
		public native com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs title(String arg);
	}
}
