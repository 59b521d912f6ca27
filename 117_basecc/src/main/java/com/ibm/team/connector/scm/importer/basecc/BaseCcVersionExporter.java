/*
 * Exports versioned elements seen through one or more views below an export root, so that a later
 * import can replay them. For each view tag, exportInternal walks the folder tree through export
 * and exportFolderEntries. Each folder becomes one JSON line in a configuration file. Each file's
 * version contents go into size-capped zip data files, and the parameters of its versions go into
 * JSON lines in a metadata file. The constructor reconciles settings with any earlier exportInfo
 * in the metadata folder and with previous data folders; versions found there are skipped or their
 * records reused. The shared exportedVersions, stats, userProps and exportInfo are updated along
 * the way, and exportInfo is rewritten after each change.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.ibm.rational.wvcm.ct.CCaseLib;
import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.ct.CTLocation;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.ct.CTResource;
import com.ibm.rational.wvcm.ct.ObjSelUtils;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.importer.basecc.ExportInfo.ExportConfigInfo;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.FileVersionParameters;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.UpdateFileVersion;
import com.ibm.team.connector.scm.importer.basecc.OriginalExportedData.ReusableVersions;
import com.ibm.team.connector.scm.importer.basecc.VersionFilters.FilterType;
import com.ibm.team.connector.scm.importer.basecc.WarningWriter.WarningKind;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.UTF8InputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.ControllableSymbolicLink;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Resource;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A (re-)runnable implementation of base cc version export.
 * Export can be used to <em>resume</em> an export that had previously stopped mid-stream 
 * as long as the same export root, previous data folders and view tags are used.
 */
public class BaseCcVersionExporter {
	
	/**
	 * Prefix of the ids that createSyntheticId builds for links standing in for an element already
	 * met at another path; other entries use the element selector as their id, so the prefix keeps
	 * the two kinds apart.
	 */
	private static final String SYNTHETIC_SYMBOLIC_LINK_UUID_PREFIX = "SyntheticSymbolicLinkFrom:"; //$NON-NLS-1$
	/**
	 * Both version numbers are written into every ExportInfo that createExportInfo builds.
	 */
	public static final int exportInfoMajorVersion = 1;
	public static final int exportInfoMinorVersion = 3;
	
	/**
	 * Compared as a portable string with the stored exportRootRelativePathname when a run resumes;
	 * it also rebuilds the export root inside each view.
	 */
	private final IPath viewRelativePathInVob;
	private final ExportImportFiles files;
	private final Statistics stats;
	private final CTProvider ctp;
	private Properties userProps;
	/**
	 * Filled by setup from the previous data folders in the constructor; a version it knows is
	 * skipped on every export path.
	 */
	private final PreviousExportedData previousExportedData = new PreviousExportedData(); // datafile entries from previous exports
	/**
	 * Holds the selectors of versions written or reused in this run, across all view
	 * configurations, so a version checked in by several views or met again in a tree is exported
	 * once.
	 */
	private final USelSet exportedVersions = new USelSet(); // datafile entries exported during this export
	/**
	 * Absolute form of the previous data folders; it is stored in each ExportInfo so that a
	 * resumed run can be checked against it.
	 */
	private List<String> prevDirs = new ArrayList<String>();
	final boolean tolerateSomeExceptions;
	final int directoriesReportingThreshold;
	final int versionsReportingThreshold;
	/**
	 * Together with maxDataFileSize, this triggers a rollover to a new zip in
	 * addNewEntryToZipAndRolloverIfNecessary. maxUncompressedFileSizeInZip rejects one oversized
	 * entry, and maxRecommendedVersionsPerFile only produces a warning.
	 */
	private final long maxVersionPerData;
	private final long maxDataFileSize;
	private final long maxUncompressedFileSizeInZip;
	private final long maxRecommendedVersionsPerFile;
	/**
	 * One ExportConfigInfo per view tag, taken from the resumed exportInfo or built in the
	 * constructor. Its order matches tags2Workspaces, because resuming requires the joined tag
	 * lists to match.
	 */
	List<ExportConfigInfo> ecis;
	/**
	 * Fetched lazily from the vob of the first exported file, then reused for every later file and
	 * view.
	 */
	private Map<String, String> attypes = null;
	/**
	 * Set up per configuration from the data folder in exportInternal and cleared after each one;
	 * it supplies version records that an interrupted earlier run already produced.
	 */
	private final OriginalExportedData origExportedData = new OriginalExportedData(); // original data during resume
	/**
	 * Failed and cyclic element selectors from the resumed run's exportInfo. Their data is never
	 * reused and is always exported again.
	 */
	private USelSet unreusableElements = new USelSet();
	final LinkedHashMap<String, Workspace> tags2Workspaces;
	/**
	 * Info of the current run. It is set to null whenever writing it fails, so that the final
	 * statistics write in exportInternal is skipped.
	 */
	ExportInfo exportInfo = null;
	private Outputs outputs;
	private final VersionFilters filters;
	
	/**
	 * Sets up the exporter.
	 * @param ctp the connection to the server
	 * @param tags2Workspaces the view tag to workspace map
	 * @param viewRelativePathInVob the export root element path relative to the vob
	 * @param metadataFolderPathname the folder that stores metadata related to the export
	 * @param prevDataFolderPathnames optional list of previous export results to reuse
	 * @param tolerateSomeExceptions tolerate element or version failure
	 * @param directoriesReportingThreshold number of directories to export between reports
	 * @param versionsReportingThreshold number of versions to export between reports
	 * @param filters specifies what activity or baseline are included in the target data or not.
	 * @param f progress feedback
	 */
	public BaseCcVersionExporter(CTProvider ctp, LinkedHashMap<String,Workspace> tags2Workspaces, IPath viewRelativePathInVob, String metadataFolderPathname, List<String> prevDataFolderPathnames, boolean tolerateSomeExceptions, int directoriesReportingThreshold, int versionsReportingThreshold, VersionFilters filters, Feedback f) throws WvcmException {
		// Starts a resume when exportInfo already exists in the metadata folder; otherwise it
		// starts a fresh export with one configuration per view tag.
		this.ctp = ctp;
		this.tags2Workspaces = tags2Workspaces;
		this.viewRelativePathInVob = viewRelativePathInVob;
		
		this.files = new ExportImportFiles(metadataFolderPathname);
		
		ExportInfo origExportInfo = null;
		// The presence of an exportInfo file in the metadata folder is what marks this run as a
		// resume.
		if (new File(metadataFolderPathname, "exportInfo").exists()) { //$NON-NLS-1$
			origExportInfo = BaseCcVersionImporter.deserializeExportInfo(metadataFolderPathname, f);
		}
		// When set, no previous timestamp is given to origExportedData, and setup receives the
		// flag as well.
		boolean ignoreTimestamp = CTInitArgUtils.ignorePreviousExportTimestamp(ctp.initArgs());
		if(origExportInfo != null) {
			ImporterUtils.logActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_RESUME_EXPORTING, metadataFolderPathname), f);
			// Check that the export root is the same as was used in the previous run
			String exportRootRelativePathname = viewRelativePathInVob.toPortableString();
			if (!exportRootRelativePathname.equals(origExportInfo.exportRootRelativePathname)) {
				throw new WvcmException(ImporterUtils.operationalMsg(Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_EXPORT_ROOT, exportRootRelativePathname, origExportInfo.exportRootRelativePathname), ReasonCode.FORBIDDEN);
			}
			
