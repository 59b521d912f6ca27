package com.ibm.team.repository.debug;

import com.ibm.juno.core.utils.IOPipe;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.PathRemainder;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.osgi.patch.PatchProperties;
import com.ibm.team.osgi.patch.PatchUtils;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * Tooling for interaction with patches.
 */
@RestResource(
	path="/patch",
	messages="nls/messages",
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="propertyName")
	}
)
public class PatchService extends DebugRestServlet {
	
	private static final String
		NLS_entryNotFoundInPatchFile = "entryNotFoundInPatchFile",
		NLS_invalidFileName = "invalidFileName",
		NLS_invalidPatchType = "invalidPatchType",
		NLS_jazzHomeNotSet = "jazzHomeNotSet",
		NLS_malformedMultiPartFormPost = "malformedMultiPartFormPost",
		NLS_patchCouldNotBeDeleted = "patchCouldNotBeDeleted",
		NLS_patchDirCouldNotBeCreated = "patchDirCouldNotBeCreated",
		NLS_patchDirCouldNotBeDeleted = "patchDirCouldNotBeDeleted",
		NLS_patchDirCouldNotBeFound = "patchDirCouldNotBeFound",
		NLS_patchFileNotFound = "patchFileNotFound",
		NLS_patchFileSaved = "patchFileSaved",
		NLS_patches = "patches",
		NLS_patches_application = "patches.application",
		NLS_patches_server = "patches.server",
		NLS_properties = "properties",
		NLS_upload = "upload";
		
	//====================================================================================================
	// GET /
	//====================================================================================================

	/**
	 * Lists child resources.
	 * 
	 * @param req HTTP request.
	 * @return The children.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/")
	public ResourceDescription[] getChildren(RestRequest req) throws Exception {
		ResourceDescription
			r1 = new ResourceDescription(req, "patches", req.getMessage(NLS_patches)),
			r2 = new ResourceDescription(req, "properties", req.getMessage(NLS_properties)),
			r3 = new ResourceDescription(req, "upload", req.getMessage(NLS_upload));
		
		return new ResourceDescription[] {r1,r2,r3};
	}
	
	
	//====================================================================================================
	// GET /patches
	//====================================================================================================

	/**
	 * Lists child resources.
	 * 
	 * @param req HTTP request.
	 * @return The children.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/patches")
	public ResourceDescription[] getPatchTypeGroups(RestRequest req) throws Exception {
		ResourceDescription
			r1 = new ResourceDescription(req, "patches/server", req.getMessage(NLS_patches_server)),
			r2 = new ResourceDescription(req, "patches/application", req.getMessage(NLS_patches_application));
		
		return new ResourceDescription[] {r1,r2};
	}
	
	
	//====================================================================================================
	// GET /patches/[server|application]
	//====================================================================================================

	/**
	 * Displays the list of patches of the specified type.
	 * 
	 * @param req HTTP request.
	 * @param type The patch type (server | application).
	 * @return List of patches.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/patches/{type}", rc={200,404})
	public List<PatchInfo> getPatchesForType(RestRequest req, @Attr String type) throws Exception {
		File patchDir = getPatchDir(type, req);
		List<PatchInfo> l = new LinkedList<PatchInfo>();
		for (File patchFile : PatchUtils.getPatchFiles(patchDir))
			l.add(getPatchInfo(req, type, patchFile.getName()));
		return l;
	}

	
	//====================================================================================================
	// GET /patches/[server|application]/{patchFileName}
	//====================================================================================================

	/**
	 * Displays the contents of the specified patch.
	 * 
	 * @param req HTTP request.
	 * @param type The patch type (server | application).
	 * @param name The patch file name.
	 * @return The patch contents.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/patches/{type}/{name}", rc={200,404})
	public Collection<PatchEntry> getPatchDetails(RestRequest req, @Attr String type, @Attr String name) throws Exception {
		return getPatchInfo(req, type, name).getContents();
	}
	
	
	//====================================================================================================
	// GET /patches/[server|application]/{patchFileName}/*
	//====================================================================================================

	/**
	 * Displays the contents of the file in the specified patch.
	 * 
	 * @param req HTTP request.
	 * @param res HTTP response.
	 * @param type The patch type (server | application).
	 * @param name The patch file name.
	 * @param entry Relative path name inside patch file for the file to retrieve.
	 * @return The file contents as a text file.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/patches/{type}/{name}/*", guards=JazzDebugGuard.class, rc={200,404})
	public InputStream getPatchEntryContents(RestRequest req, RestResponse res, @Attr String type, @Attr String name, @PathRemainder String entry) throws Exception {
		File f = getPatchFile(req, type, name);
		res.setContentType("text/plain");
		res.setCharacterEncoding("UTF-8");
		
		final ZipFile zf = new ZipFile(f);
		ZipEntry ze = zf.getEntry(entry);
		if (ze == null) {
			zf.close();
			throw new RestException(404, req.getMessage(NLS_entryNotFoundInPatchFile), new Object[0]);
		}

		final InputStream is = zf.getInputStream(ze);
		
		// Need to override close() to close the ZipFile.
		return new InputStream() { 
			@Override public int read() throws IOException { return is.read(); }
			@Override public void close() throws IOException { zf.close(); }
		};
	}


	//====================================================================================================
	// GET /properties
	//====================================================================================================

	/**
	 * Show system property values related to the patch utility.
	 * 
	 * @return A map of system properties related to the patch utility.
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/properties")
	public Map<String,String> getPatchSystemProperties() throws Exception {
		Map<String,String> m = new TreeMap<String,String>();
		m.put("com.ibm.team.osgi.patch.logLevel", null);
		m.put("com.ibm.team.osgi.patch.disable", null);
		m.put("com.ibm.team.osgi.patch.directory", null);
		for (Map.Entry<Object,Object> e : System.getProperties().entrySet())
			if (e.getKey().toString().startsWith("com.ibm.team.osgi.patch."))
				m.put(e.getKey().toString(), e.getValue().toString());
		return m;
	}
	
	
	//====================================================================================================
	// POST /patches
	//====================================================================================================

	/**
	 * Adds a patch from multi-part form post.
	 * 
	 * @param req HTTP request.
	 * @return The response string.
	 * @throws Exception
	 */
	@RestMethod(name="POST", path="/patches", guards=JazzDebugGuard.class, rc={200,400})
	public String addPatchMultipartFormPost(RestRequest req) throws Exception {
		if (ServletFileUpload.isMultipartContent(req)) {
			ServletFileUpload upload = new ServletFileUpload();
			FileItemIterator iter = upload.getItemIterator(req);
			
			String name = null, type = null;
			
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String fName = item.getFieldName();
				
				if (fName.equals("name") && item.isFormField()) {
					name = Streams.asString(item.openStream());
				} else if (fName.equals("type") && item.isFormField()) {
					type = Streams.asString(item.openStream());
				} else if (fName.equals("contents") && name != null) {
					return addPatch(req, type, name, item.openStream());
				}	
			}
		}
		
