/*
 * Holds the source-file metadata text for one numbered fragment of a component index, keyed by
 * file id, and converts it to and from text. parse reads a fragment's text, skips the lines after
 * the fragment delimiter, and stores each block that follows a source-file metadata marker under
 * the file id taken from that block's file URI. writeMetadata writes the stored blocks back behind
 * the same markers. createFragmentResource builds a separate Turtle block, headed by the
 * delimiter, that links the fragment's resource to each file through an "include" property. The
 * put, get and delete methods change the map directly between these steps.
 */
package com.ibm.team.enterprise.internal.metadata.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentFragment
{
    /**
     * Hash that contain any file resources that reference this fragment
     */
    private HashMap<String, String> fFileResources = new HashMap<String, String>();

    
    
    /**
     * New line string
     */
    protected final static String NEWLINE = "\n";
    
    
    /**
     * Component Index fragment deliminator
     */
    public final static String FRAGMENT_DELIMINATOR = "# RTC INDEX FRAGMENT #";

   
    /**
     * Include property name constant 
     */
    public static String INCLUDE_PROP_NAME = "include";  

    
    /**
     * Logger
     */
    public static Log logger = LogFactory.getLog(ComponentFragment.class);
    

    /**
     * Component id
     */
    private String fComponentId;

    
    /**
     * Fragment number
     */
    private Integer fComponentIndex;
    
    
    /**
     * True while parse is reading lines after the fragment delimiter and before the next metadata
     * marker, and those lines are dropped. As a field, it keeps its last value from one parse call
     * to the next.
     */
    private boolean inFragmentResource; 
    
    
    /**
     * The index is later turned into a string by createFragmentResource, so a null index makes
     * that method throw a NullPointerException.
     */
    public ComponentFragment(String componentId, Integer componentIndex)
    {
    	fComponentId = componentId;
    	fComponentIndex = componentIndex;
    }

    
    
    /**
     * Write metadata
     * 
     * @return results
     */
    public String writeMetadata(String newStateId)
    {
    	
    	enter("writeMetadata");

    	StringBuffer buf = new StringBuffer();
    	
        // Each block gets its own marker line so that parse can split the blocks apart again.
        // Blocks come out in HashMap iteration order, so their order in the output is not fixed.
        Iterator<Entry<String, String>> entries = fFileResources.entrySet().iterator(); 
        while(entries.hasNext())
        {
          Entry<String, String> entry = entries.next(); 
          String metadata = entry.getValue();
          buf.append("# RTC SOURCE FILE METADATA #\n");
          buf.append(metadata+NEWLINE);
        }

        exit("writeMetadata");
        return buf.toString();
    }
    
    
    

    /**
     * Write metadata in RDF format
     * 
     * @return results
     */
    public String createFragmentResource(String stateId)
    {
    	
    	enter("createFragmentResource");

	   	Model model = ModelFactory.createDefaultModel();
	    model.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
	    model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
    	// The subject URI combines the component id, this fragment's number and the state id, so
    	// each fragment in each state gets its own subject.
    	String resourceURI = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/").append(ResourceUtil.getSCDSlug(this.fComponentId, fComponentIndex.toString(), stateId)).toString();
	    com.hp.hpl.jena.rdf.model.Resource resource = model.getResource(resourceURI);


    	if (fFileResources != null)
    	{
		    Iterator<Entry<String, String>> it  = this.fFileResources.entrySet().iterator(); 
		    while(it.hasNext())
		    {
		      Entry<String, String> entry = it.next(); 
		      String fileId = entry.getKey();
		      // File slugs pass null as the fragment part, which gives the file URIs that flush
		      // later searches for under the file base URI.
		      String fileSlug = ResourceUtil.getSCDSlug(fileId, null, stateId);
		      String fileURI = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/").append(fileSlug).toString();
	    	  com.hp.hpl.jena.rdf.model.Resource fileResource = model.getResource(fileURI);
		      Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", INCLUDE_PROP_NAME);
		      model.add(model.createStatement(resource, prop, fileResource));
		      logger.debug("Added file "+fileId+" to fragment resource");
		    }
		}
    	else logger.debug("fFileResources == null");

    
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    model.write(out, "TURTLE");
	    InputStream is = new ByteArrayInputStream(out.toByteArray());
	    String rc;
	    // The delimiter line is written first so that parse can recognise this RDF block and skip
	    // it when the text is read back.
	    rc = FRAGMENT_DELIMINATOR+NEWLINE+ResourceUtil.getStringFromStream(is);

        exit("createFragmentResource");
	    return rc;


    }

    
    
    /**
     * Parse component index fragment
     * @throws Exception 
     */
    public void parse(BufferedReader reader) throws Exception
    {
    	
    	enter("parse");
    	StringBuffer fileMetadata = new StringBuffer();
    	
		String temp;
    	while ((temp=reader.readLine())!=null)
    	{

    		if (temp.startsWith(FRAGMENT_DELIMINATOR))
    		{
    			inFragmentResource = true;
    			continue;
    		}
    		else if (temp.startsWith("# RTC SOURCE FILE METADATA #"))
    		{
    			// A marker ends the previous block, so the collected lines are stored before the
    			// new block starts. At the first marker the buffer is usually empty and flush
    			// stores nothing.
    			inFragmentResource = false;
    			flush(fileMetadata);
    			continue;
    		}
    		// Blank lines are dropped, so a block holds only non-empty lines, each ending in a
    		// newline.
    		if ((temp.trim().length() > 0) && (inFragmentResource == false))
    		{
    			fileMetadata.append(temp+NEWLINE);
    		}

    	}
    	// The last block has no marker after it, so it is stored once input runs out.
    	flush(fileMetadata);
    	
       	exit("parse");	    
    }

    
    /**
     * Flush the file metadata string buffer to the file metadata data structure
     * @param fileMetadata
     * @throws Exception 
     */
    private void flush(StringBuffer fileMetadata) throws Exception
    {
    	if (fileMetadata != null)
	    	if (fileMetadata.length() > 0)
	    	{
		    	// Extract the file id from the file URI contained in the metadata
	    		int beginIdx = 0;
	    		int endIdx = 0;
	    		String fileId = null;
	    		beginIdx = fileMetadata.indexOf("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/");
	    		endIdx = fileMetadata.indexOf(">", beginIdx);
	    		// A block without a file URI is only logged and then discarded.
	    		if ((beginIdx > -1) && (endIdx > -1))
	    		{
	        		fileId = (String)ResourceUtil.getSlugValuesFromURI(fileMetadata.substring(beginIdx,endIdx)).get(ResourceUtil.ITEM_ID_DELIMITER);
			    	// The whole block text is stored, and a later block with the same file id
			    	// replaces the earlier one.
			    	this.fFileResources.put(fileId, fileMetadata.toString());
	    		}
	    		else
	    		{
	    			logger.debug("problem updating file URI. Cannot find beginning or ending index.  beginIdx = " + beginIdx + " endIdx = " + endIdx);
	    			logger.debug(fileMetadata);
	    		}
	    	}
    		
    	// The buffer is cleared whether or not the block was stored, so the next block starts
    	// empty.
    	fileMetadata.setLength(0);
    }
    
    
    public String getFileMetadata(String fileId)
    {
    	return fFileResources.get(fileId);
    }
    
    
    public void putFileMetadata(String fileId, String fileMetadata)
    {
    	fFileResources.put(fileId, fileMetadata);
    }
    
    
    public void deleteFileMetadata(String fileId)
    {
    	fFileResources.remove(fileId);
    }
    
    
	private void enter(String methodName)
	{
		logger.debug("Entering ComponentFragment." + methodName);
	}
	
	
	private void exit(String methodName){
		logger.debug("Exiting ComponentFragment." + methodName);
	}
	
	
	
}
