package com.ibm.team.repository.common.internal.validation;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;

/**
 * The error status of a string property holding more bytes than its size class allows.
 */
public class StringSizeConstraintErrorStatus extends PropertyConstraintErrorStatus implements IStringSizeConstraintErrorStatus {

    private final long maxSize;

    private final long currentSizeInBytes;

    public StringSizeConstraintErrorStatus(String message, String[] propertyPath, IItemType rootType, long maxSize,
            long currentSizeInBytes) {
        super(GenericItemValidator.STRING_SIZE_CONSTRAINT, message, propertyPath, rootType);
        this.maxSize = maxSize;
        this.currentSizeInBytes = currentSizeInBytes;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getCurrentSizeInBytes() {
        return currentSizeInBytes;
    }
}
