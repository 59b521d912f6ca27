/*
 * Marks a list of strings, each stored as a resource URI of the property named by value.
 */
package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistentUriCollection {
    String value();
}
