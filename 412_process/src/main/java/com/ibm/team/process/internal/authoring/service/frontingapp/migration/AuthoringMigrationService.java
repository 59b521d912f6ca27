/*
 * Moves process-authoring resources from this application's storage areas onto the JTS storage
 * service, then deletes them from the application. The public entry point checks admin permission
 * and confirms that the JTS answers. It then takes a lock by adding a status element to the
 * practice-library resource and copies each storage area in a fixed order, in batches. Text-like
 * resources have their links rewritten and go in one multipart bulk POST per batch; binary content
 * goes one resource at a time. The shared flags and the MigrationResult that build up during the
 * run tell the finally block which status reports and lock releases to perform.
 */
package com.ibm.team.process.internal.authoring.service.frontingapp.migration;

import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPartBody;
import com.ibm.team.jfs.app.http.entity.multipart.IResponsePartDescriptor;
import com.ibm.team.jfs.app.http.entity.multipart.MultiRequestEntity;
import com.ibm.team.jfs.app.http.entity.multipart.MultiResponseEntityParser;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.authoring.service.frontingapp.migration.IAuthoringMigrationService;
import com.ibm.team.process.authoring.service.frontingapp.migration.MigrationPendingException;
import com.ibm.team.process.authoring.service.frontingapp.migration.MigrationResult;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.ResourceCleanupService;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeLibraryModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AuthoringMigrationUtil;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.Importer;
import com.ibm.team.process.internal.authoring.service.utils.IndexingHelper;
import com.ibm.team.process.internal.authoring.service.utils.LocalOAuthEnabledHttpClient;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.ResourceException;
import com.ibm.team.process.internal.authoring.service.utils.ResourceUtil;
import com.ibm.team.process.internal.authoring.service.utils.ResponseData;
import com.ibm.team.process.internal.authoring.service.utils.XMLHelper;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements the migration service and also acts as the IServiceContext that the JFS clients are
 * built with, by passing itself to their constructors.
 */
public class AuthoringMigrationService extends AbstractService implements IAuthoringMigrationService, IServiceContext {

