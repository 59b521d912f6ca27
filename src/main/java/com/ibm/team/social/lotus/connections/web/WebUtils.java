/*
 * Turns an HTTP response body into a String, decoding it with the charset the server declared.
 */
package com.ibm.team.social.lotus.connections.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

public class WebUtils
{
  static public String getResponseBodyAsString(HttpMethod response) throws IOException
  {
    // Read the whole body, then decode it with the charset named in the
    // Content-Type header, falling back to "UTF-8".
    InputStream is = response.getResponseBodyAsStream();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int res;
    // read returns -1 at end of stream, so the loop stops there; each chunk of up to 4096 bytes is
    // copied into baos.
    while ((res = is.read(buf, 0, buf.length)) > 0) {
      baos.write(buf, 0, res);
    }
    is.close();

    String charset = "UTF-8";

    Header contentTypeHeader = response.getResponseHeader("Content-Type");
    if (contentTypeHeader != null) {
      final String CHARSET_EQUALS = "charset=";
      String contentType = contentTypeHeader.getValue();
      int indexOfCharsetEquals = contentType.indexOf(CHARSET_EQUALS);
      if (indexOfCharsetEquals >= 0) {
        // Takes everything after charset= to the end of the header, so text/html;
        // charset=ISO-8859-1 gives ISO-8859-1. An unknown name makes new String throw
        // UnsupportedEncodingException, which is an IOException.
        charset = contentType.substring(indexOfCharsetEquals + CHARSET_EQUALS.length());
      }
    }

    return new String(baos.toByteArray(), charset);
  }
}
