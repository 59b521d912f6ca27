// Stand-in for the browser-side binding class WidgetCatalogDialog (package com.ibm.jdojo.jazz.ensemble.internal.catalog).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ensemble.internal.catalog;

public class WidgetCatalogDialog extends com.ibm.jdojo.dijit._Widget {
	public WidgetCatalogDialog() {
	}
	public WidgetCatalogDialog(com.ibm.jdojo.jazz.ensemble.internal.catalog.WidgetCatalogDialog.WidgetCatalogDialogParameters params) {
	}
	public WidgetCatalogDialog(com.ibm.jdojo.jazz.ensemble.internal.catalog.WidgetCatalogDialog.WidgetCatalogDialogParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class WidgetCatalogDialogParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public boolean modal;
		public Object onAddWidget;
		public Object onClose;
		public com.ibm.jdojo.dashboard.web.ui.internal.catalog.CatalogServicesProvider provider;
	}
}
