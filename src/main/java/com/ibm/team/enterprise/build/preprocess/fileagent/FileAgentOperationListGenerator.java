package com.ibm.team.enterprise.build.preprocess.fileagent;

import com.ibm.team.enterprise.internal.build.preprocess.fileagent.CreateDataSetsOperation;
import com.ibm.team.enterprise.internal.build.preprocess.fileagent.LoadFilesOperation;
import com.ibm.team.enterprise.internal.build.preprocess.fileagent.LoadFoldersOperation;
import com.ibm.team.enterprise.internal.build.preprocess.fileagent.LoadWorkspaceOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The generator of FileAgent OperationList XML document.
 * 
 * API users add operations to the generator and then generate the XML document either to a file, a byte array or a stream.
 * 
 * The operations can be of the following types.
 * <ul>
 * <li>LoadWorkspace</li>
 * <li>LoadFiles</li>
 * <li>LoadFolders</li>
 * <li>CreateDataSets</li>
 * </ul>
 * 
 * <pre>
 * // load every component to the USS folder
 * FileAgentOperationListGenerator generator = new FileAgentOperationListGenerator();
 * generator.createLoadWorkspaceOperation(workspaceUUID, "USER.PREFIX", "/a/b/", "test.xml", true);
 * File file = generator.generate("c:/tmp/test.xml");
 * 
 * // create partitioned data sets
 * FileAgentOperationListGenerator generator = new FileAgentOperationListGenerator();
 * ICreateDataSetsOperation dataSets = generator.createCreateDataSetsOperation("USER.PREFIX");
 * dataSets.addDataSet(dataSetDefinitionUUID1);
 * dataSets.addDataSet(dataSetDefinitionUUID2);
 * InputStream stream = generator.generateToStream();
 * 
 * // load files to data sets
 * FileAgentOperationListGenerator generator = new FileAgentOperationListGenerator();
 * ILoadFilesOperation files = generator.createLoadFilesOperation(workspaceUUID, "USER.PREFIX");
 * files.addFileWithDataSetDefinition(dataSetDefinitionUUID1, "C_Component1", "file1.c", file1UUID1, file1StateID1);
 * files.addFileWithDataSetDefinition(dataSetDefinitionUUID2, "JCL_Component1", "file2.c", file2UUID1, file2StateID1);
 * byte[] bytes = generator.generateToByteArray();
 * </pre>
 * 
 */
public class FileAgentOperationListGenerator {

	/**
	 * The common XML file extension.
	 */
	private static final String XML_EXTENSION = ".xml"; //$NON-NLS-1$
	
	/**
	 * The prefix of the temporary file for FileAgent OperationList XML document.
	 */
	private static final String FA_OPERATION_LIST_PREFIX = "FAOperationList"; //$NON-NLS-1$
	
	/**
	 * Each operation kind is held in one field, so calling a create method again replaces the
	 * earlier operation of that kind. The document never holds more than one node of each kind.
	 */
	private LoadWorkspaceOperation fLoadWorkspaceOperation;
	private LoadFoldersOperation fLoadFoldersOperation;
	private LoadFilesOperation fLoadFilesOperation;
	private CreateDataSetsOperation fCreateDataSetsOperation;
	
	/**
	 * Use this method to add a LoadWorkspace operation node to the document.
	 * 
	 * Load the whole workspace to USS or data sets.
	 * 
	 * <ul>
	 * <li>component data files to data sets</li>
	 * <li>component metadata files to HFS</li>
	 * </ul>
	 * 
	 * @param workspaceUUID workspace UUID
	 * @param dataSetPrefix data set prefix, null for loading to USS
	 * @param HFSDestination HFS file
	 * @param resultFile result file
	 * @param loadOnlyUSS true to load to USS only
	 */
	public void createLoadWorkspaceOperation(String workspaceUUID, String dataSetPrefix, String HFSDestination, String resultFile, boolean loadOnlyUSS) {
		// Replaces any LoadWorkspace operation set earlier by either overload.
		fLoadWorkspaceOperation = new LoadWorkspaceOperation(workspaceUUID, dataSetPrefix, HFSDestination, resultFile, loadOnlyUSS);
	}
	
