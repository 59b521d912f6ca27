/*
 * Wraps one enumeration literal, exposing its literal id and sequence value, and orders literals
 * by that sequence value.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.web.client.internal.dto.EnumerationElementDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class EnumerationElement extends UIItem<EnumerationElementDTO> implements IEnumerationElement {

    /**
     * Constructor
     *
     * @param source
     */
    public EnumerationElement(EnumerationElementDTO source) {
        super(source);
    }

    /**
     * Compares by sequence value alone: 3 against 5 gives -1, equal values give 0, and a null
     * other gives 1, so every element ranks after null. Literal ids are ignored, so two literals
     * with the same sequence value compare as equal.
     */
    public int compareTo(IEnumerationElement other) {
        if (other == null) {
            return 1;
        }
        return this.getSequenceValue() == other.getSequenceValue() ? 0 : (this.getSequenceValue() > other.getSequenceValue() ? 1 : -1);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.api.common.workitem.IEnumerationElement#getLiteralId
     */
    @Override
    public String getLiteralId() {
        return fSource.literalIdentifier;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.api.common.workitem.IEnumerationElement#getSequenceValue
     */
    @Override
    public int getSequenceValue() {
        return fSource.sequenceValue;
    }
}
