package com.ibm.rdm.fronting.server.common.history;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the history subsystem.
 * Represents the neighbor artifacts of an artifact, keyed by neighbor url,
 * and converts them to and from an RRM model.
 */
public class Neighbors implements Cloneable, Serializable {
	
	private static final long serialVersionUID = -534465448407620216L;


	public static final int CURRENT_NEIGHBOR_RESOURCE_VERSION = 2;
	
	/** The url of the artifact whose neighbors these are. */
	private String url;
	/** Neighbors keyed by their url. */
	private Map<String, Neighbor> neighborsMap;
	/**
	 * Stays false unless set, including when fromModel finds no legacyChangeLogsProcessed
	 * statement.
	 */
	private boolean legacyChangeLogsProcessed;
	/**
	 * Starts at 1, not at CURRENT_NEIGHBOR_RESOURCE_VERSION. fromModel leaves it at 1 when the
	 * model has no neighborsResourceVersion statement.
	 */
	private int neighborsModelVersion = 1;
	
	public Neighbors(String neighborsUrl) {
		this.url = neighborsUrl;
		this.neighborsMap = new HashMap<String, Neighbor>();
	}

	
	/**
	 * @param neighborsUrl This should be a /neighbors/ url
	 * @param neighbors A list of /resources/ neighbor urls
	 */
	public Neighbors(String neighborsUrl, Collection<String> neighbors) {
		this.url = neighborsUrl;
		Map<String, Neighbor> tempList = new HashMap<String, Neighbor>();
		
		if (neighbors!=null) {
			for (String s : neighbors) {
				// The map is keyed by url, so a url listed twice yields one entry.
				Neighbor tempNeighbor = new Neighbor(s, url);
				tempList.put(s, tempNeighbor);
			}
		}
		
		this.neighborsMap = tempList;
	}
	
	/**
	 * @param neighborsUrl This should be a /neighbors/ url
	 * @param neighbors Neighbors keyed by their /resources/ url
	 */
	public Neighbors(String neighborsUrl, Map<String, Neighbor> neighbors) {
		this.url = neighborsUrl;
		
		// The caller's map is stored as given, not copied. A null map is replaced only on the
		// first add or addNeighbors.
		this.neighborsMap = neighbors;
	}
	
	// Get RRM model
	public Model getModel() {
		// Every call builds a fresh model, so later changes to this object are not reflected in
		// it.
		Model model = RRMRequirements.initialiseRRMModel();

		populateModel(model, this);
		return model;
	}
	
	/**
	 * Converts a base *resources* url into a neighbor artifact url
	 * Does a simple string replace of "/resources/" with "/neighbors/"
	 */
	public static String resourcesToNeighborsUrl(String resourcesUrl) {
		if (resourcesUrl==null) return null;
		
		// replaceFirst takes a regex, but this pattern has no special characters. Only the first
		// occurrence changes: "/rm/resources/A1" becomes "/rm/neighbors/A1". A url without it is
		// returned unchanged.
		return resourcesUrl.replaceFirst("/resources/", "/neighbors/");
	}

	/**
	 * Converts a base *neighbors* url into a resource artifact url
	 * Does a simple string replace of "/neighbors/" with "/resources/"
	 */
	public static String neighborsToResourcesUrl(String neighborsUrl) {
		if (neighborsUrl==null) return null;
		
		return neighborsUrl.replaceFirst("/neighbors/", "/resources/");
	}

