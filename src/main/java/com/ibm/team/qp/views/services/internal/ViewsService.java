/*
 * Turns stored work item queries into view descriptors, and saves, fetches and deletes views
 * through the inherited query-based methods. A view's scope comes from its associations: it is
 * project scoped when it is associated with its project area, and personal otherwise. Reads pick
 * one of two filter providers. If the query's tags hold fViewTag, the filter-and-expression
 * service is used; otherwise the legacy provider is used. Saves always build the expression
 * through the filter-and-expression service.
 */
package com.ibm.team.qp.views.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.AbstractViewsService;
import com.ibm.team.qp.views.services.IViewsService;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewScope;
import com.ibm.team.qp.views.services.model.ViewType;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewsService extends AbstractViewsService implements IViewsService {

    public ViewsService() {
       super("com.ibm.team.qp.");
    }

    
    @Override
    protected ViewDescriptor toViewDescriptor(IQueryDescriptor queryDescriptor, boolean isQuickLink, ISessionContext context) {
        // The base descriptor is filled in first, so any failure below still leaves a usable
        // descriptor.
        ViewDescriptor descriptor = super.toViewDescriptor(queryDescriptor, isQuickLink, context);
        
        try {
            IProjectAreaHandle projectArea = queryDescriptor.getProjectArea();
            
            // The scope must match how saveView writes associations. Associating the project area
            // gives PROJECT_LITERAL, and disassociateAll gives PERSONAL_LITERAL.
            descriptor.setScope(queryDescriptor.getAssociations().containsTarget(projectArea)
                    ? ViewScope.PROJECT_LITERAL
                    : ViewScope.PERSONAL_LITERAL);
            
            String filterQuery = getFilterQuery(queryDescriptor, projectArea, context);
            // A null filter leaves whatever filter the base descriptor already has.
            if (filterQuery != null) {
                descriptor.setFilter(filterQuery);
            }
            
            // If this call throws, the scope and filter set above are kept, but no additional
            // filters are added.
            Map<String,Object> additionalfilters = getAdditionalFilters(queryDescriptor, projectArea, context);
         
            descriptor.getAdditionalFilters().putAll(additionalfilters);
           
        } catch (TeamRepositoryException e) {
            // keep the descriptor as built so far
        }   
        
        // After a TeamRepositoryException this descriptor may be only partly updated.
        return descriptor;
    }
    
    
    /**
     * Both filter lookups use the same legacy test, so a given view always reads its filter and
     * its additional filters from one provider.
     */
    private String getFilterQuery(IQueryDescriptor queryDescriptor, IProjectAreaHandle handle, ISessionContext context)
            throws TeamRepositoryException {

        if (isLegacyView(queryDescriptor)) {
            ILegacyFilterProviderService legacyService = (ILegacyFilterProviderService) getService(ILegacyFilterProviderService.class);
            return legacyService.getFilterQuery(queryDescriptor.getExpression(), handle, context);
        }

        IFilterAndExpressionProviderService filterservice = (IFilterAndExpressionProviderService) getService(IFilterAndExpressionProviderService.class);
        return filterservice.getFilterQuery(queryDescriptor.getExpression(), handle, context);
    }

    private Map<String, Object> getAdditionalFilters(IQueryDescriptor queryDescriptor, IProjectAreaHandle handle, ISessionContext context)
            throws TeamRepositoryException {

        if (isLegacyView(queryDescriptor)) {
            ILegacyFilterProviderService legacyService = (ILegacyFilterProviderService) getService(ILegacyFilterProviderService.class);
            return legacyService.getAdditionalFilters(queryDescriptor.getExpression(), handle, context);
        }

        IFilterAndExpressionProviderService filterservice = (IFilterAndExpressionProviderService) getService(IFilterAndExpressionProviderService.class);
        return filterservice.getAdditionalFilters(queryDescriptor.getExpression(), handle, context);
    }

    // a view without the view tag is a legacy view
    private boolean isLegacyView(IQueryDescriptor queryDescriptor) {
        // The tags are one separated string split into a list. If no tag equals fViewTag,
        // including when there are no tags at all, the view counts as legacy.
        List<String> tags = new SeparatedStringList(queryDescriptor.getTags());
        for (String tag : tags) {
            if (fViewTag.equals(tag)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public List<ViewDescriptor> fetchAllViews(IContributorHandle author, IProjectAreaHandle handle, ISessionContext context)
            throws TeamRepositoryException {
        // This asks for every view type tag plus fViewTag, always with updateScope set.
        return doFetchAllViews(author, handle, getViewTags(), true, context);
    }


    @Override
    public List<ViewDescriptor> fetchViews(IContributorHandle author, IProjectAreaHandle handle, List<ViewType> types,
            boolean updateScope, ISessionContext context) throws TeamRepositoryException {
        List<String> viewTags;
        // A null types list means every view type and fViewTag. An empty list gives no tags.
        if (types != null) {
            viewTags = getViewTags(types);
        } else {
            viewTags = getViewTags();
        }
        // Scope is never updated without a project area, even if the caller asks for it.
        updateScope = updateScope && handle != null;
        return doFetchAllViews(author, handle, viewTags, updateScope, context);
    }

    @Override
    public ViewDescriptor saveView(ViewDescriptor descriptor, IProjectAreaHandle handle, ISessionContext context)
            throws TeamRepositoryException {

        // Changes are made on the working copy, and only doSaveView writes them.
        IQueryDescriptor query = getWorkingCopy(descriptor, context);
        // Update project
        query.setProjectArea(handle);
        // Update associations
        IAssociations associations = query.getAssociations();
        // Any scope other than PROJECT_LITERAL removes all associations, which makes
        // toViewDescriptor read the view back as personal.
        if (descriptor.getScope().equals(ViewScope.PROJECT_LITERAL)) {
            associations.associate(associations.createAssociation(handle));
        } else {
            associations.disassociateAll();
        }

        // Set query expression
        IFilterAndExpressionProviderService expressionService = (IFilterAndExpressionProviderService) getService(IFilterAndExpressionProviderService.class);
        // The expression always comes from the filter-and-expression service, even for a view
        // whose tags mark it as legacy.
        Expression expression = expressionService.getQueryExpression(descriptor, handle, context);
        query.setExpression( expression);
        return doSaveView(query, context);

    }


    @Override
    public void deleteView(ViewDescriptor descriptor, IProjectAreaHandle handle, ISessionContext context)
            throws TeamRepositoryException {
        // The project area handle is not used when deleting.
        doDeleteView(descriptor, context);
    }

    /**
     * The list built by getViewTags(types) is a new ArrayList, so fViewTag can be appended to it.
     * For example, two view types give three tags.
     */
    public List<String> getViewTags() {
        List<String> tags = getViewTags(ViewType.VALUES);
        tags.add(fViewTag);
        return tags;
    }
    
    public List<String> getViewTags(List<ViewType> types) {
        // The tags follow the order of types, and duplicate types give duplicate tags.
        List<String> tags = new ArrayList<String>();
        for (ViewType type : types) {
            tags.add(getViewTypeTag(type));
        }
        return tags;
    }
    
    /**
     * This override only passes the call to the superclass.
     */
    @Override
    public String getViewTypeTag(ViewType type) {
        return super.getViewTypeTag(type);
    }


}
