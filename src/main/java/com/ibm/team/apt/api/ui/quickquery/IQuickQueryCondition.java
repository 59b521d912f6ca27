/*
 * Declares a condition that tests one plan element and compares itself with another condition,
 * alongside the planning-attribute dependencies it inherits.
 */
package com.ibm.team.apt.api.ui.quickquery;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;

public interface IQuickQueryCondition extends IPlanningAttributeDependent {

    public static final String DEFAULT_KEY = "label";
    
    public boolean evaluate(IPlanElement planElement);
    
    public boolean isEqual(IQuickQueryCondition otherCondition);
    
}