	/**
	 * Use this method to add a LoadWorkspace operation node to the document.
	 * 
	 * Load the whole workspace to USS or data sets.
	 * 
	 * <ul>
	 * <li>component data files to data sets</li>
	 * <li>component metadata files to HFS</li>
	 * </ul>
	 * 
	 * @param workspaceUUID workspace UUID
	 * @param dataSetPrefix data set prefix, null for loading to USS
	 * @param HFSDestination HFS file
	 * @param resultFile result file
	 * @param loadHFS true to load metadata files
	 * @param loadLibrary true to load library files
	 */
	public void createLoadWorkspaceOperation(String workspaceUUID, String dataSetPrefix, String HFSDestination, String resultFile, boolean loadHFS, boolean loadLibrary) {
		fLoadWorkspaceOperation = new LoadWorkspaceOperation(workspaceUUID, dataSetPrefix, HFSDestination, resultFile, loadHFS, loadLibrary);
	}
	
	/**
	 * Use this method to add a LoadFolders operation node to the document.
	 * 
	 * Return {@link ILoadFoldersOperation} to add folders to load.
	 *
	 * @param workspaceUUID workspace UUID
	 * @param dataSetPrefix the data set prefix, null for loading to USS
	 * 
	 * @return {@link ILoadFoldersOperation}
	 */
	public ILoadFoldersOperation createLoadFoldersOperation(String workspaceUUID, String dataSetPrefix) {
		// Replaces any earlier LoadFolders operation. Folders added through a previously returned
		// object no longer reach the document.
		fLoadFoldersOperation = new LoadFoldersOperation(workspaceUUID, dataSetPrefix);
		return fLoadFoldersOperation;
	}
	
	/**
	 * Use this method to add a LoadFiles operation node to the document.
	 * 
	 * Return {@link ILoadFilesOperation} to add files to load.
	 *
	 * @param workspaceUUID workspace UUID
	 * @param dataSetPrefix the data set prefix, null for loading to USS
	 * 
	 * @return {@link ILoadFilesOperation}
	 */
	public ILoadFilesOperation createLoadFilesOperation(String workspaceUUID, String dataSetPrefix) {
		// Replaces any earlier LoadFiles operation. The createLoadFileOperation methods add to
		// whichever object is held here.
		fLoadFilesOperation = new LoadFilesOperation(workspaceUUID, dataSetPrefix);
		return fLoadFilesOperation;
	}
	
	/**
	 * Use this method to add a file to the LoadFiles operation node of the document.
	 * 
	 * Add a file to load to data sets with any existing workspace.
	 * 
	 * @param dataSetDefinitionUUID the data set definition UUID
	 * @param componentName the RTC component name
	 * @param filePath the file path relative to the RTC component root
	 */
	public void createLoadFileOperation(String dataSetDefinitionUUID, String componentName, String filePath) {
		// createLoadFilesOperation must be called first, or this field is null and the call throws
		// NullPointerException. Both the file UUID and the state UUID are passed as null.
		fLoadFilesOperation.addFileWithDataSetDefinition(dataSetDefinitionUUID, componentName, filePath, null, null);
	}
	
	/**
	 * Use this method to add a file to the LoadFiles operation node of the document.
	 * 
	 * Add a file to load to data sets with a specific workspace and component and without managed data files.
	 * 
	 * @param dataSetDefinitionUUID the data set definition UUID
	 * @param componentName RTC component name
	 * @param filePath the file path relative to the RTC component root
	 * @param fileUUID file item UUID
	 */
	public void createLoadFileOperation(String dataSetDefinitionUUID, String componentName, String filePath, String fileUUID) {
		// The state UUID is passed as null, which the LoadFiles interface documents as the current
		// state.
		fLoadFilesOperation.addFileWithDataSetDefinition(dataSetDefinitionUUID, componentName, filePath, fileUUID, null);
	}
	
	/**
	 * Use this method to add a file to the LoadFiles operation node of the document.
	 * 
	 * Add a file to load to data sets with a specific workspace and component and with managed data files.
	 * 
	 * @param dataSetDefinitionUUID the data set definition UUID
	 * @param componentName RTC component name
	 * @param filePath the file path relative to the RTC component root
	 * @param fileUUID file item UUID
	 * @param fileStateUUID file state UUID
	 */
	public void createLoadFileOperation(String dataSetDefinitionUUID, String componentName, String filePath, String fileUUID, String fileStateUUID) {
		fLoadFilesOperation.addFileWithDataSetDefinition(dataSetDefinitionUUID, componentName, filePath, fileUUID, fileStateUUID);
	}
	
	/**
	 * Use this method to add a CreateDataSets operation node to the document.
	 * 
	 * Return {@link ICreateDataSetsOperation} to add data sets to create.
	 * 
	 * @param dataSetPrefix the data set prefix
	 * 
	 * @return {@link ICreateDataSetsOperation}
	 */
	public ICreateDataSetsOperation createCreateDataSetsOperation(String dataSetPrefix) {
		// Replaces any earlier CreateDataSets operation and the data sets added to it.
		fCreateDataSetsOperation = new CreateDataSetsOperation(dataSetPrefix);
		return fCreateDataSetsOperation;
	}
	
