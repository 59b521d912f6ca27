package com.ibm.team.repository.service.vvc;

import java.util.List;
import java.util.Map;

/**
 * Both overloads resolve against the tree anchored at virtualObjectKey. Callers must treat a null
 * result the same as an empty one, and must not expect every input to appear in the output.
 */
public interface IVVCURIMapping {

    /**
     * Take a map of URI's where the key is the concept's (eg Artifact or Workitem)
     * complete URI and the values are the virtualized URI's for that particular 
     * object and map it to a map where the key is still the complete URI 
     * for the concept and the values hold the version of the object.
     * 
     * The incoming map's key is always the Concept's URI. The map's value may be the concept's URI or 
     * the virtualized URI for the concept. However the return map always uses the 
     * Concept's URI for the key.  
     * 
     * @param virtualObjectKey - the virtualObjectKey which is the anchor to the top of the VVC tree
     * @param conceptsToVirtualizeURIs - map of objects whos version need to be resolved 
     * @return a map of concept uri's to the version uri's based on the virtualObjectKey.  If the object contained
     *         in the incoming map cannot be found to proper version uri with in the context defined by the 
     *         virtualObjectKey then it will not be inclued in the return map. A null or empty map will 
     *         be returned if no matching objects are returned based on the virtualObjectKey
     */
    public Map<String/* objectURI */, IVVCConfigurationCacheService.VersionAndStorage> getConceptAndVersionURIs(String virtualObjectKey,Map<String, String> conceptsToVirtualizeURIs);

    /**
     * Used to match concepts URIs to the version uri's based on the virtualObjectKey. 
     * 
     * @param virtualObjectKey - the virtualObjectKey which is the anchor to the top of the VVC tree
     * @param versionURIOrObjectURIs - a list of objects (eg workitem, artifact) whos version need to be resolved 
     * @return a map of concept uri's to the version uri's based on the virtualObjectKey.  If the object contained
     *         in the incoming list cannot be found to proper version uri with in the context defined by the 
     *         virtualObjectKey then it will not be inclued in the return map. A null or empty map will 
     *         be returned if no matching objects are returned based on the virtualObjectKey
     */
    public Map<String, IVVCConfigurationCacheService.VersionAndStorage> getConceptAndVersionURIs(String virtualObjectKey,List<String> versionURIOrObjectURIs);
    
}
