/*
 * Exposes the system definition migration over HTTP. A POST runs the migration service's migrate
 * synchronously within the request, and a GET does nothing. If the migration throws a
 * TeamRepositoryException, the client receives a 500 error whose text is the exception message
 * passed through escape. buildResponse writes an XML string to the response body as UTF-8.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.service;

import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationRestService;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SystemDefinitionMigrationRestService extends TeamRawService implements ISystemDefinitionMigrationRestService {

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
			
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			ISystemDefinitionMigrationService service = (ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class);
			// The response is not touched until the migration returns. Only
			// TeamRepositoryException is caught here, so runtime exceptions leave this method.
			service.migrate();
		} catch (TeamRepositoryException e) {
			// The message is escaped before it becomes the error text, so markup characters in it
			// are sent as XML text rather than as markup.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, escape(e.getMessage()));
		}
	}

	private void buildResponse(HttpServletResponse response, String xml) throws UnsupportedEncodingException, IOException {
		// The PrintStream encodes the string as UTF-8 onto the servlet output stream, which is
		// flushed and closed after the append.
		PrintStream printStream = new PrintStream(response.getOutputStream(), false, "UTF-8");
		printStream.append(xml);
		printStream.flush();
		printStream.close();
		
		response.setStatus(HttpServletResponse.SC_OK);	
	}

	private String escape(String string) {		
		// The string is treated as plain text and returned in its XML text form.
		return XMLString.createFromPlainText(string).getXMLText();
	}

}
