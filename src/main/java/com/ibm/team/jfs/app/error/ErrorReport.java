/*
 * Holds one error report with an optional chain of causes and converts it between objects, an RDF
 * model and a parsed JSON map. render builds a fresh model through addTo, which adds one blank
 * node per report linked by errorCause, then writes it as RDF/XML or N-Triples. fromGraph finds
 * the outermost error node and walks its errorCause links, filling a new report per node through
 * readFrom; fromJson reads keys of the same names, recursing into the cause. Fields left out of
 * the input keep the constructor's defaults: status 0, null texts and CRITICAL severity.
 */
package com.ibm.team.jfs.app.error;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.json.JSONObject;

/**
 * The error report that {@link ReportFactory} makes. In RDF a report is a blank node with the
 * foundation namespace's error properties (errorStatus, errorSubStatus, errorMessage,
 * errorSeverity, detailedMessage, seeAlso, errorCause), its cause another such node; in JSON the
 * same names are the keys, with the cause's object (or its serialized text) under errorCause.
 */
class ErrorReport implements IErrorReport {

	static final String NAMESPACE_NAME = "http://galbenia.net/xmlns/prod/jazz/foundation/1.0/"; //$NON-NLS-1$
	private static final String PREFIX = "err"; //$NON-NLS-1$

	/**
	 * Each name serves as the RDF property's local name and, unchanged, as the JSON key.
	 */
	private static final String STATUS_NAME = "errorStatus"; //$NON-NLS-1$
	private static final String SUBSTATUS_NAME = "errorSubStatus"; //$NON-NLS-1$
	private static final String MESSAGE_NAME = "errorMessage"; //$NON-NLS-1$
	private static final String SEVERITY_NAME = "errorSeverity"; //$NON-NLS-1$
	private static final String DETAILS_NAME = "detailedMessage"; //$NON-NLS-1$
	private static final String SEEALSO_NAME = "seeAlso"; //$NON-NLS-1$
	private static final String CAUSE_NAME = "errorCause"; //$NON-NLS-1$

	private int status;
	private String subStatus;
	private String message;
	private String detailedMessage;
	/**
	 * Default for reports made without a severity; the constructor keeps it when passed null.
	 */
	private Severity severity = Severity.CRITICAL;
	private URI seeAlso;
	private ErrorReport cause;

	ErrorReport(int status, String subStatus, String message, Severity severity) {
		this.status = status;
		this.subStatus = subStatus;
		this.message = message;
		if (severity != null) {
			this.severity = severity;
		}
	}

	public int getStatus() {
		return status;
	}

	public String getSubStatus() {
		return subStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}

	public void setDetailedMessage(String detailedMessage) {
		this.detailedMessage = detailedMessage;
	}

	public Severity getSeverity() {
		return severity;
	}

	public URI getSeeAlso() {
		return seeAlso;
	}

	public ErrorReport getCause() {
		return cause;
	}

	void setSeeAlso(URI seeAlso) {
		this.seeAlso = seeAlso;
	}

	void setCause(ErrorReport cause) {
		this.cause = cause;
	}

	public void render(Representation form, OutputStream os) throws IOException {
		// A fresh model per call holds only this report's statements; the prefix lets the writers
		// abbreviate property names as err:.
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix(PREFIX, NAMESPACE_NAME);
		addTo(model);
		switch (form) {
		case RDF_XML:
			model.write(os, "RDF/XML-ABBREV"); //$NON-NLS-1$
			break;
		case RDF_NTRIPLES:
			model.write(os, "N-TRIPLE"); //$NON-NLS-1$
			break;
		// Forms without a case here are rejected before anything is written.
		default:
			throw new IllegalArgumentException(String.valueOf(form));
		}
		// The stream is flushed, not closed; the caller keeps owning it.
		os.flush();
	}

	/**
	 * Adds this report and its causes to the model; returns this report's node.
	 */
	private Resource addTo(Model model) {
		Resource node = model.createResource();
		// The status is always added, as a typed integer literal; the other properties only when
		// set.
		node.addLiteral(property(model, STATUS_NAME), status);
		if (message != null) {
			node.addProperty(property(model, MESSAGE_NAME), message);
		}
		if (subStatus != null) {
			node.addProperty(property(model, SUBSTATUS_NAME), subStatus);
		}
		if (severity != null) {
			node.addProperty(property(model, SEVERITY_NAME), severity.name());
		}
		if (detailedMessage != null) {
			node.addProperty(property(model, DETAILS_NAME), detailedMessage);
		}
		if (seeAlso != null) {
			node.addProperty(property(model, SEEALSO_NAME), model.createResource(seeAlso.toString()));
		}
		if (cause != null) {
			// Recursion adds the cause's node first and links it as this node's errorCause object,
			// so a chain of n reports gives n blank nodes.
			node.addProperty(property(model, CAUSE_NAME), cause.addTo(model));
		}
		return node;
	}

	private static Property property(Model model, String localName) {
		return model.createProperty(NAMESPACE_NAME, localName);
	}

