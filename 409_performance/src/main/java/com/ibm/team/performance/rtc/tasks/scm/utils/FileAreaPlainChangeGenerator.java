/*
 * Produces change activity in a local file area: it creates, appends to and deletes random files,
 * and creates folders. It picks its targets through a FileAreaCacheRandomizer rooted at the
 * working area, and each random operation first runs checkState so that a usable subfolder exists.
 * A new folder made directly under the file area root is shared into the workspace component
 * through the user's changes task. A separate tree walk appends a timestamped comment line to
 * source-like files by extension, counting folders, files and changes in instance fields.
 */
package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates, changes and deletes random files and folders in a file area.
 */
public class FileAreaPlainChangeGenerator {
	/**
	 * FileAreaCacheRandomizer does not scan paths of this length or longer.
	 */
	public static final Integer MAX_FOLDER_PATH_LEN = 240;
	private static StringUtils stringUtils = StringUtils.factory();

	private RTCUserState userState = null;
	private FileAreaPlainRandomizer randomizer;
	/**
	 * This field is static and is seeded once from the clock by the first constructor, so every
	 * instance shares one stream for generated names.
	 */
	private static Random randomStream = null;
	private File fileAreaFile; // fileArea as File
	private String fileArea;
	/**
	 * This is the root given to the randomizer. setRandomFileRoot replaces it, while fileArea
	 * stays fixed.
	 */
	private String workingArea; // root for random file selection
	private String timeStamp;
	private int dirCount;
	private int fileCount;
	private int filesChanged;
	private String contextFolder;

	private final String repoUrl;
	private final String workspaceId;
	private final String componentId;
	private final String rootFolderId;

	/**
	 * Both values are passed to RandomUtil.generateRandomStringLines: fileSize for new files and
	 * changeFileSize for each append.
	 */
	private int fileSize = 5000;
	private int changeFileSize = 1000;

	/**
	 * Creates a new {@link FileAreaPlainChangeGenerator}.
	 */
	public FileAreaPlainChangeGenerator(RTCUserState userState, String workspaceId, String componentId,
			String rootFolderId, String fileArea, String contextFolder) {

		if (randomStream == null) {
			long startTime = System.currentTimeMillis();
			randomStream = new Random(startTime);
		}

		this.userState = userState;

		this.repoUrl = userState.baseUserState.repoUrl;
		this.workspaceId = workspaceId;
		this.componentId = componentId;
		this.rootFolderId = rootFolderId;
		this.fileArea = fileArea;
		this.fileAreaFile = new File(fileArea);
		// Stored as a path beneath fileArea.
		this.contextFolder = fileArea + File.separator + contextFolder;
		setRandomFileRoot(fileArea);
	}

	/**
	 * Keeps this instance, and its folder cache, only when the repository URL, workspace,
	 * component, root folder and file area all match and are non-null. contextFolder is not
	 * compared. Any mismatch builds a fresh generator.
	 */
	public FileAreaPlainChangeGenerator reuse(RTCUserState userState, String workspaceId, String componentId,
			String rootFolderId, String fileArea, String contextFolder) {
		if (repoUrl != null && repoUrl.equals(userState.baseUserState.repoUrl) && this.workspaceId != null
				&& this.workspaceId.equals(workspaceId) && this.componentId != null
				&& this.componentId.equals(componentId) && this.rootFolderId != null
				&& this.rootFolderId.equals(rootFolderId) && this.fileArea != null
				&& this.fileArea.equals(fileArea)) {
			return this;
		} else {
			return new FileAreaPlainChangeGenerator(userState, workspaceId, componentId, rootFolderId, fileArea,
					contextFolder);
		}
	}

	private IProgressMonitor monitor() {
		return userState.baseUserState.getMonitor();
	}

	/**
	 * Each call creates a new cached randomizer, so the folder cache starts empty and is scanned
	 * again on the next draw.
	 */
	public void setRandomFileRoot(String fileRoot) {
		randomizer = new FileAreaCacheRandomizer(fileRoot);
		workingArea = fileRoot;
	}

	/**
	 * A null working area passes without a check; otherwise it must be an existing directory.
	 */
	public void checkFileRoot() throws Exception {
		if (workingArea != null) {
			File workArea = new File(workingArea);
			if (!(workArea.exists() && workArea.isDirectory())) {
				throw new Exception("Fileroot non-existent " + workingArea);
			}
		}
	}

