/*
 * Declares an interface constant holding the noFAOperations file property key.
 */
package com.ibm.team.enterprise.smpe.common.util;

public interface IFileProperties {
    public static final String FILE_PROPERTY_NOFAOPERATIONS = "team.enterprise.smpe.build.file.noFAOperations"; //$NON-NLS-1$
}
