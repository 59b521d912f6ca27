package com.ibm.team.build.client;

import com.ibm.team.build.common.TeamBuildDuplicateItemException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.IBuildCategoryHandle;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;

import org.eclipse.core.runtime.IProgressMonitor;

/**
* This client implements the CRUD based methods that are used by the {@link ITeamBuildClient} and the
* {@link ITeamBuildRequestClient}.  Unless you specifically need access to one of the methods in this interface, it
* would be better to use one of the sub-interfaces, namely:
* <ol><li>{@link ITeamBuildClient}</li>
* <li>{@link ITeamBuildRequestClient}</li></ol>
* Instances of this interface are not thread-safe - in particular, the remote calls require synchronization to ensure the
* call is finished before another similar call can begin.
*/
public interface ITeamBuildBaseClient {
	
	/**
	 * IBuildDefinition object can be saved for this method.
	 * 
	 * @param object The IBuildDefinition object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 * @throws TeamBuildDuplicateItemException if the object is already on the server.
	 */
	public abstract IBuildDefinition save(IBuildDefinition object, IProgressMonitor monitor)
			throws TeamRepositoryException, TeamBuildDuplicateItemException, IllegalArgumentException;

	
	/**
	 * IJUnitTestSuiteContribution object can be saved for this method.
	 * 
	 * @param object The IJUnitTestSuiteContribution object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */
	public abstract IJUnitTestSuiteContribution save(IJUnitTestSuiteContribution object, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * IJUnitTestclass object can be saved for this method.
	 * 
	 * @param object The IJUnitTestclass object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */
	public abstract IJUnitTestClass save(IJUnitTestClass object, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * ICompileContribution object can be saved for this method.
	 * 
	 * @param object The ICompileContribution object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract ICompileContribution save(ICompileContribution object, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * ICompilePackage object can be saved for this method.
	 * 
	 * @param object The ICompilePackage object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */		
	public abstract ICompilePackage save(ICompilePackage object, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * IBuildEngine object can be saved for this method.
	 * 
	 * @param object The IBuildEngine object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 * @throws TeamBuildDuplicateItemException if the object is already on the server.
	 */		
	public abstract IBuildEngine save(IBuildEngine object, IProgressMonitor monitor)
			throws TeamRepositoryException, TeamBuildDuplicateItemException, IllegalArgumentException;

	/**
	 * IBuildResult object can be saved for this method.
	 * 
	 * @param object The IBuildResult object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract IBuildResult save(IBuildResult object, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * IBuildFolder object can be saved for this method.
	 * 
	 * @param object The IBuildFolder object.
	 * @param monitor The progress monitor or null.
	 * @return a new editable copy of the object that reflects any server-side mutations.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract IBuildFolder save(IBuildFolder object, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * IBuildDefinition object can be deleted for this method.
	 * 
	 * @param buildDefinitionHandle The IBuildDefinition object handle.
	 * @param monitor The progress monitor or null.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */		
	public abstract void delete(IBuildDefinitionHandle buildDefinitionHandle, IProgressMonitor monitor)
            throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;

	/**
	 * IJUnitTestSuiteContribution object can be deleted for this method.
	 * 
	 * @param junitTestSuiteContributionHandle The IJUnitTestSuiteContribution object handle.
	 * @param monitor The progress monitor or null.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract void delete(IJUnitTestSuiteContributionHandle junitTestSuiteContributionHandle, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;
	
	/**
	 * IJUnitTestClass object can be deleted for this method.
	 * 
	 * @param junitTestclassHandle The IJUnitTestClass object handle.
	 * @param monitor The progress monitor or null.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract void delete(IJUnitTestClassHandle junitTestclassHandle, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;
	
	/**
	 * ICompileContribution object can be deleted for this method.
	 * 
	 * @param compileContributionHandle The ICompileContribution object handle.
	 * @param monitor The progress monitor or null.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract void delete(ICompileContributionHandle compileContributionHandle, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * ICompilePackage object can be deleted for this method.
	 * 
	 * @param compilePackageHandle The ICompilePackage object handle.
	 * @param monitor The progress monitor or null.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract void delete(ICompilePackageHandle compilePackageHandle, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * IBuildEngine object can be deleted for this method.
	 * 
	 * @param buildEngineHandle The IBuildEngine object handle.
	 * @param monitor The progress monitor or null.
	 * @throws IllegalArgumentException if object is null.
	 * @throws TeamRepositoryException if there is an error communicating with the repository. 
	 */	
	public abstract void delete(IBuildEngineHandle buildEngineHandle, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
     * IBuildResult object can be deleted for this method.
     * 
     * @param buildResultHandle The IBuildResultHandle object to delete.
     * @param monitor The progress monitor or null.
     * @throws IllegalArgumentException if buildResultHandle is null.
     * @throws TeamRepositoryException if there is an error communicating with the repository. 
     */ 
     public abstract void delete(IBuildResultHandle buildResultHandle, IProgressMonitor monitor)
            throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException;
     
     /**
      * IBuildFolder objects can be deleted for this method.
      * 
      * @param buildFolderHandles The IBuildFolder object handle(s) to delete.
      * @param monitor The progress monitor or null.
      * @throws IllegalArgumentException if buildFolderHandles is null.
      * @throws TeamRepositoryException if there is an error communicating with the repository. 
      */ 
     public abstract void delete(IBuildFolderHandle[] buildFolderHandles, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;
     
     /**
      * Use this method to delete a build category.
      * 
      * @param category The IBuildCategoryHandle object to delete.
      * @param monitor The progress monitor or null.
      * @throws IllegalArgumentException if category is null.
      * @throws TeamRepositoryException if there is an error communicating with the repository. 
      */
     public abstract void delete(IBuildCategoryHandle category, IProgressMonitor monitor)
	        throws TeamRepositoryException, IllegalArgumentException;
	
	/**
	 * Fetch a subsequent page in a query result.
	 * 
	 * @param pageToken reference to a page retrieved from any client
	 * @param startLocation index of the first result to retrieve, start at 0
	 * @param pageSize number of elements to retrieve in the page
	 * @param monitor The progress monitor or null.
	 */
	public abstract IQueryPage fetchPage(UUID pageToken, int startLocation, int pageSize, IProgressMonitor
			monitor) throws TeamRepositoryException;

	/**
	 * Execute a query and return the result.  The result might return more entries than the page size
	 * There is an {@link #fetchPage(UUID, int, int, IProgressMonitor)} method that should be used to access 
	 * the rest of any query results.<br>
	 * <br>
	 * If the query has any parameters, the parameters should be in the parameters array.  The order of the
	 * parameters in the array must correspond to the order that the parameters appear in the query.<br>
	 * <br>
	 * If the repository is enabled for duplicate items, this query will return the latest copy of any item,
	 * whether the item is committed or not. See {@link #queryItems(IItemQuery, Object[], int, IProgressMonitor)} 
	 * for alternate query behavior.
	 * 
	 * @param query The query to run.
	 * @param parameters The parameters to the query.
	 * @param pageSize The number of objects to return per page.
	 * @param monitor The progress monitor or null.
	 */
	public abstract IItemQueryPage uncommittedQueryItems(IItemQuery query, Object[] parameters, int pageSize, 
			IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Execute a query and return the result.  The result might return more entries than the page size
	 * There is an {@link #fetchPage(UUID, int, int, IProgressMonitor)} method that should be used to access 
	 * the rest of any query results.<br>
	 * <br>
	 * If the query has any parameters, the parameters should be in the parameters array.  The order of the
	 * parameters in the array must correspond to the order that the parameters appear in the query.<br>
	 * <br>
	 * If the repository is enabled for duplicate items, this query will return committed items only.
	 * See {@link #uncommittedQueryItems(IItemQuery, Object[], int, IProgressMonitor)} for alternate query behavior.
	 * 
	 * @param query The query to run.
	 * @param parameters The parameters to the query.
	 * @param pageSize The number of objects to return per page.
	 * @param monitor The progress monitor or null.
	 */
	public abstract IItemQueryPage queryItems(IItemQuery query, Object[] parameters, int pageSize, IProgressMonitor monitor) 
	        throws TeamRepositoryException;

	/**
	 * Execute a query and return the result.  The result might return more entries than the page size
	 * There is an {@link #fetchPage(UUID, int, int, IProgressMonitor)} method that should be used to access 
	 * the rest of any query results.<br>
	 * <br>
	 * If the query has any parameters, the parameters should be in the parameters array.  The order of the
	 * parameters in the array must correspond to the order that the parameters appear in the query.<br>
	 * <br>
	 * If the repository is enabled for duplicate items, this query will return the latest copy of any item,
	 * whether the item is committed or not. See {@link #queryData(IDataQuery, Object[], int, IProgressMonitor)} 
	 * for alternate query behavior.
	 * 
	 * @param query The query to run.
	 * @param parameters The parameters to the query.
	 * @param pageSize The number of objects to return per page.
	 * @param monitor The progress monitor or null.
	 */
	public abstract IDataQueryPage uncommittedQueryData(IDataQuery query, Object[] parameters, int pageSize, IProgressMonitor
			monitor) throws TeamRepositoryException;

	/**
	 * Execute a query and return the result.  The result might return more entries than the page size
	 * There is an {@link #fetchPage(UUID, int, int, IProgressMonitor)} method that should be used to access 
	 * the rest of any query results.<br>
	 * <br>
	 * If the query has any parameters, the parameters should be in the parameters array.  The order of the
	 * parameters in the array must correspond to the order that the parameters appear in the query.<br>
	 * <br>
	 * If the repository is enabled for duplicate items, this query will return committed items only.
	 * See {@link #uncommittedQueryData(IDataQuery, Object[], int, IProgressMonitor)} for alternate query behavior.
	 * 
	 * @param query The query to run.
	 * @param parameters The parameters to the query.
	 * @param pageSize The number of objects to return per page.
	 * @param monitor The progress monitor or null.
	 */
	public abstract IDataQueryPage queryData(IDataQuery query, Object[] parameters, int pageSize, IProgressMonitor
			monitor) throws TeamRepositoryException;

}
