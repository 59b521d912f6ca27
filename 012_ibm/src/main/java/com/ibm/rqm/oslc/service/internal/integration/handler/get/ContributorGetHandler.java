/*
 * Serves read requests for repository contributors, mapping each one to a Contributor XML-binding
 * object. getItem makes a handle straight from the UUID in the URI without fetching anything.
 * marshal fetches the full item only when the handle holds no state, then writes the selected
 * fields. runPagedQuery builds a query with optional archive, modifiedSince and field filters,
 * using predicate bindings that getPredicateBindingMap builds once into a static map shared by all
 * instances. Unlike the configuration handler, this query has no project area filter.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.xml.bind.Contributor;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContributorGetHandler extends AbstractGetHandler<Contributor>
{
    /** Holds the bindings that are created based on query describe XML */
    private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

    /**
     * Sets up the property to predicate binding map based on information from the query describe XML.
     * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getPredicateBindingMap()
     */
    @SuppressWarnings("unchecked")
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
        // Used doubled-locked idiom to initialize the predicate binding map
        if (predicateBindingMap == null) {
            // A class-level lock with a second null check inside means only the first caller
            // builds the shared static map.
            synchronized (ContributorGetHandler.class) {
                if (predicateBindingMap == null) {
                    final BaseContributorQueryModel.ContributorQueryModel MODEL = BaseContributorQueryModel.ContributorQueryModel.ROOT;
                    IContributorService contributorService = getService(IContributorService.class);
                    predicateBindingMap = new HashMap<String, IPredicateBinding>();

                    predicateBindingMap.put("updated", new DateTimePredicateBinding(MODEL.modified()));
                    // userid filters bind to the contributor item itself; the deserializer uses
                    // the contributor service to turn a user id into the matching contributor.
                    predicateBindingMap.put("userid", new SingleItemPredicateBinding(MODEL, new ContributorIdDeserializer(
                            contributorService)));
                }
            }
        }

        return predicateBindingMap;
    }

    @Override
    protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
        // The identifier is built from the item's UUID only when the URI names a project area.
        // Otherwise null is returned, which leaves the identifier unset in marshal.
        if (uri.getProjectAreaHandle() != null) {
            return uri.resolve(uri.getResourceType(), item.getItemId().getUuidValue()).toString();
        }
        return null;
    }

    @Override
    protected Contributor marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {

        // if the item has a full state we don't need to fetch the item.
        IContributor contributor = null;
        // Avoids a repository round trip when the handle already carries the full contributor.
        if (item.hasFullState()) {
            contributor = (IContributor) item.getFullState();
        }
        else {
            IRepositoryItemService itemService = getService(IRepositoryItemService.class);
            contributor = (IContributor) RepositoryUtils.fetchItem(itemService, item, null);
        }

        Contributor contributorJaxb = new Contributor();

        // A null field set means all fields are written. Abbreviated output stops after
        // identifier, title, updated and resource.
        if (fields == null || fields.select("identifier")) {
            // 1) the identifier
            String identiferUrl = resolveIdentifierProperty(uri, contributor);
            contributorJaxb.setIdentifier(identiferUrl);
        }

        if (fields == null || fields.select("title")) {
            // 2) the title
            contributorJaxb.setTitle(contributor.getName());
        }

        if (fields == null || fields.select("updated")) {
            // 3) the updated property
            contributorJaxb.setUpdated(Util.getGregorianCalendar(contributor.modified(), uri.isEtlMode()));
        }

        if (fields == null || fields.select("resource")) {
            // 3A) the resource property (User Resource)
            // Returns the the resource for the contributor.
            contributorJaxb.setResource(getContributorURI(contributor));
        }

        if (!abbreviate) {
            if (fields == null || fields.select("name")) {
                contributorJaxb.setName(contributor.getName());
            }

            if (fields == null || fields.select("userid")) {
                contributorJaxb.setUserid(contributor.getUserId());
            }

            if (fields == null || fields.select("emailaddress")) {
                contributorJaxb.setEmailaddress(contributor.getEmailAddress());
            }
        }

        return contributorJaxb;
    }

    /**
     * get the artifact (the contributor) from identifier
     *
     * @param iuri
     *            integration URI.
     * @return the artifact (as an item handle)
     * @throws TeamRepositoryException
     *             when an internal exception occurs
     */
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {

        // Builds a handle directly from the URI id parsed as a UUID, with no state attached and no
        // lookup; the item is fetched later, for example by marshal.
        return IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(iuri.getId()), null);

    }

    public boolean isArchived(IItem item) {
        IContributor contributor = (IContributor) item;
        // Archiving is read from the contributor's own archived flag.
        return contributor.isArchived();
    }

    public boolean isPurged(IItem item) {
        // Contributors are never reported as purged.
        return false;
    }

    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
            boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
        final BaseContributorQueryModel.ContributorQueryModel MODEL = BaseContributorQueryModel.ContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(MODEL);
        // The modifiedSince header is optional; when it is absent, no date filter is added.
        String date_str = requestHeaders.get("modifiedSince"); //$NON-NLS-1$

        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        IPredicate predicate = null;
        List<Object> queryArgs = new ArrayList<Object>();

        if (!includeArchived) {
            // The archived condition uses a boolean placeholder whose value, FALSE, is added to
            // queryArgs right after it, keeping the arguments in placeholder order.
            predicate = MODEL.archived()._eq(query.newBooleanArg());
            queryArgs.add(Boolean.FALSE);
        }

        if (date_str != null) {
            Date date;
            try {
                date = Util.parseDate(date_str);

            } catch (IllegalArgumentException e) {
                // A bad date is logged and rethrown, so the request fails rather than returning
                // unfiltered results.
                log.warn("Cannot parse modifiedSince request parameter: " + date_str, e); //$NON-NLS-1$
                throw e;
            }
            // predicate is still null here when archived items are included, so the date condition
            // either starts the predicate or is ANDed onto the archived condition.
            if (predicate == null) // no archived filter was set, so start a new predicate
                predicate = MODEL.modified()._gt(query.newDateTimeArg());
            else
                predicate = predicate._and(MODEL.modified()._gt(query.newDateTimeArg()));
            queryArgs.add(new Timestamp(date.getTime()));
        }

        // Apply the filters from the requested fields
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, queryArgs);

        // Add filter back to the query.
        if (predicate != null) {
            // predicate can still be null, for example when archived items are included, no date
            // is given and the field filters add nothing; the query then runs with no filter.
            query.filter(predicate);
        }

        // Sorting is given no project area attribute, since contributors are not scoped to one.
        sortQueryResults(iuri, query, MODEL);

        query.distinct();
        IItemQueryPage queryPage = qSvc.queryItems(query, queryArgs.toArray(new Object[queryArgs.size()]), maxPageSize);
        return queryPage;
    }

    public IItemType getItemType() {
        return IContributor.ITEM_TYPE;
    }

    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
        return super.getCreatorSelectionElements(model);
    }

    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
        return super.getOwnerSelectionElements(model);
    }

}
