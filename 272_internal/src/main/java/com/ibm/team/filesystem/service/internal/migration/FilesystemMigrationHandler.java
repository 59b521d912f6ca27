/*
 * Imports exported filesystem items into the current schema. It maps the exported data's version
 * string to a schema number, and that number decides what preSave does to each file item. For the
 * two oldest supported versions, preSave turns the item's old Content into a FileContent. To do
 * this it reads each old content stream, computes its hash and stores it through the SCM content
 * service. Computed hashes are cached by old content id in a disk-backed map, which is created
 * lazily on first use and closed and deleted in postImport. initializeMapping must run before
 * items are imported, because the version number starts at 0.
 */
package com.ibm.team.filesystem.service.internal.migration;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.internal.util.MigrationUtil;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.internal.repository.rcp.dbhm.PersistentDiskBackedHashMap;
import com.ibm.team.internal.repository.rcp.streams.DigestComputingInputStream;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;
import com.ibm.team.repository.service.internal.IContentLocator;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.service.internal.content.IScmInternalServerSideContentService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FilesystemMigrationHandler extends AbstractMigrationHandler {


    /**
     * The three schema numbers increase with the exported release, and preSave and
     * shouldImportItem depend on that order through less-than comparisons.
     */
    private static final int FS_SCHEMA_VERSION_BETA2 = 3;
    private static final int FS_SCHEMA_VERSION_M5D1 = 4;
    private static final int FS_SCHEMA_VERSION_2_0_M3D1 = 5;

    /**
     * It starts at 0, below every schema number, so until initImportingVersion runs,
     * shouldImportItem rejects every item.
     */
    private int importingVersion = 0;
    /**
     * Temporary file that backs contentIdToHashMap; it exists only between initContentIdToHashMap
     * and destroyContentIdToHashMap.
     */
    private File mapFile;
    private PersistentDiskBackedHashMap<String, String> contentIdToHashMap;
    /**
     * Read by reflection from the MigrationContentManager singleton and used by processContent to
     * open old content streams by id.
     */
    private IContentLocator contentLocator;

    protected void initializeMapping() {
        initImportingVersion();
    }

	/**
	 * A null version is treated as current data and gets Integer.MAX_VALUE, so no content
	 * conversion happens; for example "0.7" gives 4. An unrecognised string is logged as an error
	 * and also treated as current rather than stopping the import.
	 */
	private void initImportingVersion() {
		String importing = getVersionOfExportedData();
        if (importing == null) {
            importingVersion = Integer.MAX_VALUE;
        } else if (importing.equals("0.6")) { //$NON-NLS-1$
            importingVersion = FS_SCHEMA_VERSION_BETA2;
        } else if (importing.equals("0.7")) { //$NON-NLS-1$
            importingVersion = FS_SCHEMA_VERSION_M5D1;
        } else if (importing.equals("0.8")) { //$NON-NLS-1$
            importingVersion = FS_SCHEMA_VERSION_2_0_M3D1;
        } else {
            IllegalStateException ise = new IllegalStateException(NLS
                    .bind(Messages.getString("FilesystemMigrationHandler.1"), importing)); //$NON-NLS-1$
            getLog().error(ise);
            importingVersion = Integer.MAX_VALUE;
        }
	}

    /**
     * After initImportingVersion, importingVersion is always 3, 4, 5 or Integer.MAX_VALUE, so this
     * refusal only applies while it still holds its initial 0.
     */
    public boolean shouldImportItem(String itemType, String expectedItemId) throws TeamRepositoryException {
        if (importingVersion < FS_SCHEMA_VERSION_BETA2) {
            return false;
        }
        return super.shouldImportItem(itemType, expectedItemId);
    }

    /**
     * Unknown attributes and references are dropped here; preSave reads the values it needs
     * through IUnknownProperties instead.
     */
    public void handleUnknownFeatures(Object object, Map unknownAttributes, Map unknownReferences)
            throws TeamRepositoryException {
    }

    public void initializeNamespaceMapping() {
        setOldNamespacePrefix("FileSystemModel"); //$NON-NLS-1$
        setOldNamespaceURI("http://www.ibm.com/team/1.0.0/Filesystem"); //$NON-NLS-1$
    }

    /**
     * Chooses the conversion by schema number: 3 ("0.6") calls changeContentTypeDefault, 4 ("0.7")
     * calls migrateToSCMContent, and 5 or Integer.MAX_VALUE convert no content. Only IFileItem
     * instances are converted, and IOExceptions from reading content are wrapped in
     * TeamRepositoryException.
     */
    public IItem preSave(IItem item, boolean initialImport, IUnknownProperties unknown) throws TeamRepositoryException {
        if (importingVersion < FS_SCHEMA_VERSION_M5D1) {
            if (item instanceof IFileItem) {
                try {
                    changeContentTypeDefault(item, unknown);
                } catch (IOException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        } else {
            if (importingVersion < FS_SCHEMA_VERSION_2_0_M3D1) {
                if (item instanceof IFileItem) {
                    try {
                        migrateToSCMContent(item, unknown);
                    } catch (IOException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }
        // This runs for every item on every branch, so an item with no context id is always saved
        // as APPLICATION_MANAGED.
        if (item.getContextId() == null) {
            item.setContextId(IContext.APPLICATION_MANAGED);
        }
        return item;
    }

	/**
	 * Runs its body once per import. The locator is taken first from the private contentLocator
	 * field, then a temporary file is created to back the map. If either step fails, the map stays
	 * null and the next call retries everything.
	 */
	private void initContentIdToHashMap() throws TeamRepositoryException {
		if (contentIdToHashMap != null) return;

		try {
			Field f = MigrationContentManager.INSTANCE.getClass()
					.getDeclaredField("contentLocator"); //$NON-NLS-1$
			f.setAccessible(true);
			contentLocator = (IContentLocator) f
					.get(MigrationContentManager.INSTANCE);
		} catch (NoSuchFieldException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(e);
		}
		try {
			mapFile = File.createTempFile("types", null);  //$NON-NLS-1$
		} catch (IOException e) {
			getLog().error(e);
			throw new TeamRepositoryException(e);
		}
		contentIdToHashMap = new PersistentDiskBackedHashMap<String, String>(1000000, mapFile); 

	}
	
	/**
	 * Closes the map before deleting its backing file, then clears all three fields so that a
	 * later conversion would build a fresh map. The result of File.delete is ignored.
	 */
	private void destroyContentIdToHashMap() throws TeamRepositoryException {
		if (contentIdToHashMap == null) return;
		
		contentLocator = null;
		
		try {
			contentIdToHashMap.close();
		} catch (IOException e) {
			getLog().error(e);
			throw new TeamRepositoryException(e);
		}
		mapFile.delete();
		contentIdToHashMap = null;
		mapFile = null;
	}
	
    /**
     * Reads the old Content through the "content" reference. If a delta predecessor exists, it is
     * processed first so that its hash can be passed as the hint when this content is stored. For
     * example, when content B names an unseen predecessor A, the code runs processContent(A, null)
     * and then processContent(B, hashOfA). The content type is copied unchanged.
     */
    private void migrateToSCMContent(IItem item, IUnknownProperties unknown) throws TeamRepositoryException,
            IOException {
        
        // convert the old content to an SCM FileContent,
        // computing its hash if it is not known yet
        
		initContentIdToHashMap();

        IFileItem fileItem = (IFileItem) item;

        Content content = (Content) unknown.getReferencedHelper("content"); //$NON-NLS-1$
        
        String contentType = content.getContentType();
        String encoding = content.getCharacterEncoding();
        FileLineDelimiter delim = FileLineDelimiter.getLineDelimiter(content.getLineDelimiter().columnValue());
        long delimiterCount = content.getLineDelimiterCount();
        long size = content.getRawLength();
        
		// After this block, pred holds the predecessor's hash if there is a predecessor, otherwise
		// null, and the same value becomes the FileContent's predecessor hint.
		String pred = null;  // hint input and output, null -> no usable hint
		if (content.getDeltaPredecessor() != null) {
        	// see if we have processed the predecessor
        	pred = contentIdToHashMap.get(content.getDeltaPredecessor().getUuidValue());
        	if (pred == null) {
            	// initialize the predecessor
            	// also computes the hash
        		pred = processContent(content.getDeltaPredecessor().getUuidValue(), null);
        	}
		}
        // Content ids already in the map are neither re-read nor stored again, so content shared
        // by several items, or used as a predecessor, is processed only once.
        String hash = contentIdToHashMap.get(content.getContentId().getUuidValue());
        if (hash == null) {
        	// initialize this content
        	hash = processContent(content.getContentId().getUuidValue(), pred);
        }
        
        // undefined line delimiter should have a line count of 0
        if (delim == FileLineDelimiter.LINE_DELIMITER_NONE) {
        	delimiterCount = 0;
        }

        // now set up the item
        FileContent c = FilesystemFactory.eINSTANCE.createFileContent();
        
        c.setCharacterEncoding(encoding);
        c.setStringHash(hash);
        c.setLineDelimiter(delim);
        c.setPredecessorHint(pred);
        c.setSize(size);
        c.setLineDelimiterCount(delimiterCount);
        
        fileItem.setContentType(contentType);
        fileItem.setContent(c);

        // The file timestamp comes from the old "lastModified" property, not from the Content.
        Timestamp timeStamp = unknown.getTimestamp("lastModified"); //$NON-NLS-1$
        fileItem.setFileTimestamp(timeStamp);
    }

    /**
     * Does the same conversion as migrateToSCMContent, plus one extra step: old content recorded
     * as text/plain in us-ascii gets a content type guessed from the file name.
     */
    private void changeContentTypeDefault(IItem item, IUnknownProperties unknown) throws TeamRepositoryException,
            IOException {
        
		initContentIdToHashMap();

        IFileItem fileItem = (IFileItem) item;

        Content content = (Content) unknown.getReferencedHelper("content"); //$NON-NLS-1$
        
        String contentType = content.getContentType();
        String encoding = content.getCharacterEncoding();
        FileLineDelimiter delim = FileLineDelimiter.getLineDelimiter(content.getLineDelimiter().columnValue());
        long delimiterCount = content.getLineDelimiterCount();
        long size = content.getRawLength();
        
		String pred = null;
		if (content.getDeltaPredecessor() != null) {
        	// see if we have processed the predecessor
        	pred = contentIdToHashMap.get(content.getDeltaPredecessor().getUuidValue());
        	if (pred == null) {
            	// initialize the predecessor
            	// also computes the hash
        		pred = processContent(content.getDeltaPredecessor().getUuidValue(), null);
        	}
		}
        String hash = contentIdToHashMap.get(content.getContentId().getUuidValue());
        if (hash == null) {
        	// initialize this content
        	hash = processContent(content.getContentId().getUuidValue(), pred);
        }
        

        if (contentType.equals("text/plain") && encoding.equals("us-ascii")) { //$NON-NLS-1$ //$NON-NLS-2$
            contentType = MigrationUtil.guessContentType(fileItem.getName());
        }
        
        // undefined line delimiter should have a line count of 0
        if (delim == FileLineDelimiter.LINE_DELIMITER_NONE) {
        	delimiterCount = 0;
        }

        // now set up the item
        FileContent c = FilesystemFactory.eINSTANCE.createFileContent();
        c.setCharacterEncoding(encoding);
        c.setStringHash(hash);
        c.setLineDelimiter(delim);
        c.setPredecessorHint(pred);
        c.setSize(size);
        c.setLineDelimiterCount(delimiterCount);
        
        fileItem.setContent(c);
        fileItem.setContentType(contentType);

        Timestamp timeStamp = unknown.getTimestamp("lastModified"); //$NON-NLS-1$
        fileItem.setFileTimestamp(timeStamp);
    }


	/**
	 * Opens the old content twice. The first pass only computes the digest and byte count. The
	 * second pass streams the bytes into the SCM content service together with that hash, the size
	 * and the predecessor hint. The resulting hash string is cached under the old id and returned.
	 */
	private String processContent(String oldContentId, String predecessorHint) throws IOException, TeamRepositoryException  {
		
		InputStream in = contentLocator.getInputStream(oldContentId);
		DigestComputingInputStream dIn = ContentHash.getDigestComputingStream(in);
		byte[] buf = new byte[8192];
		
		while (dIn.read(buf) != -1);
		in.close();
		buf = null;
		
		ContentHash hash = ContentHash.valueOf(dIn.getFinalDigest());
		long size = dIn.getContentSize();
		
		in = contentLocator.getInputStream(oldContentId);
		IScmInternalServerSideContentService cs = (IScmInternalServerSideContentService) getService(IScmInternalServerSideContentService.class);
		cs.storeContentInTransaction(hash, size, ContentHash.valueOf(predecessorHint), in, true);
		
		// Caching the hash lets later items that refer to this id, either as content or as a
		// predecessor, skip both reads.
		contentIdToHashMap.put(oldContentId, hash.toString());
		
		return hash.toString();
	}
	
	/**
	 * Releases the hash map and its temporary file once all items have been imported.
	 */
	public IStatus postImport() throws TeamRepositoryException {
		destroyContentIdToHashMap();
		return Status.OK_STATUS;
	}

}
