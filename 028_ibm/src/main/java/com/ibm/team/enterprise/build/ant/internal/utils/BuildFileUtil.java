/*
 * Converts build file records between repository items (IInputBuildFile, IOutputBuildFile) and
 * BuildFileXMLModel. In the model, UUIDs are held as strings, timestamps as millisecond longs, and
 * some flags as "true"/"false" text. Every converter returns null for null input. Going toward
 * items, a UUID is parsed only from a non-empty string, and the timestamp is always set. Going
 * toward the model, null UUIDs and timestamps are skipped. The reserved value is carried over by
 * casting to the concrete InputBuildFile and OutputBuildFile classes. The file also decides
 * whether a data set member is kept out of parser output, using a comma-separated wildcard filter
 * read from a project property.
 */
package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Build file utilities
 */
public class BuildFileUtil {
    /*
     * DS 'Self' type
     */
    public static final String TYPE_SELF = "SELF"; //$NON-NLS-1$

    /*
     * DS 'Copy' type
     */
    public static final String TYPE_COPY = "COPY"; //$NON-NLS-1$

    /*
     * DS 'Output' type
     */
    public static final String TYPE_OUTPUT = "OUTPUT"; //$NON-NLS-1$

    /*
     * DS 'Obj' type
     */
    public static final String TYPE_OBJ = "OBJ"; //$NON-NLS-1$

    /**
     *
     * Get a BuildFileXMLModel item from the IInputBuildFile item
     *
     * @param i
     * @return BuildFileXMLModel instance
     */
    public static BuildFileXMLModel getXMLModelFromInputBuildFile(final IInputBuildFile i) throws Exception {
        if (i == null) {
            return null;
        }
        // UUIDs are stored as their string values and the timestamp as epoch milliseconds via
        // getTime. Null values leave the model field untouched.
        final BuildFileXMLModel x = new BuildFileXMLModel();
        x.setBuildFile(i.getBuildFile());
        x.setBuildPath(i.getBuildPath());
        x.setParserOutputBuildPath(i.getParserOutputBuildPath());
        x.setPromotionBuildPath(i.getPromotionBuildPath());
        if (i.getResourceDefinitionUUID() != null) {
            x.setResourceDefinitionUUID(i.getResourceDefinitionUUID().getUuidValue());
        }
        if (i.getResourceDefinitionStateUUID() != null) {
            x.setResourceDefinitionStateUUID(i.getResourceDefinitionStateUUID().getUuidValue());
        }
        if (i.getTimestamp() != null) {
            x.setTimestamp(i.getTimestamp().getTime());
        }
        x.setInputType(i.getInputType());
        x.setType(i.getType());
        x.setModule(i.getModule());
        x.setPathName(i.getPathName());
        x.setScmLocation(i.getSCMLocation());
        x.setServiceProgram(i.getServiceProgram());
        // Needs InitTask.getInstance().getTeamRepository() to return a repository. Each call
        // fetches the full component from it, one round trip per file, only to record the name. A
        // fetch failure propagates out of this method.
        if (i.getComponent() != null) {
            // Fetch the full component through the item manager to get its name
            final IItemManager itemManager = InitTask.getInstance().getTeamRepository().itemManager();
            x.setComponentUUID(i.getComponent().getItemId().getUuidValue());
            final IComponent component = (IComponent)itemManager.fetchCompleteItem(i.getComponent(),IItemManager.DEFAULT,null);
            x.setComponentName(component.getName());
        }
        if (i.getFile() != null) {
            x.setFileUUID(i.getFile().getItemId().getUuidValue());
        }
        if (i.getFileStateUUID() != null) {
            x.setFileStateUUID(i.getFileStateUUID().getUuidValue());
        }

        // Requires the item to be an InputBuildFile instance; any other IInputBuildFile
        // implementation throws ClassCastException here.
        x.setReserved(((InputBuildFile)i).getReserved());
        x.setHFS(i.isHFS());
        x.setResolvedTo(i.getResolvedTo());
        return x;
    }


