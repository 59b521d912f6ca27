package com.ibm.team.jfs.app.xml.binding;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares a namespace prefix that the {@link XPathLocation} paths of a bound type use.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Namespace {

	/** @return the prefix */
	String prefix();

	/** @return the namespace URI that the prefix stands for */
	String uri();
}
