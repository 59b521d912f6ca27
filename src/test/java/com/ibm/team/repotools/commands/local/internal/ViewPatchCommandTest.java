package com.ibm.team.repotools.commands.local.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repotools.command.ILog;
import com.ibm.team.repotools.command.Parameters;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewPatchCommandTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTheMetaDataAndTheFilesOfAPatch() throws Exception {
		File patch = folder.newFile("fix.zip"); //$NON-NLS-1$
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(patch));
		try {
			out.putNextEntry(new ZipEntry(".metadata")); //$NON-NLS-1$
			out.write("versionBuiltOn=7.0.2\n".getBytes("ISO-8859-1")); //$NON-NLS-1$ //$NON-NLS-2$
			out.closeEntry();
			out.putNextEntry(new ZipEntry("plugins/")); //$NON-NLS-1$
			out.closeEntry();
			out.putNextEntry(new ZipEntry("plugins/fix.jar")); //$NON-NLS-1$
			out.write(1);
			out.closeEntry();
		} finally {
			out.close();
		}

		final List<String> lines = new ArrayList<String>();
		// The local command set-up (scheduler, repository properties) needs the running service
		// registry; viewing a patch reads only the file.
		ViewPatchCommand command = new ViewPatchCommand() {
			@Override
			protected void preExecute() {
			}
		};
		command.setLog(new ILog() {
			public String getName() { return null; }
			public void logDebug(Object object) { }
			public void logError(Object object, Throwable throwable) { lines.add("error " + object); } //$NON-NLS-1$
			public void logInfo(Object object) { lines.add(String.valueOf(object)); }
			public void logToFile(Object object, Throwable throwable) { }
			public void logWarning(Object object) { }
		});

		int rc = command.execute(new Parameters(new String[] { "file=" + patch.getAbsolutePath() })); //$NON-NLS-1$

		assertEquals(0, rc);
		assertTrue(lines.toString(), lines.contains("  versionBuiltOn=7.0.2")); //$NON-NLS-1$
		assertTrue(lines.toString(), lines.contains("  plugins/fix.jar")); //$NON-NLS-1$
		assertTrue(lines.toString(), !lines.contains("  plugins/")); //$NON-NLS-1$
	}
}
