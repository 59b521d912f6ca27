/*
 * Answers the core-expressions properties isUnshared and isContributeTeamActions for remote
 * resources, reusing the property names and accessors of AbstractAdaptableRemoteResource. Any
 * other receiver or property gives false.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import org.eclipse.core.expressions.PropertyTester;

public class AbstractAdaptableRemoteResourceTester extends PropertyTester {

    public AbstractAdaptableRemoteResourceTester() {}

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof AbstractAdaptableRemoteResource && AbstractAdaptableRemoteResource.IS_UNSHARED.equals(property)) {
            // The Boolean is compared with equals, so expectedValue must be a Boolean. A String
            // "true" would never match. args is not read.
            return Boolean.valueOf(((AbstractAdaptableRemoteResource) receiver).isUnshared()).equals(expectedValue);
        } else if (receiver instanceof AbstractAdaptableRemoteResource && AbstractAdaptableRemoteResource.IS_CONTRIBUTE_TEAM_ACTIONS.equals(property)) {
            return Boolean.valueOf(((AbstractAdaptableRemoteResource) receiver).isContributeActions()).equals(expectedValue);
        }
        return false;
    }

}
