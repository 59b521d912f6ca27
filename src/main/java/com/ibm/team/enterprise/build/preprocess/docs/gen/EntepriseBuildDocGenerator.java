package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.common.docs.IEntepriseBuildDocGenerator;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.dependencyset.service.utils.Namespace;
import com.ibm.team.enterprise.services.common.locator.EntepriseServiceLocator;
import com.ibm.team.enterprise.services.common.locator.IEntepriseServiceLocator;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base for report documents. generateDocument builds the DOM, createFile writes it, and publishDoc
 * attaches it to the build result. createAndPublishDoc runs these in that order.
 */
public abstract class EntepriseBuildDocGenerator implements IEntepriseBuildDocGenerator {

    public static final String USER_VARIABLE_PREFIX = "team.enterprise.build.var."; //$NON-NLS-1$

    // Standard logging object created at class load time.
    protected static final EnterpriseLog logger = new EnterpriseLog(EntepriseBuildDocGenerator.class);

    /**
     * One locator is shared by all instances. Each service is looked up on first use and then
     * cached per instance.
     */
    private static IEntepriseServiceLocator fServicesLocator = EntepriseServiceLocator.getServiceLocator();
    private IServerSideSystemDefinitionService fSysDefsService;
    private IContentService fContentService;
    private IRepositoryItemService fRepoItemervice;
    private IBuildMapService fBuildMapService;
    private IInternalTeamBuildService fInternalBuildService;

    /**
     * Set by generateDocument, and cleared by createAndPublishDoc once the file is written.
     */
    protected Document fDocument;
    protected File fFile;

    protected String fFileName;
    protected String fFileDesc;

    protected IEnterpriseBuildAnalysisReport fAnalysisReport;

    /**
     * Constructor
     * 
     * @param report
     */
    public EntepriseBuildDocGenerator(IEnterpriseBuildAnalysisReport report) {
        // fFileName and fFileDesc stay null here, so publishDoc would pass null name and
        // description.
        fAnalysisReport = report;
    }

    /**
     * Constructor
     * 
     * @param report
     * @param fileName
     * @param fileDesc
     */
    protected EntepriseBuildDocGenerator(IEnterpriseBuildAnalysisReport report, String fileName, String fileDesc) {
        fAnalysisReport = report;
        fFileName = fileName;
        fFileDesc = fileDesc;
    }

    /**
     * Helper method to define a namespace on an XML document
     * 
     * @param doc
     *            The document to which the namespace is being added.
     * 
     * @param rootElem
     *            The root element on which the namespace is being defined.
     * 
     * @param namespace
     *            The namespace definition.
     * 
     * @return
     *         The namespace attribute.
     */
    protected Attr defineNamespace(Document doc, Element rootElem, Namespace namespace) {

        // The attribute must be in the XMLNS namespace URI for an xmlns:<prefix> name, or DOM
        // raises NAMESPACE_ERR.
        Attr ns = doc.createAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE + ":" //$NON-NLS-1$
                + namespace.getPrefix());

        ns.setValue(namespace.getNamespace());

