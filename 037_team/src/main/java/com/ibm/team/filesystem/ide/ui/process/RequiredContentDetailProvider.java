/*
 * Describes a problem reported by a required-content advisor by appending text, with HTML line
 * breaks, to a buffer. getFiles turns the advisor's problem object or XML data into a
 * ProblemDescription. That description holds either local workspace files, found through the
 * sharing manager, or raw file item ids from a baseline. appendProblem then picks a rendering: for
 * a baseline it fetches the baseline from the matching repository and prints file paths from
 * ancestor reports, and for a workspace it prints sorted file links capped at MAX_FILES_TO_SHOW.
 * Both paths share one progress monitor.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequiredContentDetailProvider extends AbstractFileAdvisorDetailProvider {
    /**
     * How many files are listed inline before the rest are folded behind a hyperlink or left out.
     */
    private static final int MAX_FILES_TO_SHOW = 10;

    /**
     * Tag and attribute names of the XML advisor data; getFiles reads the file tag, the file item
     * id and the component item id.
     */
    public static final String DATA_TAG_FILE = "file"; //$NON-NLS-1$
    public static final String DATA_ATTR_FILE_ITEMID = "fileItemId"; //$NON-NLS-1$
    public static final String DATA_ATTR_FILE_NAME = "fileName"; //$NON-NLS-1$
    public static final String DATA_ATTR_COMPONENT_ITEMID = "componentItemId"; //$NON-NLS-1$
    public static final String DATA_ATTR_WORKSPACE_ITEMID = "workspaceItemId"; //$NON-NLS-1$

    /**
     * Thrown by {@link #getFiles(IAdvisorInfo, IProgressMonitor)} if the advisor data cannot be parsed.
     * 
     * @see #getFiles(IAdvisorInfo, IProgressMonitor)
     */
    protected static class ParseException extends Exception {
        /** A complaint suitable for displaying on the UI. */
        final String complaint;

        public ParseException(String complaint) {
            this.complaint = complaint;
        }
    }

    /**
     * Result of getFiles. For a baseline source, repoRoot, blHandle and unresolvableFiles (file
     * item id strings) are set and wsHandle is null. For a workspace source, wsHandle and
     * localFiles are set and repoRoot and blHandle are null. When the problem object is already a
     * list, only localFiles is filled. getFiles never passes a null localFiles.
     */
    protected static class ProblemDescription {
        final UUID repoRoot;
        final IBaselineHandle blHandle;
        final IWorkspaceHandle wsHandle;
        final List<IFile> localFiles;
        final List<String> unresolvableFiles;

        public ProblemDescription(UUID repoRoot, IBaselineHandle blHandle, IWorkspaceHandle wsHandle,
                List<IFile> modifiedFiles, List<String> unresolvableFiles) {
            super();
            this.repoRoot = repoRoot;
            this.blHandle = blHandle;
            this.wsHandle = wsHandle;
            // The modifiedFiles argument is stored as localFiles.
            this.localFiles = modifiedFiles;
            this.unresolvableFiles = unresolvableFiles;
        }
    }

    public RequiredContentDetailProvider(IAdvisorInfo info) {
        super(info);
    }

    /**
     * True because building the detail may fetch items from the repository and query the sharing
     * manager, which can block.
     */
    @Override
    public boolean requiresLongOp() {
        return true;
    }

    @Override
    protected void appendProblem(IAdvisorInfo info, final StringBuffer buffer, IProgressMonitor progress) {
        // Two units at first, one of them for getFiles; the baseline branch resizes the remaining
        // work to three, one per repository call in appendBaselineFiles.
        SubMonitor monitor = SubMonitor.convert(progress, 2);

        final ProblemDescription desc;
        try {
            desc = getFiles(info, monitor.newChild(1));
        } catch (ParseException e) {
            // tell the user what happened
            buffer.append(e.complaint);
            return;
        }

        // A non-null baseline handle selects the baseline rendering; otherwise the description is
        // treated as local workspace files.
        if (desc.blHandle != null) {
            monitor.setWorkRemaining(3);
            buffer.append(Messages.RequiredContentDetailProvider_BAD_BASELINE_CONTENT);

            // The baseline is looked up in the repository whose root id came from the advisor
            // data; if no known repository matches, or there are no file ids, only the header
            // message is shown.
            ITeamRepository repo = getTeamRepository(desc.repoRoot);
            if (null != repo && desc.unresolvableFiles != null && desc.unresolvableFiles.isEmpty() == false) {
                try {
                    appendBaselineFiles(buffer, desc, repo, monitor);
                } catch (TeamRepositoryException e) {
                    // A repository failure is logged rather than shown; since paths are appended
                    // only after all repository calls succeed, the buffer keeps just the header.
                    LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR,
                            Messages.RequiredContentDetailProvider_EXCEPTION_MESSAGE, e));
                }
            }
        } else {
            assert null != desc.wsHandle;

            // list the modified files
            Collections.sort(desc.localFiles, new Comparator<IFile>() {
                public int compare(IFile arg0, IFile arg1) {
                    if (arg0 instanceof IFile && arg1 instanceof IFile) {
                        Collator collator = Collator.getInstance();

                        return collator.compare(arg0.getName(), arg1.getName());
                    }
                    return 0;
                }
            });

            // An empty list adds nothing; one file gets a singular header, and otherwise the count
            // is bound into the message, e.g. 13.
            int numFiles = desc.localFiles.size();
            if (numFiles > 0) {
                if (numFiles == 1) {
                    buffer.append(Messages.RequiredContentDetailProvider_0);
                } else {
                    buffer.append(NLS.bind(Messages.RequiredContentDetailProvider_1, Integer.valueOf(numFiles)));
                }

                // Only the first MAX_FILES_TO_SHOW files in sorted order get their own link; with
                // 13 files, indices 0 to 9 are listed.
                for (int i = 0; i < desc.localFiles.size() && i < MAX_FILES_TO_SHOW; i++) {
                    IFile file = desc.localFiles.get(i);
                    appendListItemPrefix(buffer);
                    appendFileLink(buffer, file);
                }
                // The remainder goes into the hyperlink text, 13 - 10 = 3 in the example, and
                // clicking it runs showAllFiles on the whole sorted list.
                if (numFiles > MAX_FILES_TO_SHOW) {
                    appendListItemPrefix(buffer);
                    appendHyperlink(
                            NLS.bind(Messages.RequiredContentDetailProvider_2, Integer.valueOf(numFiles
                                    - MAX_FILES_TO_SHOW)), Messages.RequiredContentDetailProvider_3, buffer,
                            new Runnable() {
                                @Override
                                public void run() {
                                    showAllFiles(desc.localFiles);
                                }
                            });
                }
            }
        }
    }

    /**
     * Lists paths of the baseline's files using three monitor units: fetching the full baseline,
     * opening a connection to it, and finding each file's ancestors in its history. Each call can
     * throw TeamRepositoryException, which appendProblem logs.
     */
    private void appendBaselineFiles(final StringBuffer buffer, final ProblemDescription desc, ITeamRepository repo,
            SubMonitor monitor) throws TeamRepositoryException {

        IBaseline bl = (IBaseline) repo.itemManager().fetchCompleteItem(desc.blHandle, 0,
                monitor.newChild(1));
        IBaselineConnection conn = SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(bl, monitor.newChild(1));

        List<IFileItemHandle> fileHandles = new ArrayList<IFileItemHandle>(desc.unresolvableFiles.size());
        int i = 0;
        // Builds file item handles from the id strings, stopping once the counter exceeds
        // MAX_FILES_TO_SHOW so later ids are never sent to the server.
        for (String uuid : desc.unresolvableFiles) {
            if (i++ > MAX_FILES_TO_SHOW) {
                break;
            }
            fileHandles.add((IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
        }

        List<IAncestorReport> ancestors = conn.configuration().determineAncestorsInHistory(fileHandles,
                monitor.newChild(1));
        // Each ancestor report's segments are joined with "/" in the report's order, skipping
        // segments without a name; e.g. null, "src", "A.java" become "/src/A.java".
        for (IAncestorReport report : ancestors) {
            StringBuffer nameBuf = new StringBuffer();
            for (INameItemPair segment : report.getNameItemPairs()) {
                String name = segment.getName();
                if (name != null) {
                    nameBuf.append("/"); //$NON-NLS-1$
                    nameBuf.append(name);
                }
            }
            appendListItemPrefix(buffer);
            buffer.append(nameBuf);
        }
    }

    /**
     * Starts a new line in the HTML-formatted buffer and indents it with two non-breaking spaces.
     */
    private void appendListItemPrefix(StringBuffer buffer) {
        buffer.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
    }

    /**
     * Get the files that are in a missing-content problem definition. If the problem object is a list, it is taken
     * as the list of local files. Otherwise the advisor data is parsed for either a source workspace, whose files are
     * resolved to local files, or a source baseline, whose file ids are kept unresolved.
     * 
     * @param info
     *            The advisor info for the required content advisor.
     * @return The description of the problem.
     * @throws ParseException
     *             If the advisor data is missing or invalid.
     */
    public static ProblemDescription getFiles(IAdvisorInfo info, IProgressMonitor monitor) throws ParseException {
        // resolved starts empty so localFiles is never null even when nothing resolves; unresolved
        // stays null outside the baseline case.
        List<IFile> resolved = new ArrayList<IFile>();
        ArrayList<String> unresolved = null;
        UUID repoRoot = null;
        IBaselineHandle blHandle = null;
        IWorkspaceHandle wsHandle = null;

        Object problemObject = info.getProblemObject();
        // A list problem object is taken, unchecked, as the local files, and the advisor data is
        // not read.
        if (problemObject instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<IFile> files = (List<IFile>) problemObject;
            resolved = files;
        } else {

            Element dataElement = AbstractSourceControlAdvisorDetailProvider.getDataElement(info.getData());
            if (dataElement == null) {
                throw new ParseException(Messages.RequiredContentDetailProvider_ERROR_INVALID_DATA_FIELD);
            }
            // DOM getAttribute returns an empty string for an absent attribute, which is why these
            // checks compare against "".
            String repoStr = dataElement.getAttribute("repositoryRoot"); //$NON-NLS-1$
            if ("".equals(repoStr)) { //$NON-NLS-1$
                throw new ParseException(Messages.RequiredContentDetailProvider_ERROR_INVALID_DATA_FIELD);
            }
            repoRoot = UUID.valueOf(repoStr);

            String wsId = dataElement.getAttribute("sourceWorkspaceId"); //$NON-NLS-1$
            String blUuid;
            // An absent workspace id selects the baseline case.
            if ("".equals(wsId)) { //$NON-NLS-1$
                // no workspace - this might be a baseline element
                blUuid = dataElement.getAttribute("sourceBaselineId"); //$NON-NLS-1$
                blHandle = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(UUID.valueOf(blUuid), null);

                // getElementsByTagName matches every descendant "file" element, not only direct
                // children; their fileItemId values are kept as strings for a later repository
                // lookup.
                NodeList fileElements = dataElement.getElementsByTagName(DATA_TAG_FILE);
                unresolved = new ArrayList<String>(fileElements.getLength());
                for (int i = 0; i < fileElements.getLength(); ++i) {
                    Element element = (Element) fileElements.item(i);
                    String fileId = element.getAttribute(DATA_ATTR_FILE_ITEMID);
                    unresolved.add(fileId);
                }
            } else {
                // The workspace case clears repoRoot, so the description carries no repository for
                // it.
                repoRoot = null;
                wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(wsId), null);
                IComponentHandle componentHandle = null;

                String compId = dataElement.getAttribute(DATA_ATTR_COMPONENT_ITEMID);
                // The component id is required because findShareables scopes its lookup to a
                // workspace and component.
                if ("".equals(compId)) { //$NON-NLS-1$
                    throw new ParseException(Messages.RequiredContentDetailProvider_ERROR_MISSING_COMPONENT_ID);
                }
                componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(compId), null);

                if (dataElement != null) {
                    NodeList fileElements = dataElement.getElementsByTagName(DATA_TAG_FILE);
                    for (int i = 0; i < fileElements.getLength(); i++) {
                        Element fileElement = (Element) fileElements.item(i);
                        UUID fileItemId = UUID.valueOf(fileElement.getAttribute(DATA_ATTR_FILE_ITEMID));
                        IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(
                                fileItemId, null);
                        // One file item may be shared into several local places, so an id can
                        // yield several files; shareables that do not adapt to IFile are dropped.
                        ISharingManager sharingManager = FileSystemCore.getSharingManager();
                        // A FileSystemException skips only that file and the loop goes on, so the
                        // result may hold fewer files than the data names.
                        try {
                            Collection<IShareable> shareables = sharingManager.findShareables(wsHandle, componentHandle,
                                    fileItemHandle, monitor);
                            for (IShareable shareable : shareables) {
                                IFile file = (IFile) shareable.getAdapter(IFile.class);
                                if (file != null) {
                                    resolved.add(file);
                                }
                            }
                        } catch (FileSystemException fse) {
                            // ignore
                        }
                    }
                }
            }
        }

        return new ProblemDescription(repoRoot, blHandle, wsHandle, resolved, unresolved);
    }

    /**
     * Linear search of the repositories known to the team platform, matching on the root item id;
     * returns null when none matches. rootId must not be null.
     */
    private static ITeamRepository getTeamRepository(UUID rootId) {
        for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            if (rootId.equals(repo.root().getItemId())) {
                return repo;
            }
        }
        return null;
    }
}
