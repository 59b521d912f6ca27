/*
 * Serves read requests for lab resource attributes, which are stored as Family repository items.
 * runPagedQuery builds a paged query over Family items in the request's project areas, and getItem
 * resolves one URI to a catalog type handle. marshal turns a Family into a Labresourceattribute
 * JAXB object, filling only the selected fields. A lazily built static map binds the "updated"
 * field filter to the Family modified timestamp. No item is ever reported as archived or purged.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.Family;
import com.ibm.rational.test.lm.common.model.FamilyHandle;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.query.BaseFamilyQueryModel;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rational.test.lm.service.ICatalogUpdateService;
import com.ibm.rational.test.lm.service.integration.jaxb.CatalogTypeHandlerUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.Labresourceattribute;
import com.ibm.team.process.common.IProjectAreaHandle;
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
import java.util.Map;

public class LabResourceAttributeGetHandler extends
		AbstractGetHandler<Labresourceattribute> {
	
	/**
	 * Shared tracer that writes the trace entries in the finally blocks of runPagedQuery and
	 * getItem.
	 */
	private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service");
	private static final Class<LabResourceAttributeGetHandler> CLASS = LabResourceAttributeGetHandler.class;
	
	/**
	 * Shared by every instance of this handler and built at most once, by getPredicateBindingMap
	 * under the class lock.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * The map has a single entry, "updated", bound as a date-time predicate on the Family modified
	 * attribute, so field filters on "updated" compare against that column.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		if (predicateBindingMap == null) {
			synchronized (LabResourceAttributeGetHandler.class) {
				if (predicateBindingMap == null) {
					BaseFamilyQueryModel.FamilyQueryModel model = BaseFamilyQueryModel.FamilyQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("updated",
							new DateTimePredicateBinding(model.modified()));
				}
			}
		}

		return predicateBindingMap;
	}
	
	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders,
			int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException {
		// Used only by the trace call in the finally block, which runs on both normal return and
		// exception.
		final String methName = "runPagedQuery";
		
		try {
			BaseFamilyQueryModel.FamilyQueryModel model = BaseFamilyQueryModel.FamilyQueryModel.ROOT;
			IQueryService qSrv = (IQueryService) getService(IQueryService.class);
			IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(model);

			ArrayList<Object> queryParams = new ArrayList<Object>();

			IPredicate pred = resolveProjectAreasFilter(iuri, itemQuery, queryParams,
					model.projectArea());

			// Without a project-area predicate the query is not run at all and an empty page is
			// returned.
			if (pred == null)
			{
				return IItemQueryPage.EMPTY_RESULT;
			}
			
			String s_date = (String) requestHeaders.get("modifiedSince");
			if (s_date != null) {

				Date date;
				try {
					// A value that cannot be parsed is logged and the IllegalArgumentException is
					// rethrown, so the request fails instead of silently ignoring the filter.
					date = Util.parseDate(s_date);
				} catch (IllegalArgumentException e) {
					log.warn("Cannot parse modifiedSince request parameter: "
							+ s_date, e);
					throw e;
				}
				// newDateTimeArg adds a positional placeholder, so the Timestamp added next must
				// land at the matching index in queryParams. For example, if the project-area
				// filter added one parameter, the timestamp sits at index 1, and parameters from
				// resolveFieldsFilter follow it.
				pred = pred._and(model.modified()._gt(itemQuery.newDateTimeArg()));

				queryParams.add(new Timestamp(date.getTime()));
			}

			pred = resolveFieldsFilter(iuri, fields, itemQuery, pred, queryParams);
			
			itemQuery.filter(pred);

			// The sort order is set before distinct, and both are applied before the query runs.
			sortQueryResults(iuri, itemQuery, model, model.projectArea());
			itemQuery.distinct();

			IQueryPage queryPage = qSrv.queryItems(itemQuery, queryParams
					.toArray(new Object[queryParams.size()]), maxPageSize);

			return queryPage;
		}
		finally
		{
			g_logger.trace(CLASS, methName, null);
		}
	}
	
	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri)
			throws TeamRepositoryException {
		// Traced again in the finally block, so each call logs twice.
		g_logger.trace(CLASS, "getItem", null);
		
		ICatalogUpdateService catSvc = (ICatalogUpdateService) this
				.getService(ICatalogUpdateService.class);
		
		IProjectAreaHandle projectArea = iuri.getProjectArea();
		
		try {
			// An IllegalArgumentException from getType means the identifier matched no type, and
			// the method returns null.
			IItemHandle item = CatalogTypeHandlerUtils.getType(projectArea,
					iuri, null, catSvc);

			return item;
		} catch (IllegalArgumentException iae) {
			// the identifier did not match any type
			return null;
		} finally {
			g_logger.trace(CLASS, "getItem", null);
		}
	
	}

	@Override
	public boolean isArchived(IItem item) {
		return false;
	}

	@Override
	public boolean isPurged(IItem item) {
		return false;
	}
	
	/**
	 * The item must be a full Family, because the href is built from its id.
	 */
	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri,
			IItem item) throws TeamRepositoryException {

		return CatalogTypeHandlerUtils.getHref(((Family)item).getId(), uri);
		
	}
	
	
	@Override
	protected Labresourceattribute marshal(IItemHandle item,
			IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
			throws TeamRepositoryException {

		Labresourceattribute jaxbLRAttribute = new Labresourceattribute();
		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// Uses the state the handle already carries. When that is absent, it fetches the complete
		// item from the repository.
		Family family = (Family)item.getFullState();
		
		if ( family == null )
		{
			family = (Family)RepositoryUtils.fetchItem(repoService, item,
					IRepositoryItemService.COMPLETE);
		}
		
		// A null fields object selects every field. Identifier, updated and title are written even
		// when abbreviate is true.
		if (fields == null || fields.select("identifier"))
		{
			jaxbLRAttribute
					.setIdentifier(resolveIdentifierProperty(uri, family));
		}
		
		if (fields == null || fields.select("updated"))
			jaxbLRAttribute.setUpdated(Util.getGregorianCalendar(
					family.getModified(), uri.isEtlMode()));
		
		if (fields == null || fields.select("title"))
			jaxbLRAttribute.setTitle(family.getName());
		
		if (!abbreviate) {
			
			if (fields == null || fields.select("parent"))
			{
				FamilyHandle parentFamilyHandle = family.getParent();
				
				if ( parentFamilyHandle != null )
				{
					// The parent is fetched complete. Its external id becomes the element content
					// and its id becomes the href. A Family with no parent has no parent element.
					Family parentFamily = (Family)RepositoryUtils.fetchItem(repoService, parentFamilyHandle, IRepositoryItemService.COMPLETE);
					Labresourceattribute.Parent parent = new Labresourceattribute.Parent();
					parent.setContent(parentFamily.getExternalId());
					parent.setHref(CatalogTypeHandlerUtils.getHref(parentFamily.getId(), uri));
					jaxbLRAttribute
							.setParent(parent);
				}
			}
			
			if (fields == null || fields.select("uuidIdentifier"))
				jaxbLRAttribute.setUuidIdentifier(CatalogTypeHandlerUtils.getHref(family.getItemId(), uri));
			
			if (fields == null || fields.select("externalIdentifier"))
				jaxbLRAttribute.setExternalIdentifier(family.getExternalId());
		}
		
		return jaxbLRAttribute;
	}

	
	@Override
	public IItemType getItemType() {
		// Looks up the item type by the Family class name within the "com.ibm.rational.test.lm"
		// namespace.
		return IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE
				.getFamily().getName(), "com.ibm.rational.test.lm");
	}
	
	/**
	 * Both selection-element overrides only delegate to the superclass.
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
