/*
 * Creates storage areas in the storage service of the current LPAServiceContext. createStorageArea
 * validates a StorageArea template and rejects resource names that contain line breaks. It then
 * fills the SA_RESOURCE_CONTENT RDF/XML template with the escaped label and frontside URL, and
 * saves a new area with that content under the public context. StorageAreaResponseHandler turns an
 * HTTP response into a StorageArea for a given resource name and releases the response in every
 * case.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.jfs.resources.StorageArea;
import com.ibm.team.lpa.common.util.LPAServiceContext;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.StringEntity;

public class StorageAreaClient extends AbstractStorageClient {
	
	/**
	 * MessageFormat template in which {0} takes the label and {1} takes the frontside URL; both
	 * are passed through escapeXml before formatting.
	 */
	public static final String SA_RESOURCE_CONTENT = 
    		"<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +   //$NON-NLS-1$
    		"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +   //$NON-NLS-1$
    		"    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +  //$NON-NLS-1$
    		"    rdf:about=\"\">\n" +   //$NON-NLS-1$
    		"  <rdfs:label>{0}</rdfs:label>\n" +  //$NON-NLS-1$
    		"  <frontsideURL>{1}</frontsideURL>\n" +  //$NON-NLS-1$
    		"</StorageArea>";   //$NON-NLS-1$
	

	/**
	 * Ties each StorageArea built from a response to the stored resource name. An HttpException
	 * from that constructor is rethrown as an IOException that keeps only its message.
	 */
	protected class StorageAreaResponseHandler implements ResponseHandler<StorageArea> {
		protected final String _resourceName;
		
		public StorageAreaResponseHandler(String resourceName) {
			_resourceName = resourceName;
		}
		
		@Override
		public StorageArea handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			try {
				return new StorageArea(_resourceName, response);
			}
			catch (HttpException e) {
				throw new IOException(e.getMessage());
			}
			finally {
				HttpResponseUtil.finalize(response);
			}
		}
	};

	
	@Override
	public String getStorageAreaName() {
		return null;
	}
	
	public void createStorageArea(StorageArea template) throws IOException, JfsException {
				
		template.validate();
		
		String resourceName = template.getResourceName();
		
		// A null or empty name skips this test. Otherwise the name is rejected when removing CR
		// and LF shortens it; for example, "a\nb" becomes "ab", length 2 against 3.
		if(resourceName != null && (resourceName.length() > 0)  && (resourceName.replaceAll("[\n\r]", "")).length() != resourceName.length())  //$NON-NLS-1$ //$NON-NLS-2$
			throw new HttpBadRequestException(Messages.getServerString("AbstractStorageClient.InvalidResourceName")); //$NON-NLS-1$
				
		// Create a storage area with that name
		StringEntity entity = new StringEntity(MessageFormat.format(
				SA_RESOURCE_CONTENT, escapeXml(template.getLabel()), escapeXml(template.getFrontsideUrl())), "UTF-8"); //$NON-NLS-1$
		// The UTF-8 string entity is used only for its content stream, which is handed to the
		// storage area below; the same content type and encoding are set again on the area itself.
		entity.setContentType("application/rdf+xml"); //$NON-NLS-1$
	
		LPAServiceContext context = LPAServiceContext.getCurrent();
		IStorageService storageService = context.getStorageService();
		// The content, type, encoding and public context URI are all set before save, which is the
		// final step.
		IStorageArea storageArea = storageService.newStorageArea(resourceName);
		storageArea.setContextUri("_PUBLIC_CONTEXT"); //$NON-NLS-1$
		storageArea.setContent(entity.getContent());
		storageArea.setContentType("application/rdf+xml"); //$NON-NLS-1$
		storageArea.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		storageService.save(storageArea);
	     	
	}

	// Escapes markup characters so values cannot break out of the XML document
	private static String escapeXml(String value) {
		// Null passes through unchanged, so MessageFormat writes the text "null" into the document
		// for a missing label or URL.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each of the five XML-special characters becomes its entity; for example, a<b&c
			// becomes a&lt;b&amp;c, and every other character is copied as is.
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&apos;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
