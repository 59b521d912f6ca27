// Binding declaration of the web UI's own script widget Menu (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Menu")
public class Menu extends com.ibm.jdojo.dijit.Menu {

	public Menu() {
	}

	public Menu(com.ibm.jdojo.dijit.Menu.MenuAttrs params) {
	}

	public native void addChild(com.ibm.jdojo.dijit._Widget widget);

	public native void removeChild(com.ibm.jdojo.dijit._Widget widget);

	public native com.ibm.jdojo.dijit._Widget[] getChildren();

	public native boolean hasChildren();
}
