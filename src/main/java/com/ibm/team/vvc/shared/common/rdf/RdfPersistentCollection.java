/*
 * Marks a list field whose items are nested resources of contentType, linked to the owner through
 * property.
 */
package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistentCollection {
    String property();

    Class<?> contentType();
}
