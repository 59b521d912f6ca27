package com.ibm.rdm.fronting.server.services.debug.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModuleAnalysis;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.util.Config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringEscapeUtils;

public class DebugModuleAnalysisViewInfo {

	/** the URI query param name for initiating a module analysis on a single Module */
	public static final String ANALYSE_QUERY_PARAM = "analyse";
	/** the URI query param name for initiating a module analysis on all Modules within a ProjectArea */
	public static final String ANALYSE_ALL_QUERY_PARAM = "analyseAll";
	/** the query param name for the VVC configuration URL **/
	public static final String CONFIG_QUERY_PARAM = "configuration";

	/** VVC config URI */
	private String vvcConfig = null;
	/** RM Module concept URI */
	private String moduleConceptUrl = null;
	/** RM Module version URI */
	private String moduleVersionUrl = null;
	/** Problem messages, rendered to applicable html */
	private List<String> failures = new ArrayList<String>();
	/** Module structure (including bindings), as retrieved from blob store */
	private Module moduleStructure = null;
	/** Gzipped structure blob, as read from blob store */
	private byte[] structureBytes;
	/** The set of Binding URLs found for this Module as per bindings query */
	private Set<String> bindingsFromQuery = new HashSet<String>();
	/** The set of Binding URLs found for this Module as per parsed structure blob */
	private Set<String> bindingsFromStructure = new HashSet<String>();
	/** bindings<->boundArtifact as per bindings query */
	private Map<String, String> boundArtifactsByBindingFromQuery = new Hashtable<String, String>();
	/** bindings<->boundArtifact as per parsed structure */
	private Map<String, String> boundArtifactsBybindingFromStructure = new Hashtable<String, String>();
	/** contains all those bindings found in bindingsFromQuery but not found in bindingsFromStructure */
	private Set<String> bindingsFromQueryNotInStructure = new HashSet<String>();
	/** contains all those bindings found in bindingsFromStructure but not found in bindingsFromQuery */
	private Set<String> bindingsFromStructureNotInQuery = new HashSet<String>();
	/** contains all those bound artifacts found in boundArtifactsByBindingFromQuery but found to have issues */
	private Map<String, String> problemBoundArtifacts = new HashMap<String, String>();
	/** Concept URI for root module node -- rendered to html */
	private String moduleRootBindingConceptUrl = null;

	/** Concept URI for structure blob concept -- rendered to html */
	private String structureConceptUrl = null;

	/** Version URI for structure blob -- rendered to html */
	private String structureVersiontUrl = null;

	// ------------------------------------------------------------------------
	// CONSTRUCTOR(S)/etc
	// ------------------------------------------------------------------------

	/**
	 * Constructor with required parameters
	 * @param moduleUrl the selected module URI
	 * @param vvcConfig the selected vvc config URI
	 */
	public DebugModuleAnalysisViewInfo(String moduleUrl, String vvcConfig) {
		this.moduleConceptUrl = moduleUrl;
		this.vvcConfig = vvcConfig;
	}

	// ------------------------------------------------------------------------
	// GETTERS/SETTERS
	// ------------------------------------------------------------------------

	/** @see #moduleConceptUrl */
	public String getModuleConceptUrl() {
		return moduleConceptUrl;
	}

	/** @see #moduleVersionUrl */
	public String getModuleVersiontUrl() {
		return moduleVersionUrl;
	}

	/** @see #moduleVersionUrl */
	public void setModuleVersiontUrl(String moduleVersionUrl) {
		this.moduleVersionUrl = moduleVersionUrl;
	}

	/** @see #vvcConfig */
	public String getVvcConfigurationUrl() {
		return vvcConfig;
	}

	/** @see #failures */
	public List<String> getFailures() {
		return failures;
	}

	/** @see #moduleStructure */
	public Module getModuleStructure() {
		return moduleStructure;
	}

	/** @see #moduleStructure */
	public void setModuleStructure(Module moduleStructure) {
		this.moduleStructure = moduleStructure;
	}

	/** @see #structureBytes */
	public byte[] getStructureBytes() {
		return structureBytes;
	}

	/** @see #structureBytes */
	public void setStructureBytes(byte[] structureBytes) {
		this.structureBytes = structureBytes;
	}

	/** @see #bindingsFromQuery */
	public Set<String> getBindingsFromQuery() {
		return bindingsFromQuery;
	}

