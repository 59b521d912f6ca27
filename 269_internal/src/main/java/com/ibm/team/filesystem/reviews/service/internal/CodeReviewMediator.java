/*
 * Runs code review checks on every save and update before the write goes to the wrapped mediator
 * service. Each override first calls a CodeReviewValidator method with the current contributor and
 * the incoming review, then delegates to the superclass. Because validation comes first, any
 * exception it throws stops the call before anything reaches the underlying service. The
 * contributor is read from the current TeamServiceContext, so these methods rely on a service
 * context being active on the calling thread.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.MediatorServiceDelegator;

import java.sql.Connection;
import java.util.List;

/**
 * Mediator service for Code Review objects.  Hooks into service-related calls that
 * update or save Code Reviews and validates them before passing them on.
 */
public class CodeReviewMediator extends MediatorServiceDelegator {

    public CodeReviewMediator(IMediatorService realSvc) {
        super(realSvc);
    }

    @Override
    public void update(Connection conn, Item currentState, Item... newStates)
            throws TeamRepositoryException {
        // Both states are cast to ICodeReview, so any other item type fails with
        // ClassCastException. Only newStates[0] is validated, though all new states are passed on,
        // and an empty newStates array throws before the update.
        CodeReviewValidator.validateModification(CodeReviewValidator.EXCEPTION_REPORTER, findCurrentContributor(), (ICodeReview) currentState, (ICodeReview) newStates[0]);
        super.update(conn, currentState, newStates);
    }
    
    @Override
    public void save(Connection conn, Item item) throws TeamRepositoryException {
        // A plain save gets the same checks as a brand-new review, so it does not skip validation.
        CodeReviewValidator.validateNewCodeReview(CodeReviewValidator.EXCEPTION_REPORTER, findCurrentContributor(), item);
        super.save(conn, item);
    }
    
    @Override
    public void saveNew(Connection conn, Item item) throws TeamRepositoryException {
    	CodeReviewValidator.validateNewCodeReview(CodeReviewValidator.EXCEPTION_REPORTER, findCurrentContributor(), item);
        super.saveNew(conn, item);
    }
    
    @Override
	public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
    	// The last entry is treated as the review's final state and is the only one validated. An
    	// empty list throws IndexOutOfBoundsException before anything is saved.
    	Item cr = statesOfNewItem.get(statesOfNewItem.size()- 1);
    	CodeReviewValidator.validateNewCodeReview(CodeReviewValidator.EXCEPTION_REPORTER, findCurrentContributor(), cr);
		super.saveNew(conn, statesOfNewItem);
	}

    
    /**
     * Gets our current contributor.
     */
    private IContributorHandle findCurrentContributor() {
        // Builds a handle from the contributor UUID of the service context active on this thread,
        // rather than fetching the full contributor item.
        return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
                TeamServiceContext.getCurrent().getContributorUUID(), null);
    }
}
