/*
 * Converts a Word document stream into an XHTML DOM with the Aspose Words library, doing all of
 * the work in the constructor and then exposing the results through getters. The document is
 * loaded and normalized, and its paragraphs are counted to size progress reporting. An optional
 * list-locating visitor pass runs next, then a converting visitor pass, and that pass's DOM,
 * bookmarks, comment element, images, table of contents and warnings are copied into fields. A
 * running element counter, seeded by the caller, supplies ids to elements, and an exception from
 * the visitor passes is stored rather than thrown.
 */
package com.ibm.rdm.fronting.server.services.documentConverter.internal.impl;

import com.aspose.words.Node;
import com.aspose.words.NodeType;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ranges.Range;

public class WordConverter extends AbstractWordConverter {

	private List<BookmarkData> bookmarks;
	private Element comments;
	private Document document;
	private Collection<Element> images;
	private List<Range> tableOfContents;
	private Exception conversionException;
	
	private Log log;
	
	/**
	 * Next numeric id suffix; getElementCount lets a caller seed a later converter so ids keep
	 * rising.
	 */
	private int ec; // element counter
	
	private Collection<Warning> warnings;

	private boolean isParsingToModule = false;

	static {
		ConvertVisitor.initLicense();
	}

	/**
	 * Node names are matched exactly and case-sensitively; only these get a generated id.
	 */
	private static final String[] IDABLE_ELEMENTS = new String[]{ "p", "li", "table", "td", "h1", "h2", "h3", "h4", "h5", "h6","h7","h8", "h9", "a", "img"};

	/**
	 * Main constructor
	 * 
	 * @throws Exception
	 */
	public WordConverter(InputStream input, IProgressMonitor monitor, Set<ConvertOptions> convertOptions, Log log, int startingElementCount, boolean isPersistingToMoudle) throws Exception{
		// The counter, logger and flag are set before convert because the converting visitor
		// receives this object and load and convert read the logger.
		ec = startingElementCount;
		this.log = log;
		isParsingToModule = isPersistingToMoudle;
		ConvertVisitor visitor = convert(input, monitor, convertOptions, isParsingToModule);
		bookmarks = visitor.getBookmarks();
		comments = visitor.getComments();
		document = visitor.getDocument();
		images = visitor.getImages();
		tableOfContents = visitor.getTableOfContents();
		warnings = visitor.getWarnings();
	}

	public int getElementCount() {
		return ec;
	}
	
	@Override
	public void dipose() {
		bookmarks = null;
		comments = null;
		document = null;
		images = null;
		tableOfContents = null;
		conversionException = null;
		log = null;
		warnings = null;
	}

	@Override
	public Exception getConversionException() {
		return conversionException;
	}	


