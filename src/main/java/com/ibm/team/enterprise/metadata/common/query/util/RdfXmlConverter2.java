/*
 * Converts metadata queries and attributes to and from an RDF/XML text form, using a DOM built and
 * printed with the standard JAXP parser and transformer. On the write side, toRdfXml builds an
 * rdf:RDF root with one rdf:Description for the query or attribute. It then appends each
 * sub-object (statement, prefix, column, term, expression and so on) as its own top-level
 * resource, whose rdf:about joins the repository URL and a suffix. The owner links to that
 * resource through a has... element carrying rdf:resource. On the read side, toMetadataQuery and
 * toAttribute parse the text, find elements by their prefixed tag names, and follow those
 * rdf:resource links back to resources by matching rdf:about. All methods are static and share no
 * state; any exception inside the public methods is rethrown as a TeamRepositoryException.
 */
package com.ibm.team.enterprise.metadata.common.query.util;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.internal.metadata.query.common.MetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn.Direction;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.Prefix;
import com.ibm.team.enterprise.metadata.query.common.QueryJfsConstants;
import com.ibm.team.enterprise.metadata.query.common.SelectClause;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.query.common.Term.Operator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static conversion methods; the tag names below are full prefixed names because
 * lookups match them literally against a parser that is not namespace aware.
 */
