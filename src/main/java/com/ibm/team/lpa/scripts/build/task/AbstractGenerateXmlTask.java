package com.ibm.team.lpa.scripts.build.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Scanner;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Base class for Generate Xml tasks
 * 
 */
abstract class AbstractGenerateXmlTask {
	
	/**
	 * Suffix used for the property files read beside the raw file and for the one written beside
	 * the output.
	 */
	protected static final String PROPERTIES_FILE_EXTENSION = ".properties"; //$NON-NLS-1$

	/**
	 * Format string for the notice written after the XML declaration. Its single %s receives the
	 * raw file's name, so any other % added here would be read as a format directive.
	 */
	private static final String WARNING = 
		"<!--\n" //$NON-NLS-1$
		+ "*******************************************************************************\n" //$NON-NLS-1$
		+ "!!!NOTICE!!!\n" //$NON-NLS-1$
		+ "   This file was generated from the file:\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "\t %s\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "   Please do not modify this file directly. Modifications will be overwritten\n" //$NON-NLS-1$
		+ "   once the file is regenerated.\n" //$NON-NLS-1$
		+ "*******************************************************************************\n" //$NON-NLS-1$
		+ "-->\n"; //$NON-NLS-1$


	/**
	 * App names as matched in template directives and joined into output file names. Matching is
	 * case-sensitive.
	 */
	static final String CCM = "ccm"; //$NON-NLS-1$
	static final String QM = "qm"; //$NON-NLS-1$
	static final String RM = "rm"; //$NON-NLS-1$
	static final String AM = "am"; //$NON-NLS-1$
	static final String GC = "gc"; //$NON-NLS-1$

	/**
	 * A token such as %title.label is a property reference made of letters, digits, underscore,
	 * hyphen and dot. It ends at the first other character.
	 */
	private static final Pattern PROPERTY_PATTERN = Pattern.compile("%([a-zA-Z0-9_\\-.]+)"); //$NON-NLS-1$
	
	protected File fFile;
	protected Properties fProperties;
	protected SortedSet<String> fApps;
	
	private Document fDoc;

	/**
	 * The TreeSet sorts the apps and drops duplicates, so argument order does not change output
	 * names: {rm, ccm} gives ".ccm.rm".
	 */
	public AbstractGenerateXmlTask(String file, Collection<String> apps) {
		fFile = new File(file);
		fApps = new TreeSet<String>(apps);
	}
	
