/*
 * Declares a runtime-retained annotation with one required string, readable through reflection.
 */
package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RdfUriCollection {
    String value();
}
