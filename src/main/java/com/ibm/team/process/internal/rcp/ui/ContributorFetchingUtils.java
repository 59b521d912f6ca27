package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IReadAccessListHandle;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.common.query.BaseReadAccessListQueryModel;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Static helpers that feed contributor pickers. Every query is capped by fgMaxSize (2000 unless
 * changed), which is shared by all callers.
 */
public class ContributorFetchingUtils {

	private static int fgMaxSize = 2000;

	/**
	 * Fetch the contributors matching the passed <code>pattern<code>, any property specified in <code>properties</code> is fetched.
	 * Results are pushed into the <code>collector {@link IElementCollector}.
	 * If the pattern is <code>null</code>, then no pattern is applied to the query.
	 * If archived is <code>false</code>, then only enabled contributors are returned.  
	 * @param pattern
	 * @param properties a collection of {@link String}s
	 * @param includeArchived whether to return archived users
	 * @param collector any {@link IElementCollector}, this method calls {@link IElementCollector#done()} if the collector is not <code>null</code>
	 * @param teamRepository
	 * @param monitor
	 * @return the list of contributors (<code>List&lt;IContributor&gt;</code>) that matched the query (only requested properties are fetched)
	 * @throws TeamRepositoryException
	 */
	public static List fetchAllContributors(
			String pattern, Collection properties, 
			boolean includeArchived, 
			IElementCollector collector, 
			ITeamRepository teamRepository,
			IProgressMonitor monitor) 
	throws TeamRepositoryException {
		try {
			Assert.isNotNull(teamRepository);
			
			BaseContributorQueryModel.ContributorQueryModel model = BaseContributorQueryModel.ContributorQueryModel.ROOT;
			IItemQuery allContributorsQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
			allContributorsQuery.orderByAsc(model.name());
			// Requesting one row past the cap lets a result of exactly 2000 be told apart from a
			// truncated one, which returns 2001 rows.
			allContributorsQuery.setResultLimit(fgMaxSize+1);
			
			IPredicate filter = createPatternAndArchiveFilter(model, pattern, includeArchived);
			if (filter!=null) {
				allContributorsQuery.filter(filter);
			}
			
			monitor = getProgressMonitor(monitor);

			return queryItems(allContributorsQuery, properties, collector, teamRepository, monitor);

		} finally {
			// queryItems already calls done. This call runs as well, including on exceptions, so
			// collectors must accept done more than once.
			if (collector!=null) collector.done();
		}
	}
	
