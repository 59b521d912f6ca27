/*
 * Import handler for filesystem data that maps the exported data's version string to a schema
 * level during initializeMapping. It uses that level to decide what to import and how to adjust
 * file content types. For level 3 exports, file items marked text/plain with us-ascii encoding get
 * a content type guessed from the file name; for level 4 exports, items sharing a content id are
 * made to share one type. Both cases use a lazily created disk-backed map from content id to type,
 * which postImport closes, also deleting its temp file.
 */
package com.ibm.team.filesystem.service.internal.migration;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.util.MigrationUtil;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.content.util.PersistentDiskBackedHashMap;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FilesystemMigrationHandler extends AbstractMigrationHandler {
	
	private static final int FS_SCHEMA_VERSION_BETA2 = 3;
	private static final int FS_SCHEMA_VERSION_M5D1 = 4;
	
	/**
	 * Stays 0 until initializeMapping runs; afterwards it is 3 or 4, because any other version
	 * string throws.
	 */
	private int importingVersion = 0;
	private File mapFile;
	private PersistentDiskBackedHashMap<String, String> contentTypeMap;

	protected void initializeMapping() {
		initImportingVersion();
	}

	/**
	 * Maps "0.6" to level 3 and "0.7" to level 4; a missing or any other version string is logged
	 * and thrown as IllegalStateException.
	 */
	private void initImportingVersion() {
		// Check that versionOfExportedData is known: 0.6 or 0.7
		String importing = getVersionOfExportedData();
		if (importing == null) {
			IllegalStateException ise = new IllegalStateException(Messages.getString("FilesystemMigrationHandler.0")); //$NON-NLS-1$
			getLog().error("CRRTC5008", ise); //$NON-NLS-1$
			throw ise;
		}
		if (importing.equals("0.6")) { //$NON-NLS-1$
			importingVersion = FS_SCHEMA_VERSION_BETA2;
		} else if (importing.equals("0.7")) { //$NON-NLS-1$
			importingVersion = FS_SCHEMA_VERSION_M5D1;
		} else {
			IllegalStateException ise = new IllegalStateException(
					NLS.bind(Messages.getString("FilesystemMigrationHandler.1"), new Object[] { importing })); //$NON-NLS-1$
			getLog().error("CRRTC5008", ise); //$NON-NLS-1$
			throw ise;
		}
	}

	/**
	 * Before initialization importingVersion is 0, so every item is skipped; afterwards the level
	 * is always at least 3 and the decision falls to the superclass.
	 */
	@Override
	public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
		// Data older than Beta2 is not imported
		if (importingVersion < FS_SCHEMA_VERSION_BETA2)
			return false;

		return super.shouldImportItem(itemType, itemId);
	}
	
	public void handleUnknownFeatures(Object object, Map unhandledAttributes,
			Map unhandledReferences) throws TeamRepositoryException {
	}

	/**
	 * Sets the namespace prefix and URI that exported filesystem data used.
	 */
	public void initializeNamespaceMapping() {
		setOldNamespacePrefix("FileSystemModel"); //$NON-NLS-1$
		setOldNamespaceURI("http://www.ibm.com/team/1.0.0/Filesystem"); //$NON-NLS-1$
	}

	/**
	 * Chooses the adjustment by level: below 4 the content-type default is rewritten, at exactly 4
	 * the type is made consistent per content id, and any other level returns the item unchanged.
	 * Non-file items are always returned as they are.
	 */
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		// "text/plain" & "us-ascii" content of older imports gets a guessed content type
		if (importingVersion < FS_SCHEMA_VERSION_M5D1) {
			if (item instanceof IFileItem) {
				changeContentTypeDefault(item);
			}
			return item;
		}
		
		if (importingVersion == FS_SCHEMA_VERSION_M5D1) {
			if (item instanceof IFileItem) {
				fixContentType((IFileItem) item);
			}
			return item;
		}
		return item;
	}
	
	/**
	 * Does nothing if the map already exists; otherwise creates a temp file and a map backed by
	 * it, logging a file-creation failure and wrapping it in TeamRepositoryException.
	 */
	private void initContentTypeMap() throws TeamRepositoryException {
		if (contentTypeMap != null) {
			return;
		}
		try {
			mapFile = File.createTempFile("types", null); //$NON-NLS-1$
		} catch (IOException e) {
			getLog().error("CRRTC5010", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}

		// use 1M as threshold before moving to disk
		contentTypeMap = new PersistentDiskBackedHashMap<String, String>(1000000L, mapFile);
	}

	/**
	 * Closes the map, deletes its temp file and clears both fields so a later initContentTypeMap
	 * starts a fresh map; a close failure is logged and thrown before the file is deleted.
	 */
	private void destroyContentTypeMap() throws TeamRepositoryException {
		if (contentTypeMap == null) {
			return;
		}
		try {
			contentTypeMap.close();
		} catch (IOException e) {
			getLog().error("CRRTC5010", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
		mapFile.delete();
		contentTypeMap = null;
		mapFile = null;
	}

	/**
	 * The first type recorded for a content id wins: put returns the previous value, and if that
	 * differs, both the map and this item are set back to it. For example, if content id X was
	 * stored as text/html and a later item has text/plain for X, the later item is changed to
	 * text/html.
	 */
	private void fixContentType(IFileItem item) throws TeamRepositoryException {
		
		Content content = (Content) item.getContent();
		initContentTypeMap();
		String oldValue = contentTypeMap.put(content.getContentId().getUuidValue(), content.getContentType());
		if (oldValue == null || oldValue.equals(content.getContentType())) {
			return;
		}
		// something is wrong, we don't expect two ContentRefs with the same uuid to have different content
		//
		contentTypeMap.put(content.getContentId().getUuidValue(), oldValue);
		content.setContentType(oldValue);  // don't really know what is correct, but at least it is consistent
	}

	/**
	 * Only content that is exactly text/plain with us-ascii encoding is changed, and null content
	 * is skipped. The guessed type goes through the same first-wins map, so an item whose guess
	 * differs from an earlier item with the same content id takes the earlier type instead.
	 */
	private void changeContentTypeDefault(IItem item) throws TeamRepositoryException {
		
		IFileItem fileItem = (IFileItem) item;
		Content content = (Content)fileItem.getContent();
		if (content != null && content.getContentType().equals("text/plain") //$NON-NLS-1$
				&& content.getCharacterEncoding().equals("us-ascii")) { //$NON-NLS-1$
			initContentTypeMap();
			String contentType = MigrationUtil.guessContentType(fileItem.getName());
			String oldValue = contentTypeMap.put(content.getContentId().getUuidValue(), contentType);
			if (oldValue == null || oldValue.equals(contentType)) {
				content.setContentType(contentType);
				return;
			}
			// something is wrong, we don't expect two ContentRefs with the same uuid to have different content
			//
			contentTypeMap.put(content.getContentId().getUuidValue(), oldValue);
			content.setContentType(oldValue);  // don't really know what is correct, but at least it is consistent
		}
		return;
	}

	/**
	 * Runs once importing ends; the returned status is OK unless destroying the map throws.
	 */
	public IStatus postImport() throws TeamRepositoryException {
		destroyContentTypeMap();
		return Status.OK_STATUS;
	}
}
