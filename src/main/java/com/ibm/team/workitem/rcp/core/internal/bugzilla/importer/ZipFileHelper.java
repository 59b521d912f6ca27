/*
 * Copies the full contents of one ZIP entry into memory and returns them as a byte buffer.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.importer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileHelper {

	public static ByteArrayOutputStream readEntryfromZipFile(ZipFile zip, ZipEntry entry) throws IOException {

		InputStream in = zip.getInputStream(entry);
		BufferedInputStream bIn = new BufferedInputStream(in);

		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		try{
			int c;
			// Reads one byte at a time, with the buffered stream sparing the underlying stream a
			// call per byte; both streams are closed even if reading fails.
			while ((c = bIn.read()) != -1) {
				out.write(c);
			}
			return out;
		}finally {
			bIn.close();
			in.close();
		}
	}
}
