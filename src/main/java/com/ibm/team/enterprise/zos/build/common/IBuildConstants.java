package com.ibm.team.enterprise.zos.build.common;

/**
 * Interface containing build related constants
 */
public interface IBuildConstants {

    /**
     * The version of the buildable files XML document
     */
    public static final String BUILDABLE_FILES_XML_VERSION = "3.0.0.1"; //$NON-NLS-1$
}
