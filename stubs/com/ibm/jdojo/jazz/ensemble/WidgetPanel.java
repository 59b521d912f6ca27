// Stand-in for the browser-side binding class WidgetPanel (package com.ibm.jdojo.jazz.ensemble).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ensemble;

public class WidgetPanel {

	public static class Defaults {
		public com.ibm.jdojo.jazz.ensemble.WidgetPanel.ProjectProperties project;
		public com.ibm.jdojo.jazz.ensemble.WidgetPanel.TeamProperties team;
	}

	public static class ProjectProperties {
		public String itemId;
		public String name;
	}

	public static class TeamProperties {
		public String itemId;
		public String name;
		public String path;
	}
}
