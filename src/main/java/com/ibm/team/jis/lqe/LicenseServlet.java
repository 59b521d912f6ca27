/*
 * Serves one license file over GET: when the path info names the consumer jar, the matching
 * resource under the licenses folder is included in the response, and any other path gets status
 * 400.
 */
package com.ibm.team.jis.lqe;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String path = request.getPathInfo();
        // An exact match, so a null path or any other value falls through to 400.
        if ("/TRS_Consumer_Internal.jar".equals(path)) {
            RequestDispatcher rd =
                    getServletContext().getRequestDispatcher(
                            MessageFormat.format("/WEB-INF/classes/META-INF/licenses{0}", path));
            rd.include(request, response);
        } else {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "GET" };
    }

}
