// Binding declaration of the web UI's own script widget _SearchProvider (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui._SearchProvider")
public class _SearchProvider extends DojoObject {

	public static interface ISearchResultSelectionHandler {
		public void run();
	}

	public static interface IResultsCallback {
		public void run(SearchResults results);
	}

	public static interface IErrorCallback {
		public void run(String message);
	}

	public static class Scope extends DojoObject {
		public Scope(String id, String label, String icon) {
		}
	}

	public static class SearchResult extends DojoObject {
		public ISearchResultSelectionHandler onclick;

		public SearchResult(String label, String icon, String uri) {
		}
	}

	public static class SearchResults extends DojoObject {
		public SearchResults(SearchResult[] results, boolean complete, int total) {
		}
	}

	public static class UpdateArgs extends DojoObject {
		public String scope;
		public String query;
		public int page;
		public int maxResults;
		public IResultsCallback callback;
		public IErrorCallback errback;
	}

	public static class ExecuteArgs extends DojoObject {
		public String scope;
		public String query;
	}

	public String name;
	public String defaultText;
	public String tooltip;
	public Scope[] scopes;

	public _SearchProvider() {
	}

	public native void onUpdate(UpdateArgs args);

	public native boolean onExecute(ExecuteArgs args);
}
