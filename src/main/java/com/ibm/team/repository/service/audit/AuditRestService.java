package com.ibm.team.repository.service.audit;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.core.filters.IteratorFilter;
import com.ibm.juno.core.utils.MultiIterable;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.CountMap;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.rest.JazzAdminsOrDebugGuard;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Audit REST service providing the ability to view/download/search the audit directory log files.
 */
@RestResource(
	path="/audit",
	messages="messages",
	properties={
		@Property(name="RestServlet.allowMethodParam",value="GET,OPTIONS,VIEW,PARSE,DOWNLOAD"),
		@Property(name="HtmlSerializer.uriAnchorText",value="propertyName")
	},
	filters={
		IteratorFilter.class,
		DateFilter.ISO8601DTPNZ.class
	},
	guards=JazzAdminsOrDebugGuard.class
)
@Service(
	requiredServices={
			IAuditService.class,
			IServerDescriptionService.class
	}
)
public class AuditRestService extends JazzDefaultRestResource implements IAuditRestService {

	// These are message keys looked up through req.getMessage, not display text.
	private static final String NLS_auditDirectoryNotFound = "AuditRestService.auditDirectoryNotFound";
	private static final String NLS_auditFileNotFound = "AuditRestService.auditFileNotFound";
	
	// ==================================================================================================
	// Main page
	// ==================================================================================================
	
	@RestMethod(
			name="GET",
			path="/"
	)
	public ResourceDescription[] getMainPage(RestRequest req) {
		return new ResourceDescription[]{
				new ResourceDescription(req, "settings", req.getMessage("getSettings")),
				new ResourceDescription(req, "files", req.getMessage("getFiles")),
				new ResourceDescription(req, "summary", req.getMessage("getSummaryCategories")),
				new ResourceDescription(req, "search", req.getMessage("getSearchPage")),
		};
	}
	
	// ==================================================================================================
	// /settings
	// ==================================================================================================
	
	/**
	 * Get the audit settings.
	 * 
	 * @return The audit settings.
	 */
	@RestMethod(name="GET", path="/settings")
	public Map<String, Object> getSettings() {
		IAuditService s = getAuditService();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("categories", s.getEnabledCategories());
		m.put("auditDir", s.getAuditDir().getAbsolutePath());
		return m;
	}
		
	// ==================================================================================================
	// /files*
	// ==================================================================================================
	
	/**
	 * Get the list of audit log files.
	 * 
	 * @param req The REST request.
	 * @return The list of audit files.
	 */
	@RestMethod(name="GET", path="/files")
	public List<AuditFile> getFiles(RestRequest req) throws Exception {
		// Only regular files are listed. Each link is the request URL plus "/" and the file name,
		// so ".../files" becomes ".../files/audit.log".
		List<AuditFile> l = new LinkedList<AuditFile>();
		for (File f : getFileListFromAuditDir(req)) {
			if (f.isFile()) {
				URL fUrl = new URL(req.getRequestURL().append('/').append(f.getName()).toString());
				l.add(new AuditFile(f, fUrl));
			}
		}
		return l;
	}
	
	/**
	 * Get information about an audit file.
	 * 
	 * @param req The REST request.
	 * @param file The audit file to retrieve.
	 * @return The AuditFile bean.
	 */
	@RestMethod(name="GET", path="/files/{file}")
	public AuditFile getFile(RestRequest req, @Attr String file) throws Exception {
		File f = getAuditFile(req, file);
		// The request URL already names this file, so it is used as the file's link as is.
		URL fUrl = new URL(req.getRequestURL().toString());
		return new AuditFile(f, fUrl);
	}
	
	/**
	 * Retrieve the contents of an audit file.
	 * 
	 * @param req The REST request.
	 * @param res The REST response.
	 * @param file The audit file to retrieve.
	 * @return The contents of the audit file.
	 */
	@RestMethod(name="VIEW", path="/files/{file}")
	public Reader getFileContents(RestRequest req, RestResponse res, @Attr String file) throws Exception {
		File f = getAuditFile(req, file);
		res.setContentType("text/plain");
		return new FileReader(f);
	}
	
	/**
	 * Retrieve the contents of an audit file in parsed form.
	 * 
	 * @param req The REST request.
	 * @param file The audit file to retrieve.
	 * @param start Optional. Limit to events after the specified ISO8601 date and time.
	 * @param end Optional. Limit to events before the specified ISO8601 date and time.
	 * @param categories Optional. Limit to specified categories.
	 * @param permitted Optional. If true, limit to permitted events only. If false, denied events only. Otherwise, all events.
	 * @param users Optional. Limit to specified users.
	 * @param ipAddrs Optional. Limit to specified IP addresses.
	 * @return Iterable/log output.
	 */
	@RestMethod(name="PARSE", path="/files/{file}")
	public AuditLogParser getParsedFile(RestRequest req, 
			@Attr String file, 
			@Param("start") String start, 
			@Param("end") String end, 
			@Param("categories") String[] categories,
			@Param("permitted") Boolean permitted, 
			@Param("users") String[] users, 
			@Param("ipAddrs") String[] ipAddrs) throws Exception {
		Date startDate = StringUtils.parseISO8601Date(start);
		Date endDate = StringUtils.parseISO8601Date(end);
		File f = getAuditFile(req, file);
		// The returned parser holds the file open until close() or writeTo() is called on it.
		return new AuditLogParser(f, startDate, endDate, categories, users, ipAddrs, permitted);
	}
	
