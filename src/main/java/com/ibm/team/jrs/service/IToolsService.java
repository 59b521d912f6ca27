/*
 * Declares one handler for each HTTP method, each taking a path string plus the servlet request
 * and response. Every method returns void, so any output is written to the response, and each may
 * throw IOException.
 */
package com.ibm.team.jrs.service;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IToolsService {
	public void perform_GET(String path, HttpServletRequest req,  HttpServletResponse resp) throws IOException;
	
	public void perform_HEAD(String path, HttpServletRequest req, HttpServletResponse resp) 
	throws IOException;

	public void perform_PUT(String path, HttpServletRequest req, HttpServletResponse resp) throws IOException;
	
	public void perform_POST(String path, HttpServletRequest req, HttpServletResponse resp) throws IOException;
	
	public void perform_DELETE(String path,HttpServletRequest req, HttpServletResponse resp) throws IOException;
}
