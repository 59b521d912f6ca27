package com.ibm.team.jfs.app.util.jpimapping.algorithm;

/**
 * The changes that adding mappings made to a mapping service held in memory: the pairs that came
 * in and the pairs they replaced. A caller that keeps the mappings in a store holds it so as to
 * make the same changes there; the memory service itself writes nothing.
 */
public interface IPersistentUriPairOperations {
}
