/*
 * Property tester that answers "isMember" and "isIBMiProject" through Utils; any other property
 * name, or a CoreException while checking, yields false.
 */
package com.ibm.teami.build.ui.property.pages;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.CoreException;

public class IBMiTester extends PropertyTester {
	
	
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean rc=false;
		try {
			if ("isMember".equals(property)) {
				return Utils.isMember(receiver);
			} else if ("isIBMiProject".equals(property)) {
				return Utils.isIBMiProject(receiver);
			}
		} catch (CoreException ex) {
			// ignore
		}
		return rc;
	}

}
