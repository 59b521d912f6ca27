/*
 * Turns one index description into XML path matchers and, as a streaming parse reports elements
 * and attributes, collects object and predicate strings and writes them as typed triples about the
 * resource being indexed. At construction the element path becomes the base rule, and the object
 * and predicate paths become secondary rules relative to it. startElement returns those secondary
 * rules when the base element opens. matchAttribute and endElement append to the shared objects
 * and predicates buffers, and endElement on the base or property-group element flushes them
 * through indexValues into an IndexEntry from the extractor.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.xtree.XmlPath;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.internal.IndexEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

class XmlPathIndexer {

	/**
	 * Separates namespace from name in a predicate; inside the name part it is escaped as
	 * FRAGMENT_QUOTED so the first '#' stays the only separator.
	 */
	protected static final String FRAGMENT = "#";
	protected static final String FRAGMENT_QUOTED = "%23";
	/**
	 * One shared immutable list returned whenever no secondary rule applies, so callers get an
	 * empty list rather than null from startElement.
	 */
	protected static final List<XmlPath> EMPTY_RULES = Collections
			.emptyList();

	protected final XmlIndexExtractor xmlIndexExtractor;

	/**
	 * Set once by the constructor; baseRule stays null when the rule has no element path.
	 */
	protected IXMLSchema indexSchema;
	protected IIndexDescription indexRule;
	protected XmlPath baseRule;
	/**
	 * Null when the rule names neither object nor predicate; several branches test this null to
	 * mean "the element itself is the value".
	 */
	protected List<XmlPath> secondaryMatchRules;
	protected String predicatePathName;
	protected String objectPathName;

	/**
	 * Name and namespace of the last opened base element, recorded by startElement and passed on
	 * by getIndexEntry.
	 */
	protected String currentLocalName;
	protected String currentNamespace;

	/**
	 * Buffers filled across callbacks for one base element and emptied by indexValues(String).
	 */
	protected List<String> objects;
	protected List<String> predicates;

	protected boolean elementIsAttribute = false;
	protected boolean objectIsAttribute = false;
	protected boolean objectIsLocalName = false;
	protected boolean predicateIsAttribute = false;
	protected boolean predicateIsLocalName = false;

	/**
	 * A rule with a secondary resource gets the SecondaryResourceIndexer variant; every other rule
	 * gets this class.
	 */
	public static XmlPathIndexer newIndexer(XmlIndexExtractor extractor,
			IXMLSchema schema, IIndexDescription rule) {
		if (rule.getSecondaryResource() != null)
			return new SecondaryResourceIndexer(extractor, schema, rule);
		return new XmlPathIndexer(extractor, schema, rule);
	}

	protected XmlPathIndexer(XmlIndexExtractor extractor, IXMLSchema schema,
			IIndexDescription rule) {
		this.xmlIndexExtractor = extractor;
		this.indexSchema = schema;
		this.indexRule = rule;
		// Builds the match rules before any parse callback can arrive.
		initialize();
	}

	protected void initialize() {
		createBaseRule();
		createSecondaryRules();
	}

	protected void createBaseRule() {
		if (!isEmptyOrNull(indexRule.getElement())) {
			this.baseRule = getBaseRule(indexRule);
			// Flags base paths that address an attribute; endElement then skips treating the
			// element content as the value.
			this.elementIsAttribute = baseRule.toString().contains("@"); //$NON-NLS-1$
		}
	}

	/**
	 * Reduces an object or predicate path to the node it selects. For example "name/local-name()"
	 * becomes "name", "./local-name()" becomes ".", "local-name()" becomes "." and ".//x" becomes
	 * "//x".
	 */
	protected String cleanupXPath(String path) {
		int occurrence = path.indexOf("/local-name()"); //$NON-NLS-1$
		if (occurrence >= 0)
			path = path.substring(0, occurrence);
		else if (path.equals("local-name()")) //$NON-NLS-1$
			path = "."; //$NON-NLS-1$
		// Drop the leading "." of a ".//" path.
		else if (path.startsWith(".//")) //$NON-NLS-1$
			path = path.substring(1);
		return path;
	}

	protected void createSecondaryRules() {
		// Allocating the list only when a path exists keeps it null for rules with neither, which
		// other methods rely on.
		if (!isEmptyOrNull(indexRule.getObject()) || !isEmptyOrNull(indexRule.getPredicate()))
			secondaryMatchRules = new ArrayList<XmlPath>(2);
		if (!isEmptyOrNull(indexRule.getObject())) {
			// has object.
			if (indexRule.getPropertyGroup() != null && indexRule.getObject().equals(".")) { //$NON-NLS-1$
				objectPathName = getPropertyGroupPathName();
			} else {
				String objectPath = indexRule.getObject();
				String fixupPath = cleanupXPath(objectPath);
				// A path reduced to "." names the base element, so no extra rule is added; this
				// branch needs baseRule to exist.
				if (!fixupPath.equals(".")) { //$NON-NLS-1$
					XmlPath path = createSecondaryPath(fixupPath);
					this.objectPathName = path.getAlternateName();
					secondaryMatchRules.add(path);
				} else {
					this.objectPathName = baseRule.getAlternateName();
				}
				// The flags are read from the raw path, so "@" or a trailing "local-name()" are
				// seen even after cleanupXPath removed them.
				if (indexRule.getObject().indexOf("@") >= 0){ //$NON-NLS-1$
					this.objectIsAttribute = true;
				}
				if (objectPath.endsWith("local-name()")) { //$NON-NLS-1$
					this.objectIsLocalName = true;
				}
			}
		}
		if (!isEmptyOrNull(indexRule.getPredicate())) {
			// has predicate.
			if (indexRule.getPropertyGroup() != null && indexRule.getPredicate().equals(".")) { //$NON-NLS-1$
				predicatePathName = getPropertyGroupPathName();
			} else {
				String predicatePath = indexRule.getPredicate();
				String fixupPath = cleanupXPath(predicatePath);
				if (!fixupPath.equals(".")) { //$NON-NLS-1$
					XmlPath path = createSecondaryPath(fixupPath);
					this.predicatePathName = path.getAlternateName();
					this.secondaryMatchRules.add(path);
				} else {
					this.predicatePathName = baseRule.getAlternateName();
				}
				if (indexRule.getPredicate().indexOf("@") >= 0){ //$NON-NLS-1$
					this.predicateIsAttribute = true;
				}
				if (predicatePath.endsWith("local-name()")) { //$NON-NLS-1$
					this.predicateIsLocalName = true;
				}
			}
		}
		// The buffers are created here, so an override of this method must allocate them too.
		objects = new ArrayList<String>();
		predicates = new ArrayList<String>();
	}

	protected XmlPath getBaseRule(IIndexDescription rule) {
		return createXmlPath(rule.getElement());
	}

	/**
	 * Returns null for rules without a property group, so callers comparing names against it get
	 * no match.
	 */
	protected String getPropertyGroupPathName() {
		if (isPropertyGroupRule()){
			return this.baseRule.getAlternateName();
		}
		return null;
	}

	public XmlPath getFirstMatchingRule() {
		return baseRule;
	}

	/**
	 * The new path hangs off baseRule, so the base rule must be built first.
	 */
	protected XmlPath createSecondaryPath(String subPath) {
		XmlPath newPath = new XmlPath(baseRule, subPath, "*"); //$NON-NLS-1$
		newPath.setAlternateName(generateAlternateName(subPath));
		return newPath;
	}

	protected XmlPath createXmlPath(String path) {
		XmlPath xmlPath = new XmlPath(path, this.indexSchema.getNamespace());
		xmlPath.setAlternateName(generateAlternateName(path));
		return xmlPath;
	}

	protected XmlPath createXmlPath(String path, String nsPrefixes) {
		XmlPath xmlPath = new XmlPath(path, nsPrefixes);
		xmlPath.setAlternateName(generateAlternateName(path));
		return xmlPath;
	}

	/**
	 * Appends the rule's UUID so that the same path used by two rules gets distinct names; for a
	 * path "p" and UUID U the result is "p::U".
	 */
	protected String generateAlternateName(String path) {
		return new StringBuilder(String.valueOf(path)).append("::") //$NON-NLS-1$
				.append(indexRule.getItemId().getUuidValue()).toString();

	}

	/**
	 * The extractor reports matches by alternate name. Only the base element records its location
	 * and activates the secondary rules; any other name yields no new rules.
	 */
	public List<XmlPath> startElement(String xmlPathName, String localName, String ns,
			Attributes atts) {
		if (xmlPathName.equals(baseRule.getAlternateName())) {
			recordLocation(localName, ns);
			if (this.secondaryMatchRules == null) {
				return EMPTY_RULES;
			}
			return secondaryMatchRules;
		}
		return EMPTY_RULES;
	}

	protected void recordLocation(String localName, String ns) {
		this.currentLocalName = localName;
		this.currentNamespace = ns;

	}

	/**
	 * xmlPathName is the alternate name of the path that just closed; content is the element text
	 * and uri its namespace.
	 */
	public void endElement(String xmlPathName, String uri, String localName, String content) {
		// For property groups the closing group element always flushes, with the element's own
		// qualified name as the default predicate.
		if (isPropertyGroupRule() && xmlPathName.equals(getPropertyGroupPathName())) {
			String propertyGroupPathName = getPropertyGroupPathName();
			if (propertyGroupPathName.equals(objectPathName)
					&& propertyGroupPathName.equals(predicatePathName)) {
				addObjectValue(content, localName);
				addPredicateValue(content, localName, uri);
				indexValues(getPredicate(localName, uri));
			} else if (propertyGroupPathName.equals(objectPathName)) {
				addObjectValue(content, localName);
				indexValues(getPredicate(localName, uri));
			} else if (propertyGroupPathName.equals(predicatePathName)) {
				addPredicateValue(content, localName, uri);
				indexValues(getPredicate(localName, uri));
			} else {
				indexValues(getPredicate(localName, uri));
			}
		} else if (!isPropertyGroupRule() && xmlPathName.equals(baseRule.getAlternateName())) {
			if (xmlPathName.equals(objectPathName)){
				addObjectValue(content, localName);
			}
			if (xmlPathName.equals(predicatePathName)){
				addPredicateValue(content, localName, uri);
			}
			// Without secondary rules the element text is the only value, unless the base path is
			// an attribute.
			if (secondaryMatchRules == null && !elementIsAttribute) {
				addObjectValue(content, localName);
				indexValues(getPredicate(localName, uri));
			} else if (secondaryMatchRules != null && objectPathName == null) {
				addObjectValue(content, localName);
				indexValues(getPredicate(localName, uri));
			} else if (secondaryMatchRules != null) {
				indexValues(getPredicate(localName, uri));
			}
		} else if (secondaryMatchRules != null && objectIsAttribute && predicateIsAttribute){
			// attribute values are collected in matchAttribute.
		} else if (secondaryMatchRules != null && !objectIsAttribute && xmlPathName.equals(objectPathName)){
			addObjectValue(content, localName);
			if (predicatePathName == null){
				addPredicateValue(localName, localName, uri);
			}
		} else if (secondaryMatchRules != null && !predicateIsAttribute && xmlPathName.equals(predicatePathName)){
			addPredicateValue(content, localName, uri);
		}
	}


	protected void addObjectValue(String content, String localName){
		this.objects.add(fixupObjectValue(content, localName));
	}

	/**
	 * With objectIsLocalName the element name replaces the text. For URI-typed objects, code 4 as
	 * in indexValues, the value is made absolute against the current xml:base; on a malformed base
	 * the error is logged and the value is kept as is.
	 */
	protected String fixupObjectValue(String content, String localName){
		if (this.objectIsLocalName){
			content = localName;
		}
		// URI values are resolved against the current xml:base.
		if (indexRule.getObjectType().getValue() == 4){
			String extractedXmlBase = this.xmlIndexExtractor.currentXmlBase();
			try {
				URL xmlBase = Http.makeBaseURL(extractedXmlBase);
				content = Http.constructAbsoluteUrlPath(this.xmlIndexExtractor.getSystemLocalNames(), xmlBase, content);
			} catch (MalformedURLException e) {
				this.xmlIndexExtractor.getLog().error(
									"Error, could not parse resource or reference URL, error: " + e); //$NON-NLS-1$
			}
		}

		return content;
	}


	protected void addPredicateValue(String content, String localName, String namespaceUri){
		this.predicates.add(fixupPredicateValue(content, localName, namespaceUri));
	}

	/**
	 * With predicateIsLocalName the element name replaces the text; an empty namespace falls back
	 * to the schema namespace before qualifying.
	 */
	protected String fixupPredicateValue(String content, String localName, String namespaceUri){
		if (this.predicateIsLocalName){
			content = localName;
		}
		if (namespaceUri == null || namespaceUri.equals("")) { //$NON-NLS-1$
			namespaceUri = this.indexSchema.getNamespace();
		}
		return getPredicate(content, namespaceUri);
	}

	/**
	 * Escapes '#' in the name and prefixes the namespace; namespace "urn:s" with name "p#1" gives
	 * "urn:s#p%231".
	 */
	protected String getPredicate(String content, String namespaceUri) {
		content = content.replace(FRAGMENT, FRAGMENT_QUOTED);
		return new StringBuilder(String.valueOf(namespaceUri)).append(FRAGMENT).append(content).toString();
	}

	/**
	 * Writes entries only if some object was collected, but clears both buffers either way, so
	 * leftover predicates never carry into the next element.
	 */
	protected void indexValues(String basePredicate) {
		if (objects.size() > 0) {
			indexValues(objects, predicates, basePredicate);
			objects.clear();
		}
		predicates.clear();
	}

	/**
	 * The single predicate also serves as the base predicate; the singleton list is never added
	 * to, because it is not empty.
	 */
	protected void indexValue(String predicate, String object){
		indexValues(Collections.singletonList(object), Collections.singletonList(predicate), predicate);
	}

	protected void indexValues(List<String> objects, List<String> predicates, String basePredicate) {
		// The base predicate is used only when no predicate was collected and either the rule has
		// no predicate path or the predicate is the element's own local name.
		if ((predicatePathName == null || indexRule.getPredicate().equals("./local-name()")) && predicates.size() == 0) {
			predicates.add(basePredicate);
		}
		IndexEntry entry = getIndexEntry();
		// Pairs object i with predicate i, or with the last predicate when fewer were collected;
		// three objects with one predicate all use that predicate. With no predicate, nothing is
		// written.
		for (int index = 0 ; index < objects.size() && predicates.size() > 0 ; index++){
			int offset = index < predicates.size() ? index : predicates.size() - 1;
			String predicate = predicates.get(offset);
			String object = objects.get(index);
			// The object type code picks the typed triple; codes outside 0 to 4 are skipped
			// silently.
			switch (indexRule.getObjectType().getValue()) {
			case 0:
				indexStringTriple(entry, predicate, object);
				break;
			case 1:
				indexIntegerTriple(entry, predicate, object);
				break;
			case 2:
				indexBooleanTriple(entry, predicate, object);
				break;
			case 3:
				indexDateTriple(entry, predicate, object);
				break;
			case 4:
				indexUriTriple(entry, predicate, object);
				break;
			default:
				break;
			}
		}
	}

	protected void indexStringTriple(IndexEntry entry, String predicate, String object) {
		entry.addStringTriple(getSubjectUri(), predicate, object);
	}
	
	protected void indexUriTriple(IndexEntry entry, String predicate, String object){
		entry.addUrlTriple(getSubjectUri(), predicate, object);
	}

	protected void indexBooleanTriple(IndexEntry entry, String predicate, String object) {
		// Boolean.valueOf gives true only for "true" in any case; every other text indexes false.
		boolean value = Boolean.valueOf(object).booleanValue();
		entry.setBooleanTriple(getSubjectUri(), predicate, value);
	}

	protected void indexIntegerTriple(IndexEntry entry, String predicate, String object) {
		// Text that is not a decimal integer throws NumberFormatException out of the indexing
		// call.
		Integer i = Integer.valueOf(object);
		entry.addIntegerTriple(getSubjectUri(), predicate, i);
	}

	protected void indexDateTriple(IndexEntry entry, String predicate, String object) {
		Timestamp date = valueOf(object);
		entry.addTimestampTriple(getSubjectUri(), predicate, date);
	}

	/**
	 * Accepts text holding YYYY-MM-DDThh:mm:ss followed by Z or ±hh:mm. The offset is matched but
	 * dropped, giving "YYYY-MM-DD hh:mm:ss.000000000". Returns null when no such text is found,
	 * and wraps any parse failure in IllegalArgumentException.
	 */
	private Timestamp valueOf(String s) throws IllegalArgumentException {
		try {
			String dateTimeRegex = "(\\d{4}-\\d{2}-\\d{2})T(\\d{2}:\\d{2}:\\d{2})(Z|[-+]\\d{2}:\\d{2})"; //$NON-NLS-1$
			Pattern pattern  = Pattern.compile(dateTimeRegex);
			Matcher matcher = pattern.matcher(s);
			if (!matcher.find()) 
			    return null;
			String dateTime = matcher.group(1) + " " + matcher.group(2) + ".000000000"; //$NON-NLS-1$ //$NON-NLS-2$
						
			return Timestamp.valueOf(dateTime);
		} catch (Exception e) {
			throw new IllegalArgumentException("Illegal timestamp value '" + s + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * The subject is whatever resource the extractor is indexing at the moment of the call.
	 */
	protected String getSubjectUri() {
		return this.xmlIndexExtractor.indexResource().getUri();
	}

	/**
	 * The entry depends on the subject, the group path and the location recorded by startElement,
	 * so it is fetched anew on each flush.
	 */
	protected IndexEntry getIndexEntry() {
		return this.xmlIndexExtractor.getIndexEntry(this, getSubjectUri(), getPropertiesGroup(),
				this.currentLocalName, this.currentNamespace);
	}

	/**
	 * Property-group and secondary rules are keyed by the extractor's current path; other rules
	 * pass null.
	 */
	protected String getPropertiesGroup() {
		if (isPropertyGroupRule() || isSecondary()) {
			return xmlIndexExtractor.xpathToCurrent();
		}
		return null;
	}

	/**
	 * Returns null once the attribute is consumed as an object or predicate; otherwise it returns
	 * the secondary rules, which may be null.
	 */
	public List<XmlPath> matchAttribute(String xmlPathName, String localName, String qName, String uri,
			String value) {
		// An attribute base rule with no secondary rules takes the attribute value as object and
		// builds a predicate from the attribute name.
		if (xmlPathName.equals(baseRule.getAlternateName()) && this.secondaryMatchRules == null) {
			addObjectValue(value, localName);
			addPredicateValue(this.indexSchema.getNamespace() + FRAGMENT + localName, localName, uri);
			return null;
		} else if (xmlPathName.equals(objectPathName)){
			// With no predicate path the attribute's own qualified name serves as predicate; an
			// empty attribute namespace falls back to the schema namespace.
			if (this.predicatePathName == null) {
				String ns = uri;
				if (isEmptyOrNull(ns)) {
					ns = this.indexSchema.getNamespace();
				}
				String predicate = new StringBuilder(String.valueOf(ns)).append(FRAGMENT)
						.append(localName).toString();
				addObjectValue(value, localName);
				addPredicateValue(predicate, localName, uri);
			} else {
				addObjectValue(value, localName);
			}
			if (this.objectIsAttribute && this.predicateIsAttribute) {
				if (!objects.isEmpty() && !predicates.isEmpty()) {
				}
			}
			return null;
		} else if (xmlPathName.equals(predicatePathName)) {
			addPredicateValue(value, localName, uri);
			return null;
		}
		return this.secondaryMatchRules;
	}

	public IXMLSchema getSchema() {
		return this.indexSchema;
	}

	public boolean isSecondary() {
		if (indexRule.getSecondaryResource() != null)
			return true;
		return false;
	}

	private boolean isEmptyOrNull(String s) {
		if (s == null || s.equals(""))
			return true;
		return false;
	}

	/**
	 * A rule counts as a property group whenever it names a group of any value.
	 */
	protected boolean isPropertyGroupRule() {
		if (indexRule.getPropertyGroup() != null)
			return true;
		return false;
	}

}
