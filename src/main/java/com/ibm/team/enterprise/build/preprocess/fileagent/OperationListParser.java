package com.ibm.team.enterprise.build.preprocess.fileagent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parser of the FileAgent OperationList XML document.
 * 
 * To initialize a parser, pass the constructor one of {@link File} or {@link InputStream} objects.
 * 
 * Make sure {@link #parse} is called before using the OperationListParser instance. 
 * 
 * <pre>
 * OperationListParser parser = new OperationListParser(file);
 * parser.parse();
 * String workspaceID = parser.getWorkspaceID();
 * </pre>
 * 
 */
public class OperationListParser {

	private static final String LOAD_WORKSPACE_ELEMENT = "loadWorkspace"; //$NON-NLS-1$
	private static final String LOAD_FILES_ELEMENT = "loadFiles"; //$NON-NLS-1$
	private static final String WORKSPACE_UUID_ATTRIBUTE = "workspaceUUID"; //$NON-NLS-1$
	private static final String DATA_SET_PREFIX_ATTRIBUTE = "dataSetPrefix"; //$NON-NLS-1$
	private static final String HFS_DESTINATION_ATTRIBUTE = "HFSDestination"; //$NON-NLS-1$
	private static final String LOAD_HFS_ATTRIBUTE = "loadHFS"; //$NON-NLS-1$
	private static final String LOAD_LIBRARY_ATTRIBUTE = "loadLibrary"; //$NON-NLS-1$
	private static final String FILE_ELEMENT = "file"; //$NON-NLS-1$
	private static final String FILE_UUID_ATTRIBUTE = "fileUUID"; //$NON-NLS-1$
	
	/**
	 * Each constructor sets only one of these two fields, and parse reads the stream when it is
	 * set.
	 */
	private File operationListFile;
	private InputStream operationListInputStream;

	private String workspaceID;
	private String datasetPrefix;
	private String destinationHFS;
	private boolean loadHFS;
	private boolean loadLibrary;
	private boolean hasAnythingToLoad;
	/**
	 * This list is never cleared, so calling parse again appends the same UUIDs a second time.
	 */
	private List<String> filesToLoad = new ArrayList<String>();
	
	/**
	 * Constructor.
	 * 
	 * @param operationListFile FileAgent OperationList file
	 */
	public OperationListParser(File operationListFile) {
		this.operationListFile = operationListFile;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param inputStream the FileAgent OperationList input stream
	 */
	public OperationListParser(InputStream inputStream) {
		this.operationListInputStream = inputStream;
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
	
	public List<String> getFilesToLoad() {
		return filesToLoad;
	}
	
	public boolean hasAnythingToLoad() {
		return hasAnythingToLoad;
	}

	/**
	 * Parse the FileAgent OperationList XML document.
	 * 
	 * @throws Exception the parse exception
	 */
	public void parse() throws Exception {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// operation lists carry no DTD; refuse one to keep external entities out
		docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		Document operationList = null;
		
		if (operationListInputStream != null) {
			operationList = docBuilderFactory.newDocumentBuilder().parse(operationListInputStream);
		} else {
			operationList = docBuilderFactory.newDocumentBuilder().parse(operationListFile);
		}
		
		NodeList list;
		
		// loadWorkspace operation(s)
		list = operationList.getElementsByTagName(LOAD_WORKSPACE_ELEMENT);
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE )
			{
				Element element = (Element) node;
				// If several loadWorkspace elements exist, each one overwrites the fields, so the
				// last one wins.
				loadWorkspace(element);
			}
		}
		
		// loadFiles operation(s)
		list = operationList.getElementsByTagName(LOAD_FILES_ELEMENT);
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE )
			{
				Element element = (Element) node;
				loadFiles(element);
			}
		}
		
	}
	
	/**
	 * Load for one loadWorkspace operation.
	 * 
	 * @param element the loadWorkspace element
	 */
	private void loadWorkspace(Element element) {
		// Any loadWorkspace element sets this flag, even one with no attributes.
		hasAnythingToLoad = true;
		
		// A missing attribute comes back as an empty string, not null. These getters return null
		// only before parse, or when the document has no loadWorkspace element.
		workspaceID = element.getAttribute(WORKSPACE_UUID_ATTRIBUTE);
		datasetPrefix = element.getAttribute(DATA_SET_PREFIX_ATTRIBUTE);
		destinationHFS = element.getAttribute(HFS_DESTINATION_ATTRIBUTE);
		
		// Only "true", in any case, gives true. A missing or other value gives false.
		loadHFS = Boolean.parseBoolean(element.getAttribute(LOAD_HFS_ATTRIBUTE));
		loadLibrary = Boolean.parseBoolean(element.getAttribute(LOAD_LIBRARY_ATTRIBUTE));
	}

	/**
	 * Load for one loadFiles operation.
	 * 
	 * @param element the loadFiles element
	 */
	private void loadFiles(Element element) {
		// This also matches file elements nested deeper inside this loadFiles element.
		NodeList list = element.getElementsByTagName(FILE_ELEMENT);
		// A loadFiles element without file elements leaves hasAnythingToLoad unchanged.
		if (list != null && list.getLength() > 0) {
			hasAnythingToLoad = true;
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE )
				{
					Element file = (Element) node;
					String fileUUID = file.getAttribute(FILE_UUID_ATTRIBUTE);
					// Duplicates are kept, and a file without fileUUID adds an empty string.
					filesToLoad.add(fileUUID);
				}
			}
		}
	}

	public static void main(String[] args) {
		try {
			new OperationListParser(new File("C:/tmp/FAOperationList.xml")).parse(); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
