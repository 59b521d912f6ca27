/*
 * Serves build definitions over the integration service. marshal turns a repository build
 * definition into its XML-bound Builddefinition and fills only the fields the request selects.
 * getItem looks up a single definition by internal or external id within the URI's project area.
 * runPagedQuery builds a repository item query from the project-area scope, the archive flag, the
 * modifiedSince header and any field filters. The predicate binding map is static, so every
 * instance shares it, and it is built on first use. marshal and getSubactionURLPart both use the
 * handle's full state when present and fetch the item otherwise.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.buildintegration.common.IBuildDefinition;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.buildintegration.common.IBuildRecordHandle;
import com.ibm.rqm.buildintegration.common.model.query.BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel;
import com.ibm.rqm.buildintegration.common.service.rest.IBuildIntegrationRestService;
import com.ibm.rqm.buildintegration.common.service.rest.IBuildIntegrationRestService.ParametersGetBuildDefinition;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ItemIdPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.xml.bind.Builddefinition;
import com.ibm.rqm.xml.bind.State;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class BuildDefinitionGetHandler extends AbstractGetHandler<Builddefinition> {

	/**
	 * Shared by all handler instances and null until the first getPredicateBindingMap call assigns
	 * it; volatile so other threads read the assigned reference rather than a stale null.
	 */
	private volatile static HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Maps request property names to bindings on query-model attributes: "updated" binds to the
	 * modification time and "title" to the name attribute. Build record hrefs are turned back into
	 * item ids through a deserializer built on the integration service.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {

		// We use the well known Double-Checked Locking idiom, which will perform our lazy
		// initialization of the singleton correctly in a multi-threaded environment.
		if (predicateBindingMap == null) {
			synchronized(BuildDefinitionGetHandler.class) {
				if (predicateBindingMap == null) {
					BuildDefinitionQueryModel model = BuildDefinitionQueryModel.ROOT;
					// Looked up only on the first build, inside the lock, because only the build
					// record href binding needs it.
					IIntegrationService integrationService = getService(IIntegrationService.class);

					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("updated", new DateTimePredicateBinding(model.modified()));
					predicateBindingMap.put("state", new StringPredicateBinding(model.state()));
					predicateBindingMap.put("title", new StringPredicateBinding(model.name()));
					predicateBindingMap.put("buildrecord/@href", new ItemIdPredicateBinding(model.buildRecords().itemId(),
							new IntegrationServiceUriDeserializer(integrationService)));
				}
			}
		}

		return predicateBindingMap;
	}

	/**
	 * Prefers the stored external id. A null, empty or whitespace-only one is replaced by prefix +
	 * resource type + ":" + numeric id; for example, prefix P, type builddefinition and id 42 give
	 * Pbuilddefinition:42. String.valueOf turns a null prefix into the text null. The chosen id is
	 * then resolved against the URI and rendered with toString(true).
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri,
			IItem item) throws TeamRepositoryException {
	    IBuildDefinition buildDefinition = (IBuildDefinition) item;
		String resourceId = buildDefinition.getExternalId();
		if (resourceId == null || resourceId.trim().isEmpty()) {
			// Leverage the prefix and item type to generate an identifier.
			resourceId = new StringBuilder(String.valueOf(getIRIPrefix())).append(
					uri.getResourceType()).append(":").append(buildDefinition.getId()).toString();
		}
	    return uri.resolve(uri.getResourceType(), resourceId).toString(true);
	}

	/**
	 * A null fields object selects every field. Title, description, identifier and updated are
	 * written first and are the only fields when abbreviate is true. State, providerTypeId and the
	 * build record links are added only for the full form.
	 */
	@Override
	protected Builddefinition marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// When the URI metadata is exactly "UUID", each build record link also carries that
		// record's item UUID.
		boolean includeVegaId =  "UUID".equals(uri.getMetadata());

		// Uses the state already held by the handle and reads from the repository only when the
		// handle carries none.
		IBuildDefinition buildDef = (IBuildDefinition) item.getFullState();
		if (buildDef == null) {
			buildDef = (IBuildDefinition) RepositoryUtils.fetchItem(itemService, item);
		}

		Builddefinition jaxBuildDef = new Builddefinition();
		if ((fields == null) || fields.select("title")) {
			jaxBuildDef.setTitle(buildDef.getName());
		}
		if ((fields == null) || fields.select("description")) {
			jaxBuildDef.setDescription(buildDef.getDescription());
		}
		if ((fields == null) || fields.select("identifier")) {
			jaxBuildDef.setIdentifier(resolveIdentifierProperty(uri, buildDef));
		}
		if ((fields == null) || fields.select("updated")) {
			Date modified = buildDef.modified();
			// A null modification date leaves updated absent.
			if (modified != null) {
				XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode());
				jaxBuildDef.setUpdated(calendar);
			}
		}
		if (abbreviate) {
			return jaxBuildDef;
		}

		if ((fields == null) || fields.select("state")) {
			State state = new State();
			state.setContent(buildDef.getState());
			jaxBuildDef.setState(state);
		}

		if ((fields == null) || fields.select("providerTypeId")) {
			jaxBuildDef.setProviderTypeId(buildDef.getProviderTypeId());
		}

		if ((fields == null) || fields.select("buildrecord")) {
			List<IBuildRecordHandle> buildRecords = buildDef.getBuildRecords();
			for (Iterator<IBuildRecordHandle> iterator = buildRecords.iterator(); iterator.hasNext();) {
				IBuildRecordHandle buildRecordHandle = iterator.next();
				// Records are fetched one by one, so a definition with N records costs N
				// repository reads whenever this field is selected.
				IBuildRecord buildRecord = (IBuildRecord) RepositoryUtils.fetchItem(itemService, buildRecordHandle);
				String id = buildRecord.getExternalId();
				// Same fallback as resolveIdentifierProperty but with the fixed type buildrecord:,
				// so prefix P and id 7 give Pbuildrecord:7. Only a null or zero-length id triggers
				// it here, so an id of spaces is kept.
				if ((id == null) || (id.length() == 0)) {
					id = new StringBuilder(String.valueOf(getIRIPrefix())).append("buildrecord:").append(buildRecord.getId()).toString();
				}
				// The link is resolved relative to the request URI as buildrecord/<id>.
				IIntegrationServiceURI bRecordUri = uri.resolveHref("buildrecord/" + id);
				Builddefinition.Buildrecord jaxbBuildRecord = new Builddefinition.Buildrecord();
				jaxbBuildRecord.setHref(bRecordUri.toString());
				if (includeVegaId) {
					jaxbBuildRecord.setId(buildRecord.getItemId().getUuidValue());
				}
				jaxBuildDef.getBuildrecord().add(jaxbBuildRecord);
			}
		}
		return jaxBuildDef;
	}

	/**
	 * Asks the build integration REST service for definitions in the URI's project area. It
	 * matches on the numeric internal id when the URI has one and on the external id otherwise. A
	 * match is returned only when exactly one comes back. Zero or several matches, or an
	 * IntegrationServiceURIException while reading the URI, give null.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		IBuildIntegrationRestService buildIntegrationRestService = getService(IBuildIntegrationRestService.class);
		ParametersGetBuildDefinition params = new ParametersGetBuildDefinition();
		IBuildDefinition[] buildDefs = null;

		try {
			IProjectArea area = iuri.getProjectArea();
			params.projectArea = area.getItemId().getUuidValue();

			if (iuri.hasInternalId()) {
				// parseInt needs a decimal integer; any other internal id throws
				// NumberFormatException, which is not caught here.
				params.id = Integer.parseInt(iuri.getInternalId());
			} else {
				params.externalId = iuri.getId();
			}

			buildDefs = buildIntegrationRestService.getBuildDefinitions(params);
		} catch (IntegrationServiceURIException e) {
			log.warn("invalid id" + e);
		}

		return (buildDefs != null && buildDefs.length == 1) ? buildDefs[0] : null;
	}

	/**
	 * The item must be an IBuildDefinition; any other type fails the cast with ClassCastException.
	 */
	public boolean isArchived(IItem item) {
		IBuildDefinition bd = (IBuildDefinition) item;
		return bd.isArchived();
	}

	/**
	 * Each argument placeholder added to the predicate needs its value appended to parameters in
	 * the same order, because the list is handed positionally to queryItems.
	 * resolveProjectAreasFilter and resolveFieldsFilter both receive this same list.
	 */
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders,
			int maxPageSize, final boolean includeArchived, final boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
		BuildDefinitionQueryModel queryModel = BuildDefinitionQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();

		// If the user has provided a single project area scope, then restrict the query to it.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
		// A null predicate from the project area filter returns an empty page without running any
		// query.
		if (predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}

		if (!includeArchived) {
			predicate = predicate._and(queryModel.archived()._isFalse());
		}
		
		// A modifiedSince header keeps only items modified strictly after the parsed time. A value
		// that fails to parse is logged, and its IllegalArgumentException is rethrown to the
		// caller.
		String dateString = requestHeaders.get("modifiedSince");
		if (dateString != null)
		{
			try{
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
				parameters.add(new Timestamp(modifiedDate.getTime()));
			}
			catch(IllegalArgumentException e){
				logger.warning(TemplateGetHandler.class, "runPagedQuery", Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), new Object[] {dateString,e});
				throw e; 
			}
		}

		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		query.filter(predicate);

		// The query is marked distinct so each definition appears once, then it runs with at most
		// maxPageSize results per page.
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		query.distinct();

		IQueryService qSvc = getService(IQueryService.class);
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);

		return queryPage;
	}

	public IItemType getItemType() {
		return IBuildDefinition.ITEM_TYPE; 
	}

	/**
	 * Returns a query-string fragment naming the editBuildDef subaction and the numeric id; for
	 * example, id 7 gives &subAction=editBuildDef&id=7.
	 */
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		IBuildDefinition buildDefinition = (IBuildDefinition) itemHandle.getFullState();
		if (buildDefinition == null) {
			buildDefinition = (IBuildDefinition) RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), itemHandle);
		}
		StringBuffer subAction = new StringBuffer();
		subAction.append("&subAction=editBuildDef&id=");
		subAction.append(buildDefinition.getId());
		return subAction.toString();
	}

	/**
	 * Both selection-element overrides delegate unchanged to the base class.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		return super.getOwnerSelectionElements(model);
	}
}