	/** add to #bindingsFromQuery */
	public void addBindingFromQuery(String bindingUrl) {
		bindingsFromQuery.add(bindingUrl);
	}

	/** @see #structureConceptUrl */
	public String getStructureConceptUrl() {
		return structureConceptUrl;
	}

	/** Sets ModuleRoot concept URI **/
	public void setModuleRootConceptUrl(String rootConceptUrl) {
		this.moduleRootBindingConceptUrl = rootConceptUrl;
	}

	/** Sets structure blob concept URI **/
	public void setStructureConceptUrl(String structureUrl) {
		this.structureConceptUrl = structureUrl;
	}

	/** Sets structure blob version URI **/
	public void setStructureVersionUrl(String structureUrl) {
		this.structureVersiontUrl = structureUrl;
	}

	/** @see #structureVersiontUrl */
	public String getStructureVersionUrl() {
		return structureVersiontUrl;
	}

	/** add entry to {@link #failures} */
	public void addFailure(String failure) {
		failures.add(failure);
	}

	/** whether or not escalated problems were discovered, per {@link #failures} being populated */
	public boolean hasFailures() {
		if (failures.size() > 0) {
			return true;
		}
		return false;
	}

	/** @see #bindingsFromQueryNotInStructure */
	public Set<String> getBindingsFromQueryNotInStructure() {
		return bindingsFromQueryNotInStructure;
	}

	/** @see #bindingsFromQueryNotInStructure */
	public void setBindingsFromQueryNotInStructure(Set<String> bindingsFromQueryNotInStructure) {
		this.bindingsFromQueryNotInStructure = bindingsFromQueryNotInStructure;
	}

	/** @see #bindingsFromStructureNotInQuery */
	public Set<String> getBindingsFromStructureNotInQuery() {
		return bindingsFromStructureNotInQuery;
	}

	/** @see #bindingsFromStructureNotInQuery */
	public void setBindingsFromStructureNotInQuery(Set<String> bindingsFromStructureNotInQuery) {
		this.bindingsFromStructureNotInQuery = bindingsFromStructureNotInQuery;
	}

	/** @see #bindingsFromStructure */
	public Set<String> getBindingsFromStructure() {
		return bindingsFromStructure;
	}

	/** @see #bindingsFromStructure */
	public void setBindingsFromStructure(Set<String> bindingsFromStructure) {
		this.bindingsFromStructure = bindingsFromStructure;
	}

	/** add to {@link #boundArtifactsBybindingFromStructure} */
	public void addBoundArtifactFromStructure(String bindingUrl, String boundArtifact) {
		boundArtifactsBybindingFromStructure.put(bindingUrl, boundArtifact);
	}

	/** add to {@link #boundArtifactsByBindingFromQuery} */
	public void addBoundArtifactFromQuery(String bindingUrl, String boundArtifact) {
		boundArtifactsByBindingFromQuery.put(bindingUrl, boundArtifact);
	}

	/** add to {@link #problemBoundArtifacts} */
	public void addBoundArtifactFailure(String boundArtifactUrl, String description) {
		problemBoundArtifacts.put(boundArtifactUrl, description);
	}

	// ------------------------------------------------------------------------
	// INTERFACE
	// ------------------------------------------------------------------------
	/**
	 * Build a String report of the underlying info
	 * @return builds and returns String report
	 */
	public String buildAnalysis() {
		return buildAnalysis(false);
	}

