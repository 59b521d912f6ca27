package com.ibm.rdm.fronting.server.common.diff;

/**
 * A statement that was added to or removed from the structure of a resource (a member added to
 * or removed from a collection, for example), rather than a value that changed in place.
 */
public interface IRDFStructuralChange extends IRDFChange {
}
