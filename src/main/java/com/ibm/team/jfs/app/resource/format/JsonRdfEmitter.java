package com.ibm.team.jfs.app.resource.format;

/**
 * Writes a Jena model as RDF/JSON ({ subject : { predicate : [ { type, value, ... } ] } }), the
 * form {@link JsonRdfParser} reads.
 */
public class JsonRdfEmitter extends com.ibm.team.jis.lqe.resource.JsonRdfEmitter {
}
