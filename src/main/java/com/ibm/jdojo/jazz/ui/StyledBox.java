// Binding declaration of the web UI's own script widget StyledBox (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.StyledBox")
public class StyledBox extends _Widget {

	public static interface IStyledBoxCallback {
		public boolean invoke();
	}

	@Stub("jazz.ui.StyledBox.TrimStyles")
	public static enum TrimStyles {
		GRAY, EDITOR, EDITOR_FOCUS
	}

	public static class StyledBoxParameters extends _Widget._WidgetParameters {
		public Node contentNode;
		public boolean closable;
		public boolean headerless;
		public TrimStyles trim;
	}

	public StyledBox(StyledBoxParameters params) {
	}

	/** Closes the box; the event is the one that asked for it, if any. */
	public native void close(Event event);
}
