/*
 * A work item page view for use inside a frame, which drives the page from a URL hash rather than
 * from hash-change events. navigateToHash strips an origin suffix and a leading "#", and parses
 * the rest as query parameters. It then extracts the action name from the prefixed action value
 * and checks it against the controller's validActions. Only then does it look up the matching page
 * action and apply it. postCreate marks the controller as framed, and navigation registration is
 * routed to the framed variant.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;

@ImplementationRequires("dojo.hash")
public class WorkItemFramedView extends WorkItemPageView {
	
	public boolean isFramed = true;
	public String frameOrigin;
	public String frameId;
	public WorkItemPageController controller;
	public ModuleContext _originalOnBeforeUnload;
	
	/**
	 * Group 1 captures the action name after the prefix, so "com.ibm.team.workitem.newWorkItem"
	 * yields "newWorkItem".
	 */
	JSRegExp _actionRegExp = new JSRegExp("com\\.ibm\\.team\\.workitem\\.(.+)");
	public String[] _validActions;
	
	public static final class HashValues { 
		public String action;
		public String ts;
	}

	public WorkItemFramedView(WorkItemViewParameters parameters) {
		super(parameters);
	}

	public void postCreate() {
		super.postCreate();
		// The controller must already be set when the base postCreate returns, or this line
		// throws.
		this.controller.isFramed = true;
	}
	
	public void showDefaultView() {
		this.controller._showDefaultView();
	}
	
	/**
	 * @param hash
	 */
	public void navigateToHash(String hash) {
		if (hash == null || hash.length() == 0)
			// No navigation hash
			return;
		
		// Everything from "&origin=" onward is dropped, but only when it is not at position 0. For
		// example, "#action=x&origin=y" becomes "#action=x" and then "action=x".
		int i = hash.indexOf("&origin=");
		if (i > 0)
			hash = hash.substring(0, i);
		if (hash.indexOf("#") == 0)
			hash = hash.substring(1);
		
		HashValues hashValues = (HashValues) dojo.queryToObject(hash);
		if (hashValues == null)
			// No hash values
			return;
		
		if (hashValues.action == null)
			// No action specified in hash values
			return;

		String[] actionMatches = JSStrings.match(hashValues.action, this._actionRegExp);
		// No match means the action lacks the expected prefix, so the method does nothing.
		if (actionMatches == null || actionMatches.length <= 0)
			return;

		String action = actionMatches[1];
		// Only actions listed in the controller's validActions may run; any other action is
		// ignored silently.
		if (JSArrays.indexOf(this.controller.validActions, action) == -1) {
			return;
		}
			
		// The command runs with the controller as its receiver and the parsed hash values as its
		// only argument.
		WorkItemPageController.ICommand command = this.controller.getPageAction(actionMatches[1]);
		if (command != null)
			command.apply(this.controller, new HashValues[] {hashValues});
		else
			Console.debug("Invalid page action invoked: " + actionMatches[1] + " in " + hash);
	}
	
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
	}
	

	public void _initializeHashChangeCallbacks() {
		// Intentionally empty - framed views do not use the base class hash change handling
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.page.WorkItemPageView#_registerNavigation()
	 */
	public void _registerNavigation() {
		this._registerFramedNavigation();
	}
	
}
