/*
 * Resolves a public method by reflection from a prefix kind plus the capitalized attribute name,
 * so kind "get" and name "estimate" look up getEstimate. Subclasses supply the parameter signature
 * and the expected return type.
 */
package com.ibm.team.apt.internal.client;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;

public abstract class AccessorKind {
	protected static final String NONE_NAME = "none"; //$NON-NLS-1$
	private String fKind;

	protected AccessorKind(String kind) {
		fKind = kind;
	}

	public Method resolveAccessor(Class<?> receiverType, String name, Class<?> valueType) {
		Method result= null;
		// The "none" kind never resolves and always yields null.
		if (!NONE_NAME.equals(fKind)) {
			StringBuilder methodName= new StringBuilder(fKind);
			// The name must be non-empty; charAt(0) throws on an empty string.
			methodName.append(Character.toUpperCase(name.charAt(0)));
			methodName.append(name.substring(1));
			try {
				result= receiverType.getMethod(methodName.toString(), getSignature(valueType));
				// A return type not assignable to the expected one fails this assertion, which is
				// not caught here.
				Assert.isTrue(getReturnType(valueType).isAssignableFrom(result.getReturnType()));
			} catch (SecurityException exception) {
				PlanningClientPlugin.log(exception);
			} catch (NoSuchMethodException ignored) {
				// logged only; the caller handles the null result
				PlanningClientPlugin.log(ignored);
			}
		}
		return result;
	}
	
	protected Class<?>[] getSignature(Class<?> valueType) {
		// A null signature is treated by getMethod as an empty parameter list.
		return null;
	}
	
	protected Class<?> getReturnType(Class<?> valueType) {
		return void.class;
	}
}
