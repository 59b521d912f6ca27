package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnorePattern;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The IgnoreFileChange specifies an import change involving the ignore
 * file. The change is only considered as ignore content.
 */
public class IgnoreFileChange extends ImportChange {

	// Custom ignore patterns, or null if the content comes from the archive path.
	private final String ignorePattern;

	/**
	 * Create an IgnoreFileChange from the specified parameters.
	 *
	 * @param status as defined by ChangeKind with ChangeFlags
	 * @param revision identifying the revision of the change (can be null)
	 * @param beforePath the path before the change (can be null if add)
	 * @param afterPath the path after the change (can be null if delete)
	 * @param ignorePattern the string pattern if custom ignore patterns are used,
	 * 	null if the content should be built up later during import.
	 * @param archivePath the archive path if known (can be null)
	 *
	 */
	public IgnoreFileChange(int status, String revision, String beforePath, String afterPath, String ignorePattern, String archivePath) {
		// Always UTF-8 text/plain, not executable, with delimiter NONE, so ChangeSetFileWriter
		// writes only a Character-encoding property line for it.
		super(status, revision, beforePath, afterPath, archivePath, new FileProperties(FileLineDelimiter.LINE_DELIMITER_NONE, "text/plain", "UTF-8", //$NON-NLS-1$ //$NON-NLS-2$
				false));
		this.ignorePattern = ignorePattern;
	}

	/**
	 * @return Returns the ignore pattern if specified and null otherwise.
	 */
	public String getIgnorePattern() {
		return ignorePattern;
	}

	public InputStream getContents(IImportData data, IProgressMonitor monitor) throws IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Inline patterns win over the archive path; with neither, null is returned.
		if (ignorePattern != null) return getJazzIgnoreFileContents(ignorePattern, progress);
		String archivePath = getArchivePath();
		if (archivePath != null) {
			// data must be an ImportData here, or the cast fails.
			InputStream ignorePatternInputStream = ((ImportData) data).getArchiveInputStream(archivePath);
			try {
				String customIgnorePatterns = toString(ignorePatternInputStream);
				return getJazzIgnoreFileContents(customIgnorePatterns, progress);
			} finally {
				// A failure while closing is ignored so it cannot replace the result or an
				// exception already thrown.
				try {
					ignorePatternInputStream.close();
				} catch (IOException e) {
				}
			}
		} else {
			return null;
		}
	 }

	 /**
	  * Reads the whole stream into memory using the properties' encoding (UTF-8 from the
	  * constructor), or the platform default if none is set.
	  */
	 private String toString(InputStream stream) throws IOException {
		 StringBuffer result = new StringBuffer();
		 char[] buffer = new char[1024];
		 String encoding = null;
		 IFileProperties props = getFileProperties();
		 if (props != null) encoding = props.getEncoding();
		 InputStreamReader reader;
		 if (encoding == null) reader = new InputStreamReader(stream);
		 else reader = new InputStreamReader(stream, encoding);
		 int len;
		 while ((len = reader.read(buffer)) != -1) result.append(buffer, 0 , len);
		 return result.toString();
	 }

	 private InputStream getJazzIgnoreFileContents(String customIgnorePatterns, SubMonitor monitor) throws IOException {
		 try {
			 // Three equal steps: global patterns, local patterns, then building the file
			 // contents.
			 monitor.setWorkRemaining(3);
			 // Patterns are computed for the folder holding the ignore file, so an after path
			 // a/b/x gives location a/b. The after path must not be null.
			 IRelativeLocation path = new RelativeLocation(new Path(getAfterPath()).removeLastSegments(1).segments());
			 Collection<String> globalPatterns = getGlobalPatterns(path, monitor.newChild(1));
			 Collection<String> localPatterns = getLocalPatterns(path, customIgnorePatterns, monitor.newChild(1));
			 byte[] bytes = DefaultIgnoreProvider.getDefault(monitor.newChild(1)).getIgnoreFileContents(path, globalPatterns, localPatterns);
			 return new ByteArrayInputStream(bytes);
		 } catch (FileSystemException e) {
			 StatusUtil.log(this, e);
			 // Logged, then rethrown as an IOException carrying only the message, to fit this
			 // method's signature.
			 throw new IOException(e.getMessage());
		 }
	 }

	 private Collection<String> getLocalPatterns(IRelativeLocation path, String customIgnorePatterns, IProgressMonitor monitor) throws FileSystemException {
		 // Keep the non-global default patterns and add the trimmed, non-empty custom patterns.
		 Collection<IgnorePattern> patterns = DefaultIgnoreProvider.getDefault(monitor).getDefaultIgnorePatterns(path);
		 Collection<String> result = new HashSet<String>();
		 for (IgnorePattern ignorePattern : patterns) {
			 if (!ignorePattern.isGlobal()) {
				 result.add(ignorePattern.getPattern());
			 }
		 }
		 // Same splitting as the writer's Ignore-pattern line: CR, LF and tab separate patterns
		 // and blank ones are dropped; the set removes duplicates.
		 StringTokenizer tokenizer = new StringTokenizer(customIgnorePatterns, "\r\n\t"); //$NON-NLS-1$
		 while (tokenizer.hasMoreTokens()) {
			 String s = tokenizer.nextToken();
			 if (s.trim().length() > 0) {
				 result.add(s.trim());
			 }
		 }
		 return result;
	 }

	 private Collection<String> getGlobalPatterns(IRelativeLocation path, IProgressMonitor monitor) throws FileSystemException {
		 // Global patterns are supplied only for a location of at most one segment; deeper
		 // locations pass null.
		 if (path.segmentCount() > 1) return null;
		 Collection<IgnorePattern> patterns = DefaultIgnoreProvider.getDefault(monitor).getDefaultIgnorePatterns(path);
		 Collection<String> result = new HashSet<String>();
		 for (IgnorePattern ignorePattern : patterns) {
			 if (ignorePattern.isGlobal()) {
				 result.add(ignorePattern.getPattern());
			 }
		 }
		 return result;
	 }

	public boolean isIgnoreFileChange() {
		return true;
	}

	/**
	 * Only valid for item type 1 and kind 16, which ChangeSetFileWriter writes as "file,add". The
	 * result uses the after path as both before and after path and keeps the pattern and archive
	 * path.
	 */
	public IImportChange asModificationForReconciliation() {
		Assert.isTrue(getItemType() == 1);
		Assert.isTrue(getKind() == 16);
		return new IgnoreFileChange(321, getRevision(), getAfterPath(), getAfterPath(), getIgnorePattern(), getArchivePath());
	}

}
