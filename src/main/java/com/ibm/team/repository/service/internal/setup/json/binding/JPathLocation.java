package com.ibm.team.repository.service.internal.setup.json.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * BindingFactory reads this annotation through reflection, so it needs runtime retention.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JPathLocation {
	/**
	 * The path to the location of a json parameter.  The path is delimited by the '/' character and will navigate a 
	 * json object instance.
	 */
	public String path();
}
