// Binding declaration of the web UI's own script widget FilterBox (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.FilterBox")
public class FilterBox extends _Widget {

	public static interface IOnChange {
		public void onChange(String filterValue);
	}

	public static class FilterBoxParameters extends _Widget._WidgetParameters {
		public IOnChange onChange;
		public String defaultText;
		public int dwellTime;
		public boolean _maintainCase;
	}

	public String value;

	public FilterBox(FilterBoxParameters params) {
	}

	public native void setValue(String value);
}
