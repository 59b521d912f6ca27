/*
 * Exports IBM i system definitions to the task's file through IbmiExportSysDefs. The execute
 * method gives the exporter fixed sets that isGlobal narrows to either every definition or only
 * those of the current project area. It also passes three suppliers the exporter can call later,
 * and these always read the global sets from the shared InitTask instance. A supplier that hits an
 * IllegalArgumentException or TeamRepositoryException prints the stack trace and returns an empty
 * set. A logger maps the exporter's message levels to Ant levels, and export errors become
 * BuildExceptions.
 */
package team.ant.task;

import com.ibm.team.enterprise.systemdefinition.common.export.util.AbstractExportSysDefs;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class ExportTask extends com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractExportTask  
{ 
	/**
	 * Unlike getSearchPaths(), this supplier ignores isGlobal and returns the InitTask's global
	 * set, or a new empty set if search paths were never loaded.
	 */
	private Supplier<Set<ISearchPath>> getSearchPaths = () -> {
		try 
		{
			return ((InitTask)InitTask.getInstance()).getSearchPaths();
		} 
		catch (IllegalArgumentException | TeamRepositoryException e) {
			// Swallowing the error here lets the export go on with no search paths instead of
			// aborting the build.
			e.printStackTrace();
		}
		return Collections.emptySet();
	}; 
	
	private Supplier<Set<IResourceDefinition>> getResourceDefinitions = () -> 
	{
		try 
		{
			return ((InitTask)InitTask.getInstance()).getResourceDefinitions();
		} 
		catch (IllegalArgumentException | TeamRepositoryException e) {
			e.printStackTrace();
		}
		return Collections.emptySet();
	}; 
	
	protected Supplier<Set<ITranslator>> getTranslators = () -> 
	{
		try 
		{
			return AbstractInitTask.getInstance().getTranslators();
		} 
		catch (IllegalArgumentException | TeamRepositoryException e) {
			e.printStackTrace();
		}
		return Collections.emptySet();
	}; 
		
    /**
     * MSG_INFO and MSG_WARN map to the matching Ant levels, and any other value falls through to
     * log(msg), which Ant records at info level.
     */
    protected AbstractExportSysDefs.LogFunction<String, AbstractExportSysDefs.LOGGER_INFO> logger = (msg,info) -> {
        switch (info) {
            case MSG_INFO:
                log(msg, Project.MSG_INFO);
                break;
            case MSG_WARN:
                log(msg, Project.MSG_WARN);
                break;
            default:
                log(msg);
                break;
        }
    };
	
	/**
	 * Perform the export.
	 */
	public void execute()   
	{
		try 
		{

			// Calls with parentheses use the isGlobal-aware methods below, while the bare names
			// pass the supplier fields of the same name, since Java keeps fields and methods in
			// separate namespaces.
			com.ibm.team.enterprise.systemdefinition.common.export.util.IbmiExportSysDefs
				.create(getFile())
				.resourceDefinitions(getResourceDefinitions())
				.searchPaths(getSearchPaths())
				.translators(getTranslators())
				.languageDefinitions(getLanguageDefinitions())
				// functions that retrieve the system definitions
				.setGetDataSetDefinitionFunction(getResourceDefinitions)
				.setGetSearchPathsFunction(getSearchPaths)
				.setGetTranslatorsFunction(getTranslators)
				// route export messages to the Ant log levels
				.logger(logger)
				.export();
		} 
		catch (IllegalArgumentException | com.ibm.team.enterprise.systemdefinition.common.export.util.ExportException | TeamRepositoryException | ParserConfigurationException e) 
		{
			// Wrapping the cause in a BuildException makes Ant fail the target.
			throw new BuildException(e);
		}
	}  
		
	/**
	 * If <code>isGlobal</code> returns <code>true</code> then return all the translators
	 * else return just the translators defined in this project area
	 */
	protected Set<ITranslator> getTranslators() 
		throws IllegalArgumentException, TeamRepositoryException 
	{
		Set<ITranslator> translatorSet = isGlobal() ? InitTask.getInstance().getTranslators() : InitTask.getInstance().getTranslatorsInThisProjectArea(); 
		return translatorSet;
	}
  
	protected Set<IResourceDefinition> getResourceDefinitions()
		throws IllegalArgumentException, TeamRepositoryException
	{			
		//If <isGlobal> then return all resourceDefinition else return resourceDefinition defined in this project area
		Set<IResourceDefinition> resDefSet = isGlobal() ?  ((InitTask)InitTask.getInstance()).getResourceDefinitions() : AbstractInitTask.getInstance().getResourceDefinitionsInThisProjectArea();  
		return resDefSet;
	}
	
	protected Set<ISearchPath> getSearchPaths()
		throws IllegalArgumentException, TeamRepositoryException
	{
		//If <isGlobal> then return all search paths else return search paths defined in this project area
		Set<ISearchPath> searchPathSet =  isGlobal() ? ((InitTask)InitTask.getInstance()).getSearchPaths() : AbstractInitTask.getInstance().getSearchPathsInThisProjectArea(); 
		return searchPathSet;
	}
}
