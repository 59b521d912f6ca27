/*
 * Lists, downloads and deletes JVM dump files in the process's working directory, and triggers new
 * Java, heap and system dumps. Every file name from a request goes through checkAccess, which
 * allows only names that match the dump-file pattern in isCoreFile, the same test that filters the
 * listing. Dumps are started by reflection on the com.ibm.jvm.Dump class, so those endpoints work
 * only on a JVM that provides it.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

@RestResource(
	path="/dumps",
	messages="nls/messages",
	properties={
		@Property(name="HtmlDocSerializer.links",value="{up:'$R{requestParentURI}',javadump:'javadump',heapdump:'heapdump',systemdump:'systemdump',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.uriAnchorText",value="propertyName")
	}
)
public class JvmDumpService extends DebugRestServletRestricted {

	private static final String 
		NLS_javaDumpFilesAt					= "javaDumpFilesAt",
		NLS_fileNotFound					= "fileNotFound",
		NLS_cannotDeleteFile				= "cannotDeleteFile";
	
	@RestMethod(
		name="GET", path="/"
	)
	public FileResource[] listDumpFiles(RestRequest req, RestResponse res) throws Throwable {
		// A relative "." resolves against the working directory, which is also where downloadFile
		// and deleteFile resolve bare file names.
		File home = new File(".");
		
		res.setProperty("HtmlSerializer.description", req.getMessage(NLS_javaDumpFilesAt, home.getCanonicalPath()));

		File[] files = home.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				return isCoreFile(name);
			}
		});
		
		// listFiles returns null when the directory cannot be read, and the method then returns
		// null rather than an empty array.
		if (files == null)
			return null;
		
		FileResource[] fr = new FileResource[files.length];
		
		for (int i = 0; i < files.length; i++)
			fr[i] = new FileResource(files[i], req.getRequestURL().append('/').append(files[i].getName()));
		return fr;
	}

	@RestMethod(
		name="GET", path="/{fileName}"
	)
	public InputStream downloadFile(RestRequest req, RestResponse res, @Attr String fileName) throws Throwable {
		checkAccess(fileName, req);
		File f = new File(fileName);
		if (! f.exists())
			throw new RestException(404, req.getMessage(NLS_fileNotFound, fileName));
		res.setContentType("application/octet-stream");
		res.setContentLength((int)f.length());
		return new BufferedInputStream(new FileInputStream(f));
	}

	@RestMethod(
		name="DELETE", path="/{fileName}"
	)
	public Redirect deleteFile(@Attr String fileName, RestRequest req) throws Throwable {
		checkAccess(fileName, req);
		File f = new File(fileName);
		// A missing file is not an error; only a failed delete of an existing file gives 403.
		if (f.exists())
			if (! f.delete())
				throw new RestException(403, req.getMessage(NLS_cannotDeleteFile, fileName));
		return new Redirect();
	}
	
	@RestMethod(
		name="GET", path="/javadump"
	)
	public Redirect generateJavaDump() throws Throwable {
		// On a JVM without this class, Class.forName throws ClassNotFoundException and the request
		// fails. Invoking with a null target works because the method is static.
		Class<?> dumpClass = Class.forName("com.ibm.jvm.Dump");
		Method dumpMethod = dumpClass.getMethod("JavaDump");
		dumpMethod.invoke(null);
		return new Redirect();
	}

	@RestMethod(
		name="GET", path="/heapdump"
	)
	public Redirect generateHeapDump() throws Throwable {
		Class<?> dumpClass = Class.forName("com.ibm.jvm.Dump");
		Method dumpMethod = dumpClass.getMethod("HeapDump");
		dumpMethod.invoke(null);
		return new Redirect();
	}

	@RestMethod(
		name="GET", path="/systemdump"
	)
	public Redirect generateSystemDump() throws Throwable {
		Class<?> dumpClass = Class.forName("com.ibm.jvm.Dump");
		Method dumpMethod = dumpClass.getMethod("SystemDump");
		dumpMethod.invoke(null);
		return new Redirect();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// Utility methods
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static class FileResource {
		/**
		 * Getters read the file on every call, so the listing shows the file as it is when the
		 * bean is serialized.
		 */
		private File f;
		private URL url;
		public FileResource(File f, CharSequence url) throws MalformedURLException {
			this.f = f;
			this.url = new URL(url.toString());
		}
		public String getName() {
			return f.getName();
		}
		public long getSize() {
			return f.length();
		}
		@BeanProperty(filter=DateFilter.RFC2822DT.class)
		public Date getLastModified() {
			return new Date(f.lastModified());
		}
		public URL getDownload() throws Exception {
			// Download and delete links are null for unreadable files and for directories.
			return f.canRead() && ! f.isDirectory() ? url : null;
		}
		public URL getDelete() throws Exception {
			return f.canRead() && ! f.isDirectory() ? new URL(url + "?Method=DELETE") : null;
		}
	}
	
	private void checkAccess(String fileName, RestRequest req) {
		// This simple lock will prevent malicious users from downloading anything other than java dumps. 
		if (! isCoreFile(fileName))
			throw new RestException(404, req.getMessage(NLS_fileNotFound, fileName));
	}
	
	// The whole name must be javacore, core or heapdump, then a dot, then word characters or dots.
	// So "heapdump.1.phd" passes, but "core" alone and any name containing a slash do not.
	private boolean isCoreFile(String fileName) {
		return fileName.matches("(javacore|core|heapdump)\\.[\\w\\.]+");
	}
}
