package com.ibm.team.lpa.common.resources;

/**
 * Indicator for the types of configuration properties available.
 */
public enum ConfigPropertyType
{
    /** Property value containing text. */
    TEXT,
    /** Property value containing a password. */
    PASSWORD;
}
