/*
 * Holds a SOAP body's contents as three references, a fault, a request and a response, each with a
 * getter and a setter.
 */
package org.miberel.schemas.soap.envelope;

import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;

import org.eclipse.emf.ecore.EObject;

public interface Body extends EObject {

	Fault getFault();

	void setFault(Fault value);


	Request getRequest();

	void setRequest(Request value);


	Response getResponse();

	void setResponse(Response value);

}
