package com.ibm.team.lpa.common.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A marker annotation that can be used to indicate that a handler only
 * allows access for users with administrator authority.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequireAdminAuthority
{
}
