/*
 * Groups several UrlDescription annotations on one service type and keeps them at runtime, so they
 * can be read reflectively.
 */
package com.ibm.team.foundation.documentation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The URLs of a service.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface UrlDescriptions {

	UrlDescription[] value();
}
