package com.ibm.team.enterprise.scd.internal.service.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This class represents a component fragment.
 * 
 * Raw text content of the component fragment:
 *   # RTC INDEX FRAGMENT #
 *   <Fragment Resource>
 *   # RTC SOURCE FILE METADATA #
 *   <File Metadata Resource>
 *   # RTC SOURCE FILE METADATA #
 *   <File Metadata Resource>
 *   ...
 *
 */

public class ComponentFragment {

	private Integer fComponentIndex;
	private String fComponentId;
	
    protected static final String NEWLINE = "\n";

    /**
     * The key is a file item id and the value is that file's metadata text. A put with an existing
     * id replaces the text.
     */
    private HashMap<String, String> fFileResources = new HashMap<String, String>();
    
    public static String INCLUDE_PROP_NAME = "include";
	public static final String FILE_DELIMINATOR = "# RTC SOURCE FILE METADATA #";
	
	/**
	 * Parser state is kept on the instance, so a second parse call starts in whichever section the
	 * first call ended in.
	 */
	private boolean inFragmentResource;
	private IScanLog fScanLog;

	// beginning of a fragment
	public static final String FRAGMENT_DELIMINATOR = "# RTC INDEX FRAGMENT #";
    
    public ComponentFragment(String componentId, Integer componentIndex, IScanLog scanLog) {
    	fComponentId = componentId;
    	fComponentIndex = componentIndex;
    	fScanLog = scanLog;
    }
    
    /**
     * For each resource, we write the FILE METADATA DELIMINATOR, followed by the resource
     * @return string
     */
    public String writeMetadata(){
       
    	enter("writeMetadata");

    	StringBuffer buf = new StringBuffer();
        Iterator<Map.Entry<String, String>> entries = fFileResources.entrySet().iterator();
    	while (entries.hasNext()) {
        	
    		Map.Entry<String, String> entry = entries.next();

        	String metadata = entry.getValue();
        	// Entries come out in HashMap order, which can differ between runs. Each block is
        	// preceded by its delimiter so parse can split the blocks again.
        	buf.append(FILE_DELIMINATOR + NEWLINE); 
        	buf.append(metadata + NEWLINE);
        }
      
        exit("writeMetadata");
        return buf.toString();
    }
    
    /**
     * Creates the fragment resource.
     * A fragment resource is an rdf representation of the list of file resources.
     * They are included via scm:include predicates.
     * @return a string of an RDF representing the fragment collection resource in turtle format
     */
    public String createFragmentResource(String stateId) {
        enter("createFragmentResource");
    	Model model = ModelFactory.createDefaultModel();
    	
        model.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
        model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");

    	// create a fragment resource
        String resourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/" + ResourceUtil.getSCDSlug(fComponentId, fComponentIndex.toString(), stateId);
        Resource resource = model.getResource(resourceURI);
        
        // store all resources
        if (fFileResources != null) {
        	Iterator<Map.Entry<String, String>> entries = fFileResources.entrySet().iterator();
        	while (entries.hasNext()) {
        		Map.Entry<String,String> entry = entries.next();
        		String fileId = entry.getKey();
        		// File slugs are built with a null index, unlike fragment slugs.
        		String fileSlug = ResourceUtil.getSCDSlug(fileId, null, stateId);
        		String fileURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + fileSlug;
        		Resource fileResource = model.getResource(fileURI);
        		Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", INCLUDE_PROP_NAME);
        		model.add(model.createStatement(resource, prop, fileResource));
        		fScanLog.debug("Added file " + fileId + " to fragment resource");
        	}
        } else {
        	fScanLog.debug("fFileResources == null");
        }
        
        // convert rdf to string
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.write(out, "TURTLE");
        InputStream is = new ByteArrayInputStream(out.toByteArray());
		// The delimiter lets parse skip the fragment resource. Appending the writeMetadata output
		// after this string gives the layout parse expects.
		String rc = FRAGMENT_DELIMINATOR + NEWLINE + ResourceUtil.getStringFromStream(is);
        exit("createFragmentResource");
        return rc;
    }

    /**
     * Assumes that the fragment resource is at the TOP and the file metadata resources are below.
     * @param reader
     * @throws Exception 
     */
	public void parse(BufferedReader reader) throws Exception {
		// Lines before any delimiter are collected as file metadata, because inFragmentResource
		// starts false. Everything after the fragment delimiter is skipped until the first file
		// delimiter. Blank lines are dropped, and the final flush stores the last file, which has
		// no delimiter after it.
		enter("parse");
		String temp;
		StringBuffer fileMetadata = new StringBuffer();
		while ((temp = reader.readLine()) != null) {
			if (temp.startsWith(ComponentFragment.FRAGMENT_DELIMINATOR)) {
				inFragmentResource = true;
				continue;
			} else if (temp.startsWith(ComponentFragment.FILE_DELIMINATOR)) {
				inFragmentResource = false;
				// add previous fileMetadata to fileResources
				flush(fileMetadata);
				continue;
			} 
			
			if (temp.trim().length() > 0 && !inFragmentResource) {
				fileMetadata.append(temp + ComponentFragment.NEWLINE);
			} 
		}
		// add previous fileMetadata to fileResources
		flush(fileMetadata);
		exit("parse");
	}

	private void flush(StringBuffer fileMetadata) throws Exception {
		if ((fileMetadata != null) && (fileMetadata.length() > 0)) {
			int beginIdx = 0;
			int endIdx = 0;
			String fileId = null;
			// locate the file URI to derive the file id
			beginIdx = fileMetadata.indexOf("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/");
			// StringBuffer.indexOf treats a negative start as 0, so endIdx can be found even when
			// the file URI is absent. That is why both indexes are checked below.
			endIdx = fileMetadata.indexOf(">", beginIdx);
			// The first file URI in the block decides the key. A block without one is dropped with
			// only a debug message. A repeated file id replaces the earlier block.
			if ((beginIdx > -1) && (endIdx > -1)) {
				fileId = (String) ResourceUtil.getSlugValuesFromURI(fileMetadata.substring(beginIdx, endIdx)).get(ResourceUtil.ITEM_ID_DELIMITER);
				fFileResources.put(fileId, fileMetadata.toString());
			} else {
				fScanLog.debug("problem updating file URI. Cannot find beginning or ending index.  beginIdx = " + beginIdx + " endIdx = " + endIdx);
				fScanLog.debug(fileMetadata.toString());
			}
		} 
		// The same buffer is reused for the next file, so it is emptied even when nothing was
		// stored.
		fileMetadata.setLength(0); // reset
	}
    
    /**
     * Get the file metadata
     * @param fileId
     * @return
     */
    public String getFileMetadata(String fileId) {
    	return fFileResources.get(fileId);
    }
    
    public void putFileMetadata(String fileId, String fileMetadata) {
    	fFileResources.put(fileId, fileMetadata);
    }
    
    public void deleteFileMetadata(String fileId) {
    	fFileResources.remove(fileId);
    }
    
	private void enter(String methodName) {
		fScanLog.debug("Entering ComponentFragment." + methodName);
	}
	
	private void exit(String methodName) {
		fScanLog.debug("Exiting ComponentFragment." + methodName);
	}

}
