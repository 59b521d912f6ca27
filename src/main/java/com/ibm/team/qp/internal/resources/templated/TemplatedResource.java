/*
 * Renders a templated resource. Each write asks the subclass for a context and merges it into the
 * single template held by this instance, writing the result as UTF-8 text to the given stream.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.internal.resources.ITemplatedResource;
import com.ibm.team.qp.internal.resources.templated.templates.ServerTemplate;
import com.ibm.team.qp.server.internal.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.context.Context;

public abstract class TemplatedResource<C extends Context, T extends ServerTemplate<C>> implements ITemplatedResource
{
	private final T fTemplate;
	
	public TemplatedResource(T template)
	{
		fTemplate = template;
	}
	
	@Override
	public void write(String uri, HttpServletRequest request, OutputStream outputStream, IServiceProvider serviceProvider) throws HttpException
	{
		try
		{
			// Debug requests make the template reload from its bundle before merging. Closing the
			// writer flushes it and also closes the passed stream. Any exception, including one
			// thrown by getContext, becomes an HttpException with status 500.
			OutputStreamWriter out =  new OutputStreamWriter(outputStream, "UTF-8"); //$NON-NLS-1$
			fTemplate.write(getContext(uri, request, serviceProvider), out, RequestUtil.inDebugMode(request));
			IOUtils.closeQuietly(out);
		}
		catch (Exception e)
		{
			throw new HttpException(500, e);
		}
	}
	
	protected abstract C getContext(String uri, HttpServletRequest request, IServiceProvider serviceProvider);
}
