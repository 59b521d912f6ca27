/*
 * Binding for an upload widget implemented in script. Callers construct it with mode, hint and a
 * versionable, then read the file name, whether it is savable, and its UploadValues.
 * checkAndRedoUpload returns a deferred boolean. UploadValues groups the uploaded content's
 * length, hash, MIME type, line-delimiter data, encoding, file name and executable flag.
 */
package com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.dtos.VersionableDTO;

@Stub
public class UploadItem extends _Widget {		
	
	public Object templatePath;
	
	public static class UploadItemParams extends _WidgetParameters {
    	public String mode;
    	public String hint;        	
    	public VersionableDTO versionableDTO;
	}
	
	public UploadItem(UploadItemParams args, HTMLElement node) {

	}
	
	public native String getFilename ();
	
	public native boolean isSave();
	
	public native UploadValues getUploadValues();
	
	public native Deferred<Boolean> checkAndRedoUpload();	
	
	public static class UploadValues {
		public long contentLength;
		public String contentHash;
		public String contentMimeType;
		public int lineDelimiter;
		public String textFileEncoding;
		public String filename;
		public long lineDelimiterCount;
		public boolean executable;
	}
	
}
