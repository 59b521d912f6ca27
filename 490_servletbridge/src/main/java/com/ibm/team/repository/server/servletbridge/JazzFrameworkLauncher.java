/*
 * Before the servlet bridge deploys its OSGi framework, checks whether the extracted work area in
 * the servlet temp directory matches this WAR by comparing the first line of the two built-on.txt
 * files. On a mismatch, or when the temp copy is absent, it deletes the temp eclipse directory and
 * copies the WAR's version file into the temp directory, then always continues with the normal
 * deploy.
 */
package com.ibm.team.repository.server.servletbridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.equinox.servletbridge.FrameworkLauncher;

public class JazzFrameworkLauncher extends FrameworkLauncher {

	@Override
	public synchronized void deploy() {
		
		File servletTempDir = (File) context.getAttribute("javax.servlet.context.tempdir"); //$NON-NLS-1$
		File versionFile = new File(servletTempDir, "built-on.txt"); //$NON-NLS-1$
		File eclipseDir = new File(servletTempDir, "eclipse"); //$NON-NLS-1$
		boolean deleteTmpDir = false;
		
		// A work area with no version file cannot be matched to any build, so it is treated as
		// stale.
		if(versionFile.exists()) {
			try {
				String tempVersion = readVersion(new FileInputStream(versionFile));
				String warVersion = readVersion(context.getResourceAsStream("/WEB-INF/built-on.txt")); //$NON-NLS-1$
				if(!warVersion.equals(tempVersion)) {
					System.out.println("A version mismatch has been found between WAR and its work area files. Work Area Version = [" + //$NON-NLS-1$
									   tempVersion + "] WAR Version = [" + warVersion + "]. An attempt will be made to delete the workarea files"); //$NON-NLS-1$ //$NON-NLS-2$
					deleteTmpDir = true;
				}
			} catch (FileNotFoundException e) {
				// do nothing as this file does not exist and thus the old work area will be used
			}
		} else {
			deleteTmpDir = true;
		}
		
		if(deleteTmpDir) {
			if(eclipseDir.exists()) {
				System.out.println("Attempting to delete [" + eclipseDir.getPath() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				// if the deletion fails just report it and continue
				boolean deleted = deleteDirectory(eclipseDir);
				if(!deleted) {
					System.out.println("Failed to delete OSGi temporary workarea. Try shutting down your Server and redeploying the Jazz Web Application"); //$NON-NLS-1$
				}
			}
			
			// The old file is removed before the copy so the temp directory records the WAR's
			// version for the next start.
			versionFile.delete();
			copyResource("/WEB-INF/built-on.txt", versionFile); //$NON-NLS-1$
		}
		
		// Runs even when the deletion failed.
		super.deploy();
	}
	
	/**
	 * Returns only the first line of the stream, or null if the stream is empty or the read fails;
	 * the stream is closed in every case.
	 */
	private String readVersion(InputStream is) {
		String version = null;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
            version = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					// do nothing
				}
		}
		return version;
	}
}
