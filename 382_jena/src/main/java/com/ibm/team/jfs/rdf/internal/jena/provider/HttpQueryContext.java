/*
 * Carries the settings of one HTTP query (context root, limit, page size, context IDs, baselines,
 * timeout, user) and supplies an output stream that keeps the servlet response resettable.
 * getOutputStream creates a ContextOutputStream on first use. Bytes written below the response
 * buffer size go straight to the servlet stream and into a local copy; later bytes go into cached
 * content, which is copied to the client only on close. The abort flag set by abort() is shared
 * with that stream, whose next write or flush then discards all output and throws
 * ContextOutputStreamAbortException.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Dataset;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICacheService;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.resource.service.internal.util.StreamUtil;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class HttpQueryContext implements IQueryContext {
	/**
	 * Splits output between the servlet stream and a cached-content overflow. Nothing beyond the
	 * response buffer reaches the client before commit, and flush is not forwarded, so until then
	 * reset can discard all output.
	 */
	public class ContextOutputStream extends ServletOutputStream {

		private OutputStream overflowOs;

		private ByteArrayOutputStream initialBufferOs;

		private final ServletOutputStream servletOs;

		private int usedBytes;

		private boolean bufferFull;

		private boolean committed;

		private final int bufferSize;

		private CachedContent cachedContent;

		private boolean statusCodeChanged;

		public ContextOutputStream(HttpServletResponse response, CachedContent cachedContent) throws IOException {
			// A response buffer of 8192 bytes gives a threshold of 8190 bytes, counted in
			// usedBytes.
			bufferSize = response.getBufferSize() - 2;
			servletOs = response.getOutputStream();
			this.cachedContent = cachedContent;
			usedBytes = 0;
			// True from the start only when the response buffer is 2 bytes or smaller. In that
			// case every byte goes to the overflow and no initial copy is kept.
			bufferFull = usedBytes >= bufferSize;
			overflowOs = cachedContent.getOutputStream();
			initialBufferOs = bufferFull ? null : new ByteArrayOutputStream(bufferSize);
			committed = false;
			statusCodeChanged = false;
		}

		private void abortContextOutputStream() throws IOException {
			// Once commit has copied the overflow, output can no longer be withdrawn, so the abort
			// is ignored and writing continues.
			if (committed)
				return; // the stream commit is already in progress. Let the execution finish
			// reset clears the abort flag before the exception is thrown, so the context can be
			// used again after the exception is caught.
			reset();
			throw new ContextOutputStreamAbortException();
		}

		/**
		 * Releases the overflow stream and expires the cached content. After a completed commit
		 * both fields are already null, so this does nothing.
		 */
		public void cleanup() {
			if (overflowOs != null) {
				try {
					overflowOs.close();
				} catch (IOException e) {
					//nothing really can be done.
				}
				overflowOs = null;
			}
			if (cachedContent != null) {
				cachedContent.expired();
				cachedContent = null;
			}
		}

		@Override
		public void close() throws IOException {
			// servletOs is closed even when commit returns early because of an abort.
			commit();
			servletOs.close();
		}

		private void commit() throws IOException {
			if (abort)
				return; // do not do anything on close if the query was aborted

			// Clears the response buffer and writes the retained copy of the first bytes again,
			// and only when setStatusCodeChanged was called and a copy exists. The copy is then
			// dropped so this happens once.
			if (statusCodeChanged && initialBufferOs != null) {
				response.resetBuffer();
				byte[] bytes = initialBufferOs.toByteArray();
				servletOs.write(bytes);
				servletOs.flush();
				initialBufferOs = null;
			}
			// The overflow must be closed before its content is read back. Once copied, committed
			// makes later commits skip this block and lets later writes go straight to the servlet
			// stream.
			if (bufferFull) {
				if (!committed) {
					overflowOs.close();
					overflowOs = null;
					InputStream inputStream = cachedContent.getInputStream();
					try {
						StreamUtil.copyAllBytes(inputStream, servletOs);
					} finally {
						try {
							inputStream.close();
						} catch (IOException e) {
							// ignored
						}
					}
					cachedContent.expired();
					cachedContent = null; // do not call expired again on the next close
					committed = true;
				}
			}
			servletOs.flush();
		}

		@Override
		public void flush() throws IOException {
			// Only checks for abort; flushing servletOs here could commit the response while it
			// must still be resettable.
			if (abort)
				abortContextOutputStream();
		}

		public void reset() throws IOException {
			// Restores the constructor's state: a cleared response buffer, a zero count, a fresh
			// cached content replacing the expired one, and a cleared status and abort flag.
			if (!committed) {
				response.resetBuffer();
				usedBytes = 0;
				bufferFull = usedBytes >= bufferSize;
				overflowOs.close();
				cachedContent.expired();
				cachedContent = cachedContentService.createCachedContent(-1);
				overflowOs = cachedContent.getOutputStream();
				initialBufferOs = bufferFull ? null : new ByteArrayOutputStream(bufferSize);
				statusCodeChanged = false;
				abort = false;
			} else {
				throw new IllegalStateException("Cannot reset the context outputstream after it is committed");
			}
		}

		public void setStatusCodeChanged() {
			if (response.isCommitted()) {
				throw new IllegalStateException("Attempt to change status code after response has been committed");
			}
			statusCodeChanged = true;
		}

		@Override
		public void write(byte[] b) throws IOException {
			if (abort)
				abortContextOutputStream();
			// Once full, usedBytes is no longer updated. Every later write goes to the overflow
			// until commit.
			if (bufferFull && !committed)
				overflowOs.write(b);
			else {
				// The whole array goes to one side. With a threshold of 8190 and 8000 bytes used,
				// a 200-byte write makes 8200, so all 200 bytes go to the overflow and none are
				// split.
				usedBytes = usedBytes + b.length;
				bufferFull = usedBytes >= bufferSize;
				if (bufferFull && !committed)
					overflowOs.write(b);
				else {
					if (initialBufferOs != null)
						initialBufferOs.write(b);
					servletOs.write(b);
				}
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (abort)
				abortContextOutputStream();
			// The inherited method writes each byte through write(int), so the threshold is
			// checked per byte.
			super.write(b, off, len);
		}

		@Override
		public void write(int b) throws IOException {
			if (abort)
				abortContextOutputStream();
			if (bufferFull && !committed)
				overflowOs.write(b);
			else {
				// Unlike the array form, the byte that reaches the threshold still goes to the
				// servlet stream. With a threshold of 8190 and 8189 bytes used, that byte is sent
				// and the next one goes to the overflow.
				usedBytes++;
				bufferFull = usedBytes >= bufferSize;
				if (initialBufferOs != null)
					initialBufferOs.write(b);
				servletOs.write(b);
			}
		}

	}

	/*
	 * This exception is thrown when the data put through this ContextOutputStream is after a change of the "abort" flag
	 * to true.
	 */
	@SuppressWarnings("serial")
	public class ContextOutputStreamAbortException extends RuntimeException {
		// intentionally empty
	}

	private String repositoryContextRoot;

	private int limit;

	/**
	 * Used when no page size is set; setPageSize also marks the size as requested.
	 */
	private int pageSize = 100;

	private boolean pageSizeRequested = false;

	private Integer describeStrategy = null;

	private UUID[] contextIDs;

	private String appID;

	private String[] baselineJPIs;

	private Dataset dataset;

	private String userId;

	private IOAuthProviderService oAuthProviderService;

	private boolean returnSparqlResultXml = false;

	/**
	 * Starts as IJenaProvider.LIMIT_UNLIMITED (-1).
	 */
	private long waitTime = IJenaProvider.LIMIT_UNLIMITED;

	private Long timeOut;

	/**
	 * Package-private so ContextOutputStream can read and clear it. It is set only by abort() and
	 * cleared by the stream's reset.
	 */
	boolean abort = false;

	private ContextOutputStream contextOutputStream;

	private ICacheService cacheService;

	/**
	 * Package-private so the inner stream can create new cached content when it resets.
	 */
	final ICachedContentService cachedContentService;

	HttpServletResponse response;

	private String[] qsConfigurations;


	public HttpQueryContext(HttpServletResponse response, String repositoryContextroot, int limit, ICacheService cacheService,
			UUID[] contextIDs, String consumerKey, String[] baselineJPIs, String userId, IOAuthProviderService oAuthProviderService,
			ICachedContentService cachedContentService, Long timeOut) throws IOException {
		// Same as the full constructor with no query scope configurations.
		this (response, repositoryContextroot, limit, cacheService,
	            contextIDs, consumerKey, baselineJPIs, userId, oAuthProviderService,
	            cachedContentService, timeOut, null);
	}

	public HttpQueryContext(HttpServletResponse response, String repositoryContextroot, int limit, ICacheService cacheService,
			UUID[] contextIDs, String consumerKey, String[] baselineJPIs, String userId, IOAuthProviderService oAuthProviderService,
			ICachedContentService cachedContentService, Long timeOut, String[] qsConfigurations) throws IOException {
		this.response = response;
		this.repositoryContextRoot = repositoryContextroot;
		this.limit = limit;
		this.cacheService = cacheService;
		this.contextIDs = contextIDs;
		// The consumer key is stored as the application ID that getAppID returns.
		this.appID = consumerKey;
		this.baselineJPIs = baselineJPIs;
		this.userId = userId;
		this.oAuthProviderService = oAuthProviderService;
		this.timeOut = timeOut;
		this.contextOutputStream = null;
		this.cachedContentService = cachedContentService;
		this.qsConfigurations = qsConfigurations;
	}

	

	@Override
	public void abort() {
		abort = true;
	}

	/**
	 * Does nothing if getOutputStream was never called. Otherwise close commits the overflow to
	 * the client.
	 */
	public void closeOutputStreamIfNeeded() throws IOException {
		if (contextOutputStream == null)
			return;
		contextOutputStream.close();
	}

	public void cleanup() {
		if (contextOutputStream == null)
			return;
		contextOutputStream.cleanup();
	}

	public String getAppID() {
		return appID;
	}

	public String[] getBaselineJPIs() {
		return baselineJPIs;
	}

	public ICacheService getCacheService() {
		return cacheService;
	}

	public UUID[] getContextIDs() {
		return contextIDs;
	}

	public String getCurrentConsumer() {
		return oAuthProviderService.getCurrentConsumer();
	}

	/**
	 * Retrieves the dataset to be used for any user defined graphs
	 * 
	 * @return dataset
	 */
	public Dataset getDataset() {
		return dataset;
	}

	public Integer getDescribeStrategy() {
		return describeStrategy;
	}

	public int getLimit() {
		return limit;
	}

	public ContextOutputStream getOutputStream() throws IOException {
		// Each context creates at most one stream, and every caller gets the same instance.
		if (contextOutputStream == null)
			this.contextOutputStream = new ContextOutputStream(response, cachedContentService.createCachedContent(-1));
		return this.contextOutputStream;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getRepositoryContextRoot() {
		return repositoryContextRoot;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public Long getTimeOut() {
		return timeOut;
	}

	public String getUserId() {
		return userId;
	}

	public long getWaitTime() {
		return waitTime;
	}

	public boolean isPageSizeRequested() {
		return pageSizeRequested;
	}

	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}


	public void setDescribeStrategy(Integer describeStrategy) {
		this.describeStrategy = describeStrategy;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		pageSizeRequested = true;
	}

	public void setReturnSparqlResultXml(boolean returnSparqlResultXml) {
		this.returnSparqlResultXml = returnSparqlResultXml;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	public boolean shouldReturnSparqlResultXml() {
		return returnSparqlResultXml;
	}
	
	/**
	 * Getting the stream may create it. Its reset clears the buffered body, and response.reset
	 * then also clears status and headers. This throws IllegalStateException once the stream has
	 * committed.
	 */
	public void reset() throws IOException {
		getOutputStream().reset();
		getResponse().reset();
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(super.toString());
		buffer.append("\n-repositoryContextRoot: ").append(repositoryContextRoot); //$NON-NLS-1$
		if (timeOut != null) buffer.append("\n-queryTimeOut: ").append(timeOut); //$NON-NLS-1$
		buffer.append("\n-limit: ").append(limit); //$NON-NLS-1$
		buffer.append("\n-pageSize: ").append(pageSize); //$NON-NLS-1$
		buffer.append("\n-pageSizeRequested: ").append(pageSizeRequested); //$NON-NLS-1$
		buffer.append("\n-contextIDs: "); //$NON-NLS-1$
		// A null array prints as "[]", the same as an empty one.
		if (contextIDs != null) {
			buffer.append('[');
			int max = contextIDs.length;
			for (int i = 0; i < max; ++i) {
			    if (i > 0) buffer.append(',');
				buffer.append(contextIDs[i]);
			}
			buffer.append(']');
		} else {
			buffer.append("[]"); //$NON-NLS-1$
		}
		buffer.append("\n-consumerKey: ").append(appID); //$NON-NLS-1$
		buffer.append("\n-baselineJPIs: "); //$NON-NLS-1$
		if (baselineJPIs != null) {
			buffer.append('[');
			int max = baselineJPIs.length;
			for (int i = 0; i < max; ++i) {
			    if (i > 0) buffer.append(',');
				buffer.append(baselineJPIs[i]);
			}
			buffer.append(']');
		} else {
			buffer.append("[]"); //$NON-NLS-1$
		}
		return buffer.toString();
	}
	
	public List<String> getQueryScopeConfigurations() {
		// Returns null when no configurations were given, otherwise a fixed-size list backed by
		// the array.
		return this.qsConfigurations == null ? null : Arrays.asList(this.qsConfigurations);
	}
	
	public boolean useDynamicSystemProperties() {
		return false;
	}
}
