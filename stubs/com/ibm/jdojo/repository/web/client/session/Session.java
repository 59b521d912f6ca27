// Stand-in for the browser-side binding class Session (package com.ibm.jdojo.repository.web.client.session).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.repository.web.client.session;

public class Session {
	public static native com.ibm.jdojo.repository.web.client.session.Session.ContributorData getAuthenticatedContributor();
	public static native String getAuthenticatedContributorUri();

	public static class ContributorData {
		public boolean archived;
		public String emailAddress;
		public String itemId;
		public String name;
		public String userId;
	}
}
