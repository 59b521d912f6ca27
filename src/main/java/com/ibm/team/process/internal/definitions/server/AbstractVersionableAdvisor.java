package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItem;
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
import com.ibm.team.repository.service.IContentService;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Checks the file items touched by a deliver for problems found by the subclass in getProblem. It
 * attaches XML problem data naming the workspace, component and file, plus whatever
 * appendToProblemData adds.
 */
public abstract class AbstractVersionableAdvisor extends AbstractService
		implements IOperationAdvisor {

	/* Configuration Parameters: */
	private static final String TAG_COMPONENTS = "components"; //$NON-NLS-1$
	private static final String TAG_COMPONENT = "component"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$

	/* Problem Report Data: */
	private static final String DATA_TAG_DATA = "data"; //$NON-NLS-1$
	/**
	 * These attribute names are public so readers of the problem data can find the file again;
	 * renaming one changes the serialized format.
	 */
	public static final String DATA_ATTR_FILE_ITEMID = "fileItemId"; //$NON-NLS-1$
	public static final String DATA_ATTR_FILE_NAME = "fileName"; //$NON-NLS-1$
	public static final String DATA_ATTR_COMPONENT_ITEMID = "componentItemId"; //$NON-NLS-1$
	public static final String DATA_ATTR_WORKSPACE_ITEMID = "workspaceItemId"; //$NON-NLS-1$


	/**
	 * Names of the components to check. While null, change sets of every component are checked.
	 */
	private List<String> fComponents;

	/**
	 * Should be overridden by archetypes to perform specific checks and return a problem if found.
	 * @param file The file being delivered (never <code>null</code>)
	 * @param collector This is offered for the report calls, so that proper localized messages as well as 
	 *                  exception reporting can be handled.
	 * @return A problem detected with the file or <code>null</code> if no problem detected
	 */
	protected abstract IReportInfo getProblem(IWorkspaceHandle sourceWorkspace, IComponentHandle component, IFileItem file, IContentService contentService, IAdvisorInfoCollector collector);

	/**
	 * Initializes the configuration parameters from the advisor configuration element.
	 * 
	 * If the TAG_COMPONENTS element contains TAG_COMPONENT elements, their names are used as component filters.
	 */
	protected void initialize(IProcessConfigurationElement advisorConfig){
		IProcessConfigurationElement[] children = advisorConfig.getChildren();
		for (int i = 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			if(child.getName().equals(TAG_COMPONENTS)){
				IProcessConfigurationElement[] componentElements = child.getChildren();
				// Each components element replaces the list, so with several only the last one
				// counts. An empty one excludes every component whose name could be fetched.
				fComponents = new ArrayList<String>();
				
				for (int j = 0; j < componentElements.length; j++) {
					IProcessConfigurationElement element = componentElements[j];
					if(element.getName().equals(TAG_COMPONENT)){
						String componentName = element.getAttribute(ATTR_NAME);
						// A component element without a name attribute is ignored.
						if(componentName !=null){
							fComponents.add(componentName);
						}
					}
				}
			}
		}	
	}
	
	public void run(
			AdvisableOperation operation,
			IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		Object operationData = operation.getOperationData();
		// Only deliver operations are advised; any other operation returns without reporting
		// anything.
		if (!(operationData instanceof DeliverOperationData)) {
			return;
		}
		DeliverOperationData data = (DeliverOperationData) operationData;
		
		// initialize the advisor:
		initialize(advisorConfiguration);
		
		// A repository failure is reported as one exception info instead of being thrown. Infos
		// already added stay in the collector.
		try {
			addProblems(data, advisorConfiguration, collector, monitor);
		} catch (TeamRepositoryException e) {
			collector
					.addInfo(collector
							.createExceptionInfo(
									Messages.getClientString("AbstractVersionableAdvisor.8"), e)); //$NON-NLS-1$
		}
	}


	/**
	 * For all change sets, iterates through all changed versionables and checks
	 * them for problems.
	 * 
	 * If the fComponents list has been initialized, change sets for components
	 * not part of this list are ignored.
	 */
	private void addProblems(DeliverOperationData data,
			IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspace sourceWorkspace = data.getSourceWorkspace();
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IScmService scmService = (IScmService) getService(IScmService.class);

		List<IChangeSetHandle> changeSetHandles = data.getChangeSetHandles();
		// Fetches the complete change sets for the delivered handles. An entry comes back null
		// when its change set could not be fetched.
		IItemServiceIterator changeSetIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService,
				changeSetHandles.toArray(new IItemHandle[changeSetHandles.size()]), IRepositoryItemService.COMPLETE);

		// The change set work takes 950 units of the caller's monitor and is scaled to 1000 units
		// per change set, e.g. 4 change sets give 4000.
		SubProgressMonitor changeSetMonitor = new SubProgressMonitor(monitor, 950);
		changeSetMonitor.beginTask(Messages.getClientString("AbstractVersionableAdvisor.9"), changeSetHandles.size() * 1000 ); //$NON-NLS-1$
		while (changeSetIterator.hasNext()) {
			IChangeSet changeSet = (IChangeSet) changeSetIterator.next();
			// An unfetchable change set is reported and skipped, so the remaining ones are still
			// checked.
			if( changeSet == null){
				collector
					.addInfo(collector
						.createExceptionInfo(
							Messages.getClientString("AbstractVersionableAdvisor.10"), new TeamRepositoryException((Messages.getClientString("AbstractVersionableAdvisor.11"))))); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			IComponentHandle componentHandle = changeSet.getComponent();
			IComponent component = (IComponent) itemService.fetchItem(componentHandle, null );
			// A component that could not be fetched is never filtered out. Names must match
			// exactly, as with String.equals.
			if (component == null || fComponents == null || fComponents.contains(component.getName())) {
				List<IChange> changes = changeSet.changes();
				for (Iterator<IChange> changeIterator = changes.iterator(); changeIterator.hasNext();) {
					IChange change = changeIterator.next();
					// Only kinds equal to 1 or with bit 2 set are checked; all other changes are
					// skipped.
					if(change.kind() == 1 || ( change.kind() & 2 ) == 2){
						// changed
						IVersionableHandle versionableHandle = change.afterState();
						// The after state is examined, i.e. the content being delivered.
						// Versionables that are not file items are skipped.
						IVersionable versionable = scmService.fetchState(versionableHandle, null, null);
						if (versionable instanceof IFileItem) {
							IFileItem file = (IFileItem) versionable;
							IReportInfo problem  = getProblem(sourceWorkspace, componentHandle, file, (IContentService) getService(IContentService.class),collector);
							if(problem !=null){
								Exception dataException = null;
								// Only IAdvisorInfo problems can carry data; other report infos
								// are added as they are.
								if (problem instanceof IAdvisorInfo) {
									try {
										setProblemData((IAdvisorInfo) problem, sourceWorkspace, componentHandle, file);
									} catch (ParserConfigurationException e) {
										dataException = e;
									} catch (TransformerException e) {
										dataException = e;
									} catch (IOException e) {
										dataException = e;
									}
								}
								// The problem is reported even when its data could not be built.
								// The failure is added after it as a separate info with severity
								// 2.
								collector.addInfo(problem);
								if (dataException != null) {
									IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getClientString("AbstractVersionableAdvisor.12"), dataException); //$NON-NLS-1$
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
	 * Returns the file path for the given change, built from its path hint segments.
	 */
	protected String getFilePath(IChangeSummary change) {
		// Each segment gets a leading '/', e.g. {"src", "A.java"} gives "/src/A.java"; an empty
		// hint gives "".
		String[] segments = change.getPathHint();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < segments.length; i++) {
			buffer.append('/').append(segments[i]);
		}
		return buffer.toString();
	}	

	/**
	 * Should be overridden by subclasses to include their archetype specific
	 * problem data in the problem report.
	 * 
	 * @param root The root element of the report document (never <code>null</code>)
	 * @param problemObject Reference to the object, on which the problem was reported
	 *           (see {@link  com.ibm.team.process.common.advice.IAdvisorInfo#getProblemObject()}).
	 * @param doc The document. Should only be used to create new nodes.
	 */
	protected abstract void appendToProblemData(Element root, Object problemObject, Document doc);

	/**
	 * Sets the problem data for the given workspace, component and file item in
	 * the given IAdvisorInfo. This data can be used later to identify the file
	 * item for which the problem was reported.
	 * 
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	protected void setProblemData(IAdvisorInfo problem, IWorkspaceHandle sourceWorkspace, IComponentHandle componentHandle, IFileItem file)
			throws ParserConfigurationException, TransformerException, IOException {

		// Create document
		Document doc = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();
		Element root = doc.createElement(DATA_TAG_DATA);
		// Identifying attributes are written only when all three are present. Otherwise the root
		// stays bare but is still passed to the subclass.
		if(sourceWorkspace !=null && componentHandle !=null && file !=null){			
			root.setAttribute(DATA_ATTR_WORKSPACE_ITEMID,
					sourceWorkspace.getItemId().getUuidValue());
			root.setAttribute(DATA_ATTR_COMPONENT_ITEMID,
					componentHandle.getItemId().getUuidValue());
			root.setAttribute(DATA_ATTR_FILE_ITEMID,
					file.getItemId().getUuidValue());
			root.setAttribute(DATA_ATTR_FILE_NAME, file.getName());
		}
		// The root is attached before the subclass adds to it, so its nodes end up in the
		// serialized document.
		doc.appendChild(root);
		appendToProblemData(root, problem.getProblemObject(), doc);
		
		// serialize document into xml
		String data = AbstractModel.serializeDocument(doc);
		// The serialized XML becomes the problem's data string.
		problem.setData(data);
	}
}
