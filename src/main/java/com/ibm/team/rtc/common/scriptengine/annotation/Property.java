package com.ibm.team.rtc.common.scriptengine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation marks a method as a Javascript accessor of a property.
 */
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Property {
	/**
	 * Getter marks a read accessor of the named property, Setter a write accessor.
	 */
	public static enum Kind {
		Getter, Setter
	}

	/**
	 * The name of the property.
	 */
	String name();

	/**
	 * Wheter the method is an read- or an write accessor
	 */
	Kind accessor();
}
