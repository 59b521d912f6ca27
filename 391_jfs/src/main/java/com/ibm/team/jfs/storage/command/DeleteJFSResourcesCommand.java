/*
 * Deletes JFS resources from the repository database as a local command, selected by a context
 * URL, an application storage area URL, a consumer key, or a mix of these. execute() starts the
 * service registry, checks the database, logs in, and requires JazzAdmins permission and matching
 * components. It then resolves each parameter ("*" counts as absent) and optionally prompts for
 * confirmation. A resource predicate from getFilterPredicate is counted with getItemsCount and
 * handed to deleteResourcesIn, which deletes in transactional batches while reportProgress prints
 * estimates. Without the force flag only archived resources match, and the shared counters
 * deletedItemsCount and deletedArchivedCount feed both progress and the final summary.
 */
package com.ibm.team.jfs.storage.command;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.query.BaseApplicationStorageAreaQueryModel;
import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.List;

public class DeleteJFSResourcesCommand extends LocalRepositoryCommand {

	enum deleteKind {CONTEXT, STORAGEAREA}
	long average = 0L;
	/**
	 * Running total of handles processed by deleteResourcesIn across every batch. It is counted
	 * before the delete, even when the item fetch returns null, and drives the progress percentage
	 * and the summary.
	 */
	long deletedItemsCount = 0L;
	/**
	 * Part of deletedItemsCount whose fetched resource was archived; logDeletionSummary compares
	 * the two counters to decide whether a reindex hint is needed.
	 */
	long deletedArchivedCount = 0L;
	/**
	 * Minimum milliseconds between two progress lines printed from inside one delete batch.
	 */
	private static final int reportDelay = 2000;

	/**
	 * Maximum handles returned by one query pass, and so the most items deleted in one
	 * transaction.
	 */
	private static final int queriesResultLimit = 1000;

	/**
	 * Exit codes returned by execute(); 0 means the deletion ran, and each of these names the
	 * check that stopped it.
	 */
	public static final int RC_DATABASE_DOES_NOT_EXIST = 1;
	public static final int RC_FAILED_TO_LOGIN = 2;
	public static final int RC_COMPONENT_VERSION_MISMATCH = 3;
	public static final int RC_CONTEXT_OR_STORAGEAREA_REQUIRED = 4;
	public static final int RC_CONTEXT_NOT_EXIST = 5;
	public static final int RC_MUST_BE_ADMIN = 6;
	public static final int RC_FAILED_TO_DELETE = 7;
	public static final int RC_INVALID_STORAGE_AREA = 8;
	public static final int RC_STORAGE_AREA_REQUIRED_FOR_PUBLIC_CONTEXT = 9;
	public static final int RC_INVALID_CONSUMERKEY = 10;
	public static final int RC_STORAGE_NOT_IN_COMSUMER_KEY = 11;


	/**
	 * Parameter names read by execute(). For the three URL and key parameters the value "*" means
	 * not given; force is a unary flag that widens deletion to non-archived resources.
	 */
	public static final String CONTEXT_ARGUMENT = "contextURL"; //$NON-NLS-1$
	public static final String STORAGE_AREA_ARGUMENT = "storageAreaURL"; //$NON-NLS-1$
	public static final String CONSUMERKEY_ARGUMENT = "consumerKey"; //$NON-NLS-1$
	public static final String FORCE_ARGUMENT = "force"; //$NON-NLS-1$

