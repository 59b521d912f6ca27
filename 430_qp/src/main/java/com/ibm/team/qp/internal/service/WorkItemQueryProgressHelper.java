/*
 * Computes progress totals for the work items matched by a JSON query expression and returns them
 * as a ProgressInformationDTO. calculateProgressForQuery first finds the project area's complexity
 * attribute, because that attribute decides which item properties the query loads. It then runs
 * the query and feeds each resulting work item to a script-side progress computer through an
 * accessor that reads duration, complexity, state and type. Finally it copies the accumulated
 * figures into the DTO. One shared instance holds the servers and a lazily built script
 * environment, and each request creates its own store, accumulator and computer.
 */
package com.ibm.team.qp.internal.service;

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
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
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

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Helper that provides the progress data for any given work item query
 * 
 */
public class WorkItemQueryProgressHelper {

	/**
	 * Base set of work item properties loaded by every progress query; built once by
	 * initializeProperties and copied per request so the per-request additions never reach it.
	 */
	private static HashSet<String> fgProperties = null;

	/**
	 * Single shared helper returned by getInstance; once set, it keeps the servers it was first
	 * built with.
	 */
	private static WorkItemQueryProgressHelper fInstance = null;
	private static final Object fgLock = new Object();

	/**
	 * Script environment created on first use by getScriptEnvironment and reused by every later
	 * calculation on this helper.
	 */
	private IScriptEnvironment fScriptEnvironment = null;

	private IQueryServer fQueryServer;
	private IIterationPlanService fIterationPlanService;
	private IWorkItemServer fWorkItemServer;
	private IAuditableServer fAuditableServer;

	private WorkItemResolver fWorkItemResolver;

	/**
	 * @param queryServer
	 * @param iterationPlanService
	 * @param workItemServer
	 * @param auditableServer
	 * @return
	 * @throws TeamRepositoryException
	 * @see {@link WorkItemQueryProgressHelper#WorkItemQueryProgressHelper(IQueryServer, IIterationPlanService, IWorkItemServer, IAuditableServer)}
	 */
	public static WorkItemQueryProgressHelper getInstance(IQueryServer queryServer, IIterationPlanService iterationPlanService,
			IWorkItemServer workItemServer, IAuditableServer auditableServer) throws TeamRepositoryException {
		// Double-checked creation: only the first call builds the helper, and later calls return
		// that same instance whatever servers they pass.
		if (fInstance == null) {
			synchronized (fgLock) {
				if (fInstance == null) {
					fInstance = new WorkItemQueryProgressHelper(queryServer, iterationPlanService, workItemServer, auditableServer);
				}
			}
		}
		return fInstance;
	}

	/**
	 * @param queryServer
	 * @param iterationPlanService
	 * @param workItemServer
	 * @param auditableServer
	 * @throws TeamRepositoryException
	 * @see {@link WorkItemQueryProgressHelper#getInstance(IQueryServer, IIterationPlanService, IWorkItemServer, IAuditableServer)}
	 */
	private WorkItemQueryProgressHelper(IQueryServer queryServer, IIterationPlanService iterationPlanService, IWorkItemServer workItemServer,
			IAuditableServer auditableServer) throws TeamRepositoryException {
		fQueryServer = queryServer;
		fIterationPlanService = iterationPlanService;
		fWorkItemServer = workItemServer;
		fAuditableServer = auditableServer;

		// The resolver wraps the work item server and supplies the open states and top-level types
		// used by the accessor.
		fWorkItemResolver = new WorkItemResolver(fWorkItemServer);
	}

