package com.ibm.team.enterprise.internal.process.ui.advice;

import com.ibm.team.enterprise.internal.process.ui.advice.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An advisor that operates on shareables.
 */
public abstract class AbstractShareableAdvisor implements IOperationAdvisor {

	/**
	 * Element holding the component filter entries
	 */
	private final static String TAG_COMPONENTS = "components"; //$NON-NLS-1$

	/**
	 * A component filter entry
	 */
	private final static String TAG_COMPONENT = "component"; //$NON-NLS-1$

	/**
	 * An attribute that identifies the name of a component
	 */
	private final static String ATTR_NAME = "name"; //$NON-NLS-1$
	
	/**
	 * Root tag of the problem data.
	 */
	private final static String DATA_TAG_DATA = "data";  //$NON-NLS-1$

	/**
	 * Attribute for file item ID.
	 */
	public final static String DATA_ATTR_FILE_ITEMID = "fileItemId";  //$NON-NLS-1$

	/**
	 * Attribute for file name.
	 */
	public final static String DATA_ATTR_FILE_NAME = "fileName";  //$NON-NLS-1$

	/**
	 * Attribute for component Item ID.
	 */
	public final static String DATA_ATTR_COMPONENT_ITEMID = "componentItemId";  //$NON-NLS-1$
	
	/**
	 * Attribute for workspace Item ID.
	 */
	public final static String DATA_ATTR_WORKSPACE_ITEMID = "workspaceItemId";  //$NON-NLS-1$

	/**
	 * Component name filter. Null means every change set is checked. An empty list skips every
	 * change set whose component is already known locally. Rebuilt by initialize on every run.
	 */
	private List<String> fComponents;

	/**
	 * Reads the component filter from the advisor configuration.
	 * 
	 * @param advisorConfiguration may contain a <E>components</E> element whose <E>component</E> children carry
	 *        the name attribute of a component to be used as a filter. If such a list is given, changes in
	 *        components not in the list are not analyzed. <pre>
	 *         <components>
	 *           <component name="ComponentNameA"/> 
	 *           <component name="ComponentNameB"/>
	 *         </components></pre>
	 */
	protected void initialize(IProcessConfigurationElement advisorConfiguration) {
		// Reset first so a configuration without a components element clears the filter left by an
		// earlier run. If several components elements appear, the last one replaces the earlier
		// lists.
		fComponents = null;
		IProcessConfigurationElement[] children = advisorConfiguration.getChildren();
		for (int i = 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			if (child.getName().equals(TAG_COMPONENTS)) {
				IProcessConfigurationElement[] components = child.getChildren();
				fComponents = new ArrayList<String>();
				for (int j = 0; j < components.length; j++) {
					IProcessConfigurationElement element = components[j];
					if (element.getName().equals(TAG_COMPONENT)) {
						String componentName = element.getAttribute(ATTR_NAME);
						if (componentName != null) {
							fComponents.add(componentName);
						}
					}
				}
			}
		}
	}

	/**
	 * Only deliver operations are analysed; any other operation returns before the monitor is
	 * begun. Of the 1000 units, 50 go to fetching the change sets and 950 to analysing them.
	 */
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		Object operationData = operation.getOperationData();
		if (!(operationData instanceof DeliverOperationData))
			return; // we can't handle this operation

		monitor.beginTask("", 1000); //$NON-NLS-1$

