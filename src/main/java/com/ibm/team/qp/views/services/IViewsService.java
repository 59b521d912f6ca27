/*
 * Contract for listing, saving and deleting a user's views within a project area; each call gets
 * the session context to reach server services. fetchViews narrows the result by view types and
 * can include shared views, while fetchAllViews takes neither a type nor a sharing filter.
 */
package com.ibm.team.qp.views.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewType;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IViewsService {
	
	/**
	 * Interface fields are implicitly public, static and final, so this prefix is a shared
	 * constant.
	 */
	static final String VIEW_PREFIX = "com.ibm.team.qp."; //$NON-NLS-1$
	
	List<ViewDescriptor> fetchAllViews(IContributorHandle user, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException ;
	List<ViewDescriptor> fetchViews(IContributorHandle user, IProjectAreaHandle projectArea, List<ViewType> viewType, boolean includeShared, ISessionContext sessionContext) throws TeamRepositoryException ;
	ViewDescriptor saveView(ViewDescriptor viewDescriptor, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException ;
	void deleteView(ViewDescriptor viewDescriptor, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException ;
}
