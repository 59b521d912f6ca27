/*
 * Serves an HTTP GET that reports database table sizes as plain text. It asks
 * IDBTableSizeRestService for the size records, renders them with DBTableSizeStringBuilder and
 * writes the result to the response. A PermissionDeniedException is answered with 403, and any
 * other TeamRepositoryException with 500 and the exception message.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IDBTableSizeRestService;
import com.ibm.team.repository.common.internal.util.DBTableSizeStringBuilder;
import com.ibm.team.repository.common.model.DBTableSizeDTO;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBTableSizeHttpService
    extends TeamRawService
    implements IDBTableSizeHttpService {

    @Override
    public void perform_GET(String virtualPath, HttpServletRequest request, HttpServletResponse response) throws IOException {

        try {
            IDBTableSizeRestService service = getService(IDBTableSizeRestService.class);
            DBTableSizeDTO[] dto = service.getDBTableSizeStats();

            String string = DBTableSizeStringBuilder.buildTableString(dto);

            response.setContentType("text/plain");
            // The length is the UTF-8 byte count, which exceeds the character count whenever the
            // text holds non-ASCII characters.
            response.setContentLength(string.getBytes("UTF-8").length);
            response.setStatus(200);

            PrintWriter printWriter = response.getWriter();
            printWriter.write(string);
            // Flushing pushes the buffered text out before the method returns.
            printWriter.flush();
        } catch (final PermissionDeniedException pde) {

            // Returns right after sendError, so no body text is written on failure.
            response.sendError(403, "You must be a member of JazzAdmins to invoke this service");
            return;
        } catch (TeamRepositoryException e) {
            response.sendError(500, e.getMessage());
            return;
        }
    }

}