    /**
     * @param x BuildFileXMLModel (input representation)
     * @return
     */
    public static IOutputBuildFile getOutputFileFromXMLModel(final BuildFileXMLModel x) {

        if (x == null) {
            return null;
        }

        // Builds a new output item. Each UUID string is parsed only when it is non-null and
        // non-empty; otherwise the field is left unset.
        final IOutputBuildFile o = (IOutputBuildFile)IOutputBuildFile.ITEM_TYPE.createItem();
        o.setType(x.getType());
        o.setBuildFile(x.getBuildFile());
        o.setBuildPath(x.getBuildPath());
        o.setPromotionBuildPath(x.getPromotionBuildPath());
        if (x.getResourceDefinitionUUID() != null &&
        		x.getResourceDefinitionUUID().length() > 0) {
        	o.setResourceDefinitionUUID(UUID.valueOf(x.getResourceDefinitionUUID()));
        }
        if (x.getResourceDefinitionStateUUID() != null &&
        		x.getResourceDefinitionStateUUID().length() > 0) {
        	o.setResourceDefinitionStateUUID(UUID.valueOf(x.getResourceDefinitionStateUUID()));
        }

        if (x.getResourceDefinitionStateUUID() != null &&
            x.getResourceDefinitionStateUUID().length() > 0) {
            o.setResourceDefinitionStateUUID(UUID.valueOf(x.getResourceDefinitionStateUUID()));
        }

        if (x.getResourceDefinitionUUID() != null &&
            x.getResourceDefinitionUUID().length() > 0) {
            o.setResourceDefinitionUUID(UUID.valueOf(x.getResourceDefinitionUUID()));
        }

        // The timestamp is always set, built from the model's millisecond value.
        o.setTimestamp(new Timestamp(x.getTimestamp()));

        o.setOutputType(x.getOutputType());
        // Flags come back from text: "true" in any letter case gives true, and null or any other
        // text gives false. This matches the Boolean.toString output written by
        // getXMLModelFromOutputBuildFile.
        o.setSequential(Boolean.valueOf(x.getSequential()));

        o.setHFS(x.isHFS());

        o.setConsumableAsSource(Boolean.valueOf(x.getConsumableAsSource()));

        ((OutputBuildFile) o).setReserved(x.getReserved());

        return o;
    }


    /**
     *
     * Get an IInputBuildFile item from the BuildFileXMLModel item
     *
     * @param x
     * @return IInputBuildFile instance
     */
    public static IInputBuildFile getInputFileFromXMLModel(final BuildFileXMLModel x) {
        if (x == null) {
            return null;
        }
        // Component and file are rebuilt as handles that carry only the item id (state id null).
        // The component name stored in the model is therefore not carried back.
        final IInputBuildFile r = (IInputBuildFile)IInputBuildFile.ITEM_TYPE.createItem();
        r.setBuildFile(x.getBuildFile());
        r.setBuildPath(x.getBuildPath());
        r.setPromotionBuildPath(x.getPromotionBuildPath());
        if (x.getComponentUUID() != null &&
        		x.getComponentUUID().length() > 0) {
            r.setComponent((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(x.getComponentUUID()), null));
        }
        if (x.getFileUUID() != null &&
        		x.getFileUUID().length() > 0) {
            r.setFile((IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(x.getFileUUID()), null));
        }
        if (x.getFileStateUUID() != null &&
        		x.getFileStateUUID().length() > 0) {
            r.setFileStateUUID(UUID.valueOf(x.getFileStateUUID()));
        }
        r.setInputType(x.getInputType());
        r.setModule(x.getModule());
        r.setPathName(x.getPathName());
        if (x.getResourceDefinitionStateUUID() != null &&
        		x.getResourceDefinitionStateUUID().length() > 0) {
            r.setResourceDefinitionStateUUID(UUID.valueOf(x.getResourceDefinitionStateUUID()));
        }
        if (x.getResourceDefinitionUUID() != null &&
        		x.getResourceDefinitionUUID().length() > 0) {
            r.setResourceDefinitionUUID(UUID.valueOf(x.getResourceDefinitionUUID()));
        }
        r.setSCMLocation(x.getScmLocation());
        r.setServiceProgram(x.getServiceProgram());
        r.setTimestamp(new Timestamp(x.getTimestamp()));
        r.setType(x.getType());
        r.setHFS(x.isHFS());
        ((InputBuildFile)r).setReserved(x.getReserved());
        r.setResolvedTo(x.getResolvedTo());
        return r;
    }

