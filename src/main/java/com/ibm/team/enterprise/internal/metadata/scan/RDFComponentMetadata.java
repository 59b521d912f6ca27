package com.ibm.team.enterprise.internal.metadata.scan;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds each file's RDF metadata text keyed by file URI, serialised as blocks that each start with
 * FILE_DELIMINATOR.
 */
public class RDFComponentMetadata {

	private HashMap<String, String> metadataMap;
	private boolean needToCreateComponentResource = false;
	
	/**
	 * File header. Marks the beginning of each file's metadata
	 */
	public static final String FILE_DELIMINATOR = "# RTC SOURCE FILE METADATA #"; //$NON-NLS-1$
	protected static final String NEWLINE = "\n"; //$NON-NLS-1$
	
	public static Log logger = LogFactory.getLog(com.ibm.team.enterprise.internal.metadata.scan.RDFComponentMetadata.class);

	public RDFComponentMetadata() {
		super();
		metadataMap = new HashMap<String, String>();
	}

	public Map<String, String> getMetadataMap() {
		return metadataMap;
	}
	
	public boolean isNeedToCreateComponentResource() {
		return needToCreateComponentResource;
	}

	public void setNeedToCreateComponentResource(boolean needToCreateComponentResource) {
		this.needToCreateComponentResource = needToCreateComponentResource;
	}

	public String writeMetadata(){
		// An empty map writes just the delimiter. Parsing that gives an empty map again, because
		// flushing an empty buffer stores nothing.
		if (metadataMap.size() == 0){
			return FILE_DELIMINATOR;
		} else {
			StringBuffer buf = new StringBuffer();
			String metadata;
			// HashMap iteration order, so block order can differ between writes.
			for(Iterator<String> values = metadataMap.values().iterator(); values.hasNext();) {
				metadata = values.next();
				buf.append(FILE_DELIMINATOR + NEWLINE);
				buf.append(metadata + NEWLINE);
			}
			return buf.toString();
		}			
	}
	
	public void parse(BufferedReader reader) throws Exception{
		logger.debug("Parsing the resource metadata");
		String temp;
		StringBuffer fileMetadata = new StringBuffer();
		while((temp = reader.readLine()) != null) {
			logger.debug(temp);
			// Matched with startsWith, so any text after the delimiter on the same line is
			// dropped. Blank lines are dropped too.
			if (temp.startsWith(FILE_DELIMINATOR)){
				// If beginning of new file metadata file then flush out the prev information
				flush(fileMetadata);
			} else {
				if (temp.trim().length() > 0){
					fileMetadata.append(temp + NEWLINE);
				}
			}
		}
		logger.debug("End of parsing the resource metadata");
		
		// Flush the last lines that were read
		flush(fileMetadata);
	}

	private void flush(StringBuffer fileMetadata) throws Exception {
		if (fileMetadata != null && fileMetadata.length() > 0){
			// The file URI runs from this prefix up to the closing '>'
			String fileURIPrefix = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/_streamId=";
			int beginIdx = 0;
			int endIdx = 0;
			String fileURI = null;
			
			beginIdx = fileMetadata.indexOf(fileURIPrefix);
			if (beginIdx > -1){
				endIdx = fileMetadata.indexOf(">", beginIdx);
				if (endIdx > -1){
					fileURI = fileMetadata.substring(beginIdx, endIdx);
					// A later block with the same file URI replaces an earlier one.
					metadataMap.put(fileURI, fileMetadata.toString());
				}
			}
		}
		// Cleared even when the block was discarded, so its lines never leak into the next block.
		fileMetadata.setLength(0);
	}
	
	/**
	 * Given this file object's URI, get this file's metadata in RDF format (still as a string)
	 * @param fileURI URI of this file object
	 * @return String RDF metadata to this file object
	 */
	public String getFileMetadata(String fileURI){
		return this.metadataMap.get(fileURI);
	}
	
	public void putFileMetadata(String fileURI, String fileMetadata){
		this.metadataMap.put(fileURI, fileMetadata);
	}
	
	public void deleteFileMetadata(String fileURI){
		this.metadataMap.remove(fileURI);
	}
 
}
