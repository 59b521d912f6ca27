package com.ibm.team.enterprise.scd.internal.service.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Maps component directories to Jazz File Service URLs
 *
 */
@SuppressWarnings("nls")
public class StreamDirectory {
    
    private String fStreamId;
    private JfsClientUtil fJfsClientUtil;
    private String fStreamResourceSlug;
    private boolean fNeedToCreateStreamResource;
    private boolean fHasStreamResourceChanged;
    private IScanLog fScanLog;
    public static String REFERENCES = "references";
    public static String FRAGMENT_PROP_NAME = "fragment";
    public static String DIRECTORY_PROP_NAME = "directory";
    public static String BUILD_DEFINITION_PROP_NAME = "buildDefinitionId";
    public static String BUILD_RESULT_PROP_NAME = "buildResultId";
    public static String PROPERTY_STREAM_ID = "streamId";
    private HashMap<String, Map<Integer, String>> fIndexFragments;
    private HashMap<String, String> fComponentDirectories;
    
    /**
     * Constructor.
     * @param streamId Stream ID
     * @param jfsClientUtil JfsClientUtil object to use for retrieving information from JFS
     * @param scanLog Logger
     * @throws TeamRepositoryException
     */
    protected StreamDirectory(String streamId, JfsClientUtil jfsClientUtil, IScanLog scanLog) throws TeamRepositoryException {
        fStreamId = streamId;
        fJfsClientUtil = jfsClientUtil;
        fStreamResourceSlug = new StringBuilder("_itemId=").append(streamId).toString();
        fIndexFragments = new HashMap<String, Map<Integer, String>>();
        fComponentDirectories = new HashMap<String, String>();
        fScanLog = scanLog;
        loadStreamResource();
    }
    
    /**
     * Gets the URL for a specific index fragment.
     * @param componentId Component ID
     * @param index Fragment index
     * @return URL for the index fragment
     */
    protected String getComponentFragmentURL(String componentId, int index) {
        String URL = null;
        Map<Integer, String> fragments = fIndexFragments.get(componentId);
        if (fragments != null) {
            URL = fragments.get(index);
        }
        return URL;
    }

    /**
     * Gets the URLs for all index fragments for a specified component.
     * @param componentId Component ID
     * @return Map where key = fragment index; value = URL
     */
    protected Map<Integer, String> getAllComponentFragmentURLs(String componentId) {
        return fIndexFragments.get(componentId);
    }

    /**
     * Updates/inserts index fragment values.
     * @param componentId Component ID
     * @param index Fragment index
     * @param URL Fragment URL
     */
    protected void putComponentFragmentURL(String componentId, int index, String URL) {
        Map<Integer, String> fragments = fIndexFragments.get(componentId);
        if (fragments == null) {
            fragments = new HashMap<Integer, String>();
        }
        fragments.put(index, URL);
        fIndexFragments.put(componentId, fragments);
        fHasStreamResourceChanged = true;
    }
    
    /**
     * Deletes an index fragment URL.
     * @param componentId Component ID
     * @param index Fragment index
     */
    protected void deleteIndexFragmentURL(String componentId, int index) {
        Map<Integer, String> fragments = fIndexFragments.get(componentId);
        fragments.remove(index);
        fHasStreamResourceChanged = true;
    }
    
    /**
     * Deletes all index fragment URLs for a specific component.
     * @param componentId Component ID
     */
    protected void deleteAllIndexFragmentURLs(String componentId) {
        fIndexFragments.remove(componentId);
        fHasStreamResourceChanged = true;
    }
    
    /**
     * Get component directory URL for a specified component ID.
     * @param componentId Component ID
     * @return URL for the directory
     */
    protected String getComponentDirectoryURL(String componentId) {
        return fComponentDirectories.get(componentId);
    }
    
    /**
     * Updates/places component directory URL for a specified component ID.
     * @param componentId Component ID
     * @param URL URL for component directory
     */
    protected void putComponentDirectoryURL(String componentId, String URL) {
        fComponentDirectories.put(componentId, URL);
        fHasStreamResourceChanged = true;
    }
    
    /**
     * Deletes component directory URL for a specified component ID.
     * @param componentId Component ID
     */
    protected void deleteComponentDirectoryURL(String componentId) {
        fComponentDirectories.remove(componentId);
        fHasStreamResourceChanged = true;
    }
    
