/*
 * Wraps an IWorkItem for scripts and reads attribute values by id. It first looks for a built-in
 * attribute, which is a structural feature of the work item's EMF class. If none is found, it
 * searches the custom attribute extension maps in a fixed order. Both the lookup and the set check
 * rely on the subject being the internal WorkItem model class.
 */
package com.ibm.team.workitem.shared.common.internal.scripting.facades;

import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.workitem.api.common.WorkItem")
@WrapType(IWorkItem.class)
public class WorkItemScriptType extends AbstractWrapperScriptType<IWorkItem> implements WorkItem {

	public WorkItemScriptType(Context cx, Scriptable scope, IWorkItem wrapped) {
		super(cx, scope, wrapped);
	}

	/**
	 * Returns the value of a built-in EMF feature when one matches attributeId. Otherwise it
	 * returns the first custom extension value found, or null when no map holds the key.
	 */
	@Function
	public Object getValue(String attributeId) {
		Object value = null;
		com.ibm.team.workitem.common.internal.model.WorkItem wrappedWorkItem = (com.ibm.team.workitem.common.internal.model.WorkItem) getSubject();
		EObject eObject = (EObject) wrappedWorkItem.getAdapter(EObject.class);
		EStructuralFeature attribute = eObject.eClass().getEStructuralFeature(attributeId);
		// A null feature means the id is not a built-in attribute, so the custom extension maps
		// are searched in this order: string, medium string, large string, int, long, boolean.
		if(attribute == null) {
			value = get(attributeId,
					wrappedWorkItem.getStringExtensions(),
					wrappedWorkItem.getMediumStringExtensions(),
					wrappedWorkItem.getLargeStringExtensions(),
					wrappedWorkItem.getIntExtensions(),
					wrappedWorkItem.getLongExtensions(),
					wrappedWorkItem.getBooleanExtensions()
					);
		} else {
			value = eObject.eGet(attribute);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	@Function
	public boolean isAttributeSet(String attributeId) {
		com.ibm.team.workitem.common.internal.model.WorkItem wrappedWorkItem = (com.ibm.team.workitem.common.internal.model.WorkItem) getSubject();
		if (AttributeIdentifiers.ATTRIBUTE_LIST.contains(attributeId)) {
			return wrappedWorkItem.isPropertySet(attributeId);
		}
		// custom attribute values are only known if all extension properties are set
		for (String property : IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES) {
			if (!wrappedWorkItem.isPropertySet(property))
				return false;
		}
		// Uses the same map order as getValue, so a true result means getValue finds a stored
		// entry for this id.
		return containsKey(attributeId, wrappedWorkItem.getStringExtensions(), wrappedWorkItem.getMediumStringExtensions(), wrappedWorkItem
				.getLargeStringExtensions(), wrappedWorkItem.getIntExtensions(), wrappedWorkItem.getLongExtensions(), wrappedWorkItem
				.getBooleanExtensions());
	}
	
	@SuppressWarnings("unchecked")
	private Object get(String attributeId, Map... extensions) {
		for(Map map : extensions) {
			if(map.containsKey(attributeId)) {
				return (Object) map.get(attributeId);
			}
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private boolean containsKey(String key, Map... maps) {
		for(Map map : maps) {
			if(map.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

}
