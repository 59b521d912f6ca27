package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.IMatchRule;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Implementation of the {@link AbstractInitTask} to support 
 * child Ant targets and tasks that modify rtc build model 
 * resources of a given type.
 */
public class InitTask extends AbstractInitTask
{  
	/**
	 * Initial capacity of the search path sets.
	 */
	final private static int INITIAL_SIZE = 8;

	/**
	 * Search Path Model Object
	 */
	private Set<ISearchPath> fSearchPathSet;
	
	/**
	 * Search Path Model objects defined in the defined project area. 
	 */
	private Set<ISearchPath> fSearchPathSetInThisProjectArea;
		
	@Override
	protected IItemType getLanguageDefinitionType()
	{
		return IIBMiLanguageDefinition.ITEM_TYPE;
	}
	
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask#getTranslatorType()
	 * 
	 * @return The model definition for translators
	 */
	protected IItemType getTranslatorType()
	{
		return IIBMiTranslator.ITEM_TYPE;
	}
	
	/**
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask#getResourceDefinitionType()
	 * 
	 * @return The model definition for resource definitions
	 */
	@Override
	protected IItemType getResourceDefinitionType()
	{
		return IIBMiResourceDefinition.ITEM_TYPE;
	}
	
	/**
	 * Creates or updates a search path definition in this project area.
	 *  	 
	 * @throws ParserConfigurationException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerConfigurationException 
	 */
	public void saveSearchPath( ISearchPath searchPath) throws IllegalArgumentException, TeamRepositoryException, TransformerConfigurationException, UnsupportedEncodingException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException 
	{
		// This loads and caches this project area's search paths if they are not cached yet. It
		// also guarantees that fSearchPathSetInThisProjectArea is non-null for the additions
		// below.
		Set<ISearchPath> searchPaths = getSearchPathsInThisProjectArea();

		String searchPathName = searchPath.getName();
		boolean found = false; 
		for (ISearchPath sp : searchPaths)
		{
			// Matching is by exact, case-sensitive name. found only changes the log message and
			// whether the caches are extended. The save happens either way.
			if (sp.getName().equals(searchPathName))
			{
				found = true;
				log(NLS.bind(Messages.UPDATING_EXISTING_SEARCH_PATH, searchPathName), Project.MSG_INFO);
				break;
			}
		}
		
		final ISystemDefinitionModelClient client = getSystemDefinitionClient();
		
		client.saveSystemDefinition(searchPath, null);
		// The saved definition is re-read from the server only to log its XML at debug level.
		ISearchPath searchPathCreated = (ISearchPath)client.fetchSystemDefinitionComplete(searchPath, false, null);
		String xml = getXmlString( searchPathCreated );
		log(xml, Project.MSG_DEBUG);
		
		// An existing entry is left in the caches unchanged. For a new one, the passed object is
		// cached, not the fetched copy.
		if (!found)
		{
			/* Update the global collection AND the collection for this project area */
			fSearchPathSetInThisProjectArea.add(searchPath);
			fSearchPathSet.add(searchPath);
		}
	}
  
	/**
	 * Delete all search paths in this project area. 
	 */
	public void deleteAllSearchPaths(boolean preview) throws IllegalArgumentException, TeamRepositoryException 
	{
		// Only the name property is requested, which is all the log messages below use.
		final ISystemDefinitionModelClient client = getSystemDefinitionClient();
    	/* Get system definitions of correct type, in this project area */
    	List<ISystemDefinition> systemDefinitions = client.findSystemDefinitions(
    			IIBMiSearchPath.ITEM_TYPE, 
    			this.getProjectAreaHandle(), 
    			-1, 
    			true, 
    			Arrays.asList(ISystemDefinition.NAME_PROPERTY), 
    			null);
    	
		if (systemDefinitions != null)
		{
			for (ISystemDefinition sysDef : systemDefinitions)
			{
				// Preview only logs each name and deletes nothing.
				if (preview)
					log(NLS.bind(Messages.DELETE_SEARCH_PATH_PREVIEW, sysDef.getName()), Project.MSG_INFO);
				else
				{
					log(NLS.bind(Messages.DELETE_SEARCH_PATH, sysDef.getName()), Project.MSG_INFO);
					client.deleteSystemDefinition(sysDef, null);
				}
			}
		}
	
		/* Get search paths from RTC server for all project areas to reset the collection */
		fSearchPathSetInThisProjectArea = null;
		// This also runs in preview. The project-area cache is cleared so the next
		// getSearchPathsInThisProjectArea reloads it, and the global set is rebuilt with one query
		// per project area.
		fSearchPathSet = getAllSearchPaths();
	}
	
