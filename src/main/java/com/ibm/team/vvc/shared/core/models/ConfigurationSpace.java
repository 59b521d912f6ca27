/*
 * Models a configuration space: dimensions, subspaces, components, a dependency resource, title,
 * description and a visibility level. The nested Visibility enum maps between its constants and
 * persisted strings, and falls back to Public. initializeFrom copies the state of another space
 * into this instance, including fields inherited from AbstractModel. String constants name the
 * fronting services and query parameters.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationSpace extends AbstractModel {
	
	/**
	 * Each constant carries the string that toString returns, so Project gives "PROJECT_HIERARCHY"
	 * rather than its name.
	 */
	public static enum Visibility {
		
		Public("PUBLIC"),
		Project("PROJECT_HIERARCHY"),
		Admin("ADMIN");
		
		private String type;
		
		private Visibility(String type) {
			this.type = type;
		}
		
		public String toString() {
			return type;
		}
		
		/**
		 * Reverses toString and is case-sensitive: "ADMIN" gives Admin, while "admin" or any other
		 * string gives Public. Calling equals on the constant's string means a null argument also
		 * falls through to Public instead of throwing.
		 */
		public static Visibility get(String type) {
			if (Project.type.equals(type)) {
				return Project;
			} else if (Admin.type.equals(type)) {
				return Admin;
			} else {
				return Public;
			}
		}
		
	};
	
	@FrontingName
	public static final String FRONTING_NAME = "spaces";
	public static final String FRONTING_QUERY_SERVICE = "query";
	public static final String FRONTING_ALL_SPACES_SERVICE = "allspaces";
	public static final String FRONTING_SPACE_CONTEXT = "spaceContext";
	public static final String FRONTING_UPDATE_SPACE_NAME = "updateSpaceName";
	public static final String FRONTING_QUERY_SERVICE_CONTEXT_PARAM = "context";
	public static final String FRONTING_QUERY_SERVICE_CONFIGURATION_RESOURCE_PARAM = "configurationUri";
	
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#ConfigurationSpace";
		
	@RdfPersistentUriCollection("http://galbenia.net/ns/vvc#dimension")
	private List<String> dimensions = new ArrayList<String>();
	
	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc#subspace", contentType=Subspace.class)
	private List<Subspace> subspaces = new ArrayList<Subspace>();

	@RdfPersistentUriCollection("http://open-services.net/ns/config#component")
	private List<String> component = new ArrayList<String>();
	
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#dependencyResource")
	private String dependencyResource;
	
	@Slug
	@RdfPersistent(value="http://purl.org/dc/terms/title")
	private String title;
	
	@RdfPersistent(value="http://purl.org/dc/terms/description")
	private String description;
	
	/**
	 * Has no RDF annotation and is null until setVisibility or initializeFrom sets it.
	 * getVisiblity then returns null.
	 */
	private Visibility visibility;
	
	/** ID of the global space. */
	public static final String GLOBAL_SPACE_ID = "GlobalSpace";

	
	
	public Visibility getVisiblity() {
		return visibility;
	}
	
	public void setVisibility(Visibility v) {
		this.visibility = v;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}



	public List<String> getDimensions() {
		return dimensions;
	}

	
	public void setDimensions(List<String> dimensions) {
		this.dimensions = dimensions;
	}

	
	public List<Subspace> getSubspaces() {
		return subspaces;
	}

	public void setSubspaces(List<Subspace> subspaces) {
		this.subspaces = subspaces;
	}

	public String getDependencyResource() {
		return dependencyResource;
	}

	public void setDependencyResource(String dependencyResource) {
		this.dependencyResource = dependencyResource;
	}

	public List<String> getComponent() {
		return component;
	}
	
    public void setComponent(List<String> component) {
        this.component = component;
    }
	
	/**
	 * Copies state from the given space.
	 * 
	 * @param other
	 */
	public void initializeFrom(ConfigurationSpace other) {
	    
        this.title = other.title;
        this.description = other.description;
        this.visibility = other.visibility;
                	    
	    // Clears and refills the existing dimension and subspace lists instead of assigning
	    // other's, so this keeps its own list objects. The Subspace elements are the same
	    // references as in other.
	    this.dimensions.clear();
	    this.dimensions.addAll(other.dimensions);
	    
        this.subspaces.clear();
        this.subspaces.addAll(other.subspaces);
        this.dependencyResource = other.dependencyResource;
        
        // Copies inherited AbstractModel state as plain references, so headersForRequest and
        // securityContext are shared with other afterwards.
        this.uri = other.uri;
        this.eTag = other.eTag;
        this.headersForRequest = other.headersForRequest;
        this.modified = other.modified;
        this.securityContext = other.securityContext;
        this.component.addAll(other.component);
	}

}