	/**
	 * Parses a Neighbor model tree into a Neighbors object
	 * @param model
	 * @param url This should be a /neighbors/ url
	 * @return The neighbors found in the model.
	 */
	public static Neighbors fromModel(Model model, String url) {
		//We could be passed a URL with params on it, such as a preview url, or a page url.
		//It simplifies if we strip out the param portion.	
		
		String baseArtifactUri = url;
		// url must not be null. A '?' at index 0 is not stripped; otherwise
		// "/rm/neighbors/A1?page=2" becomes "/rm/resources/A1" after the conversion below.
		int queryPart = url.indexOf('?');
		if (queryPart>0) {
			baseArtifactUri = baseArtifactUri.substring(0, queryPart);
		}
		
		// The returned object therefore holds a /resources/ url, not a /neighbors/ one.
		baseArtifactUri = neighborsToResourcesUrl(baseArtifactUri);
		
		Set<Neighbor> neighbors = new HashSet<Neighbor>();
		
		Neighbors n = new Neighbors(baseArtifactUri);
		
		// Matches hasNeighbor statements on any subject, not only the one for url.
		StmtIterator statementIter = model.listStatements(null, RRMHistory.hasNeighborProperty, (RDFNode)null);
	
		while (statementIter.hasNext()) {
			Statement statement = (Statement) statementIter.next();
			String boundArtifactUrl = null;
			
			// asResource throws if the object is a literal.
			Resource neighbor = statement.getObject().asResource();
			
			//We are looking for a wrapper resource (rrm module) with a boundArtifact property.
			if (neighbor.hasProperty(RRMModules.boundArtifact)) {
				// If several boundArtifact values exist, only one of them is taken.
				boundArtifactUrl = neighbor.getProperty(RRMModules.boundArtifact).getObject().asResource().getURI();
			}
			
			String neighborUri = neighbor.getURI(); 
			// Blank-node neighbors have no URI and are dropped.
			if (neighborUri!=null) {
				//The bound artifact may be null here.
				neighbors.add(new Neighbor(neighborUri, boundArtifactUrl, baseArtifactUri));
			}
		}
		
		if (neighbors.size()>0) {
			n.addNeighbors(neighbors);
		}
		
		/**
		 * Check for not null since we do not want to throw an NPE in case this property is missing 
		 */
		
		statementIter = model.listStatements(null, RRMHistory.legacyChangeLogsProcessedProperty, (RDFNode)null);
		
		// Only the first matching statement is read, and its literal must be readable as a
		// boolean.
		if (statementIter.hasNext()){
			Statement statement = (Statement) statementIter.next();
			if (null != statement) {
				boolean legacyChangeLogsProcessed = statement.getBoolean();
				n.setLegacyChangeLogsProcessed(legacyChangeLogsProcessed);
			}
		}

		/**
		 * Check for not null since we do not want to throw an NPE in case this property is missing
		 */
		statementIter = model.listStatements(null, RRMHistory.neighborsResourceVersionProperty, (RDFNode)null);
		
		if (statementIter.hasNext()){
			Statement statement = (Statement) statementIter.next();
			if (null != statement) {
				int neighborsVersion = statement.getInt();
				n.setNeighborsModelVersion(neighborsVersion);
			}
		}
		return n;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public Collection<Neighbor> getNeighbors() {
		// This is a view of the map, so later adds show through it.
		return this.neighborsMap.values();
	}



	public void addNeighbors(Collection<Neighbor> neighbors) {
		if (this.neighborsMap==null) {
			this.neighborsMap = new HashMap<String, Neighbor>();
		}
		
		for (Neighbor thisNeighbor: neighbors){
			// Keyed by the neighbor's url, so a later neighbor with the same url replaces the
			// earlier one.
			this.neighborsMap.put(thisNeighbor.getUrl(), thisNeighbor);
		}
	
	}
		
	public void add(Neighbor neighbors) {
		if (this.neighborsMap==null) {
			this.neighborsMap = new HashMap<String, Neighbor>();
		}
			this.neighborsMap.put(neighbors.getUrl(), neighbors);
	}

	public boolean isLegacyChangeLogsProcessed() {
		return legacyChangeLogsProcessed;
	}
	
	public void setLegacyChangeLogsProcessed(boolean setLegacyChangeLogsProcessed){
		this.legacyChangeLogsProcessed = setLegacyChangeLogsProcessed;
	}

	
	/**
	 * Adds a Neighbors artifact model to this model 
	 * @param model
	 * @param neighbor
	 */
	protected static void populateModel(Model model, Neighbors neighbor) {
		// A /neighbors/ url becomes /resources/, matching what fromModel stores, so a model round
		// trip keeps the same subject.
		Resource r = model.createResource(toArtifactUrl(neighbor.getUrl()));
		r.addProperty(RDF.type, RRMHistory.neighborsType);
		
		// Returning nulls, Need to check before adding to model
		if (neighbor.getNeighbors() != null) {
			for (Neighbor n : neighbor.getNeighbors()) {
				Resource neighbourResource = model.getResource(n.getUrl());
				if (n.getBoundArtifact() != null) {
					neighbourResource.addProperty(RRMModules.boundArtifact, model.getResource(n.getBoundArtifact()));
				}
				
				r.addProperty(RRMHistory.hasNeighborProperty, neighbourResource);
			}
		}
		
		boolean isLegacyChangeLogsProcessed = neighbor.isLegacyChangeLogsProcessed();
		
		// Typed as xsd:boolean here and xsd:integer below, so fromModel's getBoolean and getInt
		// can read them back.
		r.addProperty(RRMHistory.legacyChangeLogsProcessedProperty, String.valueOf(isLegacyChangeLogsProcessed), XSDDatatype.XSDboolean);

		int neighborsVersion = neighbor.getNeighborsModelVersion();
		r.addProperty(RRMHistory.neighborsResourceVersionProperty, String.valueOf(neighborsVersion), XSDDatatype.XSDinteger);
	}

	private static String toArtifactUrl(String neighborUrl) {
		if (neighborUrl==null) return null;
		String artifactUrl = neighborsToResourcesUrl(neighborUrl);
		return artifactUrl;
	}


	public int getNeighborsModelVersion() {
		return neighborsModelVersion;
	}


	/**
	 * Returns this so calls can be chained.
	 */
	public Neighbors setNeighborsModelVersion(int version) {
		this.neighborsModelVersion = version;
		return this;
	}
	
}
