/*
 * Serializes a Jena Model into JSON text in which each subject maps to an object of predicates,
 * and each predicate maps to an array of object descriptions keyed by type, value, and optionally
 * lang and datatype. Output is appended to a StringBuilder supplied by the caller, and the emitter
 * keeps no state between calls. Three static visitors turn subjects, predicates and objects into
 * strings. The escape method handles literal text only.
 */
package com.ibm.team.jis.lqe.resource;

import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFVisitor;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * JSON encoding of RDF based on the RDF/JSON scheme of Jena.
 */
public class JsonRdfEmitter {

	private final static String LEFT_BRACE    = "{ "  ;
    private final static String RIGHT_BRACE   = " }"  ;
    private final static String QUOTE         = "\""  ;
    private final static String COLON         = ": "  ;
    private final static String COMMA         = ", "  ;
    private final static String SPACE         = " "   ;
    private final static String NEWLN         = "\n"  ;
    private final static String LEFT_BRACKET  = "[ "  ;
    private final static String RIGHT_BRACKET = " ]"  ;
    private final static String INDENT        = "    ";
    
    /**
     * Ready-made key fragments: A_VALUE is "value" followed by space, colon and space, and each
     * A_TYPE_* fragment also carries its quoted type name and a trailing space, e.g. "type" :
     * "uri" with a space after it.
     */
    private final static String A_VALUE       = QUOTE + JsonRdfConstants.K_VALUE + QUOTE + SPACE + COLON ;
    private final static String A_LANG        = QUOTE + JsonRdfConstants.K_LANG + QUOTE + SPACE + COLON ;
    private final static String A_DT          = QUOTE + JsonRdfConstants.K_DT + QUOTE + SPACE + COLON ;
    private final static String A_TYPE_LIT    = QUOTE + JsonRdfConstants.K_TYPE + QUOTE + SPACE + COLON + QUOTE + JsonRdfConstants.K_LITERAL + QUOTE + SPACE;
    private final static String A_TYPE_BNO    = QUOTE + JsonRdfConstants.K_TYPE + QUOTE + SPACE + COLON + QUOTE + JsonRdfConstants.K_BNODE + QUOTE + SPACE;
    private final static String A_TYPE_URI    = QUOTE + JsonRdfConstants.K_TYPE + QUOTE + SPACE + COLON + QUOTE + JsonRdfConstants.K_URI + QUOTE + SPACE;
    
    
    /**
     * Prefixes the blank node's label with _: and turns every colon in the label into an
     * underscore, so a label a:b becomes _:a_b.
     */
    private static String blankNodeId( AnonId id ) {
        return JsonRdfConstants.BNODE_PREFIX + id.getLabelString().replace(':', '_');
    }
    
    
    /**
     * A subject becomes either its blank-node name or its URI; a literal in subject position
     * raises IllegalStateException.
     */
    private static RDFVisitor subjectVisitor = new RDFVisitor() {
        public Object visitBlank(Resource r, AnonId id) {
            return blankNodeId(id);
        }
        public Object visitLiteral(Literal l) {
            throw new IllegalStateException("Invalid RDF subject");
        }
        public Object visitURI(Resource r, String uri) {
            return uri;
        }
    };

    
    /**
     * Only URIs are accepted as predicates; a blank node or a literal raises
     * IllegalStateException.
     */
    private static RDFVisitor predicateVisitor = new RDFVisitor() {
        public Object visitBlank(Resource r, AnonId id) {
            throw new IllegalStateException("Invalid RDF predicate");
        }
        public Object visitLiteral(Literal l) {
            throw new IllegalStateException("Invalid RDF predicate");
        }
        public Object visitURI(Resource r, String uri) {
            return uri;
        }
    };
    
    
    /**
     * Returns the inner text of one object description without its braces. For example, the URI
     * urn:a yields "type" : "uri" , "value" : "urn:a".
     */
    private static RDFVisitor objectVisitor = new RDFVisitor() {
        public Object visitBlank(Resource r, AnonId id) {
            StringBuilder sb = new StringBuilder();
            sb.append(A_TYPE_BNO);
            sb.append(COMMA);
            sb.append(A_VALUE);
            sb.append(QUOTE).append(blankNodeId(id)).append(QUOTE);
            return sb.toString();
        }
        public Object visitLiteral(Literal l) {
            StringBuilder sb = new StringBuilder();
            sb.append(A_TYPE_LIT);
            sb.append(COMMA);
            sb.append(A_VALUE);
            // Only the lexical text goes through escape; the language tag and the datatype URI are
            // appended as they are.
            sb.append(QUOTE).append(escape(l.getString())).append(QUOTE);
            String lang = l.getLanguage() ;
            // The lang and datatype keys are added only when their values are non-null and
            // non-empty, so a literal may carry either key, both, or neither.
            if ( lang != null && !lang.equals("")) {
                sb.append(COMMA);
                sb.append(A_LANG);
                sb.append(QUOTE).append( l.getLanguage() ).append(QUOTE);
            }
            String dt = l.getDatatypeURI() ;
            if ( dt != null && !dt.equals("")) {
                sb.append(COMMA);
                sb.append(A_DT);
                sb.append(QUOTE).append(dt).append(QUOTE);
            }
            return sb.toString();
        }
        public Object visitURI(Resource r, String uri) {
            StringBuilder sb = new StringBuilder();
            sb.append(A_TYPE_URI);
            sb.append(COMMA);
            sb.append(A_VALUE);
            sb.append(QUOTE).append(uri).append(QUOTE);
            return sb.toString();
        }
    };
    
    
    /**
     * Places every subject's subgraph inside one outer object and adds a comma after each one
     * except the last, by asking the iterator whether more remain. An empty model produces only
     * the opening brace, a newline and the closing brace.
     */
    public void write(Model model, StringBuilder sb) throws IOException {
    	if (model == null) {
    		throw new IllegalArgumentException("The model argument must not be null");
    	}
    	if (sb == null) {
    		throw new IllegalArgumentException("The sb argument must not be null");
    	}

        sb.append("{ ").append(NEWLN);
        ResIterator rIter = model.listSubjects();
        while ( rIter.hasNext() ) {
            Resource s = rIter.nextResource() ;
            writeSubgraph(model, s, sb, null);
            if ( rIter.hasNext() )
                sb.append(COMMA);
            sb.append(NEWLN);
        }
        sb.append(RIGHT_BRACE);
    }

    
    /**
     * Writes a single subject taken from the resource's own model. A non-null base is used as the
     * key in place of the subject's name. Neither argument is checked for null here.
     */
    public void write(Resource s, StringBuilder sb, String base) {
        sb.append("{ ").append(NEWLN);
        Model m = s.getModel() ;
        writeSubgraph(m, s, sb, base);
        sb.append(NEWLN);
        sb.append(RIGHT_BRACE);
    }


