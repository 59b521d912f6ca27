// Binding declaration of the web UI's own script widget OverlayIcon (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.OverlayIcon")
public class OverlayIcon extends _Widget {

	@Stub("jazz.ui.OverlayIcon.Layout")
	public static enum Layout {
		TOP_LEFT
	}

	public static class OverlayIconParameters extends _Widget._WidgetParameters {
		public Layout layout;
		public String icon;
		public String overlay;
	}

	public OverlayIcon(OverlayIconParameters params) {
	}
}
