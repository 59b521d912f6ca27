package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.publishing.JdtCompileLogPublisher;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Ant task to publish JDT compiler outputs.
 * </p>
 * 
 * @category Configuration Tasks
 */
public final class JdtCompileLogPublisherTask extends AbstractFilePublisherTask {

    /**
     * File that maps source locations to component name.
     * @category Ant Parameter
     */
    public static final String COMPONENT_MAP = "componentMap"; //$NON-NLS-1$
    /**
     * Treats the build as a PDE build.
     * @category Ant Parameter
     */
    public static final String PDE_BUILD = "pdeBuild"; //$NON-NLS-1$

    private File fComponentMap = null;
    private boolean fPdeBuild = false;

    protected File getComponentMap() {
        return fComponentMap;
    }

    /**
     * Treats the build as a PDE build.
     * @param pdeBuild <code>true</code> if it should be treated as a PDE build.
     * @category Ant Parameter
     */
    public void setPdeBuild(boolean pdeBuild) {
        fPdeBuild = pdeBuild;
    }

    /**
     * File that maps source locations to component name.
     * @category Ant Parameter
     */
    public void setComponentMap(File componentMap) {
        fComponentMap = componentMap;
    }

    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        antAttributes.add(new FileAntAttribute(COMPONENT_MAP, fComponentMap, false, true));
        antAttributes.add(new BooleanAntAttribute(PDE_BUILD, fPdeBuild, false));
    }

    
    /**
     * componentName and componentMap are mutually exclusive, and this is checked only for the
     * componentMap attribute. All other attributes go through the superclass.
     */
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        if (isAttribute(theAttribute, COMPONENT_MAP)) {
            if (getComponentMap() != null && getComponentName() != null) {
                throw new IllegalAntAttributeException(NLS
                        .bind(AntMessages._COMPONENT_NAME_AND_MAP_SET, new String[] {
                                "jdtCompileLogPublisher", "componentName", COMPONENT_MAP })); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            /* validate all other attributed through superclass */
            super.validateAttribute(theAttribute);
        }
    }

    protected void updateBuildResult() throws Exception {

        JdtCompileLogPublisher publisher = new JdtCompileLogPublisher();
        // pdeBuild is always passed to the publisher; it is false unless set.
        publisher.setPdeBuild(fPdeBuild);
        // componentName takes precedence. The map is used only when no name is given.
        if (getComponentName() != null) {
            publisher.setComponentName(getComponentName());
        } else if (getComponentMap() != null) {
            publisher.setComponentMap(getComponentMap());
        }

        IBuildResult buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
        String path = getFile().getAbsolutePath();

        if (isVerbose()) {
            log(NLS.bind(AntMessages.JdtCompileLogPublisherTask_PUBLISHING_COMPILE_LOG, path));
        }

        // The size of the returned collection is the contribution count reported in verbose mode.
        Collection publishedResults = publisher.publish(buildResult, path, getTeamRepository(), getProgressMonitor());
        if (isVerbose()) {
            log(NLS.bind(AntMessages.JdtCompileLogPublisherTask_COMPILE_CONTRIBUTIONS_PUBLISHED,
                    new Object[] { Integer.valueOf(publishedResults.size()), getBuildIdentifier() }));
        }

    }

}
