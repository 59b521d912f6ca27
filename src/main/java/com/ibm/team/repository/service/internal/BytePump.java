package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for copying bytes between streams.
 * 
 */
public class BytePump {

  /** static large size buffer (256kb). */
  public static int LARGE = 256 * 1024;
  /** static small size buffer (1kb). */
  public static int SMALL = 1024;

  /**
   * Pumps the bytes of the given stored content to the given output stream and closes the
   * content stream afterwards.
   * 
   * @param content The stored content to read bytes from.
   * @param output The output stream where the bytes will be written to.
   * @throws IOException If there is an exception reading from the content stream or writing to the
   *             output stream.
   */
  public static void pumpFromContent(StoredContent content, OutputStream output)
      throws IOException {
    // A null stream writes nothing. The output stream is never closed here and is left to the
    // caller.
    InputStream stream = content.contentStream();
    try {
      if (stream != null) {
        pump(stream, output, content.size());
      }
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
  }

  /**
   * Pumps bytes from the given input stream to the given output stream until the end of file has
   * been reached.
   * 
   * @param input The input stream to read bytes from. If this is null then nothing will be read.
   * @param output The output stream where the bytes will be written to.
   * @param expectedInputSize The expected number of bytes, used to size the buffer.
   * @throws IOException If there is an exception reading from the input stream or writing to the
   *             output stream.
   */
  public static void pump(InputStream input, OutputStream output, long expectedInputSize)
      throws IOException {
    if (input == null) {
      return;
    }
    byte buf[] = null;
    // The buffer is sized from the hint. For example, 1000 gives 1000 bytes, 0 or less gives 1 KB,
    // and 256 KB or more gives 256 KB.
    if (expectedInputSize < LARGE) {
      if (expectedInputSize <= 0) {
        buf = new byte[SMALL];
      } else {
        // The cast is safe because this branch only runs for sizes below LARGE.
        buf = new byte[(int) expectedInputSize];
      }
    } else {
      buf = new byte[LARGE];
    }
    int numbytes = 0;
    try {
      // The loop reads until end of stream, so a wrong size hint changes only the buffer size,
      // never the bytes copied.
      while ( (numbytes = input.read(buf)) != -1) {
        output.write(buf, 0, numbytes);
      }
    } catch (IOException ioe) {
      throw ioe;
    }
  }

}
