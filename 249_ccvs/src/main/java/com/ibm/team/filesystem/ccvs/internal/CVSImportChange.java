package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnorePattern;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.spi.FileProperties;
import com.ibm.team.scm.client.importz.spi.ImportChange;
import com.ibm.team.scm.client.importz.spi.LogCache;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * CVS specific version of ImportChange.
 * <br/><br/>
 * This class considers .cvsignore files as equivalent to .jazzignore files so
 * that the cvs isIgnored setting can be handled as an ignore pattern in the
 * source control system.
 */
public class CVSImportChange extends ImportChange {

    private static final String CVSIGNORE_FILENAME = ".cvsignore"; //$NON-NLS-1$

    /**
     * The archive path is computed from afterPath, so it uses the ".jazzignore" name for ignore
     * files. getArchivePath below maps it back to ".cvsignore".
     */
    public static CVSImportChange createChange(String path, String revision, boolean deleted, boolean added, String contentType) {
        int status = getStatusFrom(deleted, added);
        String beforePath = getBeforePath(added, path);
        String afterPath = getAfterPath(deleted, path);
        String archivePath = getArchivePath(status, afterPath, revision);
        // Content is described as us-ascii with no line delimiter and as not binary.
        IFileProperties fileProperties = new FileProperties(FileLineDelimiter.LINE_DELIMITER_NONE, contentType, "us-ascii", false); //$NON-NLS-1$
        return new CVSImportChange(status, revision, beforePath, afterPath, archivePath, fileProperties);
    }

    /**
     * Constructor
     * 
     * @param status
     *            combination of the change kind and item type.</p>
     * @param revision
     *            revision as recorded in the CVS history.</p>
     * @param beforePath
     *            path of the affected item before the change, or
     *            <code>null</code> for changes without before state.</p>
     * @param afterPath
     *            path of the affected item after the change, or
     *            <code>null</code> for changes without after state.</p>
     * @param archivePath
     *            path of the file content in the cached files directory or
     *            <code>null</code> for changes without file content.</p>
     * @param fileProperties
     *            line delimiters, content type, charset name, and boolean
     *            binary flag.
     */
    private CVSImportChange(int status, String revision, String beforePath, String afterPath, String archivePath, IFileProperties fileProperties) {
        super(status, revision, beforePath, afterPath, archivePath, fileProperties);
    }

    /**
     * Helper method to get the correct afterPath member for the change state.
     * Also some special handling is performed for .cvsignore files. It will be
     * recorded as .jazzignore files in SCM.
     */
    private static String getAfterPath(boolean deleted, String path) {
        // Null for deletions. A ".cvsignore" name is replaced by ".jazzignore" in the same folder.
        String afterPath = null;
        if (!deleted) {
            if (PathUtils.getBaseName(path).equals(CVSIGNORE_FILENAME)) {
                afterPath = PathUtils.appendPath(PathUtils.getParentFolderPath(path), ".jazzignore"); //$NON-NLS-1$
            } else {
                afterPath = path;
            }
        }
        return afterPath;
    }

    /**
     * Helper method to get the correct beforePath member for the change state.
     * Also some special handling is performed for .cvsignore files. It will be
     * recorded as .jazzignore files in SCM.
     */
    private static String getBeforePath(boolean added, String path) {
        // Null for additions, with the same ".cvsignore" renaming as getAfterPath.
        String beforePath = null;
        if (!added) {
            if (PathUtils.getBaseName(path).equals(CVSIGNORE_FILENAME)) {
                beforePath = PathUtils.appendPath(PathUtils.getParentFolderPath(path), ".jazzignore"); //$NON-NLS-1$
            } else {
                beforePath = path;
            }
        }
        return beforePath;
    }

    /**
     * Helper method to get the status value of the import change.
     */
    private static int getStatusFrom(boolean deleted, boolean added) {
        // item type file
        int itemState = 1;
        // modification kind
        int kindState = 0x140;
        if (deleted) {
            kindState = 0x20;
        } else if (added) {
            kindState = 0x10;
        }
        // The file bit is combined with the kind, e.g. a deletion gives 0x20 | 1 = 0x21.
        return itemState | kindState;
    }

    private void checkArgs(String path, String revision) {
        if (path == null || revision == null)
            throw new IllegalArgumentException();
    }

    public String getPath() {
        // Deletions have no after path, so the before path is used.
        if (isDeletion()) {
            return getBeforePath();
        } else {
            return getAfterPath();
        }
    }

