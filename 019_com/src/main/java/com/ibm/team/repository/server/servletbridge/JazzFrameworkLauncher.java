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
 * This class extends org.eclipse.equinox.servletbridge.FrameworkLauncher
 * and clears the OSGi work area when its version differs from the WAR's.
 * 
 *
 */
public class JazzFrameworkLauncher extends FrameworkLauncher {

	/* (non-Javadoc)
	 * deploy() is called each time the web application starts so we will
	 * take this opportunity to see if we need to clear out the OSGi work area.
	 * 
	 * @see org.eclipse.equinox.servletbridge.FrameworkLauncher#deploy()
	 */
	@Override
	public synchronized void deploy() {
		boolean deleteTmpDir = false;
		/* javax.servlet.context.tempdir contains an absolute path to the web application work area */
		File servletTemp = (File)context.getAttribute("javax.servlet.context.tempdir"); //$NON-NLS-1$
		File versionFile = new File(servletTemp, "built-on.txt");     //$NON-NLS-1$
		File eclipseDir = new File(servletTemp, "eclipse");   //$NON-NLS-1$
		if (versionFile.exists()) {
			try {
				String tempDirVersion = readVersion(new FileInputStream(versionFile));
				
				InputStream in;
				if((in = context.getResourceAsStream("/WEB-INF/built-on.txt")) == null) {
					System.out.println("Could not find /WEB-INF/built-on.txt in the WAR.  An attempt will be made to delete the workarea files");
					deleteTmpDir = true;
				} else {
					String warVersion = readVersion(in);
					if(! warVersion.equals(tempDirVersion)){
						System.out.println("A version mismatch has been found between WAR and its work area files. " +
								"Work Area Version = [" + tempDirVersion + "] " +
								"WAR Version = [" + warVersion + "]. An attempt will be made to delete the workarea files");
						deleteTmpDir = true;
					}
				}
			} catch (FileNotFoundException e) {
			}
		} else {
			// this is likely to be the first invocation of the Jazz web app which means that we can 
			// just copy built-on.txt across at the end of this method and move on
			deleteTmpDir = true;
		}
		if(deleteTmpDir) {
			if(eclipseDir.exists()) {
				System.out.println("Attempting to delete [" + eclipseDir.getPath() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				boolean deleted = deleteDirectory(eclipseDir);
				if (!deleted) {
					System.out.println("Failed to delete OSGi temporary workarea. Try shutting down your Server and redeploying the Jazz Web Application"); //$NON-NLS-1$
				}
			}
			versionFile.delete();
			// copy the version file built-on.txt to the temp web area so that we can compare its contents
			// on the next start.
			copyResource("/WEB-INF/built-on.txt", versionFile);         //$NON-NLS-1$
		}
		super.deploy();
	}

	private String readVersion(InputStream is) {
		try {
			String version = null;
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(is,"UTF-8"));	//$NON-NLS-1$
				version = r.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return version;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