	/**
	 * Counts contributors whose item id equals the given UUID through a data query with one UUID
	 * argument. The result is true only when exactly one row matches, so zero gives false.
	 */
	private boolean contributorExists(UUID itemId) throws TeamRepositoryException {

		BaseContributorQueryModel.ContributorQueryModel contibutor = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IDataQuery idq = IDataQuery.FACTORY.newInstance(contibutor);
		idq.filter(contibutor.itemId()._eq(idq.newUUIDArg()));
		idq.select(idq.count());
		IServerQueryService sqs = (IServerQueryService) getService(IServerQueryService.class);
		int count = Queries.count(sqs, idq, new Object[] { itemId });
		if (count == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs the same query again and again, capped at queriesResultLimit and ordered by URI
	 * descending; each pass deletes its results in one transaction, and the loop ends once a pass
	 * deletes nothing. It relies on deleted resources no longer matching, so each new pass picks
	 * up the next batch. totalNumber is only the expected total used for progress estimates, and
	 * the method returns 0.
	 */
	private int deleteResourcesIn(IPredicate filterPredicate, long totalNumber) throws TeamRepositoryException
	{
		BaseResourceQueryModel.ResourceQueryModel resourcQueryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(resourcQueryModel);
		itemQuery.filter(filterPredicate);
		itemQuery.orderByDsc(resourcQueryModel.uri());

		IServerQueryService service = (IServerQueryService) this.getService(IServerQueryService.class);
		itemQuery.setResultLimit(queriesResultLimit);

		Integer count = null;
		final IRepositoryItemService repoItemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
		final IResourceServiceInternal internalResource = (IResourceServiceInternal) this.getService(IResourceServiceInternal.class);
		// Start time of the whole deletion, captured once so reportProgress gets elapsed time
		// across all batches and not just the current one.
		long enlapsedTime = System.currentTimeMillis();

		do {
			IItemQueryResult result = service.queryItems(itemQuery, IQueryService.EMPTY_PARAMETERS);
			try {
				// The anonymous runnable can only capture an effectively final local, hence this
				// copy of result.
				final IItemQueryResult receivedResult = result;
				ITransactionRunnable<Integer> tempRunnable = new ITransactionRunnable<Integer>() {
					public Integer run() throws TeamRepositoryException {
						int count = 0;
						long lastReportTime = System.currentTimeMillis(); 
						while (receivedResult.hasNext()) {
							IItemHandle handle = receivedResult.nextHandle();
							deletedItemsCount++;

							// Fetched only to learn whether the resource was archived for the
							// summary; a null fetch still reaches the delete below.
							IResource resource =  (IResource)repoItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
							if (resource != null) {
								if (resource.isArchived()) deletedArchivedCount++;
							}

							internalResource.forcedDeleteHandle(handle);
							count++;

							long currentTime = System.currentTimeMillis();
							// Throttles output to at most one progress line per reportDelay
							// milliseconds; lastReportTime starts fresh in each batch.
							if (System.currentTimeMillis() - lastReportTime > reportDelay) {
								lastReportTime = currentTime;
								reportProgress(totalNumber, System.currentTimeMillis() - enlapsedTime);
							}
						}
						return count;
					}
				};
				ITransactionService tservice = (ITransactionService) this.getService(ITransactionService.class);
				// The count returned from the transaction decides whether another pass runs; a
				// null or zero count ends the loop. For example, 2,500 matches give passes of
				// 1000, 1000 and 500, then a final empty pass.
				count = tservice.runInTransaction(false, tempRunnable);
			} finally {
				// Closes the query result whether the transaction succeeds or throws, before the
				// next pass starts or before the exception propagates.
				result.close();
			}
		} while (count != null && count > 0);

		return 0;
	}

	/**
	 * Deletes resources of storage areas whose auth key equals the consumer key, optionally
	 * narrowed to a context. With a given storage area, that area's key must match or
	 * RC_STORAGE_NOT_IN_COMSUMER_KEY is returned. Otherwise every matching area contributes a
	 * predicate, all of them OR-ed, and RC_INVALID_CONSUMERKEY is returned when no area matches.
	 * Returns 0 after deleting.
	 */
	private int deleteResourcesInApplication(UUID contextId, String authKey, IApplicationStorageArea basicStorageArea, boolean annihilate) throws TeamRepositoryException
	{
		boolean validConsumerKey = false;
		IPredicate filterPredicate = null;
		IItemQuery itemQuery = null;
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		BaseApplicationStorageAreaQueryModel.ApplicationStorageAreaQueryModel resourcQueryModel = BaseApplicationStorageAreaQueryModel.ApplicationStorageAreaQueryModel.ROOT;
		itemQuery = IItemQuery.FACTORY.newInstance(resourcQueryModel);

		// An explicit storage area skips the area query: only that area is deleted, and only when
		// its auth key is an exact match.
		if (basicStorageArea != null) {
			String aKey = basicStorageArea.getAuthKey();
			if (aKey != null && aKey.equals(authKey)) {
				filterPredicate = getFilterPredicate(contextId, basicStorageArea, annihilate);
				deleteResourcesIn(filterPredicate, this.getItemsCount(filterPredicate));
				return 0;
			} else {
				logStorageNotInComsumerKey(authKey, basicStorageArea.getUri());
				return RC_STORAGE_NOT_IN_COMSUMER_KEY;
			}
		}

		// The database LIKE filter only narrows candidates; the exact equals check on each fetched
		// area below decides which ones count.
		itemQuery.filter(resourcQueryModel.authKey()._like(authKey));
		IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
		ItemResultWrapper result = new ItemResultWrapper(queryService.queryItems(itemQuery, IQueryService.EMPTY_PARAMETERS));
		try {
			// Reusable buffer of 100 slots; nextHandles fills it with the next batch of handles,
			// which are then fetched together.
			IItemHandle[] handles = new IItemHandle[100];
			while (result.hasNext()) {
				handles = result.nextHandles(handles);
				IItem[] items = repositoryItemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
				int i = 0;
				for (i = 0; i < items.length; i++) {
					// Null entries in the fetched array are skipped; each area is fetched again by
					// handle to read its auth key.
					IApplicationStorageAreaHandle aSAreaH = (IApplicationStorageAreaHandle)items[i];
					if (aSAreaH != null) {
						IApplicationStorageArea aSArea = (IApplicationStorageArea)repositoryItemService.fetchItem(aSAreaH, IRepositoryItemService.COMPLETE);
						String aKey = aSArea.getAuthKey();
						if (aKey != null && aKey.equals(authKey)) {
							validConsumerKey = true;
							// The first matching area starts the predicate and each later one is
							// OR-ed in, so a resource in any matched area is deleted.
							if (filterPredicate == null) {
								filterPredicate = getFilterPredicate(contextId, aSArea, annihilate);
							} else {
								filterPredicate = filterPredicate._or(getFilterPredicate(contextId, aSArea, annihilate));
							}
						}
					}
				}
			}
		} finally {
			// Closes the area query result before any deletion begins.
			result.close();
		}
		if (!validConsumerKey) {
			this.logConsumerKeyNotFound(authKey);
			return RC_INVALID_CONSUMERKEY;
		}
		// One deleteResourcesIn call with the combined predicate, so progress and counts cover all
		// matched areas together.
		deleteResourcesIn(filterPredicate, this.getItemsCount(filterPredicate));
		return 0;
	}

	/**
	 * Runs the command end to end in a fixed order: registry start and database check before
	 * login, then permission and component checks before any parameter is read. Returns 0 on
	 * success or one of the RC_ codes, and the finally block logs out only when login succeeded.
	 */
	@Override
	protected int execute() throws Exception {
		boolean loginSuccessful = false;
		try {
			setDoNotStartServerOnVersionMismatchError();
			TeamServiceRegistry.INSTANCE.start();

			if (!databaseExists()){
				logDatabaseDoesNotExistMessage();
				return RC_DATABASE_DOES_NOT_EXIST;
			}
			
			loginSuccessful = login();
			if (!loginSuccessful) return RC_FAILED_TO_LOGIN;

			try {
				IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
				// A caller outside JazzAdmins gets RC_MUST_BE_ADMIN before anything is read or
				// deleted.
				permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
			} catch (PermissionDeniedException e) {
				logMustBeAdminMessage();
				return RC_MUST_BE_ADMIN;
			}

			if (!validateInstalledComponents()) return RC_COMPONENT_VERSION_MISMATCH;

			//get some parameters value
			String contextURL = getParameter(CONTEXT_ARGUMENT).equals("*") ? null : getParameter(CONTEXT_ARGUMENT);//$NON-NLS-1$
			// Each of the three parameters set to "*" becomes null, meaning not given. For
			// example, contextURL "*" with consumerKey "abc" deletes by consumer key across all
			// contexts.
			String storageAreaURI = getParameter(STORAGE_AREA_ARGUMENT).equals("*") ? null : getParameter(STORAGE_AREA_ARGUMENT);//$NON-NLS-1$
			String consumerKey = getParameter(CONSUMERKEY_ARGUMENT).equals("*") ? null : getParameter(CONSUMERKEY_ARGUMENT);//$NON-NLS-1$

			// contextId stays null when no context was given, which leaves the context condition
			// out of the filter predicate.
			UUID contextId = null;
			if (contextURL != null) {
				// The literal _PUBLIC_CONTEXT maps to IContext.PUBLIC; any other URL is resolved
				// by getContextId, and one that cannot be resolved ends with RC_CONTEXT_NOT_EXIST.
				if ("_PUBLIC_CONTEXT".equals(contextURL)) contextId = IContext.PUBLIC; //$NON-NLS-1$
				else contextId = getContextId(contextURL);
				if (contextId == null) {
					logContextMissing(contextURL);
					return RC_CONTEXT_NOT_EXIST;
				}
			}


			if (contextURL == null && storageAreaURI == null && consumerKey == null) {
				logContextOrStorageRequired();//At least one of the three parameters must be specified
				return RC_CONTEXT_OR_STORAGEAREA_REQUIRED;
			}

			// The public context alone is refused; a storage area or a consumer key must narrow
			// it.
			if ("_PUBLIC_CONTEXT".equals(contextURL) && storageAreaURI == null && consumerKey == null) { //$NON-NLS-1$
				logStorageAreaOrConsumerKeyRequired();
				return RC_STORAGE_AREA_REQUIRED_FOR_PUBLIC_CONTEXT;
			}

			// Null is returned both when no URI was given and when the URI is invalid, so the
			// second condition tells the two apart; validateStorageArea has already logged the
			// reason.
			IApplicationStorageArea aSArea = validateStorageArea(storageAreaURI);
			if (storageAreaURI != null && aSArea == null) {
				return RC_INVALID_STORAGE_AREA;//The storage area  is invalid
			}

			// When force is set the filter drops the archived-only condition, so non-archived
			// resources are deleted too.
			boolean annihilate = isUnaryParameterSpecified(FORCE_ARGUMENT);
			boolean promptRequired = isPromptRequired();

			// The answer must match the localized single-character positive response; anything
			// else ends with RC_FAILED_TO_DELETE and nothing is deleted.
			if (promptRequired) {
				//Are you sure you want to delete all JFS resources archived or not ...
				String positiveUserResponseChar = Messages.getServerString("deleteJFSResources.positiveSingleCharResponse"); //$NON-NLS-1$
				String aboutToDeleteMessage = getAboutDeleteMessage(contextURL, storageAreaURI, consumerKey, positiveUserResponseChar, annihilate);
				boolean deleted = prompt(aboutToDeleteMessage, positiveUserResponseChar);
				if (!deleted) {
					logWillNotDeleteMessage(contextURL, storageAreaURI, consumerKey);
					return RC_FAILED_TO_DELETE;
				}
			}

			logDeleting(contextURL, storageAreaURI, consumerKey, annihilate);

			int result = -1;
			// A consumer key takes the by-key path, which also checks aSArea against that key;
			// otherwise context and storage area go straight into one predicate.
			if (consumerKey != null) {
				result = deleteResourcesInApplication(contextId, consumerKey, aSArea, annihilate);
			} else {
				IPredicate filterPredicate = getFilterPredicate(contextId, aSArea, annihilate);
				result = deleteResourcesIn(filterPredicate, getItemsCount(filterPredicate));
			}

			// The summary and its reindex hint are logged only after a successful run.
			if (result == 0) logDeletionSummary(annihilate);

			return result;
		}
		finally {
			if (loginSuccessful) logout();
		}
	}

	/**
	 * Builds the confirmation question, with branches tried in this order: key plus context,
	 * context plus storage area, storage area, key, and otherwise context. A key plus a storage
	 * area without a context therefore uses the storage-area text. Force picks the Forced
	 * variants, and the response character is always the last bound argument.
	 */
	private String getAboutDeleteMessage(String contextURL, String storageAreaURI, String consumerKey, String positiveUserResponseChar, boolean annihilate) {
		String messageStr = null;
		String about = null;
		if (annihilate) {
			if (consumerKey != null && contextURL != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesConsumerKeyAndContextForced"); //$NON-NLS-1$
				about = NLS.bind(messageStr, consumerKey, contextURL, positiveUserResponseChar);
			} else if (contextURL != null && storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesStorageAreaAndContextForced"); //$NON-NLS-1$
				about = NLS.bind(messageStr, storageAreaURI, contextURL, positiveUserResponseChar);
			} else if (storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesStorageAreaForced"); //$NON-NLS-1$
				about = NLS.bind(messageStr, storageAreaURI, positiveUserResponseChar);
			} else if (consumerKey != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesConsumerKeyForced"); //$NON-NLS-1$
				about = NLS.bind(messageStr, consumerKey, positiveUserResponseChar);
			} else {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesContextForced"); //$NON-NLS-1$
				about = NLS.bind(messageStr, contextURL, positiveUserResponseChar);
			}
		} else {
			if (consumerKey != null && contextURL != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesConsumerKeyAndContext"); //$NON-NLS-1$
				about = NLS.bind(messageStr, consumerKey, contextURL, positiveUserResponseChar);
			} else if (contextURL != null && storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesStorageAreaAndContext"); //$NON-NLS-1$
				about = NLS.bind(messageStr, storageAreaURI, contextURL, positiveUserResponseChar);
			} else if (storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesStorageArea"); //$NON-NLS-1$
				about = NLS.bind(messageStr, storageAreaURI, positiveUserResponseChar);
			} else if (consumerKey != null) {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesConsumerKey"); //$NON-NLS-1$
				about = NLS.bind(messageStr, consumerKey, positiveUserResponseChar);
			} else {
				messageStr = Messages.getServerString("deleteJFSResources.warn.aboutToDeleteAllResourcesContext"); //$NON-NLS-1$
				about = NLS.bind(messageStr, contextURL, positiveUserResponseChar);
			}
		}
		return about;
	}

	/**
	 * Resolves a context URL to a UUID. A URL containing /process/ is resolved by the context
	 * manager from that segment on. A URL containing /users/ is tried through getUserId, then the
	 * text after /users/ is tried as a contributor UUID that must exist. Anything else, or any
	 * exception on the users path, gives null.
	 */
	private UUID getContextId(String contextURL) throws TeamRepositoryException {
		IInternalContextManagerService contextManger = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
		int processIndex = contextURL.indexOf("/process/"); //$NON-NLS-1$
		UUID contextId = null;
		if (processIndex < 0)
		{
			int userIndex = contextURL.indexOf("/users/"); //$NON-NLS-1$
			if (userIndex < 0)
			{
				return null;
			} else {
				try {
					UUID userId = getUserId(contextURL.substring(userIndex));
					if (userId != null) return userId;
					// 7 is the length of "/users/", so only the text after it is parsed.
					userId = UUID.valueOf(contextURL.substring(userIndex + 7));//otherwise treat the rest after /users/ as a contributor UUID
					if (!this.contributorExists(userId)) return null;
					return userId;
				} catch (Exception e) {
					return null;
				}
			}
		}
		String path = contextURL.substring(processIndex);
		contextId = contextManger.getContextIDFor(path);
		if (contextId == null) return null;
		return contextId;
	}

	/**
	 * With force the summary reports total and archived counts; without it only the archived
	 * count, since only archived resources matched the filter.
	 */
	private String getDeletionSunmmayMessage(boolean annihilate) {
		String messageStr = null;
		String summayMessage = null;
		if (annihilate) {
			messageStr = Messages.getServerString("deleteJFSResources.log.TotalDeletedResources"); //$NON-NLS-1$
			summayMessage = NLS.bind(messageStr, new Long(deletedItemsCount), new Long(deletedArchivedCount));
		} else {
			messageStr = Messages.getServerString("deleteJFSResources.log.TotalDeletedArchivedResources"); //$NON-NLS-1$
			summayMessage = NLS.bind(messageStr, new Long(deletedArchivedCount));
		}
		return summayMessage;
	}

	/**
	 * ANDs together up to three conditions: resource context equal to contextId, resource URI
	 * under the storage area, and, without force, archived equal to true. Every caller passes a
	 * context or an area. For example, area URI ".../storage/app/" becomes LIKE
	 * ".../storage/app%".
	 */
	private IPredicate getFilterPredicate(UUID contextId, IApplicationStorageArea aSArea, boolean annihilate) {
		BaseResourceQueryModel.ResourceQueryModel resourcQueryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
		IPredicate filterPredicate = null;
		if (contextId != null) filterPredicate = resourcQueryModel.contextId()._eq(contextId);

		String urlPredicate;
		if (aSArea != null) {
			// The trailing slash is trimmed before appending %, so the area root itself and
			// everything beneath it match.
			urlPredicate = UriUtil.trimTrailingSlash(aSArea.getUri())  + '%';
			if (filterPredicate != null) {
				filterPredicate = filterPredicate._and(resourcQueryModel.uri()._like(urlPredicate));
			} else {
				filterPredicate = resourcQueryModel.uri()._like(urlPredicate);
			}
		}

		if (!annihilate) {
			filterPredicate = filterPredicate._and(resourcQueryModel.archived()._eq(Boolean.TRUE));
		}
		return filterPredicate;
	}

	/**
	 * Counts matching resources with a data count query. It runs once before deletion and serves
	 * only as the total for progress estimates.
	 */
	private long getItemsCount(IPredicate filterPredicate) throws TeamRepositoryException
	{
		IServerQueryService queryService = (IServerQueryService)getService(IServerQueryService.class);
		BaseResourceQueryModel.ResourceQueryModel resourecQueryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(resourecQueryModel);
		query.filter(filterPredicate);
		query.select(query.count());
		long count = Queries.count(queryService, query, IQueryService.EMPTY_PARAMETERS);
		return count;
	}

	/**
	 * Resolves "/users/..." text to a UUID, first as a context path through the context manager.
	 * If that fails, it URL-decodes the part after "/users/" and looks up the contributor with
	 * that user id. Returns null when both fail.
	 */
	private UUID getUserId(String userContextURI) throws TeamRepositoryException
	{
		IInternalContextManagerService contextManger = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
		UUID contextId = null;
		contextId = contextManger.getContextIDFor(userContextURI);
		if (contextId == null && userContextURI.startsWith("/users/")) { //$NON-NLS-1$
			// "users/".length() + 1 also skips the leading slash, so "/users/j%20doe" yields "j
			// doe".
			String userIdName = UriUtil.decode(userContextURI.substring("users/".length() + 1)); //$NON-NLS-1$
			IContributorService contributorService = (IContributorService) getService(IContributorService.class);
			IContributorHandle resolvedHandle = contributorService.fetchContributorByUserId(userIdName);
			if (resolvedHandle != null) {
				contextId = resolvedHandle.getItemId();
			}
		}
		return contextId;
	}

	private void logConsumerKeyNotFound(String consumerKey) {
		String messageStr = Messages.getServerString("deleteJFSResources.log.ConsumerKeyNotExist"); //$NON-NLS-1$
		String message = NLS.bind(messageStr, consumerKey);
		this.logInfo(message);
	}

	private void logContextMissing(String contextURL) {
		String messageStr = Messages.getServerString("deleteJFSResources.log.ContextNotExist"); //$NON-NLS-1$
		String message = NLS.bind(messageStr, contextURL);
		this.logInfo(message);
	}

	private void logContextOrStorageRequired() {
		String message = Messages.getServerString("deleteJFSResources.log.parameterURLRequired"); //$NON-NLS-1$
		this.logError(message);
	}

	private void logDeleting(String contextURL, String storageAreaURI, String consumerKey, boolean annihilate) {
		String messageStr = null;
		String delMessage = null;
		if (annihilate) {
			if (consumerKey != null && contextURL != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingResourcesForConsumerKeyAndContext"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, consumerKey, contextURL);
			} else if (contextURL != null && storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingResourcesForStorageAreaAndContext"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, storageAreaURI, contextURL);
			} else if (storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingResourcesForStorageArea"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, storageAreaURI);
			} else if (consumerKey != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingResourcesForConsumerKey"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, consumerKey);
			} else {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingAllResourcesForContext"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, contextURL);
			}
		} else {
			if (consumerKey != null && contextURL != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingArchivedResourcesForConsumerKeyAndContext"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, consumerKey, contextURL);
			} else if (contextURL != null && storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingArchivedResourcesForStorageAreaAndContext"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, storageAreaURI, contextURL);
			} else if (storageAreaURI != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingArchivedResourcesForStorageArea"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, storageAreaURI);
			} else if (consumerKey != null) {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingArchivedResourcesForConsumerKey"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, consumerKey);
			} else {
				messageStr = Messages.getServerString("deleteJFSResources.log.DeletingArchivedResourcesForContext"); //$NON-NLS-1$
				delMessage = NLS.bind(messageStr, contextURL);
			}
		}
		this.logInfo(delMessage);
	}

	/**
	 * The newline separates the summary from the last progress line. If deletedItemsCount exceeds
	 * deletedArchivedCount, non-archived resources were deleted, and the reindex message is bound
	 * to the context root.
	 */
	private void logDeletionSummary(boolean annihilate) {
		printProgress("\n"); //$NON-NLS-1$
		this.logInfo(getDeletionSunmmayMessage(annihilate));
		if (deletedItemsCount > deletedArchivedCount) {
			String reindexMsg = NLS.bind(Messages.getServerString("deleteJFSResources.log.ReindexNeeded"), this.getContextRoot()); //$NON-NLS-1$
			this.logInfo(reindexMsg);
		}
	}

	private void logMustBeAdminMessage() {
		String messageStr = null;
		String message = null;
		messageStr = Messages.getServerString("deleteJFSResources.log.MustBeAdmin"); //$NON-NLS-1$
		message = messageStr;
		this.logError(message);
	}

	private void logNotStorageArea(String storageAreaURI) {
		String messageStr = Messages.getServerString("deleteJFSResources.log.NotStorageArea"); //$NON-NLS-1$
		String message = NLS.bind(messageStr, storageAreaURI);
		this.logInfo(message);
	}

	private void logStorageAreaMissing(String storageAreaURI) {
		String messageStr = Messages.getServerString("deleteJFSResources.log.StorageAreaNotExist"); //$NON-NLS-1$
		String message = NLS.bind(messageStr, storageAreaURI);
		this.logInfo(message);
	}

	private void logStorageAreaOrConsumerKeyRequired() {
		String message = Messages.getServerString("deleteJFSResources.log.StorageAreaURLOrConsumerKeyRequired"); //$NON-NLS-1$
		this.logError(message);
	}

	/**
	 * The message binds the storage area first and the key second, the reverse of this method's
	 * parameter order.
	 */
	private void logStorageNotInComsumerKey(String consumerKey, String StorageAreaURI) {
		String messageStr = Messages.getServerString("deleteJFSResources.log.StorageNotInConsumerKey"); //$NON-NLS-1$
		String message = NLS.bind(messageStr, StorageAreaURI, consumerKey);
		this.logInfo(message);
	}

	/**
	 * Branch order differs from getAboutDeleteMessage: context alone is checked before consumer
	 * key, and the storage-area text is used when neither a context nor a key was given.
	 */
	private void logWillNotDeleteMessage(String contextURL, String storageAreaURI, String consumerKey) {
		String messageStr = null;
		String message = null;
		if (consumerKey != null && contextURL != null) {
			messageStr = Messages.getServerString("deleteJFSResources.log.WillNotDeleteForConsumerKeyAndContext"); //$NON-NLS-1$
			message = NLS.bind(messageStr, consumerKey, contextURL);
		} else if (contextURL != null && storageAreaURI != null) {
			messageStr = Messages.getServerString("deleteJFSResources.log.WillNotDeleteForStorageAreaAndContext"); //$NON-NLS-1$
			message = NLS.bind(messageStr, storageAreaURI, contextURL);
		} else if (contextURL != null) {
			messageStr = Messages.getServerString("deleteJFSResources.log.WillNotDeleteForContext"); //$NON-NLS-1$
			message = NLS.bind(messageStr, contextURL);
		} else if (consumerKey != null) {
			messageStr = Messages.getServerString("deleteJFSResources.log.WillNotDeleteForConsumerKey"); //$NON-NLS-1$
			message = NLS.bind(messageStr, consumerKey);
		} else {
			messageStr = Messages.getServerString("deleteJFSResources.log.WillNotDeleteForStorageArea"); //$NON-NLS-1$
			message = NLS.bind(messageStr, storageAreaURI);
		}
		this.logInfo(message);
	}
	
	/**
	 * Prints percent done and estimated remaining time. Percent is deletedItemsCount over
	 * totalNumber; a non-positive value returns early, which also keeps deletedItemsCount from
	 * being zero in the division below. Remaining time is average milliseconds per item (integer
	 * division) times items left.
	 */
	void reportProgress(long totalNumber, long enlapsedTime) {
		String msg = ""; //$NON-NLS-1$
		float percent;
		percent = ((float)deletedItemsCount / (float)totalNumber) *100;
		if (percent <= 0) return;
		
		long estimatedRemainingTime = (enlapsedTime / deletedItemsCount) * (totalNumber - deletedItemsCount);
		// Worked case: total 10,000, deleted 2,500, elapsed 50,000 ms. Percent is 25.00, and
		// 50,000/2,500 = 20 ms times 7,500 = 150,000 ms, which is 150 s, so 2 min 30 s and the
		// minutes message.
		long sec = estimatedRemainingTime/1000L, min, day, hour;

		min = sec / 60L;
		sec = sec % 60L;
		hour = min / 60L;
		min = min % 60L;
		day = hour / 24;
		hour = hour % 24;

		DecimalFormat format = new DecimalFormat();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		// The largest nonzero unit picks the message, which lists that unit and every smaller one;
		// percent is always shown with exactly two decimals.
		if (day > 0) {
			msg = Messages.getServerString("deleteJFSResources.ReindexingRemainingTimeDaysAccuracy"); //$NON-NLS-1$
			msg = NLS.bind(msg, format.format(percent), Long.toString(day), Long.toString(hour), Long.toString(min), Long.toString(sec));
		} else if (hour > 0) {
			msg = Messages.getServerString("deleteJFSResources.ReindexingRemainingTimeHoursAccuracy"); //$NON-NLS-1$
			msg = NLS.bind(msg, format.format(percent), Long.toString(hour), Long.toString(min), Long.toString(sec));
		} else if (min > 0) {
			msg = Messages.getServerString("deleteJFSResources.ReindexingRemainingTimeMinsAccuracy"); //$NON-NLS-1$
			msg = NLS.bind(msg, format.format(percent), Long.toString(min), Long.toString(sec));
		} else {
			msg = Messages.getServerString("deleteJFSResources.ReindexingRemainingTimeSecsAccuracy"); //$NON-NLS-1$
			msg = NLS.bind(msg, format.format(percent), Long.toString(sec));
		}

		printProgress(msg);
	}

	/**
	 * Looks up a storage area from a URL. The text from "storage/" on, with any trailing slash
	 * trimmed, is matched by a URI query, so ".../jts/storage/myArea/" queries "storage/myArea".
	 * The URL is valid only when exactly one item matches and it is a storage area handle. Each
	 * failure logs its reason and returns null.
	 */
	private IApplicationStorageArea validateStorageArea(String storageAreaURI) throws TeamRepositoryException
	{
		if (storageAreaURI == null) return null;
		int index = storageAreaURI.indexOf("storage/");
		if (index == -1) {
			this.logNotStorageArea(storageAreaURI);
			return null;
		}
		String uri = UriUtil.trimTrailingSlash(storageAreaURI.substring(index));
		IItemQuery query = Queries.getURIQuery();
		IServerQueryService sq = (IServerQueryService)this.getService(IServerQueryService.class);
		IItemQueryResult result = sq.queryItems(query, new Object[]{uri});
		List resultList = result.toList();
		if (resultList.size() == 0) {
			this.logStorageAreaMissing(storageAreaURI);
			return null;
		} else if (resultList.size() > 1 || !(resultList.get(0) instanceof IApplicationStorageAreaHandle)) {
			this.logNotStorageArea(storageAreaURI);
			return null;
		}
		IApplicationStorageAreaHandle id = (IApplicationStorageAreaHandle)resultList.get(0);
		if (id != null) {
			IApplicationStorageArea storageArea = (IApplicationStorageArea)
			((IRepositoryItemService)this.getService(IRepositoryItemService.class)).fetchItem(id, IRepositoryItemService.COMPLETE);
			return storageArea;
		}
		return null;
	}
	
	public String getContextRoot() {
		String contextRoot = null;
		try {
			contextRoot = (new URI(getPublicRepositoryURL())).getPath();
		} catch (URISyntaxException ignore) {
			contextRoot = "/"; //$NON-NLS-1$
		}
		
		int l = contextRoot.length();
		if (l < 3) {
			IProvisionService service = (IProvisionService)getService(IProvisionService.class);
			String altContextRoot = service.getContextConfigurationUrl();
			// l is reassigned to the alternative's length so the slash stripping below indexes the
			// string actually used.
			if (altContextRoot != null && (l = altContextRoot.length()) > 0) {
				contextRoot = altContextRoot;
			}
		}
		if ((contextRoot.charAt(0) == '/') && (contextRoot.charAt(l-1) == '/')) {
			contextRoot = contextRoot.substring(1, l-1);
		}
		return contextRoot;
	}
	
	public String getPublicRepositoryURL() {
		String publicRepositoryURL = null;

		try {
			IServerDescriptionService svcSD = (IServerDescriptionService) getService(IServerDescriptionService.class);
			publicRepositoryURL = svcSD.getPublicUriRoot();
		} catch (IllegalArgumentException e) {
			try {
				IBaseServerDescriptionService svcBSD = (IBaseServerDescriptionService) getService(IBaseServerDescriptionService.class);
				publicRepositoryURL = svcBSD.getPublicUriRoot();
			} catch (IllegalArgumentException ignore) {
			}
		}
		
		if (publicRepositoryURL == null) {
			publicRepositoryURL = TeamServiceContext.getCurrent().getRepositoryURL();
		}
		if (publicRepositoryURL != null && publicRepositoryURL.charAt(publicRepositoryURL.length() - 1) != '/') {
			publicRepositoryURL += '/';
		}
		return publicRepositoryURL;
	}
}
