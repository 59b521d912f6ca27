/*
 * Owns the tree of ContentPropertiesPreference nodes and the preference root they use.
 * Content-type nodes are created on demand by get and kept by type id, and each new node is linked
 * with any known base type and subtypes. Lookups with no content type go to one root for file
 * names and extensions. populate builds the tree from every platform content type, its stored
 * preference children and its declared file specs. isDirty, flush and refresh start at the
 * top-level nodes and recurse.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference.FilenameFilePropertyPreference;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference.IContentTypePreferences;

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

	/**
	 * Used as both the id and the parent key of the file-names root, so its own node and its
	 * entries' nodes share one preference node.
	 */
	public static final String FILE_NAMES_AND_EXTENSIONS = "File names and Extensions";

	Preferences getPreference() {
		if (preferences == null) {
			IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.rcp.core");
			// Created once and cached; nodes live at instance scope under the plugin node, then
			// this class's name, then FileProperties.
			preferences = prefs.node(ContentPropertiesPreferenceManager.class.getName()).node("FileProperties");
		}
		return preferences;
	}

	private Map<String, IContentTypePreferences> map = new HashMap<String, IContentTypePreferences>();

	private ContentPropertiesPreference filesnamesAndExtensions;

	private Preferences preferences;

	private final class TextTypePreference extends IContentTypePreferences {

		private TextTypePreference(ContentPropertiesPreferenceManager manager, IContentType contentType) {
			super(manager, contentType);
			// super setters are used because the overrides below ignore changes. The ancestor walk
			// in getLineDelimiter and getMimeType reads these fields, so descendants inherit
			// text/plain and the platform delimiter.
			super.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_PLATFORM);
			super.setMimeType("text/plain");
		}

		@Override
		public FileLineDelimiter getLineDelimiter() {
			return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
		}

		@Override
		public String getMimeType() {
			return "text/plain";
		}

		@Override
		public void setLineDelimiter(FileLineDelimiter lineDelimiter) {
			// not settable
		}

		@Override
		public void setMimeType(String mimeType) {
			// not settable
		}

		@Override
		public boolean preferenceExists() {
			return true;
		}
	}

	private final class FileNameEandExtensionRoot extends FilenameFilePropertyPreference {

		/**
		 * Has no parent, so lookups below it stop here with no delimiter and application/unknown.
		 */
		private FileNameEandExtensionRoot(ContentPropertiesPreferenceManager manager, String parentKey, String filename, ContentPropertiesPreference parent) {
			super(manager, parentKey, filename, parent);
			super.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_NONE);
			super.setMimeType("application/unknown");
		}

		@Override
		public FileLineDelimiter getLineDelimiter() {
			return FileLineDelimiter.LINE_DELIMITER_NONE;
		}

		@Override
		public String getMimeType() {
			return "application/unknown";
		}

		@Override
		public void setLineDelimiter(FileLineDelimiter lineDelimiter) {
			// not settable
		}

		@Override
		public void setMimeType(String mimeType) {
			// not settable
		}

		@Override
		protected Preferences getPreference() {
			// Its own node sits directly under the root, while its entries, created with the same
			// key as parent key, live one level below that node.
			return ContentPropertiesPreferenceManager.this.getPreference();
		}

		@Override
		public boolean preferenceExists() {
			return true;
		}

		/**
		 * @see com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference#getName()
		 */
		@Override
		public String getName() {
			return Messages.ContentPropertiesPreferenceManager_FileNamesAndExtensions;
		}

	}

	public void populate() throws BackingStoreException {
		IContentType[] types = Platform.getContentTypeManager().getAllContentTypes();
		Preferences pref = getPreference();
		// Each type node is created first, then filename nodes for stored children, then nodes for
		// declared extensions (as "*." plus the extension) and for declared filenames.
		for (IContentType type : types) {
			// preload the tree
			get(type, null);
			if (pref.nodeExists(type.getId())) {
				for (String key : pref.node(type.getId()).childrenNames()) {
					get(type, key);
				}
			}

			// collect things that the content type will tell us about
			for (String extension : type.getFileSpecs(IContentType.FILE_EXTENSION_SPEC)) {
				get(type, "*." + extension);
			}
			for (String filename : type.getFileSpecs(IContentType.FILE_NAME_SPEC)) {
				get(type, filename);
			}

		}
		// Creates the root even when nothing is stored, so getChildren lists it.
		getFileNamesAndExtensions();
		if (pref.nodeExists(FILE_NAMES_AND_EXTENSIONS)) {
			for (String key : pref.node(FILE_NAMES_AND_EXTENSIONS).childrenNames()) {
				get(null, key);
			}
		}
	}

	public static IContentType ICONTENT_TYPE_TEXT = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text");

	public ContentPropertiesPreference get(IContentType contentType, String filename) {
		if (contentType != null) {
			IContentTypePreferences pref = map.get(contentType.getId());
			if (pref == null) {
				// The text type gets a fixed node whose values cannot be edited.
				if (contentType.getId().equals("org.eclipse.core.runtime.text")) {
					pref = new TextTypePreference(this, contentType);
				}
				else {
					pref = new IContentTypePreferences(this, contentType);
				}
				map.put(contentType.getId(), pref);

				// Links run both ways, to an existing base node and to existing subtype nodes, so
				// the order in which types are created does not matter.
				if (contentType.getBaseType() != null) {
					// if the base is already present, add this as a child
					IContentTypePreferences parent = map.get(contentType.getBaseType().getId());
					if (parent != null) {
						parent.addChild(pref);
					}
				}
				for (IContentTypePreferences possibleChild : map.values()) {
					IContentType possibleChildType = possibleChild.getIContentType();
					if (possibleChildType.getBaseType() != null) {
						if (possibleChildType.getBaseType().getId().equals(contentType.getId())) {
							// the new type that was created by this is the base of the possible child type.
							pref.addChild(possibleChild);
						}
					}
				}
			}
			if (filename != null) {
				return pref.get(filename);
			}
			return pref;
		}

		// With neither a type nor a filename there is nothing to look up.
		if (filename == null) {
			return null;
		}
		// Example: get(null, name) resolves name under the file-names root through its extension
		// node, creating nodes as needed.
		ContentPropertiesPreference pref = getFileNamesAndExtensions();
		return pref.get(filename);
	}

	ContentPropertiesPreference getFileNamesAndExtensions() {
		if (filesnamesAndExtensions == null) {
			filesnamesAndExtensions = new FileNameEandExtensionRoot(this, FILE_NAMES_AND_EXTENSIONS, FILE_NAMES_AND_EXTENSIONS, null);
		}
		return filesnamesAndExtensions;
	}

	public ContentPropertiesPreference[] getChildren() {
		List<ContentPropertiesPreference> list = new ArrayList<ContentPropertiesPreference>();
		for (IContentTypePreferences pref : map.values()) {
			// Only types with no base type are top-level; the others are reached through addChild
			// links.
			if (pref.getIContentType().getBaseType() == null) {
				list.add(pref);
			}
		}
		if (filesnamesAndExtensions != null) {
			list.add(filesnamesAndExtensions);
		}
		return list.toArray(new ContentPropertiesPreference[list.size()]);
	}

	public boolean isDirty() {
		for (ContentPropertiesPreference pref : getChildren()) {
			if (isDirty(pref)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first; returns as soon as any node in the subtree is dirty.
	 */
	private boolean isDirty(ContentPropertiesPreference pref) {
		if (pref.isDirty()) {
			return true;
		}
		for (ContentPropertiesPreference child : pref.getChildren()) {
			if (isDirty(child)) {
				return true;
			}
		}
		return false;
	}

	public void flush() throws BackingStoreException {
		// Each top-level node flushes its own subtree, children before parents.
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
