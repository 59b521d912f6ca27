/*
 * Ant task that defines or updates one IBM i search path and passes it to the shared InitTask
 * instance through saveSearchPath. The search path is built from its name, a source library, an
 * object library and a comma-separated list of resource definition names. execute first looks for
 * a search path of the same name in the current project area and reuses it after emptying its path
 * and properties. Otherwise it returns early when duplicates are ignored and the name exists in
 * any project area, or else creates a new one. findResourceDefinition resolves each library or
 * resource name to a resource definition UUID, and an unknown name fails the build.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IBMiSystemDefinitionFactory;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractSystemDefinitionTask;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public class SearchPathTask extends AbstractSystemDefinitionTask
{

	private static final String ZERO_LENGTH_STRING = "";
	/**
	 * Defaults to empty, so the resource definition loop in execute is skipped when the attribute
	 * is never set.
	 */
	private String resourcedefinitions = ZERO_LENGTH_STRING;
	/**
	 * A null value means the attribute was not given, and source.library.key is removed. A blank
	 * value stores the key with an empty string and adds nothing to the path. objectlibrary
	 * follows the same rules for object.library.key.
	 */
	private String sourcelibrary = null;
	private String objectlibrary = null;
	private static final String COMMA = ",";

	public void execute()
	{
		log(NLS.bind(Messages.CREATE_SEARCH_PATH,getName()));
		try
		{
			ISearchPath theSearchPath = null;

			// Build a set of the search paths that are defined in this project area
			Set<ISearchPath> searchPaths = InitTask.getInstance().getSearchPathsInThisProjectArea();

			// Check to see if this search path already exists
			boolean foundInThisProjectArea = false;
			ISearchPath searchPathInThisProjectArea = null;
			if (searchPaths != null) {
				// Names are compared exactly with equals, and the first match wins.
				for (ISearchPath translator : searchPaths) {
					if (this.getName().equals(translator.getName())) {
						foundInThisProjectArea = true;
						searchPathInThisProjectArea = translator;
						break;
					}
				}
			}
			// This same search path in this project area will be updated later on
			if (foundInThisProjectArea) {
				log(NLS.bind(Messages.SAME_SEARCH_PATH_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_INFO);
				theSearchPath = searchPathInThisProjectArea;
				// Emptying the reused path and properties lets the steps below rebuild them from
				// this task's attributes alone, so no entries from the earlier definition survive.
				List<String> paths = theSearchPath.getPath();
				if (paths != null) {
					paths.clear();
				}
				theSearchPath.getProperties().clear();
			}

			// If a same search path exists in *any* project area
			// and we should ignore duplicate item exception,
			// skip creating it
			boolean foundAnywhere = false;
			// This is reached only for a name not in this project area. With duplicate checking
			// on, the name is looked up in the full set from getSearchPaths, and a match ends the
			// task without saving anything.
			if (!foundInThisProjectArea) {
				if (InitTask.getInstance().isIgnoreDuplicateItemException()) {
					searchPaths = ((InitTask)InitTask.getInstance()).getSearchPaths();
					for (ISearchPath searchPath : searchPaths) {
						if (searchPath.getName().equals(this.getName())) {
							foundAnywhere = true;
							break;
						}
					}

					if (foundAnywhere) {
						log(NLS.bind(Messages.SAME_SEARCH_PATH_FOUND, getName()), Project.MSG_INFO);
						return;
					}
				}
			}

			// Create the search path.
			if (theSearchPath == null) {
				theSearchPath = IBMiSystemDefinitionFactory.createIBMiSearchPath();
			}
			// These setters overwrite the fields of a reused search path as well as filling in a
			// new one.
			theSearchPath.setProjectAreaUuid(InitTask.getInstance().getProjectAreaHandle().getItemId().getUuidValue());
			theSearchPath.setName(getName());
			theSearchPath.setDescription(getDescription());
			theSearchPath.setNonImpacting(isNonImpacting());
			// Path order follows the steps below: the source library UUID, then the object library
			// UUID, then resource definitions in the order listed. For example, sourcelibrary=SRC,
			// objectlibrary=OBJ and resourcedefinitions=A,B give [uuid(SRC), uuid(OBJ), uuid(A),
			// uuid(B)].
			if (sourcelibrary!=null) {
				if (!(sourcelibrary.trim().isEmpty())) {
					IResourceDefinition resDef = findResourceDefinition(sourcelibrary);
					if (resDef != null) {
						String uuidString = resDef.getUuid();
						theSearchPath.getProperties().put("source.library.key", uuidString);
						theSearchPath.getPath().add(uuidString);
					} else
						throw new BuildException(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SEARCH_PATH, sourcelibrary));
				}
				else {
					theSearchPath.getProperties().put("source.library.key", ZERO_LENGTH_STRING);
				}
			} else
				theSearchPath.getProperties().remove("source.library.key");
			if (objectlibrary!=null) {
				if (!(objectlibrary.trim().isEmpty())) {
					IResourceDefinition resDef = findResourceDefinition(objectlibrary);
					if (resDef != null) {
						String uuidString = resDef.getUuid();
						theSearchPath.getProperties().put("object.library.key", uuidString);
						theSearchPath.getPath().add(uuidString);
					} else {
						throw new BuildException(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SEARCH_PATH, objectlibrary));
					}
				}	
				else {
					theSearchPath.getProperties().put("object.library.key", ZERO_LENGTH_STRING);
				}
			} else
				theSearchPath.getProperties().remove("object.library.key");
			
			if (resourcedefinitions != null && resourcedefinitions.length() > 0)			
			{
				// The resource definition attribute is a comma delimited string of resource definitions
				String[] resources = resourcedefinitions.trim().split(COMMA);
				for (String rd : resources)
				{
					IResourceDefinition resDef = findResourceDefinition(rd);
					if (resDef != null)
					{
						theSearchPath.getPath().add(resDef.getUuid());
						String foundRdMessage = NLS.bind(Messages.RES_DEF_FOUND_FOR_SEARCH_PATH, rd);
						log(foundRdMessage, Project.MSG_INFO);
					}
					else
					{
						throw new BuildException(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SEARCH_PATH, rd));
					}
				}
			}

			// Stash the search path for later
			InitTask theInstance = (InitTask) InitTask.getInstance();
			theInstance.saveSearchPath(theSearchPath);
		} catch (Exception e) {
		    e.printStackTrace();
			throw new BuildException(e);
		}
	}

	/**
	 * Scans every resource definition held by InitTask, comparing names with equals. It returns
	 * the first match, or null when none matches, and the callers turn null into a BuildException.
	 */
	private IResourceDefinition findResourceDefinition(String resourceName) throws IllegalArgumentException, TeamRepositoryException {
		IResourceDefinition def = null;
		Set<IResourceDefinition> resDefs = ((InitTask)InitTask.getInstance()).getResourceDefinitions();
		for (IResourceDefinition resDef : resDefs) {
			if (resDef.getName().equals(resourceName)) {
				def = resDef;
				break;
			}
		}
		return def;
	}

	public final String getResourcedefinitions() {
		return resourcedefinitions;
	}

	public final void setResourcedefinitions(String resourcedefinitions) {
		this.resourcedefinitions = resourcedefinitions;
	}
	
	public String getSourcelibrary() {
		return sourcelibrary;
	}
	
	public void setSourcelibrary(String string) {
		sourcelibrary = string;
	}
	
	public String getObjectlibrary() {
		return objectlibrary;
	}
	
	public void setObjectlibrary(String string) {
		objectlibrary = string;
	}
}
