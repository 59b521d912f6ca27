/*
 * Serves a dynamic JavaScript module that publishes, for each project area, the type URIs of
 * eleven well-known system attributes. The module is marked dynamic, and getState hashes the
 * current list of project area URIs. It moves lastModified to the current time only when that hash
 * differs from the stored one. write reads the project list again, fetches every project's
 * well-known type map from WellKnownTypeUrisCache and builds a JSON object keyed by project URI.
 * It emits Dojo code that stores this object under com.ibm.rdm.web.systemAttributes, and projects
 * whose data fails to build are logged and left out.
 */
package com.ibm.rdm.web.bundles;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.services.types.internal.WellKnownTypeUrisCache;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.galbenia.ajax.model.JavaScriptResource;
import net.galbenia.ajax.model.RenderContext;
import net.galbenia.ajax.model.Resource;
import net.galbenia.ajax.model.ResourceProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.openjena.atlas.json.JsonObject;

public class SystemAttributesProvider extends ResourceProvider {
    /**
     * The only id provide accepts; write also emits it in the dojo.provide call.
     */
    private static final String DYNAMIC_MODULUE_ID = "com.ibm.rdm.web.bundles.SystemAttributes"; //$NON-NLS-1$

    private static final Log LOG = LogFactory.getLog(SystemAttributesProvider.class);

    @Override
    public Resource provide(String moduleId) {
        // Any other id, null included, is logged and then rejected with a RuntimeException.
        if (!DYNAMIC_MODULUE_ID.equals(moduleId)) {
            LOG.error("Attempt to create unknown dynamic module:" + DYNAMIC_MODULUE_ID); //$NON-NLS-1$
            throw new RuntimeException("Attempt to create unknown dynamic module:" + DYNAMIC_MODULUE_ID); //$NON-NLS-1$
        }
        return new SystemAttributesModule();
    }

    private static class SystemAttributesModule extends Resource {

		/**
		 * Shared between concurrent requests through volatile fields; both start at 0.
		 */
		volatile long lastModified;
		/**
		 * Hash of the project URI list as of the last detected change. Because List.hashCode of an
		 * empty list is 1, even a first request with no projects differs from the initial 0 and
		 * sets lastModified.
		 */
		volatile int hashCode;
		
		/**
		 * Each key is a namespace URL plus a local name. It serves both as the lookup key into a
		 * project's well-known map and as the property name in the JSON that write emits.
		 */
		static final String TITLE_WELL_KNOWN_URI = XmlNamespaces.DcTerms.getURL() + "title";
		static final String DESCRIPTION_WELL_KNOWN_URI = XmlNamespaces.DcTerms.getURL() + "description";
		static final String MODIFIED_ON_WELL_KNOWN_URI = XmlNamespaces.DcTerms.getURL() + "modified";
		static final String CREATED_ON_WELL_KNOWN_URI = XmlNamespaces.DcTerms.getURL() + "created";
		static final String ARTIFACT_FORMAT_WELL_KNOWN_URI = XmlNamespaces.RRS30Types.getURL() + "ArtifactFormat";
		static final String ARTIFACT_FORMATS_WELL_KNOWN_URI = XmlNamespaces.RRS30Types.getURL() + "ArtifactFormats";    
		static final String ALTERNATE_SPELLING_WELL_KNOWN_URI = XmlNamespaces.RRS30Types.getURL() + "AlternateSpelling";
		static final String IDENTIFIER_WELL_KNOWN_URI = XmlNamespaces.DcTerms.getURL() + "identifier";
		static final String PRIMARY_TEXT_WELL_KNOWN_URI = XmlNamespaces.RRS30Types.getURL() + "PrimaryText";
		static final String CREATOR_WELL_KNOWN_URI = XmlNamespaces.DcTerms.getURL() + "creator";
		static final String CONTRIBUTOR_WELL_KNOWN_URI = XmlNamespaces.DcTerms.getURL() + "contributor";

		        /**
         * Create a new module
         */
        public SystemAttributesModule() {
            super(JavaScriptResource.TYPE, DYNAMIC_MODULUE_ID);
        }

        @Override
        public void getState(RenderContext context, State state) {
            // For example, if the stored hash is 1 and one project is added, the new hash differs,
            // so lastModified becomes now and the new hash is stored; an identical list on the
            // next request leaves both unchanged.
            int currentHash = checkProjectList();
            // if the list hashcode has changed, update the last modified time
            if(hashCode != currentHash) {
            	// Only changes to the project list move this time; new type URIs within the same
            	// projects leave it as it is.
            	lastModified = System.currentTimeMillis();
            	hashCode = currentHash;            
            }
            state.merge(lastModified);
        }

        @Override
        protected boolean internalIsDynamic(){
        	return true; // get state on each request
        }
        