	/**
	 * Build a String (or html) report of the underlying info
	 * @param forWeb if true, will render as html appropriate, otherwise plain text
	 * @return builds and returns String report
	 */
	public String buildAnalysis(boolean forWeb) {
		final StringBuilder sb = new StringBuilder();

		sb.append(new StringBuilder("<b>MODULE ANALYSIS:</b> ").append(escapeForWeb(moduleConceptUrl, forWeb)).append(" <b>(").append(hasFailures() ? "FAILED" : "OK")
				.append(")</b>\n").toString());
		sb.append("---\n");
		sb.append(new StringBuilder("<b>VVC CONFIG  : </b>").append(escapeForWeb(getVvcConfigurationUrl(), forWeb)).append("\n").toString());
		sb.append("\n");

		sb.append(new StringBuilder("<b>Module Concept          : </b>").append(escapeForWeb(moduleConceptUrl, forWeb)).append("\n").toString());
		sb.append(new StringBuilder("<b>Module Version          : </b>").append(moduleVersionUrl).append("\n").toString());
		sb.append(new StringBuilder("<b>Module Root Concept     : </b>").append(moduleRootBindingConceptUrl).append("\n").toString());
		sb.append(new StringBuilder("<b>Structure Blob Concept  : </b>").append(structureConceptUrl).append("\n").toString());
		sb.append(new StringBuilder("<b>Structure Blob Version  : </b>").append(structureVersiontUrl).append("\n").toString());

		if (hasFailures()) {
			sb.append("---\n");
			sb.append("<b>FAILURE SUMMARY:</b>\n");
			for (String fail : failures) {
				sb.append(new StringBuilder("\t").append(fail).append("\n").toString());
			}
		}

		sb.append("---\n");
		sb.append(new StringBuilder("<b>BINDINGS PRESENT IN STRUCTURE BUT MISSING FROM INDEX (").append(bindingsFromStructureNotInQuery.size())
				.append(") :</b>\n").toString());
		for (String binding : bindingsFromStructureNotInQuery) {
			sb.append(new StringBuilder(String.valueOf(binding)).append("\n").toString());
		}

		sb.append("---\n");
		sb.append(new StringBuilder("<b>BINDINGS PRESENT IN INDEX BUT MISSING FROM STRUCTURE (").append(bindingsFromQueryNotInStructure.size())
				.append(") :</b>\n").toString());
		for (String binding : bindingsFromQueryNotInStructure) {
			sb.append(new StringBuilder(String.valueOf(binding)).append("\n").toString());
		}

		sb.append("---\n");
		sb.append(new StringBuilder("<b>DETECTED ISSUES WITH BOUND ARTIFACTS (").append(problemBoundArtifacts.size()).append(") :</b>\n")
				.toString());
		for (String boundArtifactUrl : problemBoundArtifacts.keySet()) {
			sb.append(new StringBuilder(String.valueOf(boundArtifactUrl)).append(": ").append(problemBoundArtifacts.get(boundArtifactUrl)).append("\n")
					.toString());
		}

		sb.append("---\n");
		sb.append(new StringBuilder("<b>BINDINGS IN INDEX (").append(bindingsFromQuery.size()).append(") :</b>\n").toString());
		for (String bindingUrl : bindingsFromQuery) {
			sb.append(new StringBuilder("\t").append(bindingUrl).append(" > ").append(boundArtifactsByBindingFromQuery.get(bindingUrl))
					.toString());
			if (!bindingsFromStructure.contains(bindingUrl)) {
				sb.append(" < !!NOT IN STRUCTURE >");
			}
			String boundArtifact = boundArtifactsByBindingFromQuery.get(bindingUrl);
			if (problemBoundArtifacts.containsKey(boundArtifact)) {
				String error = new StringBuilder(" < !! BOUND ARTIFACT - ").append(problemBoundArtifacts.get(boundArtifact)).append(">")
						.toString();
				sb.append(error);
			}
			sb.append("\n");
		}

		sb.append("---\n");
		sb.append(new StringBuilder("<b>BINDING STRUCTURE FROM STORAGE (").append(bindingsFromStructure.size()).append(") :</b>\n")
				.toString());
		if (this.moduleStructure == null) {
			sb.append(" < !! COULD NOT RETRIEVE STRUCTURE FROM STORAGE (WAS null) >\n");
		} else {
			sb.append(renderStructure());
		}

		sb.append("---\n");
		sb.append("<b>VERBATIM GUNZIPPED STRUCTURE:</b>\n");
		if (this.structureBytes == null) {
			sb.append("< !! COULD NOT RETRIEVE STRUCTURE BYTES FROM STORAGE (WAS null) >\n");
		} else {
			sb.append(renderVerbatimStructure());
		}

		sb.append("---\n");
		String output = sb.toString();

		if (forWeb) {
			output = output.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			output = output.replace("\n", "<br/>");
			output = output.replace(" ", "&nbsp;");
			output = output.replace("---", "<hr/>");
		}

		if (forWeb && !bindingsFromQueryNotInStructure.isEmpty()) {
			// Show buttons to re-parent or delete unbound links
			String buttonHtml = new StringBuilder( //
					"<h3>Actions on bindings missing from structure</h3>" + //
							"<div>" + //
							"<button id='reparentUnboundButton'>Re-parent Unbound Links</button> " + //
							"<button id='deleteUnboundButton'>Delete Unbound Links</button>" + //
							"</div>" + //
							"<script>" + //
							"var b = document.getElementById('deleteUnboundButton')," + //
							"encodedModuleUri = encodeURIComponent('").append(StringEscapeUtils.escapeEcmaScript(moduleConceptUrl)).append("')," + //
							"encodedConfigUri = encodeURIComponent('").append(StringEscapeUtils.escapeEcmaScript(vvcConfig)).append("');" + //
							"var cleanOrphanUrl = '").append(Config.getInstance().getRDMFrontSideURL()).append(
					"/debug/explorer/modules?cleanOrphanBindings=' + encodedModuleUri + '&vvc.configuration=' + encodedConfigUri;")
					.append("" + //
							"b.onclick = function() {" + //
							"var req = new XMLHttpRequest();" + //
							"req.onreadystatechange = function() {" + //
							"if(req.readyState === XMLHttpRequest.DONE && req.status === 200){" + //
							"location.reload();" + //
							"}" + //
							"};" + //
							"req.open('GET', cleanOrphanUrl, true);" + //
							"req.send();" + //
							"};" + //
							"var reparentButton = document.getElementById('reparentUnboundButton');" + //
							"encodedModuleUri = encodeURIComponent('").append(StringEscapeUtils.escapeEcmaScript(moduleConceptUrl)).append("');" + //
							"encodedConfigUri = encodeURIComponent('").append(StringEscapeUtils.escapeEcmaScript(vvcConfig)).append("');" + //
							"var reparentOrphanUrl = '").append(Config.getInstance().getRDMFrontSideURL()).append(
					"/debug/explorer/modules?reparentOrphanBindings=' + encodedModuleUri + '&vvc.configuration=' + encodedConfigUri;")
					.append("" + //
							"reparentButton.onclick = function() {" + //
							"var req = new XMLHttpRequest();" + //
							"req.onreadystatechange = function() {" + //
							"if(req.readyState === XMLHttpRequest.DONE && req.status === 200){" + //
							"location.reload();" + //
							"}" + //
							"};" + //
							"req.open('GET', reparentOrphanUrl, true);" + //
							"req.send();" + //
							"};" + //
							"</script>" + //
							"<br>").toString();
			output = new StringBuilder(String.valueOf(buttonHtml)).append(output).toString(); // Prepend
		}

		if (forWeb && !bindingsFromStructureNotInQuery.isEmpty()) {
			// Show button to remove bindings missing from the index
			String buttonHtml = new StringBuilder("<h3>Actions on bindings missing from index</h3>" + //
					"<h4 style=\"color:red\">WARNING: Only perform this if you are certain indices are current and accurate (eg, repotools-rm -reindex all has been performed)</h4>" + //
					"<div>" + //
					"<button id='removeMissingButton'>Remove missing bindings</button>" + //
					"</div>" + //
					"<script>" + //
					"var b = document.getElementById('removeMissingButton')," + //
					"encodedModuleUri = encodeURIComponent('").append(StringEscapeUtils.escapeEcmaScript(moduleConceptUrl)).append("')," + //
					"encodedConfigUri = encodeURIComponent('").append(StringEscapeUtils.escapeEcmaScript(vvcConfig)).append("');" + //
					"var removeMissingUrl = '").append(Config.getInstance().getRDMFrontSideURL()).append(
					"/debug/explorer/modules?removeMissingBindings=' + encodedModuleUri + '&vvc.configuration=' + encodedConfigUri;")
					.append("" + //
							"b.onclick = function() {" + //
							"var proceed = confirm(\"WARNING: Only perform this if you are certain indices are current and accurate (eg, repotools-rm -reindex all has been performed)\\n\\n\t Continue?\");" + //
							"if (proceed == true) {" + //
							"var req = new XMLHttpRequest();" + //
							"req.onreadystatechange = function() {" + //
							"if(req.readyState === XMLHttpRequest.DONE && req.status === 200){" + //
							"location.reload();" + //
							"}" + //
							"};" + //
							"req.open('GET', removeMissingUrl, true);" + //
							"req.send();" + //
							"} else {" + //
							"}" + //
							"};" + //
							"</script>" + //
							"").toString();
			output = new StringBuilder(String.valueOf(buttonHtml)).append(output).toString(); // Prepend
		}

		return output;
	}