	/**
	 * @param jsonExpression
	 * @param paHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public ProgressInformationDTO calculateProgressForQuery(String jsonExpression, IProjectAreaHandle paHandle) throws TeamRepositoryException {

		// A fresh session store per call, shared by the complexity lookup and the accessor, so
		// configuration is read consistently within one request.
		IPlanningItemStore store = fIterationPlanService.createSessionItemStore();

		// get complexity attribute:
		IAttribute complexityAttribute = getComplexityAttribute(store, paHandle);

		// resolve the query:
		IQueryResult<IResolvedResult<IWorkItem>> queryResult = resolveQuery(jsonExpression, paHandle, complexityAttribute);

		// compute the progress for the result:
		IProgressInformation progressInfo = computeProgressForWorkItemQuery(queryResult, complexityAttribute, paHandle, store);

		// Only the aggregated figures leave this method; the script objects stay internal.
		return buildDTO(progressInfo);
	}

	/**
	 * @param jsonExpression
	 * @param paHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	private IQueryResult<IResolvedResult<IWorkItem>> resolveQuery(String jsonExpression, IProjectAreaHandle paHandle, IAttribute complexityAttribute)
			throws TeamRepositoryException {
		// The profile depends on the complexity attribute, so getComplexityAttribute must run
		// before this.
		ItemProfile<IWorkItem> profile = createWorkitemProfileForProgressCalculation(complexityAttribute);
		Expression expression = getQueryExpressionFromParameters(jsonExpression, paHandle);

		// execute query and return the result:
		IQueryResult<IResolvedResult<IWorkItem>> results = (IQueryResult<IResolvedResult<IWorkItem>>) fQueryServer.getResolvedExpressionResults(
				paHandle, expression, profile);
		RestFactory.eINSTANCE.createProgressInformationDTO();

		return results;
	}

	/**
	 * @param complexityAttribute
	 * @return
	 * @throws TeamRepositoryException
	 */
	private ItemProfile<IWorkItem> createWorkitemProfileForProgressCalculation(IAttribute complexityAttribute) throws TeamRepositoryException {
		// Lazy one-time build of the shared base property set.
		if (fgProperties == null)
			initializeProperties();

		// Copies the base set so that adding the complexity attribute for one project area does
		// not leak into other requests.
		HashSet<String> properties = new HashSet<String>(fgProperties);
		// Without a complexity attribute only the base properties are loaded, and getComplexity
		// then returns 0 for every item.
		if (complexityAttribute != null) {
			// Loads the complexity attribute and the custom attribute data so that isAttributeSet
			// and getValue in the accessor can read it from the query result.
			properties.add(complexityAttribute.getIdentifier());
			properties.addAll(IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES);
		}
		return ItemProfile.createProfile(IWorkItem.ITEM_TYPE, properties);
	}

	/**
	 * Determine the complexity attribute for the used process in the given context
	 * 
	 * @param store
	 * @param paHandle
	 * @return the complexity attribute or {@code null} if none
	 * @throws TeamRepositoryException
	 */
	private IAttribute getComplexityAttribute(IPlanningItemStore store, IProjectAreaHandle paHandle) throws TeamRepositoryException {
		IAttribute attribute = null;

		// Returns null when the process defines no complexity attribute; this method then returns
		// null too.
		IComplexityAttribute complexityAttribute = fIterationPlanService.findComplexityAttribute2(paHandle, store, null);
		if (complexityAttribute != null) {
			IPlanningItemStore.IPlanningProcessStore process = store.getProcessStore(paHandle, null);
			// Maps the planning attribute id to its attribute definition descriptor in the project
			// area's process configuration, whose attribute id is the one the work item server
			// knows.
			IAttributeDefinitionDescriptor attributeDesc = fIterationPlanService.findConfigurationElement2(IAttributeDefinitionDescriptor.class,
					complexityAttribute.getAttributeId(), process, null);
			attribute = fWorkItemServer.findAttribute(paHandle, PlanItemAttributes.getAttributeId(attributeDesc).getStringIdentifier(), null);
		}
		return attribute;
	}

	/**
	 * @return the query expression, or {@code null} if no expression is given
	 * @throws TeamRepositoryException
	 */
	private Expression getQueryExpressionFromParameters(String jsonExpression, IProjectAreaHandle paHandle) throws TeamRepositoryException {
		Term term = null;
		// An unset parameter leaves the term null, so the query runs with a null expression.
		if (RestUtils.isParameterSet(jsonExpression)) {
			JSONExpression parsedJSONExpression = new JSONExpression(fAuditableServer, paHandle,
					QueryTypeRegistry.getQueryType("com.ibm.team.workitem.workItemType"));
			term = parsedJSONExpression.createExpression(jsonExpression);
		}
		return (Expression) term;
	}