    /**
     * Loads stream resource from Jazz File Service.
     * @throws TeamRepositoryException
     */
    private void loadStreamResource() throws TeamRepositoryException {

        enter("loadStreamResource");
        
        try {
            fScanLog.debug(new StringBuilder("fStreamResourceSlug=").append(fStreamResourceSlug).toString());
            InputStream is = fJfsClientUtil.getResourceStream("team_enterprise_scd", fStreamResourceSlug);
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                if (reader != null) {
                    Model model = ModelFactory.createDefaultModel();
                    model.read(reader, null, "TURTLE");
                    String resourceURI = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/")
                            .append(fStreamResourceSlug).toString();
                    Resource resource = model.getResource(resourceURI);
                    if (resource != null) {
                        fComponentDirectories = new HashMap<String, String>();
                        fIndexFragments = new HashMap<String, Map<Integer, String>>();
                        ResourceSelector selector = new ResourceSelector(resource);
                        StmtIterator statements = model.listStatements(selector);
                        while (statements.hasNext()) {
                            Statement statement = statements.next();
                            String propertyName = statement.getPredicate().getLocalName();
                            if (propertyName.equals(FRAGMENT_PROP_NAME) || propertyName.equals(DIRECTORY_PROP_NAME)) {
                                String URL = statement.getResource().getURI();
                                Map<String, String>slugValues = ResourceUtil.getSlugValuesFromURI(URL);
                                String componentId = slugValues.get(ResourceUtil.ITEM_ID_DELIMITER);
                                if (propertyName.equals(FRAGMENT_PROP_NAME)) {
                                    String index = slugValues.get(ResourceUtil.INDEX_DELIMITER);
                                    putComponentFragmentURL(componentId, Integer.parseInt(index), URL);
                                } else if (propertyName.equals(DIRECTORY_PROP_NAME)) {
                                    putComponentDirectoryURL(componentId, URL);
                                }
                            } 
                        }
                    }
                }
            } else {
                fScanLog.debug("Stream directory resource = null.  Need to create stream directory.");
                fNeedToCreateStreamResource = true;
            }
        } catch(Exception e) {
            fScanLog.error(NLS.bind(Messages.getCommonString("ComponentDirectory.ERROR_LOADING_STREAM_RESOURCE"), fStreamResourceSlug), e); //$NON-NLS-1$
            throw new TeamRepositoryException(e);
        }