	/**
	 * Download the contents of an audit file.
	 * 
	 * @param req The REST request.
	 * @param res The REST response.
	 * @param file The audit file to retrieve.
	 * @return The contents of the audit file as an octet-stream.
	 */
	@RestMethod(name="DOWNLOAD", path="/files/{file}")
	public Reader downloadFile(RestRequest req, RestResponse res, @Attr String file) throws Exception {
		File f = getAuditFile(req, file);
		res.setContentType("application/octet-stream");
		res.setContentLength((int)f.length());
		return new FileReader(f);
	}
	
	// ==================================================================================================
	// /summary
	// ==================================================================================================
	
	/**
	 * Returns the available summary pages.
	 * 
	 * @param req The REST request.
	 * @return The descriptions of the summary pages.
	 */
	@RestMethod(name="GET", path="/summary")
	public ResourceDescription[] getSummaryCategories(RestRequest req) throws Exception {
		return new ResourceDescription[]{
			new ResourceDescription(req, "summary/user", req.getMessage("getSummaryByUser")),
			new ResourceDescription(req, "summary/category", req.getMessage("getSummaryByCategory")),
			new ResourceDescription(req, "summary/ipAddr", req.getMessage("getSummaryByIpAddr"))
		};
	}

	/**
	 * Returns a summary of a specified field.
	 * 
	 * @param req The REST request.
	 * @param field The field to summarize.
	 * @param start Optional. Limit to events after the specified ISO8601 date and time.
	 * @param end Optional. Limit to events before the specified ISO8601 date and time.
	 * @param categories Optional. Limit to specified categories.
	 * @param permitted Optional. If true, limit to permitted events only. If false, denied events only. Otherwise, all events.
	 * @param users Optional. Limit to specified users.
	 * @param ipAddrs Optional. Limit to specified IP addresses.
	 * @return The event counts per field value, each linked to a matching search; empty if the field is invalid.
	 */
	@RestMethod(name="GET", path="/summary/{field}")
	public Map<String, Link> getSummaryByField(RestRequest req, 
			@Attr String field,
			@Param("start") String start, 
			@Param("end") String end, 
			@Param("categories") String[] categories,
			@Param("permitted") Boolean permitted, 
			@Param("users") String[] users, 
			@Param("ipAddrs") String[] ipAddrs) throws Exception {
		// One parser is opened per file in the audit directory and closed even if counting fails.
		// An unknown field yields empty counts and so an empty result.
		Date startDate = StringUtils.parseISO8601Date(start);
		Date endDate = StringUtils.parseISO8601Date(end);
		CountMap m = new CountMap();
		for (File f : getFileListFromAuditDir(req)) {
			AuditLogParser p = new AuditLogParser(f, startDate, endDate, categories, users, ipAddrs, permitted);
			try {
				m.putAll(p.getSummary(field));
			} finally {
				p.close();
			}
		}
		Map<String, Link> m2 = new LinkedHashMap<String, Link>();
		// For each counted value, only the filter for the summarized field is narrowed to that
		// value. The link therefore reruns the search for just that value, while the other filters
		// keep the request's values.
		for (Map.Entry<String,Integer> e : m.entrySet()) {
			String key = e.getKey();
			if (field.equals("user"))
				users = new String[]{key};
			else if (field.equals("category"))
				categories = new String[]{key};
			else if (field.equals("ipAddr"))
				ipAddrs = new String[]{key};
			
			m2.put(e.getKey(), new Link(e.getValue().toString(), "audit/search?method=POST&start={0}&end={1}&categories={2}&users={3}&ipAddrs={4}", 
				new Object[]{start,end,categories,users,ipAddrs}));
		}
		
		return m2;
	}
	
	// ==================================================================================================
	// /search*
	// ==================================================================================================
	
	/**
	 * Returns the HTML form for searching audit files.
	 * 
	 * @param req The REST request.
	 * @return A reader used to pipe the contents of the HTML page to the client.
	 */
	@RestMethod(name="GET", path="/search")
	public ReaderResource getSearchPage(RestRequest req) throws IOException {
		return req.getReaderResource("AuditRestService_searchForm.html", true);
	}
	
