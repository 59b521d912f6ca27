/*
 * Models one node in a tree of file properties: a line delimiter and a MIME type for a content
 * type, a file extension or a filename, stored in OSGi Preferences. refresh loads a node's own two
 * values and records them as the originals. Setters change only the in-memory values, isDirty
 * compares them with the originals, and flush writes or removes the preference node. The effective
 * delimiter and MIME type are found by walking getParent until some node holds a value, with
 * defaults at the top. Filename and extension nodes are created lazily by get. Subclasses must
 * call init right after construction, because init sets the manager, id and child map and then
 * loads.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.common.FileLineDelimiter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.content.IContentType;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 *         The preference node structure is /<pref-node>/FileProperties/<content-type>/<filename>/<sub-node-filename>
 */
public abstract class ContentPropertiesPreference {

	/**
	 * Key names for the two values inside a node's own preference node.
	 */
	private static final String MIME_TYPE = "MimeType";

	private static final String LINE_DELIMITER = "LineDelimiter";

	/**
	 * Child name of this node's own preference node under getPreference(); for content-type nodes
	 * it is the type id.
	 */
	private String id;

	/**
	 * Null means this node sets no delimiter of its own and inherits it from getParent().
	 */
	private FileLineDelimiter lineDelimiter;

	private String mimeType;

	static class FilenameFilePropertyPreference extends ContentPropertiesPreference {

		/**
		 * Name of the preference node that holds this node's own node; null places it directly
		 * under the manager root.
		 */
		private String parentKey;

		private ContentPropertiesPreference parent;

		/**
		 * @param parentKey The preference node key of the parent of this
		 * @param filename the key of the file
		 */
		public FilenameFilePropertyPreference(ContentPropertiesPreferenceManager manager, String parentKey, String filename, ContentPropertiesPreference parent) {
			// The fields are assigned before init because init runs refresh, and refresh needs
			// parentKey through getPreference().
			this.parentKey = parentKey;
			this.parent = parent;
			init(manager, filename);
		}

		@Override
		String getPrefParentKey() {
			return parentKey;
		}

		public ContentPropertiesPreference getParent() {
			return parent;
		}

		public IContentType getIContentType() {
			if (parent == null) {
				return null;
			}
			return parent.getIContentType();
		}

		/**
		 * There is nothing special for filename based preferences.
		 * 
		 * @see com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference#getName()
		 */
		@Override
		public String getName() {
			return getId();
		}

		@Override
		protected Preferences getPreference() {
			// Preferences.node creates a missing node, so this path materialises the parent node
			// under the manager root.
			if (parentKey == null) {
				return manager.getPreference();
			}
			return manager.getPreference().node(parentKey);
		}

		@Override
		public boolean preferenceExists() {
			if (parentKey == null) {
				return super.preferenceExists();
			}
			try {
				// Existence is checked first so that asking does not create an empty parent node
				// through getPreference().
				if (!manager.getPreference().nodeExists(parentKey)) {
					return false;
				}
			}
			catch (BackingStoreException e) {
				// A backing-store failure is reported as "no preference stored".
				return false;
			}
			return super.preferenceExists();
		}

		@Override
		protected void removeNode() throws BackingStoreException {
			// Nodes with no parentKey are never removed here.
			if (parentKey == null) {
				return;
			}
			if (!manager.getPreference().nodeExists(parentKey)) {
				return;
			}
			super.removeNode();
			// Determine if the node should be deleted.
			Preferences parentNode = getPreference();
			// Once the last filename or extension entry under the parent key is gone and the
			// parent holds no keys, the parent node is dropped too and the root is flushed.
			if (parentNode.childrenNames().length == 0 && parentNode.keys().length == 0) {
				parentNode.removeNode();
				manager.getPreference().flush();
			}
		}

		@Override
		public void refresh() {
			Preferences pref = manager.getPreference();
			if (parentKey == null) {
				super.refresh();
				return;
			}
			try {
				// Each level is tested with nodeExists so that refreshing a node with nothing
				// stored creates no preference nodes; when anything is missing or unreadable, both
				// values are cleared.
				if (pref.nodeExists(parentKey)) {
					Preferences parentNode = pref.node(parentKey);
					if (parentNode.nodeExists(getId())) {
						super.refresh();
						return;
					}
				}
			}
			catch (BackingStoreException e) {
				// ignore and reset below
			}
			setLineDelimiter(null);
			setMimeType(null);
		}

	}

	/**
	 * A content type based preference node
	 * 
	 */
	public static class IContentTypePreferences extends ContentPropertiesPreference {

