// Binding declaration of the web UI's own script widget SearchBox (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.SearchBox")
public class SearchBox extends _Widget {

	public static class SearchBoxScopeParameters extends DojoObject {
	}

	public static class SearchBoxParameters extends _Widget._WidgetParameters {
		public _SearchProvider provider;
		public Deferred.IDeferredHandler<Object[]> onExecute;
		public Deferred.IDeferredHandler<Object[]> onUpdate;
		public SearchBoxScopeParameters[] scopes;
	}

	public _SearchProvider defaultProvider;

	public SearchBox(_Widget._WidgetParameters params) {
	}
}