	/**
	 * Reads the report a model holds: the error node that is no other node's cause, followed by
	 * its chain of causes. A model without error properties gives an empty report (status 0).
	 */
	static ErrorReport fromGraph(Model model) {
		Property causeProperty = property(model, CAUSE_NAME);
		// Every resource that is an errorCause object is collected so the outermost report can be
		// told apart: for A errorCause B, only A is left as top.
		Set<Resource> causes = new HashSet<Resource>();
		StmtIterator causeStatements = model.listStatements(null, causeProperty, (RDFNode) null);
		while (causeStatements.hasNext()) {
			RDFNode object = causeStatements.nextStatement().getObject();
			if (object.isResource()) {
				causes.add(object.asResource());
			}
		}
		Resource top = null;
		ResIterator subjects = model.listSubjects();
		while (subjects.hasNext()) {
			Resource subject = subjects.nextResource();
			// With several candidate nodes the first the model lists is taken.
			if (!causes.contains(subject) && isErrorNode(model, subject)) {
				top = subject;
				break;
			}
		}
		ErrorReport report = new ErrorReport(0, null, null, null);
		Set<Resource> seen = new HashSet<Resource>();
		ErrorReport current = report;
		Resource node = top;
		// seen.add fails on a node read before, which ends the walk if errorCause links form a
		// loop.
		while (node != null && seen.add(node)) {
			current.readFrom(model, node);
			Statement causeStatement = node.getProperty(causeProperty);
			// A missing cause, or a literal in its place, ends the chain.
			if (causeStatement == null || !causeStatement.getObject().isResource()) {
				break;
			}
			node = causeStatement.getObject().asResource();
			ErrorReport causeReport = new ErrorReport(0, null, null, null);
			current.setCause(causeReport);
			current = causeReport;
		}
		return report;
	}

	private static boolean isErrorNode(Model model, Resource subject) {
		return subject.hasProperty(property(model, STATUS_NAME)) || subject.hasProperty(property(model, MESSAGE_NAME));
	}

	private void readFrom(Model model, Resource node) {
		Statement s = node.getProperty(property(model, STATUS_NAME));
		if (s != null) {
			// Trimmed so " 404 " reads as 404; text that is not an integer throws
			// NumberFormatException.
			status = Integer.parseInt(s.getObject().asLiteral().getLexicalForm().trim());
		}
		s = node.getProperty(property(model, MESSAGE_NAME));
		if (s != null) {
			message = s.getObject().asLiteral().getLexicalForm();
		}
		s = node.getProperty(property(model, SUBSTATUS_NAME));
		if (s != null) {
			subStatus = s.getObject().asLiteral().getLexicalForm();
		}
		s = node.getProperty(property(model, DETAILS_NAME));
		if (s != null) {
			detailedMessage = s.getObject().asLiteral().getLexicalForm();
		}
		s = node.getProperty(property(model, SEVERITY_NAME));
		if (s != null) {
			// Names other than the four Severity constants throw IllegalArgumentException; case
			// must match.
			severity = Severity.valueOf(s.getObject().asLiteral().getLexicalForm().trim());
		}
		s = node.getProperty(property(model, SEEALSO_NAME));
		if (s != null) {
			RDFNode value = s.getObject();
			// Accepts seeAlso either as a resource, as addTo writes it, or as a literal holding
			// the URI text.
			seeAlso = URI.create(value.isURIResource() ? value.asResource().getURI() : value.asLiteral().getLexicalForm());
		}
	}

	/**
	 * Reads a report from its JSON object; the cause is read from a nested object or from its
	 * serialized text.
	 */
	@SuppressWarnings("rawtypes")
	static ErrorReport fromJson(Map json) throws IOException {
		ErrorReport report = new ErrorReport(0, null, null, null);
		Object value = json.get(STATUS_NAME);
		// A status may come as a JSON number or as text, so both 404 and "404" give 404.
		if (value instanceof Number) {
			report.status = ((Number) value).intValue();
		} else if (value != null) {
			report.status = Integer.parseInt(value.toString().trim());
		}
		report.message = string(json.get(MESSAGE_NAME));
		report.subStatus = string(json.get(SUBSTATUS_NAME));
		report.detailedMessage = string(json.get(DETAILS_NAME));
		String severityName = string(json.get(SEVERITY_NAME));
		if (severityName != null) {
			report.severity = Severity.valueOf(severityName.trim());
		}
		String seeAlsoText = string(json.get(SEEALSO_NAME));
		if (seeAlsoText != null) {
			report.seeAlso = URI.create(seeAlsoText);
		}
		Object causeValue = json.get(CAUSE_NAME);
		// A nested object is read recursively; a string is first parsed as JSON, and a cause of
		// any other type is ignored.
		if (causeValue instanceof Map) {
			report.cause = fromJson((Map) causeValue);
		} else if (causeValue instanceof String) {
			report.cause = fromJson(JSONObject.parse(new StringReader((String) causeValue)));
		}
		return report;
	}

	private static String string(Object value) {
		// Turns non-string JSON values such as numbers into their text, keeping null as null.
		return value == null ? null : value.toString();
	}
}
