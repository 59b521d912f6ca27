/*
 * Picks random files and folders in a file area from an in-memory list of folder paths, so the
 * tree is not walked on every request. randomFolder fills the list through loadCache and
 * findFolders, then draws one entry uniformly. randomFile draws a folder, then a random plain file
 * in it, and retries before dumping diagnostics. The list, its use counter and the refresh flag
 * are shared state. A vanished folder, heavy reuse or a short list forces a rescan.
 */
package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Variant of FileAreaPlainRandomizer that caches the list of folders in the file area.
 *
 */
public class FileAreaCacheRandomizer extends FileAreaPlainRandomizer {
	private static final Integer MIN_CACHE_SIZE = 20;
	private static final Integer MAX_FILE_ATTEMPTS = 20;
	private static final Integer MAX_CACHE_USAGE = 100;

	private Random random;
	private String cfaRoot;
	private Integer cacheUsedCount = 0;
	/**
	 * Starts true so that the first randomFolder call scans the tree.
	 */
	private Boolean refreshCache = true;
	/**
	 * Holds path strings built from cfaRoot; the root itself is never stored, only folders beneath
	 * it.
	 */
	private ArrayList<String> cachedFolders = new ArrayList<>();
	private static StringUtils stringUtils = StringUtils.factory();

	/**
	 * Creates a new {@link FileAreaCacheRandomizer}.
	 */
	public FileAreaCacheRandomizer(String cfaRoot) {
		// No Random is given to the superclass. The selection methods overridden here use the
		// nanoTime-seeded field instead.
		super(cfaRoot, null);
		this.cfaRoot = cfaRoot;
		random = new Random(System.nanoTime());
	}

	@Override
	public File randomFile(IProgressMonitor mon) throws TeamRepositoryException {
		int count = 0;

		// Each pass draws a fresh folder, so an empty folder or a rejected file costs only one of
		// the 20 attempts.
		while (count++ < MAX_FILE_ATTEMPTS) {
			File folder = randomFolder(mon);
			// A null folder means the cache is still empty right after a rescan, so another
			// attempt would not help.
			if (folder == null)
				throw new TeamRepositoryException("No folders available in " + cfaRoot);
			File file = randomFileInFolder(folder);
			if (file != null) {
				String fileName = file.getAbsolutePath();
				// Skip files that are not safe to modify
				if (FileAreaPlainChangeGenerator.safeToModify(fileName)) {
					return file;
				}
			}
			BaseTask.taskInfoLog(LogLevel.FINER,
					"randomFile warning: (" + count + ") Folder: " + folder.getAbsolutePath() + " File not acceptable: "
							+ ((file == null) ? "(null)" : file));
		}

		// After 20 failures, the cached folder list and a tree listing of cfaRoot go to a
		// timestamped file under PATH_OUTPUT_DIR. The exception then names that file, or the
		// reason it could not be written.
		String filename = "(unset)";
		try {
			filename = stringUtils.fn(Configuration.getPath("PATH_OUTPUT_DIR"),
					"RandomFileCache_" + stringUtils.dateStamp() + ".dir");
			// Dump folder cache and filesystem if unable to find valid file
			String fileSystem = FileSystemUtils.printTreeWalker(new File(cfaRoot));
			StringBuffer cache = new StringBuffer();
			for (String string : cachedFolders) {
				String folder = string;
				cache.append(folder + "\n");
			}
			FileSystemUtils.writeFile(filename,
					"CACHE: \n" + cache.toString() + "\n\nFILESYSTEM: \n" + fileSystem);
		} catch (Exception e) {
			String buf = "(Unable to write to " + filename + ") because of " + e.getMessage();
			filename = buf;
		}

		throw new TeamRepositoryException(
				"Unable to find file after " + MAX_FILE_ATTEMPTS + " attempts in " + cfaRoot + " dir contents in " + filename);
	}

