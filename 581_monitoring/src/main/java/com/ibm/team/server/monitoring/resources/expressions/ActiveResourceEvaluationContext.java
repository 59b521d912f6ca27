/*
 * Root evaluation context that resolves a variable name to the value of a matching no-argument
 * method on the wrapped resource; it has no value of its own and no parent.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.IActiveResource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ActiveResourceEvaluationContext implements IEvaluationContext {

	private IActiveResource resource = null;
	/**
	 * Shared by every instance and every resource class, keyed only by variable name; a failed
	 * lookup is cached as null, so it is logged once.
	 */
	private static Map<String, Method> propertyToMethodMap = new HashMap<String, Method>();
	private static final Log LOGGER = Activator.getLog(ActiveResourceEvaluationContext.class);
	
	public ActiveResourceEvaluationContext(IActiveResource resource) {
		this.resource = resource;
	}
	
	public Object resolveVariable(String variableName) {
		Object value = null;
		Method methodToCall = null;
		if (!propertyToMethodMap.containsKey(variableName)) {
			Method[] methods = resource.getClass().getMethods();
			for (Method method : methods) {
				String methodName = method.getName();
				// Prefix stripping, then a case-insensitive compare: "expired" matches getExpired,
				// isExpired or a method named expired; the first match in getMethods order wins.
				if (methodName.startsWith("get")) {
					methodName = methodName.substring(3);
				} else if (methodName.startsWith("is")) {
					methodName = methodName.substring(2);
				}
				if (methodName.toLowerCase().equals(variableName.toLowerCase())) {
					methodToCall = method;
					break;
				}
			}
			propertyToMethodMap.put(variableName, methodToCall);
			if (methodToCall == null) {
				LOGGER.error("Could not find a method for property name: " + variableName + ".  This is most likely due to an error with the expression key.  Check to make sure that the expression is correct.");
			}
		} else {
			methodToCall = propertyToMethodMap.get(variableName);
		}
		if (methodToCall != null) {
			try {
				// Called with no arguments; any failure, including a method that needs parameters,
				// is logged and leaves the value null.
				value = methodToCall.invoke(resource, new Class[0]);
			} catch (Exception e) {
				LOGGER.error("Could not obtain the value for method: " + methodToCall.getName());
			}
		}
		
		return value;
	}

	public Object getValue() {
		return null;
	}

	public IEvaluationContext getParent() {
		return null;
	}

}
