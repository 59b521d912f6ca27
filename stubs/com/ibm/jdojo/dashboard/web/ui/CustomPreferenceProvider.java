// Stand-in for the browser-side binding class CustomPreferenceProvider (package com.ibm.jdojo.dashboard.web.ui).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dashboard.web.ui;

public class CustomPreferenceProvider {
	public native void createChooser(com.ibm.jdojo.dashboard.web.ui.CustomPreferenceProvider.IChooserCallback arg0, com.ibm.jdojo.dashboard.web.ui.Viewlet.ViewletSettings arg1, com.ibm.jdojo.dashboard.web.ui.Viewlet arg2);
	public native String getLabel(Object arg);
	public native String getLastUpdatedLabel();
	public native String getLoadingLabel();

	public interface IChooserCallback {
		void onOk(String value, String preferenceId);
	}
}
