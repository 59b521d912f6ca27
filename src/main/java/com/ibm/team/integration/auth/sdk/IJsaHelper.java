package com.ibm.team.integration.auth.sdk;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the sign-in service of an application (the servlet's GET and POST requests).
 */
public interface IJsaHelper {

	void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException;

	void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
