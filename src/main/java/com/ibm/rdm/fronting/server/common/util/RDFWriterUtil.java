package com.ibm.rdm.fronting.server.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFWriter;

/**
 * Writing models to text and bytes (UTF-8) and reading them back.
 */
public class RDFWriterUtil {

	/**
	 * The RDF syntaxes that models are written and read in.
	 */
	public enum RDFLanguage {
		RDFXML("RDF/XML"), //$NON-NLS-1$
		RDFXMLABBREV("RDF/XML-ABBREV"), //$NON-NLS-1$
		TURTLE("TURTLE"); //$NON-NLS-1$

		private final String jenaName;

		private RDFLanguage(String jenaName) {
			this.jenaName = jenaName;
		}
	}

	private RDFWriterUtil() {
	}

	/**
	 * @return a writer of abbreviated RDF/XML that writes URIs relative to the base where it can
	 *         and does not reject malformed URIs
	 */
	public static RDFWriter createCommonWriter() {
		RDFWriter writer = ModelFactory.createDefaultModel().getWriter(RDFLanguage.RDFXMLABBREV.jenaName);
		writer.setProperty("relativeURIs", "same-document, absolute, relative, parent, grandparent"); //$NON-NLS-1$ //$NON-NLS-2$
		writer.setProperty("allowBadURIs", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		return writer;
	}

	/**
	 * @return the model written as abbreviated RDF/XML, against no base
	 */
	public static String serializeModelToString(Model model) {
		return serializeModelToString(model, null);
	}

	/**
	 * @return the model written as abbreviated RDF/XML against the base
	 */
	public static String serializeModelToString(Model model, String base) {
		return serializeModelToString(createCommonWriter(), model, base);
	}

	/**
	 * @return the model written by the writer against the base
	 */
	public static String serializeModelToString(RDFWriter writer, Model model, String base) {
		return new String(serializeModelToUTF8(writer, model, base), StandardCharsets.UTF_8);
	}

	/**
	 * @return the UTF-8 bytes of the model written as abbreviated RDF/XML against the base
	 */
	public static byte[] serializeModelToUTF8(Model model, String base) {
		return serializeModelToUTF8(createCommonWriter(), model, base);
	}

	/**
	 * @return the UTF-8 bytes of the model written in the language against the base
	 */
	public static byte[] serializeModelToUTF8(RDFLanguage language, Model model, String base) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, language.jenaName, base);
		return out.toByteArray();
	}

	/**
	 * @return the UTF-8 bytes of the model written by the writer against the base
	 */
	public static byte[] serializeModelToUTF8(RDFWriter writer, Model model, String base) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.write(model, out, base);
		return out.toByteArray();
	}

	/**
	 * @return a stream over the UTF-8 bytes of the model written as abbreviated RDF/XML against
	 *         the base
	 */
	public static InputStream serializeModelToUTF8Stream(Model model, String base) {
		return new ByteArrayInputStream(serializeModelToUTF8(model, base));
	}

	/**
	 * @return the UTF-8 bytes of the text
	 */
	public static byte[] getUTF8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @return a new model read from RDF/XML in the stream, against no base
	 */
	public static Model deserializeModelFromUTF8Stream(InputStream in) {
		return deserializeModelFromUTF8(RDFLanguage.RDFXML, in, ""); //$NON-NLS-1$
	}

	/**
	 * @return a new model read from the stream in the language against the base
	 */
	public static Model deserializeModelFromUTF8(RDFLanguage language, InputStream in, String base) {
		Model model = ModelFactory.createDefaultModel();
		model.read(in, base, language.jenaName);
		return model;
	}

	/**
	 * @return a new model read from the UTF-8 bytes in the language against the base
	 */
	public static Model deserializeModelFromUTF8(RDFLanguage language, byte[] bytes, String base) {
		return deserializeModelFromUTF8(language, new ByteArrayInputStream(bytes), base);
	}

	/**
	 * @return a new model read from the text in the language against the base
	 */
	public static Model deserializeModelFromUTF8(RDFLanguage language, String text, String base) {
		return deserializeModelFromUTF8(language, getUTF8(text), base);
	}

	/**
	 * Writes the model to the object stream (as the length and UTF-8 bytes of its N-Triples), for
	 * {@link #readModel(ObjectInputStream)} to read back.
	 */
	public static void writeModel(ObjectOutputStream out, Model model) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		model.write(bytes, "N-TRIPLE"); //$NON-NLS-1$
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
	}

	/**
	 * @return a new model read from what {@link #writeModel(ObjectOutputStream, Model)} wrote
	 */
	public static Model readModel(ObjectInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		Model model = ModelFactory.createDefaultModel();
		model.read(new ByteArrayInputStream(bytes), null, "N-TRIPLE"); //$NON-NLS-1$
		return model;
	}
}
