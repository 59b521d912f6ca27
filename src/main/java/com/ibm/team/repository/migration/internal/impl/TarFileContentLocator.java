package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarFile;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.service.internal.AbstractContentLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Locates content in a collection of tar files named after the specified tar file.
 * 
 * If the given path is not a readable tar file, all the tar files found in its directory whose
 * names start with the given file name are used. Those added after creating this object are not found.
 *
 */
public class TarFileContentLocator extends AbstractContentLocator {

	protected static final String CONTENTS_DIR_PATH = "core/Content"; //$NON-NLS-1$
	
    /**
     * The content file extension bin.
     */
    protected static final String CONTENT_FILE_EXTENSION = "bin"; //$NON-NLS-1$
	
	private String baseFilePath;

	List<TarFile> tarFiles = new ArrayList<TarFile>(20);
	List<File> files = new ArrayList<File>(20);
	
	/**
	 * Loads the tar files for the given path
	 * @param filePath
	 */
	public TarFileContentLocator(String filePath) {
		initialize(filePath);		
	}

	/**
	 * If the given path is itself a readable tar file, only that file is used. Otherwise every
	 * file in the same directory whose name starts with the given file name and opens as a tar
	 * file is used.
	 */
	private void initialize(String filePath) {
		baseFilePath = filePath;
		
		tarFiles.clear();
		
		File baseFile = new File(baseFilePath);
		
		// Made absolute so that getParent() below is not null for a bare name such as "repo.tar".
		baseFile = baseFile.getAbsoluteFile();
		
		String baseFileName = baseFile.getName();
		if (baseFile.exists() && baseFile.isFile()) {
			// Match baseFilePath
			String baseFilePathName = baseFile.getPath();
			try {
				TarFile tarFile = getTarFile(baseFilePathName);
				if (tarFile != null) {
					files.add(baseFile);
					tarFiles.add(tarFile);
					// The exact file opened as a tar, so the directory is not scanned.
					return;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// not found yet
		String basePath = baseFile.getParent();
		File dir = new File(basePath);
		File[] dirFiles = dir.listFiles();
		if (dirFiles != null) {
			// Any throwable stops the scan, but the tar files added before it are kept.
			try {
				for (File file : dirFiles) {
					String fileName = file.getName();
					String dirFilePath = file.getPath();
					// With base name "repo.tar", this matches files such as "repo.tar.1" and
					// "repo.tar.2". Their order follows the directory listing.
					if (fileName.startsWith(baseFileName)) {
						TarFile tarFile = getTarFile(dirFilePath);
						if (tarFile != null) {
							files.add(file);
							tarFiles.add(tarFile);
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Get a TarFile using the file path
	 * 
	 * @param tarFilePath
	 * @return the tar file, or <code>null</code> if it could not be read
	 */
	private TarFile getTarFile(String tarFilePath) {
		// Returns null if opening fails with an IOException, after the error event is fired. The
		// end event is fired on every path.
		TarFile tarFile = null;
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginReadTarEvent(tarFilePath);
			// Skip all entries which do not have the correct path
			TarFile.EntryFilter filter = new TarFile.EntryFilter() {
				@Override
				public boolean skipEntry(TarEntry entry) {
					String name = entry.getName();
					// Only entries under core/Content are kept, so entries with other paths can
					// never be looked up.
					if (name.startsWith(CONTENTS_DIR_PATH)) {
						return false;
					}
					return true;
				}
			};
			tarFile = new TarFile(tarFilePath, filter);
		} catch (IOException e) {
			MigrationEventDispatcher.INSTANCE.fireReadTarErrorEvent(tarFilePath, e);
		} finally {
			MigrationEventDispatcher.INSTANCE.fireEndReadTarEvent(tarFilePath);
		}
		return tarFile;
	}
	

	/**
	 * Get the InputStream for the contentId if found in one of the tar files
	 */
	@Override
	public InputStream getInputStream(String contentId) throws IOException {
		String tarContentEntry = constructTarEntryName(contentId);

		// The first tar file in list order that holds the entry wins.
		TarFile tarFile = getContentTarFile(contentId);
		if (tarFile != null) {
			InputStream inputStream = tarFile.getInputStream(tarContentEntry);
			if (inputStream != null) {
				// Content entries are stored gzip-compressed and are unzipped here with an
				// 8192-byte buffer.
				return new GZIPInputStream(inputStream, 8192);
			}
		}
		return null;
	}

	/**
	 * For example, content id "abc" gives "core/Content/abc.bin".
	 */
	private static String constructTarEntryName(String contentId) {
		StringBuffer contentFileName = new StringBuffer(100);

		contentFileName.append(CONTENTS_DIR_PATH);
		contentFileName.append('/');
		contentFileName.append(contentId);
		contentFileName.append('.');
		contentFileName.append(CONTENT_FILE_EXTENSION);

		return contentFileName.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.IContentLocator#contentExists(java.lang.String)
	 */
	@Override
	public boolean contentExists(String contentId) throws IOException {
		TarEntry tarEntry = getContent(contentId);
		if (tarEntry != null) {
			return true;
		}
		return false;
	}

	private TarEntry getContent(TarFile tarFile, String contentId) throws IOException {
		String contentTarEntryName = constructTarEntryName(contentId);
		TarEntry tarEntry = tarFile.getEntry(contentTarEntryName);
		return tarEntry;
	}

	/**
	 * An IOException from one tar file is ignored, and the search goes on with the next one.
	 */
	private TarEntry getContent(String contentId) {
		for (TarFile tf : tarFiles) {
			try {
				TarEntry tarEntry = getContent(tf, contentId);
				if (tarEntry == null) continue;
				return tarEntry;
			} catch (IOException e) {
				// Ignore
			}
		}
		return null;
	}
	
	private TarFile getContentTarFile(String contentId) {
		for (TarFile tf : tarFiles) {
			try {
				TarEntry tarEntry = getContent(tf, contentId);
				if (tarEntry == null) continue;
				return tf;
			} catch (IOException e) {
				// Ignore
			}
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<TarFile> getTarFilesList() {
		return tarFiles;
	}
	
	public List<File> getFilesList() {
		return files;
	}

}
