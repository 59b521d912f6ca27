package com.ibm.team.qp.templated;

import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.services.AbstractService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.context.Context;

/**
 * Pairs one ServerTemplate with a resource. Subclasses build the context for each request.
 */
public abstract class TemplatedResource<C extends Context, T extends ServerTemplate<C>> extends AbstractService implements ITemplatedResource {

	private final T fTemplate;

	public TemplatedResource(T template){
		this.fTemplate = template;
	}

	@Override
	public void write(String uri, HttpServletRequest request, OutputStream outputStream,
			ISessionContext sessionContext) throws HttpException, IOException {
		/* This implements the writing of a Velocity template. The template is rendered with the context
		 * returned by getContext; in debug mode the template is reloaded.
		 */
		final OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8"); //$NON-NLS-1$
		// In debug mode the template is parsed again from the bundle on every request.
		fTemplate.write(getContext(uri, request, sessionContext), out, RequestUtil.inDebugMode(request));
		// Closing the writer flushes the UTF-8 output and also closes the caller's outputStream.
		IOUtils.closeQuietly(out);
	}

	/**
	 * Called once for each write.
	 */
	protected abstract C getContext(String uri, HttpServletRequest request, ISessionContext sessionContext) throws HttpException, IOException;

}
