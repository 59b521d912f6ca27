// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.html;

import java.lang.annotation.*;

/**
 * Marks a bean class that the HTML serialiser renders as a link: the text is the value of
 * {@link #nameProperty()}, the target the value of {@link #hrefProperty()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HtmlLink {
	String nameProperty();
	String hrefProperty();
}
