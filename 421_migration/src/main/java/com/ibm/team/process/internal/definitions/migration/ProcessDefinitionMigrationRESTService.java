package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionMigrationRESTService extends TeamRawService {

	/**
	 * Set only in activate(); while false, GET, POST and DELETE send 403 and touch no files.
	 */
	private boolean fServiceEnabled;
	/**
	 * Sorts session folders by last-modified time, oldest first, so the past-submissions XML lists
	 * sessions in that order.
	 */
	private class LastModifiedFileComparator implements Comparator<File> {
		public int compare(File filea, File fileb) {
			return (int) (filea.lastModified() - fileb.lastModified());
		}
	}
	/**
	 * The blank line (CR LF CR LF) that ends a multipart part's headers; advanceToContent skips
	 * input until just after it.
	 */
	private static final byte[] EOL_BYTES = "\r\n\r\n".getBytes(); //$NON-NLS-1$
	private static final String CONTENT_TYPE = "Content-Type";  //$NON-NLS-1$
	/**
	 * The text after this in the Content-Type header, prefixed with CR LF and two dashes, is the
	 * delimiter that ends the uploaded part.
	 */
	private static final String BOUNDARY_EQUAL = "boundary="; //$NON-NLS-1$
	/**
	 * getPrefix and getSuffix split this into "TemplateMigrationUpload" and ".zip" for
	 * File.createTempFile, so the temp upload's name ends in .zip.
	 */
	private static final String TEMP_NAME = "TemplateMigrationUpload.zip"; //$NON-NLS-1$
	private static final String TEMPLATE_MIGRATION_FOLDER = "TemplateMigrationFileDirectory"; //$NON-NLS-1$
	private static final String ZIP_SUFFIX = ".zip"; //$NON-NLS-1$
	private static final String DEFAULT_GET_MESSAGE = "To migrate, submit a zipped RTC 1.0/1.0.1.1 Process Definition Folder"; //$NON-NLS-1$
	private static final String SUBMIT_BUTTON_VALUE = "Submit"; //$NON-NLS-1$
	private static final String MIGRATION_URL = "processtemplatemigration"; //$NON-NLS-1$
	/**
	 * Built-in upload page, used when the bundled index.html cannot be read or is empty; it posts
	 * back to the same relative MIGRATION_URL.
	 */
	private static final String HTML_FORM = "<p><form action='"+MIGRATION_URL+"' method='post' enctype='multipart/form-data'>" + //$NON-NLS-1$ //$NON-NLS-2$
	"<input type='file' name='zipFile'>" + "<input type='submit' value='"+SUBMIT_BUTTON_VALUE+"'>" + "</form></p>"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String HTML_PAGE_PREFIX = "<html><body>"; //$NON-NLS-1$
	private static final String HTML_PAGE_SUFFIX = "</body></html>"; //$NON-NLS-1$
	private static final String WARNING_FILENAME = "MigrationWarnings.log"; //$NON-NLS-1$
	private static final String WARNING_FILENAME_SUFFIX = ".log";  //$NON-NLS-1$
	private static final String WARNINGS_HEADER = "Process Definition Migration Application Warnings: "; //$NON-NLS-1$
	private static final String PLUGIN_NAME = "com.ibm.team.process.definitions.migration.service";  //$NON-NLS-1$
	/**
	 * Twelve hours in milliseconds (1000 * 60 * 60 * 12 = 43,200,000); cleanUpServerFiles deletes
	 * migration files older than this.
	 */
	private static final long MAX_TEMPFILE_LIFETIME = 1000L * 60L * 60L * 12L; 
	/**
	 * 100 MiB (1024 * 1024 * 100 = 104,857,600 bytes), checked against the declared Content-Length
	 * rather than the bytes actually read.
	 */
	private static final int MAX_UPLOAD_SIZE = 1024 * 1024 * 100;

	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// With an id, getTemplate=true selects the stored zip and anything else selects the log.
		// Without an id, pastSubmissions lists sessions, saveTemplateForm gets a bare 400, and
		// everything else gets the upload page.
		if (fServiceEnabled) {
			// Purging runs before any lookup, so a session older than twelve hours answers 404
			// even when asked for by id.
			cleanUpServerFiles();
			String id = request.getParameter("id");  //$NON-NLS-1$
			if (id != null && id.length() > 0) {
				String templateSaveRequest = request.getParameter("getTemplate"); //$NON-NLS-1$
				if (isTrue(templateSaveRequest)) {
					templateResponse(id, response);
				} else {
					warningResponse(id, response);
				}
			} else if (isTrue(request.getParameter("pastSubmissions"))) { //$NON-NLS-1$
				pastSubmissionsResponse(response);
			}else if (isTrue(request.getParameter("saveTemplateForm"))) { //$NON-NLS-1$
				response.setStatus(400);
			}else {
				response.setStatus(200);
				writeToResponse(response, getDefaultMessage("resources/client/index.html")); //$NON-NLS-1$
			}
		}else {
			response.sendError(403, "Process Template Migration Service is currently not enabled. Please contact your administrator to enable the System Property associated with this service in order to use it."); //$NON-NLS-1$
		}
	}

	@Override
	protected void activate() {
		super.activate();
		// Boolean.getBoolean is true only when the system property exists and equals "true"
		// ignoring case; an absent property leaves the service disabled.
		fServiceEnabled = Boolean.getBoolean("com.ibm.team.process.definitions.migration.enableMigrationService"); //$NON-NLS-1$
	}

	/**
	 * Builds the XML by string concatenation. Each child folder of the user folder becomes a
	 * session element with its folder name as id and its modification time as submitted, plus a
	 * log link if it holds a .log file and a template link if it holds a .zip.
	 */
	private void pastSubmissionsResponse(HttpServletResponse response) throws IOException {
		File userFolder = getUserFolder();
		// A missing or empty user folder is answered with 404 rather than an empty session list.
		if(userFolder.exists() && userFolder.listFiles().length > 0) {
			String xmlResponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><migration_sessions>"; //$NON-NLS-1$
			File[] pastSessions = userFolder.listFiles();
			Arrays.sort(pastSessions, new LastModifiedFileComparator());
			for(File session: pastSessions) {
				xmlResponse += "<session id=\"" + session.getName() + "\">"; //$NON-NLS-1$ //$NON-NLS-2$
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
				long timestamp = session.lastModified();
				xmlResponse += "<submitted>" + formatter.format(new Date(timestamp)) + "</submitted>"; //$NON-NLS-1$ //$NON-NLS-2$
				
				for(File file: session.listFiles()) {
					if(isLogFile(file)) {
						xmlResponse += "<log>" + MIGRATION_URL + "?id=" + session.getName() + "</log>"; //$NON-NLS-1$ //$NON-NLS-2$
					} else if(isZip(file)) {
						// The ampersand is written as &amp; to keep the document well-formed XML;
						// a client reading the element text gets a plain & back.
						xmlResponse += "<template>" + MIGRATION_URL + "?id=" + session.getName() + "&amp;getTemplate=true" + "</template>";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				xmlResponse += "</session>"; //$NON-NLS-1$
			}
			xmlResponse += "</migration_sessions>"; //$NON-NLS-1$
			
			response.setHeader(CONTENT_TYPE, "text/xml; charset:UTF-8;"); //$NON-NLS-1$
			response.setStatus(200);
			writeToResponse(response, xmlResponse);
		} else {
			response.sendError(404, "No past submissions found on server for current user."); //$NON-NLS-1$
		}
	}

	/**
	 * Sends the session's stored zip as an attachment, with spaces in its name replaced by
	 * underscores so the filename header is not cut at a space. Location points to the session's
	 * log URL.
	 */
	private void templateResponse(String id, HttpServletResponse response) throws IOException {
		File template = findSavedTemplate(id);
		if(template != null){
			response.setHeader("Content-Disposition", "attachment; filename=" + template.getName().replace(' ', '_')); //$NON-NLS-1$ //$NON-NLS-2$
			response.addHeader("Location", MIGRATION_URL  + "?id=" + id); //$NON-NLS-1$ //$NON-NLS-2$
			response.addHeader("Warning", "Issue GET to LOCATION url to see migration log"); //$NON-NLS-1$ //$NON-NLS-2$
			response.setStatus(200);
			deliverToResponseStream(template, response);
		} else {
			response.sendError(404, NLS.bind("Migrated Template was not found for the specified id {0}.  The service may have deleted the associated data.", id)); //$NON-NLS-1$
		}
	}

	/**
	 * The log already holds HTML (an h3 header written at creation), so it is only wrapped in html
	 * and body tags. An empty string means the log was missing or unreadable, and the client gets
	 * 404.
	 */
	private void warningResponse(String id, HttpServletResponse response) throws IOException {
		String warnings = getWarningFileContents(id);
		if(warnings == null || warnings.length() == 0) {
			response.sendError(404, NLS.bind("No warnings found for file id {0}.  The service may have deleted your log file.", id)); //$NON-NLS-1$
		} else {
			response.setStatus(200);
			writeToResponse(response, HTML_PAGE_PREFIX + warnings + HTML_PAGE_SUFFIX);
		}
	}

	/**
	 * Stale files are purged before the lookup, then the named session folder and everything in it
	 * is removed recursively; the id goes through getSessionFolder's separator check first.
	 */
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if(fServiceEnabled) {
			String id = request.getParameter("id");  //$NON-NLS-1$
			cleanUpServerFiles();
			if (id != null && id.length() > 0) {
				File sessionFolder = getSessionFolder(id);
				if(sessionFolder != null) { 
					deleteFolder(sessionFolder);
					response.setStatus(200);
					writeToResponse(response, HTML_PAGE_PREFIX + NLS.bind("Migration data for session id {0} was successfully deleted. ", id) + HTML_PAGE_SUFFIX); //$NON-NLS-1$
				} else {
					response.sendError(404, NLS.bind("No migration data found for given session id {0}. Service may have already deleted the data. ", id)); //$NON-NLS-1$
				}
			} else {
				response.sendError(400, "Unable to delete migration data from server without a migration session ID."); //$NON-NLS-1$
			}
		} else {
			response.sendError(403, "Process Template Migration Service is currently not enabled. Please request your administrator to enable the System Property associated with this service in order to use it."); //$NON-NLS-1$
		}
	}

	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (fServiceEnabled) {
			String user = getUserName();
			String sessionID = generateSessionID();
			File receivedZip = File.createTempFile(getPrefix(TEMP_NAME), getSuffix(TEMP_NAME));
			receivedZip.deleteOnExit(); //temporary zip - never kept
			// When uploadFile returns false it has already sent an error response, so nothing more
			// is written here.
			if (uploadFile(request, response, receivedZip)) {
				if(isZip(receivedZip)) {
					// The session folder and log are created before migrating, so even a failed
					// migration leaves a log reachable through GET ?id=. This returns null when
					// createFileOnServer could not create the file and has already sent 500.
					File warningFile = generateWarningsLog(user, sessionID, response);
					MigrationHttpErrorHandler errorHandler = new MigrationHttpErrorHandler(response, warningFile);
					ProcessDefinitionMigrationUtil migrator = new ProcessDefinitionMigrationUtil((IContentService) getService(IContentService.class), errorHandler);
					try {
						File processedZip = migrator.createMigratedZipFile(receivedZip);
						if (processedZip != null) {
							response.setStatus(200);
							boolean saveTemplate = isTrue(request.getParameter("saveTemplate")); //$NON-NLS-1$
							// With saveTemplate=true the zip is copied into the session folder and
							// the client gets XML links to it and to the log instead of the bytes.
							// Otherwise the zip is streamed directly and Location points to the
							// log.
							if(saveTemplate) {
								saveTemplateOnServer(user, sessionID, response, processedZip);
								// In a header the ampersand is sent raw, unlike the &amp; inside
								// the XML body below.
								response.setHeader("Location", MIGRATION_URL + "?id=" + sessionID + "&getTemplate=true"); //$NON-NLS-1$ //$NON-NLS-2$
								String xmlResponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><migration_sessions>"; //$NON-NLS-1$
								xmlResponse += "<session id=\"" + sessionID + "\">"; //$NON-NLS-1$ //$NON-NLS-2$
								xmlResponse += "<log>" + MIGRATION_URL + "?id=" + sessionID + "</log>"; //$NON-NLS-1$ //$NON-NLS-2$
								xmlResponse += "<template>" + MIGRATION_URL + "?id=" + sessionID + "&amp;getTemplate=true" + "</template>";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								xmlResponse += "</session></migration_sessions>"; //$NON-NLS-1$
								response.setHeader(CONTENT_TYPE, "text/xml; charset:UTF-8;"); //$NON-NLS-1$
								writeToResponse(response, xmlResponse);
							}else {
								response.setHeader("Content-Disposition", "attachment; filename=" + processedZip.getName().replace(' ', '_')); //$NON-NLS-1$ //$NON-NLS-2$
								response.addHeader("Location", MIGRATION_URL + "?id=" + sessionID);  //$NON-NLS-1$  //$NON-NLS-2$
								deliverToResponseStream(processedZip, response);
							}
						} else {
							response.sendError(500, "Unable to migrate Process Definition Zip"); //$NON-NLS-1$
						}
					} catch (TeamRepositoryException e) {
						response.sendError(500, e.toString());
					}
				} else {
					response.sendError(415, "Request file must be a process template zip file of size less than 100 MB"); //$NON-NLS-1$
				}
			}
		}else {
			response.sendError(403, "Process Template Migration Service is currently not enabled. Please request your administrator to enable the System Property associated with this service in order to use it."); //$NON-NLS-1$
		}
	}

	/**
	 * The writer is closed in every case, so each response gets exactly one text write and nothing
	 * can be appended afterwards.
	 */
	private void writeToResponse(HttpServletResponse response, String text)
			throws IOException {
		try {
			response.getWriter().write(text);
		} finally {
			response.getWriter().flush();
			response.getWriter().close();
		}
	}

	/**
	 * The path is <content temp dir>/TemplateMigrationFileDirectory/<contributor item id>, so
	 * listing and lookups are confined to the calling user's folder.
	 */
	private File getUserFolder() {
		IContentService contentService = (IContentService) getService(IContentService.class);
		String tempDir = contentService.getTemporaryDirectoryPath() + File.separator + TEMPLATE_MIGRATION_FOLDER;
		File userFolder = new File(tempDir + File.separator + getUserName());
		return userFolder;
	}

	/**
	 * Returns the first .zip in listFiles order, and that order is unspecified. POST stores only
	 * one zip per session, next to the log.
	 */
	private File findSavedTemplate(final String sessionID) {
		File sessionFolder = getSessionFolder(sessionID);
		if(sessionFolder != null) {
			for(File file: sessionFolder.listFiles()) {
				if(isZip(file)) return file;
			}
			return null;
		}
		return null;
	}

	private boolean isZip(File file){
		boolean isZip = false;
		// getSuffix keeps the dot and the comparison is case-sensitive, so "a.zip" matches but
		// "a.ZIP" does not.
		String suffix = getSuffix(file.getName());
		if(suffix != null)
			isZip = ZIP_SUFFIX.equals(suffix);
		return isZip;
	}

	private File getSessionFolder(String sessionID) {
		// session ids must not leave the user's folder
		if(sessionID.indexOf('/') != -1 || sessionID.indexOf('\\') != -1 || sessionID.equals("..")) { //$NON-NLS-1$
			return null;
		}
		// For example, id "abc" resolves to <user folder>/abc. Null is returned unless that path
		// is an existing directory, and callers treat null as not found.
		String userFolder = getUserFolder().getAbsolutePath();
		File sessionFolder = new File(userFolder + File.separator + sessionID);
		if(sessionFolder.exists() && sessionFolder.isDirectory()) {
			return sessionFolder;
		}
		return null;
	}

	/**
	 * An IOException while reading the bundled page is swallowed, and the built-in form takes its
	 * place.
	 */
	private String getDefaultMessage(String filename){
		StringBuffer contents = new StringBuffer();
		try {
			contents.append(getFileFromPlugin(filename));
		} catch (IOException e) {
		}
		if(contents.length() == 0) {
			contents.append(HTML_PAGE_PREFIX + DEFAULT_GET_MESSAGE + HTML_FORM + HTML_PAGE_SUFFIX);
		}
		return contents.toString();
	}

	/**
	 * Reads the resource byte by byte, casting each byte to a char, so only single-byte text comes
	 * through unchanged. An unresolved resource yields an empty string.
	 */
	private String getFileFromPlugin(String filepath) throws IOException {
		StringBuffer contents = new StringBuffer();
		URL fileURL = FileLocator.find(PLUGIN_NAME, new Path(filepath));
		if(fileURL != null && fileURL.getFile().length() > 0){
	        InputStream fileStream = null;
	        try {
	        	fileStream = fileURL.openStream();
	        	int ch = -1;
	        	while((ch = fileStream.read()) != -1){
		        	contents.append((char)ch);
		        }
	        } finally{
	        	fileStream.close();
	        }
		}
		return contents.toString();
	}

	/**
	 * Content-Length is set from available() before any byte is read. The output stream is closed
	 * afterwards, so nothing can be added to this response.
	 */
	private void deliverToResponseStream(File file, HttpServletResponse response) throws IOException {
		FileInputStream fileStream = new FileInputStream(file);
		OutputStream responseStream = response.getOutputStream();
		try {
			response.setHeader("Content-Length", String.valueOf(fileStream.available())); //$NON-NLS-1$
			transferStreams(fileStream, responseStream);
		} finally{
			fileStream.close();
			responseStream.flush();
			responseStream.close();
			response.flushBuffer();
		}
	}

	private boolean isTrue(String value) {
		return Boolean.valueOf(value).booleanValue();
	}

	/**
	 * Copy failures are swallowed, so POST still returns the XML links even when the template was
	 * not saved.
	 */
	private void saveTemplateOnServer(String user, String sessionID, HttpServletResponse response, File file) {
		File fileOnServer = null;
		try {
			fileOnServer = createFileOnServer(user, sessionID, file.getName(), response);
			transferFileContents(file, fileOnServer);
		} catch (IOException e) {
		}
	}

	private String generateSessionID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The authenticated contributor's item id, as a string, names the user folder rather than a
	 * display name.
	 */
	private String getUserName() {
		return getAuthenticatedContributor().getItemId().toString();
	}

	private void transferFileContents(File inFile, File outFile)
			throws IOException {
		FileInputStream source = null;
		FileOutputStream target = null;
		try {
			source = new FileInputStream(inFile);
			target = new FileOutputStream(outFile);
			transferStreams(source, target);
		} finally {
			source.close();
			target.close();
		}
	}

	/**
	 * Returns "" when the session has no log or reading it failed.
	 */
	private String getWarningFileContents(final String id) {
		StringBuffer contents = new StringBuffer();
		File warningFile = findWarningFile(id);
		if(warningFile != null) {
			try {
				contents.append(getFileContents(warningFile));
			} catch (IOException e) {
			}
		}
		return contents.toString();
	}

	/**
	 * Only GET and DELETE call this, so uploads on their own never trigger a purge.
	 */
	private void cleanUpServerFiles() {
		IContentService contentService = (IContentService) getService(IContentService.class);
		File tempDir = new File (contentService.getTemporaryDirectoryPath() + File.separator + TEMPLATE_MIGRATION_FOLDER);
		if(tempDir.exists()) {
			deleteIfOld(tempDir);
		}
	}

	/**
	 * Whether the folder is old is decided before its children are visited. Files older than
	 * twelve hours are deleted and subfolders are handled recursively. The folder is deleted last,
	 * and File.delete fails on a non-empty directory, so an old folder that still holds young
	 * files survives. The top migration folder is covered too, and createDir rebuilds it on the
	 * next POST.
	 */
	private void deleteIfOld(File dir) {
		long now = Calendar.getInstance().getTimeInMillis();
		boolean old = ((now - dir.lastModified()) > MAX_TEMPFILE_LIFETIME);
		for(File file: dir.listFiles()) {
			if(file.isDirectory()) deleteIfOld(file);
			else if((now - file.lastModified()) > MAX_TEMPFILE_LIFETIME) {
				file.delete();
			}
		}
		if(old) dir.delete();
	}

	/**
	 * Children go first because File.delete only removes empty directories.
	 */
	private void deleteFolder(File dir) {
		for(File file: dir.listFiles()) {
			if(file.isDirectory()) deleteFolder(file);
			else {
				file.delete();
			}
		}
		dir.delete();
	}

	/**
	 * FileReader decodes with the platform default charset. A read error returns an empty string
	 * instead of partial contents.
	 */
	private String getFileContents(File file) throws IOException {
		StringBuffer contents = new StringBuffer();
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			int ch = -1;
			while ((ch = reader.read()) != -1) {
				contents.append((char) ch);
			}
		} catch (IOException e) {
			contents = new StringBuffer();
		} finally {
			reader.close();
		}
		return contents.toString();
	}

	private File findWarningFile(String id) {
		File sessionFolder = getSessionFolder(id);
		if(sessionFolder != null) {
			for(File file: sessionFolder.listFiles()) {
				if(isLogFile(file)) return file;
			}
			return null;
		}
		return null;
	}

	/**
	 * A log is any file whose last dot-suffix is exactly ".log", as written by
	 * generateWarningsLog.
	 */
	private boolean isLogFile(File file){
		String fileName = file.getName();
		String suffix = getSuffix(fileName);
		if(suffix != null & WARNING_FILENAME_SUFFIX.equals(suffix))
			return true;
		else return false;
	}
	
	private void writeWarningHeaderToLog(File warningFile) throws IOException {
		if (warningFile != null) {
			FileWriter writer = null;
			try {
				// append=false truncates, so the timestamped header is the first thing in the log.
				writer = new FileWriter(warningFile, false);
				writer.append("<h3>" + WARNINGS_HEADER + getTimeStamp() + "</h3>"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IOException e) {
			} finally {
				writer.close();
			}
		}
	}

	/**
	 * Returns null when the file cannot be created. A failure to write the header is swallowed,
	 * and the file is still returned.
	 */
	private File generateWarningsLog(String user, String sessionID, HttpServletResponse response){
		File warningFile = null;
		try {
			warningFile = createFileOnServer(user, sessionID, WARNING_FILENAME, response);
			writeWarningHeaderToLog(warningFile);
		} catch (IOException e) {
		}
		return warningFile;
	}

	private String getTimeStamp() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
		return formatter.format(Calendar.getInstance().getTime());
	}

	/**
	 * Returns true only after bytes were copied into uploadDestination. Every false return has
	 * already sent an error response (413, 415, 400 or 500). getContentLength returns -1 when the
	 * length is unknown, and that value passes the size check.
	 */
	private boolean uploadFile(HttpServletRequest request, HttpServletResponse response, File uploadDestination) throws IOException {
		boolean success = false;
		if (request.getContentLength() <= MAX_UPLOAD_SIZE) {
			BufferedInputStream inBuff = null;
			BufferedOutputStream uploadBuff = null;
			try {
				inBuff = new BufferedInputStream(request.getInputStream());
				uploadBuff = new BufferedOutputStream(new FileOutputStream(uploadDestination));
				if (request.getContentType().startsWith("multipart/form-data")) { //$NON-NLS-1$
					try {
						success = interpretAndTransferStreams(inBuff, uploadBuff, request);
					} catch (IOException e) {
						// Malformed multipart bodies are reported as 400 here, while other I/O
						// failures during the copy fall through to the 500 handlers below.
						response.sendError(400, "Invalid HTTP request received: " + e.toString()); //$NON-NLS-1$
					}
				} else if (request.getContentType().startsWith("text/")) { //$NON-NLS-1$
					transferStreams(inBuff, uploadBuff);
					success = true;
				} else {
					response.sendError(415, "Zip  file must be encoded as multipart/form-data or text/*;charset=UTF-8"); //$NON-NLS-1$
				}
			} catch (EOFException e) {
				response.sendError(500, "Upload interrupted."); //$NON-NLS-1$
			} catch (IOException e) {
				response.sendError(500, e.getMessage());
			} finally {
				inBuff.close();
				uploadBuff.flush();
				uploadBuff.close();
			}
		} else {
			response.sendError(413, "No zip files over 100 MB will be accepted for upload onto the server for migration. "); //$NON-NLS-1$
		}
		return success;
	}
	 
	/**
	 * Copies the first part's body until the delimiter computed from the boundary. For example,
	 * with boundary "XYZ" the delimiter is CR LF "--XYZ". boundaryMatched counts how many
	 * delimiter characters in a row have matched. On a mismatch the held-back matched prefix is
	 * written out, then the current byte, and matching restarts from zero.
	 */
	private boolean interpretAndTransferStreams(BufferedInputStream inBuff, BufferedOutputStream outBuff, HttpServletRequest request) throws IOException {
		char[] boundary = computeEndBoundary(request);
		if(boundary.length == 0) {
			throw new IOException("Unable to parse seperation boundary."); //$NON-NLS-1$
		}
		boolean contentFound = advanceToContent(inBuff);
		if(!contentFound) {
			throw new IOException("Unable to parse file content."); //$NON-NLS-1$
		}
		int boundaryMatched = 0;

		int read = inBuff.read();
		// The loop stops as soon as the whole delimiter has matched. The delimiter itself is never
		// written, and anything after it, such as later parts or closing dashes, is left unread.
		while(read != -1 && boundaryMatched < boundary.length) {
			if((char)read == boundary[boundaryMatched]) {
				boundaryMatched++;
			} else {
				if(boundaryMatched > 0) {
					for(int i = 0; i < boundaryMatched; i++) {
						outBuff.write(boundary[i]);
					}
					outBuff.write(read);
					boundaryMatched = 0;
				} else {
					outBuff.write(read);
				}
			}
			read = inBuff.read();
		}
		// The stream ended before the full delimiter, so uploadFile answers 400.
		if(boundaryMatched < boundary.length) {
			throw new IOException("Incomplete HTTP request received."); //$NON-NLS-1$
		}

		return true;
	}

	private void transferStreams(InputStream in, OutputStream out) throws IOException {
		byte[] buff = new byte[8192];
		int bytesRead = -1;
		while ((bytesRead = in.read(buff)) != -1) {
			out.write(buff, 0, bytesRead);
			out.flush();
		}
	}

	/**
	 * Takes everything after the last "boundary=" up to the end of the header. For example,
	 * "multipart/form-data; boundary=abc" gives CR LF "--abc". An empty array tells the caller no
	 * boundary was found.
	 */
	private char[] computeEndBoundary(HttpServletRequest request) {
		String contentType = request.getHeader(CONTENT_TYPE);
		int headerIndexOfBoundary = contentType.lastIndexOf(BOUNDARY_EQUAL);
		if (contentType.length() > headerIndexOfBoundary + BOUNDARY_EQUAL.length()) {
			String boundary = "\r\n--" + contentType.substring(headerIndexOfBoundary + BOUNDARY_EQUAL.length(), contentType.length()); //$NON-NLS-1$
			return boundary.toCharArray();
		} else return new char[0];
	}

	/**
	 * Returns true with the stream positioned just after the first CR LF CR LF, and false if the
	 * stream ends first. On a mismatch the match count resets to zero.
	 */
	private boolean advanceToContent(BufferedInputStream stream) throws IOException {
		int matched = 0;
		int read = stream.read();
		while (matched < EOL_BYTES.length && read != -1) {
			if (read == EOL_BYTES[matched]) {
				matched++;
				if (matched == EOL_BYTES.length) {
					return true;
				}
			} else matched = 0;
			read = stream.read();
		}
		return false;
	}

	/**
	 * Builds the folder chain one level at a time with createDir, then creates the file empty; an
	 * existing file is left as it is. On IOException it sends 500 and returns null, so callers
	 * must not write a further error.
	 */
	private File createFileOnServer(String username, String sessionID, String filename, HttpServletResponse response) throws IOException {
		File tempFile = null;
		try {
			IContentService contentService = (IContentService) getService(IContentService.class);
			File tempDir = createDir(contentService.getTemporaryDirectoryPath() + File.separator + TEMPLATE_MIGRATION_FOLDER);
			File userFolder = createDir(tempDir.getAbsolutePath() + File.separator + username); 
			File sessionFolder = createDir(userFolder.getAbsolutePath() + File.separator + sessionID);
			tempFile = new File (sessionFolder + File.separator + filename); 
			tempFile.createNewFile();
		} catch(IOException e) {
			response.sendError(500, "Failed to create a temporary file on the server. Could the disk be full?"); //$NON-NLS-1$
			return null;
		}
		return tempFile;
	}

	/**
	 * mkdir creates only the last level, and its result is not checked. If it fails, the later
	 * createNewFile throws an IOException, which createFileOnServer reports.
	 */
	private File createDir(String folderPath){
		File folder = new File(folderPath);
		if(!folder.exists()) {
			folder.mkdir();
		}
		return folder;
	}

	/**
	 * Returns the last dot-suffix, dot included: "a.b.zip" gives ".zip", "name." gives ".", and
	 * "README" gives null.
	 */
	private String getSuffix(String filename){
		String suffix = null;
		int indexOfLastPeriod = filename.lastIndexOf(".");
		if(indexOfLastPeriod != -1 && indexOfLastPeriod < (filename.length())){
			suffix = filename.substring(indexOfLastPeriod, filename.length());
		}
		return suffix;
	}

	/**
	 * Drops the last dot-suffix: "TemplateMigrationUpload.zip" gives "TemplateMigrationUpload",
	 * and a name without a dot comes back unchanged.
	 */
	private String getPrefix(String filename){
		int indexOfLastPeriod = filename.lastIndexOf(".");
		if(indexOfLastPeriod != -1){
			filename = filename.substring(0, indexOfLastPeriod);
		}
		return filename;
	}

	/**
	 * Answers 405 whether or not the service is enabled.
	 */
	public void perform_PUT(String uri, HttpServletRequest request,	HttpServletResponse response) throws IOException {
		response.sendError(405, "Resource only services POST, GET and DELETE methods. "); //$NON-NLS-1$
	}
}
