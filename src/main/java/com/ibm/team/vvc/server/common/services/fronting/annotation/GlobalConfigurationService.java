/*
 * A runtime marker with no Target restriction, so most kinds of declaration may carry it.
 */
package com.ibm.team.vvc.server.common.services.fronting.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GlobalConfigurationService
{
}