	/**
	 * Collects the properties the accessor and progress computer read: id, state, estimate
	 * figures, type, and plan structure fields.
	 */
	private static void initializeProperties() {
		fgProperties = new HashSet<String>(AuditablesHelper.AUDITABLE_SMALL_PROFILE);
		fgProperties.add(IWorkItem.ID_PROPERTY);
		fgProperties.add(WorkItem.ITEM_ID_PROPERTY);
		fgProperties.add(WorkItem.STATE_ID_PROPERTY);

		fgProperties.add(IWorkItem.DURATION_PROPERTY);
		fgProperties.add(WorkItem.CORRECTED_ESTIMATE_PROPERTY);
		fgProperties.add(WorkItem.TIME_SPENT_PROPERTY);

		// info:
		fgProperties.add(IWorkItem.PROJECT_AREA_PROPERTY);
		fgProperties.add(IWorkItem.STATE_PROPERTY);
		fgProperties.add(IWorkItem.WORKFLOW_SURROGATE_PROPERTY);
		fgProperties.add(IWorkItem.TYPE_PROPERTY);

		// plan structure:
		fgProperties.add(IWorkItem.CATEGORY_PROPERTY);
		fgProperties.add(IWorkItem.TARGET_PROPERTY);
		fgProperties.add(IWorkItem.OWNER_PROPERTY);
		fgProperties.add(IWorkItem.PROJECT_AREA_PROPERTY);
	}

	private IProgressInformation computeProgressForWorkItemQuery(IQueryResult<IResolvedResult<IWorkItem>> queryIterator, IAttribute complexityAttribute,
			IProjectAreaHandle paHandle, IPlanningItemStore store) throws TeamRepositoryException {
		// The accessor is built once per query and reused for every item.
		IProgressItemAccessor<IWorkItem> itemAccessor = getProgressItemAccessor(complexityAttribute, paHandle, store);

		final IScriptEnvironment environment = getScriptEnvironment();
		// A new accumulator per query, so concurrent or successive queries do not mix totals; the
		// two -1 values go unchanged to the script constructor.
		final IProgressInformationDetailed detailed = newProgressInformation(environment, -1, -1);
		// The accumulator is only handed to the computer here and is never touched again in Java,
		// so every figure it returns comes from the computer's compute calls.
		Scriptable computer = newProgressComputer(environment, itemAccessor, detailed);
		// Results are consumed one at a time with a null progress monitor, and each item is passed
		// to the computer as it is read.
		while (queryIterator.hasNext(null)) {
			IResolvedResult<IWorkItem> resolveResult = queryIterator.next(null);
			IWorkItem wi = resolveResult.getItem();
			compute(environment, computer, wi);
		}
		return detailed;
	}

