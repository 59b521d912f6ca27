/*
 * Serves the full set of stored JPI-to-URL mappings over HTTP as one Java-serialized table. GET
 * and HEAD both go through doHeadOrGet, which reads the mappings from the internal mapping service
 * and stamps the table with the etag and last-modified values from the public mapping service. It
 * then serializes the table into a byte array and sets the status, content type and length; only
 * GET writes the bytes. Any non-empty sub-URI is refused with 403, and a TeamRepositoryException
 * from either service is logged and answered with 500.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.internal.InternalJPIMappingTable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

public class JPIMappingRestService extends TeamRawService implements
		IInternalJPIMappingRestService {

	private static final String INVALID_REQUEST = "JPIMappingRestService.ErrorInvalidRequest"; //$NON-NLS-1$

	private static final String FATAL_ERROR_DURING_GET_INTERNAL_JPI_MAPPING_TABLE = "JPIMappingRestService.FatalErrorDuringGetInternalJpiMappingTable"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger
			.getLogger(JPIMappingRestService.class);

	static {
		// Sets INFO only when no level was configured for this logger, so a level set in
		// configuration is kept.
		if (LOGGER.getLevel() == null) {
			LOGGER.setLevel(Level.INFO);
		}
	}

	@Override
	protected void activate() {
		super.activate();
	}

	@Override
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public void perform_HEAD(String uri, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		// HEAD builds the same bytes as GET so its Content-Length is accurate, but never writes
		// them.
		doHeadOrGet(false, uri, req, resp);
	}

	@Override
	public void perform_GET(String uri, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		doHeadOrGet(true, uri, req, resp);
	}

	private void doHeadOrGet(boolean doGet, String uri,
			HttpServletRequest req, HttpServletResponse resp)
			throws IOException {

		// Only the service root is served; for example a request for "abc" gets 403 with "abc"
		// bound into the message.
		if (!uri.equals("")) { //$NON-NLS-1$
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, NLS.bind(
					Messages.getServerString(INVALID_REQUEST), uri));
			return;
		}

		try {

			final IInternalJPIMappingService internalJpiMappingService = getInternalJpiMappingService();
			final IJPIMappingService jpiMappingService = getJpiMappingService();
			List<JPIMapping> jpiMappings = internalJpiMappingService
					.getAllMappings();
			String etag = jpiMappingService.getMappingsEtag();
			String lastModified = jpiMappingService.getMappingsLastModified();

			final InternalJPIMappingTable internalJPIMappingTable = new InternalJPIMappingTable(
					etag, lastModified);

			// getAllMappings may return null when there are no mappings; the table is then sent
			// holding only its etag and last-modified values.
			if (jpiMappings != null) {
				for (JPIMapping jpiMapping : jpiMappings) {
					final String jpi = jpiMapping.getJpi();
					final String url = jpiMapping.getUrl();
					internalJPIMappingTable.addJpiUrlMapping(jpi, url);
				}
			}

			// put the table into a binary form
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();

			ObjectOutputStream binaryOs = null;
			try {
				binaryOs = new ObjectOutputStream(bos);
				binaryOs.writeObject(internalJPIMappingTable);
			} finally {
				// Closing flushes the object stream's buffered bytes into bos, so toByteArray must
				// run after this finally block or the data could be cut short.
				if (binaryOs != null) {
					binaryOs.close();
				}
			}

			final byte[] binaryJpiMappings = bos.toByteArray();

			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType("application/octet-stream"); //$NON-NLS-1$
			// The length is taken from the finished byte array, so it is known before any body is
			// written.
			resp.setContentLength(binaryJpiMappings.length);

			if (doGet) {
				final ServletOutputStream sos = resp.getOutputStream();
				sos.write(binaryJpiMappings);
			}

		} catch (TeamRepositoryException e) {

			// Only repository failures reach this handler; an IOException from serializing or
			// writing propagates out of the method instead.
			final String message = NLS.bind(
					Messages.getServerString(FATAL_ERROR_DURING_GET_INTERNAL_JPI_MAPPING_TABLE),
					e.getMessage());
			LOGGER.error(message, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					message);
		}
	}

	private IInternalJPIMappingService getInternalJpiMappingService() {
		return getService(IInternalJPIMappingService.class);
	}

	private IJPIMappingService getJpiMappingService() {
		return getService(IJPIMappingService.class);
	}

}
