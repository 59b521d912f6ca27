/*
 * Reads an XML document from a Reader into an EMF object for the "xml" format. It borrows a parser
 * from ParserPool and parses the input. It then checks that the root element carries
 * serializeVersion 0.3 in the Serializer namespace. The root is handed to the shared
 * XMLDeserializer_03 instance, and the resulting object is returned with the version string.
 */
package com.ibm.team.repository.common.serialize.internal.xml;

import com.ibm.team.repository.common.serialize.IDeserializeResult;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.DeserializeResult;
import com.ibm.team.repository.common.serialize.internal.Deserializer;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.emf.ecore.EObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLDeserializer extends Deserializer {
	private static XMLDeserializer_03 xmlDeserializer_03 = new XMLDeserializer_03();

	@Override
	public String getFormat() {
		return "xml";
	}
	
	@Override
	public IDeserializeResult deserialize(Reader reader) throws SerializeException {
		DocumentBuilder documentBuilder = ParserPool.INSTANCE.obtainDocumentBuilder();
		
		try {
			InputSource inputSource = new InputSource(reader);
			final Document document = documentBuilder.parse(inputSource);
			final Element root = document.getDocumentElement();
			
			// A missing attribute is treated the same whether the DOM returns null or an empty
			// string; any value other than exactly "0.3" is rejected as a wrong version.
			String mvAttr = root.getAttributeNS("http://www.ibm.com/team/1.0.0/Serializer", "serializeVersion");
			if (mvAttr == null || mvAttr.length() == 0)
				throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer.ErrorMissingAttr"), "http://www.ibm.com/team/1.0.0/Serializer", "serializeVersion")); //$NON-NLS-1$
			if (! mvAttr.equals("0.3")) 
				throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer.ErrorWrongVersion"), mvAttr)); //$NON-NLS-1$
			
			final EObject eObject = xmlDeserializer_03.deserializeEObject(root);
			return new DeserializeResult(eObject, mvAttr);
		} catch (SAXException e) {
		    throw SerializeException.from(e);
		} catch (IOException e) {
		    throw SerializeException.from(e);
		} finally {
			// Runs on success and on every exception, including the version checks, so the
			// borrowed builder goes back to the pool either way.
			ParserPool.INSTANCE.releaseParser(documentBuilder);
		}
	}
}
