// Binding declaration of the web UI's own script widget ScrollableMenu (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.ScrollableMenu")
public class ScrollableMenu extends Menu {

	public static class ScrollableMenuAttrs extends com.ibm.jdojo.dijit.Menu.MenuAttrs {
	}

	public ScrollableMenu(ScrollableMenuAttrs params) {
	}
}
