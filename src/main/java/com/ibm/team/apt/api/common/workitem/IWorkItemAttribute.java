package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;

/**
 * This interface represents a work item attribute (i.e. one of the attributes specified in the task details page)
 * Only public properties of the attribute should be handled through the interface
 */
public interface IWorkItemAttribute extends IUIItem {

    // Defined in model as "standard" markers
    // never change unless creation of 'standard' attributes are changed in model
    public final static String NULL_MARKER = "_sM_UI_9bEd24fuo2IY3YYw"; //$NON-NLS-1$
    /**
     * The markers are matched as exact strings, and NON-NLS keeps them out of translation.
     */
    public final static String UNSET_MARKER = "_yJkARv9bEd2L6dd7tp2HxA"; //$NON-NLS-1$
    /**
     * The three markers are distinct, so a reader can tell null, unset and unsupported values
     * apart.
     */
    public final static String UNSUPPORTED_MARKER = "_qqX1ZP9cEd2KEOAL-50s4g"; //$NON-NLS-1$

    /**
        * @return the type of this attribute
        */
    WorkItemAttributeType getAttributeType();

    /**
     * @return the publicly visible public id of this attribute (model id for
     *         custom attributes / service id for standard IDs).
     */
    String getPublicId();

    /**
     * @return the internal id attached to the attribute in the model
     */
    String getInternalId();

    /**
     * @return the type of item that populates the value set of this attribute or {@link ItemType#OTHER} if it is not a type of item.
     */
    ItemType getReferenceType();

    /**
     * @return the value set of this attribute.
     *         can be null if the value set is not restricted.
     */
    <T> T[] getValueSet();

    /**
     * @return default null value of this attribute (relevant for UserRef)
     */
    <T> T getNullValue();

}
