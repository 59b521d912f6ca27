/*
 * Checks that each work item passed with an advisable operation is in one of the states the
 * advisor configuration requires for its category and type, and reports those that are not. run
 * first loads workflow state names for the project area into a shared map and fetches the work
 * items. It then picks the buildDefinition element whose uuid matches the operation's build
 * definition, falling back to one marked default, and converts it into BuildDefinitionElement
 * objects. Failing items are grouped by type configuration and recorded as one problem info with
 * an XML data payload; in preflight they also go to the precondition report. State names must be
 * loaded before messages are built, because messages look names up in that map.
 */
package com.ibm.team.enterprise.internal.process.advisors;

import com.ibm.team.enterprise.internal.process.common.IRequireWorkItemStatesMessageProvider;
import com.ibm.team.enterprise.internal.process.common.IRequireWorkItemStatesProcessDataParameter;
import com.ibm.team.enterprise.internal.common.common.process.BuildDefinitionElement;
import com.ibm.team.enterprise.internal.common.common.process.CategoryElement;
import com.ibm.team.enterprise.internal.common.common.process.StateElement;
import com.ibm.team.enterprise.internal.common.common.process.TypeElement;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.enterprise.common.common.process.IPreconditionReport;
import com.ibm.team.enterprise.promotion.common.report.IPromotionReport;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Advisor that supports the requireWorkItemStates operation.
 */
public class RequireWorkItemStatesAdvisor extends AbstractService implements IOperationAdvisor {

	private IRequireWorkItemStatesMessageProvider messages;

	/**
	 * Maps workflow state id to display name. It is never cleared, so entries from earlier runs
	 * and other project areas stay in it.
	 */
	Map<String, String> workitemStatesMap = new HashMap<String, String>();

	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		// With no configured children there is nothing to check, so this returns before any
		// repository access. Only the first child is read later.
		if (advisorConfiguration.getChildren().length == 0)
			return;

		// The cast requires the operation data to implement IAdditionalProcessDataParameter; any
		// other type throws ClassCastException here.
		IAdditionalProcessDataParameter param = (IAdditionalProcessDataParameter) operation.getOperationData();
		if (param == null)
			return;

		if (!param.canRunPreconditions())
			return;

		// A parameter that supplies its own message provider overrides the default texts used for
		// the summary, the description and the preflight failure.
		if (param instanceof IRequireWorkItemStatesProcessDataParameter)
			messages = ((IRequireWorkItemStatesProcessDataParameter) param).getMessageProvider();
		else
			messages = new DefaultMessageProvider();

		// State names must be present before collectBadWorkItem calls generateStatesMessage, which
		// looks current and required state names up in workitemStatesMap.
		readAllStates(operation.getProcessArea().getProjectArea());

		IAuditableServer auditableServer = (IAuditableServer) getService(IAuditableServer.class);
		IWorkItemCommon common = (IWorkItemCommon) auditableServer.getPeer(IWorkItemCommon.class);

		Map<TypeElement, List<IWorkItem>> badWorkItemMap = new HashMap<TypeElement, List<IWorkItem>>();
		List<IWorkItem> workItems = fetchWorkItems(param.getWorkItems());

		String buildUUID = param.getBuildDefinition().getItemId().getUuidValue();

		IProcessConfigurationElement requireWorkItemStatesElement = advisorConfiguration.getChildren()[0];
		IProcessConfigurationElement[] buildDefinitionElements = requireWorkItemStatesElement.getChildren();
		// An element matching the exact build definition UUID wins over the default one. If
		// neither exists, no work item is checked and nothing is reported.
		IProcessConfigurationElement buildDefinitionElement = getConfiguration(buildUUID, buildDefinitionElements);
		if (buildDefinitionElement == null)
			buildDefinitionElement = getDefaultConfiguration(buildDefinitionElements);

		IPreconditionReport promotionPreflightReport = param.getReport();

		if (buildDefinitionElement != null) {
			BuildDefinitionElement buildDefinition = readConfiguration(buildDefinitionElement);
			// The project's work item types supply the category of each work item's type, which
			// selects the category configuration.
			List<IWorkItemType> workItemTypes = common.findWorkItemTypes(operation.getProcessArea().getProjectArea(),
					null);
			for (IWorkItem workItem : workItems) {
				collectBadWorkItem(workItem, buildDefinition, badWorkItemMap, workItemTypes, promotionPreflightReport);
			}
		}

