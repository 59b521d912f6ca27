/*
 * Exposes a wrapped work item's attributes to callers of the WorkItem interface as simple values.
 * getValue reads the id as a structural feature of the item's EMF object, or else searches the
 * custom-attribute extension maps. It then converts the result: item handles become their item
 * id's UUID value, timestamps become RFC 3339 text, and other non-string, non-number, non-boolean
 * values become null. isAttributeSet uses property flags for built-in ids and extension-map keys
 * for other ids.
 */
package com.ibm.team.workitem.shared.common.internal.scripting.facades;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class WorkItemAPIType implements WorkItem {

	private final IWorkItem fSubject;

	public WorkItemAPIType(IWorkItem subject) {
		fSubject = subject;
	}

	public Object getValue(String attributeId) {
		Object value = null;
		// The cast assumes the subject is the internal model class, so any other IWorkItem
		// implementation throws ClassCastException.
		com.ibm.team.workitem.common.internal.model.WorkItem modelWorkItem = (com.ibm.team.workitem.common.internal.model.WorkItem)getSubject();
		EObject eobject = (EObject)modelWorkItem.getAdapter(EObject.class);
		EStructuralFeature eStructuralFeature = eobject.eClass().getEStructuralFeature(attributeId);
		// An id that is not a feature of the EMF class is treated as a custom attribute, and the
		// maps are searched in the order passed.
		if (eStructuralFeature == null) {
			value = get(attributeId, modelWorkItem.getStringExtensions(), modelWorkItem.getMediumStringExtensions(),
					modelWorkItem.getLargeStringExtensions(), modelWorkItem.getIntExtensions(),
					modelWorkItem.getLongExtensions(), modelWorkItem.getBooleanExtensions(),
					modelWorkItem.getTimestampExtensions());
		} else {
			value = eobject.eGet(eStructuralFeature);
		}

		if (value instanceof IItemHandle) {
			value = ((IItemHandle) value).getItemId().getUuidValue();
		} else if (value instanceof Timestamp) {
			value = DateUtils.formatTimeRFC3339(((Timestamp) value));
		} else if (!((value instanceof String) || (value instanceof Number) || (value instanceof Boolean))) {
			value = null;
		}
		return value;
	}

	public boolean isAttributeSet(String attributeId) {
		com.ibm.team.workitem.common.internal.model.WorkItem modelWorkItem = (com.ibm.team.workitem.common.internal.model.WorkItem) getSubject();
		if (AttributeIdentifiers.ATTRIBUTE_LIST.contains(attributeId)) {
			return modelWorkItem.isPropertySet(attributeId);
		} else {
			// A custom attribute only counts as set when every custom attribute property is set
			for(Object customAttributeId : IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES) {
				if(!modelWorkItem.isPropertySet((String) customAttributeId)) {
					return false;
				}
			}
			return containsKey(attributeId, modelWorkItem.getStringExtensions(), modelWorkItem.getMediumStringExtensions(),
					modelWorkItem.getLargeStringExtensions(), modelWorkItem.getIntExtensions(),
					modelWorkItem.getLongExtensions(), modelWorkItem.getBooleanExtensions(),
					modelWorkItem.getTimestampExtensions());
		}
	}

	/**
	 * The first map containing the key wins, even if it maps the key to null, so later maps are
	 * not consulted.
	 */
	private Object get(String key, Map... maps) {
		for(Map map : maps) {
			if(map.containsKey(key)) {
				return map.get(key);
			}
		}
		return null;
	}

	/**
	 * A key mapped to null still counts as present.
	 */
	private boolean containsKey(String key, Map... maps) {
		for(Map map : maps) {
			if(map.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

	private IWorkItem getSubject() {
		return fSubject;
	}
}
