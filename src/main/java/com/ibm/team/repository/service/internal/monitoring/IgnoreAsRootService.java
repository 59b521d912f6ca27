package com.ibm.team.repository.service.internal.monitoring;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks services that should never be considered a root of a call graph.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreAsRootService {

}
