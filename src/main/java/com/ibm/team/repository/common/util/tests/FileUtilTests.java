package com.ibm.team.repository.common.util.tests;

import com.ibm.team.repository.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * {@link FileUtil} unit tests that can run during build time.
 *
 */
public class FileUtilTests extends TestCase {

	/**
	 * Test {@link FileUtil#getCommonParentDirectory(List, char)} for cases where
	 * there are common folders for all of the provided file paths. The test will
	 * create a list of paths and use the platform file separator. It will
	 * then compare the result of the common directory with the hard coded string
	 * to ensure equality.
	 * 
	 * Here, "commonDirectory" would be "C:/opt/ibm" for Windows and "/opt/ibm" for
	 * unix or macos.
	 * 
	 * @throws IOException
	 */
	public void testGetCommonParentDirectory_commonDirectory() throws IOException {
		List<String> canonicalPaths = new ArrayList<String>();
		String expectedCommonDirectory = null;
		if (isWindows()) {
			// The trailing slash lets the suffixes below be appended directly, e.g.
			// "C:/opt/ibm/opt".
			expectedCommonDirectory = "C:/opt/ibm/"; //$NON-NLS-1$
		} else if (isUnixOrMac()) {
			expectedCommonDirectory = "/opt/ibm/"; //$NON-NLS-1$
		} else {
			// fail throws, so a null base never reaches the path building below.
			fail(String.format("Your OS '%s' is not detected to be either Windows, Unix, or Mac. If this is correct, consider expanding this test to include your OS", getOSName())); //$NON-NLS-1$
		}

		// Paths are canonicalized so their separators match the File.separatorChar passed below.
		// The list holds the base itself twice, next to paths beneath it.
		canonicalPaths.add(new File(expectedCommonDirectory + "opt/ibm").getCanonicalPath()); //$NON-NLS-1$
		canonicalPaths.add(new File(expectedCommonDirectory + "ibm/opt").getCanonicalPath()); //$NON-NLS-1$
		canonicalPaths.add(new File(expectedCommonDirectory).getCanonicalPath());
		canonicalPaths.add(new File(expectedCommonDirectory + "opt").getCanonicalPath()); //$NON-NLS-1$
		canonicalPaths.add(new File(expectedCommonDirectory + "ibm").getCanonicalPath()); //$NON-NLS-1$
		canonicalPaths.add(new File(expectedCommonDirectory).getCanonicalPath());

		// Both sides are canonicalized, so the trailing slash in the expected value does not
		// matter.
		assertFilePath(expectedCommonDirectory, FileUtil.getCommonParentDirectory(canonicalPaths, File.separatorChar));
	}

	/**
	 * Test {@link FileUtil#getCommonParentDirectory(List, char)} for cases where
	 * there are no common folders for all the paths. The test will provide the same
	 * paths to {@link FileUtil#getCommonParentDirectory(List, char)} as in
	 * {@link #testGetCommonParentDirectory_commonDirectory()}, except it will add
	 * in an additional path that uses a root directory that is not the same as the
	 * rest of the provided paths.
	 * 
	 * Here, "C:/" and "E:/" would be the root drives for Windows, so the result
	 * should be null. And "/opt/" and "/usr/" would be the root directories for Unix/Mac
	 * where the common parent directory should be "/" and not null.
	 * 
	 * @throws IOException
	 */
	public void testGetCommonParentDirectory_noCommonDirectory() throws IOException {
		List<String> canonicalPaths = new ArrayList<String>();
		String rootDir1 = null;
		String rootDir2 = null;
		if (isWindows()) {
			rootDir1 = "C:/"; //$NON-NLS-1$
			// Different drive letters share no parent, so null is expected on Windows. On Unix
			// both paths sit under "/".
			rootDir2 = "E:/"; //$NON-NLS-1$
		} else if (isUnixOrMac()) {
			rootDir1 = "/opt/"; //$NON-NLS-1$
			rootDir2 = "/usr/"; //$NON-NLS-1$
		} else {
			fail(String.format("Your OS '%s' is not detected to be either Windows, Unix, or Mac. If this is correct, consider expanding this test to include your OS", getOSName())); //$NON-NLS-1$
		}

		canonicalPaths.add(new File(rootDir1 + "opt/ibm").getCanonicalPath()); //$NON-NLS-1$
		canonicalPaths.add(new File(rootDir1 + "ibm/opt").getCanonicalPath()); //$NON-NLS-1$
		canonicalPaths.add(new File(rootDir1).getCanonicalPath());
		canonicalPaths.add(new File(rootDir1 + "opt").getCanonicalPath()); //$NON-NLS-1$
		canonicalPaths.add(new File(rootDir1 + "ibm").getCanonicalPath()); //$NON-NLS-1$
		// This is the new path that is on a different root
		canonicalPaths.add(new File(rootDir2).getCanonicalPath());

		String commonParentDir = FileUtil.getCommonParentDirectory(canonicalPaths, File.separatorChar);
		if (isWindows()) {
			// new File(null) throws NullPointerException, so a null result is checked here rather
			// than through assertFilePath.
			assertNull(commonParentDir);
		} else if (isUnixOrMac()) {
			assertFilePath("/", commonParentDir);
		}
	}

	/**
	 * Returns true if the local OS is Windows; false otherwise.
	 */
	public static boolean isWindows() {
		String os = getOSName();
		// Callers test this before isUnixOrMac, so a name matching both is treated as Windows.
		return (os.contains("win")); //$NON-NLS-1$
	}

	/**
	 * Returns true if the local OS is Unix (including Linux and AIX) or Mac OS X;
	 * false otherwise.
	 */
	public static boolean isUnixOrMac() {
		String os = getOSName();
		// These match substrings of the lower-cased name, e.g. "linux" through "nux" and "mac os
		// x" through "mac".
		return (os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("mac")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Returns the OS name.
	 */
	private static String getOSName() {
		// Lower-cased so the substring checks ignore case.
		return System.getProperty("os.name").toLowerCase();
	}

	/**
	 * Asserts that both paths resolve to the same canonical path.
	 * 
	 * @param expectedFilePath The expected file path
	 * @param actualFilePath The actual path to be asserted
	 * @throws IOException
	 */
	private void assertFilePath(String expectedFilePath, String actualFilePath) throws IOException {
		// Comparing canonical forms ignores trailing separators and separator style.
		assertEquals(new File(expectedFilePath).getCanonicalPath(),
				new File(actualFilePath).getCanonicalPath());
	}
}