		// A problem is recorded only when at least one work item failed its type's required
		// states.
		if (badWorkItemMap.size() > 0) {
			recordErrors(badWorkItemMap, collector);
			if (promotionPreflightReport != null && promotionPreflightReport.isPreflight()) {
				promotionPreflightReport.reportAdvisorFailed(messages.getDescription(),
						getAllBadWorkItems(badWorkItemMap));
			}
		}
	}

	/**
	 * Returns the first buildDefinition element carrying a default attribute. Only the attribute's
	 * presence counts, not its value.
	 */
	private IProcessConfigurationElement getDefaultConfiguration(
			IProcessConfigurationElement[] buildDefinitionElements) {
		for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
			if (isDefaultConfiguration(buildDefinitionElement))
				return buildDefinitionElement;
		}
		return null;
	}

	/**
	 * Skips default elements so that an explicit UUID match is found even if a default element
	 * comes first. The first match wins.
	 */
	private IProcessConfigurationElement getConfiguration(String buildUUID,
			IProcessConfigurationElement[] buildDefinitionElements) {
		for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
			if (buildDefinitionElement.getName().equals("buildDefinition") //$NON-NLS-1$
					&& buildDefinitionElement.getAttribute("default") == null //$NON-NLS-1$
					&& buildDefinitionElement.getAttribute("uuid").equals(buildUUID)) //$NON-NLS-1$
				return buildDefinitionElement;
		}
		return null;
	}

	private boolean isDefaultConfiguration(IProcessConfigurationElement buildDefinitionElement) {
		if (buildDefinitionElement.getName().equals("buildDefinition") //$NON-NLS-1$
				&& buildDefinitionElement.getAttribute("default") != null) //$NON-NLS-1$
			return true;
		return false;
	}

	/**
	 * Returns false only when the item is added to badWorkItemMap. Items whose type is unknown, or
	 * whose category or type has no configuration, pass. Only type-level states are consulted;
	 * category-level states read by readConfiguration are not used here.
	 */
	private boolean collectBadWorkItem(IWorkItem workItem, BuildDefinitionElement buildDefinitionConfig,
			Map<TypeElement, List<IWorkItem>> badWorkItemMap,
			List<IWorkItemType> workItemTypes,
			IPreconditionReport report) throws TeamRepositoryException {

		IWorkItemType workItemType = findWorkItemType(workItemTypes, workItem.getWorkItemType());
		if (workItemType == null)
			return true;
		// Normalized through getState so that a numeric state id such as "3" compares as "s3"
		// against configured state ids.
		String workItemStateId = getState(workItem.getState2());
		String categoryId = workItemType.getCategory();
		String workItemTypeId = workItemType.getIdentifier();
		CategoryElement categoryConfig = buildDefinitionConfig.getCategory(categoryId);
		if (categoryConfig != null) {
			TypeElement typeConfig = categoryConfig.getType(workItemTypeId);
			if (typeConfig != null) {
				if (isInState(workItemStateId, typeConfig.getStates())) {
					return true;
				}

				// Failing items are grouped under their TypeElement, so each type configuration
				// yields one error element in the advisor data.
				List<IWorkItem> badWorkItems = badWorkItemMap.get(typeConfig);
				if (badWorkItems == null) {
					badWorkItems = new ArrayList<IWorkItem>();
					badWorkItemMap.put(typeConfig, badWorkItems);
				}
				badWorkItems.add(workItem);

				generateStatesMessage(workItem, typeConfig.getStates(), report);

				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a per-work-item message naming the current state and the allowed states, and stores
	 * it only on promotion reports.
	 */
	private void generateStatesMessage(IWorkItem workItem, List<StateElement> states, IPreconditionReport report) {
		
		StringBuilder requiredStateNames = new StringBuilder();
		
		int length = states.size();
		// Joins names in configured order. For example, ids mapped to "New" and "Closed" give
		// "New, Closed". An id missing from the map is appended as "null".
		for (int i = 0; i < length; i++) {
			String stateName = workitemStatesMap.get(states.get(i).getIdentifier());
			requiredStateNames.append(stateName);
			if (i+1 < length)
				requiredStateNames.append(", ");
		}
	
		String workItemStateId = getState(workItem.getState2());
		String currentStateName = workitemStatesMap.get(workItemStateId);
		
		// Other report types get no per-item message. The message is keyed by the work item's
		// UUID.
		if (report instanceof IPromotionReport) {
			String message = NLS.bind(Messages.RequireWorkItemStatesAdvisor_STATE_MESSAGE, new Object[] {workItem.getHTMLSummary().getPlainText(), workItem.getId(), currentStateName, requiredStateNames.toString()} );
			((IPromotionReport)report).setWorkItemStateMessage(workItem.getItemId().getUuidValue(), message);
		}
	}

	/**
	 * Walks workflowDefinition elements, then each workflow, then its state children, recording
	 * id-to-name pairs. It is synchronized on the advisor so that concurrent runs do not
	 * interleave their updates of the shared map.
	 */
	private synchronized void readAllStates(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {


		IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IProjectArea projectArea = (IProjectArea) repositoryService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
		IProcessServerService service = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = service.getServerProcess(projectArea);

		IProcessConfigurationData data = serverProcess
				.getProjectConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$

		for (IProcessConfigurationElement workflowDefinitions : data.getElements()) {
			if ("workflowDefinition".equals(workflowDefinitions.getName())) { //$NON-NLS-1$
				for (IProcessConfigurationElement workflows : workflowDefinitions.getChildren()) {
					for (IProcessConfigurationElement childElement : workflows.getChildren()) {
						if ("state".equals(childElement.getName())) { //$NON-NLS-1$
							String id = childElement.getAttribute("id"); //$NON-NLS-1$
							String name = childElement.getAttribute("name"); //$NON-NLS-1$
							// When several workflows define the same state id, the first name seen
							// is kept.
							if (!workitemStatesMap.containsKey(id)) {
								workitemStatesMap.put(id, name);
							}
						}
					}
					
				}
			}
		}

	}

	/**
	 * Linear search by identifier. A null result makes collectBadWorkItem let the item pass.
	 */
	private IWorkItemType findWorkItemType(List<IWorkItemType> workItemTypes, String workItemTypeId) {
		for (IWorkItemType type : workItemTypes) {
			if (type.getIdentifier().equals(workItemTypeId))
				return type;
		}
		return null;
	}

	/**
	 * The uuid attribute is optional, because a default element need not name a build definition.
	 * Each child is a category whose children are either type elements, with their own state
	 * children, or category-level states. Identifiers are taken from the IMemento.internal.id
	 * attribute.
	 */
	private BuildDefinitionElement readConfiguration(IProcessConfigurationElement buildDefinitionElement) {

		String uuidValue = buildDefinitionElement.getAttribute("uuid"); //$NON-NLS-1$
		UUID uuid = null;
		if (uuidValue != null)
			uuid = UUID.valueOf(uuidValue);
		BuildDefinitionElement buildDefinitionConfig = new BuildDefinitionElement(uuid, null,
				new ArrayList<CategoryElement>());
		for (IProcessConfigurationElement categoryElement : buildDefinitionElement.getChildren()) {
			CategoryElement category = new CategoryElement(categoryElement.getAttribute("IMemento.internal.id")); //$NON-NLS-1$
			for (IProcessConfigurationElement childElement : categoryElement.getChildren()) {
				if (childElement.getName().equals("type")) { //$NON-NLS-1$
					TypeElement type = new TypeElement(category, childElement.getAttribute("IMemento.internal.id"), //$NON-NLS-1$
							null, null, null, Collections.<String> emptyList());
					for (IProcessConfigurationElement stateElement : childElement.getChildren()) {

						// Configured state ids are compared as written with the normalized work
						// item state, so numeric ids must appear in their "s"-prefixed form to
						// match.
						type.addState(new StateElement(stateElement.getAttribute("IMemento.internal.id"), //$NON-NLS-1$
								stateElement.getAttribute("label"), null, null)); //$NON-NLS-1$
					}
					category.addType(type);
				} else if (childElement.getName().equals("state")) { //$NON-NLS-1$
					category.addState(new StateElement(childElement.getAttribute("IMemento.internal.id"), //$NON-NLS-1$
							childElement.getAttribute("label"), null, null)); //$NON-NLS-1$
				}
			}
			buildDefinitionConfig.addCategory(category);
		}
		return buildDefinitionConfig;
	}

	/**
	 * Fetches the work items.
	 * 
	 * @param inputHandles
	 *            the input handles
	 * @return the fetched work items
	 * @throws TeamRepositoryException
	 *             the team repository exception
	 */
	private List<IWorkItem> fetchWorkItems(IWorkItemHandle[] inputHandles) throws TeamRepositoryException {

		List<IWorkItem> workItems = new ArrayList<IWorkItem>(inputHandles.length);
		IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IItem[] items = service.fetchItems((IItemHandle[]) inputHandles, IRepositoryItemService.COMPLETE);
		for (IItem item : items) {
			workItems.add((IWorkItem) item);
		}
		return workItems;
	}

	/**
	 * An empty state list returns false, so a type configured with no states fails every work item
	 * of that type.
	 */
	private boolean isInState(String stateId, List<StateElement> states) {
		for (StateElement state : states) {
			if (state.getIdentifier().equals(stateId))
				return true;

		}
		return false;
	}

	/**
	 * Trims the raw state id, then adds an "s" prefix if it parses as an int. For example, " 12 "
	 * becomes "s12", while a non-numeric id is returned trimmed and unchanged.
	 */
	private String getState(Identifier<IState> state) {
		String identifier = state.getStringIdentifier().trim();
		try {
			Integer.parseInt(identifier);
		} catch (NumberFormatException e) {
			return identifier;
		}
		// purely numeric state ids are prefixed with 's'
		return new StringBuilder(String.valueOf('s')).append(identifier).toString();
	}

	/**
	 * All failing types share one problem info. If building the XML payload throws, the info is
	 * still added, just without data.
	 */
	private void recordErrors(Map<TypeElement, List<IWorkItem>> badWorkItemMap, IAdvisorInfoCollector collector) {
		IAdvisorInfo info = collector.createProblemInfo(messages.getSummary(), messages.getDescription(),
				"com.ibm.team.enterprise.process.requireWorkItemStatesProblem"); //$NON-NLS-1$
		try {
			info.setData(createAdvisorInfoData(badWorkItemMap));
		} catch (Exception e) {
			// Catch error and keep going
		}

		collector.addInfo(info);
	}

	/**
	 * Produces a data root holding a repositoryRoot element with the repository UUID, then one
	 * error element per failing type. Each error element carries the required-states message and a
	 * workItem child per item, labelled id and summary, for example "42:Fix login", plus the
	 * item's UUID.
	 */
	private String createAdvisorInfoData(Map<TypeElement, List<IWorkItem>> badWorkItemMap) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("data"); //$NON-NLS-1$
		doc.appendChild(root);

		Element repositoryRootElement = doc.createElement("repositoryRoot"); //$NON-NLS-1$
		repositoryRootElement.setAttribute("uuid", //$NON-NLS-1$
				((IRepositoryItemService) getService(IRepositoryItemService.class)).getRepositoryRoot().getItemId()
						.getUuidValue());
		root.appendChild(repositoryRootElement);
		for (TypeElement typeConfig : badWorkItemMap.keySet()) {
			Element errorElement = doc.createElement("error"); //$NON-NLS-1$
			errorElement.setAttribute(
					"value", NLS.bind(Messages.RequireWorkItemStatesAdvisor_ERROR_DESCRIPTION_2, typeConfig.getStatesAsString())); //$NON-NLS-1$
			for (IWorkItem workItem : badWorkItemMap.get(typeConfig)) {
				Element workItemElement = doc.createElement("workItem"); //$NON-NLS-1$
				StringBuilder builder = new StringBuilder(String.valueOf(workItem.getId()));
				builder.append(':').append(workItem.getHTMLSummary().getPlainText());
				workItemElement.setAttribute("label", builder.toString()); //$NON-NLS-1$
				workItemElement.setAttribute("uuid", workItem.getItemId().getUuidValue()); //$NON-NLS-1$
				errorElement.appendChild(workItemElement);
			}
			root.appendChild(errorElement);
		}

		return AbstractModel.serializeDocument(doc);
	}

	/**
	 * Flattens the groups for the preflight report. The order follows HashMap iteration, so groups
	 * are not in any guaranteed sequence.
	 */
	private List<IWorkItem> getAllBadWorkItems(Map<TypeElement, List<IWorkItem>> badWorkItemMap) {
		List<IWorkItem> badWorkItems = new ArrayList<IWorkItem>();
		for (TypeElement typeConfig : badWorkItemMap.keySet()) {
			for (IWorkItem workItem : badWorkItemMap.get(typeConfig)) {
				badWorkItems.add(workItem);
			}

		}
		return badWorkItems;
	}

}
