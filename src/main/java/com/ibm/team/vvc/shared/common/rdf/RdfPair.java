/*
 * Holds one predicate and its target value taken from an RDF statement.
 */
package com.ibm.team.vvc.shared.common.rdf;

public class RdfPair {
    public String predicate;
    public Object target;

    public RdfPair(String p, Object t) {
        predicate = p;
        target = t;

    }

}
