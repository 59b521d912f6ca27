package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 * Map<String, Object> properties;
 * 
 * String predicate -> Object target  
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistentProperties {

}
