/*
 * Buffers bytes in a temporary file: write opens an output stream on its first byte, read opens an
 * input stream on first use, and close releases both and deletes the file.
 */
package com.ibm.team.repository.servlet.internal.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCachedContent {
	private File file;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	public FileCachedContent() throws IOException {
		file = createCacheFile();
	}
	
	private static File createCacheFile() throws IOException {
		File file = File.createTempFile("com.ibm.team.repository.servlet.batch.cache.", null);
		// Also removes files left behind when close is never called.
		file.deleteOnExit();
		return file;
	}
	
	void close() throws IOException {
		if(outputStream != null)
			outputStream.close();
		if(inputStream != null)
			inputStream.close();
		file.delete(); 
	}

	public int read(byte[] buffer) throws IOException {
		// Opened once and reused, so successive reads continue where the previous one stopped.
		if(inputStream == null)	
			inputStream = new FileInputStream(file);
		return inputStream.read(buffer);
	}

	public void write(int b) throws IOException {
		if(outputStream == null) {
			outputStream = new FileOutputStream(file);
		}
		outputStream.write(b);
		
	}

}
