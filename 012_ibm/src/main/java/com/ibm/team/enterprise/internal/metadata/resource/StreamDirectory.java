package com.ibm.team.enterprise.internal.metadata.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.internal.metadata.collection.utils.MetadataCollectionServiceUtil;
import com.ibm.team.enterprise.internal.metadata.collection.utils.ResourceSelector;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Stream Directory that lists the component directory and index fragment
 * URLs of a stream. The StreamDirectory resource is stored as Turtle RDF in
 * the JFS storage area under a slug built from the stream ID.
 */
public class StreamDirectory
{

    private String fStreamId;

	
	/**
	 * All JFS reads and writes of this directory go through this helper, in the
	 * "team_enterprise_scd" storage area.
	 */
	private JfsClientUtil fJfsClientUtil = null;

	/**
	 * stream resource slug
	 */
	private String fStreamResourceSlug = null;
	
	/**
	 * Tells if a StreamDirectory resource needs to be created
	 * in JFS
	 */
	private boolean fNeedToCreateStreamResource = false;
	
	/**
	 * A flag to indicate if the component directory or index fragment URLs
	 * contained in the stream resource have been altered since it was loaded.
	 */
	private boolean fHasStreamResourceChanged = false;
	public static String REFERENCES = "references";
	public static String FRAGMENT_PROP_NAME = "fragment";
	public static String DIRECTORY_PROP_NAME = "directory";
	public static String BUILD_DEFINITION_PROP_NAME = "buildDefinitionId";
	public static String BUILD_RESULT_PROP_NAME = "buildResultId";

	/**
	 * The stream ID property
	 */
	public static String PROPERTY_STREAM_ID = "streamId";

	/**
	 * Logging for this class
	 */
	public static Log logger = LogFactory.getLog(StreamDirectory.class);
		
	
	/**
	 * A map of index fragment URLs. The key is the component ID and the value
	 * maps each fragment index to its URL.
	 */
	private HashMap<String, Map<Integer, String>> fIndexFragments=null;
	
	/**
	 * A map containing the component directory URLs
	 */
	private HashMap<String, String> fComponentDirectories=null;
	
	protected StreamDirectory(String streamId, JfsClientUtil jfsClientUtil) throws TeamRepositoryException
	{
		fStreamId = streamId;
		fJfsClientUtil = jfsClientUtil;
		// The same slug keys load, exists, delete, create and update. For example, stream "S1"
		// gives "_itemId=S1".
		fStreamResourceSlug = new StringBuilder()
			.append("_itemId")
			.append("=")
			.append(streamId).toString();	
		fIndexFragments = new HashMap<String, Map<Integer, String>>();
		fComponentDirectories = new HashMap<String, String>();
		// The directory is read from JFS as soon as it is constructed. Any read or parse failure
		// makes the constructor throw.
		loadStreamResource();
	}

	/**
	 * Gets the fragment URL for a  component and index
	 * @return the fragment URL
	 */
	protected String getComponentFragmentURL(String componentId, int index)
	{
		// The result is null when either the component or the index is unknown.
		String URL=null;
		Map<Integer, String> fragments = fIndexFragments.get(componentId);
		if(fragments!=null)
		{
			URL = fragments.get(index);
		}
		return(URL);
	}

	/**
	 * Gets all index fragment URLs for a given component ID
	 * @param componentId
	 * @return a Map where the key is the fragment index and the value is the URL
	 */
	protected Map<Integer, String> getAllComponentFragmentURLs(String componentId)
	{
		// This returns the internal map itself, or null if the component has no fragments.
		return(fIndexFragments.get(componentId));
	}

	
	/**
	 * Puts a fragment URL. Keyed on the component ID and the fragment index.
	 * @param URL
	 */
	protected void putComponentFragmentURL(String componentId, int index, String URL)
	{
		Map<Integer, String> fragments = fIndexFragments.get(componentId);
		if(fragments==null)
		{
			fragments = new HashMap<Integer, String>();
		}

		fragments.put(index, URL);		
		// The map is put back so that a newly created fragment map is registered. For an existing
		// map this changes nothing.
		fIndexFragments.put(componentId, fragments);
		// The flag is set even when the same URL is written again, so the next store always
		// writes.
		fHasStreamResourceChanged = true;
	}

	/**
	 * Deletes a index fragment for a given component and index
	 * @param componentId
	 * @param index
	 */
	protected void deleteIndexFragmentURL(String componentId, int index)
	{
		Map<Integer, String> fragments = fIndexFragments.get(componentId);
		// The component must already have a fragment map. For an unknown component, get returns
		// null.
		fragments.remove(Integer.valueOf(index));
		fHasStreamResourceChanged = true;
	}

