/*
 * Serves a GET-only test endpoint that acts on query parameters and on the second path segment to
 * inspect, seed, count or bulk-import storage resources through a JFS client built for each
 * request. Query parameters take precedence over path commands: latest-revision is checked first,
 * then get, then the command segment, and anything unmatched gets a plain-text list of the
 * supported forms. The import command reads XML files from a server directory, picks a storage
 * area from each root element and adjusts the XML. It creates each resource, then uploads the
 * files in an attachments subfolder against the first practice created and returns a text report.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.ProcessDescriptionView;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.TestResourceCreator;
import com.ibm.team.process.internal.authoring.service.utils.XMLHelper;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * createJfsClient and the plain-text and XML response writers used by every branch are inherited,
 * since this class does not declare them.
 */
public class TestResource extends BaseResource {

	@Override
	public void get(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, IRestServiceContext context)
			throws TeamRepositoryException {

		// The parameter value is the resource URL whose latest revision URL is looked up and
		// returned as plain text; any failure is wrapped in TeamRepositoryException.
		String resourceUrl = request.getParameter("latest-revision");
		if (resourceUrl != null) {
			ProcessAuthoringJfsClient jfsClient = createJfsClient(request,
					response, context);
			String latestRevisionUrl;
			try {
				latestRevisionUrl = jfsClient.getLatestRevisionURL(resourceUrl);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
			response.setStatus(HttpServletResponse.SC_OK);
			writePlainTextResponse(response, latestRevisionUrl);
			return;
		}

		// resourceUrl is reused here and is only read when latest-revision was absent; the fetched
		// body is written back unchanged as XML.
		resourceUrl = request.getParameter("get");
		if (resourceUrl != null) {
			ProcessAuthoringJfsClient jfsClient = createJfsClient(request,
					response, context);
			String responseBody = jfsClient.doGetResource(resourceUrl);
			response.setStatus(HttpServletResponse.SC_OK);
			writeXmlResponse(response, responseBody);
			return;
		}

		// relativeUri is expected to start with a slash, so segments[0] is empty and segments[1]
		// is the command; for example "/import" splits into ["", "import"], while an empty path
		// gives one segment and falls through to the usage text.
		final String[] segments = relativeUri.split("/");
		if (segments.length > 1) {
			String cmd = segments[1];
			// createTestResources returns early when the library already exists, so a repeat call
			// still reports success without creating anything.
			if (cmd.equals("create-test-library")) {
				ProcessAuthoringJfsClient jfsClient = createJfsClient(request,
						response, context);
				try {
					new TestResourceCreator(jfsClient).createTestResources();
					response.setStatus(HttpServletResponse.SC_OK);
					writePlainTextResponse(
							response,
							"Test library is successfully created at "
									+ jfsClient.getPracticeLibraryFrontSideURL()
									+ '/'
									+ TestResourceCreator.TEST_LIBRARY);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return;
			} else if (cmd.equals("recreate-test-library")) {
				ProcessAuthoringJfsClient jfsClient = createJfsClient(request,
						response, context);

				try {
					TestResourceCreator creator = new TestResourceCreator(
							jfsClient);
					// Deleting first makes the library existence check in createTestResources
					// fail, so the whole set is built again.
					creator.deleteAll();
					creator.createTestResources();
					response.setStatus(HttpServletResponse.SC_OK);
					writePlainTextResponse(
							response,
							"Test library is successfully recreated at "
									+ jfsClient.getPracticeLibraryFrontSideURL()
									+ '/'
									+ TestResourceCreator.TEST_LIBRARY);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return;
			} else if (cmd.equals("get-all-process-descriptions")) {
				// The printed timing covers client creation and the query, and it is written to
				// standard output after the response body.
				long begin = System.currentTimeMillis();
				ProcessAuthoringJfsClient jfsClient = createJfsClient(request,
						response, context);
				final List<? extends ProcessDescriptionView> list;
				try {
					// Only the size of the returned list is reported, using the language "en" with
					// null and false for the other query arguments.
					list = QueryHelper.getProcessDescriptionViews("en",
							jfsClient, null, false);
				} catch (ProcessAuthoringException e) {
					throw new TeamRepositoryException(e);
				}
				response.setStatus(HttpServletResponse.SC_OK);
				writePlainTextResponse(response, "Number of process descriptions: " + list.size());
				System.out.println("get-all-process-descriptions: " + (System.currentTimeMillis() - begin) + " milliseconds.");
				return;
			} else if (cmd.equals("import")) {
				String dir = request.getParameter("dir");
				String report = importResources(dir, request, response, context);
				response.setStatus(HttpServletResponse.SC_OK);
				writePlainTextResponse(response, report);
				return;
			}
		}
		
		response.setStatus(HttpServletResponse.SC_OK);
		writePlainTextResponse(
				response,
				"/jazz/process-authoring/test?latest-revision={ResourceURL}" +
				"\n/jazz/process-authoring/test?get={ResourceURL}" +
				"\n/jazz/process-authoring/test/create-test-library" +
				"\n/jazz/process-authoring/test/recreate-test-library" +
				"\n/jazz/process-authoring/test/get-all-process-descriptions" +
				"\n/jazz/process-authoring/test/import?dir={ImportDirectoryOnServer}" +
				"\n");
	}

	/**
	 * Imports the top-level .xml files of dirPath, then every file in its attachments subfolder,
	 * and returns the appended error lines plus a final success count.
	 */
	private String importResources(String dirPath, HttpServletRequest request, HttpServletResponse response,
			IServiceContext context) throws TeamRepositoryException {
		StringBuilder report = new StringBuilder();
		ProcessAuthoringJfsClient jfsClient = createJfsClient(request,	response, context);
		
		File dir = new File(dirPath);
		// Only regular files whose names end in ".xml" (case-sensitive) pass, so the attachments
		// subdirectory is left out of this first pass.
		File[] files = dir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".xml")) {
					return true;
				}
				return false;
			}
		});
		
		int len = files.length;
		int successCount = 0;
		String attachmentPracticeURI = null;
		for (int id = 0; id < len; id++) {
			String storageAreaURL = null;
			File file = files[id];
			String xml;
			try {
				xml = readFile(file);
			} catch (IOException e) {
				report.append(NLS.bind("Cannot import file ''{0}''. Read error: {1}", file.getAbsolutePath(), e));
				continue;
			}
			// An XML declaration line is skipped so the root-element checks start on the next
			// line; for "<?xml ...?>\n<Practice ...", start points just past the newline.
			int start = xml.startsWith("<?xml") ? xml.indexOf('\n') + 1 : 0;
			// 1 = practice, 2 = practice element, 4 = text content
			int resourceType = -1;
			// PracticeElement must be tested before Practice because "<Practice" is also a prefix
			// of "<PracticeElement".
			if (xml.startsWith("<PracticeElement", start)) {
				storageAreaURL = jfsClient.getPracticeElementStorageURL();
				resourceType = 2;
			} else if (xml.startsWith("<Practice", start)) {
				storageAreaURL = jfsClient.getPracticeStorageURL();
				resourceType = 1;
			} else if (xml.startsWith("<TextContent", start)) {
				storageAreaURL = jfsClient.getTextContentStorageURL();
				resourceType = 4;
			} else {
				// Unsupported files are only logged; storageAreaURL stays null, so they are
				// neither created nor counted nor added to the report.
				System.err.println("Unsupported file: " + file.getAbsolutePath());
			}
			boolean isPractice = resourceType == 1;
			if (storageAreaURL != null) {
				// Fills the storage service placeholder with the storage service URL from the
				// client's root services before any parsing.
				xml = xml.replaceAll("\\$\\{storage-service-url\\}", jfsClient.getRootServicesUtil().getStorageService());
				// Each imported practice gets an appended owner element whose rdf:resource points
				// to the "shared" entry under the practice library storage URL.
				if (isPractice)	{
					Document doc = XMLHelper.constructDocument(xml);
					Element element = doc.createElement("owner");
					element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", jfsClient.getPracticeLibraryStorageURL() + '/' + "shared");
					doc.getDocumentElement().appendChild(element);
					try {
						xml = XmlUtil.toXML(doc);
					} catch (IOException e) {
						throw new TeamRepositoryException(e);
					}
				}
				// Text content with no direct "shared" child gets an appended "default" child
				// holding "true"; otherwise the XML is posted as read.
				if (resourceType == 4) {
					Document doc = XMLHelper.constructDocument(xml);
					Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "shared");
					if (element == null) {
						element = doc.createElement("default");
						element.setTextContent(Boolean.TRUE.toString());
						doc.getDocumentElement().appendChild(element);
						try {
							xml = XmlUtil.toXML(doc);
						} catch (IOException e) {
							throw new TeamRepositoryException(e);
						}
					}
				}
				
				// The resource id is the file name minus its four-character ".xml" suffix; for
				// example "risk-list.xml" becomes "risk-list".
				String resourceId = file.getName().substring(0, file.getName().length() - 4); 
				HttpResponse createResponse = jfsClient.doCreateResource(storageAreaURL, resourceId, null, xml);
				// Only 201 Created counts as success; any other status line goes into the report.
				if (createResponse.getStatusLine().getStatusCode() != HttpServletResponse.SC_CREATED) {
					report.append(NLS.bind("Cannot import file ''{0}''. Create error: {1}", file.getAbsolutePath(), createResponse.getStatusLine()));
				}
				else {
					successCount++;
					// The first practice created successfully becomes the owner passed to every
					// attachment upload below.
					if (attachmentPracticeURI == null && isPractice) {
						attachmentPracticeURI = storageAreaURL + '/' + resourceId;
					}
				}
				// The response is finalized for both the success and the error outcome.
				jfsClient.finalizeResponse(createResponse);
			}
		}

		dir = new File(dirPath, "attachments");
		if (dir.exists()) {
			files = dir.listFiles();
			for (File file : files) {
				InputStream is = null;
				try {
					is = new FileInputStream(file);
					String path = file.getName();
					String contentType = getContentType(file.getName());
					int contentLength = (int) file.length();
					// contentId drops only the last extension, so "diagram.v2.png" becomes
					// "diagram.v2" and a name with no dot is kept whole.
					int end = file.getName().lastIndexOf('.');
					if (end == -1) {
						end = file.getName().length();
					}
					String contentId = file.getName().substring(0, end);
					jfsClient.createAttachment(path, "", attachmentPracticeURI,
								is, contentType, contentLength, null, null,
								contentId);
					++successCount;
				} catch (Exception e) {
					report.append(NLS.bind("Cannot import file ''{0}''. Create error: {1}", file.getAbsolutePath(), e));
				} finally {
					// Close errors are swallowed, so they cannot replace the import result or
					// report entry for this file.
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		// The count covers both created XML resources and uploaded attachments.
		report.append("\n" + successCount + " files have been imported successfully.");
		return report.toString();
	}
	
	/**
	 * Reads the whole file with the platform default charset in 1024-char chunks until read
	 * returns -1; closing the underlying stream in finally releases the file even when reading
	 * fails.
	 */
	public static String readFile(final File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			final StringBuffer result = new StringBuffer();
			final char[] buffer = new char[1024];
			int size;
			while ((size = reader.read(buffer, 0, 1024)) > 0) {
				result.append(buffer, 0, size);
			}
			return result.toString();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Maps by lowercase extension, so "Photo.JPG" gives image/jpeg; only .jpg, .gif, .png and .txt
	 * are recognised, and null or anything else gives application/unknown.
	 */
	private static final String getContentType(String filename) {
		if (filename == null) {
			return "application/unknown";
		}
		filename = filename.toLowerCase();
		if (filename.endsWith(".jpg")) {
			return "image/jpeg";
		}
		if (filename.endsWith(".gif")) {
			return "image/gif";
		}
		if (filename.endsWith(".png")) {
			return "image/png";
		}
		if (filename.endsWith(".txt")) {
			return "text/plain";
		}
		return "application/unknown";
	}
}
