package com.ibm.team.repository.service.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a service class or interface as an authenticating proxy. {@link SecurityHelper} honours
 * this and {@link com.ibm.team.repository.common.AuthenticatingProxyService} alike.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthenticatingProxyService {
	// Marker annotation
}