	/**
	 * Deletes all the index fragments for a component
	 * @param componentId
	 */
	protected void deleteAllIndexFragmentURLs(String componentId)
	{
		fIndexFragments.remove(componentId);
		fHasStreamResourceChanged = true;
	}

	/**
	 * Gets the component directory URL for a component
	 * @return the component directory URL
	 */
	protected String getComponentDirectoryURL(String componentId)
	{
		return(fComponentDirectories.get(componentId));
	}

	/**
	 * Puts a component directory URL. Keyed on the component ID.
	 * @param URL
	 */
	protected void putComponentDirectoryURL(String componentId, String URL)
	{
		fComponentDirectories.put(componentId, URL);
		fHasStreamResourceChanged = true;
	}

	/**
	 * Deletes a component directory
	 * @param componentId
	 */
	protected void deleteComponentDirectoryURL(String componentId)
	{
		fComponentDirectories.remove(componentId);
		fHasStreamResourceChanged = true;
	}

	/**
	 * Loads the JFS RDF stream resource
	 * 
	 * @throws TeamRepositoryException
	 */
	private void loadStreamResource() throws TeamRepositoryException {
		enter("loadStreamResource");
		try {
			InputStream is = fJfsClientUtil.getResourceStream(
					"team_enterprise_scd", fStreamResourceSlug);
			// A null stream means the resource does not exist yet. The maps stay empty, and the
			// next store creates the resource.
			if (is != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				if (reader != null) {
					// Jena code to load the stream
					Model model = ModelFactory.createDefaultModel();
					// read the entire model into memory
					model.read(reader, null, "TURTLE");
					// build the URI of the stream resource
					String resourceURI = new StringBuilder()
							.append(
									"http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/")
							.append(fStreamResourceSlug).toString();
					Resource resource = model.getResource(resourceURI);
					// Jena's getResource creates the resource when it is absent. In that case no
					// statements match, and both maps end up empty.
					if (resource != null) {
						// The maps are replaced, so only links found in this resource are kept.
						fComponentDirectories = new HashMap<String, String>();
						fIndexFragments = new HashMap<String, Map<Integer, String>>();
						// get all the index fragment links for this stream
						// resource
						ResourceSelector selector = new ResourceSelector(
								resource);
						StmtIterator statements = model.listStatements(selector);
						while (statements.hasNext()) {
							Statement statement = statements.nextStatement();
							String propertyName = statement.getPredicate()
									.getLocalName();
							// Predicates are matched by local name only. All other statements,
							// such as the stream ID, are ignored on load.
							if (propertyName.equals(FRAGMENT_PROP_NAME)
									|| propertyName.equals(DIRECTORY_PROP_NAME)) {
								// index fragment or component directory link
								// found
								String URL = statement.getResource().getURI();
								Map<String, String> slugValues = null;
								slugValues = ResourceUtil
										.getSlugValuesFromURI(URL);
								// The component ID is taken from the item ID slug value of the
								// linked URL itself, not from the stream resource.
								String componentId = slugValues
										.get(ResourceUtil.ITEM_ID_DELIMITER);

								if (propertyName.equals(FRAGMENT_PROP_NAME)) {
									String index = slugValues
											.get(ResourceUtil.INDEX_DELIMITER);
									// If the index slug value is missing or not numeric, parseInt
									// throws. The catch below turns that into a
									// TeamRepositoryException.
									putComponentFragmentURL(componentId,
											Integer.parseInt(index), URL);
								} else if (propertyName
										.equals(DIRECTORY_PROP_NAME)) {
									putComponentDirectoryURL(componentId, URL);
								}
							}
						}
					}
				}
			} else {
				// Directory Resource did not exist. Flag that the Directory
				// resource needs to be created.
				logger
						.debug("Stream directory resource = null.  Need to create stream directory.");
				fNeedToCreateStreamResource = true;
			}
		} catch (Exception e) {
			logger
					.error(new StringBuilder()
							.append(
									"Exception occured while loading stream resource. Slug =  ")
							.append(fStreamResourceSlug).toString());
			logger.error(new StringBuilder().append("Exception = ").append(
					e.toString()).toString());
			logger.error(new StringBuilder().append("Exception message = ")
					.append(e.getMessage()).toString());
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
		// Every put during loading sets the changed flag, so it is cleared only after the maps are
		// filled. A freshly loaded directory is then not stored again unless a caller alters it.
		fHasStreamResourceChanged = false;
		exit("loadStreamResource");
	}

	/**
	 * Delete the stream resource from JFS
	 * @throws TeamRepositoryException 
	 */
	protected void deleteStreamResource() throws TeamRepositoryException {
		enter("deleteStreamResource");
		try {
			if (streamResourceExists()) {
				fJfsClientUtil.deleteResource("team_enterprise_scd", fStreamResourceSlug);
				logger.debug(new StringBuilder()
						.append("Stream resource deleted. Slug = ").append(
								fStreamResourceSlug).toString());
			} else {
				logger.debug(new StringBuilder().append(
						"Stream resource did not exist. Slug = ").append(
						fStreamResourceSlug).toString());
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e.getMessage());
		}
		exit("deleteStreamResource");
	}
	
	/**
	 * Check if the stream resource exists
	 * @throws TeamRepositoryException 
	 */
	public boolean streamResourceExists() throws TeamRepositoryException {
		try {
			return (fJfsClientUtil.existsResource(
					"team_enterprise_scd", fStreamResourceSlug));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * If this model object has changed or does not exist yet,
	 * store it in JFS.
	 * 
	 * @throws TeamRepositoryException
	 */
	protected void storeToJFS() throws TeamRepositoryException {
		enter("storeToJFS");
		try 
		{
			// Nothing is written when the directory was loaded and left unchanged.
			if (fHasStreamResourceChanged || fNeedToCreateStreamResource) 
			{
				// directory changed....store
				// convert the directory to a RDF string
				String rdf = convertToRDF();
				String URI = null;
				// Create is used only when loading found no resource; otherwise the existing
				// resource is updated.
				if (fNeedToCreateStreamResource) {
					URI = fJfsClientUtil.createResourceContentLocation(
							"team_enterprise_scd", fStreamResourceSlug, rdf,
							"application/x-turtle");
					logger.debug("Creating new stream resource");
				} else {
					// if necessary create the storage area
					if(!fJfsClientUtil
							.existsStorageArea("team_enterprise_scd")){
						fJfsClientUtil.createStorageArea("team_enterprise_scd", false);
					}
					URI = fJfsClientUtil.updateResourceContentLocation(
							"team_enterprise_scd", fStreamResourceSlug, rdf);

					logger.debug("Updating stream resource");
				}
				// The revision is stripped from the returned location before it is logged.
				URI = MetadataCollectionServiceUtil.removeRevision(URI);
				logger.debug(new StringBuilder().append("stream resource URL = ")
						.append(URI).toString());
				logger.debug("Directory for stream ");
				logger.debug(rdf);
			} 
			else 
			{
				logger.debug("Stream resource has not changed.  Nothing to store.");
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e.getMessage());
		}
		exit("storeToJFS");
	}

	/**
	 * Build the stream model from the component directory and
	 * index fragment URLs stored in this model object, write it
	 * to a String as RDF and return it to the caller.
	 * @return a RDF string that represents the stream model
	 */
	private String convertToRDF() {
		enter("convertToRDF");
		Model model = getJenaModel();
		// an in memory stream we can use to convert the model to a Jena
		// OutputStream
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, "TURTLE");
		// convert Jena OutputStream to InputStream so we can use a utility
		// method to build a String
		InputStream is = new ByteArrayInputStream(out.toByteArray());
		String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/StreamDirectory> ;\n";
		String rc = ResourceUtil.getStringFromStream(is);
		// Jena's Turtle output comes first and ends its statements with " .". The appended text
		// starts a new statement about "<>". It continues with ";" and is closed by the " ." that
		// getDCReferences writes last, so these two pieces must stay in this order.
		rc = rc + rdfType + getDCReferences();
		exit("convertToRDF");
		return (rc);
	}

	/**
	 * Get the Dublin Core References. ie:  dcterms:references
	 * @return a string with the Dublin Core References and the stream ID property
	 */
	public String getDCReferences()
	{
		StringBuilder buffer = new StringBuilder();
		if(fIndexFragments!=null)
		{
			// loop over all the index fragments
			Iterator<java.util.Map.Entry<String, Map<Integer, String>>> entries = fIndexFragments.entrySet().iterator();
			boolean first = true;
			while(entries.hasNext())
			{
				java.util.Map.Entry<String, Map<Integer, String>> entry = entries.next();
				Iterator<java.util.Map.Entry<Integer, String>> fragments = entry.getValue().entrySet().iterator();
				while(fragments.hasNext())
				{
					java.util.Map.Entry<Integer, String> fragment = fragments.next();
					String indexFragmentURL = fragment.getValue();
					if(first)
					{
						// Two fragments and stream "S1" give `      dcterms:references <u1>, <u2>
						// ;` then `      scm:streamId "S1"^^xsd:string .`. Only index fragment
						// URLs are listed here, never component directories.
						buffer.append("      dcterms:references ");
						first=false;
					}
					else
					{
						buffer.append(", ");						
					}
					buffer.append(new StringBuilder()
							.append("<").append(indexFragmentURL).append(">").toString());
				}
			}

			// If no fragment was printed, no ";" is written, so the stream ID line is never
			// preceded by an empty predicate.
			if (!first)
			{
				// terminate the statement if we printed any references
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
	 * Generates the Jena model with the stream ID, the component
	 * directory URLs and the index fragment URLs.
	 */
	public Model getJenaModel() {
		Model model = ModelFactory.createDefaultModel();
		// The text appended in convertToRDF uses the dcterms:, scm: and xsd: prefixes without
		// declaring them. It relies on these prefixes being written by the model, so they must
		// stay.
		model.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
		model.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
		model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
		
		// the stream resource all statements are attached to
		String resourceURI = new StringBuilder().append(
				"http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/").append(
				ResourceUtil.getSCDSlug(fStreamId, null, null)).toString();

		Resource resource = model.getResource(resourceURI);

		Property property = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/",
				PROPERTY_STREAM_ID);
		// The stream ID is written both as a literal on the stream subject and again on "<>" by
		// getDCReferences.
		model.add(model.createLiteralStatement(resource, property, fStreamId));
		
		if(fComponentDirectories != null)
		{
			// add all component directory URLs
			Iterator<java.util.Map.Entry<String, String>> entries = fComponentDirectories.entrySet().iterator();
			while(entries.hasNext())
			{
				java.util.Map.Entry<String, String> entry = entries.next();
				String directoryURL = entry.getValue();
				Resource directoryResource = model.getResource(directoryURL);
				Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/",
						DIRECTORY_PROP_NAME);
				model.add(model.createStatement(resource, prop, directoryResource));
				
				logger.debug(new StringBuilder()
						.append("Added component directory ").append(directoryURL).toString());
			}
		}
		
		if(fIndexFragments != null)
		{
			// add all index fragment URLs
			Iterator<java.util.Map.Entry<String, Map<Integer, String>>> entries = fIndexFragments.entrySet().iterator();
			while(entries.hasNext())
			{
				java.util.Map.Entry<String, Map<Integer, String>> entry = entries.next();
				Iterator<java.util.Map.Entry<Integer, String>> fragments = entry.getValue().entrySet().iterator();
				while(fragments.hasNext())
				{
					java.util.Map.Entry<Integer, String> fragment = fragments.next();
					String indexFragmentURL = fragment.getValue();
					Resource fragmentResource = model.getResource(indexFragmentURL);
					Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/",
							FRAGMENT_PROP_NAME);
					model.add(model.createStatement(resource, prop, fragmentResource));
					
					logger.debug(new StringBuilder()
							.append("Added index fragment ").append(indexFragmentURL).toString());
				}
			}
		}
		return model;
	}

	/**
	 * Gets the raw JFS SCD content for this stream directory
	 * @return a String containing the raw RDF for the JFS SCD for this stream
	 * @throws TeamRepositoryException
	 */
	public String getRawSCD() throws TeamRepositoryException
	{
		String rc=null;
		try {
			rc = fJfsClientUtil.getResourceContent(
					"team_enterprise_scd", fStreamResourceSlug);
		} catch (Exception e) {
			logger
				.error(new StringBuilder()
						.append(
								"Exception occured while loading stream resource. Slug =  ")
						.append(fStreamResourceSlug).toString());
			logger.error(new StringBuilder().append("Exception = ").append(
					e.toString()).toString());
			logger.error(new StringBuilder().append("Exception message = ")
					.append(e.getMessage()).toString());
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
		return(rc);		
	}
	
	/**
	 * Gets the array of available component ids in this
	 * stream directory.
	 * @return the component ids
	 */
	public String[] getAvailableComponents()
	{		
		// A zero-length array lets toArray allocate one of the right size. An empty map yields an
		// empty array.
		String[] componentIds = new String[0];
		componentIds = fComponentDirectories.keySet().toArray(componentIds);
		return(componentIds);
	}
	
	private void enter(String methodName) {
		logger.debug(new StringBuilder().append("Entering StreamDirectory.")
				.append(methodName).toString());
	}

	private void exit(String methodName) {
		logger.debug(new StringBuilder().append("Exiting StreamDirectory.")
				.append(methodName).toString());
	}
}
