/*
 * Ant task that requests a deployment build and turns its attributes into extra build properties:
 * which package result to deploy, its remote directory and the deploy action.
 * getExtendedProperties runs findRequiredPropertyValues, which first checks the action. It then
 * reads the package definition UUID and remote root directory from the build definition and
 * resolves the package label and result UUID into one another through the package client. Last, it
 * fills in a default remote directory. The lookups need the definition UUID and the default
 * directory needs the label, so the steps must run in this order. Resolved values are written back
 * into the same fields the Ant setters fill.
 */
package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.automation.taskdefs.AbstractRequestBuildTask;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

public final class RequestDeploymentBuildTask extends AbstractRequestBuildTask {

    public static final String TASK_NAME = "RequestDeploymentBuildTask"; //$NON-NLS-1$

    public static final String DEPLOY_PACKAGE_LABEL_ATTRIBUTE = "packageLabel"; //$NON-NLS-1$
    public static final String DEPLOY_PACKAGE_LABEL_PROPERTY = "team.deploy.common.packageLabel"; //$NON-NLS-1$
    public static final String DEPLOY_PACKAGE_RESULT_UUID_ATTRIBUTE = "packageResultUUID"; //$NON-NLS-1$
    public static final String DEPLOY_PACKAGE_RESULT_UUID_PROPERTY = "team.deploy.common.packageResultUUID"; //$NON-NLS-1$
    public static final String DEPLOY_REMOTE_PACKAGE_DIR_ATTRIBUTE = "remotePackageDir"; //$NON-NLS-1$
    public static final String DEPLOY_REMOTE_PACKAGE_DIR_PROPERTY = "team.deploy.common.remotePackage.dir"; //$NON-NLS-1$
    public static final String DEPLOY_ACTION_ATTRIBUTE = "deployAction"; //$NON-NLS-1$
    public static final String DEPLOY_ACTION_PROPERTY = "team.deploy.common.action"; //$NON-NLS-1$
    /**
     * Used both when no deployAction attribute is given and when it is "loadAndDeploy".
     */
    public static final String DEPLOY_ACTION_PROPERTYVALUE_LOAD_AND_DEPLOY = ""; //$NON-NLS-1$
    public static final String DEPLOY_ACTION_PROPERTYVALUE_LOAD = "loadMain"; //$NON-NLS-1$
    public static final String DEPLOY_ACTION_PROPERTYVALUE_DEPLOY = "deployMain"; //$NON-NLS-1$
    public static final String DEPLOY_ACTION_PROPERTYVALUE_ROLLBACK = "rollbackMain"; //$NON-NLS-1$

    static final String SLASH = "/"; //$NON-NLS-1$

    private String fPackageLabel = null;
    private UUID fPackageResultUuid = null; // resolved from input packageResultUuidString attribute
    private String fPackageResultUuidString = null; // input attribute, or resolved from fPackageResultUuid
    private String fRemotePackageDir = null;
    private String fRemotePackageRootDir = null; // from build definition
    private UUID fPackageDefinitionUuid = null; // from build definition
    private String fDeployAction = null;
    private String fDeployActionProperty = null;

