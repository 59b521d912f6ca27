package com.ibm.team.enterprise.internal.process.ui.advice;

import com.ibm.team.enterprise.internal.process.ui.advice.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ide.ui.process.AbstractFileAdvisorDetailProvider;
import com.ibm.team.filesystem.ide.ui.process.AbstractSourceControlAdvisorDetailProvider;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the detail text for an ignore-changes permission problem. getFiles turns the problem into
 * a list of local Eclipse files, taken either from a list problem object or from the XML data
 * attached to the info. appendProblem then sorts those files by name and writes a count header, up
 * to ten file links, and a "more" link that opens the full list. When the data cannot be parsed,
 * the complaint text is shown instead of the list.
 */
public class IgnoreChangesPermissionCheckDetailProvider extends AbstractFileAdvisorDetailProvider {
	public static final String ID_IGNORE_CHANGES_PERMISSION_PROBLEM = "com.ibm.teamz.build.changes.process.ignoreChangesPermissionProblem"; //$NON-NLS-1$

	/**
	 * Caps the inline list; for example, 13 files give 10 links plus a "more" entry bound with 3.
	 */
	private static final int MAX_FILES_TO_SHOW = 10;

	public IgnoreChangesPermissionCheckDetailProvider(IAdvisorInfo info) {
		super(info);
	}

	/**
	 * Carries a user-facing message; appendProblem writes it into the buffer in place of the file
	 * list.
	 */
	protected static class ParseException extends Exception {
		private static final long serialVersionUID = 6488252718698662555L;
		final String complaint;

		public ParseException(String complaint) {
			this.complaint = complaint;
		}
	}

	protected static class ProblemDescription {
		final UUID repoRoot;
		final IWorkspaceHandle wsHandle;
		final List<IFile> localFiles;
		final List<String> unresolvableFiles;

		public ProblemDescription(UUID repoRoot, IWorkspaceHandle wsHandle, List<IFile> modifiedFiles,
				List<String> unresolvableFiles) {
			this.repoRoot = repoRoot;
			this.wsHandle = wsHandle;
			this.localFiles = modifiedFiles;
			this.unresolvableFiles = unresolvableFiles;
		}
	}

	/**
	 * getFiles can query the sharing manager once per file element, so detail building is marked
	 * as a long operation.
	 */
	public boolean requiresLongOp() {
		return true;
	}

	protected void appendProblem(IAdvisorInfo info, StringBuffer buffer, IProgressMonitor progress) {
		// Of the two progress units, getFiles is given one.
		SubMonitor monitor = SubMonitor.convert(progress, 2);

		ProblemDescription desc;
		try {
			desc = getFiles(info, monitor.newChild(1));
		} catch (ParseException e) {
			buffer.append(e.complaint);
			return;
		}
		assert desc.wsHandle != null;

		// Sorts with the default-locale Collator on bare file names, so ordering follows the
		// user's locale. Collections.sort is stable, so files that share a name stay in resolution
		// order.
		Collections.sort(desc.localFiles, new Comparator<IFile>() {

			public int compare(IFile arg0, IFile arg1) {
				if (arg0 instanceof IFile && arg1 instanceof IFile) {
					Collator collator = Collator.getInstance();
					return collator.compare(((IFile) arg0).getName(), ((IFile) arg1).getName());
				}

				// should never get here
				return 0;
			}
		});

		int numFiles = desc.localFiles.size();

		// With zero resolved files nothing at all is appended, not even a header.
		if (numFiles > 0) {
			if (numFiles == 1) {
				buffer.append(Messages.IgnoreChangesPermissionCheckDetailProvider_OneFile);
			} else {
				buffer.append(NLS.bind(Messages.IgnoreChangesPermissionCheckDetailProvider_MultiFiles, numFiles));
			}

			// Both bounds are needed: fewer than ten files stop at the list size, and more stop at
			// the cap.
			for (int i = 0; i < desc.localFiles.size() && i < MAX_FILES_TO_SHOW; i++) {
				IFile file = desc.localFiles.get(i);
				appendListItemPrefix(buffer);
				appendFileLink(buffer, file);
			}
			// Only an overflow adds the hyperlink. Its label gets the hidden count, numFiles minus
			// 10.
			if (numFiles > MAX_FILES_TO_SHOW) {
				appendListItemPrefix(buffer);
				appendHyperlink(NLS.bind(Messages.IgnoreChangesPermissionCheckDetailProvider_More, numFiles
						- MAX_FILES_TO_SHOW), Messages.IgnoreChangesPermissionCheckDetailProvider_ViewAll, buffer,
						new Runnable() {
							public void run() {
								// The click handler gets the whole sorted list, not just the ten
								// shown inline.
								showAllFiles(desc.localFiles);
							}
						});
			}
		}
	}

