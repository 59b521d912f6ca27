package com.ibm.team.process.internal.common.rest.representations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An array field whose entries may be any of the given representation classes, written as one
 * child element per entry. On reading, each child element becomes an instance of the first listed
 * class that it matches (see {@link AbstractRepresentation#isRepresentationClass(Class, org.w3c.dom.Element)}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MixedElementList {

	/**
	 * @return the representation classes the entries may have
	 */
	Class<?>[] value();
}
