/*
 * Serves details about stored content rows and streams their raw bytes over REST. GET / returns an
 * HTML form when no id parameter is given; otherwise it gives the same result as GET /{id}.
 * getContent runs a SQL query inside a transaction from the primitive transaction service. The
 * query joins the content storage table with the types table, and the first matching row becomes a
 * Content bean. That bean's content URI points at GET /{id}/content, which writes the stored bytes
 * to the response through a content receiver passed to the transaction's data mediator.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.utils.IOPipe;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;

import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.servlet.ServletOutputStream;

/**
 * Creates the repodebug/rawContent/* set of REST interfaces 
 */
@RestResource(path="/rawContent", messages="nls/messages", properties={@Property(name="HtmlSerializer.uriAnchorText", value="lastToken")})
@Service( requiredServices = { IInternalPrimitiveTransactionService.class } )
public class RawContentService extends DebugRestServlet implements IRawContentService {
	
	private static final String
		NLS_contentNotFound = "contentNotFound";

	//====================================================================================================
	// GET /
	//====================================================================================================

	/**
	 * Returns the form page, or the information about the content if a content UUID is given.
	 * 
	 * @param req HTTP request.
	 * @param id The content UUID.
	 * @return The form page or the content information.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/")
	public Object getFormPage(RestRequest req, @Param("id") UUID id) throws Exception {
		// A missing id query parameter means the caller gets the static form page instead of
		// content information.
		if (id == null) { 
			return req.getReaderResource("RawContentService.html", true);
		}
		return getContent(req, id);
	}

	//====================================================================================================
	// GET /{uuid}
	//====================================================================================================

	/**
	 * Returns the information about the specified content UUID.
	 * 
	 * @param req HTTP request.
	 * @param id The content UUID.
	 * @return The bean response.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/{id}")
	public Content getContent(final RestRequest req, @Attr final UUID id) throws Exception {
		return getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Content>() {
			public Content run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// The cast happens before the try block, so if the mediator is not an
				// IRdbRepositoryDataMediator, the ClassCastException is not wrapped in a
				// RestException.
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator)txMediator;
				RepositoryQueryRewriter qr = rrdm.getQueryRewriter();
				Connection c = rrdm.getTxConnection();
				PreparedStatement ps = null;
				try {
					// The braced names are placeholders that the query rewriter resolves. The
					// column order here must match the indices 1 to 11 that the Content
					// constructor reads; the join on the owner type DBID supplies the type name in
					// column 5.
					String sql = "select {A.UUID}, {A.CLAIMED}, {A.OWNER_ITEM_UUID}, {A.OWNER_ITEM_TYPE_DBID}, {B.ITEM_TYPE}, {A.FILE_SIZE}, {A.MIME_TYPE}, {A.MODIFIED}, {A.CONTENT_HASH_CODE}, {A.CHARACTER_ENCODING}, {A.STORED_LENGTH} from {REPOSITORY.CONTENT_STORAGE A}, {REPOSITORY.ALL_TYPES B} where {A.UUID}=? and {A.OWNER_ITEM_TYPE_DBID}={B.DBID}";
					sql = qr.rewriteQuery(sql);
					ps = c.prepareStatement(sql);
					try {
						// The UUID is bound as its string value, matching how the Content
						// constructor parses columns 1 and 3 back with UUID.valueOf.
						ps.setString(1, id.getUuidValue());
						ResultSet rs = ps.executeQuery();
						try {
							// Only the first matching row is used; any further rows are ignored.
							if (rs.next())
								return new Content(rs);
						} finally {
							rs.close();
						}
					} finally {
						ps.close();
					}
				} catch (Exception e) {
					// Any failure inside the try, whether from rewriting, preparing or executing
					// the query, is reported as a 500 with the original exception.
					throw new RestException(500, e);
				}
				// This line sits after the catch, so the 404 for a UUID with no row is not caught
				// and turned into a 500.
				throw new RestException(404, req.getMessage(NLS_contentNotFound, id), new Object[0]);
			}
		});
	}

	//====================================================================================================
	// GET /{uuid}/content
	//====================================================================================================

	/**
	 * Returns the contents for UUID.
	 * 
	 * @param res HTTP response.
	 * @param id The content UUID.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/{id}/content")
	public void getContentContent(final RestResponse res, @Attr final UUID id) throws Exception {
		getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				try {
					IRepositoryDataMediator.IContentReceiver rcvr = new IRepositoryDataMediator.IContentReceiver() {
						public void receiveContent(StoredContent storedContent) throws InternalRepositoryException {
							// The content type and length are set before the output stream is
							// obtained and written, since headers cannot change once the body
							// starts.
							res.setContentType(storedContent.mimeType());
							res.setContentLength((int)storedContent.size());
							try {
								ServletOutputStream outputStream = res.getOutputStream();
								// closeOut closes the servlet output stream once the whole content
								// stream has been copied.
								IOPipe.create(storedContent.contentStream(), outputStream).closeOut().run();
							} catch (IOException e) {
								// receiveContent may only throw InternalRepositoryException, so
								// the IOException is wrapped; the outer catch then turns it into a
								// 500.
								throw new InternalRepositoryException(e);
							}
						}
					};
					
					IContentReadPermissionChecker readPermissionChecker = new IContentReadPermissionChecker() {
						public void setRepositoryDataMediator(IRepositoryDataMediator mediator) {}
						public void assertPermission(StoredContent storedContent) {}
					};
					// The response body is written only when fetchContent calls rcvr with the
					// stored content for this id.
					txMediator.fetchContent(id, rcvr, readPermissionChecker);
					return null;
				} catch (Exception e) {
					// Failures from fetchContent or from the receiver, including the wrapped
					// IOException, become a 500 response.
					throw new RestException(500, e);
				}
			}
		});
	}

	//====================================================================================================
	// Helper beans
	//====================================================================================================

	/**
	 * Bean representing a single stored content entry. 
	 */
	public static class Content {
		/**
		 * The fields are public so the REST serializers render each one as a property of the
		 * response bean.
		 */
		public UUID id;
		public boolean claimed;
		public UUID ownerUuid;
		public int ownerTypeId;
		public String ownerTypeName;
		public long fileSize;
		public String mimeType;
		public Timestamp modified;
		public long contentHashCode;
		public String characterEncoding;
		public long storedLength;
		public URI content;

		private Content(ResultSet rs) throws Exception {
			this.id = UUID.valueOf(rs.getString(1));
			// Column 2 is read as an int: only the value 1 maps to true, and any other value maps
			// to false.
			this.claimed = rs.getInt(2) == 1;
			this.ownerUuid = UUID.valueOf(rs.getString(3));
			this.ownerTypeId = rs.getInt(4);
			this.ownerTypeName = rs.getString(5);
			this.fileSize = rs.getLong(6);
			this.mimeType = rs.getString(7);
			this.modified = rs.getTimestamp(8);
			this.contentHashCode = rs.getLong(9);
			this.characterEncoding = rs.getString(10);
			this.storedLength = rs.getLong(11);
			// This is a relative URI to the GET /{id}/content endpoint of this resource; for
			// example, UUID value X gives rawContent/X/content.
			this.content = new URI("rawContent/" + id.getUuidValue() + "/content");
		}
	}
	
	// This service is the one listed in the class's @Service requiredServices, and both endpoints
	// run their work in its transactions.
	private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
	    return getService(IInternalPrimitiveTransactionService.class);
	}
}
