package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractSystemDefinitionTask;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * The Search Path Task class implements the task to create a search path
 * of IBM i projects.
 * 
 * This task supports the following parameters:
 * <ul>
 * <li>name (required): name of the search path</li>
 * <li>description (optional): description of the search path</li>
 * <li>sourcelibrary (optional): name of resource to be imported to project to define the source library
 * 			 that stores design-time artifacts</li>
 * <li>objectlibrary (optional): name of resource to be imported to define the library
 * 			 where object produced by builder are stored</li>
 * <li>resourcedefinitions (optional); resource definitions that define the path of this search in the order from
 * 			 most significant to least significant where source files can be found</li>
 * <li>nonImpacting (optional): a flag to indicate the change to this search path is a non impacting change or not</li>
 * </ul>
 * Examples of using this task in a translator build definition file:
 * <code>
 * <b>&lt;searchpath name="IWDT" resourcedefinitions="SRC_LIB,ACCOUNTS,inventory" sourcelibrary="SRCLIB"  objectlibrary="PRODUCTION" /&gt;</b>
 * <b>&lt;searchpath name="TEST" resourcedefinitions="LIB1" sourcelibrary="SRC1"  objectlibrary="TEST" /&gt;</b>
 * </code>
 */
public class SearchPathTask extends AbstractSystemDefinitionTask {

	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	
	/**
	 * Empty default means no resource definitions are appended to the path.
	 */
	private String resourcedefinitions = ZERO_LENGTH_STRING;
	/**
	 * Null and blank differ: null removes the library key, blank stores it as an empty string, a
	 * name stores its definition's UUID and adds it to the path.
	 */
	private String sourcelibrary = null;
	private String objectlibrary = null;
	private static final String COMMA = ","; //$NON-NLS-1$
	
	@Override
	public void execute() {				
		log(NLS.bind(Messages.CREATE_SEARCH_PATH, getName()));
		
		try{
			ISearchPath searchPath = null;
			ISearchPath existingSearchPath = null;
			Set<ISearchPath> searchPaths;
			
			searchPaths = InitTask.getInstance().getSearchPathsInThisProjectArea();
			if(searchPaths != null){
				for(ISearchPath sp : searchPaths){
					if(getName().equals(sp.getName())){
						existingSearchPath = sp;
						break;
					}
				}
			}
			boolean found = existingSearchPath != null;
			if(found ){
				log(NLS.bind(Messages.SAME_SEARCH_PATH_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_INFO);
				if(existingSearchPath.isNewItem()){
					existingSearchPath = (ISearchPath)InitTask.getInstance().refreshCachedCopy(existingSearchPath);
				}	
				searchPath = (IIBMiSearchPath)existingSearchPath.getWorkingCopy();					
				// Clearing path and properties lets a rerun replace the stored values instead of
				// appending to them.
				List<IStringHelper> path = searchPath.getPath();
				if(path != null){
					path.clear();//downsizing the 'path' while setting 'resourcedefinitions'/'sourcelibrary'/'objectlibrary'
				}
				searchPath.getProperties().clear();
			}
			
			//check existing search path for duplicate search path if 'ignoreDuplicateItemException'
			if(!found && InitTask.getInstance().isIgnoreDuplicateItemException()){
				searchPaths = ((InitTask)InitTask.getInstance()).getSearchPaths();
				for(ISearchPath sp : searchPaths){
					if(sp.getName().equals(getName())){
						log(NLS.bind(Messages.SAME_SEARCH_PATH_FOUND, getName()), Project.MSG_INFO);
						return;
					}
				}
			}		
			
			if(searchPath == null){
				searchPath = (ISearchPath)IIBMiSearchPath.ITEM_TYPE.createItem();
			}		
			searchPath.setProjectArea(InitTask.getInstance().getProjectAreaHandle());
			searchPath.setName(getName());
			searchPath.setDescription(getDescription());			
			searchPath.setNonImpacting(isNonImpacting());		
			
			//1. handling sourceilibrary/objectlibrary attributes.
			//1.1 handling 'sourcelibrary'
			if(sourcelibrary != null){
				if(!sourcelibrary.trim().isEmpty()){
					IResourceDefinition resDef = findResourceDefinition(sourcelibrary);
					// An unknown name fails the build and nothing is saved.
					if(resDef == null){
						throw new BuildException(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SEARCH_PATH, sourcelibrary));
					}
					String uuidString = resDef.getItemId().getUuidValue();
					searchPath.getProperties().put("source.library.key", uuidString); //$NON-NLS-1$
					//two data sources for the 'uuidString' value must be synchronized.
					IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
					helper.setValue(uuidString);
					searchPath.getPath().add(helper);
				}else{
					searchPath.getProperties().put("source.library.key", ZERO_LENGTH_STRING); //$NON-NLS-1$
				}
			}else{
				searchPath.getProperties().remove("source.library.key"); //$NON-NLS-1$
			}	
			
			//1.2 handling 'objectlibrary'
			if(objectlibrary != null ){
				if(! objectlibrary.trim().isEmpty()){
					IResourceDefinition resDef = findResourceDefinition(objectlibrary);
					if(resDef == null){
						throw new BuildException(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SEARCH_PATH, objectlibrary));
					}
					String uuidString = resDef.getItemId().getUuidValue();
					searchPath.getProperties().put("object.library.key", uuidString); //$NON-NLS-1$
					//two data sources for the 'uuidString' value must be synchronized.
					IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
					helper.setValue(uuidString);
					searchPath.getPath().add(helper);
				}else{
					searchPath.getProperties().put("object.library.key", ZERO_LENGTH_STRING); //$NON-NLS-1$
				}
			}else{
				searchPath.getProperties().remove("object.library.key"); //$NON-NLS-1$
			}	
			
			//2. handling 'resourcedefinitions' 
			if(resourcedefinitions != null && resourcedefinitions.length() > 0){
				// Only the whole string is trimmed, and names are matched exactly, so "A, B" looks
				// up " B" and fails unless such a name exists.
				String[] names = resourcedefinitions.trim().split(COMMA);
				for(String name : names){
					IResourceDefinition resDef = findResourceDefinition(name);
					if(resDef == null){
						throw new BuildException(NLS.bind(Messages.RES_DEF_NOT_FOUND_FOR_SEARCH_PATH, name));
					}
					String uuidString = resDef.getItemId().getUuidValue();
					IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
					helper.setValue(uuidString);
					searchPath.getPath().add(helper);
					log(NLS.bind(Messages.RES_DEF_FOUND_FOR_SEARCH_PATH, name), Project.MSG_INFO);				
				}
			}			
			//3. save item
			((InitTask)InitTask.getInstance()).saveSearchPath(searchPath);								
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);//fail this task when exception.
		}		
	}//execute()

	/**
	 * Returns the first definition whose name equals resourceName exactly, or null if none
	 * matches.
	 */
	private IResourceDefinition findResourceDefinition(String resourceName)throws IllegalArgumentException, TeamRepositoryException {
		IResourceDefinition def = null;
		Set<IResourceDefinition> resDefs = ((InitTask)InitTask.getInstance()).getResourceDefinitions();
		for(IResourceDefinition resDef: resDefs){	
			if(resDef.getName().equals(resourceName)){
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

	public void setSourcelibrary(String sourcelibrary) {
		this.sourcelibrary = sourcelibrary;
	}

	public String getObjectlibrary() {
		return objectlibrary;
	}

	public void setObjectlibrary(String objectlibrary) {
		this.objectlibrary = objectlibrary;
	}
	
}
