// Stand-in for the browser-side binding class WidgetEnsemble (package com.ibm.jdojo.jazz.ensemble.internal).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ensemble.internal;

public class WidgetEnsemble extends com.ibm.jdojo.dijit._Widget {
	public Object state;
	public WidgetEnsemble() {
	}
	public WidgetEnsemble(com.ibm.jdojo.jazz.ensemble.internal.WidgetEnsemble.WidgetEnsembleParameters params) {
	}
	public WidgetEnsemble(com.ibm.jdojo.jazz.ensemble.internal.WidgetEnsemble.WidgetEnsembleParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void addWidget(com.ibm.jdojo.dom.Element arg0, Object arg1);
	public native Object createWidget();
	public native boolean isEmpty();
	public native void onShow();
	public native void refresh();
	public native com.ibm.jdojo.base.Deferred<Object> save();

	public interface IWidgetEnsembleCallback {
		void invoke();
	}

	public static class WidgetEnsembleParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public boolean autoSave;
		public Object onLoad;
		public com.ibm.jdojo.util.JSMap<Object> properties;
		public String url;
	}
}