    /**
     *
     * Clones an IInputBuildFile item
     *
     * @param i
     * @return
     */
    public static IInputBuildFile cloneInputBuildFile(final IInputBuildFile i) throws Exception {
        if (i == null) {
            return null;
        }
        // Copies each field into a newly created item through its setters. Unlike
        // getXMLModelFromInputBuildFile, it makes no repository call.
        final IInputBuildFile r = (IInputBuildFile)IInputBuildFile.ITEM_TYPE.createItem();
        r.setBuildFile(i.getBuildFile());
        r.setBuildPath(i.getBuildPath());
        r.setPromotionBuildPath(i.getPromotionBuildPath());
        r.setComponent(i.getComponent());
        r.setFile(i.getFile());
        r.setFileStateUUID(i.getFileStateUUID());
        r.setInputType(i.getInputType());
        r.setModule(i.getModule());
        r.setPathName(i.getPathName());
        r.setResourceDefinitionStateUUID(i.getResourceDefinitionStateUUID());
        r.setResourceDefinitionUUID(i.getResourceDefinitionUUID());
        r.setSCMLocation(i.getSCMLocation());
        r.setServiceProgram(i.getServiceProgram());
        r.setTimestamp(i.getTimestamp());
        r.setType(i.getType());

        r.setHFS(i.isHFS());

        ((InputBuildFile)r).setReserved(((InputBuildFile)i).getReserved());

        r.setResolvedTo(i.getResolvedTo());

        return r;
    }


    public static IOutputBuildFile convertInputBuildFileToOutputBuildFile(final IInputBuildFile i) throws Exception {
        if (i == null) {
            return null;
        }
        // Carries over only the fields both item types share. Input-only fields such as component,
        // file, module and path name are dropped, and output-only fields such as output type and
        // sequential are left unset.
        final IOutputBuildFile o = (IOutputBuildFile)IOutputBuildFile.ITEM_TYPE.createItem();
        o.setType(i.getType());
        o.setBuildFile(i.getBuildFile());
        o.setBuildPath(i.getBuildPath());
        o.setPromotionBuildPath(i.getPromotionBuildPath());
        o.setResourceDefinitionUUID(i.getResourceDefinitionUUID());
        o.setResourceDefinitionStateUUID(i.getResourceDefinitionStateUUID());
        o.setTimestamp(i.getTimestamp());

        ((OutputBuildFile) o).setReserved(((InputBuildFile)i).getReserved());

        o.setHFS(i.isHFS());
        return o;
    }

    /**
     * @param o   (IOutputBuildFile)
     * @return BuildFileXMLModel (output representation)
     */
    public static BuildFileXMLModel getXMLModelFromOutputBuildFile(final IOutputBuildFile o)
    {
        if (o == null) {
            return null;
        }
        // Mirrors getOutputFileFromXMLModel: booleans become "true"/"false" strings, UUIDs their
        // string values, and the timestamp its milliseconds.
        final BuildFileXMLModel x = new BuildFileXMLModel();
        x.setBuildFile(o.getBuildFile());
        x.setBuildPath(o.getBuildPath());
        x.setPromotionBuildPath(o.getPromotionBuildPath());
        if (o.getResourceDefinitionUUID() != null) {
            x.setResourceDefinitionUUID(o.getResourceDefinitionUUID().getUuidValue());
        }
        if (o.getResourceDefinitionStateUUID() != null) {
            x.setResourceDefinitionStateUUID(o.getResourceDefinitionStateUUID().getUuidValue());
        }
        if (o.getTimestamp() != null) {
            x.setTimestamp(o.getTimestamp().getTime());
        }
        x.setSequential(Boolean.toString(o.isSequential()));
        x.setHFS(o.isHFS());
        x.setOutputType(o.getOutputType());
        x.setType(o.getType());
        x.setDeployType(o.getDeployType());
        x.setConsumableAsSource(Boolean.toString(o.isConsumableAsSource()));

        x.setReserved(((OutputBuildFile)o).getReserved());

        return x;
    }

