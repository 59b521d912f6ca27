package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@code @RdfResourceId} annotates a field of a class. This field is in a POJO that contains 
 * the resource id in the RDF document. Multiple annotations @RdfResourceId could be present in a POJO
 * but only the first to be found will be used as the resource id when serializing.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RdfResourceId {

}
