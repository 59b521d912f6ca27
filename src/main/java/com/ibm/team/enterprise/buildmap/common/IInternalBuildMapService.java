package com.ibm.team.enterprise.buildmap.common;

import com.ibm.team.enterprise.common.common.IEnterpriseService;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Set;

/**
 * Internal build map service working with structured build map types.
 */



public interface IInternalBuildMapService extends IEnterpriseService {
	
    /**
     * Checks whether a build map is stored for the given build result URI.
     */
    @Deprecated
    boolean exists(String buildResultBuildURI, String credentialsProvider);

    /** Store the build map XML. */

    String internalSaveBuildMap(String buildMapXML);

    /**
     * Inputs of the build map for a build result URI. The slug variant below looks the map up by
     * slug instead.
     */
    @Deprecated
    Set<IInput> getBuildMapInputs(String buildResultBuildURI, String credentialsProvider);
    
    /**
     * Get the set of inputs in a build map.
     * 
     * @param buildMapSlug the build map slug
     * @return the inputs
     */

    @Deprecated
    Set<IInput> getBuildMapInputsForSlug(String buildMapSlug);

    /**
     * Outputs of the build map for a build result URI.
     */
    @Deprecated
    Set<IOutput> getBuildMapOutputs(String buildResultBuildURI, String credentialsProvider);
    
    /**
     * Get the set of outputs in a build map.
     * 
     * @param buildMapSlug the build map slug
     * @return the outputs
     */
    
    @Deprecated
    Set<IOutput> getBuildMapOutputsForSlug(String buildMapSlug);

    /**
     * Parser outputs are typed as Object, so callers need the concrete type to use them.
     */
    @Deprecated
    Object getBuildMapParserOutputs(String buildResultBuildURI, String credentialsProvider);
    
    
    /**
     * Get the parser outputs of a build map.
     */
    
    @Deprecated
    Object getBuildMapParserOutputsForSlug(String buildMapSlug);
    

    /**
     * Save the build map represented by the given object.
     * 
     * @param buildMap to be stored
     * @throws TeamRepositoryException
     */
    
    @Deprecated
    void saveBuildMapByObject(IBuildMap buildMap) throws TeamRepositoryException;

    

    /**
     * Delete a build map from the slug.
     */

    @Deprecated    
    void deleteBuildMapFromSlug(String buildMapSlug);
    
    /**
     * Same as deleteBuildMapFromSlug, but declared to throw Exception.
     */
    @Deprecated    
    void deleteBuildMapFromSlugThrowingException(String buildMapSlug) throws Exception;

    void deleteBuildMapFromSlugWithHistory(String buildMapSlug);

    String getBuildMapRevision(String buildMapSlug);

    @Deprecated    
    String getBuildMapRevisionParameters(String repositoryURI, String buildResultURI);

    @Deprecated    
    String runSelectJFSQuery(String query);
        
        /**
         * Query and bindings are passed as strings. Unlike the deprecated query methods, this one
         * declares TeamRepositoryException.
         */
        String runSelectQueryThrowingException(String queryString, String bindingsJson, int dialectJson) throws TeamRepositoryException;
        

        /** Save a changed files resource.
         * @param slug referencing the promotion.
         * @param changedFilesJson changed files resource in JSON format. */
        
        String[] saveChangedFilesResource(String slug, String changedFilesJson);
        
        /** Delete a changed files resource. */
        
        void deleteChangedFilesResource(String slug);
        
        /** Delete a personal build map.
         * @param slug of the personal build map. */
        
        void deleteTeamzPersonalBuildMap(String userId, String slug);
        
        /**
         * Returns whether the old storage area is still present.
         */
        boolean oldStorageAreaExists() throws TeamRepositoryException;
        
        @Deprecated
	IQueryResults runQuery(String query, String buildMapSlug);
        
        /**
         * The int parameter named throwException is kept as given. Only runQueryThrowingException
         * below also declares TeamRepositoryException.
         */
        @Deprecated
	IQueryResults runQuery2(String query, String buldMapSlug, int throwException);
        
        IQueryResults runQueryThrowingException(String query, String buldMapSlug, int throwException) throws TeamRepositoryException;

	/**
	 * Deletes the storage area with the given name.
	 */
	void deleteStorageArea(String storageAreaName) throws TeamRepositoryException;
	
	/**
	 * @param storageAreaName
	 * @param level
	 * @throws TeamRepositoryException
	 */

	void updateStorageAreaIndexing(String storageAreaName, int level) throws TeamRepositoryException;


	void deleteMissingMainBuildMapResources() throws TeamRepositoryException;

    /**
     * Build files used as inputs, selected by user properties and a file filter.
     */
    @Deprecated
    Collection<IBuildFile> getBuildMapInputsForFiles(String[] userProperties, String fileFilter) throws TeamRepositoryException;
    

    @Deprecated
    Collection<IBuildFile> getBuildMapOutputsForFiles(String[] userProperties, String fileFilter) throws TeamRepositoryException;
    

    /**
     * The boolean parameter keeps its name as given. The outputs variant takes a file filter
     * instead of a project.
     */
    @Deprecated
    Collection<IBuildFile> getBuildMapInputsForComponents(String[] userProperties, String project, boolean b) throws TeamRepositoryException;
    

    @Deprecated
    Collection<IBuildFile> getBuildMapOutputsForComponents(String[] userProperties, String fileFilter) throws TeamRepositoryException;
    
    /**
     * Returns the build map as an IBuildMap object instead of its XML form.
     */
    IBuildMap getUnserializedBuildMap(String buildType, String credentialsProvider);
    
    /**
     * Same as getUnserializedBuildMap, but the map is looked up by slug.
     */
    IBuildMap getUnserializedBuildMapForSlug(String slugBuildResultItem);

}