	public void setMaxFileSize(int fileSize) {
		this.fileSize = fileSize;

	}

	public void setMaxChangeSize(int changeFileSize) {
		this.changeFileSize = changeFileSize;

	}

	/**
	 * Makes sure the working area has at least one usable subfolder before a random pick, creating
	 * a randomly named one if it has none.
	 */
	private void checkState() throws IOException, TeamRepositoryException {
		if (!randomizer.validChildFolders(new File(workingArea))) {
			createRandomFolder();
		}
	}

	/**
	 * Returns arbitrary file under workingArea
	 */
	public File getRandomFile() throws TeamRepositoryException, IOException {
		checkState();
		return randomizer.randomFile(monitor());
	}

	/**
	 * Writes a small amount of data to an arbitrarily chosen file. If no such file
	 * exists, one is created.
	 */
	public String changeFile() throws IOException, TeamRepositoryException {
		checkState();
		File file = randomizer.randomFile(monitor());

		// If no files under workingArea, just create new file
		if (file == null) {
			File newFile = createFile();
			String newPath = safeAbsolutePath(newFile);
			BaseTask.taskInfoLog(LogLevel.FINEST, "changeFile create " + newPath);
			return newPath;
		}
		BaseTask.taskInfoLog(LogLevel.FINEST, "changeFile " + safeAbsolutePath(file));
		// Appends changeFileSize random lines at the end of the chosen file and returns that
		// file's absolute path.
		RandomUtil.append(file, RandomUtil.APPEND_LOCATION.END, RandomUtil.generateRandomStringLines(changeFileSize));
		return safeAbsolutePath(file);
	}

