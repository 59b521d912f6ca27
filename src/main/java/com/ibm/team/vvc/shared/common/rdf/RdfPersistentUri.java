/*
 * Marks a field whose value is stored as a resource URI rather than a literal.
 */
package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistentUri {
    String value();
}
