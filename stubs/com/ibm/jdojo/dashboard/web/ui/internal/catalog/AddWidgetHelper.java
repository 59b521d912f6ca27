// Stand-in for the browser-side binding class AddWidgetHelper (package com.ibm.jdojo.dashboard.web.ui.internal.catalog).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dashboard.web.ui.internal.catalog;

public class AddWidgetHelper {
	public AddWidgetHelper(com.ibm.jdojo.dashboard.web.ui.internal.catalog.AddWidgetHelper.AddWidgetHelperParameters arg) {
	}
	public native com.ibm.jdojo.base.Deferred<Object> addWidget(com.ibm.jdojo.dashboard.web.ui.internal.catalog.AddWidgetHelper.DataObject arg0, String arg1, Boolean arg2);
	public native void destroy();

	public static class AddWidgetHelperParameters {
		public Object onAddWidget;
	}

	public static class DataObject {
		public String icon;
		public Object preferences;
		public String title;
		public String type;
		public String widgetUri;
	}

	public interface IAddWidgetHelperCallback {
		com.ibm.jdojo.base.Deferred<Object> call(com.ibm.jdojo.dashboard.web.ui.internal.catalog.AddWidgetHelper.DataObject arg0, String arg1, Boolean arg2);
	}
}
