// Stand-in for the browser-side binding class TeamContributorSelectionDialog (package com.ibm.jdojo.process.web.ui.internal).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.process.web.ui.internal;

public class TeamContributorSelectionDialog extends com.ibm.jdojo.dijit._Widget {
	public Object closeButton;
	public com.ibm.jdojo.jazz.ui.Dialog dialog;
	public com.ibm.jdojo.dom.HTMLInputElement searchText;
	public TeamContributorSelectionDialog() {
	}
	public TeamContributorSelectionDialog(com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters params) {
	}
	public TeamContributorSelectionDialog(com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void _doSearch();

	public interface IOnOkCallback {
		void onOk(com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog.SelectedUsers[] users);
	}

	public static class SelectedUsers {
		public String emailAddress;
		public String itemId;
		public String name;
		public String userId;
	}

	public static class TeamContributorSelectionDialogParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public boolean allowMultiple;
		public boolean hideAdminGuest;
		public boolean useOkCancel;
		public native com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters allowMultiple(boolean arg);
		public native com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters useOkCancel(boolean arg);
	}
}
