package com.ibm.team.workitem.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Tells which attributes of a work item changed: for each changed attribute, the details of the
 * change and its kind, and the attributes that depend on it.
 */
public class WorkItemChangeEvent {

	private final IWorkItem fWorkItem;

	private final Map<String, IAdaptable> fDetails= new LinkedHashMap<String, IAdaptable>();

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
	public void addAttributeDetails(String attributeIdentifier, String[] dependents, IAdaptable details, int kind) {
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
	public IAdaptable getAttributeChangeDetails(String attributeIdentifier) {
		return fDetails.get(attributeIdentifier);
	}

	/**
	 * @param attributeIdentifier an attribute
	 * @param detailsType the type of details asked for, such as ChangeDetails
	 * @return the details recorded for the attribute's change, adapted to the type, or null when
	 *         the attribute did not change or its details do not adapt to the type
	 */
	@SuppressWarnings("rawtypes")
	public Object getAttributeChangeDetails(String attributeIdentifier, Class detailsType) {
		IAdaptable details= fDetails.get(attributeIdentifier);
		if (details == null)
			return null;
		if (detailsType.isInstance(details))
			return details;
		return details.getAdapter(detailsType);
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
