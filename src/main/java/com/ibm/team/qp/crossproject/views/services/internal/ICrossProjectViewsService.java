/*
 * Contract for listing, saving and deleting cross-project views for a user within a session; each
 * operation may fail with a repository exception.
 */
package com.ibm.team.qp.crossproject.views.services.internal;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface ICrossProjectViewsService {
    /**
     * In the shown implementation the result holds stored cross-project views followed by adapted
     * project-scoped subscribed-to views.
     */
    List<ViewDescriptor> fetchAllViews(IContributorHandle user, ISessionContext sessionContext) throws TeamRepositoryException;

    ViewDescriptor saveView(ViewDescriptor viewDescriptor, ISessionContext sessionContext) throws TeamRepositoryException;

    void deleteView(ViewDescriptor viewDescriptor, ISessionContext sessionContext) throws TeamRepositoryException;

}
