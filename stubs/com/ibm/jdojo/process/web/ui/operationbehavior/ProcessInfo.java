// Stand-in for the browser-side binding class ProcessInfo (package com.ibm.jdojo.process.web.ui.operationbehavior).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.process.web.ui.operationbehavior;

public class ProcessInfo {
	public native void getConfigurationDataList(String[] arg0, Object arg1, String arg2, String arg3);
	public native String getProcessAreaItemId();
	public native String getProcessAreaName();
	public native String getProjectAreaId();
	public native String getProjectAreaName();
	public native com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo.Role[] getRoles();
	public native boolean isTeamArea();

	public static class ConfigurationData {
		public String configurationDataContent;
		public String configurationDataId;
	}

	public static class Role {
		public String id;
		public String label;
	}
}
