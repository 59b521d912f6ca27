package com.ibm.team.jfs.query.internal;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.Namespace;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.app.xml.util.XmlWriter.Attribute;
import com.ibm.team.repository.service.rdf.IRDFService;
import com.ibm.tyto.query.model.QueryArc;
import com.ibm.tyto.query.model.QueryNode;
import com.ibm.tyto.query.model.TripleQuery;
import com.webify.fabric.triples.Arc;
import com.webify.fabric.triples.Statement;
import com.webify.framework.triples.SubsetSpecification;
import com.webify.framework.triples.TripleStore;
import com.webify.wsf.support.types.TypedLexicalValue;
import com.webify.wsf.support.uri.CUri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A SPARQL DESCRIBE query.  Results will be an RDF/XML document containing an rdf:Description
 * with the statements that describe each requested subject and each resource that matched
 * the WHERE criteria of the query.
 */
@SuppressWarnings("unchecked")
public class DescribeQuery extends SparqlQuery
{
	
	public static Namespace NAMESPACE_XSD = new Namespace("http://www.w3.org/2001/XMLSchema","xsd");
	public static Namespace NAMESPACE_RDF = new Namespace("http://www.w3.org/1999/02/22-rdf-syntax-ns#","rdf");
	
	
	protected List<CUri> subjects;
	protected long tripleStoreVersion;
	
	/**
	 * The subjects list is iterated by perform, so it must not be null, though it may be empty.
	 * The version selects which sameAs links and which statements are read.
	 */
	public DescribeQuery(TripleQuery tripleQuery, List<CUri> subjects, long tripleStoreVersion){
		super(tripleQuery);
		this.subjects = subjects;
		this.tripleStoreVersion = tripleStoreVersion;
	}
	

	@Override
	public void perform(TripleStore tripleStore) throws IOException, JfsHttpException {
		// Stays null when the query has no WHERE patterns or they match nothing. In that case only
		// the requested subjects are described.
		SparqlResultSet sparqlResults = null;
		//If there are patterns like WHERE { .... } then 
		//query for the matching patterns & resolve to subjects else ignore...
		if (tripleQuery.arcs().size() > 0){
			SubsetSpecification subset = new SubsetSpecification();
			subset.setTripleQuery(tripleQuery);
			List<TypedLexicalValue[]> results = tripleStore.resultsForQuery(subset);
				if (results.size() > 0){
					//Process all the results - extract out the values to describe
					VariableBinding[] bindings = getVariableBindings(tripleQuery);
					sparqlResults = new SparqlResultSet(results, bindings);
				}
			}
		
			
		//now output the results - add in the urls for the subjects/ variable bindings
		try {
		// Writes straight to the response stream, so initialize must have run before perform.
		XmlWriter writer = new XmlWriter(response.getOutputStream(),false);
		writer.startDocument();
		writer.startElement(NAMESPACE_RDF.getUri(),"RDF", NAMESPACE_RDF.prefixedName("RDF"));
		writer.startPrefixMapping(NAMESPACE_RDF.getPrefix(), NAMESPACE_RDF.getUri());
		writer.startPrefixMapping(NAMESPACE_XSD.getPrefix(), NAMESPACE_XSD.getUri());

			//Write out subjects in the request
			for (CUri subject: subjects){
				buildDescription(subject, tripleStore, writer);
			}

			//Write out subjects if there are where clauses associated
			if (sparqlResults != null){
				for (SparqlRow row: sparqlResults){
					for (SparqlResult result: row){
						// Every bound value in every row is read as a URI and described. A value
						// bound in several rows is described once per occurrence.
						CUri subject = CUri.create(result.getValue().getLexicalForm());
						buildDescription(subject, tripleStore, writer);
					}
				}
			}

			writer.endElement(NAMESPACE_RDF.getUri(),"RDF", NAMESPACE_RDF.prefixedName("RDF"));
			writer.endDocument();
		} catch (SAXException e){
			throw new HttpInternalServerErrorException(e.getMessage());
		}
	}
	