	private static String escapeForWeb(String value, boolean forWeb) {
		return forWeb ? StringEscapeUtils.escapeHtml4(value) : value;
	}

	public String renderStructure() {
		StringBuilder sb = new StringBuilder();

		moduleStructure.getRoot().accept(new Binding.IBindingTreeVisitor() {
			public void visit(Binding binding, Binding.IBindingTreeVisitor.VisitorState state) {
				for (int i = 0; i < state.getDepth(); i++) {
					sb.append("&nbsp;&nbsp");
				}

				sb.append(new StringBuilder(String.valueOf(binding.getUrl())).append(" > ").append(binding.getBoundArtifact()).toString());

				if (state.getParent() != null && !bindingsFromQuery.contains(binding.getUrl())) {
					sb.append(" < !!NOT IN INDEX QUERY >");
				}

				String boundArtifact = boundArtifactsByBindingFromQuery.get(binding.getUrl());
				if (problemBoundArtifacts.containsKey(boundArtifact)) {
					String error = new StringBuilder(" < !! BOUND ARTIFACT - ").append(problemBoundArtifacts.get(boundArtifact)).append(">")
							.toString();
					sb.append(error);
				}

				sb.append("\n");
			}
		});

		return sb.toString();
	}

	public String renderVerbatimStructure() {
		if (structureBytes == null) {
			return null;
		}

		byte[] gunzipped = null;

		try {
			InputStream is = new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(structureBytes), 65536), 65536);
			gunzipped = StreamUtil.toBytes(is);
		} catch (IOException e) {
			return e.toString();
		}

		try {
			return StringEscapeUtils.escapeHtml4(new String(gunzipped, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			return "unsupported encoding";
		}
	}

	/**
	 * Essentially serialize to Rdf Model.
	 * @param uri uri for resource that will hold the data in this view info
	 * @return the Rdf Model
	 */
	public Model toModel(String uri) {
		Preconditions.checkNotNull(uri);
		Model m = RRMModel.initialiseRRMModel();

		Resource infoResource = m.createResource(uri);
		infoResource.addProperty(RDF.type, RRMModuleAnalysis.moduleAnalysyisType);

		for (String fail : this.failures) {
			infoResource.addProperty(RRMModuleAnalysis.failure, fail);
		}

		return m;
	}

	/**
	 * ESsentially de-serialize from Rdf.
	 * @param m the Rdf Model
	 * @return reconstructed DebugModuleAnalysisViewInfo
	 */
	public static DebugModuleAnalysisViewInfo fromModel(Model m) {
		Preconditions.checkNotNull(m);
		ResIterator infoResources = m.listResourcesWithProperty(RDF.type, RRMModuleAnalysis.moduleAnalysyisType);

		if (!infoResources.hasNext()) {
			throw new IllegalArgumentException(new StringBuilder("Submitted Model must contain resource with rdf:type=")
					.append(RRMModuleAnalysis.moduleAnalysyisType.getURI()).toString());
		}

		Resource analysisResource = infoResources.nextResource();

		URIUtil.ParsedURI uri = URIUtil.parse(analysisResource.getURI());

		String module = getParamFromUri(uri, ANALYSE_QUERY_PARAM);
		String config = getParamFromUri(uri, CONFIG_QUERY_PARAM);
		DebugModuleAnalysisViewInfo info = new DebugModuleAnalysisViewInfo(module, config);

		StmtIterator failProperties = analysisResource.listProperties(RRMModuleAnalysis.failure);
		while (failProperties.hasNext()) {
			Statement failProp = failProperties.next();
			info.addFailure(failProp.getString());
		}

		return info;
	}

	/**
	 * Retrieve a parameter value from a URI.
	 * @param uri the URI to parse
	 * @param paramName the parameter to retrieve
	 * @return the value, decoded with UTF-8
	 * @throws IllegalArgumentException if parameter was not present or unique among the URI parameters
	 */
	private static String getParamFromUri(URIUtil.ParsedURI uri, String paramName) {
		if (!uri.getAllParamsUnique().containsKey(paramName)) {
			throw new IllegalArgumentException(new StringBuilder("Submitted URI did not contain parameter: ").append(paramName).toString());
		}
		try {
			return URLDecoder.decode(uri.getAllParamsUnique().get(paramName), CharSet.Utf8.getJavaNioCanonicalForm());
		} catch (UnsupportedEncodingException e) {
			// Shouldn't be able to happen
			throw Throwables.propagate(e);
		}
	}
}
