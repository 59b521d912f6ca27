/*
 * Enriches view query result rows with data fetched for the artifacts they reference, when
 * full-object or fetch-large mode is on. transform builds one FullFetch per eligible row and
 * passes the list to the abstract fetch, which a subclass implements; create always returns the
 * batched subclass. It then writes the fetched results back into the same rows as extra xsd:string
 * literal bindings. Those bindings are the full primary text in fetch-large mode, and the ETag and
 * serialized object in full-object mode.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.results.transformer;

import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.Literal;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.views.ArtifactData;
import com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolutionTransformer;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.rrs.views.execution.ViewExecutor;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Var;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.IViewExecutionTypeModel;
import com.ibm.rdm.rql.expr.value.FieldValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

public abstract class FullObjectFetchTransformer implements ViewQuerySolutionTransformer {

	/**
	 * Log output is written under the ViewExecutor category, so these debug and warn messages
	 * appear alongside the executor's own.
	 */
	private static Log logger = LogFactory.getLog(ViewExecutor.class);
	private static final String PRIMARY_TEXT_URI = "http://www.ibm.com/xmlns/rdm/types/PrimaryText";
	private TransformUtil transformUtil = new TransformUtil();

	protected GenContext genContext;
	protected IViewExecutionTypeModel typeModel;
	protected ViewState viewState;

	/**
	 * Subclasses must attach artifact data to each FullFetch in the list, because the merge step
	 * reads getArtifactData. An entry left with null data leaves its rows unchanged. Any exception
	 * thrown here aborts transform before any row is modified.
	 */
	protected abstract void fetch(List<FullFetch> toFetch) throws Exception;

	public static FullObjectFetchTransformer create(GenContext genContext, IViewExecutionTypeModel typeModel, ViewState viewState) {
		return new BatchedFullObjectFetchTransformer(genContext, typeModel, viewState);
	}

	protected FullObjectFetchTransformer(GenContext genContext, IViewExecutionTypeModel typeModel, ViewState viewState) {
		this.genContext = genContext;
		this.typeModel = typeModel;
		this.viewState = viewState;
	}

	@Override
	public void transform(List<ViewQuerySolution> solutions) {
		// When neither mode is on, or there are no rows, the rows are returned untouched.
		// Otherwise they are modified in place.
		if (((viewState.isFullObjectEnabled()) || (viewState.isFetchLargeEnabled())) && (solutions.size() != 0)) {

			if (logger.isDebugEnabled()) {
				logger.debug(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).FullObjectFetchTransformer_3, new String[] { String.valueOf(solutions.size()) }));
			}

			List<FullFetch> toFetch = createFetchList(solutions);

			try {
				long t1 = System.currentTimeMillis();
				fetch(toFetch);
				long latencyMs = System.currentTimeMillis() - t1;
				if (logger.isDebugEnabled()) {
					logger.debug(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).FullObjectFetchTransformer_0, new String[] { String.valueOf(solutions.size()), String.valueOf(latencyMs) }));
				}
			} catch (Exception e) {
				// Throwables.propagate rethrows runtime exceptions and errors as they are and
				// wraps checked ones in a RuntimeException, so the merge below is skipped on any
				// failure.
				throw Throwables.propagate(e);
			}

			addFullObjectData(toFetch);
		}
	}

	private List<FullFetch> createFetchList(List<ViewQuerySolution> solutions) {
		List<FullFetch> toFetch = new ArrayList<>();
		Map<String, FullFetch> fetchMap = new HashMap<>();
		for (ViewQuerySolution solution : solutions) {
			// In fetch-large-only mode the fetch exists only to obtain primary text. A row that
			// already binds primary text, under either the internal or the well-known attribute
			// name, is skipped.
			if (!viewState.isFullObjectEnabled()) {
				String internalPrimaryTextUrl = getInternalAdUrlFromWellKnown(PRIMARY_TEXT_URI);
				boolean hasPrimaryTextAlready = (solution.get("R1.<" + internalPrimaryTextUrl + ">") != null) || (solution.get("R1.<" + PRIMARY_TEXT_URI + ">") != null);
				if (hasPrimaryTextAlready) {
					continue;
				}
			}

			// With reuse enabled, prefer the bound artifact over the row's own resource
			FullFetch fetch = null;
			if (genContext.isReuseEnabled()) {
				fetch = fetchForSolution("R1.<http://www.ibm.com/xmlns/rdm/rdf/boundArtifact>", solution, fetchMap);
			}
			// Falls back to the row's own R1 resource when reuse is off, or when the bound
			// artifact binding is missing, is not a URI, or fails the front URI check.
			if (fetch == null) {
				fetch = fetchForSolution("R1", solution, fetchMap);
			}

			if (fetch != null) {
				toFetch.add(fetch);
			}

		}
		return toFetch;
	}

	/**
	 * Matches the variable name exactly. The binding must be a URI that passes isValidFrontUri;
	 * otherwise null is returned and the row gets no fetch entry.
	 */
	private FullFetch fetchForSolution(String fetchVarName, ViewQuerySolution solution, Map<String, FullFetch> fetchMap) {
		for (String varName : new ArrayList<String>(solution.getVarNames())) {
			if (varName.equals(fetchVarName)) {
				Binding value = (Binding) solution.get(varName);
				if (value.getBindingType().equals(Binding.BINDING_TYPE.URI)) {
					String uri = value.getUri();
					if (transformUtil.isValidFrontUri(uri)) {
						FullFetch fetch = fetchMap.get(uri);
						if (fetch == null) {
							fetch = new FullFetch();
							fetch.setVarName(varName);
							fetch.setUri(uri);
						}
						// Records the row on the entry so the merge step knows which solutions to
						// update.
						fetch.addSolution(solution);
						return fetch;
					}
				}

			}
		}
		return null;
	}

	private void addFullObjectData(List<FullFetch> fetched) {
		for (FullFetch fetch : fetched) {
			addFullObjectData(fetch);
		}
	}

	/**
	 * The full primary text is extracted and normalised once per fetch entry, then copied into
	 * every row attached to it.
	 */
	private void addFullObjectData(FullFetch fetch) {
		List<ViewQuerySolution> solutions = fetch.getSolutions();
		ArtifactData artifactData = fetch.getArtifactData();
		FieldValue selectPrimaryTextField = null;
		String fullPrimaryText = null;
		// Primary text is replaced only in fetch-large mode and only if the select list contains a
		// primary text column.
		if (viewState.isFetchLargeEnabled()) {
			String internalPrimaryTextUrl = getInternalAdUrlFromWellKnown(PRIMARY_TEXT_URI);
			selectPrimaryTextField = getSelectPrimaryTextField(internalPrimaryTextUrl);
			if (selectPrimaryTextField != null) {
				fullPrimaryText = extractFullXmlLiteralField(fetch, internalPrimaryTextUrl);
				fullPrimaryText = normalisePrimaryText(fullPrimaryText);
			}
		}

		for (ViewQuerySolution solution : solutions) {
			// Entries whose fetch produced no artifact data leave their rows unchanged.
			if (artifactData == null) {
				continue;
			}

			if (fullPrimaryText != null) {
				addFullXmlLiteralField(solution, fetch, selectPrimaryTextField, fullPrimaryText);
			}

			if (viewState.isFullObjectEnabled()) {
				addFullObjectFetchData(solution, fetch);
			}
		}
	}

	/**
	 * Returns the first select variable named R1 with either the well-known or the internal
	 * primary text URI, or null if none is selected.
	 */
	private FieldValue getSelectPrimaryTextField(String internalPrimaryTextUrl) {
		List<Var> selectVars = genContext.getSelectVars();
		for (Var var : selectVars) {
			FieldValue fv = new FieldValue(var.getName());
			if ((fv.getName().equals("R1.<http://www.ibm.com/xmlns/rdm/types/PrimaryText>"))
					|| (fv.getName().equals("R1.<" + internalPrimaryTextUrl + ">"))) {
				return fv;
			}
		}
		return null;
	}

	/**
	 * Overwrites the row's binding for the selected primary text column with the full text, typed
	 * as xsd:string.
	 */
	private void addFullXmlLiteralField(ViewQuerySolution solution, FullFetch fetch, FieldValue field, String fullValue) {
		if (fullValue != null) {
			String newName = field.getName();
			Binding resourceValue = new Binding();
			resourceValue.setName(newName);
			resourceValue.setBindingType(Binding.BINDING_TYPE.LITERAL);
			Literal literal = new Literal();
			literal.setContent(fullValue);
			literal.setDatatype(XSD.xstring.getURI());
			resourceValue.setLiteral(literal);
			solution.setValue(newName, resourceValue);
		}
	}

	/**
	 * For a fetch on variable R1, this adds R1_ETag (only when an ETag exists) and R1_obj to the
	 * row. When a Jena model is present, R1_obj holds the serialized model; otherwise it holds the
	 * raw object string.
	 */
	private void addFullObjectFetchData(ViewQuerySolution solution, FullFetch fetch) {
		String varName = fetch.getVarName();
		ArtifactData artifactData = fetch.getArtifactData();

		if (artifactData.getEtag() != null) {
			String newName = String.valueOf(fetch.getVarName()) + "_" + "ETag";

			Binding resourceValue = new Binding();
			resourceValue.setName(newName);
			resourceValue.setBindingType(Binding.BINDING_TYPE.LITERAL);
			Literal literal = new Literal();
			literal.setContent(artifactData.getEtag());
			literal.setDatatype(XSD.xstring.getURI());
			resourceValue.setLiteral(literal);

			solution.setValue(newName, resourceValue);
		}

		String newName = varName + "_obj";

		Binding resourceValue = new Binding();
		resourceValue.setName(newName);
		resourceValue.setBindingType(Binding.BINDING_TYPE.LITERAL);
		Literal literal = new Literal();

		if (artifactData.getModelObject() != null) {
			literal.setContent(RDFWriterUtil.serializeModelToString(artifactData.getModelObject(), ""));
		} else {
			literal.setContent(artifactData.getObject());
		}

		literal.setDatatype(XSD.xstring.getURI());
		resourceValue.setLiteral(literal);

		solution.setValue(newName, resourceValue);
	}

	/**
	 * Returns null in cross-project mode or when the type model has no definition for the
	 * well-known attribute. Callers then match on the well-known name alone.
	 */
	private String getInternalAdUrlFromWellKnown(String wellKnownUri) {
        String adUrl = null;
        if (!genContext.isCrossProject()){
            AttributeDefinitionDetails ad = typeModel.getAttributeDefinition(new FieldValue("R1.<" + wellKnownUri + ">"), genContext);
            if (ad != null) {
                adUrl = ad.getInternalUrl();
            }
		}
		return adUrl;
	}

	private String extractFullXmlLiteralField(FullFetch fetch, String adUrl) {
		String fullField = this.extractFullField(fetch, adUrl);

		return fullField;
	}

	private String extractFullField(FullFetch fetch, String adUrl) {
		ArtifactData artifactData = fetch.getArtifactData();
		// Gone and not-found markers carry no content, so no full text is extracted for them.
		if ((artifactData instanceof ArtifactData.ArtifactGone) || (artifactData instanceof ArtifactData.ArtifactNotFound)) {
			return null;
		}
		try {
			// The parser is built from the raw object string when no model was fetched, and from
			// the model otherwise. Parse failures are rethrown unchecked.
			if (artifactData.getModelObject() == null) {
				FullObjectParser fop = new FullObjectParser(fetch.getUri(), artifactData.getObject());
				return fop.getFullAttributeValue(adUrl);
			}
			FullObjectParser fop = new FullObjectParser(fetch.getUri(), artifactData.getModelObject());
			return fop.getFullAttributeValue(adUrl);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the whole response body into a string and copies the response ETag as it is, including
	 * null.
	 */
	protected static ArtifactData createArtifactData(IServiceResponse response) throws Exception {
		String content = StreamUtil.readStream((InputStream) response.getAdapter(InputStream.class));
		ArtifactData artifact = new ArtifactData();
		artifact.setObject(content);
		artifact.setEtag(response.getEtag());
		return artifact;
	}

	/**
	 * Model-based variant. It returns null when the response has no Model adapter, the GONE marker
	 * on GoneException, and the NOT_FOUND marker on NotFoundException, which falls through to the
	 * final return.
	 */
	protected static ArtifactData createArtifactData(IServiceExchange x) {
		try {
			Model model = (Model) x.getResponse().getAdapter(Model.class);
			if (model == null) {
				return null;
			}
			String etag = x.getResponse().getEtag();

			ArtifactData artifact = new ArtifactData();
			artifact.setModelObject(model);
			if (etag != null) {
				artifact.setEtag(etag);
			}
			return artifact;
		} catch (GoneException e) {
			return ArtifactData.GONE;
		} catch (NotFoundException e) {
		}
		return ArtifactData.NOT_FOUND;
	}

	/**
	 * Parses the text and re-serializes it as XHTML. If parsing fails, the error is logged as a
	 * warning and the original string is returned unchanged.
	 */
	private String normalisePrimaryText(String xhtml) {
		if (xhtml != null) {
			Document doc = null;
			try {
				doc = XMLUtil.parse(xhtml, true);
			} catch (Exception e) {
				logger.warn(e);
			}
			if (doc != null) {
				xhtml = XMLUtil.serializeXHTML(doc);
			}
		}
		return xhtml;
	}

}
