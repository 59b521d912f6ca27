/*
 * Keeps query views in memory, grouped first by repository URI string and then by view UUID. The
 * constructor loads them from the stored model root, and prepareStore writes them back to it.
 * Every lookup and add first calls init, which creates the map for an unseen repository and seeds
 * it with a default view. Keys are matched with or without a trailing slash. Stored views whose
 * repository does not match any repository known to TeamPlatform are dropped during loading.
 */
package com.ibm.team.workitem.rcp.core.internal.queries;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.expression.QueryAttributeMigrationHelper;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.CoreFactory;
import com.ibm.team.workitem.rcp.core.QueryViews;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueriesManager {

	/**
	 * Fixed UUID of the seeded default view. A stored view with this UUID replaces the seeded one,
	 * because the inner map is keyed by UUID.
	 */
	public static final UUID DEFAULT_VIEW_ID = UUID.valueOf("_4EWGYGcjEdq9dPcKjjePWA");
	
	/**
	 * The outer key is the repository URI of the repository that created the entry, which may
	 * differ from a later lookup's URI by a trailing slash.
	 */
	private HashMap<String,Map<UUID, QueryView>> fViewsByRepository;
	private WorkItemRCPCorePlugin fClientModelPlugin;
	
	public QueriesManager(WorkItemRCPCorePlugin clientModelPlugin) {
		fClientModelPlugin = clientModelPlugin;
		fViewsByRepository = new HashMap<String,Map<UUID, QueryView>>();
		// A failure part-way through loading is only logged, so views added before the failure
		// stay in memory.
		try {
			QueryViews views = fClientModelPlugin.getModelRoot().getQueryViews();
			for (Iterator<?> iterator = views.getInternalContents().iterator(); iterator.hasNext();) {
				com.ibm.team.workitem.rcp.core.QueryView v = (com.ibm.team.workitem.rcp.core.QueryView)iterator.next();
				
				ITeamRepository repository = findMatchingRepository(v.getRepository());
				if (repository == null) {
					continue;
				}
				
				Collection<?> emfColumns = v.getColumns();
				QueryViewColumn[] columns = new QueryViewColumn[emfColumns.size()];
				int i = 0;
				for (Iterator<?> emfColumnIterator = emfColumns.iterator(); emfColumnIterator.hasNext();i++) {
					com.ibm.team.workitem.rcp.core.QueryViewColumn emfColumn = (com.ibm.team.workitem.rcp.core.QueryViewColumn)emfColumnIterator.next();
					// Each stored attribute id is passed through migrateAttribute before the
					// runtime column is built.
					String attributeIdentifier = QueryAttributeMigrationHelper.migrateAttribute(emfColumn.getAttribute());
					columns[i] = new QueryViewColumn(attributeIdentifier, emfColumn.isVisible(), emfColumn.getSorting(), emfColumn.getSortOrder(), emfColumn.getWidth());
				}
				QueryView view = new QueryView(repository, v.getUuid(), v.getName(), columns);
				view.setIdentifier(v.getId());
				// add runs init first, so the default view is seeded before the stored view is put
				// into the map.
				add(view);
			}
		} catch (Exception e) {
			fClientModelPlugin.log("Could not load client model", e);
		}
	}
	
	/**
	 * Returns null when no view with this UUID exists, even after init has seeded the default
	 * view.
	 */
	public QueryView getView(ITeamRepository repository, UUID id) {
		init(repository);
		Map<UUID, QueryView> views = getViewsByRepository(repository);
		return views.get(id);
	}
	
	/**
	 * A null or empty identifier returns null at once. If several views share an identifier, which
	 * one is returned depends on HashMap iteration order.
	 */
	public QueryView getView(ITeamRepository repository, String identifier) {
		if (identifier == null || "".equals(identifier)) {
			return null;
		}
		for (QueryView view : getViews(repository)) {
			if (identifier.equals(view.getIdentifier())) {
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Runs only when neither the URI nor its slash variant has a map. The default view sorts by ID
	 * descending with sort order 1, so getSortCriteria gives ID descending for it.
	 */
	private void init(ITeamRepository repository) {
		Map<UUID, QueryView> views = getViewsByRepository(repository);
		if (views == null) {
			views = new HashMap<UUID, QueryView>();
			fViewsByRepository.put(repository.getRepositoryURI(), views);
			QueryViewColumn[] columns = new QueryViewColumn[] {
					new QueryViewColumn(IWorkItem.TYPE_PROPERTY, true, QueryViewColumn.SORT_NONE, 0, -1),
					new QueryViewColumn(IWorkItem.ID_PROPERTY, true, QueryViewColumn.SORT_DESC, 1, -1),
					new QueryViewColumn(IWorkItem.STATE_PROPERTY, true, QueryViewColumn.SORT_NONE, 0, -1),
					new QueryViewColumn(IWorkItem.PRIORITY_PROPERTY, true, QueryViewColumn.SORT_NONE, 0, -1),
					new QueryViewColumn(IWorkItem.SEVERITY_PROPERTY, true, QueryViewColumn.SORT_NONE, 0, -1),
					new QueryViewColumn(IWorkItem.SUMMARY_PROPERTY, true, QueryViewColumn.SORT_NONE, 0, -1),
					new QueryViewColumn(IWorkItem.OWNER_PROPERTY, true, QueryViewColumn.SORT_NONE, 0, -1),
					new QueryViewColumn(IWorkItem.CREATOR_PROPERTY, true, QueryViewColumn.SORT_NONE, 0, -1)
				};
			QueryView defaultView = new QueryView(repository, DEFAULT_VIEW_ID, Messages.QueriesManager_DEFAULT, columns);
			add(defaultView);
		}
	}
	
	/**
	 * Returns a new array in HashMap order, so removing entries from it does not touch the stored
	 * map.
	 */
	public QueryView[] getViews(ITeamRepository repository) {
		init(repository);
		Map<UUID, QueryView> views = getViewsByRepository(repository);
		return views.values().toArray(new QueryView[views.size()]);
	}
	
	public void add(QueryView view) {
		init(view.getTeamRepository());
		Map<UUID, QueryView> views = getViewsByRepository(view.getTeamRepository());
		views.put(view.getId(), view);
	}
	
	/**
	 * Does not call init, so deleting from a repository with no map does nothing.
	 */
	public void delete(QueryView view) {
		Map<UUID, QueryView> views = getViewsByRepository(view.getTeamRepository());
		if (views != null) {
			views.remove(view.getId());
		}
	}
	
	/**
	 * Rebuilds the persisted list from scratch: it clears the model's contents, then adds one
	 * model view per in-memory view, including the seeded defaults. Columns are written from
	 * getColumns, so the stored order is the current display order rather than the order the view
	 * was built with.
	 */
	public void prepareStore() {
		List<Object> internalViewContents = fClientModelPlugin.getModelRoot().getQueryViews().getInternalContents();
		internalViewContents.clear();
		CoreFactory factory = CoreFactory.eINSTANCE;
		for (Iterator<Map<UUID, QueryView>> repositoryIterator = fViewsByRepository.values().iterator(); repositoryIterator.hasNext();) {
			Map<UUID, QueryView> views = repositoryIterator.next();
			
			for (Iterator<QueryView> iterator = views.values().iterator(); iterator.hasNext();) {
				QueryView v = iterator.next();
				
				com.ibm.team.workitem.rcp.core.QueryView view = factory.createQueryView();
				view.setUuid(v.getId());
				view.setName(v.getName());
				view.setRepository(v.getTeamRepository().getRepositoryURI());
				view.setId(v.getIdentifier());
				
				QueryViewColumn[] columns = v.getColumns();
				for (int i = 0; i < columns.length; i++) {
					com.ibm.team.workitem.rcp.core.QueryViewColumn column = factory.createQueryViewColumn();
					column.setAttribute(columns[i].getAttributeIdentifier());
					column.setVisible(columns[i].isVisible());
					column.setSorting(columns[i].getSorting());
					column.setSortOrder(columns[i].getSortOrder());
					column.setWidth(columns[i].getWidth());
					view.getColumns().add(column);
				}
				
				internalViewContents.add(view);
			}
		}
	}
	
	private ITeamRepository findMatchingRepository(String repositoryURI) {
		
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			if (repositories[i].getRepositoryURI().equals(repositoryURI)) {
				return repositories[i];
			}
		}

		URI uri = getURI(repositoryURI);
		if (uri != null) {
			for (int i = 0; i < repositories.length; i++) {
				URI repoURI = getURI(repositories[i].getRepositoryURI());
				if (repoURI != null) {
					if (repoURI.getHost().equals(uri.getHost()) && repoURI.getPort() == uri.getPort()) {
						return repositories[i];
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null for unparsable input, which makes the caller skip the host/port comparison.
	 */
	private URI getURI(String uri) {
		try {
			return new URI(uri);
		} catch (URISyntaxException e) {
			// ignore
		}
		return null;
	}
	
	
	private Map<UUID, QueryView> getViewsByRepository(ITeamRepository repository) {
		Map<UUID, QueryView> entry = fViewsByRepository.get(repository.getRepositoryURI());
		if (entry == null) {
			entry = fViewsByRepository.get(getAlternateURI(repository.getRepositoryURI()));
		}
		return entry;
	}
	
	private String getAlternateURI(String uri) {
		if (uri.charAt(uri.length() - 1) == '/') {
			return uri.substring(0, uri.length() - 1);
		} else {
			return uri + "/";
		}
	}

	/**
	 * After this call, the next lookup re-seeds a default view for each repository it touches.
	 */
	public void wipe() {
		fViewsByRepository.clear();
	}
}
