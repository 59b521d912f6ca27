// Binding declaration of the web UI's own script widget Toolbar (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Toolbar")
public class Toolbar extends _Widget {

	public Toolbar() {
	}

	public native void addChild(_Widget widget);

	public native void addChild(_Widget widget, int insertIndex);

	public native void removeChild(_Widget widget);

	public native int getIndexOfChild(_Widget widget);
}