	/**
	 * Picks uniformly among the folder's non-directory entries, or returns null when there are
	 * none so that randomFile moves on to another folder.
	 */
	private File randomFileInFolder(File folder) {
		BaseTask.taskInfoLog(LogLevel.FINER, "randomFileInFolder: " + folder.getAbsolutePath());
		String[] children = folder.list();

		ArrayList<String> files = new ArrayList<String>();

		if (folder.getAbsolutePath().contains("STABLE"))
			BaseTask.taskInfoLog(LogLevel.ALWAYS, "WRONG ROOT");

		for (int i = 0; i < children.length; i++) {
			String name = folder + File.separator + children[i];
			File child = new File(name);
			if (!child.isDirectory()) {
				files.add(name);
			}
		}

		// Deal with no files (only the folder itself is searched)
		if (files.size() > 0) {
			int selector = random.nextInt(files.size());
			File file = new File(files.get(selector));
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Returns a random cached folder beneath root.
	 */

	@Override
	public File randomFolder(IProgressMonitor mon) {

		loadCache();

		if (cachedFolders.size() <= 0)
			return null;

		// Counts draws since the last rebuild; loadCache rebuilds once this passes
		// MAX_CACHE_USAGE.
		cacheUsedCount++;

		// Select in-memory folder from list
		int selector = random.nextInt(cachedFolders.size());
		String folderName = cachedFolders.get(selector);
		File folder = new File(folderName);
		// A folder deleted since the scan flags a rebuild, and the recursive call draws again from
		// the rescanned list.
		if (!folder.exists()) {
			// Rebuild folder cache if out-of-sync with FS
			refreshCache = true;
			return randomFolder(mon);
		}
		return folder;
	}

	/**
	 * Rebuilds on the refresh flag, after more than 100 draws, or when fewer than 20 folders are
	 * cached. A file area with fewer than 20 eligible folders is therefore rescanned on every
	 * call.
	 */
	private void loadCache() {
		if (refreshCache ||		
				cacheUsedCount > MAX_CACHE_USAGE ||
				cachedFolders.size() < MIN_CACHE_SIZE) {
			cachedFolders.clear();
			findFolders(cfaRoot);
			refreshCache = false;
			cacheUsedCount = 0;
		}
	}

	/**
	 * Depth-first scan. A path of 240 characters or more, or one that fails safeToModify, is
	 * dropped together with everything beneath it. For example, a folder named .jazz5 under
	 * cfaRoot and its whole subtree are left out.
	 */
	private void findFolders(String path) {
		if (path.length() >= FileAreaPlainChangeGenerator.MAX_FOLDER_PATH_LEN) {
			return;
		}

		if (!FileAreaPlainChangeGenerator.safeToModify(path))
			return;

		if (!path.equals(cfaRoot)) {
			// Add folder to cache
			cachedFolders.add(path);
		}
		File dir = new File(path);
		String[] children = dir.list();
		// list() gives null for a path that is not a readable directory. That path is logged and
		// skipped, and the rest of the scan goes on.
		if (children == null) {
			String message = "ERROR: findFolders [" + path + "] has no children, " + (dir.isDirectory() ? "is" : "is NOT")
					+ " a directory and " + (dir.exists() ? "does" : "does NOT") + " exist in the local file system";
			BaseTask.taskInfoLog(LogLevel.ALWAYS, message);
			return;
		}

		for (int i = 0; i < children.length; i++) {
			String child = path + File.separator + children[i];
			File childFile = new File(child);
			if (childFile.isDirectory()) {
				findFolders(child);
			}
		}
	}
	
	/**
	 * Returns true at the first subdirectory whose bare name passes safeToModify. A null or empty
	 * listing gives false, and checkState in FileAreaPlainChangeGenerator then creates a folder.
	 */
	@Override
	public boolean validChildFolders(File parent) {
		File[] children = parent.listFiles();
		if (children == null) {
			return false;
		} else if (children.length == 0) {
			return false;
		} else {
			for (int i = 0; i < children.length; i++) {
				File child = children[i];
				if (child.isDirectory() && FileAreaPlainChangeGenerator.safeToModify(child.getName())) {
					return true;
				}
			}
			return false;
		}
	}

}
