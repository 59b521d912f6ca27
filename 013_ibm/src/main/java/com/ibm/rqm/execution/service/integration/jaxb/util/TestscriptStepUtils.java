package com.ibm.rqm.execution.service.integration.jaxb.util;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.XMLCleaner;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.xml.bind.Step;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Utility class that provides methods to:
 * 1. Manipulate the Description element in the Step element. Sub-steps can be collapsed
 * into a single string description and expanded back into Step elements.
 * 2. Extract the string representation of an escaped script.
 * 3. Translate between a Step element with nested sub-steps and its collapsed string form.
 * 
 * Sample linear script, following a tree structure with the depth determining the hierarchy:
 * -----------------------------------------------
 * | Step Order | Description                 
 * -----------------------------------------------
 * | 0          | Put on a hat ... Hair is covered
 * -----------------------------------------------
 * | 1          |    Take out pockets ... Pockets are inside out!
 * -----------------------------------------------
 * | 2          |        Add nothing
 * -----------------------------------------------
 * 
 * Collapsed as a string:
 * Put on a hat ... Hair is covered<br/>&nbsp;&nbsp;&nbsp;&nbsp;Take out pockets ... Pockets are inside out!<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Add nothing
 */
public class TestscriptStepUtils 
{
	public static final String TYPE_VP 				= "vp";
	public static final String TYPE_RP 				= "rp";
	public static final String TYPE_SIMPLE 			= "simple";
	public static final String TYPE_GROUP 			= "group";
	public static final String TYPE_VARIABLE		= "variable";
	public static final String TYPE_KEYWORD 		= "keyword";
	public static final String TYPE_EXECUTION		= "execution";
	
	/**
	 * One indent level. The sub-step pattern matches it as four "&nbsp;" per depth, so changing it
	 * here means changing that pattern too.
	 */
	private static final String tab 					= "&nbsp;&nbsp;&nbsp;&nbsp;";
	private static final String BODY_TAG 				= "<body>";
	private static final String BODY_END_TAG 			= "</body>";
	
	private static TransformerFactory xsltFactory 		= TransformerFactory.newInstance();
	private static DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	
	private static final Log log = LogFactory.getLog(TestscriptStepUtils.class.getName());
	
	static {
		docBuilderFactory.setNamespaceAware(true);
		// Do not resolve external entities or DTDs from the parsed rich text
		try {
			// These features are set before any builder is made. If the parser rejects one, the
			// failure is only logged, and parsing goes on with the factory defaults.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			log.debug(e);
		}
		docBuilderFactory.setXIncludeAware(false);
	}
	
	/**
	 * Collapses all child elements contained by this step into
	 * a string description, placing it raw in the step.getDescription()
	 * element.
	 * This is used when changing the step to a linear version
	 * where sub-steps are not represented as child elements
	 * of the Step. Rather, they are represented as a String.
	 * 
	 * @param step
	 */
	public static void collapse(Step step) {
		Step.Description description = new Step.Description();
		description.getContent().add(collapse(step, 0));
		step.setDescription(description);
	}
	
