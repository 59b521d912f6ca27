package com.ibm.team.repository.client.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.TeamServiceCallContextImpl;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.common.utils.LineDelimiterUtil;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.RemoteTeamService;

/**
 * The content manager of a {@link TeamRepository}, over the repository's content REST service
 * ({@link IContentRestService}): a content is stored with a POST of
 * <code>content?hashcode=&lt;CRC32&gt;[&amp;predecessor=&lt;id&gt;][&amp;linedelimiter=&lt;delimiter&gt;]</code>,
 * which the server answers with the location of the new content, and read with a GET of
 * <code>content/&lt;id&gt;</code>. What is stored is first spooled to a temporary file, for its
 * hash code and length. The transfers of all repositories together are held within the
 * {@link ContentTransferLimit}; the monitor of a store or a retrieval is told of each byte sent or
 * read.
 */
public class ContentManager implements IContentManager {

	/** The content type of contents stored without one. */
	public static final String BINARY_CONTENT_TYPE = "application/octet-stream"; //$NON-NLS-1$

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	private static final String CONTENT_PATH = "content"; //$NON-NLS-1$

	private static final String LOCATION_HEADER = "Location"; //$NON-NLS-1$

	private final TeamRepository teamRepository;

	ContentManager(TeamRepository teamRepository) {
		this.teamRepository = teamRepository;
	}

	public ITeamRepository teamRepository() {
		return teamRepository;
	}

