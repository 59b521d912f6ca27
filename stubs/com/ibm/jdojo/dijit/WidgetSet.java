// Stand-in for the browser-side binding class WidgetSet (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class WidgetSet {
	public native com.ibm.jdojo.dijit.WidgetSet byClass(String arg);
	public native void forEach(com.ibm.jdojo.dijit.WidgetSet.IWidgetIteratorFn fn);
	public native Object[] toArray();

	public interface IWidgetIteratorFn {
		void apply(com.ibm.jdojo.dijit._Widget widget);
	}
}
