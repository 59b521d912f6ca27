package com.ibm.team.repository.migration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for indicating a particular interface implements code written to support online
 * migration.
 * <p>
 * Note that if the programmer is writing the code for both JTS and CCM/QM/RM etc., the programmer
 * needs to implement the same service interface (e.g. IJTSLinkService) in both services and also
 * need to annotate this in both the services, mainly to catch wrong invocation of migration mode
 * code path.
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface AwareOfApplicationMigrationMode {
}
