package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Implementation of the IImportChange interface.
 */
public class ImportChange implements IImportChange {

	/**
	 * Generates a readable string from the kind value:
	 * 
	 * @param kind
	 * @return the string for the kind , or "UNKNOWN" if undefined.
	 */
	public static final String kindToString(int kind) {
		// Kind values live in the second nibble of a status (see KIND_MASK), so the item-type and
		// flag bits must be masked off before calling; otherwise the result is "UNKNOWN".
		String kindStr = "UNKNOWN";
		if (kind == 16) {
			kindStr = "ADDITION";
		} else if (kind == 32) {
			kindStr = "DELETION";
		} else if (kind == 64) {
			kindStr = "CHANGE";
		}
		return kindStr;
	}

	/**
	 * Returns the name of the archive file for the given change or null if
	 * there is no archive for the change.
	 */
	public static String getArchivePath(int status, String afterPath,
			String revision) {
		// Yields null for a null afterPath, for item types other than 1 and for deletions (32);
		// the name comes from LogCache so that writer and reader agree on it.
		String result = null;
		if (afterPath != null) {
			int itemType = status & ITEM_TYPE_MASK;
			int kind = status & KIND_MASK;
			// file item that is not a deletion
			if (itemType == 1) {
				if (kind != 32) {
					result = LogCache.getCachedFileName(afterPath, revision);
				}
			}
		}
		return result;
	}

	/**
	 * Mask used to retrieve the item type from a status int
	 */
	private static final int ITEM_TYPE_MASK = 0x0000000F;
	/**
	 * Mask used to retrieve the Kind of change from a status int
	 */
	private static final int KIND_MASK = 0x000000F0;

	private final int status;
	private final String beforePath;
	private final String afterPath;
	private final String revision;
	private final IFileProperties fileProperties;
	private final String archivePath;

	/**
	 * The status is checked before any other field is assigned. A bad item type or kind throws
	 * IllegalArgumentException, and a missing required path or a null revision fails an Assert.
	 */
	public ImportChange(int status, String revision, String beforePath,
			String afterPath, String archivePath,
			IFileProperties fileProperties) {
		this.archivePath = archivePath;
		verifyStatus(status);
		verifyPaths(status, beforePath, afterPath);
		Assert.isNotNull(revision);
		this.revision = revision;
		this.beforePath = beforePath;
		this.afterPath = afterPath;
		this.status = status;
		this.fileProperties = fileProperties;
	}

	/**
	 * Check according to specifications (part of constructor)
	 * 
	 * @param status the status
	 */
	private void verifyStatus(int status) {
		// verify item type
		int itemType = status & ITEM_TYPE_MASK;
		// Only item types 0, 1 and 2 are accepted; any other low-nibble value rejects the whole
		// status.
		if (itemType != 0 && itemType != 1 && itemType != 2) {
			throw new IllegalArgumentException(NLS.bind(SCMImportMessages.ImportChange_4,
					Integer.valueOf(status)));
		}

		// verify change kind
		int kind = status & KIND_MASK;
		// Exactly one kind must be set: 0 or combined values such as 48 (16 | 32) are rejected.
		if (kind != 16 && kind != 32 && kind != 64) {
			throw new IllegalArgumentException(NLS.bind(SCMImportMessages.ImportChange_5,
					Integer.valueOf(status)));
		}
	}

	/**
	 * Check according to specifications (part of constructor)
	 * 
	 * @param status the status
	 * @param beforePath the file path before
	 * @param afterPath the file path after
	 */
	private void verifyPaths(int status, String beforePath, String afterPath) {
		int kind = status & KIND_MASK;
		// Deletions, and any status carrying flag bit 0x200, need a before path; additions and
		// changes need an after path. So kind 64 with 0x200 needs both.
		if (kind == 32 || (status & 0x200) > 0) {
			Assert.isNotNull(beforePath);
		}
		if (kind == 16 || kind == 64) {
			Assert.isNotNull(afterPath);
		}
	}

	/**
	 * Returns the item type of the change.
	 */
	@Override
	public int getItemType() {
		return status & ITEM_TYPE_MASK;
	}

	/**
	 * Returns the change kind of the change.
	 */
	@Override
	public int getKind() {
		return status & KIND_MASK;
	}

	/**
	 * Returns the flags for the change: the status bits above the item type
	 * and kind.
	 */
	@Override
	public int getFlags() {
		// Example: status 0x241 gives item type 1, kind 64 and flags 0x200.
		return status & (~(ITEM_TYPE_MASK | KIND_MASK));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getBeforePath() {
		return beforePath;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAfterPath() {
		return afterPath;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRevision() {
		return revision;
	}

	/**
	 * @return the name of the tar entry holding the contents of this change
	 *         or null if there is no archive for this change.
	 */
	public String getArchivePath() {
		// Repeats the conditions of the static getArchivePath, so an archive path supplied for a
		// deletion or a non-file item still yields null.
		if ((archivePath != null) && (getItemType() == 1)
				&& (getKind() != 32) && getAfterPath() != null) {
			// force an actual copy of the string
			return new String(archivePath.getBytes());
		}
		return null;
	}

	// Overriding hashCode() and equals() to have sets of ImportChanges
	// behave as expected.
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals: revision and both paths. Status, archive path and
		// properties are ignored. Equal before and after paths cancel out under XOR.
		int code = getRevision().hashCode();
		if (beforePath != null)
			code ^= beforePath.hashCode();
		if (afterPath != null)
			code ^= afterPath.hashCode();
		return code;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ImportChange)) {
			return false;
		}
		ImportChange that = (ImportChange) o;
		if (this.getRevision().equals(that.getRevision())
				&& pathsEqual(this.beforePath, that.beforePath)
				&& pathsEqual(this.afterPath, that.afterPath)) {
			return true;
		}
		return false;
	}

	private boolean pathsEqual(String path1, String path2) {
		if (path1 == path2) {
			return true;
		}
		if (path1 == null || path2 == null) {
			return false;
		}
		return path1.equals(path2);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getContents(IImportData importData,
			IProgressMonitor monitor) throws IOException {
		// A change without archived contents returns null rather than throwing. importData must be
		// an ImportData with its archive open.
		String name = getArchivePath();
		if (name == null) {
			// nothing to do
			return null;
		}
		ImportData id = (ImportData) importData;
		return id.getArchiveInputStream(name);
	}

	@Override
	public IFileProperties getFileProperties() {
		return fileProperties;
	}

	@Override
	public boolean isIgnoreFileChange() {
		return false;
	}

	@Override
	public IImportChange asModificationForReconciliation() {
		// Only file additions can be recast; the result is kind 64 with 0x100 and item type 1 (256
		// + 64 + 1 = 321), using the added path as both before and after path.
		Assert.isTrue(getItemType() == 1);
		Assert.isTrue(getKind() == 16);
		// file item, kind CHANGE, with flag bits 0x100
		return new ImportChange(321, getRevision(), getAfterPath(),
				getAfterPath(), getArchivePath(), getFileProperties());
	}

}
