package com.ibm.team.server.monitoring.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation used to mark JMX Config Attributes as related to String based properties. Annotated attributes are handled solely by the
 * property identified by the name defined in the annotation.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PropertyKey
{
    /**
     * Name of the configuration property that alone backs the annotated getter.
     */
    public String name();
    public String defaultValue() default "";
}
