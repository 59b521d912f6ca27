/*
 * Reads Bugzilla bugs from a zip archive, where each bug is an .xml entry named by its id and its
 * attachments sit in a directory named by that id next to it. getIterator scans the archive once
 * and fills fMap from id to entry. getXML, getAttachments and getNumberOfBugs all read fMap, so
 * getIterator must run before them. The ZipFile opened in the constructor serves every read until
 * close.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.importer.ZipFileHelper;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;

/**
 * Class to retrieve Bugzilla bugs from a Zip file
 *
 */
public class BugzillaZipFileRetrieval implements IBugRetrievalStrategy {

	private ZipFile fZip = null;
	/**
	 * Built lazily by getIterator; stays null until then.
	 */
	Map<String, ZipEntry> fMap = null;
	
	
	/**
	 * An unreadable or missing archive surfaces as a BugzillaException that wraps the IOException.
	 */
	public BugzillaZipFileRetrieval(String filename) throws BugzillaException { 
		try {			
			fZip = new ZipFile(filename);
		} catch (IOException e) {
			throw new BugzillaException(Messages.Messages_EXCEPTION_READING_ZIP, e);
		}
	}
	
	public void close() {
		if(fZip!=null) {
			try {
				fZip.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}	
		
	/**
	 * Decodes the whole entry as UTF-8 text.
	 */
	public String getXML(String id) throws BugzillaException {
		String xml = null;
		ZipEntry entry = (ZipEntry) fMap.get(id);
		try {
			xml = ZipFileHelper.readEntryfromZipFile(fZip, entry).toString(HttpUtil.CharsetEncoding.UTF8.toString());
		} catch (IOException e) {
			throw new BugzillaException(Messages.getBugMessage(id, Messages.Messages_EXCEPTION_READING_ZIP), e);
		}
		return xml;
	}

	/**
	 * Looks up each attachment beside the bug's .xml entry, trying three names in turn. A missing
	 * attachment aborts the whole call with an exception. An empty list yields null, not an empty
	 * array.
	 */
	public AttachmentData[] getAttachments(String id, List attachmentinfo) throws BugzillaException {		
		List<AttachmentData> atts = new ArrayList<AttachmentData>();
		Iterator<AttachmentDescription> iter = attachmentinfo.iterator();
		while (iter.hasNext()) {
			AttachmentDescription desc = (AttachmentDescription) iter.next();
			String fileid = desc.getString("0"); //$NON-NLS-1$
			String filename = desc.getString("5"); //$NON-NLS-1$
		
			String name = ((ZipEntry)fMap.get(id)).getName();
			int i = name.lastIndexOf('/');
			// Keeps the trailing slash, so for "bugs/7.xml" path is "bugs/" and the first name
			// tried for file id 42 is "bugs/7/42".
			String path = name.substring(0, i+1);

			String fullName = path+id+"/"+fileid; //$NON-NLS-1$
			ZipEntry entry = fZip.getEntry(fullName);
			if(entry==null) {
				// Second try puts a space before the file id, as in "bugs/7/ 42".
				fullName = path+id+"/ "+fileid; //$NON-NLS-1$
				entry = fZip.getEntry(fullName);				
			}
			if(entry==null) {
				fullName = path+id+"/"+filename; //$NON-NLS-1$
				entry = fZip.getEntry(fullName);				
			}			
			if(entry==null) {
				throw new BugzillaException(IStatus.ERROR, Messages.getAttachmentMessage(id, Messages.Messages_EXCEPTION_READING_ZIP));
			}
			AttachmentData attachment = new AttachmentData();
			// The stored name prefers the file name and falls back to the file id when that name
			// is null or empty.
			if(filename!=null && filename.length()>0) {
				attachment.set("0", filename); //$NON-NLS-1$
			} else {
				attachment.set("0", fileid); //$NON-NLS-1$
			}
			try {
				// The stream reads from fZip, so it is only usable while the archive is still
				// open.
				attachment.setData(fZip.getInputStream(entry));
			} catch (IOException e1) {
				throw new BugzillaException(Messages.getAttachmentMessage(id, Messages.Messages_EXCEPTION_READING_ZIP), e1);
			}
			atts.add(attachment);
		}
		// An empty list gives null rather than a zero-length array.
		if (atts.size() > 0) {
			AttachmentData[] attData = (AttachmentData[]) atts.toArray(new AttachmentData[atts.size()]);
			return attData;
		}
		return null;
	}

	public int getNumberOfBugs() {
		return fMap.size();
	}

	public Iterator<String> getIterator() {
		if(fMap==null) {
			// Collect the topmost directories that contain .xml entries;
			// a deeper directory is dropped once one of its parents is found
			
			Set<String> roots = new HashSet<String>();
			for(Enumeration<? extends ZipEntry> e=fZip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				if(entry.isDirectory()) {
					continue;
				}
				String name = entry.getName();
				if(!name.endsWith(".xml")) { //$NON-NLS-1$
					continue;
				}
				int i = name.lastIndexOf('/');
				// An entry at the archive root gives path "", which starts every other path and so
				// becomes the only root.
				String path = name.substring(0, i+1);				
				if(!roots.contains(path)) {
					boolean add = true;
					for(Iterator<String> iter=roots.iterator(); iter.hasNext(); ) {
						String root = (String) iter.next();
						// With root "bugs/" already held, "bugs/7/" is skipped; if "bugs/7/" came
						// first, it is removed once "bugs/" arrives.
						if(path.startsWith(root)) {
							add = false;
							break;
						}
						if(root.startsWith(path)) {
							iter.remove();
						}
					}
					if(add) {
						roots.add(path);
					}
				}				
			}
			// now map the bug id of each .xml entry that lies directly
			// in one of the identified roots to that entry
			Map<String, ZipEntry> map = new TreeMap<String, ZipEntry>();
			for(Enumeration<? extends ZipEntry> e=fZip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				if(entry.isDirectory()) {
					continue;
				}
				String name = entry.getName();
				if(!name.endsWith(".xml")) { //$NON-NLS-1$
					continue;
				}
				int i = name.lastIndexOf('/');
				// Strips the directory and the four-character ".xml" suffix: "bugs/123.xml" gives
				// id "123".
				String id = name.substring(i+1,name.length()-4);
				String path = name.substring(0, i+1);				
				if(!roots.contains(path)) {
					continue;
				}
				// TreeMap orders ids as strings, so "10" comes before "9". Duplicate ids in
				// different roots keep the last entry seen.
				map.put(id, entry); 
			}
			fMap = map;
		}
		return fMap.keySet().iterator();
	}	
}
