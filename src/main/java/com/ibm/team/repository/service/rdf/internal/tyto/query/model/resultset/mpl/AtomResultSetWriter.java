/*
 * Renders a result set as an Atom feed document. write builds a feed root with a fixed title, then
 * hands each row to the converter registered for that row's runtime class. Finally it serializes
 * the document to text and writes its bytes to the stream. Converters must be registered through
 * putResultConverter before write is called, and they stay in a map shared by every later call on
 * the same writer.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.mpl;

import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IElementFactory;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IResultConverter;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.impl.ElementFactory;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSet;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSetRow;
import com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset.IResultSetWriter;
import com.ibm.team.repository.service.rdf.utils.XmlUtilsW3C;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AtomResultSetWriter implements IResultSetWriter {

	public void write(IResultSet results, OutputStream stream) throws Exception {
		Document doc = XmlUtilsW3C.createDocument();
		IElementFactory ef = new ElementFactory(doc);
		Element root = ef.createElement("feed");
		root.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		Element node = ef.createElement("title");
		root.appendChild(node);
		node.setTextContent("Query Result Feed");
		doc.appendChild(root);
		// we loop over the entries and we render them out
		// we assume that we have a converter 
		// available for each row class
		for (IResultSetRow entry : results.getRowAsArray()) {
			// The lookup uses the row's exact class, so a converter registered only for an
			// interface or superclass of the row is not found.
			getResultConverter(entry.getClass()).updateNode(entry, root, ef);
		}
		String out = XmlUtilsW3C.toString(doc);
		System.out.println(out);
		// getBytes without an argument encodes the text with the platform default charset.
		stream.write(out.getBytes());
		
	}


	/**
	 * Keyed by concrete row class; a second put for the same class replaces the earlier converter.
	 */
	private Map<Class<?>, IResultConverter<IResultSetRow>> resultConverters = 
		new HashMap<Class<?>, IResultConverter<IResultSetRow>>(10);
	
	public IResultConverter<IResultSetRow> getResultConverter(Class<?> resultClass) {
		return resultConverters.get(resultClass);
	}

	@SuppressWarnings("unchecked")
	public IResultConverter<IResultSetRow>[] getResultConvertersAsArray() {
		return resultConverters.values().toArray(
				new IResultConverter[] {});
	}
	
	public void putResultConverter(Class<?> resultClass, IResultConverter<IResultSetRow> converter) {
		this.resultConverters.put(resultClass, converter);
	}

}
