package com.ibm.rdm.fronting.server.internal.xhtml;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds an XHTML table string from an RrsRichTable: a header string, one table element with a
 * single tbody, then a footer string.
 */
public class XhtmlTableWriter {

	/**
	 * Adds a span link element (<span><a></a></span>) as a child of the provided parent element.  
	 * The span element contains an anchor element with the link URL and classes taken from the 
	 * linkprops parameter.
	 * @param parentElement parent element for the link 
	 * @param document the document the of the destination HTML, used to create the elements
	 * @param linkprops provides input link properties to create on the linkElement
	 */	
	public void addSpanLinkElement(Element parentElement, Document document, RrsRichTableCellLinkElement linkprops){
		//add span
		Element span = document.createElement(XhtmlTableConstants.getSpanElementKey());
		span.setAttribute(XhtmlTableConstants.getClassAttributeKey(), linkprops.getcLinkClass());
		//a element
		Element aElement = document.createElement(XhtmlTableConstants.getLinkElementKey());
		aElement.setAttribute(XhtmlTableConstants.getClassAttributeKey(), linkprops.getaLinkClass());
		aElement.setAttribute(XhtmlTableConstants.getHREFAttributeKey(), linkprops.getLinkURL());
		aElement.setTextContent("&nbsp;");
		span.appendChild(aElement);
		//append our builtLinkElement in the proper order
		parentElement.appendChild(span);
	}
	
	/**
	 * adds a span element with content to the parent element
	 * @param parentElement parent element for the span element
	 * @param document source document
	 * @param content content to be included in the span
	 */
	public void addSpanElement(Element parentElement, Document document, String content){
		Element span = document.createElement(XhtmlTableConstants.getSpanElementKey());
		span.setTextContent(content);
		parentElement.appendChild(span);
	}

	/**
	 * Writes one td per cell; colspan and rowspan are always written, even when they are 1, and
	 * the style is copied as given.
	 */
	public void processTableCell(Element parentElement, Document document, RrsRichTableCell richTableCell){
		//<td [colspan="x"] [rowspan="x"] style="height:y; width:z">
		Element td = document.createElement(XhtmlTableConstants.getTableCellElementKey());
		td.setAttribute(XhtmlTableConstants.getColspanAttributeKey(), Integer.toString(richTableCell.getColspan()));
		td.setAttribute(XhtmlTableConstants.getRowspanAttributeKey(), Integer.toString(richTableCell.getRowspan()));
		td.setAttribute(XhtmlTableConstants.getStyleAttributeKey(), richTableCell.getStyle());
		//   two spacing spans, the link span <span><a></a></span>, then a trailing spacing span
		addSpanElement(td, document, " ");
		addSpanElement(td, document, " ");
		addSpanLinkElement(td, document, richTableCell.getLinkElement());
		addSpanElement(td, document, "  ");
		parentElement.appendChild(td);
	}

	/**
	 * Cells are emitted in index order from 0 to getCellCount()-1, so the tr mirrors the row's
	 * cell list.
	 */
	public void processTableRow(Element parentElement, Document document, RrsRichTableRow richTableRow){
		Element tr = document.createElement(XhtmlTableConstants.getTableRowElementKey());				
		for (int k=0; k<richTableRow.getCellCount(); k++){						
			processTableCell(tr, document, richTableRow.getTableCell(k));
		}
		parentElement.appendChild(tr);
	}

	/**
	 * Adds an XHTML table element to the HTML string as the specified element with the specified attributes. The table 
	 * may use spans elements to help preserve space around the enclosing bounding space
	 * @param richTable the class designating the information necessary to contruct the table
	 * @return the generated XHTML table string containing the table element and its children
	 * @throws Exception if the XML parser or transformer can't be created or fails
	 */
	public String createTableXhtml(RrsRichTable richTable) throws Exception{
		// The result is the header string, the serialized table, then the footer string; header
		// and footer are plain text outside the DOM.
		String xhtmlString = XhtmlTableConstants.getXhtmlHeaderIdentifier();

		//prepare new document and default table
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
		// Same parser settings as the reader; the builder is used here only to create an empty
		// document.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		
		DocumentBuilder parser = dbf.newDocumentBuilder();
		Document xmlDoc = parser.newDocument();				
		Element table = xmlDoc.createElement(XhtmlTableConstants.getTableElementKey());
		table.setAttribute(XhtmlTableConstants.getBorderAttributeKey(), Integer.toString(richTable.getBorderStyle()));
		table.setAttribute(XhtmlTableConstants.getCellPaddingAttributeKey(), Integer.toString(richTable.getCellPadding()));
		table.setAttribute(XhtmlTableConstants.getCellSpacingAttributeKey(), Integer.toString(richTable.getCellSpacing()));
		table.setAttribute(XhtmlTableConstants.getStyleAttributeKey(), richTable.getDisplayStyle());
		
		// Every row goes into this one tbody; no thead or tfoot is produced.
		Element tableBody = xmlDoc.createElement(XhtmlTableConstants.getTableBodyElementKey());
		table.appendChild(tableBody);
		// process table rows		
		for (int i=0; i<richTable.getRowCount(); i++){
			RrsRichTableRow richTableRow = richTable.getTableRow(i);
			processTableRow(tableBody, xmlDoc, richTableRow);
		}
		// The table becomes the document element once its rows are built; a document takes only
		// one element child.
		xmlDoc.appendChild(table);
		
		StringWriter sw  = new StringWriter();
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// The XML declaration is left out because the header string already opens the output, and
		// a declaration after it would not be at the start.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.METHOD, "xhtml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The characters go to a StringWriter, so no bytes are encoded at this step.
		transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
		transformer.transform(new DOMSource(xmlDoc), new StreamResult(sw));
		xhtmlString += sw.toString();
	
		//Finish with the footer string
		xhtmlString += XhtmlTableConstants.getXhtmlFooterIdentifier();
		
		return xhtmlString;
	}
}
