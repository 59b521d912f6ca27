/*
 * Holds the API documentation of one service method as mutable state, filled through setters and
 * the list getters. The HTTP methods served live in one insertion-ordered set of upper-case names,
 * shared by addServicedMethod, supportsMethod, getMethods and the per-method is/set pairs, so a
 * method added in any of these ways is seen by all of them. The list getters return the stored
 * lists themselves, so callers add entries by changing those lists.
 */
package com.ibm.team.foundation.documentation.annotation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ibm.juno.server.annotation.QParam;

/**
 * The API documentation of one method of a service: its path, the HTTP methods it
 * serves and what it takes and answers, as gathered from the documentation annotations.
 */
public class ServiceMethod {

	/**
	 * Upper-case names, matching how addServicedMethod stores them, so isGET sees a GET added
	 * either way.
	 */
	private static final String GET = "GET"; //$NON-NLS-1$
	private static final String POST = "POST"; //$NON-NLS-1$
	private static final String PUT = "PUT"; //$NON-NLS-1$
	private static final String DELETE = "DELETE"; //$NON-NLS-1$
	private static final String HEAD = "HEAD"; //$NON-NLS-1$

	private String path = ""; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$
	private String visibility = ""; //$NON-NLS-1$
	private boolean internal;
	/**
	 * Methods count as documented until set otherwise.
	 */
	private boolean documented = true;
	/**
	 * Empty arrays by default; the setters store the array given as is, null included.
	 */
	private String[] produces = new String[0];
	private String[] consumes = new String[0];
	/**
	 * Insertion order is kept and duplicates are dropped: adding 'get' then calling setGET(true)
	 * leaves the single entry GET.
	 */
	private final Set<String> methods = new LinkedHashSet<String>();
	private final List<Example> examples = new ArrayList<Example>();
	private final List<HeaderParam> headerParameters = new ArrayList<HeaderParam>();
	private final List<QueryParam> queryParameters = new ArrayList<QueryParam>();
	private final List<QParam> qParameters = new ArrayList<QParam>();
	private final List<ResponseStatusCode> statusCodes = new ArrayList<ResponseStatusCode>();
	private final List<Client> knownClients = new ArrayList<Client>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public boolean isDocumented() {
		return documented;
	}

	public void setDocumented(boolean documented) {
		this.documented = documented;
	}

	public String[] getProduces() {
		return produces;
	}

	public void setProduces(String[] produces) {
		this.produces = produces;
	}

	public String[] getConsumes() {
		return consumes;
	}

	public void setConsumes(String[] consumes) {
		this.consumes = consumes;
	}

	/**
	 * Adds an HTTP method (such as GET) that this service method serves.
	 */
	public void addServicedMethod(String method) {
		// Null and empty names are ignored; others are upper-cased, so 'post' and 'POST' become
		// one entry.
		if (method != null && method.length() > 0) {
			methods.add(method.toUpperCase());
		}
	}

	/**
	 * @return whether this service method serves the given HTTP method
	 */
	public boolean supportsMethod(String method) {
		// Compared upper-cased, so 'Get' matches; null gives false.
		return method != null && methods.contains(method.toUpperCase());
	}

	/**
	 * @return the HTTP methods served, separated by commas
	 */
	public String getMethods() {
		// With GET then POST added this gives 'GET, POST'; with none, an empty string.
		StringBuilder buf = new StringBuilder();
		for (Iterator<String> it = methods.iterator(); it.hasNext();) {
			buf.append(it.next());
			if (it.hasNext()) {
				buf.append(", "); //$NON-NLS-1$
			}
		}
		return buf.toString();
	}

	private void setMethod(String method, boolean served) {
		if (served) {
			// Set add and remove do nothing when the name is already present or already absent.
			methods.add(method);
		} else {
			methods.remove(method);
		}
	}

	public boolean isGET() {
		return methods.contains(GET);
	}

	public void setGET(boolean served) {
		setMethod(GET, served);
	}

	public boolean isPOST() {
		return methods.contains(POST);
	}

	public void setPOST(boolean served) {
		setMethod(POST, served);
	}

	public boolean isPUT() {
		return methods.contains(PUT);
	}

	public void setPUT(boolean served) {
		setMethod(PUT, served);
	}

	public boolean isDELETE() {
		return methods.contains(DELETE);
	}

	public void setDELETE(boolean served) {
		setMethod(DELETE, served);
	}

	public boolean isHEAD() {
		return methods.contains(HEAD);
	}

	public void setHEAD(boolean served) {
		setMethod(HEAD, served);
	}

	public List<Example> getExamples() {
		// The live list is returned, not a copy.
		return examples;
	}

	public List<HeaderParam> getHeaderParameters() {
		return headerParameters;
	}

	public List<QueryParam> getQueryParameters() {
		return queryParameters;
	}

	/**
	 * Holds QParam annotations from the Juno server library, kept apart from the QueryParam ones.
	 */
	public List<QParam> getQParameters() {
		return qParameters;
	}

	public List<ResponseStatusCode> getStatusCodes() {
		return statusCodes;
	}

	public List<Client> getKnownClients() {
		return knownClients;
	}
}
