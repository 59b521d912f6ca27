/*
 * Serves the target side of a project move over HTTP: a GET whose URI starts with "ping" gets a
 * bare 200, and POSTs are routed by URI prefix to storing an item, storing standalone content,
 * storing component data, starting a move, or finalizing it. An item upload is one framed body: a
 * length-prefixed serialized item, then inline content records stored through the content service
 * unless that content id already exists, then the remainder handed to the dispatcher's pre-save
 * hook. The dispatcher created in activate is shared by all requests and decides per item whether
 * to import it and which copy status to marshal back. Starting a move records it in the progress
 * service and then runs the pre-move hook under exclusive access; finalizing runs the post-move
 * hook and then ends the move.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.internal.handler.ProjectMoveHandlerDispatcher;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatusCode;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoFactory;
import com.ibm.team.projectmove.internal.service.IInternalProjectMoveProgressService;
import com.ibm.team.projectmove.service.IProjectMoveTargetRestService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.LengthLimitedInputStream;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;

public class ProjectMoveTargetRestService extends TeamRawService implements IProjectMoveTargetRestService {

	private static final String COMMA = ",";
	/**
	 * Created in activate, so activate must run before any storeItem, storeData, start or finalize
	 * request, because those paths read this field; storeContent and ping never touch it.
	 */
	private ProjectMoveHandlerDispatcher dispatcher;
	
	protected void activate() {
		super.activate();
		dispatcher = new ProjectMoveHandlerDispatcher();
	}
	
	private ProjectMoveHandlerDispatcher getDispatcher(){
		return dispatcher;
	}
	
	/**
	 * Only URIs beginning with "ping" are answered here, with status 200 and an empty body; every
	 * other GET is left to TeamRawService.
	 */
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
	
		if(isPingRequest(uri)){
			response.setStatus(HttpServletResponse.SC_OK);
			return;
		}
		
		super.perform_GET(uri, request, response);
	}
	
	private boolean isPingRequest(String uri) {
		return uri.startsWith("ping");
	}
	
	/**
	 * Prefixes are tested in a fixed order and the first match handles the request and returns; a
	 * URI matching none of the five falls through to the superclass.
	 */
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		boolean isStoreItem = isStoreItem(uri);
		if(isStoreItem){
			storeItem(request, response);
			return;
		}
		
		boolean isStoreContent = isStoreContent(uri);
		if(isStoreContent){
			storeContent(request, response);
			return;
		}
		
		boolean isStoreData = isStoreData(uri);
		if(isStoreData){
			storeData(request, response);
			return;
		}
		
		boolean isStartProjectMove = isStartProjectMove(uri);
		if(isStartProjectMove){
			startProjectMove(request, response);
			return;
		}
		
		boolean isFinalizeProjectMove = isFinalizeProjectMove(uri);
		if(isFinalizeProjectMove){
			finalizeProjectMove(response);
			return;
		}
		
		super.perform_POST(uri, request, response); 
	}

	private boolean isStoreItem(String uri) {
		return uri.startsWith("storeItem");
	}

	private boolean isStoreContent(String uri) {
		return uri.startsWith("storeContent");
	}
	
	private boolean isStoreData(String uri) {
		return uri.startsWith("storeData");
	}
	
	private boolean isStartProjectMove(String uri) {
		// Matching is by prefix, so "start" and "start/anything" both select startProjectMove.
		return uri.startsWith("start");
	}
	
	private boolean isFinalizeProjectMove(String uri) {
		return uri.startsWith("finalize");
	}

	/**
	 * Deserializing, the pre-save hook and the import all run inside one transaction runnable. Any
	 * failure inside is rethrown as a TeamRepositoryException, and the underlying exception is
	 * parked in ex[0] so the catch below can choose the HTTP status from its real type.
	 */
	private void storeItem(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		
		ItemCopyStatus cpy = null;
		// One-element holder, because the anonymous runnable can only capture final locals yet
		// must hand its original exception back out.
		final Exception[] ex = new Exception[1];
		try {
			cpy = getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<ItemCopyStatus>() {
				
				public ItemCopyStatus run() throws TeamRepositoryException {
					
					IItem item = null;
					try {
						// A null result means either the media type was unknown, in which case a
						// 406 has already been sent, or demarshalling failed; both end in the
						// exception below.
						item = deserializeItem(request, response);
					} catch (IOException e) {
						ex[0] = e;
						throw new TeamRepositoryException(e.getMessage());
					}
					
					if (item == null) {
						throw new TeamRepositoryException("Cannot marshal the passed in item");
					}
					
					try {
						boolean isCurrent = isCurrent(request);
						// deserializeItem has already consumed the framed item and its inline
						// content records from this stream, so what the dispatcher reads here is
						// the remainder of the body.
						InputStream additionalContent = request.getInputStream();
						boolean[] mayCommit = new boolean[]{true};
						// Starts with no status code set so the dispatcher may choose one; the
						// defaults below apply only when it leaves the code unset.
						ItemCopyStatus copyStatus = ProjectmovedtoFactory.eINSTANCE.createItemCopyStatus();
						IItem itemToCopy = getDispatcher().preSaveItemInTarget(item, isCurrent, additionalContent, mayCommit, copyStatus);
						
						// A null from the pre-save hook means the item is not imported; the status
						// then defaults to ITEM_ALREADY_EXISTS unless the handler set a code of
						// its own.
						if(itemToCopy == null){
							if(!copyStatus.isSetCopyStatus()){
								copyStatus.setCopyStatus(ItemCopyStatusCode.ITEM_ALREADY_EXISTS_LITERAL);
							}
							return copyStatus;
						}
						
						// Imports the item returned by the hook, which need not be the instance
						// received, in its own internal transaction.
						importItem(itemToCopy, isCurrent);
						
						if(!copyStatus.isSetCopyStatus()){
							copyStatus.setCopyStatus(ItemCopyStatusCode.ITEM_COPIED_SUCCESSFULLY_LITERAL);
						}
						
						copyStatus.setCopiedItem(itemToCopy);
						return copyStatus;
					} catch (Exception e) {
						ex[0] = e;
						throw new TeamRepositoryException(e.getMessage());
					}
				}
			});
		} catch (TeamRepositoryException e) {
			// Prefers the recorded original exception; when none was recorded, as for a null item,
			// the wrapping TeamRepositoryException itself decides the status.
			Exception realException = ex[0];
			if(realException == null){
				realException = e;
			}
			getLog().error("Error occured importing item during project move", realException);
			// The mapping is IOException to 200, MarshallingException to 400 with a message, and
			// anything else to 500. In every case the wrapping exception is then serialized into
			// the body.
			if(realException instanceof IOException){
				response.setStatus(HttpServletResponse.SC_OK);
			}else if(realException instanceof MarshallingException){
				ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, "Cannot marshal the passed in item");
			}else{
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			serializeError(request, response, e, null, null);
		}
		
		// cpy is non-null only when the transaction completed; the copy status is marshalled into
		// the body before the 200 is set.
		if(cpy != null){
			sendItemCopyStatus(cpy, request, response);
			response.setStatus(HttpServletResponse.SC_OK);
		}
	}

	/**
	 * The body starts with a 4-byte big-endian header length N, followed by N bytes of serialized
	 * item, followed by inline content records. For example, the leading bytes 00 00 01 00 give N
	 * = 256, so exactly 256 bytes go to the marshaller.
	 */
	private IItem deserializeItem(HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		if (request == null) throw new IllegalArgumentException("request must not be null");
		// Starting the limit at 4 lets the first readInt take only the length field.
		LengthLimitedInputStream lin = new LengthLimitedInputStream(request.getInputStream(), 4);
		DataInputStream dIn = new DataInputStream(lin);
		// Read header length
		int len = dIn.readInt();
		// After this the limited stream yields at most len bytes, which keeps the marshaller
		// inside the item section.
		lin.setLimit(len);

		// Discover the content type of the message
		HttpUtil.MediaType mimeType = ServerHttpUtil.getEntityContentType(request);
		// An unknown media type sends 406 and returns null before any of the item section or
		// content records is read.
		if (mimeType == HttpUtil.MediaType.UNKNOWN) {
			String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType"); //$NON-NLS-1$
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
			return null;
		}
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);
		
		IItem item = null;
		try {
			item = deserializeNewItem(mimeType, charset, lin);
		} catch (MarshallingException e) {
			// the unread rest of the item data is drained below
		}
		while (lin.read() != -1);
		
		// The drain loop above has exhausted the item section whether or not demarshalling
		// succeeded, so the stream now sits on the first content record's flag byte; a marshalling
		// failure only leaves item null.
		readInlineContent(lin, dIn);

		return item;
	}
	
	/**
	 * Read a string of 2-byte characters prefixed by its length from <tt>dIn</tt>,
	 * with <tt>lin</tt> constraining the number of bytes that can be
	 * taken from <tt>dIn</tt>.
	 */
	private static String readString(DataInputStream dIn, LengthLimitedInputStream lin)
			throws IOException {
		// Each string is a 4-byte length L followed by L two-byte chars read with readChar, so L =
		// 3 takes 4 + 6 = 10 bytes; L = -1 yields null.
		lin.setLimit(4);
		int len = dIn.readInt();
		if (len == -1) {
			// Length -1 is special: represents a null String
			return null;
		}
		// Read individual 2-byte characters, prefixed by length
		lin.setLimit(len * 2);
		// The limit was just set to len * 2 bytes, which is exactly enough for the len chars read
		// below.
		StringBuilder b = new StringBuilder(len);
		while (len != 0) {
			b.append(dIn.readChar());
			--len;
		}
		return b.toString();
	}
	
	/**
	 * Each record is a 1-byte more-flag, a content-id string, an 8-byte hash, an encoding string,
	 * a content-type string, a 4-byte line-delimiter ordinal and an 8-byte length, then that many
	 * content bytes; a false flag ends the loop.
	 */
	private void readInlineContent(LengthLimitedInputStream lin,
			DataInputStream dIn) throws IOException, TeamRepositoryException {
		// Read inline content
		// Read zero or more files, continuing while moreFiles is true
		lin.setLimit(1);
		while (dIn.readBoolean()) {

			UUID contentId = UUID.valueOf(readString(dIn, lin));
			lin.setLimit(8);
			HashCode hash = new HashCode(dIn.readLong());
			String charEnc = readString(dIn, lin);
			String contentType = readString(dIn, lin);
			// A limit of 12 covers the int ordinal (4 bytes) and the long length (8 bytes) read
			// next.
			lin.setLimit(12);
			// The int is used as an index into LineDelimiter.values(), so a value outside that
			// range throws ArrayIndexOutOfBoundsException.
			LineDelimiter ld = LineDelimiter.values()[dIn.readInt()];
			long length = dIn.readLong();
			// Bounding the stream to this record's length makes the content service's put, or the
			// skip below, consume only this record's bytes.
			lin.setLimit(length);
			
			// Content that is already stored is not stored again. The skip is repeated until read
			// returns -1 because skip may pass over fewer bytes than requested.
			if(contentExists(contentId)){
				do{
					lin.skip(Long.MAX_VALUE);
				}while(lin.read() != -1);
			}else{
				TeamContent teamContent = new TeamContent();
				teamContent.setContentType(contentType);
				teamContent.setCharacterEncoding(charEnc);
				// The long length is narrowed to int for the size.
				teamContent.setSize((int) length);
				teamContent.setInputStream(lin);
				teamContent.setContentHashCode(hash);
				teamContent.setContentId(contentId);
				teamContent.setLineDelimiter(ld);
				getContentService().put(teamContent);
			}
			// Restores the one-byte limit for the next record's more-flag.
			lin.setLimit(1);
		}
	}
	
	/**
	 * Deserializes an item from the given stream.
	 *
	 * @param mimeType The mime type of the request. Must not be <code>null</code>.
	 * @param charset The charset of the request. Must not be <code>null</code>.
	 * @param stream The stream to read content from. Must not be <code>null</code>.
	 * @return The deserialized item.
	 * @throws MarshallingException
	 */
	private IItem deserializeNewItem(final HttpUtil.MediaType mimeType, final HttpUtil.CharsetEncoding charset, final InputStream stream) throws MarshallingException {
		if (mimeType == null) throw new IllegalArgumentException("mimeType must not be null");
		if (charset == null) throw new IllegalArgumentException("charset must not be null");
		if (stream == null) throw new IllegalArgumentException("stream must not be null");
		
		IItem deserializedItem = null;
		
		// The marshaller is chosen from the media type and demarshals straight from the limited
		// stream, so it reads at most the item section.
		MarshallerType marshallerType = getMarshallerType(mimeType);
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
		deserializedItem = (IItem)marshaller.demarshalInputStreamToObject(stream);
		
		return deserializedItem;
	}
	
	/**
	 * JSON maps to the JSON marshaller, and XML, TEXT, TEXT_PLAIN and ANY map to the EObject
	 * marshaller; any other media type throws IllegalArgumentException.
	 */
	private MarshallerType getMarshallerType(HttpUtil.MediaType mimeType){
		if (mimeType == null) throw new IllegalArgumentException("mimeType must not be null");
		
		MarshallerType marshallerType = null;
		if(mimeType == HttpUtil.MediaType.JSON){
			marshallerType = MarshallerType.JSON_LITERAL;
		}else if(mimeType == HttpUtil.MediaType.XML || mimeType == HttpUtil.MediaType.TEXT || mimeType == HttpUtil.MediaType.TEXT_PLAIN || mimeType == HttpUtil.MediaType.ANY){
			marshallerType = MarshallerType.EOBJECT_LITERAL;
		}else{
			throw new IllegalArgumentException(String.format("MimeType '%s' not supported", mimeType));
		}
		return marshallerType;
	}
	
	/**
	 * Runs doImportItem in its own internal transaction and then invalidates the item's cache
	 * entry through the mediator. The mediator must be an RdbRepositoryDataMediator, or the cast
	 * throws ClassCastException.
	 */
	private void importItem(final IItem item, final boolean isCurrent) throws TeamRepositoryException {

		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doImportItem(item, isCurrent);
				// drop the cached copy of the imported item
				((RdbRepositoryDataMediator)txMediator).invalidateCachedItem(item.getItemHandle());
				return null;
			};
		});
	}
	
	/**
	 * Routes by item kind: simple items go to importSimpleItem, auditable items to the current or
	 * previous-state import depending on the X-Jazz-Current header, and unmanaged items to
	 * importVersionable. An item of none of these kinds is not imported and raises no error.
	 */
	private void doImportItem(IItem item, boolean isCurrent) throws TeamRepositoryException {
		ItemImportStatus itemStatus = ItemImportStatus.ITEM_MAY_EXIST;		
		IRepositoryImportService repositoryImportService = getRepositoryImportService();
		if (item.isSimple()) {
			repositoryImportService.importSimpleItem((SimpleItem)item);
		} else if (item.isAuditable()) {
			if (isCurrent) {
				repositoryImportService.importAuditableCurrent((Auditable)item, itemStatus);
			} else {
				repositoryImportService.importPreviousCurrent((Auditable)item, itemStatus);
			}
		} else if (item.isUnmanaged()) {
			repositoryImportService.importVersionable((UnmanagedItem)item, itemStatus);
		}
	}
	
	private IRepositoryImportService getRepositoryImportService() {
		return getService(IRepositoryImportService.class);
	}
	
	/**
	 * A non-empty msg rewrites e's message through a clone, and a null e with msg null becomes an
	 * Exception with an empty message. A null status selects the overload without a status. Every
	 * call in this class passes null msg and null status, so e goes out unchanged.
	 */
	protected void serializeError(HttpServletRequest request, HttpServletResponse response, Exception e, String msg, Integer status) throws IOException {
		// If we have an exception AND an overridden error message, re-write the error message, otherwise
		// if an error message was provided, but a null exception, we need to create an Exception to serialize
		if (e != null && msg != null && msg.length() != 0){
			e = ServerHttpUtil.cloneException(e, msg);
		}

		if (e == null) {
			e = new Exception(msg != null ? msg : ""); //$NON-NLS-1$
		}
		if (status != null){
			serializeError(request, response, e, status);
		}
		else{
			serializeError(request, response, e);
		}
	}
	
	/**
	 * Only a header value of "true", in any case, gives true; a missing or different value imports
	 * the item as a previous state.
	 */
	private boolean isCurrent(HttpServletRequest  request){
		String isCurrent = request.getHeader("X-Jazz-Current");
		return Boolean.parseBoolean(isCurrent);		
	}
	
	/**
	 * Always uses the EObject marshaller whatever media type the request used; a marshalling
	 * failure is written out as an error body.
	 */
	private void sendItemCopyStatus(ItemCopyStatus itemCopyStatus, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			getEObjectMarshaller().marshalObjectToOutputStream(itemCopyStatus, response.getOutputStream());
		} catch (MarshallingException e) {
			serializeError(request, response, e, null, null);
		}
	}
	
	private Marshaller getEObjectMarshaller(){
		return MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL);
	}
	
	/**
	 * Metadata comes from X-Jazz-ProjectMove headers and the raw content is the request body. When
	 * content with this id already exists, 200 is returned without reading the body.
	 */
	private void storeContent(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		String contentId = request.getHeader("X-Jazz-ProjectMove-ContentId");
		UUID contentUUID = UUID.valueOf(contentId);
		
		//Ignore a content if it has already been moved
		try {
			boolean contentExists = contentExists(contentUUID);
			if(contentExists){
				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		
		String contentType = request.getHeader("X-Jazz-ProjectMove-ContentType");
		String characterEncoding = request.getHeader("X-Jazz-ProjectMove-ContentEncoding");
		String lineDelimiter = request.getHeader("X-Jazz-ProjectMove-LineDelimiter");
		
		String hashCodeString = request.getHeader("X-Jazz-ProjectMove-ContentHashCode");
		// The hash-code and content-length headers are required, because Long.parseLong throws
		// NumberFormatException on a missing (null) or non-numeric value.
		HashCode hashCode = new HashCode(Long.parseLong(hashCodeString));
		

		long contentLength = Long.parseLong(request.getHeader("X-Jazz-ProjectMove-ContentLength"));
		
		TeamContent teamContent = new TeamContent();
		teamContent.setContentType(contentType);
		teamContent.setCharacterEncoding(characterEncoding);
		
		// getContentLength returns -1 when the length is unknown, for example for a chunked body;
		// then, or for 0, the X-Jazz-ProjectMove-ContentLength header supplies the size.
		int length = request.getContentLength();
		if(length > 0){
			teamContent.setSize(length);
		}else{
			teamContent.setSize((int) contentLength);
		}
		
		teamContent.setInputStream(request.getInputStream());
		teamContent.setContentHashCode(hashCode);
		teamContent.setContentId(contentUUID);
		
		// The line-delimiter header is optional; when it is absent the setter is not called.
		if(lineDelimiter != null){
			teamContent.setLineDelimiter(lineDelimiter);
		}
		
		try {
			getContentService().put(teamContent);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
	
	
	/**
	 * Runs the lookup through the internal transaction service with true as the first argument,
	 * returns the boolean boxed, and unboxes it here. Both storeContent and readInlineContent use
	 * it to skip content that was moved earlier.
	 */
	private boolean contentExists(final UUID contentId) throws TeamRepositoryException {
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				boolean contentExists = txMediator.contentExists(contentId);
				return contentExists;
			};
		});
		return ((Boolean) finalResult).booleanValue();
	}

	/**
	 * The component id header and the raw body go straight to the dispatcher. Only a
	 * TeamRepositoryException produces a 500; otherwise no status is set, so the servlet default
	 * of 200 applies.
	 */
	private void storeData(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		String componentId = request.getHeader("X-Jazz-ProjectMove-ComponentId");
		try {
			getDispatcher().storeData(componentId, request.getInputStream());
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
	
	/**
	 * Headers are parsed before runExclusive, so malformed ids fail before any exclusive work
	 * begins. The boolean from doStartProjectMove is ignored because failures are written to the
	 * response inside it.
	 */
	private void startProjectMove(final HttpServletRequest request,
			final HttpServletResponse response) {
		
		final String sourceRepositoryURL = getSourceRepositoryURL(request);
		final String targetRepositoryURL = getTargetRepositoryURL(request);
		final List<IItemHandle> projectAreasToMove = getProjectAreasToBeMoved(request);
		
		try {
			getInternalTransactionService().runExclusive(new IRepositoryRunnable() {
				public Object run(IRepositoryDataMediator txMediator) {
					doStartProjectMove(response, projectAreasToMove, sourceRepositoryURL, targetRepositoryURL);
					return null;
				};
			});
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	private String getSourceRepositoryURL(HttpServletRequest request){
		String sourceRepoURL = request.getHeader("X-Jazz-SourceRepositoryURL");
		return sourceRepoURL;
	}
	
	private String getTargetRepositoryURL(HttpServletRequest request){
		String targetRepoURL = request.getHeader("X-Jazz-TargetRepositoryURL");
		return targetRepoURL;
	}
	
	/**
	 * The header holds comma-separated item ids such as "id1,id2", which become two ProjectArea
	 * handles with a null state id. StringTokenizer drops empty tokens between adjacent commas but
	 * does not trim spaces.
	 */
	private List<IItemHandle> getProjectAreasToBeMoved(HttpServletRequest request) {
		String projectAreasToBeMovedString = request.getHeader("X-Jazz-ProjectMoveInProgress");
		StringTokenizer tokenizer = new StringTokenizer(projectAreasToBeMovedString, COMMA);
		List<IItemHandle> projectAreaHandles = new ArrayList<IItemHandle>(tokenizer.countTokens());
		IItemType projectAreaItemType = getProjectAreaItemType();
		while(tokenizer.hasMoreTokens()){
			String itemIdString = tokenizer.nextToken();
			UUID itemId = UUID.valueOf(itemIdString);
			IItemHandle projectAreaHandle = projectAreaItemType.createItemHandle(itemId, null);
			projectAreaHandles.add(projectAreaHandle);
		}
		return projectAreaHandles;
	}
	
	/**
	 * The move is recorded in the progress service first, so the pre-move hook never runs if
	 * recording fails. A null or non-OK hook status returns false without writing an error to the
	 * response.
	 */
	private boolean doStartProjectMove(HttpServletResponse response, List<IItemHandle> projectAreasToMove, String sourceRepositoryURL, String targetRepositoryURL){
		//Record the move in the progress service
		try {
			getProgressService().startProjectMoveInTarget(sourceRepositoryURL, targetRepositoryURL, projectAreasToMove);
		} catch (Exception e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return false;
		}
		
		//Call before project move
		try {
			IStatus status = invokePreProjectMove();
			if(status == null || !status.isOK()){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * A TeamRepositoryException from the hook is turned into null, which doStartProjectMove treats
	 * as failure.
	 */
	private IStatus invokePreProjectMove(){
		IStatus status;
		try{
			status = getDispatcher().preProjectMoveInTarget();
		}catch(TeamRepositoryException e){
			//TODO Add Logging Dont Swallow the Exception
			e.printStackTrace();
			return null;
		}
		return status;		
	}
	
	/**
	 * Looks up the ProjectArea item type by class name and namespace in the global item-type
	 * registry.
	 */
	private IItemType getProjectAreaItemType(){
		String projectAreaClassName = "ProjectArea";
		String processNamespace = "com.ibm.team.process";
		return IItemType.IRegistry.INSTANCE.getItemType(projectAreaClassName, processNamespace);
	}
	
	/**
	 * endProjectMove runs even when the post-move hook failed, so the progress service is always
	 * told the move ended. When both calls fail, sendError is attempted twice.
	 */
	private void finalizeProjectMove(HttpServletResponse response){
		try {
			getDispatcher().postProjectMove();
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		
		try {
			getProgressService().endProjectMove();
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	
	private IContentService getContentService() {
		return getService(IContentService.class);
	}
	
	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}
	
	private IInternalProjectMoveProgressService getProgressService(){
		return getService(IInternalProjectMoveProgressService.class);
	}
}
