// Binding declaration of the web UI's own script widget PaginationControl (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.PaginationControl")
public class PaginationControl extends _Widget {

	public static interface IHrefBuilder {
		public String getHref(PaginationControl pageControl, int startPage, int nextStart);
	}

	public static class PaginationControlAttrs extends _Widget._WidgetParameters {
		public int increment;
		public IHrefBuilder getNextHref;
		public IHrefBuilder getPreviousHref;
	}

	public int increment;

	public int startPage;

	public PaginationControl(PaginationControlAttrs attrs, HTMLElement srcNodeRef) {
	}

	public native void setEnabled(boolean enabled);

	public native void setTotal(int total);
}
