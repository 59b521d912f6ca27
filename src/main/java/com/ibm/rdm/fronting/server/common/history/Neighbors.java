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
 * Storage for a set of resources that are neighbours (ie reference each other) to each other.
 *
 * The list of neighbours is not maintained by this object. It will contain them only if the client puts some in.
 *
 */
public class Neighbors implements Cloneable, Serializable {
	private static final long serialVersionUID = -534465448407620216L;

	//resource url for which this object contains neighbours.
	private String url;

	// Versioning for resource format and repair.
	public static final int CURRENT_NEIGHBOR_RESOURCE_VERSION = 2;
	public static final int CURRENT_NEIGHBOR_REPAIR_VERSION = 1;

	private Map<String, Neighbor> neighborsMap;
	//The following variable is used to keep track of whether legacy change logs have been
	//processed for a neighbor.
	private boolean legacyChangeLogsProcessed;
	// Version of the model at the time this resource was created
	private int neighborsModelVersion = CURRENT_NEIGHBOR_RESOURCE_VERSION;
	// The last neighbors repair version applied to this neighbors resource
	private int neighborsRepairVersion = 0;

	/**
	 * Constructor.
	 *
	 * @param neighborsUrl the URL that this object contains the neighbours for. this is required.
	 */
	public Neighbors(String neighborsUrl) {
		url=neighborsUrl;
		neighborsMap= new HashMap<String, Neighbor>();
	}


	public Neighbors(String neighborsUrl, Collection<String> neighbors) {
		url=neighborsUrl;
		Map<String, Neighbor> tempList = new HashMap<String, Neighbor>();
		if(neighbors != null){
		for(String s: neighbors){
			Neighbor tempNeighbor = new Neighbor(s,url);
			tempList.put(s, tempNeighbor);
		}
		}
		neighborsMap=tempList;
	}

	public Neighbors(String neighborsUrl, Map<String, Neighbor> neighbors) {
		url=neighborsUrl;
		neighborsMap= neighbors;
	}


	/**
	 * Get the Model
	 * @return the model populated with this object
	 */
	public Model getModel() {
		Model model = RRMRequirements.initialiseRRMModel();
		populateModel(model,this);
		return model;
	}



	/**
	 * Converts url from our internal resources representation to the neighbors representation.
	 * If you don't have an internal resources url, you probably shouldn't be calling this
	 * @param resourcesUrl
	 * @return the neighbors url
	 */
    public static String resourcesToNeighborsUrl(String resourcesUrl) {
        if (resourcesUrl==null) return null;
        return resourcesUrl.replaceFirst("/resources/", "/neighbors/");
    }

    /**
     * Converts url from the neighbors representation to our internal resources representation.
     * @param neighborsUrl
     * @return the resources url
     */
    public static String neighborsToResourcesUrl(String neighborsUrl) {
        if (neighborsUrl==null) return null;
        return neighborsUrl.replaceFirst("/neighbors/", "/resources/");
    }



	/**
	 * Build a Neighbours object from the given RRM model
	 *
	 * @param model
	 * @param url
	 * @return the Neighbors object
	 */
	public static Neighbors fromModel(Model model,String url) {
        //Turn the neighbors url into the url of the artifact.

        //In case the url contains a query parameter, just get the base part of the url
        String baseArtifactUri=url;
        int queryPart = url.indexOf('?');
        if (queryPart>0)
                baseArtifactUri= baseArtifactUri.substring(0, queryPart);
        baseArtifactUri= neighborsToResourcesUrl(baseArtifactUri);

		Set<Neighbor> neighbors= new HashSet<Neighbor>();
		Neighbors n= new Neighbors(baseArtifactUri);
		for (StmtIterator statementIter= model.listStatements(null, RRMHistory.hasNeighborProperty, (RDFNode)null);statementIter.hasNext();) {
			Statement statement = statementIter.next();
			// fetching of the 'bound artifact' associated with the neighbour statement.
			String boundArtifactUrl=null;
			Resource neighbor = statement.getObject().asResource();
			if(neighbor.hasProperty(RRMModules.boundArtifact)){
				boundArtifactUrl = neighbor.getProperty(RRMModules.boundArtifact).getObject().asResource().getURI();
			}
			String neighborUri=neighbor.getURI();
			if (neighborUri!=null)
				neighbors.add(new Neighbor(neighborUri, boundArtifactUrl,baseArtifactUri));
		}
		if (neighbors.size()>0)
			n.addNeighbors(neighbors);

		//Fetch the legacyChangeLogsProcessedProperty from RDF.
		StmtIterator statementIter1= model.listStatements(null, RRMHistory.legacyChangeLogsProcessedProperty, (RDFNode)null);
		if (statementIter1.hasNext()) {
			//Get the boolean from the model and then set it in the Neighbors object.
			Statement statement = statementIter1.next();
			if(statement!=null){
				boolean legacyChangeLogsProcessed=statement.getBoolean();
				n.setLegacyChangeLogsProcessed(legacyChangeLogsProcessed);
			}
		}

		// Fetch resource versioning from RDF.
		statementIter1= model.listStatements(null, RRMHistory.neighborsResourceVersionProperty, (RDFNode)null);
		if (statementIter1.hasNext()) {
			//Get the int from the model and then set it in the Neighbors object.
			Statement statement = statementIter1.next();
			if(statement!=null){
				int neighborsResourceVersion=statement.getInt();
				n.setNeighborsModelVersion(neighborsResourceVersion);
			}
		}
		statementIter1= model.listStatements(null, RRMHistory.neighborsRepairVersionProperty, (RDFNode)null);
		if (statementIter1.hasNext()) {
			//Get the int from the model and then set it in the Neighbors object.
			Statement statement = statementIter1.next();
			if(statement!=null){
				int neighborsRepairVersion=statement.getInt();
				n.setNeighborsRepairVersion(neighborsRepairVersion);
			}
		}
		return n;
	}

