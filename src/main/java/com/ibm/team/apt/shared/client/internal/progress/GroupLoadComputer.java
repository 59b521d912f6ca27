package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;

public class GroupLoadComputer extends LoadComputer2 {

	JSArray<Object> fPendingElements;

	public GroupLoadComputer(IProgressItemAccessor<Object> itemAccessor, IProgressInformation progessInformation) {
		super(itemAccessor, progessInformation);
		// Starts empty per computer, so each instance collects its own pending elements.
		fPendingElements = new JSArray<Object>();
	}

	/**
	 * The pending list only ever grows. pendingElements returns the same list, so callers see
	 * every element added after the call.
	 */
	protected boolean handleUnloadedChildren(Object element) {
		// Elements with children that are not loaded yet are remembered as
		// pending instead of being computed now
		if (this.hasUnloadedChildren(element)) {
			fPendingElements.push(element);
			return true;
		}
		return false;
	}

	public JSArray<Object> pendingElements() {
		return fPendingElements;
	}
	
}