	/**
	 * Claims `work` units of the parent, begins a 1000-unit task on that child and wraps it so all
	 * 1000 units are consumed, with the main label prefixed to subtask names.
	 */
	IProgressMonitor prependingMonitor(SubMonitor monitor, int work) {
		SubMonitor sub = monitor.newChild(work);
		sub.beginTask("",1000);
		SubProgressMonitor subp = new SubProgressMonitor(sub, 1000, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		return subp;
	}

	/**
	 * Convert docx document to xhtml using AspOse Product
	 * 
	 * @param input  - docx document as InputStream
	 * @throws Exception if conversion fails
	 */
	private ConvertVisitor convert(InputStream input, IProgressMonitor monitor, Set<ConvertOptions>options, boolean isPersistingToModule) throws Exception{
		// Progress budget of 100: 50 for loading, 50 for the visitor passes, split 25 and 25 when
		// LIMITED_STYLES runs the locator pass.
		SubMonitor mon = SubMonitor.convert(monitor, RRSNLS.getNLS(ServerMessages.class).WordConverter_processing, 100);
		ConvertVisitor converter = null;
		mon.subTask(RRSNLS.getNLS(ServerMessages.class).WordConverter_loading);
		com.aspose.words.Document doc = load(input);
		mon.worked(50);
		// The paragraph count is handed to each visitor with its monitor.
		int paras = countParagraphs(doc);
		
		long start = System.currentTimeMillis();
		try {
			int remainingWork = 50;
			SimpleListLocatorVisitor locator = new SimpleListLocatorVisitor(options, isPersistingToModule);
			if(options.contains(ConvertOptions.LIMITED_STYLES)){
				remainingWork = 25;
				locator.setMonitor(prependingMonitor(mon,25), paras);
				// A locator failure is printed and ignored, so conversion still proceeds with
				// whatever the locator gathered.
				try{ doc.accept(locator);} catch(Exception e){ e.printStackTrace(); } // recovering
			}
			converter = new ConvertVisitor(locator, options,this);
			converter.setMonitor(prependingMonitor(mon,remainingWork), paras);
			doc.accept(converter);
		}
		catch(Exception e){
			// Kept for getConversionException; the constructor still reads results from the
			// returned visitor.
			conversionException = e;
		}
		finally {
			long end = System.currentTimeMillis();
			if (log != null && log.isTraceEnabled())
				log.trace("Converted in "+(end-start)+"ms");
			// Runs in finally so the caller's monitor is completed even when conversion fails.
			monitor.done();
		}
		return converter;
	}
	
	private int countParagraphs(com.aspose.words.Document doc){
		int count = 0;
		// nextPreOrder walks the whole tree depth-first, starting at the document node itself, and
		// yields null after the last node.
		for (Node curNode = doc; curNode != null; curNode = curNode.nextPreOrder(doc)) {
			if(curNode.getNodeType() == NodeType.PARAGRAPH) count++;
		}
		return count;
	}

	/**
	 * Loads the Document and finishes internal model population
	 * @throws Exception
	 */
	private com.aspose.words.Document load(InputStream input) throws Exception{
		long start = System.currentTimeMillis();
		com.aspose.words.Document doc = new com.aspose.words.Document(input);
		
		// Accepting revisions first makes tracked changes appear as final text in the output.
		doc.acceptAllRevisions();
		
		//Coalesce runs with identical formatting
		doc.joinRunsWithSameFormatting();
		//pushes table style attributes into its cells
		doc.expandTableStylesToDirectFormatting();
		// These updates are best-effort; a failure leaves the document's existing layout, labels,
		// fields or counts.
		try{doc.updatePageLayout();}catch(Exception e){ /*Do nothing*/ }
		try{doc.updateListLabels();}catch(Exception e){/*Do nothing*/}
		try{doc.updateFields();}catch(Exception e){/*Do nothing*/}
		//updates initial word count
		try{doc.updateWordCount();}catch(Exception e){/*Do nothing*/}
		
		long end = System.currentTimeMillis();
		if (log != null && log.isTraceEnabled())
			log.trace("Loaded in "+(end-start)+"ms");
	
		// The caller's stream is closed here once the document has been parsed.
		input.close();
		return doc;
	}

	public Element getComments(){return comments;}

	@Override
	public Document getDocument() {
		return document;
	}
	
	public String getDocumentContent(){
		long start = System.currentTimeMillis();
		// Serialized on demand, so each call, including each toString, rebuilds the whole string.
		String result = serializeDocument(getDocument());
		long end = System.currentTimeMillis();
		if (log != null && log.isTraceEnabled())
			log.trace("Serialized in "+(end-start)+"ms");

		return result;
	}

	@Override
	public Collection<Element> getImages() {
		return images;
	}

	@Override
	public Collection<BookmarkData> getBookmarks() {
		return bookmarks;
	}
	
	@Override
	public Collection<Warning> getWarnings() {
		return warnings;
	}

	@Override
	public String toString() {
		return getDocumentContent();
	}

	@Override
	public List<Range> getTableOfContents() {
		return tableOfContents;
	}

	Element addId(Element e, boolean insideComment) {
		// Elements inside a comment get no id and leave the counter unchanged.
		if(insideComment) return e;
		
		String name = e.getNodeName();
		for(String validName : IDABLE_ELEMENTS) {
			if( name.equals(validName)){
				// With ec at 7, a "p" gets id "_7" and ec becomes 8; a "span" gets nothing and ec
				// stays 7.
				e.setAttribute("id", "_"+Integer.toString(ec)); //$NON-NLS-1$ //$NON-NLS-2$
				ec++;
				break;
			}
		}
		return e;
	}
	
	@Override
	public Element createNewElement(String tagName) {
		
		// Needs the document field set, which happens only after the converting visitor has
		// finished.
		Element element = document.createElement(tagName);
		
		addId(element,false);
		
		return element;
	}

	public Log getLogger() {
		return log;
	}

	public boolean isPersistingToModule() {
		return isParsingToModule;
	}
}
