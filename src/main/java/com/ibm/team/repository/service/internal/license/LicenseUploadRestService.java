/*
 * Exposes POST endpoints that read the request body as raw license bytes and pass them to the
 * license admin service, which adds or removes that license. Success sets status 200 and flushes
 * the response. A TeamRepositoryException is sent as a 500 with its message, while an IOException
 * from reading propagates to the caller.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseUploadRestService extends AbstractRestService implements ILicenseUploadRestService {
	
	private ILicenseAdminService getAdminService() {
		return getService(ILicenseAdminService.class);
	}
	
	@POST
	@Path("/addLicense")
	protected void addLicense(String target, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			getAdminService().addLicense(readLicense(request));
			response.setStatus(HttpServletResponse.SC_OK);
			response.flushBuffer();
		} catch (TeamRepositoryException ex) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
		} 
	}

	@POST	@Path("/removeLicense")
	protected void removeLicense(String target, HttpServletRequest req, HttpServletResponse response) throws IOException {
		try {
			getAdminService().removeLicense(readLicense(req));
			response.setStatus(HttpServletResponse.SC_OK);
			response.flushBuffer();
		} catch (TeamRepositoryException ex) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
		} 
	}
	
	/**
	 * Reads the whole body into memory in 500-byte chunks; the request stream is closed even if
	 * reading fails, and an empty body yields an empty array.
	 */
	private byte[] readLicense(HttpServletRequest request) throws IOException {
		InputStream inStream = request.getInputStream();
		try {
			ByteArrayOutputStream licenseByteStream = new ByteArrayOutputStream();
			byte buffer[] = new byte[500];
			int readCount;
			while ((readCount = inStream.read(buffer)) != -1) {
				licenseByteStream.write(buffer, 0, readCount);
			}
			return licenseByteStream.toByteArray();
		} finally {
			inStream.close();
		}
	}
}
