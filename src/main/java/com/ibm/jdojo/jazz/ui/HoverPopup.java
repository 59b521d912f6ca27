// Binding declaration of the web UI's own script widget HoverPopup (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.HoverPopup")
public class HoverPopup extends _Widget {

	@Stub("jazz.ui.HoverPopup.Orientation")
	public static enum Orientation {
		BOTTOM, LEFT, RIGHT
	}

	public static interface ICreateContentsCallback {
		public Node invoke(HoverPopup hoverPopup);
	}

	public static interface IOpenCallback {
		public void invoke(HoverPopup hoverPopup, long lastOpened);
	}

	public static interface ICloseCallback {
		public void invoke(HoverPopup hoverPopup);
	}

	public static class HoverPopupConstructorParameters extends _Widget._WidgetParameters {
		public ICreateContentsCallback createContents;
		public IOpenCallback onOpen;
		public ICloseCallback onClose;
		public Orientation orientation;
		public Node[] around;
		public String html;
		public int maxWidth;
		public int maxHeight;
		public boolean persist;
		public boolean programmatic;

		public native HoverPopupConstructorParameters openDelay(int openDelay);

		public native HoverPopupConstructorParameters closeDelay(int closeDelay);

		public native HoverPopupConstructorParameters around(Node[] around);

		public native HoverPopupConstructorParameters around(Node around);

		public native HoverPopupConstructorParameters orientation(Orientation orientation);

		public native HoverPopupConstructorParameters createContents(ICreateContentsCallback createContents);

		public native HoverPopupConstructorParameters onOpen(IOpenCallback onOpen);

		public native HoverPopupConstructorParameters onClose(ICloseCallback onClose);
	}

	public HoverPopup(HoverPopupConstructorParameters params) {
	}

	public HTMLElement content;

	public native void open(Node around);

	public native void close();

	public native void attr(String name, Object value);

}
