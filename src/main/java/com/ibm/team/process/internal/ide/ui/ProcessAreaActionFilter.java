/*
 * Answers action filter tests on process areas: "initialized" applies only to project areas,
 * "archived" to any process area, and anything else, including other targets, gives false.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.ui.IActionFilter;

public class ProcessAreaActionFilter implements IActionFilter {

    public boolean testAttribute(Object target, String name, String value) {
        if (target instanceof IProcessArea) {
            IProcessArea area = (IProcessArea) target;
            // Boolean.valueOf yields true only for "true", ignoring case, so any other value tests
            // for false.
            boolean testCondition = Boolean.valueOf(value).booleanValue();
            if (area instanceof IProjectArea && name.equals("com.ibm.team.process.initialized")) { //$NON-NLS-1$
                if (testCondition == ((IProjectArea) area).isInitialized())
                    return true;
                else
                    return false;
            } else if (name.equals("com.ibm.team.process.archived")) { //$NON-NLS-1$
                if (testCondition == area.isArchived())
                    return true;
                else
                    return false;
            }
        }
        return false;
    }
}
