package net.galbenia.ajax.internal.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.jfs.app.http.util.EncodingRange;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;

/**
 * Helpers for writing servlet responses.
 */
public class ServletUtil {

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private static final String GZIP = "gzip"; //$NON-NLS-1$

	private ServletUtil() {
	}

	/**
	 * The stream to write the response body to. When the request accepts gzip (Accept-Encoding),
	 * the body is compressed and the response says so (Content-Encoding); otherwise it is the
	 * response's own stream. The caller must close the stream so that a compressed body is
	 * finished.
	 */
	public static OutputStream negotiateOutputStream(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.addHeader("Vary", "Accept-Encoding"); //$NON-NLS-1$ //$NON-NLS-2$
		if (acceptsGzip(request)) {
			response.setHeader("Content-Encoding", GZIP); //$NON-NLS-1$
			return new GZIPOutputStream(response.getOutputStream());
		}
		return response.getOutputStream();
	}

	/**
	 * A UTF-8 writer over {@link #negotiateOutputStream(HttpServletRequest, HttpServletResponse)}.
	 * The caller must close it.
	 */
	public static Writer negotiateWriter(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.setCharacterEncoding(UTF_8);
		return new OutputStreamWriter(negotiateOutputStream(request, response), UTF_8);
	}

	/**
	 * True when the Accept-Encoding headers name gzip (or x-gzip) with no q-value or one above 0.
	 */
	private static boolean acceptsGzip(HttpServletRequest request) {
		for (EncodingRange range : HttpParseUtil.parseAcceptEncodingHeaders(request)) {
			String coding = range.getType();
			if (coding.equalsIgnoreCase(GZIP) || coding.equalsIgnoreCase("x-gzip")) { //$NON-NLS-1$
				Float quality = range.getQValue();
				if (quality == null || quality.floatValue() > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
