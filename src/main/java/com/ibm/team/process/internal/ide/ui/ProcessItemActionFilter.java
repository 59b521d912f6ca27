/*
 * Action-filter test for menu contributions: it checks archived state on process areas,
 * development lines and iterations, and initialized state on project areas, comparing each against
 * the expected value. An unknown attribute name, or a target type that the named attribute does
 * not cover, yields false.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.ui.IActionFilter;

/**
 * Test the state of process items.
 */
public class ProcessItemActionFilter implements IActionFilter {

	public boolean testAttribute(Object target, String name, String value) {
		// Boolean.valueOf is true only for "true" in any letter case, so any other value, such as
		// "yes", tests for false. For example, name archived with value "true" on an archived
		// iteration returns true.
		boolean testCondition = Boolean.valueOf(value).booleanValue();
		
		if (name.equals("com.ibm.team.process.archived")) { //$NON-NLS-1$
			if (target instanceof IProcessArea) {
			    if (testCondition == ((IProcessArea)target).isArchived()) {
			        return true;
			    }
			    return false;
			}
			else if (target instanceof IDevelopmentLine) {
			    if (testCondition == ((IDevelopmentLine)target).isArchived()) {
			        return true;
			    }
			    return false;
			}
			else if (target instanceof IIteration) {
			    if (testCondition == ((IIteration)target).isArchived()) {
			        return true;
			    }
			    return false;
			}
		}
		if (name.equals("com.ibm.team.process.initialized")) { //$NON-NLS-1$
			if (target instanceof IProjectArea) {
			    if (testCondition == ((IProjectArea)target).isInitialized()) {
			        return true;
			    }
			    return false;
			}
		}
		return false;
	}

}
