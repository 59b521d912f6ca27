/*
 * Wraps an OSGi bundle file so that entries supplied by patch zip archives take precedence over
 * the bundle's own entries. The constructor indexes each zip entry whose name begins with the
 * bundle name and a slash, keyed by the rest of the path; a later zip overwrites an earlier one
 * for the same path. getFile and getEntry drop a leading slash, look up that index first and fall
 * back to the wrapped bundle. getEntryPaths merges both sources into a cached sorted listing, and
 * lifecycle calls go straight to the wrapped bundle.
 */
package com.ibm.team.osgi.patch;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleEntry;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleFile;

public class PatchedBundleFile extends BundleFile {
	
	private Logger logger = PatchConfigurator.getLogger();
	
	/**
	 * Message key logged at FINE level, with the bundle name and path as parameters, whenever a
	 * patched entry is served.
	 */
	private static final String NLS_patchApplied = "PatchedBundleFile.patchApplied";

	// The symbolic name in canonical form of the bundle that is wrapped with this file.
	private final String bundleName;

	// The original bundle that this file wraps.
	private final BundleFile wrapped;
	
	// The PatchedBundleEntry instances for all of the files that are patched within this bundle.
	private final Map<String, PatchedBundleEntry> patchedBundleEntries = new ConcurrentHashMap<String, PatchedBundleEntry>();
	
	// Used to maintain the lists of entries under a path.  This value should only be initialized within
	// the getEntryPaths(String) method, and should be synchronized.
	private final Map<String, Vector<String>> entryPathsByPath = new ConcurrentHashMap<String, Vector<String>>();
	
	public PatchedBundleFile(String bundleName, BundleFile wrapped, BaseData baseData, ZipFile[] zipFiles) {
		super(wrapped.getBaseFile());
		
		this.bundleName = bundleName;
		this.wrapped = wrapped;
		
		for (ZipFile zf : zipFiles) {
			for (ZipEntry ze : PatchUtils.getEntries(zf)) {
				
				// Path separator trimmed and "patched" bundle name removed.
				String zeName = ze.getName();
				
				// The length check skips the bare directory entry, so "foo/" itself is not indexed
				// while "foo/a/b.txt" is stored under "a/b.txt".
				if (zeName.startsWith(bundleName + "/") && zeName.length() > (bundleName.length() + 1)) {
					zeName = zeName.substring(bundleName.length() + 1);
					patchedBundleEntries.put(zeName, new PatchedBundleEntry(baseData, zf, ze, zeName));
				}
			}
		}
	}

	@Override
	public File getFile(String path, boolean nativeCode) {
		path = normalize(path);
		
		// By doing this check first we don't do any unnecessary copying of files.
		PatchedBundleEntry e = patchedBundleEntries.get(path);
		
		if (e != null) {
			logger.log(Level.FINE, NLS_patchApplied, new Object[] { bundleName, path });
			
			// If extraction fails, the error is logged and control falls through to the wrapped
			// bundle's file rather than returning null.
			try {
				return e.getFile();				
			}
			catch (IOException ex) {
				String msg = MessageFormat.format("Error occurred while trying to extract ''{0}'' from patched bundle ''{1}''.  Message=''{2}''.", 
						path, bundleName, ex.getLocalizedMessage());
				logger.log(Level.SEVERE, msg, ex);
			}
		}
		
		// Couldn't patch for whatever reason, so the original is used.
		return wrapped.getFile(path, nativeCode);
	}

	@Override
	public String toString() {
		return this.wrapped.toString();
	}

	@Override
	public BundleEntry getEntry(String path) {
		path = normalize(path);
		
		PatchedBundleEntry e = patchedBundleEntries.get(path);
		
		if (e != null) {
			logger.log(Level.FINE, NLS_patchApplied, new Object[] { bundleName, path });
			return e;
		}
		
		return wrapped.getEntry(path);
	}

	@Override
	public Enumeration getEntryPaths(String path) {
		path = normalize(path);
		
		Vector<String> v = entryPathsByPath.get(path);
		
		// Each listing is built once under a lock on this object and cached under the path as
		// given after normalizing, before a trailing slash is appended.
		if (v == null) {
			synchronized (this) {
	        	String origPath = path;
	            if (path.length() > 0 && path.charAt(path.length()-1) != '/')
	                path = new StringBuffer(path).append("/").toString();
	            
	            Set<String> s = new TreeSet<String>();
	            
	    		// Original entries.
	    		{
		            Enumeration e = wrapped.getEntryPaths(path);
		            
		            if (e != null) {
		            	while (e.hasMoreElements()) {
		            		s.add(e.nextElement().toString());
		            	}
		            }
	            }
	            
	            // Patched bundle entries.
	            {
	            	for (String p : patchedBundleEntries.keySet()) {
	            		// For path "a/", key "a/b.txt" has its last slash at index 1, below the
	            		// path length of 2, so it is listed directly. Key "a/c/d.txt" has a deeper
	            		// slash, so only the child directory "a/c/" is added. For the root path
	            		// "", every key matches.
	            		if (p.startsWith(path) && path.length() < p.length()) {
	            			int slash = p.lastIndexOf('/');
	            			if (slash < path.length()) {
		                		s.add(p);
	            			}
	            			else {
		                		p = p.substring(path.length());
		                		int nextSlash = p.indexOf('/');
		                		
		                		p = new StringBuilder(path).append(p.substring(0, nextSlash + 1)).toString();
		                		
		                		if (!s.contains(p)) {
		                			s.add(p);
		                		}
	            			}
	            		}
	            	}
	            }
	            
	            v = new Vector<String>(s);
	            
	            entryPathsByPath.put(origPath, v);
            }
		}
        // An empty merged listing yields null rather than an empty enumeration.
        return v.isEmpty() ? null : v.elements();
	}

	@Override
	public void close() throws IOException {
		wrapped.close();
	}

	@Override
	public void open() throws IOException {
		wrapped.open();
	}

	@Override
	public boolean containsDir(String dir) {
		if (wrapped.containsDir(dir)) {
			return true;
		}
		
		if (dir == null || dir.length() == 0) {
			return false;
		}
		else if (dir.charAt(0) == '/') {
			if (dir.length() == 1) {
				return true;
			}
			 
			dir = dir.substring(1);
		}
		
		// The wrapped bundle was asked with the path as given; only for the patch check is the
		// path reshaped, so "/a" becomes "a/" and matches "a/x" but not "ab/x".
		if (dir.length() > 0 && dir.charAt(dir.length() - 1) != '/') {
			dir = new StringBuilder(dir).append('/').toString();
		}
		
        for (String p : patchedBundleEntries.keySet()) {
        	if (p.startsWith(dir)) {
        		return true;
        	}
        }
        
        return false;
	}
	
	/**
	 * Only one leading slash is removed; null and empty strings come back unchanged.
	 */
	private String normalize(String path) {
		if (path != null && path.length() > 0 && path.charAt(0) == '/') {
			path = path.substring(1);
		}
		
		return path;
	}
}
