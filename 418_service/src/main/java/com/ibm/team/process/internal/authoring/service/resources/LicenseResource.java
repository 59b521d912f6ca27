/*
 * Reports whether operations are licensed, using an ILicenseHelper that is created on first use
 * and then kept in the licenseHelper field. GET checks one operation named by the path after its
 * first slash. It answers 200, or the status and message of the LicenseException. POST takes an
 * XML list of OperationId elements and answers a JSON object that maps each id to true or false.
 * Any failure in reading the body or writing the answer becomes 400 with plain text.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.common.utils.LicenseException;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.utils.ILicenseHelper;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseResource extends AbstractResource {

	private ILicenseHelper licenseHelper;

	private ILicenseHelper getLicenseHelper(IServiceContext context) {
		if (licenseHelper == null) {
			licenseHelper = ProcessAuthoringJfsClient.createLicenseHelper(context);
		}
		return licenseHelper;
	}

	@Override
	public void get(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, IRestServiceContext context)
			throws TeamRepositoryException {
		// Everything after the first '/' is the id, so "license/a/b" yields "a/b". With no slash,
		// indexOf returns -1 and the whole relativeUri is used.
		String operationId = relativeUri.substring(relativeUri.indexOf('/') + 1);
		try {
			getLicenseHelper(context).assertLicense(operationId);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (LicenseException e) {
			try {
				BaseResource.sendError(e.getStatusCode(), e.getMessage(), response);
			} catch (ProcessAuthoringException ex) {
				throw new TeamRepositoryException(ex);
			}
		}
	}

	@Override
	public void post(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, IServiceContext context)
			throws TeamRepositoryException {

		Document doc = null;

		try {
			//full XML document
			doc = XmlUtil.getXmlDocument(request.getInputStream());
			NodeList children = doc.getDocumentElement().getChildNodes();
			JSONObject jsonObj = new JSONObject();

			int len = children.getLength();
			// Only direct children of the root element are examined; text nodes such as whitespace
			// and deeper OperationId elements are skipped. A repeated id is put again under the
			// same key.
			for (int i = 0; i < len; i++) {
				Node node = children.item(i);
				if (node instanceof Element && node.getNodeName().equals("OperationId")) { //$NON-NLS-1$
					Element opIdElement = (Element)node;
					String operationId = opIdElement.getTextContent();
					try {
						getLicenseHelper(context).assertLicense(operationId);
						jsonObj.put(operationId, true);
					} catch (LicenseException e) {
						jsonObj.put(operationId, false);
					}
				}
			}
			response.setStatus(HttpServletResponse.SC_OK);
			writeJsonResponse(response, jsonObj);
			return;

		} catch (Exception exception) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, NLS.bind(Messages.getClientString("LicenseResource.0"), exception.getMessage())); //$NON-NLS-1$
		}
	}


}