		/**
		 * Sub-content-type nodes are registered by the manager through addChild. Filename and
		 * extension nodes are kept in the inherited map.
		 */
		private IContentType contentType;

		private Set<IContentTypePreferences> children;

		public IContentTypePreferences(ContentPropertiesPreferenceManager manager, IContentType contentType) {
			this.contentType = contentType;
			this.children = new HashSet<ContentPropertiesPreference.IContentTypePreferences>();
			init(manager, contentType.getId());
		}

		@Override
		String getPrefParentKey() {
			// Filename and extension nodes of this type are stored under a preference node named
			// by the type id, next to this node's own values.
			return contentType.getId();
		}

		void addChild(IContentTypePreferences child) {
			children.add(child);
		}

		@Override
		public ContentPropertiesPreference[] getChildren() {
			// Merges subtype nodes with the filename and extension nodes; the HashSet gives no
			// stable order.
			Set<ContentPropertiesPreference> allChildren = new HashSet<ContentPropertiesPreference>();
			allChildren.addAll(children);
			for (ContentPropertiesPreference child : super.getChildren()) {
				allChildren.add(child);
			}
			return allChildren.toArray(new ContentPropertiesPreference[allChildren.size()]);
		}

		@Override
		public IContentType getIContentType() {
			return contentType;
		}

		@Override
		public ContentPropertiesPreference getParent() {
			// Asks the manager for the base type's node and creates it if needed; a type with no
			// base gets null and ends the inheritance walk.
			return manager.get(contentType.getBaseType(), null);
		}

		/**
		 * Returns the equivalent of contentType.getName()
		 * 
		 * @see com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference#getName()
		 */
		@Override
		public String getName() {
			return contentType.getName();
		}

	}

	protected ContentPropertiesPreferenceManager manager;

	protected Map<String, ContentPropertiesPreference> map;

	ContentPropertiesPreference() {
	}

	/**
	 * Must be called by derived classes immediatly after construction
	 * 
	 * @param key
	 */
	void init(ContentPropertiesPreferenceManager manager, String key) {
		// The child map must exist before refresh, since refresh iterates getChildren().
		this.manager = manager;
		this.id = key;
		this.map = new HashMap<String, ContentPropertiesPreference>();
		this.refresh();
	}

	ContentPropertiesPreference get(String filename) {
		String extension = ResourceUtil.getFileExtension(filename);
		// The id test stops the recursion: once inside the extension node, the extension equals
		// getId() and the lookup falls through to the plain filename map.
		if (extension != null && !getId().equals(extension)) {
			ContentPropertiesPreference extensionPref = map.get(extension);
			if (extensionPref == null) {
				// The new node is given this node's parent key rather than its own id. Extension
				// and filename nodes are nested in memory, but their preference nodes are siblings
				// under one parent key.
				extensionPref = new FilenameFilePropertyPreference(manager, getPrefParentKey(), extension, this);
				map.put(extension, extensionPref);
			}
			// Only the filename is lower-cased, so an exact extension match returns the extension
			// node and any other name resolves one level down inside it.
			if (filename.toLowerCase().equals(extension)) {
				// matches the extension exactly
				return extensionPref;
			}
			return extensionPref.get(filename);
		}
		ContentPropertiesPreference filenamePref = map.get(filename);
		if (filenamePref == null) {
			filenamePref = new FilenameFilePropertyPreference(manager, getPrefParentKey(), filename, this);
			map.put(filename, filenamePref);
		}
		return filenamePref;
	}

	abstract String getPrefParentKey();

	public ContentPropertiesPreference[] getChildren() {
		// Holds only the filename and extension nodes created so far by get.
		return map.values().toArray(new ContentPropertiesPreference[map.size()]);
	}

	public abstract ContentPropertiesPreference getParent();

	public abstract IContentType getIContentType();

	public abstract String getName();

