/*
 * Parses a patch string of dot-terminated lines, each an action word followed by subject,
 * predicate and object, into PatchLine objects, and writes PatchLine lists back out as text.
 * updateTDB and updateGraph both parse the whole string first, then apply each line in order as an
 * add or a delete: to a DatasetGraph as quads, or to a Graph as triples. getNode is the shared
 * step that turns each term token into a Jena Node.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.system.RiotLib;
import org.apache.jena.riot.tokens.Token;
import org.apache.jena.riot.tokens.TokenType;
import org.apache.jena.riot.tokens.Tokenizer;
import org.apache.jena.riot.tokens.TokenizerFactory;

public class RDFPatchUtils {
	private static Log _log = LogFactory.getLog
            (RDFPatchUtils.class);
	
	/**
	 * IRI tokens go through RiotLib.createIRIorBNode on their image, so an IRI in blank-node form
	 * becomes a blank node; every other token converts itself.
	 */
	private static Node getNode(Token t){
	    if(t.isIRI()){
	        return RiotLib.createIRIorBNode(t.getImage());
	    }
	    return t.asNode();
	}
	
	/**
	 * Tokens are grouped by DOT tokens, and any tokens after the last dot are dropped without
	 * error, so a string with no dot at all fails. Example: "A <s> <p> <o> ." gives one group of
	 * four tokens and one ADD line.
	 */
	public static List<PatchLine> getPatchLineListFromPatchLine(final String rdfPatchLine) throws RDFPatchException {
		Tokenizer tokenizer = TokenizerFactory.makeTokenizerString(rdfPatchLine);
		List<List<Token>> patchLines = new ArrayList<List<Token>>();
		List<Token> tokens = new ArrayList<Token>();
        while (tokenizer.hasNext()) {
            Token token = tokenizer.next();
            if(!token.hasType(TokenType.DOT)){
                tokens.add(token);
                continue;
            }
            // The dot closes the group but is not kept, so a complete line holds exactly four
            // tokens.
            patchLines.add(tokens);
            tokens = new ArrayList<Token>();
        }

        List<PatchLine> patchLineList = new ArrayList<PatchLine>();
        if (patchLines.isEmpty()) {
            throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.line"), rdfPatchLine)); //$NON-NLS-1$
        }
        
        List<Token> line = null;
        Iterator<List<Token>> patchLineIter = patchLines.iterator();
        
        while(patchLineIter.hasNext()) {
            line = patchLineIter.next();
            // Each group must be exactly an action plus three terms; even a comment line needs
            // four tokens to pass this check.
            if (line.size() != 4) {
                throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.line"), rdfPatchLine)); //$NON-NLS-1$
            }
            Token ctl = line.get(0);
            if (!ctl.isWord()) {
                throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.word"), rdfPatchLine)); //$NON-NLS-1$
            }
            String quadAction = ctl.getImage();
            // An action word starting with "#" is skipped only after the size and word checks, and
            // it yields no PatchLine.
            if (quadAction.startsWith("#")) { //$NON-NLS-1$
                continue;
            }
            Node subject = getNode(line.get(1));
            Node predicate = getNode(line.get(2));
            Node object = getNode(line.get(3));
            // The quad's graph node is the same Node as its subject.
            Node graph = subject;
            if (quadAction.equals("A")) { //$NON-NLS-1$
            	patchLineList.add(new PatchLine(QuadAction.ADD, new Quad(graph, subject, predicate, object)));
            } else if (quadAction.equals("D")) { //$NON-NLS-1$
            	patchLineList.add(new PatchLine(QuadAction.DELETE, new Quad(graph, subject, predicate, object)));
            } else {
                // Any action other than exactly "A" or "D" aborts the whole parse, so no partial
                // list is returned.
                throw new RDFPatchException(MessageFormat.format(Messages.getServerString("RDFPatchUtils.op"),quadAction,rdfPatchLine)); //$NON-NLS-1$
            }
        }
        
        return patchLineList;
	}

    /**
     * Parsing finishes before the first change, so a malformed line anywhere leaves dsg untouched.
     * Adds and deletes then run in patch order, so a later line can undo an earlier one.
     */
    public static void updateTDB(final String patchString, final DatasetGraph dsg) throws RDFPatchException {
        List<PatchLine> patchLineList = getPatchLineListFromPatchLine(patchString);
        Iterator<PatchLine> patchLineIter = patchLineList.iterator();
        PatchLine patchLine = null;
        while(patchLineIter.hasNext()) {
            patchLine = patchLineIter.next();
            if (patchLine.getQuadAction() == QuadAction.ADD) {
                dsg.add(patchLine.getQuad());
            }
            else if (patchLine.getQuadAction() == QuadAction.DELETE) {
                dsg.delete(patchLine.getQuad());
            }
        }
    }
    
    /**
     * Works like updateTDB but applies only the triple part of each quad, so the graph node is
     * ignored.
     */
    public static void updateGraph(final String patchString, Graph graph) throws RDFPatchException {
        List<PatchLine> patchLineList = getPatchLineListFromPatchLine(patchString);
        Iterator<PatchLine> patchLineIterator = patchLineList.iterator();
        PatchLine patchLine = null;
        while(patchLineIterator.hasNext()) {
            patchLine = patchLineIterator.next();
            if (patchLine.getQuadAction() == QuadAction.ADD) {
                graph.add(patchLine.getQuad().asTriple());
            }
            else if (patchLine.getQuadAction() == QuadAction.DELETE) {
                graph.delete(patchLine.getQuad().asTriple());
            }
        }        
    }
    
    public static String writePatchLinesToRDFPatch(final List<PatchLine> patchLineList) throws IOException, RDFPatchException {
        final String spacer = " "; //$NON-NLS-1$
        
        StringWriter patchString = new StringWriter();
        
        Iterator<PatchLine> patchLineIterator = patchLineList.iterator();
        PatchLine patchLine = null;
        while(patchLineIterator.hasNext()) {
            patchLine = patchLineIterator.next();
            final Quad quad = patchLine.getQuad();
            ArrayList<Triple> list = new ArrayList<Triple>(){{
                add(quad.asTriple());
            }};
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                // Each quad is serialized alone as N-Triples into its own buffer. The output line
                // is the action label, one space, then that text, which ends with its own dot and
                // newline.
                RDFDataMgr.writeTriples(stream,list.iterator());
                patchString.append(patchLine.getQuadAction().label);
                patchString.append(spacer);
                // The bytes are decoded with the platform default charset.
                patchString.append(stream.toString());
                stream.flush();
            } catch (Exception e) {
            	throw new RDFPatchException(e);
            } finally {
            	// Close failures are only logged, so they never replace the result or an exception
            	// already thrown.
            	if (stream != null) {
            		try {
            			stream.close();
            		} catch (IOException e) {
            			_log.error(e);
            		}
                }
            }
        }
        
        return patchString.toString();
    }
}
