/*
 * Stores user views as work item queries on the query server and maps them to ViewDescriptor
 * objects, telling views apart by tags built from a prefix given at construction. A view's tags
 * are the fixed view tag plus one type tag made of the prefix and a ViewType literal;
 * getWorkingCopy writes them and getViewType reads them back. Callers get a working copy from
 * getWorkingCopy, change it, then pass it to doSaveView, while doFetchAllViews and doDeleteView
 * use the same query server from the session's service provider.
 */
package com.ibm.team.qp.views.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewScope;
import com.ibm.team.qp.views.services.model.ViewType;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class AbstractViewsService extends AbstractService {

	/**
	 * Prefix shared by every tag this service writes or recognises; a type tag is this prefix
	 * followed by a ViewType literal.
	 */
	protected final String fTagPrefix;

	/**
	 * Marks a query as a view; because it also starts with fTagPrefix, the type lookup has to skip
	 * it explicitly.
	 */
	protected final String fViewTag;

	public AbstractViewsService(String tagPrefix) {
		fTagPrefix = tagPrefix;
		fViewTag = fTagPrefix + "view"; //$NON-NLS-1$
	}

	/**
	 * Personal queries come first, then the project area's shared queries when includeShared is
	 * set; both searches use the caller's tags and the work item type query kind, and the returned
	 * list cannot be modified.
	 */
	protected List<ViewDescriptor> doFetchAllViews(IContributorHandle user,
			IProjectAreaHandle projectArea, List<String> tags,
			boolean includeShared, ISessionContext sessionContext)
			throws TeamRepositoryException {
		final List<ViewDescriptor> allCustomViews = new ArrayList<ViewDescriptor>();
		IQueryServer queryServer = (IQueryServer) sessionContext
				.getServiceProvider().getService(IQueryServer.class);
		List<IQueryDescriptor> personalQueries = queryServer.findPersonalQueries2(user, projectArea,
				"com.ibm.team.workitem.workItemType", tags, true, IQueryDescriptor.FULL_PROFILE, null); //$NON-NLS-1$
		for (IQueryDescriptor personalQuery : personalQueries) {
			ViewDescriptor viewDescriptor = toViewDescriptor(personalQuery, true, sessionContext);
			allCustomViews.add(viewDescriptor);
		}
		if (includeShared) {
			// A shared query that the personal search already returned would otherwise be listed
			// twice; it keeps its personal entry and is skipped below.
			ItemHandleAwareHashSet<IQueryDescriptor> personalQueriesSet = new ItemHandleAwareHashSet<IQueryDescriptor>(personalQueries);
			List<IQueryDescriptor> projectScopedQueries = queryServer.findSharedQueries2(
					Collections.singletonList(projectArea), projectArea,
					"com.ibm.team.workitem.workItemType", tags, true, IQueryDescriptor.FULL_PROFILE, null); //$NON-NLS-1$
			for (IQueryDescriptor projectScopedQuery : projectScopedQueries) {
				if (!personalQueriesSet.contains(projectScopedQuery)) {
					ViewDescriptor viewDescriptor = toViewDescriptor(projectScopedQuery, false, sessionContext);
					allCustomViews.add(viewDescriptor);
				}
			}
		}
		return Collections.unmodifiableList(allCustomViews);
	}

	/**
	 * Saves a working copy from getWorkingCopy and returns the stored result as a personal view,
	 * so the descriptor carries the id assigned on save.
	 */
	protected ViewDescriptor doSaveView(IQueryDescriptor workingCopy, ISessionContext sessionContext) throws TeamRepositoryException {
		IQueryServer queryServer = (IQueryServer) sessionContext
			.getServiceProvider().getService(IQueryServer.class);
		IQueryDescriptor saved = queryServer.saveInternalQuery(workingCopy, null);
		return toViewDescriptor(saved, true, sessionContext);
	}

	/**
	 * The id is the UUID string of the query item; without it there is nothing to address, so the
	 * call fails before any server lookup.
	 */
	protected void doDeleteView(ViewDescriptor viewDescriptor, ISessionContext sessionContext) throws TeamRepositoryException{
		if (viewDescriptor.getId()==null) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("AbstractViewsService.DELETE_MANDATORY_FIELD"), "Id")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IQueryServer queryServer = (IQueryServer) sessionContext
			.getServiceProvider().getService(IQueryServer.class);
		IQueryDescriptorHandle handle = (IQueryDescriptorHandle) IQueryDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(viewDescriptor.getId()), null);
		queryServer.deleteInternalQuery(handle, null);
	}

	/**
	 * A null id means create: a name is then required and the type comes from the descriptor.
	 * Otherwise the stored query is resolved in full and copied, renamed only when a non-empty
	 * name is given, and its type is read from its stored tags, so an update cannot change the
	 * view type. Either way the tags are rewritten to exactly the view tag and the type tag.
	 */
	protected IQueryDescriptor getWorkingCopy(ViewDescriptor viewDescriptor,
			ISessionContext sessionContext) throws TeamRepositoryException {
		IQueryDescriptor workingCopy;
		ViewType viewType = viewDescriptor.getType();
		if (viewDescriptor.getId() == null) {
			if (viewDescriptor.getName()==null || viewDescriptor.getName().isEmpty()) {
				throw new TeamRepositoryException(NLS.bind(Messages.getString("AbstractViewsService.CREATE_MANDATORY_FIELD"), "Name")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			IQueryServer queryServer = (IQueryServer) sessionContext
					.getServiceProvider().getService(IQueryServer.class);
			workingCopy = queryServer.createInternalQuery(
					"com.ibm.team.workitem.workItemType", viewDescriptor.getName(), null); //$NON-NLS-1$
		} else {
			IQueryDescriptorHandle handle = (IQueryDescriptorHandle) IQueryDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(viewDescriptor.getId()), null);
			IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
			IQueryDescriptor queryDescriptor = (IQueryDescriptor) auditableServer.resolveAuditable(handle, IQueryDescriptor.FULL_PROFILE, null);
			workingCopy = (IQueryDescriptor) queryDescriptor.getWorkingCopy();
			if (viewDescriptor.getName()!=null && !viewDescriptor.getName().isEmpty()) {
				workingCopy.setName(viewDescriptor.getName());
			}
			viewType = getViewType(workingCopy);
		}
		setTags(workingCopy, fViewTag, getViewTypeTag(viewType));
		return workingCopy;
	}

	/**
	 * Scope is always set to personal; whether the query came from the personal or the shared
	 * search shows only in the personal flag.
	 */
	protected ViewDescriptor toViewDescriptor(IQueryDescriptor queryDescriptor, boolean personal, ISessionContext sessionContext) {
		ViewDescriptor viewDescriptor = ModelFactory.eINSTANCE.createViewDescriptor();
		viewDescriptor.setName(queryDescriptor.getName());
		viewDescriptor.setId(queryDescriptor.getItemId().getUuidValue());
		viewDescriptor.setType(getViewType(queryDescriptor));
		viewDescriptor.setPersonal(personal);
		viewDescriptor.setScope(ViewScope.PERSONAL_LITERAL);
		return viewDescriptor;
	}

	protected ViewType getViewType(IQueryDescriptor queryDescriptor) {
		return getViewType(queryDescriptor, fTagPrefix);
	}

	/**
	 * Returns the type of the first tag, in stored order, that maps to a ViewType, or null when
	 * none does, as with an empty tag list.
	 */
	protected ViewType getViewType(IQueryDescriptor queryDescriptor,
			String tagPrefix) {
		List<String> tags = new SeparatedStringList(queryDescriptor
				.getTags());
		for (String tag : tags) {
			ViewType viewType = getViewType(tag, tagPrefix);
			if (viewType!=null) {
				return viewType;
			}
		}
		return null;
	}

	protected String getViewTypeTag(ViewType viewType) {
		return fTagPrefix + viewType.getLiteral();
	}
	
	/**
	 * With prefix "p_", the tag "p_view" equals fViewTag and gives null, "p_board" gives
	 * ViewType.get("board"), and "other" lacks the prefix and gives null.
	 */
	private ViewType getViewType(String tag, String prefix) {
		if (fViewTag.equals(tag)) {
			return null;
		}
		if (tag.startsWith(prefix)) {
			tag = tag.substring(prefix.length());
			return ViewType.get(tag);
		}
		return null;
	}

	/**
	 * Replaces all existing tags of the working copy with the given ones, joined into one
	 * separated string.
	 */
	private void setTags(IQueryDescriptor workingCopy, String ... tags) {
		final SeparatedStringList tagsList = new SeparatedStringList(Arrays
				.asList(tags));
		workingCopy.setTags(tagsList.getSeparatedString());
	}

}
