/*
 * Wraps a servlet response so that output written through either the stream or the writer is
 * gzip-compressed on its way to the wrapped response. Only one of the two may be used, and the
 * content length set by callers is dropped. Call gzip() once writing is done to flush and close
 * whichever one was opened.
 */
package com.ibm.team.jis.lqe.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class GZipResponseWrapper extends HttpServletResponseWrapper {
  final HttpServletResponse _response;
  ServletOutputStream       _os;
  PrintWriter               _writer;

  public GZipResponseWrapper(HttpServletResponse response) {
    super(response);
    this._response = response;
  }

  public void gzip() throws IOException {
    // Flush any filters on the ServletOutputStream before
    // closing it under the covers!!
    flushBuffer();

    // Closing the writer first flushes its character encoder and then closes the gzip stream
    // beneath it.
    if (_writer != null) {
      _writer.close();
    } else if (_os != null) {
      _os.close();
    }
  }

  @Override
  public void flushBuffer() throws IOException {
    // The writer path leaves _os null, so text buffered in the writer is flushed only when gzip()
    // closes it.
    if (_os == null) {
      /* Just return if stream was never opened. */
      return;
    }
    _os.flush();
  }

  @Override
  public ServletOutputStream getOutputStream() throws IOException {
    if (_writer != null) {
      throw new IllegalStateException("getWriter() has already been called");
    }
    if (_os == null) {
      _os = new GZipServletOutputStream(_response.getOutputStream());
    }
    return _os;
  }

  @Override
  public PrintWriter getWriter() throws IOException {
    if (_writer != null) {
      return _writer;
    }
    if (_os != null) {
      throw new IllegalStateException("getOutputStream() has already been called");
    }
    OutputStream os = new GZipServletOutputStream(_response.getOutputStream());

    _writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
    return _writer;
  }

  /**
   * Ignored, since the gzipped content length differs from the one set.
   */
  @Override
  public void setContentLength(int length) {}
}
// vim:sw=2:ai