	/**
	 * Each entry starts on a new line indented by two non-breaking spaces, because the buffer
	 * holds HTML markup.
	 */
	private void appendListItemPrefix(StringBuffer buffer) {
		buffer.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
	}

	/**
	 * Accepts two problem shapes: a List problem object is used directly, while otherwise the
	 * info's XML data must carry repositoryRoot, sourceWorkspaceId and componentItemId attributes
	 * plus file elements. Each file element is resolved to local files through the sharing
	 * manager.
	 */
	public static ProblemDescription getFiles(IAdvisorInfo info, IProgressMonitor monitor) throws ParseException {
		List<IFile> resolved = new ArrayList<IFile>();
		List<String> unresolved = null;
		UUID repoRoot = null;
		IWorkspaceHandle wsHandle = null;
		Object problemObject = info.getProblemObject();
		// The list is taken as is, with its elements assumed to be IFile, and no workspace or
		// component lookup happens.
		if (problemObject instanceof List<?>) {
			// the problem object already holds the list of files
			resolved = (List<IFile>) problemObject;
		} else {
			// otherwise the files are described by the data element
			Element dataElement = AbstractSourceControlAdvisorDetailProvider.getDataElement(info.getData());
			// Data that yields no element is rejected before any attribute is read.
			if (dataElement == null)
				throw new ParseException(Messages.IgnoreChangesPermissionCheckDetailProvider_ERROR_INVALID_DATA_FIELD);

			// A missing or empty repositoryRoot attribute is rejected with the same invalid-data
			// message.
			String repoStr = dataElement.getAttribute("repositoryRoot"); //$NON-NLS-1$
			if ("".equals(repoStr)) //$NON-NLS-1$
				throw new ParseException(Messages.IgnoreChangesPermissionCheckDetailProvider_ERROR_INVALID_DATA_FIELD);
			repoRoot = UUID.valueOf(repoStr);

			// setProblemData in AbstractShareableAdvisor writes this attribute with the source
			// workspace's item id.
			String wsId = dataElement.getAttribute("sourceWorkspaceId"); //$NON-NLS-1$
			repoRoot = null;
			// The handle is built from the item id alone, with no state; that is enough to key the
			// sharing manager lookup below.
			wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(wsId), null);

			IComponentHandle componentHandle = null;
			// A component id is required, since shareables are found per workspace and component
			// pair.
			String compId = dataElement.getAttribute(AbstractShareableAdvisor.DATA_ATTR_COMPONENT_ITEMID);
			if ("".equals(compId)) //$NON-NLS-1$
				throw new ParseException(
						Messages.IgnoreChangesPermissionCheckDetailProvider_ERROR_MISSING_COMPONENT_ID);
			componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(compId), null);

			if (dataElement != null) {
				// getElementsByTagName matches file elements at any depth under the data element,
				// not only direct children.
				NodeList fileElements = dataElement.getElementsByTagName("file"); //$NON-NLS-1$
				for (int i = 0; i < fileElements.getLength(); i++) {
					Element fileElement = (Element) fileElements.item(i);
					UUID fileItemId = UUID.valueOf(fileElement
							.getAttribute(AbstractShareableAdvisor.DATA_ATTR_FILE_ITEMID));
					IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(
							fileItemId, null);

					ISharingManager sharingManager = FileSystemCore.getSharingManager();
					try {
						// The same monitor is reused for every file lookup. Every shareable found
						// for the item that adapts to an Eclipse IFile is added, and the others
						// are skipped.
						Collection<IShareable> shareables = sharingManager.findShareables(wsHandle, componentHandle,
								fileItemHandle, monitor);
						for (IShareable shareable : shareables) {
							IFile file = (IFile) shareable.getAdapter(IFile.class);
							if (file != null) {
								resolved.add(file);
							}
						}
					} catch (FileSystemException e) {
					}
				}
			}
		}
		return new ProblemDescription(repoRoot, wsHandle, resolved, unresolved);
	}
}
