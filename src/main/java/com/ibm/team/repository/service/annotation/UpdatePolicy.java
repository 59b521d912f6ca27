/*
 * Three update policy constants, each naming which restart, if any, applies.
 */
package com.ibm.team.repository.service.annotation;

public enum UpdatePolicy {

    NO_RESTART_REQUIRED,

    SERVICE_RESTART_REQUIRED,

    FRAMEWORK_RESTART_REQUIRED
}
