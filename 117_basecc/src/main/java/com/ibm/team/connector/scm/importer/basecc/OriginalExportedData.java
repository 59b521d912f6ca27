/*
 * Gives access to backed-up copies of a previous export's configuration and per-file metadata,
 * both stored as one JSON value per line, so that versions recorded there can be reused. setup
 * must run first: it backs up the files, indexes which element USels each one holds and opens a
 * reader on each backup; clear closes those readers. getReusableVersions returns a lazy
 * per-element view. It pulls the element's root version from the configuration backup and its
 * update versions from the metadata backups, dropping them all if any recorded relative path
 * differs. recentlyChanged separately checks the element's history since a reference timestamp set
 * by setTimestamp.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.ct.CTResource;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.common.utils.UTF8InputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Assert;

public class OriginalExportedData {
	/**
	 * Pairs an element USel set with an open reader on one backed-up file. For the configuration
	 * file, the set holds every element found in it. For a metadata file, it holds the
	 * configuration's elements that are absent from that file, so a miss means the file should be
	 * read.
	 */
	static class FileData {
		USelSet elementUSels = new USelSet();
		ReaderWrapper reader = null;
		
		void clear() {
			elementUSels.clear();
			if (reader != null) {
				reader.close();
				reader = null;
			}
		}
	}
	private FileData origConfig = new FileData();
	private List<FileData> origMetadatas = new ArrayList<FileData>();
	/**
	 * Stored in SINCE_FORMAT for history queries; null when unset or unparsable.
	 */
	private String referenceTimestamp = null;

	private static final SimpleDateFormat SINCE_FORMAT = new SimpleDateFormat(
			"dd-MMM-yyyy.HH:mm:ss");

	public OriginalExportedData() {
	}

	/**
	 * A source that fails CCLongDateFormat parsing clears the timestamp instead of throwing.
	 * recentlyChanged then reports every element as changed.
	 */
	public void setTimestamp(final String source) {
		try {
			Date date = CTResource.CCLongDateFormat.parse(source);
			referenceTimestamp = SINCE_FORMAT.format(date);
		} catch (ParseException e) {
			referenceTimestamp = null;
		}
	}

	public String getTimestamp() {
		return referenceTimestamp;
	}
	
	/**
	 * Without a reference timestamp, every element counts as changed. Otherwise an element is
	 * changed only when the history query since that timestamp returns at least one entry.
	 */
	public boolean recentlyChanged(CTProvider ctp, String elementUSel, Feedback f) throws WvcmException {
		if (referenceTimestamp != null) {
	        List<String> results = ctp.getCCaseLib().getHistorySince(elementUSel, referenceTimestamp, ctp.srvcFeedback(f));
	        if (results.isEmpty()) {
	        	return false;
	        }
		}
		return true;
	}
	
	/**
	 * Lazily collects, for one element, the root and update versions recorded in the original
	 * export. It keeps them only if every recorded relative path still equals relativePathString.
	 * The path and the checked-in version USel must be non-null, since equals is called on them.
	 */
	class ReusableVersions {
		private String elementUSel;
		private String relativePathString;
		private String checkedInVersionUSel;
		
		private boolean dataPathChanged; 
		private boolean checkedInVersionFound;
		private ImportParameters.FileVersionParameters rootVersion;
		private List<ImportParameters.UpdateFileVersion> updateVersions;
		private String updateVersionsString;
		private Map<String, ImportParameters.FileVersionParameters> map;
		
		public ReusableVersions(final String elementUSel, final String relativePathString,
				final String checkedInVersionUSel) {
			this.elementUSel = elementUSel;
			this.relativePathString = relativePathString;
			this.checkedInVersionUSel = checkedInVersionUSel;
		}

		/**
		 * The first call loads the versions and indexes them by versionDataSource. A later update
		 * version with the same data source replaces an earlier entry or the root. An unknown path
		 * gives null.
		 */
		public ImportParameters.FileVersionParameters get(final String dataPath) throws WvcmException {
			if (map == null) {
				map = new HashMap<String, ImportParameters.FileVersionParameters>();
				loadVersions();
				if (rootVersion != null) {
					map.put(rootVersion.versionDataSource, rootVersion);
				}
				for (ImportParameters.UpdateFileVersion op : updateVersions) {
					map.put(op.versionDataSource, op);
				}
			}
			return map.get(dataPath);
		}

		public boolean hasCheckedInVersion() throws WvcmException {
			loadVersions();
			return checkedInVersionFound;
		}

		public ImportParameters.FileVersionParameters getRootVersion() throws WvcmException {
			loadVersions();
			return rootVersion;
		}
		
		public List<ImportParameters.UpdateFileVersion> getUpdateVersions() throws WvcmException {
			loadVersions();
			return updateVersions;
		}

		public String getUpdateVersionsString() throws WvcmException {
			loadVersions();
			return updateVersionsString;
		}
		
		/**
		 * The body runs once, guarded by updateVersions being null. An element absent from the
		 * original configuration leaves every result empty or null and checkedInVersionFound
		 * false.
		 */
		void loadVersions() throws WvcmException {
			if (updateVersions == null) {
				updateVersions = new ArrayList<ImportParameters.UpdateFileVersion>();

				if (origConfig.elementUSels.contains(elementUSel)) {
					rootVersion = getOriginalRootVersion(origConfig.reader,
							elementUSel);
					
					if (rootVersion != null) {
						// A moved root discards the root and returns before any metadata file is
						// read, leaving the update list empty.
						if (!relativePathString.equals(rootVersion.relativePortablePathString)) {
							dataPathChanged = true;
							rootVersion = null; // version probably unusable
							return;
						}
						if (checkedInVersionUSel.equals(rootVersion.versionUSel)) {
							checkedInVersionFound = true;
						}
					}
					
					List<String> strings = new ArrayList<String>();
					for (FileData data : origMetadatas) {
						// The set holds configuration elements missing from this metadata file, so
						// only files that record this element are read. Example: with
						// configuration elements A and B and a file listing only B, the set is
						// {A}, so B reads the file and A skips it.
						if (!data.elementUSels.contains(elementUSel)) {
							String result = getOriginalUpdateFileVersions(updateVersions,
									data.reader, elementUSel);
							strings.add(result);
						}
					}
					// The raw JSON line is kept only when exactly one metadata file was read. It
					// may still be null if that file's scan found no matching line.
					if (strings.size() == 1) {
						updateVersionsString = strings.get(0);
					}
					for (ImportParameters.UpdateFileVersion u : updateVersions) {
						if (!relativePathString
								.equals(u.relativePortablePathString)) {
							dataPathChanged = true;
							break;
						}

						if (!checkedInVersionFound
								&& checkedInVersionUSel.equals(u.versionUSel)) {
							checkedInVersionFound = true;
						}
					}
					
					// Any changed path voids all reuse for the element. The results are reset so
					// callers see no versions and no checked-in match.
					if (dataPathChanged) {
						checkedInVersionFound = false;
						rootVersion = null;
						updateVersions.clear();
						updateVersionsString = null;
					}
				}
			}
		}
	}
	
	/**
	 * Keeps the last line read so that a lookup can start where the previous one stopped. Callers
	 * scan forward and reset to the file start on a miss, which is cheap when elements are queried
	 * in file order.
	 */
	class ReaderWrapper {
		File file;
		BufferedReader reader;
		String line;

		public ReaderWrapper(File file) {
			this.file = file;
		}
		
		/**
		 * Clears line so that the next lookup does not treat a line read before the reopen as
		 * current.
		 */
		void init() throws FileNotFoundException {
			line = null;
			reader = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(file));
		}
		
		void close() {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				// ignore
			}
			reader = null;
		}

		void reset() throws FileNotFoundException {
			close();
			init();
		}
		
		String readNextLine() throws IOException {
			line = reader.readLine();
			return line;
		}
		
		String getCurrentLine() {
			return line;
		}
	}
	
	/**
	 * Works on the configuration file and each metadata file named in context for which
	 * ExportImportFiles supplies a backup, opening a reader on each backup; files without a backup
	 * are skipped. The readers stay open until clear is called. A missing file becomes a
	 * WvcmException.
	 */
	public void setup(final File dataFolder, final ExportInfo.ExportConfigInfo context)
			throws WvcmException {
		try {
			File origConfigurationFile = ExportImportFiles.createBackupFileIfNeeded(new File(
					dataFolder, context.configurationFile));
			if (origConfigurationFile != null) {
				loadOriginalConfigruationElementUSels(origConfig.elementUSels, origConfigurationFile);
				origConfig.reader = new ReaderWrapper(origConfigurationFile);
				origConfig.reader.init();
			}
			if (context.metadataForFilesNames.size() > 0) {
				boolean reset = false;
				for (String fileName : context.metadataForFilesNames) {
					File origMetadataForFilesFile = ExportImportFiles.createBackupFileIfNeeded(new File(
							dataFolder, fileName));
					if (origMetadataForFilesFile != null) {
						FileData data = new FileData();
						origMetadatas.add(data);
						// Starts from all configuration elements and removes those this file
						// lists, leaving the set of elements the file lacks.
						data.elementUSels.addAll(origConfig.elementUSels);
						data.elementUSels.removeAll(getOriginalMetadataElementUSels(origMetadataForFilesFile));
						data.reader = new ReaderWrapper(
								origMetadataForFilesFile);
						data.reader.init();
						reset = true;
					}
				}
				// Once any metadata file has been backed up, context keeps only its first file
				// name and discards the others.
				if (reset) {
					String baseName = context.metadataForFilesNames.get(0);
					context.metadataForFilesNames.clear();
					context.metadataForFilesNames.add(baseName);
				}
			}
		} catch (FileNotFoundException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Closes every reader and drops the metadata entries. origConfig keeps its object, but its set
	 * is emptied and its reader set to null.
	 */
	public void clear() {
		origConfig.clear();
		for (FileData data : origMetadatas) {
			if (data != null) {
				data.clear();
			}
		}
		origMetadatas.clear();
	}
	
	public ReusableVersions getReusableVersions(final String elementUSel, final String relativePathString,
			final String checkedInVersionUSel) {
		return new ReusableVersions(elementUSel, relativePathString, checkedInVersionUSel);
	}

	public boolean contains(final String elementUSel) {
		return origConfig.elementUSels.contains(elementUSel);
	}
	
	/**
	 * Each line is a JSON ChildMap. Only file configuration entries with creation parameters
	 * contribute their element USel.
	 */
	private void loadOriginalConfigruationElementUSels(USelSet elementUSels, final File configurationFile)
			throws WvcmException {
		try {
			BufferedReader input = UTF8InputStream
					.getUTF8BufferedReader(new FileInputStream(
							configurationFile));
			Gson gson = new Gson();
			String line;
			try {
				while ((line = input.readLine()) != null) {
					ChildMap childMap = (ChildMap) gson.fromJson(line,
							ChildMap.class);
					for (Map.Entry<String, FileSystemEntry> entry : childMap.data
							.entrySet()) {
						if (entry.getValue().kind == FileSystemEntry.Kind.FileConfigurationEntry
								&& entry.getValue().creationParameters != null) {
							elementUSels
									.add(entry.getValue().creationParameters.elementUSel);
						}
					}
				}
			} finally {
				input.close();
			}
		} catch (IOException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Each line is a JSON list of update versions, and only the first entry's USel is recorded for
	 * the line. Empty lists add nothing.
	 */
	private USelSet getOriginalMetadataElementUSels(final File metadataForFilesFile)
			throws WvcmException {
		try {
			USelSet result = new USelSet();
			
			BufferedReader input = UTF8InputStream
					.getUTF8BufferedReader(new FileInputStream(
							metadataForFilesFile));
			Gson gson = new Gson();
			String line;
			Type listType = new TypeToken<List<ImportParameters.UpdateFileVersion>>(){}.getType();
			try {
				while ((line = input.readLine()) != null) {
					List<ImportParameters.UpdateFileVersion> updateOps = gson.fromJson(line,
							listType);
					if (updateOps.size() > 0) {
						result.add(updateOps.get(0).elementUSel); 
					}
				}

				return result;
			} finally {
				input.close();
			}
		} catch (IOException e) {
			throw JzProvider.wrapException(e);
		}
	}
	
	/**
	 * The search order is the line the reader last read, then the remaining lines, then the whole
	 * file again after a reset. A NULL_VERSION match means the element was found without a root
	 * version and becomes null, while a plain null keeps the search going. With no reader, or no
	 * match anywhere, the result is null.
	 */
	private static ImportParameters.FileVersionParameters getOriginalRootVersion(ReaderWrapper reader,
			String elementUSel) throws WvcmException {
		if (reader != null) {
	        try {
				if (reader.getCurrentLine() != null) {
					ImportParameters.FileVersionParameters rootVersion = getRootVersionFromLine(reader.getCurrentLine(), elementUSel);
					if (rootVersion != null) {
						return (rootVersion == NULL_VERSION) ? null : rootVersion;
					}
					// else continue reading from file
					rootVersion = getRootVersionFromFile(reader, elementUSel);
					if (rootVersion != null) {
						return (rootVersion == NULL_VERSION) ? null : rootVersion;
					}
					// else reset file
					reader.reset();
				}
				
				// Reached with a fresh or just-reset reader whose current line is null, so this
				// scan starts at the file's first line.
				ImportParameters.FileVersionParameters rootVersion = getRootVersionFromFile(reader, elementUSel);
				return (rootVersion == null ) ? null : ((rootVersion == NULL_VERSION) ? null : rootVersion);

			} catch (IOException e) {
				throw JzProvider.wrapException(e);
			}
		} else {
			return null;
		}
	}

	private static ImportParameters.FileVersionParameters getRootVersionFromFile(ReaderWrapper reader, String elementUSel) throws IOException {
		String line;
		ImportParameters.FileVersionParameters rootVersion;
		while ((line = reader.readNextLine()) != null) {
			rootVersion = getRootVersionFromLine(line, elementUSel);
			if (rootVersion != null) { 
				return rootVersion;
			}
		}
		return null;
	}

	/**
	 * A sentinel compared by identity only, marking an element found with no root version.
	 * getOriginalRootVersion turns it into null, so its callers never receive it.
	 */
	public final static ImportParameters.FileVersionParameters NULL_VERSION 
		= new Gson().fromJson("{\"relativePortablePathString\":\"\"}", ImportParameters.FileVersionParameters.class);

	/**
	 * Returns the root version of the first file configuration entry on the line whose creation
	 * USel matches. When that entry has no root version it returns NULL_VERSION, and when the line
	 * has no such entry it returns null. A root version naming a different element fails the
	 * Eclipse Assert check.
	 */
	private static ImportParameters.FileVersionParameters getRootVersionFromLine(String line, String elementUSel) {
		if (line == null) {
			return null;
		} else {
			Gson gson = new Gson();
			ChildMap childMap = gson.fromJson(line, ChildMap.class);
			for (Map.Entry<String, FileSystemEntry> entry : childMap.data.entrySet()) {
				if (entry.getValue().kind == FileSystemEntry.Kind.FileConfigurationEntry
						&& entry.getValue().creationParameters != null
						&& elementUSel.equals(entry.getValue().creationParameters.elementUSel)) {

					ImportParameters.FileVersionParameters rootVersion = entry.getValue().rootVersionParameters;
					if (rootVersion != null) {
						Assert.isTrue(elementUSel.equals(rootVersion.elementUSel), "ElementUSel must match");
						return rootVersion;
					} else {
						return NULL_VERSION;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Unlike the root lookup, this does not recheck the current line: it scans forward, then
	 * resets and scans from the start. Matching versions are appended to origVersions and the raw
	 * line is returned. With no reader or no match, nothing is appended and null is returned.
	 */
	private static String getOriginalUpdateFileVersions(
			List<ImportParameters.UpdateFileVersion> origVersions, ReaderWrapper reader,
			String elementUSel) throws WvcmException {
		if (reader != null) {
			try {
				String line;
				while ((line = reader.readNextLine()) != null) {
					List<ImportParameters.UpdateFileVersion> result = getVersionsFromLine(line, elementUSel);
					if (result != null) { 
						origVersions.addAll(result);
						return line;
					}
				}
				// else reset file
				reader.reset();
				
				while ((line = reader.readNextLine()) != null) {
					List<ImportParameters.UpdateFileVersion> result = getVersionsFromLine(line, elementUSel);
					if (result != null) { 
						origVersions.addAll(result);
						return line;
					}
				}
				
				return null;
			} catch (IOException e) {
				throw JzProvider.wrapException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * A line matches when its first entry names the element, and the remaining entries must then
	 * name it too or Assert fails. An empty list or a different first element gives null.
	 */
	private static List<ImportParameters.UpdateFileVersion> getVersionsFromLine(String line, String elementUSel) {
		if (line != null) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<ImportParameters.UpdateFileVersion>>(){}.getType();
			List<ImportParameters.UpdateFileVersion> updateOps = gson.fromJson(line,
					listType);
			if (updateOps.size() > 0 && elementUSel.equals(updateOps.get(0).elementUSel)) {
				for (int i = 1; i < updateOps.size(); i++) {
					Assert.isTrue(elementUSel.equals(updateOps.get(i).elementUSel), "elementUSel must match");
				}
				return updateOps;
			}
		}
		return null;
	}
}
