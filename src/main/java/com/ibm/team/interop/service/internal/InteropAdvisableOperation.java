/*
 * Base for advisable operations on an auditable interop item: it keeps the item, the interop
 * service and the item that results from saving, and gives the operation id, process area and
 * development line to AdvisableOperation.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.IAuditable;

/**
 * An advisable operation on an interop item.
 * Implementation is abstract; subclasses supply their operation ids.
 *
 */
public abstract class InteropAdvisableOperation<T extends IAuditable> extends AdvisableOperation {

    protected final T fOperationItem;
    /**
     * Not final and not set here, so getSavedItem returns null until a subclass assigns it.
     */
    protected T fSavedItem;

    protected final InteropService fInteropService;

    protected InteropAdvisableOperation(String operationId, T item, IProcessArea processArea, IDevelopmentLine devLine,
            InteropService interopService) {
        // The item is kept in fOperationItem, and null is passed to the superclass in the second
        // position.
        super(operationId, null, processArea, devLine);
        this.fOperationItem = item;
        this.fInteropService = interopService;
    }

    public T getSavedItem() {
        return fSavedItem;
    }
    
}
