/*
 * Streams a file packaged in the com.ibm.team.qp bundle to the response. handle maps the request
 * URI to a bundle path through getResourceUrl, render sets response headers and negotiates the
 * output stream, and write copies the bundle entry into that stream. Any IOException becomes a 500
 * and a missing entry a 404.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;

public class StaticFileResourceHandler extends AbstractResourceHandler implements IResourceHandler
{

  public boolean handle(String uri, HttpServletRequest request, HttpServletResponse response, IServiceProvider serviceProvider)
      throws HttpException
  {
    uri = getResourceUrl(uri);
    render(uri, request, response);
    // Reports the request as handled whenever render returns; failures surface only as
    // HttpException.
    return true;
  }

  protected void render(String uri, HttpServletRequest request, HttpServletResponse response) throws HttpException
  {
    try
    {
      updateResponseHeaders(uri, request, response);
      OutputStream outputStream = RequestUtil.negotiateOutputStream(request, response);
      write(uri, request, outputStream);
    }
    catch (IOException ex)
    {
      throw new HttpException(500);
    }
  }

  protected void write(String uri, HttpServletRequest request, OutputStream outputStream) throws HttpException
  {
    try
    {
      URL fileUrl = getFileUrl(uri, request);
      InputStream inputStream = fileUrl.openStream();
      try
      {
        IOUtils.copy(inputStream, outputStream);
      }
      finally
      {
        // Both streams are closed even when copying fails, so nothing can be written to the
        // response stream afterwards.
        IOUtils.closeQuietly(inputStream);
        IOUtils.closeQuietly(outputStream);
      }
    }
    catch (IOException ex)
    {
      throw new HttpException(500);
    }
  }

  private URL getFileUrl(String uri, HttpServletRequest request) throws HttpException
  {
    // Bundle.getEntry returns null for an absent path, which is turned into a 404 here.
    URL result = Platform.getBundle("com.ibm.team.qp").getEntry(uri);
    if (result == null)
    {
      throw new HttpException(404);
    }
    return result;
  }

}