		try {
			initialize(advisorConfiguration);

			DeliverOperationData data = (DeliverOperationData) operationData;
			IWorkspace sourceWorkspace = data.getSourceWorkspace();
			ITeamRepository teamRepository = (ITeamRepository) sourceWorkspace.getOrigin();
			List<IChangeSet> changeSets;
			try {
				changeSets = teamRepository.itemManager().fetchCompleteItems(data.getChangeSetHandles(),
						0, new SubProgressMonitor(monitor, 50));
			} catch (TeamRepositoryException e) {
				// A failed fetch reports one exception info and ends the whole run; the finally
				// block still marks the monitor done.
				collector.addInfo(collector.createExceptionInfo(Messages.AbstractFileAdvisor_7, e));
				return;
			}

			SubProgressMonitor changeSetMonitor = new SubProgressMonitor(monitor, 950);
			// Each change set gets 1000 units, e.g. 3 change sets give a 3000-unit task.
			changeSetMonitor.beginTask(Messages.AbstractFileAdvisor_8, changeSets.size() * 1000);
			for (Iterator iter = changeSets.iterator(); iter.hasNext();) {
				IChangeSet changeSet = (IChangeSet) iter.next();
				// A change set that could not be fetched is reported and skipped; the rest are
				// still analysed.
				if (changeSet == null) {
					collector.addInfo(collector.createExceptionInfo(Messages.AbstractFileAdvisor_9,
							new TeamRepositoryException(Messages.AbstractFileAdvisor_10)));
					continue;
				}

				{
					// try once per half second to send info that will show on the screen
					int interval = 500;
					// Problems are batched and flushed once the half second has passed. Whatever
					// is left is flushed after the change loop, so nothing is lost when the
					// interval never expires.
					long stopTime = System.currentTimeMillis() + interval;
					List problems = new ArrayList();

					IComponentHandle componentHandle = changeSet.getComponent();
					// See if we can resolve the component without accessing the repo. If it is not known, the
					// change set is checked even if a filter list is given.
					IComponent component = (IComponent) teamRepository.itemManager().getSharedItemIfKnown(
							componentHandle);
					// Only a known component whose name is not in the filter skips the change set.
					// An unknown component is analysed even when a filter is given, so no
					// repository call is needed here.
					if (component != null && fComponents != null) {
						// if we know the component then we can check for the match.
						if (!fComponents.contains(component.getName())) {
							// don't check for this one
							continue;
						}

					}

					List changes = changeSet.changes();
					SubProgressMonitor changeMonitor = new SubProgressMonitor(changeSetMonitor, 1000);
					changeMonitor.beginTask(Messages.AbstractFileAdvisor_11, changes.size() * 1000);
					for (Iterator changeIter = changes.iterator(); changeIter.hasNext();) {
						IChange change = (IChange) changeIter.next();
						int changeKind = change.kind();
						// only check changes whose kind has bit 2 set or whose kind is exactly 1
						if ((changeKind & 2) == 2
								|| changeKind == 1) {
							IVersionableHandle versionableHandle = (IVersionableHandle) change.afterState();
							try {
								ISharingManager sharingManager = FileSystemCore.getSharingManager();
								Collection<IShareable> shareables = sharingManager.findShareables(sourceWorkspace,
										componentHandle, versionableHandle, new SubProgressMonitor(changeMonitor, 90));
								for (IShareable shareable : shareables) {
									// Only shareables that are files and still exist are passed to
									// getProblem; everything else is passed over.
									if (shareable.getVersionable(new SubProgressMonitor(changeMonitor, 10)) instanceof IFileItemHandle
											&& shareable.exists(new SubProgressMonitor(changeMonitor, 1))) {
										IReportInfo problem = getProblem(shareable, change.beforeState(), teamRepository,
												collector, new SubProgressMonitor(changeMonitor, 900));
										if (problem != null) {
											Exception dataException = null;
											// Locating data is attached only to IAdvisorInfo
											// problems. Only the name property is fetched for the
											// file name, not the full state.
											if (problem instanceof IAdvisorInfo) {
												try {
													// fetch the info we need to figure out where we are.
													HashSet<String> props = new HashSet<String>();
													props.add(IVersionable.NAME_PROPERTY);
													IVersionable v = SCMPlatform.getWorkspaceManager(teamRepository)
															.versionableManager().fetchPartialState(
																	shareable.getVersionable(new SubProgressMonitor(
																			changeMonitor, 10)), props, monitor);
													setProblemData((IAdvisorInfo) problem, sourceWorkspace,
															componentHandle, (IFileItemHandle) versionableHandle, v
																	.getName());
												} catch (ParserConfigurationException e) {
													dataException = e;
												} catch (TransformerException e) {
													dataException = e;
												} catch (IOException e) {
													dataException = e;
												}
											}
											// The problem is kept even if its data could not be
											// built; the data failure follows it as a separate
											// exception info with severity 2.
											problems.add(problem);
											if (dataException != null) {
												IReportInfo exceptionInfo = collector.createExceptionInfo(
														Messages.AbstractFileAdvisor_12, dataException);
												exceptionInfo.setSeverity(2);
												problems.add(exceptionInfo);
											}
											if (System.currentTimeMillis() > stopTime) {
												collector.addInfos((IReportInfo[]) problems
														.toArray(new IReportInfo[problems.size()]));
												problems.clear();
												stopTime = System.currentTimeMillis() + interval;
											}
										}
									}
								}

							} catch (FileSystemException e) {
								// A file system failure is reported for this change only; the loop
								// goes on with the next change.
								collector.addInfo(collector.createExceptionInfo(Messages.AbstractFileAdvisor_13, e));
							}

						} else {
							// Changes of other kinds are not analysed but still claim their full
							// 1000 units.
							changeMonitor.worked(1000);
						}
					}
					changeMonitor.done();
					if (problems.size() > 0) {
						collector.addInfos((IReportInfo[]) problems.toArray(new IReportInfo[problems.size()]));
					}
				}

			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns the info to report for one existing file shareable, or null when there is nothing to
	 * report. beforeVersionableHandle is the change's before state and may be null.
	 */
	protected abstract IReportInfo getProblem(IShareable shareable, IVersionableHandle beforeVersionableHandle,
			ITeamRepository teamRepository, IAdvisorInfoCollector collector, IProgressMonitor monitor);

	/**
	 * Adds problem identifying data
	 */
	protected abstract void appendToProblemData(Element dataElement, Object custom, Document doc);

	/**
	 * Provide information about the file item that is being analyzed
	 * 
	 * @param fileItem The file item
	 * @throws ParserConfigurationException, TransformerException, IOException
	 */
	protected void setProblemData(IAdvisorInfo problem, IWorkspaceHandle workspaceHandle,
			IComponentHandle componentHandle, IFileItemHandle fileItem, String fileName)
			throws ParserConfigurationException, TransformerException, IOException {

		// Builds a data root carrying the workspace and component ids, lets the subclass add to
		// it, and stores the serialized XML as the problem's data.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(DATA_TAG_DATA);
		// if the data has a null workspace or component then don't add any elements
		if (workspaceHandle != null && componentHandle != null) {	
			root.setAttribute(DATA_ATTR_WORKSPACE_ITEMID, workspaceHandle.getItemId().getUuidValue());
			root.setAttribute(DATA_ATTR_COMPONENT_ITEMID, componentHandle.getItemId().getUuidValue());
			// The workspace id is written a second time under sourceWorkspaceId, the attribute
			// name the detail provider reads.
			root.setAttribute("sourceWorkspaceId", workspaceHandle.getItemId().getUuidValue()); //$NON-NLS-1$
		}
		doc.appendChild(root);

		appendToProblemData(root, problem.getProblemObject(), doc);

		String data = serializeDocument(doc);

		problem.setData(data);
	}

	/**
	 * Serializes to indented XML. The indent settings are best effort because the factory
	 * attribute and output property names differ between transformer implementations; rejected
	 * ones are ignored.
	 */
	public static String serializeDocument(Document doc) throws TransformerException, IOException {
		TransformerFactory factory = TransformerFactory.newInstance();
		try {
			factory.setAttribute("indent-number", new Integer(4)); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			// ignore.  It's only setting a parameter for nicer indentation
		}
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		try {
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IllegalArgumentException e) {
			// ignore.  It's only setting a parameter for nicer indentation
		}
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		// The writer encodes as UTF-8 and the bytes are decoded back as UTF-8 ("UTF8" is the Java
		// alias). Both sides must use the same charset or non-ASCII names are garbled.
		StreamResult outputTarget = new StreamResult(new OutputStreamWriter(s, "UTF-8")); //$NON-NLS-1$
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, outputTarget);
		String data = s.toString("UTF8"); //$NON-NLS-1$
		return data;
	}


}
