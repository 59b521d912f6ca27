/*
 * Turns an SVN ignore property into the contents of a generated ignore file, so the change has no
 * archived content of its own. getContents takes the folder that holds the after path and collects
 * two pattern sets. The global set comes from the provider's default global patterns, and only for
 * folders at most one segment deep. The local set is the non-global defaults plus each non-blank
 * line of the stored property. The default ignore provider renders both sets into bytes, and
 * provider failures are logged and rethrown as IOException.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnorePattern;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.spi.FileProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IgnoreFileChange extends SVNImportChange {

    private final String ignorePattern;

    public IgnoreFileChange(int status, String revision, String beforePath, String afterPath,
            String ignorePattern) {
        // The archive file name is null because the content is generated here; the fixed
        // properties declare UTF-8 plain text with no line delimiter.
        super(status, revision, beforePath, afterPath, null, new FileProperties(LineDelimiter.LINE_DELIMITER_NONE, "text/plain", "UTF-8", false)); //$NON-NLS-1$ //$NON-NLS-2$
        this.ignorePattern = ignorePattern;
    }

    public String getIgnorePattern() {
        return ignorePattern;
    }

    public InputStream getContents(IImportData data) throws IOException {
        // Without a property value there is nothing to render, so callers get a null stream.
        if(ignorePattern == null)
            return null;
        try {
            // The ignore file lives in the folder being ignored, e.g. after path
            // "proj/src/.jazzignore" gives folder "proj/src".
            IPath path = new Path(getAfterPath()).removeLastSegments(1);
            Collection<String> global = getGlobalPatterns(path);
            Collection<String> local = getLocalPatterns(path);
            byte[] content = DefaultIgnoreProvider.getDefault().getIgnoreFileContents(path, global, local);
            return new ByteArrayInputStream(content);
        } catch (FileSystemClientException e) {
            StatusUtil.log(this, e);
            // Only the message of the provider exception is carried into the IOException.
            throw new IOException(e.getMessage());
        }
    }

    private Collection<String> getLocalPatterns(IPath path) throws FileSystemClientException {
        Collection<IgnorePattern> patterns = DefaultIgnoreProvider.getDefault().getDefaultIgnorePatterns(path);
        // A HashSet keeps a pattern that is both a default and in the property only once; the
        // original order is not kept.
        Collection<String> result = new HashSet<String>();
        for (IgnorePattern ignorePattern : patterns) {
            if(!ignorePattern.isGlobal())
                result.add(ignorePattern.getPattern());
        }
        // Splitting on both CR and LF treats "\r\n" as one break and skips empty runs, and the
        // trim check drops blank lines, e.g. "*.class\r\n  \r\nbin " gives "*.class" and "bin".
        StringTokenizer st = new StringTokenizer(ignorePattern, "\r\n"); //$NON-NLS-1$
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if(s.trim().length() > 0)
                result.add(s.trim());
        }
        return result;
    }

    private Collection<String> getGlobalPatterns(IPath path) throws FileSystemClientException {
        // Example: "proj" has one segment and gets the global set, while "proj/src" has two and
        // gets null.
        if(path.segmentCount() > 1)
            return null;
        Collection<IgnorePattern> patterns = DefaultIgnoreProvider.getDefault().getDefaultIgnorePatterns(path);
        Collection<String> result = new HashSet<String>();
        for (IgnorePattern ignorePattern : patterns) {
            if(ignorePattern.isGlobal())
                result.add(ignorePattern.getPattern());
        }
        return result;
    }

}
