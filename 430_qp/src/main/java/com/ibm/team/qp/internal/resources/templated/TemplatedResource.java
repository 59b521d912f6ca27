package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.internal.resources.ITemplatedResource;
import com.ibm.team.qp.internal.resources.templated.templates.ServerTemplate;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.context.Context;

/**
 * Handles requests of resources that are rendered from templates
 * @param <C>  context class used by template
 * @param <T>  template class used to render page
 *
 */
public abstract class TemplatedResource<C extends Context, T extends ServerTemplate<C>> implements ITemplatedResource {
  private final T fTemplate;

  public TemplatedResource(T template) {
    this.fTemplate = template;
  }

  public void write(String uri, HttpServletRequest request, OutputStream outputStream, IServiceProvider serviceProvider) throws HttpException {
    try {
      OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");
      // getContext runs before the template is called, so a failure there writes nothing.
      fTemplate.write(getContext(uri, request, serviceProvider), out, RequestUtil.inDebugMode(request));
      // Closing the writer flushes its buffered, encoded output and also closes outputStream.
      // Without it the tail of the page could be lost.
      IOUtils.closeQuietly(out);
    }
    catch (Exception ex) {
      // TODO: Log message
      throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
    }
  }

  /**
   * Called by write to get the context for the template
   */
  protected abstract C getContext(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException;
}
