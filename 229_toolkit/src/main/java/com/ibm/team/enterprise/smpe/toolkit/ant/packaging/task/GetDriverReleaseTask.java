/*
 * Ant task that loads the driver's configuration, packaging dataset and packaging versions, then
 * scans the packaging FMID map for entries flagged as base and publishes one of them as a project
 * property. The environment attribute picks which field is published: the name for "prod" (the
 * default) and the alias for "test". The property attribute is mandatory. The attribute and
 * content hooks do nothing, so all work happens in doExecute.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverConfiguration;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.IDriverConfiguration;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.Iterator;
import java.util.Map;

public class GetDriverReleaseTask extends AbstractDriverTask {

    private IDriverConfiguration driverConfiguration;
    private String environment;
    private String property;

    public GetDriverReleaseTask() {
        // Initialize attributes
        super();
        // Default, so the task publishes the base entry's name when no environment attribute is
        // given.
        environment = "prod";
    }

    @Override
    void doAttributes() throws TeamRepositoryException { }

    @Override
    void doGetContent() throws TeamRepositoryException { }

	/**
	 * Gets the release to use for packaging from the driver identified as the base.
	 * 
	 * @throws TeamRepositoryException
	 */
    @Override
	public void doExecute() throws TeamRepositoryException {
        
		if (dbg.isTrace())
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());

		// Checked before any repository access, so a missing property name fails before the
		// configuration is loaded.
		if (!Verification.isNonBlank(property))
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROPERTY);

		// A new configuration object is created on each execution, and the three calls below run
		// in this order before the FMID map is read.
		driverConfiguration = new DriverConfiguration(this, dbg);
		// Get configuration item from repository defined by the driver.
		driverConfiguration.getConfiguration();
		driverConfiguration.getPackagingDataset();
		driverConfiguration.getPackagingVersion();

		// Set the property value from the driver.
        Map<String, IPackagingFmidItem> packagingVersionMap = getPackagingFmidItemMap();
        // Every entry is visited. If none is marked as base, the property is left unset and no
        // error is raised. setNewProperty never overwrites an existing Ant property, so when
        // several entries are base, only the first one reached in the map's iteration order takes
        // effect.
        for (Iterator<String> iterator = packagingVersionMap.keySet().iterator(); iterator.hasNext();) {
            String version = iterator.next();
            // If the driver is identified as the base returning the release name.
            if (packagingVersionMap.get(version).isBase()) {
                // The environment is only checked once a base entry is found, so an unsupported
                // value such as "dev" fails only in that case. The comparison ignores case, so
                // "PROD" and "Test" are accepted.
                if ("prod".equalsIgnoreCase(environment))
                    getProject().setNewProperty(property, packagingVersionMap.get(version).getName());
                else if ("test".equalsIgnoreCase(environment))
                    getProject().setNewProperty(property, packagingVersionMap.get(version).getAlias());
                else
                    throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_ENVIRONMENT, LogString.valueOf(environment)));
            }
        }

        if (dbg.isTrace())
            Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());
	}

	/**
	 * @param environment - set the environment.
	 */
	public void setEnvironment(String environment) {
		this.environment = environment;
		if (dbg.isTrace())
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.environment);
	}

	/**
	 * @param property - define the property name for the return value.
	 */
	public void setProperty(String property) {
		this.property = property;
		if (dbg.isTrace())
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.property);
	}

}
