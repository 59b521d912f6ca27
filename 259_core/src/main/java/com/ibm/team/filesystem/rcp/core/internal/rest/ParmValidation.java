/*
 * Null and enumeration checks for REST filesystem parameters. Each method returns normally when
 * the value passes. Otherwise it throws IllegalArgumentException with a localized message that
 * NLS.bind builds from the parameter name and the caller's tag. The workspace, baseline and
 * baseline-set checks build on the single-value required check. They test the object first and
 * then its repository URL and item id, so a null object is reported before its fields are read.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Simple validation routines for filesystem API parameters
 */
public class ParmValidation {
    public static void required(Object value, String parmName, String tag) {
        if (value == null)
            throw new IllegalArgumentException(NLS.bind(Messages.FilesystemRestClient_0, parmName, tag));
    }

    /**
     * Indexed variant for array elements: with parmName "items" and index 3, the reported name is
     * "items[3]".
     */
    public static void required(Object value, String parmName, int index, String tag) {
        if (value == null)
            throw new IllegalArgumentException(NLS.bind(Messages.FilesystemRestClient_0, parmName + "[" + index + "]", tag)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static void requiredWorkspace(IFilesystemRestClient.ParmsWorkspace workspace, String parm, String tag) {
        required(workspace, parm, tag);
        required(workspace.repositoryUrl, parm + ".repositoryUrl", tag); //$NON-NLS-1$
        required(workspace.workspaceItemId, parm + ".workspaceItemId", tag); //$NON-NLS-1$
    }

    public static void requiredBaseline(IFilesystemRestClient.ParmsBaseline baseline, String parm, String tag) {
        required(baseline, parm, tag);
        required(baseline.repositoryUrl, parm + ".repositoryUrl", tag); //$NON-NLS-1$
        required(baseline.baselineItemId, parm + ".baselineItemId", tag); //$NON-NLS-1$
    }

    public static void requiredBaselineSet(IFilesystemRestClient.ParmsBaselineSet baselineSet, String parm, String tag) {
        required(baselineSet, parm, tag);
        required(baselineSet.repositoryUrl, parm + ".repositoryUrl", tag); //$NON-NLS-1$
        required(baselineSet.baselineSetItemId, parm + ".baselineSetItemId", tag); //$NON-NLS-1$
    }

    /**
     * The value itself must be non-null and must then match one of allowedValues by String.equals,
     * so matching is case-sensitive. With no allowed values, every non-null value fails.
     */
    public static void inEnum(String value, String parmName, String tag, String... allowedValues) {
        required(value, parmName, tag);
        for (String allowed : allowedValues)
            if (allowed.equals(value))
                return;
        // Reached only on a mismatch. The allowed values are joined with ", ", so allowed values
        // "a" and "b" give "a, b" in the message.
        StringBuffer list = new StringBuffer();
        for (String allowed : allowedValues) {
            if (list.length() > 0)
                list.append(", "); //$NON-NLS-1$
            list.append(allowed);
        }
        throw new IllegalArgumentException(NLS.bind(Messages.ParmValidation_MissingInEnumeration, new String[] {value, parmName, tag, list.toString()}));
    }
}