    /**
     * Shared logger; server-side messages with full details go here, while shorter client messages
     * go into MigrationResult.
     */
    protected static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(AuthoringMigrationService.class));

	/**
	 * Local name of the element whose presence on the practice-library resource marks a migration
	 * as in progress; it is both the lock and the value that clearMoveToJTSPendingStatus removes.
	 */
	private static final String MOVE_TO_JTS_STATUS = "move-to-jts-status";

	/**
	 * Returns headers to be used by the migration service when importing the resource into the JTS
	 */
	public static List<? extends Header> getImportHeaders(HttpConstants.HttpMethod method, final ProcessAuthoringJfsClient jfsClient) {
		// The user URL is the users service URL plus '/' plus the client's user id, and it is sent
		// as both creator and contributor.
		String userUrl = new StringBuilder(String.valueOf(jfsClient.getRootServicesUtil().getUsersService())).append('/').append(jfsClient.getUserId()).toString();
		// One RFC 822 timestamp is shared by every header built in this call, so created and
		// modified times match for a POST.
		String currentTime = DateUtil.formatTimeRFC822(new Date());

		List<Header> headers = new ArrayList<Header>();
		switch (method) {
		// There is no break after this case, so a POST gets the two creation headers plus the
		// three PUT headers, five in all, while a PUT gets only three.
		case POST : 
			headers.addAll(Arrays.asList(
				new BasicHeader("X-Jazz-Created", currentTime),
				new BasicHeader("X-Jazz-Creator", userUrl)));
		case PUT : 
			headers.addAll(Arrays.asList(
				new BasicHeader("X-Jazz-Contributor", userUrl),
				new BasicHeader("X-Jazz-Current", "True"),
				new BasicHeader("X-Jazz-Modified", currentTime)));
			break;
		// Other methods get an empty list, so callers can still add the result without checks.
		default:
			break;
		}
		return headers;

	}

	private ProcessAuthoringJfsClient createAppClient(String userId) throws TeamRepositoryException {
		// The client is built with the flag set to true (the JTS client in moveAllResourcesToJTS
		// uses false), and prepareURI is overridden to return the URI unchanged; the userId
		// argument is not used.
		return new ProcessAuthoringJfsClient(this, true) {
			// We don't need to convert the URI prior to querying
			protected String prepareURI(String uri) {
				return uri;
			}
			
		};
	}
		
	/**
	 * Takes the migration lock on the practice-library storage area: read it, fail if the status
	 * element is already there, otherwise add it as PENDING and write it back conditionally.
	 */
	private void acquireMigrationLock(ProcessAuthoringJfsClient appClient) throws TeamRepositoryException {
		String appStorageServiceUrl = appClient.getRootServicesUtil().getStorageService();
		String practiceLibraryStorageAreaName = "com.ibm.team.process.practice.libraries";
		String practiceLibraryStorageAreaUrl = new StringBuilder(String.valueOf(appStorageServiceUrl)).append('/').append(practiceLibraryStorageAreaName).toString();
		
		try {
			HttpResponse response = appClient.getResponse(practiceLibraryStorageAreaUrl);
			appClient.doCheckResponse(response);
			
			String xml = appClient.getResponseString(response);
			Document doc = XMLHelper.constructDocument(xml);
			
			// A status element that is already present means another run holds the lock, or a
			// failed run never cleared it; clearMoveToJTSPendingStatus removes it in that case.
			Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), MOVE_TO_JTS_STATUS, "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); 
			if (element != null) {
				// Migration already in progress
				throw new MigrationPendingException(Messages.getClientString("AuthoringMigrationService.2")); //$NON-NLS-1$
			}
			
			// Set the move to JTS status to Pending
			element = doc.createElementNS("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "jtp:" + MOVE_TO_JTS_STATUS); //$NON-NLS-1$
			element.setTextContent("PENDING"); //$NON-NLS-1$
			doc.getDocumentElement().appendChild(element);
			
			xml = XMLHelper.toXML(doc);

			// The ETag from the read is sent with the update, so if another writer changed the
			// resource in between, the server answers 409, which is reported as a pending
			// migration rather than a plain error.
			String eTag = response.getFirstHeader("ETag").getValue();
			response = appClient.updateResource(practiceLibraryStorageAreaUrl, null, xml, getImportHeaders(HttpConstants.HttpMethod.PUT, appClient), eTag);
			try {
				appClient.doCheckResponse(response);
			} catch (ResourceException e) {
				if (e.getStatusCode() == HttpStatus.SC_CONFLICT) {
					// Migration already in progress
					throw new MigrationPendingException(Messages.getClientString("AuthoringMigrationService.2")); //$NON-NLS-1$
				}
				// Any status other than 409 propagates unchanged.
				throw e;
			}
			// Last-Modified of the update is the value the index wait below must catch up to.
			String lastModified = response.getFirstHeader("Last-Modified").getValue();
			appClient.finalizeResponse(response);
			// Make sure the above change to the practice library resource is reflected in the index
			QueryHelper.doWaitForIndexUpdate(practiceLibraryStorageAreaUrl, appClient, lastModified);
		} catch (ProcessAuthoringException e) {
			// ProcessAuthoringException is wrapped so callers see only TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Builds the set of URLs that no batch may copy: the shared practice library and every text
	 * content it references.
	 */
	private Collection<String> getResourcesToSkip(ProcessAuthoringJfsClient appClient) throws TeamRepositoryException {
		Set<String> resourcesToSkip = new HashSet<String>();
		String appStorageServiceUrl = appClient.getRootServicesUtil().getStorageService();
		String sharedLibraryUrl = new StringBuilder(String.valueOf(appStorageServiceUrl)).append('/').append("com.ibm.team.process.practice.libraries").append('/').append("shared").toString();
		HttpResponse resp = appClient.doGetResponse(sharedLibraryUrl);
		
		int statusCode = resp.getStatusLine().getStatusCode();
		// 200 means the shared library exists, 404 means there is nothing to skip and an empty set
		// comes back, and any other status aborts the migration.
		if (statusCode == HttpStatus.SC_OK) {
			// Exclude the shared library from the migration process
			resourcesToSkip.add(sharedLibraryUrl);
			// Exclude each text content resource referenced by the shared library from migration
			PracticeLibraryModelRepresentation representation = new PracticeLibraryModelRepresentation();
			String xml = appClient.doGetResponseString(resp);
			representation.fromXml(xml);
			// Null or empty textContents adds nothing, and references with an empty resource are
			// ignored; the Set drops duplicate references.
			if (representation.textContents != null && representation.textContents.length > 0) {
				for (TextContentReferenceRepresentation ref : representation.textContents) {
					if (!StringUtils.isEmpty(ref.resource)) {
						resourcesToSkip.add(ref.resource);
					}
				}
			}
		} else if (statusCode != HttpStatus.SC_NOT_FOUND) {
			String msg = appClient.doGetResponseString(resp);
			// If the body cannot be read as text, the status line becomes the error message.
			if (msg == null) {
				msg = resp.getStatusLine().toString();
			}
			throw new TeamRepositoryException(msg);
		}
		return resourcesToSkip;
	}

	/**
	 * Resolves the authenticated contributor handle to a full item through the item service to get
	 * its user id.
	 */
	protected String getAuthenticatedUserId() throws TeamRepositoryException {
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
						
		IContributor contributor = (IContributor)itemService.fetchItem(contributorHandle, null);
		return contributor.getUserId();						
	}

	@Override
	public MigrationResult moveAllResourcesToJTS(IProgressMonitor monitor, Map<String, ?> options) throws TeamRepositoryException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		// Only callers with the JazzAdmins permission may run a migration;
		// clearMoveToJTSPendingStatus has the same check.
		permissionService.assertPermission("JazzAdmins");
		
		String userId = getAuthenticatedUserId();
		
		ProcessAuthoringJfsClient jtsClient = new ProcessAuthoringJfsClient(this, false);
		
		// Collects the app storage area URLs whose copy had no failed resource; only these are
		// deleted at the end.
		List<String> storageAreasToDelete = new ArrayList<String>();
				
		// Check that we are an app connected to our own JTS
		String jtsRoot = ((IServerDescriptionService) getService(IServerDescriptionService.class)).getJazzTeamServerURI();
		String defaultSharedLibUrl = new StringBuilder(String.valueOf(jtsRoot)).append("process-authoring").append('/').append("libraries").append('/').append("shared").toString();
		try {
			// A GET on the default shared library under the JTS root acts as a probe, and any
			// failure, including a bad status, becomes a TeamRepositoryException before any state
			// changes.
			HttpResponse response = jtsClient.send(new HttpGet(defaultSharedLibUrl));
			// This should fail if we are not an app connected to a local JTS
			jtsClient.checkHttpResponse(response);
		} catch (Exception e1) {
			throw new TeamRepositoryException(e1);
		}
		
		ProcessAuthoringJfsClient appClient = createAppClient(userId);
		// The OAuth consumer key for this user is the id under which the progress service tracks
		// this migration.
		String appId = LocalOAuthEnabledHttpClient.getConsumer(userId, this).consumerKey;
		IMigrationProgressService migrationProgressService = (IMigrationProgressService)getService(IMigrationProgressService.class);
		String migrationStatusServiceUrl = new StringBuilder(String.valueOf(jtsRoot)).append("process-authoring").append('/').append("migration-status").toString();

		// These three flags record which setup steps succeeded, so the finally block only ends the
		// tracking, status and lock that were really started.
		boolean appOnMigration = false;
		boolean jtsOnMigration = false;
		boolean migrationLockAcquired = false;
		
		// Accumulates migrated and failed URLs across all storage areas; it counts as finished
		// only once every area was processed, which lets the finally block tell a complete run
		// from an aborted one.
		MigrationResult migrationResult = new MigrationResult();
		boolean libStorageAreaDeleted = false;
		
		try {			
			// Indicate authoring migration has started
			migrationProgressService.startTrackingOnlineMigrationStatus(appId, "com.ibm.team.process.authoring");			
			appOnMigration = true;
					
			// Acquire the migration lock by setting a well-known property on the practice library resource
			acquireMigrationLock(appClient);
			migrationLockAcquired = true;
			
			Collection<String> resourcesToSkip = getResourcesToSkip(appClient);
			
			// Indicate authoring migration has started
			try {
				// Registers the migration with the JTS migration-status resource; the finally
				// block ends it with a DELETE only if this POST succeeded.
				HttpResponse response = jtsClient.send(new HttpPost(migrationStatusServiceUrl));
				jtsClient.checkHttpResponse(response);
			} catch (Exception e) {
				logger.error(Messages.getServerString("AuthoringMigrationService.9"), e); //$NON-NLS-1$
				throw new TeamRepositoryException(e);
			}
			
			jtsOnMigration = true;
			
			// Migrate the storage areas in this order
			String[] storageAreas = new String[] { 
					"com.ibm.team.process.practices",  
					"com.ibm.team.process.practice.elements", 
					"com.ibm.team.process.textcontents",
					"com.ibm.team.process.descriptions", 
					"com.ibm.team.process.attachments",
					"com.ibm.team.process.associations", 
					"com.ibm.team.process.contents", 
					"com.ibm.team.process.practice.libraries" };

			List<String> availableStorageAreas = new ArrayList<String>();
			List<String> updatedStorageAreas = new ArrayList<String>();
			
			for (String storageArea : storageAreas) {
				String storageAreaUrl = new StringBuilder(String.valueOf(appClient.getRootServicesUtil().getStorageService())).append('/').append(storageArea).toString();
				// A HEAD request tests whether the area exists in the app; 404 skips it silently,
				// and any other non-200 status aborts the whole run.
				HttpResponse response = appClient.doHeadResponse(storageAreaUrl);
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					availableStorageAreas.add(storageAreaUrl);
					
					MigrationResult result = moveStorageAreaToJTS(storageArea, resourcesToSkip, appClient, jtsClient, monitor, options);
					
					// An area with even one failed resource is not queued for deletion, so the
					// resources that could not be copied stay in the app.
					if (result.getFailedResourceToErrorMap().isEmpty()) {
						storageAreasToDelete.add(new StringBuilder(String.valueOf(appClient.getRootServicesUtil().getStorageService())).append('/').append(storageArea).toString());
					}
					
					migrationResult.merge(result);
					
					// Only areas where at least one resource was copied are reindexed on the JTS
					// later.
					if (!result.getMigratedResources().isEmpty()) {
						updatedStorageAreas.add(storageArea);
					}
					
				} else if (status != HttpStatus.SC_NOT_FOUND){
					throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AuthoringMigrationService.7"), storageAreaUrl, response.getStatusLine().toString()));  //$NON-NLS-1$
				}
			}
			
			// The practice-library area is deleted only if every existing area migrated without
			// failure; for example, with 5 areas present and 5 queued the lock area goes too, but
			// with 4 of 5 queued it is kept while the other 4 are still deleted.
			boolean deleteLibStorageArea = storageAreasToDelete.size() == availableStorageAreas.size();
			
			// Now delete the source storage areas in the frontingapp
			String appStorageServiceUrl = appClient.getRootServicesUtil().getStorageService();
			String practiceLibraryStorageAreaName = "com.ibm.team.process.practice.libraries";
			String practiceLibraryStorageAreaUrl = new StringBuilder(String.valueOf(appStorageServiceUrl)).append('/').append(practiceLibraryStorageAreaName).toString();
			for (String storageAreaUrl : storageAreasToDelete) {
				boolean isLibStorageArea = storageAreaUrl.equals(practiceLibraryStorageAreaUrl);
				if (deleteLibStorageArea || !isLibStorageArea) {
					try {
						HttpResponse response = appClient.deleteResource(storageAreaUrl);
						int status = response.getStatusLine().getStatusCode();
						// 200, 410 and 404 all mean the area is gone from the app.
						if (status == HttpStatus.SC_OK || status == HttpStatus.SC_GONE || status == HttpStatus.SC_NOT_FOUND) {
							if (isLibStorageArea) {
								// Make sure we dont clear the status we just set if the practice library storage area was deleted
								libStorageAreaDeleted = true;
							}
						} else {
							// Other statuses are only logged, with the response body if there is
							// one, so a failed delete does not fail a migration whose copies
							// succeeded.
							logger.error(NLS.bind(Messages.getServerString("AuthoringMigrationService.4"), storageAreaUrl, response.getStatusLine())); //$NON-NLS-1$
							try {
								String msg = appClient.getResponseString(response);
								if (!StringUtils.isEmpty(msg)) {
									logger.error(msg);
								}
							} catch (Exception e) {
								logger.error(e.toString(), e);
							}
						} 
						// The response is released whether or not the delete succeeded.
						appClient.finalizeResponse(response);
					} catch (Exception e) {
						// Exceptions from one delete are logged and the loop goes on with the next
						// area.
						logger.error(NLS.bind(Messages.getServerString("AuthoringMigrationService.3"), storageAreaUrl), e); //$NON-NLS-1$
					}
				}
			}			
			// Marked finished before reindexing, so a failure while reindexing still counts as a
			// finished run in the finally block, although the exception is still thrown.
			migrationResult.finished();
			if (!updatedStorageAreas.isEmpty()) {
				// Update the index of all affected storage areas
				for (String storageAreaName : updatedStorageAreas) {
					String storageAreaUrl = new StringBuilder(String.valueOf(jtsClient.getRootServicesUtil().getStorageService())).append('/').append(storageAreaName).toString();
					IndexingHelper.reindexStorageArea(storageAreaUrl, jtsClient);
				}
				// Wait for the index update, using the first updated storage area
				String storageAreaUrl = new StringBuilder(String.valueOf(jtsClient.getRootServicesUtil().getStorageService())).append('/').append(updatedStorageAreas.get(0)).toString();
				// Only the first updated area is polled, waiting until the index reflects the
				// result's last-modified value.
				QueryHelper.doWaitForIndexUpdate(storageAreaUrl, jtsClient, migrationResult.getLastModified());
			}
			return migrationResult;
		} catch (TeamRepositoryException e) {
			logger.error(Messages.getServerString("AuthoringMigrationService.10"), e); //$NON-NLS-1$
			throw e;
		} catch (ProcessAuthoringException e) {
			logger.error(Messages.getServerString("AuthoringMigrationService.10"), e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		} finally {
			// Indicate migration has finished
			String msg = null;
			// msg stays null only for a finished run with no failed resources; a finished run with
			// failures reports the failure count, and an unfinished run reports an unexpected
			// error.
			if (migrationResult.isFinished()) {
				if (!migrationResult.getFailedResourceToErrorMap().isEmpty()) {
					// Migration succeeded but with errors
					msg = NLS.bind(Messages.getServerString("AuthoringMigrationService.11"), migrationResult.getFailedResourceToErrorMap().size()); //$NON-NLS-1$
				}
			} else {
				// Unexpected error during migration
				msg = Messages.getServerString("AuthoringMigrationService.12"); //$NON-NLS-1$
			}
			
			if (jtsOnMigration) {
				try {
					HttpDelete delete;
					if (msg != null) {
						// The error text is URL-encoded as UTF-8 and passed as the error query
						// parameter, so the JTS status records why the run failed.
						delete = new HttpDelete(new StringBuilder(String.valueOf(migrationStatusServiceUrl)).append("?error=").append(URLEncoder.encode(msg, "UTF-8")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						delete = new HttpDelete(migrationStatusServiceUrl);
					}
										
					HttpResponse response = jtsClient.send(delete);
					jtsClient.checkHttpResponse(response);
				} catch (Exception e) {
					logger.error(Messages.getServerString("AuthoringMigrationService.13"), e); //$NON-NLS-1$
				}
			}
			
			// The progress service gets failed-with-errors when msg is set and completed
			// otherwise; a failure here is logged without its stack.
			if (appOnMigration) {	
				try {
					if (msg != null) {
						migrationProgressService.reportMigrationFailedWithErrors(appId, msg);
					} else {
						migrationProgressService.reportMigrationCompleted(appId);
					}
				} catch (Exception e) {
					logger.error(Messages.getServerString("AuthoringMigrationService.16")); //$NON-NLS-1$
				}				
			}
			
			// The lock is released only if this run took it and the lock resource was not deleted
			// along with its storage area.
			if (!libStorageAreaDeleted && migrationLockAcquired) {
				// Something went wrong or migration failed - reset the status
				clearMoveToJTSPendingStatus(appClient);
			}
		}
	}

	/**
	 * Copies one app storage area to the JTS batch by batch and returns that area's own result,
	 * which the caller merges into the overall result.
	 */
	private MigrationResult moveStorageAreaToJTS(final String storageAreaName, final Collection<String> resourcesToSkip,
			 final ProcessAuthoringJfsClient appClient, 
			 final ProcessAuthoringJfsClient jtsClient, 
			 IProgressMonitor monitor,
			 final Map<String,?> options) throws TeamRepositoryException, ProcessAuthoringException {
		String storageAreaUrl = new StringBuilder(String.valueOf(appClient.getRootServicesUtil().getStorageService())).append('/').append(storageAreaName).toString();

		final MigrationResult migrationResult = new MigrationResult();
		try {
			// iterateStorageArea calls the handler with lists of resource URLs; the client passed
			// to the handler is used as the source client for the copy.
			AuthoringMigrationUtil.iterateStorageArea(storageAreaUrl, 
				appClient,
				new AuthoringMigrationUtil.IResourceHandler() {

					@Override
					public void handleResources(List<String> resourceURLs,
							ProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
						// Skipped URLs are removed from the list in place before copying, so the
						// shared library and its text contents never reach the JTS.
						resourceURLs.removeAll(resourcesToSkip);
						try {
							// Copy the resources to the JTS
							copyResourcesToJTS(resourceURLs, storageAreaName, jfsClient, jtsClient, migrationResult, options);
						} catch (TeamRepositoryException e) {
							// The handler may only throw ProcessAuthoringException, so
							// TeamRepositoryException is wrapped here and wrapped again as
							// TeamRepositoryException in the outer catch.
							throw new ProcessAuthoringException(e);
						} 
						
					}
					
				});
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);		
		} finally {
			// Runs even when a batch throws, so every resource copied before the failure is
			// removed from the app rather than left in both places.
			if (!migrationResult.getMigratedResources().isEmpty()) {
				ResourceCleanupService.deleteResources(migrationResult.getMigratedResources(), appClient, monitor);
			}
		}
		return migrationResult;
	}

	/**
	 * Copies one batch. Content resources go one by one as raw bytes; everything else is fetched
	 * as RDF/XML, has its links rewritten from the old roots to the new JTS and app roots, and is
	 * sent in a single multipart bulk POST whose part results are recorded one by one.
	 */
	private void copyResourcesToJTS(List<String> uriList, String storageAreaName, ProcessAuthoringJfsClient appClient, ProcessAuthoringJfsClient jtsClient, MigrationResult migrationResult , Map<String, ?> options) throws TeamRepositoryException, ProcessAuthoringException {
		if ("com.ibm.team.process.contents".equals(storageAreaName)) {
			// Transfer the content resources one by one
			for (String url : uriList) {
				copyContentResourceToJTS(url, appClient, jtsClient, migrationResult);
			}
			return;
		}
		
		// Every resource in the batch is fetched as RDF/XML and keyed by its source URL.
		Map<String,ResponseData> urlToResponseDataMap = ResourceUtil.fetchResources(uriList, "application/rdf+xml", true, appClient); //$NON-NLS-1$
		
        // Try to extract the jtsUriRoot from individual resources
        String uriRoot = null;
        for (Map.Entry<String,ResponseData> entry : urlToResponseDataMap.entrySet()) {
        	Document doc = XMLHelper.constructDocument(entry.getValue().getBody());
            // The old root is taken from the rdf:about attribute, or failing that from the
            // rdf:resource of the owner element.
            String resourceUrl = doc.getDocumentElement().getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about"); //$NON-NLS-1$
            
            if (StringUtils.isEmpty(resourceUrl)) {
            	Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "owner", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$
                if (element != null) {
                    resourceUrl = element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$
                }
            }
            
            if (resourceUrl == null) {
            	continue;
            }
            
            // Use the storage root as the root of the JTS
            String storageServicePath = "/storage/"; //$NON-NLS-1$
            
            // Everything before the first "/storage/" is the old root, so "<root>/storage/area/id"
            // yields "<root>"; the first resource that contains the marker wins and the loop
            // stops.
            int index = resourceUrl.indexOf(storageServicePath);
                
            if (index != -1) {
            	uriRoot = resourceUrl.substring(0, index);
            	break;
            }
        }
        
        String newJtsUriRoot = jtsClient.getURIConverterImpl().getJtsPublicUriRoot();
        newJtsUriRoot = jtsClient.getURIConverter().getMappingService().urlToJpi(newJtsUriRoot);
        // If no resource yields a root, the old root equals the new one, so the fixer maps that
        // root onto itself.
        final String oldJtsUriRoot = uriRoot != null ? uriRoot : newJtsUriRoot;
        String newAppUriRoot;
                
        newAppUriRoot = appClient.getURIConverterImpl().getTeamRepositoryURLForStorage();
        
        // The last character of the storage URL is removed, so a value ending in "/" becomes the
        // bare root.
        newAppUriRoot = newAppUriRoot.substring(0, newAppUriRoot.length()-1);
        
        newAppUriRoot = appClient.getURIConverter().getMappingService().urlToJpi(newAppUriRoot);
        
		// The boundary "batch" must match the boundary in the Content-Type header of the bulk POST
		// below.
		MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch"); //$NON-NLS-1$ //$NON-NLS-2$
        
		// Maps each part's content ID back to its source URL, so each part of the bulk response
		// can be recorded against the right resource.
		Map<String,String> contentIdToResourceUrlMap = new HashMap<String,String>();
		ILinkFixer linkFixer = null;
		
		if (!"com.ibm.team.process.contents".equals(storageAreaName)) {
			// Text contents get the text-content link fixer; every other area reaching this point
			// gets the model link fixer.
			if ("com.ibm.team.process.textcontents".equals(storageAreaName)) {
				linkFixer = AbstractLinkFixer.createTextContentLinkFixer(oldJtsUriRoot, newJtsUriRoot, newAppUriRoot);
			} else {
				linkFixer = AbstractLinkFixer.createModelLinkFixer(oldJtsUriRoot, newJtsUriRoot, newAppUriRoot);
			}
		}
		
        // Iterate over the given resources
		
		Importer importer;
		try {
			// One Importer per batch resolves variables in the fixed resource bodies.
			importer = new Importer(jtsClient);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
		for (Map.Entry<String,ResponseData> entry : urlToResponseDataMap.entrySet()) {
			String url = entry.getKey();
			String resourceId = HttpHelper.getResourceId(url);
			ResponseData data = entry.getValue();
			String postData;
			// Fix the resource
			if (linkFixer != null) {
				try {
					postData = linkFixer.fix(data.getBody());
				} catch (Exception  e) {
					// A resource whose link fix throws is recorded as failed and left out of the
					// bulk request; the other resources in the batch continue.
					migrationResult.failed(url, NLS.bind(Messages.getClientString("AuthoringMigrationService.1"), url, e.toString()));
					continue;
				}
				
				// Resolve variables
				postData = importer.resolveVariables(postData);
			} else {
				postData = data.getBody();
			}

			// Add the resource to the multi-post 
			String storageAreaUrl = new StringBuilder(String.valueOf(jtsClient.getRootServicesUtil().getStorageService())).append('/').append(storageAreaName).toString();

			HttpPost post = new HttpPost(storageAreaUrl);
			// The Name header keeps the source resource id, so the resource gets the same id in
			// the JTS storage area.
			post.setHeader("Name", resourceId); //$NON-NLS-1$
			// Force the content type to rdf even if the resource didn't have one explicitly set
			post.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
			// POST import headers carry creator, contributor and timestamps for the migrated copy.
			List<? extends Header> importHeaders = getImportHeaders(HttpConstants.HttpMethod.POST, jtsClient);
			for (Header header : importHeaders) {
				post.addHeader(header);
			}
			// The last-modifying user from the source read is passed on when it is known.
			if (data.getLastModifiedUser() != null) {
				post.setHeader("X-Last-Modified-User", data.getLastModifiedUser());
			}
						
			StringEntity postEntity;
			try {
				postEntity = new StringEntity(postData, "UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedCharsetException e) {
				throw new TeamRepositoryException(e);
			}
			post.setEntity(postEntity);
						
			HttpRequestPartBody body = new HttpRequestPartBody(post);
			HttpRequestPart part = new HttpRequestPart(body);
			// The content ID is recorded before the part is added, so the response parser can
			// match it later.
			contentIdToResourceUrlMap.put(part.getContentID(), url);
			entity.addPart(part);
		}
		
		// Do the multi-post
		HttpResponse response = jtsClient.post(jtsClient.getBulkService(), entity, Collections.singletonMap("Content-Type", "multipart/http;version=1.1;msgtype=request;boundary=batch"));
		jtsClient.doCheckResponse(response);
		
		// Set the content type so the boundary can be found
		HttpHelper.setContentTypeForEntity(response);
		
		// Go through the multi-posts results and check to see if any failed
		try {
			MultiResponseEntityParser mre = new MultiResponseEntityParser(response);
			while (mre.hasNext()) {
				IResponsePartDescriptor rp = mre.next();
				
				HttpResponse res = rp.getResponse();
				int status = res.getStatusLine().getStatusCode();
				// A part whose content ID is not in the map has no URL and is neither counted as
				// migrated nor as failed.
				String url = contentIdToResourceUrlMap.get(rp.getContentID());
				// Only 201 Created counts as success; other statuses log the server text with the
				// body and record a shorter client message.
				if (status != HttpStatus.SC_CREATED) {
					if (url != null) {
						String str = jtsClient.doGetResponseString(res);
						String msg = NLS.bind(Messages.getServerString("AuthoringMigrationService.0"), new Object[]{url, res.getStatusLine(), str});  //$NON-NLS-1$
						logger.error(msg);
						msg = NLS.bind(Messages.getClientString("AuthoringMigrationService.8"), new Object[]{url, res.getStatusLine()});
						migrationResult.failed(url, msg);
					}
					continue;
				}
				if (url != null) {
					migrationResult.migrated(url);
				}
				jtsClient.finalizeResponse(res);
			}
		} catch (IOException e) {
			// Parser I/O and HTTP errors abort the whole batch as TeamRepositoryException.
			throw new TeamRepositoryException(e);
		} catch (HttpException e) {
			throw new TeamRepositoryException(e);
		}
	}


	/**
	 * Copies one content resource as raw bytes into the JTS contents area under the same resource
	 * id, recording success or failure in migrationResult instead of throwing for bad statuses.
	 */
	private void copyContentResourceToJTS(String url, ProcessAuthoringJfsClient appClient, ProcessAuthoringJfsClient jtsClient, MigrationResult migrationResult) throws TeamRepositoryException {
		try {
			HttpResponse response = appClient.getResponse(url, "*/*"); //$NON-NLS-1$
			
			// A non-200 read logs the server body, or the status line if the body is empty,
			// records a client message and skips this resource.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				String msg = appClient.doGetResponseString(response);
				if (StringUtils.isEmpty(msg)) {
					msg = response.getStatusLine().toString();
				}
				msg = NLS.bind(Messages.getServerString("AuthoringMigrationService.6"), url, msg);
				logger.error(msg);
				migrationResult.failed(url, NLS.bind(Messages.getClientString("AuthoringMigrationService.14"), url));
				return;
			} 
			
			byte[] bytes;
			try {
				bytes = EntityUtils.toByteArray(response.getEntity());
			} finally {
				// The source response is released even if reading the bytes fails; its headers are
				// still read afterwards for the content type.
				appClient.finalizeResponse(response);
			}
		
			HttpEntity entity = new ByteArrayEntity(bytes);
	
			List<Header> headers = new ArrayList<Header>(getImportHeaders(HttpConstants.HttpMethod.POST, jtsClient));
			// A byte-array entity built from bytes alone carries no content type, so the source
			// response's Content-Type is normally used, with application/unknown as the last
			// fallback.
			Header contentTypeHeader = entity.getContentType();
			if (contentTypeHeader == null) {
				contentTypeHeader = response.getFirstHeader("Content-Type");
			}
			String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : "application/unknown"; //$NON-NLS-1$

			String storageAreaUrl = new StringBuilder(String.valueOf(jtsClient.getRootServicesUtil().getStorageService())).append('/').append("com.ibm.team.process.contents").toString();
			String resourceId = HttpHelper.getResourceId(url);
			
			response = jtsClient.createResource(storageAreaUrl, resourceId, contentType, null, entity, headers);
			// Only 201 counts as migrated; any other status is logged with its body and recorded
			// as failed.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
				String msg = jtsClient.doGetResponseString(response);
				if (StringUtils.isEmpty(msg)) {
					msg = response.getStatusLine().toString();
				}
				msg = NLS.bind(Messages.getServerString("AuthoringMigrationService.8"), url, msg);
				logger.error(msg);
				migrationResult.failed(url, NLS.bind(Messages.getClientString("AuthoringMigrationService.15"), url));
			} else {
				migrationResult.migrated(url);
			}
			jtsClient.finalizeResponse(response);
		} catch (ParseException e) {
			throw new TeamRepositoryException(e);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);			
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * IServiceContext lookup of peer services; the result is an unchecked cast to the requested
	 * type.
	 */
	public <T> T getPeerService(Class<T> clazz) {
		return (T) getService(clazz);
	}
	
	/**
	 * Reports the public repository URL as the team repository URL for the IServiceContext
	 * contract.
	 */
	public String getTeamRepositoryURL() {
		return getPublicRepositoryURL();
	}
	
	@Override
	public void clearMoveToJTSPendingStatus() throws TeamRepositoryException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission("JazzAdmins");
		
		String userId = getAuthenticatedUserId();
		this.clearMoveToJTSPendingStatus(createAppClient(userId));
	}
	
	/**
	 * Removes the status element from the practice-library resource; a missing resource (404 or
	 * 410) or a missing element means there is nothing to do.
	 */
	private void clearMoveToJTSPendingStatus(ProcessAuthoringJfsClient appClient) throws TeamRepositoryException {
		String practiceLibraryStorageAreaName = "com.ibm.team.process.practice.libraries";
		String practiceLibraryStorageAreaUrl = new StringBuilder(String.valueOf(appClient.getRootServicesUtil().getStorageService())).append('/').append(practiceLibraryStorageAreaName).toString();
		
		try {
			HttpResponse response = appClient.getResponse(practiceLibraryStorageAreaUrl);
			try {
				appClient.doCheckResponse(response);
			} catch (ResourceException e) {
				int status = e.getStatusCode();
				// Other error statuses are not rethrown here, so the method goes on to read the
				// response body.
				if (status == HttpStatus.SC_GONE || status == HttpStatus.SC_NOT_FOUND) {
					// We're good here
					return;
				}
			}
			
			String xml = appClient.getResponseString(response);
			Document doc = XMLHelper.constructDocument(xml);
			
			Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), MOVE_TO_JTS_STATUS, "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); 
			if (element == null) {
				// Already the right state - we're good
				return;
			}
			
			// Reset the move to JTS status
			doc.getDocumentElement().removeChild(element);
			
			xml = XMLHelper.toXML(doc);

			// The conditional update uses the ETag from the read and sends no import headers,
			// unlike acquireMigrationLock.
			String eTag = response.getFirstHeader("ETag").getValue();
			response = appClient.updateResource(practiceLibraryStorageAreaUrl, null, xml, null, eTag);
			appClient.doCheckResponse(response);

			appClient.finalizeResponse(response);
		} catch (ProcessAuthoringException e) {
			// Failures are logged rather than thrown, so when this runs from the migration's
			// finally block it does not replace the migration's own exception.
			logger.error(Messages.getServerString("AuthoringMigrationService.5"), e); //$NON-NLS-1$
		}
	}
}
