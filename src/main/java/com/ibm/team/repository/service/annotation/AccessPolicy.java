/*
 * Three access policy constants, declared as OPEN, RESTRICTED, SENSITIVE.
 */
package com.ibm.team.repository.service.annotation;

public enum AccessPolicy {

    OPEN,

    RESTRICTED,

    SENSITIVE
}
