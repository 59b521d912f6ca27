package com.ibm.team.rmm.client.common.exceptions;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.vvc.shared.common.json.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Report describing system errors.
 */
public class ErrorReport {
	/**
	 * Output formats accepted by render(); the three RDF forms map to Jena writer names.
	 */
	enum Representation {
		RDF_XML,
		RDF_NTRIPLES,
		RDF_TURTLE,
		JSON
	}

	/**
	 * default constructor.
	 */
	public ErrorReport() {
	}

	/**
	 * Creates an error report for the given status code with a message.
	 * 
	 * @param statusCode	Http status code
	 * @param message		Message describing the error
	 */
	public ErrorReport(int statusCode, String message) {
		setStatus(statusCode);
		setMessage(message);
	}

	/**
	 * Creates an error report for the given status code and sub status code
	 * with a message.
	 * 
	 * @param statusCode	Http status code
	 * @param subStatus		Error specific status code below the http level
	 * @param message		Message describing the error
	 */
	public ErrorReport(int statusCode, String subStatus, String message) {
		setStatus(statusCode);
		setSubStatus(subStatus);
		setMessage(message);
	}

	/**
	 * Creates an error report for the given status code with
	 * a message and a cause error report.
	 * 
	 * @param statusCode	Http status code
	 * @param message		Message describing the error
	 * @param cause			error report describing the cause
	 */
	public ErrorReport(int statusCode, String message, ErrorReport cause) {
		setStatus(statusCode);
		setMessage(message);
		setCause(cause);
	}

	/**
	 * Creates an error report for the given status code and sub status code
	 * with a message.
	 * 
	 * @param statusCode	Http status code
	 * @param subStatus		Error specific status code below the http level
	 * @param message		Message describing the error
	 * @param cause			report describing the cause
	 */
	public ErrorReport(int statusCode, String subStatus, String message, ErrorReport cause) {
		setStatus(statusCode);
		setSubStatus(subStatus);
		setMessage(message);
		setCause(cause);
	}

	/**
	 * Creates an error report for the given status code 
	 * describing the given cause.
	 * 
	 * @param statusCode	Http status code
	 * @param cause			exception describing the cause
	 */
	public ErrorReport(int statusCode, Throwable cause) {
		setStatus(statusCode);
		// cause must not be null. Its toString() becomes the message and its stack trace the
		// detailed message.
		setMessage(cause.toString());
		setDetailedMessageForThrowable(this, cause);
	}

	/**
	 * Creates an error report for the given status code and sub status code
	 * describing the given cause.
	 * 
	 * @param statusCode	Http status code
	 * @param subStatus		Error specific status code below the http level
	 * @param cause			exception describing the cause
	 */
	public ErrorReport(int statusCode, String subStatus, Throwable cause) {
		setStatus(statusCode);
		setSubStatus(subStatus);
		setMessage(cause.toString());
		setDetailedMessageForThrowable(this, cause);
	}

	public ErrorReport getCause() {
		return cause;
	}

