package com.ibm.team.process.internal.authoring.jfs.representations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * - prefix: the prefix associated with the namespace 
 * - uri: the URI of the namespace
 * 
 * This annotation declares a namespace. It is typically used when an xml namespace is not explicitly defined in the 
 * object that is being output.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Namespace {
  // Neither member has a default, so every use must give both the prefix and the uri.
  String prefix();
  String uri();    
}
