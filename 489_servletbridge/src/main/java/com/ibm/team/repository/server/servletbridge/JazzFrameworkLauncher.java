package com.ibm.team.repository.server.servletbridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.equinox.servletbridge.FrameworkLauncher;

/**
 * An extension of {@link FrameworkLauncher} to ensure the workarea files for
 * OSGi match the ones in WEB-INF.
 */
public class JazzFrameworkLauncher extends FrameworkLauncher {

	@Override
	public synchronized void deploy() {
		/*
		 * An attempt is made to find a file which contains information about
		 * the version of a particular build. If the version is not the same
		 * between the temporary workarea files and the ones in WEB-INF, all
		 * the workarea files are deleted.
		 */
		File servletTemp = (File) context.getAttribute(
				"javax.servlet.context.tempdir"); //$NON-NLS-1$
		File versionFile = new File(servletTemp, "built-on.txt"); //$NON-NLS-1$
		File eclipseDir = new File(servletTemp, "eclipse"); //$NON-NLS-1$
		boolean deleteTmpDir = false;
		// A missing marker in the temp directory counts as a mismatch, so a first deploy always
		// clears the eclipse work area and writes a fresh marker.
		if (versionFile.exists()) {
			try {
				String tempDirVersion = readVersion(new FileInputStream(
						versionFile));
				InputStream in = context
						.getResourceAsStream("/WEB-INF/built-on.txt");//$NON-NLS-1$
				if (in == null) {
					System.out.println("Could not find /WEB-INF/built-on.txt in the WAR.  An attempt will be made to delete the workarea files");
					deleteTmpDir = true;
				} else {
					String warVersion = readVersion(in);
					// Only the first line of each file is compared. An empty work-area marker
					// reads as null and is treated as a mismatch.
					if (!warVersion.equals(tempDirVersion)) {
						System.out
								.println("A version mismatch has been found between WAR and its work area files. Work Area Version = ["
										+ tempDirVersion
										+ "] WAR Version = ["
										+ warVersion
										+ "]. An attempt will be made to delete the workarea files");
						deleteTmpDir = true;
					}
				}
			} catch (FileNotFoundException e) {
				/*
				 * The file just did exist, now it doesn't; do nothing
				 */
			}
		} else {
			deleteTmpDir = true;
		}
		// This runs before super.deploy() so the framework deploys into an emptied work area
		// rather than over stale files.
		if (deleteTmpDir) {
			if (eclipseDir.exists()) {
				System.out.println("Attempting to delete ["
						+ eclipseDir.getPath() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				boolean deleted = deleteDirectory(eclipseDir);
				if (!deleted) {
					System.out
							.println("Failed to delete OSGi temporary workarea. Try " //$NON-NLS-1$
									+ "shutting down your Server and redeploying the Jazz Web Application"); //$NON-NLS-1$
				}
			}
			// The marker is rewritten even if the directory could not be deleted, so the next
			// deploy sees matching versions and will not retry the deletion.
			versionFile.delete(); // delete it before we write it again
			copyResource("/WEB-INF/built-on.txt", versionFile); //$NON-NLS-1$
		}

		// now that we have possibly deleted the servlet temp
		// delegate the rest of deploy!
		super.deploy();
	}

	/*
	 * Read the first line (the version) from the open stream and close it.
	 */
	private String readVersion(InputStream is) {
		// Stays null if the stream is empty or reading fails. The stream is closed in every case.
		String comment = null;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(is,
					"UTF-8")); //$NON-NLS-1$
			comment = r.readLine();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException uncorrelatedException) {
					// ignored
				}
			}
		}
		return comment;
	}

}
