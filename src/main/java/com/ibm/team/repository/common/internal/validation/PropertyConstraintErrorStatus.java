package com.ibm.team.repository.common.internal.validation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;

/**
 * The error status of a property that breaks a constraint; its code tells which constraint.
 */
public class PropertyConstraintErrorStatus extends Status implements IPropertyConstraintErrorStatus {

    private final String[] propertyPath;

    private final IItemType rootType;

    public PropertyConstraintErrorStatus(int code, String message, String[] propertyPath, IItemType rootType) {
        super(IStatus.ERROR, GenericItemValidator.PLUGIN_ID, code, message, null);
        this.propertyPath = propertyPath;
        this.rootType = rootType;
    }

    public String[] getPropertyPath() {
        return propertyPath.clone();
    }

    public IItemType getRootType() {
        return rootType;
    }
}
