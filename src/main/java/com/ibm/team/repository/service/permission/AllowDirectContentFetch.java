package com.ibm.team.repository.service.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a service class or interface as safe from CSRF attacks: the direct fetch of its content is then allowed. {@link SecurityHelper} honours
 * this and {@link com.ibm.team.repository.common.AllowDirectContentFetch} alike.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowDirectContentFetch {
	// Marker annotation
}
