package com.ibm.team.jfs.app.xml.binding;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares several namespace prefixes at once (see {@link Namespace}).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Namespaces {

	/** @return the namespaces */
	Namespace[] value();
}
