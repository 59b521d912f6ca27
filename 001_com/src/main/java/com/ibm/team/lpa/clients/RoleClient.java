/*
 * Declares getRoles, which takes a roles URL and a context and has Roles as its result type. The
 * constructor and getRoles both throw java.lang.Error the moment they run, so the class can be
 * neither instantiated nor used to obtain roles. As with the read-access-list client, the Error
 * slips past catch blocks written only for the declared IOException.
 */
package com.ibm.team.lpa.clients;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;

import unnamed.HttpContext;

public class RoleClient {

	/**
	 * Key for a localized message. The NON-NLS marker keeps Eclipse's externalization check from
	 * flagging this literal as text that needs translating.
	 */
	private static final String NLS_UNEXPECTED_ERROR = "RoleClient.UnexpectedError"; //$NON-NLS-1$

	/**
	 * One static slot shared by every RoleClient and reachable from subclasses and the package. It
	 * starts as null because nothing in this class assigns it.
	 */
	protected static ResponseHandler<Roles> _rolesHandler;

	public RoleClient() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe type new ResponseHandler<Roles>(){} must implement the inherited abstract method ResponseHandler<Roles>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpEntity cannot be resolved to a type\n\tBindingFactory cannot be resolved to a type\n\tBindingFactory cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tNLS cannot be resolved\n");
	}

	/**
	 * The rolesUrl and context arguments are never examined, so any input, including null, leads
	 * to the same thrown Error.
	 */
	public Roles getRoles(String rolesUrl,
			HttpContext context) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tNLS cannot be resolved\n");
	}
}
