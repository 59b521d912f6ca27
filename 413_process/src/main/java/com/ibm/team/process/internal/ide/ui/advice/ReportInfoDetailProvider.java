/*
 * Builds the HTML detail text for one report info: a title chosen by severity, a description, a
 * reason section, quick fixes and an explain link, all inside a table that the superclass helpers
 * open. Permission-denied infos carry an XML payload of role descriptions and denied actions,
 * which is parsed into a two-column table. Actions without a description get a label by resolving
 * the project area and asking the operation's dynamic action providers. Those lookups reach the
 * repository, so requiresLongOp tells callers in advance whether rendering will need them, and the
 * monitor overload of createDetailText tracks their progress.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationConfigurationInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.ide.ui.AbstractDynamicActionProvider;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.internal.common.advice.OperationAreaInfo;
import com.ibm.team.process.internal.common.advice.OperationConfigurationInfo;
import com.ibm.team.process.internal.common.advice.OperationReport;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReportInfoDetailProvider extends AdviceElementDetailProvider {

	/**
	 * Identifier of report infos whose data is the permission-denied XML; both the description and
	 * the reason sections switch on it.
	 */
	private static final String PERMISSION_DENIED = "com.ibm.team.process.internal.permissionDenied"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param element
	 *            the element.
	 */
	public ReportInfoDetailProvider(IReportInfo element) {
		super(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider#createDetailText()
	 */
	protected String createDetailText() {
		// With a null monitor, denied actions that have no description render as a blank cell and
		// no repository lookups are made.
		return createDetailText(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider#createDetailText(IProgressMonitor)
	 */
	protected String createDetailText(IProgressMonitor monitor) {
		IReportInfo info = (IReportInfo) fElement;
		StringBuffer buffer = new StringBuffer();
		int severity = info.getSeverity();
		appendBodyAndTableStart(buffer, severity);
		IOperationReport operationReport = getOperationReport(info);

		// Severity values 4 and 2 select the first title message; every other value selects the
		// second.
		String title = severity == 4 || severity == 2
				? Messages.ReportInfoDetailProvider_0
				: Messages.ReportInfoDetailProvider_1;
		buffer.append("<b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", title)); // $NON-NLS-1$ //$NON-NLS-2$

		// The order is fixed: description, reason, quick fixes and explain link all follow the
		// title and come before the table and body are closed.
		appendDescription(info, operationReport, buffer);
		appendInfoReason(info, operationReport, buffer, monitor);

		if (info instanceof IAdvisorInfo) {
			appendQuickFixes((IAdvisorInfo) info, buffer);
		}

		appendExplainOperationLink(info, buffer);
		buffer.append("</table></body>"); //$NON-NLS-1$
		return buffer.toString();
	}

	protected void appendInfoReason(IReportInfo info, IOperationReport operationReport, StringBuffer buffer,
			IProgressMonitor monitor) {
		IProcessReport parentReport = info.getProcessReport();
		String infoReasonTitle = Messages.ReportInfoDetailProvider_2;
		String problemId = info.getIdentifier();
		// A permission-denied info with data shows the parsed action table as its reason and
		// returns here, so the participant description below is skipped for it; with null data it
		// falls through.
		if (problemId.equals(PERMISSION_DENIED)) {
			String data = info.getData();
			if (data != null) {
				buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", infoReasonTitle)); //$NON-NLS-1$ //$NON-NLS-2$
				appendPermissionDeniedDescription(operationReport, buffer, data, monitor);
				return;
			}
		}

		// explain reason
		if (parentReport instanceof IParticipantReport) {
			String description = parentReport.getDescription();
			if (description != null && description.length() > 0) {
				buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", infoReasonTitle)); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(convertToHtml(description));
			}
		}
	}

	private void appendDescription(IReportInfo info, IOperationReport operationReport, StringBuffer buffer) {
		if (info.getIdentifier().equals(PERMISSION_DENIED)) {
			if (operationReport != null) {
				// The location wording depends on whether the operation report has neither an
				// operation nor a runnable; without an operation report at all, a generic message
				// without a name is used.
				String where = operationReport.getOperation() == null && operationReport.getRunnable() == null
						? Messages.ReportInfoDetailProvider_3
						: Messages.ReportInfoDetailProvider_4;
				buffer.append(NLS.bind(Messages.ReportInfoDetailProvider_5, operationReport.getName(), where));
			} else {
				buffer.append(Messages.ReportInfoDetailProvider_6);
			}
		} else {
			String description = info.getDescription();
			if (description != null && description.length() > 0) {
				buffer.append(convertToHtml(description));
			}
		}
	}

	private void appendPermissionDeniedDescription(IOperationReport operationReport, StringBuffer buffer,
			String permDeniedInfo, IProgressMonitor monitor) {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				// Two parser features are set before parsing; if the factory rejects either one,
				// the exception is wrapped in a RuntimeException instead of being logged like the
				// parse errors below.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				docBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
			} catch (ParserConfigurationException e) {
				throw new RuntimeException(e);
			}
			Document doc = docBuilderFactory.newDocumentBuilder().parse(
					new ByteArrayInputStream(permDeniedInfo.getBytes("UTF-8"))); //$NON-NLS-1$
			Element documentElement = doc.getDocumentElement();
			NodeList roleDescList = documentElement.getElementsByTagName("role-description"); //$NON-NLS-1$
			// Each role-description message that is not blank becomes its own paragraph ahead of
			// the action table.
			for (int i = 0; i < roleDescList.getLength(); i++) {
				Element roleDescElement = (Element) roleDescList.item(i);
				String message = roleDescElement.getAttribute("message"); //$NON-NLS-1$
				if (message.trim().length() != 0) {
					buffer.append(convertToHtml(message)).append("<br><br>"); //$NON-NLS-1$
				}
			}
			buffer.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-family: ") //$NON-NLS-1$
					.append(computeFontFamily()).append("; font-size: 9pt;\">"); //$NON-NLS-1$
			buffer.append("<tr><td colspan=\"2\">"); //$NON-NLS-1$
			buffer.append(Messages.ReportInfoDetailProvider_7);
			buffer.append("</td></tr>"); //$NON-NLS-1$

			// header
			String color = getTitleFontColor();
			buffer.append("<tr><td width=\"50%\"><font color=\"").append(color).append("\">") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(Messages.ReportInfoDetailProvider_8).append("</font></td>"); //$NON-NLS-1$
			buffer.append("<td><font color=\"").append(color).append("\">") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(Messages.ReportInfoDetailProvider_9).append("</font></td></tr>"); //$NON-NLS-1$

			NodeList actionNodeList = documentElement.getElementsByTagName("action"); //$NON-NLS-1$
			IProjectArea projectArea = null;
			if (monitor != null) {
				// Each action is given 1000 units: 1 for a project area lookup, made only while no
				// area has been found, and 999 for its label lookup. Three actions therefore make
				// a 3000-unit task.
				monitor.beginTask("", actionNodeList.getLength() * 1000); //$NON-NLS-1$
			}
			for (int i = 0; i < actionNodeList.getLength(); i++) {
				Element actionElement = (Element) actionNodeList.item(i);
				String id = actionElement.getAttribute("id"); //$NON-NLS-1$
				if (id != null) {
					buffer.append("<tr><td>"); //$NON-NLS-1$
					String description = actionElement.getAttribute("description"); //$NON-NLS-1$
					// A description attribute is used as written. Only when it is empty and a
					// monitor was given does the label come from the action providers; with no
					// monitor, the cell holds a non-breaking space.
					if (description.length() != 0) {
						buffer.append(description);
					} else if (monitor != null) {
						// Once found, the project area is reused for later rows; a null result is
						// tried again at the next action that has no description.
						if (projectArea == null) {
							projectArea = getProjectArea(operationReport, new SubProgressMonitor(monitor, 1));
						}
						if (projectArea != null) {
							appendDynamicLabel(id, operationReport.getOperationId(), projectArea, buffer,
									new SubProgressMonitor(monitor, 999));
						}
					} else {
						buffer.append("&nbsp;"); //$NON-NLS-1$
					}
					buffer.append("</td>"); //$NON-NLS-1$
					// The second column always shows the raw action id.
					buffer.append("<td>").append(id).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			buffer.append("</table>"); //$NON-NLS-1$
		} catch (SAXException ex) {
			ProcessIdeUIPlugin.getDefault().log(ex);
		} catch (IOException ex) {
			ProcessIdeUIPlugin.getDefault().log(ex);
		} catch (ParserConfigurationException ex) {
			ProcessIdeUIPlugin.getDefault().log(ex);
		}
	}

	/**
	 * Builds a private working copy of the project area and obtains from OperationExtension the
	 * action providers for that working copy and the operation id.
	 */
	private void appendDynamicLabel(String id, String operationId, IProjectArea projectArea, StringBuffer buffer, IProgressMonitor monitor) {
		ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
		IProcessItemService library = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
		IProcessContainerWorkingCopy workingCopy = (IProcessContainerWorkingCopy) library.getWorkingCopyManager().createPrivateWorkingCopy(projectArea);

		workingCopy.asyncInitialize(null);
		AbstractDynamicActionProvider[] providers = OperationExtension.getActionProviders(workingCopy, operationId);
		// The id is read as a path: for "a/b/c", the providers compute actions under the parent
		// "a/b", and the action whose id equals "c" supplies the label.
		IPath targetId = new Path(id);
		IPath parent = targetId.removeLastSegments(1);
		String targetIdentifier = targetId.lastSegment();
		if (targetIdentifier != null) {
			monitor.beginTask("", providers.length * 1000); //$NON-NLS-1$
			for (int i = 0; i < providers.length; i++) {
				try {
					AbstractDynamicActionProvider.DynamicAction[] actions = providers[i].computeActions(parent, new SubProgressMonitor(monitor, 1000));
					for (int j = 0; j < actions.length; j++) {
						AbstractDynamicActionProvider.DynamicAction action = actions[j];
						// The first matching action ends the search within a provider: a non-null
						// label is appended and the method returns, while a null label moves on to
						// the next provider.
						if (targetIdentifier.equals(action.getId())) {
							String label = action.getLabel();
							if (label != null) {
								buffer.append(label);
								return;
							}
							break;
						}
					}
				} catch (TeamRepositoryException ex) {
					ProcessIdeUIPlugin.getDefault().log(ex);
				}
			}
		}
		// Reached when the id has no last segment, when no provider has a matching action with a
		// label, or when every provider failed; the fallback message fills the cell.
		buffer.append(Messages.ReportInfoDetailProvider_10);
	}

	/**
	 * Resolves the project area in this order. First, the operation's process area, returned
	 * without fetching when it is already a project area. Next, that area's project area handle.
	 * Last, the primary area in the operation configuration info, where a team area is fetched to
	 * reach its project area. Any handle found is then fetched in full; repository errors are
	 * logged and yield null.
	 */
	private IProjectArea getProjectArea(IOperationReport operationReport, IProgressMonitor monitor) {
		try {
			ITeamRepository teamRepository = getRepository(operationReport);
			// With no operation or runnable origin anywhere in the report chain, there is no
			// repository to fetch from, so null is returned.
			if (teamRepository == null)
				return null;

			IProjectAreaHandle projectAreaHandle = null;
	
			AdvisableOperation operation = operationReport.getOperation();
			if (operation != null) {
				IProcessArea processArea = operation.getProcessArea();
				if (processArea instanceof IProjectArea)
					return (IProjectArea) processArea;
				
				if (processArea != null)
					projectAreaHandle = processArea.getProjectArea();
			}
	
			if (projectAreaHandle == null) {
				// Casts to the internal implementation classes, which expose the configuration's
				// primary area info.
				IOperationConfigurationInfo configurationInfo = ((OperationReport) operationReport).getOperationConfigurationInfo();
				if (configurationInfo != null) {
					OperationAreaInfo primaryAreaInfo = ((OperationConfigurationInfo) configurationInfo).getPrimaryAreaInfo();
					if (primaryAreaInfo != null) {
						String itemId = primaryAreaInfo.getAreaItemUuid();
						if (primaryAreaInfo.isAreaIsTeamArea()) {
							ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
							ITeamArea teamArea = (ITeamArea) teamRepository.itemManager().fetchCompleteItem(teamAreaHandle, 0, new SubProgressMonitor(monitor, 1));
							projectAreaHandle = teamArea.getProjectArea();
						} else {
							projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
						}
					}
				}
			}
			
			if (projectAreaHandle == null)
				return null;
			
			return (IProjectArea) teamRepository.itemManager().fetchCompleteItem(projectAreaHandle, 0, new SubProgressMonitor(monitor, 1));
		} catch (TeamRepositoryException ex) {
			ProcessIdeUIPlugin.getDefault().log(ex);
		}
		return null;
	}

	/**
	 * A participant report yields its own operation report; any other process report is cast
	 * directly, so a null parent yields null.
	 */
	private IOperationReport getOperationReport(IReportInfo info) {
		IProcessReport parentReport = info.getProcessReport();
		IOperationReport operationReport;
		if (parentReport instanceof IParticipantReport) {
			operationReport = ((IParticipantReport) parentReport).getOperationReport();
		} else {
			operationReport = (IOperationReport) parentReport;
		}
		return operationReport;
	}

	/**
	 * Returns true only for a permission-denied info whose XML parses and holds at least one
	 * action with an empty description. This is the same case in which rendering makes repository
	 * lookups; parse failures return false.
	 */
	public boolean requiresLongOp() {
		IReportInfo info = (IReportInfo) fElement;
		if (info.getIdentifier().equals(PERMISSION_DENIED)) {
			String data = info.getData();
			if (data != null) {
				try {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					try {
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
						docBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
					} catch (ParserConfigurationException e) {
						throw new RuntimeException(e);
					}
					Document doc = docBuilderFactory.newDocumentBuilder().parse(
							new ByteArrayInputStream(data.getBytes("UTF-8"))); //$NON-NLS-1$
					Element documentElement = doc.getDocumentElement();
					NodeList actionNodeList = documentElement.getElementsByTagName("action"); //$NON-NLS-1$
					for (int i = 0; i < actionNodeList.getLength(); i++) {
						Element actionElement = (Element) actionNodeList.item(i);
						String id = actionElement.getAttribute("id"); //$NON-NLS-1$
						if (id != null) {
							String description = actionElement.getAttribute("description"); //$NON-NLS-1$
							if (description.length() == 0) {
								return true;
							}
						}
					}
				} catch (SAXException ex) {
					// ignore
				} catch (IOException ex) {
					// ignore
				} catch (ParserConfigurationException ex) {
					// ignore
				}
			}
		}
		return false;
	}

	/**
	 * The repository is the origin of the nearest operation's process area. The runnable chain is
	 * used only when no operation exists anywhere up the chain, so an operation without a process
	 * area gives null.
	 */
	private ITeamRepository getRepository(IOperationReport operationReport) {
		AdvisableOperation operation = getOperation(operationReport);
		if (operation != null) {
			IProcessArea processArea = operation.getProcessArea();
			if (processArea != null) {
				return (ITeamRepository) processArea.getOrigin();
			}
		} else {
			ProcessRunnable runnable = getRunnable(operationReport);
			if (runnable != null) {
				return (ITeamRepository) runnable.getOrigin();
			}
		}
		return null;
	}

	/**
	 * Starts at the report itself and climbs its parents, taking the first non-null operation from
	 * an operation report and stepping over parents of other kinds.
	 */
	private AdvisableOperation getOperation(IOperationReport report) {
		AdvisableOperation operation = report.getOperation();
		IProcessReport parentReport = report.getParentReport();
		while (operation == null && parentReport != null) {
			if (parentReport instanceof IOperationReport) {
				operation = ((IOperationReport) parentReport).getOperation();
			}
			parentReport = parentReport.getParentReport();
		}
		return operation;
	}

	/**
	 * Same climb as getOperation, but it looks for the first non-null runnable.
	 */
	private ProcessRunnable getRunnable(IOperationReport report) {
		ProcessRunnable runnable = report.getRunnable();
		IProcessReport parentReport = report.getParentReport();
		while (runnable == null && parentReport != null) {
			if (parentReport instanceof IOperationReport) {
				runnable = ((IOperationReport) parentReport).getRunnable();
			}
			parentReport = parentReport.getParentReport();
		}
		return runnable;
	}
}
