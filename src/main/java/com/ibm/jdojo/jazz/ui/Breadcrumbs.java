// Binding declaration of the web UI's own script widget Breadcrumbs (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Breadcrumbs")
public class Breadcrumbs extends _Widget {

	public static class Segment extends DojoObject {
		public String label;
		public String href;
		public String icon;
		public String tooltip;
	}

	public Segment[] segments;

	public Breadcrumbs() {
	}

	public native void refresh();
}