    /**
     * Check if this ds name should be excluded from the parser output
     * using a filter check
     *
     * @param dsname
     * @param member
     * @param task
     * @return true if excluded from the parser output
     */
    public static boolean isDsNameExcludedFromParserOutput(final String dsname, final String member, final Task task) {

        // If the property is not set, nothing is excluded.
        final String linkEditExlcudeFilterProperty = "team.enterprise.build.toolkit.linkEditExcludeNameFilter"; //$NON-NLS-1$
        final String excludeFilter = task.getProject().getProperty(linkEditExlcudeFilterProperty);
        if (excludeFilter != null &&
            isExcludedByFilter(dsname,member,excludeFilter)) {
            // Logs the name in the form DSNAME(MEMBER), at debug level only.
            task.log(dsname + "(" + member + ")"+  //$NON-NLS-1$ //$NON-NLS-2$
                    " was excluded from the parser output by user defined exclude name filter: "+ //$NON-NLS-1$
                    excludeFilter,
                    Project.MSG_DEBUG);
            return true;
        }
        return false;
    }


    /**
     * Utility to check if this ds name is excluded
     * using the filter check
     *
     * The filter supports multiple filters, separated by a comma
     * @param dsname
     * @param member
     * @param filter
     * @return true if excluded by the filter
     */
    public static boolean isExcludedByFilter(final String dsname, final String member, final String filter) {

        // A null or blank filter excludes nothing.
        if (filter == null || filter.trim().length() == 0) {
            return false;
        }
        // Filters are matched against the data set name and member joined by a period. For
        // example, "USER.LOAD" and "PROG1" give "USER.LOAD.PROG1".
        final String fullDsName = dsname + "."+ member; //$NON-NLS-1$
        final String[] filters = filter.trim().split(",");  //$NON-NLS-1$
        for (final String s: filters) {
            final String origRule = s.trim();
            // replace stars (*) with a regular expression period and asterisk
            // replace dollar signs ($) with an escaped dollar sign
            // replace periods (.) with an escaped period
            // prepend the string with a caret (^)
            String rule = origRule.replaceAll("\\.","\\\\."); //$NON-NLS-1$ //$NON-NLS-2$
            // The order matters: periods are escaped first, and only then do stars become ".*".
            // Done the other way round, the period just added for each star would be escaped too.
            // For example, "SYS1.*" becomes "SYS1\..*", then "^SYS1\..*".
            rule = rule.replaceAll("\\*", ".*");  //$NON-NLS-1$ //$NON-NLS-2$
            // A dollar sign in a rule matches a literal dollar sign in the name rather than acting
            // as an end anchor.
            rule = rule.replaceAll("\\$","\\\\\\$"); //$NON-NLS-1$ //$NON-NLS-2$
            rule = "^" + rule;  //$NON-NLS-1$
            // convert to regular expression (could be costly...)
            final Pattern r = Pattern.compile(rule);
            // check for match
            final Matcher m = r.matcher(fullDsName);
            // Each rule is anchored only at the start, so find() is a prefix match. For example,
            // "USER.LOAD" also matches "USER.LOADLIB.PROG1". The first rule that matches decides,
            // and the remaining rules are not compiled.
            if (m.find()) {
                return true;
            }
        }
        return false;
    }

    /*
     * Comma string seperator
     */
    private static final String COMMA = ","; //$NON-NLS-1$


}
