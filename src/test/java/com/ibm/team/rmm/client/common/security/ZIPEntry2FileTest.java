package com.ibm.team.rmm.client.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.team.rmm.client.common.exceptions.RmpxRuntimeException;

public class ZIPEntry2FileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void extractsEntriesAndRejectsOneLeavingTheTargetDirectory() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		zos.putNextEntry(new ZipEntry("a.txt")); //$NON-NLS-1$
		zos.write("hello".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		zos.closeEntry();
		zos.putNextEntry(new ZipEntry("../evil.txt")); //$NON-NLS-1$
		zos.write("x".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		zos.closeEntry();
		zos.close();

		File target = folder.newFolder("target"); //$NON-NLS-1$
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		try {
			new ZIPStreamProcessor().process(zis, new ZIPEntry2File(target.getPath()));
			fail();
		} catch (RmpxRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("outside extraction target directory")); //$NON-NLS-1$
		}
		assertEquals("hello", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(new File(folder.getRoot(), "evil.txt").exists()); //$NON-NLS-1$
	}
}
