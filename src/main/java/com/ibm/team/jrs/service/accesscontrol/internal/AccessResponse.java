package com.ibm.team.jrs.service.accesscontrol.internal;

import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jrs.service.accesscontrol.IAccessResponse;
import com.ibm.team.jrs.service.accesscontrol.IAccessResponseStatus;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IAccessResponse} that can be written as a XACML 2.0 Response document.
 */
public class AccessResponse implements IAccessResponse {
	private static final String XACML_NAMESPACE = "urn:oasis:names:tc:xacml:2.0:context:schema:cd:04";
	/**
	 * A response whose decision is never set is written as Deny.
	 */
	private Decision decision = Decision.Deny;
	private String resource = null;
	private IAccessResponseStatus status = null;
	
	/**
	 * Set the response decision
	 * @param decision The {@link Decision}
	 */
	public void setDecision(Decision decision) {
		this.decision = decision;
	}
	
	/**
	 * Get the response decision.
	 * @return - {@link Decision}
	 */
	public Decision getDecision() {
		return this.decision;
	}
	
	/**
	 * Set the resource being responded to.
	 * @param resource - The resource
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}
	
	/**
	 * Get the resource being responded to.
	 * @return - The resource
	 */
	public String getResource() {
		return this.resource;
	}
	
	/**
	 * Set the {@link IAccessResponseStatus}
	 * @param status The {@link IAccessResponseStatus}
	 */
	public void setStatus(IAccessResponseStatus status) {
		this.status = status;
	}
	
	/**
	 * Get the {@link IAccessResponseStatus}
	 * @return The {@link IAccessResponseStatus}
	 */
	public IAccessResponseStatus getStatus() {
		return this.status;
	}
	
	/**
	 * Return a {@link Decision#Permit} {@link IAccessResponse}
	 * @return A {@link IAccessResponse}
	 */
	public static AccessResponse permit() {
		AccessResponse response = new AccessResponse();
		response.setDecision(Decision.Permit);
		return response;
	}
	
	/**
	 * Return a {@link Decision#Deny} {@link IAccessResponse}
	 * @return A {@link IAccessResponse}
	 */
	public static AccessResponse deny() {
		AccessResponse response = new AccessResponse();
		response.setDecision(Decision.Deny);
		return response;
	}
	
	/**
	 * Return a {@link Decision#Indeterminate} {@link IAccessResponse}
	 * @return A {@link IAccessResponse}
	 */
	public static AccessResponse indeterminate() {
		AccessResponse response = new AccessResponse();
		response.setDecision(Decision.Indeterminate);
		return response;
	}
	
	/**
	 * Return a {@link Decision#NotApplicable} {@link IAccessResponse}
	 * @return A {@link IAccessResponse}
	 */
	public static AccessResponse notApplicable() {
		AccessResponse response = new AccessResponse();
		response.setDecision(Decision.NotApplicable);
		return response;
	}

	/**
	 * Write this {@link IAccessResponse} as XML to the given {@link OutputStream}
	 * @param os The stream to write to
	 */
	public void write(OutputStream os) throws Exception {
		// Writes Response, Result, Decision and an optional Status. Every endElement must close
		// its startElement in reverse order to keep the nesting.
		XmlWriter writer = new XmlWriter(os);
		writer.startDocument();
		
		// The ResourceId attribute is written only when a resource has been set.
		if (getResource() == null)
			writer.startElement(XACML_NAMESPACE, "Response", "Response");
		else {
			XmlWriter.Attribute attrResource = new XmlWriter.Attribute(XACML_NAMESPACE, "ResourceId", "ResourceId", getResource());
			List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>();
			attrs.add(attrResource);
			writer.startElement(XACML_NAMESPACE, "Response", "Response", attrs);	
		}
		writer.startElement(XACML_NAMESPACE, "Result", "Result");
		writer.startElement(XACML_NAMESPACE, "Decision", "Decision");
		// The enum constant name becomes the text, so the constant names must match the XACML
		// decision values, e.g. NotApplicable.
		writer.characters(getDecision().name());
		writer.endElement(XACML_NAMESPACE, "Decision", "Decision");
		// Status is omitted when unset. Only the status code value and the messages are written;
		// the int code and the details are not.
		if (status != null) {
			writer.startElement(XACML_NAMESPACE, "Status", "Status");
			XmlWriter.Attribute attrResource = new XmlWriter.Attribute(XACML_NAMESPACE, "Value", "Value", status.getStatusCodeValue());
			List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>();
			attrs.add(attrResource);			
			writer.startElement(XACML_NAMESPACE, "StatusCode", "StatusCode", attrs);
			writer.endElement(XACML_NAMESPACE, "StatusCode", "StatusCode");
			// Writes one StatusMessage per message; an empty list writes a Status holding only
			// StatusCode.
			for (String message : status.getStatusMessages()) {
				writer.startElement(XACML_NAMESPACE, "StatusMessage", "StatusMessage");
				writer.characters(message);
				writer.endElement(XACML_NAMESPACE, "StatusMessage", "StatusMessage");
			}
			writer.endElement(XACML_NAMESPACE, "Status", "Status");
		}
		
		writer.endElement(XACML_NAMESPACE, "Result", "Result");
		writer.endElement(XACML_NAMESPACE, "Response", "Response");
		writer.endDocument();
	}
}