	/**
	 * Fetch the contributors available in the {@link IExternalUserRegistryManager external user registry} that match the passed
	 * <code>pattern</code> and do not yet exist in the repository. Results are pushed into the <code>collector {@link IElementCollector}.
	 * A pattern starting with a space is matched against any name of the external users.
	 * @param pattern
	 * @param collector any {@link IElementCollector}, this method calls {@link IElementCollector#done()} if the collector is not <code>null</code>
	 * @param teamRepository
	 * @param monitor
	 * @return the list of external users (<code>List&lt;IExternalUser&gt;</code>) that matched the query
	 * @throws TeamRepositoryException
	 */
	public static List fetchExternalUsers(String pattern, IElementCollector collector, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			monitor = getProgressMonitor(monitor);
			// Work split: 50 for the limit lookup, 550 for the registry search and 400 for the
			// local query, totalling 1000.
			monitor.beginTask("", 1000); //$NON-NLS-1$

			/* get external users */
			IExternalUserRegistryManager manager = teamRepository.externalUserRegistryManager();

			int queryMax = manager.getMaxLimitForUserSearchQuery(new SubProgressMonitor(monitor, 50));
			
			IProgressMonitor tempMonitor;
			IExternalUser[] externalUsers;
			// A leading space switches to any-name search and is stripped before it. A null
			// pattern throws NullPointerException here, unlike in fetchAllContributors.
			if (pattern.startsWith(" ")) { //$NON-NLS-1$
				tempMonitor = new SubProgressMonitor(monitor, 550);
				externalUsers = manager.findUsersByAnyName(pattern.substring(1), tempMonitor);
			} else {
				tempMonitor = new SubProgressMonitor(monitor, 550);
				externalUsers = manager.findUsersByName(pattern, tempMonitor);
			}
			
			if (collector!=null) {
				// The registry returns one extra user when it truncates. For example, a max of 500
				// with 501 results reports 500, and -1 reports no limit.
				if (queryMax!=-1&&externalUsers.length==queryMax+1) {
					collector.setMaximumSearchLimitReached(queryMax);
				} else {
					collector.setMaximumSearchLimitReached(-1);
				}
			}

			/* get local contributors, only retrieving userId (which is the primary key shared with external user) */
			List properties = Arrays.asList(new String[] {IContributor.USERID_PROPERTY});

			tempMonitor = new SubProgressMonitor(monitor, 400);
			// Archived contributors are included, so archived local users still hide their
			// external counterparts. The leading space is kept and becomes a contains match.
			List existing = fetchAllContributors(pattern, properties, true, null, teamRepository, tempMonitor);
			
			/* finally, filter external users with those already existing in the local repository (assumes uniform checking through userId) */
			Map mapOfExisting = new HashMap(existing.size());
			for (Iterator iterator = existing.iterator(); iterator.hasNext();) {
				IContributor existingContributor = (IContributor) iterator.next();
				mapOfExisting.put(existingContributor.getUserId(), existingContributor);
			}
			// Users are pushed to the collector in batches of 5 while filtering. pointer marks the
			// start of the batch not yet sent.
			int updateSize = 5;
			
			List potential = new ArrayList(externalUsers.length);
			int pointer=0;
			for (int i = 0; i < externalUsers.length; i++) {
				IExternalUser externalUser = externalUsers[i];
				if (mapOfExisting.get(externalUser.getUserId())==null) {
					potential.add(externalUser);
					int size = potential.size();
					if (size%updateSize==0) {
						if (collector!=null) collector.add(potential.subList(pointer,size).toArray());
						pointer=pointer+updateSize;
					}
				}
			}
			
			// Flushes the remainder. With 12 users, the loop sends items 0 to 4 and 5 to 9, and
			// this sends 10 and 11. Below 5 users pointer is still 0, so the whole list is sent.
			int size = potential.size();
			if (size%updateSize!=0 && collector!=null) {
				if (size>updateSize) {
					collector.add(potential.subList(pointer,size).toArray());
				} else {
					collector.add(potential.toArray());
				}
			}
			return potential;

		} finally {
			if (collector!=null) collector.done();
		}
	}
	
	/**
	 * Fetch the contributors matching the passed <code>pattern<code>, who have been granted read access to 
	 * the passed <code>projectArea</code>. Any property specified in <code>properties</code> is fetched.
	 * Results are pushed into the <code>collector {@link IElementCollector}.
	 * If the pattern is <code>null</code>, then no pattern is applied to the query.
	 * If archived is <code>false</code>, then only enabled contributors are returned.  
	 * @param projectArea
	 * @param pattern
	 * @param properties a collection of {@link String}s
	 * @param includeArchived whether to return archived users
	 * @param collector any {@link IElementCollector}, this method calls {@link IElementCollector#done()} if the collector is not <code>null</code>
	 * @param monitor
	 * @return the list of contributors (<code>List&lt;IContributor&gt;</code>) that matched the query (only requested properties are fetched)
	 * @throws TeamRepositoryException
	 */
	public static List fetchProjectAreaAccessContributors(String pattern, IProjectArea projectArea, Collection properties, boolean includeArchived, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// Returns before any query, but the finally block still calls done.
			if (projectArea==null) return Collections.EMPTY_LIST;
			IReadAccessListHandle accessList = projectArea.getReadAccessList();
			if (accessList==null) return Collections.EMPTY_LIST;
			
			BaseReadAccessListQueryModel.ReadAccessListQueryModel model = BaseReadAccessListQueryModel.ReadAccessListQueryModel.ROOT;
			IItemQuery accessListQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(model.internalContributors());
			accessListQuery.orderByAsc(model.internalContributors().name());
			accessListQuery.setResultLimit(fgMaxSize+1);
			// Restricts rows to this project area's read access list. The contributors are that
			// list's internalContributors.
			IPredicate filter = model.itemId()._eq(accessList.getItemId());

			IPredicate patternFilter = createPatternAndArchiveFilter(model.internalContributors(), pattern, includeArchived);
			if (patternFilter!=null) {
				filter = filter._and(patternFilter);
			}
			
			accessListQuery.filter(filter);

			monitor = getProgressMonitor(monitor);

			return queryItems(accessListQuery, properties, collector, (ITeamRepository) projectArea.getOrigin(), monitor);
			
		} finally {
			if (collector!=null) collector.done();
		}
	}

	/**
	 * Returns null when there is neither a pattern nor an archive restriction, which means no
	 * filter at all.
	 */
	private static IPredicate createPatternAndArchiveFilter(BaseContributorQueryModel contributorModel, String pattern, boolean includeArchived) {

        if(pattern != null)
        	// lower case pattern for case insensitive queries
        	pattern = pattern.toLowerCase();
		
		IPredicate archiveFilter = null;
		if (!includeArchived) {
			archiveFilter = contributorModel.archived()._isFalse();
		}

		if (pattern!=null) {
        	// Escaping runs before wildcard translation, so a typed _ or % stays literal while *
        	// and ? become LIKE wildcards. The backslash matches the escape character given to
        	// _ignoreCaseLike.
        	pattern = escape(pattern);
        	String wildCardPattern = pattern;

        	// translate the * and ? wildcards into the SQL wildcards % and _
        	pattern = pattern.replace("*", "%"); //$NON-NLS-1$ //$NON-NLS-2$
        	pattern = pattern.replace("?", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        	
        	// a leading space matches anywhere, a trailing space is cut off, otherwise each word gets a trailing %
        	if (pattern.length()>1&&Character.getType(pattern.charAt(0))==Character.SPACE_SEPARATOR) {
        		wildCardPattern = '%'+pattern+'%';
        	} else if (pattern.length()>1&&Character.getType(pattern.charAt(pattern.length()-1))==Character.SPACE_SEPARATOR) {
        		wildCardPattern = pattern.substring(0, pattern.length()-1);
        	} else {
        		if (!wildCardPattern.endsWith("%")) { //$NON-NLS-1$
        			wildCardPattern = pattern + '%';
        		}
				String[] words = wildCardPattern.split(" "); //$NON-NLS-1$
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < words.length; i++) {
					sb.append(words[i]);
					if (!words[i].endsWith("%")) { //$NON-NLS-1$
						sb.append('%');
					}
					if (i != words.length-1) {
						sb.append(' ');
					}
				}	
				wildCardPattern = sb.toString();
        	}

			IPredicate wildCard = contributorModel.name()._ignoreCaseLike(wildCardPattern, '\\');
			if (archiveFilter!=null) {
				return archiveFilter._and(wildCard);
			}	
			return wildCard;
		} else if (archiveFilter!=null) {
			return archiveFilter;
		}
		return null;
	}

    private static String escape(String pattern){
    	pattern = pattern.replace("_", "\\_"); //$NON-NLS-1$ //$NON-NLS-2$
    	return pattern.replace("%", "\\%"); //$NON-NLS-1$ //$NON-NLS-2$
    }

	private static IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
		if (monitor==null) monitor = new NullProgressMonitor();
		return monitor;
	}
	
	private static List queryItems(IItemQuery query, Collection properties, IElementCollector collector, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			UUID repoID = teamRepository.getId();
			
			// Without an id or login, or in an error state, this returns an empty list. The
			// collector gets done but no limit call.
			if (repoID==null||!teamRepository.loggedIn() || teamRepository.getErrorState()!=0) {
				if (collector!=null) collector.done();
				return Collections.EMPTY_LIST;
			}
					
			List allItems = new ArrayList();

			// With a collector, a first page of 20 shows results quickly, and later pages take
			// 100. Without one, the first page asks for fgMaxSize.
			int pageSize = collector==null ? fgMaxSize : 20;
			
			/* initial query call */
			IProcessInternalClientService service = (IProcessInternalClientService) teamRepository.getClientLibrary(IProcessItemService.class);
			IItemQueryPage page = service.queryItems(query, IQueryService.EMPTY_PARAMETERS, pageSize, new SubProgressMonitor(monitor, 50));
			
			if (page.getResultSize() > 0) {
				int queryPageSize = 100;
				
				IProgressMonitor tempMonitor = new SubProgressMonitor(monitor, 950);
				// Allows 1000 ticks per 100-result page, so 250 results give 3000.
				tempMonitor.beginTask("", 1000 * (int)Math.ceil((page.getResultSize() / (double)queryPageSize))); //$NON-NLS-1$

				/* fetch data item partials */
				List items = teamRepository.itemManager().fetchPartialItems(page.getItemHandles(),
						0, properties, new SubProgressMonitor(tempMonitor, 1000));
				allItems.addAll(items);
				if (collector != null) {
					collector.add(items.toArray());
				}

				while (page.hasNext()) {
					UUID token = page.getToken();
					int nextStartPosition = page.getNextStartPosition();
					page = (IItemQueryPage) service.fetchPage(token, nextStartPosition, queryPageSize, new SubProgressMonitor(tempMonitor, 500));
	
					/* fetch data item partials */
					items = teamRepository.itemManager().fetchPartialItems(page.getItemHandles(),
							0, properties, new SubProgressMonitor(tempMonitor, 500));
					allItems.addAll(items);
					// Once the total passes fgMaxSize, the last row (the extra one requested by
					// setResultLimit) is dropped from both the list and the collector batch.
					if (allItems.size() > fgMaxSize) {
						allItems.remove(allItems.size() - 1);
						if (collector != null) {
							collector.add(items.subList(0, items.size() - 1).toArray());
						}
					} else {
						if (collector != null) {
							collector.add(items.toArray());
						}					
					}
				}
				if (collector!=null) {
					// A result size above fgMaxSize means the fgMaxSize+1 limit was hit, so the
					// collector is told the results were cut off.
					if (page.getResultSize()>fgMaxSize) {
						collector.setMaximumSearchLimitReached(fgMaxSize);
					} else {
						collector.setMaximumSearchLimitReached(-1);
					}
				}
			} else {
				if (collector!=null) collector.setMaximumSearchLimitReached(-1);
			}
			
			return allItems;

		} finally {
			if (collector!=null) collector.done();
			monitor.done();
		}
	}

	/**
	 * The field is static, so this applies to every later query from any caller.
	 */
	public static void setMaximumFetchSize(int maxSize) {
		fgMaxSize = maxSize;
	}
	
}
