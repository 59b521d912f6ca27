package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation used for declaring that the lower-end of a multivalued (cardinality ">1") property
 * is persistent or not.
 * <p>
 * If the collection is marked as persistent, then each member of the collection must be marked
 * {@link RdfRootElement} or {@link RdfElement}
 * <p>
 * If the collection is marked as non-persistent, then each member of the collection must be
 * marked as {@link RdfNestedElement}
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RdfLower {
}