			// Check that the same prev dirs are used
			List<String> prevDirs = ImporterUtils.makeAbsolutePaths(prevDataFolderPathnames);
			List<String> origPrevDirs = ImporterUtils.makeAbsolutePaths(origExportInfo.prevDirs);
			// Example: previous folders [a, b] were recorded and none are given now, so [a, b] is
			// reused. If [a] is given instead, the run fails. Empty on both sides compares equal
			// and passes.
			if (prevDirs.isEmpty() && !origPrevDirs.isEmpty()) {
				ImporterUtils.logActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_REUSE_PREV_DIRS, origExportInfo.prevDirs), f);
				prevDataFolderPathnames = origExportInfo.prevDirs;
			} else if (!prevDirs.equals(origPrevDirs)) {
				throw new WvcmException(ImporterUtils.operationalMsg(Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_PREV_DIRS, origPrevDirs, prevDirs), ReasonCode.FORBIDDEN);
			}
			
			// Use change set commentFormat format from original export.
			String changeSetCommentFormat = CTInitArgUtils.getChangeSetCommentFormatOption(ctp.initArgs());
			// If neither run has a format, nothing happens. If only the original has one, it is
			// copied into the init args. If the current one is set and differs, the run fails,
			// including when the original had none.
			if (changeSetCommentFormat != null || origExportInfo.changeSetCommentFormat != null) {
				if (changeSetCommentFormat == null && origExportInfo.changeSetCommentFormat != null) {
					ImporterUtils.logActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_REUSE_CHANGESET_COMMENT_FORMAT, origExportInfo.changeSetCommentFormat), f);
					CTInitArgUtils.setChangeSetCommentFormatOption(ctp.initArgs(), origExportInfo.changeSetCommentFormat);
				} else if (changeSetCommentFormat != null && !changeSetCommentFormat.equals(origExportInfo.changeSetCommentFormat)) {
					throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_CHANGESET_COMMENT_FORMAT_ARGUMENT, changeSetCommentFormat, origExportInfo.changeSetCommentFormat), ReasonCode.FORBIDDEN);
				}
			}
			
			// Check that there are no view tag additions/deletions between export runs.
			List<String> origViewTags = new ArrayList<String>();
			for (ExportConfigInfo info : origExportInfo.configExports) {
				origViewTags.add(info.viewTag);
			}
			String viewTagsString = StringUtils.join(tags2Workspaces.keySet(), JzProvider.COMMA_SPACE);
			String origViewTagsString = StringUtils.join(origViewTags, JzProvider.COMMA_SPACE);
			// The lists are compared as comma-joined strings, so order matters: tags "a, b"
			// against an earlier "b, a" fail just as an added or removed tag would.
			if(!viewTagsString.equals(origViewTagsString)) {
				throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_VIEW_LISTS_DIFF_WITH_PREV_AND_CURRENT_VIEW_LIST,origViewTagsString,viewTagsString), ReasonCode.FORBIDDEN);
			}
			
			if (!ignoreTimestamp) {
				// This timestamp is later used to decide whether an element changed since the
				// interrupted run.
				origExportedData.setTimestamp(origExportInfo.startTimestamp);
			}
			
			// keep record for unreusable elements
			if (origExportInfo.failedElementUSels != null) {
				unreusableElements.addAll(origExportInfo.failedElementUSels);
			}
			if (origExportInfo.cyclicElementUSels != null) {
				unreusableElements.addAll(origExportInfo.cyclicElementUSels);
			}
			
			// Selects the first configuration in files before the backup and import info steps
			// below use its paths.
			ExportConfigInfo info = origExportInfo.configExports.get(0);
			files.setExportConfigInfo(info);
			
			{
			// backup existing exportInfo file if needed
			ExportImportFiles.createBackupFileIfNeeded(files.exportInfoFile);
			}
			// Reuses the original configurations so that configuration, metadata and data file
			// names continue from the earlier run.
			this.ecis = origExportInfo.configExports;
			
			// Remove all baselines listed in ImportInfo
			clearBaselinesInImportInfo(files.importInfoFile, f);
		}

		// A run with previous folders must use the same version filters as those exports;
		// validateFilterOptions throws otherwise.
		if(prevDataFolderPathnames != null && !prevDataFolderPathnames.isEmpty()) {
			previousExportedData.setup(prevDataFolderPathnames, ignoreTimestamp, f);
			
			validateFilterOptions(filters, previousExportedData.getVersionFilters());
			
			this.prevDirs = ImporterUtils.makeAbsolutePaths(prevDataFolderPathnames);
		}
		
		// Fresh run. Example: tags [v1, v2, v3] get the suffixes "", "_1" and "_2", giving
		// configurationEntries, configurationEntries_1 and configurationEntries_2, with matching
		// metadata names. Each configuration also stores the view's config spec fetched from the
		// server.
		if (ecis == null) {
			int count = tags2Workspaces.size();
			ecis = new ArrayList<ExportConfigInfo>(count);
			int i = 0;
			for (String viewTag : tags2Workspaces.keySet()) {
				String suffix = i == 0 ? "" : String.format("_%d", i); //$NON-NLS-1$ //$NON-NLS-2$
				ExportConfigInfo exportConfigInfo = new ExportConfigInfo(viewTag, viewTag,
						ctp.getCCaseLib().getViewConfigSpec(viewTag, null),
						"configurationEntries" + suffix);
				exportConfigInfo.metadataForDirectoryEntriesNames.add("metadataForFolderEntries" + suffix);
				exportConfigInfo.metadataForFilesNames.add("metadataForVersions" + suffix);
				ecis.add(exportConfigInfo);
				++i;
			}
		}
		
		this.stats = new Statistics(metadataFolderPathname);
		// These limits come from the provider's init args, so they apply alike to every
		// configuration of the run.
		this.maxVersionPerData = CTInitArgUtils.getMaxVersionPerDataZip(ctp.initArgs());
		this.maxDataFileSize = CTInitArgUtils.getMaxDataZipFileSize(ctp.initArgs());
		this.maxUncompressedFileSizeInZip = CTInitArgUtils.getMaxUncompressedFileSizeInZip(ctp.initArgs());
		this.maxRecommendedVersionsPerFile = CTInitArgUtils.getMaxRecommendedVersionsPerFile(ctp.initArgs());
		this.tolerateSomeExceptions = tolerateSomeExceptions;
		this.directoriesReportingThreshold = directoriesReportingThreshold;
		this.versionsReportingThreshold = versionsReportingThreshold;
		this.filters = filters;
	}

	public Statistics statistics() {
		return stats;
	}

	/**
	 * The output files of the export: the data zip files, the per configuration
	 * metadata and configuration entries files, and the warning logs.
	 */
	class Outputs extends ExportConfigWarningWriter {
		//  Metadata files
		ZipOutputStream dataOutputStream; // one or multiple history files
		/**
		 * Counts the compressed bytes written to the current zip file; the size rollover test uses
		 * it.
		 */
		LongCountingOutputStream countingOutputStream;
		/**
		 * Number of entries in the current zip file; addNewDataFile resets it to zero.
		 */
		int versionPerDataCount;
		PrintWriter metadataVersionsWriter;		// one metadataForFiles file per configuration
		PrintWriter configurationFileWriter;	// one configurationEntries file per configuration

		/**
		 * Creates the user map only if it is missing, so loadUserMap can read it and earlier names
		 * survive, and truncates exportInfo, which is rewritten soon after.
		 */
		Outputs(ExportImportFiles files, boolean hascontext, Feedback f) throws WvcmException {
			super(files, hascontext);
			try {
				// create/truncate per export resources
				ImporterUtils.createFileIfNotExists(files.userMapFile);
				
				ImporterUtils.createNewFile(files.exportInfoFile, false, f.nest(5)); // will get written later anyway
			} catch (IOException ioe) {
				throw new WvcmException(ioe.getMessage(), ReasonCode.FORBIDDEN, ioe);
			}
		}

		/**
		 * Points both the warning writer and files at the configuration, then truncates and opens
		 * that configuration's metadata and configuration files. It must run before any folder of
		 * the configuration is exported.
		 */
		void createDiskResourcesForExportConfigInfo(ExportConfigInfo info, Feedback f) throws WvcmException {
			this.setExportConfigInfo(info);
			this.files.setExportConfigInfo(info);
			// create/truncate empty per configuration metadata file if necessary
			try {
				ImporterUtils.createNewFile(files.metadataForFilesFile, true, f.nest(20));
				metadataVersionsWriter = new PrintWriter(files.metadataForFilesFile, "UTF-8"); //$NON-NLS-1$
					
				ImporterUtils.createNewFile(files.configurationFile, true, f.nest(30));
				configurationFileWriter = new PrintWriter(files.configurationFile, "UTF-8"); //$NON-NLS-1$
			} catch (IOException ioe) {
				throw new WvcmException(ioe.getMessage(), ReasonCode.FORBIDDEN, ioe);
			}
		}
		
		/**
		 * Like closeAll, this only closes the session outputs, so the next configuration starts
		 * with fresh writers and a new data file.
		 */
		void newConfiguration(ExportConfigInfo exportConfigInfo, Feedback f) throws WvcmException {
			this.closeSessionOutputs();
		}
		
		void closeAll(Feedback f) throws WvcmException {
			this.closeSessionOutputs();
		}

		/**
		 * Each writer is set to null after closing, so repeated calls do nothing. Because
		 * dataOutputStream becomes null, the next prepareZipStream opens a new data file.
		 */
		public void closeSessionOutputs() throws WvcmException {
			super.closeSessionOutputs();
			
			// close per export resources
			if(metadataVersionsWriter != null) {
				metadataVersionsWriter.flush();
				metadataVersionsWriter.close();
				metadataVersionsWriter = null;
			}
	
			if (configurationFileWriter != null) {
				configurationFileWriter.flush();
				configurationFileWriter.close();
				configurationFileWriter = null;
			}
			
			if (dataOutputStream != null) {
				try {
					// finish writes the zip's central directory; without it the data file would
					// not be a readable archive.
					dataOutputStream.finish();
					dataOutputStream.close();
				} catch (IOException ioe) {
					throw new WvcmException(ioe.getMessage(), ReasonCode.FORBIDDEN, ioe);
				} finally {
					// The stream is cleared even when closing fails, so no later entry is written
					// to a broken zip.
					dataOutputStream = null;
				}
			}
		}
		
		/**
		 * @return stream to write new zip entry.
		 */
		ZipOutputStream prepareZipStream(long newFileSize, ZipEntry zipE, Feedback f) throws WvcmException, IOException {
			// Example: with a limit of 100 and a version of 100 bytes, an empty entry is still
			// added, then WRITE_FAILED is thrown. writeData tolerates that code when
			// tolerateSomeExceptions is set.
			if (newFileSize >= maxUncompressedFileSizeInZip) {
				// Add the entry without its data before reporting the failure.
				addNewEntryToZipAndRolloverIfNecessary(0, zipE, f);
				throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_UNCOMPRESSED_FILE_SIZE_EXCEEDS_LIMIT, zipE.getName()), ReasonCode.WRITE_FAILED);
			}
			addNewEntryToZipAndRolloverIfNecessary(newFileSize, zipE, f);
			return dataOutputStream;
		}

		/**
		 * Moves us into a new data-in-history file if necessary. The corresponding dataFile name will be added to the configurationEntry.
		 */
		private void addNewEntryToZipAndRolloverIfNecessary(long newFileSize, ZipEntry zipE, Feedback f) throws WvcmException, IOException {
			// Opens a data file when none is open. Otherwise it rolls over once the entry cap is
			// reached or the size would pass the cap. Example: with a cap of 1000, the count is
			// 1000 at the 1001st call, so that entry starts a new file. With 90 MB written, a 20
			// MB file and a 100 MB cap, it also rolls over.
			if (dataOutputStream == null) {
				addNewDataFile(f);
			} else {
				// Flushing first makes the counting stream reflect the bytes written so far before
				// the size test reads it.
				dataOutputStream.flush();
				if (versionPerDataCount >= maxVersionPerData 
						|| countingOutputStream.getCount() + newFileSize >= maxDataFileSize) {
					dataOutputStream.finish();
					dataOutputStream.close();
					addNewDataFile(f);
				}
			}
			dataOutputStream.putNextEntry(zipE);
			dataOutputStream.flush();
			// The count includes the empty entries that prepareZipStream adds for rejected files.
			++versionPerDataCount;
		}

		/**
		 * Creates the next data file, wraps it for byte counting and resets the entry count. It
		 * records the file in the current configuration and rewrites exportInfo, so a resume can
		 * find every data file that was started.
		 */
		private void addNewDataFile(Feedback f) throws IOException, FileNotFoundException, WvcmException {
			// We need to create a new zip file
			File newData = files.addNewDataFile();
			ImporterUtils.createNewFile(newData, true, f);
			countingOutputStream = new LongCountingOutputStream(new FileOutputStream(newData));
			dataOutputStream = new ZipOutputStream(countingOutputStream);
			versionPerDataCount = 0;
			exportConfigInfo.dataFileNames.add(files.lookupActiveDataFilePath());
			try {
				serializeExportInfo(exportInfo);
			} catch (WvcmException e) {
				exportInfo = null;
				throw e;
			}
		}
	}

	/**
	 * Comment, creator and creation date of a version.
	 */
	public static final PropertyRequest PR_EVENT_INFOS =
		new PropertyRequest(
			Version.COMMENT,
			Resource.CREATOR_DISPLAY_NAME,
			Resource.CREATION_DATE
	);

	/**
	 * Properties we extract from the versions of an element.
	 */
	public static final PropertyRequest PR_VH_ETC_CL_VERS_PR =
		new PropertyRequest(
			Version.PREDECESSOR_LIST.nest(Version.VERSION_NAME),
			Resource.PATHNAME_LOCATION,
			Version.VERSION_NAME,
			PR_EVENT_INFOS,
			ImporterUtils.PN_BRTYPE_DISPLAYNAME,
			ImporterUtils.PN_ACTIVITY_NAME
	);
	
	/**
	 * Properties we extract from the element.
	 */
	public static final PropertyRequest PR_VH_ELEMENT_PR =
		new PropertyRequest(
				InteropUtilities.PN_LINE_SEPARATOR,
				Resource.IS_EXECUTABLE,
				Resource.CONTENT_TYPE,
				Resource.CONTENT_CHARACTER_SET
	);

	/**
	 * Properties we extract from the version history of a file and its versions.
	 */
	public static final PropertyRequest PR_VH_ETC =
		new PropertyRequest(
			Version.VERSION_HISTORY.nest(
				PR_VH_ELEMENT_PR,
				VersionHistory.CHILD_LIST.nest(
					PR_VH_ETC_CL_VERS_PR
				)
		)
	);

	/**
	 * Like {@link #PR_VH_ETC}, plus the obsolete state of each version, used when obsolete branches are filtered out.
	 */
	public static final PropertyRequest PR_VH_ETC_VERS_IS_OBS = 
		new PropertyRequest(Version.VERSION_HISTORY.nest(
			PR_VH_ELEMENT_PR,
			VersionHistory.CHILD_LIST.nest(
				PR_VH_ETC_CL_VERS_PR,
				InteropUtilities.PN_IS_OBSOLETE
			)
		)
	);

	/**
	 * Everything exportFolderEntries reads about a folder and its children in one request. For the
	 * folder: its checked-in version and version history. For each child: link target, version
	 * history, whether a link points to a folder, the checked-in version's comment, creator and
	 * date, and the child's own creator and date.
	 */
	public static final PropertyRequest PR_CI_VH_CL_LT_VH_ETC =
		new PropertyRequest(
			ControllableResource.CHECKED_IN,
			ControllableResource.VERSION_HISTORY,
			Folder.CHILD_LIST.nest(
				ControllableSymbolicLink.LINK_TARGET,
				Version.VERSION_HISTORY,
				InteropUtilities.PN_SYMLINK_TARGET_IS_DIR,
				ControllableResource.CHECKED_IN.nest(PR_EVENT_INFOS),
				Resource.CREATOR_DISPLAY_NAME,
				Resource.CREATION_DATE
		));

	/**
	 * Read for the parent folder when the export root is a single file.
	 */
	private static final PropertyRequest PR_IS_CO_CI	= new PropertyRequest(ControllableResource.IS_CHECKED_OUT, ControllableResource.CHECKED_IN);

	/**
	 * Exports the configuration (the folder entries and the checked-in versions) of each view
	 * below the export root, without the version data.
	 * @param f will receive a report of the progress of the export operation
	 * @return the export statistics
	 */
	public Statistics exportConfiguration(Feedback f) throws Exception {
		// Passes configurationOnly as true, so only folder entries and checked-in selectors are
		// written, with no version data.
		return exportInternal(true, f); // configurationOnly
	}

	/**
	 * Like {@link #exportConfiguration(Feedback)}, but also exports the file versions.
	 */
	public Statistics export(Feedback f) throws Exception {
		return exportInternal(false, f); // configurationOnly
	}

	/**
	 * usel2loc records the first location of each element inside one configuration and is cleared
	 * between configurations. The warning summaries, the user map and the final exportInfo
	 * statistics are written even when a configuration fails.
	 */
	private Statistics exportInternal(boolean configurationOnly, Feedback f) throws Exception {
		USelMap<Location> usel2loc = new USelMap<Location>();
		// With more than one configuration, the warning writer is told that context exists.
		outputs = new Outputs(files, ecis.size() > 1, f.nest(1));
		try {
			loadUserMap(); // must run after the Outputs created the user map file
			int numContext = 0;
			try {
				for (ExportConfigInfo context: ecis) {
					try {
						numContext += 1;
						// Progress per configuration. Example with 4 configurations: 1 + n*99/4
						// gives 25, 50, 75 and 100.
						Feedback ff = f.nest(1 + numContext * 99 / ecis.size());
						String viewTag = context.viewTag;
						// Switches the active view in three places and drops cached paths, so that
						// paths from the previous view are not resolved against this one.
						CTInitArgUtils.setViewTag(ctp.initArgs(), viewTag);
						CCaseLib.setDefaultViewTag(viewTag);
						ctp.flushPathnameCacheEntries(null);
						this.origExportedData.setup(files.dataFolder, context);
						outputs.createDiskResourcesForExportConfigInfo(context, ff.nest(10));
						
						ControllableResource exportRoot = computeControllableResource(ctp, viewTag, viewRelativePathInVob, ff.nest(20));
						Location loc = exportRoot.location();
						boolean isFolder = exportRoot instanceof ControllableFolder;
						String msg = numContext > 1 ? NLS.bind(Messages.BaseCcVersionExporter_INFO_START_EXPORTING, viewTag) :
													  NLS.bind(Messages.BaseCcVersionExporter_INFO_START_EXPORTING_WITH_LOG,
																viewTag, System.getProperty("ccc_log_path")); //$NON-NLS-1$

						if(isFolder) {
							// Rebuilt for each configuration with a fresh start timestamp and the
							// full configuration list, then written before any data so a crash
							// still leaves a resumable record.
							exportInfo = createExportInfo(exportRoot, configurationOnly, ecis);
							try {
								serializeExportInfo(exportInfo);
							} catch (Exception e) {
								exportInfo = null;
								throw e;
							}
							ImporterUtils.logActive(msg, ff);
							IPath relativePath = getRelativePath(loc, exportRoot);
							export(viewTag, relativePath, (ControllableFolder)exportRoot, configurationOnly, usel2loc, ff.nest(99));
						} else {
							if (configurationOnly) {
								throw new IllegalArgumentException("cannot export a file in configuration-only mode"); //$NON-NLS-1$
							}
							// For a file root, the info lists only the first configuration,
							// together with the root path as the only file to export.
							exportInfo = createExportInfo(exportRoot, ecis.get(0), Collections.singletonList(viewRelativePathInVob.toPortableString()));
							try {
								serializeExportInfo(exportInfo);
							} catch (Exception e) {
								exportInfo = null;
								throw e;
							}
							ImporterUtils.logActive(msg, ff);
							Location parentFolderLoc = loc.parent();
							// A single file is exported through its parent folder, limited to the
							// file's binding name, so the parent's ChildMap holds just that one
							// entry.
							ControllableFolder parentFolder = (ControllableFolder)ctp.controllableFolder(parentFolderLoc).doReadProperties(ff.nest(PR_IS_CO_CI, 5));
							IPath relativePath = getRelativePath(parentFolderLoc, parentFolder);
							exportFolderEntries(viewTag, parentFolder, relativePath, Collections.singletonList(loc.lastSegment()), false, usel2loc, ff.nest(99));
						}
						// Closes this configuration's writers and zip, so the next configuration
						// gets new files.
						outputs.closeSessionOutputs();
						usel2loc.clear();
						stats.configurations += 1;
					} finally {
						// Runs on failure too, so original data from one configuration never leaks
						// into the next.
						origExportedData.clear();
					}
				}
			} finally {
				// Each warning kind gets one summary that points to its log files, so warnings
				// collected before a failure are still reported.
				ImporterUtils.reportWarningSummary(outputs, WarningKind.ELEMENT_FAILURE, f, Messages.BaseCcVersionExporter_WARN_ELEMENT_FAILURE, outputs.printWarningLogFiles(WarningKind.ELEMENT_FAILURE));
				ImporterUtils.reportWarningSummary(outputs, WarningKind.UNENCODABLE_TEXT, f, Messages.BaseCcVersionExporter_WARN_UNENCODABLE_TEXT, CTInitArgUtils.getCharSet(ctp.initArgs()), outputs.printWarningLogFiles(WarningKind.UNENCODABLE_TEXT));
				ImporterUtils.reportWarningSummary(outputs, WarningKind.UNREADABLE_VER, f, Messages.BaseCcVersionExporter_WARN_UNREADABLE_VER, outputs.printWarningLogFiles(WarningKind.UNREADABLE_VER));
				ImporterUtils.reportWarningSummary(outputs, WarningKind.ELEMENT_WITH_CYCLIC_VERSIONS, f, Messages.BaseCcVersionExporter_WARN_ELEMENT_WITH_CYCLIC_VERSIONS, outputs.printWarningLogFiles(WarningKind.ELEMENT_WITH_CYCLIC_VERSIONS));
				ImporterUtils.reportWarningSummary(outputs, WarningKind.UNREADABLE_FOLDER, f, Messages.BaseCcVersionExporter_WARN_UNREADABLE_FOLDER, outputs.printWarningLogFiles(WarningKind.UNREADABLE_FOLDER));
				storeUserMap();
				
				if (exportInfo != null) {
					// Stores a copy of the statistics, so later counting does not change the saved
					// record.
					exportInfo.statistics = new Statistics(stats);
					serializeExportInfo(exportInfo);
				}
			}
			
			return stats;
		} finally {
			// Closes every writer and the zip after a failure as well, and then reports full
			// progress.
			if(this.outputs != null) {
				this.outputs.closeAll(f);
			}
			f.notifyPercentComplete(100);
		}
	}
	
	/**
	 * Used for a single-file root. Its start timestamp, user, host, build id and change set format
	 * come from the current process and init args. Filters are stored only when they differ from
	 * VersionFilters.None.
	 */
	public ExportInfo createExportInfo(ControllableResource exportRoot, ExportConfigInfo exportConfigInfo, List<String> filesOnlyRelativePathnames ) throws WvcmException {
		String startTimestamp = CTResource.CCLongDateFormat.format(new Date());
		String username = System.getProperty("user.name"); //$NON-NLS-1$
		String hostname = CTProvider.getLocalHostname();
		String exportRootElementUSel = ((VersionHistory)InteropUtilities.doReadProperty(exportRoot, ControllableResource.VERSION_HISTORY, null)).getResourceIdentifier();
		String changeSetCommentFormat = CTInitArgUtils.getChangeSetCommentFormatOption(ctp.initArgs());
		String ccVersion = CTInitArgUtils.getCcVersionString(ctp.initArgs());
		String buildID = System.getProperty("scm.daemon.buildId",Messages.ImporterOps_MISSING_BUILD_ID); //$NON-NLS-1$
		return new ExportInfo(exportInfoMajorVersion, exportInfoMinorVersion, startTimestamp, username, hostname, "userMap.properties", viewRelativePathInVob.toPortableString(), exportRootElementUSel, changeSetCommentFormat, ccVersion, filesOnlyRelativePathnames, false, Collections.singletonList(exportConfigInfo), buildID, prevDirs, !filters.equals(VersionFilters.None) ? filters : null); //$NON-NLS-1$
	}
	
	/**
	 * Used for a folder root. It lists every configuration and leaves filesOnly empty; otherwise
	 * it is built the same way as the single-file variant.
	 */
	public ExportInfo createExportInfo(ControllableResource exportRoot, boolean configurationOnly, List<ExportConfigInfo> exportConfigInfos) throws WvcmException {
		String startTimestamp = CTResource.CCLongDateFormat.format(new Date());
		String username = System.getProperty("user.name"); //$NON-NLS-1$
		String hostname = CTProvider.getLocalHostname();
		String exportRootElementUSel = ((VersionHistory)InteropUtilities.doReadProperty(exportRoot, ControllableResource.VERSION_HISTORY, null)).getResourceIdentifier();
		String changeSetCommentFormat = CTInitArgUtils.getChangeSetCommentFormatOption(ctp.initArgs());
		String ccVersion = CTInitArgUtils.getCcVersionString(ctp.initArgs());
		String buildID = System.getProperty("scm.daemon.buildId",Messages.ImporterOps_MISSING_BUILD_ID); //$NON-NLS-1$
		return new ExportInfo(exportInfoMajorVersion, exportInfoMinorVersion, startTimestamp, username, hostname, "userMap.properties", viewRelativePathInVob.toPortableString(), exportRootElementUSel, changeSetCommentFormat, ccVersion, null, configurationOnly, exportConfigInfos, buildID, prevDirs, !filters.equals(VersionFilters.None) ? filters : null); //$NON-NLS-1$
	}
	
	/**
	 * Loads the user names gathered by earlier runs. ExportVisitor adds each new change set user
	 * with an empty value, and storeUserMap writes the merged set back, so names build up across
	 * runs.
	 */
	private void loadUserMap() throws WvcmException {
		BufferedReader reader = null;
		try {
			userProps = new Properties();
			reader = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(files.userMapFile));
			userProps.load(reader);
		} catch (IOException e) {
			throw new WvcmException(ImporterUtils.operationalMsg(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP, "userMap.properties"), ReasonCode.FORBIDDEN, e); //$NON-NLS-1$
		} finally {
			try {
				if (reader != null) reader.close();
			} catch ( IOException e ) {
				throw new WvcmException(ImporterUtils.operationalMsg(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP, "userMap.properties"), ReasonCode.FORBIDDEN, e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Rewrites the whole user map from userProps as UTF-8 properties with an empty comment header.
	 */
	private void storeUserMap() throws WvcmException {
		PrintWriter userMapFileWriter = null;
		try {
			userMapFileWriter = new PrintWriter(files.userMapFile, "UTF-8"); //$NON-NLS-1$
			userProps.store(userMapFileWriter, ""); //$NON-NLS-1$
		} catch (IOException e) {
			throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_WRITE, "userMap.properties"), ReasonCode.FORBIDDEN, e); //$NON-NLS-1$
		} finally {
			if (userMapFileWriter != null) {
				userMapFileWriter.flush();
				userMapFileWriter.close();
			}
		}
	}
	
	/**
	 * Rewrites the whole exportInfo file on each call, so the file always holds the latest state
	 * rather than a log of changes.
	 */
	private void serializeExportInfo(ExportInfo exportInfo) throws WvcmException {
		PrintWriter exportInfoWriter = null;
		try {
			exportInfoWriter = new PrintWriter(files.exportInfoFile, "UTF-8"); //$NON-NLS-1$
			exportInfo.serialize(exportInfoWriter);
		} catch (IOException e) {
			throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_WRITE, files.exportInfoFile), ReasonCode.FORBIDDEN, e);
		} finally {
			if (exportInfoWriter != null) {
				exportInfoWriter.flush();
				exportInfoWriter.close();
			}
		}
	}
	
	/**
	 * The path of the given resource relative to the given location.
	 */
	public static IPath getRelativePath(Location prefixLoc, Resource descendent) throws WvcmException {
		// Walks up from the resource until it meets prefixLoc, prepending each segment. Example:
		// prefix /view/vob and resource /view/vob/a/b give "a/b". An equal location gives an empty
		// path. If the prefix is never reached, FORBIDDEN is thrown.
		Location loc = descendent.location();
		IPath path = new Path(""); //$NON-NLS-1$
		do {
			if( prefixLoc.equals(loc) ) {
				return path;
			}
			path = new Path(loc.lastSegment()).append(path);
			loc = loc.parent();
		} while( loc != null );
		
		throw new WvcmException(ImporterUtils.operationalMsg(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_GET_RELATIVE_PATH, ((CTLocation)descendent.location()).getDisplayName()), ReasonCode.FORBIDDEN);
	}

	/**
	 * Counts exported child folders and is never reset, so the count runs on across all
	 * configurations of this exporter.
	 */
	int foldersExported = 1;

	/**
	 * The accumulative export algorithm implementation.  This method is called to first
	 * export a toplevel folder. It calls exportFolderEntries to export file versions and folder entries.
	 * And then the child folders are exported recursively.
	 */
	private void export(String viewTag, IPath relativePath, ControllableFolder folder, boolean configurationOnly, USelMap<Location> usel2loc, Feedback f) throws Exception {
		// Writes the folder's own entries first (30% of progress), then recurses depth-first in
		// child-list order. Example with 4 children: nests at 47, 65, 82 and 100.
		List<ControllableFolder> childFolders = exportFolderEntries(viewTag, folder, relativePath, null, configurationOnly, usel2loc, f.nest(30));

		int i = 1;
		int n = childFolders.size();
		for (ControllableFolder c : childFolders ) {
			// Export the folder entries of the child folder and it's sub-tree
			export(viewTag, relativePath.append(c.location().lastSegment()), c, configurationOnly, usel2loc, f.nest(30 + (i++) * 70 / n));
			// Reports after each child subtree, using the count before incrementing. Example: with
			// a threshold of 10, reports appear when the count reaches 10, 20 and so on.
			if (directoriesReportingThreshold > 0 && foldersExported % directoriesReportingThreshold == 0) {
				String msg = NLS.bind(Messages.BaseCcVersionExporter_INFO_EXPORTED_FOLDERS_WITH_COUNT, foldersExported);
				ImporterUtils.logCompleted(msg, f);
			}
			foldersExported++;
		}
		f.notifyPercentComplete(100);
	} // export
	
	/**
	 * This method obtains the folder entries of the specified folder and creates the historical folder create operations and 
	 * associated symbolic link creates for each folder entry. The associated file versions are also exported.
	 * @return the folders contained in the directory.
	 */
	public List<ControllableFolder> exportFolderEntries(String viewTag, ControllableFolder folder, IPath folderRelativePath, List<String> justTheseBindingNames, boolean configurationOnly, USelMap<Location> usel2loc, Feedback f) throws WvcmException {
		// Reads one folder and writes one ChildMap JSON line for it. It returns its real child
		// folders so export can recurse, and records each element's first location in usel2loc.
		long directoryScanStartTime = System.nanoTime();
		List<Resource> children = null;
		String relativePathString = folderRelativePath.toPortableString();
		
		try {
			// If the folder can't be read, it is logged as an unreadable folder and an empty list
			// is returned, so its subtree is skipped. An ABORTED failure is rethrown instead.
			folder = (ControllableFolder)folder.doReadProperties(f.nest(PR_CI_VH_CL_LT_VH_ETC, 1));
			stats.directoriesDuration += System.nanoTime() - directoryScanStartTime;
			children = folder.getChildList();
		} catch (WvcmException we) {
			String msg = NLS.bind(Messages.BaseCcVersionExporter_ERROR_EXPORTING, relativePathString);
			ImporterUtils.logWarnThrowable(msg, we, f);
			// WarningKind.UNREADABLE_FOLDER. That will be reported later in exportInternal by ImporterUtils.reportWarningSummary
			outputs.printWarningLn(WarningKind.UNREADABLE_FOLDER, relativePathString);
			f.notifyPercentComplete(100);
			if(we.getReasonCode() == ReasonCode.ABORTED) {
				throw we;
			}
			List<ControllableFolder> childFolders = Collections.emptyList();
			return childFolders;
		}

		// Sized by the full child list even when justTheseBindingNames keeps only some of the
		// children.
		ChildMap childMap = new ChildMap(relativePathString, folder.getVersionHistory().getResourceIdentifier(), children.size());
		int i = 1;
		int n = children.size();
		List<ControllableFolder> childFolders = new ArrayList<ControllableFolder>();
		for (Resource r : children) {
			String bindingName = r.location().lastSegment();
			if(justTheseBindingNames != null) {
				if(!justTheseBindingNames.contains(bindingName)) {
					continue;
				}
			}

			// Progress counts only the kept children, but the divisor is the full child count.
			Feedback fChild = f.nest(i++ * 100 / n);
			long startTime = System.nanoTime();
			IPath childRelativePath = folderRelativePath.append(bindingName);
			String childRelativePathString = childRelativePath.toPortableString();
			String currentElementUSel = null;
			try  {
				ControllableResource child = (ControllableResource)r;
				VersionHistory vh = child.getVersionHistory();
				// Children without a version history are skipped and never appear in the ChildMap.
				if (vh == null) {
					continue;
				}

				String elementUSel = vh.getResourceIdentifier();
				currentElementUSel = elementUSel;
				// A selector already in usel2loc means this child is a second name for an element
				// already met in this configuration. It then becomes a symbolic link to that first
				// location instead of a copy.
				Location targetLoc = usel2loc.get(elementUSel);
				if (targetLoc == null) {
					// An element known from a previous export keeps its old place if it is still
					// there. If it is at the same path, or its old path now holds some other
					// element or nothing, this child is recorded as its location. Otherwise the
					// link points to the old path.
					if ( previousExportedData.hasElement(elementUSel) ) {
						// The element has already been exported. 
						IPath prevPath = previousExportedData.getViewRelativePath(elementUSel);
						IPath nowPath = getRelativePath(ctp.rootLocation().child(viewTag), child);
						if (prevPath.equals(nowPath)) {
							// The element has not been moved. 
							usel2loc.put(elementUSel, child.location());
						} else {
							// The element is encountered for the first time in this export run.
							// However, it has already been exported in a previous export run.
							// Therefore, we need to determine which location the element was originally encountered.
							boolean isPreviousElementMoved = false;
							ControllableResource prevRes = null;
							try {
								prevRes = computeControllableResource(ctp, viewTag, prevPath, f);
								VersionHistory prevResVH = (VersionHistory)InteropUtilities.doReadProperty(prevRes, ControllableResource.VERSION_HISTORY, null);
								// The old path still holds this element when its version history
								// selector contains the selector seen here.
								isPreviousElementMoved = !prevResVH.getResourceIdentifier().contains(elementUSel);
							} catch (WvcmException we) {
								// A missing old path counts as moved; any other failure is
								// rethrown.
								if (ReasonCode.NOT_FOUND != we.getReasonCode()) {
									throw we;
								}
								isPreviousElementMoved = true;
							}
							if (isPreviousElementMoved) {
								usel2loc.put(elementUSel, child.location());
							} else {
								Location prevLoc = prevRes.location();
								targetLoc = prevLoc;
							}
						}
					} else {
						usel2loc.put(elementUSel, child.location());
					}
				}

				Map<String,String> properties = new HashMap<String,String>();
				fChild.notifyActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_EXPORTING, childRelativePathString));
				FileSystemEntry entry;
				// The link id is synthetic, built from the folder's checked-in version and the
				// binding name, so it can't collide with the element's own selector.
				if (targetLoc != null) {
					String versionUSel = null;
					String linkTarget;
					boolean targetIsFolder;
					String id = createSyntheticId(folder.getCheckedIn().getResourceIdentifier(), bindingName);
					ImportParameters p;
					if (child instanceof ControllableSymbolicLink) {
						ControllableSymbolicLink link = (ControllableSymbolicLink)child;
						linkTarget = link.getLinkTarget();
						// A real symbolic link keeps its own target. Its folder flag comes from
						// the property requested in PR_CI_VH_CL_LT_VH_ETC.
						targetIsFolder = (Boolean)InteropUtilities.getProperty(child, InteropUtilities.PN_SYMLINK_TARGET_IS_DIR);
						p = createImportProperties(link, childRelativePath, id, properties, fChild.nest());
					} else {
						// For a hard link, the target is made relative to this folder's display
						// name. Example: folder /v/vob/d2 and target /v/vob/d1/f give "../d1/f".
						Resource targetResource = ctp.controllableResource(targetLoc);
						targetResource = targetResource.doReadProperties(fChild.nest(InteropUtilities.PR_DN));
						String targetName = targetResource.getDisplayName();
						String baseName = (String)InteropUtilities.doReadProperty(folder, Resource.DISPLAY_NAME, null);
						IPath linkTargetPath = new Path(targetName);
						linkTargetPath = linkTargetPath.makeRelativeTo(new Path(baseName));
						linkTarget = linkTargetPath.toPortableString();
						// Only a real folder counts as a folder target; a link to a folder does
						// not.
						targetIsFolder = targetResource instanceof ControllableFolder && !(targetResource instanceof ControllableSymbolicLink);

						p = createImportProperties(child, childRelativePath, id, properties);
					}

					// add the element target uuid node, we would like to convert this symlink to hardlink when importing
					properties.put(ImporterUtils.PN_ELEMENT_TARGET_ELEMENT_UNIVERSAL_SELECTOR.toString(), elementUSel);
					
					ImportParameters.CreateSymbolicLink op = new ImportParameters.CreateSymbolicLink(p, linkTarget, targetIsFolder);
					entry = new FileSystemEntry(op);
					fChild.notifyWarning(ImporterUtils.operationalMsg(Messages.BaseCcVersionExporter_WARN_REPLACE_HARDLINK_WITH_SYMLINK, childRelativePathString, linkTarget));
					stats.symbolicLinks++;

					// Includes the time required to resolve the link target ('targetLoc').
					stats.symbolicLinksDuration += System.nanoTime() - startTime;
				} else if (child instanceof ControllableSymbolicLink) {
					// Plain symbolic links use the element selector as their id, unlike the
					// synthetic ids given to repeated elements above.
					ControllableSymbolicLink link = (ControllableSymbolicLink)child;
					ImportParameters p = createImportProperties(link, childRelativePath, elementUSel, properties, fChild.nest());
					String versionUSel = null;
					boolean targetIsFolder = (Boolean)link.getProperty(InteropUtilities.PN_SYMLINK_TARGET_IS_DIR);
					ImportParameters.CreateSymbolicLink op = new ImportParameters.CreateSymbolicLink(p, link.getLinkTarget(), targetIsFolder);
					entry = new FileSystemEntry(op);
					stats.symbolicLinks++;
					stats.symbolicLinksDuration += System.nanoTime() - startTime;
				} else if (child instanceof ControllableFolder) {
					// The symbolic link test comes before this one, so a link is never collected
					// for recursion.
					childFolders.add((ControllableFolder)child);
					String versionUSel = null;
					ImportParameters p = createImportProperties(child, childRelativePath, elementUSel, properties);
					ImportParameters.CreateFolder op = new ImportParameters.CreateFolder(p);
					entry = new FileSystemEntry(op);
					stats.directories++;
				} else if (child instanceof ControllableResource) {
					ControllableResource file = (ControllableResource)child;
					ImportParameters p = createImportProperties(child, childRelativePath, elementUSel, properties);
					// The checked-in version selected by the view is what the configuration entry
					// records for this file.
					String versionUSel = file.getCheckedIn().getResourceIdentifier();
					ImportParameters.FileConfigurationEntry op = new ImportParameters.FileConfigurationEntry(p, versionUSel);
					ImportParameters.FileVersionParameters fvp = null;
					if (!configurationOnly) {
						// Three cases. A version already exported in this run is skipped. A
						// version held by previous data whose element has not changed recently is
						// skipped. Otherwise the file's versions are exported or reused.
						if (exportedVersions.contains(versionUSel)) {
							// The checked in version is already exported in this export run.
							f.notifyCompleted(NLS.bind(Messages.BaseCcVersionExporter_INFO_SKIPPING_VERSIONS, childRelativePathString));
						} else if (!previousExportedData.recentlyChanged(ctp, elementUSel, fChild)
								&& previousExportedData.hasVersion(versionUSel)) {
							// The checked in version of the file it has already been exported in a previous export run.
							f.notifyCompleted(NLS.bind(Messages.BaseCcVersionExporter_INFO_SKIPPING_FILE, previousExportedData.getTimestamp(elementUSel), childRelativePathString));
						} else {
							OriginalExportedData.ReusableVersions reusableVersions = null;
							int numFileVersionsSave = this.stats.fileVersions;
							reusableVersions = origExportedData.getReusableVersions(elementUSel, childRelativePathString, versionUSel);
							// Reuses original records only when the element did not fail or cycle
							// before and is in the original data. Its checked-in version must be
							// reusable or already in previous data, and the element must be
							// unchanged since the original timestamp. Otherwise exportFile reads
							// its history again.
							if (!unreusableElements.contains(elementUSel)
									&& origExportedData.contains(elementUSel)	// being a new element to original data doesn't rule out of the necessity of exporting it
									&& (reusableVersions.hasCheckedInVersion() || previousExportedData.hasVersion(versionUSel)) 
									&& !origExportedData.recentlyChanged(ctp, elementUSel, fChild)) {
								fvp = exportOriginallyExportedFile(childRelativePathString, reusableVersions, fChild);
							} else {
								fvp = exportFile(file, childRelativePath, configurationOnly, reusableVersions, fChild);
							}
							
							// Example: with a recommendation of 500, a file that added 520
							// versions is warned about. The warning goes to the console log when
							// that log has warnings enabled, and to feedback otherwise.
							if( stats.fileVersions - numFileVersionsSave > maxRecommendedVersionsPerFile ) {
								String msg = NLS.bind(Messages.BaseCcVersionExporter_WARN_TOO_MANY_VERSIONS_PER_FILE, 
										childRelativePathString, new Object[] {stats.fileVersions - numFileVersionsSave, 
												maxRecommendedVersionsPerFile});
								if( LoggingFeedback.getConsoleLog().isWarnEnabled() )
									LoggingFeedback.getConsoleLog().warn(msg);
								else {
									f.notifyWarning(msg);
								}
							}
						}
					}
					// fvp stays null when versions were skipped or only the configuration is
					// exported.
					entry = new FileSystemEntry(op, fvp);
					// Clears the provider cache after each file.
					ctp.clearCache(fChild);
				} else {
					throw new IllegalStateException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_UNSUPPORTED_RESOURCE, childRelativePath.toOSString(), child.getClass().getName()));
				}
				// Entries are keyed by binding name, so each name in the folder appears once.
				childMap.data.put(bindingName, entry);
			} catch (Throwable t) {
				// Out of memory is always fatal. Other failures are fatal unless tolerated; when
				// tolerated, the element is logged and its selector saved as failed, so a resume
				// won't reuse it. An ABORTED failure is still rethrown after being recorded.
				if( t instanceof OutOfMemoryError )
					throw new WvcmException(t.getMessage(), ReasonCode.FORBIDDEN, t);
				
				if(!tolerateSomeExceptions) {
					throw new WvcmException(t.getMessage(), ReasonCode.FORBIDDEN, t);
				}
				String msg = NLS.bind(Messages.BaseCcVersionExporter_ERROR_EXPORTING, childRelativePath.toPortableString());
				ImporterUtils.logErrorThrowable(msg, t, f);
				// WarningKind.ELEMENT_FAILURE. That will be reported later in exportInternal by ImporterUtils.reportWarningSummary
				outputs.printWarningLn(WarningKind.ELEMENT_FAILURE, childRelativePath.toPortableString());
				if (currentElementUSel != null) {
					exportInfo.failedElementUSels.add(currentElementUSel);
					try {
						serializeExportInfo(exportInfo);
					} catch (WvcmException e) {
						exportInfo = null;
						throw e;
					}
				}
				if(t instanceof WvcmException && ((WvcmException)t).getReasonCode() == ReasonCode.ABORTED) {
					throw (WvcmException)t;
				}
			} finally {
				fChild.notifyPercentComplete(100);
			}
		}

		// One JSON line per folder, flushed at once, so an interrupted run leaves only whole lines
		// behind.
		Gson gson = new Gson();
		String json = gson.toJson(childMap);
		outputs.configurationFileWriter.println(json);
		outputs.configurationFileWriter.flush();

		f.notifyPercentComplete(100);
		return childFolders;
	}
	
	/**
	 * Creates a synthetic id by the formula "SyntheticSymbolicLinkFrom:id_bindingName"
	 */
	public static String createSyntheticId(String folderVersionResId, String bindingName) {
		// Example: folder version "X" and binding name "f.c" give
		// "SyntheticSymbolicLinkFrom:X_f.c".
		StringBuffer buf = new StringBuffer(SYNTHETIC_SYMBOLIC_LINK_UUID_PREFIX);
		buf.append(folderVersionResId).append('_').append(bindingName);
		return buf.toString();
	}

	/**
	 * The comment, creator and time all come from the element's checked-in version, with the time
	 * in milliseconds.
	 */
	public ImportParameters createImportProperties(ControllableResource file, IPath childRelativePath, String elementUSel, Map<String,String> properties) throws WvcmException {
		return new ImportParameters(
				elementUSel, childRelativePath,
				file.getCheckedIn().getComment(),
				file.getCheckedIn().getCreatorDisplayName(),
				file.getCheckedIn().getCreationDate().getTime(),
				properties);
	}

	public ImportParameters createImportProperties(ControllableSymbolicLink link, IPath childRelativePath, String elementUSel,  Map<String,String> properties, Feedback f) throws WvcmException {
		// The comment is read from the link itself with an extra property read; the creator and
		// creation date are the link's own.
		String comment = (String)InteropUtilities.doReadProperty(link, Resource.COMMENT, f);
		ImportParameters p = new ImportParameters(elementUSel, childRelativePath, comment, link.getCreatorDisplayName(), link.getCreationDate().getTime(), properties);
		return p;
	}

	/**
	 * Exports the versions of a single file.
	 */
	private ImportParameters.FileVersionParameters exportFile(ControllableResource file, IPath relativePath, boolean configurationOnly, ReusableVersions reusableVersions, Feedback f) throws WvcmException {
		// Reads the whole version history, exports the root version directly and returns its
		// parameters. The other versions go through ExportVisitor, and their parameters are
		// written as one JSON line to the metadata file.
		long startTime = System.nanoTime();
		// The obsolete flag is requested only when obsolete branches are filtered out.
		PropertyRequest propertyRequest = filters.contains(FilterType.NO_OBSOLETE_BRANCHES) ? PR_VH_ETC_VERS_IS_OBS : PR_VH_ETC;
		file = (ControllableResource)file.doReadProperties(f.nest(propertyRequest));
		VersionHistory versionHistory = file.getVersionHistory();
		// A file with no version history is view-private and is rejected.
		if(versionHistory == null) {
			throw new WvcmException(Messages.BaseCcVersionExporter_ERROR_VIEW_PRIVATE_FILE,file,ReasonCode.FORBIDDEN);
		}
		FileVersionParameters result = null;
		// Maps a version creation time to the offset in milliseconds added to it,
		// so that versions created at the same time get distinct timestamps.
		Map<Long, Integer> fudgeFactors = new HashMap<Long, Integer>(50); 
		if (!configurationOnly) {
			if (attypes == null) {
				String vobSel = ObjSelUtils.getObjSelVobSel(versionHistory.getResourceIdentifier());
				attypes = ctp.getCCaseLib().getAllAttributeTypes( vobSel, null );
			}
			
			// Built per element, so attribute lookups are scoped to this version history.
			CTAttributesForVersions attributesForVersions = new CTAttributesForVersions(ctp,versionHistory.getResourceIdentifier(),attypes);
			// Versions that the filters and view tags make required; after the traversal each must
			// have been visited.
			Set<Version> requiredVersions = ImporterUtils.computeSelectedVersions(versionHistory, filters, tags2Workspaces, f);
			TreeNode<Version> mainZero = ImporterUtils.computeVersionTree(file.getVersionHistory(), Version.VERSION_NAME, filters, requiredVersions, previousExportedData, f);

			Traverser<Version> traverser = new Traverser<Version>();
			// With filters, the links are rewired around filtered-out nodes, and the number
			// removed is added to the evaluated count.
			if(filters.size() > 0) {
				TreeNode.UpdateLinksVisitor<Version> luVisitor = new TreeNode.UpdateLinksVisitor<Version>(mainZero);
				traverser.traverseFilteredTree(luVisitor, mainZero);
				this.stats.fileVersionsEvaluated += luVisitor.getNumberOfFilteredOut();
			}
			
			int theVersionNumberBeforeExport = this.stats.fileVersions;
			String mainZeroResId = mainZero.item.getResourceIdentifier();
			// The root is exported here because the visitor ignores depth 0. Its parameters are
			// returned for the configuration entry rather than listed in the metadata line.
			if (!previousExportedData.hasVersion(mainZeroResId) && !exportedVersions.contains(mainZeroResId)) {
				// The main zero version is exported
				result = exportVersion(mainZero, relativePath, file, outputs, attypes, attributesForVersions, fudgeFactors, reusableVersions, tolerateSomeExceptions, stats, f);
				exportedVersions.add(mainZeroResId);
				this.stats.incrementFileVersions();
			} else {
				f.notifyCompleted(NLS.bind(Messages.BaseCcVersionExporter_INFO_SKIPPING_VERSION_WITH_VERS_NAME, mainZero.item.getVersionName()));
			}
			// The remaining versions are exported in dependency order.
			Set<String> visitedVersions = new HashSet<String>();
			ExportVisitor helper = new ExportVisitor(relativePath, previousExportedData, exportedVersions, stats, outputs, file, userProps, attypes, attributesForVersions, fudgeFactors, reusableVersions, visitedVersions, versionsReportingThreshold, tolerateSomeExceptions, f.nest());
			// This check runs before the traversal, so it reports only when the root version
			// brings the count to a multiple of the threshold.
			if (this.versionsReportingThreshold > 0 && this.stats.fileVersions > theVersionNumberBeforeExport 
				&& this.stats.fileVersions % this.versionsReportingThreshold == 0){
				String msg = NLS.bind(Messages.BaseCcVersionExporter_INFO_EXPORTED_VERSIONS_WITH_COUNT, this.stats.fileVersions);
				ImporterUtils.logCompleted(msg, f);
			}
				
			try {
				traverser.traverseInDependencyOrder(helper, mainZero);
			} catch (CycleInGraphException e) {
				CycleInGraphException ce = e;
				if(filters.size() > 0) {
					// Traverse the whole tree including filtered out nodes
					mainZero = ImporterUtils.computeVersionTree(file.getVersionHistory(), Version.VERSION_NAME, f);
					ByteArrayOutputStream baos = null;
					PrintStream ps = null;
					try {
						baos = new ByteArrayOutputStream();
						ps = new PrintStream(baos);
						traverser.traverseInDependencyOrder(new TreeNode.PrintNodeVisitor<Version>(ps), mainZero);
					} catch (CycleInGraphException ceNext) {
						ce = ceNext;
						ps.close();
						try {
							baos.close();
						} catch (IOException ioe) {
						}
					}
				}
				String elementName = ((CTLocation)file.location()).getDisplayName();
				String msg = NLS.bind(Messages.BaseCcVersionExporter_WARN_CYCLIC_VERSION_LIST, elementName, ce.getMessage());
				ImporterUtils.logWarnThrowable(msg, null, f);
				// Only the first line of the message template goes to the warning log.
				outputs.printWarningLn(WarningKind.ELEMENT_WITH_CYCLIC_VERSIONS, NLS.bind(Messages.BaseCcVersionExporter_WARN_CYCLIC_VERSION_LIST.split("\\n")[0], relativePath.toPortableString(),ce.getMessage())); //$NON-NLS-1$
				
				exportInfo.cyclicElementUSels.add(versionHistory.getResourceIdentifier());
				try {
					serializeExportInfo(exportInfo);
				} catch (WvcmException e1) {
					exportInfo = null;
					throw e1;
				}
			}
			// Nothing is written for a file whose only new version, if any, was the root.
			List<FileVersionParameters> updateOps = helper.getOps();
			if (updateOps.size() > 0) {
				outputs.metadataVersionsWriter.println(new Gson().toJson(updateOps));
				outputs.metadataVersionsWriter.flush();
			}
			stats.filesDuration += System.nanoTime() - startTime;
			// A file counts only if at least one of its versions was exported in this call.
			if ( stats.fileVersions != theVersionNumberBeforeExport ) {
				stats.files += 1;
			}
			
			// verify the integrity of selected versions
			Set<String> unvisitedRequiredSet = computeUSS(requiredVersions);
			unvisitedRequiredSet.removeAll(visitedVersions);
			Log log = LoggingFeedback.getLog();
			
			// The version tree is always logged before the ABORTED error, even when debug logging
			// is off.
			if (log.isDebugEnabled()) {
				String topologyOfTree = ImporterUtils.reportTopologyOfFilteredTree(file.getVersionHistory(), Version.VERSION_NAME, filters, requiredVersions, previousExportedData, traverser, f);
				String elementName = ((CTLocation)file.location()).getDisplayName();
				log.debug(String.format("The exported version tree of %s :\n%s", elementName, topologyOfTree)); //$NON-NLS-1$
			}
			if (!unvisitedRequiredSet.isEmpty()) {
				if(!log.isDebugEnabled()) {
					String topologyOfTree = ImporterUtils.reportTopologyOfFilteredTree(file.getVersionHistory(), Version.VERSION_NAME, filters, requiredVersions, previousExportedData, traverser, f);
					String elementName = ((CTLocation)file.location()).getDisplayName();
					log.debug(String.format("The exported version tree of %s :\n%s", elementName, topologyOfTree)); //$NON-NLS-1$
				}
				throw new WvcmException(NLS.bind("Internal error detected: {0} selected versions were not exported", unvisitedRequiredSet.size()), ReasonCode.ABORTED); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Computes a set of USS from a set of versions.
	 */
	private Set<String> computeUSS(Set<Version> requiredVersions) throws WvcmException {
		// Collects the resource identifiers so they can be compared with the visited selector
		// strings.
		Set<String> results = new HashSet<String>();
		for (Version version: requiredVersions) {
			results.add(version.getResourceIdentifier());
		}
		return results;
	}

	/**
	 * exports an original file's versions reusing metadata from the original export.
	 */
	private FileVersionParameters exportOriginallyExportedFile(String relativePathString, ReusableVersions reusableVersions, Feedback f) throws WvcmException {
		// Counts the reused root and update versions that are new to this run without reading data
		// from the server. It then writes their update records to the metadata file and returns
		// the root's parameters from the original export.
		long startTime = System.nanoTime();
		int fileVersionsSave = this.stats.fileVersions;
		FileVersionParameters result = reusableVersions.getRootVersion();
		if (result != null) {
			// A root version that is already in previous data or this run is still returned, but
			// it is not counted again.
			if (!previousExportedData.hasVersion(result.versionUSel) && !exportedVersions.contains(result.versionUSel)) {
				exportedVersions.add(result.versionUSel);
				this.stats.incrementFileVersions();
				this.stats.fileVersionsReused++;
			} else {
				f.notifyCompleted(NLS.bind(Messages.BaseCcVersionExporter_INFO_SKIPPING_VERSION_WITH_VERS_NAME, result.versionName));
			}
		}
		List<UpdateFileVersion> versions = reusableVersions.getUpdateVersions();
		List<UpdateFileVersion> skippedVersions = new ArrayList<UpdateFileVersion>();
		for (FileVersionParameters v : versions) {
			if (!previousExportedData.hasVersion(v.versionUSel) && !exportedVersions.contains(v.versionUSel)) {
				exportedVersions.add(v.versionUSel);
				this.stats.incrementFileVersions();
				this.stats.fileVersionsReused++;
			} else {
				f.notifyCompleted(NLS.bind(Messages.BaseCcVersionExporter_INFO_SKIPPING_VERSION_WITH_VERS_NAME, v.versionName));
				skippedVersions.add((UpdateFileVersion)v);
			}
		}
		// With nothing skipped, the stored JSON is written as is. Otherwise only the remaining
		// versions are serialized. Example: 5 updates with 2 skipped write 3; with all skipped,
		// nothing is written.
		String updateVersionsJson = null;
		if (!skippedVersions.isEmpty()) {
			// This removes the skipped versions from the list returned by reusableVersions.
			versions.removeAll(skippedVersions);
			if (!versions.isEmpty()) {
				updateVersionsJson = new Gson().toJson(versions);
			}
		} else {
			updateVersionsJson = reusableVersions.getUpdateVersionsString();
			if (updateVersionsJson == null && !versions.isEmpty()) {
				updateVersionsJson = new Gson().toJson(versions);
			}
		}
		if (updateVersionsJson != null) {
			outputs.metadataVersionsWriter.println(updateVersionsJson);
			outputs.metadataVersionsWriter.flush();
		}
		if (fileVersionsSave != this.stats.fileVersions) {
			f.notifyActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_REUSED_VERSIONS, this.origExportedData.getTimestamp(), relativePathString, this.stats.fileVersions - fileVersionsSave));
			this.stats.files += 1;
			// Reports each threshold crossed. Example: threshold 100 and a count going from 250 to
			// 430 log 300 and 400.
			if (versionsReportingThreshold > 0) {
				int q = fileVersionsSave / versionsReportingThreshold;
				while (q < stats.fileVersions / versionsReportingThreshold) {
					String msg = NLS.bind(Messages.BaseCcVersionExporter_INFO_EXPORTED_VERSIONS_WITH_COUNT, ++q * versionsReportingThreshold);
					ImporterUtils.logCompleted(msg, f);
				}
			}
		}
		stats.filesDuration += System.nanoTime() - startTime;
		return result;
	}
	
	/**
	 * Creates the version-extended path ("path@@versionName") of the given version.
	 */
	public static String createDataPath(String path, Version v) throws WvcmException {
		// Example: path "dir/f.c" and version name V give "dir/f.c@@V". The same string names the
		// zip entry.
		StringBuffer result = new StringBuffer(path);
		result.append("@@"); //$NON-NLS-1$
		result.append(v.getVersionName());
		return result.toString();
	}
	
	/**
	 * Finds the predecessors of a node in the non-filtered tree.
	 */
	public static Map<String, String> getPredsOfNonFilteredTree(TreeNode<Version> node) throws WvcmException {
		// Records how the filtered tree differs from the server's predecessor list. A different
		// primary is stored under the original predecessor key, and differing merges store every
		// original merge under numbered keys. Example: server list [A, B, C] with tree primary A2
		// and merges [C] gives A under the original key, and B and C under _0 and _1.
		Map<String, String> result =  new HashMap<String, String>();
		List<TreeNode<Version>> preds = node.origPredecessors();
		List<Version> origPreds = node.item.getPredecessorList();
		List<Version> mergePreds = new ArrayList<Version>();
		List<Version> origMergePreds = null;
		if(node.primaryPredecessor != null) {
			if(origPreds.isEmpty()) {
				// A node can gain a primary only if the server list has at least one predecessor.
				throw new IllegalStateException("The number of primary predecessor should not be increased during filter"); //$NON-NLS-1$
			}
			Version origPred = origPreds.get(0);
			if( !node.primaryPredecessor.item.equals(origPred) ) {
				result.put(ImporterUtils.PN_ORIGINAL_PREDECESSOR.getName(), origPred.getVersionName());
			}
			// The first tree predecessor is taken as the primary and compared separately, so only
			// the rest count as merges.
			for(TreeNode<Version> predNode : preds.subList(1, preds.size()) ) {
				mergePreds.add(predNode.item);
			}
			origMergePreds = origPreds.subList(1, origPreds.size());
		} else {
			for(TreeNode<Version> predNode : preds ) {
				mergePreds.add(predNode.item);
			}
			origMergePreds = origPreds;
		}
			
		// The sets are compared in both directions, so order and duplicates don't matter.
		if( !(mergePreds.containsAll(origMergePreds) && origMergePreds.containsAll(mergePreds)) ) {
			int suffix = 0;
			for( Version origMergePredVer: origMergePreds ) {
				result.put(String.format("%s_%s", ImporterUtils.PN_ORIGINAL_MERGE_PREDECESSORS.getName(), suffix++), origMergePredVer.getVersionName());
			}
		}
		return result;
	}
	
	/**
	 * An ExportVisitor is an implementation of a supporting class that is used to traverse a graph.
	 * On a visit, we create an export operation that effects the insertion of a file version
	 * having written its history to the data-in-history file.
	 */
	public static class ExportVisitor implements TreeNode.ITreeNodeVisitor<Version> {

		/**
		 * Parameters of versions exported during the traversal; exportFile writes them as one JSON
		 * line.
		 */
		private final List<FileVersionParameters> ops = new ArrayList<FileVersionParameters>();
		private final IPath relativePath;
		private final PreviousExportedData previousExportedData;
		private final USelSet exportedVersions;
		private final Statistics stats;
		private final ControllableResource sourceFile;
		private final Outputs outputs;
		private final Properties userProps;
		private final Map<String, String> attypes;
		private final CTAttributesForVersions attributesForVersions;
		private final Map<Long, Integer> fudgeFactors;
		/**
		 * Records from the original run that may replace a full version export.
		 */
		private final ReusableVersions reusableVersions;	// These are what we might want to use instead of exporting the full version
		private final Set<String> visitedVersions;
		private final int versionReportingThreshold;
		private final boolean tolerateSomeExceptions;
		private final Feedback feedback;
		
		public List<FileVersionParameters> getOps() {
			return ops;
		}

		public ExportVisitor(
				IPath relativePath, 
				PreviousExportedData previousExportedData,
				USelSet exportedVersions,
				Statistics stats, 
				Outputs outputs, 
				ControllableResource sourceFile, 
				Properties userProps,
				Map<String, String> attypes,
				CTAttributesForVersions attributesForVersions,
				Map<Long, Integer> fudgeFactors, 
				ReusableVersions reusableVersions, 
				Set<String> visitedVersions,
				int versionReportingThreshold,
				boolean tolerateSomeExceptions, 
				Feedback f) 
		{
			this.relativePath = relativePath;
			this.previousExportedData = previousExportedData;
			this.exportedVersions = exportedVersions;
			this.stats = stats;
			this.outputs = outputs;
			this.sourceFile = sourceFile;
			this.userProps = userProps;
			this.attypes = attypes;
			this.attributesForVersions = attributesForVersions;
			this.fudgeFactors = fudgeFactors;
			this.reusableVersions = reusableVersions;
			this.visitedVersions = visitedVersions;
			this.versionReportingThreshold = versionReportingThreshold;
			this.tolerateSomeExceptions = tolerateSomeExceptions;
			this.feedback = f;
		}
		
		/**
		 * Every node is marked visited for the later check, but depth 0 is only marked, since
		 * exportFile handles the root itself.
		 */
		public void visit(TreeNode<Version> node, int depth) throws WvcmException {
			String verResId = node.item.getResourceIdentifier();
			this.visitedVersions.add(verResId);
			if(depth == 0) {
				return ;
			}
			
			if (!previousExportedData.hasVersion(verResId) && !exportedVersions.contains(verResId)) {
				ImportParameters.FileVersionParameters p = exportVersion(node, relativePath, sourceFile, outputs, attypes, attributesForVersions, fudgeFactors, reusableVersions, tolerateSomeExceptions, stats, feedback);
				exportedVersions.add(verResId);
				ops.add(p);
				// Each new change set user is added to the user map with an empty value, and
				// storeUserMap saves it.
				if(!userProps.containsKey(p.changeSetUser)) {
					userProps.setProperty(p.changeSetUser, "");
				}
				stats.incrementFileVersions();
				// Reports when the running count reaches a multiple of the threshold.
				if( this.versionReportingThreshold > 0 && stats.fileVersions % this.versionReportingThreshold == 0) {
					String msg = NLS.bind(Messages.BaseCcVersionExporter_INFO_EXPORTED_VERSIONS_WITH_COUNT, stats.fileVersions);
					ImporterUtils.logCompleted(msg, feedback);
				}
			} else {
				feedback.notifyCompleted(NLS.bind(Messages.BaseCcVersionExporter_INFO_SKIPPING_VERSION_WITH_VERS_NAME, node.item.getVersionName()));
			}
		}
	}
	
	/**
	 * Returns a Map of the attributes for a given version
	 */
	static Map<String,String> getAttributes(Version v, Map<String,String> attypes, CTAttributesForVersions attributesForVerisons, Feedback feedback) throws WvcmException {
		// Keys are the first letter of the attribute type, a dot and the attribute name. Example:
		// type "string" and attribute Status give "s.Status". Attributes with an empty type or the
		// type "opaque" are left out.
		Map<String,String> result = new HashMap<String,String>();
		Map<String, String> attributes = attributesForVerisons.getAttributesForVersion(v.getResourceIdentifier(), feedback);
		if( attributes != null ) {
			for( Entry<String, String> entry: attributes.entrySet() ) {
				String vtype = attypes.get(entry.getKey());
				if (!vtype.isEmpty() && !vtype.equals("opaque")) {
					result.put(vtype.substring(0, 1)+ '.' + entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Exports specified file version by reading the version data from the version pool and then writing the data to a data-in-history file.
	 * Returns the parameters describing the exported version.
	 */
	static FileVersionParameters exportVersion(
			TreeNode<Version> node,
			IPath relativePath,
			ControllableResource sourceFile,
			Outputs outputs, 
			Map<String, String> attypes,
			CTAttributesForVersions attributesForVersions,
			Map<Long, Integer> fudgeFactors, 
			ReusableVersions reusableVersions,
			boolean tolerateSomeExceptions, 
			Statistics stats, Feedback f) throws WvcmException {
		// Returns a reused record when the original export has one for this data path. Otherwise
		// it writes the data to the active zip and builds new parameters. Any failure is rethrown
		// as FORBIDDEN and names the data path, or the version selector if the path is not known
		// yet.
		long startTime = System.nanoTime();
		ImportParameters.FileVersionParameters createOp = null;
		String dataPath = null;
		Version v = node.item;
		try {
			String versionName = v.getVersionName();
			f.notifyActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_EXPORTING_VER, versionName));
			dataPath = createDataPath(relativePath.toPortableString(), v);
			
			// Try reusing version from original export
			if (reusableVersions != null) {
		 		// The lookup key is the version-extended data path, so a record is reused only for
		 		// the same path and version.
		 		createOp = reusableVersions.get(dataPath);
				if (createOp != null) {
					f.notifyActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_REUSING_VERSION, versionName));
					// If predecessors have changed, then we also need to export an update
					if (createOp instanceof UpdateFileVersion) {
						List<String> preds = new ArrayList<String>();
						for (TreeNode<Version> predVersionNode : node.origPredecessors()) {
							preds.add(predVersionNode.item.getResourceIdentifier());
						}
						if (!preds.equals(((UpdateFileVersion)createOp).predVerUSelectors)) {
							f.notifyActive(NLS.bind(Messages.BaseCcVersionExporter_INFO_UPDATING_PREDECESSORS_OF_REUSED_VERSION, versionName));
							createOp = new ImportParameters.UpdateFileVersion(createOp, preds);
						}
					}
					// Fudge factor hack here; some of this code is duplicated in the if-else logic at the end of the
					// try/catch, but this case is separated out because if this branch is taken, we definitely need
					// to update some stats and don't want to rely just on modifying the values the code at the end
					// would see to get those updates done.
					long creationTime = v.getCreationDate().getTime();
					Integer currentFudgeFactor = fudgeFactors.get(creationTime);
					int difference = currentFudgeFactor != null ? currentFudgeFactor + 5 : 0;		
					if (creationTime + difference  > createOp.creationTime) {
						if (createOp instanceof UpdateFileVersion) {
							createOp = new ImportParameters.UpdateFileVersion((UpdateFileVersion)createOp, creationTime + difference);
						} else {
							createOp = new FileVersionParameters(createOp, creationTime + difference);
						}
					} else if (creationTime + difference < createOp.creationTime) {
						// The predecessor to this version got fudged down, so go ahead and fudge this one down as
						// well so that the timestamp is greater than the predecessor's timestamp
						difference = (int) (createOp.creationTime - creationTime);
					}	
					fudgeFactors.put(creationTime, difference);
					// Only the reused count rises here; callers count the version itself.
					stats.fileVersionsReused += 1;
					return createOp;
				}
			}
			
			// read version data from CC and write to its history file
			String charset = CTInitArgUtils.getCharSet(v.workspaceProvider().initArgs());
			// A one-element array that copy's checking thread fills with the first decoding error.
			IOException[] charsetException = new IOException[1];
			writeData(sourceFile, v, dataPath, charset, charsetException, tolerateSomeExceptions, outputs, f);
			// An undecodable text version is still stored, but it is logged, and its line
			// separator is left unspecified.
			if (charsetException[0] != null) {
				String msg = NLS.bind(Messages.BaseCcVersionExporter_WARN_VER_MARKED_AS_BIN, versionName);
				ImporterUtils.logWarnThrowable(msg, charsetException[0], f);
				// WarningKind.UNENCODABLE_TEXT. That will be reported later in exportInternal by ImporterUtils.reportWarningSummary
				outputs.printWarningLn(WarningKind.UNENCODABLE_TEXT, dataPath);
			}
			Map<String, String> attributes = getAttributes(v, attypes, attributesForVersions, f);
			if(attributes.isEmpty()) {
				attributes = null;
			} else {
				f.notifyCompleted(NLS.bind(Messages.BaseCcVersionExporter_INFO_EXPORTING_ATTRS, attributes.keySet()));
			}
			InteropUtilities.LineSeparator ls = isText(sourceFile) && (charsetException[0] == null) ? InteropUtilities.LineSeparator.valueOf((String)sourceFile.provider().initArgs().get("com.ibm.team.connector.scm.LINE_DELIMITER_WORKSPACE")) : InteropUtilities.LineSeparator.UNSPECIFIED; //$NON-NLS-1$
			// Example: three versions made at the same millisecond T get offsets 0, 5 and 10, so
			// their stored times differ.
			long creationTime = v.getCreationDate().getTime();
			Integer currentFudgeFactor = fudgeFactors.get(creationTime);
			int fudgeFactor = currentFudgeFactor != null ? currentFudgeFactor + 5 : 0;	
			fudgeFactors.put(creationTime, fudgeFactor);
			// The active data file path is read after writing, so it names the zip that received
			// this entry even if that write rolled over.
			createOp = createFileVersionParameters(sourceFile, node, relativePath, fudgeFactor, dataPath, isText(sourceFile) ? charset : null, ls, outputs.files.lookupActiveDataFilePath(), attributes);
		} catch (Throwable t) {
			String resource = dataPath != null ? dataPath : v.getResourceIdentifier();
			String msg = NLS.bind(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_EXPORT, resource, t.getMessage());
			throw new WvcmException(msg, ReasonCode.FORBIDDEN, t);
		} finally {
			stats.fileVersionsDuration += System.nanoTime() - startTime;
		}
		return createOp;
	}
	
	public static boolean isText(ControllableResource file) throws WvcmException {
		// The decision uses the element's content type and is the same for every version of the
		// file.
		VersionHistory element = file.getVersionHistory();
		String contentType = element.getContentType();
		return InteropUtilities.isTextContentType(contentType);
	}
	
	/**
	 * Creates FileVersionParameters that describe the version and the data file that holds its data.
	 */
	public static FileVersionParameters createFileVersionParameters(
			ControllableResource file,
			TreeNode<Version> node,
			IPath relativePath,
			int fudgeFactor,
			String versionDataPath,
			String charset,
			InteropUtilities.LineSeparator targetLineSep,
			String dataFilePath,
			Map<String, String> attributes) throws WvcmException {
		// Builds the parameters of one version, adding the fudge offset to its creation time. If
		// the tree gives it predecessors, the result is wrapped as an UpdateFileVersion carrying
		// their selectors; a version without predecessors stays plain.
		VersionHistory element = file.getVersionHistory();
		Version v = node.item;
		String brtypeUsel = (String)v.getProperty(ImporterUtils.PN_BRTYPE_DISPLAYNAME);
		String contentType = element.getContentType();
		String elementUSel = element.getResourceIdentifier();
		String versionUSel = v.getResourceIdentifier();
		String activityName = (String)v.getProperty(ImporterUtils.PN_ACTIVITY_NAME);
		Map<String, String> origPreds = getPredsOfNonFilteredTree(node);
		String origPred = origPreds.get(ImporterUtils.PN_ORIGINAL_PREDECESSOR.getName());
		List<String> origMergePreds = new ArrayList<String>();
		// Every key except the original predecessor holds a merge predecessor, so all the numbered
		// entries are gathered here.
		for(Entry<String,String> entry : origPreds.entrySet() ) {
			if(!entry.getKey().equals(ImporterUtils.PN_ORIGINAL_PREDECESSOR.getName())) {
				origMergePreds.add(entry.getValue());
			}
		}

		FileVersionParameters result = new FileVersionParameters(
			new ImportParameters(elementUSel, relativePath, v.getComment(), v.getCreatorDisplayName(), v.getCreationDate().getTime() + fudgeFactor, null),
			versionUSel, brtypeUsel, v.getVersionName(), 
			element.getIsExecutable().booleanValue(),
			contentType, charset, targetLineSep, null, versionDataPath, 
			dataFilePath, activityName, attributes, origPred, !origMergePreds.isEmpty() ? origMergePreds : null);
		
		List<TreeNode<Version>> predecessorList = node.origPredecessors();
		if (predecessorList.size() > 0) {
			List<String> predVerUSelectors = new ArrayList<String>(predecessorList.size());
			for (TreeNode<Version> predVersionNode : predecessorList) {
				predVerUSelectors.add(predVersionNode.item.getResourceIdentifier());
			}
			return new UpdateFileVersion(result, predVerUSelectors);
		}

		return result;
	}

	private void clearBaselinesInImportInfo(File importInfoFile, Feedback fb) {
		// A missing import info file is left alone. A read or write failure is only logged as a
		// warning, so a resume can go on.
		if (!importInfoFile.exists()) {
			return;
		}
		PrintWriter writer = null;
		try {
			BufferedReader reader = new BufferedReader( new FileReader(importInfoFile));
			ImportInfo importInfo = ImportInfo.deserialize(reader);
			// Keeps the identity fields of the import info and passes null for four fields.
			ImportInfo newImportInfo = new ImportInfo(importInfo.majorVersion, importInfo.minorVersion, importInfo.startTimestamp, 
					importInfo.component, importInfo.baselineDescription, importInfo.folder, importInfo.baselineName,
					importInfo.repositoryUri, importInfo.stream, null, null, null,
					null, importInfo.workspaceUris);
			reader.close();
			
			writer = new PrintWriter(importInfoFile, "UTF-8"); //$NON-NLS-1$
			newImportInfo.serialize(writer);
		} catch (IOException ioe) {
			String msg = NLS.bind(Messages.BaseCcVersionExporter_WARN_FAILED_TO_DELETE_BASELINES_IN_IMPORT_INFO, importInfoFile.getAbsolutePath());
			ImporterUtils.logWarnThrowable(msg, ioe, fb);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return;		
	}
	
	/**
	 * Computes a {@link ControllableResource controllable resource} given a cc view and a path relative to the view root.
	 */
	public static ControllableResource computeControllableResource(CTProvider ctp, String viewTag, IPath viewRelativePath, Feedback f) throws WvcmException {
		// Example: view tag v and path a/b resolve to the provider root, then v, then a, then b.
		Workspace view = ctp.workspace(ctp.rootLocation().child(viewTag));
		Location resultLoc = view.location();
		for( String segment: viewRelativePath.segments() ) {
			resultLoc = resultLoc.child(segment);
		}

		ControllableResource result = (ControllableResource)ctp.controllableResource(resultLoc).doReadProperties(f.nest(99));
		return result;
	}

	/**
	 * Writes the specified version data to a data-in-history file.
	 * @throws WvcmException if reading the version or writing data to the data-in-history file fails
	 */
	public static void writeData(
			ControllableResource s,
			Version v,
			String dataPath,
			String charset, IOException[] charsetException,
			boolean tolerateSomeExceptions,
			Outputs outputs,
			Feedback f) throws WvcmException {
		try {
			// The data is read from the version-extended path on the file system, and that file's
			// length is used for the size checks.
			String sourceFullPath = createDataPath(((CTLocation)s.location()).getDisplayName(),v);
			long sourceSize = (new File(sourceFullPath)).length();
			ZipEntry zipE = new ZipEntry(dataPath);
			ZipOutputStream out = outputs.prepareZipStream(sourceSize, zipE, f);
			copy(sourceFullPath, out, isText(s) ? charset : null, charsetException);
		} catch (WvcmException we) {
			ReasonCode reasonCode = we.getReasonCode();
			// Only READ_FAILED, raised when copy can't open the source, and WRITE_FAILED, raised
			// for an oversized entry, can be tolerated. Either one logs an unreadable version, and
			// the caller still records the version.
			boolean tolerateThisException = 
				tolerateSomeExceptions &&
				(ReasonCode.READ_FAILED == reasonCode || ReasonCode.WRITE_FAILED == reasonCode);
			if( tolerateThisException ) {
				ImporterUtils.logWarnThrowable(we.getMessage(), we, f);
				// WarningKind.UNREADABLE_VER. That will be reported later in exportInternal by ImporterUtils.reportWarningSummary
				outputs.printWarningLn(WarningKind.UNREADABLE_VER, dataPath);
			} else {
				throw we;
			}
		} catch (IOException e) {
			// Any other I/O error is always fatal and is wrapped as FORBIDDEN.
			throw new WvcmException(e.getMessage(), ReasonCode.FORBIDDEN, e);
		}
	}

	/**
	 * Copies data from a version to the specified output stream. When charsetName is set, the data is
	 * also checked to be decodable with that charset; a decoding failure is reported in charsetException.
	 */
	public static void copy(String pathname, final OutputStream out, final String charsetName, final IOException[] charsetException) throws IOException, WvcmException {
	    // Writes every byte to out. For text, it also feeds the bytes through a pipe to a thread
	    // that decodes them with strict error reporting, and that thread stores the first failure
	    // in charsetException.
	    InputStream input = null;
	    try {
			input = new BufferedInputStream(new FileInputStream(pathname));
	    } catch (IOException ioe) {
	    	String msg = NLS.bind(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_READ, pathname);
	    	throw new WvcmException(msg, ReasonCode.READ_FAILED, ioe);
	    }
	    
	    final PipedInputStream pipedInput = new PipedInputStream();
	    final PipedOutputStream pipedOutput = new PipedOutputStream(pipedInput);

		Thread charsetValidator = null;
	    boolean isText = charsetName != null;
	    if (isText) {
		    charsetValidator = new Thread() {
		    	public void run() {
		    		try {
		    			Charset charset = Charset.forName(charsetName);
		    			InputStreamReader reader = new InputStreamReader(pipedInput, charset.newDecoder()
		    					.onUnmappableCharacter(CodingErrorAction.REPORT)
		    					.onMalformedInput(CodingErrorAction.REPORT));
		    			char buf[] = new char[8192];
		    			int read = reader.read(buf);
		    			while (read != -1) read = reader.read(buf);
		    		} catch( IOException ioe ) {
	    			    charsetException[0] = ioe;
	    			} finally {
	    				try {
	    					// Closing the reading side makes the next pipe write fail, which tells
	    					// the copy loop to stop feeding it.
	    					pipedInput.close();
	    				} catch (IOException ioe) {
		    			    charsetException[0] = ioe;
	    				}
	    			}
		    	}
		    };
		    charsetValidator.start();
	    }
	    
		try {
		    byte buf[] = new byte[8192];
		    int read = input.read(buf);
		    while (read != -1) {
		    	out.write(buf, 0, read);
		    	if (isText) {
			    	try {
			    		// Pipe writes block until the checking thread reads, so decoding keeps
			    		// pace with copying.
			    		pipedOutput.write(buf, 0, read);
			    	} catch (IOException e) {
			    		// pipedInput has been closed, so we no longer need to feed it data
			    		isText = false;
			    	}		    		
		    	}
		        read = input.read(buf);
		    }
		} finally {
			input.close();
			// Closing the pipe's output gives the checking thread end of input.
			pipedOutput.close();
		}

		if (isText) {
			try {
				// Joining makes sure charsetException is set before the caller reads it. If the
				// join is interrupted, the copy ends without that result.
				charsetValidator.join();
			} catch (InterruptedException e) {
				// Move on without charset information
			}			
		}
		
	}

	private void validateFilterOptions(VersionFilters filters, List<VersionFilters> prevFiltersList) throws WvcmException {
		// Four cases. With filters set and previous filters present, every previous set must equal
		// them. Filters set with no previous filters fails, and so does no filters with previous
		// filters present. No filters on either side passes.
		if(!filters.equals(VersionFilters.None) && !prevFiltersList.isEmpty()) {
			for(VersionFilters preFilters: prevFiltersList) {
				if(!filters.equals(preFilters)) {
					throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_FILTER_OPTION_NAMES_ARE_DIFFERENT, preFilters.toString(), filters.toString()), ReasonCode.FORBIDDEN);
				}
			}
		} else if(!filters.equals(VersionFilters.None) && prevFiltersList.isEmpty()) {
			throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_NON_FILTERED_VERSIONS_WITH_FILTER, filters.toString()), ReasonCode.FORBIDDEN);
		} else if(filters.equals(VersionFilters.None) && !prevFiltersList.isEmpty()) {
			throw new WvcmException(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_REEXPORT_FILTERED_VERSIONS_WITHOUT_FILTER, ReasonCode.FORBIDDEN);
		}
	}
}
