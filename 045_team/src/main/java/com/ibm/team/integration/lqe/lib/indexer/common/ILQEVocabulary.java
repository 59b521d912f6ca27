/*
 * Defines the RDF vocabulary the indexer uses. Each term is first built as a URI string by
 * appending a local name to one namespace. It is then wrapped once as a Jena Property or Resource,
 * so callers can use either form. The string and object constants share their URIs, so changing a
 * local name changes both.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public interface ILQEVocabulary {

    /**
     * Every term below is this prefix plus a local name. IndexerConstants.XMLNS_LQE holds the same
     * literal separately, so the two must be kept equal.
     */
    String NS									                        = "http://galbenia.net/ns/lqe#";

    String ACCESS_CONTEXT_LIST 					                        = NS + "accessContextList";
    String FTS_ENDPOINT                                                 = NS + "ftsEndpoint";
    String SHAPE_ENDPOINT                                               = NS + "shapeEndpoint";
    String HISTORY_ENDPOINT                                             = NS + "historyEndpoint";
    String UNVERSIONED_SPARQL_ENDPOINT                                  = NS + "unversionedSparqlEndpoint";
    String UNVERSIONED_FTS_ENDPOINT                                     = NS + "unversionedFtsEndpoint";
    String VARIABLE_CONFIG_SPARQL_ENDPOINT                              = NS + "variableConfigSparqlEndpoint";
    String VARIABLE_CONFIG_FTS_ENDPOINT                                 = NS + "variableConfigFtsEndpoint";

    /**
     * This local name is capitalized, unlike the property names, because it becomes a Resource (an
     * individual) below rather than a Property.
     */
    String UNVERSIONED_SCOPE                                            = NS + "UnversionedScope";

    String TYPE                                                         = NS + "type";
    String TITLE                                                        = NS + "title";

    /**
     * ResourceFactory builds these without any Model. They are therefore created once when the
     * interface is loaded and can be used with any Jena model.
     */
    Property ACCESS_CONTEXT_LIST_PROPERTY                               = ResourceFactory.createProperty(ACCESS_CONTEXT_LIST);
    Property FTS_ENDPOINT_PROPERTY                                      = ResourceFactory.createProperty(FTS_ENDPOINT);
    Property SHAPE_ENDPOINT_PROPERTY                                    = ResourceFactory.createProperty(SHAPE_ENDPOINT);
    Property HISTORY_ENDPONT_PROPERTY                                   = ResourceFactory.createProperty(HISTORY_ENDPOINT);
    Property UNVERSIONED_SPARQL_ENDPOINT_PROPERTY                       = ResourceFactory.createProperty(UNVERSIONED_SPARQL_ENDPOINT);
    Property UNVERSIONED_FTS_ENDPOINT_PROPERTY                          = ResourceFactory.createProperty(UNVERSIONED_FTS_ENDPOINT);
    Property VARIABLE_CONFIG_SPARQL_ENDPOINT_PROPERTY                   = ResourceFactory.createProperty(VARIABLE_CONFIG_SPARQL_ENDPOINT);
    Property VARIABLE_CONFIG_FTS_ENDPOINT_PROPERTY                      = ResourceFactory.createProperty(VARIABLE_CONFIG_FTS_ENDPOINT);

    /**
     * This is the only Resource constant here; every other object constant is a Property.
     */
    Resource UNVERSIONED_SCOPE_INDIVIDUAL                               = ResourceFactory.createResource(UNVERSIONED_SCOPE);

    Property TYPE_PROPERTY                                              = ResourceFactory.createProperty(TYPE);
    Property TITLE_PROPERTY                                             = ResourceFactory.createProperty(TITLE);

}
