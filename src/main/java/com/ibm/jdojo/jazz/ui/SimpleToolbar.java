// Binding declaration of the web UI's own script widget SimpleToolbar (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.SimpleToolbar")
public class SimpleToolbar extends _Widget {

	public static interface IAddButtonCallback {
		public void addButtonCallback();
	}

	public static class AddButtonsParams extends DojoObject {
		public String label;
		public boolean showLabel;
		public String imgSrc;
		public Integer index;
	}

	public static class Button extends _Widget {
		public HTMLAnchorElement domNode;
	}

	public SimpleToolbar() {
	}

	public native Button addButton(Object scope, IAddButtonCallback callback, AddButtonsParams params);

	public native void addWidget(_Widget widget, AddButtonsParams params);

	public native Object addSeparator(Integer index);

	public native void updateButton(Object button, AddButtonsParams params);

	public native void enableButton(Object button);

	public native void disableButton(Object button);

	public native void setPressed(Object button, boolean pressed);

	public native void showItem(Object item);

	public native void hideItem(Object item);
}
