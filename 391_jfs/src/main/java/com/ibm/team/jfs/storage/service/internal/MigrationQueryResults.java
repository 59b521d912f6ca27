package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.cache.service.IFetchableQueryResults;
import com.ibm.team.jfs.cache.service.internal.AbstractQueryResults;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.io.BufferedOutputStream;
import java.util.Iterator;

/**
* A <code>MigrationQueryResults</code> is used for migration-time iteration of resources.
* A thread is spawned by the constructor to batch up and store the query results; 
* callers must do a read-ahead using <code>IFetchableQueryResults.fetchPage()</code> 
* to find out if there are further results.
* 
* Results are rendered in an atom feed grouped by entry with each entry representing a single
* result in a manner akin to an SPARQL XML Result.
* 
*/
public class MigrationQueryResults extends AbstractQueryResults implements IFetchableQueryResults<MigrationQueryPage> {

	protected int length;
	protected CachedContent[] cachedContents;
	protected ICachedContentService cachedContentService;
	protected IItemQuery itemQuery;
	protected IServerQueryService queryService;
	protected Object[] queryParameters;

	IRepositoryItemService repoItemService;

	/**
	 * Runs on a daemon thread. It renders the query results into one CachedContent per page and
	 * publishes each completed page by incrementing pagesAvailable[0] under its lock.
	 */
	private class PageBuilder implements Runnable {

		int pageSize = 0;


		String uuid = null;
		int page = 0;
		boolean stopped = false;

		PageBuilder(int pageSize, String uuid) {
			this.pageSize = pageSize;
			this.uuid = uuid;
		}

		public boolean isStopped() {
			return stopped;
		}

		public void run() {
			// Ceiling division, e.g. length 60 and page size 25 give 59/25+1 = 3 pages. Length 0
			// gives 1.
			int pageCount = (length - 1) / pageSize + 1;
			cachedContents = new CachedContent[pageCount];
			int i = 0;
			BufferedOutputStream out = null;
			FeedWriter feedWriter = null;

			try {
				ItemResultWrapper queryItems = new ItemResultWrapper(queryService
						.queryItems(itemQuery, queryParameters));
				int j = 0;
				// The buffer is reused for each batch; the loop follows the length of the array
				// nextHandles returns.
				IItemHandle[] handles = new IItemHandle[pageSize];

				while (queryItems.hasNext() && !stopped) {
					handles = queryItems.nextHandles(handles);
					for (int handleNo = 0; handleNo < handles.length; handleNo++) {
						// i counts items on the current page, and a new page's content and writer
						// start when it is 0. j is the row number within the page.
						if (i == 0) {
							j = 0;
							cachedContents[page] = cachedContentService
									.createCachedContent(-1);
							out = new BufferedOutputStream(
									cachedContents[page].getOutputStream());
							feedWriter = new FeedWriter(out, repoItemService,
									publicRepoURL, null, uuid);
						}
						feedWriter.render(handles[handleNo], j);
						j++;
						i++;
						// A page is closed before it is counted, so readers never see a partly
						// written page.
						if (i == pageSize) {
							out.close();
							out = null;
							feedWriter = null;
							page++;
							synchronized (pagesAvailable) {
								pagesAvailable[0]++;
								// Wakes fetchPage callers waiting for this page.
								pagesAvailable.notifyAll();
							}
							i = 0;
						}
					}
					if (out != null) {
						out.close();
					}
				}
				queryItems.close();
			} catch (Exception e) {
				// fixme - capture this somehow so the exception gets to the user
				// For now print it out
				e.printStackTrace();
			} finally {
				// Set in finally so waiting readers stop waiting even when the query fails.
				stopped = true;
			}
		}

		public void stop() {
			stopped = true;
		}
	}
	
	/**
	 * Index of the highest completed page, -1 before the first. The array serves as both a mutable
	 * counter and the lock.
	 */
	protected final int[] pagesAvailable = { -1 };
	private PageBuilder pageBuilder;
	private Thread builderThread;
	String publicRepoURL;

	public MigrationQueryResults(IItemQuery itemQuery, int length, int pageSize, String publicRepoURL, String uuid, Object[] queryParameters,
			ICachedContentService cachedContentService, IServerQueryService serverQueryService,
			IRepositoryItemService repoItemService) {
		super(pageSize, null);
		this.cachedContentService = cachedContentService;
		this.itemQuery = itemQuery;
		this.queryParameters = queryParameters == null ? IServerQueryService.EMPTY_PARAMETERS : queryParameters;
		this.queryService = serverQueryService;
		this.length = length;
		this.repoItemService = repoItemService;
		this.publicRepoURL = publicRepoURL;
		pageBuilder = new PageBuilder(pageSize, uuid);
		builderThread = new Thread(pageBuilder);
		// Daemon, so an unfinished builder does not keep the JVM alive.
		builderThread.setDaemon(true);
		builderThread.start();
	}

	@Override
	public void close() {
		super.close();

		// Stops and interrupts the builder, then expires every cached page.
		if (pageBuilder != null) {
			pageBuilder.stop();
		}

		if (builderThread != null) {
			builderThread.interrupt();
		}

		if (cachedContents != null) {
			for (int i = 0; i < cachedContents.length; i++)
				if (cachedContents[i] != null)
					cachedContents[i].expired();
			cachedContents = null;
		}
	}

	@Override
	public MigrationQueryPage fetchPage(int pageNo) throws TeamRepositoryException {
		int psize = getPageSize();
		// locking on pagesAvailable so i can obtain the values of pagesAvailable
		synchronized (pagesAvailable) {
			try {
				// wait until the page builder thread finished creating this page
				while (pagesAvailable[0] < pageNo && !pageBuilder.isStopped())
					pagesAvailable.wait(100);
			} catch (InterruptedException e) {
				// An interrupted wait surfaces as a TeamRepositoryException.
				throw new TeamRepositoryException(e);
			}
			// but the page builder could have stopped before that page was created.
			// if that is the case we should return something useful
			return new MigrationQueryPage(cachedContents[pageNo], pageNo * psize, psize, length);
		}
	}

	public String getProviderName() {
		return getClass().getSimpleName();
	}

	public Iterator<?> iterator() {
		throw new RuntimeException("Unsupported operation, please use fetchPage()"); //$NON-NLS-1$
	}

	public int length() {
		return length;
	}
}
