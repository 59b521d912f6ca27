/*
 * Creates dimensions on the REST service, optionally linking each new one above an existing
 * dimension by its URI.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.shared.core.models.Dimension;

/**
 * Client class for the REST service operations relating to dimensions.
 */
public class DimensionClient extends AbstractVvcClient<Dimension> {

    public DimensionClient(IRequestExecutor executor) {
        super(executor, Dimension.class);
    }

    /**
     * valueType is required and is stored as the dimension's range.
     */
    public Dimension create(Dimension oneGreaterThan, String valueType) {
        if (valueType == null) {
            throw new IllegalArgumentException("valueType is null");//$NON-NLS-1$
        }

        Dimension dimension = new Dimension();
        // A null oneGreaterThan leaves the link unset, and otherwise only that dimension's URI is
        // copied.
        if (oneGreaterThan != null) {
            dimension.setOneGreaterThan(oneGreaterThan.getUri());
        }
        dimension.setRange(valueType);

        create(dimension);

        return dimension;
    }

}