	/**
	 * Sets the error report describing the cause of the error.
	 * 
	 * @param report	Report describing the cause of the error
	 */
	public void setCause(ErrorReport report) {
		cause = report;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message describing the error in human readable form.
	 * 
	 * @param message	Human readable message describing the error
	 */
	public void setMessage(String message) {
		// Every report built through the setters has a message; fromResource assigns the field
		// directly and so skips this check.
		if (message == null)
			throw new IllegalArgumentException("The message argument must not be null");
		this.message = message;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}

	/**
	 * Sets the detailed message describing the error in human readable form.
	 * Could be the generated java exception stack trace.
	 * 
	 * @param message	Human readable message describing the error in a more
	 *                  detailed way, e.g. the generated java exception stack trace
	 */
	public void setDetailedMessage(String message) {
		this.detailedMessage = message;
	}

	public URI getSeeAlso() {
		return seeAlso;
	}

	/**
	 * Sets a uri describing the error and possible solutions.
	 * 
	 * @param link	URI describing the error and possible solutions
	 */
	public void setSeeAlso(URI link) {
		seeAlso = link;
	}

	public int getStatus() {
		return statusCode;
	}

	/**
	 * Sets the Http error status.
	 * 
	 * @param code	http status code
	 */
	public void setStatus(int code) {
		statusCode = code;
	}

	public String getSubStatus() {
		return subStatus;
	}

	/**
	 * Sets the application specific status code.
	 * 
	 * @param subCode 	application specific status code
	 */
	public void setSubStatus(String subCode) {
		subStatus = subCode;
	}

	/**
	 * Render the error report in a representation format 
	 * and write it to the given output stream.
	 * 
	 * @param form	representation format
	 * @param os	output stream
	 * @throws IOException 
	 */
	@SuppressWarnings("unused")
	public void render(Representation form, OutputStream os) throws IOException {
		Model model = toGraph();

		switch (form) {
		case RDF_XML:
			model.write(os, "RDF/XML-ABBREV");
			break;

		case RDF_NTRIPLES:
			model.write(os, "N-TRIPLE");
			break;

		case RDF_TURTLE:
			model.write(os, "TURTLE");
			break;

		case JSON:
			Map<String, String> json = toJson();
			StringWriter writer = new StringWriter();
			JSONSerializer.serialize(writer, json);
			// JSON is always written as UTF-8 bytes, whatever the platform default is.
			os.write(writer.toString().getBytes("UTF-8"));
			break;
		}
	}

	/**
	 * Initialize object from RDF format.
	 * 
	 * @param source	Input model
	 */
	public void fromGraph(Model source) {
		// Orders the subjects so each report is followed by its cause, then links them into a
		// chain headed by this object. Example: subjects A (cause B), B (cause C) and C, listed in
		// that order, give [A, B] and then [A, B, C]. This object takes A's values, its cause gets
		// B's and that one's cause C's. An empty model leaves this object unchanged.
		LinkedList<Resource> resourceList = new LinkedList<Resource>();

		// traverse the model and arrange error reports so that cause
		// reports come after the reference reports (causes are stored as
		// blank nodes, so they do not get serialized in any particular order)
		ResIterator resIter = source.listSubjects();
		while (resIter.hasNext()) {
			// add cause report after the reference report
			Resource r = resIter.nextResource();
			int index = resourceList.indexOf(r);

			RDFNode value = getPropertyValue(r, CAUSE);
			if (value == null) {
				// the report following the cause chain is this object
				// if there are no further cause reports
				if (index == -1) {
					resourceList.addLast(r);
				}
				continue;
			}

			Resource causeResource = value.as(Resource.class);
			int causeIndex = resourceList.indexOf(causeResource);
			if (causeIndex == -1) {
				if (index == -1) {
					resourceList.addLast(r);
					resourceList.addLast(causeResource);
				}
				else {
					// Insert the cause directly after the report that references it.
					resourceList.add(index + 1, causeResource);
				}
			}
			else if (index == -1) {
				// The cause is already listed, so the referring report goes just in front of it.
				resourceList.add(causeIndex, r);
			}
		}

		ErrorReport lastReport = null;
		for (Resource r : resourceList) {
			ErrorReport report = (lastReport == null) ? this : new ErrorReport();
			report.fromResource(r);
			if (lastReport != null) {
				lastReport.setCause(report);
			}
			lastReport = report;
		}
	}

	/**
	 * Deserialize one resource error report from its RDF representation.
	 *
	 * @param r	resource describing an error report
	 */
	private void fromResource(Resource r) {
		// Absent properties keep the current values, so a report without a severity stays
		// CRITICAL. getInt throws for a non-integer status, valueOf for an unknown severity name
		// and URI.create for an invalid see-also URI.
		RDFNode value = getPropertyValue(r, STATUS);
		if (value != null) {
			Literal v = value.as(Literal.class);	
			statusCode = v.getInt();
		}
		value = getPropertyValue(r, MESSAGE);
		if (value != null) {
			Literal v = value.as(Literal.class);	
			message = v.getString();
		}
		value = getPropertyValue(r, SUBSTATUS);
		if (value != null) {
			Literal v = value.as(Literal.class);	
			subStatus = v.getString();
		}
		value = getPropertyValue(r, DETAILS);
		if (value != null) {
			Literal v = value.as(Literal.class);	
			detailedMessage = v.getString();
		}
		value = getPropertyValue(r, SEVERITY);
		if (value != null) {
			Literal v = value.as(Literal.class);	
			String seventyString = v.getString();
			severity = Severity.valueOf(seventyString);
		}
		value = getPropertyValue(r, SEEALSO);
		if (value != null) {
			Resource v = value.as(Resource.class);	
			seeAlso = URI.create(v.getURI());
		}
	}

	/**
	 * Retrieve a property value from a resource.
	 *
	 * @param r			resource
	 * @param propertyUri	uri of the property that the value of which is returned
	 * @return			the value for given resource and property
	 */
	private RDFNode getPropertyValue(Resource r, URI propertyUri) {
		// Properties are matched by full URI, that is the namespace followed by the local name.
		Property p = ResourceFactory.createProperty(propertyUri.toString());
		Statement s = r.getProperty(p);
		return (s == null) ? null : s.getObject();
	}

	/**
	 * Generates an RDF model describing this error report.
	 * 
	 * @return	RDF representation
	 */
	public Model toGraph() {
		return toGraph(0);
	}

	/**
	 * Generates an RDF model describing this error report.
	 * @param level 	level of nested error report
	 * 
	 * @return	RDF representation
	 */
	@SuppressWarnings("unused")
	private Model toGraph(int level) {
		// Each report is a blank node in its own model; a cause's model is merged in and linked
		// through the cause property.
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("err", NAMESPACE_NAME);

		Resource error = model.createResource();
		// Status and message are always written; the other properties only when they are set.
		error.addLiteral(model.createProperty(STATUS.toString()), statusCode);
		error.addLiteral(model.createProperty(MESSAGE.toString()), message);
		if (subStatus != null) {
			error.addLiteral(model.createProperty(SUBSTATUS.toString()), subStatus);
		}
		if (severity != null) {
			error.addLiteral(model.createProperty(SEVERITY.toString()), severity);
		}
		if (detailedMessage != null) {
			error.addLiteral(model.createProperty(DETAILS.toString()), detailedMessage);
		}
		if (seeAlso != null) {
			error.addProperty(model.createProperty(SEEALSO.toString()), model.createResource(seeAlso.toString()));
		}
		if (cause != null) {
			Model cause = this.cause.toGraph(level + 1);
			Resource causeSubject = (Resource) cause.listSubjects().next();
			error.addProperty(model.createProperty(CAUSE.toString()), causeSubject);
			model.add(cause);
		}

		return model;
	}

	/**
	 * Generates an JSON representation describing this error report.
	 * 
	 * @return	a JSON compatible map
	 * @throws IOException 
	 */
	private Map<String, String> toJson() throws IOException {
		Map<String, String> json = new HashMap<String,String>(6);
		json.put(STATUS_NAME, Integer.toString(statusCode));
		json.put(MESSAGE_NAME, message);
		if (subStatus != null) {
			json.put(SUBSTATUS_NAME, subStatus);
		}
		if (severity != null) {
			json.put(SEVERITY_NAME, severity.name());
		}		
		if (detailedMessage != null) {
			json.put(DETAILS_NAME, detailedMessage);
		}
		if (seeAlso != null) {
			json.put(SEEALSO_NAME, seeAlso.toString());
		}
		// The cause is nested as a serialized JSON string rather than an object, because the map
		// holds only strings.
		if (cause != null) {
		    StringWriter writer = new StringWriter();
            JSONSerializer.serialize(writer, cause.toJson());
		    
            
		    json.put(CAUSE_NAME, writer.toString());
		}

		return json;
	}
	
	/**
	 * Stores the full stack trace of cause as the detailed message, using the platform default
	 * charset for both writing and reading. Any failure is swallowed and the detailed message
	 * keeps its previous value.
	 */
	public static void setDetailedMessageForThrowable(ErrorReport report, Throwable cause) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			cause.printStackTrace(ps);
			report.setDetailedMessage(baos.toString());
			ps.close();
			baos.close();
		} catch (Exception e) {
			// do nothing and ignore on failure
		}
	}

	private int statusCode = 0;
	private String subStatus = null;
	private String message = null;
	private String detailedMessage = null;
	private URI seeAlso = null;
	private ErrorReport cause = null;
	/**
	 * Every new report, including those created while reading a graph, starts as CRITICAL.
	 */
	private Severity severity = Severity.CRITICAL;

	private enum Severity {
		INFO, WARNING, ERROR, CRITICAL,
	}

	/**
	 * These names serve both as JSON keys and as the local names of the RDF properties, so
	 * renaming one changes both formats.
	 */
	private static final String STATUS_NAME = "errorStatus";
	private static final String SUBSTATUS_NAME = "errorSubStatus";
	private static final String MESSAGE_NAME = "errorMessage";
	private static final String SEVERITY_NAME = "errorSeverity";
	private static final String DETAILS_NAME = "detailedMessage";
	private static final String SEEALSO_NAME = "seeAlso";
	private static final String CAUSE_NAME = "errorCause";
	/** unique status property uri */
	private static URI STATUS = null;
	/** unique substatus property uri */
	private static URI SUBSTATUS = null;
	/** unique message property uri*/
	private static URI MESSAGE = null;
	/** unique severity property uri */
	private static URI SEVERITY = null;
	/** unique detailed message property uri*/
	private static URI DETAILS = null;
	/** unique see also property uri*/
	private static URI SEEALSO = null;
	/** unique cause property uri*/
	private static URI CAUSE = null;

	private static final String NAMESPACE_NAME = "http://galbenia.net/xmlns/prod/jazz/foundation/1.0/"; //$NON-NLS-1$

	static {
		// The namespace ends in "/", so each property URI is the namespace plus the local name,
		// such as one ending in "errorStatus". On failure the stack trace is printed and the URIs
		// stay null.
		try {
			STATUS = new URI(NAMESPACE_NAME + (STATUS_NAME));
			SUBSTATUS = new URI(NAMESPACE_NAME + (SUBSTATUS_NAME));
			MESSAGE = new URI(NAMESPACE_NAME + (MESSAGE_NAME));
			SEVERITY = new URI(NAMESPACE_NAME + (SEVERITY_NAME));
			CAUSE = new URI(NAMESPACE_NAME + (CAUSE_NAME));
			DETAILS = new URI(NAMESPACE_NAME + (DETAILS_NAME));
			SEEALSO = new URI(NAMESPACE_NAME + (SEEALSO_NAME));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
}
