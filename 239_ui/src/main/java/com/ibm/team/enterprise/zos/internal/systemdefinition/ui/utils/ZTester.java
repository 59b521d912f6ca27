/*
 * Answers the isZProjectResource property by delegating to Utils; any other property, and any
 * CoreException while reading project natures, yields false.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.CoreException;

/**
 *
 * Property tester for z/OS project resources
 *
 */
public class ZTester extends PropertyTester {

    /**
     * The args and expectedValue parameters are ignored; the raw check result is returned.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

        boolean rc = false;
        try {
            if ("isZProjectResource".equals(property)) {
                return Utils.isZProjectResource(receiver);
            }
        } catch (CoreException e) {
            return rc;
        }

        return rc;
    }

}
