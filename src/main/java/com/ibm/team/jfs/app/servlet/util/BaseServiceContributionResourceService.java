package com.ibm.team.jfs.app.servlet.util;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.RestService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Serves an application's service contribution resource (SCR): the document that tells the
 * discovery service which services the application contributes. The document is read, as UTF-8,
 * from a template file in the application's configuration directories (the most specific first,
 * see {@link IAppStaticContext#getAppDirs()}). As in the server's own discovery documents, each
 * <code>%NAME%</code> in it, with the path that may follow it (<code>%NAME%/path</code>), is
 * replaced by the value of the variable NAME (see {@link #getVariables(HttpRequest)}) followed by
 * that path; a placeholder whose name has no variable is dropped with its path.
 */
public abstract class BaseServiceContributionResourceService extends RestService {

	/** The template that {@link #getTemplateFilename(HttpRequest)} names unless overridden. */
	private static final String DEFAULT_TEMPLATE_FILENAME = "scr.xml"; //$NON-NLS-1$

	private static final String CONTENT_TYPE = "application/rdf+xml"; //$NON-NLS-1$

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	/** Group 1 is the name of the variable, group 2 the path that may follow it. */
	private static final Pattern VARIABLE_PATTERN = Pattern.compile("%([a-zA-Z_\\-]+)%(/[a-zA-Z0-9-_.]+)?"); //$NON-NLS-1$

	private static final Log logger = LogFactory.getLog(BaseServiceContributionResourceService.class);

	/**
	 * Answers the document, or 500 (Internal Server Error) with a message when no configuration
	 * directory of the application holds the template.
	 */
	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		String template = readTemplate(request);
		if (template == null) {
			String message = "The service contribution resource template " + getTemplateFilename(request) //$NON-NLS-1$
					+ " is in none of the application's configuration directories."; //$NON-NLS-1$
			logger.error(message);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setEntity(new StringEntity(message, ContentType.create("text/plain", ENCODING))); //$NON-NLS-1$
			return;
		}
		String document = substitute(template, getVariables(request));
		response.setEntity(new StringEntity(document, ContentType.create(CONTENT_TYPE, ENCODING)));
		response.setStatusCode(HttpStatus.SC_OK);
	}

	/**
	 * @param request the request being served
	 * @return the name of the template file for the request; {@value #DEFAULT_TEMPLATE_FILENAME}
	 *         here
	 */
	protected String getTemplateFilename(HttpRequest request) {
		return DEFAULT_TEMPLATE_FILENAME;
	}

	/**
	 * @param request the request being served
	 * @return the values of the template's variables by name, or null for none; here none
	 */
	protected Map<String, String> getVariables(HttpRequest request) {
		return Collections.emptyMap();
	}

	/**
	 * @return the text of the template, or null when the request carries no application context
	 *         or no configuration directory of the application holds the template
	 */
	private String readTemplate(HttpRequest request) throws IOException {
		IAppStaticContext context = RequestParams.getAppStaticContext(request.getParams());
		if (context == null) {
			return null;
		}
		String fileName = getTemplateFilename(request);
		for (File dir : context.getAppDirs()) {
			File file = new File(dir, fileName);
			if (file.isFile()) {
				StringBuilder buffer = new StringBuilder(8192);
				char[] chars = new char[8192];
				int length;
				Reader reader = new InputStreamReader(new FileInputStream(file), ENCODING);
				try {
					while ((length = reader.read(chars)) != -1) {
						buffer.append(chars, 0, length);
					}
				} finally {
					reader.close();
				}
				return buffer.toString();
			}
		}
		return null;
	}

	private static String substitute(String template, Map<String, String> variables) {
		StringBuilder result = new StringBuilder(template.length());
		int lastMatchEnd = 0;
		Matcher matcher = VARIABLE_PATTERN.matcher(template);
		while (matcher.find()) {
			result.append(template, lastMatchEnd, matcher.start());
			String value = variables != null ? variables.get(matcher.group(1)) : null;
			if (value != null) {
				result.append(value);
				if (matcher.group(2) != null) {
					result.append(matcher.group(2));
				}
			}
			lastMatchEnd = matcher.end();
		}
		result.append(template, lastMatchEnd, template.length());
		return result.toString();
	}
}