        fHasStreamResourceChanged = false;
        exit("loadStreamResource");
    }

    /**
     * Deletes stream resource from Jazz File Service.
     * @throws TeamRepositoryException
     */
    protected void deleteStreamResource() throws TeamRepositoryException {
        
        enter("deleteStreamResource");
        
        try {
            if (streamResourceExists() == true) {
                fJfsClientUtil.deleteResource("team_enterprise_scd", fStreamResourceSlug);
                fScanLog.debug(new StringBuilder("Stream resource deleted. Slug = ").append(fStreamResourceSlug).toString());
            } else {
                fScanLog.debug(new StringBuilder("Stream resource did not exist. Slug = ").append(fStreamResourceSlug).toString());
            }
        } catch(Exception e) {
            throw new TeamRepositoryException(e);
        }
        
        exit("deleteStreamResource");
    }

    /**
     * Determines whether stream resource exists in Jazz File Service.
     * @return true if stream resource exists; false otherwise
     * @throws TeamRepositoryException
     */
    public boolean streamResourceExists() throws TeamRepositoryException {
        try {
            return fJfsClientUtil.existsResource("team_enterprise_scd", fStreamResourceSlug);
        } catch(Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Stores stream resource to Jazz File Service.
     * @param dump If true, output stream directory resource RDF to log
     * @return ifModifiedSince value returned from Jazz File Service
     * @throws TeamRepositoryException
     */
    protected String storeToJFS(boolean dump) throws TeamRepositoryException {
        
        enter("storeToJFS");
        String ifModifiedSince = null;
        
        try {
            if (fHasStreamResourceChanged == true || fNeedToCreateStreamResource == true) {
                String rdf = convertToRDF();
                String[] info = null;
                if (fNeedToCreateStreamResource == true) {
                    info = fJfsClientUtil.createResourceUriTimestamp("team_enterprise_scd", fStreamResourceSlug, rdf, "application/x-turtle");
                    fScanLog.debug("Creating new stream resource");
                } else {
                    if(!fJfsClientUtil.existsStorageArea("team_enterprise_scd")) {
                        fJfsClientUtil.createStorageArea("team_enterprise_scd", false);
                    }
                    info = fJfsClientUtil.updateResourceUriTimestamp("team_enterprise_scd", fStreamResourceSlug, rdf, "application/x-turtle");
                    fScanLog.debug("Updating stream resource");
                }
                ifModifiedSince = info[1];
                String dumpLabel = new StringBuilder("Directory resource URL = ").append(ScdServiceUtil.removeRevision(info[0])).toString();
                    
                // Dump the stream directory resource if the 'dump' flag is set
                if (dump == true) {
                  fScanLog.log(dumpLabel);
                  fScanLog.log(rdf);
                } else {
                    fScanLog.debug(dumpLabel);
                    fScanLog.debug(rdf);
                }
            } else {
                fScanLog.debug("Stream resource has not changed.  Nothing to store.");
            }
        } catch(Exception e) {
            throw new TeamRepositoryException(e);
        }
        
        exit("storeToJFS");
        return ifModifiedSince;
    }
    
    /**
     * Converts directory map to RDF.
     * @return RDF
     */
    private String convertToRDF() {
        
        enter("convertToRDF");
        
        Model model = getJenaModel();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.write(out, "TURTLE");
        InputStream is = new ByteArrayInputStream(out.toByteArray());

        // Build RDF content
        String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/StreamDirectory> ;\n";
        String rc = ResourceUtil.getStringFromStream(is);
        rc = rc + rdfType; 
        rc = rc + getDCReferences();

        exit("convertToRDF");
        return rc;
    }
    
    /**
     * Returns the stream ID and all directory and index fragment URLs referenced in the directory map.
     * @return stream ID and all directory and index fragment URLs referenced in the directory map
     */
    public String getDCReferences() {
        
        StringBuilder buffer = new StringBuilder();
        
        if (fIndexFragments != null) {
            boolean first = true;
            
            for (Map.Entry<String, Map<Integer, String>> entry : fIndexFragments.entrySet()) {
                for (Map.Entry<Integer, String> fragment : entry.getValue().entrySet()) {
                    String indexFragmentURL = fragment.getValue();
                    if (first == true) {
                        buffer.append("      dcterms:").append(REFERENCES).append(" "); //$NON-NLS-2$
                        first = false;
                    } else {
                        buffer.append(", ");
                    }
                    buffer.append(new StringBuilder("<").append(indexFragmentURL).append(">").toString());
                }
            }
            
            if(!first){
                buffer.append(" ;\n");
            }
        }
        
        buffer.append("      scm");
        buffer.append(":");
        buffer.append(PROPERTY_STREAM_ID);
        buffer.append(" \"");
        buffer.append(fStreamId);
        buffer.append("\"");
        buffer.append("^^xsd:string");
        buffer.append(" .\n");
        
        return buffer.toString();
    }
    
    /**
     * Get RDF model describing this stream directory
     * @return RDF model
     */
    public Model getJenaModel() {
        
        Model model = ModelFactory.createDefaultModel();
        model.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
        model.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
        model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
        
        String resourceURI = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/")
                .append(ResourceUtil.getSCDSlug(fStreamId, null, null)).toString();
        Resource resource = model.getResource(resourceURI);
        Property property = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", PROPERTY_STREAM_ID);
        model.add(model.createLiteralStatement(resource, property, fStreamId));
        
        if (fComponentDirectories != null) {
            for (Map.Entry<String, String> entry : fComponentDirectories.entrySet()) {
                String directoryURL = entry.getValue();
                Resource directoryResource = model.getResource(directoryURL); 
                Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", DIRECTORY_PROP_NAME);
                model.add(model.createStatement(resource, prop, directoryResource));
                fScanLog.debug(new StringBuilder("Added component directory ").append(directoryURL).toString());
            }
        }
        
        if (fIndexFragments != null) {
            for (Map.Entry<String, Map<Integer, String>> entry : fIndexFragments.entrySet()) {
                for (Map.Entry<Integer, String> fragment : entry.getValue().entrySet()) {
                    String indexFragmentURL = fragment.getValue();
                    Resource fragmentResource = model.getResource(indexFragmentURL); 
                    Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", FRAGMENT_PROP_NAME);
                    model.add(model.createStatement(resource, prop, fragmentResource));
                    fScanLog.debug(new StringBuilder("Added index fragment ").append(indexFragmentURL).toString());
                }
            }
        }
        
        return model;
    }
    
    /**
     * Logs the stream directory resource as Turtle
     * @throws TeamRepositoryException
     */
    public void dumpToLog() throws TeamRepositoryException {
        fScanLog.log("Directory resource for stream");
        fScanLog.log(convertToRDF());
    }
    
    /**
     * Return the components available on the candidate stream
     */
    public String[] getAvailableComponents() {
    	String[] componentIds = null;
    	componentIds = fComponentDirectories.keySet().toArray(new String[0]);
    	return componentIds;
    	
    }

    
    /*
     *  Logging methods
     */
    
    /**
     * Enter method
     * @param methodName Method name
     */
    private void enter(String methodName) {
        fScanLog.debug(new StringBuilder("Entering StreamDirectory.").append(methodName).toString());
    }

    /**
     * Exit method
     * @param methodName Method name
     */
    private void exit(String methodName) {
        fScanLog.debug(new StringBuilder("Exiting StreamDirectory.").append(methodName).toString());
    }
}
