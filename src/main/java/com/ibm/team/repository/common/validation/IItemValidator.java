package com.ibm.team.repository.common.validation;

import org.eclipse.core.runtime.IStatus;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.validation.GenericItemValidator;

/**
 * Checks items and attribute values against the constraints of their model: required properties
 * that are not set or empty, strings longer than their size class allows, the same item handle
 * twice in a list and the same helper id twice in an item.
 */
public interface IItemValidator {

    /**
     * The validator.
     */
    IItemValidator INSTANCE = new GenericItemValidator();

    /**
     * Validates every property of the item and of the helpers it holds.
     * 
     * @param item the item to validate
     * @return <code>Status.OK_STATUS</code> where the item meets all constraints, else a multi
     *         status whose children are {@link IPropertyConstraintErrorStatus}es
     */
    IStatus validateConstraints(IItem item);

    /**
     * Validates a value for an attribute of an item type.
     * 
     * @param itemType the type declaring the attribute
     * @param attributeName the name of the attribute
     * @param value the value to check
     * @return <code>Status.OK_STATUS</code> where the value meets the attribute's constraints, else
     *         the {@link IPropertyConstraintErrorStatus} of the broken constraint
     * @throws IllegalArgumentException where the type or the name is <code>null</code>, or the type
     *             has no attribute of that name
     */
    IStatus validateAttribute(IItemType itemType, String attributeName, Object value);
}