	/**
	 * Parse and search the audit files with specific criteria.
	 * 
	 * @param req The REST request.
	 * @param start Optional. Limit to events after the specified ISO8601 date and time.
	 * @param end Optional. Limit to events before the specified ISO8601 date and time.
	 * @param categories Optional. Limit to specified categories.
	 * @param permitted Optional. If true, limit to permitted events only. If false, denied events only. Otherwise, all events.
	 * @param users Optional. Limit to specified users.
	 * @param ipAddrs Optional. Limit to specified IP addresses.
	 * @return Iterable/log output.
	 */
	@RestMethod(
			name="POST",
			path="/search"
	)
	public Iterator<AuditLogParser.Entry> doSearch(RestRequest req, 
			@Param("start") String start, 
			@Param("end") String end, 
			@Param("categories") String[] categories,
			@Param("permitted") Boolean permitted, 
			@Param("users") String[] users, 
			@Param("ipAddrs") String[] ipAddrs
	) throws Exception {
		Date startDate = StringUtils.parseISO8601Date(start);
		Date endDate = StringUtils.parseISO8601Date(end);

		// The per-file parsers are chained in the order listFiles returns, which File does not
		// guarantee. None of them is closed here.
		MultiIterable<AuditLogParser.Entry> mi = new MultiIterable<AuditLogParser.Entry>();
		for (File f : getFileListFromAuditDir(req)) {
			mi.append(new AuditLogParser(f, startDate, endDate, categories, users, ipAddrs, permitted));
		}
		return mi.iterator();
	}
	
	// ==================================================================================================
	// /events
	// ==================================================================================================
	
	/**
	 * Create a new audit event.
	 * 
	 * @param category The event category.
	 * @param permitted The event permitted flag.
	 * @param message The event message.
	 * @return OK.
	 */
	@RestMethod(name="POST", path="/events")
	public String createEvent(@Param("category") String category, @Param("permitted") Boolean permitted, @Param("message") String message) {
		getAuditService().log(category, permitted, message);
		return "OK";
	}
		
	// ==================================================================================================
	// /generate
	// ==================================================================================================
	
	/**
	 * Generate test events.
	 * 
	 * @param category The event category.
	 * @param permitted The event permitted flag.
	 * @param message The event message.
	 * @param count The number of events to generate.
	 * @return OK.
	 */
	@RestMethod(
			name="GET",
			path="/generate",
			guards=JazzDebugGuard.class
	)
	public String createEvents(@Param("category") String category, @Param("permitted") Boolean permitted, @Param("message") String message, @Param("count") Integer count) {
		IAuditService s = getAuditService();
		// The " [{0}]" suffix is filled with i + 1, so count 3 with message "test" gives "test
		// [1]" to "test [3]".
		message = message + " [{0}]";
		for (int i = 0; i < count; i++)
			s.log(category, permitted, message, i + 1);
		return "OK";
	}
	
	// ==================================================================================================
	// Private methods
	// ==================================================================================================
	
	/*
	 * Returns the list of files from the audit directory.
	 */
	private File[] getFileListFromAuditDir(RestRequest req) throws IOException {
		// listFiles returns null when the directory cannot be listed; the IOException then carries
		// the directory path.
		File[] fileList = getAuditDir(req).listFiles();
		if (fileList == null)
			throw new IOException(getAuditDir(req).toString());
		return fileList;
	}
	
	/*
	 * Returns the audit directory.
	 */
	private File getAuditDir(RestRequest req) throws RestException {
		File f = getAuditService().getAuditDir();
		// A missing, non-directory or unreadable audit directory is reported as 404.
		if (f == null || ! f.isDirectory() || ! f.canRead())
			throw new RestException(404, req.getMessage(NLS_auditDirectoryNotFound));
		return f;
	}
	
	/*
	 * Returns the specified audit file.
	 */
	private File getAuditFile(RestRequest req, String name) throws RestException {
		// Names containing "..", "/" or "\" are answered with 404 without touching the file
		// system. Any other name is looked up directly inside the audit directory.
		if ((name.indexOf("..") == -1 && name.indexOf('/') == -1 && name.indexOf('\\') == -1)) {
			File f = new File(getAuditDir(req), name);
			if (f.exists() && f.canRead()) 
				return f;
		}
		throw new RestException(404, req.getMessage(NLS_auditFileNotFound));
	}
	
	/**
	 * Bean defining attributes on an audit file.
	 */
	public static class AuditFile {
		private File f;
		private URL url;
		
		public AuditFile(File f, URL url) {
			this.f = f;
			this.url = url;
		}
		
		/**
		 * This returns a Link rather than a String, so the file name is rendered as an anchor to
		 * the file's URL.
		 */
		public Object getName() {
			return new Link(f.getName(), url.toString());
		}

		public Long getSize() {
			return f.length();
		}
		
		public Date getLastModified() {
			return new Date(f.lastModified());
		}
		
		public URL getView() throws Exception {
			// These URLs use the method query parameter, which the resource allows for VIEW, PARSE
			// and DOWNLOAD. Directories and unreadable files get no view or parse link.
			if (! f.canRead() || f.isDirectory())
				return null;
			return new URL(url + "?method=VIEW");
		}
		
		public URL getParsed() throws Exception {
			if (! f.canRead() || f.isDirectory())
				return null;
			return new URL(url + "?method=PARSE");
		}
		
		public URL getDownload() throws Exception {
			// Unlike view and parse, the download link is withheld only for unreadable files.
			if (! f.canRead())
				return null;
			return new URL(url + "?method=DOWNLOAD");
		}
	}
	
	private IAuditService getAuditService() {
		return getService(IAuditService.class);
	}
	
}
