/*
 * Supplies a servlet output stream whose bytes are gzip-compressed before reaching the given
 * stream.
 */
package com.ibm.team.jis.lqe.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipServletOutputStream extends ServletOutputStreamWrapper {
  public GZipServletOutputStream(OutputStream os) throws IOException {
    super( new GZIPOutputStream(os));
  }
}
// vim:sw=2:ai
