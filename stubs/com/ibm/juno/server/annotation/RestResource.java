// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.annotation;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RestResource {
	String path() default "";
	String messages() default "";
	String label() default "";
	String description() default "";
	String stylesheet() default "";
	Property[] properties() default {};
	Class<?>[] filters() default {};
	Class<?>[] converters() default {};
	Class<? extends com.ibm.juno.server.RestGuard>[] guards() default {};
	Class<? extends com.ibm.juno.core.serializer.Serializer>[] serializers() default {};
	Class<? extends com.ibm.juno.core.parser.Parser>[] parsers() default {};
	Class<?>[] encoders() default {};
	Class<?>[] children() default {};
	String[] defaultRequestHeaders() default {};
	String[] defaultResponseHeaders() default {};
}
