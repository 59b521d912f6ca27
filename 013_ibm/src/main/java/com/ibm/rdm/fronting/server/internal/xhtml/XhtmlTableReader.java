package com.ibm.rdm.fronting.server.internal.xhtml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XHTML table string back into an RrsRichTable; only the row and cell structure is kept,
 * and every cell takes its default values.
 */
public class XhtmlTableReader {
	/**
	 * finds the first child of the provided node that is an element node
	 * @param node the parent node
	 * @return the first child of the provided node that is an element node
	 */
	public Node nextChildElement(Node node) {
		// Stays null when the node has no children or none of them is an element, so callers must
		// handle a null result.
		Node result=null;
		if(node.hasChildNodes()){
			NodeList nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node currentNode = nodeList.item(i);
				if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
					result = currentNode;
					break;
				}
			}
		}		
		return result;
	}
	/**
	 * parse the data child cells of the provided row node and add them to the provided RichTableRow
	 * @param rowNodes nodelist of row children
	 * @param richTableRow table row to that is the destination of the cells
	 */
	public void parseChildCells(NodeList rowNodes, RrsRichTableRow richTableRow){
		// Text, comment and whitespace nodes between cells are skipped; one default cell is added
		// per matching element, so the cell count follows the markup.
		for (int j = 0; j < rowNodes.getLength(); j++) {
			Node rowNode = rowNodes.item(j);
			if (rowNode.getNodeType() == Node.ELEMENT_NODE){
				if (rowNode.getNodeName() == XhtmlTableConstants.getTableCellElementKey()){
					RrsRichTableCell richTableCell = new RrsRichTableCell();
					//TODO: read attributes and content from HTML and add to cell, pass for now since cell already has defaults defaults
					richTableRow.addCell(richTableCell);
				}
			}
		}
	}
	/**
	 * parse the row children of the provided bod node and add them to the richTable.  This can be tbody, thead, or tfoot
	 * @param nodeList nodelist of row children
	 * @param richTable table to that is the destination the rows
	 */
	public void parseChildRows(NodeList nodeList, RrsRichTable richTable){
		// Only element children named as table rows become rows; each row's own children are then
		// scanned for cells.
		for (int j = 0; j < nodeList.getLength(); j++) {
			Node tbodyNode = nodeList.item(j);
			if (tbodyNode.getNodeType() == Node.ELEMENT_NODE){
				if (tbodyNode.getNodeName() == XhtmlTableConstants.getTableRowElementKey()){
					RrsRichTableRow richTableRow = new RrsRichTableRow();
					NodeList rows = tbodyNode.getChildNodes();
					parseChildCells(rows, richTableRow);
					richTable.addRow(richTableRow);
				}
			}
		}
	}
	/**
	 * parses the given HTML string into a RichTable
	 * @param xhtmlString HTML string of an XHTML table
	 * @return the richtable support class which can be used with the RichTableWriter or null if the document could not be parsed
	 */
	public RrsRichTable parse(String xhtmlString) {
		RrsRichTable richTable = new RrsRichTable();
		try {       
               // External general and parameter entities are turned off and secure processing is
               // on, so the parse never pulls in outside content.
               DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
               dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
               dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               dbf.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
               
               DocumentBuilder builder = dbf.newDocumentBuilder();
               // The string is handed over as UTF-8 bytes and the parser decodes them itself.
               Document xmlDoc = builder.parse(new InputSource(new ByteArrayInputStream(xhtmlString.getBytes("utf-8"))));
           
               // The table is looked for as the first element child of the document's first node,
               // not as the root itself.
               Node rootNode = xmlDoc.getFirstChild();
               Node tableNode=nextChildElement(rootNode);
               // With no element child, tableNode is null and the resulting exception lands in the
               // catch, giving a null result.
               if (tableNode.getNodeName()==XhtmlTableConstants.getTableElementKey()){
            	   NodeList nodeList = tableNode.getChildNodes();
            	   parseChildRows(nodeList, richTable); 
               }
		}
		catch (Exception e) {  
			// Any failure, during parsing or afterwards, yields null rather than a partly filled
			// table.
			richTable = null;
		} 
		return richTable;
	}
}
