package com.ibm.team.filesystem.common.changemodel;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One state of a versionable as a change sees it: where it stands (its folder and name), when it was
 * modified, its contents and content attributes, its properties, the repository state it stands for
 * and, for a symbolic link, the link's target. A deleted state stands for an item that does not exist
 * on that side of a change.
 */
public final class FileState {

	/**
	 * The state id of a state that stands for no repository state (such as a local file).
	 */
	public static final StateId<IVersionable> NO_STATE = new StateId<IVersionable>(ItemId.<IVersionable>getNullItem(ItemId.getNullItemType()),
			ItemId.getNullItemUUID());

	private static final IInputStreamProvider NO_CONTENTS = new IInputStreamProvider() {
		public InputStream getInputStream(IProgressMonitor monitor) {
			return new ByteArrayInputStream(new byte[0]);
		}
	};

	private final VersionablePathSegment path;
	private final Date timestamp;
	private final IInputStreamProvider contents;
	private final boolean executable;
	private final String contentType;
	private final FileLineDelimiter lineDelimiter;
	private final boolean text;
	private final String characterEncoding;
	private final boolean deleted;
	private final Map<String, String> properties;
	private final StateId<IVersionable> stateId;
	private final String target;
	private final boolean directoryLink;

	private FileState(VersionablePathSegment path, Date timestamp, IInputStreamProvider contents, boolean executable,
			String contentType, FileLineDelimiter lineDelimiter, boolean text, String characterEncoding, boolean deleted,
			Map<String, String> properties, StateId<? extends IVersionable> stateId, String target, boolean directoryLink) {
		this.path = path == null ? VersionablePathSegment.emptyPath() : path;
		this.timestamp = timestamp;
		this.contents = contents == null ? NO_CONTENTS : contents;
		this.executable = executable;
		this.contentType = contentType;
		this.lineDelimiter = lineDelimiter == null ? FileLineDelimiter.LINE_DELIMITER_NONE : lineDelimiter;
		this.text = text;
		this.characterEncoding = characterEncoding;
		this.deleted = deleted;
		this.properties = properties == null ? Collections.<String, String>emptyMap()
				: Collections.unmodifiableMap(new HashMap<String, String>(properties));
		this.stateId = stateId == null ? NO_STATE : StateId.<IVersionable>upcast(stateId);
		this.target = target;
		this.directoryLink = directoryLink;
	}

	/**
	 * The state of a file.
	 */
	public static FileState create(VersionablePathSegment path, Date timestamp, IInputStreamProvider contents, boolean executable,
			String contentType, FileLineDelimiter lineDelimiter, boolean isText, String characterEncoding, boolean deleted,
			StateId<? extends IVersionable> stateId) {
		return new FileState(path, timestamp, contents, executable, contentType, lineDelimiter, isText, characterEncoding, deleted,
				null, stateId, null, false);
	}

	/**
	 * The state of a file that carries properties.
	 */
	public static FileState create(VersionablePathSegment path, Date timestamp, IInputStreamProvider contents, boolean executable,
			String contentType, FileLineDelimiter lineDelimiter, boolean isText, String characterEncoding, boolean deleted,
			Map<String, String> properties, StateId<? extends IVersionable> stateId) {
		return new FileState(path, timestamp, contents, executable, contentType, lineDelimiter, isText, characterEncoding, deleted,
				properties, stateId, null, false);
	}

	/**
	 * The state of a symbolic link: its contents and the target it points to.
	 */
	public static FileState create(VersionablePathSegment path, Date timestamp, IInputStreamProvider contents, boolean deleted,
			StateId<? extends IVersionable> stateId, String target) {
		return new FileState(path, timestamp, contents, false, null, null, false, null, deleted, null, stateId, target, false);
	}

	/**
	 * The state of a symbolic link that carries properties.
	 */
	public static FileState create(VersionablePathSegment path, Date timestamp, IInputStreamProvider contents, boolean deleted,
			Map<String, String> properties, StateId<? extends IVersionable> stateId, String target, boolean directoryLink) {
		return new FileState(path, timestamp, contents, false, null, null, false, null, deleted, properties, stateId, target,
				directoryLink);
	}

	/**
	 * The state of a symbolic link with no contents of its own.
	 */
	public static FileState create(VersionablePathSegment path, Date timestamp, boolean deleted, Map<String, String> properties,
			StateId<? extends IVersionable> stateId, String target, boolean directoryLink) {
		return new FileState(path, timestamp, null, false, null, null, false, null, deleted, properties, stateId, target,
				directoryLink);
	}

	/**
	 * The state of a folder (or another versionable without contents).
	 */
	public static FileState create(VersionablePathSegment path, Date timestamp, boolean deleted, StateId<? extends IVersionable> stateId) {
		return new FileState(path, timestamp, null, false, null, null, false, null, deleted, null, stateId, null, false);
	}

	/**
	 * The state of a folder (or another versionable without contents) that carries properties.
	 */
	public static FileState create(VersionablePathSegment path, Date timestamp, boolean deleted, Map<String, String> properties,
			StateId<? extends IVersionable> stateId) {
		return new FileState(path, timestamp, null, false, null, null, false, null, deleted, properties, stateId, null, false);
	}

	/**
	 * The state of a folder.
	 */
	public static FileState createFolderState(VersionablePathSegment path, Date timestamp, boolean deleted, StateId<? extends IVersionable> stateId) {
		return create(path, timestamp, deleted, stateId);
	}

	/**
	 * The deleted state of an item whose type is not known, with no path.
	 */
	public static FileState getDeletedState() {
		return getDeletedState(ItemId.getNullItemType(), null);
	}

	/**
	 * The deleted state of an item of the given type, at the given path (none if null).
	 */
	public static FileState getDeletedState(IItemType itemType, VersionablePathSegment path) {
		return new FileState(path, null, null, false, null, null, false, null, true, null,
				StateId.<IVersionable>getDeletedState(ItemId.<IVersionable>getNullItem(itemType)), null, false);
	}

	/**
	 * Whether contents of the given MIME type are text.
	 */
	public static boolean isTextType(String mimeType) {
		return mimeType != null && mimeType.startsWith("text"); //$NON-NLS-1$
	}

	/**
	 * This state at another path.
	 */
	public FileState withPath(VersionablePathSegment newPath) {
		return new FileState(newPath, timestamp, contents, executable, contentType, lineDelimiter, text, characterEncoding, deleted,
				properties, stateId, target, directoryLink);
	}

	public VersionablePathSegment getPath() {
		return path;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public IInputStreamProvider getContents() {
		return contents;
	}

	public boolean isExectuable() {
		return executable;
	}

	public String getContentType() {
		return contentType;
	}

	public FileLineDelimiter getLineDelimiter() {
		return lineDelimiter;
	}

	public boolean isTextType() {
		return text;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public StateId<IVersionable> getStateId() {
		return stateId;
	}

	public String getTarget() {
		return target;
	}

	public boolean isDirectoryLink() {
		return directoryLink;
	}
}
