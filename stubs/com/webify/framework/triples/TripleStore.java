// Stand-in for the triple store com.webify.framework.triples (no registry serves it).
package com.webify.framework.triples;

/**
 * A store of RDF triples, as a plain stand-in of the engine. The parts in the build only pass it
 * on, so it has no members yet.
 */
public interface TripleStore {
}
