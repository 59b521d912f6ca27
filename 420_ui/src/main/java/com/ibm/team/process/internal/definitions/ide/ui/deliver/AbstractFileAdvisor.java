/*
 * Checks the files touched by a deliver operation and reports per-file problems, leaving the
 * actual check to subclasses through getProblem and appendToProblemData. run ignores any operation
 * whose data is not a DeliverOperationData, reads the component filter from the advisor
 * configuration, fetches the change sets, and resolves each qualifying change to a local IFile
 * through the sharing manager. Every problem the subclass returns gets XML data describing
 * workspace, component and file, built by setProblemData. Problems are handed to the collector in
 * batches rather than one by one.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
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

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractFileAdvisor implements IOperationAdvisor {

    private static final String TAG_COMPONENTS = "components"; //$NON-NLS-1$
    private static final String TAG_COMPONENT = "component"; //$NON-NLS-1$
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$
    private static final String DATA_TAG_DATA = "data"; //$NON-NLS-1$
	/**
	 * Attribute names written onto the data root element by setProblemData; public so code that
	 * reads the serialized data can look them up.
	 */
	public static final String DATA_ATTR_FILE_ITEMID = "fileItemId"; //$NON-NLS-1$
	public static final String DATA_ATTR_FILE_NAME = "fileName"; //$NON-NLS-1$
	public static final String DATA_ATTR_COMPONENT_ITEMID = "componentItemId"; //$NON-NLS-1$
	public static final String DATA_ATTR_WORKSPACE_ITEMID = "workspaceItemId"; //$NON-NLS-1$

	/**
	 * Names of the components to check; null means no filter, so every component is checked, while
	 * an empty list lets through only change sets whose component is not yet cached locally.
	 */
	private List fComponents;

	/**
	 * Returns a problem for an existing local file, or null when the file is fine; run calls it
	 * once per qualifying change.
	 */
	protected abstract IReportInfo getProblem(IFile file, IAdvisorInfoCollector infoCollector,
			IProgressMonitor monitor);

	/**
	 * Reset first so a configuration without a components element turns filtering off instead of
	 * keeping the previous run's list.
	 */
	protected void initialize (IProcessConfigurationElement advisorConfiguration) {
		fComponents = null;

		IProcessConfigurationElement [] children = advisorConfiguration.getChildren();
		for (int i = 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			if (!child.getName().equals(TAG_COMPONENTS)) {
				continue;
			}

			IProcessConfigurationElement [] components = child.getChildren();
			// A new list is made for each components element, so if several are present only the
			// last one's names survive.
			fComponents = new ArrayList();

			for (int j = 0; j < components.length; j++) {
				IProcessConfigurationElement element = components[j];

				if (!element.getName().equals(TAG_COMPONENT)) {
					continue;
				}

				String componentName = element.getAttribute(ATTR_NAME);
				// component elements without a name attribute are skipped rather than added as
				// null.
				if (componentName != null) {
					fComponents.add(componentName);
				}
			}
		}
	}

	public void run (AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector infoCollector, IProgressMonitor monitor)
	throws TeamRepositoryException {

		Object operationData= operation.getOperationData();
		// Any other operation type is silently ignored and no progress is reported.
		if (!(operationData instanceof DeliverOperationData)) {
			return;
		}

		// Progress split: 50 of 1000 units for fetching change sets, 950 for checking them, each
		// change set then getting 1000 sub-units.
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			initialize(advisorConfiguration);

			DeliverOperationData deliverOperationData= (DeliverOperationData) operationData;
			IWorkspace fromWorkspace= deliverOperationData.getSourceWorkspace();
			ITeamRepository repository= (ITeamRepository) fromWorkspace.getOrigin();

			List theChangeSets;
			try {
				theChangeSets= repository.itemManager().fetchCompleteItems(deliverOperationData.getChangeSetHandles(),
					0, new SubProgressMonitor(monitor, 50));
			} catch (TeamRepositoryException e) {
				DefinitionsIdeUIPlugin.getDefault().log(e);
				infoCollector.addInfo(infoCollector.createExceptionInfo(Messages.AbstractFileAdvisor_7, e));
				return;
			}

			SubProgressMonitor subMonitor= new SubProgressMonitor(monitor, 950);
			subMonitor.beginTask(Messages.AbstractFileAdvisor_8, theChangeSets.size() * 1000);

			Iterator iterator= theChangeSets.iterator();
			while (iterator.hasNext()) {
				IChangeSet changeSet= (IChangeSet) iterator.next();
				// A change set that could not be fetched comes back as null; it is reported and
				// the others are still checked.
				if (changeSet == null) {
					infoCollector.addInfo(infoCollector.createExceptionInfo(Messages.AbstractFileAdvisor_9,
						new TeamRepositoryException(Messages.AbstractFileAdvisor_10)));
					continue;
				}

				IComponentHandle component= changeSet.getComponent();
				IComponent theComponent= (IComponent) repository.itemManager().getSharedItemIfKnown(component);
				// The filter applies only when the component is already in the item manager's
				// cache; an unknown component is never fetched, so its changes are always checked.
				if (theComponent != null) {
					if (fComponents != null && !fComponents.contains(theComponent.getName())) {
						continue;
					}
				}

				// Problems gathered for this change set are flushed once more than 500 ms have
				// passed since the last flush, and whatever is left is flushed after the change
				// set.
				int infoInterval= 500; // report problems no more often than that
				long infoTime= System.currentTimeMillis() + infoInterval;
				List theProblems= new ArrayList();

				List theChanges= changeSet.changes();
				SubProgressMonitor subSubMonitor= new SubProgressMonitor(subMonitor, 1000);
				subSubMonitor.beginTask(Messages.AbstractFileAdvisor_11, theChanges.size() * 1000);

				Iterator changeSetIterator= theChanges.iterator();
				while (changeSetIterator.hasNext()) {
					IChange change= (IChange) changeSetIterator.next();
					int kind= change.kind();
					// Only changes whose kind has bit 2 set or equals exactly 1 are examined; for
					// example kind 3 is examined and kind 4 is skipped, though its 1000 units
					// still count as done.
					if ((kind & 2) != 2 && kind != 1) {
						subSubMonitor.worked(1000);
						continue;
					}

					IVersionableHandle fileItem= change.afterState();

					try {
						ISharingManager sharingManager= FileSystemCore.getSharingManager();
						// Per change, 100 units go to locating the local shareable and 900 to the
						// subclass check.
						IShareable shareable= sharingManager.findShareable(sharingManager.getDefaultCFARoot(),
							fileItem, component, fromWorkspace, new SubProgressMonitor(subSubMonitor, 100));

						if (shareable != null) {
							IResource resource= (IResource) shareable.getAdapter(IResource.class);
							// Changes that map to folders or other non-file resources, or to files
							// missing on disk, produce no check.
							if (resource instanceof IFile) {
								IFile file= (IFile) resource;
								if (file.exists()) {
									IReportInfo problem= getProblem(file, infoCollector, new SubProgressMonitor(subSubMonitor, 900));
									if (problem == null) {
										continue;
									}

									Exception dataException= null;

									// Only IAdvisorInfo problems can carry data; other IReportInfo
									// results are reported without it.
									if (problem instanceof IAdvisorInfo) {
										try {
											setProblemData((IAdvisorInfo) problem, fromWorkspace, component, (IFileItemHandle) fileItem,
												resource.getName());
										} catch (ParserConfigurationException e) {
											dataException= e;
										} catch (TransformerException e) {
											dataException= e;
										} catch (IOException e) {
											dataException= e;
										}
									}

									// The problem is kept even when building its data failed; the
									// failure is added as an extra exception info right after it.
									theProblems.add(problem);
									if (dataException != null) {
										IReportInfo exceptionInfo= infoCollector.createExceptionInfo(Messages.AbstractFileAdvisor_12, dataException);
										exceptionInfo.setSeverity(2);
										theProblems.add(exceptionInfo);
									}

									// Example: with flushes starting at time 0, a problem found at
									// 620 ms triggers a flush of everything gathered so far and
									// moves the next deadline to 1120 ms.
									if (System.currentTimeMillis() > infoTime) {
										infoCollector.addInfos((IReportInfo[]) theProblems.toArray(new
											IReportInfo[theProblems.size()]));
										theProblems.clear();
										infoTime= System.currentTimeMillis() + infoInterval;
									}
								}
							}
						}
					} catch (FileSystemClientException e) {
						infoCollector.addInfo(infoCollector.createExceptionInfo(Messages.AbstractFileAdvisor_13, e));
					}
				}
				subSubMonitor.done();

				if (theProblems.size() > 0) {
					infoCollector.addInfos((IReportInfo[]) theProblems.toArray(new
						IReportInfo[theProblems.size()]));
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Lets the subclass add its own children under the data root element, given the problem object
	 * of the info.
	 */
	protected abstract void appendToProblemData(Element rootElement, Object problemData, Document doc);

	/**
	 * Builds an XML document whose root data element holds the identifying attributes, then stores
	 * its serialized form as the problem's data string.
	 */
	protected void setProblemData(IAdvisorInfo problem, IWorkspaceHandle workspace, IComponentHandle component,
			IFileItemHandle fileItem, String fileName) throws ParserConfigurationException,
			TransformerException, IOException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		Element rootElement = doc.createElement(DATA_TAG_DATA);
		// If any identifier or the name is missing, none of the four attributes is written, but
		// the root element and the subclass content are still produced.
		if (workspace != null && component != null && fileItem != null && fileName != null) {
			rootElement.setAttribute(DATA_ATTR_WORKSPACE_ITEMID, workspace.getItemId().getUuidValue());
			rootElement.setAttribute(DATA_ATTR_COMPONENT_ITEMID, component.getItemId().getUuidValue());
			rootElement.setAttribute(DATA_ATTR_FILE_ITEMID, fileItem.getItemId().getUuidValue());
			rootElement.setAttribute(DATA_ATTR_FILE_NAME, fileName);
		}
		doc.appendChild(rootElement);
		appendToProblemData(rootElement, problem.getProblemObject(), doc);

		String data= AbstractModel.serializeDocument(doc);
		problem.setData(data);		
	}
}
