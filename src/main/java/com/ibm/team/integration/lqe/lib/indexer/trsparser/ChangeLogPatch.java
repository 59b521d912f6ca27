/*
 * A change log entry that also carries a patch body and the entity tags from before and after the
 * change. It is filled in once, through the constructor or the create factory, and exposed only
 * through getters.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Resource;

import java.math.BigInteger;
import java.util.Set;

public class ChangeLogPatch extends ChangeLogEntry
{
    private static final long serialVersionUID = 1L;
    
    private String patchString = null;
    private String beforeEtag = null;
    private String afterEtag = null;
    
    /**
     * @return the patchString
     */
    public String getPatchString()
    {
        return patchString;
    }

    /**
     * @return the beforeEtag
     */
    public String getBeforeEtag()
    {
        return beforeEtag;
    }

    /**
     * @return the afterEtag
     */
    public String getAfterEtag()
    {
        return afterEtag;
    }




    protected ChangeLogPatch(ChangeKind kind, String resourceURI, BigInteger order, String identifier, String patchString, String beforeEtag, String afterEtag)
    {
        super(kind, resourceURI, order, identifier);
        this.patchString = patchString;
        this.beforeEtag = beforeEtag;
        this.afterEtag = afterEtag;
    }
    
    /**
     * Builds a patch entry from parsed RDF: the kind comes from getKind on the types, and a null
     * resource gives a null URI. The order must be a decimal integer string, so "42" becomes
     * BigInteger 42, a non-numeric order throws NumberFormatException and a null order throws
     * NullPointerException.
     */
    public static ChangeLogPatch create(Set<Resource> types, Resource resource, String order, String identifier,
            String patch, String beforeEtag, String afterEtag)
    {
        return new ChangeLogPatch(getKind(types), resource == null ? null : resource.getURI(),
                new BigInteger(order), identifier, patch, beforeEtag, afterEtag);
    }    
}
