package com.ibm.team.repository.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class written for one release of the repository only, such as a repairer of the data
 * that release left behind. The value is the release, e.g. "4.0".
 */
@Documented
@Target(ElementType.TYPE)
public @interface ForVersion {

	String value();
}
