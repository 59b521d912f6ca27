/*
 * Serves a plain-text report of database table size statistics at "/". It takes the rows from
 * IDBTableSizeRestService, formats them with DBTableSizeStringBuilder and writes the text as the
 * response body. A PermissionDeniedException becomes a 403 with a fixed message. Any other
 * TeamRepositoryException becomes a 500 carrying the exception message.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.GET;
import com.ibm.team.foundation.documentation.annotation.Path;
import com.ibm.team.foundation.documentation.annotation.Produces;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCode;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCodes;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescriptions;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.UrlDescription;
import com.ibm.team.foundation.documentation.annotation.UrlDescriptions;
import com.ibm.team.foundation.documentation.annotation.Visibility;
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

@Path("/")
@ServiceName("Database Table Size HTTP Service")
@Comment("Raw HTTP Service as well as REST service. Provides the database table size as a REST service.")
@ServiceDescription("Service for providing the database table size information. </br>"
        + "This class implements IDBTableSizeHttpService and ITeamRestService. The javadoc for that Interface contains the relevant method information. </br>"
        + "This class extends TeamRawService extends AbstractService. </br>")
@ServiceMotivation(" Migration tracking of table size in the database.")
@UrlDescriptions(
        {@UrlDescription(label="GET",path="/",description="provides a report of the database table size, as plain UTF-8 encoded text")})
@ServiceMethodDescriptions({
        @ServiceMethodDescription(description="get the database table sizes",method="perform_GET",path="/")})
@ArchitecturalComment("Migration Architecture. Relies on table size from the IDBTableSizeRestService implementation to get the data.")
@Visibility("public")
public class DBTableSizeHttpService extends TeamRawService implements IDBTableSizeHttpService {

    @Override
    @Comment("DB Table Size HTTP Service GET, returning text/plain UTF-8 report of information")
    @GET
    @Path("/")
    @ResponseStatusCodes({
            @ResponseStatusCode(
                    code="200",  
                    description="DB table size data will be reported. The Response code does not relate to status of migration."),
            @ResponseStatusCode(
                    code="403",  
                    description="Permissions were not granted to make the request. Must be a JazzAdmin."),
            @ResponseStatusCode(
                    code="500",  
                    description="Any internal error")
    })
    @Produces("text/plain")
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException{
        try {
            // No permission check happens here; any denial comes from the services behind this
            // call and is handled by the catch blocks below.
            DBTableSizeDTO[] rows = getService(IDBTableSizeRestService.class).getDBTableSizeStats();
            String content = DBTableSizeStringBuilder.buildTableString(rows);

            response.setContentType("text/plain");
            // The length counts UTF-8 bytes, not characters, so non-ASCII text is measured
            // correctly: "é" is one char but two bytes.
            response.setContentLength(content.getBytes("UTF-8").length);
            // Headers and status are set before getWriter and write, because writing the body can
            // commit the response and freeze them.
            response.setStatus(HttpServletResponse.SC_OK);
            PrintWriter printWriter = response.getWriter();
            printWriter.write(content);
            // Flushing pushes the body out and commits the response, with the 200 status set
            // above.
            printWriter.flush();
            return;
        } catch (PermissionDeniedException e) {
            // A permission failure gets this fixed text rather than the exception's message, and
            // no partial body has been written at this point.
            response.sendError(HttpServletResponse.SC_FORBIDDEN,
                "You must be a member of JazzAdmins to invoke this service");
            return;
        } catch (TeamRepositoryException e) {
            // Only TeamRepositoryException is mapped to 500. An IOException from the writer, or an
            // unchecked exception, propagates to the caller instead.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        }
    }
}
