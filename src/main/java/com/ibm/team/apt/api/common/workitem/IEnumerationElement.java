package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * Represent an enumeration literal.
 */
public interface IEnumerationElement extends IUIItem {

    // Hidden members
    String getLiteralId();
    int getSequenceValue();
    /**
     * Literal id names the element. The sequence value is a separate integer rank.
     */
    int compareTo( IEnumerationElement that );

}