	/** 
     * All of the operations needed to delete a search path are at the level of the 
     * AbstractInitTask except the rules that match the correct search paths to delete. 
     */
	public void deleteAllSearchPaths(boolean preview, List<? extends IMatchRule> nameRules) throws IllegalArgumentException, TeamRepositoryException
	{
		// The message key follows the preview flag. Both cached sets are passed along with the
		// rules.
		deleteSystemDefinitions(preview, IIBMiSearchPath.ITEM_TYPE, 
				                preview ? Messages.DELETE_SEARCH_PATH_PREVIEW : Messages.DELETE_SEARCH_PATH, 
								nameRules, fSearchPathSet, fSearchPathSetInThisProjectArea);
	}
	
	/**
	 * Fetch the ibm i build toolkit specific search paths used by this task
	 */ 
	protected void getPlatformDependentDefintions()
	{
		/*
		 * Get all search paths available
		 */
		try 
		{
			// Any failure while loading search paths stops the build.
			fSearchPathSet = getAllSearchPaths();
		} 
		catch (Exception e) { throw new BuildException(e);	} 
	}
	
	/**
	 * Get all search paths
	 */
	private Set<ISearchPath> getAllSearchPaths() throws TeamRepositoryException
	{
		// Definitions that are equal collapse into one entry. INITIAL_SIZE only sets the starting
		// capacity.
		Set<ISearchPath> searchPathSet = new HashSet<ISearchPath>(INITIAL_SIZE);

	    IProcessItemService itemService = (IProcessItemService)getTeamRepository().getClientLibrary(IProcessItemService.class);
	    ISystemDefinitionModelClient client = getSystemDefinitionClient();
	    
		List<IProjectArea> projectAreas = null;
	    // A TeamRepositoryException from the lookups is rethrown as a BuildException, not as the
	    // declared checked exception.
	    try 
	    {
			// This is one repository query for the area list, then one per project area in the
			// loop, so the cost grows with the number of areas.
			projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);  
	    
		    if (projectAreas != null)
		    {
				for (IProjectArea thisProjArea : projectAreas)
				{
					List<ISystemDefinition> defs = client.findSystemDefinitions(IIBMiSearchPath.ITEM_TYPE, thisProjArea, -1, false, null, null);
					for(ISystemDefinition def : defs)
					{
						// Every definition found for the search path item type is assumed to be an
						// ISearchPath.
						searchPathSet.add((ISearchPath)def);
					}
				}
		    }
	    }
	    catch (TeamRepositoryException ex) { throw new BuildException(ex); }
	
		return searchPathSet;
	}

	/**
	 * Return the search paths defined in this project area 
	 */
	@Override
	public Set<ISearchPath> getSearchPathsInThisProjectArea() throws TeamRepositoryException
	{
		// A null value means the cache was never loaded or was cleared by deleteAllSearchPaths.
		if (fSearchPathSetInThisProjectArea == null)
		{
			ISystemDefinitionModelClient client = getSystemDefinitionClient();

			/* Populate search path list (for this project area) */
			fSearchPathSetInThisProjectArea = new HashSet<ISearchPath>(INITIAL_SIZE);
			List<ISystemDefinition> defs = client.findSystemDefinitions(IIBMiSearchPath.ITEM_TYPE, getProjectAreaHandle(), -1, false, null, null);
			for(ISystemDefinition def : defs)
			{
				fSearchPathSetInThisProjectArea.add((ISearchPath)def);
			}
		}
		return fSearchPathSetInThisProjectArea;
	}
	
	/**
	 * Returns the search path definitions which may have been added or 
	 * modified by this task so it can be accessed by other parts of Ant build.
	 * 	
	 */
	public Set<ISearchPath> getSearchPaths() throws IllegalArgumentException, TeamRepositoryException
	{
		// The live cached set is returned, so callers can change it. Before it is loaded, a new
		// empty set is returned, and additions to that set are not kept.
		return fSearchPathSet != null ? fSearchPathSet : new HashSet<ISearchPath>();
	}

	@Override
	protected void initializePlatform()
	{
		setPlatform(IZosPlatformObject.class);
	}
}