        /**
         * Check the current list of project areas
         */
        private int checkProjectList(){
        	IProjectAreaService projectAreaService = (IProjectAreaService)Activator.getInstance().getService(IProjectAreaService.class);
        	List<String> allProjects = projectAreaService.getAllProjectAreaURIs();      	
        	// List.hashCode depends on element order as well as content, so the same projects
        	// returned in another order count as a change.
        	return allProjects.hashCode();
        }
        
        @Override
        public void write(Appendable out, RenderContext context) throws IOException {
        	IProjectAreaService projectAreaService = (IProjectAreaService)Activator.getInstance().getService(IProjectAreaService.class);
        	// The list is fetched separately from checkProjectList, so it can differ from the one
        	// hashed in getState if projects change between the two calls.
        	List<String> allProjects = projectAreaService.getAllProjectAreaURIs();
        	
            StringBuilder outputBuilder = new StringBuilder();
            outputBuilder.append("dojo.provide(\"" + DYNAMIC_MODULUE_ID + "\");"); //$NON-NLS-1$
            outputBuilder.append("(function() {\n"); //$NON-NLS-1$
            
            // A single call fetches the maps for all projects; below, each map is looked up by
            // project URI.
            Map<String, Map<String, String>> allWellKnownTypeUris = WellKnownTypeUrisCache.getInstance().getAll(allProjects);
            
             // { <project-uri> : {
             //                      type1: ...
			 //						 type2: ...
			 //  }

            JsonObject projectSystemTypes = new JsonObject();
        	
        	Iterator<String> it = allProjects.iterator();
        	while (it.hasNext()) {
        		String projectUri = it.next();
        		JsonObject wellKnown = new JsonObject();
        		// This is null when the cache has no entry for the project. The first get below
        		// then throws inside the try, and the project is skipped.
        		Map<String, String> wellKnownTypesForProject = allWellKnownTypeUris.get(projectUri);
        		boolean good = false;
    			try {
        			// include well known uris in JS
        			wellKnown.put(ALTERNATE_SPELLING_WELL_KNOWN_URI, wellKnownTypesForProject.get(ALTERNATE_SPELLING_WELL_KNOWN_URI));
    				wellKnown.put(ARTIFACT_FORMAT_WELL_KNOWN_URI, wellKnownTypesForProject.get(ARTIFACT_FORMAT_WELL_KNOWN_URI));
    				wellKnown.put(ARTIFACT_FORMATS_WELL_KNOWN_URI, wellKnownTypesForProject.get(ARTIFACT_FORMATS_WELL_KNOWN_URI));
    				wellKnown.put(CONTRIBUTOR_WELL_KNOWN_URI, wellKnownTypesForProject.get(CONTRIBUTOR_WELL_KNOWN_URI));
    				wellKnown.put(CREATED_ON_WELL_KNOWN_URI, wellKnownTypesForProject.get(CREATED_ON_WELL_KNOWN_URI));
    				wellKnown.put(CREATOR_WELL_KNOWN_URI, wellKnownTypesForProject.get(CREATOR_WELL_KNOWN_URI));
    				wellKnown.put(DESCRIPTION_WELL_KNOWN_URI, wellKnownTypesForProject.get(DESCRIPTION_WELL_KNOWN_URI));
    				wellKnown.put(IDENTIFIER_WELL_KNOWN_URI, wellKnownTypesForProject.get(IDENTIFIER_WELL_KNOWN_URI));
    				wellKnown.put(MODIFIED_ON_WELL_KNOWN_URI, wellKnownTypesForProject.get(MODIFIED_ON_WELL_KNOWN_URI));
    				wellKnown.put(PRIMARY_TEXT_WELL_KNOWN_URI, wellKnownTypesForProject.get(PRIMARY_TEXT_WELL_KNOWN_URI));
    				wellKnown.put(TITLE_WELL_KNOWN_URI, wellKnownTypesForProject.get(TITLE_WELL_KNOWN_URI));
    				
                    // serialize the object here so that a failure is caught for this project
    				LOG.debug(wellKnown);
    				// The result is discarded; serializing here means a bad value fails inside the
    				// try and drops only this project. Otherwise the exception would surface at
    				// projectSystemTypes.toString, outside any catch, and fail the whole write.
    				wellKnown.toString();

    				good = true;
    			} catch (Exception e){
                	// if we fail this time, we'll put nothing down for this project
    				LOG.error("Invalid or incomplete well known type cache encountered for project <" + projectUri + ">",  e);
    			}
    			
    			// Only fully built objects are added, so a failed project has no key at all in the
    			// emitted object.
    			if (good)
    				projectSystemTypes.put(projectUri, wellKnown);
        	}
			            	            
            // Provide constants to the Dojo module system
            outputBuilder.append("dojo.setObject(\"com.ibm.rdm.web.systemAttributes\"," + projectSystemTypes.toString() + ");"); //$NON-NLS-1$
            outputBuilder.append("})();"); //$NON-NLS-1$
            // The whole script is built in memory first, so an exception before this point writes
            // nothing to out.
            out.append(outputBuilder.toString());
        }
    }
}