	/**
	 * Parse xml file and properties file and write the generated results
	 */
	public void run() {
		// The document must be filtered and the properties loaded before writing looks up
		// references. Any exception stops the remaining steps and is only printed.
		try {
			parseDocument();
			parsePropertiesFile();
			writeXmlFileWithProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parse specific properties file based on file name and application arguments
	 */
	protected void parsePropertiesFile(){
		// Loads "<name>.properties" and then "<name><apps>.properties", where <name> is the path
		// minus its last extension. Keys in the second file override the first, and a missing file
		// is only reported. For example, "t.raw.xml" with {qm, rm} reads "t.raw.properties" and
		// then "t.raw.qm.rm.properties".
		fProperties = new Properties();

		
		String absolutePath = fFile.getAbsolutePath();
		int index = absolutePath.lastIndexOf("."); //$NON-NLS-1$
		if (index > 0){
			absolutePath = absolutePath.substring(0, index);
		}
		String file = absolutePath + PROPERTIES_FILE_EXTENSION;
		
		try {
			fProperties.load(new FileInputStream(new File(absolutePath + PROPERTIES_FILE_EXTENSION)));
		} catch (Exception e) {
			System.err.printf("Error: Failed to parse: %s due to: %s%n", //$NON-NLS-1$
					file, 
					e.getMessage());
		}
		
		file = absolutePath + getAppsString(fApps) + PROPERTIES_FILE_EXTENSION;

		try {
			fProperties.load(new FileInputStream(new File(file)));
		} catch (Exception e) {
			System.out.printf(
					"Info: Could not parse: %s%n   due to: %s%n", //$NON-NLS-1$
					file,
					e.getMessage());
		}
	}

	/**
	 * Parse xml document
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void parseDocument() throws ParserConfigurationException, SAXException, IOException{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        // Comments must survive parsing because the !tp: directives are comments.
        dbFactory.setIgnoringComments(false);

		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		fDoc = dBuilder.parse(fFile);
		// Filtering happens here, so fDoc holds only the kept nodes by the time it is written.
		handleNode(fDoc);
	}

	/**
	 * Recursively traverse xml document
	 * 
	 * @param node
	 */
	private void handleNode(Node node) {
		// add holds the verdict of the last directive comment. Text and plain comments pass
		// without changing it. The next other node, usually an element, is kept or removed by it
		// and then resets it, so one directive governs one element.
		boolean add = true;
		for (int i = 0; i < node.getChildNodes().getLength(); i++){
			Node child = node.getChildNodes().item(i);
			if (isAlwaysAddNode(child)){
				if (add) {
					handleNode(child);
				} else {
					node.removeChild(child);
					i--;
				}
			} else {
				if (add && !isTemplateComment(child)) {
					handleNode(child);
				} else {
					node.removeChild(child);
					i--;
				}
				add = shouldAddNode(child);
			}
			
		}
		
		
	}
	
	/**
	 * @param node
	 * @return true if this node should always be added
	 */
	private boolean isAlwaysAddNode(Node node){
		// True for text nodes and for comments that are not directives.
		if (!isTemplateComment(node) && (node.getNodeType() == Node.COMMENT_NODE) || node.getNodeType() == Node.TEXT_NODE){
			return true;
		}
		return false;
	}
	
	/**
	 * @param node
	 * @return true if this comment node denotes a templating directive
	 */
	private boolean isTemplateComment(Node node){
		if (node.getNodeType() == Node.COMMENT_NODE){
			String textContent = node.getTextContent();
			// The prefix must open the comment with no leading space, as in <!--!tp:rm-->.
			return textContent.startsWith("!tp:"); //$NON-NLS-1$
		}
		return false;
	}


	/**
	 * Parse templating directives to determine if this node should be added
	 * 
	 * @param node
	 * @return boolean
	 */
	private boolean shouldAddNode(Node node){
		// After "!tp:", ":" separates alternatives, and any one of them may match. Within an
		// alternative, space-separated names must all be selected, and a leading "!" requires the
		// name to be absent. So "!tp:rm qm:!ccm" keeps the node if rm and qm are selected, or if
		// ccm is not. Nothing after the prefix gives false, and a node that is not a directive
		// gives true.
		boolean add = true;
		if (node.getNodeType() == Node.COMMENT_NODE){
			
			String textContent = node.getTextContent();
			
			if (textContent.startsWith("!tp:")){ //$NON-NLS-1$
				//if it's a template comment, determine whether to add node based on application arguments 
				add = false;
				Scanner s = new Scanner(textContent.substring("!tp:".length())); //$NON-NLS-1$
				s.useDelimiter(":"); //$NON-NLS-1$
				while (s.hasNext()){
					String orApps = s.next();
					Scanner sc = new Scanner(orApps);
					boolean internalAdd = true;
					while (sc.hasNext()){
						String andApp = sc.next();
						if (andApp.startsWith("!")){ //$NON-NLS-1$
							andApp = andApp.substring(1);
							internalAdd = internalAdd && !fApps.contains(andApp);
						} else {
							internalAdd = internalAdd && fApps.contains(andApp);
						}
					}
					add = add || internalAdd;
				}
			}			
		} 
		return add;
	}

	/**
	 * Write result xml document and properties file
	 * 
	 * @throws FileNotFoundException
	 * @throws Exception
	 * @throws TransformerFactoryConfigurationError
	 */
	public void writeXmlFileWithProperties() throws FileNotFoundException,
			Exception, TransformerFactoryConfigurationError {
		fDoc.setXmlStandalone(true);
		Source source = new DOMSource(fDoc);
		StringWriter stringWriter = new StringWriter();
		Result result = new StreamResult(stringWriter);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer xformer = factory.newTransformer();
		
		xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// The declaration is written by hand at the top, followed by the notice, so the
		// transformer's own is dropped.
		xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
		 
		xformer.transform(source, result);

		String apps = getAppsString(fApps);
		String absolutePath = getBaseFileName();
		
		// "t.raw.xml" with {ccm, rm} writes "t.ccm.rm.xml" and "t.ccm.rm.properties".
		File file = new File(absolutePath + ".xml"); //$NON-NLS-1$
		
		Formatter f = new Formatter(file);
		Scanner sc = new Scanner(stringWriter.toString());
		
		boolean isPreviousLineBlank = false;
		f.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		f.format(WARNING, fFile.getName());
		Properties p = new Properties();
		while (sc.hasNextLine()){
			String line = sc.nextLine();

			// Whitespace-only lines become empty so the blank-line check below treats them alike.
			if (line.trim().isEmpty()){
				line = line.trim();
			}
			
			// Replaced with the same suffix used in the file name, e.g. ".ccm.rm".
			if (line.contains("${apps}")){ //$NON-NLS-1$
				line = line.replace("${apps}", apps); //$NON-NLS-1$
			}
			
			// %name references stay in the XML text, and only their values are copied into p for
			// the generated properties file. An unknown name throws, which ends the run before
			// that file is written.
			Matcher matcher = PROPERTY_PATTERN.matcher(line);
			while (matcher.find()){
				String propertyName = matcher.group(1);
				String propertyValue = (String)fProperties.get(propertyName);
				if (propertyValue == null){
					throw new RuntimeException("Property " + propertyName + " was not found."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				p.setProperty(propertyName, propertyValue);
			}	

			//don't permit more than 1 blank line
			if (isPreviousLineBlank && line.isEmpty()){
				continue;
			}
			
			f.format("%s\n", line); //$NON-NLS-1$
			isPreviousLineBlank = line.isEmpty();
		}
		
		f.close();
		writeProperties(absolutePath + PROPERTIES_FILE_EXTENSION, p);

	}
	
	/**
	 * @return the base file name
	 */
	protected String getBaseFileName() {
		String absolutePath = fFile.getAbsolutePath();
		// Only a ".raw.xml" ending is stripped. Any other name keeps its extension, so "a.xml"
		// with {qm} gives the base "a.xml.qm".
		if (absolutePath.endsWith(".raw.xml")){ //$NON-NLS-1$
			absolutePath = absolutePath.substring(0, absolutePath.length() - ".raw.xml".length()); //$NON-NLS-1$
		}
		return absolutePath + getAppsString(fApps);
	}

	/**
	 * Turn set of applications into this format for generated templates:
	 * e.g. .qm.rm
	 * 
	 * @param applications
	 * @return The apps String for this set of applications
	 */
	protected String getAppsString(SortedSet<String> applications) {
		// Each sorted app is prefixed by a dot: {qm, rm} gives ".qm.rm", and an empty set gives
		// "".
		String apps = ""; //$NON-NLS-1$
		for (String app : applications){
			apps += "." + app; //$NON-NLS-1$
		}
		return apps;
	}
	
	/**
	 * @param apps
	 * @param domain
	 * @return boolean if domain is contained in apps
	 */
	protected boolean contains(SortedSet<String> apps, String domain){
		for (String app : apps){
			if (app.equals(domain)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Write properties file to disk
	 * 
	 * @param file
	 * @param p 
	 * @throws FileNotFoundException
	 */
	protected void writeProperties(String file, Properties p) throws FileNotFoundException {
		
		// Keys are sorted so the output is stable between runs. Line breaks are removed from
		// values so each entry stays on one line.
		LinkedList<String> keys = new LinkedList<String>(p.stringPropertyNames());
		Collections.sort(keys);

		Formatter f = new Formatter(new File(file));
		// Ten %s%n pairs, one per header line below.
		f.format("%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n", //$NON-NLS-1$
				"###############################################################################", //$NON-NLS-1$
				"#Licensed Materials - Property of Acme Works", //$NON-NLS-1$
				"#(c) Copyright Acme Works 2010, 2015. All Rights Reserved.", //$NON-NLS-1$
				"#", //$NON-NLS-1$
				"#Note to U.S. Government Users Restricted Rights:  ", //$NON-NLS-1$
				"#Use, duplication or disclosure restricted by GSA ADP Schedule ", //$NON-NLS-1$
				"#Contract with Acme Works.", //$NON-NLS-1$
				"###############################################################################", //$NON-NLS-1$
				"# NLS_ENCODING=UTF-8", //$NON-NLS-1$
				"# NLS_MESSAGEFORMAT_VAR"); //$NON-NLS-1$
		
		for (String key : keys){
			String value = p.getProperty(key);
			f.format("%s=%s%n", key, value != null ? value.replace("\n", "").replace("\r", "") : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		f.close();
	}
}
