/*
 * Builds and owns the whole tree of file property nodes. It holds one node per platform content
 * type, keyed by type id, plus a single root node for file names and extensions that belong to no
 * type. Preferences are read from a lazily created instance-scope node. Content-type nodes are
 * linked to their base types in whichever order they are created. populate fills the tree from the
 * platform's content types and from what is stored. getChildren gives the top-level nodes, the
 * types with no base type plus the file-names root, and isDirty, flush and refresh start from
 * these.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference.FilenameFilePropertyPreference;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference.IContentTypePreferences;
import com.ibm.team.repository.common.LineDelimiter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ContentPropertiesPreferenceManager {

	public static final String FILE_NAMES_AND_EXTENSIONS = "File names and Extensions"; //$NON-NLS-1$

	/**
	 * The node for the platform text type, pinned to the platform delimiter and "text/plain". Its
	 * setters do nothing, so refresh cannot clear or replace these values.
	 */
	private final class TextTypePreference extends IContentTypePreferences {
		private TextTypePreference(ContentPropertiesPreferenceManager manager, IContentType contentType) {
			super(manager, contentType);
			// super.setLineDelimiter skips the no-op override and sets the field that
			// getLineDelimiter reads on descendant nodes.
			super.setLineDelimiter(LineDelimiter.LINE_DELIMITER_PLATFORM); // valid
																			// line
																			// delimiter
			super.setMimeType("text/plain"); //$NON-NLS-1$ //valid mime type
		}

		public LineDelimiter getLineDelimiter() {
			return LineDelimiter.LINE_DELIMITER_PLATFORM;
		}

		public String getMimeType() {
			return "text/plain"; //$NON-NLS-1$
		}

		public boolean preferenceExists() {
			return true;
		}

		public void setLineDelimiter(LineDelimiter lineDelimiter) {
			// ignore
		}

		public void setMimeType(String mimeType) {
			// ignore
		}

	}

	/**
	 * The root for file names and extensions with no content type. Its values are pinned to no
	 * delimiter and "application/unknown", and it always reports that it is stored.
	 */
	private final class FileNameEandExtensionRoot extends FilenameFilePropertyPreference {

		private FileNameEandExtensionRoot(ContentPropertiesPreferenceManager manager, String parentKey, String key, ContentPropertiesPreference parent) {
			super(manager, parentKey, key, parent);
			super.setLineDelimiter(LineDelimiter.LINE_DELIMITER_NONE); // valid
																		// line
																		// delimiter
			super.setMimeType("application/unknown"); //$NON-NLS-1$ //valid mime type
		}

		
		public LineDelimiter getLineDelimiter() {
			return LineDelimiter.LINE_DELIMITER_NONE;
		}

		
		public String getMimeType() {
			return "application/unknown";  //$NON-NLS-1$
		}

		
		public void setLineDelimiter(LineDelimiter lineDelimiter) {
			//ignore
		}

		
		public void setMimeType(String mimeType) {
			//ignore
		}
		
		@Override
		protected Preferences getPreference() {
			// Returns the manager node itself, so this root's own node is
			// manager/FILE_NAMES_AND_EXTENSIONS, while its children are stored under that same key
			// as their parentKey.
			return ContentPropertiesPreferenceManager.this.getPreference();
		}

		@Override
		public boolean preferenceExists() {
			return true;
		}
	}
	
	Preferences getPreference() {
		if (preferences == null) {
			IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.rcp.core"); //$NON-NLS-1$
			// The node is resolved on first use and cached.
			preferences = prefs.node(ContentPropertiesPreferenceManager.class.getName()).node("FileProperties");   //$NON-NLS-1$
		}
		return preferences;
	}

	private Map<String, IContentTypePreferences> map;
	private ContentPropertiesPreference fileNamesAndExtensions;
	private Preferences preferences;
	
	public ContentPropertiesPreferenceManager() {
		this.map = new HashMap<String, IContentTypePreferences>();
	}
	


	public void populate() throws BackingStoreException {
		
		IContentType[] types = Platform.getContentTypeManager().getAllContentTypes();
		
		Preferences pref = getPreference();
		
		for (IContentType type : types) {
			get(type, null);
			
			// Child nodes already stored under a type id are recreated as filename or extension
			// nodes.
			if (pref.nodeExists(type.getId())) {
				for (String key : pref.node(type.getId()).childrenNames()) {
					get(type, key);
				}
			}

			for (String extension: type.getFileSpecs(IContentType.FILE_EXTENSION_SPEC)) {
				
				get(type, "*." + extension);  //$NON-NLS-1$
					
			}
			for (String filename: type.getFileSpecs(IContentType.FILE_NAME_SPEC)) {
					get(type, filename);
			}
		}
		// Creates the file-names root even when nothing is stored, so getChildren always lists it
		// after populate.
		getFileNamesAndExtensions();
		if (pref.nodeExists(FILE_NAMES_AND_EXTENSIONS)) {
			for (String key : pref.node(FILE_NAMES_AND_EXTENSIONS).childrenNames()) {
				get(null, key);
			}
		}
		
	}

	/**
	 * Looked up once when the class loads; the content type manager gives null if no type has that
	 * id.
	 */
	public static IContentType ICONTENT_TYPE_TEXT = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text");  //$NON-NLS-1$

	public ContentPropertiesPreference get(IContentType contentType, String filename) {
		if (contentType != null) {
			IContentTypePreferences pref = map.get(contentType.getId());
			if (pref == null) {
				if (contentType.getId().equals("org.eclipse.core.runtime.text")) { //$NON-NLS-1$
					pref = new TextTypePreference(this, contentType);
				} else {
					pref = new IContentTypePreferences(this, contentType);
				}
				map.put(contentType.getId(), pref);
				// Links the new node to its base type's node when that node already exists.
				if (contentType.getBaseType() != null) {
					IContentTypePreferences parent = map.get(contentType.getBaseType().getId());
					if (parent != null) parent.addChild(pref);
				}

				// Adopts subtypes created earlier. For example, if a subtype node was made before
				// its base type, it is attached here when the base type's node is created.
				for (IContentTypePreferences possibleChild : map.values()) {
					IContentType possibleChildType = possibleChild.getIContentType();
					if (possibleChildType.getBaseType() != null && possibleChildType.getBaseType().getId().equals(contentType.getId())) {
						pref.addChild(possibleChild);
					}
				}
			}
			if (filename != null) return pref.get(filename);
			return pref;
		}
		// With no content type, a name goes under the file-names root, and a null name gives null.
		if (filename == null) return null;
		ContentPropertiesPreference pref = getFileNamesAndExtensions();
		return pref.get(filename);
		
	}

	ContentPropertiesPreference getFileNamesAndExtensions() {
		if (fileNamesAndExtensions == null) {
			fileNamesAndExtensions = new FileNameEandExtensionRoot(this, FILE_NAMES_AND_EXTENSIONS, FILE_NAMES_AND_EXTENSIONS, null);
		}
		return fileNamesAndExtensions;
	}

	public ContentPropertiesPreference[] getChildren() {
		List<ContentPropertiesPreference> list = new ArrayList<ContentPropertiesPreference>();
		for (IContentTypePreferences pref: map.values()) {
			if (pref.getIContentType().getBaseType() == null) {
				list.add(pref);
			}
		}
		if (fileNamesAndExtensions != null) {
			list.add(fileNamesAndExtensions);
		}
		return list.toArray(new ContentPropertiesPreference[list.size()]);
	}

	public boolean isDirty() {
		for (ContentPropertiesPreference pref : getChildren()) {
			if (isDirty(pref)) return true;
		}
		return false;
	}

	private boolean isDirty(ContentPropertiesPreference pref) {
		if (pref.isDirty()) return true;

		// The child walk covers subtype nodes as well as extension and filename nodes, so a change
		// anywhere under a root counts.
		for (ContentPropertiesPreference child : pref.getChildren()) {
			if (isDirty(child)) return true;
		}
		
		return false;
	}

	public void flush() throws BackingStoreException {
		// Each root's flush goes down its own subtree, so only the top-level nodes are visited
		// here.
		for (ContentPropertiesPreference pref : getChildren()) {
			pref.flush();
		}
	}

	public void refresh() throws BackingStoreException {
		for (ContentPropertiesPreference pref : getChildren()) {
			pref.refresh();
		}

	}

}
