package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for declaring a collection of persistent objects which must be loaded and saved
 * as a single unit of work.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistentInlineCollection {
    /**
     * property names the RDF property holding the collection; contentType gives the class of its
     * members.
     */
    String property();
    Class<?> contentType();
}