	public IContent storeContent(String contentType, String content, IProgressMonitor monitor) throws TeamRepositoryException {
		byte[] bytes;
		try {
			bytes = content.getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return store(contentType, UTF8, LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(bytes), null, monitor);
	}

	public IContent storeContent(String contentType, String characterEncoding, InputStream contents, IProgressMonitor monitor) throws TeamRepositoryException {
		return store(contentType, characterEncoding, LineDelimiter.LINE_DELIMITER_NONE, contents, null, monitor);
	}

	public IContent storeContent(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream contents, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException {
		return store(contentType, characterEncoding, lineDelimiter, contents, predecessorContentId, monitor);
	}

	public IContent storeText(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream contents, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException {
		File converted = null;
		try {
			converted = File.createTempFile("content", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
			Writer writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(converted)), UTF8);
			try {
				convertDelimiters(contents, characterEncoding == null ? UTF8 : characterEncoding, writer, lineDelimiter);
			} finally {
				writer.close();
			}
			InputStream in = new FileInputStream(converted);
			try {
				return store(contentType, UTF8, lineDelimiter, in, predecessorContentId, monitor);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new TeamRepositoryException("The text to store could not be read: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			if (converted != null) {
				converted.delete();
			}
		}
	}

	public IContent storeContent(InputStream contents, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException {
		return store(BINARY_CONTENT_TYPE, null, LineDelimiter.LINE_DELIMITER_NONE, contents, predecessorContentId, monitor);
	}

	/**
	 * @param contentLength the length of the contents, which are read to their end whatever it
	 *            says
	 */
	public IContent storeContent(InputStream contents, long contentLength, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException {
		return store(BINARY_CONTENT_TYPE, null, LineDelimiter.LINE_DELIMITER_NONE, contents, predecessorContentId, monitor);
	}

	public IContent storeContent(InputStream contents, IProgressMonitor monitor) throws TeamRepositoryException {
		return store(BINARY_CONTENT_TYPE, null, LineDelimiter.LINE_DELIMITER_NONE, contents, null, monitor);
	}

	/**
	 * The URI of a path below the content REST service.
	 */
	private URI serviceURI(String path) throws TeamRepositoryException {
		String uri = teamRepository.getServer().resolve(RemoteTeamServer.SERVICE_PATH + IContentRestService.class.getName() + "/" + path); //$NON-NLS-1$
		try {
			return new URI(uri);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException("Not a URI: " + uri, e); //$NON-NLS-1$
		}
	}

	private IRawRestClientConnection connection(URI uri) {
		IRawRestClientConnection connection = teamRepository.getRawRestServiceClient().getConnection(uri);
		connection.addRequestHeader(RemoteTeamService.SERVICE_VERSION_HEADER, ComponentRegistry.INSTANCE.getServiceVersion(IContentRestService.class.getName()));
		return connection;
	}

	private IContent store(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream contents, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException {
		if (contents == null) {
			throw new IllegalArgumentException("contents must not be null"); //$NON-NLS-1$
		}
		if (lineDelimiter == null) {
			lineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
		}
		if (contentType == null) {
			contentType = BINARY_CONTENT_TYPE;
		}
		File spool = null;
		try {
			spool = File.createTempFile("content", ".bin"); //$NON-NLS-1$ //$NON-NLS-2$
			HashComputingInputStream hashing = new HashComputingInputStream(contents);
			OutputStream out = new BufferedOutputStream(new FileOutputStream(spool));
			try {
				read(hashing, out);
			} finally {
				out.close();
			}
			long hash = hashing.getHash();
			long length = hashing.getContentSize();
			StringBuilder query = new StringBuilder(CONTENT_PATH).append("?hashcode=").append(hash); //$NON-NLS-1$
			if (predecessorContentId != null) {
				query.append("&predecessor=").append(predecessorContentId.getUuidValue()); //$NON-NLS-1$
			}
			if (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE) {
				query.append("&linedelimiter=").append(lineDelimiter.name()); //$NON-NLS-1$
			}
			String requestType = characterEncoding == null ? contentType : contentType + "; charset=" + characterEncoding; //$NON-NLS-1$
			UUID contentId;
			beginTransfer(monitor);
			IProgressMonitor progress = progress(monitor, length);
			try {
				IRawRestClientConnection connection = connection(serviceURI(query.toString()));
				InputStream in = new ProgressInputStream(new BufferedInputStream(new FileInputStream(spool)), progress);
				try {
					IRawRestClientConnection.Response response = connection.doPost(in, length, requestType);
					contentId = contentIdOf(response.getResponseHeader(LOCATION_HEADER));
				} finally {
					in.close();
					connection.release();
				}
			} finally {
				endTransfer();
				progress.done();
			}
			Content content = RepositoryFactory.eINSTANCE.createContent();
			content.setContentId(contentId);
			content.setContentType(contentType);
			content.setCharacterEncoding(characterEncoding);
			content.setLineDelimiter(lineDelimiter);
			content.setContentLength(length);
			content.setChecksum(hash);
			if (predecessorContentId != null) {
				content.setDeltaPredecessor(predecessorContentId);
			}
			return content;
		} catch (IOException e) {
			throw new TeamRepositoryException("The content to store could not be read: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			if (spool != null) {
				spool.delete();
			}
		}
	}

	/**
	 * The id of a content from the location the server gave it: its last segment.
	 */
	private static UUID contentIdOf(String location) throws TeamRepositoryException {
		if (location == null) {
			throw new TeamServiceException("The server gave no location for the stored content"); //$NON-NLS-1$
		}
		String path = location;
		int query = path.indexOf('?');
		if (query != -1) {
			path = path.substring(0, query);
		}
		int semicolon = path.indexOf(';');
		if (semicolon != -1) {
			path = path.substring(0, semicolon);
		}
		while (path.endsWith("/")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		}
		String id = path.substring(path.lastIndexOf('/') + 1);
		try {
			return UUID.valueOf(id);
		} catch (IllegalArgumentException e) {
			throw new TeamServiceException(MessageFormat.format("The location {0} the server gave names no content", location), e); //$NON-NLS-1$
		}
	}

	private static void beginTransfer(IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			ContentTransferLimit.begin();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TeamRepositoryException("Interrupted while waiting to transfer a content", e); //$NON-NLS-1$
		}
	}

	private static void endTransfer() {
		ContentTransferLimit.end();
	}

	public void retrieveContent(IContent content, OutputStream outputStream, IProgressMonitor monitor) throws TeamRepositoryException {
		IProgressMonitor progress = progress(monitor, content.getRawLength());
		try {
			InputStream in = retrieveContentStream(content, progress);
			try {
				try {
					read(new ProgressInputStream(in, progress), outputStream);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new TeamRepositoryException("The content " + content.getContentId().getUuidValue() + " could not be read: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			progress.done();
		}
	}

	/**
	 * The monitor (one that reports nowhere for null), its task begun with a unit of work for
	 * each byte to transfer.
	 */
	private static IProgressMonitor progress(IProgressMonitor monitor, long length) {
		IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
		progress.beginTask("", length >= 0 && length <= Integer.MAX_VALUE ? (int) length : IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		return progress;
	}

	/**
	 * A stream that reports each byte read from it as a unit of work done.
	 */
	private static final class ProgressInputStream extends FilterInputStream {
		private final IProgressMonitor progress;

		ProgressInputStream(InputStream in, IProgressMonitor progress) {
			super(in);
			this.progress = progress;
		}

		public int read() throws IOException {
			int c = super.read();
			if (c != -1) {
				progress.worked(1);
			}
			return c;
		}

		public int read(byte[] buffer, int offset, int length) throws IOException {
			int read = super.read(buffer, offset, length);
			if (read > 0) {
				progress.worked(read);
			}
			return read;
		}
	}

	/**
	 * Whether the content is a text stored with a line delimiter, whose line ends are made that
	 * delimiter when it is retrieved.
	 */
	public boolean convertDelimitersDuringRetrieval(IContent content) {
		return content.getLineDelimiter() != null && content.getLineDelimiter() != LineDelimiter.LINE_DELIMITER_NONE;
	}

	/**
	 * The content as stored, its line ends made its line delimiter where
	 * {@link #convertDelimitersDuringRetrieval(IContent)} says so; the caller closes the stream.
	 */
	public InputStream retrieveContentStream(IContent content, IProgressMonitor monitor) throws TeamRepositoryException {
		if (!convertDelimitersDuringRetrieval(content)) {
			return rawContentStream(content, monitor);
		}
		String encoding = content.getCharacterEncoding() != null ? content.getCharacterEncoding() : UTF8;
		return retrieveContentStream(content, encoding, content.getLineDelimiter(), monitor);
	}

	/**
	 * The bytes of the content as stored; the caller closes the stream, which ends the transfer.
	 */
	private InputStream rawContentStream(IContent content, IProgressMonitor monitor) throws TeamRepositoryException {
		beginTransfer(monitor);
		final IRawRestClientConnection connection;
		InputStream stream;
		TeamServiceCallContextImpl.pushCallContext(monitor);
		try {
			connection = connection(serviceURI(CONTENT_PATH + "/" + content.getContentId().getUuidValue())); //$NON-NLS-1$
			stream = connection.doGet().getResponseStream();
		} catch (TeamRepositoryException e) {
			endTransfer();
			throw e;
		} catch (RuntimeException e) {
			endTransfer();
			throw e;
		} finally {
			TeamServiceCallContextImpl.popCallContext();
		}
		return new FilterInputStream(stream) {
			private boolean closed;

			public void close() throws IOException {
				if (closed) {
					return;
				}
				closed = true;
				try {
					super.close();
				} finally {
					connection.release();
					endTransfer();
				}
			}
		};
	}

	/**
	 * The stored text in the encoding given, its line delimiters those given: the text is read in
	 * the encoding it was stored in (the one given where it was stored with none).
	 */
	public InputStream retrieveContentStream(IContent content, String characterEncoding, LineDelimiter lineDelimiter, IProgressMonitor monitor) throws TeamRepositoryException {
		String storedEncoding = content.getCharacterEncoding() != null ? content.getCharacterEncoding() : characterEncoding;
		String wantedEncoding = characterEncoding != null ? characterEncoding : storedEncoding;
		if (storedEncoding == null) {
			storedEncoding = wantedEncoding = UTF8;
		}
		ByteArrayOutputStream converted = new ByteArrayOutputStream();
		InputStream in = rawContentStream(content, monitor);
		try {
			try {
				Writer writer = new OutputStreamWriter(converted, wantedEncoding);
				convertDelimiters(in, storedEncoding, writer, lineDelimiter);
				writer.close();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new TeamRepositoryException("The content " + content.getContentId().getUuidValue() + " could not be read: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new ByteArrayInputStream(converted.toByteArray());
	}

	/**
	 * Whether the two contents hold the same bytes: the same content, or contents of the same
	 * length and hash code whose bytes compare equal.
	 */
	public boolean areContentBytesIdentical(IContent content1, IContent content2, IProgressMonitor monitor) throws TeamRepositoryException {
		if (content1.getContentId().equals(content2.getContentId())) {
			return true;
		}
		if (content1.getRawLength() != content2.getRawLength() || !content1.getRawHashCode().equals(content2.getRawHashCode())) {
			return false;
		}
		InputStream in1 = rawContentStream(content1, monitor);
		try {
			InputStream in2 = rawContentStream(content2, monitor);
			try {
				InputStream a = new BufferedInputStream(in1);
				InputStream b = new BufferedInputStream(in2);
				while (true) {
					int x = a.read();
					int y = b.read();
					if (x != y) {
						return false;
					}
					if (x == -1) {
						return true;
					}
				}
			} finally {
				in2.close();
			}
		} catch (IOException e) {
			throw new TeamRepositoryException("The contents could not be read: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			try {
				in1.close();
			} catch (IOException e) {
				// read to the end or failed already
			}
		}
	}

	/**
	 * Copies the stream to its end into the output; neither is closed.
	 */
	public static void read(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Copies the text of the stream, read in the encoding, each line end (CR LF, CR or LF) becoming
	 * the delimiter given; with {@link LineDelimiter#LINE_DELIMITER_NONE} the text is copied as it
	 * is. The stream is not closed.
	 */
	private static void convertDelimiters(InputStream in, String encoding, Writer writer, LineDelimiter lineDelimiter) throws IOException {
		Reader reader = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, encoding, lineDelimiter);
		char[] buffer = new char[8192];
		int read;
		while ((read = reader.read(buffer)) != -1) {
			writer.write(buffer, 0, read);
		}
	}
}