        ns = rootElem.setAttributeNodeNS(ns);
        return ns;
    }

    /**
     * Gather all the user variables found as properties of this versionable element
     * 
     * @param bfElem
     *            element to which the user variable info is to be attached.
     * @param buildFile
     *            The buildable file with properties
     * @param buildableFilesDoc
     *            The document to which the information should be added.
     */
    protected void getUserVariableProperties(Element bfElem, BuildableFile buildFile, Document buildableFilesDoc) {
        enter("getUserVariableProperties");

        Element userVariables = null;
        Map<String, String> properties = buildFile.getVersionable().getUserProperties();

        // Variables appear in the property map's iteration order.
        for (Iterator<String> iter = properties.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            String value = properties.get(key);

            if (key.startsWith(USER_VARIABLE_PREFIX)) {
                String varName = key.substring(USER_VARIABLE_PREFIX.length());
                // create the user variables section of the buildable file
                if (userVariables == null) {
                    userVariables = buildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
                            "bf:variables"); //$NON-NLS-1$

                }
                Element uvElem = buildableFilesDoc.createElement("bf:variable"); //$NON-NLS-1$
                Element nameElem = buildableFilesDoc.createElement("bf:name"); //$NON-NLS-1$
                nameElem.setTextContent(varName);
                Element valueElem = buildableFilesDoc.createElement("bf:value"); //$NON-NLS-1$
                valueElem.setTextContent(value);

                uvElem.appendChild(nameElem);
                uvElem.appendChild(valueElem);
                userVariables.appendChild(uvElem);
            }
        }

        if (userVariables != null) {
            bfElem.appendChild(userVariables);
        }

        exit("getUserVariableProperties");
    }

    /**
     * Obtain the necessary services and publish the document as a build download
     * 
     * @param file
     *            The file to be published.
     * 
     * @param fileName
     *            name for the file.
     * 
     * @param fileDesc
     *            description of the file.
     * 
     * @throws TeamRepositoryException
     */
    final protected void doPublishDoc(File file, String fileName, String fileDesc) throws TeamRepositoryException {
        enter("publishDoc"); //$NON-NLS-1$

        DownloadPublisher dp = new DownloadPublisher();
        try {
            // IllegalArgumentException and IOException are both wrapped, so callers only handle
            // TeamRepositoryException.
            dp.publishDownload(fAnalysisReport.getBuildResult(), getInternalBuildService(), getContentService(), file, fileName, fileDesc);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }

        exit("publishDoc");
    }

    /**
     * Return a service from the Content Web Service service.
     * 
     * @return IContentService
     * @throws TeamRepositoryException
     */
    final protected IContentService getContentService() throws TeamRepositoryException {
        if (fContentService == null) {
            fContentService = (IContentService) fServicesLocator.getService(IContentService.class);
        }
        return fContentService;
    }

    /**
     * Return a service from the Server Side SystemDefinition service.
     * 
     * @return IServerSideSystemDefinitionService
     * @throws TeamRepositoryException
     */
    final protected IServerSideSystemDefinitionService getSysDefService() throws TeamRepositoryException {
        if (fSysDefsService == null) {
            fSysDefsService = (IServerSideSystemDefinitionService) fServicesLocator.getService(IServerSideSystemDefinitionService.class);
        }
        return fSysDefsService;
    }

    /**
     * Return a service from the {@code IInternalTeamBuildService} service.
     * 
     * @return IInternalTeamBuildService
     * @throws TeamRepositoryException
     */
    final protected IInternalTeamBuildService getInternalBuildService() throws TeamRepositoryException {
        if (fInternalBuildService == null) {
            fInternalBuildService = (IInternalTeamBuildService) fServicesLocator.getService(IInternalTeamBuildService.class);
        }
        return fInternalBuildService;
    }

    /**
     * Return a service from the {@code IRepositoryItemService} service.
     * 
     * @return IRepositoryItemService
     * @throws TeamRepositoryException
     */
    final protected IRepositoryItemService getRepositoryItemService() throws TeamRepositoryException {
        if (fRepoItemervice == null) {
            fRepoItemervice = (IRepositoryItemService) fServicesLocator.getService(IRepositoryItemService.class);
        }
        return fRepoItemervice;
    }

    /**
     * Return a service from the {@code IBuildMapService} service.
     * 
     * @return IBuildMapService
     * @throws TeamRepositoryException
     */
    final protected IBuildMapService getBuildMapService() throws TeamRepositoryException {
        if (fBuildMapService == null) {
            fBuildMapService = (IBuildMapService) fServicesLocator.getService(IBuildMapService.class);
        }
        return fBuildMapService;
    }

    final protected File createTemporaryFileOnServer(Document doc, String filePrefix) throws TransformerConfigurationException,
            TransformerException, IOException {
        enter("createTemporaryFileOnServer");

        // File.createTempFile throws IllegalArgumentException when the prefix is shorter than
        // three characters.
        File tempFile = File.createTempFile(filePrefix, "xml");

        Source source = new DOMSource(doc);

        Result result = new StreamResult(tempFile.toURI().getPath());

        Transformer transform = TransformerFactory.newInstance().newTransformer();
        transform.setOutputProperty(OutputKeys.INDENT, "yes");
        // A namespaced output property read by Xalan-based transformers that sets a three-space
        // indent. JAXP lets a transformer ignore namespaced properties it does not know.
        transform.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3");

        transform.transform(source, result);
        exit("createFileForBuildableFiles");
        return tempFile;

    }

    /**
     * Utility class for formatting detailed reason messages.
     *
     */
    protected class ReasonDetailedMessages {
        private List<String> messages = new ArrayList<String>();

        public ReasonDetailedMessages() {
        }

        /**
         * Adds a detailed message to the list
         * 
         * @param message
         */
        public void addMessage(String message) {
            if (messages != null) {
                messages.add(message);
            }
        }

        /**
         * Return a string with all detailed messages listed
         * 
         * @return the comma separated messages, or null if there are none
         */
        public String getMessagesAsString() {
            // Returns null, not an empty string, when nothing was added. ["a", "b"] gives "a, b".
            String retval = null;

            if (messages != null && messages.size() != 0) {
                StringBuffer sb = new StringBuffer();

                for (int idx = 0; idx < messages.size(); idx++) {
                    if (idx > 0) {
                        sb.append(", ");
                    }
                    sb.append(messages.get(idx));
                }
                retval = sb.toString();
            }
            return retval;
        }
    }

    /**
     * The order matters: createFile serializes the document that generateDocument built, and
     * publishDoc sends the file that createFile set. When tempFile is true, the local copy is
     * deleted after publishing, so the returned File names a path that is gone.
     */
    public File createAndPublishDoc(boolean tempFile) throws TeamRepositoryException {
        enter("createAndPublishDoc"); //$NON-NLS-1$
        generateDocument();
        fFile = createFile();
        // Releases the DOM once it is on disk, so it is not held while publishing.
        fDocument = null;
        publishDoc();
        if (tempFile) {
            fFile.delete();
        }
        exit("createAndPublishDoc"); //$NON-NLS-1$

        return fFile;
    }

    /**
     * Logs "+<class>.<method>" at debug level; exit logs the same with "-".
     */
    final protected void enter(String methodName) {
        logger.debug("+" + this.getClass().getName() + "." + methodName);
    }

    final protected void exit(String methodName) {
        logger.debug("-" + this.getClass().getName() + "." + methodName);
    }

    /**
     * Publishes whatever fFile holds, so createFile must run first.
     */
    public void publishDoc() throws TeamRepositoryException {
        enter("publishDoc");
        doPublishDoc(fFile, fFileName, fFileDesc);
        exit("publishDoc");
    }

}
