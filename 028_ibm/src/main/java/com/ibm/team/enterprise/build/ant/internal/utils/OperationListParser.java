/*
 * Reads an XML operation list file into workspace load settings and a list of buildable resources.
 * The constructor only stores the file, and nothing is read until parse runs, so the getters
 * return nulls, false and an empty list before that. parse first handles every loadWorkspace
 * element and then every loadFiles element found anywhere in the document. Each nested file
 * element becomes a BuildableResource that carries one matching BuildFileXMLModel.
 */
package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OperationListParser {
	private static final String LOAD_WORKSPACE_ELEMENT = "loadWorkspace"; //$NON-NLS-1$
	private static final String LOAD_FILES_ELEMENT = "loadFiles";  //$NON-NLS-1$
	private static final String WORKSPACE_UUID_ATTRIBUTE = "workspaceUUID"; //$NON-NLS-1$
	private static final String DATA_SET_PREFIX_ATTRIBUTE = "dataSetPrefix"; //$NON-NLS-1$
	private static final String HFS_DESTINATION_ATTRIBUTE = "HFSDestination"; //$NON-NLS-1$
	private static final String LOAD_HFS_ATTRIBUTE = "loadHFS"; //$NON-NLS-1$
	private static final String LOAD_LIBRARY_ATTRIBUTE = "loadLibrary"; //$NON-NLS-1$
	private static final String FILE_ELEMENT= "file"; //$NON-NLS-1$
	private static final String COMPONENT_NAME_ATTRIBUTE = "componentName"; //$NON-NLS-1$
	private static final String FILE_PATH_ATTRIBUTE = "filePath"; //$NON-NLS-1$
	private static final String FILE_UUID_ATTRIBUTE = "fileUUID";//$NON-NLS-1$
	private static final String FILE_STATE_UUID_ATTRIBUTE ="fileStateUUID";//$NON-NLS-1$

	
	private final File operationListFile;
	
	private String workspaceID;
	private String datasetPrefix;
	private String destinationHFS;
	private boolean loadHFS;
	private boolean loadLibrary;
	/**
	 * Set by any loadWorkspace element, or by a loadFiles element that holds at least one file
	 * element.
	 */
	private boolean hasAnythingToLoad;
	/**
	 * Filled only by loadFiles and never cleared, so calling parse twice on one instance adds the
	 * files a second time. getFilesToLoad returns this list itself.
	 */
	private final List<IBuildableResource> filesToLoad = new ArrayList<IBuildableResource>();

	
	public OperationListParser (File operationListFile){
		this.operationListFile = operationListFile;
	}
	
	public String getWorkspaceID() {
		return workspaceID;
	}

	public String getDatasetPrefix() {
		return datasetPrefix;
	}

	public String getDestinationHFS() {
		return destinationHFS;
	}

	public boolean isLoadHFS() {
		return loadHFS;
	}

	public boolean isLoadLibaray() {
		return loadLibrary;
	}

	public List<IBuildableResource> getFilesToLoad() {
		return filesToLoad;
	}
	
	public boolean hasAnythingToLoad(){
		return hasAnythingToLoad;
	}
	
	/**
	 * External entities and DTD loading are switched off before the builder is created. Parse and
	 * I/O errors are passed to the caller.
	 */
	public void parse() throws Exception{
		// Create a document builder factory
	    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	    // Do not resolve external entities or DTDs
	    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
	    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
	    docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
	    docBuilderFactory.setXIncludeAware(false);
	    docBuilderFactory.setExpandEntityReferences(false);
	    // Create document builder
	    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	    // Parse the input file to get a Document object
	    Document operationList = docBuilder.parse(operationListFile);
	    
	    // The search covers the whole tree in document order. If there are several loadWorkspace
	    // elements, each one overwrites the fields, so the last one's attributes win.
	    NodeList list = operationList.getElementsByTagName(LOAD_WORKSPACE_ELEMENT);
	    for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element element = (Element)node;
				loadWorkspace(element);
			}
		}
	    
	    list = operationList.getElementsByTagName(LOAD_FILES_ELEMENT);
	    for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element element = (Element)node;
				loadFiles(element);
			}
		}
	    
	}
	
	private void loadWorkspace(Element element){
		hasAnythingToLoad = true;
		// DOM getAttribute returns an empty string for a missing attribute, so these fields become
		// empty rather than null. A missing flag parses as false, and only "true", in any letter
		// case, parses as true.
		workspaceID = element.getAttribute(WORKSPACE_UUID_ATTRIBUTE);
		datasetPrefix = element.getAttribute(DATA_SET_PREFIX_ATTRIBUTE);
		destinationHFS = element.getAttribute(HFS_DESTINATION_ATTRIBUTE);
		loadHFS = Boolean.parseBoolean(element.getAttribute(LOAD_HFS_ATTRIBUTE));
		loadLibrary = Boolean.parseBoolean(element.getAttribute(LOAD_LIBRARY_ATTRIBUTE));
	}
	
	private void loadFiles(Element element){
		NodeList list = element.getElementsByTagName(FILE_ELEMENT);

		if (list != null && list.getLength() > 0){
			hasAnythingToLoad = true;
			for (int i=0;i<list.getLength();i++){
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE){
					Element file = (Element) node;
					String componentName =  file.getAttribute(COMPONENT_NAME_ATTRIBUTE);
					String fileUUID = file.getAttribute(FILE_UUID_ATTRIBUTE);
					String fileStateUUID = file.getAttribute(FILE_STATE_UUID_ATTRIBUTE);
					String filePath = file.getAttribute(FILE_PATH_ATTRIBUTE);
					String fileName = null;
					if (filePath != null){
						// The name is the text after the last slash, and only when that slash is
						// not the first character. For example, "src/cobol/PROG1.cbl" gives
						// "PROG1.cbl", while "/PROG1.cbl" or "PROG1.cbl" leave the name null and
						// still store the path.
						int index = filePath.lastIndexOf('/');
						if (index > 0){
							fileName = filePath.substring(index + 1);
						}
					}
					BuildableResource res = new BuildableResource();
					res.setBuildFile(fileName);
					res.setBuildPath(filePath);
					res.setComponentName(componentName);
					res.setUuid(fileUUID);
					
					// The input model repeats the resource's name, path, component and file UUID,
					// and adds the file state UUID, which the resource does not hold.
					BuildFileXMLModel f = new BuildFileXMLModel();
					f.setBuildFile(fileName);
					f.setBuildPath(filePath);
					f.setComponentName(componentName);
					f.setFileUUID(fileUUID);
					f.setFileStateUUID(fileStateUUID);
					res.getInputFiles().add(f);
					filesToLoad.add(res);
				}
			}
		}
	}
	
	
	/**
	 * Parses a fixed local path and only prints the stack trace of any failure.
	 */
	public static void main(String arg[]){
		try {
			new OperationListParser(new File("C:/tmp/FAOperationList.xml")).parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
