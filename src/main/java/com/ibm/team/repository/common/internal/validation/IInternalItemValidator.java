package com.ibm.team.repository.common.internal.validation;

import org.eclipse.core.runtime.IStatus;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.validation.IItemValidator;

/**
 * The item validator as the repository's own components use it: it can also validate some of an
 * item's properties only.
 */
public interface IInternalItemValidator extends IItemValidator {

    IInternalItemValidator INSTANCE = new GenericItemValidator();

    /**
     * Validates the named properties of the item (each with the helpers it holds), or all of them
     * where the names are null.
     *
     * @throws IllegalArgumentException where a name is not a property of the item
     */
    IStatus validateConstraintsForFeatures(IItem item, String[] propertyNames);
}
