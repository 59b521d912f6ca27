package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RequiredContentAdvisor extends AbstractService implements IOperationAdvisor  {

    // Data tags 
    private static final String TAG_COMPONENTS = "components"; //$NON-NLS-1$
    private static final String TAG_COMPONENT = "component"; //$NON-NLS-1$
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$

    /**
     * These names make up the element and attribute format of the serialized problem data. The
     * public ones are exposed for code that reads that data.
     */
    private static final String DATA_TAG_DATA = "data"; //$NON-NLS-1$
    public  static final String DATA_ATTR_FILE_ITEMID = "fileItemId"; //$NON-NLS-1$
    public  static final String DATA_ATTR_FILE_NAME = "fileName"; //$NON-NLS-1$
    public  static final String DATA_ATTR_COMPONENT_ITEMID = "componentItemId"; //$NON-NLS-1$
    public  static final String DATA_ATTR_WORKSPACE_ITEMID = "workspaceItemId"; //$NON-NLS-1$
    private static final String TAG_REQUIRED_TEXT = "requiredText"; //$NON-NLS-1$
    private static final String TAG_INSERT_TEXT = "insertText"; //$NON-NLS-1$
    private static final String ATTR_TEXT = "text"; //$NON-NLS-1$
    private static final String TAG_FILE_PATTERN = "filePattern"; //$NON-NLS-1$
    private static final String ATTR_PATTERN = "pattern"; //$NON-NLS-1$
    public  static final String DATA_TAG_FILE = "file"; //$NON-NLS-1$
    public  static final String DATA_ATTR_REQUIRED_CONTENT = "requiredContent"; //$NON-NLS-1$
    public  static final String DATA_ATTR_INSERT_TEXT = "insertText"; //$NON-NLS-1$    
    
    // Constants used to uniquely identify different problems that may be reported by
    // this advisor.
    public static final String ID_REQUIRED_CONTENT_PROBLEM = "com.ibm.team.process.internal.definitions.requiredContentProblem"; //$NON-NLS-1$
    
    /**
     * The constant that is used to uniquely identify this required content advisor 
     * with the process engine.
     */
    public static final String ID_REQUIRED_CONTENT = "com.ibm.team.process.definitions.server.requiredContent"; //$NON-NLS-1$
    
    /**
     * A class to capture useful files descriptor information
     */
    private class FileDescriptor {
        private final IWorkspaceHandle workspace;
        private final IComponentHandle component;
        private final IFileItem file;
        /**
         * Create a file descriptor
         * 
         * @param workspace The workspace handle
         * @param component The component handle
         * @param file The file item
         */
        FileDescriptor(
                IWorkspaceHandle workspace,
                IComponentHandle component,
                IFileItem file)  {
            this.workspace = workspace;
            this.component = component;
            this.file = file;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.common.advice.runtime.IOperationAdvisor#run(com.ibm.team.process.common.advice.AdvisableOperation, com.ibm.team.process.common.IProcessConfigurationElement, com.ibm.team.process.common.advice.IAdvisorInfoCollector, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(AdvisableOperation operation, 
            IProcessConfigurationElement advisorConfiguration, 
            IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException 
    {
        IProcessConfigurationElement[] children = advisorConfiguration.getChildren();
        
        String insertText = null;
        String requiredText = null;
        String filePattern = null;
        // When a tag appears more than once, the last occurrence wins.
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            String elementName = child.getName();
            
            if (elementName.equals(TAG_FILE_PATTERN)) {
                filePattern = child.getAttribute(ATTR_PATTERN);
            } else if (elementName.equals(TAG_REQUIRED_TEXT)) {
                requiredText = child.getAttribute(ATTR_TEXT);
            } else if (elementName.equals(TAG_INSERT_TEXT))  {
                insertText = child.getAttribute(ATTR_TEXT);
            }
        }
        
        // The list of files which do not contain the required content 
        List<FileDescriptor> filesMissingContent = new ArrayList<FileDescriptor>();

        Object operationData = operation.getOperationData();
        // Only deliver operations are examined. Any other operation returns without reporting.
        if (!(operationData instanceof DeliverOperationData)) {
            return;
        }
        
        List<String> components = null;
        DeliverOperationData data = (DeliverOperationData)operationData;
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            if (child.getName().equals(TAG_COMPONENTS)) {
                IProcessConfigurationElement[] componentElements = child.getChildren();
                // Each components element replaces the list, so only the last one takes effect.
                // The list stays null when no components element exists, which means every
                // component is checked.
                components = new ArrayList<String>();
                for (int j = 0; j < componentElements.length; j++) {
                    IProcessConfigurationElement element = componentElements[j];
                    if (element.getName().equals(TAG_COMPONENT)) {
                        String componentName = element.getAttribute(ATTR_NAME);
                        if (componentName != null) {
                            components.add(componentName);
                        }
                    }
                }
            }
        }

        try {
            // A repository failure stops the scan, but files already found are still reported
            // below.
            addProblems(components, data, advisorConfiguration, collector, insertText, requiredText, filePattern, filesMissingContent, monitor);
        } catch (TeamRepositoryException e) {
            collector.addInfo(collector.createExceptionInfo(Messages.getString("AbstractVersionableAdvisor.8"), e));  //$NON-NLS-1$
        }
        
        // All files missing content are reported together as one problem. Passing null workspace,
        // component and file leaves the root element without per-file attributes.
        if (filesMissingContent.size() > 0) {           
            // Create the problem
            IAdvisorInfo problem = collector.createProblemInfo(
                    Messages.getString("RequiredContentAdvisor.10"), //$NON-NLS-1$
                    Messages.getString("RequiredContentAdvisor.11"),  //$NON-NLS-1$
                    ID_REQUIRED_CONTENT_PROBLEM);

            Exception dataException = null;
            try {
                setProblemData(problem, null, null, null, insertText, requiredText, filesMissingContent);
            } catch (ParserConfigurationException e) {
                dataException = e;
            } catch (TransformerException e) {
                dataException = e;
            } catch (IOException e) {
                dataException = e;
            }  
            // The problem is added even when its data could not be built. The data failure follows
            // as a separate entry with severity 2.
            collector.addInfo(problem);
            if (dataException != null) {
                IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("RequiredContentAdvisor.12"), dataException); //$NON-NLS-1$
                exceptionInfo.setSeverity(2);
                collector.addInfo(exceptionInfo);
            }
        }
    }

    private void addProblems(List<String> components, 
            DeliverOperationData data, 
            IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector,
            String insertText,
            String requiredText,
            String filePattern,
            List<FileDescriptor> filesMissingContent,
            IProgressMonitor monitor) throws TeamRepositoryException 
    {
        IWorkspace sourceWorkspace = data.getSourceWorkspace();
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        IScmService scmService = (IScmService)getService(IScmService.class);

        List<IChangeSetHandle> changeSetHandles = data.getChangeSetHandles();
        IItemServiceIterator changeSetIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
                itemService,
                changeSetHandles.toArray(new IItemHandle[changeSetHandles.size()]),
                IRepositoryItemService.COMPLETE);
            
        // This scan is given 950 ticks of the caller's monitor.
        SubProgressMonitor changeSetMonitor = new SubProgressMonitor(monitor, 950);
        changeSetMonitor.beginTask(Messages.getString("AbstractVersionableAdvisor.9"),changeSetHandles.size() * 1000); //$NON-NLS-1$
        while (changeSetIterator.hasNext()) {
            IChangeSet changeSet = (IChangeSet)changeSetIterator.next();
            // A null entry means the change set could not be fetched. It is reported and skipped,
            // and the scan goes on.
            if (changeSet == null) {
                // Report that the change set could not be fetched
                collector.addInfo(collector.createExceptionInfo(Messages.getString("AbstractVersionableAdvisor.10"), new TeamRepositoryException(Messages.getString("AbstractVersionableAdvisor.11")))); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // Determine if the changeSet is within one of the components
                IComponentHandle componentHandle = changeSet.getComponent();
                // The component is fetched once per change set so its name can be compared with
                // the configured names.
                IComponent component = (IComponent)itemService.fetchItem(componentHandle, null);
                // If the component cannot be fetched, the component filter is bypassed and the
                // change set is still checked. If a components list is configured but empty, every
                // change set whose component is fetched is skipped.
                if (component != null) {
                    if ((components != null) && (!components.contains(component.getName()))) {
                        continue;
                    }
                }

                for (IChange change : changeSet.changes()) {
                    // Only changes whose kind is exactly 1, or whose kind has the bit value 2 set,
                    // are checked. All other changes are ignored.
                    if (change.kind() == 1 || ((change.kind() & 2) == 2)) {
                        // Get the versionable so we can check the type and current properties
                        IVersionableHandle versionableHandle = change.afterState();
                        // The after state is fetched so that the file's current name and content
                        // are checked.
                        IVersionable versionable = scmService.fetchState(versionableHandle, null, null);
                        if (versionable instanceof IFileItem) {
                            IFileItem file = (IFileItem) versionable;
                            IReportInfo problem = getProblem(sourceWorkspace, 
                                    componentHandle, 
                                    file, 
                                    (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class),
                                    requiredText,
                                    filePattern, 
                                    filesMissingContent,
                                    collector);
                            // A non-null result here is the fetch-failure info from getProblem.
                            // Data is attached only if that object is an IAdvisorInfo.
                            if (problem != null) {  
                                Exception dataException = null;
                                if (problem instanceof IAdvisorInfo) {
                                    try {
                                        // filesMissingContent at this point holds only the files
                                        // found before this one.
                                        setProblemData((IAdvisorInfo)problem, sourceWorkspace, componentHandle, file, insertText, requiredText, filesMissingContent);
                                    } catch (ParserConfigurationException e) {
                                        dataException = e;
                                    } catch (TransformerException e) {
                                        dataException = e;
                                    } catch (IOException e) {
                                        dataException = e;
                                    }
                                }
                                collector.addInfo(problem);
                                if (dataException != null) {
                                    IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("AbstractVersionableAdvisor.12"), dataException); //$NON-NLS-1$
                                    exceptionInfo.setSeverity(2);
                                    collector.addInfo(exceptionInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Joins the path hint segments with a leading slash. For example, {"src","A.java"} gives
     * "/src/A.java", and no segments give "".
     */
    protected String getFilePath(IChangeSummary change) {
        String[] segments = change.getPathHint();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < segments.length; i++) {
            buffer.append('/').append(segments[i]);
        }
        return buffer.toString();
    }
    
    /**
     * Add the custom data to the problem
     * 
     * @param problem The problem
     * @param sourceWorkspace The source workspace
     * @param componentHandle The component
     * @param file The file 
     * @param insertText The text to insert
     * @param requiredText The required text
     * @param filesMissingContent The files that do not contain the required text
     * @throws ParserConfigurationException
     * @throws TransformerException
     * @throws IOException
     */
    protected void setProblemData(IAdvisorInfo problem, 
            IWorkspaceHandle sourceWorkspace, 
            IComponentHandle componentHandle, 
            IFileItem file, 
            String insertText,
            String requiredText, 
            List<FileDescriptor> filesMissingContent) throws ParserConfigurationException, TransformerException, IOException {
        
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .newDocument();
        Element root = doc.createElement(DATA_TAG_DATA);
        // Per-file attributes are written only when all three values are present. Otherwise only
        // the file elements added below identify the files.
        if (sourceWorkspace != null && componentHandle != null && file != null) {
            root.setAttribute(DATA_ATTR_WORKSPACE_ITEMID, sourceWorkspace.getItemId().getUuidValue());
            root.setAttribute(DATA_ATTR_COMPONENT_ITEMID, componentHandle.getItemId().getUuidValue());
            root.setAttribute(DATA_ATTR_FILE_ITEMID, file.getItemId().getUuidValue());
            root.setAttribute(DATA_ATTR_FILE_NAME, file.getName());
        }
        doc.appendChild(root);
        appendToProblemData(root, problem.getProblemObject(), doc, insertText, requiredText, filesMissingContent);

        // Set the data
        String data = AbstractModel.serializeDocument(doc);
        problem.setData(data);
    }
    
    /**
     * Examine the specified file and, if its name matches the file pattern and
     * it lacks the required content, add it to the list of files missing content.
     * @param sourceWorkspace the source workspace
     * @param component the component handle
     * @param file the file to inspect
     * @param contentService the content service 
     * @param requiredText the required content 
     * @param filePattern the regular expression to match file names against
     * @param filesMissingContent the list of files that are missing the required content
     * @param collector the advisor info collector
     * @return an exception info if the content could not be checked, otherwise null 
     */
    protected IReportInfo getProblem(
            IWorkspaceHandle sourceWorkspace,
            IComponentHandle component, 
            IFileItem file, 
            IServerSideVersionedContentService contentService,
            String requiredText, 
            String filePattern, 
            List<FileDescriptor> filesMissingContent,
            IAdvisorInfoCollector collector) 
    {        
        // If either the required text or the file pattern is missing, no file is checked and
        // nothing is reported.
        if (requiredText != null && filePattern != null) {
            // String.matches needs the whole name to match. For example, ".*\\.java" matches
            // "A.java" but "java" alone does not. An invalid pattern throws
            // PatternSyntaxException, which is not caught here.
            if (file.getName().matches(filePattern)) {
                try {
                    if (!contentContains(file, file.getContent(), contentService, requiredText)) {
                        // Missing content is only recorded here. The single aggregated problem is
                        // created later in run.
                        filesMissingContent.add(new FileDescriptor(sourceWorkspace, component, file));
                    }
                } catch (TeamRepositoryException e) {
                    // The only value returned is exception info for a content fetch failure. A
                    // missing match is never returned as a problem.
                    return collector.createExceptionInfo(Messages.getString("RequiredContentAdvisor.13"), e); //$NON-NLS-1$
                }
            }
        }
        return null;
    }
 
    /**
     * Return true if the content of the file contains the required text
     * @param file the file
     * @param content  the content of the file
     * @param contentService
     * @param requiredText
     * @return true if the file has presence of the required content
     * @throws TeamRepositoryException
     */
    private boolean contentContains(IFileItemHandle file, IFileContent content, IServerSideVersionedContentService contentService, String requiredText) throws TeamRepositoryException {
        // If the required text is empty, then return true 
        if (requiredText.length() == 0) {
            return true;
        }
        
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            contentService.fetchContentTrusted(file, content.getHash(), outputStream);
            // The bytes are decoded with the file's own character encoding before the text is
            // compared.
            char[] chars = outputStream.toString(content.getCharacterEncoding()).toCharArray();

            int requiredIndex = 0;
            // This is a plain substring search that backs up after a partial match. On a mismatch,
            // i drops back by the number of characters matched so far, and the loop's i++ then
            // restarts one character after the previous start. For example, with content "aab" and
            // required "ab": at i=1 the 'a' mismatches with requiredIndex 1, so i becomes 0, then
            // 1 again, and "ab" is found at i=2.
            for (int i = 0; i < chars.length; i++) {
                char ch = chars[i];
                if (ch == requiredText.charAt(requiredIndex)) {
                    requiredIndex++;
                } else {
                    // Restart the match one character after the previous start
                    i -= requiredIndex;
                    requiredIndex = 0;
                }
                if (requiredIndex == requiredText.length()) {
                    // We've found it!
                    return true;
                }
            }
            // We've run to the end without finding a match
            return false;
        } catch (UnsupportedEncodingException e1) {
            // If the encoding is unknown, assume that the required content is there
            return true;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Append the required content, the text to insert and a description of each
     * file that is missing the required content.
     * @param dataElement the element to append to
     * @param repoObject the problem object
     * @param doc the document
     * @param insertText the text to insert
     * @param requiredText the required text
     * @param filesMissingContent the list of files that do not match the required content
     */
    protected void appendToProblemData(Element dataElement, Object repoObject, 
            Document doc, 
            String insertText,
            String requiredText, 
            List<FileDescriptor> filesMissingContent) {
        // The root carries the required and insert text, with one file element per entry in
        // filesMissingContent.
        dataElement.setAttribute(DATA_ATTR_REQUIRED_CONTENT, requiredText);
        dataElement.setAttribute(DATA_ATTR_INSERT_TEXT, insertText);
        for (FileDescriptor fileDescriptor : filesMissingContent) {
            Element fileElement = doc.createElement(DATA_TAG_FILE);
            fileElement.setAttribute(DATA_ATTR_WORKSPACE_ITEMID, fileDescriptor.workspace.getItemId().getUuidValue());
            fileElement.setAttribute(DATA_ATTR_COMPONENT_ITEMID, fileDescriptor.component.getItemId().getUuidValue());
            fileElement.setAttribute(DATA_ATTR_FILE_ITEMID, fileDescriptor.file.getItemId().getUuidValue());
            fileElement.setAttribute(DATA_ATTR_FILE_NAME, fileDescriptor.file.getName());
            dataElement.appendChild(fileElement);
        }
    }     

}
