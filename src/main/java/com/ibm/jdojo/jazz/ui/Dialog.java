// Binding declaration of the web UI's own script widget Dialog (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Dialog")
public class Dialog extends _Widget {

	public static class DialogParameters extends _Widget._WidgetParameters {
		public String primaryTitle;
		public String secondaryTitle;
		public String iconPath;
		public Node contentNode;
		public Node focusNode;
		public String width;
		public String height;
		public boolean closable;
		public boolean closeOnEsc;
		public boolean destroyContents;
		public StyledBox.IStyledBoxCallback onClose;
		public StyledBox.IStyledBoxCallback onOpen;

		public native DialogParameters width(String width);

		public native DialogParameters showBackground(boolean showBackground);

		public native DialogParameters trim(StyledBox.TrimStyles trim);

		public native DialogParameters underlayArgs(Underlay.UnderlayParameters underlayArgs);

		public native DialogParameters contentNode(Node contentNode);

		public native DialogParameters focusNode(Node focusNode);

		public native DialogParameters moveable(boolean moveable);

		public native DialogParameters closeOnBlur(boolean closeOnBlur);

		public native DialogParameters height(String height);
	}

	public Node containerNode;

	public Dialog(DialogParameters params) {
	}



	public native void close(Event event);

	public native void updatePosition(Event event);

	public native void setWidth(String width);

	public native void setTrim(StyledBox.TrimStyles trim);

	public native void setHeight(String height);
}
