/*
 * Holds one stream's component directory URLs and indexed fragment URLs in memory, loading them
 * from a Turtle RDF resource when the object is built and writing them back as Turtle on request.
 * The constructor calls loadStreamResource, which parses the stored resource with Jena and fills
 * two maps through the same put methods callers use. The put and delete methods edit those maps
 * and set a dirty flag. storeToJFS writes only when that flag is set: it serializes the maps
 * through convertToRDF, getJenaModel and getDCReferences, then creates the resource if loading
 * found none and updates it otherwise.
 */
package com.ibm.team.enterprise.internal.metadata.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.internal.metadata.collection.utils.ResourceSelector;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Represents the SCD stream resource in JFS.</p>
 *
 */
public class StreamDirectory {

	/**
	 * Stream UUID; it is the object of the streamId statement and is part of the resource slug.
	 */
	private String fStreamId;
	private ResourceUtil fResourceUtil;
	/**
	 * Slug that names the stored resource, built as "_itemId=" plus the stream id; load, store,
	 * delete and getRawSCD all look the resource up by it.
	 */
	private String fStreamResourceSlug;
	/**
	 * Set only by loadStreamResource when no stored resource exists; storeToJFS then creates the
	 * resource instead of updating it.
	 */
	private boolean fNeedToCreateStreamResource;
	/**
	 * Dirty flag set by every put and delete method and cleared at the end of loading; storeToJFS
	 * writes nothing while it is false.
	 */
	private boolean fHasStreamResourceChanged;
	public static String REFERENCES = "references";
	public static String FRAGMENT_PROP_NAME = "fragment";
	public static String DIRECTORY_PROP_NAME = "directory";
	public static String BUILD_DEFINITION_PROP_NAME = "buildDefinitionId";
	public static String BUILD_RESULT_PROP_NAME = "buildResultId";
	public static String PROPERTY_STREAM_ID = "streamId";
		
	public static Log logger = LogFactory.getLog(StreamDirectory.class);
	/**
	 * Component id to a map from fragment index to fragment URL; an inner map exists only after a
	 * fragment has been put for that component.
	 */
	private HashMap<String, Map<Integer, String>> fIndexFragments;
	/**
	 * Component id to that component's directory URL, at most one per component.
	 */
	private HashMap<String, String> fComponentDirectories;
	
	
	/**
	 * Constructor
	 * 
	 * @param streamId Stream UUID
	 * @param resourceUtil Utility class that provides JFS utility functions.
	 * @throws TeamRepositoryException
	 */
	protected StreamDirectory(String streamId, ResourceUtil resourceUtil) throws TeamRepositoryException {	
		
		
		fStreamId = streamId;
		fResourceUtil = resourceUtil;
		fStreamResourceSlug = "_itemId=" + streamId;
				
		fIndexFragments = new HashMap<String, Map<Integer,String>>();
		fComponentDirectories = new HashMap<String, String>();
		
		
		// Loading happens during construction, so a failed read or parse makes the constructor
		// throw TeamRepositoryException.
		loadStreamResource();
		
	}
	
	/**
	 * <p>Returns JFS URL of a fragment symbol file for the specified component and index.</p>
	 * 
	 * @param componentId
	 * @param index
	 */
	protected String getComponentFragmentURL(String componentId, int index) {
		
		// Stays null when the component has no fragments or has none at this index.
		String URL = null;
		
		Map<Integer, String> fragments = this.fIndexFragments.get(componentId);
		
		if (fragments != null) {
			URL = fragments.get(index);
		}
		
			
		return URL;
	}
	
	protected Map<Integer, String> getAllComponentFragmentURLs (String componentId) {
		
		// Returns null for a component with no fragments.
		return this.fIndexFragments.get(componentId);
	}
	
	protected void putComponentFragmentURL(String componentId, int index, String URL) {
		
		Map<Integer, String> fragments = this.fIndexFragments.get(componentId);
		
		// The inner map is created on the first fragment for a component. A second put with the
		// same component and index replaces the URL, so put("c1", 0, u) then put("c1", 0, v)
		// leaves only v at index 0.
		if (fragments == null) {
			fragments = new HashMap<Integer, String>();
		}
		
		fragments.put(index, URL);
		
		this.fIndexFragments.put(componentId, fragments);
		
		fHasStreamResourceChanged = true;
	}
	
	/**
	 * <p>Deletes a fragment symbol file URL for the specified component identifier and index.</p>
	 * 
	 * <p> The next time storeToJFS() is invoked, if data has changed, the updated stream resource will be stored.</p>
	 * 
	 * @param componentId
	 * @param index
	 */
	protected void deleteIndexFragmentURL(String componentId, int index) {
		
		Map<Integer, String> fragments = this.fIndexFragments.get(componentId);
		
		// The index is boxed to Integer so that remove deletes by key rather than matching an
		// Object overload.
		fragments.remove(Integer.valueOf(index));
		
		fHasStreamResourceChanged = true;
		
	}
	
