package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.Map;

/**
 * Ant task to set a property to the product version.
 */
public class GetDriverReleaseTask extends AbstractDriverTask {
	
	/**
	 * Search keyword for:
	 * 		a) name (any available name)
	 *      b) prod (production)
	 *      c) alias (alias name)
	 *      d) test (test name)
	 */
	private String environment = "name"; //$NON-NLS-1$
	
	/**
	 * The name of the property to receive the product version.
	 */
	private String property;
	
	/* (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask
	 * #doAttributes()
	 */
	void doAttributes() throws TeamRepositoryException {
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask
	 * #doGetContent()
	 */
	void doGetContent() throws TeamRepositoryException {
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask#doProcess()
	 */
	public void doProcess() throws TeamRepositoryException {
		
		if (dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName, new MethodName() {}.getName()});
		
		// All three required attributes are checked before timing starts and before the repository
		// is contacted.
		if (!Verification.isNonBlank(this.getConfigurationFile()))
			throw new TeamRepositoryException(Messages.PKG_REQUIRED_ATTRIB_CONFIGURATIONFILE);
		
		if (!Verification.isNonBlank(this.getProjectArea()))
			throw new TeamRepositoryException(Messages.PKG_REQUIRED_ATTRIB_PROJECTAREA);
		
		if (!Verification.isNonBlank(property))
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROPERTY);
		
		Statistics.logTiming(Messages.PKG_STATISTICS_MASTER00, dbg);
		timingEnter = System.nanoTime();
		
		repository = this.getTeamRepository();
		// The process area is resolved from the projectArea attribute and must be set before
		// doProcessCommon runs.
		processArea = CCMProcessArea.getProcessArea(repository, this.getProjectArea(), monitor, dbg);
		setBasedir();
		
		doProcessCommon();
		
		// These three calls run before the FMID item map is read; their return values are
		// discarded.
		getDriverConfiguration().getConfiguration();
		getDriverConfiguration().getPackagingDataset();
		getDriverConfiguration().getPackagingVersion();
		
		Map<String, IPackagingFmidItem> packagingVersionMap = getPackagingFmidItemMap();
		
		// Only base items set the property. setNewProperty never overwrites an existing property,
		// so with several base items the first one iterated wins. With no base item nothing is
		// set, and an unknown environment is never reported.
		for (String key : packagingVersionMap.keySet()) {
			if (packagingVersionMap.get(key).isBase()) {
				// The keyword match ignores case. "name" and "prod" both give the item name;
				// "alias" and "test" both give the alias.
				if ("name".equalsIgnoreCase(environment)) //$NON-NLS-1$
					getProject().setNewProperty(property, packagingVersionMap.get(key).getName());
				else if ("prod".equalsIgnoreCase(environment)) { //$NON-NLS-1$
					getProject().setNewProperty(property, packagingVersionMap.get(key).getName());
				} else if ("alias".equalsIgnoreCase(environment)) { //$NON-NLS-1$
					getProject().setNewProperty(property, packagingVersionMap.get(key).getAlias());
				} else if ("test".equalsIgnoreCase(environment)) { //$NON-NLS-1$
					getProject().setNewProperty(property, packagingVersionMap.get(key).getAlias());
				} else
					throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_ENVIRONMENT, LogString.valueOf(environment)));
			}
		}
		
		// The logged time covers everything from the repository lookup to the property being set.
		timingLeave = System.nanoTime();
		Statistics.logTiming(Messages.PKG_STATISTICS_MASTER05, timingEnter, timingLeave, dbg);

		if (dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName()});
		
	}

	/**
	 * Set the value of the environment attribute of this task.
	 * @param environment The value of the environment attribute of this task.
	 */
	public void setEnvironment(String environment) {
		this.environment = environment;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), this.environment});
	}
	
	/**
	 * Set the name of the property to receive the product version.
	 * @param property The name of the property to receive product version.
	 */
	public void setProperty(String property) {
		this.property = property;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), this.property});
	}
	
}