	protected Preferences getPreference() {
		return manager.getPreference();
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns this node's own value only; it is null when the value is inherited.
	 */
	public FileLineDelimiter getTrueLineDelimiter() {
		return lineDelimiter;
	}

	public FileLineDelimiter getLineDelimiter() {
		// The walk reads the ancestors' fields directly, not their overridable getters. Example: a
		// filename node with no delimiter, under an extension node with none, under a text type
		// set to platform, yields platform.
		ContentPropertiesPreference ancestor = this;
		do {
			if (ancestor.lineDelimiter != null) {
				return ancestor.lineDelimiter;
			}
			ancestor = ancestor.getParent();
		}
		while (ancestor != null);
		// Now at the root or at a root below the root
		return isText() ? FileLineDelimiter.LINE_DELIMITER_PLATFORM : FileLineDelimiter.LINE_DELIMITER_NONE;
	}

	public void setLineDelimiter(FileLineDelimiter lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
	}

	public String getTrueMimeType() {
		return mimeType;
	}

	public String getMimeType() {
		ContentPropertiesPreference ancestor = this;
		do {
			if (ancestor.mimeType != null) {
				return ancestor.mimeType;
			}
			ancestor = ancestor.getParent();
		}
		while (ancestor != null);
		// Used when no node up to the root sets a MIME type.
		return "application/unknown";
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public boolean isText() {
		return ResourceUtil.isText(getMimeType(), getIContentType());
	}

	public boolean preferenceHeiarchyExists() {
		// Checks this node and then only the immediate parent; the file-names root is excluded
		// because it always reports that it exists.
		if (preferenceExists()) {
			return true;
		}
		ContentPropertiesPreference parent = getParent();
		if (parent == null || parent == manager.getFileNamesAndExtensions()) {
			return false;
		}
		return parent.preferenceExists();
	}

	public boolean preferenceExists() {
		Preferences pref = getPreference();
		try {
			return pref.nodeExists(id);
		}
		catch (BackingStoreException e) {
			return false;
		}
	}

	public void refresh() {
		// Children are refreshed first, then this node's values are cleared so that a missing key
		// reads as inherited.
		for (ContentPropertiesPreference child : getChildren()) {
			child.refresh();
		}

		setLineDelimiter(null);
		setMimeType(null);
		if (preferenceExists()) {
			Preferences pref = getPreference();
			Preferences node = pref.node(id);
			// -1 stands for "no delimiter stored"; any other int is decoded through
			// FileLineDelimiter.getLineDelimiter.
			int lineDelimiterIndex = node.getInt(LINE_DELIMITER, -1);
			setLineDelimiter(lineDelimiterIndex == -1 ? null : FileLineDelimiter.getLineDelimiter(lineDelimiterIndex));
			setMimeType(node.get(MIME_TYPE, null));
		}

		// After a refresh the originals match the current values, so isDirty is false until a
		// setter changes something.
		originalLineDelimiter = lineDelimiter;
		originalMimeType = mimeType;
	}

	private static boolean nullOrEquals(Object o1, Object o2) {
		if (o1 == null) {
			if (o2 == null) {
				return true;
			}
			else {
				return false;
			}
		}
		return o1.equals(o2);
	}

	public boolean isDirty() {
		// Dirty when either value differs from what was last loaded or written, null-safely.
		boolean lineDelim = nullOrEquals(lineDelimiter, originalLineDelimiter);
		boolean mimeType = nullOrEquals(this.mimeType, originalMimeType);
		if (lineDelim && mimeType) {
			return false;
		}
		return true;
	}

	public void flush() throws BackingStoreException {
		// Children are flushed before their parent, so a parent node's cleanup in removeNode sees
		// the children's removals.
		for (ContentPropertiesPreference child : getChildren()) {
			child.flush();
		}
		// A node with neither value is removed even when it is not dirty.
		if (mimeType == null && lineDelimiter == null) {
			removeNode();
			originalLineDelimiter = null;
			originalMimeType = null;
			return;
		}
		if (!isDirty()) {
			return;
		}
		Preferences pref = getPreference();

		Preferences node = pref.node(id);
		if (lineDelimiter == null) {
			node.remove(LINE_DELIMITER);
		}
		else {
			// The delimiter is stored as its dbValue int, the form refresh decodes.
			node.putInt(LINE_DELIMITER, lineDelimiter.dbValue());
		}
		if (mimeType == null) {
			node.remove(MIME_TYPE);
		}
		else {
			node.put(MIME_TYPE, mimeType);
		}
		originalLineDelimiter = lineDelimiter;
		originalMimeType = mimeType;
		node.flush();
	}

	protected void removeNode() throws BackingStoreException {
		Preferences pref = getPreference();
		if (!pref.nodeExists(id)) {
			return;
		}

		Preferences node = pref.node(id);
		// A node that still has child nodes is kept and only its two keys are removed, since a
		// content-type node's id also names the node under which its filename entries are stored.
		if (node.childrenNames().length == 0) {
			node.removeNode();
			pref.flush();
			return;
		}
		node.remove(LINE_DELIMITER);
		node.remove(MIME_TYPE);
	}

	/**
	 * Values as last loaded by refresh or written by flush; isDirty compares against these.
	 */
	private FileLineDelimiter originalLineDelimiter;

	private String originalMimeType;
}