public class RdfXmlConverter2 implements QueryJfsConstants {
	/**
	 * Namespace URIs written as xmlns:rdf and xmlns:ns1 on the root; the reader ignores them and
	 * relies only on the rdf: and ns1: prefixes appearing in tag names.
	 */
	public static final String XMLNS_RDF_VALUE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	public static final String XMLNS_NS1_VALUE = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/query/1.0/"; //$NON-NLS-1$
	/**
	 * rdf:about templates for MessageFormat, where {0} is the repository URL glued straight to
	 * storage, so any separator has to be part of the URL itself; the first and third name the
	 * query or attribute itself, the other two name sub-resources by a suffix such as where or
	 * column/<uuid>.
	 */
	public static final String RDF_ABOUT_VALUE = "{0}storage/teamz_query/_projectAreaUUID={1}_queryId={2}"; //$NON-NLS-1$
	public static final String RDF_ABOUT_VALUE2 = "{0}storage/teamz_query/{1}"; //$NON-NLS-1$
	public static final String RDF_ABOUT_VALUE3 = "{0}storage/teamz_attribute/_attributeId={1}"; //$NON-NLS-1$
	public static final String RDF_ABOUT_VALUE4 = "{0}storage/teamz_attribute/{1}"; //$NON-NLS-1$
	/**
	 * Linking elements: each sits inside an owner and holds only an rdf:resource equal to the
	 * rdf:about of the resource it points to.
	 */
	private static final String ELEMENT_HAS_STATEMENT = "ns1:hasStatement"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_WHERE = "ns1:hasWhere"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_PREFIX = "ns1:hasPrefix"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_COLUMN = "ns1:hasColumn"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_SORT_COLUMN = "ns1:hasSortColumn"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_TERM = "ns1:hasTerm"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_EXPRESSION = "ns1:hasExpression"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_PREDEFINED_VALUES = "ns1:hasPredefinedValues"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_PARENT_ATTRIBUTE = "ns1:hasParentAttribute"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_ATTRIBUTE_OPERATOR = "ns1:hasAttributeOperator"; //$NON-NLS-1$
	private static final String ELEMENT_RDF = "rdf:RDF"; //$NON-NLS-1$
	protected static final String ELEMENT_RDF_DESCRIPTION = "rdf:Description"; //$NON-NLS-1$
	protected static final String ELEMENT_QUERY_NAME = "ns1:queryName"; //$NON-NLS-1$
	protected static final String ELEMENT_PROJECT_AREA = "ns1:projectAreaUUID"; //$NON-NLS-1$
	/**
	 * Resource element names: each appears as a direct child of rdf:RDF with an rdf:about, and
	 * readers find them by this name plus that about value.
	 */
	private static final String ELEMENT_STATEMENT = "ns1:statement"; //$NON-NLS-1$
	private static final String ELEMENT_PREFIX = "ns1:prefix"; //$NON-NLS-1$
	protected static final String ELEMENT_STREAM_UUID = "ns1:streamUUID"; //$NON-NLS-1$
	private static final String ELEMENT_COLUMN = "ns1:column"; //$NON-NLS-1$
	private static final String ELEMENT_SORT_COLUMN = "ns1:sortColumn"; //$NON-NLS-1$
	private static final String ELEMENT_WHERE = "ns1:where"; //$NON-NLS-1$
	private static final String ELEMENT_TERM = "ns1:term"; //$NON-NLS-1$
	private static final String ELEMENT_EXPRESSION = "ns1:expression"; //$NON-NLS-1$
	private static final String ELEMENT_PREDEFINED_VALUES = "ns1:predefinedValues"; //$NON-NLS-1$
	private static final String ELEMENT_PREDEFINED_VALUE = "ns1:predefinedValue"; //$NON-NLS-1$
	private static final String ELEMENT_PARENT_ATTRIBUTE = "ns1:parentAttribute"; //$NON-NLS-1$
	private static final String ELEMENT_OPERATOR = "ns1:operator"; //$NON-NLS-1$
	/**
	 * Property element names; their text content holds the value, and an empty element stands for
	 * a null value.
	 */
	private static final String ELEMENT_INDEX = "ns1:index"; //$NON-NLS-1$
	private static final String ELEMENT_PREDICATE = "ns1:predicate"; //$NON-NLS-1$
	private static final String ELEMENT_OBJECT = "ns1:object"; //$NON-NLS-1$
	private static final String ELEMENT_DISPLAY_NAME = "ns1:displayName"; //$NON-NLS-1$
	private static final String ELEMENT_TYPE = "ns1:type"; //$NON-NLS-1$
	private static final String ELEMENT_NAMESPACE = "ns1:namespace"; //$NON-NLS-1$
	private static final String ELEMENT_PREFIX_NAME = "ns1:prefixName"; //$NON-NLS-1$
	private static final String ELEMENT_PREFIX_URI = "ns1:prefixUri"; //$NON-NLS-1$
	private static final String ELEMENT_COL_ID = "ns1:colId"; //$NON-NLS-1$
	private static final String ELEMENT_COL_NAMESPACE = "ns1:colNamespace"; //$NON-NLS-1$
	private static final String ELEMENT_COL_DISPLAYNAME = "ns1:colDisplayName"; //$NON-NLS-1$
	private static final String ELEMENT_SORT_DIRECTION = "ns1:sortDirection"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_OPERATOR = "ns1:attributeOperator"; //$NON-NLS-1$
	private static final String ELEMENT_ID = "ns1:id"; //$NON-NLS-1$
	private static final String ELEMENT_EXPRESSION_OPERATOR = "ns1:expressionOperator"; //$NON-NLS-1$
	private static final String ELEMENT_REPOSITORY_URL = "ns1:repositoryUrl"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_ID = "ns1:attributeId"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_NAME = "ns1:attributeName"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_NAMESPACE = "ns1:attributeNamespace"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_TYPE = "ns1:attributeType"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_OPERATORS = "ns1:attributeOperators"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_AVAILABLE_VALUES = "ns1:attributeAvailableValues"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_INITIAL_VALUE = "ns1:attributeInitialValue"; //$NON-NLS-1$
	private static final String ELEMENT_ATTRIBUTE_PARENT_ID = "ns1:attributeParentId"; //$NON-NLS-1$
	private static final String ELEMENT_NESTED_ATTRIBUTE = "ns1:nestedAttribute"; //$NON-NLS-1$
	private static final String ELEMENT_HAS_NESTED_ATTRIBUTE = "ns1:hasNestedAttribute"; //$NON-NLS-1$
	private static final String ATTR_RDF_RESOURCE = "rdf:resource"; //$NON-NLS-1$
	private static final String ATTR_XMLNS_RDF = "xmlns:rdf"; //$NON-NLS-1$
	private static final String ATTR_XMLNS_NS1 = "xmlns:ns1"; //$NON-NLS-1$
	public static final String ATTR_RDF_ABOUT = "rdf:about"; //$NON-NLS-1$
	/**
	 * Transformer output settings: indent the printed XML by three spaces per level, using the
	 * indent-amount key read by Xalan-based transformers.
	 */
	private static final String YES = "yes"; //$NON-NLS-1$
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
	private static final String THREE = "3"; //$NON-NLS-1$
	protected static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Starting capacity of the output buffer; it grows as needed for larger documents.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	/**
	 * Converts the RDF XML document to an IMetadataQuery.
	 *
	 * @param rdfxml
	 *            the RDF XML document
	 * @return an IMetadataQuery object created from the RDF XML document
	 */
	public static IMetadataQuery toMetadataQuery(String rdfxml) throws TeamRepositoryException {
		// Rebuilds the query in a fixed order: header fields, stream scope, prefixes, select
		// columns, sort columns, then the where term with its expressions. A missing required
		// element, such as ns1:queryName giving a NullPointerException, ends in the catch below.
		try {
			// The text is encoded as UTF-8 bytes, matching what transform writes and what the
			// parser assumes when no other encoding is declared.
			Document doc = newDocument(new ByteArrayInputStream(rdfxml.getBytes(UTF_8)));

			// Only the first rdf:Description, ns1:queryName and ns1:projectAreaUUID in the
			// document are used; the Description's rdf:about supplies the repository URL.
			NodeList descriptionNodes = doc.getElementsByTagName(ELEMENT_RDF_DESCRIPTION);
			Element descriptionElement = (Element) descriptionNodes.item(0);

			NodeList queryNameNodes = doc.getElementsByTagName(ELEMENT_QUERY_NAME);
			Element queryName = (Element) queryNameNodes.item(0);

			NodeList projectAreaNodes = doc.getElementsByTagName(ELEMENT_PROJECT_AREA);
			Element projectAreaElement = (Element) projectAreaNodes.item(0);

			// The repository URL is the part of rdf:about before storage/teamz_query, reversing
			// getRDFAbout(IMetadataQuery).
			IMetadataQuery metadataQuery = new MetadataQuery(queryName.getTextContent(), extractRepositoryUrl(
					descriptionElement.getAttribute(ATTR_RDF_ABOUT), "teamz_query"), projectAreaElement //$NON-NLS-1$
					.getTextContent(), new Statement());

			Statement statement = metadataQuery.getStatement();
			// A missing or empty ns1:streamUUID means all streams; toRdfXml writes an empty
			// element in that case, so the setting survives a round trip.
			StreamScope scope = new StreamScope(statement);
			String streamUUID = getElementValue(doc, ELEMENT_STREAM_UUID);
			if (streamUUID != null && streamUUID.length() > 0) {
				scope.setAllStreams(false);
				scope.setStreamUUID(streamUUID);
			} else {
				scope.setAllStreams(true);
			}
			statement.setStreamScope(scope);

			// Prefixes come from every ns1:prefix in the document, in document order; a missing
			// name or URI child becomes an empty string.
			NodeList prefixElements = doc.getElementsByTagName(ELEMENT_PREFIX);
			for (int i = 0; i < prefixElements.getLength(); i++) {
				Element next = (Element) prefixElements.item(i);
				String prefixName = getElementValue(next, ELEMENT_PREFIX_NAME);
				String prefixUri = getElementValue(next, ELEMENT_PREFIX_URI);
				statement.addPrefix(new Prefix(prefixName, prefixUri));
			}

			SelectClause select = new SelectClause(statement, false);

			// For each column, a missing or unknown ns1:type makes getAttributeType return null,
			// and the column then falls back to STRING.
			NodeList colElements = doc.getElementsByTagName(ELEMENT_COLUMN);
			for (int i = 0; i < colElements.getLength(); i++) {
				Element next = (Element) colElements.item(i);
				String colName = getElementValue(next, ELEMENT_COL_ID);
				String colNamespace = getElementValue(next, ELEMENT_COL_NAMESPACE);
				String colDisplayName = getElementValue(next, ELEMENT_COL_DISPLAYNAME);
				IAttribute.AttributeType colType = getAttributeType(getElementValue(next, ELEMENT_TYPE));
				IAttribute attr = new Attribute(UUID.valueOf(colName), colNamespace, colDisplayName, null, colType != null ? colType
						: IAttribute.AttributeType.STRING, null);
				// The parent is found through this column's ns1:hasParentAttribute link; without a
				// link none is set.
				IAttribute parentAttribute = getParentAttribute(doc, next);
				if (parentAttribute != null) {
					attr.setParent(parentAttribute);
				}
				select.addColumn(new AttributeColumn(attr));
			}

			// Sort columns are read like columns plus ns1:sortDirection, where a missing or
			// unknown value becomes ASCENDING.
			NodeList sortColElements = doc.getElementsByTagName(ELEMENT_SORT_COLUMN);
			for (int i = 0; i < sortColElements.getLength(); i++) {
				Element next = (Element) sortColElements.item(i);
				String colName = getElementValue(next, ELEMENT_COL_ID);
				String colNamespace = getElementValue(next, ELEMENT_COL_NAMESPACE);
				String colDisplayName = getElementValue(next, ELEMENT_COL_DISPLAYNAME);
				IAttribute.AttributeType colType = getAttributeType(getElementValue(next, ELEMENT_TYPE));
				IAttribute attr = new Attribute(UUID.valueOf(colName), colNamespace, colDisplayName, null, colType != null ? colType
						: IAttribute.AttributeType.STRING, null);
				IAttribute parentAttribute = getParentAttribute(doc, next);
				if (parentAttribute != null) {
					attr.setParent(parentAttribute);
				}
				Direction direction = getDirection(getElementValue(next, ELEMENT_SORT_DIRECTION));
				select.addSortColumn(new AttributeSortColumn(attr, direction));
			}
			statement.setSelectClause(select);

			// Only the first ns1:term is read; its ns1:operator text selects GROUP, OPTIONAL or
			// ALTERNATIVE, and any other name leaves the term's operator null.
			NodeList termElements = doc.getElementsByTagName(ELEMENT_TERM);
			if (termElements.getLength() > 0) {
				Element termElement = (Element) termElements.item(0);
				if (termElement != null) {
					Element operatorElement = (Element) termElement.getElementsByTagName(ELEMENT_OPERATOR).item(0);
					Term term = new Term(statement, getOperatorByName(operatorElement.getTextContent()));

					// Expressions are gathered from the whole document rather than through links
					// in the term, because the writer puts every expression resource directly
					// under rdf:RDF and writes at most one term.
					NodeList expressionNodes = doc.getElementsByTagName(ELEMENT_EXPRESSION);
					for (int i = 0; i < expressionNodes.getLength(); i++) {
						Element expressionElement = (Element) expressionNodes.item(i);
						String predicate = getElementValue(expressionElement, ELEMENT_PREDICATE);
						String displayName = getElementValue(expressionElement, ELEMENT_DISPLAY_NAME);
						String object = getElementValue(expressionElement, ELEMENT_OBJECT);
						String repositoryUrl = getElementValue(expressionElement, ELEMENT_REPOSITORY_URL);
						String expressionOperatorId = getElementValue(expressionElement, ELEMENT_EXPRESSION_OPERATOR);
						AttributeOperator expressionOperator = AttributeOperator.getAttributeOperator(expressionOperatorId);

						// The expression's first ns1:hasPredefinedValues link is resolved to its
						// ns1:predefinedValues resource, whose ns1:predefinedValue children become
						// the list; with no link or no match the list stays empty.
						Element predefinedValuesElement = findRdfResourceElement(doc, ELEMENT_PREDEFINED_VALUES, getAttributeValue(
								expressionElement, ELEMENT_HAS_PREDEFINED_VALUES, ATTR_RDF_RESOURCE));
						List<Object> predefinedValues = new ArrayList<Object>();
						if (predefinedValuesElement != null) {
							NodeList predefinedValueElements = predefinedValuesElement.getElementsByTagName(ELEMENT_PREDEFINED_VALUE);
							for (int j = 0; j < predefinedValueElements.getLength(); j++) {
								Element predefinedValueElement = (Element) predefinedValueElements.item(j);
								predefinedValues.add(predefinedValueElement.getTextContent());
							}
						}

						// Unlike columns, an unknown or missing type here stays null instead of
						// defaulting to STRING.
						IAttribute.AttributeType attributeType = getAttributeType(getElementValue(expressionElement, ELEMENT_TYPE));

						String namespace = getElementValue(expressionElement, ELEMENT_NAMESPACE);
						Attribute attribute = new Attribute(UUID.valueOf(predicate), namespace, displayName, object, attributeType,
								predefinedValues, null, repositoryUrl);

						AttributeExpression expression = new AttributeExpression(term, attribute, expressionOperator);
						// For COMPONENT_TREE the object text is a bracketed list: "[a, b]" loses
						// its first and last characters to give "a, b", is split at commas and
						// trimmed to the values a and b, and empty pieces as in "[a,,b]" are
						// dropped. "[]" has length 2, fails the length check and is stored as the
						// plain string.
						if (attributeType == IAttribute.AttributeType.COMPONENT_TREE && object != null && object.length() > 2) {
							// strip leading and trailing brackets
							List<String> values = new ArrayList<String>();
							String wholeStr = object.substring(1, object.length() - 1);
							if (wholeStr.length() > 0) {
								String[] uuidArray = wholeStr.split(","); //$NON-NLS-1$
								for (String uuid : uuidArray) {
									if (uuid.length() > 0) {
										values.add(uuid.trim());
									}
								}
							}
							expression.setValue(values);
						} else {
							expression.setValue(object);
						}

						// Every ns1:hasAttributeOperator link inside the expression is followed to
						// its ns1:attributeOperator resource, whose ns1:id names the operator to
						// add.
						String[] attributeOperatorRdfs = getAttributeValues(expressionElement, ELEMENT_HAS_ATTRIBUTE_OPERATOR,
								ATTR_RDF_RESOURCE);
						for (String attributeOperatorRdf : attributeOperatorRdfs) {
							Element attributeOperatorElement = findRdfResourceElement(doc, ELEMENT_ATTRIBUTE_OPERATOR,
									attributeOperatorRdf);
							String attributeIdentifier = getElementValue(attributeOperatorElement, ELEMENT_ID);
							attribute.addOperator(AttributeOperator.getAttributeOperator(attributeIdentifier));
						}

						IAttribute parentAttribute = getParentAttribute(doc, expressionElement);
						if (parentAttribute != null) {
							attribute.setParent(parentAttribute);
						}

						// Expressions are added in document order, which is the order toRdfXml
						// numbered them in.
						term.addExpression(expression);
					}
					statement.setTerm(term);
				}
			}

			return metadataQuery;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Converts the IMetadataQuery to a RDF XML document.
	 *
	 * @param query
	 *            the IMetadataQuery
	 * @return an RDF XML document
	 */
	public static String toRdfXml(IMetadataQuery query) throws TeamRepositoryException {
		// Builds the DOM top-down. Each sub-resource is appended to the root when first created
		// and linked from its owner, and transform prints the finished document.
		try {
			Document doc = newDocument();
			Element rdfElement = doc.createElement(ELEMENT_RDF);
			doc.appendChild(rdfElement);
			// Set namespace declarations
			rdfElement.setAttribute(ATTR_XMLNS_RDF, XMLNS_RDF_VALUE);
			rdfElement.setAttribute(ATTR_XMLNS_NS1, XMLNS_NS1_VALUE);

			// The Description's rdf:about encodes repository URL, project area and query id;
			// toMetadataQuery later cuts the URL back out of it.
			Element descriptionElement = doc.createElement(ELEMENT_RDF_DESCRIPTION);
			rdfElement.appendChild(descriptionElement);
			descriptionElement.setAttribute(ATTR_RDF_ABOUT, getRDFAbout(query));

			// set "ns1:projectAreaUUID" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_PROJECT_AREA, query.getProjectAreaUUID());
			// set "ns1:queryName" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_QUERY_NAME, query.getName());

			// The statement resource is created first because the stream, prefix, column and where
			// elements below are linked from it.
			Element statementElement = createResourceXmlNode(doc, query, ELEMENT_STATEMENT, rdfElement, "statement", //$NON-NLS-1$
					descriptionElement, ELEMENT_HAS_STATEMENT);

			Statement statement = query.getStatement();

			// set "ns1:streamUUID" under teamz_query_statement resource
			StreamScope scope = statement.getStreamScope();
			// Only a specific stream writes its UUID; all-streams or a null UUID writes an empty
			// element, which the reader treats as all streams.
			if (!scope.isAllStreams() && scope.getStreamUUID() != null) {
				createPropertyNode(doc, statementElement, ELEMENT_STREAM_UUID, scope.getStreamUUID());
			} else {
				createPropertyNode(doc, statementElement, ELEMENT_STREAM_UUID, null);
			}

			// set "ns1:prefix" under teamz_query_statement resource
			List<Prefix> prefixes = statement.getPrefixes();
			// Prefix resources are keyed by name, so a second prefix with the same name adds only
			// another link, not a second resource.
			for (Prefix prefix : prefixes) {
				List<KeyValue> properties = new ArrayList<KeyValue>();
				properties.add(new KeyValue(ELEMENT_PREFIX_NAME, prefix.getName()));
				properties.add(new KeyValue(ELEMENT_PREFIX_URI, prefix.getUri()));
				createResourceXmlAndPropertyElement(doc, query, ELEMENT_PREFIX, rdfElement, "prefix/" + prefix.getName(), //$NON-NLS-1$
						statementElement, ELEMENT_HAS_PREFIX, properties);
			}

			// set "ns1:column" and "ns1:sortColumn" under teamz_query_statement resource
			SelectClause select = statement.getSelectClause();
			if (select != null) {
				List<AttributeColumn> cols = select.getColumns();
				// Column resources are keyed by attribute UUID under column/, so two columns on
				// the same attribute share one resource; the type written here lets the reader
				// restore it instead of falling back to STRING.
				for (AttributeColumn col : cols) {
					List<KeyValue> properties = new ArrayList<KeyValue>();
					properties.add(new KeyValue(ELEMENT_COL_ID, col.getAttribute().getAttributeId().getUuidValue()));
					properties.add(new KeyValue(ELEMENT_COL_NAMESPACE, col.getAttribute().getNamespace()));
					properties.add(new KeyValue(ELEMENT_COL_DISPLAYNAME, col.getAttribute().getDisplayName()));
					properties.add(new KeyValue(ELEMENT_TYPE, col.getAttribute().getType().toString()));
					Element colElement = createResourceXmlAndPropertyElement(doc, query, ELEMENT_COLUMN, rdfElement,
							"column/" + col.getAttribute().getAttributeId().getUuidValue(), statementElement, ELEMENT_HAS_COLUMN, //$NON-NLS-1$
							properties);

					IAttribute parentAttribute = col.getAttribute().getParent();
					if (parentAttribute != null) {
						createParentAttributeElement(doc, query, rdfElement, parentAttribute, colElement);
					}
				}

				// Sort columns use a separate sortColumn/ suffix, so an attribute that is both a
				// column and a sort column gets two resources.
				List<AttributeSortColumn> sortCols = select.getSortColumns();
				for (AttributeSortColumn sortCol : sortCols) {
					List<KeyValue> properties = new ArrayList<KeyValue>();
					properties.add(new KeyValue(ELEMENT_COL_ID, sortCol.getAttribute().getAttributeId().getUuidValue()));
					properties.add(new KeyValue(ELEMENT_COL_NAMESPACE, sortCol.getAttribute().getNamespace()));
					properties.add(new KeyValue(ELEMENT_COL_DISPLAYNAME, sortCol.getAttribute().getDisplayName()));
					properties.add(new KeyValue(ELEMENT_SORT_DIRECTION, sortCol.getDirection().toString()));
					properties.add(new KeyValue(ELEMENT_TYPE, sortCol.getAttribute().getType().toString()));
					Element sortColElement = createResourceXmlAndPropertyElement(doc, query, ELEMENT_SORT_COLUMN, rdfElement,
							"sortColumn/" + sortCol.getAttribute().getAttributeId().getUuidValue(), statementElement, //$NON-NLS-1$
							ELEMENT_HAS_SORT_COLUMN, properties);

					IAttribute parentAttribute = sortCol.getAttribute().getParent();
					if (parentAttribute != null) {
						createParentAttributeElement(doc, query, rdfElement, parentAttribute, sortColElement);
					}
				}
			}

			// The where resource is always written, even when the statement has no term.
			Element whereElement = createResourceXmlNode(doc, query, ELEMENT_WHERE, rdfElement, "where", statementElement, //$NON-NLS-1$
					ELEMENT_HAS_WHERE);

			Term term = statement.getTerm();
			if (term != null) {
				Element termElement = createResourceXmlNode(doc, query, ELEMENT_TERM, rdfElement, "term", whereElement, ELEMENT_HAS_TERM); //$NON-NLS-1$
				createPropertyNode(doc, termElement, ELEMENT_OPERATOR, term.getOperator().getOperatorName());

				// Suffixes are numbered from 1 and count only AttributeExpressions, because
				// skipped ones continue before the increment: expressions [attribute, other,
				// attribute] become #1 and #2.
				int count = 1;
				List<Expression> expressions = term.getExpressions();
				for (Expression expression : expressions) {
					if (!(expression instanceof AttributeExpression)) {
						continue;
					}
					Element expressionElement = createResourceXmlNode(doc, query, ELEMENT_EXPRESSION, rdfElement, "expression/#" + count, //$NON-NLS-1$
							termElement, ELEMENT_HAS_EXPRESSION);
					AttributeExpression attrExpression = (AttributeExpression) expression;
					IAttribute attribute = attrExpression.getAttribute();
					// Every expression gets the same literal index text; the reader never reads
					// ns1:index.
					createPropertyNode(doc, expressionElement, ELEMENT_INDEX, "zindex"); //$NON-NLS-1$
					createPropertyNode(doc, expressionElement, ELEMENT_PREDICATE, attribute.getAttributeId().getUuidValue());
					// The value is written with toString, so for COMPONENT_TREE it must produce
					// the bracketed comma-separated form that toMetadataQuery splits apart.
					createPropertyNode(doc, expressionElement, ELEMENT_OBJECT, attrExpression.getValue().toString());
					createPropertyNode(doc, expressionElement, ELEMENT_DISPLAY_NAME, attribute.getDisplayName());
					createPropertyNode(doc, expressionElement, ELEMENT_TYPE, attribute.getType().toString());
					createPropertyNode(doc, expressionElement, ELEMENT_NAMESPACE, attribute.getNamespace());
					createPropertyNode(doc, expressionElement, ELEMENT_REPOSITORY_URL, attribute.getRepositoryUrl());
					createPropertyNode(doc, expressionElement, ELEMENT_EXPRESSION_OPERATOR, attrExpression.getOperator()
							.getIdentifier());

					// The predefinedValues resource is keyed by attribute UUID and written even
					// for an empty list, so every expression carries a link to one.
					List<Object> predefinedValues = attribute.getPredefinedValues();
					List<KeyValue> properties = new ArrayList<KeyValue>();
					for (Object predefinedValue : predefinedValues) {
						properties.add(new KeyValue(ELEMENT_PREDEFINED_VALUE, predefinedValue.toString()));
					}
					createResourceXmlAndPropertyElement(doc, query, ELEMENT_PREDEFINED_VALUES, rdfElement,
							"predefinedValues/" + attribute.getAttributeId().getUuidValue(), expressionElement, //$NON-NLS-1$
							ELEMENT_HAS_PREDEFINED_VALUES, properties);

					// The properties list is reused; clearing it does not affect earlier calls,
					// which have already turned their entries into elements. Operator resources
					// are keyed by identifier, so an operator shared by several expressions is
					// written once and linked from each.
					List<AttributeOperator> operators = attribute.getOperators();
					for (AttributeOperator operator : operators) {
						properties.clear();
						properties.add(new KeyValue(ELEMENT_ID, operator.getIdentifier()));
						properties.add(new KeyValue(ELEMENT_DISPLAY_NAME, operator.getDisplayName()));
						createResourceXmlAndPropertyElement(doc, query, ELEMENT_ATTRIBUTE_OPERATOR, rdfElement,
								"attributeOperator/" + operator.getIdentifier(), expressionElement, //$NON-NLS-1$
								ELEMENT_HAS_ATTRIBUTE_OPERATOR, properties);
					}

					IAttribute parent = attribute.getParent();
					if (parent != null) {
						createParentAttributeElement(doc, query, rdfElement, parent, expressionElement);
					}
					// Advances only after an expression has been written.
					count++;
				}
			}
			return transform(doc);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Converts the IAttribute to an RDF XML document.
	 *
	 * @param attribute
	 *            the IAttribute
	 * @return an RDF XML document
	 */
	public static String toRdfXml(IAttribute attribute) throws TeamRepositoryException {
		// Writes the attribute's fields as properties of a single rdf:Description, with operators
		// and predefined values flattened to single strings by AttributeProviderFactory, and its
		// direct children as nestedAttribute resources.
		try {
			Document doc = newDocument();
			Element rdfElement = doc.createElement(ELEMENT_RDF);
			doc.appendChild(rdfElement);
			// Set namespace declarations
			rdfElement.setAttribute(ATTR_XMLNS_RDF, XMLNS_RDF_VALUE);
			rdfElement.setAttribute(ATTR_XMLNS_NS1, XMLNS_NS1_VALUE);

			Element descriptionElement = doc.createElement(ELEMENT_RDF_DESCRIPTION);
			rdfElement.appendChild(descriptionElement);
			descriptionElement.setAttribute(ATTR_RDF_ABOUT, getRDFAbout(attribute));

			// set "ns1:attributeId" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_ID, attribute.getAttributeId().getUuidValue());
			// set "ns1:attributeName" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_NAME, attribute.getDisplayName());
			// set "ns1:attributeNamespace" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_NAMESPACE, attribute.getNamespace());
			// set "ns1:attributeType" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_TYPE, attribute.getType().toString());
			// set "ns1:attributeOperators" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_OPERATORS, AttributeProviderFactory
					.attributeOperatorsToString(attribute.getOperators()));
			// set "ns1:attributeAvailableValues" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_AVAILABLE_VALUES,
					AttributeProviderFactory.objectsToString(attribute.getPredefinedValues()));
			// set "ns1:attributeInitialValue" under rdf:Description
			if (attribute.getValue() == null) {
				// A null value is replaced with an empty string on the passed-in attribute itself,
				// so the caller sees this change after the call.
				attribute.setValue(""); //$NON-NLS-1$
			}
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_INITIAL_VALUE, attribute.getValue().toString());
			// set "ns1:attributeParentId" under rdf:Description
			createPropertyNode(doc, descriptionElement, ELEMENT_ATTRIBUTE_PARENT_ID, ""); //$NON-NLS-1$

			// set "ns1:nestedAttribute" element(s)
			List<IAttribute> childAttributes = attribute.getChildAttributes();
			// The top-level attribute always gets an empty parent id, while each child written
			// here records this attribute's UUID as its parent; only direct children are written,
			// not their own children.
			for (IAttribute childAttribute : childAttributes) {
				List<KeyValue> properties = new ArrayList<KeyValue>();
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_ID, childAttribute.getAttributeId().getUuidValue()));
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_NAME, childAttribute.getDisplayName()));
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_NAMESPACE, childAttribute.getNamespace()));
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_TYPE, childAttribute.getType().toString()));
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_OPERATORS, AttributeProviderFactory
						.attributeOperatorsToString(childAttribute.getOperators())));
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_AVAILABLE_VALUES, AttributeProviderFactory
						.objectsToString(childAttribute.getPredefinedValues())));
				// As above, a null child value is set to an empty string on the child object
				// itself.
				if (childAttribute.getValue() == null) {
					childAttribute.setValue(""); //$NON-NLS-1$
				}
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_INITIAL_VALUE, childAttribute.getValue().toString()));
				properties.add(new KeyValue(ELEMENT_ATTRIBUTE_PARENT_ID, attribute.getAttributeId().getUuidValue()));
				// The child's rdf:about uses the child's own repository URL with the suffix
				// childAttribute/<uuid>; a repeated child UUID adds only another link.
				createResourceXmlAndPropertyElement(doc, childAttribute, ELEMENT_NESTED_ATTRIBUTE, rdfElement,
						"childAttribute/" + childAttribute.getAttributeId().getUuidValue(), descriptionElement, //$NON-NLS-1$
						ELEMENT_HAS_NESTED_ATTRIBUTE, properties);
			}
			return transform(doc);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Converts an Attribute RDF XML document to an IAttribute.
	 *
	 * @param rdfxml
	 *            the RDF XML document
	 * @return an IAttribute object created from the attribute XML
	 */
	public static IAttribute toAttribute(String rdfxml) throws TeamRepositoryException {
		// Reads the first rdf:Description's fields, rebuilds the attribute, then adds one child
		// per ns1:hasNestedAttribute link that resolves to a nestedAttribute resource. The type
		// goes straight through AttributeType.valueOf, so a missing type element, read as an empty
		// string, raises IllegalArgumentException and ends as a TeamRepositoryException.
		try {
			Document doc = newDocument(new ByteArrayInputStream(rdfxml.getBytes(UTF_8)));

			// retrieve information from first rdf:Description element
			Element rdfDescriptionElement = (Element) doc.getElementsByTagName(ELEMENT_RDF_DESCRIPTION).item(0);
			// getElementValue searches descendants, which here are only the Description's own
			// properties, because nested attributes sit beside it under rdf:RDF rather than inside
			// it.
			String id = getElementValue(rdfDescriptionElement, ELEMENT_ATTRIBUTE_ID);
			String name = getElementValue(rdfDescriptionElement, ELEMENT_ATTRIBUTE_NAME);
			String namespace = getElementValue(rdfDescriptionElement, ELEMENT_ATTRIBUTE_NAMESPACE);
			String type = getElementValue(rdfDescriptionElement, ELEMENT_ATTRIBUTE_TYPE);
			String operatorString = getElementValue(rdfDescriptionElement, ELEMENT_ATTRIBUTE_OPERATORS);
			String availableValueString = getElementValue(rdfDescriptionElement, ELEMENT_ATTRIBUTE_AVAILABLE_VALUES);
			String initialValue = getElementValue(rdfDescriptionElement, ELEMENT_ATTRIBUTE_INITIAL_VALUE);
			// The repository URL is cut from the first Description's rdf:about before
			// storage/teamz_attribute and is reused for every child.
			String repositoryUrl = extractRepositoryUrl(getAttributeValue(doc, ELEMENT_RDF_DESCRIPTION, ATTR_RDF_ABOUT),
					"teamz_attribute"); //$NON-NLS-1$

			IAttribute attribute = new Attribute(UUID.valueOf(id), namespace, name, initialValue, IAttribute.AttributeType
					.valueOf(type), AttributeProviderFactory.stringToObjects(availableValueString),
					AttributeProviderFactory.stringToAttributeOperators(operatorString), repositoryUrl);

			//retrieve childAttribute information, if any
			String[] nestedAttributeRdfs = getAttributeValues(rdfDescriptionElement, ELEMENT_HAS_NESTED_ATTRIBUTE, ATTR_RDF_RESOURCE);
			// Links that match no nestedAttribute resource are skipped; the local variables above
			// are reused for each child.
			for (String nestedAttributeRdf : nestedAttributeRdfs) {
				Element nestedAttributeElement = findRdfResourceElement(doc, ELEMENT_NESTED_ATTRIBUTE, nestedAttributeRdf);
				if (nestedAttributeElement != null) {
					id = getElementValue(nestedAttributeElement, ELEMENT_ATTRIBUTE_ID);
					name = getElementValue(nestedAttributeElement, ELEMENT_ATTRIBUTE_NAME);
					namespace = getElementValue(nestedAttributeElement, ELEMENT_ATTRIBUTE_NAMESPACE);
					type = getElementValue(nestedAttributeElement, ELEMENT_ATTRIBUTE_TYPE);
					operatorString = getElementValue(nestedAttributeElement, ELEMENT_ATTRIBUTE_OPERATORS);
					availableValueString = getElementValue(nestedAttributeElement, ELEMENT_ATTRIBUTE_AVAILABLE_VALUES);
					initialValue = getElementValue(nestedAttributeElement, ELEMENT_ATTRIBUTE_INITIAL_VALUE);
					attribute.addChildAttribute(new Attribute(UUID.valueOf(id), namespace, name, initialValue, IAttribute.AttributeType
							.valueOf(type), AttributeProviderFactory.stringToObjects(availableValueString),
							AttributeProviderFactory.stringToAttributeOperators(operatorString), repositoryUrl));
				}
			}

			return attribute;

		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Creates an XML node
	 */
	private static Element createResourceXmlNode(Document doc, IMetadataQuery query, String name, Element parent,
			String rdfAboutSuffix, Element includedElement, String aboutName) {
		// Creates an element with this name and rdf:about only if none exists yet. When both
		// includedElement and aboutName are given, the link is added either way, but the element
		// is returned only when newly created; null tells the caller the resource already exists
		// with its properties. Example: two columns with the same parent UUID P both get a
		// hasParentAttribute link to parentAttribute/P, but only the first call gets an element
		// back.
		String rdfAbout = getRDFAbout(query, rdfAboutSuffix);
		Element resourceXmlElement = findRdfResourceElement(doc, name, rdfAbout);
		boolean found = resourceXmlElement != null;

		if (!found) {
			resourceXmlElement = doc.createElement(name);
			resourceXmlElement.setAttribute(ATTR_RDF_ABOUT, rdfAbout);
		}

		if (includedElement != null && aboutName != null) {
			Element propertyElement = doc.createElement(aboutName);
			propertyElement.setAttribute(ATTR_RDF_RESOURCE, rdfAbout);
			includedElement.appendChild(propertyElement);
		}
		if (!found) {
			parent.appendChild(resourceXmlElement);
			return resourceXmlElement;
		}
		return null;
	}

	/**
	 * Creates an XML node
	 */
	private static Element createResourceXmlNode(Document doc, IAttribute attribute, String name, Element parent, String rdfAboutSuffix, Element includedElement, String aboutName) {
		// Same lookup, link and return rules as the query overload, with rdf:about built from the
		// attribute's repository URL.
		String rdfAbout = getRDFAbout(attribute, rdfAboutSuffix);
		Element resourceXmlElement = findRdfResourceElement(doc, name, rdfAbout);
		boolean found = resourceXmlElement != null;

		if (!found) {
			resourceXmlElement = doc.createElement(name);
			resourceXmlElement.setAttribute(ATTR_RDF_ABOUT, rdfAbout);
		}

		if (includedElement != null && aboutName != null) {
			Element propertyElement = doc.createElement(aboutName);
			propertyElement.setAttribute(ATTR_RDF_RESOURCE, rdfAbout);
			includedElement.appendChild(propertyElement);
		}
		if (!found) {
			parent.appendChild(resourceXmlElement);
			return resourceXmlElement;
		}
		return null;
	}

	/**
	 * Creates a property node
	 */
	private static Element createPropertyNode(Document doc, Element parent, String name, String value) {
		// Always appends the element; a null value leaves it empty, which the readers see as an
		// empty string.
		Element propertyElement = doc.createElement(name);
		parent.appendChild(propertyElement);
		if (value != null) {
			propertyElement.setTextContent(value);
		}
		return propertyElement;
	}

	/**
	 * Returns the RDF about URL
	 */
	private static String getRDFAbout(IMetadataQuery query) {
		// Example: repository URL R, project area P and id Q give R followed by
		// storage/teamz_query/_projectAreaUUID=P_queryId=Q.
		return MessageFormat.format(RDF_ABOUT_VALUE, query.getRepositoryUrl(), query.getProjectAreaUUID(), query.getId());
	}

	/**
	 * Returns the RDF about URL
	 */
	private static String getRDFAbout(IMetadataQuery query, String suffix) {
		// Example: R with suffix where gives R followed by storage/teamz_query/where, so within
		// one query the same suffix always yields the same about value, which is what makes
		// duplicate detection work.
		return MessageFormat.format(RDF_ABOUT_VALUE2, query.getRepositoryUrl(), suffix);
	}

	/**
	 * Returns the RDF about URL
	 */
	private static String getRDFAbout(IAttribute attribute) {
		// Keyed by the attribute UUID; toAttribute cuts the repository URL back out of this value.
		return MessageFormat.format(RDF_ABOUT_VALUE3, attribute.getRepositoryUrl(), attribute.getAttributeId().getUuidValue());
	}

	/**
	 * Returns the RDF about URL
	 */
	private static String getRDFAbout(IAttribute attribute, String suffix) {
		return MessageFormat.format(RDF_ABOUT_VALUE4, attribute.getRepositoryUrl(), suffix);
	}

	/**
	 * Extracts the repositoryURL from the rdf:about attribute of an RDF XML Description element
	 */
	private static String extractRepositoryUrl(String rdfAbout, String namespace) {
		// Returns everything before the first storage/<namespace>; for R followed by
		// storage/teamz_query/where that is R. If the marker is missing, indexOf gives -1 and
		// substring throws StringIndexOutOfBoundsException, which the public callers rethrow as
		// TeamRepositoryException.
		int index = rdfAbout.indexOf("storage/" + namespace); //$NON-NLS-1$
		return rdfAbout.substring(0, index);
	}

	/**
	 * Creates a new Document object.
	 *
	 * @return the Document object
	 */
	private static Document newDocument() throws ParserConfigurationException, IOException, SAXException {
		// A null stream selects an empty document for building instead of parsing.
		return newDocument(null);
	}

	/**
	 * Creates a new Document object.
	 *
	 * @param xmlContent
	 *            the content for the Document
	 * @return the Document object
	 */
	protected static Document newDocument(InputStream xmlContent) throws ParserConfigurationException, IOException, SAXException {
		// Apart from the settings below the factory keeps its defaults, so it is not namespace
		// aware and elements are matched by literal prefixed names such as ns1:column.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations to prevent external entity resolution
		documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		// With DOCTYPE declarations disallowed, input carrying one fails to parse; XInclude
		// processing is off and entity references are kept as nodes instead of expanded.
		documentBuilderFactory.setXIncludeAware(false);
		documentBuilderFactory.setExpandEntityReferences(false);
		Document document;
		if (xmlContent == null) {
			document = documentBuilderFactory.newDocumentBuilder().newDocument();
		} else {
			document = documentBuilderFactory.newDocumentBuilder().parse(xmlContent);
		}
		return document;
	}

	/**
	 * Transforms the Document, outputting it to a String.
	 *
	 * @param doc
	 *            the Document
	 * @return the Document as a String
	 */
	private static String transform(Document doc) throws TeamRepositoryException {
		try {
			// Prints the whole document with indentation and decodes the bytes as UTF-8, the
			// transformer's default output encoding for XML.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
			Result result = new StreamResult(outputStream);
			Source source = new DOMSource(doc);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, YES);
			transformer.setOutputProperty(INDENT_AMOUNT, THREE);
			transformer.transform(source, result);
			return outputStream.toString(UTF_8);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Gets the Operator matching the specified name.
	 *
	 * @param operatorName
	 *            the operator name
	 * @return the operator
	 */
	private static Operator getOperatorByName(String operatorName) {
		// Compares against each operator's own name; an unmatched name returns null, leaving the
		// term without an operator.
		if (operatorName.equals(Operator.GROUP.getOperatorName())) {
			return Operator.GROUP;
		} else if (operatorName.equals(Operator.OPTIONAL.getOperatorName())) {
			return Operator.OPTIONAL;
		} else if (operatorName.equals(Operator.ALTERNATIVE.getOperatorName())) {
			return Operator.ALTERNATIVE;
		} else {
			return null;
		}
	}

	/**
	 * Gets the AttributeType matching the specified name
	 *
	 * @param name
	 *            the type name
	 * @return the attribute type
	 */
	private static AttributeType getAttributeType(String name) {
		// An empty string from a missing element, or an unknown name, makes valueOf throw
		// IllegalArgumentException, turned into null here; a null name would throw
		// NullPointerException, which is not caught.
		try {
			return AttributeType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Gets the sort direction matching the specified name
	 *
	 * @param name
	 *            the direction name
	 * @return the sort direction
	 */
	private static Direction getDirection(String name) {
		try {
			// A missing sort direction element reads as an empty string and lands here, giving
			// ASCENDING.
			return Direction.valueOf(name);
		} catch (IllegalArgumentException e) {
			// default to ASCENDING
			return Direction.ASCENDING;
		}
	}

	/**
	 * Finds the Element with the specified tag name and rdf resource value.
	 *
	 * @param doc
	 *            the Document to search
	 * @param name
	 *            the element tag name
	 * @param rdfAbout
	 *            the "rdf:about" attribute value
	 * @return the matching element; null if no matching element
	 */
	private static Element findRdfResourceElement(Document doc, String name, String rdfAbout) {
		// Scans every element with this tag in document order and returns the first whose
		// rdf:about equals the given value; an element without rdf:about counts as having an empty
		// one. Writers use this to avoid duplicates and readers use it to follow links.
		NodeList nodeList = doc.getElementsByTagName(name);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			if (element.getAttribute(ATTR_RDF_ABOUT).equals(rdfAbout)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Gets the value for the specified element.
	 *
	 * @param doc
	 *            the Document
	 * @param name
	 *            the element tag name
	 * @return the element value
	 */
	protected static String getElementValue(Document doc, String name) {
		// Takes the first match anywhere in the document; a missing element gives an empty string,
		// never null.
		NodeList list = doc.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return ""; //$NON-NLS-1$
		} else {
			Element element = (Element) list.item(0);
			return element.getTextContent();
		}
	}

	/**
	 * Gets the value for the specified element.
	 *
	 * @param parent
	 *            the parent element
	 * @param name
	 *            the element tag name
	 * @return the element value
	 */
	private static String getElementValue(Element parent, String name) {
		// Searches all descendants of parent, not only direct children, and returns the first
		// match's text, or an empty string if there is none.
		NodeList list = parent.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return ""; //$NON-NLS-1$
		} else {
			Element element = (Element) list.item(0);
			return element.getTextContent();
		}
	}

	/**
	 * Gets the attribute value for the specified element.
	 *
	 * @param parent
	 *            the parent element
	 * @param name
	 *            the element tag name
	 * @param attrName
	 *            the attribute name
	 * @return the attribute value
	 */
	private static String getAttributeValue(Element parent, String name, String attrName) {
		// Reads the attribute from the first matching descendant, or returns an empty string when
		// there is none; getAttribute also yields an empty string when the attribute itself is
		// absent.
		NodeList list = parent.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return ""; //$NON-NLS-1$
		} else {
			Element element = (Element) list.item(0);
			return element.getAttribute(attrName);
		}
	}

	/**
	 * Gets the attribute value for the specified element.
	 *
	 * @param doc
	 *            the Document
	 * @param name
	 *            the element tag name
	 * @param attrName
	 *            the attribute name
	 * @return the attribute value
	 */
	private static String getAttributeValue(Document doc, String name, String attrName) {
		// Document-wide form, used to read rdf:about from the first rdf:Description.
		NodeList list = doc.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return ""; //$NON-NLS-1$
		} else {
			Element element = (Element) list.item(0);
			return element.getAttribute(attrName);
		}
	}

	/**
	 * Gets the attribute values for the specified element.
	 *
	 * @param parent
	 *            the parent element
	 * @param name
	 *            the element tag name
	 * @param attrName
	 *            the attribute name
	 * @return the array of attribute values
	 */
	private static String[] getAttributeValues(Element parent, String name, String attrName) {
		// Collects the attribute from every matching descendant in document order, with an empty
		// string for any element lacking it; no match gives an empty array, so callers' loops do
		// nothing.
		NodeList list = parent.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return new String[0];
		} else {
			String[] values = new String[list.getLength()];
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				values[i] = element.getAttribute(attrName);
			}
			return values;
		}
	}

	/**
	 * Gets the parent attribute
	 */
	private static IAttribute getParentAttribute(Document doc, Element element) {
		// Follows the element's first ns1:hasParentAttribute link to its parentAttribute resource
		// and builds a parent with an empty value and a null predefined-values argument. Without a
		// link the looked-up value is empty, so only a parentAttribute lacking rdf:about could
		// match; otherwise the result is null.
		Element parentAttributeElement = findRdfResourceElement(doc, ELEMENT_PARENT_ATTRIBUTE, getAttributeValue(element,
				ELEMENT_HAS_PARENT_ATTRIBUTE, ATTR_RDF_RESOURCE));
		if (parentAttributeElement != null) {
			String parentPredicate = getElementValue(parentAttributeElement, ELEMENT_PREDICATE);
			String parentDisplayName = getElementValue(parentAttributeElement, ELEMENT_DISPLAY_NAME);
			String parentNamespace = getElementValue(parentAttributeElement, ELEMENT_NAMESPACE);
			String parentType = getElementValue(parentAttributeElement, ELEMENT_TYPE);
			IAttribute.AttributeType parentAttributeType = getAttributeType(parentType);
			return new Attribute(UUID.valueOf(parentPredicate), parentNamespace, parentDisplayName, "", parentAttributeType, null); //$NON-NLS-1$
		} else {
			return null;
		}
	}

	/**
	 * Creates a parent attribute element.
	 *
	 * @param doc
	 *            the Document
	 * @param query
	 *            the IMetadataQuery
	 * @param rdfElement
	 *            the RDF element
	 * @param parent
	 *            the parent IAttribute
	 * @param element
	 *            the element
	 */
	private static void createParentAttributeElement(Document doc, IMetadataQuery query, Element rdfElement, IAttribute parent,
			Element element) {
		// Writes the parent's id, name, type and namespace under parentAttribute/<uuid>, linked
		// from element; getParentAttribute rebuilds the parent from these same four properties and
		// ignores the index.
		List<KeyValue> properties = new ArrayList<KeyValue>();
		properties.add(new KeyValue(ELEMENT_INDEX, "zindex")); //$NON-NLS-1$
		properties.add(new KeyValue(ELEMENT_PREDICATE, parent.getAttributeId().getUuidValue()));
		properties.add(new KeyValue(ELEMENT_DISPLAY_NAME, parent.getDisplayName()));
		properties.add(new KeyValue(ELEMENT_TYPE, parent.getType().toString()));
		properties.add(new KeyValue(ELEMENT_NAMESPACE, parent.getNamespace()));
		createResourceXmlAndPropertyElement(doc, query, ELEMENT_PARENT_ATTRIBUTE, rdfElement,
				"parentAttribute/" + parent.getAttributeId().getUuidValue(), element, ELEMENT_HAS_PARENT_ATTRIBUTE, properties); //$NON-NLS-1$
	}

	/**
	 * Creates the resource xml element and property elements
	 */
	private static Element createResourceXmlAndPropertyElement(Document doc, IMetadataQuery query, String name, Element parent,
			String rdfAboutSuffix, Element includedElement, String aboutName, List<KeyValue> properties) {
		// Properties are written only on a newly created resource; when it already existed only
		// the link is added and null is returned, so earlier properties are never duplicated.
		Element resourceXmlElement = createResourceXmlNode(doc, query, name, parent, rdfAboutSuffix, includedElement, aboutName);

		if (resourceXmlElement != null) {
			for (KeyValue next : properties) {
				createPropertyNode(doc, resourceXmlElement, next.key, next.value);
			}
			return resourceXmlElement;
		} else {
			return resourceXmlElement;
		}
	}

	/**
	 * Creates the resource xml element and property elements
	 */
	private static Element createResourceXmlAndPropertyElement(Document doc, IAttribute attribute, String name, Element parent,
			String rdfAboutSuffix, Element includedElement, String aboutName, List<KeyValue> properties) {
		// Same as the query overload, with rdf:about built from the attribute's repository URL.
		Element resourceXmlElement = createResourceXmlNode(doc, attribute, name, parent, rdfAboutSuffix, includedElement, aboutName);

		if (resourceXmlElement != null) {
			for (KeyValue next : properties) {
				createPropertyNode(doc, resourceXmlElement, next.key, next.value);
			}
			return resourceXmlElement;
		} else {
			return resourceXmlElement;
		}
	}
}
