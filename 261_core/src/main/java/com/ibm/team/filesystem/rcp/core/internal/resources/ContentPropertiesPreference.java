/*
 * Keeps a tree of file property settings, a MIME type and a line delimiter, stored in OSGi
 * Preferences under the manager's node. Content-type nodes sit at the top, extension nodes sit
 * under a type, and filename nodes sit under an extension or a type. get(filename) creates
 * extension and filename nodes lazily. Each node keeps its current values and the originals loaded
 * by refresh; isDirty compares them and flush writes or removes the stored node. The effective
 * getters walk up the parent chain and use a default when no ancestor has a value. A subclass
 * constructor must call init before the node is used, since init sets the manager, id and child
 * map and loads the stored values.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.repository.common.LineDelimiter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.content.IContentType;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public abstract class ContentPropertiesPreference {
	
	private static final String MIME_TYPE = "MimeType"; //$NON-NLS-1$
	private static final String LINE_DELIMITER = "LineDelimiter"; //$NON-NLS-1$

	/**
	 * A node for one platform content type, stored under the type id; besides its filename and
	 * extension nodes, it keeps subtype nodes that the manager links to it.
	 */
	public static class IContentTypePreferences extends ContentPropertiesPreference {
		private IContentType contentType;
		private Set<IContentTypePreferences> children;
		
		public IContentTypePreferences(ContentPropertiesPreferenceManager manager, IContentType contentType) {
			this.contentType = contentType;
			this.children = new HashSet<IContentTypePreferences>();
			init(manager, contentType.getId());
		}


		@Override
		String getPrefParentKey() {
			return contentType.getId();
		}
		
		void addChild(IContentTypePreferences child) {
			children.add(child);
		}
		
		
		/**
		 * Merges the subtype nodes with the filename and extension nodes from the map; the set
		 * drops any node found in both.
		 */
		public ContentPropertiesPreference[] getChildren() {
			Set<ContentPropertiesPreference> allChildren = new HashSet<ContentPropertiesPreference>();
			allChildren.addAll(children);
			ContentPropertiesPreference[] children = super.getChildren();
			for (ContentPropertiesPreference child : children) {
				allChildren.add(child);
			}
			return allChildren.toArray(new ContentPropertiesPreference[allChildren.size()]);
		}
				
	
		@Override
		public IContentType getIContentType() { 
			return contentType;
		}
		
		public ContentPropertiesPreference getParent() {
			// Asks the manager for the base type's node, which creates that node if it is missing;
			// a type with no base type gives manager.get(null, null), which is null.
			return manager.get(contentType.getBaseType(), null);
		}
			
		public String getName() {
			return contentType.getName();
		}
	}
	
	/**
	 * A node for one extension or file name; its settings are stored under parentKey/id, or
	 * straight under the manager node when parentKey is null.
	 */
	static class FilenameFilePropertyPreference extends ContentPropertiesPreference { 
	
		private String parentKey;
		private ContentPropertiesPreference parent ;
		
		public FilenameFilePropertyPreference(ContentPropertiesPreferenceManager manager, String parentKey, String filename, ContentPropertiesPreference parent) {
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
			// A node has no content type of its own and takes its parent's, or null when it has no
			// parent.
			if (parent == null) return null;
			return parent.getIContentType();
		}

		@Override
		protected Preferences getPreference() {
			if (parentKey == null) return manager.getPreference();
			return manager.getPreference().node(parentKey);
		}

		@Override
		public boolean preferenceExists() {
			if (parentKey == null) return super.preferenceExists();
			try {
				// The parent node is checked first with nodeExists, because Preferences.node would
				// create a missing node just to look at it.
				if (!manager.getPreference().nodeExists(parentKey)) return false;
			} catch (BackingStoreException e) {
				return false;
			}
			return super.preferenceExists();
		}
		
		
		@Override
		protected void removeNode() throws BackingStoreException {
			// Removes nothing when parentKey is null. Otherwise, after its own node goes, it also
			// deletes the shared parentKey node once that node holds no keys and no children.
			if (parentKey != null && manager.getPreference().nodeExists(parentKey)) {
				super.removeNode();
				Preferences parentNode = getPreference();
				if (parentNode.childrenNames().length == 0 && parentNode.keys().length == 0) {
					parentNode.removeNode();
					manager.getPreference().flush();
				}
			}
		}

		
		public void refresh() {
			Preferences pref = manager.getPreference();
			if (parentKey == null) {
				super.refresh();
				return;
			}
			try {
				// Values are loaded only when both the parentKey node and this node already exist,
				// which avoids creating either of them.
				if (pref.nodeExists(parentKey) && (pref.node(parentKey)).nodeExists(getId())) {
					super.refresh();
					return;
				}
			} catch (BackingStoreException e) {
				//not much we can do here ...
			}
			setLineDelimiter(null);
			setMimeType(null);
		}

		@Override
		public String getName() {
			return getId();
		}
		
	}

	
	protected Map<String, ContentPropertiesPreference> map;
	protected ContentPropertiesPreferenceManager manager;
	
	private String id;
	private LineDelimiter lineDelimiter;
	private String mimeType;
	private LineDelimiter originalLineDelimiter;
	private String originalMimeType;

	public abstract ContentPropertiesPreference getParent();
	
	public abstract IContentType getIContentType();

	
	ContentPropertiesPreference get(String filename) {
		String extension = ResourceUtil.getFileExtension(filename);
		// On a node whose id is itself the extension, this branch is skipped and the name gets a
		// filename node directly under it. So type → extension → filename is the deepest chain.
		if (extension != null && !getId().equals(extension)) {
			ContentPropertiesPreference extensionPref = map.get(extension);
			if (extensionPref == null) {
				// The extension node keeps this node's storage key, so its own filename children
				// are stored under that same key too, next to the extension node rather than below
				// it.
				extensionPref = new FilenameFilePropertyPreference(manager, getPrefParentKey(), extension, this);
				map.put(extension, extensionPref);
			}
			// A name that, lower-cased, is the extension itself resolves to the extension node and
			// gets no filename node of its own.
			if (filename.toLowerCase().equals(extension)) {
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

	
	public abstract String getName();

	protected Preferences getPreference() {
		return manager.getPreference();
	}

	public String getId() {
		return id;
	}

	public LineDelimiter getTrueLineDelimiter() {
		return lineDelimiter;
	}

	public LineDelimiter getLineDelimiter() {
		ContentPropertiesPreference ancestor = this;
		// Reads each ancestor's field directly, not its getter, and returns the nearest value that
		// is set.
		do {
			if (ancestor.lineDelimiter != null) return ancestor.lineDelimiter;
			ancestor = ancestor.getParent();
		} while (ancestor != null);
		// With no value anywhere in the chain, a text type gets the platform delimiter and
		// anything else gets none.
		return isText() ? LineDelimiter.LINE_DELIMITER_PLATFORM : LineDelimiter.LINE_DELIMITER_NONE;
	}

	public void setLineDelimiter(LineDelimiter lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
	}
	
	public String getTrueMimeType() {
		return mimeType; 
	}
		
	public String getMimeType() {
		ContentPropertiesPreference ancestor = this;
		do {
			if (ancestor.mimeType != null) return ancestor.mimeType;
			ancestor = ancestor.getParent();
		} while (ancestor != null);
		// The fallback MIME type when neither this node nor any ancestor has one.
		return "application/unknown"; //$NON-NLS-1$
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public boolean isText() {
		return ResourceUtil.isText(getMimeType(), getIContentType());
	}
	
	
	ContentPropertiesPreference() {
	}
	
	
	void init(ContentPropertiesPreferenceManager manager, String id) {
		this.manager = manager;
		this.id = id;
		this.map = new HashMap<String, ContentPropertiesPreference>();
		refresh();
	}
	
	public ContentPropertiesPreference[] getChildren() {
		return map.values().toArray(new ContentPropertiesPreference[map.size()]);
	}
	
	
	public boolean preferenceHeiarchyExists() {
		// Looks at this node and then only its immediate parent; the parent is not checked when it
		// is the file-names root.
		if (preferenceExists()) return true;
		ContentPropertiesPreference parent = getParent();
		if (parent == null || parent == manager.getFileNamesAndExtensions()) return false;
		return parent.preferenceExists();
		
	}
	
	
	public boolean preferenceExists() {
		Preferences pref = getPreference();
		try {
			return pref.nodeExists(id);
		} catch (BackingStoreException e) {
			return false;
		}
		
	}

	public void refresh() {
		// Children are reloaded first. Then this node's values are cleared so that keys missing
		// from storage become null.
		for (ContentPropertiesPreference child : getChildren()) {
			child.refresh();
		}
		
		setLineDelimiter(null);
		setMimeType(null);
		
		if (preferenceExists()) {
			Preferences pref = getPreference();
			Preferences node = pref.node(id);
			// A stored delimiter is an int; -1 marks a missing key and gives a null delimiter.
			int lineDelimiterIndex = node.getInt(LINE_DELIMITER, -1);
			setLineDelimiter(lineDelimiterIndex  == -1 ? null : LineDelimiter.getLineDelimiter(lineDelimiterIndex));
			setMimeType(node.get(MIME_TYPE, null));
		}
		// Snapshots the loaded values so isDirty can tell later edits apart from what is stored.
		originalLineDelimiter = lineDelimiter;
		originalMimeType = mimeType;
	}


	/**
	 * Equality that treats two nulls as equal.
	 */
	private static boolean nullOrEquals(Object o1, Object o2) {
		if (o1 == null) {
			if (o2 == null) return true;
			return false;
		}
		return o1.equals(o2);
	}
	
	public boolean isDirty() {
		if (nullOrEquals(lineDelimiter, originalLineDelimiter) && nullOrEquals(mimeType, originalMimeType)) return false;
		return true;
	}
	
	public void flush() throws BackingStoreException  {
		// Children are written first, so a child node that empties out is already removed before
		// removeNode checks this node for children.
		for (ContentPropertiesPreference child : getChildren()) {
			child.flush();
		}
		
		// With both values unset, the stored node is deleted instead of being written with empty
		// keys.
		if (mimeType == null && lineDelimiter == null) {
			removeNode();
			originalLineDelimiter = null;
			originalMimeType = null;
			return;
		}
		if (!isDirty()) return;
		
		Preferences pref = getPreference();;
		Preferences node = pref.node(id);
		if (lineDelimiter == null) {
			node.remove(LINE_DELIMITER);
		}
		else {
			// Written as columnValue and read back through LineDelimiter.getLineDelimiter(int), so
			// those two must agree on the mapping.
			node.putInt(LINE_DELIMITER, lineDelimiter.columnValue());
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
		if (pref.nodeExists(id)) {
			Preferences  node = pref.node(id);
			// A node that still has child nodes keeps them; only its own two keys are dropped.
			if (node.childrenNames().length == 0) {
				node.removeNode();
				pref.flush();
			}
			else {
				node.remove(LINE_DELIMITER);
				node.remove(MIME_TYPE);
			}
		}
	}
	

}
