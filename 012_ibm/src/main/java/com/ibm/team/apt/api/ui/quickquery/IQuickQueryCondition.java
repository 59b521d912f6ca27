/*
 * Defines a filter condition on plan elements: evaluate tests an element, canEvaluate says whether
 * that test applies to it, and isEqual compares two conditions.
 */
package com.ibm.team.apt.api.ui.quickquery;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;

public interface IQuickQueryCondition extends IPlanningAttributeDependent {

    String DEFAULT_KEY = "label"; //$NON-NLS-1$

    boolean evaluate(IPlanElement planElement);

    boolean canEvaluate(IPlanElement planElement);

    boolean isEqual(IQuickQueryCondition query);

}
