// Stand-in for the browser-side binding class ReportsClient (package com.ibm.jdojo.reports.web.client.internal).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.reports.web.client.internal;

public class ReportsClient {
	public static native void postRenderReport(com.ibm.jdojo.repository.web.transport.ServiceResponseHandler arg0, com.ibm.jdojo.reports.web.client.internal.ReportsClient.ParamsGetRenderedReport arg1);

	public static class ParamsGetRenderedReport {
		public String[] parameterName;
		public String[] parameterValue;
		public String queryUUID;
		public String reportUUID;
		public Object urlPrefix;
	}
}
