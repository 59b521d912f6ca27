/*
 * Contract for the platform-specific calculators that DependencySetService obtains from a factory.
 * The service first hands over the system definition and repository item services through the
 * setters, then asks for the file's own physical dependency, then has the rest appended to a list
 * it owns. Winner pairs a file item with its physical dependency and a resource definition UUID.
 */
package com.ibm.team.enterprise.dependencyset.service;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.dependencyset.common.IPhysicalDependency;
import com.ibm.team.enterprise.internal.dependencyset.service.utils.LogicalDependencyCalculator;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IVersionable;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public interface IPhysicalDependencyCalculator {
    
    /**
     * Convenience struct holding a file item together with its physical dependency and resource definition UUID.
     */
    public static class Winner {
	    /**
	     * All three fields are set only by the constructor, and no setters are declared, so a
	     * Winner does not change after it is built.
	     */
	    private IFileItem fileItem;
		private IPhysicalDependency physicalDependency;
		private String resourceDefUUID;

		/**
		 * Stores the arguments as given, with no null checks.
		 */
		public Winner(IFileItem fileItem, IPhysicalDependency physicalDependency, String resourceDefUUID) {
			super();
			this.fileItem = fileItem;
			this.physicalDependency = physicalDependency;
			this.resourceDefUUID = resourceDefUUID;
		}

		
		public IFileItem getFileItem() {
			return fileItem;
		}

		public IPhysicalDependency getPhysicalDependency() {
			return physicalDependency;
		}
		
		public String getResourceDefUUID() {
			return resourceDefUUID;
		}
    }

	/**
	 * Results are added to the caller's physicalDependencies list rather than returned.
	 * DependencySetService has already placed the self entry in that list before calling this.
	 */
	public void getAllPhysicalDependencies(IVersionable fileVersionable, ILanguageDefinition languageDefinition, LogicalDependencyCalculator ldCalculator, ArrayList<IBuildFile> physicalDependencies, IConfigurationUtility configurationUtility, Map<String, String> buildProperties, VersionableCacheUtility vcu, PrintWriter buildLog, Set<String> fFilesNoDependecnyCache) throws TeamRepositoryException;
	/**
	 * DependencySetService treats a null return as "no self entry" and skips it, so
	 * implementations may return null.
	 */
	public IPhysicalDependency getPhysicalDependencyForSelf(IFileItem fileVersionable, IConfigurationUtility configurationUtility, VersionableCacheUtility vcu, String prefix) throws TeamRepositoryException;
	public IPhysicalDependency getPhysicalDependency(String uuid, IFileItem fileVersionable, String filePath, IConfigurationUtility configurationUtility, VersionableCacheUtility vcu, String prefix) throws TeamRepositoryException;
	/**
	 * Called by DependencySetService before either calculation method, which may rely on the
	 * service being set.
	 */
	public void setSystemDefinitionService(IServerSideSystemDefinitionService sysDefService);
	public void setRepositoryItemService(IRepositoryItemService itemService);
}
