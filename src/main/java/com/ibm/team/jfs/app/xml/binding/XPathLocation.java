package com.ibm.team.jfs.app.xml.binding;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where in an XML document the value of a bound type or accessor is found: an XPath, relative
 * to the node the type is bound to, whose prefixes are declared with {@link Namespace}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface XPathLocation {

	/** @return the XPath */
	String path();
}
