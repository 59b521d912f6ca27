/*
 * Hands a GET callback to the inbound authentication handler stored in the servlet context. If the
 * handler throws HttpResponseException, that exception's status code and message become the error
 * response. If no handler is stored, the servlet answers with a plain-text 500 naming the
 * application.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.HttpResponseException;

public class InboundAuthCallbackServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		final ServletContext sc = this.getServletContext();
		final IInboundAuthHandler handler = (IInboundAuthHandler) sc.getAttribute("lqe.inboundAuthHandler");
		
		// The attribute is null until a handler has been stored under that name, for example
		// before authentication has been initialized.
		if (null != handler) {
			try {
				handler.handleCallback(request, response);
			} catch (HttpResponseException hre) {
				// Only HttpResponseException is mapped to an HTTP error here; any other exception
				// from the handler propagates to the container.
				response.sendError(hre.getStatusCode(), hre.getMessage());
			}
		} else {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/plain"); //$NON-NLS-1$
			response.getWriter().write(
					MessageFormat.format(Messages.getClientString("InboundAuthCallbackServlet.noHandler", request), //$NON-NLS-1$
							SCUtil.getAppTitle(sc)));
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[]{"GET"};
	}

}
