/*
 * Builds the XML documents that give a compact, previewable view of a build result or a build
 * engine, in two forms: a Jazz presentation document and an OSLC Compact RDF document. Each render
 * method assembles its document by string concatenation, using the item's location as the subject.
 * It adds an icon under the repository's web path and preview links to the virtual build resources
 * keyed by the item's UUID. Titles come from getLabel or getEngineId and pass through escape.
 * Result renderers add a large preview only for builds that are neither NOT_STARTED nor CANCELED,
 * while engine renderers always add both previews.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.osgi.util.NLS;

public class BuildCompactRenderer {

	/**
	 * Used only by getLabel, to fetch the build definition's id.
	 */
	private IRepositoryItemService fItemService;
	/**
	 * Prefix for every icon and preview link. Paths are appended with no separator, so it must end
	 * with '/' for the links to resolve.
	 */
	private String fRepositoryURI;

	public BuildCompactRenderer(IRepositoryItemService itemService, String repositoryURI) {
		this.fItemService = itemService;
		this.fRepositoryURI = repositoryURI;
	}

	/**
	 * Jazz form for a build result: the location becomes rdf:about, and each preview carries fixed
	 * pixel sizes as jp attributes.
	 */
	public String renderJazz(IBuildResult item, Location loc) {

		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>\n"); //$NON-NLS-1$
		sb.append("<jp:CompactRendering\n"); //$NON-NLS-1$
		sb.append("	xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"); //$NON-NLS-1$
		sb.append("	xmlns:dc=\"http://purl.org/dc/terms/\"\n"); //$NON-NLS-1$
		sb.append("	xmlns:jp=\"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/\"\n"); //$NON-NLS-1$
		sb.append("	rdf:about=\""); //$NON-NLS-1$
		sb.append(loc.toAbsoluteUri());
		sb.append("\">\n\n"); //$NON-NLS-1$

		sb.append("	<dc:title>");
		sb.append(escape(getLabel(item))); //$NON-NLS-1$
		sb.append("</dc:title>\n"); //$NON-NLS-1$
		sb.append("	<jp:icon rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("web/com.ibm.team.build.web/graphics/result/icons/bld_rslt.gif"); //$NON-NLS-1$
		sb.append("\" />\n"); //$NON-NLS-1$

		sb.append("	<jp:smallPreview rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("resource/virtual/build/resultpresentation/");
		// The item's UUID selects which build result the virtual presentation resource renders.
		sb.append(item.getItemId().getUuidValue());
		// "&amp;" is the XML form of "&" inside the attribute, so after parsing the query reads
		// "type=&rendering=compact".
		sb.append("?type=&amp;rendering=compact\" jp:preferred_width=\"400\" jp:preferred_height=\"140\" jp:initialHeight=\"125\" />\n"); //$NON-NLS-1$ 

		// Results that are NOT_STARTED or CANCELED get only the small preview; every other state
		// also links the full rendering as a large preview.
		if (item.getState() != BuildState.NOT_STARTED && item.getState() != BuildState.CANCELED) {
			sb.append("	<jp:largePreview rdf:resource=\""); //$NON-NLS-1$
			sb.append(fRepositoryURI);
			sb.append("resource/virtual/build/resultpresentation/");
			sb.append(item.getItemId().getUuidValue());
			sb.append("?rendering=full\" jp:preferred_width=\"500\" jp:preferred_height=\"400\" jp:initialHeight=\"125\" />\n"); //$NON-NLS-1$ 
		}

		sb.append("\n</jp:CompactRendering>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * OSLC form for a build result: the same links as renderJazz with oslc=true added to each
	 * query, and sizes given as em hints inside oslc:Preview elements. At 16 pixels per em these
	 * hints equal the Jazz pixel sizes, for example 400 x 140 becomes 25em x 8.75em and 500 x 400
	 * becomes 31.25em x 25em.
	 */
	public String renderOslc(IBuildResult item, Location loc) {

		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		sb.append("<rdf:RDF\n"); //$NON-NLS-1$
		sb.append("		xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"); //$NON-NLS-1$
		sb.append("		xmlns:dc=\"http://purl.org/dc/terms/\"\n"); //$NON-NLS-1$
		sb.append("		xmlns:oslc=\"http://open-services.net/ns/core#\">\n\n"); //$NON-NLS-1$

		sb.append("	<oslc:Compact\n"); //$NON-NLS-1$
		sb.append("			rdf:about=\""); //$NON-NLS-1$
		sb.append(loc.toAbsoluteUri());
		sb.append("\">\n\n"); //$NON-NLS-1$

		sb.append("		<dc:title>"); //$NON-NLS-1$
		sb.append(escape(getLabel(item))); //$NON-NLS-1$
		sb.append("</dc:title>\n\n"); //$NON-NLS-1$

		sb.append("		<oslc:icon rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("web/com.ibm.team.build.web/graphics/result/icons/bld_rslt.gif"); //$NON-NLS-1$
		sb.append("\" />\n\n"); //$NON-NLS-1$

		sb.append("		<oslc:smallPreview>\n"); //$NON-NLS-1$
		sb.append("			<oslc:Preview>\n"); //$NON-NLS-1$
		sb.append("				<oslc:document rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("resource/virtual/build/resultpresentation/");
		sb.append(item.getItemId().getUuidValue());
		// The '&amp;' entities decode to '&', so the query read from the attribute is
		// 'type=&rendering=compact&oslc=true'.
		sb.append("?type=&amp;rendering=compact&amp;oslc=true\" />\n"); //$NON-NLS-1$
		sb.append("				<oslc:hintWidth> 25em </oslc:hintWidth>\n"); //$NON-NLS-1$
		sb.append("				<oslc:hintHeight> 8.75em </oslc:hintHeight>\n"); //$NON-NLS-1$
		sb.append("				<oslc:initialHeight> 125px </oslc:initialHeight>\n"); //$NON-NLS-1$
		sb.append("			</oslc:Preview>\n"); //$NON-NLS-1$
		sb.append("		</oslc:smallPreview>\n\n"); //$NON-NLS-1$

		// Same state rule as renderJazz: no large preview for NOT_STARTED or CANCELED results.
		if (item.getState() != BuildState.NOT_STARTED && item.getState() != BuildState.CANCELED) {
			sb.append("		<oslc:largePreview>\n"); //$NON-NLS-1$
			sb.append("			<oslc:Preview>\n"); //$NON-NLS-1$
			sb.append("				<oslc:document rdf:resource=\""); //$NON-NLS-1$
			sb.append(fRepositoryURI);
			sb.append("resource/virtual/build/resultpresentation/");
			sb.append(item.getItemId().getUuidValue());
			sb.append("?rendering=full&amp;oslc=true\" />\n"); //$NON-NLS-1$
			sb.append("				<oslc:hintWidth> 31.25em </oslc:hintWidth>\n"); //$NON-NLS-1$
			sb.append("				<oslc:hintHeight> 25em </oslc:hintHeight>\n"); //$NON-NLS-1$
			sb.append("				<oslc:initialHeight> 125px </oslc:initialHeight>\n"); //$NON-NLS-1$
			sb.append("			</oslc:Preview>\n"); //$NON-NLS-1$
			sb.append("		</oslc:largePreview>\n\n"); //$NON-NLS-1$
		}

		sb.append("	</oslc:Compact>\n\n"); //$NON-NLS-1$
		sb.append("</rdf:RDF>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Builds the title text. An empty or null label is replaced by the localized pending text for
	 * a NOT_STARTED build, or by empty text otherwise. If the build definition can be read and has
	 * a non-empty id, the id and label are combined through the buildLabel message, with the id
	 * bound to {0} and the label to {1}.
	 */
	private String getLabel(IBuildResult item) {
		String label = item.getLabel();
		if (label == null || label.length() == 0) {
			label = item.getState() == BuildState.NOT_STARTED ? Messages.getClientString("BuildHtmlRenderer.pending") : "";
		}
		String defId = null;
		try {
			// Fetches only the id property of the definition. If the fetch throws
			// TeamRepositoryException, defId stays null and the label is used alone, so a title is
			// still produced.
			IBuildDefinition def = (IBuildDefinition) fItemService.fetchItem(item.getBuildDefinition(), new String[] { IBuildDefinition.PROPERTY_ID });
			defId = def.getId();
		} catch (TeamRepositoryException e) {
		}
		if (defId != null && defId.length() > 0) {
			label = NLS.bind(Messages.getClientString("BuildHtmlRenderer.buildLabel"), new String[] { defId, label });
		}
		// A label still empty here, such as an unlabeled started build whose definition could not
		// be read, becomes a single space so dc:title always has content.
		if (label.length() == 0) {
			label = " "; // insert space if no label specified
		}
		return escape(label);
	}
	/**
	 * Jazz form for a build engine: titled by the engine id and linked to the engine status record
	 * resource. Both previews are always included, whatever the engine's state.
	 */
	public String renderJazz(IBuildEngine item, Location loc) {

		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>\n"); //$NON-NLS-1$
		sb.append("<jp:CompactRendering\n"); //$NON-NLS-1$
		sb.append("	xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"); //$NON-NLS-1$
		sb.append("	xmlns:dc=\"http://purl.org/dc/terms/\"\n"); //$NON-NLS-1$
		sb.append("	xmlns:jp=\"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/\"\n"); //$NON-NLS-1$
		sb.append("	rdf:about=\""); //$NON-NLS-1$
		sb.append(loc.toAbsoluteUri());
		sb.append("\">\n\n"); //$NON-NLS-1$

		sb.append("	<dc:title>");
		sb.append(escape(getEngineId(item))); //$NON-NLS-1$
		sb.append("</dc:title>\n"); //$NON-NLS-1$
		sb.append("	<jp:icon rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("web/com.ibm.team.build.web/graphics/common/icons/normal_engine.gif"); //$NON-NLS-1$
		sb.append("\" />\n"); //$NON-NLS-1$

		sb.append("	<jp:smallPreview rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("resource/virtual/build/enginestatusrecord/");
		sb.append(item.getItemId().getUuidValue());
		sb.append("?rendering=compact\" jp:preferred_width=\"480\" jp:preferred_height=\"165\" jp:initialHeight=\"125\" />\n"); //$NON-NLS-1$ 

		sb.append("	<jp:largePreview rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("resource/virtual/build/enginestatusrecord/");
		sb.append(item.getItemId().getUuidValue());
		sb.append("?rendering=full\" jp:preferred_width=\"500\" jp:preferred_height=\"400\" jp:initialHeight=\"125\" />\n"); //$NON-NLS-1$

		sb.append("\n</jp:CompactRendering>"); //$NON-NLS-1$

		return sb.toString();
	}

	/**
	 * OSLC form for a build engine. Its em hints match renderJazz's pixel sizes at 16 pixels per
	 * em, for example 480 x 165 becomes 30em x 10.3125em.
	 */
	public String renderOslc(IBuildEngine item, Location loc) {

		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		sb.append("<rdf:RDF\n"); //$NON-NLS-1$
		sb.append("		xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"); //$NON-NLS-1$
		sb.append("		xmlns:dc=\"http://purl.org/dc/terms/\"\n"); //$NON-NLS-1$
		sb.append("		xmlns:oslc=\"http://open-services.net/ns/core#\">\n\n"); //$NON-NLS-1$

		sb.append("	<oslc:Compact\n"); //$NON-NLS-1$
		sb.append("			rdf:about=\""); //$NON-NLS-1$
		sb.append(loc.toAbsoluteUri());
		sb.append("\">\n\n"); //$NON-NLS-1$

		sb.append("		<dc:title>");
		sb.append(escape(getEngineId(item))); //$NON-NLS-1$
		sb.append("</dc:title>\n\n"); //$NON-NLS-1$

		sb.append("		<oslc:icon rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("web/com.ibm.team.build.web/graphics/common/icons/normal_engine.gif"); //$NON-NLS-1$
		sb.append("\" />\n\n"); //$NON-NLS-1$

		sb.append("		<oslc:smallPreview>\n"); //$NON-NLS-1$
		sb.append("			<oslc:Preview>\n"); //$NON-NLS-1$
		sb.append("				<oslc:document rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("resource/virtual/build/enginestatusrecord/");
		sb.append(item.getItemId().getUuidValue());
		sb.append("?rendering=compact&amp;oslc=true\" />\n"); //$NON-NLS-1$
		sb.append("				<oslc:hintWidth> 30em </oslc:hintWidth>\n"); //$NON-NLS-1$
		sb.append("				<oslc:hintHeight> 10.3125em </oslc:hintHeight>\n"); //$NON-NLS-1$
		sb.append("				<oslc:initialHeight> 125px </oslc:initialHeight>\n"); //$NON-NLS-1$
		sb.append("			</oslc:Preview>\n"); //$NON-NLS-1$
		sb.append("		</oslc:smallPreview>\n\n"); //$NON-NLS-1$

		sb.append("		<oslc:largePreview>\n"); //$NON-NLS-1$
		sb.append("			<oslc:Preview>\n"); //$NON-NLS-1$
		sb.append("				<oslc:document rdf:resource=\""); //$NON-NLS-1$
		sb.append(fRepositoryURI);
		sb.append("resource/virtual/build/enginestatusrecord/");
		sb.append(item.getItemId().getUuidValue());
		sb.append("?rendering=full&amp;oslc=true\" />\n"); //$NON-NLS-1$
		sb.append("				<oslc:hintWidth> 31.25em </oslc:hintWidth>\n"); //$NON-NLS-1$
		sb.append("				<oslc:hintHeight> 25em </oslc:hintHeight>\n"); //$NON-NLS-1$
		sb.append("				<oslc:initialHeight> 125px </oslc:initialHeight>\n"); //$NON-NLS-1$
		sb.append("			</oslc:Preview>\n"); //$NON-NLS-1$
		sb.append("		</oslc:largePreview>\n\n"); //$NON-NLS-1$

		sb.append("	</oslc:Compact>\n\n"); //$NON-NLS-1$
		sb.append("</rdf:RDF>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * An engine's title is just its id, with no fallback for an empty id.
	 */
	private String getEngineId(IBuildEngine item) {
		String label = item.getId();
		return escape(label);
	}
	/**
	 * Converts plain text to its XML text form via XMLString before it is placed inside an
	 * element.
	 */
	private String escape(String plainText) {
		return XMLString.createFromPlainText(plainText).getXMLText();
	}
}