	protected void deleteAllIndexFragmentURLs(String componentId) {
		
		// Removes every fragment of the component in one step; the directory URL in the other map
		// is left as it is.
		this.fIndexFragments.remove(componentId);
		
		fHasStreamResourceChanged = true;
		
	}
	
	protected String getComponentDirectoryURL(String componentId) {
				
		return fComponentDirectories.get(componentId);
	}
	
	protected void putComponentDirectoryURL(String componentId, String URL) {
		
		// Replaces any directory URL already held for the component.
		this.fComponentDirectories.put(componentId, URL);
		
		fHasStreamResourceChanged = true;
	}
	
	protected void deleteComponentDirectoryURL(String componentId) {
		
		this.fComponentDirectories.remove(componentId);
		
		fHasStreamResourceChanged = true;
	}
	
	/**
	 * <p>Load the stream resource from JFS.</p>
	 * 
	 * @throws TeamRepositoryException
	 */
	private void loadStreamResource() throws TeamRepositoryException {
	
		enter("loadStreamResource");

		Resource streamResource = null;
		
		try {
			
			// A null result means no stream resource is stored yet; that case is handled in the
			// else branch below.
			streamResource = fResourceUtil.getResource("team_enterprise_scd", fStreamResourceSlug, "application/x-turtle");
			
			if (streamResource != null) {
				
				InputStream is = streamResource.getContent();
				
				if(is != null) {
					
					BufferedReader reader = 
							new BufferedReader(new InputStreamReader(is, "UTF-8"));
					

					if (reader != null) {
								
						Model model = ModelFactory.createDefaultModel();
						model.read(reader, null, "TURTLE");
						
						// The subject whose statements are read is this stream's URI, built from
						// the same slug used to fetch the resource.
						String resourceURI = "http://www.vendor.example/xmlns/scd/stream/" + fStreamResourceSlug;	
						
						com.hp.hpl.jena.rdf.model.Resource resource = model.getResource(resourceURI);
						
						if (resource != null) {
	
							// Both maps are replaced before parsing, so only data from the stored
							// resource remains after loading.
							this.fComponentDirectories = new HashMap<String, String>();
							this.fIndexFragments = new HashMap<String, Map<Integer,String>>();
							
							ResourceSelector selector = new ResourceSelector(resource); 
					        		        
							// The selector limits the statements to those about the stream
							// resource.
							StmtIterator statements = model.listStatements(selector) ;
							
					        while ( statements.hasNext() ) {
					        	
					        	Statement statement = statements.next() ;
					        	
					        	String propertyName = statement.getPredicate().getLocalName();
					        	
					        	// Only fragment and directory predicates are read. Other
					        	// predicates, such as streamId, are skipped because the stream id
					        	// is already known.
					        	if(propertyName.equals(FRAGMENT_PROP_NAME)
					        			|| propertyName.equals(DIRECTORY_PROP_NAME)) {
					        		
					        		String URL = statement.getResource().getURI();
						        	
						        	// The component id, and for fragments the index, are taken
						        	// from the slug values encoded in the object URI, not from
						        	// separate statements.
						        	Map<String, String> slugValues = ResourceUtil.getSlugValuesFromURI(URL);
						        	
						        	String componentId = slugValues.get(ResourceUtil.ITEM_ID_DELIMITER);
					        			
						        	if(propertyName.equals(FRAGMENT_PROP_NAME)) {
						        		
						        		String index = slugValues.get(ResourceUtil.INDEX_DELIMITER);
						        		
						        		// A missing or non-numeric index makes parseInt throw, and
						        		// the catch block below turns that into a
						        		// TeamRepositoryException.
						        		putComponentFragmentURL(componentId, Integer.parseInt(index), URL);
						        	}
						        	else if(propertyName.equals(DIRECTORY_PROP_NAME)) {
						        		
						        		putComponentDirectoryURL(componentId, URL);
						        	}
					        	}
							        
					        }
						}
					}
				}
				
				
			} else {
				logger.debug("Stream directory resource = null.  Need to create stream directory.");
				// Loading leaves both maps empty in this case.
				fNeedToCreateStreamResource = true;
			}

		} catch (Exception e) {
			logger.error("Exception occured while loading stream resource. Slug =  " + fStreamResourceSlug);
			logger.error("Exception = " + e.toString());
			logger.error("Exception message = " + e.getMessage());
			logger.debug(e.getStackTrace());		
			// The original exception is kept as the cause, so callers of the constructor see the
			// underlying failure.
			throw new TeamRepositoryException(e);
		}
		
		
		// The put methods called while parsing set the dirty flag, so it is cleared here; a
		// freshly loaded directory counts as unchanged.
		this.fHasStreamResourceChanged = false;
		
		exit("loadStreamResource");
	}
	
