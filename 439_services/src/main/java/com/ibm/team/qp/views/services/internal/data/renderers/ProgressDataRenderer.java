/*
 * Runs a work item query, given as a JSON expression within one project area, and turns progress
 * totals over its results into a JSON response. The renderer creates a new helper for each
 * request, and every helper shares the renderer's single script environment. The helper finds the
 * project's complexity attribute and uses it to widen the set of work item properties the query
 * loads. It then runs the query and passes each result to a script-side progress computer. That
 * computer reads durations, complexity and open or closed state through an item accessor and adds
 * them to a script-side progress object, whose figures are copied into a transfer object.
 */
package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.WorkItemEstimator;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.RestUtils;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.qp.views.services.data.IRenderer;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.qp.views.services.internal.data.EObjectResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.AuditablesHelper;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.rest.query.JSONExpression;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ProgressDataRenderer implements IRenderer
{
	/**
	 * One script environment per renderer, reused by the helper of every request; it is built from
	 * the default Dojo features so that the script classes named by the helper can be created in
	 * it.
	 */
	private final IScriptEnvironment fScriptEnvironment = new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures());
	
	public ProgressDataRenderer()
	{
	}
	
	/**
	 * The projectAreaId parameter must parse as a UUID, and the handle is built with no state id.
	 * If the jsonExpression parameter is not set, the query runs with a null expression.
	 */
	public IResponse render(IRequest request, ISessionContext sessionContext) throws TeamRepositoryException
	{
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("projectAreaId")), null);
		ProgressHelper helper = new ProgressHelper(sessionContext.getServiceProvider(), fScriptEnvironment);
		ProgressInformationDTO result = helper.calculateProgressForQuery(request.getParameter("jsonExpression"), projectAreaHandle);
		
		return new EObjectResponse((EObject) result, HttpUtil.MediaType.JSON);
	}
	
	/**
	 * Looks up its services once when constructed and serves only the single request that created
	 * it.
	 */
	private static class ProgressHelper {
		private final IQueryServer fQueryServer;
		private final IIterationPlanService fIterationPlanService;
		private final IWorkItemServer fWorkItemServer;
		private final IAuditableServer fAuditableServer;
		private final WorkItemResolver fWorkItemResolver;
		private final IScriptEnvironment fScriptEnvironment;


		public ProgressHelper(IServiceProvider serviceProvider, IScriptEnvironment scriptEnvironment) {
			fQueryServer = (IQueryServer) serviceProvider.getService(IQueryServer.class);
			fIterationPlanService = (IIterationPlanService) serviceProvider.getService(IIterationPlanService.class);
			fWorkItemServer = (IWorkItemServer) serviceProvider.getService(IWorkItemServer.class);
			fAuditableServer = (IAuditableServer) serviceProvider.getService(IAuditableServer.class);
			fWorkItemResolver = new WorkItemResolver(fWorkItemServer);
			fScriptEnvironment = scriptEnvironment;
		}
		
		/**
		 * The steps must run in this order. The store is needed to find the complexity attribute.
		 * That attribute decides both which properties the query loads and how complexity is read.
		 * The same store is then used again to fetch top-level item types.
		 */
		public ProgressInformationDTO calculateProgressForQuery(String jsonExpression, IProjectAreaHandle paHandle)
				throws TeamRepositoryException {
			// One session store backs both the complexity lookup and the top-level type lookup, so
			// it is created once and passed along.
			IPlanningItemStore store = fIterationPlanService.createSessionItemStore();
			IAttribute complexityAttribute = getComplexityAttribute(store, paHandle);
			IQueryResult<IResolvedResult<IWorkItem>> queryResult = resolveQuery(jsonExpression, paHandle,
					complexityAttribute);
			IProgressInformation progressInfo = computeProgressForWorkItemQuery(queryResult, complexityAttribute, paHandle,
					store);
			return buildDTO(progressInfo);
		}

		private IQueryResult<IResolvedResult<IWorkItem>> resolveQuery(String jsonExpression,
				IProjectAreaHandle paHandle, IAttribute complexityAttribute) throws TeamRepositoryException {
			// The accessor reads duration, corrected estimate, time spent, state, type and the
			// complexity value from each result, so the profile has to load those properties or
			// the progress figures are computed from unloaded data.
			ItemProfile<IWorkItem> profile = createWorkitemProfileForProgressCalculation(complexityAttribute);
			Expression expression = getQueryExpressionFromParameters(jsonExpression, paHandle);
			IQueryResult<IResolvedResult<IWorkItem>> results
				= fQueryServer.getResolvedExpressionResults(paHandle, expression, profile);
			ProgressInformationDTO dto = RestFactory.eINSTANCE.createProgressInformationDTO();
			return results;
		}

		/**
		 * With no complexity attribute the profile holds only the base properties. Otherwise it
		 * also holds the attribute's identifier and the custom attribute properties, so the
		 * accessor's getValue call finds the complexity data loaded.
		 */
		private ItemProfile<IWorkItem> createWorkitemProfileForProgressCalculation(IAttribute complexityAttribute)
				throws TeamRepositoryException {
			Set<String> properties = new HashSet<String>(getProperties());
			if (complexityAttribute != null) {
				properties.add(complexityAttribute.getIdentifier());
				properties.addAll(IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES);
			}
			ItemProfile<IWorkItem> profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, properties);
			return profile;
		}

		/**
		 * Returns null when the plan service finds no complexity attribute. Otherwise it maps the
		 * complexity attribute id to its attribute definition in the project's process store. It
		 * then resolves that definition's id to a work item attribute in the same project area.
		 */
		private IAttribute getComplexityAttribute(IPlanningItemStore store, IProjectAreaHandle paHandle)
				throws TeamRepositoryException {
			IAttribute attribute = null;
			IComplexityAttribute complexityAttribute = fIterationPlanService.findComplexityAttribute2(paHandle, store, null);
			if (complexityAttribute != null) {
				IPlanningItemStore.IPlanningProcessStore process = store.getProcessStore(paHandle, null);
				IAttributeDefinitionDescriptor attributeDesc =  fIterationPlanService.findConfigurationElement2(IAttributeDefinitionDescriptor.class, complexityAttribute.getAttributeId(), process, null);
				attribute = fWorkItemServer.findAttribute(paHandle, PlanItemAttributes.getAttributeId(attributeDesc).getStringIdentifier(), null);
			}
			return attribute;
		}

		/**
		 * Returns null when the parameter is not set. Otherwise the JSON is parsed against the
		 * work item query type, with the auditable server and project area used to resolve what it
		 * refers to.
		 */
		private Expression getQueryExpressionFromParameters(String jsonExpression,
				IProjectAreaHandle paHandle) throws TeamRepositoryException {
			Expression queryExpression = null;
			if (RestUtils.isParameterSet(jsonExpression)) {
				JSONExpression parsedJSONExpression = new JSONExpression(fAuditableServer, paHandle,
								QueryTypeRegistry.getQueryType("com.ibm.team.workitem.workItemType"));
				queryExpression = parsedJSONExpression.createExpression(jsonExpression);
			}
			return queryExpression;
		}
		
		/**
		 * Base property set: the small auditable profile plus ids, state and workflow, the three
		 * duration fields, type, category, target, owner and project area.
		 */
		private HashSet<String> getProperties() {
			HashSet<String> fProperties = new HashSet<String>(AuditablesHelper.AUDITABLE_SMALL_PROFILE);
			fProperties.add(IWorkItem.ID_PROPERTY);
			fProperties.add(WorkItem.ITEM_ID_PROPERTY);
			fProperties.add(WorkItem.STATE_ID_PROPERTY);
			fProperties.add(IWorkItem.DURATION_PROPERTY);
			fProperties.add(WorkItem.CORRECTED_ESTIMATE_PROPERTY);
			fProperties.add(WorkItem.TIME_SPENT_PROPERTY);
			fProperties.add(IWorkItem.PROJECT_AREA_PROPERTY);

			fProperties.add(IWorkItem.STATE_PROPERTY);
			fProperties.add(IWorkItem.WORKFLOW_SURROGATE_PROPERTY);

			fProperties.add(IWorkItem.TYPE_PROPERTY);
			fProperties.add(IWorkItem.CATEGORY_PROPERTY);
			fProperties.add(IWorkItem.TARGET_PROPERTY);
			fProperties.add(IWorkItem.OWNER_PROPERTY);
			fProperties.add(IWorkItem.PROJECT_AREA_PROPERTY);
			return fProperties;
		}
		
		/**
		 * The progress object is created before the computer and handed to it, so each compute
		 * call adds into that same object, which is returned once the query results run out. An
		 * empty result returns the object as it was created.
		 */
		private IProgressInformation computeProgressForWorkItemQuery(
				final IQueryResult<IResolvedResult<IWorkItem>> queryIterator,
				final IAttribute complexityAttribute, final IProjectAreaHandle paHandle, final IPlanningItemStore store) throws TeamRepositoryException {
			
			final IProgressItemAccessor<IWorkItem> itemAccessor = getProgressItemAccessor(complexityAttribute, paHandle,
					store);
			
			IProgressInformationDetailed detailed = newProgressInformation(fScriptEnvironment, -1, -1);
			
			Scriptable computer = newProgressComputer(fScriptEnvironment, itemAccessor, detailed);
			
			while (queryIterator.hasNext(null)) {
				IResolvedResult<IWorkItem> resolveResult = queryIterator.next(null);
				IWorkItem wi = resolveResult.getItem();
				compute(fScriptEnvironment, computer, wi);
			}

			return detailed;
		}
		
		/**
		 * Creation runs inside execute so that a script context and scope are active. The
		 * arguments are passed to the script constructor in order, here the accessor and then the
		 * progress object.
		 */
		private Scriptable newProgressComputer(final IScriptEnvironment environment, final Object... args) {
			return environment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {
				public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
					return (Scriptable) ScriptUtilities.newInstance(environment, Scriptable.class, "com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer", args);  
				}
			});
		}
		
		/**
		 * Creates the script-side progress object and returns it through the Java progress
		 * interface, so its totals can later be read directly by buildDTO.
		 */
		private IProgressInformationDetailed newProgressInformation(final IScriptEnvironment environment, final Object... args) {
			return environment.execute(new IScriptRunnable<IProgressInformationDetailed, RuntimeException>() {
				public IProgressInformationDetailed run(Context cx, Scriptable scope) throws RuntimeException {
					return ScriptUtilities.newInstance(environment, IProgressInformationDetailed.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", args);
					}
			});
		}
		
		/**
		 * Each work item gets its own execute call, which invokes the script computer's compute
		 * method with the item as its only argument.
		 */
		private void compute(final IScriptEnvironment environment, final Scriptable computer, final IWorkItem info) {
			environment.execute(new IScriptRunnable<Void, RuntimeException>() {
				public Void run(Context cx, Scriptable scope) throws RuntimeException {
					JSUtils.callMethod(environment, cx, computer, "compute", new Object[] {info});
					return null;
				}
			});
		}
		
		/**
		 * The enumeration is resolved only for an enumeration-typed attribute. Open states and
		 * top-level types are fetched once here and captured by the accessor, so each per-item
		 * check is just a set lookup.
		 */
		private IProgressItemAccessor<IWorkItem> getProgressItemAccessor(
				final IAttribute attribute, final IProjectAreaHandle paHandle,
				final IPlanningItemStore store) throws TeamRepositoryException {
			IEnumeration<? extends ILiteral> enumeration;
			if (attribute == null || !AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
				enumeration = null;
			} else {
				enumeration = fWorkItemServer.resolveEnumeration(attribute, null);
			}
			final Set<Identifier<IState>> openStates;
			final Set<String> topLevelTypes;
			openStates = fWorkItemResolver.fetchOpenStates(paHandle);
			topLevelTypes = fWorkItemResolver.fetchTopLevelItemTypes(paHandle, store).getWorkItemTypes();

			IProgressItemAccessor<IWorkItem> accessor = new IProgressItemAccessor<IWorkItem>() {
				@Override
				public IWorkItem[] getChildren(IWorkItem entry) {
					// Query results are handled as a flat list: no item has children, and
					// hasUnloadedChildren below is always false.
					return new IWorkItem[0];
				}

				@Override
				public PlanDuration getDuration(IWorkItem wi) {
					// The cast to the internal WorkItem class reads the corrected estimate and
					// time spent. The resolved flag comes from the open-state check below.
					return new PlanDuration(wi.getDuration(), ((WorkItem) wi).getCorrectedEstimate(),
							((WorkItem) wi).getTimeSpent(), isResolved(wi));
				}

				@Override
				public long getComplexity(IWorkItem wi) {
					// Returns 0 when there is no attribute, the item has no value set for it, or
					// the value is null. For an enumeration, a value that is not an Identifier is
					// wrapped by its string form: "3" becomes Identifier.create(ILiteral.class,
					// "3"). It is then looked up, falling back to the default literal. If neither
					// lookup finds a literal, the raw value goes to the estimator.
					Object complexity = null;
					if (attribute != null && wi.isAttributeSet(attribute)) {
						complexity = wi.getValue(attribute);
					}

					if (complexity == null) {
						return 0;
					}

					if (enumeration != null) {
						@SuppressWarnings("unchecked")
						Identifier<ILiteral> complexityIdentifier = complexity instanceof Identifier ? (Identifier<ILiteral>) complexity
								: Identifier.create(ILiteral.class, String.valueOf(complexity));
						ILiteral literal = enumeration.findEnumerationLiteral(complexityIdentifier);
						if (literal == null) {
							literal = enumeration.findDefaultEnumerationLiteral();
						}
						if (literal != null) {
							complexity = literal;
						}
					}

					long complexityValue = WorkItemEstimator.getInstance().getComplexity(complexity);
					return complexityValue;
				}

				// Every item counts as a primary plan item and never as an auxiliary one.
				public boolean isAuxiliaryPlanItem(IWorkItem entry) {
					return false;
				}

				public boolean isPlanItem(IWorkItem entry) {
					return true;
				}

				public boolean isPrimaryElement(IWorkItem entry) {
					return true;
				}

				// An item counts as resolved when its state is not among the project's open
				// states.
				public boolean isResolved(IWorkItem entry) {
					return !openStates.contains(entry.getState2());
				}

				@Override
				public boolean isTopLevelPlanItem(IWorkItem entry) {
					// An item is top level when its type id is in the set of top-level types
					// fetched for the project area.
					return topLevelTypes.contains(entry.getWorkItemType());
				}

				@Override
				public IProgressInformation getProgressInformation(IWorkItem entry) {
					// No per-entry progress is supplied; progress exists only as the total
					// gathered in the shared progress object.
					return null;
				}

				@Override
				public boolean hasUnloadedChildren(IWorkItem entry) {
					return false;
				}

			};
			return accessor;
		}
		
		/**
		 * Figures in the TIME unit fill the work-hours fields and the estimated count. Figures in
		 * the COMPLEXITY unit fill the complexity-unit fields. Open and closed counts and real
		 * time done and left are copied unchanged.
		 */
		private ProgressInformationDTO buildDTO(IProgressInformation info) {
			ProgressInformationDTO dto = RestFactory.eINSTANCE.createProgressInformationDTO();
			dto.setOpenCount(info.getOpenCount());
			dto.setCloseCount(info.getCloseCount());
			dto.setRealTimeDone(info.getRealTimeDone());
			dto.setRealTimeLeft(info.getRealTimeLeft());
			dto.setWorkHoursDone(info.getStepsDone(IProgressInformation.Unit.TIME));
			dto.setWorkHoursLeft(info.getStepsLeft(IProgressInformation.Unit.TIME));
			dto.setEstimatedCount(info.getEstimatedCount(IProgressInformation.Unit.TIME));
			dto.setComplexityUnitsDone(info.getStepsDone(IProgressInformation.Unit.COMPLEXITY));
			dto.setComplexityUnitsLeft(info.getStepsLeft(IProgressInformation.Unit.COMPLEXITY));
			dto.setComplexityUnitsEstimatedCount(info.getEstimatedCount(IProgressInformation.Unit.COMPLEXITY));
			return dto;
		}
	}
}
