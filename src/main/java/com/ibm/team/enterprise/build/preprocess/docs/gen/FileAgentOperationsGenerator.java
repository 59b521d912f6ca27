/*
 * Builds the file agent operation list as XML. initDocBuilders reads the report's load directory
 * and flags to decide which load operations to create. generateDocument appends each operation's
 * element under an "operations" root, and createFile writes that document to a temporary file.
 * initDocBuilders may also put a default skipFileAgent value into the report's managed build
 * properties, so generating the document has that side effect.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest.RequestFlag;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.fileagent.CreateDataSetsOperation;
import com.ibm.team.enterprise.internal.build.preprocess.fileagent.LoadFilesOperation;
import com.ibm.team.enterprise.internal.build.preprocess.fileagent.LoadFoldersOperation;
import com.ibm.team.enterprise.internal.build.preprocess.fileagent.LoadWorkspaceOperation;
import com.ibm.team.enterprise.internal.build.preprocess.service.FAFileInfo;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileAgentOperationsGenerator extends EntepriseBuildDocGenerator {

    /**
     * Name under which the operation list is published, passed to the base constructor.
     */
    public static final String FILE_AGENT_OPERATION_LIST_FILE_NAME = "FAOperationList.xml";
    /**
     * File name that the workspace load operation is given for its results, joined to the load
     * directory in initDocBuilders.
     */
    public static final String FILE_AGENT_RESULT_FILE_NAME = "fetchedFiles.xml";
    public static final String FILE_SEPARATOR_ZOS = "/";

    private static final String XML_EXTENSION = ".xml";
    /**
     * Name prefix for the temporary file created in createFile.
     */
    private static final String FA_OPERATION_LIST_PREFIX = "FAOperationList"; //$NON-NLS-1$

    /**
     * Each operation field stays null unless initDocBuilders creates it, and generateDocument
     * skips null operations.
     */
    private LoadWorkspaceOperation fLoadWorkspaceOperation;
    private LoadFoldersOperation fLoadFoldersOperation;
    private LoadFilesOperation fLoadFilesOperation;
    private CreateDataSetsOperation fCreateDataSetsOperation;

    public FileAgentOperationsGenerator(IEnterpriseBuildAnalysisReport report) {
        super(report, FILE_AGENT_OPERATION_LIST_FILE_NAME, Messages.FileAgentOperationsGenerator_FA_OPS_LIST_FILE_LABEL);
    }

    @Override
    public Document generateDocument() throws TeamRepositoryException {
        enter("generateDocument"); //$NON-NLS-1$

        // Must run before the document is built, since it creates the operations whose elements
        // are appended below.
        initDocBuilders();

        try {
            // The builder is not namespace-aware, so elements here use plain names.
            fDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            Element rootElement = fDocument.createElement("operations");
            fDocument.appendChild(rootElement);

            if (this.fLoadWorkspaceOperation != null) {
                // The workspace operation's element is appended without a null check, whereas the
                // other three operations skip a null element.
                rootElement.appendChild(this.fLoadWorkspaceOperation.createXMLElement(fDocument));
            }

            if (this.fLoadFoldersOperation != null) {
                Element newElement = fLoadFoldersOperation.createXMLElement(fDocument);
                if (newElement != null) {
                    rootElement.appendChild(newElement);
                }
            }
            if (this.fLoadFilesOperation != null) {
                Element newElement = fLoadFilesOperation.createXMLElement(fDocument);
                if (newElement != null) {
                    rootElement.appendChild(newElement);
                }
            }
            if (this.fCreateDataSetsOperation != null) {
                Element newElement = fCreateDataSetsOperation.createXMLElement(fDocument);
                if (newElement != null) {
                    rootElement.appendChild(newElement);
                }
            }

        } catch (ParserConfigurationException e) {
            throw new TeamRepositoryException(Messages.FileAgentOperationsGenerator_6, e);
        }

        exit("generateDocument"); //$NON-NLS-1$
        return fDocument;

    }

    private void initDocBuilders() {
        // The load directory must be non-null, because endsWith is called on it directly.
        String fileAgentResultFileName = fAnalysisReport.getLoadDirectory();

        // A slash is added only when neither separator ends the path, so "/u/load" becomes
        // "/u/load/fetchedFiles.xml", while "C:\load\" becomes "C:\load\fetchedFiles.xml".
        if (!fileAgentResultFileName.endsWith(FILE_SEPARATOR_ZOS) && !fileAgentResultFileName.endsWith("\\")) {
            fileAgentResultFileName = fileAgentResultFileName + FILE_SEPARATOR_ZOS;
        }

        // Set the full path to the FILE_AGENT_RESULT_FILE_NAME
        fileAgentResultFileName = fileAgentResultFileName + FILE_AGENT_RESULT_FILE_NAME;

        // A workspace load is created when either flag is set, and each flag is also passed to the
        // operation separately.
        if (fAnalysisReport.isFlagSet(RequestFlag.FETCH_ALL)
                || fAnalysisReport.isFlagSet(RequestFlag.FETCH_WKS_BEFORE_BUILD)) {

            fLoadWorkspaceOperation = new LoadWorkspaceOperation(fAnalysisReport.getWorkspace().getItemId().getUuidValue(),
                    fAnalysisReport.getPersonalPrefix(), fAnalysisReport.getLoadDirectory(), fileAgentResultFileName,
                    fAnalysisReport.isFlagSet(RequestFlag.FETCH_WKS_BEFORE_BUILD),
                    fAnalysisReport.isFlagSet(RequestFlag.FETCH_ALL));
        }

        // Setup to load the files that are always loaded for a dependency build.
        if (fAnalysisReport.getAlwaysLoadFilesInfo() != null && fAnalysisReport.isDependencyBuild()) {
            // Created only for a dependency build with a non-null list; an empty list still
            // creates an operation that holds no files.
            fLoadFilesOperation = new LoadFilesOperation(fAnalysisReport.getWorkspace().getItemId().getUuidValue(),
                    fAnalysisReport.getPersonalPrefix());

            for (FAFileInfo file : fAnalysisReport.getAlwaysLoadFilesInfo()) {
                fLoadFilesOperation.addFileWithDataSetDefinition(file.getDataSetDefinitionUUID(), file.getComponentName(),
                        file.getFilePath(), file.getFileUUID(), file.getFileStateUUID());
            }
        }

        /*
         * For a dependency build without a full minimum load, default the skip file agent property to false.
         * 
         * If the property is set with anything, that information will be honored.
         */
        if (fAnalysisReport.isDependencyBuild() && !fAnalysisReport.isFlagSet(RequestFlag.FULL_MINIMUM_LOAD)) {
            // The property value is cast to String, so a non-String value stored under this key
            // would make the cast fail.
            String stringValue = (String) fAnalysisReport.getManagedBuildProperties().get("team.enterprise.build.ant.skipFileAgent"); //$NON-NLS-1$
            // Only a missing or empty value is replaced with "false"; any other value already
            // present is kept as is.
            if (stringValue == null || stringValue.equals("")) {
                fAnalysisReport.getManagedBuildProperties().put("team.enterprise.build.ant.skipFileAgent", Boolean.FALSE.toString()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Create a temporary file with the list of operations.
     */
    @Override
    public File createFile() throws TeamRepositoryException {
        enter("createFile"); //$NON-NLS-1$

        try {
            // The ".xml" suffix is given here, so the temporary name is the prefix, a generated
            // part, then ".xml".
            fFile = File.createTempFile(FA_OPERATION_LIST_PREFIX, XML_EXTENSION);

            Source source = new DOMSource(fDocument);

            // The result is given the file's URI path as a string rather than the File object
            // itself.
            Result result = new StreamResult(fFile.toURI().getPath());

            Transformer transform = TransformerFactory.newInstance().newTransformer();
            transform.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the Xalan indent amount so that nested elements are indented by three spaces.
            transform.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3");

            transform.transform(source, result);
        } catch (TransformerException e) {
            // Both transform and I/O failures are wrapped with the same message as
            // TeamRepositoryException.
            throw new TeamRepositoryException(Messages.FileAgentOperationsGenerator_15, e);
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.FileAgentOperationsGenerator_15, e);
        }

        exit("createFile"); //$NON-NLS-1$
        return fFile;
    }
}
