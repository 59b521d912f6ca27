package com.ibm.rdm.fronting.server.common.query;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

/**
 * The result of a describe: the described resources, read from RDF/XML, each with its property
 * values. Blank nodes (such as attribute values) are results of their own, found by their label;
 * they are listed only when {@link #setReturnNodes(boolean)} asks for them.
 */
public class DescribeResults {

	private final List<DescribeResult> results = new ArrayList<DescribeResult>();
	private boolean returnNodes;

	/**
	 * No described resources.
	 */
	public DescribeResults() {
	}

	/**
	 * Reads the described resources from RDF/XML (relative URIs stay relative).
	 */
	public DescribeResults(InputStream rdfXml) {
		Model model = ModelFactory.createDefaultModel();
		model.read(rdfXml, ""); //$NON-NLS-1$
		for (ResIterator it = model.listSubjects(); it.hasNext();) {
			Resource subject = it.next();
			DescribeResult result = new DescribeResult(label(subject), subject.isAnon());
			for (StmtIterator statements = subject.listProperties(); statements.hasNext();) {
				result.add(entry(statements.next()));
			}
			results.add(result);
		}
		// resources with URIs first, each group in the order of the URIs and labels
		Collections.sort(results, new Comparator<DescribeResult>() {
			public int compare(DescribeResult first, DescribeResult second) {
				if (first.isNode() != second.isNode()) {
					return first.isNode() ? 1 : -1;
				}
				return first.getAboutResourceURL().compareTo(second.getAboutResourceURL());
			}
		});
	}

	private static String label(Resource resource) {
		return resource.isAnon() ? resource.getId().getLabelString() : resource.getURI();
	}

	private static DescribeEntry entry(Statement statement) {
		Property predicate = statement.getPredicate();
		RDFNode object = statement.getObject();
		DescribeEntry entry = new DescribeEntry();
		entry.setName(predicate.getLocalName());
		entry.setNamespace(predicate.getNameSpace());
		if (object.isLiteral()) {
			Literal literal = object.asLiteral();
			entry.setBindingType(DescribeEntry.BINDING_TYPE.LITERAL);
			entry.setValue(literal.getLexicalForm());
			entry.setDatatype(literal.getDatatypeURI());
		} else {
			Resource resource = object.asResource();
			entry.setBindingType(resource.isAnon() ? DescribeEntry.BINDING_TYPE.NODE : DescribeEntry.BINDING_TYPE.URI);
			entry.setValue(label(resource));
		}
		return entry;
	}

	/**
	 * @param returnNodes
	 *            whether blank nodes are listed among the results
	 */
	public void setReturnNodes(boolean returnNodes) {
		this.returnNodes = returnNodes;
	}

	/**
	 * @return the results: the described resources (resources with URIs first), and the blank
	 *         nodes where they are to be listed
	 */
	public List<DescribeResult> getDescribeResultList() {
		if (returnNodes) {
			return new ArrayList<DescribeResult>(results);
		}
		List<DescribeResult> list = new ArrayList<DescribeResult>();
		for (DescribeResult result : results) {
			if (!result.isNode()) {
				list.add(result);
			}
		}
		return list;
	}

	/**
	 * @return the first of {@link #getDescribeResultList()}, or null where there are none
	 */
	public DescribeResult getFirstDescribeResult() {
		List<DescribeResult> list = getDescribeResultList();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the results of {@link #getDescribeResultList()} by URI (or blank node label)
	 */
	public Map<String, DescribeResult> getDescribeResultMap() {
		Map<String, DescribeResult> map = new LinkedHashMap<String, DescribeResult>();
		for (DescribeResult result : getDescribeResultList()) {
			map.put(result.getAboutResourceURL(), result);
		}
		return map;
	}
}
