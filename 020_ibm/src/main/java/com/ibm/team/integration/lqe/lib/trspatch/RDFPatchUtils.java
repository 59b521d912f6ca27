/*
 * Parses and applies RDF patch text in which each statement is an action word ("A" to add, "D" to
 * delete), then subject, predicate and object, and then a dot; it also writes such text back from
 * PatchLine lists. getPatchLineListFromPatchLine turns a string into PatchLines whose quads all
 * use one given graph node. updateTDB applies them to a dataset as quads, and updateGraph applies
 * them to a single Graph as triples. In both, a delete whose object is a variable removes every
 * object for that subject and predicate.
 */
package com.ibm.team.integration.lqe.lib.trspatch;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.QuadAction;
import com.ibm.team.integration.lqe.lib.trspatch.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.system.RiotLib;
import org.apache.jena.riot.tokens.Token;
import org.apache.jena.riot.tokens.TokenType;
import org.apache.jena.riot.tokens.Tokenizer;
import org.apache.jena.riot.tokens.TokenizerFactory;

/**
 * Utility to support parsing and writing of RDFPatch files
 *
 */
public class RDFPatchUtils {

	private static Log _log = LogFactory.getLog(RDFPatchUtils.class);
	
	/**
	 * IRI tokens go through RiotLib.createIRIorBNode, which can produce a blank node instead of an
	 * IRI; all other tokens use the token's own node conversion.
	 */
	private static Node getNode(Token t) {
		if (t.isIRI()) {
			return RiotLib.createIRIorBNode(t.getImage());
		}
		return t.asNode();
	}
	
	public static List<PatchLine> getPatchLineListFromPatchLine(Node graph, String rdfPatchLine) throws RDFPatchException {
		Tokenizer t1 = TokenizerFactory.makeTokenizerString(rdfPatchLine);
				
		List<List<Token>> patchLines = new ArrayList<List<Token>>();
		List<Token> tokens = new ArrayList<Token>();
		// Tokens are grouped into statements at each DOT, and tokens after the last dot are
		// dropped; for example "A <s> <p> <o> . D <s> <p> ?x ." gives two groups of four tokens.
		while(t1.hasNext()) {
			Token token = t1.next();			
			if (!token.hasType(TokenType.DOT)) {
				tokens.add(token);
			} else {
				patchLines.add(tokens);
				tokens = new ArrayList<Token>();
			}
		}		
		
		List<PatchLine> patchLineList = new ArrayList<PatchLine>();
		// Text with no dot at all yields no statements and is rejected.
		if (patchLines.isEmpty()) {
			throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.line"), rdfPatchLine));
		}
		for(List<Token> line : patchLines) {						
			// should be an action name, expected a subject, a predicate and an object ("A" or "D", sub, pred, obj)
			if (line.size() != 4) {
				// The size check runs before the comment check at the "#" test, so a comment
				// statement must also have exactly four tokens.
				throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.line"), rdfPatchLine));
			}

			// first token is the action
			Token ctl = line.get(0);
			if (!ctl.isWord()) { throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.word"), rdfPatchLine)); }
			String quadAction = ctl.getImage();

			if (quadAction.startsWith("#")) { continue; } // skip comment lines
				
			Node subject = getNode(line.get(1));
			Node predicate = getNode(line.get(2));
			Node object = getNode(line.get(3));
				
			// Actions are matched case-sensitively, so "a" or "d" fail as unknown operations.
			if (quadAction.equals("A")) {
				patchLineList.add(new PatchLine(QuadAction.ADD, new Quad(graph, subject, predicate, object)));
			} else if (quadAction.equals("D")) {
				patchLineList.add(new PatchLine(QuadAction.DELETE, new Quad(graph, subject, predicate, object)));
			} else {
				throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.op"), quadAction, rdfPatchLine));
			}					
		}
		return patchLineList;
	}

	public static void updateTDB(String patchString, DatasetGraph dsg, Node g) throws RDFPatchException {
		// Every line is parsed before any change is made, so a parse error leaves the dataset
		// untouched; a failure inside dsg partway through leaves the earlier lines applied.
		List<PatchLine> patchLineList = getPatchLineListFromPatchLine(g, patchString);
		
		for(PatchLine patchLine : patchLineList) {
			if (patchLine.getQuadAction() == QuadAction.ADD) {
				dsg.add(patchLine.getQuad());
			} else if (patchLine.getQuadAction() == QuadAction.DELETE) {
				
				// if the end of the quad is a wildcard, we need to delete everything
				if (patchLine.getQuad().getObject().isVariable()) {
					
					// Only the object becomes a wildcard, so with "D <s> <p> ?x ." every object of
					// <s> <p> in that graph is deleted.
					dsg.deleteAny(patchLine.getQuad().getGraph(),
							patchLine.getQuad().getSubject(),
							patchLine.getQuad().getPredicate(),
							Node.ANY);
				} else {
					dsg.delete(patchLine.getQuad());
				}
			}
		}
	}
	
	public static void updateGraph(String patchString, Graph graph, Node fromG) throws RDFPatchException {
		// fromG only fills the quads; asTriple below discards it, so every change goes to the
		// given graph.
		List<PatchLine> patchLineList = getPatchLineListFromPatchLine(fromG, patchString);
		for(PatchLine patchLine : patchLineList) {
			if (patchLine.getQuadAction() == QuadAction.ADD) {
				graph.add(patchLine.getQuad().asTriple());
			} else if (patchLine.getQuadAction() == QuadAction.DELETE) {
				Triple t = patchLine.getQuad().asTriple();
								
				// if the end of the triple is a wildcard, we need to delete everything
				if (t.getObject().isVariable()) {
					// Same wildcard rule as updateTDB, here on the triple's object.
					graph.remove(t.getSubject(), t.getPredicate(), Node.ANY);
				} else {
					graph.delete(t);
				}
			}
		}		
	}
	
	public static String writePatchLinesToRDFPatch(List<PatchLine> patchLineList) throws IOException, RDFPatchException {
		
		String spacer = " "; // delimiter in rdf string
		
		StringWriter patchString = new StringWriter();
		for(PatchLine patchLine : patchLineList) {
			final Quad quad = patchLine.getQuad();
			
			// using jena RDFDataMgr
			// API only takes iterators of type Triple so we have to do this...
			List<Triple> list = new ArrayList<Triple> () {{ add(quad.asTriple()); }};
											
			ByteArrayOutputStream stream = null;
			try {
				stream = new ByteArrayOutputStream();			
				// The triple is written in N-Triples form, which supplies the closing dot and line
				// end for each patch line; the action's label is written before it.
				RDFDataMgr.writeTriples(stream, list.iterator());
				patchString.append(patchLine.getQuadAction().label);
				patchString.append(spacer);				
				patchString.append(stream.toString());
				stream.flush();
			} catch (Exception e) {
				// Any failure while serializing is wrapped, so callers only handle
				// RDFPatchException.
				throw new RDFPatchException(e);
			} finally {
				// close any open streams
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ioe) { _log.error(ioe); }
				}
			}
		}
		return patchString.toString();
	}
}
