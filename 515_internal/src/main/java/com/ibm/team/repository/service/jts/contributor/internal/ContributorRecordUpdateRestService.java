package com.ibm.team.repository.service.jts.contributor.internal;

import com.ibm.team.jfs.app.query.ast.Eq;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorRecordHandle;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.query.BaseContributorRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.ContributorRecordParser;
import com.ibm.team.repository.service.internal.ContributorRecordWriter;
import com.ibm.team.repository.service.internal.IContributorRecordUpdateRestService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.jts.contributor.internal.nls.Messages;
import com.ibm.team.repository.service.jts.shared.AbstractUpdateRestService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.SAXException;

public class ContributorRecordUpdateRestService extends AbstractUpdateRestService implements
		IContributorRecordUpdateRestService {
	
    private static final String MSGID_SUCCESSFUL_QUERY = "ContributorRecordUpdateRestService.SuccessfulQuery"; //$NON-NLS-1$
    private static final String MSG_INVALID_QUERY_DEBUG = "ContributorRecordUpdateRestService received an invalid query \"{0}\" from host {1}"; //$NON-NLS-1$
    private static final String MSG_UPDATE_DELETE_CONFICT_DEBUG = "com.ibm.team.repository.service.jts.contributor.internal.ContributorRecordUpdateRestService.ensureNoUpdatesToDeletedRecords() unexpectedly found an update to a deleted record for "; //$NON-NLS-1$

    private static final String RECORD_URI_SECTION="contributorRecords"; //$NON-NLS-1$
    private static final String HEADER_ETAG="ETag"; //$NON-NLS-1$
    
    private static LogUtil CRURS_LOGGER = new LogUtil(ContributorRecordUpdateRestService.class);

    private static final IItemQuery MODIFIED_SINCE_QUERY;

    private static final String MULTI_URL_SECTION="multi"; //$NON-NLS-1$
    private static final String PHOTO_URL_SECTION="photo"; //$NON-NLS-1$
    private static final String PHOTO_URL_SECTION_SLASH="photo/"; //$NON-NLS-1$

    static {
    	BaseContributorRecordQueryModel.ContributorRecordQueryModel model =
    			BaseContributorRecordQueryModel.ContributorRecordQueryModel.ROOT;
		MODIFIED_SINCE_QUERY = (IItemQuery)
				IItemQuery.FACTORY.newInstance(model);
		IDateTimeField field = model.modified();
		MODIFIED_SINCE_QUERY.filter(field._gtOrEq(MODIFIED_SINCE_QUERY.newDateTimeArg()));
    }
    
    /**
     * Cheap struct for storing URI/ETag pairs.
     */
    public class URIAndETagStruct {
    	public String uri;
    	public String eTag;
    	
    	public URIAndETagStruct(String uri, String eTag) {
    		this.uri=uri;
    		this.eTag=eTag;
    	}
    }
    
    public class SaveResultStruct {
    	public String identifierString;
    	public URIAndETagStruct record;
    	public List<URIAndETagStruct> identities;
    	public URIAndETagStruct details;
    }

	@Override
	protected void performGet(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String recordIdentifier = getUUIDFromGetUri(uri);
	
		ContributorRecord contribRecord = getContributorRecordForIdentifier(recordIdentifier, response);
		if(contribRecord==null) return; // error handling if the record can't be found
		
		sendGetResponse(contribRecord,request,response);
	}

	/**
	 * Extract and return the UUID from the Get URI.
	 * We assume that the UUID is the trailing segment of the URI path.
	 */
	private String getUUIDFromGetUri(String uri) {
		int lastSlash = uri.lastIndexOf("/");
		if (lastSlash == -1) {
			return uri;
		}
		String uuid = uri.substring(lastSlash+1);
		return uuid;
	}
	
	/**
	 * Fetch and return a contributor record for the given identifier.
	 * @param recordIdentifier the record UUID
	 * @param response
	 * @return the ContributorRecord
	 * @throws IOException if an error occurs putting the response
	 */
	private ContributorRecord getContributorRecordForIdentifier(String recordIdentifier, HttpServletResponse response) throws IOException {
		UUID uuid;
		try {
			uuid=UUID.valueOf(recordIdentifier);
		} catch(IllegalArgumentException iaE) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, //400 error
					new StringBuilder("Record identifier (")
						.append(recordIdentifier)
						.append(") is in an illegal format").toString());
			return null;
		}
		ContributorRecordHandle handle = RepositoryFactory.eINSTANCE.createContributorRecordHandle();
		handle.setItemId(uuid);
		ContributorRecord record;
		try {
			record = (ContributorRecord) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
			
			// While an application migration is in progress, return the state the record had
			// before the earliest migration started.
			Timestamp earliestStart = getEarliestMigrationInProgressStartTime();
			if (earliestStart != null) {
				record = findRecordStateBeforeTime(record, earliestStart);
			}
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, //400 error
					"Did not find referenced contributor record");
			return null;
		}
		return record;
	}
	
	/**
	 * Send the response for a get request.
	 * @param contribRecord
	 * @param request
	 * @param response
	 * @throws IOException if something goes wrong
	 */
	private void sendGetResponse(ContributorRecord contribRecord, HttpServletRequest request, HttpServletResponse response) throws IOException {
		IContributorDetailsHandle detailsHandle = contribRecord.getDetails();
		IContributorDetails details=null;
		if(detailsHandle!=null) {
			try {
				details= (IContributorDetails)getRepositoryItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);
			} catch (ItemNotFoundException infE) {
				//squelch - this is allowed
				details=null;
			} catch (TeamRepositoryException trE) {
				List<IContributorUserId> userIds = contribRecord.getUserIds();
				String userId;
				if (userIds.isEmpty()) {
					userId = "<no user id>"; //$NON-NLS-1$
				} else {
					userId = userIds.get(0).getUserId();
				}
				internalServerError("Error fetching details for contributor: " + userId, trE, response); //$NON-NLS-1$
				return;
			}
		}
		String uri=getPublicUriFor(contribRecord);
		Map<String,String> optionalAttribs=new HashMap<String,String>(1);
		optionalAttribs.put("recordUri",uri); //$NON-NLS-1$
		
		UUID stateId = contribRecord.getStateId();
		if(stateId!=null) {
			String eTag=stateId.getUuidValue();
			optionalAttribs.put("eTag", eTag); //$NON-NLS-1$
		}
		
		ContributorRecordWriter.ExternalUserDetails externalDetails=fetchExternalDetailsForUser(contribRecord);
		OutputStream stream=response.getOutputStream();
		
		try {
			new ContributorRecordWriter().writeContributorRecordToStream(stream, contribRecord, details, externalDetails, optionalAttribs);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error building feed in response to query from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		} finally {
			stream.flush();
			stream.close();
		}
	}
	
	/**
	 * 	Assembles the resource URI for a contributor record
	 * @param contributorRecord
	 * @return the URL to the contributor record resource
	 */
	private String getPublicUriFor(IContributorRecord contributorRecord) {
        String contribRecordUriBase = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append(RECORD_URI_SECTION).append("/").toString();
        String recordUri=new StringBuilder(String.valueOf(contribRecordUriBase)).append(contributorRecord.getItemId().getUuidValue()).toString();
        return recordUri;
	}

	/**
	 * Fetches details from the external user registry for the first user id of the given record.
	 * Nothing is fetched if the external user registry is not writeable.
	 * 
	 * @param contributorRecord
	 * @return the external user details, or null if the record has no user id, the registry is not
	 *   writeable or an error occurred.
	 */
	private ContributorRecordWriter.ExternalUserDetails fetchExternalDetailsForUser(
			ContributorRecord contributorRecord) {
		String userId = null;
		if (!contributorRecord.getUserIds().isEmpty()) {
			userId = contributorRecord.getUserIds().get(0).getUserId();
		}

		if (userId == null) {
			return null;
		} else {
			ContributorRecordWriter.ExternalUserDetails userDetails = null;
			try {
	           	IExternalUserRegistryInternalService svc = getExternalUserRegistryService();
	            if (svc.isExternalRegistryWriteable()) {
					FetchUserDTO dto = svc.fetchUser2(userId);
					userDetails = new ContributorRecordWriter.ExternalUserDetails();
					userDetails.extUser = dto.getExternaluser();
					userDetails.password = svc.getUserPassword(userId);
					userDetails.groups = svc.fetchGroupsForUser(userId);
	            }
			} catch (TeamRepositoryException ex) {
       			CRURS_LOGGER.debug(String.format("Error fetching user from external user registry for user: %s.",userId), ex);
			}
			return userDetails;
		}
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		if(!isMultiPostRequest(uri)) {
			if (!validatePostRequest(uri,response)) {
				return;
			}
	
			ContributorRecordParser.ContributorRecordStruct struct = getSingleContribRecordFromRequest(request, response);
			if (struct == null) {
				return;
			}
	
			IContributorRecord contribRecord= (IContributorRecord)IContributorRecord.ITEM_TYPE.createItem();
			contribRecord.setName(struct.name);
			contribRecord.setEmailAddress(struct.emailAddress);
			contribRecord.setArchived(struct.isArchived);
	
			List<IContributorUserId> ids = contribRecord.getUserIds();
			for (String id:struct.userIds) {
				ContributorUserId userIdHelper = RepositoryFactory.eINSTANCE.createContributorUserId();
				userIdHelper.setUserId(id);
				ids.add(userIdHelper);
			}
	
			if (struct.identities.size() != 0) {
				for (String identityString:struct.identities) {
					UUID identityUUID = UUID.valueOf(identityString);
					addIdentityToContributorRecord(contribRecord,identityUUID);
				}
			} else {
				//Generate a new identity id and add to new contributor
				UUID identityUUID=UUID.generate();
				addIdentityToContributorRecord(contribRecord,identityUUID);
			}
	
			IContributorRecord[] savedRecords;
			try {
				savedRecords = getContributorService().updateContributorRecords(new IContributorRecord[]{contribRecord}, null);
			} catch (StaleDataException sdE) {
				response.sendError(HttpServletResponse.SC_CONFLICT);
				return;
			} catch (TeamRepositoryException teRE) {
				internalServerError("Error processing contributor record POST from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
				return;
			}
	
			if (savedRecords.length != 1) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Error on server processing request.  updateContributorRecords returned more than one record.");
				return;
			}
	
			IContributorDetails details;
			try {
				details=getDetails(contribRecord);
			} catch (TeamRepositoryException teRE) {
				internalServerError("Error processing contributor record POST from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
				return;
			}
			
			
			String recordUri=buildRecordUri(contribRecord.getItemId().getUuidValue());
			String recordETag=savedRecords[0].getStateId().getUuidValue();
			URIAndETagStruct recordResponseInfo = new URIAndETagStruct(recordUri, recordETag);
			List<IContributorIdentity> identities = savedRecords[0].getIdentities();
			List<URIAndETagStruct> identitiesInfo = new ArrayList<URIAndETagStruct>(identities.size());
			for (IContributorIdentity identity:identities) {
				String identityUri = buildIdentityUri(identity.getId().getUuidValue());
				String identityETag = ((ContributorIdentity)identity).getStateId().getUuidValue();
				URIAndETagStruct identityResponseInfo = new URIAndETagStruct(identityUri,identityETag);
				identitiesInfo.add(identityResponseInfo);
			}
			URIAndETagStruct detailsResponseInfo =null;
			if (details != null) {
				String detailsUri = buildDetailsUri(details.getItemId().getUuidValue());
				String detailsETag = details.getStateId().getUuidValue();
				detailsResponseInfo = new URIAndETagStruct(detailsUri,detailsETag);
			}
			response.setStatus(HttpServletResponse.SC_CREATED);
			if (!addUrisToResponse(response, recordResponseInfo, identitiesInfo, detailsResponseInfo)) {
				return;
			}
		} else {
			performMultiPost(request, response);
		}
	}

	private void performMultiPost(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		List<ContributorRecordParser.ContributorRecordStruct> structs = getContribRecordsFromRequest(request, response);
		if(structs==null || structs.isEmpty()) return;
		List<IContributorRecord> workingCopies = new ArrayList<IContributorRecord>(structs.size());
		Map<UUID,String> identifierTagMap = new HashMap<UUID, String>(structs.size()*2);
		for(ContributorRecordParser.ContributorRecordStruct struct: structs) {
			if(struct.identifierTag==null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,"Must include identifierTag when performing multiple contributor posts");
				return;
			}
			IContributorRecord workingCopy;
			if(struct.eTag==null) {
				workingCopy=buildNewRecordFromStruct(struct);
			} else {
				workingCopy=getExistingRecordForStruct(request,response,struct);
				if(workingCopy==null) return; //error has already been sent
			}
			workingCopies.add(workingCopy);
			identifierTagMap.put(workingCopy.getItemId(), struct.identifierTag);
		}
		
		IContributorRecord[] workingCopyArray=workingCopies.toArray(new IContributorRecord[workingCopies.size()]);
		IContributorRecord[] savedRecords;
		try {
			savedRecords = getContributorService().updateContributorRecords(workingCopyArray, null);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error processing contributor record PUT from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		}
		List<SaveResultStruct> saveResults=new ArrayList<SaveResultStruct>(savedRecords.length);
		for(IContributorRecord record:savedRecords) {
			SaveResultStruct saveResult=new SaveResultStruct();
			saveResult.identifierString = identifierTagMap.get(record.getItemId());
			String recordUri = buildRecordUri(record.getItemId().getUuidValue());
			String recordETag = record.getStateId().getUuidValue();
			saveResult.record = new URIAndETagStruct(recordUri, recordETag);
			List<IContributorIdentity> recordIdentities = record.getIdentities();
			saveResult.identities = new ArrayList<URIAndETagStruct>(recordIdentities.size());
			for (IContributorIdentity identity:recordIdentities) {
				String identityUri = buildIdentityUri(identity.getId().getUuidValue());
				String identityETag = ((ContributorIdentity)identity).getStateId().getUuidValue();
				saveResult.identities.add(new URIAndETagStruct(identityUri,identityETag));
			}
			IContributorDetails details;
			try {
				details = getDetails(record);
			} catch (TeamRepositoryException teRE) {
				internalServerError("Error processing contributor record PUT from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
				return;
			}
			if (details != null) {
				String detailsUri = buildDetailsUri(details.getItemId().getUuidValue());
				String detailsETag = details.getStateId().getUuidValue();
				saveResult.details = new URIAndETagStruct(detailsUri,detailsETag);
			}
			saveResults.add(saveResult);
		}
		response.setStatus(HttpServletResponse.SC_OK);
		OutputStream stream=response.getOutputStream();
		try {
			new ContributorSaveResultWriter().writeToStream(stream, saveResults);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error creating response document.", teRE, response); //$NON-NLS-1$
			return;
		} finally {
			stream.flush();
			stream.close();
		}
	}

	private IContributorRecord buildNewRecordFromStruct(ContributorRecordParser.ContributorRecordStruct struct) {
		IContributorRecord contribRecord= (IContributorRecord)IContributorRecord.ITEM_TYPE.createItem();
		contribRecord.setName(struct.name);
		contribRecord.setEmailAddress(struct.emailAddress);
		contribRecord.setArchived(struct.isArchived);
		List<IContributorUserId> ids = contribRecord.getUserIds();
		for (String id:struct.userIds) {
			ContributorUserId userIdHelper = RepositoryFactory.eINSTANCE.createContributorUserId();
			userIdHelper.setUserId(id);
			ids.add(userIdHelper);
		}
		if (struct.identities.size() != 0) {
			for (String identityString:struct.identities) {
				UUID identityUUID = UUID.valueOf(identityString);
				addIdentityToContributorRecord(contribRecord,identityUUID);
			}
		} else {
			//Generate a new identity id and add to new contributor
			UUID identityUUID=UUID.generate();
			addIdentityToContributorRecord(contribRecord,identityUUID);
		}
		return contribRecord;
	}

	/**
	 * @param request
	 * @param response
	 * @param struct
	 * @return the working copy to save, or null if an error has been sent
	 * @throws IOException if something goes wrong
	 */
	private IContributorRecord getExistingRecordForStruct(HttpServletRequest request, HttpServletResponse response, ContributorRecordParser.ContributorRecordStruct struct) throws IOException {
		if (struct.uri == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,"Must include recordUri when updating user"); //$NON-NLS-1$
			return null;
		}
		UUID recordUUID=getUUIDFromResourceUri(struct.uri, response);
		if(recordUUID==null) return null; //error has already been sent
		IContributorRecordHandle handle = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(recordUUID, null);
		IContributorRecord record;
		try {
			record = (IContributorRecord)getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		} catch (PermissionDeniedException perE) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		} catch (ItemNotFoundException notFoundE) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		} catch (TeamRepositoryException trE) {
			internalServerError("Error processing contributor record PUT from client " + request.getRemoteHost(), trE, response); //$NON-NLS-1$
			return null;
		}
		if(!validateUpdatingLatestResource(struct.eTag,response,record)) return null;
		IContributorRecord workingCopy = (IContributorRecord) record.getWorkingCopy();

		try {
			workingCopy = mergeDataIntoWorkingCopy(struct, workingCopy);
		} catch (TeamRepositoryException trE) {
			internalServerError("Error processing contributor record PUT from client " + request.getRemoteHost(), trE, response); //$NON-NLS-1$
			return null;
		}
		return workingCopy;
	}

	private void addIdentityToContributorRecord(IContributorRecord record,
			UUID identityId) {
		ContributorIdentity identity = RepositoryFactory.eINSTANCE.createContributorIdentity();
		identity.setId(identityId);
		UUID identityStateUUID = UUID.generate();
		identity.setStateId(identityStateUUID);
		record.getIdentities().add(identity);
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		if (isPhotoRequest(uri)) {
			doPhotoPut(uri,request,response);
			return;
		}
		
		if (!validatePutRequest(uri,response)) {
			return;
		}
		
		ContributorRecordParser.ContributorRecordStruct struct = getSingleContribRecordFromRequest(request, response);
		if (struct == null) {
			return;
		}
		
		if (struct.uri == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,"PUT request must include recordUri"); //$NON-NLS-1$
			return;
		}
		
		UUID recordUUID=getUUIDFromResourceUri(struct.uri, response);
		if(recordUUID==null) return; //error has already been sent
		IContributorRecordHandle handle = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(recordUUID, null);
		IContributorRecord record;
		try {
			record = (IContributorRecord)getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		} catch (PermissionDeniedException perE) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		} catch (ItemNotFoundException notFoundE) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		} catch (TeamRepositoryException trE) {
			internalServerError("Error processing contributor record PUT from client " + request.getRemoteHost(), trE, response); //$NON-NLS-1$
			return;
		}
		
		if(!validateUpdatingLatestResource(request, response, record)) return;
		
		IContributorRecord workingCopy = (IContributorRecord) record.getWorkingCopy();
		
		try {
			workingCopy = mergeDataIntoWorkingCopy(struct, workingCopy);
		} catch (TeamRepositoryException trE) {
			internalServerError("Error processing contributor record PUT from client " + request.getRemoteHost(), trE, response); //$NON-NLS-1$
			return;
		}
		
		IContributorRecord[] savedRecords;
		try {
			savedRecords = getContributorService().updateContributorRecords(new IContributorRecord[]{workingCopy}, null);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error processing contributor record PUT from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		}
		
		if (savedRecords.length != 1) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Error on server processing request.  updateContributorRecords returned more than one record.");
			return;
		}
		
		IContributorRecord savedRecord = savedRecords[0];
		
        IContributorDetails details;
		try {
	        details=getDetails(record);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error processing contributor record POST from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		}

		String recordUri=buildRecordUri(record.getItemId().getUuidValue());
		String recordETag=savedRecord.getStateId().getUuidValue();
		URIAndETagStruct recordResponseInfo = new URIAndETagStruct(recordUri, recordETag);
		List<URIAndETagStruct> identitiesInfo = new ArrayList<URIAndETagStruct>(1);
		if (savedRecord.getIdentities().size() > 0) {
			ContributorIdentity id = (ContributorIdentity) savedRecord.getIdentities().get(0);
			String identityUri = buildIdentityUri(id.getId().getUuidValue());
			String identityETag = id.getStateId().getUuidValue();
			URIAndETagStruct identityResponseInfo = new URIAndETagStruct(identityUri,identityETag);
			identitiesInfo.add(identityResponseInfo);
		}
		URIAndETagStruct detailsResponseInfo =null;
		if (details != null) {
			String detailsUri = buildDetailsUri(details.getItemId().getUuidValue());
			String detailsETag = details.getStateId().getUuidValue();
			detailsResponseInfo = new URIAndETagStruct(detailsUri,detailsETag);
		}
		response.setStatus(HttpServletResponse.SC_OK);
		if (!addUrisToResponse(response, recordResponseInfo, identitiesInfo, detailsResponseInfo)) {
			return;
		}
	}

	/**
	 * Validates that the ETag header equals the current value of the state ID of the record
	 * @param request
	 * @param response
	 * @param record
	 * @return true if the ETag header exists and equals the state id of the record
	 * @throws IOException
	 */
	private boolean validateUpdatingLatestResource(
			HttpServletRequest request, HttpServletResponse response,
			IContributorRecord record) throws IOException {
		String expectedETag = request.getHeader(HEADER_ETAG);
		return validateUpdatingLatestResource(expectedETag, response, record);
	}

	private boolean validateUpdatingLatestResource(
			String expectedETag, HttpServletResponse response,
			IContributorRecord record) throws IOException {
		if(expectedETag==null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,"Missing required ETag header");
			return false;
		}
		String actualETag=record.getStateId().getUuidValue();
		if(!expectedETag.equals(actualETag)) {
			response.sendError(HttpServletResponse.SC_CONFLICT,"Attempted to update stale data");
			return false;
		}
		return true;
	}

	/**
	 * Extracts the uuid from /xxx/yyy/uuid
	 * @param uri
	 * @param response
	 * @return null if unable to extract UUID (a 404 error will have been sent to response)
	 */
	private UUID getUUIDFromResourceUri(String uri, HttpServletResponse response) throws IOException {
		int splitPlace = uri.lastIndexOf('/');
		String uuidString = uri.substring(splitPlace+1);
		try {
			return UUID.valueOf(uuidString);
		} catch (IllegalArgumentException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	private IContributorRecord mergeDataIntoWorkingCopy(
			ContributorRecordParser.ContributorRecordStruct struct, IContributorRecord record)
			throws TeamRepositoryException {
		record=mergeDetailsExtensionsIntoWorkingCopy(struct, record);
		
		record.setEmailAddress(struct.emailAddress);
		record.setName(struct.name);
		record.setArchived(struct.isArchived);
		
		/*
		 * The remainder of this method keeps track of the primary identity and primary userId,
		 * rebuilds the lists and moves the primary identity and primary userId back to
		 * position 0 if they appear in the new lists.
		 */
		List<IContributorIdentity> identities = record.getIdentities();
		UUID primaryUUID=null;
		if(!identities.isEmpty()) {
			primaryUUID=identities.get(0).getId();
		}
		identities.clear();
		for(String identString:struct.identities) {
			UUID identUUID=UUID.valueOf(identString);
			ContributorIdentity ident = RepositoryFactory.eINSTANCE.createContributorIdentity();
			ident.setId(identUUID);
			ident.setStateId(UUID.generate());
			if(identUUID.equals(primaryUUID)) {
				identities.add(0, ident);
			} else {
				identities.add(ident);
			}
		}
		
		List<IContributorUserId> userIds = record.getUserIds();
		String primaryId=null;
		if(!userIds.isEmpty()) {
			primaryId=userIds.get(0).getUserId();
		}
		userIds.clear();
		for(String idString:struct.userIds) {
			ContributorUserId id=RepositoryFactory.eINSTANCE.createContributorUserId();
			id.setUserId(idString);
			if(idString.equals(primaryId)) {
				userIds.add(0, id);
			} else {
				userIds.add(id);
			}
		}
		return record;
	}

	/**
	 * Applies the details extensions and photo removal from the struct to the record's details.
	 * If anything changed, the details are saved and a fresh working copy of the record is returned.
	 * @param struct 
	 * @param record
	 * @return the record working copy to continue with
	 * @throws TeamRepositoryException 
	 */
	private IContributorRecord mergeDetailsExtensionsIntoWorkingCopy(
			ContributorRecordParser.ContributorRecordStruct struct, IContributorRecord record) throws TeamRepositoryException {
		IContributorDetailsHandle currentDetailsHandle = record.getDetails();
		IContributorDetails details;
		if(currentDetailsHandle==null) {
			details=(IContributorDetails)IContributorDetails.ITEM_TYPE.createItem();
		} else {
			details=(IContributorDetails) getRepositoryItemService().fetchItem(currentDetailsHandle, IRepositoryItemService.COMPLETE);
			details=(IContributorDetails) details.getWorkingCopy();
		}
		
		boolean dirty=false;
		
		if(struct.stringExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.stringExtensions) {
				details.setStringExtension(extension.key, (String)extension.value);
			}
		}
		if(struct.mediumStringExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.mediumStringExtensions) {
				details.setMediumStringExtension(extension.key, (String)extension.value);
			}
		}
		if(struct.largeStringExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.largeStringExtensions) {
				details.setLargeStringExtension(extension.key, (String)extension.value);
			}
		}
		if(struct.intExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.intExtensions) {
				details.setIntExtension(extension.key, (Integer)extension.value);
			}
		}
		if(struct.longExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.longExtensions) {
				details.setLongExtension(extension.key, (Long)extension.value);
			}
		}
		if(struct.bigDecimalExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.bigDecimalExtensions) {
				details.setBigDecimalExtension(extension.key, (BigDecimal)extension.value);
			}
		}
		if(struct.booleanExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.booleanExtensions) {
				details.setBooleanExtension(extension.key, (Boolean)extension.value);
			}
		}
		if(struct.timestampExtensions!=null) {
			dirty=true;
			for(ContributorRecordParser.ContributorDetailsExtensionStruct extension:struct.timestampExtensions) {
				details.setTimestampExtension(extension.key, (Timestamp)extension.value);
			}
		}
		
		if(details.getPhoto()!=null && !struct.hasPhoto) {
			dirty=true;
			details.setPhoto(null);
		}
		if(dirty) {
			getContributorService().setContributorRecordDetails(record, details);
			record=(IContributorRecord) getRepositoryItemService().fetchItem(record, IRepositoryItemService.COMPLETE);
			record=(IContributorRecord) record.getWorkingCopy();
		}
		
		return record;
	}

	private IContributorDetails getDetails(IContributorRecord contribRec) throws TeamRepositoryException {
		IContributorDetailsHandle detailsHandle = contribRec.getDetails();
		if(detailsHandle==null) return null;
		IContributorDetails details = (IContributorDetails)getRepositoryItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);
		return details;
	}

	@Override
	protected void performQuery(HttpServletRequest request, HttpServletResponse response, String queryString) throws IOException {
		String encoding = request.getCharacterEncoding();
		Timestamp updatedSinceTime = getTimestampFromQueryString(queryString,encoding);
		if(updatedSinceTime!=null) {
			CRURS_LOGGER.debug("Value of updatedSinceTime: \"%s\"", updatedSinceTime.toString());
			buildFeedAndSendResponse(request, response, updatedSinceTime);
		} else {
			String userId=getUserIdFromQueryString(queryString,encoding);
			if(userId!=null) {
				sendContributorRecordResponse(request, response, userId);
			} else {
				logInvalidQuery(request);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Badly formed query"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Check to see if the repository is in the midst of an application migration. If so,
	 * we send a feed with no contribution records back to the caller. 
	 * 
	 * @param request
	 * @param response
	 * @return true if an application migration is in progress and an empty response has been sent.
	 * @throws IOException
	 */
	private boolean respondWithEmptyResultsDuringApplicationMigration(
			HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		Timestamp earliestStart = getEarliestMigrationInProgressStartTime();
		
		if (earliestStart != null) {
			buildEmptyFeedAndSendResponse(request, response, earliestStart);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Get the earliest start time of any application migration that is in progress. If there
	 * is no migration in progress, then we'll return null.
	 * 
	 * @return the earliest start time, or null
	 * @throws TeamRepositoryException
	 */
	private Timestamp getEarliestMigrationInProgressStartTime() throws TeamRepositoryException {
		final IMigrationProgressService migrationService = (IMigrationProgressService) getService(IMigrationProgressService.class);
		
		final String[] migrationsInProgress = migrationService.getMigrationsInProgress();
		if (migrationsInProgress.length == 0) {
			// No application migration underway.
			return null;
		}
		
		Timestamp earliestStart = null;
		
		for (String migrationInProgress : migrationsInProgress) {
			final MigrationStatusDTO migrationStatus = migrationService.getMigrationStatus(migrationInProgress);
			final Timestamp migrationStart = migrationStatus.getStartTime();
			if (earliestStart == null) {
				earliestStart = migrationStart;
			} else {
				if (migrationStart != null && migrationStart.before(earliestStart)) {
					earliestStart = migrationStart;
				}
			}
		}
		
		return earliestStart;
	}
	
	private void doPhotoPut(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		IContributor contrib = getContributorFromPhotoUri(uri,response);
		if(contrib==null) return;	//error handling has already been done
		
		IContent photoContent = savePhotoContent(request,response);
		if(photoContent==null) return; //error handling has already been done

		IContributorDetails details;
		try {
			details = getUserDetails(contrib);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error processing contributor photo PUT from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		}
		if (details == null) {
			details = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
		} else {
			if(!validateUpdatingLatestResource(request,response,details)) return;
			details=(IContributorDetails) details.getWorkingCopy();
		}
		
		details.setPhoto(photoContent);
		
		IContributorDetails savedDetails;
		try {
			savedDetails = getContributorService().setContributorDetails(contrib, details);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error processing contributor photo PUT from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		}
		
		ContributorIdentity identity = RepositoryFactory.eINSTANCE.createContributorIdentity();
		identity.setId(contrib.getItemId());
		identity.setStateId(contrib.getStateId());
		IContributorRecord contribRecord;
		try {
			IContributorRecordHandle contribRecordHandle = getContributorService().fetchContributorRecordByIdentity(identity);
			contribRecord = (IContributorRecord) getRepositoryItemService().fetchItem(contribRecordHandle, IRepositoryItemService.COMPLETE);
		} catch (TeamRepositoryException e) {
			internalServerError("Error processing contributor photo PUT from client " + request.getRemoteHost(), e, response); //$NON-NLS-1$
			return;
		}
		String recordUri=buildRecordUri(contribRecord.getItemId().getUuidValue());
		String recordETag=contribRecord.getStateId().getUuidValue();
		URIAndETagStruct recordResponseInfo = new URIAndETagStruct(recordUri, recordETag);
		String identityUri = buildIdentityUri(identity.getId().getUuidValue());
		String identityETag = identity.getStateId().getUuidValue();
		URIAndETagStruct identityResponseInfo = new URIAndETagStruct(identityUri,identityETag);
		List<URIAndETagStruct> identitiesInfo = new ArrayList<URIAndETagStruct>(1);
		identitiesInfo.add(identityResponseInfo);

		String detailsUri = buildDetailsUri(savedDetails.getItemId().getUuidValue());
		String detailsETag = savedDetails.getStateId().getUuidValue();
		URIAndETagStruct detailsResponseInfo = new URIAndETagStruct(detailsUri,detailsETag);
		response.setStatus(HttpServletResponse.SC_OK);
		if (!addUrisToResponse(response, recordResponseInfo, identitiesInfo, detailsResponseInfo)) {
			return;
		}
		
	}
	
	private boolean validateUpdatingLatestResource(
			HttpServletRequest request, HttpServletResponse response,
			IItem currentItem) throws IOException {
		String expectedETag = request.getHeader(HEADER_ETAG);
		if(expectedETag==null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,"Missing required ETag header");
			return false;
		}
		String actualETag=currentItem.getStateId().getUuidValue();
		if(!expectedETag.equals(actualETag)) {
			response.sendError(HttpServletResponse.SC_CONFLICT,"Attempted to update stale data");
			return false;
		}
		return true;
	}
	
	private IContributorDetails getUserDetails(IContributor contributor) throws TeamRepositoryException {
		IContributorDetails details=null;
		if (contributor.getDetails() != null) {
			details = (IContributorDetails)getRepositoryItemService().fetchItem(contributor.getDetails(), IRepositoryItemService.COMPLETE);
		}
		return details;
	}

	/**
	 * Given a uri used to GET, PUT or DELETE a user photo, fetch the contributor.
	 * @param uri
	 * @param response
	 * @return the contributor for the uri, or null on error (the proper error has been sent by then)
	 * @throws IOException on failure sending error
	 */
	private IContributor getContributorFromPhotoUri(String uri, HttpServletResponse response) throws IOException {
		String user = getUserIdFromPhotoUri(uri);
		if(user==null) {
			// this is a badly formed request
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return null;
		} else {
			IContributor contrib;
			try {
				IContributorHandle contribHandle = getContributorService().fetchContributorByUserId(user);
				contrib = (IContributor)getRepositoryItemService().fetchItem(contribHandle, IRepositoryItemService.COMPLETE);
			} catch (TeamRepositoryException teRE) {
				String message = NLS.bind(Messages.getServerString("ContributorRecordUpdateRestService.error.fetch-user-error"),user);
				getLog().error(message,teRE);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return null;
			}
			if(contrib==null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND,new StringBuilder("No such user:  ").append(user).toString());
				return null;
			} else {
				return contrib;
			}
		}
	}

	/**
	 * Given a uri used to GET, PUT or DELETE a user photo, fetch the userId
	 * @param uri
	 * @return the userId, or null if the uri is not a photo uri
	 */
	private String getUserIdFromPhotoUri(String uri) {
		//uri is of form photo/userId so we need to split on '/'
		String[] segments = uri.split("/");
		if(segments.length<2) return null;
		if(!PHOTO_URL_SECTION.equals(segments[0])) return null;
		return decodePlusToSpace(segments[1]);
	}
	
	private String decodePlusToSpace(String string) {
		//Replaces every "+" with a space; no other decoding is done
		string=string.replace('+',' ');
		return string;
	}

	
	private class FileInfo {
		public String contentType;
		public File file;
		public FileInfo(String contentType, File file) {
			this.contentType=contentType;
			this.file=file;
		}
	}
	
	private IContent savePhotoContent(HttpServletRequest request, HttpServletResponse response) throws IOException {
		FileInfo tempFile=savePhotoToTempFile(request);
		if(tempFile==null) return null;
		try {
			return saveTempFileContent(tempFile,response);
		} finally {
			tempFile.file.delete();
		}
	}

	/**
	 * Saves the photo content stored at the temporary directory into the
	 * content hierarchy in the Jazz repository.
	 * @param tempFile previously stored file containing the photo contents
	 * @param response
	 * @return the newly saved IContent, or null on error
	 * @throws IOException on error sending error
	 */
	private IContent saveTempFileContent(FileInfo tempFile, HttpServletResponse response) throws IOException {
		InputStream hashStream = new FileInputStream(tempFile.file);
		HashCode contentHashCode;
		try {
			contentHashCode=HashCode.createHashCode(hashStream);
		} finally {
			hashStream.close();
		}
		
		InputStream tempInputStream=new FileInputStream(tempFile.file);
		try {
			return getContentService().storeContent3(tempFile.contentType, "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, tempInputStream, tempFile.file.length(), null, contentHashCode);
		} catch (TeamRepositoryException teRE) {
			String message = NLS.bind(Messages.getServerString(
					"ContributorRecordUpdateRestService.error.save-temp-file-error"),
					tempFile.file.getAbsolutePath());
			getLog().error(message, teRE);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		} finally {
			tempInputStream.close();
		}
	}

	/**
	 * Save the photo from the request to a temporary file
	 * @param request
	 * @return the File containing the photo contents
	 * @throws IOException
	 */
	private FileInfo savePhotoToTempFile(HttpServletRequest request) throws IOException {
		File testDir = new File(getContentService().getTemporaryDirectoryPath());
		File testFile = File.createTempFile("userPhoto_", null, testDir);
		testFile.deleteOnExit();
		byte[] buf = new byte[1024];
		int len;
		FileOutputStream out = new FileOutputStream(testFile);
		try {
			InputStream in = request.getInputStream();
			try {
				while ((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
		} finally {
			out.close();
		}
		return new FileInfo(request.getContentType(),testFile);
	}

	/**
	 * Parses the request data into a ContributorRecordStruct structure.
	 * @param request
	 * @param response
	 * @return the populated struct.
	 * @throws IOException if an error occurs sending the response
	 */
	private ContributorRecordParser.ContributorRecordStruct getSingleContribRecordFromRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			ContributorRecordParser.ContributorRecordStruct result = new ContributorRecordParser().parse(request.getInputStream());
			return result;
		} catch (SAXException saxE) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					new StringBuilder("Error parsing record: ").append(saxE.getMessage()).toString());
			return null;
		}
	}
	
	private List<ContributorRecordParser.ContributorRecordStruct> getContribRecordsFromRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			List<ContributorRecordParser.ContributorRecordStruct> result = new ContributorRecordParser().parseMultiple(request.getInputStream());
			return result;
		} catch (SAXException saxE) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					new StringBuilder("Error parsing record: ").append(saxE.getMessage()).toString());
			return null;
		}
	}

	/**
	 * Examines the nodes in the input query string and returns the value of one equality filter
	 * operating on the "userId" property.
	 * @param queryString
	 * @return the userId without surrounding quotes, or null
	 */
	private String getUserIdFromQueryString(String queryString, String encoding) {
		Node queryNode = getSingleQueryNode(queryString,encoding);
		if(!(queryNode instanceof Eq)) return null;
		Eq eq = (Eq) queryNode;
		if(!"userId".equals(eq.getPropertyName())) return null; //$NON-NLS-1$
		String userId = eq.getValue();
		if(userId.startsWith("\"")) {
			userId=userId.substring(1);
		}
		if(userId.endsWith("\"")) {
			userId=userId.substring(0,userId.length()-1);
		}
		return userId;
	}

	/**
	 * Sends a feed with an empty set of records.
	 * The updated value in the feed returned will be set to the value of updatedSinceTime parameters.
	 * 
	 * @param request 
	 * @param response
	 * @param updatedSinceTime
	 * @throws IOException
	 */
	private void buildEmptyFeedAndSendResponse(HttpServletRequest request, HttpServletResponse response, Timestamp updatedSinceTime)
			throws IOException {

		try {
			sendFeedResponse(response, updatedSinceTime, new IItem[0],new IItem[0]);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error building feed in response to query from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
		}
	}
	
	/**
	 * Performs a query using MODIFIED_SINCE_QUERY,
	 * and builds the results into a feed.  A keep-alive thread writes whitespace
	 * while the query runs to prevent connection timeouts with the client.
	 * @param request
	 * @param response
	 */
	protected void buildFeedAndSendResponse(HttpServletRequest request,
			HttpServletResponse response, Timestamp updatedSinceTime)
			throws IOException {
		CRURS_LOGGER.traceEnter("buildFeedAndSendResponse");
		try {
			// If we are in the midst of an application migration, then we return an empty set of results.
			if (respondWithEmptyResultsDuringApplicationMigration(request, response)) {
				CRURS_LOGGER.debug("respondWithEmptyResultsDuringApplicationMigration() returns true");
				return;
			}

			buildFeedAndSendResponseInitialSync(response, updatedSinceTime);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error building feed in response to query from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		} finally {
			CRURS_LOGGER.traceLeave("buildFeedAndSendResponse");
		}
	}
	
	private String getLogMessage(String msg, String timeStr) {
		if (timeStr == null) {
			return msg + "initial sync";
		} else {
			return msg + " sync since " + timeStr;
		}
	}
	
	private void buildFeedAndSendResponseInitialSync(
			HttpServletResponse response, Timestamp updatedSinceTime)
			throws TeamRepositoryException, IOException {
		boolean contributorSync = isInitialContribSync(updatedSinceTime);
		String timeStr = contributorSync ? null : updatedSinceTime.toString();
		CRURS_LOGGER.traceEnter(getLogMessage("buildFeedAndSendResponse", timeStr));
		try {
			IItemHandle[] deletedRecords;
			IItem[] updatedRecords;
			KeepAliveRunnable keepAliveRunnable=new KeepAliveRunnable(response.getOutputStream());
			Thread keepAliveThread=new Thread(keepAliveRunnable, getLogMessage(
					"ContributorRecordUpdateRestService keepalive thread", timeStr));
			keepAliveThread.start();
			
			try {
				Timestamp updated = new Timestamp(getInternalTransactionService().getEarliestWriteTransactionStartTime());
				deletedRecords = getDeletedContributorRecords(updatedSinceTime);
	            updatedRecords = getUpdatedContributorRecords(updatedSinceTime);
	            updatedRecords = ensureNoUpdatesToDeletedRecords(deletedRecords, updatedRecords);
	            logSuccessfulQuery(deletedRecords.length, updatedRecords.length, updated);
			} finally {
				keepAliveRunnable.stop();
				try {keepAliveThread.join();} catch (InterruptedException iE) {}
			}
			
			if(activated) {
				try {
					CRURS_LOGGER.debug(getLogMessage("about to generateFeedRemainder", timeStr));

					new ContributorQueryResultWriter().generateFeedRemainder(keepAliveRunnable.writer,
							deletedRecords, updatedRecords, getPublicRepositoryURL());
				} finally {
					keepAliveRunnable.stream.flush();
					keepAliveRunnable.stream.close();
					CRURS_LOGGER.debug(getLogMessage("finished generateFeedRemainder", timeStr));
				}
			}
		} finally {
			CRURS_LOGGER.traceLeave(getLogMessage("buildFeedAndSendResponse", timeStr));
		}
	}

	private class KeepAliveRunnable implements Runnable {
		private volatile boolean stopped = false;
		private XmlWriter writer;
		private OutputStream stream;

		public KeepAliveRunnable(OutputStream stream) throws TeamRepositoryException {
			this.stream = stream;
			writer=new XmlWriter(stream,false);
			try {
				writer.startDocument();
				Timestamp nextUpdate = new Timestamp(getInternalTransactionService().getEarliestWriteTransactionStartTime());
				List<XmlWriter.Attribute> attribs = new ArrayList<XmlWriter.Attribute>(1);
				attribs.add(new XmlWriter.Attribute("updated", Long.toString(nextUpdate.getTime())));
				writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", "contributorRecords", "jfs:contributorRecords", attribs);
			} catch (SAXException sE) {
				throw new TeamRepositoryException(sE);
			}
		}

		@Override
		public void run() {
			while(isActive()) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException iE) { }
	
				//write whitespace to keep the connection alive
				if(isActive()) {
					try {
						CRURS_LOGGER.debug("KeepAliveRunnable writing whitespace");

						writer.characters(" ");
						stream.flush();
					} catch (SAXException sE) {
						CRURS_LOGGER.info("SAXException in keep alive logic", sE);
					} catch (IOException ioE) {
						CRURS_LOGGER.info("IOException in keep alive logic", ioE);
					}
				}
			}
		}
		
		private boolean isActive() {
			if(stopped||!activated) return false; else return true;
		}
		
		public void stop() {
			this.stopped=true;
		}
	}

	private boolean isInitialContribSync(Timestamp updatedSinceTime) {
		return updatedSinceTime.equals(new Timestamp(0));
	}
	
	/**
	 * Send a feed of contributor records with the requested timestamp as the updated element
	 * @param response
	 * @param nextUpdate
	 * @param deletedRecords
	 * @param updatedRecords
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private void sendFeedResponse(HttpServletResponse response, Timestamp nextUpdate, IItemHandle[] deletedRecords, IItem[] updatedRecords)
			throws IOException, TeamRepositoryException {
		OutputStream stream= response.getOutputStream();
		try {
			new ContributorQueryResultWriter().generateFeed(stream, deletedRecords, updatedRecords, getPublicRepositoryURL(), nextUpdate);
		} finally {
			stream.flush();
			stream.close();
		}
	}
	
	/**
	 * Walks back through the predecessor states of a contributor record until it finds the
	 * state that was not modified after the given time.
	 * @param record
	 * @param earliestTime
	 * @return that state, or null if the record is null or no such state exists
	 */
	private ContributorRecord findRecordStateBeforeTime(ContributorRecord record, Timestamp earliestTime) throws TeamRepositoryException{
		if (record == null) return null;
		ContributorRecord successor = record;
		while (successor.getModified().after(earliestTime)) {
			IAuditableHandle ah = successor.getPredecessorState();
			if (ah == null) return null; // no previous state
			ContributorRecord predecessor = (ContributorRecord) getRepositoryItemService().fetchState(ah, IRepositoryItemService.COMPLETE);
			successor = predecessor;
		} // while

		return successor;
	}
	
	/**
	 * Find a contributor using the given UserId and send a feed containing the contributor record.
	 * The queryResultWriter is re-used to generate the feed containing one entry.
	 * 
	 * @param request
	 * @param response
	 * @param userIdString
	 * @throws IOException if something goes wrong
	 */
	private void sendContributorRecordResponse(HttpServletRequest request,
			HttpServletResponse response, String userIdString) throws IOException {

		IContributorUserId userId = ContributorUserId.FACTORY.create(userIdString);
		IItem[] updatedRecords;
		ContributorRecord contributorRecord = null;
		Timestamp updated;
		try {
			// If an application migration is going on, the record is returned
			// as it was before the migration started.
			updated = new Timestamp(
					getInternalTransactionService().getEarliestWriteTransactionStartTime());
			IContributorRecordHandle contributorRecordHandle = 
    				getContributorService().fetchContributorRecordByUserId(userId);
			if (contributorRecordHandle != null) {
				contributorRecord = (ContributorRecord) getRepositoryItemService().fetchItem(
	    				contributorRecordHandle, IRepositoryItemService.COMPLETE);
				Timestamp earliestStart = getEarliestMigrationInProgressStartTime();
				if (earliestStart != null) {
					updated = earliestStart;
					contributorRecord = findRecordStateBeforeTime(contributorRecord, earliestStart);
				}
			}
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error building feed in response to query from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		}
		
		if(contributorRecord==null) {
			//if we didn't find a matching contributor record, then return an empty feed.
			updatedRecords=new ContributorRecord[0];
		} else { 
			String recordUri=getPublicUriFor(contributorRecord);
			Map<String,String> optionalAttribs=new HashMap<String,String>(1);
			optionalAttribs.put("recordUri",recordUri); //$NON-NLS-1$

			updatedRecords=new ContributorRecord[]{contributorRecord};
		}
		
		try {
			sendFeedResponse(response, updated, new IItem[0],updatedRecords);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error building feed in response to query from client " + request.getRemoteHost(), teRE, response); //$NON-NLS-1$
			return;
		}
       
   	}
	
	private void internalServerError(String logMessage, Throwable e, HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.format("Error on server processing request. See server logs for details.\n%s\n%s", logMessage, e)); //$NON-NLS-1$
        if (e == null) {
        	CRURS_LOGGER.error(logMessage);
        } else {
        	CRURS_LOGGER.error(logMessage, e);
        }
	}

    private IItemHandle[] getDeletedContributorRecords(final Timestamp updatedSinceTime) throws TeamRepositoryException {
        CRURS_LOGGER.traceEnter("getDeletedContributorRecords"); //$NON-NLS-1$
        try {
            ITransactionRunnable<IItemHandle[]> txn = new ITransactionRunnable<IItemHandle[]>() {
                @Override
    			public IItemHandle[] run() throws TeamRepositoryException {
                    IItemType itemType = IContributorRecord.ITEM_TYPE;
                    IItemQueryResult queryResult = getRepositoryItemService().fetchDeletedItems(itemType, updatedSinceTime, null);
                    return queryResult.toHandleArray();
                }
            };        
            return getTransactionService().runInTransaction(true, txn);
        } finally {
            CRURS_LOGGER.traceLeave("getDeletedContributorRecords"); //$NON-NLS-1$
        }
    }

    private IItem[] getUpdatedContributorRecords(Timestamp updatedSinceTime) throws TeamRepositoryException {
        CRURS_LOGGER.traceEnter("getUpdatedContributorRecords"); //$NON-NLS-1$
        IItem[] items;
        try {
        	Object[] params = {updatedSinceTime};
        	CRURS_LOGGER.debug("getUpdatedContributorRecords before running MODIFIED_SINCE_QUERY");

        	IItemQueryResult queryResult = getServerQueryService().queryItems(MODIFIED_SINCE_QUERY, params);
        	CRURS_LOGGER.debug("getUpdatedContributorRecords after running MODIFIED_SINCE_QUERY");
			try {
				items = queryResultToItemArray(queryResult);
			} finally {
				queryResult.close();
			}
        } finally {
            CRURS_LOGGER.traceLeave("getUpdatedContributorRecords"); //$NON-NLS-1$
        }
		return items;
    }

    /**
     * During processing of this query task it is possible for a previously deleted record to be updated.
     * Such records are eliminated from the set of updated records in the feed.
     * @param deletedRecords deleted records of this query task.
     * @param updatedRecords updated records of this query task
     * @return adjusted updatedRecords.
     */
    private IItem[] ensureNoUpdatesToDeletedRecords(IItemHandle[] deletedRecords, IItem[] updatedRecords) {
        CRURS_LOGGER.traceEnter("ensureNoUpdatesToDeletedRecords"); //$NON-NLS-1$
        try {
	        if (deletedRecords.length==0) {
	            return updatedRecords;
	        }
	        Set<IItem> invalidUpdatedRecords = new HashSet<IItem>(1);
	    	// For each (deletedRecord, updatedRecord), see if both represent the same
	    	// contributor record. If they do, remove it from the set of "updatedRecords".
	    	for (IItemHandle deletedRecord: deletedRecords) {
	    		for (IItem updatedRecord: updatedRecords) {
	    			if (deletedRecord.sameItemId(updatedRecord)) {
	                    String uuidVal = updatedRecord.getItemId().getUuidValue();
	                    CRURS_LOGGER.debug(new StringBuilder(MSG_UPDATE_DELETE_CONFICT_DEBUG).append(uuidVal).toString());
	                    invalidUpdatedRecords.add(updatedRecord);
	    			}
	    		}
	    	}
	        
	        if (invalidUpdatedRecords.isEmpty()) {
	            return updatedRecords;
	        }
	        IItem[] filteredUpdatedRecords = new IItem[updatedRecords.length - invalidUpdatedRecords.size()];
	        int filteredIndex = 0;
	        for (IItem updatedRecord: updatedRecords) {
	            if (!invalidUpdatedRecords.contains(updatedRecord)) {
	                filteredUpdatedRecords[filteredIndex] = updatedRecord;
	                filteredIndex++;
	            }
	        }
	        return filteredUpdatedRecords;
        } finally {
            CRURS_LOGGER.traceLeave("ensureNoUpdatesToDeletedRecords"); //$NON-NLS-1$
        }
    }

    
    private IItem[] queryResultToItemArray(IItemQueryResult queryResult) throws TeamRepositoryException {
        CRURS_LOGGER.traceEnter("queryResultToItemArray"); //$NON-NLS-1$
        try {
            List<IItem> itemList = new ArrayList<IItem>(5);
    		while(activated) {
	            IItemHandle[] handles = queryResult.nextHandles(100);
	            if(handles.length==0) break;
	            
	            CRURS_LOGGER.debug("looping in queryResultToItemArray, handles.length is %d", handles.length);

    			IItem[] items = getRepositoryItemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
	            CRURS_LOGGER.debug("looping in queryResultToItemArray, items.length is %d", items.length);

	            itemList.addAll(Arrays.asList(items));
	            CRURS_LOGGER.debug("looping in queryResultToItemArray, added to list");

    		}
    		return itemList.toArray(new IItem[itemList.size()]);
        } finally {
            CRURS_LOGGER.traceLeave("queryResultToItemArray"); //$NON-NLS-1$
        }
    }

    private volatile boolean activated;
    
    @Override
    protected void activate() {
        super.activate();
        activated = true;
    }

    @Override
    protected void deactivate() {
        activated = false;
        super.deactivate();
    }
	
    private void logSuccessfulQuery(int updatedSize, int deletedSize, Timestamp updated) {
        if (CRURS_LOGGER.getLog().isDebugEnabled()) {
            String pattern = Messages.getServerString(MSGID_SUCCESSFUL_QUERY);
            String message = NLS.bind(pattern, deletedSize, updatedSize, updated);
            CRURS_LOGGER.debug(message);
        }
    }
    
    private void logInvalidQuery(HttpServletRequest request) {
        if (CRURS_LOGGER.getLog().isDebugEnabled()) {
            String requestingHost = request.getRemoteHost();
            String queryString = request.getQueryString();
            String message = NLS.bind(MSG_INVALID_QUERY_DEBUG, queryString, requestingHost);
            CRURS_LOGGER.debug(message);
        }
    }

	private boolean isMultiPostRequest(String uri) {
		return uri.startsWith(MULTI_URL_SECTION);
	}

	private boolean isPhotoRequest(String uri) {
		if(uri.startsWith(PHOTO_URL_SECTION_SLASH) && uri.length()>PHOTO_URL_SECTION_SLASH.length()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks that the uri is null or empty, then sends the appropriate error if not.
	 * @param uri
	 * @param response
	 * @return true if the uri is null or empty
	 * @throws IOException 
	 */
	private boolean validatePostRequest(String uri, HttpServletResponse response) throws IOException {
		if(uri==null || "".equals(uri)) return true;
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		return false;
	}

	/**
	 * Checks that the uri has a value, then sends the appropriate error if not.
	 * @param uri
	 * @param response
	 * @return true if the URI is non-empty
	 * @throws IOException
	 */
	private boolean validatePutRequest(String uri, HttpServletResponse response) throws IOException {
		if(uri==null || "".equals(uri)) {
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return false;
		} else {
			return true;
		}
	}

	private String buildRecordUri(String recordUuid) {
		return new StringBuilder(String.valueOf(getPublicRepositoryURL()))
			.append(RECORD_URI_SECTION)
			.append("/")
			.append(recordUuid)
			.toString();
	}

	private String buildIdentityUri(String identityUuid) {
		return new StringBuilder(String.valueOf(getPublicRepositoryURL()))
			.append("contributorIdentity")
			.append("/")
			.append(identityUuid)
			.toString();
	}
	
	private String buildDetailsUri(String identityUuid) {
		return new StringBuilder(String.valueOf(getPublicRepositoryURL()))
			.append("contributorDetails")
			.append("/")
			.append(identityUuid)
			.toString();
	}

	/**
	 * Add URI and ETag information to the input response.
	 * @param response The response to have information added to.
	 * @param recordInfo URI/ETag information about the contribution record resource.
	 * @param identitiesInfo A list, ordered by hierachy (index 0 == top), of URI/ETag information pertaining to each identity resource.
	 * @param detailsInfo URI/ETag information pertaining to the details resource.
	 * @return true on success, false on error (the code has already put the error code and message into the response).
	 * @throws IOException 
	 */
	private boolean addUrisToResponse(HttpServletResponse response,
			URIAndETagStruct recordInfo, List<URIAndETagStruct> identitiesInfo,
			URIAndETagStruct detailsInfo) throws IOException {
		OutputStream stream=response.getOutputStream();
		try {
			new ContributorSaveResultWriter().writeToStream(stream, recordInfo,identitiesInfo,detailsInfo);
		} catch (TeamRepositoryException teRE) {
			internalServerError("Error creating response document.", teRE, response); //$NON-NLS-1$
			return false;
		} finally {
			stream.flush();
			stream.close();
		}
		return true;
	}

    private IContentService getContentService() {
    	return (IContentService)getService(IContentService.class);
    }
    
    private IContributorService getContributorService() {
    	return (IContributorService)getService(IContributorService.class);
    }
    
	private IInternalTransactionService getInternalTransactionService() {
		return (IInternalTransactionService)getService(IInternalTransactionService.class);
	}
    
	private ITransactionService getTransactionService() {
		return (ITransactionService)getService(ITransactionService.class);
	}

    private IServerQueryService getServerQueryService() {
    	return (IServerQueryService)getService(IServerQueryService.class);
    }

    private IRepositoryItemService getRepositoryItemService() {
    	return (IRepositoryItemService)getService(IRepositoryItemService.class);
    }
    
    private IExternalUserRegistryInternalService getExternalUserRegistryService() {
    	return (IExternalUserRegistryInternalService)getService(IExternalUserRegistryInternalService.class);
    }
}