	/**
	 * Build the description for a resource
	 * @param subject	The subject
	 * @param tripleStore	The triple store
	 * @param writer		Where to write the statements
	 */
	protected void buildDescription(CUri subject, TripleStore tripleStore, XmlWriter writer) throws SAXException
	{
		//Get the statements for this subject for the version
		//starting from the subject, get all the statements matching the subgraph contraint
		SubsetSpecification matchingSubgraphsQuery = new SubsetSpecification();
		// Finds each ?subgraph linked to the subject by sameAs at tripleStoreVersion. The
		// statements of all of them are merged under the subject's single rdf:Description, which
		// is written empty when no such link exists.
		matchingSubgraphsQuery.setTripleQuery(buildQueryFor(subject));
		List<TypedLexicalValue[]> matches = tripleStore.resultsForQuery(matchingSubgraphsQuery);	
		buildRdfDescriptionHeader(writer, subject.toString());
		for (TypedLexicalValue[] match : matches){
			// match[0] is ?subgraph, the only result column of buildQueryFor.
			List<Statement> statements =
				tripleStore.allStatementsForSubject(this.tripleStoreVersion, CUri.create(match[0].getLexicalForm()));
			for (Statement statement : statements) {
				buildRdfStatement(writer,statement);						
			}
		}
		
		buildRdfDescriptionFooter(writer);
	}
	
	/**
	 * Write a statement as an RDF/XML property element
	 * @param writer
	 * @param statement
	 */
	protected void buildRdfStatement(XmlWriter writer, Statement statement) throws SAXException {
	Arc arc = statement.asArc();
	
	//sameAs statements are not written out
	if (IRDFService.PREDICATE_SAME_AS.equals(arc.getPredicate())){
		// These are the links buildQueryFor follows to reach the statement's subgraph.
		return;
	}
	
	TypedLexicalValue value = arc.getObject();
	String type = value.getType();
	
	String tagName = arc.getPredicate().getFragment();
	String tagNS = null;
	if ("".equals(tagName)){
		 tagNS = arc.getPredicate().toString();
		 int lastSegment = tagNS.lastIndexOf('/');
		 tagName = tagNS.substring(lastSegment+1,tagNS.length());
		 tagNS = tagNS.substring(0,lastSegment+1);
	} else {
		tagNS = XmlUtil.xmlSafe(arc.getPredicate().getNamespaceUri().toString());
	}
	
	// An anyURI object becomes an empty element with rdf:resource, and a string becomes element
	// text.
	if (type.equals("http://www.w3.org/2001/XMLSchema#anyURI")){
			List<Attribute> attrs = new ArrayList<Attribute>(1);
			attrs.add(new Attribute(NAMESPACE_RDF.prefixedName("resource"), 
					XmlUtil.xmlSafe(value.getLexicalForm())));
			writer.startElement(tagNS, tagName, tagName,attrs);
		} else if (type.equals("http://www.w3.org/2001/XMLSchema#string")){
			writer.startElement(tagNS, tagName, tagName);
			writer.characters(XmlUtil.xmlSafe(value.getLexicalForm()));
		} else {
			List<Attribute> attrs = new ArrayList<Attribute>(1);
			attrs.add(new Attribute(NAMESPACE_XSD.prefixedName("datatype"), 
					XmlUtil.xmlSafe(value.getType())));
			writer.startElement(tagNS, tagName, tagName,attrs);
		}
		writer.endElement(tagNS, tagName, tagName);
	}

	private static void buildRdfDescriptionHeader(XmlWriter writer, String subject) throws SAXException{
		List<Attribute> attrs = new ArrayList<Attribute>(2);
		attrs.add(new Attribute(NAMESPACE_RDF.prefixedName("about"), XmlUtil.xmlSafe(subject)));
		writer.startElement(NAMESPACE_RDF.getUri(),"Description", NAMESPACE_RDF.prefixedName("Description"),attrs);
	}	
	private static void buildRdfDescriptionFooter(XmlWriter writer) throws SAXException{
		writer.endElement(NAMESPACE_RDF.getUri(),"Description", NAMESPACE_RDF.prefixedName("Description"));
	}
	private static String SUBGRAPH_SUBJECT = "?subgraph";
	/**
	 * Query is of the form
	 * 
	 * WHERE {?subgraph sameAs <subject>}
	 * 
	 */
	private TripleQuery buildQueryFor(CUri subject){
		// Builds one pattern, ?subgraph sameAs <subject>, effective at tripleStoreVersion, with
		// ?subgraph as its only result column.
		TripleQuery query = new TripleQuery();
		QueryArc sameAsPattern = query.arc();
		sameAsPattern.setEffectiveAt(tripleStoreVersion);
		QueryNode node = query.node(SUBGRAPH_SUBJECT);
		sameAsPattern.setSubject(node);
		query.addResult(SUBGRAPH_SUBJECT); //The result to return
		node = query.node();
		node.setExact("http://www.w3.org/2001/XMLSchema#anyURI",IRDFService.PREDICATE_SAME_AS);
		sameAsPattern.setPredicate(node);
		node = query.node();
		node.setExact("http://www.w3.org/2001/XMLSchema#anyURI",subject);
		sameAsPattern.setObject(node);
		return query;
	}

}