	/**
	 * Use this method to generate the document as a temporary file.
	 * 
	 * @return the temporary file based on the setting of the document
	 */
	public File generate() throws Exception {
		// A null path selects a temporary file.
		return generate(null);
	}
	
	/**
	 * Use this method to generate the document to a file.
	 * 
	 * @param filePath the output file path, null for a temporary file
	 * 
	 * @return the output file based on the setting of the document
	 */
	public File generate(String filePath) throws Exception {
		// create the document source
		Source source = createDocumentSource();

		// create the result
		File operationListFile = null;
		if (filePath != null) {
			operationListFile = new File(filePath);
		} else {
			// The file goes in java.io.tmpdir with a generated middle part, for example
			// FAOperationList12345.xml. This class never deletes it, so the caller owns the file.
			operationListFile = File.createTempFile(FA_OPERATION_LIST_PREFIX, XML_EXTENSION);
		}
		// The absolute URI path is passed as the system ID, with '/' separators even on Windows.
		// For example, c:/tmp/test.xml becomes /c:/tmp/test.xml.
		Result result = new StreamResult(operationListFile.toURI().getPath());

		// transform source to result
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// INDENT alone does not fix the indent width, so the namespaced property below sets it to
		// three spaces. Because that key is namespace-qualified, setOutputProperty does not reject
		// it on a transformer that does not know it.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		transformer.transform(source, result);
		
		return operationListFile;
	}

	/**
	 * Use this method to generate the document to a byte array.
	 * 
	 * It is convenient to convert the byte array to a string.
	 * 
	 * <pre>
	 * StringBuilder builder = new StringBuilder();
	 * for (int i = 0; i < bytes.length; i++) {
	 * 	builder.append((char) bytes[i]);
	 * }
	 * System.out.println(builder.toString());
	 * </pre>
	 * 
	 * @return the byte array based on the setting of the document
	 */
	public byte[] generateToByteArray() throws Exception {
		// create the document source
		Source source = createDocumentSource();
		
		// create the result
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Result result = new StreamResult(out);

		// transform source to result
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Keep these properties the same as in generate(String), so file output and byte output
		// are formatted alike.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		transformer.transform(source, result);
		
		// No encoding property is set, so the bytes use the transformer's default XML output
		// encoding, UTF-8.
		return out.toByteArray();
	}
	
	/**
	 * Use this method to generate the document to a stream.
	 * 
	 * It equals to <code>new ByteArrayInputStream(generateToByteArray())</code>
	 * 
	 * @return the InputStream of the byte array based on the setting of the document
	 */
	public InputStream generateToStream() throws Exception {
		// create input stream from the byte array
		ByteArrayInputStream input = new ByteArrayInputStream(generateToByteArray());
		// Each call rebuilds the whole document from the current operations.
		return input;
	}
	
	/**
	 * Create the XML document source.
	 * 
	 * @return the source of the document
	 */
	private Source createDocumentSource() throws Exception {
		// create the new document
		Document operationList = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		// create the root node
		Element root = operationList.createElement("operations"); //$NON-NLS-1$
		// The root element is always written, so with no operations the output is an empty
		// operations element.
		operationList.appendChild(root);
		
		// LoadWorkspace operation node
		if (fLoadWorkspaceOperation != null) {
			// Nodes are appended in a fixed order (workspace, folders, files, data sets), whatever
			// order the create methods were called in. This result is appended without a null
			// check, unlike the other three.
			root.appendChild(fLoadWorkspaceOperation.createXMLElement(operationList));
		}
		
		// LoadFolders operation node
		if (fLoadFoldersOperation != null) {
			Element folders = fLoadFoldersOperation.createXMLElement(operationList);
			// A null element leaves this operation out of the document entirely.
			if (folders != null) {
				root.appendChild(folders);
			}
		}
		
		// LoadFiles operation node
		if (fLoadFilesOperation != null) {
			Element files = fLoadFilesOperation.createXMLElement(operationList);
			if (files != null) {
				root.appendChild(files);
			}
		}
		
		// CreateDataSets operation node
		if (fCreateDataSetsOperation != null) {
			Element dataSets = fCreateDataSetsOperation.createXMLElement(operationList);
			if (dataSets != null) {
				root.appendChild(dataSets);
			}
		}
		
		// create the input
		Source source = new DOMSource(operationList);
		
		return source;
	}
	
}
