// Binding declaration of the web UI's own script widget Button (package com.ibm.jdojo.jazz.ui.toolbar), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui.toolbar;

public class Button extends com.ibm.jdojo.dijit._Widget {
	public boolean enabled;
	public com.ibm.jdojo.dom.HTMLElement focusNode;
	public Button() {
	}
	public Button(com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters params) {
	}
	public Button(com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void _setEnabledAttr(boolean arg);
	public native void setEnabled(boolean arg);

	public static class ButtonParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public boolean enabled;
		public String imgClass;
		public String imgSrc;
		public String label;
		public Object onClick;
		public String title;
		public boolean visible;
		public native com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters imgClass(String arg);
		public native com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters onClick(com.ibm.jdojo.dom.events.IEventHandler<com.ibm.jdojo.dom.events.MouseEvent> arg);
		public native com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters title(String arg);
	}
}
