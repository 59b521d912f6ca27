/*
 * Copies bytes or characters between streams, readers, writers and arrays through two private
 * loops that move data in blocks of STREAM_READ_SIZE. Each public copying method closes the stream
 * or writer it is handed in a finally block, whether or not the copy succeeded, so callers cannot
 * use it afterwards.
 */
package com.ibm.team.repository.service.rdf.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

public class StreamUtils {
	public static final int STREAM_READ_SIZE = 1024;
	
	/**
	 * Close failures are swallowed, so a failing close neither replaces an exception thrown by the
	 * copy nor stops the second close.
	 */
	private static void close(Closeable stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (Exception e) {
			}
	}
	
	public static byte[] streamToBytes(InputStream is) throws IOException {
		ByteArrayOutputStream byteOS = null;
		byte[] bytes = (byte[]) null;

		try {
			byteOS = new ByteArrayOutputStream();

			copyStreams(is, byteOS);

			bytes = byteOS.toByteArray();
		} finally {
			// The input stream belongs to the caller, yet it is closed here.
			close(is);
			close(byteOS);
		}

		return bytes;
	}
	
	public static InputStream bytesToStream(byte[] byteArray) throws IOException {
	    return new ByteArrayInputStream(byteArray);  
	}
	
	public static void bytesToStream(OutputStream os, byte[] byteArray) throws IOException {
		ByteArrayInputStream byteIS = null;

		try {
			byteIS = new ByteArrayInputStream(byteArray);

			copyStreams(byteIS, os);
		} finally {
			close(os);
			close(byteIS);
		}
	}
	
	public static void writeChars(Writer w, char[] charArray) throws IOException {
		Reader reader = null;
		try {
		  reader = new CharArrayReader(charArray);
		  write(reader, w);
		}
		finally {
		  close(w);
		  close(reader);
		}
	}
	
	public static void writeString(Writer w, String text) throws IOException {
		Reader reader = null;
		try {
		  reader = new StringReader(text);
		  write(reader, w);
		}
		finally {
		  close(w);
		  close(reader);
		}		
	}
	
	public static void bytesToWriter(Writer w, char[] charArray) throws IOException {
		Reader reader = null;
		try {
		  reader = new CharArrayReader(charArray);
		  write(reader, w);
		}
		finally {
		  close(w);
		  close(reader);
		}
	}
	
	private static void copyStreams(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[STREAM_READ_SIZE];
		int bytesRead;
		// Reading repeats until read returns -1. A 2500-byte source read in full blocks is written
		// as 1024, 1024 and 452 bytes, each write limited to the count actually read.
		while ((bytesRead = in.read(buf)) != -1)
			out.write(buf, 0, bytesRead);
	}
	
	private static void write(Reader in, Writer w) throws IOException {
		char[] buf = new char[STREAM_READ_SIZE];
		int bytesRead;
		while ((bytesRead = in.read(buf)) != -1)
			w.write(buf, 0, bytesRead);
	}	
}
