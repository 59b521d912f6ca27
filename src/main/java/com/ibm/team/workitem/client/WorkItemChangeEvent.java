package com.ibm.team.workitem.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Tells which attributes of a work item changed: for each changed attribute, the details of the
 * change and its kind, and the attributes that depend on it.
 */
public class WorkItemChangeEvent {

	private final IWorkItem fWorkItem;

	private final Map<String, Object> fDetails= new LinkedHashMap<String, Object>();

	private final Map<String, Integer> fKinds= new LinkedHashMap<String, Integer>();

	private final Set<String> fDependents= new LinkedHashSet<String>();

	/**
	 * @param workItem the work item that changed
	 */
	public WorkItemChangeEvent(IWorkItem workItem) {
		fWorkItem= workItem;
	}

	/**
	 * Records a change of an attribute.
	 * 
	 * @param attributeIdentifier the attribute that changed
	 * @param dependents the attributes that depend on it
	 * @param details the details of the change, such as the old and the new value
	 * @param kind the kind of the change
	 */
	public void addAttributeDetails(String attributeIdentifier, String[] dependents, Object details, int kind) {
		fDetails.put(attributeIdentifier, details);
		fKinds.put(attributeIdentifier, Integer.valueOf(kind));
		for (String dependent : dependents) {
			fDependents.add(dependent);
		}
	}

	/**
	 * @return the work item that changed
	 */
	public IWorkItem getWorkItem() {
		return fWorkItem;
	}

	/**
	 * @param workItem a work item
	 * @return true when this event is about that work item
	 */
	public boolean affects(IWorkItemHandle workItem) {
		return fWorkItem != null && workItem != null && fWorkItem.sameItemId(workItem);
	}

	/**
	 * @param attributeIdentifier an attribute
	 * @return true when that attribute changed
	 */
	public boolean affects(String attributeIdentifier) {
		return fDetails.containsKey(attributeIdentifier);
	}

	/**
	 * @return the attributes that changed, in the order they were recorded
	 */
	public String[] getChangedAttributes() {
		return fDetails.keySet().toArray(new String[fDetails.size()]);
	}

	/**
	 * @return the attributes that depend on the changed ones
	 */
	public String[] getAffectedDependents() {
		return fDependents.toArray(new String[fDependents.size()]);
	}

	/**
	 * @param attributeIdentifier an attribute
	 * @return the details recorded for the attribute's change, or null when it did not change
	 */
	public Object getAttributeChangeDetails(String attributeIdentifier) {
		return fDetails.get(attributeIdentifier);
	}

	/**
	 * @param attributeIdentifier an attribute
	 * @return the kind recorded for the attribute's change, or 0 when it did not change
	 */
	public int getAttributeChangeType(String attributeIdentifier) {
		Integer kind= fKinds.get(attributeIdentifier);
		return kind != null ? kind.intValue() : 0;
	}
}
