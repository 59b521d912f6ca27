package com.ibm.team.vvc.shared.common.rdf;

/**
 *
 * An interface implemented (typically by clients) by classes that represent RDF resources
 * that have associated URIs.
 */
public interface UriResource {

    /**
     * Assigns an URI for this resource
     *
     * @param theUri the URI to assign to this resource
     */
    public void setUri(String theUri);

    /**
     * Returns the URI associated with this resource.
     * 
     * @return the URI associated with this resource
     */
    public String getUri();

    /**
     * Tells this resource to create a new URI. Cannot be called more than once.
     */
    public void setCreateNewUri();

    /**
     * Returns true if {@link #setCreateNewUri} was called
     */
    public boolean isCreateNewUriSet();

    /* Returns the RDF type to use when loading this resource. */
    public String getRdfTypeForLoad();
}
