package com.ibm.team.enterprise.internal.teamz.buildmap.common;

import com.ibm.team.enterprise.common.common.IEnterpriseService;

import java.util.Set;

/**
 * Repository operations on build maps. A map is addressed either by build definition and result
 * UUIDs or by slug, and maps are passed in and out as XML strings.
 */
public interface IBuildMapService extends IEnterpriseService {

    /**
     * Retrieve a buildmap and return its Xml representation
     * 
     * @param buildDefinition
     * @param resultId
     * @return String Xml representation
     */
    String getBuildMap(String buildDefinition, String resultId);

    /**
     * Check whether buildmap exists
     * 
     * @param buildDefinition
     * @param resultId
     * @return boolean
     */
    boolean exists(String buildDefinition, String resultId);

    /**
     * @param slug
     */
    String getBuildMapForSlug(String slug);

    /**
     * Retrieve a buildmap and return a Set<IInput> of its inputs
     * 
     * @return the Set of Inputs
     */
    Set<IInput> getBuildMapInputs(String buildDefinition, String resultId);

    /**
     * Retrieve a buildmap and return a Set<IInput> of its inputs
     * 
     * @return the Set of Inputs
     */
    Set<IInput> getBuildMapInputsForSlug(String slug);

    /**
     * Retrieve a buildmap and return a Set<IOutput> of its outputs
     * 
     * @return the Set of IOutputs
     */
    Set<IOutput> getBuildMapOutputs(String buildDefinition, String resultId);

    /**
     * Retrieve a buildmap and return a Set<IOutput> of its outputs
     * 
     * @return the Set of IOutputs
     */
    Set<IOutput> getBuildMapOutputsForSlug(String slug);

    /**
     * Retrieve a buildmap and return its parser's outputs
     * 
     * @param buildDefinition
     * @param resultId
     * @return parser outputs
     */
    Object getBuildMapParserOutputs(String buildDefinition, String resultId);

    /**
     * Retrieve a buildmap and return its parser's outputs
     * 
     * @param slug
     * @return parser outputs
     */
    Object getBuildMapParserOutputsForSlug(String slug);

    /**
     * Saves a buildmap into the repository.
     * 
     * @param xmlBuildMap
     *            String representation of buildmap Xml that will be stored into the repository
     * @return String slug
     */
    String saveBuildMap(String xmlBuildMap);

    /**
     * Deletes all build maps for a given build definition uuid and build result uuid from the repository.
     * 
     * @param buildDefinitionUuid
     * @param buildResultUuid
     */
    void deleteBuildMap(String buildDefinitionUuid, String buildResultUuid);

    /**
     * Delete all build maps for a given slug from the repository.
     * 
     * @param slug
     */
    void deleteBuildMapFromSlug(String slug);

    /**
     * Delete all BuildMaps from the repository that correspond to the given slug.
     * 
     * If error occurs the exception is not caught and the method will exit with error.
     * 
     * @param slug
     */
    void deleteBuildMapFromSlugThrowingException(String slug) throws Exception;

    String getBuildMapRevision(String buildDefinitionUuid);

    /*
     * Get read only revision based on set query parameters. More specifically the parameters will be stored as an XML to perform this lookup.
     */
    public String getBuildMapRevisionParameters(String buildDefinitionUuid, String queryParametersXML);

    /*
     * Return the results of a select query.
     */
    public String runSelectQuery(String missingInputsQueryUri, String datalogQueryParametersXML);

    /*
     * Return the results of a select query.
     */
    public String runSelectQueryWithSyntax(String missingInputsQueryUri, String datalogQueryParametersXML, String queryParametersXML);

    public String saveChangedFilesResource(String containerSlug, String xmlChangedFiles);

    public void deleteChangedFilesResource(String containerUri);

    /**
     * Unlike getBuildMapForSlug, this returns the map as an IBuildMap object rather than as its
     * XML text.
     */
    public IBuildMap getUnserializedBuildMapForSlug(String slug);

    /**
     * Declared to throw any Exception, so every caller must handle a checked failure.
     */
    public void createIndexingRules() throws Exception;

}
