// Stand-in for the browser-side binding class popup (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class popup {
	public static native void close(com.ibm.jdojo.dijit._Widget arg);
	public static native void open(com.ibm.jdojo.dijit.popup.PopupArgs arg);

	public interface IPopupCallback {
		void run();
	}

	public static class PopupArgs {
		public com.ibm.jdojo.dom.HTMLElement around;
		public com.ibm.jdojo.dijit.popup.IPopupCallback onCancel;
		public com.ibm.jdojo.dijit.popup.IPopupCallback onClose;
		public com.ibm.jdojo.dijit.popup.IPopupCallback onExecute;
		public com.ibm.jdojo.dijit._Widget popup;
		public native com.ibm.jdojo.dijit.popup.PopupArgs around(Object arg);
		public native com.ibm.jdojo.dijit.popup.PopupArgs onCancel(com.ibm.jdojo.dijit.popup.IPopupCallback arg);
		public native com.ibm.jdojo.dijit.popup.PopupArgs onClose(com.ibm.jdojo.dijit.popup.IPopupCallback arg);
		public native com.ibm.jdojo.dijit.popup.PopupArgs parent(com.ibm.jdojo.dijit._Widget arg);
		public native com.ibm.jdojo.dijit.popup.PopupArgs onExecute(com.ibm.jdojo.dijit.popup.IPopupCallback arg);
		public native com.ibm.jdojo.dijit.popup.PopupArgs popup(Object arg);
		public native com.ibm.jdojo.dijit.popup.PopupArgs x(int arg);
		public native com.ibm.jdojo.dijit.popup.PopupArgs y(int arg);
	}
}