    public boolean isDeletion() {
        // 32 is the 0x20 deletion kind set by getStatusFrom.
        if (getKind() == 32) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAddition() {
        // 16 is the 0x10 addition kind set by getStatusFrom.
        if (getKind() == 16) {
            return true;
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    public InputStream getContents(IImportData importData, IProgressMonitor monitor) throws IOException {
        // Ignore-file content is rebuilt in the target format from the cached CVS content, not
        // passed through as it is.
        if (getAfterPath() != null && isIgnoreFileChange()) {
            final Collection/*<String>*/ ignorePatterns = getIgnorePatterns(importData);
            return getIgnoreFileContents(ignorePatterns);
        } else {
            return super.getContents(importData, monitor);
        }
    }

    private Collection/*<String>*/ getIgnorePatterns(IImportData importData) throws IOException {
        final InputStream in = super.getContents(importData, null);
        try {
            return getIgnorePatterns(in);
        } finally {
            // An error on close is swallowed so that it cannot hide the result or an earlier
            // exception.
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
    
    private Collection/*<String>*/ getIgnorePatterns(InputStream in) throws IOException {
        // Decodes with the platform default charset. Patterns are split on whitespace, so several
        // patterns on one line are read separately.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        List/*<String>*/ result = new ArrayList();
        while ((line = reader.readLine()) != null) {
            StringTokenizer tokenizer = new StringTokenizer(line);
            while (tokenizer.hasMoreTokens()) {
                String pattern = tokenizer.nextToken();
                if (pattern.length() > 0)
                    result.add(pattern);
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    public String getArchivePath() {
        // Only files that are not deleted have archived content.
        if ((getItemType() != 1) || (getKind() == 32)) {
            return null;
        } else if (getAfterPath() != null) {
            if (isIgnoreFileChange()) {
                // If this is an ignore file, we have to generate a synthetic
                // local ignore file location in order to derive the archive
                // path.
                String ignoreFilePath = PathUtils.appendPath(PathUtils.getParentFolderPath(getAfterPath()), CVSIGNORE_FILENAME);
                return LogCache.getCachedFileName(ignoreFilePath, getRevision());
            } else {
                return super.getArchivePath();
            }
        } else {
            return null;
        }
    }
    
    public boolean isIgnoreFileChange() {
        // Deletions have a null after path, so the before path is checked instead.
        if (getAfterPath() != null) {
            return PathUtils.getBaseName(getAfterPath()).equals(".jazzignore"); //$NON-NLS-1$
        } else {
            return PathUtils.getBaseName(getBeforePath()).equals(".jazzignore"); //$NON-NLS-1$
        }
    }

    private InputStream getIgnoreFileContents(Collection/*<String>*/ ignorePatterns) throws IOException {
        try {
            // The ignore file applies to its parent folder, so the last segment is dropped.
            final IRelativeLocation path = new RelativeLocation(new Path(getAfterPath()).removeLastSegments(1).segments());
            final Collection/*<String>*/ globalPatterns = getGlobalPatterns(path);
            final Collection/*<String>*/ localPatterns = getLocalPatterns(path, ignorePatterns);
            final byte[] bytes = DefaultIgnoreProvider.getDefault(null).getIgnoreFileContents(path, globalPatterns, localPatterns);
            return new ByteArrayInputStream(bytes);
        } catch (FileSystemException e) {
            StatusUtil.log(this, e);
            // Only the message is kept on the IOException. The full exception is logged just
            // before.
            throw new IOException(e.getMessage());
        }
    }

    private Collection/*<String>*/ getLocalPatterns(IRelativeLocation path, Collection/*<String>*/ ignorePatterns) throws FileSystemException {
        Collection/*<IgnorePattern>*/ patterns = DefaultIgnoreProvider.getDefault(null).getDefaultIgnorePatterns(path);
        // A HashSet removes duplicates between the default and the CVS patterns, and their order
        // is not kept.
        Collection/*<String>*/ result = new HashSet();
        for (Iterator iter = patterns.iterator(); iter.hasNext();) {
            IgnorePattern ignorePattern = (IgnorePattern) iter.next();
            if (!ignorePattern.isGlobal()) {
                result.add(ignorePattern.getPattern());
            }
        }
        result.addAll(ignorePatterns);
        return result;
    }

    private Collection/*<String>*/ getGlobalPatterns(IRelativeLocation path) throws FileSystemException {
        // Global patterns are only written for folders of at most one segment. Deeper folders get
        // null.
        if (path.segmentCount() > 1) {
            return null;
        } else {
            Collection/*<IgnorePattern>*/ patterns = DefaultIgnoreProvider.getDefault(null).getDefaultIgnorePatterns(path);
            Collection/*<String>*/ result = new HashSet();
            for (Iterator iter = patterns.iterator(); iter.hasNext();) {
                IgnorePattern ignorePattern = (IgnorePattern) iter.next();
                if (ignorePattern.isGlobal()) {
                    result.add(ignorePattern.getPattern());
                }
            }
            return result;
        }
    }
}
