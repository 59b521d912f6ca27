/*
 * Runs single triple-pattern queries against the triple store and renders the matches as RDF. The
 * query string is parsed, its SPARQL text split on spaces into subject, predicate and object, and
 * each term not starting with "?" is bound as an exact value on a one-arc TripleQuery. Each result
 * row becomes a StringAxiom in the shared result list, which getQueryResults writes through the
 * RDFAxiomWriter into the text that execute returns. The result list and buffer are instance
 * state, cleared by resetQueryResults before each query's rows are collected.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.functors;

import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreProvider;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IResultConverter;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IResultWriter;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.IQueryParser;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast.ITripleQuery;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.axioms.IAxiom;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.axioms.IAxiomSet;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.axioms.impl.AxiomSet;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.axioms.impl.RDFAxiomWriter;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.axioms.impl.StringAxiom;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.axioms.impl.StringAxiomConverter;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.impl.QueryElement;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.impl.QueryParser;
import com.ibm.tyto.query.model.QueryArc;
import com.ibm.tyto.query.model.QueryNode;
import com.ibm.tyto.query.model.TripleQuery;
import com.ibm.tyto.query.result.TripleResultSet;

import java.io.ByteArrayOutputStream;

public abstract class TripleQueryExecFunctor extends
		QueryExecFunctor<IAxiomSet, IAxiom> {

	/**
	 * Result columns are read from index 1, in the order subject, predicate, object in which
	 * addResult registered them.
	 */
	private static final int FIRST_INDEX = 1;

	/**
	 * Datatype passed to setExact for each fixed term of the pattern.
	 */
	private static final String XSD_ANY_URI = "http://www.w3.org/2001/XMLSchema#anyURI";

	public TripleQueryExecFunctor() {
		super();
	}

	public TripleQueryExecFunctor(String URI,
			InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor,
			ITripleStoreProvider storeProvider) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor,
				storeProvider);
	}

	/**
	 * These three hooks are called from QueryExecFunctor.init, which registers the
	 * StringAxiomConverter in the writer for StringAxiom results.
	 */
	protected IResultWriter<IAxiomSet, IAxiom> createWriter() {
		return new RDFAxiomWriter();
	}

	protected IResultConverter<IAxiom> getConverter() {
		return new StringAxiomConverter();
	}

	protected Class<?> getResultClass() {
		return StringAxiom.class;
	}

	/**
	 * The superclass constructor already runs init, so this call builds a second writer that
	 * replaces the first.
	 */
	public TripleQueryExecFunctor(String URI) {
		super(URI);
		init();
	}

	@Override
	protected void execute(String queryString) throws RestFunctorException {
		try {
			if (queryString == null || queryString.length() < 1) {
				getOutputExchnageProcessor().setStatus(
						400);
				return;
			}

			String result = query(queryString);

			getOutputExchnageProcessor().setContent(result);
			getOutputExchnageProcessor().setStatus(200);
		} catch (Exception e) {
			throw new RestFunctorException(e);
		}
	}

	protected String query(String queryString) throws Exception {
		IQueryParser qp = QueryParser.getInstance();

		ITripleQuery tq = qp.parse(queryString);

		String q = tq.getSparql();

		// expected form: subject predicate object
		String[] parts = q.split(" ");

		if (parts.length < 3) {
			getOutputExchnageProcessor().setStatus(400);
			return null;
		}

		return queryForTriple(parts[0], parts[1], parts[2]);
	}

	protected String queryForTriple(String subject, String predicate,
			String object) throws Exception {
		TripleQuery query = new TripleQuery();

		// The arc variables are always the three result columns; the caller's terms only decide
		// which positions are fixed, e.g. ("?x", "p", "?y") fixes only the predicate.
		QueryArc arc = query.arc("?sub", "?pred", "?obj");

		bindVariable(arc.getSubject(), subject);
		bindVariable(arc.getPredicate(), predicate);
		bindVariable(arc.getObject(), object);

		query.addResult(arc.getSubject());
		query.addResult(arc.getPredicate());
		query.addResult(arc.getObject());

		TripleResultSet results = getStore().resultsForQuery(query);

		// clean up the result buffer
		resetQueryResults();

		while (results.next()) {
			Object subj = results.getAs(FIRST_INDEX, Object.class);
			Object pred = results.getAs(FIRST_INDEX + 1, Object.class);
			Object obj = results.getAs(FIRST_INDEX + 2, Object.class);

			System.out.println("Result: " + subj + " " + pred + " " + obj);

			System.out
					.println("----------------------------------------------");

			writeQueryResults(subj, pred, obj);
		}

		return getQueryResults();
	}

	protected void writeQueryResults(Object subj, Object pred, Object obj) {
		String strSubj = subj.toString();
		String strPred = pred.toString();
		String strObj = obj.toString();

		String strPredNs = "";
		// A predicate "ns#name" yields local name "name" and namespace "ns"; with several "#" only
		// the first two pieces are kept. Without "#" the namespace stays "" and that key is looked
		// up. An unknown namespace gives a null prefix.
		if (strPred.matches(".*#.*")) {
			String[] predicateParts = strPred.split("#");

			strPred = predicateParts[1];
			strPredNs = predicateParts[0];
		}
		String strPredPrefix = getPrefiMxap().get(strPredNs);
		IAxiom axiom = new StringAxiom(new QueryElement(strSubj), new QueryElement(
				strPred, strPredNs, strPredPrefix), new QueryElement(strObj));

		super.addResult(axiom);
	}

	@Override
	protected String getQueryResults() throws Exception {
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();

		getWriter().write(new AxiomSet(getResults().toArray(new IAxiom[0])),
				byteOS);

		// Appends to the buffer created by resetQueryResults, so a second call without a reset
		// returns the RDF twice.
		result.append(new String(byteOS.toByteArray()));

		return result.toString();
	}

	@Override
	protected void resetQueryResults() {
		getResults().clear();
		result = new StringBuffer(100);
	}

	private void bindVariable(QueryNode node, String value) {
		// Terms starting with "?" stay unbound and match any value.
		if (!value.startsWith("?")) {
			node.setExact(XSD_ANY_URI, value);
		}
	}

	/**
	 * Per-instance buffer filled by getQueryResults and replaced by resetQueryResults.
	 */
	private StringBuffer result = new StringBuffer(100);
}