	/**
	 * <p>Deletes the stream resource in JFS.</p>
	 * @throws TeamRepositoryException
	 */
	protected void deleteStreamResource() throws TeamRepositoryException {
		
		enter("deleteStreamResource");
		try { 
			
			Resource streamResource = fResourceUtil.getResource("team_enterprise_scd", fStreamResourceSlug, "application/x-turtle");
			
			if (streamResource != null) {
				
				// Only the stored resource is deleted; the in-memory maps and flags keep their
				// values.
				streamResource.delete();
				logger.debug("Stream resource deleted. Slug = " + fStreamResourceSlug);										
			} else {
				logger.debug("Stream resource did not exist. Slug = " + fStreamResourceSlug);
			}

		} catch (Exception e) { 
			// Only the message is passed on here, not the exception itself.
			throw new TeamRepositoryException(e.getMessage());
		} 
		exit("deleteStreamResource");
	}
	
	/**
	 * Stores the stream resource back into JFS storage if data has changed.
	 * @throws TeamRepositoryException
	 */
	protected void storeToJFS() throws TeamRepositoryException {

		enter("storeToJFS");
			


		try { 
			
			if (fHasStreamResourceChanged) {
				
				Resource storageArea = fResourceUtil.getStorageArea("team_enterprise_scd");
				
				// The storage area is created on demand, so the first store in an empty repository
				// still succeeds.
				if (storageArea == null) {
					storageArea = fResourceUtil.createStorageArea("team_enterprise_scd", false);
				}
				
				String rdf = convertToRDF(storageArea);
			
				Resource resource = null;

				
				// This choice depends on what loadStreamResource found when the object was built.
				if (fNeedToCreateStreamResource) {
				
					resource  = fResourceUtil.createResource(storageArea, fStreamResourceSlug, 														 
						 												rdf, "application/x-turtle");
					logger.debug("Creating new stream resource");
				}
				else {
					resource = fResourceUtil.updateResource("team_enterprise_scd", fStreamResourceSlug, rdf, "application/x-turtle");
					logger.debug("Updating stream resource");
				}
				
				logger.debug("stream resource URL = " + resource.getStorageURI());
				
				logger.debug("Directory for stream ");
			
				logger.debug(rdf);
			} else {
				logger.debug("Stream resource has not changed.  Nothing to store.");
			}
			
			
		} catch (Exception e) { 	
			
			throw new TeamRepositoryException(e.getMessage());
		} 
		
		
		
		exit("storeToJFS");
	}
	
	/**
	 * <p> Constructs and returns a string that contains the RDF for the directory.</p>
	 * 
	 * @param storageArea
	 */
	private String convertToRDF(Resource storageArea) {


		enter("convertToRDF");
		
		Model model = this.getJenaModel();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// The model carries the streamId, directory and fragment statements about the stream URI.
		model.write(out, "TURTLE");
				        
        InputStream is = new ByteArrayInputStream(out.toByteArray());
		
		// This text continues after the serialized model with the relative subject <>. It is
		// followed by getDCReferences output, which closes the block with " .".
		String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.vendor.example/xmlns/metadata/sourcefile/scm/StreamDirectory> ;\n";
		
		String rc = ResourceUtil.getStringFromStream(is);
		
		// The appended text uses the dcterms, scm and xsd prefixes that getJenaModel registers on
		// the model.
		rc = rc + rdfType + getDCReferences();
		
        
        exit("convertToRDF");
        return rc;
		
				
	}
	
	/**
	 * <p>Formats the RDF string from the dcterms:references values.</p>
	 */
	public String getDCReferences() {
		
		StringBuilder buffer = new StringBuilder();

		if (fIndexFragments != null) {
			
			boolean first = true;
			
			Iterator<Entry<String, Map<Integer, String>>> entries = fIndexFragments.entrySet().iterator();
			
			
			while (entries.hasNext()) {
			    Entry<String, Map<Integer, String>> entry = entries.next();
			    
			    Iterator<Entry<Integer, String>> fragments = entry.getValue().entrySet().iterator();
			    
			    while (fragments.hasNext()) {
				    Entry<Integer, String> fragment = fragments.next();
				    
				    String indexFragmentURL = fragment.getValue();
				    				    
				    // The first flag writes the predicate once and separates later URLs with
				    // commas. It is also checked after the loop, so " ;" is added only when at
				    // least one URL was written.
				    if (first) {
				    	buffer.append("      dcterms:references ");
				    	first = false;
				    } else {
				    	buffer.append(", ");
				    }
				    
				    buffer.append("<" + indexFragmentURL + ">");
			    }
			}
			
			if (!first) {
				buffer.append(" ;\n");
			}
		}
		
		buffer.append("      scm");
		buffer.append(":");
		buffer.append(PROPERTY_STREAM_ID);
		buffer.append(" \"");
		buffer.append(fStreamId);
		buffer.append("\"^^xsd:string .\n");
	

		
		return buffer.toString();
	}
	