		throw new RestException(400, req.getMessage(NLS_malformedMultiPartFormPost), new Object[0]);
	}

	
	//====================================================================================================
	// POST /patches/[server|application]/{patchFileName}
	//====================================================================================================

	/**
	 * Adds a patch.
	 * 
	 * @param req HTTP request.
	 * @param type The patch type (server | application).
	 * @param name The patch file name.
	 * @param is The patch contents.  The file that will be created.
	 * @return The response string.
	 * @throws Exception
	 */
	@RestMethod(name="POST", path="/patches/{type}/{name}", guards=JazzDebugGuard.class, rc={200,400})
	public String addPatch(RestRequest req, @Attr String type, @Attr String name, @Content InputStream is) throws Exception {
		File patchFile = getPatchFile(req, type, name);
		
		FileOutputStream fos = new FileOutputStream(patchFile);
		IOPipe.create(is, fos).closeOut().run();
		
		return req.getMessage(NLS_patchFileSaved, patchFile.getAbsolutePath());
	}
	
	
	//====================================================================================================
	// DELETE /patches/[server|application]/{patchFileName}
	//====================================================================================================
	
	/**
	 * Deletes the patch file with the specified name.
	 * 
	 * @param req HTTP request.
	 * @param type The patch type (server | application).
	 * @param name The patch file name.
	 * @return <js>"OK"</js> on success.
	 * @throws Exception
	 */
	@RestMethod(name="DELETE", path="/patches/{type}/{name}", guards=JazzDebugGuard.class, rc={200,400})
	public String deletePatch(RestRequest req, @Attr String type, @Attr String name) throws Exception {
		File patchFile = getPatchFile(req, type, name);
		if (patchFile.exists() && ! patchFile.delete())
			throw new RestException(500, req.getMessage(NLS_patchCouldNotBeDeleted), new Object[0]);
		
		File patchDir = getPatchDir(type, req);
		File[] fileList = patchDir.listFiles();
		if (fileList == null || fileList.length == 0)
			if (! patchDir.delete())
				throw new RestException(500, req.getMessage(NLS_patchDirCouldNotBeDeleted, patchDir.getAbsolutePath()), new Object[0]);
		
		return "OK";
	}


	//====================================================================================================
	// GET /upload
	//====================================================================================================

	/**
	 * Displays the patch upload form.
	 * 
	 * @param req HTTP request.
	 * @return The form page.
	 * @throws IOException
	 */
	@RestMethod(name="GET", path="/upload")
	public ReaderResource getUploadPage(RestRequest req) throws IOException {
		return req.getReaderResource("PatchUpload.html", true);
	}


	//====================================================================================================
	// Helper methods
	//====================================================================================================

	private File getPatchFile(RestRequest req, String type, String name) {
		if (name.indexOf("..") != -1)
			throw new RestException(400, req.getMessage(NLS_invalidFileName), new Object[0]);
		File patchDir = getPatchDir(type, req);
		return new File(patchDir, name);
	}

	private PatchInfo getPatchInfo(RestRequest req, String type, String name) throws Exception {
		File patchFile = getPatchFile(req, type, name);
		if (! patchFile.exists())
			throw new RestException(404, req.getMessage(NLS_patchFileNotFound), new Object[0]);
		return new PatchInfo(patchFile, type, PatchUtils.getPatchProperties());
	}
	
	/**
	 * Bean representing a single patch. 
	 */
	public static class PatchInfo {
		protected File file;
		protected String type;
		public String name;
		public Properties metadata;
		public long size;
		public Date lastModified;
		public boolean isActive;
		public URI files, delete;
		
		private PatchInfo(File f, String type, PatchProperties pp) throws Exception {
			this.file = f;
			this.type = type;
			this.name = f.getName();
			this.metadata = PatchUtils.getPatchMetaData(f);
			this.size = f.length();
			this.lastModified = new Date(f.lastModified());
			this.isActive = pp.isActive(f);
			this.files = new URI("repodebug/patch/patches/" + type + "/" + name);
			this.delete = new URI("repodebug/patch/patches/" + type + "/" + name + "?method=DELETE");
		}
		
		protected Collection<PatchEntry> getContents() throws Exception {
			List<PatchEntry> l = new LinkedList<PatchEntry>();
			ZipFile zf = new ZipFile(file);
			try {
				for (ZipEntry ze : PatchUtils.getEntries(zf))
					l.add(new PatchEntry(type, file.getName(), ze));
				return l;
			} finally {
				zf.close();
			}
		}
	}

	/**
	 * Bean representing a single patch entry.
	 */
	public static class PatchEntry {
		public String name;
		public long crc;
		public long size;
		public Date time;
		public URI contents;
		
		private PatchEntry(String type, String patchName, ZipEntry e) throws Exception {
			this.name = e.getName();
			this.crc = e.getCrc();
			this.size = e.getSize();
			this.time = new Date(e.getTime());
			this.contents = new URI("repodebug/patch/patches/" + type + "/" + patchName + "/" + e.getName());		
		}
	}
	
	private File getPatchDir(String type, RestRequest req) throws RestException {
		File patchDir = null;
		if (type.equals("server")) {
			patchDir = PatchUtils.getServerPatchDir();
		} else if (type.equals("application")) {
			patchDir = PatchUtils.getAppPatchDir();
		} else {
			throw new RestException(400, req.getMessage(NLS_invalidPatchType, type), new Object[0]);
		}
		if (patchDir == null) {
			if (System.getProperty("JAZZ_HOME") == null) {
				throw new RestException(503, req.getMessage(NLS_jazzHomeNotSet), new Object[0]);
			}
			throw new RestException(503, req.getMessage(NLS_patchDirCouldNotBeFound), new Object[0]);
		}
		if (! patchDir.exists()) {
			if (! patchDir.mkdirs())
				throw new RestException(500, req.getMessage(NLS_patchDirCouldNotBeCreated, patchDir.getAbsolutePath()), new Object[0]);
		}
		return patchDir;
	}
}
