// Binding declaration of the web UI's own script widget StyledTable (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.StyledTable")
public class StyledTable extends _Widget {

	public static class Column extends DojoObject {
		public String label;
		public String className;
		public String width;
		public boolean sortable;
	}

	public static class StyledTableParameters extends _Widget._WidgetParameters {
		public Column[] columns;
		public boolean topBorder;
	}

	public HTMLElement tbody;

	public StyledTable(StyledTableParameters params) {
	}

	public StyledTable(String id) {
	}

	public native void _setShowHoverAttr(boolean showHover);

	public native void setTrim(int trim);

	public native void clearBody();
}
