/*
 * Declares one REST handler per HTTP method for storage requests; every handler takes the request
 * URL, method name and servlet request and response, and signals failure with JfsHttpException.
 */
package com.ibm.team.jfs.storage.service;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IChangesService extends ITeamRestService {

	void perform_storage_DELETE(String requestUrl, String method,
			HttpServletRequest request, HttpServletResponse response)
			throws JfsHttpException;

	/**
	 * GET and HEAD share this handler, with doGet choosing between them; only it may also throw
	 * IOException or TeamRepositoryException.
	 */
	void perform_storage_GET_or_HEAD(boolean doGet, String requestUrl,
			String method, HttpServletRequest request,
			HttpServletResponse response) throws JfsHttpException,
			IOException, TeamRepositoryException;

	void perform_storage_POST(String requestUrl, String method,
			HttpServletRequest request, HttpServletResponse response)
			throws JfsHttpException;

	void perform_storage_PUT(String requestUrl, String method,
			HttpServletRequest request, HttpServletResponse response)
			throws JfsHttpException;

}