    /**
     * Adds the four task-specific attributes after the inherited ones, each carrying the field's
     * current value and a false flag.
     */
    @Override
    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        antAttributes.add(new AbstractTeamBuildTask.AntAttribute(DEPLOY_PACKAGE_LABEL_ATTRIBUTE, fPackageLabel, false));
        antAttributes.add(new AbstractTeamBuildTask.AntAttribute(DEPLOY_PACKAGE_RESULT_UUID_ATTRIBUTE, fPackageResultUuidString, false));
        antAttributes.add(new AbstractTeamBuildTask.AntAttribute(DEPLOY_REMOTE_PACKAGE_DIR_ATTRIBUTE, fRemotePackageDir, false));
        antAttributes.add(new AbstractTeamBuildTask.AntAttribute(DEPLOY_ACTION_ATTRIBUTE, fDeployAction, false));
    }

    /**
     * fPackageResultUuid is never null once findRequiredPropertyValues returns. It either came
     * from setPackageResultUUID or was found by label; otherwise a BuildException was thrown. The
     * action property is added only when a deployAction attribute was set, even though a value is
     * computed when it was not.
     */
    protected HashMap<String, String> getExtendedProperties() throws Exception {
        findRequiredPropertyValues();
        HashMap<String, String> props = new HashMap<String, String>();
        props.put(DEPLOY_PACKAGE_LABEL_PROPERTY, fPackageLabel);
        props.put(DEPLOY_PACKAGE_RESULT_UUID_PROPERTY, fPackageResultUuid.getUuidValue());
        props.put(DEPLOY_REMOTE_PACKAGE_DIR_PROPERTY, fRemotePackageDir);
        if (fDeployAction != null)
            props.put(DEPLOY_ACTION_PROPERTY, this.fDeployActionProperty);
        return props;
    }

    protected void findRequiredPropertyValues() throws Exception {
        setDeployActionProperty(); // check legality of deploy action before doing anything else
        // Must precede setPackageResult, because both package lookups filter by
        // fPackageDefinitionUuid found here.
        findDeployDefinitionProperties();
        setPackageResult();
        // Runs last because the default directory is built from the label, which setPackageResult
        // may only just have resolved.
        setRemotePackageDirectory();
    }

    /**
     * check that attributes for identifying the package result are compatible.
     * if legal, set the fPackageResult attribute and update the packageResultUuid String.
     *
     * @throws Exception
     */
    private void setPackageResult() throws Exception {
        // Exactly one of packageLabel and packageResultUUID must be given. If neither is, the
        // error names the label attribute.
        if (fPackageResultUuidString == null && fPackageLabel == null) {
            throw new BuildException(NLS.bind(Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                    DEPLOY_PACKAGE_LABEL_ATTRIBUTE));
        }

        if (fPackageResultUuidString != null && fPackageLabel != null) {
            throw new BuildException(NLS.bind(
                    Messages.RequestDeploymentBuildTask__CONFLICTING_TASK_ATTRIBUTES,
                    new Object[] { TASK_NAME, DEPLOY_PACKAGE_LABEL_ATTRIBUTE, DEPLOY_PACKAGE_RESULT_UUID_ATTRIBUTE }));
        }

        // A label is looked up to get its result UUID, and both forms are stored. Otherwise the
        // UUID form already exists, because setPackageResultUUID parsed it, and the label is
        // looked up.
        if (fPackageLabel != null) {
            fPackageResultUuid = findPackageResult();
            fPackageResultUuidString = fPackageResultUuid.getUuidValue();
        } else {
            fPackageLabel = findPackageLabel();
        }

    }

    /**
     * Scans every package handle of the package definition and returns the build result UUID of
     * the first one whose label exactly equals fPackageLabel; the match is case-sensitive. A
     * repository failure is rethrown with its cause attached. No match throws too, and both errors
     * name the label property.
     */
    private UUID findPackageResult() throws BuildException {
        try {
            ITeamRepository repo = getTeamRepository();
            IPackageJFSClient packageClient = (IPackageJFSClient) repo.getClientLibrary(IPackageJFSClient.class);
            List<IPackageHandle> packageResults = packageClient.getAllPackageHandles(fPackageDefinitionUuid);
            for (IPackageHandle packageResult : packageResults) {
                if (packageResult.getLabel().equals(fPackageLabel)) {
                    return packageResult.getBuildResultUUID();
                }
            }
        } catch (TeamRepositoryException trex) {
            throw new BuildException(NLS.bind(
                    Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                    DEPLOY_PACKAGE_LABEL_PROPERTY), trex);
        }
        throw new BuildException(NLS.bind(
                Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                DEPLOY_PACKAGE_LABEL_PROPERTY));
    }

    /**
     * Reverse of findPackageResult: returns the label of the first handle whose build result UUID
     * equals fPackageResultUuid. A repository failure or no match throws a BuildException naming
     * the result UUID property.
     */
    private String findPackageLabel() throws BuildException {
        try {
            ITeamRepository repo = getTeamRepository();
            IPackageJFSClient packageClient = (IPackageJFSClient) repo.getClientLibrary(IPackageJFSClient.class);
            List<IPackageHandle> packageResults = packageClient.getAllPackageHandles(fPackageDefinitionUuid);
            for (IPackageHandle packageResult : packageResults) {
                if (fPackageResultUuid.equals(packageResult.getBuildResultUUID())) {
                    return packageResult.getLabel();
                }
            }
        } catch (TeamRepositoryException trex) {
            throw new BuildException(NLS.bind(
                    Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                    DEPLOY_PACKAGE_RESULT_UUID_PROPERTY));
        }
        throw new BuildException(NLS.bind(
                Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                DEPLOY_PACKAGE_RESULT_UUID_PROPERTY));
    }

    /**
     * Used only when no remotePackageDir attribute was given. For example, root R, definition UUID
     * value D and label L give "R/D/L".
     */
    private void setRemotePackageDirectory() throws Exception {
        if (fRemotePackageDir == null)
            fRemotePackageDir = new String(fRemotePackageRootDir + SLASH + fPackageDefinitionUuid.getUuidValue() + SLASH
                    + fPackageLabel);
    }

    /**
     * Maps the deployAction attribute to the value sent as team.deploy.common.action. Matching
     * ignores case, so "LOAD" gives loadMain. Any other text throws a BuildException naming
     * deployAction.
     */
    private void setDeployActionProperty() {
        if (fDeployAction == null) {
            this.fDeployActionProperty = DEPLOY_ACTION_PROPERTYVALUE_LOAD_AND_DEPLOY;
        } else {
            if (fDeployAction.equalsIgnoreCase("load")) { //$NON-NLS-1$
                this.fDeployActionProperty = DEPLOY_ACTION_PROPERTYVALUE_LOAD;
            } else if (fDeployAction.equalsIgnoreCase("deploy")) { //$NON-NLS-1$
                this.fDeployActionProperty = DEPLOY_ACTION_PROPERTYVALUE_DEPLOY;
            } else if (fDeployAction.equalsIgnoreCase("rollback")) { //$NON-NLS-1$
                this.fDeployActionProperty = DEPLOY_ACTION_PROPERTYVALUE_ROLLBACK;
            } else if (fDeployAction.equalsIgnoreCase("loadAndDeploy")) { //$NON-NLS-1$
                this.fDeployActionProperty = DEPLOY_ACTION_PROPERTYVALUE_LOAD_AND_DEPLOY;
            } else {
                throw new BuildException(NLS.bind(Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                        "deployAction")); //$NON-NLS-1$
            }
        }
    }

    public void setDeployAction(String value) {
        fDeployAction = value;
    }

    public String getDeployAction() {
        return fDeployAction;
    }

    /**
     * Overridden only to delegate; the build definition it names is read in
     * findDeployDefinitionProperties.
     */
    @Override
    public void setBuildDefinitionId(String buildDefinitionId) {
        super.setBuildDefinitionId(buildDefinitionId);
    }

    public String getPackageLabel() {
        return fPackageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        fPackageLabel = packageLabel;
    }

    /**
     * Holds the attribute value, or the value resolved from the label once setPackageResult has
     * run.
     */
    public String getPackageResultUUID() {
        return fPackageResultUuidString;
    }

    /**
     * Parses right away so the string and UUID forms stay paired. setPackageResult's UUID path and
     * findPackageLabel use the parsed form.
     */
    public void setPackageResultUUID(String packageResultUuidString) {
        this.fPackageResultUuidString = packageResultUuidString;
        fPackageResultUuid = UUID.valueOf(fPackageResultUuidString);
    }

    public String getRemotePackageDir() {
        return fRemotePackageDir;
    }

    public void setRemotePackageDir(String value) {
        fRemotePackageDir = value;
    }

    /**
     * Reads the package definition UUID and remote root directory from the properties of the build
     * definition named by the inherited build definition id. Both are required.
     */
    private void findDeployDefinitionProperties() throws Exception {
        List<IBuildProperty> properties = getBuildDefinition(getBuildDefinitionId()).getProperties();
        for (Iterator iter = properties.iterator(); iter.hasNext();) {
            IBuildProperty property = (IBuildProperty) iter.next();
            if (property.getName().equals("team.deploy.common.packagedefinitionUUID")) { //$NON-NLS-1$
                fPackageDefinitionUuid = UUID.valueOf(property.getValue());
            } else if (property.getName().equals("team.deploy.common.remotePackageRoot.dir")) { //$NON-NLS-1$
                fRemotePackageRootDir = property.getValue();
            }
            // Stops scanning once both values are found, so later properties are not read.
            if (fPackageDefinitionUuid != null && fRemotePackageRootDir != null)
                break;
        }
        // The root directory is checked first, so when both values are missing the error names the
        // root directory property.
        if (fRemotePackageRootDir == null) {
            throw new BuildException(NLS.bind(
                    Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                    "team.deploy.common.remotePackageRoot.dir")); //$NON-NLS-1$
        }
        if (fPackageDefinitionUuid == null) {
            throw new BuildException(NLS.bind(
                    Messages.RequestDeploymentBuildTask_INVALID_DEPLOYMENT_PROPERTY,
                    "team.deploy.common.packagedefinitionUUID")); //$NON-NLS-1$
        }
    }
}
