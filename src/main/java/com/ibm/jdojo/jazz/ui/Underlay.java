// Binding declaration of the web UI's own script widget Underlay (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Underlay")
public class Underlay extends DojoObject {

	public static class UnderlayParameters extends DojoObject {
		public native UnderlayParameters zIndex(int zIndex);

		public native UnderlayParameters color(String color);

		public native UnderlayParameters opacity(double opacity);
	}

	public static native void show(UnderlayParameters params);
}
