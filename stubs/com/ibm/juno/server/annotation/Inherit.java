// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.annotation;

/**
 * What a method's annotation takes over from the class's annotation.
 */
public enum Inherit {
	SERIALIZERS, PARSERS, FILTERS, PROPERTIES
}