	public File createFile(String foldername) throws IOException, TeamRepositoryException {
		checkState();
		// A null folder name means a random cached folder. If none is cached, nothing is created
		// and null is returned.
		File parent = (foldername == null) ? randomizer.randomFolder(monitor()) : new File(foldername);
		if (parent == null) {
			return null;
		}
		File file = new File(parent, RandomUtil.generateFilename(randomStream) + ".txt");
		file.createNewFile();
		// The stream is closed in finally, so a failed write does not leave the file open.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(RandomUtil.generateRandomStringLines(fileSize).getBytes());
		} finally {
			fos.close();
		}
		BaseTask.taskInfoLog(LogLevel.FINEST, "createFile file " + safeAbsolutePath(file));
		return file;
	}

	public File createFile() throws IOException, TeamRepositoryException {
		return createFile(null);
	}
	
	/**
	 * This folder is created under a random cached folder, or under the working area when the
	 * cache is empty.
	 */
	public String createRandomFolder() throws IOException, TeamRepositoryException {
		return createFolderAndShare(null, true, RandomUtil.generateFilename(randomStream));
	}

	public String createFolderAndShare(File parent, boolean share, String name) throws IOException, TeamRepositoryException {
		if (parent == null) {
			parent = randomizer.randomFolder(monitor());
		}
		if (parent == null) {
			parent = new File(workingArea);
		}
		File newFolder = new File(parent, name);

		// An existing folder is left alone and is not shared again, but its path is still
		// returned.
		if (newFolder.exists()) {
			BaseTask.taskInfoLog(LogLevel.FINE, "Folder already exists, not creating a new directory, no need to share");
		} else {
			newFolder.mkdir();
			// Only a newly made folder whose parent is the file area root is shared. The cached
			// randomizer never returns the root, so from createRandomFolder this happens only when
			// the cache is empty and the working area is the file area.
			if (share == true && parent.equals(fileAreaFile)) {
				userState.getChangesTask().share(workspaceId, componentId, newFolder.getName(), fileArea, rootFolderId);
			}
		}
		BaseTask.taskInfoLog(LogLevel.FINEST, "createFolderAndShare " + safeAbsolutePath(newFolder));
		return safeAbsolutePath(newFolder);
	}

	/** Deletes a randomly selected existing file */
	public String deleteRandomFile() throws IOException, TeamRepositoryException {
		// Deletes only a regular file whose name passes safeToModify, and returns the path of its
		// parent folder.
		checkState();
		File file = randomizer.randomFile(monitor());

		if (file == null) {
			// There is no file to delete, just ignore
		} else if (file.isFile()) {
			if (safeToModify(file.getName())) {
				file.delete();
			}
		}
		BaseTask.taskInfoLog(LogLevel.FINEST, "deleteRandomFile " + safeAbsolutePath(file));
		return safeAbsolutePath(file.getParentFile());
	}

	/**
	 * Depth-first walk that appends changeFileSize random lines at appendLocation to each file. A
	 * .project file is left unchanged but still counts as one. A directory adds up its children's
	 * returns into filesModified and returns the total. Any entry reached once filesModified
	 * exceeds numOfFiles returns 0.
	 */
	public int modifyFiles(File file, int numOfFiles, int filesModified, RandomUtil.APPEND_LOCATION appendLocation)
			throws Exception {

		// Stop recursion once filesModified exceeds numOfFiles
		if (numOfFiles < filesModified)
			return 0;

		if (file.isDirectory()) {
			// If a directory, modify files in that directory
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				filesModified = filesModified + modifyFiles(new File(file, children[i]), numOfFiles, filesModified,
						appendLocation);
			}
		} else {
			// If a file, modify
			// Don't modify .project only modify actual source files
			if (!".project".equals(file.getName())) {
				RandomUtil.append(file, appendLocation, RandomUtil.generateRandomStringLines(changeFileSize));
			}
			return(1);
		}
		return(filesModified);
	}

	/**
	 * Resets the counters and takes one timestamp, so every line appended in this walk carries the
	 * same stamp.
	 */
	public void changeFileTree(File root, boolean enableChanges) throws Exception {
		timeStamp = "Timestamp: " + stringUtils.dateStamp();
		filesChanged = 0;
		dirCount = 0;
		fileCount = 0;
		walkTree(root, enableChanges);
		BaseTask.taskInfoLog(LogLevel.FINER, "ChangeFiles " + root.getName() + " Dirs(" + dirCount + ") " + "Files(" + fileCount + ") "
				+ "FilesChanged(" + filesChanged + ")");
	}

	// Assumes no looping links !!
	private void walkTree(File root, boolean enableChanges) throws Exception {
		// dirCount also counts the root, and any plain file passed as root, as a directory.
		String rootName = root.getAbsolutePath();
		dirCount++;

		BaseTask.taskInfoLog(LogLevel.FINER, getClass().getName() + ".walkTree " + rootName + "\n");

		if (root.isDirectory()) {
			String[] children = root.list();

			for (int i = 0; i < children.length; i++) {
				String childName = stringUtils.fn(rootName, children[i]);
				File child = new File(childName);
				if (child.isDirectory()) {
					if (childName.equals("bin"))
						walkTree(child, false);
					walkTree(child, enableChanges);
				} else {
					fileCount++;
					if (enableChanges) {
						processFile(child);
					}
				}
			}
		}
		// If a file, do nothing
	}

	// Append "dummy" data to end of file based on file extension
	private void processFile(File file) throws Exception {
		String change;
		String fileName = file.getAbsolutePath();
		String newline = System.getProperty("line.separator");

		// Check for no extension (must be single extension type)
		int dot = fileName.lastIndexOf(".");

		if (dot < 0)
			return;

		String ext = fileName.substring(dot + 1);

		change = null;

		if (ext.equals("java") || ext.equals("js")) {
			change = "// Writing dummy data " + timeStamp + newline;
		} else if (ext.equals("xml") || ext.equals("exsd") || ext.equals("project")) {
			change = "<!-- dummy data " + timeStamp + "-->" + newline;
		} else if (ext.equals("properties")) {
			change = "# dummy data " + timeStamp + newline;
		}

		if (change != null) {
			FileSystemUtils.appendFile(fileName, change);
			filesChanged++;
			BaseTask.taskInfoLog(LogLevel.FINEST, getClass().getName() + ".processFile " + fileName + "\n");
		}
	}
	
	/**
	 * Checks the full path for separator-prefixed markers. For example, /ws/comp/config.xml and
	 * /ws/configuration/a.txt are both rejected because each contains the separator followed by
	 * "config".
	 */
	public static boolean safeToModify(String filename) {
		boolean badFile = 
			filename.contains(File.separator + ".project") ||
			filename.contains(File.separator + ".jazz") ||
			filename.contains(File.separator + ".metadata") ||
			filename.contains(File.separator + "config");
		return((!badFile));
	}

	// Returns the constant value "(null)" for a null file
	public static String safeAbsolutePath(File file) {
		return ((file == null) ? "(null)" : file.getAbsolutePath());
	}



}