	/**
	 * A new builder is made per call because a DocumentBuilder is not thread-safe and the factory
	 * is shared. The handler only silences error reporting. A malformed document still ends parse
	 * with a SAXException, and the callers rely on that to pick their fallback.
	 */
	private static DocumentBuilder newSilentDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
		documentBuilder.setErrorHandler(new ErrorHandler() {

			public void error(SAXParseException exception) throws SAXException {
				// ignored
			}

			public void fatalError(SAXParseException exception) {
				// ignored
			}

			public void warning(SAXParseException exception) throws SAXException {
				// ignored
			}
			
		});
		return documentBuilder;
	}
	
	/**
	 * Collapse a step and all its sub-steps. This is a recursive
	 * operation, operating to the tab depth specified.
	 * 
	 * Sub-step content may be embedded in <div> tags, which are
	 * stripped for every step below the top level.
	 *
	 * @param step
	 * @param depth
	 * @return
	 */
	private static String collapse(Step step, int depth) {
		StringBuffer stepBuffer = new StringBuffer();
		// Keyword steps are written as a "{{Keyword == href}}" marker that expand recognises.
		// Their description and sub-steps are not written.
		if (step.getType() != null && step.getType().equals(TestscriptStepUtils.TYPE_KEYWORD)) {
			return indent("{{Keyword == " + step.getLink().getHref() + "}}", depth) + "<br/>";
		}
		
		// A step without a description adds no text of its own, but its sub-steps are still
		// written.
		String content = descriptionToString(step.getDescription());
		if (content != null) {
			if (depth > 0) {
				content = stripDivTags(content);
			} 
			stepBuffer.append(indent(content, depth));
		}
		
		for (Step substep : step.getStep()) {
			// Each sub-step starts on a new line one tab deeper. Expand finds the boundaries by
			// exactly this "<br/>" plus depth*4 non-breaking spaces.
			stepBuffer.append("<br/>")
				.append(collapse(substep, depth + 1));
		}
		return stepBuffer.toString();
	}
	
	/**
	 * Removes all <div> tags from a string.
	 * @param rawString
	 * @return
	 */
	private static String stripDivTags(String rawString) {
		return rawString.replaceAll("<div[^>]*>", "")
			.replaceAll("</div[^>]*>", "");
	}
	
	/**
	 * Indents a string depth number of tabs.
	 * @param tag
	 * @param depth
	 * @return
	 */
	private static String indent(String tag, int depth) {
		StringBuffer spaceBuffer = new StringBuffer();
		for (int i = 0; i < depth; i++) {
			spaceBuffer.append(tab);
		}
		return spaceBuffer.append(tag).toString();
	}
	
	/**
	 * Expands a collapsed step string starting at depth 0. The depth of the
	 * Step's children is inferred from the tabs used to indent its sub-steps.
	 * @see expand(String, int, boolean, long)
	 * 
	 */
	public static Step expand(String stepString, boolean stripRichtextTags, long richtextMaxLength) throws TeamRepositoryException {
		return expand(stepString, 0, stripRichtextTags, richtextMaxLength);
	}
	
	/**
	 * Conversion utility for transforming the described 'collapsed' step format back into a Step object.
	 * 
	 * @param stepString the string representation of the step
	 * @param depth the tab indenting depth from the originating position. 
	 * @return
	 * @throws TeamRepositoryException
	 */
	private static Step expand(String stepString, int depth, boolean stripRichtextTags, long richtextMaxLength) throws TeamRepositoryException {
		
		// A null string yields an empty Step rather than null.
		if( null == stepString ){
			return new Step();
		}
		
		// Get one step
		int endOfStep = stepString.indexOf("<br/>" + tab);
		String currentStep;
		// A break at index 0 is not treated as a split. The whole string then becomes this step's
		// text and no sub-steps are read.
		if (endOfStep > 0) {
			currentStep = stepString.substring(0, endOfStep);
		} else {
			currentStep = stepString;
		}	
		// Unescaping runs only after the split, so the "<br/>" and "&nbsp;" markers are searched
		// for in the text as collapse produced it.
		currentStep = unEscapeAll(currentStep);
		
		// Trailing spaces are not wanted.
		currentStep = currentStep.trim();
		
		Step step = new Step();

		Matcher matcher = Pattern.compile("\\{\\{Keyword == .*\\}\\}").matcher(currentStep);
		
		// A keyword step keeps only its link, and any sub-step text after it is dropped. This
		// matches collapse, which writes no sub-steps for keywords.
		if (matcher.find()) {
			Step.Link link = new Step.Link();
			// The href is the text between the first "==" and the first "}}", trimmed. For
			// example, "{{Keyword == abc }}" gives "abc".
			link.setHref(currentStep.substring(currentStep.indexOf("==") + 2,
										currentStep.indexOf("}}")).trim());
			step.setType(TestscriptStepUtils.TYPE_KEYWORD);
			step.setLink(link);
		} else {
			step.setName(currentStep.replaceAll("<.[^>]+>", ""));
			step.setTitle(currentStep.replaceAll("<[^>]+>", ""));
			step.setDescription(extractStepDescription(currentStep, stripRichtextTags, richtextMaxLength));
			step.setType(TestscriptStepUtils.TYPE_EXECUTION);
			
			if (endOfStep > 0) {
				step.getStep().addAll(extractSubSteps(stepString.substring(endOfStep), depth + 1, stripRichtextTags, richtextMaxLength));
			} 
		}
		return step;
	}
	
	/**
	 * Returns a list of sub-steps.
	 * @param stepString
	 * @param depth
	 * @return
	 * @throws TeamRepositoryException
	 */
	private static List<Step> extractSubSteps(String stepString, int depth, boolean stripRichtextTags, long richtextMaxLength) throws TeamRepositoryException {
		List<Step> stepList = new ArrayList<Step>();
		// The assumption here is that the characters "%%%" won't be found
		// at the start of the step description.  The sentinel between the
		// "%%%" contains the depth of the sub-step.
		String sentinal = "%%%sentinal" + depth + "%%%";

		// A sub-step boundary at this depth is a line break, then exactly depth*4 non-breaking
		// spaces, then a character other than '&'. At depth 1, "<br/>&nbsp;&nbsp;&nbsp;&nbsp;Take"
		// matches. A depth-2 break with eight spaces fails on the fifth '&', so it stays inside
		// its parent's text for the recursive call.
		Pattern indentPatern = Pattern.compile("<br/>(&nbsp;){" + depth * 4 + "}" + "[^&]");
		Matcher patternMatcher;
			
		// Replaces one boundary per pass until none remain. Each replacement removes its "<br/>",
		// so the same boundary cannot match again.
		while (true) {
			patternMatcher = indentPatern.matcher(stepString);
			if (patternMatcher.find()) {
				// The match consumes the first character after the spaces, so it is put back after
				// the sentinel. For "...Take" the text becomes "%%%sentinal1%%%Take".
				char droppedChar = patternMatcher.group().charAt(patternMatcher.group().length() - 1);
				
				stepString = patternMatcher.replaceFirst(sentinal + droppedChar);
			} else {
				break;
			}
			patternMatcher = indentPatern.matcher(stepString);
		}
		
		Scanner scanner = new Scanner(stepString);
		// The sentinel is used as a regex delimiter. It holds only letters, digits and '%', so it
		// matches literally.
		scanner.useDelimiter(sentinal);
		
		while (scanner.hasNext()) {
			// Each piece is expanded at this same depth. Its deeper sub-steps are still present as
			// longer runs of spaces and are split off by the nested expand.
			stepList.add(expand(scanner.next(), depth, stripRichtextTags, richtextMaxLength));
		}
		return stepList;
	}
	
	/**
	 * Extracts the description string and returns it as a Description element.
	 * This format is usually used in the Step element.
	 * @see extractStepExpectedResult
	 * 
	 * @param descriptionAsString: the description to be extracted.
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static Step.Description extractStepDescription(String descriptionAsString, boolean stripRichtextTags, long richtextMaxLength) throws TeamRepositoryException{
		Step.Description description = new Step.Description();
		
		// a description at or above the maximum length yields an empty Description
		try {
			// The limit counts UTF-8 bytes, not characters. With a limit of 4, "héé" is 5 bytes
			// and yields an empty Description. A limit of zero or less turns the check off.
			if ((descriptionAsString != null) && (richtextMaxLength > 0) && ((descriptionAsString.getBytes("UTF-8").length) >= richtextMaxLength))
				return description;  
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}  
		
		if (stripRichtextTags) {
			if (descriptionAsString != null) {
				description.getContent().add(XMLString.createFromXMLText(descriptionAsString).getPlainText());
			}
		} else {
			String tempString = unEscapeAll(descriptionAsString);
			try {	
				DocumentBuilder docBuilder = newSilentDocumentBuilder();
				try {
					Document richtext = docBuilder.parse(new ByteArrayInputStream(tempString.getBytes("UTF-8")));
					// Only the document's first child is kept, which is normally its root element.
					description.getContent().add(richtext.getFirstChild());
				} catch (SAXException e) {
					/*
					 * When the Description has mixed content, i.e content which is both text and xml elements,
					 * the XML parser throws an exception. We try and use TIDY as a fallback when this happens.
					 */
					if(AbstractGetHandler.isTidyGet()){
						String xml = XMLCleaner.tidyXHTML(tempString);
						List<Node> nodes = getTidyElementList(docBuilder, xml);
						description.getContent().addAll(nodes);
					}

				}
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("An Exception was thrown while trying to parse the content of this Expected Result:\n"  
							+ tempString  
							+ "\n"  
							+ "Because of this, the expected results for this step will be stored as plain text.");  
					log.debug(e);  
				}  

				description.getContent().add(tempString);
			}  
		}  
		
		return description;  
	}
	
	/**
	 * Extracts the expected result string and returns it as an ExpectedResult element.
	 * This format is usually used in the Step element.
	 * @see extractStepDescription
	 * 
	 * @param expectedResultString: the expected result to be extracted.
	 * @return
	 */
	public static Step.ExpectedResult extractStepExpectedResult(String expectedResultString, boolean stripRichtextTags) {
		Step.ExpectedResult result = new Step.ExpectedResult();

		// Unlike the description, the expected result has no length limit and is unescaped before
		// either branch.
		String tempString = unEscapeAll(expectedResultString);
		if (stripRichtextTags) {
			if (tempString != null) {
				result.getContent().add(XMLString.createFromXMLText(tempString).getPlainText());
			}
		} else {	
			try {		
				DocumentBuilder docBuilder = newSilentDocumentBuilder();
				try {
					Document richtext = docBuilder.parse(new ByteArrayInputStream(tempString.getBytes("UTF-8")));
					result.getContent().add(richtext.getFirstChild());
				} catch (SAXException e) {	
					/*
					 * When the Expected Result has mixed content, i.e content which is both text and xml elements,
					 * the XML parser throws an exception. We try and use TIDY as a fallback when this happens.
					 */
					if(AbstractGetHandler.isTidyGet()){
						String xml = XMLCleaner.tidyXHTML(tempString);
						List<Node> nodes = getTidyElementList(docBuilder, xml);
						result.getContent().addAll(nodes);
					}
					
				}
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("An Exception was thrown while trying to parse the content of this Expected Result:\n"
							+ tempString
							+ "\n"
							+ "Because of this, the expected results for this step will be stored as plain text.");
					log.debug(e);
				}
				result.getContent().add(tempString);
			}
		}
 
		return result;
	}

	/**
	 * Returns a string representation of an existing Description element
	 * 
	 * @param description
	 * @return
	 */
	public static String descriptionToString(Step.Description description) {
		if (description != null) {
			return anyToString(description.getContent());
		}
		return null;
	}
	
	/**
	 * Returns a string representation of an existing ExpectedResult element
	 * @param expectedResult
	 * @return
	 */
	public static String expectedResultToString(Step.ExpectedResult expectedResult) {
		if (expectedResult != null) {
			return anyToString(expectedResult.getContent());
		}
		return null;
	}
	
	
	/**
	 * Converts a content list to String.
	 * Strings are URL-encoded and elements are serialized;
	 * any other objects are skipped.
	 * @param objectList
	 * @return
	 */
	private static String anyToString(List<Object> objectList) {
		StringBuffer buffer = new StringBuffer();
		if (objectList == null) return null;
		
		for (Object object : objectList) {
			// Text items are URL-encoded while elements are serialized as markup, so the output
			// mixes both forms.
			if (object instanceof String) {
				String text = (String) object;
				buffer.append(CommonUtils.encodeUrl(text));
			} else if (object instanceof Element) {
				try {
					buffer.append(elementToString((Element) object));
				} catch (TransformerException e) {
					
					// An element that fails to serialize is logged and left out, so the result can
					// lack content without failing.
					LogUtils.error("com.ibm.rqm.execution.service",
							"EXEC_TESTSCRIPT_STEP_UTILS_ERROR", e);
					
					log.debug(e);
				}
				
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Converts a DOM element to a String representation.
	 * @param element
	 * @return
	 * @throws TransformerException
	 */
	private static String elementToString(Element element) throws TransformerException {
		Transformer transformer = xsltFactory.newTransformer();
		// Without the XML declaration, the serialized element can sit inline in the surrounding
		// text.
		transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		StreamResult xmlResult = new StreamResult(sw);
		transformer.transform(new DOMSource(element), xmlResult);
		return sw.toString();
	}
	
	/**
	 * Wraps the TIDY output in a body element, parses it and returns the body's child nodes.
	 */
	private static List<Node> getTidyElementList(DocumentBuilder docBuilder, String tidyXml) throws SAXException, IOException {
		// Tidy output can hold several top-level nodes or bare text. Wrapping it in one body
		// element gives the parser a single root. All of the body's children are returned, text
		// nodes included.
		String embeddedTidyXml = BODY_TAG + tidyXml + BODY_END_TAG;
		Document document = docBuilder.parse(new InputSource(new StringReader(embeddedTidyXml)));
		
		NodeList children = document.getDocumentElement().getChildNodes();
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < children.getLength(); i++) {
			nodes.add(children.item(i));
		}
		return nodes;
	}

	public static String unEscapeAll(String rawString) {
		String newString = CommonUtils.unescape(rawString);
		newString = CommonUtils.unEscapeUnicode(newString);
		return newString;
	}
}
