package com.ibm.team.build.ui.dialogs.requestbuild;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

/**
 * The site that is used to communicate with the request build dialog
 */
public abstract class RequestBuildSectionSite {

    /**
     * Property names owned by the dialog, for use as the property argument of setProperty.
     */
    public static final String PROP_PERSONAL_BUILD = "personalBuild";
    public static final String PROP_BUILD_DEFINITION = "buildDefinition";
    public static final String PROP_HANDLING_ENGINE = "handlingEngine";

    public abstract IBuildResult getBuildResult();
    
    /**
     * Returns an active build request that is being re-run through the request build dialog. If there is no active
     * build request (ie. new build) then null is returned
     * 
     * @return IBuildRequest
     */
    public abstract IBuildRequest getBuildRequest();
    
    /**
     * Returns the currently selected build definition.
     * 
     * @return the currently selected build definition
     */
    public abstract IBuildDefinition getBuildDefinition();
    
    /**
     * Returns true if this is a rebuild (i.e. pre-filled properties from a previous build request) is being re-run.
     * 
     * @return boolean
     */
    public abstract boolean isRebuild();

    /**
     * Called by RequestBuildSection whenever a section is expanded or collapsed.
     */
    public abstract void layoutChanged();
    
    public abstract boolean isPersonalBuild();
    
    public abstract IBuildEngine getHandlingEngine();

    /**
     * Sets a property that is owned by the request build dialog
     * 
     * @param property
     *            the property that is to be updated
     * @param value
     *            the new value of the property
     */
    public abstract void setProperty(String property, Object value);

    /**
     * Notification that validation needs to be performed.
     * This is typically triggered when a user makes a change to a widget.
     */
    public abstract void revalidate();
    
    /**
     * Adds an error message and validates the specified user interface field.
     * 
     * @param key
     *            a key used to identify an error message
     * @param message
     *            the error message to be displayed, or null
     */
    public abstract void addErrorMessage(Object key, String message);
    
    /**
     * Removes an error message for the specified user interface field.
     * 
     * @param key
     *            a key used to identify an error message
     */
    public abstract void removeErrorMessage(Object key);
    
    /**
     * Adds a warning message and validates the specified user interface field.
     * 
     * @param key
     *            a key used to identify a warning message
     * @param message
     *            the warning message to be displayed, or null
     */
    public abstract void addWarningMessage(Object key, String message);
    
    /**
     * Removes a warning message for the specified user interface field.
     * 
     * @param key
     *            a key used to identify a warning message
     */
    public abstract void removeWarningMessage(Object key);

    /**
     * Repository the dialog works against; sections reach it through their site.
     */
    public abstract ITeamRepository getTeamRepository();
    
    /**
     * Returns the list of build properties that define the auto-property tags available for use in the dialog. If the dialog is being created
     * from an existing build result, this will be the resolved configured properties from the build result. If the dialog is being created
     * for a new build, this will return the build properties (unresolved) of the build definition being built.
     * 
     * @return the original build properties
     */
    public abstract List<IBuildProperty> getOriginalBuildProperties();

}
