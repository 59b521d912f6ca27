/*
 * Checks a deliver operation's change sets for added or modified files whose names match a
 * configured pattern but whose content lacks a configured required text. run reads the settings
 * from the advisor configuration into a State. addProblems then walks each change set, fetches
 * each changed file's after state and lets getProblem collect the files missing the text into a
 * per-change-set list. One problem info is reported per change set that has such files, carrying
 * XML data built by setProblemData and appendToProblemData that names the required text, the text
 * to insert and each file found. Failures while reading content or building data are reported as
 * exception infos rather than ending the check.
 */
package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.util.StreamSearchUtil;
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
import com.ibm.team.scm.common.internal.util.XMLUtil;
import com.ibm.team.scm.common.process.DeliverOperationData;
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
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OldRequiredContentAdvisor extends AbstractService implements IOperationAdvisor {

	private static final String TAG_REQUIRED_TEXT = "requiredText"; //$NON-NLS-1$
	private static final String TAG_INSERT_TEXT = "insertText"; //$NON-NLS-1$
	private static final String ATTR_TEXT = "text"; //$NON-NLS-1$
	private static final String TAG_FILE_PATTERN = "filePattern"; //$NON-NLS-1$
	private static final String ATTR_PATTERN = "pattern"; //$NON-NLS-1$

	// Data tags
	private static final String DATA_TAG_DATA = "data"; //$NON-NLS-1$

	/**
	 * These public names make up the XML data attached to problems; the same attribute names are
	 * used on the root element and on each file element.
	 */
	public static final String DATA_ATTR_FILE_ITEMID = "fileItemId"; //$NON-NLS-1$
	public static final String DATA_ATTR_FILE_NAME = "fileName"; //$NON-NLS-1$
	public static final String DATA_ATTR_COMPONENT_ITEMID = "componentItemId"; //$NON-NLS-1$
	public static final String DATA_ATTR_WORKSPACE_ITEMID = "sourceWorkspaceId"; //$NON-NLS-1$
	
	public static final String DATA_TAG_FILE = "file"; //$NON-NLS-1$

	public static final String DATA_ATTR_REQUIRED_CONTENT = "requiredContent"; //$NON-NLS-1$
	public static final String DATA_ATTR_INSERT_TEXT = "insertText"; //$NON-NLS-1$

	/**
	 * Holds the settings read from one advisor configuration; a field stays null when its element
	 * is absent, and getProblem skips every file when the pattern or required text is null.
	 */
	private static class State {
		private String fFilePattern;
		private String fRequiredText;
		private String fInsertText;
		/**
		 * Component names to check; when null, change sets from every component are checked.
		 */
		private List<String> fComponents;
	}

	/**
	 * Identifies one file lacking the required text, together with the workspace and component it
	 * is delivered in.
	 */
	private static class FileDescriptor {
		private final IWorkspaceHandle workspace;
		private final IComponentHandle component;
		private final IFileItem file;
		FileDescriptor(IWorkspaceHandle workspace, IComponentHandle component, IFileItem file) {
			this.workspace = workspace;
			this.component = component;
			this.file = file;
		}
	};
	
	/**
	 * Only deliver operations are checked; any other operation returns with no info. A
	 * TeamRepositoryException from the walk is reported as one exception info, and infos added
	 * before it remain in the collector.
	 */
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		if (!(operation.getOperationData() instanceof DeliverOperationData))
			return;

		DeliverOperationData data = (DeliverOperationData)operation.getOperationData();
		State state = initialize(advisorConfiguration);

		try {
			addProblems(state, data, advisorConfiguration, collector, monitor);
		} catch (TeamRepositoryException e) {
			collector.addInfo(collector.createExceptionInfo(Messages.getString("OldRequiredContentAdvisor.8"), e)); //$NON-NLS-1$
		}
	}

	/**
	 * Scans only the direct children of the configuration and ignores unknown element names; when
	 * an element occurs more than once, the last one wins.
	 */
	private State initialize(IProcessConfigurationElement advisorConfiguration) {
		State state = new State();
		IProcessConfigurationElement[] children= advisorConfiguration.getChildren();
		for (int i= 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			String elementName = child.getName();
			if (elementName.equals(TAG_FILE_PATTERN)) {
				state.fFilePattern = child.getAttribute(ATTR_PATTERN);
			}
			else if (elementName.equals(TAG_REQUIRED_TEXT)) {
				state.fRequiredText = child.getAttribute(ATTR_TEXT);
			}
			else if (elementName.equals(TAG_INSERT_TEXT)) {
				state.fInsertText = child.getAttribute(ATTR_TEXT);
			}
		}
		return state;
	}

	private void addProblems(State state, DeliverOperationData data, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		IWorkspace sourceWorkspace = data.getSourceWorkspace();
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IScmService scmService = (IScmService) getService(IScmService.class);
		IServerSideVersionedContentService contentService = (IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class);

		List<IChangeSetHandle> changeSetHandles = data.getChangeSetHandles();
		IItemServiceIterator changeSetIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
				itemService, changeSetHandles.toArray(new IItemHandle[changeSetHandles.size()]),
				IRepositoryItemService.COMPLETE);

		// The change-set walk gets 950 ticks of the caller's monitor, split into 1000 units per
		// change set.
		SubProgressMonitor changeSetMonitor = new SubProgressMonitor(monitor, 950);
		changeSetMonitor.beginTask(Messages.getString("OldRequiredContentAdvisor.9"), changeSetHandles.size() * 1000); //$NON-NLS-1$

		while (changeSetIterator.hasNext()) {
			IChangeSet changeSet = (IChangeSet) changeSetIterator.next();
			// A change set that could not be fetched comes back as null; it is reported, and the
			// remaining change sets are still checked.
			if (changeSet == null) {
				collector.addInfo(collector.createExceptionInfo(Messages.getString("OldRequiredContentAdvisor.10"), //$NON-NLS-1$
						new TeamRepositoryException(Messages.getString("OldRequiredContentAdvisor.11")))); //$NON-NLS-1$
				continue;
			}
			IComponentHandle componentHandle = changeSet.getComponent();
			IComponent component = (IComponent) itemService.fetchItem(componentHandle, null);
			// A component that fetches as null is not filtered out.
			if (component != null && state.fComponents != null && !state.fComponents.contains(component.getName()))
					continue;

			// Collected per change set, so each change set gets at most one missing-content
			// problem.
			List<FileDescriptor> filesMissingContent = new LinkedList<FileDescriptor>();
			for (IChange change : changeSet.changes()) {
				// kind 1 is an addition, bit 2 marks a modification
				if (change.kind() == 1 || (change.kind() & 2) == 2) {
					// The after state is the version being delivered, so content is checked as it
					// will arrive. A kind of 3 passes the test above because 3 & 2 = 2, while a
					// kind of 4 fails both parts.
					IVersionableHandle versionableHandle = (IVersionableHandle) change.afterState();
					IVersionable versionable = (IVersionable) scmService.fetchState(versionableHandle, null, null);
					// Folders and other versionables that are not files are skipped.
					if (versionable instanceof IFileItem) {
						IFileItem file = (IFileItem) versionable;
						IReportInfo problem = getProblem(state, sourceWorkspace, componentHandle, file, contentService, collector, filesMissingContent);
						// getProblem returns non-null only when reading the file failed; missing
						// text is recorded in filesMissingContent instead.
						if (problem!=null){
							Exception dataException = null;
							if (problem instanceof IAdvisorInfo) {
								// A failure while building data is held back, so the problem
								// itself is reported first and the failure follows as a separate
								// exception info of severity 2.
								try {
									setProblemData(state, (IAdvisorInfo) problem, itemService, filesMissingContent, sourceWorkspace, componentHandle, file);
								} catch (ParserConfigurationException e) {
									dataException = e;
								} catch (TransformerException e) {
									dataException = e;
								} catch (IOException e) {
									dataException = e;
								} catch (TeamRepositoryException e) {
									dataException = e;
								}
							}
							collector.addInfo(problem);
							if (dataException != null) {
								IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("OldRequiredContentAdvisor.12"), dataException); //$NON-NLS-1$
								exceptionInfo.setSeverity(2);
								collector.addInfo(exceptionInfo);
							}
						}
					}
				}
			}
			if (filesMissingContent.size() > 0) {
				// The same message serves as both summary and description.
				IReportInfo problem = collector.createProblemInfo(Messages.getString("OldRequiredContentAdvisor.14"),  //$NON-NLS-1$
						Messages.getString("OldRequiredContentAdvisor.14"),  //$NON-NLS-1$
						"com.ibm.team.process.internal.definitions.requiredContentProblem"); //$NON-NLS-1$
				Exception unexpected = null;
				try {
					// The root's identity attributes come from the first missing file, while every
					// missing file of this change set is listed as a child element.
					setProblemData(state, (IAdvisorInfo) problem, itemService, filesMissingContent, sourceWorkspace, componentHandle, filesMissingContent.get(0).file);
				} catch (ParserConfigurationException e) {
					unexpected = e;
				} catch (TransformerException e) {
					unexpected = e;
				} catch (IOException e) {
					unexpected = e;
				} catch (TeamRepositoryException e) {
					unexpected = e;
				}
				collector.addInfo(problem);
				if (unexpected != null) {
					IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getString("OldRequiredContentAdvisor.12"), unexpected); //$NON-NLS-1$
					exceptionInfo.setSeverity(2);
					collector.addInfo(exceptionInfo);
				}
			}
		}
	}

	protected IReportInfo getProblem(State state, IWorkspaceHandle sourceWorkspace, IComponentHandle component, IFileItem file,
			IServerSideVersionedContentService contentService, IAdvisorInfoCollector collector, List<FileDescriptor> filesMissingContent) {
		if (state.fRequiredText == null
				|| state.fFilePattern == null
				|| !file.getName().matches(state.fFilePattern))
			return null;

		// A read failure is returned as an exception info, and the file is then not added to the
		// list.
		try {
			if (!contentContains(state, file, contentService))
				filesMissingContent.add(new FileDescriptor(sourceWorkspace, component, file));

		} catch (IOException e) {
			return collector.createExceptionInfo(Messages.getString("OldRequiredContentAdvisor.13"), e); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			return collector.createExceptionInfo(Messages.getString("OldRequiredContentAdvisor.13"), e); //$NON-NLS-1$
		}
		return null;
	}

	private boolean contentContains(final State state, final IFileItem file, IServerSideVersionedContentService contentService)
			throws TeamRepositoryException, IOException {
		// Decodes the stored content with the file's charset and searches the decoded text for the
		// required text.
		final Charset charset = getCharsetFor(file);
		// One-element arrays let the anonymous receiver pass results out, since it can only
		// capture final locals. The IOException has to be carried out this way because
		// receiveContent may only throw TeamRepositoryException.
		final IOException[] exception = new IOException[1];
		final boolean[] contains = new boolean[1];

		contentService.fetchContentWithReceiverTrusted(file, file.getContent().getHash(),
				new IServerSideVersionedContentService.IVersionedContentReceiver() {

					public void receiveContent(long length, InputStream in) throws TeamRepositoryException {
						try {
							contains[0] = StreamSearchUtil.streamContains(new InputStreamReader(in, charset), length, state.fRequiredText, null);
						} catch (IOException e) {
							exception[0] = e;
						}
					}

				});
		// Rethrown here, so getProblem reports it as an exception info.
		if (exception[0] != null)
			throw exception[0];
		return contains[0];
	}

	/**
	 * Falls back to the platform default charset when the file has no encoding, or names one that
	 * is illegal or unsupported on this JVM.
	 */
	private Charset getCharsetFor(IFileItem file) {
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

	/**
	 * Builds a data root element and adds file identity only when workspace, component and file
	 * are all given. It then lets appendToProblemData add the texts and file children, and
	 * serializes the document into the problem's data.
	 */
	protected void setProblemData(State state, IAdvisorInfo problem, IRepositoryItemService itemService, List<FileDescriptor> filesMissingContent, IWorkspaceHandle sourceWorkspace, IComponentHandle componentHandle, IFileItem file)
			throws ParserConfigurationException, TransformerException, IOException, DOMException, TeamRepositoryException {
		DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
		Document doc = factory.newDocumentBuilder().newDocument();
		Element root = doc.createElement(DATA_TAG_DATA);
		if (sourceWorkspace != null && componentHandle != null && file != null) {
			// Item ids are written as UUID strings.
			root.setAttribute("repositoryRoot", itemService.getRepositoryRoot().getItemId().getUuidValue()); //$NON-NLS-1$
			root.setAttribute(DATA_ATTR_WORKSPACE_ITEMID, sourceWorkspace.getItemId().getUuidValue());
			root.setAttribute(DATA_ATTR_COMPONENT_ITEMID, componentHandle.getItemId().getUuidValue());
			root.setAttribute(DATA_ATTR_FILE_ITEMID, file.getItemId().getUuidValue());
			root.setAttribute(DATA_ATTR_FILE_NAME, file.getName());
		}
		doc.appendChild(root);
		
		appendToProblemData(state, filesMissingContent, root, problem.getProblemObject(), doc);

		String data = AbstractModel.serializeDocument(doc);

		problem.setData(data);
	}

	/**
	 * Sets the configured required text and insert text as attributes of the root element. It then
	 * adds one file element per entry of filesMissingContent, in list order; an empty list adds no
	 * file elements.
	 */
	protected void appendToProblemData(State state, List<FileDescriptor> filesMissingContent,
			Element dataElement, Object custom, Document doc) {
		dataElement.setAttribute(DATA_ATTR_REQUIRED_CONTENT, state.fRequiredText);
		dataElement.setAttribute(DATA_ATTR_INSERT_TEXT, state.fInsertText);
		for (FileDescriptor fileDescriptor : filesMissingContent) {
			Element fileElement = doc.createElement(DATA_TAG_FILE);
			fileElement.setAttribute(DATA_ATTR_WORKSPACE_ITEMID,
					fileDescriptor.workspace.getItemId().getUuidValue());
			fileElement.setAttribute(DATA_ATTR_COMPONENT_ITEMID,
					fileDescriptor.component.getItemId().getUuidValue());
			fileElement.setAttribute(DATA_ATTR_FILE_ITEMID,
					fileDescriptor.file.getItemId().getUuidValue());
			fileElement.setAttribute(DATA_ATTR_FILE_NAME, fileDescriptor.file.getName());
			dataElement.appendChild(fileElement);
		}
	}

}
