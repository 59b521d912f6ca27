/*
 * Serves cross-project views by fetching, saving and deleting query-backed view descriptors, and
 * hands filter conversion to a cross-project filters service. Fetching merges the base class's
 * tagged views with subscribed project-scoped views that the filters service adapts. When adapting
 * or populating one view throws, the error is caught for that view alone: its filters are stripped
 * and an error status is attached, so the call as a whole still succeeds.
 */
package com.ibm.team.qp.crossproject.views.services.internal;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.AbstractViewsService;
import com.ibm.team.qp.views.services.IViewsService;
import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.Status;
import com.ibm.team.qp.views.services.model.StatusSeverity;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewType;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrossProjectViewsService extends AbstractViewsService implements ICrossProjectViewsService {

    private static final String VIEW_TAG_PREFIX="com.ibm.team.qp.crossproject."; //$NON-NLS-1$
    
    public CrossProjectViewsService() {
        super(VIEW_TAG_PREFIX);
    }
    
    public List<ViewDescriptor> fetchAllViews(IContributorHandle user, ISessionContext sessionContext) throws TeamRepositoryException {
        // The base result is copied into a new mutable list so the adapted project-scoped views
        // can be appended after it.
        List<ViewDescriptor> crossProjectViews= new ArrayList(doFetchAllViews(user, null, getViewTags(), false, sessionContext));
        ICrossProjectFiltersService crossProjectFiltersService = getService(ICrossProjectFiltersService.class);
        List<ViewDescriptor> projectScopedViews = ((IViewsService)getService(IViewsService.class)).fetchViews(user, null,  Arrays.asList(ViewType.SUBSCRIBEDTO_LITERAL),false, sessionContext);
        
        for (ViewDescriptor projectScopedView: projectScopedViews) {
            try {
                // A null result from the filters service drops the view at the check below. On a
                // Throwable the unadapted view is kept, with its filters cleared and an error
                // status set, and it is still added.
                projectScopedView=crossProjectFiltersService.adoptProjectScopedView(projectScopedView, sessionContext);
            } catch (Throwable e) {
                handleFilterServiceException(projectScopedView, e);
            }
            if (null!=projectScopedView) {
                crossProjectViews.add(projectScopedView);
            }
        }
        return crossProjectViews;
    }
    
	public ViewDescriptor saveView(ViewDescriptor viewDescriptor, ISessionContext sessionContext) throws TeamRepositoryException {
	    // Only the three view types listed in getViewTypeTags can be saved; any other type throws
	    // with the view's name and type in the message.
	    if (!getViewTypeTags().contains(getViewTypeTag(viewDescriptor.getType()))) {
	        throw new TeamRepositoryException(NLS.bind(Messages.getString("CrossProjectViewsService.NOT_SUPPORTED_VIEW"), viewDescriptor.getName() , new Object[] {viewDescriptor.getType()})); //$NON-NLS-1$
	    }
		IQueryDescriptor workingCopy =getWorkingCopy(viewDescriptor, sessionContext);
		ICrossProjectFiltersService crossProjectFiltersService = getService(ICrossProjectFiltersService.class);
		Expression filterExpression= crossProjectFiltersService
		       .getFilterExpression(viewDescriptor, sessionContext);
		// The expression built by the filters service replaces the working copy's expression
		// before the base class persists it.
		workingCopy.setExpression(filterExpression );
		return doSaveView(workingCopy, sessionContext);
	}
	
	public void deleteView(ViewDescriptor viewDescriptor, ISessionContext sessionContext) throws TeamRepositoryException{
		doDeleteView(viewDescriptor,  sessionContext);
	}
	
	protected ViewDescriptor toViewDescriptor(IQueryDescriptor queryDescriptor, boolean personal, ISessionContext sessionContext) {
        ViewDescriptor viewDescriptor = super.toViewDescriptor(queryDescriptor, personal, sessionContext);
        
        try{
            ICrossProjectFiltersService crossProjectFiltersService = getService(ICrossProjectFiltersService.class);
            // The populated descriptor replaces the base one; if population fails, the base
            // descriptor is returned marked with an error status.
            viewDescriptor= crossProjectFiltersService.populateView(viewDescriptor, queryDescriptor.getExpression(), sessionContext);
        }catch (Throwable e) {
            handleFilterServiceException(viewDescriptor, e);
        }
	    return viewDescriptor;
	}

    /**
     * Mutates the given descriptor in place: it clears both the main and the additional filters,
     * logs the message with the cause, and attaches a status carrying that message with severity
     * value 2.
     */
    private void handleFilterServiceException(ViewDescriptor viewDescriptor, Throwable e) {
        viewDescriptor.setFilter(null);
        viewDescriptor.getAdditionalFilters().clear();
        String msg = NLS.bind(Messages.getString("CrossProjectViewsService.ERROR_POPULATING_VIEW"), viewDescriptor.getName(), new Object[0]);
        Activator.getDefault().log(msg, e);
        Status status = ModelFactory.eINSTANCE.createStatus();
        status.setMessage(msg);
        status.setSeverity(StatusSeverity.get(2));
        viewDescriptor.setStatus(status);
    }

	/**
	 * When the base class resolves no type, the lookup is retried with the broader prefix shown
	 * here.
	 */
	protected ViewType getViewType(IQueryDescriptor queryDescriptor) {
	    ViewType viewType = super.getViewType(queryDescriptor);
	    if (viewType==null) {
	        viewType= getViewType(queryDescriptor, "com.ibm.team.qp."); //$NON-NLS-1$
	    }
        return viewType;
    }
    
    /**
     * The list is this service's own tag followed by the three view-type tags, and it is used as
     * the tag filter when fetching all views.
     */
    public List<String>  getViewTags() {
	    List<String> viewTags = new ArrayList<String>();
	    viewTags.add(this.fViewTag);
	    viewTags.addAll(getViewTypeTags());
	    return viewTags;
	}

    /**
     * The list is rebuilt on each call and is fixed-size, so callers must not add to it.
     */
    private List<String> getViewTypeTags() {
        return Arrays.asList(getViewTypeTag(ViewType.ALLWORK_LITERAL),getViewTypeTag(ViewType.MYWORK_LITERAL), getViewTypeTag(ViewType.SUBSCRIBEDTO_LITERAL));
    }

}
