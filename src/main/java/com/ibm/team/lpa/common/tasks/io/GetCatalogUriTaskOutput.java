/*
 * Holds one result, the catalog URI, as an attribute under a key prefixed with this class's
 * canonical name. setCatalogUri stores it, getCatalogUri reads it and clear removes it.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

/**
 * Output for {@link com.ibm.team.lpa.common.tasks.GetCatalogUriTask}
 *
 */
public class GetCatalogUriTaskOutput extends AbstractTaskIO {

    private static final String NS = GetCatalogUriTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    /**
     * The full key is this class's canonical name, a dot and "CATALOG_URI".
     */
    private static final String CATALOG_URI = NS + "CATALOG_URI"; //$NON-NLS-1$

    public GetCatalogUriTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(CATALOG_URI);
    }

    public URI getCatalogUri() {
        return getUriAttribute(CATALOG_URI);
    }

    public void setCatalogUri(URI catalogUri) {
        setAttribute(CATALOG_URI, catalogUri);
    }

}
