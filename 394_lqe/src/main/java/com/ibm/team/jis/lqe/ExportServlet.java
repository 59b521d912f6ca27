/*
 * Serves an admin-only GET that builds a zip of configuration metrics in the temp directory and
 * returns it as a download. doGet rejects non-admins, negotiates the Accept header against
 * application/zip, has ConfigMetricDump write the zip using an advisor built from the servlet
 * context, then copies the file into the response. IOExceptions propagate unchanged, while other
 * exceptions are wrapped in ServletException.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.maintenance.ConfigMetricDump;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * Servlet for exporting configuration data from the system
 *
 */
public class ExportServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//is caller an admin?
        if(!HttpRequestUtil.isJazzAdmin(request))
        {
            // Non-admins get a bare 403 and nothing else runs.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
		
        FileInputStream is = null;		
		try {
			
			//negotiate the response media type
			MediaRange[] accepts;
			String header = HttpParseUtil.getHeaderValue("Accept", request);
			accepts = MediaRange.parse(header);
			if(accepts == null || accepts.length == 0)
				accepts = MediaRange.parse("*/*");
			MediaRange[] offers = MediaRange.parse("application/zip");
			
			// For example, Accept "text/html" matches nothing in the offers, so the caller gets a
			// 406.
			MediaRange match = MediaRange.match(accepts, offers);
			if(match == null) {
				HttpErrorWriter.notAcceptable(request, response, "");
				return;
			}			
			
			String temp = FileUtils.getTempDirectoryPath();
			if(temp == null)
			{
				HttpErrorWriter.internalError(request, response, "");
				return;
			}
			
			ServletContext sc = getServletContext();
			File zip = ConfigMetricDump.dump(temp, new ConfigBackupRestoreAdvisor(sc));		
			
	            // The response goes out as application/octet-stream even though negotiation used
	            // application/zip, and Content-Disposition names the dump file so clients save it.
	            response.setContentType("application/octet-stream");
	            response.setHeader("Content-Disposition", "attachment"+";filename=\""+zip.getName()+"\"");
	            
	            // The buffer is sized from the file length, and that same length is sent as
	            // Content-Length.
	            int size = (int) zip.length();
	            response.setContentLength(size);
	            byte[] arBytes = new byte[size];
	            is = new FileInputStream(zip);
	            is.read(arBytes);
	            ServletOutputStream op = response.getOutputStream();
	            op.write(arBytes);
	            op.flush();
		} catch(IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
		finally
		{
            // Close failures are swallowed so they do not replace the export's own result or
            // exception.
            try {
            	if(is != null)
            		is.close();
            } catch (Exception e) {
            }			
		}		
	}
}
