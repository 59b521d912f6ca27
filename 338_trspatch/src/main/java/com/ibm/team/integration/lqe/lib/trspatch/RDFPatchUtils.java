/*
 * Converts between the text form of an RDF patch and PatchLine objects, and applies patches to a
 * Jena dataset or graph. Text is split into statements at DOT tokens, each checked to be an action
 * word followed by three terms, and turned into an ADD or DELETE PatchLine holding a Quad. Both
 * update methods parse the whole string first and then replay the list in order, while the writer
 * turns PatchLines back into action-labelled N-Triples lines.
 */
package com.ibm.team.integration.lqe.lib.trspatch;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.QuadAction;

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

public class RDFPatchUtils {
    /**
     * Used only to report a failure to close a stream in the writer.
     */
    private static Log _log = LogFactory.getLog(RDFPatchUtils.class);

    /**
     * IRI tokens go through RiotLib's IRI-or-blank-node factory rather than asNode, so an IRI
     * image may come back as a blank node; all other tokens convert directly.
     */
    private static Node getNode(Token token) {
        if (token.isIRI()) {
            return RiotLib.createIRIorBNode(token.getImage());
        } else {
            return token.asNode();
        }
    }

    /**
     * Utility method to parse the text string of an RDF Patch and return a List of
     * 'PatchLine' objects.
     *
     * @throws RDFPatchException
     */
    public static List<PatchLine> getPatchLineListFromPatchLine(String rdfPatchLine) throws RDFPatchException {
        // Tokens are grouped into statements by the DOT tokens that end them; tokens after the
        // last DOT never reach a group and are dropped, so "A <s> <p> <o> . D <s> <p> <o>" yields
        // only the ADD.
        Tokenizer tokenizer = TokenizerFactory.makeTokenizerString(rdfPatchLine);
        List<List<Token>> patchLines = new ArrayList<>();
        List<Token> tokens = new ArrayList<>();
        while (tokenizer.hasNext()) {
            Token token = tokenizer.next();
            if (token.hasType(TokenType.DOT)) {
                patchLines.add(tokens);
                tokens = new ArrayList<>();
            } else {
                tokens.add(token);
            }
        }
        List<PatchLine> patchLineList = new ArrayList<>();
        // Input with no DOT at all, including an empty string, produces no group and is rejected
        // below.
        if (!patchLines.isEmpty()) {
            for (List<Token> line : patchLines) {
                // The size check runs before the comment check, so a statement whose word starts
                // with "#" must still have exactly four tokens, or the whole patch is rejected.
                if (line.size() != 4) {
                    throw new RDFPatchException(MessageFormat.format("Bad Patch Line: {0}", rdfPatchLine));
                }
                Token ctl = line.get(0);
                if (!ctl.isWord()) {
                    throw new RDFPatchException(MessageFormat.format("Illegal start word in line : {0}", rdfPatchLine));
                }
                String quadAction = ctl.getImage();
                // Skipped statements add nothing to the result; every other word must be exactly
                // "A" or "D".
                if (quadAction.startsWith("#")) {
                    continue;
                }
                Node subject = getNode(line.get(1));
                Node predicate = getNode(line.get(2));
                Node object = getNode(line.get(3));
                Node graph = subject;
                if (quadAction.equals("A")) {
                    patchLineList.add(new PatchLine(QuadAction.ADD, new Quad(graph, subject, predicate, object)));

                } else if (quadAction.equals("D")) {
                    patchLineList.add(new PatchLine(QuadAction.DELETE, new Quad(graph, subject, predicate, object)));
                } else {
                    throw new RDFPatchException(MessageFormat.format("Illegal patch line Operation \"{0}\" in line : {1}", quadAction, rdfPatchLine));
                }
            }
        } else {
            throw new RDFPatchException(MessageFormat.format("Bad Patch Line: {0}", rdfPatchLine));
        }
        return patchLineList;
    }

    /**
     * This utility method take a text representation of a RDF patch, parse it into individual
     * changes, and apply the changes to a Jena-TDB database.
     *
     * @throws RDFPatchException
     */
    public static void updateTDB(String patchString, DatasetGraph dsg) throws RDFPatchException {
        // The whole string is parsed before the loop, so a malformed statement throws before any
        // quad is added or deleted; statements are then applied in their original order, so a
        // later D undoes an earlier A.
        List<PatchLine> patchLineList = getPatchLineListFromPatchLine(patchString);
        for (PatchLine patchLine : patchLineList) {
            if (patchLine.getQuadAction() == QuadAction.ADD) {
                dsg.add(patchLine.getQuad());
            } else if (patchLine.getQuadAction() == QuadAction.DELETE) {
                dsg.delete(patchLine.getQuad());
            }
        }
    }

    /**
     * Utility method to apply the contents of a RDF Patch to a Jena Graph.
     *
     * @throws RDFPatchException
     */
    public static void updateGraph(String patchString, Graph graph) throws RDFPatchException {
        // asTriple drops the graph position, so only subject, predicate and object reach the
        // graph.
        List<PatchLine> patchLineList = getPatchLineListFromPatchLine(patchString);
        for (PatchLine patchLine : patchLineList) {
            if (patchLine.getQuadAction() == QuadAction.ADD) {
                graph.add(patchLine.getQuad().asTriple());
            } else if (patchLine.getQuadAction() == QuadAction.DELETE) {
                graph.delete(patchLine.getQuad().asTriple());
            }
        }
    }

    /**
     * This utility method takes a list of 'PatchLine' objects and returns a String representation
     * of an RDF Patch.
     *
     * @throws IOException
     * @throws RDFPatchException
     */
    public static String writePatchLinesToRDFPatch(List<PatchLine> patchLineList) throws IOException, RDFPatchException {
        String spacer = " ";
        StringWriter patchString = new StringWriter();
        for (PatchLine patchLine : patchLineList) {
            Quad q = patchLine.getQuad();
            @SuppressWarnings("serial")
            List<Triple> list = new ArrayList<Triple>() {
                {
                    add(q.asTriple());
                }
            };

            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                // writeTriples emits the triple as one N-Triples line ending in " ." and a
                // newline, so each output statement reads as the action label, a space, then that
                // line, for example "A <s> <p> <o> .", which the parser above splits back at the
                // DOT.
                RDFDataMgr.writeTriples(stream, list.iterator());
                patchString.append(patchLine.getQuadAction().label);
                patchString.append(spacer);
                patchString.append(stream.toString());
                stream.flush();
            } catch (Exception e) {
                throw new RDFPatchException(e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // A close failure is only logged, so text already built is still returned.
                        _log.error(e);
                    }
                }
            }

        }
        return patchString.toString();
    }

}