	/**
	 *
	 * @return the url
	 */
	public String getUrl() {
		return  url;
	}

	/**
	 * Gets the neighbours
	 * @return the neighbours
	 */
	public Collection<Neighbor> getNeighbors() {
		return neighborsMap.values();
	}

	/**
	 * gets the neighbours Map.
	 * @return the neighbours map
	 */
	public Map<String, Neighbor> getNeighborsMap() {
		return neighborsMap;
	}

	/**
	 * Add some neighbours to this list
	 * @param neighbors
	 */
	public void addNeighbors(Collection<Neighbor> neighbors) {
		if(neighborsMap==null){
			neighborsMap= new HashMap<String, Neighbor>();
		}
		for(Neighbor thisNeighbor : neighbors){
			neighborsMap.put(thisNeighbor.getUrl(), thisNeighbor);
		}
	}

	public void removeNeighbors(Collection<Neighbor> neighbors) {
		if(neighborsMap==null){
			neighborsMap= new HashMap<String, Neighbor>();
			return;
		}
		for(Neighbor thisNeighbor : neighbors){
			neighborsMap.remove(thisNeighbor.getUrl());
		}
	}

	/**
	 * Add a neighbors to this list.
	 * @param neighbors
	 */
	public void add(Neighbor neighbors) {
		if(neighborsMap==null){
			neighborsMap= new HashMap<String, Neighbor>();
		}
			neighborsMap.put(neighbors.getUrl(), neighbors);

	}

	/**
	 * Gets whether or not Legacy Change Logs have been processed.
	 * @return whether legacy change logs have been processed
	 */
	public boolean isLegacyChangeLogsProcessed(){
		return legacyChangeLogsProcessed;
	}

	/**
	 *Sets whether or not Legacy Change Logs have been processed.
	 * @param setLegacyChangeLogsProcessed
	 */
	public void setLegacyChangeLogsProcessed(boolean setLegacyChangeLogsProcessed){
		this.legacyChangeLogsProcessed = setLegacyChangeLogsProcessed;
	}

	/**
	 * Write out the neighbours based on the given URL.
	 * @param model
	 * @param neighbor
	 */
	protected static void populateModel(Model model, Neighbors neighbor) {
		// convert the neighbours url to the artifact url before putting into RDF.
		Resource resource = model.createResource(toArtifactUrl(neighbor.getUrl()));

		resource.addProperty(RDF.type, RRMHistory.neighborsType);
		// only add nodes to the neighbourhood set if there are any...
		if(neighbor.getNeighbors() != null){
			for(Neighbor n: neighbor.getNeighbors()){
				Resource neighborResource= model.getResource(n.getUrl());
				// the neighbour node captures the URI of the 'bound artifact' associated with the neighbor.
				if(n.getBoundArtifact() != null)
					neighborResource.addProperty(RRMModules.boundArtifact, model.getResource(n.getBoundArtifact()));
				resource.addProperty(RRMHistory.hasNeighborProperty, neighborResource);
			}
		}
		boolean isLegacyChangeLogsProcessed= neighbor.isLegacyChangeLogsProcessed();
		resource.addProperty(RRMHistory.legacyChangeLogsProcessedProperty, String.valueOf(isLegacyChangeLogsProcessed), XSDDatatype.XSDboolean);

		// Add versioning to the Neighbors resource
		int neighborsVersion = neighbor.getNeighborsModelVersion();
		resource.addProperty(RRMHistory.neighborsResourceVersionProperty, String.valueOf(neighborsVersion),
				XSDDatatype.XSDinteger);
		int neighborsRepairVersion = neighbor.getNeighborsRepairVersion();
		resource.addProperty(RRMHistory.neighborsRepairVersionProperty, String.valueOf(neighborsRepairVersion),
				XSDDatatype.XSDinteger);

	}

    /**
     * Converts url from our neighbors representation to the resources representation.
     * Or just returns the proper URL if it has already been given to us.
     * @param neighborUrl url that is either a neighbors url or a URL that should be a proper resource URL, in which case
     * it is just returned
     * @return the resources url
     */
    private static String toArtifactUrl(String neighborUrl) {
        if (neighborUrl==null) return null;
        String artifactUrl=neighborsToResourcesUrl(neighborUrl);
        return artifactUrl;
    }

    /**
     * Get the version of the model this neighboring relationship resource was using when it was created or last updated by repair.
     * @return The version constant of the neighbour model that was used.
     */
    public int getNeighborsModelVersion() {
        return neighborsModelVersion;
    }
    /**
     * Set the version of the model this neighboring relationship resource was using when it was created or last updated by repair.
     * @param version The value of the version constant of the model used to create this neighbor resource or the returned by the model repairer.
     * @return The updated neighbors resource object.
     */
    public Neighbors setNeighborsModelVersion(int version) {
        neighborsModelVersion = version;
        return this;
    }
    /**
     * Get the last version of the neighbor repair logic this neighbors resource has been updated with.
     * @return The version constant of the neighbour repair logic that was used.
     */
    public int getNeighborsRepairVersion() {
        return neighborsRepairVersion;
    }
    /**
     * Set the last version of the repair logic used on this neighboring relationship resource.
     *
     * @param version The value of the repair version used on this neighbor resource.
     * @return The updated neighbors resource object.
     */
    public Neighbors setNeighborsRepairVersion(int version) {
        neighborsRepairVersion = version;
        return this;
    }

}
