/*
 * Parses multipart archive uploads that arrive as RestParams rather than as a servlet request. The
 * constructor builds a disk-backed item factory and installs it. Its repository directory is
 * tempDirForArchives, resolved through SecurityUtil against the configured app context directory
 * and upload temp directory, so items too large to stay in memory are written there. parseRequest
 * wraps the params in an UploadContext and hands it to the parsing inherited from FileUploadBase.
 */
package com.ibm.rdm.fronting.server.services.reqpro.migration.internal;

import com.google.common.base.Charsets;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.util.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Parses archive uploads, storing the uploaded items in a path-traversal-safe
 * temporary directory.
 */
public class ReqProArchiveUploadHandler extends FileUploadBase {

	private FileItemFactory fileItemFactory;
	
	public ReqProArchiveUploadHandler(String tempDirForArchives) throws IOException {
		super();
		DiskFileItemFactory factory = new DiskFileItemFactory(); 
		// tempDirForArchives is resolved against these two configured directories before it is
		// used as the factory's repository.
		File file = SecurityUtil.pathTraversalSafeFile(tempDirForArchives, new String[] { Config.getInstance().getAppContextConfigDir(),
				Config.getInstance().getRDMUploadTempDirectory() });
		factory.setRepository(file);
		setFileItemFactory(factory);
	}

	public FileItemFactory getFileItemFactory() {
		return fileItemFactory;
	}

	public void setFileItemFactory(FileItemFactory fileItemFactory) {
		this.fileItemFactory = fileItemFactory;
	}

	public List parseRequest(final RestParams params) throws FileUploadException {
		
		return parseRequest(new UploadContext() {

			public long contentLength() {
				 // -1 means the length is unknown, so FileUploadBase reads the stream without a
				 // declared length. Both length methods must agree. UTF-8 below is the charset
				 // used to decode part headers and field names.
				 return -1;
			}

			public int getContentLength() {
				  return -1;
			}

			public String getCharacterEncoding() {
				 return Charsets.UTF_8.name();
			}

			public String getContentType() {
				return params.getContentType();		
			}

			public InputStream getInputStream() throws IOException {
				return params.getStream();
			}
			
		});
	}

	
}
