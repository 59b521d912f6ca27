/*
 * Checks SCM change-history modification deltas so that, in each affected component, every updated
 * file whose name matches a configured regular expression contains a configured text in its stored
 * content. run reads the settings through initialize, then walks deltas, components and item
 * updates, calling checkContent. checkContent fetches the file state and calls contentContains,
 * which streams the content decoded with the charset from getCharsetFor. Failing files are
 * gathered per component, and recordErrors turns each such group into one problem carrying XML
 * data.
 */
package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.util.StreamSearchUtil;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.process.IChangeHistoryModificationDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An advisor for SCM delta operations which verifies that files whose names
 * match a configured pattern contain some specific text.
 */
public class RequiredContentAdvisor extends AbstractService implements IOperationAdvisor {

    /**
     * Holds the settings for one run, read fresh from the advisor element each time; a null
     * pattern or required text makes run skip all checking.
     */
    private static class State {
        private String fFilePattern;
        private String fRequiredText;
        private String fInsertText;
        private List<String> fComponents;
    }
    
    /**
     * Child element and attribute names in the advisor configuration; for example a child
     * filePattern element's pattern attribute becomes the file pattern.
     */
    private static final String TAG_REQUIRED_TEXT = "requiredText"; //$NON-NLS-1$
    private static final String TAG_INSERT_TEXT = "insertText"; //$NON-NLS-1$
    private static final String ATTR_TEXT = "text"; //$NON-NLS-1$
    private static final String TAG_FILE_PATTERN = "filePattern"; //$NON-NLS-1$
    private static final String ATTR_PATTERN = "pattern"; //$NON-NLS-1$
    
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        Object operationData = operation.getOperationData();
        
        // Only SCM delta operations are examined; any other operation passes with nothing
        // reported.
        if (!(operationData instanceof IScmDeltaSource))
            return;
        
        State state = initialize(advisorConfiguration);
        // Both a pattern and a required text are needed to test anything, so the operation passes
        // silently without them; the insert text is optional and may stay null.
        if (state.fFilePattern == null || state.fRequiredText == null)
            return;

        IScmDeltaSource src = (IScmDeltaSource) operationData;
        IScmItemService scmItemService = (IScmItemService) getService(IScmItemService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IServerSideVersionedContentService contentService = (IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class);
        
        for (IChangeHistoryModificationDelta delta : src.getDeltas(IChangeHistoryModificationDelta.class)) {
            IUpdateReport report = delta.getUpdateReport();
            // The affected component handles are fetched in one batch so that their names are
            // available for the component filter below.
            IItem[] components = itemService.fetchItems(report.getAffectedComponents().toArray(new IComponentHandle[report.getAffectedComponents().size()]), IRepositoryItemService.COMPLETE);
            for (IItem cItem : components) {
                IComponent comp = (IComponent) cItem;
                // A null component list applies the check to every affected component.
                if (state.fComponents != null && !state.fComponents.contains(comp.getName()))
                    continue;
                // A fresh list for each component keeps each reported problem limited to that
                // component's files.
                List<IFileItem> badFiles = new LinkedList<IFileItem>();
                for (IItemUpdateReport itemUpdate : delta.getUpdateReport().getUpdatesForComponent(comp)) {
                    checkContent(state, itemUpdate, scmItemService, contentService, badFiles);
                }
                // A component with no failing files adds nothing to the collector.
                if (!badFiles.isEmpty()) {
                    recordErrors(state, itemService.getRepositoryRoot(), collector, delta, comp, badFiles);
                }
            }
        }
    }