	/**
	 * <p>Returns a Jena Model that contains the RDF for the stream directory.</p>
	 */
	public Model getJenaModel() {
		
		Model model = ModelFactory.createDefaultModel();
		
        model.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
        model.setNsPrefix("scm", "http://www.vendor.example/xmlns/metadata/sourcefile/scm/");
        model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
			
		// The subject URI comes from getSCDSlug rather than from the stored slug field.
		String slug = ResourceUtil.getSCDSlug(fStreamId, null, null);
		
		String resourceURI = "http://www.vendor.example/xmlns/scd/stream/" + slug;		
		
		com.hp.hpl.jena.rdf.model.Resource resource = model.getResource(resourceURI);
		
		Property property = model.createProperty("http://www.vendor.example/xmlns/metadata/sourcefile/scm/", PROPERTY_STREAM_ID);

		model.add(model.createLiteralStatement(resource, property, fStreamId));				

		
		
		if (fComponentDirectories != null) {

			Iterator<Entry<String, String>> entries = fComponentDirectories.entrySet().iterator();
			
			while (entries.hasNext()) {
			    Entry<String, String> entry = entries.next();
			    
			    
			    String directoryURL = entry.getValue();
				
			    com.hp.hpl.jena.rdf.model.Resource directoryResource = model.getResource(directoryURL);
				
			    Property prop = model.createProperty("http://www.vendor.example/xmlns/metadata/sourcefile/scm/", DIRECTORY_PROP_NAME);

			    // Only the directory URL is written; the component id is not stored as a separate
			    // statement. Loading recovers it from the URL's slug values.
			    model.add(model.createStatement(resource, prop, directoryResource));
			    
			    logger.debug("Added component directory " + directoryURL);			   
			}
		}
		
		if(fIndexFragments != null) {
			
			Iterator<Entry<String, Map<Integer, String>>> entries = fIndexFragments.entrySet().iterator();
			

			while (entries.hasNext()) {
			    Entry<String, Map<Integer, String>> entry = entries.next();
			    
			    Iterator<Entry<Integer, String>> fragments = entry.getValue().entrySet().iterator();
			    
			    while (fragments.hasNext()) {
			    	 Entry<Integer, String> fragment = fragments.next();
				    
				    String indexFragmentURL = fragment.getValue();
				    
				    com.hp.hpl.jena.rdf.model.Resource fragmentResource = model.getResource(indexFragmentURL);
					
				    Property prop = model.createProperty("http://www.vendor.example/xmlns/metadata/sourcefile/scm/", FRAGMENT_PROP_NAME);

				    model.add(model.createStatement(resource, prop, fragmentResource));
				    
				    logger.debug("Added index fragment " + indexFragmentURL);
			    }
			}
		}
		
		return model;
	}
	
	/**
	 * Returns the stored resource text exactly as it was read, without parsing it. Returns null
	 * when there is no resource or no content, and leaves the in-memory maps untouched.
	 */
	public String getRawSCD() throws TeamRepositoryException {
		

		
		Resource streamResource = null;
		
		String rc = null;
		
try {
			
			streamResource = fResourceUtil.getResource("team_enterprise_scd", fStreamResourceSlug, "application/x-turtle");
			
			if (streamResource != null) {
				
				InputStream is = streamResource.getContent();
				
				if(is != null) {
					
					rc = ResourceUtil.getStringFromStream(is);
					
				}
			}

		} catch (Exception e) {
			logger.error("Exception occured while loading stream resource. Slug =  " + fStreamResourceSlug);
			logger.error("Exception = " + e.toString());
			logger.error("Exception message = " + e.getMessage());
			logger.debug(e.getStackTrace());		
			throw new TeamRepositoryException(e);
		}

		
		
		return rc;
	}
 	
	
	/**
	 * Lists only components that have a directory URL, so a component that has fragments but no
	 * directory is not included; the array is empty when there are none.
	 */
	public String[] getAvailableComponents() {
		String[] componentIds = null;
		
		componentIds = this.fComponentDirectories.keySet().toArray(new String[0]);
		
		return componentIds;
	}
	
	private void enter(String methodName) {
		logger.debug("Entering StreamDirectory." + methodName);
	}
	
	private void exit(String methodName) {
		logger.debug("Exiting StreamDirectory." + methodName);
	}
	
}
