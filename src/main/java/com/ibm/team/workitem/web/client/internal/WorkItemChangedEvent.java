/*
 * Tells listeners which attribute ids a work item change touched.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;

public class WorkItemChangedEvent extends DojoObject {

	private static String[] ALL_ATTRIBUTES= new String[] {};

	private final String[] _changedAttributes;

	public WorkItemChangedEvent(String[] changedAttributes) {
		this._changedAttributes = changedAttributes;
	}
	
	public boolean hasAttributeChanged(String attributeId) {
		// This checks identity against the empty sentinel, so only that exact array means every
		// attribute and any other empty array matches nothing. Ids are compared with ==, and a
		// null list matches nothing.
		if(_changedAttributes==WorkItemChangedEvent.ALL_ATTRIBUTES) {
			return true;
		}
		if(_changedAttributes!=null) {
			for (String attr : _changedAttributes) {
				if(attr==attributeId) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
