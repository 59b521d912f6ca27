package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.common.ConcurrentModificationException;
import com.ibm.team.jfs.sdk.common.IllegalOperationException;
import com.ibm.team.jfs.sdk.common.IllegalResourceException;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;

public class Resource implements IResource {

	/**
	 * Bit flags kept in the flags field. F_NEED_FETCH marks a handle still lacking full state.
	 * Giving setItem an item with full state resets all of them.
	 */
	private static final long F_IS_SET_REVISION_ID = 1;
	private static final long F_IS_SYNC_MODE = 1 << 1;
	private static final long F_IGNORE_STATE = 1 << 2;
	private static final long F_NEED_FETCH = 1 << 3;

	/** Used to retain content input stream preset by the client code. */
	protected InputStream contentStream;

	/** Content length preset by the client code. */
	protected long contentLength = -1;

	/** Content type preset by the client code. */
	private String contentType;

	/** Character encoding preset by the client code. */
	private String characterEncoding;

	/** The persistent value of the content of the associated resource. */
	protected IContent itemContent;

	/**
	 * The persistent value of the resource, be either a local working copy or
	 * from a storage area
	 */
	protected com.ibm.team.jfs.resource.internal.Resource workingCopy;

	/** The item handle referencing the original item (for internal use only) */
	protected IResourceHandle originalItem;

	/** The persistent value of the last modification time. */
	private Date modified;

	/** The persistent value of the last modifier's id. */
	private IContributorHandle modifiedBy;

	/** The persistent value of the revision's id (or null if not set). */
	private UUID revisionId;

	/**
	 * The persistent value of the private state which the associated resource
	 * has succeeded.
	 */
	private IAuditableHandle predecessorState;

	/** The predecessor instance fetched from the repository. */
	private com.ibm.team.jfs.resource.internal.Resource cachedPredecessor;

	/** Preset resource context URI. */
	private String contextUri;

	private boolean hasBeenModified;

	protected StorageService storageService;

	/**
	 * A cached value for the storage area name extracted from the resource URI.
	 */
	private String storageAreaName;

	/**
	 * A cached value for the resource name extracted from the resource URI.
	 */
	private String name;

	/** Flags for internal use. */
	private long flags = 0;

	/**
	 * Create a new item wrapper for the item.
	 * 
	 * @param item
	 *            the given item
	 * @param isNew
	 *            true if the item is new, which marks it as modified
	 * @param storageService
	 *            the storage service that created this item wrapper
	 */
	public Resource(com.ibm.team.jfs.resource.internal.Resource item, boolean isNew, StorageService storageService) {
		setItem(item, isNew);
		this.storageService = storageService;
	}

	protected void checkImportMode() {
		if (!storageService.isImportModeEnabled())
			throw new IllegalOperationException(Messages.getClientString("Resource.NotInImportMode")); //$NON-NLS-1$
	}
	
	private void checkTimestampMigration() {
		if (!storageService.allowTimestampChangeInMigration(this))
			throw new IllegalOperationException(Messages.getServerString("Resource.NoTimestampChangeInMigration")); //$NON-NLS-1$
	}

	/**
	 * Check import mode or sync mode, some properties can be set when mode is
	 * changed by the flags
	 * 
	 * @return true if in sync mode
	 */
	protected boolean checkImportModeOrSyncMode() {
		// In import mode this returns false. Outside it, only a Jazz admin may proceed, and true
		// tells the setter to mark sync mode.
		if (!storageService.isImportModeEnabled()) {
			if (!storageService.isJazzAdmin())
				throw new IllegalOperationException(Messages.getClientString("Resource.NotInImportModeOrJazzAdmin")); //$NON-NLS-1$
			else
				return true;
		}
		return false;
	}

