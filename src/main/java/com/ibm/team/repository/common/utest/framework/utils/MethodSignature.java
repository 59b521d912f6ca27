package com.ibm.team.repository.common.utest.framework.utils;

import java.lang.reflect.Method;

/**
* A wrapper around Method that uses the name and the parameters of a method
* to do equals and hashCode.  Used to insure the uniqueness of a Method when
* stored in a container, like a Set.
* 
*/
public final class MethodSignature {

	private Method m;
	
	public MethodSignature(Method m) {
		this.m = m;
	}
	
	public Method getMethod() { return m; }
	
	/**
	 * Only the name and parameter types are compared. Return type and declaring class are ignored,
	 * so a method and its override in a subclass are equal.
	 */
	public boolean equals(Object o) {
		boolean bEquals = false;
		if (o instanceof MethodSignature) {
			MethodSignature other = (MethodSignature)o;
			if (other.m.getName().equals(m.getName())) {
				Class [] cParams = m.getParameterTypes();
				Class [] cOtherParams = other.m.getParameterTypes();
				if (cParams.length == cOtherParams.length) {
					bEquals = true;
					for (int i = 0; i < cParams.length; ++i) {
						if (!cParams[i].equals(cOtherParams[i])) {
							bEquals = false;
							break;
						}
					}
				}
			}
		}
		return bEquals;
	}
	
	/**
	 * Uses the name alone, which stays consistent with equals. Overloads of one name share a hash.
	 */
	public int hashCode() {
		return m.getName().hashCode();
	}
	
}