    /**
     * Writes the subject key, then one array per distinct predicate. Predicates are first gathered
     * into a HashSet so each appears once, which means their output order follows the set's
     * iteration order. For each predicate, a second query then lists that predicate's objects.
     */
    private void writeSubgraph(Model model, RDFNode subject, StringBuilder sb, String base) {
        // Write subject.
        sb.append(INDENT);
        sb.append(QUOTE).append( base != null ? base : (String)subject.visitWith(subjectVisitor)).append(QUOTE);
        sb.append(SPACE).append(COLON)
        .append( LEFT_BRACE ).append(NEWLN);
        // Write predicates
        List<Statement> y = model.listStatements((Resource)subject, (Property)null, (RDFNode)null).toList();
        Set<Property> predicates = new HashSet<Property>() ;
        for (Statement s : y) {
            predicates.add(s.getPredicate());
        }
        Iterator<Property> predIter = predicates.iterator() ;
        while (predIter.hasNext()) {
            Property predicate = predIter.next() ;
            sb.append(INDENT).append(INDENT).append(QUOTE).append( (String)predicate.visitWith(predicateVisitor) ).append(QUOTE);
            sb.append(SPACE).append(COLON).append( LEFT_BRACKET);
            List<Statement> x = model.listStatements((Resource)subject, predicate, (RDFNode)null).toList();
            Iterator<Statement> iterator = x.iterator() ;
            while ( iterator.hasNext() ) {
                Statement s = iterator.next() ;
                // With more than one object, each object goes on its own line three indents deep
                // and the closing bracket goes on a new line two indents deep. A single object
                // stays inline, as in [ { ... } ].
                if ( x.size() > 1 )  {
                    sb.append(NEWLN) ;
                    sb.append(INDENT).append(INDENT).append(INDENT);
                }
                sb.append( LEFT_BRACE );
                // The visitor supplies the description's contents, and the braces around it are
                // added here.
                sb.append( (String) s.getObject().visitWith(objectVisitor) ) ; 
                sb.append( RIGHT_BRACE );
                if ( iterator.hasNext() )
                    sb.append(COMMA);
            }
            if ( x.size() > 1 )  {
                sb.append(NEWLN) ;
                sb.append(INDENT).append(INDENT);
            }
            sb.append( RIGHT_BRACKET );
            if (predIter.hasNext())
                sb.append(COMMA) ;
            sb.append(NEWLN);
        }            
        sb.append(INDENT).append( RIGHT_BRACE );
    }

    /**
     * For null input, the concatenation yields the four-letter string null rather than an empty
     * string.
     */
    private static String escape(String in) {
        if ( in == null )
            return "" + in ;

        char[] chars = in.toCharArray();
        StringBuilder sb = new StringBuilder();
    
        for( char c : chars )
            switch (c) {
                // The slash is escaped as well, which JSON allows but does not require.
                case '/':
                    sb.append("\\/");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\"':
                    sb.append("\\\"");
                    break;
                default:
                    // Escape all characters outside printable ASCII.
                    if  ( c < ' ' || c > 126 ) {
                        sb.append("\\u");
                        sb.append(String.format("%04x", (int)c ));
                    } else 
                        sb.append(c);
                    break;
            }
        return sb.toString();    
    }
    
}