	/**
	 * Loads full state lazily from originalItem. The flag is cleared only after setItem succeeds,
	 * so a failed fetch is retried on the next call. The checked exception is rethrown unchecked.
	 */
	private void checkNeedFetch() {
		if ((flags & F_NEED_FETCH) == 0)
			return;

		try {
			com.ibm.team.jfs.resource.IResource item = storageService.resourceService.basicFetchState(originalItem);
			setItem(item);
			flags &= ~F_NEED_FETCH;
		} catch (TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	protected void checkNotImportMode() {
		if (storageService.isImportModeEnabled())
			throw new IllegalOperationException(Messages.getClientString("Resource.InImportMode")); //$NON-NLS-1$
	}

	/**
	 * Convert a date to a Timestamp
	 * 
	 * @param date
	 * @return the timestamp or null if the input date is null
	 */
	private Timestamp convertToTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	/**
	 * Equality and hash use the working copy's internal URI, including any '|' state suffix, and
	 * may trigger a fetch.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Resource))
			return false;
		Resource other = (Resource) obj;
		return getWorkingCopy().getUri().equals(other.getWorkingCopy().getUri());
	}

	public int hashCode() {
		return getWorkingCopy().getUri().hashCode();
	}

	public String getCharacterEncoding() {
		if (characterEncoding != null) {
			return characterEncoding;
		}
		if (itemContent != null)
			return itemContent.getCharacterEncoding();
		return null;
	}

	public String getChange() {
		return ResourceUtil.getChangeId(getWorkingCopy(), storageService.getResourceService().isFlattenedModel());
	}

	/**
	 * A stream preset by the client wins over stored content. Null means neither is present.
	 */
	public InputStream getContent() throws ConcurrentModificationException {
		if (contentStream != null)
			return contentStream;
		if (itemContent != null) {
			return storageService.retrieveContent(itemContent);
		}
		return null;
	}

	/**
	 * -1 means the length is unknown.
	 */
	public long getContentLength() {
		if (contentLength != -1)
			return contentLength;
		if (itemContent != null)
			return itemContent.getRawLength();
		return -1;
	}

	public String getContentType() {
		if (contentType != null) {
			return contentType;
		}
		if (itemContent != null) {
			return itemContent.getContentType();
		}
		return getDefaultContentType();
	}

	/**
	 * Computed once and then cached. setContextUri overrides the cached value.
	 */
	public String getContextUri() {
		if (contextUri == null)
			contextUri = storageService.getAbsoluteContextUri(this);
		return contextUri;
	}

	public Date getCreated() {
		return getWorkingCopy().getCreated();
	}

	public IContributorHandle getCreator() {
		return getWorkingCopy().getCreator();
	}

	protected String getDefaultContentType() {
		return ContentTypes.CT_APP_OCTET_STREAM;
	}
	
	

	/**
	 * Returns the working copy of the item, fetching the full state first if
	 * necessary.
	 * 
	 * @return the working copy
	 */
	public com.ibm.team.jfs.resource.internal.Resource getWorkingCopy() {
		checkNeedFetch();
		return workingCopy;
	}

	/**
	 * returns the original item (not a working copy) of the item
	 * 
	 * @return the original item instance, maybe null
	 */
	public com.ibm.team.jfs.resource.internal.Resource getOriginalItem() {
		checkNeedFetch();
		return (com.ibm.team.jfs.resource.internal.Resource) originalItem;
	}

	public Date getModified() {
		checkNeedFetch();
		// A value cached from the original item wins. setModified clears it so the working copy
		// value shows through.
		if (modified != null)
			return modified;
		return workingCopy.getModified();
	}

	public IContributorHandle getModifiedBy() {
		checkNeedFetch();
		if (modifiedBy != null)
			return modifiedBy;
		return workingCopy.getModifiedBy();
	}

	public String getName() {
		if (name == null)
			name = ResourceUtil.getNameFromURI(getUri());
		return name;
	}

	protected com.ibm.team.jfs.resource.internal.Resource getCachedPredecessor() {
		// Only a non-null predecessor is cached, so a missing one is looked up again on every
		// call.
		if (cachedPredecessor == null) {
			cachedPredecessor = (com.ibm.team.jfs.resource.internal.Resource) storageService.getItemPredecessor(getPredecessorState());
		}
		return cachedPredecessor;
	}

	public IResource getPredecessor() {
		com.ibm.team.jfs.resource.internal.Resource predecessor = getCachedPredecessor();
		if (predecessor == null)
			return null;
		// A fresh wrapper on each call, not marked as new or modified.
		return new Resource(predecessor, false, storageService);
	}

	private IAuditableHandle getPredecessorState() {
		checkNeedFetch();
		if (predecessorState != null)
			return predecessorState;
		return workingCopy.getPredecessorState();
	}

	/**
	 * Returns the version GUID
	 * 
	 * @return the string representation of the state GUID
	 */
	public String getRevisionId() {
		// Returns the special value accepted by setRevisionId without fetching state.
		if ((flags & F_IGNORE_STATE) != 0) {
			return "\"\"\"\"lastest\"\"\""; //$NON-NLS-1$
		}
		checkNeedFetch();
		if (revisionId != null)
			return revisionId.getUuidValue();
		UUID stateId;
		// A stored revision id takes precedence over the working copy's state id.
		if (ResourceUtil.hasStoredRevisionId(workingCopy)) {
			stateId = ResourceUtil.getStoredRevisionId(workingCopy);
		} else {
			stateId = workingCopy.getStateId();
		}
		return (stateId == null) ? null : stateId.getUuidValue();
	}

	public String getStorageAreaName() {
		if (storageAreaName == null)
			storageAreaName = ResourceUtil.getStorageAreaNameFromURI(getUri());
		return storageAreaName;
	}

	public String getUri() {
		// Example: "area/name|guid" becomes "area/name"; a URI without '|' is returned unchanged.
		String internalUri = getInternalUri();
		// now trim any trailing state GUID
		int versionStart = internalUri.indexOf('|');
		if (versionStart > -1)
			return internalUri.substring(0, versionStart);
		return internalUri;
	}

	public String getInternalUri() {
		return getWorkingCopy().getUri();
	}

	/**
	 * Returns true if the item has a content value.
	 * 
	 * @return true iff has a non-null content value.
	 */
	boolean hasContent() {
		return contentStream != null || itemContent != null;
	}

	public boolean hasBeenModified() {
		// New items always count as modified.
		return hasBeenModified || isNew();
	}

	/**
	 * Returns true iff the item has a private predecessor.
	 * 
	 * @return true, iff there is a predecessor
	 */
	public boolean hasPredecessor() {
		return getCachedPredecessor() != null;
	}

	public boolean isDeleted() {
		return getWorkingCopy().isArchived();
	}

	/**
	 * Tells whether the item should be updated to the latest state.
	 * 
	 * @return true if the item should be updated to the latest state
	 */
	public boolean isIgnoringState() {
		return (flags & F_IGNORE_STATE) != 0;
	}

	/**
	 * Returns true iff the item is new, i.e., if it has no predecessor.
	 * 
	 * @return true iff the item is new, i.e. if it has no predecessor
	 */
	public boolean isNew() {
		return getWorkingCopy().getWorkingCopyPredecessor() == null;
	}

	/**
	 * Has the revision id been explicitly set?
	 * 
	 * @return true if the revision id has been set
	 */
	public boolean isSetRevisionId() {
		return (flags & F_IS_SET_REVISION_ID) != 0;
	}

	/**
	 * Should synchronization behavior be used when setting properties?
	 * 
	 * @return true if synchronization behavior should be used
	 */
	public boolean isSyncMode() {
		return (flags & F_IS_SYNC_MODE) != 0;
	}

	public void setCharacterEncoding(final String characterEncoding) {
		setHasBeenModified();
		this.characterEncoding = characterEncoding;
	}

	public void setContent(final InputStream stream) {
		setHasBeenModified();
		setContentInternal(stream);
		if (!isNew()) {
			// content over an existing item:
			// retrieve previous values if any
			if (itemContent != null) {
				if (characterEncoding == null)
					characterEncoding = itemContent.getCharacterEncoding();
				if (contentType == null)
					contentType = itemContent.getContentType();
				itemContent = null;
			}

		}
	}

	void setContentInternal(final InputStream stream) {
		contentStream = stream;
	}

	public void setContentLength(final long length) {
		setHasBeenModified();
		contentLength = length;
	}

	public void setContentType(final String contentType) {
		setHasBeenModified();
		// Null is allowed and clears the preset type, so getContentType falls back to the stored
		// or default type.
		if (contentType != null && !ContentTypes.validateContentType(contentType + "")) { //$NON-NLS-1$
			throw new IllegalArgumentException(NLS.bind(Messages.getClientString("Resource.InvalidContentType"), contentType)); //$NON-NLS-1$
		}
		this.contentType = contentType;
	}

	public void setContextUri(final String contextUri) {
		if (contextUri == null)
			throw new IllegalArgumentException(Messages.getClientString("Resource.NullContextUri")); //$NON-NLS-1$
		setHasBeenModified();
		this.contextUri = contextUri;
		// The getter returns the URI as given, while the working copy stores its internal form.
		getWorkingCopy().setContextUri(storageService.getInternalContextUri(contextUri));
	}

	public void setChange(String changeID) {
		// Assigning a change and setting a revision id exclude each other, and setRevisionId
		// refuses when a change is set.
		if (!isSetRevisionId() && !isIgnoringState()) {
			setHasBeenModified();
			ResourceUtil.setChangeId(getWorkingCopy(), changeID);
		} else {
			throw new IllegalOperationException(Messages.getClientString("Resource.CannotBeInChangeAfterSetRevision")); //$NON-NLS-1$
		}
	}

	public void setCreated(Date date) {
		checkImportMode();
		checkTimestampMigration();
		setHasBeenModified();
		getWorkingCopy().setCreated(convertToTimestamp(date));
	}

	public void setCreator(final IContributorHandle creator) {
		boolean syncMode = checkImportModeOrSyncMode();
		setHasBeenModified();
		if (syncMode)
			flags |= F_IS_SYNC_MODE;
		getWorkingCopy().setCreator(creator);
	}

	void setHasBeenModified() {
		hasBeenModified = true;
	}

	/**
	 * Set the item instance, new items are marked as modified
	 * 
	 * @param item
	 *            the item instance which may be a working copy or an original
	 *            item
	 * @param isNew
	 *            true if the item is new
	 */
	void setItem(final IResourceHandle item, final boolean isNew) {
		// Starts the modified flag from isNew and drops any preset content stream in both
		// branches.
		hasBeenModified = isNew;
		if (!item.hasFullState()) {
			// clear the item value
			originalItem = item;
			modified = null;
			modifiedBy = null;
			revisionId = null;
			predecessorState = null;
			workingCopy = null;
			flags |= F_NEED_FETCH;
		} else {
			setItem(item);
			// reset flags
			flags = 0;
		}
		setContentInternal(null);
	}

	private void setItem(final IResourceHandle item) {
		com.ibm.team.jfs.resource.internal.Resource resourceItem = (com.ibm.team.jfs.resource.internal.Resource) item;
		// For a working copy, only workingCopy and itemContent are replaced, and the cached
		// original values stay as they were.
		if (resourceItem.isWorkingCopy()) {
			workingCopy = resourceItem;
		} else {
			originalItem = resourceItem;
			modified = resourceItem.getModified();
			modifiedBy = resourceItem.getModifiedBy();
			UUID storedRevisionId = ResourceUtil.getStoredRevisionId(resourceItem);
			revisionId = (storedRevisionId != null) ? storedRevisionId : resourceItem.getStateId();
			predecessorState = resourceItem.getPredecessorState();
			workingCopy = (com.ibm.team.jfs.resource.internal.Resource) resourceItem.getWorkingCopy();
		}
		itemContent = resourceItem.getContent();
	}

	/**
	 * The mode checks run before the fetch, so a rejected call loads nothing. The fetch guarantees
	 * that workingCopy is non-null.
	 */
	public void setModified(Date date) {
		checkImportMode();
		checkTimestampMigration();
		checkNeedFetch();
		setHasBeenModified();
		modified = null;
		workingCopy.setModified(convertToTimestamp(date));
	}

	public void setModifiedBy(final IContributorHandle contributor) {
		boolean syncMode = checkImportModeOrSyncMode();
		checkNeedFetch();
		setHasBeenModified();
		if (syncMode)
			flags |= F_IS_SYNC_MODE;
		// Clearing the cache makes getModifiedBy read the value just written.
		modifiedBy = null;
		workingCopy.setModifiedBy(contributor);
	}

	public void setRevisionId(String stateGuid) {
		if (getChange() != null)
			throw new IllegalOperationException(Messages.getClientString("Resource.CannotSetRevisionInChange")); //$NON-NLS-1$
		// The special value only sets F_IGNORE_STATE. It is rejected in import mode and needs no
		// fetch or admin check.
		if ("\"\"\"\"lastest\"\"\"".equals(stateGuid)) { //$NON-NLS-1$
			checkNotImportMode();
			setHasBeenModified();
			flags |= F_IGNORE_STATE;
			return;
		}
		boolean syncMode = checkImportModeOrSyncMode();
		checkNeedFetch();
		setHasBeenModified();
		if (syncMode)
			flags |= F_IS_SYNC_MODE;
		// F_IS_SET_REVISION_ID is set from here on, so later setChange calls are refused. A null
		// guid clears the state id.
		revisionId = null;
		flags |= F_IS_SET_REVISION_ID;
		if (stateGuid == null)
			workingCopy.setStateId(null);
		else
			workingCopy.setStateId(UUID.valueOf(stateGuid));
	}

	/**
	 * Validates the content of this resource item. Ensures that the content
	 * type is valid, that it has non-null content and that the character
	 * encoding is not null. Client code may call this to verify the content of
	 * the item saved to the server.
	 * 
	 * @throws IllegalResourceException
	 *             if the content type is invalid, or if either the content or
	 *             the encoding is null
	 */
	public void validateContent() throws IllegalResourceException {
		// Checks run in this order and the first failure is reported: type, then content, then
		// encoding.
		String type = getContentType();
		if (!ContentTypes.validateContentType(type + "")) { //$NON-NLS-1$
			throw new IllegalResourceException(NLS.bind(Messages.getClientString("Resource.InvalidContentType2"), type)); //$NON-NLS-1$
		} else if (!hasContent()) {
			throw new IllegalResourceException(Messages.getClientString("Resource.MissingContent")); //$NON-NLS-1$
		} else if (getCharacterEncoding() == null) {
			throw new IllegalResourceException(Messages.getClientString("Resource.MissingEncoding")); //$NON-NLS-1$
		}
	}

}