    protected State initialize(IProcessConfigurationElement advisorConfiguration) {
        State state = new State();
        IProcessConfigurationElement[] children = advisorConfiguration.getChildren();
        // Children with other names are ignored, and if a tag appears more than once the last one
        // read wins.
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            String elementName = child.getName();
            if (elementName.equals(TAG_FILE_PATTERN)) {
                state.fFilePattern = child.getAttribute(ATTR_PATTERN);
            } else if (elementName.equals(TAG_REQUIRED_TEXT)) {
                state.fRequiredText = child.getAttribute(ATTR_TEXT);
            } else if (elementName.equals(TAG_INSERT_TEXT)) {
                state.fInsertText = child.getAttribute(ATTR_TEXT);
            }
        }
        return state;
    }
    
    private void recordErrors(State state, IRepositoryRoot repoRoot, IAdvisorInfoCollector collector, IChangeHistoryModificationDelta delta, IComponent comp, List<IFileItem> badFiles) {
        IAdvisorInfo problem = collector.createProblemInfo(Messages.getString("RequiredContentAdvisor.10"), //$NON-NLS-1$
                Messages.getString("RequiredContentAdvisor.11"), //$NON-NLS-1$
                "com.ibm.team.process.internal.definitions.requiredContentProblem"); //$NON-NLS-1$

        // If the document cannot be built, the problem created above is never added, so the
        // collector gets only an exception info with severity 2.
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("AbstractVersionableAdvisor.12"), e); //$NON-NLS-1$
            exceptionInfo.setSeverity(2);
            collector.addInfo(exceptionInfo);
            return;
        }
        Element root = doc.createElement("data"); //$NON-NLS-1$
        root.setAttribute("repositoryRoot", repoRoot.getItemId().getUuidValue()); //$NON-NLS-1$
        // The history source is recorded as a baseline id or a workspace id; a null source or any
        // other context type adds neither attribute.
        IContextHandle ctx = delta.getHistorySource();
        if (ctx != null) {
            if (ctx instanceof IBaselineHandle) {
                root.setAttribute("sourceBaselineId", //$NON-NLS-1$
                            ctx.getItemId().getUuidValue());
            } else if (ctx instanceof IWorkspaceHandle) {
                root.setAttribute("sourceWorkspaceId",  //$NON-NLS-1$
                        ctx.getItemId().getUuidValue());
            }
        }
        root.setAttribute("componentItemId", comp.getItemId().getUuidValue());  //$NON-NLS-1$
        root.setAttribute("insertText", state.fInsertText); //$NON-NLS-1$
        root.setAttribute("requiredContent", state.fRequiredText);  //$NON-NLS-1$
        doc.appendChild(root);
        
        // One file element is written per failing file, in the order checkContent found them.
        for (IFileItem badFile : badFiles) {
            Element fileElement = doc.createElement("file"); //$NON-NLS-1$
            fileElement.setAttribute("fileItemId", badFile.getItemId().getUuidValue());  //$NON-NLS-1$
            fileElement.setAttribute("fileName", badFile.getName());  //$NON-NLS-1$
            root.appendChild(fileElement);
        }

        // A serialization failure is reported the same way as a build failure, and the problem is
        // dropped.
        try {
            problem.setData(AbstractModel.serializeDocument(doc));
        } catch (TransformerException e) {
            IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("AbstractVersionableAdvisor.12"), e); //$NON-NLS-1$
            exceptionInfo.setSeverity(2);
            collector.addInfo(exceptionInfo);
            return;
        } catch (IOException e) {
            IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("AbstractVersionableAdvisor.12"), e); //$NON-NLS-1$
            exceptionInfo.setSeverity(2);
            collector.addInfo(exceptionInfo);
            return;
        }

        // The problem is added only once its XML data has been set.
        collector.addInfo(problem);
    }

    private void checkContent(final State state, IItemUpdateReport itemUpdate, IScmItemService service, IServerSideVersionedContentService contentService, List<IFileItem> badFiles) throws TeamRepositoryException {
        // A null new state fails the instanceof test, so such updates and non-file items such as
        // folders are skipped.
        if (itemUpdate.getNewCurrentState() instanceof IFileItemHandle) {
            IFileItem fileItem = (IFileItem) service.fetchState(itemUpdate.getNewCurrentState(), null);
            // String.matches needs the whole name to match the regular expression; for example
            // ".*\.java" matches "Foo.java", but a bare "java" matches only a file named exactly
            // "java".
            if (fileItem.getName().matches(state.fFilePattern)) {
                try {
                    if (!contentContains(state, fileItem, contentService))
                        badFiles.add(fileItem);
                } catch (IOException e) {
                    // The IOException is wrapped so it can leave through the
                    // TeamRepositoryException signature, which aborts the whole advisor run rather
                    // than marking just this file.
                    throw new TeamRepositoryException(e);
                }
            }
        }
    }

    private boolean contentContains(final State state, IFileItem file, IServerSideVersionedContentService contentService) throws TeamRepositoryException, IOException {
        final Charset charset = getCharsetFor(file);
        // One-element arrays let the anonymous receiver hand its result and any IOException back
        // out, since locals used by an inner class must be final.
        final IOException[] exception = new IOException[1];
        final boolean[] contains = new boolean[1];
        contentService.fetchContentWithReceiverTrusted(file, file.getContent().getHash(), new IServerSideVersionedContentService.IVersionedContentReceiver() {
            public void receiveContent(long length, InputStream in) throws TeamRepositoryException {
                try {
                    // The search runs over decoded characters rather than raw bytes, so the file's
                    // charset decides whether multi-byte text matches.
                    contains[0] = StreamSearchUtil.streamContains(new InputStreamReader(in, charset), length, state.fRequiredText, null);
                } catch (IOException e) {
                    exception[0] = e;
                }
            }
        });
        // The IOException is rethrown only after the fetch returns, because receiveContent can
        // throw only TeamRepositoryException.
        if (exception[0] != null)
            throw exception[0];
        // If the receiver is never called, contains stays false and the file is counted as missing
        // the required text.
        return contains[0];
    }

    private Charset getCharsetFor(IFileItem file) {
        // The null check matters because Charset.forName rejects null; an illegal or unsupported
        // name also falls back to the JVM default charset below.
        String encoding = file.getContent().getCharacterEncoding();
        if (encoding != null) {
            try {
                return Charset.forName(encoding);
            } catch (IllegalCharsetNameException e) {
            } catch (UnsupportedCharsetException e) {
            }
        }
        return Charset.defaultCharset();
    }
}