	/**
	 * Synchronized so that concurrent first calls create only one environment.
	 */
	private synchronized IScriptEnvironment getScriptEnvironment() {
		if (fScriptEnvironment == null) {
			fScriptEnvironment = new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures());
		}
		return fScriptEnvironment;
	}

	/**
	 * Creates the script-side computer; the varargs, here the accessor and the accumulator, are
	 * forwarded as constructor arguments.
	 */
	private Scriptable newProgressComputer(final IScriptEnvironment environment, final Object... args) {
		return environment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {

			@Override
			public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
				return ScriptUtilities.newInstance(environment, Scriptable.class,
						"com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer", args);
			}

		});
	}

	/**
	 * Instantiates the script ProgressInformation class and exposes it through the Java
	 * IProgressInformationDetailed interface, so buildDTO can read it directly.
	 */
	private IProgressInformationDetailed newProgressInformation(final IScriptEnvironment environment, final Object... args) {
		return environment.execute(new IScriptRunnable<IProgressInformationDetailed, RuntimeException>() {

			@Override
			public IProgressInformationDetailed run(Context cx, Scriptable scope) throws RuntimeException {
				return ScriptUtilities.newInstance(environment, IProgressInformationDetailed.class,
						"com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", args);
			}

		});
	}

	private void compute(final IScriptEnvironment environment, final Scriptable computer, final IWorkItem info) {
		environment.execute(new IScriptRunnable<Void, RuntimeException>() {

			@Override
			public Void run(Context cx, Scriptable scope) throws RuntimeException {
				// Calls the script object's compute method with the single work item, inside the
				// environment's execution context.
				JSUtils.callMethod(environment, cx, computer, "compute", new Object[] { info });
				return null;
			}

		});
	}

	/**
	 * @param attribute
	 * @param paHandle
	 * @param store
	 * @return
	 * @throws TeamRepositoryException
	 */
	private IProgressItemAccessor<IWorkItem> getProgressItemAccessor(IAttribute attribute, IProjectAreaHandle paHandle, IPlanningItemStore store)
			throws TeamRepositoryException {

		IEnumeration<? extends ILiteral> enumeration;
		// Enumeration literals are resolved only for enumeration-typed attributes; for any other
		// type, or with no attribute, raw values go straight to the estimator.
		if (attribute == null || !AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
			enumeration = null;
		} else {
			enumeration = fWorkItemServer.resolveEnumeration(attribute, null);
		}

		// Fetched once per query so that isResolved only needs a set lookup per item.
		final Set<Identifier<IState>> openStates = fWorkItemResolver.fetchOpenStates(paHandle);
		final Set<String> topLevelTypes = fWorkItemResolver.fetchTopLevelItemTypes(paHandle, store).getWorkItemTypes();

		IProgressItemAccessor<IWorkItem> accessor = new IProgressItemAccessor<IWorkItem>() {

			// No children are returned, so every query result is treated as a flat item with no
			// hierarchy.
			public IWorkItem[] getChildren(IWorkItem entry) {
				return new IWorkItem[0];
			}

			public PlanDuration getDuration(IWorkItem wi) {
				// The casts to WorkItem reach the corrected estimate and time spent, which the
				// query loaded through the base profile.
				return new PlanDuration(wi.getDuration(), ((WorkItem) wi).getCorrectedEstimate(), ((WorkItem) wi).getTimeSpent(), isResolved(wi));
			}

			public long getComplexity(IWorkItem wi) {
				Object complexity = null;
				// An unset attribute is treated like a null value and yields complexity 0.
				if ((attribute != null) && wi.isAttributeSet(attribute)) {
					complexity = wi.getValue(attribute);
				}

				if (complexity == null) {
					return 0;
				}

				if (enumeration != null) {
					// Stored values may be identifiers or plain values; a plain value is turned
					// into a literal identifier through its string form, for example 3 becomes an
					// identifier built from "3".
					Identifier<ILiteral> complexityIdentifier = (complexity instanceof Identifier) ? (Identifier<ILiteral>) complexity : Identifier
							.create(ILiteral.class, String.valueOf(complexity));
					ILiteral literal = enumeration.findEnumerationLiteral(complexityIdentifier);
					// An unknown literal falls back to the enumeration's default literal; if there
					// is no default either, the raw value is passed to the estimator unchanged.
					if (literal == null) {
						literal = enumeration.findDefaultEnumerationLiteral();
					}
					if (literal != null) {
						complexity = literal;
					}
				}

				// The estimator turns the literal or raw value into a number; a non-enumeration
				// value such as an integer 5 reaches it as is.
				long complexityValue = WorkItemEstimator.getInstance().getComplexity(complexity);
				return complexityValue;
			}

			// Every query result counts as a primary, non-auxiliary plan item, so none is excluded
			// from the totals.
			public boolean isAuxiliaryPlanItem(IWorkItem entry) {
				return false;
			}

			public boolean isPlanItem(IWorkItem entry) {
				return true;
			}

			public boolean isPrimaryElement(IWorkItem entry) {
				return true;
			}

			// Any state outside the project area's open states counts as resolved, and getDuration
			// passes this flag too.
			public boolean isResolved(IWorkItem entry) {
				return !openStates.contains(entry.getState2());
			}

			// Top-level status depends only on the work item type being in the configured
			// top-level types.
			public boolean isTopLevelPlanItem(IWorkItem entry) {
				return topLevelTypes.contains(entry.getWorkItemType());
			}
		};
		return accessor;
	}

	/**
	 * @param info
	 */
	private ProgressInformationDTO buildDTO(IProgressInformation info) {

		ProgressInformationDTO dto = RestFactory.eINSTANCE.createProgressInformationDTO();
		dto.setOpenCount(info.getOpenCount());
		dto.setCloseCount(info.getCloseCount());

		dto.setRealTimeDone(info.getRealTimeDone());
		dto.setRealTimeLeft(info.getRealTimeLeft());

		// The TIME unit supplies the work hour figures and the COMPLEXITY unit below supplies the
		// complexity figures; each has its own estimated count.
		dto.setWorkHoursDone(info.getStepsDone(IProgressInformation.Unit.TIME));
		dto.setWorkHoursLeft(info.getStepsLeft(IProgressInformation.Unit.TIME));
		dto.setEstimatedCount(info.getEstimatedCount(IProgressInformation.Unit.TIME));

		dto.setComplexityUnitsDone(info.getStepsDone(IProgressInformation.Unit.COMPLEXITY));
		dto.setComplexityUnitsLeft(info.getStepsLeft(IProgressInformation.Unit.COMPLEXITY));
		dto.setComplexityUnitsEstimatedCount(info.getEstimatedCount(IProgressInformation.Unit.COMPLEXITY));

		return dto;
	}
}
