package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.toolkit.unit.UnitLogPublisher;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * An abstract superclass whose subclasses have behavior and attributes in common
 * for tasks which publish unit test logs.
 */
public abstract class UnitLogPublisherTask extends AbstractFilePublisherTask {

    public static final String COMPONENT_MAP = "componentMap"; //$NON-NLS-1$
    public static final String MAY_FAIL_PATTERN = "mayFailPattern"; //$NON-NLS-1$
    
    // Attributes of this task 
    private File fComponentMap = null;
    private String fMayFailPattern = null;

    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        // These are added after the superclass attributes, so shared attributes are validated
        // first.
        antAttributes.add(new FileAntAttribute(COMPONENT_MAP, fComponentMap, false, true));
        antAttributes.add(new AntAttribute(MAY_FAIL_PATTERN, getMayFailPattern(), false));
    }

    /**
     * Rejects setting both the component name and the component map.
     */
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        // Only the component map attribute triggers this check. Every other attribute goes to the
        // superclass instead.
        if (isAttribute(theAttribute, COMPONENT_MAP)) {
            // Name and map are mutually exclusive. If neither is set, the publisher is used
            // without either.
            if (getComponentMap() != null  && getComponentName() != null) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages._COMPONENT_NAME_AND_MAP_SET, new String[] {"junitLogPublisher", "componentName", COMPONENT_MAP})); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            super.validateAttribute(theAttribute);
        
        }
    }

    /*
     * Subclasses must implement this method to create the type of publisher
     * that they produce.
     */
    protected abstract UnitLogPublisher createLogPublisher();
    
    protected void updateBuildResult() throws Exception {
		UnitLogPublisher publisher = createLogPublisher();
		// The component name is preferred. Validation ensures both are never set together.
		if (getComponentName() != null) {
            publisher.setComponentName(getComponentName());
		} else if (getComponentMap() != null) {
		    publisher.setComponentMap(getComponentMap());
		}
		// The full property set is fetched because the publisher adds contributions to this
		// result.
		IBuildResult buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
		String filePath = getFile().getAbsolutePath();
		if (isVerbose()) {
			log(NLS.bind(AntMessages.JUnitLogPublisherTask_PUBLISHING_JUNIT_LOG, filePath));
		}
		// Errors returned here are not fatal. They are logged as warnings below, and the task
		// still succeeds.
		String[] publishErrors = publisher.publish(buildResult, filePath, getMayFailPattern(), getTeamRepository(), getProgressMonitor());
		if (isVerbose()) {
			// The count is read after publish, because the publisher fills its contribution list
			// during that call.
			log(NLS.bind(AntMessages.JUnitLogPublisherTask_JUNIT_CONTRIBUTIONS_PUBLISHED, Integer.valueOf(publisher.getPublishedContributions().length), getBuildIdentifier()));
		}
		if (publishErrors.length > 0) {
			log(NLS.bind(AntMessages.JUnitLogPublisherTask_NON_FATAL_PUBLISHER_ERRORS, getFile().getAbsolutePath()), Project.MSG_WARN);
			for (String publishError : publishErrors) {
				log("\t" + publishError, Project.MSG_WARN); //$NON-NLS-1$
			}
		}
	}

    /**
     * Returns the value of the Ant attribute <code>componentMap</code>.
     * @return  the value of the Ant attribute <code>componentMap</code>.
     */
    protected File getComponentMap() {
        return fComponentMap;
    }

    /**
     * Returns the value of the Ant attribute <code>mayFailPattern</code>.
     * @return  the value of the Ant attribute <code>mayFailPattern</code>.
     */
    protected String getMayFailPattern() {
        return fMayFailPattern;
    }
    
    
    /**
     * The backing attribute for the <code>componentMap</code> Ant attribute.
     * @param componentMap
     */
    public void setComponentMap(File componentMap) {
        fComponentMap = componentMap;
    }
    
    /**
     * The backing attribute for the <code>mayFailPattern</code>  Ant attribute.
     * @param mayFailPattern
     */
    public void setMayFailPattern(String mayFailPattern) {
        fMayFailPattern = mayFailPattern;
    }


}
