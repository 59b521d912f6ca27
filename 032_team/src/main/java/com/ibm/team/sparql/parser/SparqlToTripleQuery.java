/*
 * Walks an ANTLR tree of a SPARQL SELECT or DESCRIBE query and builds a TripleQuery of nodes and
 * arcs, then wraps it in a SelectQuery or DescribeQuery. Parsing starts at expr() and descends
 * through one rule method per tree shape; the handle* methods create QueryNode and QueryArc
 * objects in the single shared query field, while the filter, order, limit and expression rules
 * only match and consume their subtrees. Each triple pattern's arcs get their predicate and object
 * first and their subject afterwards in triplesSameSubject, either directly or through a generated
 * graph-subject variable joined to the real subject by a sameAs arc. Every arc created here
 * carries the triple-store version given at construction. Recognition errors are reported and
 * recovered inside each rule, so expr() returns normally and the outcome is read afterwards
 * through getSparqlQuery().
 */
package com.ibm.team.sparql.parser;

import com.ibm.team.jfs.query.internal.DescribeQuery;
import com.ibm.team.jfs.query.internal.SelectQuery;
import com.ibm.team.jfs.query.internal.SparqlQuery;
import com.ibm.team.repository.service.rdf.IRDFService;
import com.ibm.tyto.query.model.QueryArc;
import com.ibm.tyto.query.model.QueryNode;
import com.ibm.tyto.query.model.TripleQuery;
import com.webify.wsf.support.uri.CUri;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;

/**
 * A tree walker over the node stream handed to a constructor: each public rule method checks the
 * node types it expects, descends with DOWN and climbs back with UP, and the rules on the triple
 * side also build query objects. One instance is meant for one walk, because the query, the
 * graph-subject counter and the resulting SparqlQuery all live in instance fields that are never
 * reset.
 */
public class SparqlToTripleQuery extends TreeParser {
    /**
     * Indexed by token type, so tokenNames[IRI_REF] is "IRI_REF" because IRI_REF is 7 and the
     * eighth entry holds that name; the first four entries fill types 0 to 3, which the ANTLR tree
     * stream uses for invalid, end-of-rule, DOWN and UP. Error messages from reportError read
     * names from here through getTokenNames, so an entry moved out of place mislabels every later
     * token in those messages.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>",
        "<EOR>",
        "<DOWN>",
        "<UP>",
        "LESS_THAN",
        "LEGAL_IRI_REF_CHARS",
        "GREATER_THAN",
        "IRI_REF",
        "PNAME_LN",
        "PNAME_NS",
        "PNAME_NS_OR_LN",
        "PN_LOCAL",
        "BLANK_NODE_LABEL",
        "VARNAME",
        "VAR1",
        "VAR2",
        "MINUS",
        "LANGTAG",
        "DOUBLE_POSITIVE",
        "DECIMAL_POSITIVE",
        "INTEGER_POSITIVE",
        "POSITIVE_INTEGER_DECIMAL_OR_DOUBLE1",
        "POSITIVE_DECIMAL_OR_DOUBLE",
        "DOUBLE_NEGATIVE",
        "DECIMAL_NEGATIVE",
        "INTEGER_NEGATIVE",
        "NEGATIVE_INTEGER_DECIMAL_OR_DOUBLE",
        "NEGATIVE_DECIMAL_OR_DOUBLE",
        "DOUBLE",
        "DECIMAL",
        "INTEGER",
        "INTEGER_DECIMAL_OR_DOUBLE",
        "PERIOD",
        "PERIOD_DECIMAL_OR_DOUBLE",
        "STRING_LITERAL_LONG1",
        "STRING_LITERAL1",
        "LITERAL1_LONG_OR_NOT",
        "STRING_LITERAL_LONG2",
        "STRING_LITERAL2",
        "LITERAL2_LONG_OR_NOT",
        "WS",
        "NIL",
        "ANON",
        "CURLY_BRACE_OPEN",
        "CURLY_BRACE_CLOSE",
        "PAREN_OPEN",
        "PAREN_CLOSE",
        "BRACKET_OPEN",
        "BRACKET_CLOSE",
        "ASTERISK",
        "BANG",
        "COMMA",
        "OR",
        "AND",
        "EQUAL",
        "NOT_EQUAL",
        "GREATER_THAN_OR_EQUAL",
        "LESS_THAN_OR_EQUAL",
        "TWO_CARETS",
        "SLASH",
        "SINGLE_QUOTE",
        "LEGAL_LITERAL1_CHARACTERS",
        "DOUBLE_QUOTE",
        "LEGAL_LITERAL2_CHARACTERS",
        "SINGLE_QUOTES_3",
        "LEGAL_LONG_LITERAL1_CHARACTERS",
        "DOUBLE_QUOTES_3",
        "LEGAL_LONG_LITERAL2_CHARACTERS",
        "ECHAR",
        "PLUS",
        "EXPONENT",
        "E",
        "EXPONENT1",
        "EXPONENT2",
        "EXPONENT3",
        "PN_PREFIX",
        "PN_CHARS_U",
        "PN_CHARS",
        "PN_CHARS_BASE",
        "RANGES_OVERLAPPING_PN_CHARS",
        "COLON",
        "SEMICOLON",
        "A",
        "B",
        "C",
        "D",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z",
        "Base",
        "Prefix",
        "Select",
        "Construct",
        "Describe",
        "Ask",
        "Order",
        "By",
        "Limit",
        "Offset",
        "Distinct",
        "Reduced",
        "From",
        "Named",
        "Where",
        "Graph",
        "Optional",
        "Union",
        "Filter",
        "IsA",
        "Str",
        "Langmatches",
        "Lang",
        "Datatype",
        "Bound",
        "Sameterm",
        "IsUri",
        "IsIri",
        "IsLiteral",
        "IsBlank",
        "Regex",
        "True",
        "False",
        "Asc",
        "Desc",
        "Query",
        "TriplesSameSubject",
        "TripleSubject",
        "TripleProperties",
        "SelectPattern",
        "FullyQualifiedName",
        "Property",
        "RdfLiteral",
        "DatatypeDecl",
        "Expression",
        "ArgList"
    };
    /**
     * Token type constants must match the types on the incoming tree nodes and the positions in
     * tokenNames. Several rules test ranges rather than single values, so adjacency matters:
     * VAR1=14 and VAR2=15 let one test LA(1)>=VAR1 && LA(1)<=VAR2 accept either variable form, and
     * Limit=115 with Offset=116 lets solutionModifier detect both clauses with one range.
     */
    public static final int LEGAL_LITERAL2_CHARACTERS=63;
    public static final int False=139;
    public static final int Datatype=130;
    public static final int IsLiteral=135;
    public static final int VAR1=14;
    public static final int VAR2=15;
    public static final int Lang=129;
    public static final int Str=127;
    public static final int VARNAME=13;
    public static final int PN_CHARS_U=76;
    public static final int EQUAL=54;
    public static final int Named=120;
    public static final int DOUBLE_QUOTES_3=66;
    public static final int CURLY_BRACE_CLOSE=44;
    public static final int ECHAR=68;
    public static final int Distinct=117;
    public static final int Select=109;
    public static final int INTEGER=30;
    public static final int PERIOD_DECIMAL_OR_DOUBLE=33;
    public static final int Regex=137;
    public static final int IsBlank=136;
    public static final int Order=113;
    public static final int Graph=122;
    public static final int DECIMAL=29;
    public static final int INTEGER_NEGATIVE=25;
    public static final int IsA=126;
    public static final int BANG=50;
    public static final int PN_CHARS=77;
    public static final int LITERAL1_LONG_OR_NOT=36;
    public static final int INTEGER_DECIMAL_OR_DOUBLE=31;
    public static final int COLON=80;
    public static final int A=82;
    public static final int B=83;
    public static final int BLANK_NODE_LABEL=12;
    public static final int C=84;
    public static final int PAREN_CLOSE=46;
    public static final int D=85;
    public static final int E=71;
    public static final int F=86;
    public static final int G=87;
    public static final int DECIMAL_POSITIVE=19;
    public static final int H=88;
    public static final int PNAME_NS_OR_LN=10;
    public static final int LEGAL_LONG_LITERAL2_CHARACTERS=67;
    public static final int I=89;
    public static final int J=90;
    public static final int K=91;
    public static final int L=92;
    public static final int M=93;
    public static final int N=94;
    public static final int O=95;
    public static final int P=96;
    public static final int MINUS=16;
    public static final int Q=97;
    public static final int TripleProperties=145;
    public static final int Asc=140;
    public static final int R=98;
    public static final int S=99;
    public static final int T=100;
    public static final int U=101;
    public static final int V=102;
    public static final int W=103;
    public static final int X=104;
    public static final int POSITIVE_DECIMAL_OR_DOUBLE=22;
    public static final int Y=105;
    public static final int Ask=112;
    public static final int Z=106;
    public static final int SLASH=59;
    public static final int Bound=131;
    public static final int BRACKET_CLOSE=48;
    public static final int EXPONENT1=72;
    public static final int EXPONENT2=73;
    public static final int EXPONENT3=74;
    public static final int Langmatches=128;
    public static final int PNAME_LN=8;
    public static final int RANGES_OVERLAPPING_PN_CHARS=79;
    public static final int DOUBLE_QUOTE=62;
    public static final int LESS_THAN_OR_EQUAL=57;
    public static final int ASTERISK=49;
    public static final int By=114;
    public static final int PAREN_OPEN=45;
    public static final int Optional=123;
    public static final int SINGLE_QUOTES_3=64;
    public static final int DECIMAL_NEGATIVE=24;
    public static final int LESS_THAN=4;
    public static final int NOT_EQUAL=55;
    public static final int LEGAL_IRI_REF_CHARS=5;
    public static final int SEMICOLON=81;
    public static final int NEGATIVE_DECIMAL_OR_DOUBLE=27;
    public static final int Filter=125;
    public static final int PLUS=69;
    public static final int Limit=115;
    public static final int Reduced=118;
    public static final int LEGAL_LITERAL1_CHARACTERS=61;
    public static final int BRACKET_OPEN=47;
    public static final int SINGLE_QUOTE=60;
    public static final int DOUBLE_POSITIVE=18;
    public static final int Query=142;
    public static final int PNAME_NS=9;
    public static final int True=138;
    public static final int EXPONENT=70;
    public static final int Union=124;
    public static final int Desc=141;
    public static final int Prefix=108;
    public static final int Offset=116;
    public static final int NEGATIVE_INTEGER_DECIMAL_OR_DOUBLE=26;
    public static final int COMMA=51;
    public static final int IsIri=134;
    public static final int Construct=110;
    public static final int AND=53;
    public static final int Expression=151;
    public static final int POSITIVE_INTEGER_DECIMAL_OR_DOUBLE1=21;
    public static final int RdfLiteral=149;
    public static final int FullyQualifiedName=147;
    public static final int LITERAL2_LONG_OR_NOT=39;
    public static final int PERIOD=32;
    public static final int IsUri=133;
    public static final int TWO_CARETS=58;
    public static final int Where=121;
    public static final int CURLY_BRACE_OPEN=43;
    public static final int From=119;
    public static final int PN_LOCAL=11;
    public static final int ANON=42;
    public static final int LANGTAG=17;
    public static final int DatatypeDecl=150;
    public static final int TripleSubject=144;
    public static final int DOUBLE=28;
    public static final int SelectPattern=146;
    public static final int STRING_LITERAL_LONG1=34;
    public static final int STRING_LITERAL_LONG2=37;
    /**
     * EOF is -1, below every lower bound used in the range tests, so none of those tests can
     * accept the end of input.
     */
    public static final int EOF=-1;
    public static final int WS=40;
    public static final int DOUBLE_NEGATIVE=23;
    public static final int OR=52;
    public static final int GREATER_THAN=6;
    public static final int LEGAL_LONG_LITERAL1_CHARACTERS=65;
    public static final int Describe=111;
    public static final int STRING_LITERAL1=35;
    public static final int TriplesSameSubject=143;
    public static final int Base=107;
    public static final int GREATER_THAN_OR_EQUAL=56;
    public static final int STRING_LITERAL2=38;
    public static final int NIL=41;
    public static final int Sameterm=132;
    public static final int PN_PREFIX=75;
    public static final int ArgList=152;
    public static final int PN_CHARS_BASE=78;
    public static final int IRI_REF=7;
    public static final int Property=148;
    public static final int INTEGER_POSITIVE=20;

    /**
     * Prepended by fixupIRIforTyto to IRI text that CUri.isValid rejects; the two are joined with
     * no separator, so the rejected text follows this value directly.
     */
    public static final String UNDEFINED_NS = "http://whattoset";


        /**
         * Builds a walker with fresh shared recognizer state; findOriginalSubject keeps its true
         * default and currentTripleStoreVersion is left at the long default 0, so arcs created
         * through a walker made this way are stamped with version 0.
         */
        public SparqlToTripleQuery(TreeNodeStream input) {
            this(input, new RecognizerSharedState());
        }
        /**
         * Lets a caller supply the RecognizerSharedState, which holds the follow stack index _fsp
         * and the errorRecovery flag that every rule below reads and updates; the version and
         * findOriginalSubject defaults are the same as in the constructor above.
         */
        public SparqlToTripleQuery(TreeNodeStream input, RecognizerSharedState state) {
            super(input, state);
        }
        

    /**
     * Gives the ANTLR runtime the names it prints when reportError formats a recognition error.
     */
    public String[] getTokenNames() { return SparqlToTripleQuery.tokenNames; }
    /**
     * Reported to the runtime for diagnostics; the rules in this class correspond to the rules of
     * that grammar.
     */
    public String getGrammarFileName() { return "SparqlToTripleQuery.g"; }



    /**
     * getSimpleName() yields "SparqlToTripleQuery", so the prefix is "SparqlToTripleQuery_GRAPH_";
     * getFilterableGraphSubject puts a question mark before it and a counter after it.
     */
    public static final String FILTERED_SUBJECT_PREFIX = SparqlToTripleQuery.class.getSimpleName() + "_GRAPH_";
    
    /**
     * True only when name begins with FILTERED_SUBJECT_PREFIX: "SparqlToTripleQuery_GRAPH_2"
     * passes, while "?SparqlToTripleQuery_GRAPH_2" does not because its first character is the
     * question mark. A null name throws NullPointerException from startsWith.
     */
    public static final boolean isFilterableGraphSubject(String name) {
    	return name.startsWith(FILTERED_SUBJECT_PREFIX);
    }
    
    /**
     * When true, triplesSameSubject hangs each arc on a new graph-subject variable and links that
     * variable to the real subject with a sameAs arc; when false, arcs attach straight to the
     * subject variable. Only the three-argument constructor can set it to false.
     */
    private boolean findOriginalSubject = true;
    /**
     * Null until handleSelect or handleDescribe assigns it; handleSelect assigns before walking
     * its children, while handleDescribe assigns only after all of its own matches succeeded.
     */
    private SparqlQuery sparqlQuery;
    /**
     * The one query every node and arc is created in; it is made together with the walker and
     * never replaced, so a second expr() call on the same instance would keep adding to this same
     * object.
     */
    private TripleQuery query = new TripleQuery();
    private QueryArc currentQueryArc = null;
    private List<ConstraintAction> constraints = new ArrayList<ConstraintAction>(1);
    /**
     * Stamped on each arc by queryArc() through setEffectiveAt, and also passed to the
     * DescribeQuery constructor.
     */
    private long currentTripleStoreVersion;

    /**
     * Keeps findOriginalSubject true, so each triple's arcs go through a generated graph-subject
     * variable.
     */
    public SparqlToTripleQuery(TreeNodeStream input, long currentTripleStoreVersion) {
    	this(input, currentTripleStoreVersion, true);
    }
    
    /**
     * Calls the single-argument TreeParser constructor, which gives this walker its own
     * RecognizerSharedState instead of a shared one.
     */
    public SparqlToTripleQuery(TreeNodeStream input, long currentTripleStoreVersion, boolean findOriginalSubject) {
        super(input);
        this.currentTripleStoreVersion = currentTripleStoreVersion;
        this.findOriginalSubject = findOriginalSubject;
    }
    
    /**
     * Meant to be read after expr() returns; it is still null when no Select or Describe rule
     * reached its assignment, for example when the Query node's child is of neither type and
     * NoViableAltException was reported.
     */
    public SparqlQuery getSparqlQuery() {
    	return sparqlQuery;
    }
    
    /**
     * Exposes the shared query so the SelectQuery and DescribeQuery are built around the same
     * instance that this walker fills.
     */
    protected TripleQuery getTripleQuery() {
    	return query;
    }
    
    /**
     * All QueryArc objects in this class are obtained through this helper, so each one gets the
     * effective-at version; handleProperty and the sameAs arc in triplesSameSubject both rely on
     * it.
     */
    private QueryArc queryArc() {
    	QueryArc queryArc = query.arc();
    	queryArc.setEffectiveAt(currentTripleStoreVersion);
    	return queryArc;
    }
    
    /**
     * Returns the text unchanged when CUri accepts it; otherwise prefixes UNDEFINED_NS, so a
     * rejected text such as "abc" becomes UNDEFINED_NS followed directly by "abc". Only IRI_REF
     * objects and predicates in handleIRIRef pass through here; qualified names, datatypes and
     * DESCRIBE subjects do not.
     */
    private String fixupIRIforTyto(String iriText) {
    	if (CUri.isValid(iriText)) {
    		return iriText;
    	} else {
    		return UNDEFINED_NS + iriText;
    	}
    }
    
    /**
     * Builds the next graph-subject name and then advances graphCounter, so within one walker the
     * first call returns "?SparqlToTripleQuery_GRAPH_0", the second
     * "?SparqlToTripleQuery_GRAPH_1", and no two calls return the same name.
     */
    private String getFilterableGraphSubject() {
    	String ret = "?" + FILTERED_SUBJECT_PREFIX + graphCounter;
    	graphCounter++;
    	return ret;
    }
    
    /**
     * Starts at 0, is never reset and belongs to the instance, so generated names are unique only
     * within one walker.
     */
    private int graphCounter = 0;

    // $ANTLR start "expr"
    public final void expr() throws RecognitionException {
        // Entry rule: expects a Query node whose children are zero or more Prefix subtrees
        // followed by exactly one Select or Describe subtree, then prunes the result list once
        // both are walked. Call it once after construction and read getSparqlQuery() afterwards; a
        // RecognitionException raised in this method is reported and recovered in the catch below,
        // so even a malformed tree lets the call return normally.
        try {
            // match checks the current node's type and consumes it; the DOWN that follows enters
            // the Query node's children and the UP further down leaves them, so each DOWN needs
            // its matching UP or the stream position drifts.
            match(input,Query,FOLLOW_Query_in_expr42); 

            match(input, Token.DOWN, null); 
            // Loops while the next node is a Prefix; any other type ends the loop without error,
            // so a query with no prefixes is accepted.
            loop1:
            do {
                int alt1=2;
                int LA1_0 = input.LA(1);

                if ( (LA1_0==Prefix) ) {
                    alt1=1;
                }


                switch (alt1) {
            	case 1 :
            	    // pushFollow records what may come after this call so that recovery inside
            	    // handlePrefix knows where to resynchronise, and state._fsp-- pops that entry
            	    // once the call returns. Every rule invocation below uses the same push, call,
            	    // pop sequence; leaving out a pop would keep stale follow sets on the stack
            	    // for later recovery.
            	    pushFollow(FOLLOW_handlePrefix_in_expr45);
            	    handlePrefix();

            	    state._fsp--;

            	    break;

            	default :
            	    break loop1;
                }
            } while (true);

            // Exactly one of Select or Describe must follow the prefixes; any other node type
            // raises NoViableAltException, the catch below reports it, and neither query wrapper
            // is built.
            int alt2=2;
            int LA2_0 = input.LA(1);

            if ( (LA2_0==Select) ) {
                alt2=1;
            }
            else if ( (LA2_0==Describe) ) {
                alt2=2;
            }
            else {
                // The exception is thrown from inside the try, so it reaches the catch of this
                // same method rather than the caller, and the pruning below is skipped.
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;
            }
            switch (alt2) {
                case 1 :
                    pushFollow(FOLLOW_handleSelect_in_expr50);
                    handleSelect();

                    state._fsp--;

                    break;
                case 2 :
                    pushFollow(FOLLOW_handleDescribe_in_expr54);
                    handleDescribe();

                    state._fsp--;

                    break;

            }


            // The pruning only starts after this UP matched, so it sees every result variable that
            // the select or describe rules added; if any match in this method throws, control
            // jumps to the catch and pruning does not run.
            match(input, Token.UP, null); 
            
            // drop result variables that are never referenced by the pattern
            List<QueryNode> results = query.results();
            // Matching nodes are gathered into a separate list and removed in a second loop,
            // because removing from results while the for-each iterator walks it would break that
            // iteration.
            List<QueryNode> remove = new ArrayList<QueryNode>(1);
            for (QueryNode resultNode : results) {
            	// A result whose usage count is 2 is kept and one whose count is 0 is collected;
            	// only the exact value 0 leads to removal.
            	if (resultNode.getUsageCount() == 0) {
            		remove.add(resultNode);
            	}
            }
            for (QueryNode removeNode : remove) {
            	// List.remove(Object) removes only the first equal element, so a node that appears
            	// twice in results is collected twice by the loop above and removed once per entry
            	// here.
            	results.remove(removeNode);
            }

        }
    	catch(RecognitionException re) {
            // Every rule handles RecognitionException the same way: reportError reports it unless
            // errorRecovery is already set, and recover skips input toward a resynchronisation
            // point, after which the method returns as if it had succeeded.
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "expr"


    // $ANTLR start "handlePrefix"
    public final void handlePrefix() throws RecognitionException {
        // Checks the shape Prefix(PNAME_NS IRI_REF), children in that order, and consumes it;
        // neither child's text is stored anywhere, so the TripleQuery holds no prefix mapping.
        try {
            match(input,Prefix,FOLLOW_Prefix_in_handlePrefix71); 

            match(input, Token.DOWN, null); 
            match(input,PNAME_NS,FOLLOW_PNAME_NS_in_handlePrefix73); 
            match(input,IRI_REF,FOLLOW_IRI_REF_in_handlePrefix75); 

            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "handlePrefix"


    // $ANTLR start "handleSelect"
    public final void handleSelect() throws RecognitionException {
        // Walks Select(SelectPattern Where modifiers): the SelectPattern subtree adds result
        // variables, handleWhere adds the arcs, and solutionModifier consumes ordering, limit and
        // offset. Unlike in handleDescribe, handleWhere is called unconditionally here, so a
        // Select without a Where child fails at handleWhere's first match and is reported there.
        try {
            // Assigned before any child is matched, so sparqlQuery is non-null even if a later
            // child fails and is recovered.
            sparqlQuery = new SelectQuery(getTripleQuery()); 
            match(input,Select,FOLLOW_Select_in_handleSelect93); 

            match(input, Token.DOWN, null); 
            // The three calls follow the child order of the Select node; swapping them would make
            // each rule meet the wrong node type and fail its first match.
            pushFollow(FOLLOW_handleSelectPattern_in_handleSelect95);
            handleSelectPattern();

            state._fsp--;

            pushFollow(FOLLOW_handleWhere_in_handleSelect97);
            handleWhere();

            state._fsp--;

            pushFollow(FOLLOW_solutionModifier_in_handleSelect99);
            solutionModifier();

            state._fsp--;


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "handleSelect"


    // $ANTLR start "handleDescribe"
    public final void handleDescribe() throws RecognitionException {
        // Walks Describe(subject+ Where?): IRI subjects are collected into a local list and
        // variable subjects become query results, then the optional where clause adds arcs. The
        // DescribeQuery is built last from the query, the collected IRIs and the store version.
        try {
            // Holds only the IRI subjects; variable subjects are added to the query's results
            // instead.
            List<CUri> subjects = new ArrayList<CUri>(3); 
            match(input,Describe,FOLLOW_Describe_in_handleDescribe116); 

            match(input, Token.DOWN, null); 
            // cnt3 counts matched subjects so the loop can insist on at least one; with zero, the
            // default branch throws EarlyExitException.
            int cnt3=0;
            loop3:
            do {
                int alt3=2;
                int LA3_0 = input.LA(1);

                // An IRI_REF or either variable type starts a subject; the range VAR1..VAR2 covers
                // both variable types.
                if ( (LA3_0==IRI_REF||(LA3_0>=VAR1 && LA3_0<=VAR2)) ) {
                    alt3=1;
                }


                switch (alt3) {
            	case 1 :
            	    pushFollow(FOLLOW_handleDescribeSubjects_in_handleDescribe119);
            	    handleDescribeSubjects(subjects);

            	    state._fsp--;

            	    break;

            	default :
            	    // Leaves once a non-subject node follows at least one subject; if the very
            	    // first child is not a subject, EarlyExitException is thrown, caught below,
            	    // and the DescribeQuery is never assigned.
            	    if ( cnt3 >= 1 ) break loop3;
                        EarlyExitException eee =
                            new EarlyExitException(3, input);
                        throw eee;
                }
                cnt3++;
            } while (true);

            int alt4=2;
            int LA4_0 = input.LA(1);

            // Where is optional here, so a describe made only of subjects still builds a
            // DescribeQuery, just with no arcs from a where clause.
            if ( (LA4_0==Where) ) {
                alt4=1;
            }
            switch (alt4) {
                case 1 :
                    pushFollow(FOLLOW_handleWhere_in_handleDescribe125);
                    handleWhere();

                    state._fsp--;

                    break;

            }


            match(input, Token.UP, null); 
            
            // Reached only when every match in this method succeeded; errors recovered inside the
            // called rules do not prevent it, since those rules return normally.
            sparqlQuery = new DescribeQuery(getTripleQuery(), subjects, currentTripleStoreVersion); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "handleDescribe"


    // $ANTLR start "handleDescribeSubjects"
    public final void handleDescribeSubjects(List<CUri> subjects) throws RecognitionException {
        CommonTree IRI_REF1=null;
        QueryNode varNode = null;

        // Handles one subject: an IRI_REF's raw text is turned into a CUri and appended to
        // subjects, while a variable is resolved through handleVar and added as a query result.
        // The IRI text here does not pass through fixupIRIforTyto, unlike IRIs in triple patterns.
        try {
            int alt5=2;
            int LA5_0 = input.LA(1);

            if ( (LA5_0==IRI_REF) ) {
                alt5=1;
            }
            else if ( ((LA5_0>=VAR1 && LA5_0<=VAR2)) ) {
                alt5=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 5, 0, input);

                throw nvae;
            }
            switch (alt5) {
                case 1 :
                    IRI_REF1=(CommonTree)match(input,IRI_REF,FOLLOW_IRI_REF_in_handleDescribeSubjects149); 

                    // CUri.create receives the token text exactly as it stands, with no prefix
                    // added for text that CUri.isValid would reject.
                    subjects.add(CUri.create(IRI_REF1.getText())); 

                    break;
                case 2 :
                    pushFollow(FOLLOW_handleVar_in_handleDescribeSubjects160);
                    varNode=handleVar();

                    state._fsp--;


                    // Adding the node as a result puts it under the same zero-usage pruning in
                    // expr that applies to select variables.
                    query.addResult(varNode);

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "handleDescribeSubjects"


    // $ANTLR start "handleSelectPattern"
    public final void handleSelectPattern() throws RecognitionException {
        CommonTree variable=null;

        // Walks SelectPattern(var+) and adds each variable's text as a result in the order the
        // variables appear; the text goes to addResult(String) directly rather than through
        // handleVar.
        try {
            match(input,SelectPattern,FOLLOW_SelectPattern_in_handleSelectPattern177); 

            match(input, Token.DOWN, null); 
            int cnt6=0;
            loop6:
            do {
                // alt6 starts at 3, the exit choice: VAR1 picks 1, VAR2 picks 2, and any other
                // type falls to the default branch.
                int alt6=3;
                int LA6_0 = input.LA(1);

                if ( (LA6_0==VAR1) ) {
                    alt6=1;
                }
                else if ( (LA6_0==VAR2) ) {
                    alt6=2;
                }


                switch (alt6) {
            	case 1 :
            	    variable=(CommonTree)match(input,VAR1,FOLLOW_VAR1_in_handleSelectPattern194); 

            	    // The two branches differ only in the token type matched; both hand the raw
            	    // variable text to the query.
            	    query.addResult(variable.getText()); 

            	    break;
            	case 2 :
            	    variable=(CommonTree)match(input,VAR2,FOLLOW_VAR2_in_handleSelectPattern208); 

            	    query.addResult(variable.getText()); 

            	    break;

            	default :
            	    // At least one variable is required; with cnt6 still 0 an EarlyExitException
            	    // is thrown and reported, and no result is added.
            	    if ( cnt6 >= 1 ) break loop6;
                        EarlyExitException eee =
                            new EarlyExitException(6, input);
                        throw eee;
                }
                cnt6++;
            } while (true);


            // Reached after the first non-variable child; if that child is not the end of the
            // SelectPattern children, this UP match fails and is reported.
            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "handleSelectPattern"


    // $ANTLR start "handleWhere"
    public final void handleWhere() throws RecognitionException {
        // Matches the Where node and walks its children only when a DOWN follows, so a Where node
        // with no children is accepted and adds no arcs.
        try {
            match(input,Where,FOLLOW_Where_in_handleWhere234); 

            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null); 
                pushFollow(FOLLOW_groupGraphPattern_in_handleWhere236);
                groupGraphPattern();

                state._fsp--;


                match(input, Token.UP, null); 
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "handleWhere"


    // $ANTLR start "groupGraphPattern"
    public final void groupGraphPattern() throws RecognitionException {
        // Walks the where children as any mix of triple patterns and filters, in any order and any
        // number of times including none; it stops at the first node of another type without
        // error, leaving that node for handleWhere's UP match.
        try {
            loop7:
            do {
                int alt7=3;
                int LA7_0 = input.LA(1);

                // alt7 keeps its exit value 3 for any type other than the two listed, which is
                // what ends the loop.
                if ( (LA7_0==TriplesSameSubject) ) {
                    alt7=1;
                }
                else if ( (LA7_0==Filter) ) {
                    alt7=2;
                }


                switch (alt7) {
            	case 1 :
            	    pushFollow(FOLLOW_triplesSameSubject_in_groupGraphPattern249);
            	    triplesSameSubject();

            	    state._fsp--;

            	    break;
            	case 2 :
            	    pushFollow(FOLLOW_filter_in_groupGraphPattern253);
            	    filter();

            	    state._fsp--;

            	    break;

            	default :
            	    break loop7;
                }
            } while (true);

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "groupGraphPattern"


    // $ANTLR start "filter"
    public final void filter() throws RecognitionException {
        // Matches Filter(constraint) and walks the constraint subtree; no method on that path
        // changes the TripleQuery.
        try {
            match(input,Filter,FOLLOW_Filter_in_filter267); 

            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_constraint_in_filter269);
            constraint();

            state._fsp--;


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "filter"


    // $ANTLR start "triplesSameSubject"
    public final void triplesSameSubject() throws RecognitionException {
        CommonTree subject=null;
        List<QueryArc> arcs=null;

        // Walks TriplesSameSubject(TripleSubject(var) TripleProperties) and finishes the arcs that
        // handleTripleProperties returns, which arrive with predicate and object set but no
        // subject. The subject must be a variable; an IRI or any other subject node raises
        // NoViableAltException, reported below.
        try {
            match(input,TriplesSameSubject,FOLLOW_TriplesSameSubject_in_triplesSameSubject282); 

            match(input, Token.DOWN, null); 
            // TripleSubject has its own DOWN and UP inside the outer pair, so two UP matches occur
            // before the arcs are finished.
            match(input,TripleSubject,FOLLOW_TripleSubject_in_triplesSameSubject285); 

            match(input, Token.DOWN, null); 
            int alt8=2;
            int LA8_0 = input.LA(1);

            // Only the two variable token types are accepted as a subject; the matched node is
            // kept because its text names the subject variable below.
            if ( (LA8_0==VAR1) ) {
                alt8=1;
            }
            else if ( (LA8_0==VAR2) ) {
                alt8=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 8, 0, input);

                throw nvae;
            }
            switch (alt8) {
                case 1 :
                    subject=(CommonTree)match(input,VAR1,FOLLOW_VAR1_in_triplesSameSubject290); 

                    break;
                case 2 :
                    subject=(CommonTree)match(input,VAR2,FOLLOW_VAR2_in_triplesSameSubject296); 

                    break;

            }


            match(input, Token.UP, null); 

            pushFollow(FOLLOW_handleTripleProperties_in_triplesSameSubject302);
            arcs=handleTripleProperties();

            state._fsp--;


            match(input, Token.UP, null); 


               // Runs once per arc; with findOriginalSubject true, a subject with three properties
               // yields three graph-subject variables and three extra sameAs arcs, one pair for
               // each property.
               for (QueryArc arc : arcs) {
                 if (findOriginalSubject) {
                  // hang the arc on a fresh filterable graph subject that is tied
                  // back to the original subject through a sameAs arc
                  String subjectSymbol = subject.getText();
                  // A fresh name per arc, for example "?SparqlToTripleQuery_GRAPH_4" and then
                  // "?SparqlToTripleQuery_GRAPH_5", so no two arcs share a graph subject.
                  String graphSymbol = getFilterableGraphSubject();
                  // The graph variable becomes a result before its node is fetched, so it is
                  // subject to expr's zero-usage pruning like any other result.
                  query.addResult(graphSymbol);
                  QueryNode subjectNode = query.node(graphSymbol);
                  arc.setSubject(subjectNode);
            
                  // The linking arc comes from queryArc(), so it carries the same effective-at
                  // version as the property arcs.
                  QueryArc originalSubjectArc = queryArc();
                  originalSubjectArc.setSubject(subjectNode);
            
                  QueryNode predicateNode = query.node();
                  // The predicate is an exact anyURI-typed value equal to
                  // IRDFService.PREDICATE_SAME_AS; the link runs from the graph variable as
                  // subject to the original subject variable as object.
                  predicateNode.setExact("http://www.w3.org/2001/XMLSchema#anyURI", IRDFService.PREDICATE_SAME_AS);
                  originalSubjectArc.setPredicate(predicateNode);
            
                  // The original subject's node is fetched by the subject's own text, so the
                  // sameAs arcs of all properties of one subject point at nodes obtained with the
                  // same name.
                  QueryNode objectNode = query.node(subjectSymbol);
                  originalSubjectArc.setObject(objectNode);
                 } else {
   	              // Without the indirection each arc's subject is the node that query.node returns
   	              // for the subject text, fetched once per arc.
   	              String subjectSymbol = subject.getText();
   		          QueryNode subjectNode = query.node(subjectSymbol);
   		          arc.setSubject(subjectNode);
                 }
               }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "triplesSameSubject"


    // $ANTLR start "handleTripleProperties"
    public final List<QueryArc> handleTripleProperties() throws RecognitionException {
        // Collects one arc per Property child, in tree order, and returns them for
        // triplesSameSubject to finish. The list exists before the try, so after a reported error
        // the caller still receives whatever arcs were gathered so far, possibly none.
        List<QueryArc> queryArcs =  new ArrayList<QueryArc>();


          QueryArc property = null;

        try {
            match(input,TripleProperties,FOLLOW_TripleProperties_in_handleTripleProperties321); 

            match(input, Token.DOWN, null); 
            // cnt9 counts Property children so the loop can require at least one.
            int cnt9=0;
            loop9:
            do {
                int alt9=2;
                int LA9_0 = input.LA(1);

                if ( (LA9_0==Property) ) {
                    alt9=1;
                }


                switch (alt9) {
            	case 1 :
            	    pushFollow(FOLLOW_handleProperty_in_handleTripleProperties331);
            	    property=handleProperty();

            	    state._fsp--;


            	    // Arcs are kept in child order, which is the order triplesSameSubject later
            	    // assigns subjects and generates graph-subject names.
            	    queryArcs.add(property);

            	    break;

            	default :
            	    // An empty TripleProperties raises EarlyExitException here; after recovery the
            	    // empty list is returned.
            	    if ( cnt9 >= 1 ) break loop9;
                        EarlyExitException eee =
                            new EarlyExitException(9, input);
                        throw eee;
                }
                cnt9++;
            } while (true);


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return queryArcs;
    }
    // $ANTLR end "handleTripleProperties"


    // $ANTLR start "handleProperty"
    public final QueryArc handleProperty() throws RecognitionException {
        // Builds one arc from Property(predicate object): the predicate and object nodes come from
        // their rules first, then a new arc receives both, and the subject stays unset until
        // triplesSameSubject assigns it. If a match throws before the arc is requested, queryArc
        // stays null and null is returned.
        QueryArc queryArc = null;


          QueryNode predicate = null;
          QueryNode object = null;

        try {
            match(input,Property,FOLLOW_Property_in_handleProperty356); 

            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_handlePredicate_in_handleProperty360);
            // Predicate before object mirrors the child order of the Property node.
            predicate=handlePredicate();

            state._fsp--;

            pushFollow(FOLLOW_handleObject_in_handleProperty364);
            object=handleObject();

            state._fsp--;


            match(input, Token.UP, null); 

             // The arc is requested only after both children matched and the Property subtree
             // closed with UP; it gets its effective-at version through queryArc().
             queryArc = queryArc(); 
                          queryArc.setObject(object);
                          queryArc.setPredicate(predicate);

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return queryArc;
    }
    // $ANTLR end "handleProperty"


    // $ANTLR start "handlePredicate"
    public final QueryNode handlePredicate() throws RecognitionException {
        // Predicates are limited to what handleIRIRef accepts, an IRI_REF or a FullyQualifiedName;
        // a variable in predicate position fails inside handleIRIRef, which reports it and returns
        // the plain node it created on entry, and that node becomes the predicate.
        QueryNode ret = null;


          QueryNode node = null;

        try {
            pushFollow(FOLLOW_handleIRIRef_in_handlePredicate383);
            node=handleIRIRef();

            state._fsp--;


                     ret = node;

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return ret;
    }
    // $ANTLR end "handlePredicate"


    // $ANTLR start "handleObject"
    public final QueryNode handleObject() throws RecognitionException {
        QueryNode ret = null;


          QueryNode node = null;

        // Picks one of seven object forms by the next node type: variable, RdfLiteral, IRI or
        // qualified name, integer, decimal, double, or boolean, with each numeric form in any of
        // its sign variants. Every branch returns a QueryNode built in the shared query; any other
        // type, such as a blank node label, raises NoViableAltException and null is returned.
        try {
            int alt10=7;
            switch ( input.LA(1) ) {
            case VAR1:
            case VAR2:
                {
                alt10=1;
                }
                break;
            case RdfLiteral:
                {
                alt10=2;
                }
                break;
            // Both IRI_REF and FullyQualifiedName take the IRI branch; PNAME_NS is not listed, so
            // it falls to the default.
            case IRI_REF:
            case FullyQualifiedName:
                {
                alt10=3;
                }
                break;
            // The three integer types share one branch; handleIntegers keeps the sign difference
            // only in the token text it stores.
            case INTEGER_NEGATIVE:
            case INTEGER_POSITIVE:
            case INTEGER:
                {
                alt10=4;
                }
                break;
            case DECIMAL_NEGATIVE:
            case DECIMAL_POSITIVE:
            case DECIMAL:
                {
                alt10=5;
                }
                break;
            case DOUBLE_NEGATIVE:
            case DOUBLE_POSITIVE:
            case DOUBLE:
                {
                alt10=6;
                }
                break;
            case False:
            case True:
                {
                alt10=7;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 10, 0, input);

                throw nvae;
            }

            switch (alt10) {
                case 1 :
                    pushFollow(FOLLOW_handleVar_in_handleObject405);
                    node=handleVar();

                    state._fsp--;

                    break;
                case 2 :
                    pushFollow(FOLLOW_handleRDFLiteral_in_handleObject418);
                    node=handleRDFLiteral();

                    state._fsp--;

                    break;
                case 3 :
                    pushFollow(FOLLOW_handleIRIRef_in_handleObject431);
                    node=handleIRIRef();

                    state._fsp--;

                    break;
                case 4 :
                    pushFollow(FOLLOW_handleIntegers_in_handleObject444);
                    node=handleIntegers();

                    state._fsp--;

                    break;
                case 5 :
                    pushFollow(FOLLOW_handleDecimals_in_handleObject457);
                    node=handleDecimals();

                    state._fsp--;

                    break;
                case 6 :
                    pushFollow(FOLLOW_handleDoubles_in_handleObject470);
                    node=handleDoubles();

                    state._fsp--;

                    break;
                case 7 :
                    pushFollow(FOLLOW_handleBooleans_in_handleObject483);
                    node=handleBooleans();

                    state._fsp--;

                    break;

            }


                     // ret is assigned only after a branch completes, so an exception in the
                     // choice above leaves it null.
                     ret = node;

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return ret;
    }
    // $ANTLR end "handleObject"


    // $ANTLR start "handleRDFLiteral"
    public final QueryNode handleRDFLiteral() throws RecognitionException {
        // The node is created on entry and returned even after an error, so callers always receive
        // a node; it is given a value only when the whole RdfLiteral subtree matched.
        QueryNode node =  query.node();
        String literalString = null;
        String datatype = null;

        try {
            match(input,RdfLiteral,FOLLOW_RdfLiteral_in_handleRDFLiteral506); 

            // The first child must be one of the four string forms; handleStrings returns its
            // text, or null if the node is of another type.
            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_handleStrings_in_handleRDFLiteral510);
            literalString=handleStrings();

            state._fsp--;


            int alt11=2;
            int LA11_0 = input.LA(1);

            // The DatatypeDecl child is optional and has its own DOWN and UP around the datatype
            // IRI or name.
            if ( (LA11_0==DatatypeDecl) ) {
                alt11=1;
            }
            switch (alt11) {
                case 1 :
                    match(input,DatatypeDecl,FOLLOW_DatatypeDecl_in_handleRDFLiteral514); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_handleDatatypeDecl_in_handleRDFLiteral518);
                    datatype=handleDatatypeDecl();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;

            }


            // A child after the string other than DatatypeDecl, such as a language tag, makes this
            // UP match fail, and the value below is then not set.
            match(input, Token.UP, null); 

             // With a datatype, the literal is typed with the datatype's raw text; a literal "5"
             // carrying an integer datatype thus gets that type, while a bare "5" gets the XML
             // Schema string type below.
             if (datatype != null) {
                 node.setExact(datatype, literalString);
               } else {
                 node.setExact("http://www.w3.org/2001/XMLSchema#string", literalString);
               } 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return node;
    }
    // $ANTLR end "handleRDFLiteral"


    // $ANTLR start "handleDatatypeDecl"
    public final String handleDatatypeDecl() throws RecognitionException {
        // Returns the datatype's token text as it stands, for an IRI_REF or a FullyQualifiedName,
        // without fixupIRIforTyto; on any other node it reports NoViableAltException and returns
        // null, which handleRDFLiteral then treats as no datatype.
        String datatype = null;

        CommonTree iri=null;
        CommonTree qname=null;

        try {
            int alt12=2;
            int LA12_0 = input.LA(1);

            if ( (LA12_0==IRI_REF) ) {
                alt12=1;
            }
            else if ( (LA12_0==FullyQualifiedName) ) {
                alt12=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 12, 0, input);

                throw nvae;
            }
            switch (alt12) {
                case 1 :
                    iri=(CommonTree)match(input,IRI_REF,FOLLOW_IRI_REF_in_handleDatatypeDecl541); 

                    datatype = iri.getText(); 

                    break;
                case 2 :
                    qname=(CommonTree)match(input,FullyQualifiedName,FOLLOW_FullyQualifiedName_in_handleDatatypeDecl554); 

                    datatype = qname.getText(); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return datatype;
    }
    // $ANTLR end "handleDatatypeDecl"


    // $ANTLR start "handleVar"
    public final QueryNode handleVar() throws RecognitionException {
        // Starts with an anonymous node that is returned only when neither variable form matches;
        // on success it is replaced by the node query.node returns for the variable's text.
        QueryNode node =  query.node();
        CommonTree varOne=null;
        CommonTree varTwo=null;

        try {
            int alt13=2;
            int LA13_0 = input.LA(1);

            if ( (LA13_0==VAR1) ) {
                alt13=1;
            }
            else if ( (LA13_0==VAR2) ) {
                alt13=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 13, 0, input);

                throw nvae;
            }
            switch (alt13) {
                case 1 :
                    varOne=(CommonTree)match(input,VAR1,FOLLOW_VAR1_in_handleVar573); 

                    // The variable's text is the only key used, so every occurrence of the same
                    // text across patterns and results goes through the same query.node call.
                    node = query.node(varOne.getText()); 

                    break;
                case 2 :
                    varTwo=(CommonTree)match(input,VAR2,FOLLOW_VAR2_in_handleVar586); 

                    node = query.node(varTwo.getText()); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return node;
    }
    // $ANTLR end "handleVar"


    // $ANTLR start "handleIRIRef"
    public final QueryNode handleIRIRef() throws RecognitionException {
        // Returns an exact anyURI-typed node: an IRI_REF's text is first passed through
        // fixupIRIforTyto, while a FullyQualifiedName's text is used verbatim. Each branch
        // replaces the node created on entry with a second fresh node; the entry node is what the
        // caller gets only when neither type matches.
        QueryNode node =  query.node();
        CommonTree ref=null;
        CommonTree qname=null;

        try {
            int alt14=2;
            int LA14_0 = input.LA(1);

            if ( (LA14_0==IRI_REF) ) {
                alt14=1;
            }
            else if ( (LA14_0==FullyQualifiedName) ) {
                alt14=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 14, 0, input);

                throw nvae;
            }
            switch (alt14) {
                case 1 :
                    ref=(CommonTree)match(input,IRI_REF,FOLLOW_IRI_REF_in_handleIRIRef603); 

                     node = query.node();
                       			// The fixed-up text is stored, so an IRI that CUri rejects reaches
                       			// the query with UNDEFINED_NS in front of it.
                       			node.setExact("http://www.w3.org/2001/XMLSchema#anyURI", fixupIRIforTyto(ref.getText())); 

                    break;
                case 2 :
                    qname=(CommonTree)match(input,FullyQualifiedName,FOLLOW_FullyQualifiedName_in_handleIRIRef616); 

                     node = query.node();
                       			// Qualified names are stored as their token text with no validity
                       			// check and no prefix added.
                       			node.setExact("http://www.w3.org/2001/XMLSchema#anyURI", qname.getText()); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return node;
    }
    // $ANTLR end "handleIRIRef"


    // $ANTLR start "handleBooleans"
    public final QueryNode handleBooleans() throws RecognitionException {
        // Stores the token's own text as a boolean-typed exact value, so the value is whatever
        // text the True or False node carries.
        QueryNode node =  query.node();
        CommonTree literalTrue=null;
        CommonTree literalFalse=null;

        try {
            int alt15=2;
            int LA15_0 = input.LA(1);

            if ( (LA15_0==True) ) {
                alt15=1;
            }
            else if ( (LA15_0==False) ) {
                alt15=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 15, 0, input);

                throw nvae;
            }
            switch (alt15) {
                case 1 :
                    literalTrue=(CommonTree)match(input,True,FOLLOW_True_in_handleBooleans635); 

                    // Both branches use the same datatype and differ only in the token type they
                    // match.
                    node.setExact("http://www.w3.org/2001/XMLSchema#boolean", literalTrue.getText()); 

                    break;
                case 2 :
                    literalFalse=(CommonTree)match(input,False,FOLLOW_False_in_handleBooleans648); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#boolean", literalFalse.getText()); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return node;
    }
    // $ANTLR end "handleBooleans"


    // $ANTLR start "handleStrings"
    public final String handleStrings() throws RecognitionException {
        // Returns the text of any of the four string token types unchanged; nothing here strips
        // delimiters or escapes. An unexpected node type reports NoViableAltException and null is
        // returned.
        String literalString = null;

        CommonTree type1=null;
        CommonTree type2=null;
        CommonTree typeLong1=null;
        CommonTree typeLong2=null;

        try {
            int alt16=4;
            switch ( input.LA(1) ) {
            case STRING_LITERAL1:
                {
                alt16=1;
                }
                break;
            case STRING_LITERAL2:
                {
                alt16=2;
                }
                break;
            case STRING_LITERAL_LONG1:
                {
                alt16=3;
                }
                break;
            case STRING_LITERAL_LONG2:
                {
                alt16=4;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 16, 0, input);

                throw nvae;
            }

            switch (alt16) {
                case 1 :
                    type1=(CommonTree)match(input,STRING_LITERAL1,FOLLOW_STRING_LITERAL1_in_handleStrings665); 

                    literalString = type1.getText(); 

                    break;
                case 2 :
                    type2=(CommonTree)match(input,STRING_LITERAL2,FOLLOW_STRING_LITERAL2_in_handleStrings678); 

                    literalString = type2.getText(); 

                    break;
                case 3 :
                    typeLong1=(CommonTree)match(input,STRING_LITERAL_LONG1,FOLLOW_STRING_LITERAL_LONG1_in_handleStrings691); 

                    literalString = typeLong1.getText(); 

                    break;
                case 4 :
                    typeLong2=(CommonTree)match(input,STRING_LITERAL_LONG2,FOLLOW_STRING_LITERAL_LONG2_in_handleStrings704); 

                    literalString = typeLong2.getText(); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return literalString;
    }
    // $ANTLR end "handleStrings"


    // $ANTLR start "handleIntegers"
    public final QueryNode handleIntegers() throws RecognitionException {
        // The unsigned, positive and negative integer types all become exact values of the XML
        // Schema integer type with the token text unchanged; the text is never parsed to a number
        // here, so no range or overflow check happens.
        QueryNode node =  query.node();
        CommonTree value=null;
        CommonTree positive=null;
        CommonTree negative=null;

        try {
            int alt17=3;
            switch ( input.LA(1) ) {
            case INTEGER:
                {
                alt17=1;
                }
                break;
            case INTEGER_POSITIVE:
                {
                alt17=2;
                }
                break;
            case INTEGER_NEGATIVE:
                {
                alt17=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 17, 0, input);

                throw nvae;
            }

            switch (alt17) {
                case 1 :
                    value=(CommonTree)match(input,INTEGER,FOLLOW_INTEGER_in_handleIntegers723); 

                    // The node created on entry receives the value; with a node of another type it
                    // is returned with no value set.
                    node.setExact("http://www.w3.org/2001/XMLSchema#integer", value.getText()); 

                    break;
                case 2 :
                    positive=(CommonTree)match(input,INTEGER_POSITIVE,FOLLOW_INTEGER_POSITIVE_in_handleIntegers736); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#integer", positive.getText()); 

                    break;
                case 3 :
                    negative=(CommonTree)match(input,INTEGER_NEGATIVE,FOLLOW_INTEGER_NEGATIVE_in_handleIntegers749); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#integer", negative.getText()); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return node;
    }
    // $ANTLR end "handleIntegers"


    // $ANTLR start "handleDecimals"
    public final QueryNode handleDecimals() throws RecognitionException {
        // Same pattern as handleIntegers for the three decimal token types, typed as XML Schema
        // decimal and keeping the token text as is.
        QueryNode node =  query.node();
        CommonTree value=null;
        CommonTree positive=null;
        CommonTree negative=null;

        try {
            int alt18=3;
            switch ( input.LA(1) ) {
            case DECIMAL:
                {
                alt18=1;
                }
                break;
            case DECIMAL_POSITIVE:
                {
                alt18=2;
                }
                break;
            case DECIMAL_NEGATIVE:
                {
                alt18=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 18, 0, input);

                throw nvae;
            }

            switch (alt18) {
                case 1 :
                    value=(CommonTree)match(input,DECIMAL,FOLLOW_DECIMAL_in_handleDecimals768); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#decimal", value.getText()); 

                    break;
                case 2 :
                    positive=(CommonTree)match(input,DECIMAL_POSITIVE,FOLLOW_DECIMAL_POSITIVE_in_handleDecimals781); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#decimal", positive.getText()); 

                    break;
                case 3 :
                    negative=(CommonTree)match(input,DECIMAL_NEGATIVE,FOLLOW_DECIMAL_NEGATIVE_in_handleDecimals794); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#decimal", negative.getText()); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return node;
    }
    // $ANTLR end "handleDecimals"


    // $ANTLR start "handleDoubles"
    public final QueryNode handleDoubles() throws RecognitionException {
        // Same pattern again for the three double token types, typed as XML Schema double with the
        // token text unchanged.
        QueryNode node =  query.node();
        CommonTree value=null;
        CommonTree positive=null;
        CommonTree negative=null;

        try {
            int alt19=3;
            switch ( input.LA(1) ) {
            case DOUBLE:
                {
                alt19=1;
                }
                break;
            case DOUBLE_POSITIVE:
                {
                alt19=2;
                }
                break;
            case DOUBLE_NEGATIVE:
                {
                alt19=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 19, 0, input);

                throw nvae;
            }

            switch (alt19) {
                case 1 :
                    value=(CommonTree)match(input,DOUBLE,FOLLOW_DOUBLE_in_handleDoubles812); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#double", value.getText()); 

                    break;
                case 2 :
                    positive=(CommonTree)match(input,DOUBLE_POSITIVE,FOLLOW_DOUBLE_POSITIVE_in_handleDoubles825); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#double", positive.getText()); 

                    break;
                case 3 :
                    negative=(CommonTree)match(input,DOUBLE_NEGATIVE,FOLLOW_DOUBLE_NEGATIVE_in_handleDoubles838); 

                    node.setExact("http://www.w3.org/2001/XMLSchema#double", negative.getText()); 

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return node;
    }
    // $ANTLR end "handleDoubles"


    // $ANTLR start "solutionModifier"
    public final void solutionModifier() throws RecognitionException {
        // Both parts are optional and their order is fixed: an Order subtree first, then Limit and
        // Offset in either order. With neither present nothing is consumed and handleSelect's UP
        // match follows.
        try {
            int alt20=2;
            int LA20_0 = input.LA(1);

            if ( (LA20_0==Order) ) {
                alt20=1;
            }
            switch (alt20) {
                case 1 :
                    pushFollow(FOLLOW_orderClause_in_solutionModifier851);
                    orderClause();

                    state._fsp--;

                    break;

            }


            int alt21=2;
            int LA21_0 = input.LA(1);

            // Limit (115) and Offset (116) are adjacent types, so this one range test detects
            // either as the start of limitOffsetClauses.
            if ( ((LA21_0>=Limit && LA21_0<=Offset)) ) {
                alt21=1;
            }
            switch (alt21) {
                case 1 :
                    pushFollow(FOLLOW_limitOffsetClauses_in_solutionModifier854);
                    limitOffsetClauses();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "solutionModifier"


    // $ANTLR start "limitOffsetClauses"
    public final void limitOffsetClauses() throws RecognitionException {
        // Accepts a limit followed by an optional offset, or an offset followed by an optional
        // limit, so each occurs at most once; the first node decides which branch runs.
        try {
            int alt24=2;
            int LA24_0 = input.LA(1);

            if ( (LA24_0==Limit) ) {
                alt24=1;
            }
            else if ( (LA24_0==Offset) ) {
                alt24=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 24, 0, input);

                throw nvae;
            }
            switch (alt24) {
                case 1 :
                    {
                    pushFollow(FOLLOW_limitClause_in_limitOffsetClauses866);
                    limitClause();

                    state._fsp--;


                    // After a limit only an offset may follow; a second limit is left unconsumed
                    // and makes handleSelect's UP match fail.
                    int alt22=2;
                    int LA22_0 = input.LA(1);

                    if ( (LA22_0==Offset) ) {
                        alt22=1;
                    }
                    switch (alt22) {
                        case 1 :
                            pushFollow(FOLLOW_offsetClause_in_limitOffsetClauses868);
                            offsetClause();

                            state._fsp--;

                            break;

                    }

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_offsetClause_in_limitOffsetClauses875);
                    offsetClause();

                    state._fsp--;


                    // The mirror check: after an offset only a limit may follow.
                    int alt23=2;
                    int LA23_0 = input.LA(1);

                    if ( (LA23_0==Limit) ) {
                        alt23=1;
                    }
                    switch (alt23) {
                        case 1 :
                            pushFollow(FOLLOW_limitClause_in_limitOffsetClauses877);
                            limitClause();

                            state._fsp--;

                            break;

                    }

                    }
                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "limitOffsetClauses"


    // $ANTLR start "orderClause"
    public final void orderClause() throws RecognitionException {
        // Matches Order(By condition): By is a plain child rather than a subtree root, and exactly
        // one order condition follows it, so a second condition makes the UP match fail.
        try {
            match(input,Order,FOLLOW_Order_in_orderClause890); 

            match(input, Token.DOWN, null); 
            match(input,By,FOLLOW_By_in_orderClause892); 
            pushFollow(FOLLOW_orderCondition_in_orderClause894);
            orderCondition();

            state._fsp--;


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "orderClause"


    // $ANTLR start "orderCondition"
    public final void orderCondition() throws RecognitionException {
        // Chooses among four forms by the next node: Asc or Desc wrapping an expression, a bare
        // constraint (expression, built-in call or function call), or a single variable. Nothing
        // is added to the query; the walk only consumes the subtree.
        try {
            int alt25=4;
            switch ( input.LA(1) ) {
            case Asc:
                {
                alt25=1;
                }
                break;
            case Desc:
                {
                alt25=2;
                }
                break;
            // These are exactly the types constraint() can start with, so this whole group goes to
            // the constraint branch.
            case Expression:
            case IRI_REF:
            case PNAME_NS:
            case Str:
            case Langmatches:
            case Lang:
            case Datatype:
            case Bound:
            case Sameterm:
            case IsIri:
            case IsLiteral:
            case IsBlank:
            case Regex:
            case FullyQualifiedName:
                {
                alt25=3;
                }
                break;
            // A bare variable is consumed by var(), which does not go through handleVar, so
            // ordering by a variable changes no usage count.
            case VAR1:
            case VAR2:
                {
                alt25=4;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 25, 0, input);

                throw nvae;
            }

            switch (alt25) {
                case 1 :
                    match(input,Asc,FOLLOW_Asc_in_orderCondition907); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_brackettedExpression_in_orderCondition909);
                    brackettedExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    match(input,Desc,FOLLOW_Desc_in_orderCondition918); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_brackettedExpression_in_orderCondition920);
                    brackettedExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 3 :
                    pushFollow(FOLLOW_constraint_in_orderCondition927);
                    constraint();

                    state._fsp--;

                    break;
                case 4 :
                    pushFollow(FOLLOW_var_in_orderCondition934);
                    var();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "orderCondition"


    // $ANTLR start "limitClause"
    public final void limitClause() throws RecognitionException {
        // Matches Limit(INTEGER); only the unsigned INTEGER type is accepted, so a signed count
        // such as an INTEGER_NEGATIVE node fails the match and is reported.
        try {
            match(input,Limit,FOLLOW_Limit_in_limitClause946); 

            match(input, Token.DOWN, null); 
            match(input,INTEGER,FOLLOW_INTEGER_in_limitClause948); 

            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "limitClause"


    // $ANTLR start "offsetClause"
    public final void offsetClause() throws RecognitionException {
        // Matches Offset(INTEGER) with the same unsigned-only rule as limitClause.
        try {
            match(input,Offset,FOLLOW_Offset_in_offsetClause961); 

            match(input, Token.DOWN, null); 
            match(input,INTEGER,FOLLOW_INTEGER_in_offsetClause963); 

            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "offsetClause"


    // $ANTLR start "constraint"
    public final void constraint() throws RecognitionException {
        // Three forms: an Expression node, one of the built-in function nodes, or a function call
        // that starts with an IRI or prefixed name; anything else raises NoViableAltException.
        try {
            int alt26=3;
            switch ( input.LA(1) ) {
            case Expression:
                {
                alt26=1;
                }
                break;
            case Str:
            case Langmatches:
            case Lang:
            case Datatype:
            case Bound:
            case Sameterm:
            case IsIri:
            case IsLiteral:
            case IsBlank:
            case Regex:
                {
                alt26=2;
                }
                break;
            case IRI_REF:
            case PNAME_NS:
            case FullyQualifiedName:
                {
                alt26=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 26, 0, input);

                throw nvae;
            }

            switch (alt26) {
                case 1 :
                    pushFollow(FOLLOW_brackettedExpression_in_constraint975);
                    brackettedExpression();

                    state._fsp--;

                    break;
                case 2 :
                    pushFollow(FOLLOW_builtInCall_in_constraint979);
                    builtInCall();

                    state._fsp--;

                    break;
                case 3 :
                    pushFollow(FOLLOW_functionCall_in_constraint983);
                    functionCall();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "constraint"


    // $ANTLR start "functionCall"
    public final void functionCall() throws RecognitionException {
        // A function call is an IRI or prefixed name followed by a required ArgList subtree;
        // iriRefOrFunction is the form where the ArgList may be absent.
        try {
            pushFollow(FOLLOW_iriRef_in_functionCall994);
            iriRef();

            state._fsp--;


            pushFollow(FOLLOW_argList_in_functionCall996);
            argList();

            state._fsp--;

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "functionCall"


    // $ANTLR start "argList"
    public final void argList() throws RecognitionException {
        // ArgList holds either a single NIL child for an empty argument list or one or more
        // Expression subtrees; a NIL followed by an Expression makes the UP match fail.
        try {
            match(input,ArgList,FOLLOW_ArgList_in_argList1008); 

            match(input, Token.DOWN, null); 
            int alt28=2;
            int LA28_0 = input.LA(1);

            // NIL and Expression are the only accepted first children; any other type raises
            // NoViableAltException.
            if ( (LA28_0==NIL) ) {
                alt28=1;
            }
            else if ( (LA28_0==Expression) ) {
                alt28=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 28, 0, input);

                throw nvae;
            }
            switch (alt28) {
                case 1 :
                    match(input,NIL,FOLLOW_NIL_in_argList1011); 

                    break;
                case 2 :
                    {
                    // cnt27 enforces at least one Expression on this branch; the choice above
                    // already guarantees the first one, so the early exit can only trigger on
                    // malformed recovery paths.
                    int cnt27=0;
                    loop27:
                    do {
                        int alt27=2;
                        int LA27_0 = input.LA(1);

                        if ( (LA27_0==Expression) ) {
                            alt27=1;
                        }


                        switch (alt27) {
                    	case 1 :
                    	    pushFollow(FOLLOW_expression_in_argList1015);
                    	    expression();

                    	    state._fsp--;

                    	    break;

                    	default :
                    	    if ( cnt27 >= 1 ) break loop27;
                                EarlyExitException eee =
                                    new EarlyExitException(27, input);
                                throw eee;
                        }
                        cnt27++;
                    } while (true);

                    }
                    break;

            }


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "argList"


    // $ANTLR start "var"
    public final void var() throws RecognitionException {
        // Set match over VAR1..VAR2: when the next node's type lies in that range it is consumed
        // directly, without match() and without a follow set.
        try {
            if ( (input.LA(1)>=VAR1 && input.LA(1)<=VAR2) ) {
                input.consume();
                // Clearing errorRecovery after a successful consume lets reportError print the
                // next error again; after a failure it stays set so follow-on errors are not
                // reported.
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "var"


    // $ANTLR start "expression"
    public final void expression() throws RecognitionException {
        // Each expression sits under an Expression node whose single child is the operator tree,
        // walked starting at the OR level.
        try {
            match(input,Expression,FOLLOW_Expression_in_expression1045); 

            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_conditionalOrExpression_in_expression1047);
            conditionalOrExpression();

            state._fsp--;


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "expression"


    // $ANTLR start "conditionalOrExpression"
    public final void conditionalOrExpression() throws RecognitionException {
        // An OR node takes two operands, each walked again at the OR level, so a chain of three
        // alternatives arrives as nested OR nodes; any other start type drops to the AND level.
        // The long test on alternative 2 lists the node types that can begin a lower-level
        // expression.
        try {
            int alt29=2;
            int LA29_0 = input.LA(1);

            if ( (LA29_0==OR) ) {
                alt29=1;
            }
            else if ( (LA29_0==LESS_THAN||(LA29_0>=GREATER_THAN && LA29_0<=IRI_REF)||LA29_0==PNAME_NS||(LA29_0>=VAR1 && LA29_0<=MINUS)||(LA29_0>=DOUBLE_POSITIVE && LA29_0<=INTEGER_POSITIVE)||(LA29_0>=DOUBLE_NEGATIVE && LA29_0<=INTEGER_NEGATIVE)||(LA29_0>=DOUBLE && LA29_0<=INTEGER)||(LA29_0>=ASTERISK && LA29_0<=BANG)||(LA29_0>=AND && LA29_0<=LESS_THAN_OR_EQUAL)||LA29_0==SLASH||LA29_0==PLUS||(LA29_0>=Str && LA29_0<=Sameterm)||(LA29_0>=IsIri && LA29_0<=False)||LA29_0==FullyQualifiedName||LA29_0==RdfLiteral||LA29_0==Expression) ) {
                alt29=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 29, 0, input);

                throw nvae;
            }
            switch (alt29) {
                case 1 :
                    match(input,OR,FOLLOW_OR_in_conditionalOrExpression1060); 

                    match(input, Token.DOWN, null); 
                    // Both operands are walked by this same rule, so either side may itself be an
                    // OR node.
                    pushFollow(FOLLOW_conditionalOrExpression_in_conditionalOrExpression1062);
                    conditionalOrExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_conditionalOrExpression_in_conditionalOrExpression1064);
                    conditionalOrExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    pushFollow(FOLLOW_conditionalAndExpression_in_conditionalOrExpression1074);
                    conditionalAndExpression();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "conditionalOrExpression"


    // $ANTLR start "conditionalAndExpression"
    public final void conditionalAndExpression() throws RecognitionException {
        // An AND node's two operands are walked at the valueLogical level, not at the AND level
        // again, so an AND directly inside an AND fails; a nested AND is accepted only inside an
        // Expression node.
        try {
            int alt30=2;
            int LA30_0 = input.LA(1);

            if ( (LA30_0==AND) ) {
                alt30=1;
            }
            else if ( (LA30_0==LESS_THAN||(LA30_0>=GREATER_THAN && LA30_0<=IRI_REF)||LA30_0==PNAME_NS||(LA30_0>=VAR1 && LA30_0<=MINUS)||(LA30_0>=DOUBLE_POSITIVE && LA30_0<=INTEGER_POSITIVE)||(LA30_0>=DOUBLE_NEGATIVE && LA30_0<=INTEGER_NEGATIVE)||(LA30_0>=DOUBLE && LA30_0<=INTEGER)||(LA30_0>=ASTERISK && LA30_0<=BANG)||(LA30_0>=EQUAL && LA30_0<=LESS_THAN_OR_EQUAL)||LA30_0==SLASH||LA30_0==PLUS||(LA30_0>=Str && LA30_0<=Sameterm)||(LA30_0>=IsIri && LA30_0<=False)||LA30_0==FullyQualifiedName||LA30_0==RdfLiteral||LA30_0==Expression) ) {
                alt30=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 30, 0, input);

                throw nvae;
            }
            switch (alt30) {
                case 1 :
                    // The first operand is walked completely before the second, matching the child
                    // order of the AND node.
                    match(input,AND,FOLLOW_AND_in_conditionalAndExpression1086); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_valueLogical_in_conditionalAndExpression1088);
                    valueLogical();

                    state._fsp--;


                    pushFollow(FOLLOW_valueLogical_in_conditionalAndExpression1090);
                    valueLogical();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    pushFollow(FOLLOW_valueLogical_in_conditionalAndExpression1097);
                    valueLogical();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "conditionalAndExpression"


    // $ANTLR start "valueLogical"
    public final void valueLogical() throws RecognitionException {
        // Passes straight through to relationalExpression; it forms the level between AND and the
        // comparisons.
        try {
            pushFollow(FOLLOW_relationalExpression_in_valueLogical1106);
            relationalExpression();

            state._fsp--;

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "valueLogical"


    // $ANTLR start "relationalExpression"
    public final void relationalExpression() throws RecognitionException {
        // Six comparison nodes each take two numeric operands, left then right; any other start
        // type means a single numeric expression with no comparison.
        try {
            int alt31=7;
            switch ( input.LA(1) ) {
            case EQUAL:
                {
                alt31=1;
                }
                break;
            case NOT_EQUAL:
                {
                alt31=2;
                }
                break;
            case LESS_THAN:
                {
                alt31=3;
                }
                break;
            case GREATER_THAN:
                {
                alt31=4;
                }
                break;
            case LESS_THAN_OR_EQUAL:
                {
                alt31=5;
                }
                break;
            case GREATER_THAN_OR_EQUAL:
                {
                alt31=6;
                }
                break;
            // The types that can start a numeric expression; none of the comparison types is among
            // them, so a comparison cannot be an operand of another comparison without an
            // Expression node around it.
            case IRI_REF:
            case PNAME_NS:
            case VAR1:
            case VAR2:
            case MINUS:
            case DOUBLE_POSITIVE:
            case DECIMAL_POSITIVE:
            case INTEGER_POSITIVE:
            case DOUBLE_NEGATIVE:
            case DECIMAL_NEGATIVE:
            case INTEGER_NEGATIVE:
            case DOUBLE:
            case DECIMAL:
            case INTEGER:
            case ASTERISK:
            case BANG:
            case SLASH:
            case PLUS:
            case Str:
            case Langmatches:
            case Lang:
            case Datatype:
            case Bound:
            case Sameterm:
            case IsIri:
            case IsLiteral:
            case IsBlank:
            case Regex:
            case True:
            case False:
            case FullyQualifiedName:
            case RdfLiteral:
            case Expression:
                {
                alt31=7;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 31, 0, input);

                throw nvae;
            }

            switch (alt31) {
                case 1 :
                    // Each comparison branch has the same shape: match the operator, DOWN, two
                    // numericExpression calls, UP.
                    match(input,EQUAL,FOLLOW_EQUAL_in_relationalExpression1118); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1120);
                    numericExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1122);
                    numericExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    match(input,NOT_EQUAL,FOLLOW_NOT_EQUAL_in_relationalExpression1131); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1133);
                    numericExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1135);
                    numericExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 3 :
                    match(input,LESS_THAN,FOLLOW_LESS_THAN_in_relationalExpression1144); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1146);
                    numericExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1148);
                    numericExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 4 :
                    match(input,GREATER_THAN,FOLLOW_GREATER_THAN_in_relationalExpression1156); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1158);
                    numericExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1160);
                    numericExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 5 :
                    match(input,LESS_THAN_OR_EQUAL,FOLLOW_LESS_THAN_OR_EQUAL_in_relationalExpression1169); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1171);
                    numericExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1173);
                    numericExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 6 :
                    match(input,GREATER_THAN_OR_EQUAL,FOLLOW_GREATER_THAN_OR_EQUAL_in_relationalExpression1182); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1184);
                    numericExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1186);
                    numericExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 7 :
                    // No comparison: the node is walked as one numeric expression and nothing is
                    // consumed at this level.
                    pushFollow(FOLLOW_numericExpression_in_relationalExpression1193);
                    numericExpression();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "relationalExpression"


    // $ANTLR start "numericExpression"
    public final void numericExpression() throws RecognitionException {
        // Passes straight through to additiveExpression.
        try {
            pushFollow(FOLLOW_additiveExpression_in_numericExpression1204);
            additiveExpression();

            state._fsp--;

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "numericExpression"


    // $ANTLR start "additiveExpression"
    public final void additiveExpression() throws RecognitionException {
        // PLUS and MINUS nodes take exactly two multiplicative operands; a MINUS node here always
        // needs both, and any other start type drops to the multiplicative level.
        try {
            int alt32=3;
            switch ( input.LA(1) ) {
            case PLUS:
                {
                alt32=1;
                }
                break;
            case MINUS:
                {
                alt32=2;
                }
                break;
            case IRI_REF:
            case PNAME_NS:
            case VAR1:
            case VAR2:
            case DOUBLE_POSITIVE:
            case DECIMAL_POSITIVE:
            case INTEGER_POSITIVE:
            case DOUBLE_NEGATIVE:
            case DECIMAL_NEGATIVE:
            case INTEGER_NEGATIVE:
            case DOUBLE:
            case DECIMAL:
            case INTEGER:
            case ASTERISK:
            case BANG:
            case SLASH:
            case Str:
            case Langmatches:
            case Lang:
            case Datatype:
            case Bound:
            case Sameterm:
            case IsIri:
            case IsLiteral:
            case IsBlank:
            case Regex:
            case True:
            case False:
            case FullyQualifiedName:
            case RdfLiteral:
            case Expression:
                {
                alt32=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 32, 0, input);

                throw nvae;
            }

            switch (alt32) {
                case 1 :
                    // Operands are multiplicative, so a sum directly inside a sum fails unless it
                    // is wrapped in an Expression node.
                    match(input,PLUS,FOLLOW_PLUS_in_additiveExpression1216); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_multiplicativeExpression_in_additiveExpression1218);
                    multiplicativeExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_multiplicativeExpression_in_additiveExpression1220);
                    multiplicativeExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    match(input,MINUS,FOLLOW_MINUS_in_additiveExpression1228); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_multiplicativeExpression_in_additiveExpression1230);
                    multiplicativeExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_multiplicativeExpression_in_additiveExpression1232);
                    multiplicativeExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 3 :
                    pushFollow(FOLLOW_multiplicativeExpression_in_additiveExpression1239);
                    multiplicativeExpression();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "additiveExpression"


    // $ANTLR start "multiplicativeExpression"
    public final void multiplicativeExpression() throws RecognitionException {
        // ASTERISK and SLASH nodes take two unary operands; any other start type is a single unary
        // expression.
        try {
            int alt33=3;
            switch ( input.LA(1) ) {
            case ASTERISK:
                {
                alt33=1;
                }
                break;
            case SLASH:
                {
                alt33=2;
                }
                break;
            case IRI_REF:
            case PNAME_NS:
            case VAR1:
            case VAR2:
            case DOUBLE_POSITIVE:
            case DECIMAL_POSITIVE:
            case INTEGER_POSITIVE:
            case DOUBLE_NEGATIVE:
            case DECIMAL_NEGATIVE:
            case INTEGER_NEGATIVE:
            case DOUBLE:
            case DECIMAL:
            case INTEGER:
            case BANG:
            case Str:
            case Langmatches:
            case Lang:
            case Datatype:
            case Bound:
            case Sameterm:
            case IsIri:
            case IsLiteral:
            case IsBlank:
            case Regex:
            case True:
            case False:
            case FullyQualifiedName:
            case RdfLiteral:
            case Expression:
                {
                alt33=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 33, 0, input);

                throw nvae;
            }

            switch (alt33) {
                case 1 :
                    // Both operands go through unaryExpression, so each may carry a BANG but not
                    // another product.
                    match(input,ASTERISK,FOLLOW_ASTERISK_in_multiplicativeExpression1252); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_unaryExpression_in_multiplicativeExpression1254);
                    unaryExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_unaryExpression_in_multiplicativeExpression1256);
                    unaryExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    match(input,SLASH,FOLLOW_SLASH_in_multiplicativeExpression1264); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_unaryExpression_in_multiplicativeExpression1266);
                    unaryExpression();

                    state._fsp--;


                    pushFollow(FOLLOW_unaryExpression_in_multiplicativeExpression1268);
                    unaryExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 3 :
                    pushFollow(FOLLOW_unaryExpression_in_multiplicativeExpression1275);
                    unaryExpression();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "multiplicativeExpression"


    // $ANTLR start "unaryExpression"
    public final void unaryExpression() throws RecognitionException {
        // BANG wraps exactly one primary expression; PLUS and MINUS are not accepted here, so
        // neither can appear as a one-operand prefix at this level.
        try {
            int alt34=2;
            int LA34_0 = input.LA(1);

            // Checked first because BANG is the only operator at this level; the else branch lists
            // every type a primary expression can start with.
            if ( (LA34_0==BANG) ) {
                alt34=1;
            }
            else if ( (LA34_0==IRI_REF||LA34_0==PNAME_NS||(LA34_0>=VAR1 && LA34_0<=VAR2)||(LA34_0>=DOUBLE_POSITIVE && LA34_0<=INTEGER_POSITIVE)||(LA34_0>=DOUBLE_NEGATIVE && LA34_0<=INTEGER_NEGATIVE)||(LA34_0>=DOUBLE && LA34_0<=INTEGER)||(LA34_0>=Str && LA34_0<=Sameterm)||(LA34_0>=IsIri && LA34_0<=False)||LA34_0==FullyQualifiedName||LA34_0==RdfLiteral||LA34_0==Expression) ) {
                alt34=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 34, 0, input);

                throw nvae;
            }
            switch (alt34) {
                case 1 :
                    // The negated operand is a primary, so a second BANG directly inside the first
                    // fails unless wrapped in an Expression node.
                    match(input,BANG,FOLLOW_BANG_in_unaryExpression1287); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_primaryExpression_in_unaryExpression1289);
                    primaryExpression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    pushFollow(FOLLOW_primaryExpression_in_unaryExpression1298);
                    primaryExpression();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "unaryExpression"


    // $ANTLR start "primaryExpression"
    public final void primaryExpression() throws RecognitionException {
        // Seven leaf or grouped forms; a nested Expression node is walked again from the top
        // through brackettedExpression.
        try {
            int alt35=7;
            switch ( input.LA(1) ) {
            case Expression:
                {
                alt35=1;
                }
                break;
            case Str:
            case Langmatches:
            case Lang:
            case Datatype:
            case Bound:
            case Sameterm:
            case IsIri:
            case IsLiteral:
            case IsBlank:
            case Regex:
                {
                alt35=2;
                }
                break;
            case IRI_REF:
            case PNAME_NS:
            case FullyQualifiedName:
                {
                alt35=3;
                }
                break;
            case RdfLiteral:
                {
                alt35=4;
                }
                break;
            // All nine numeric types share one branch, and numericLiteral then splits them by
            // sign.
            case DOUBLE_POSITIVE:
            case DECIMAL_POSITIVE:
            case INTEGER_POSITIVE:
            case DOUBLE_NEGATIVE:
            case DECIMAL_NEGATIVE:
            case INTEGER_NEGATIVE:
            case DOUBLE:
            case DECIMAL:
            case INTEGER:
                {
                alt35=5;
                }
                break;
            case True:
            case False:
                {
                alt35=6;
                }
                break;
            // Variables are consumed by var(), which builds no query node.
            case VAR1:
            case VAR2:
                {
                alt35=7;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 35, 0, input);

                throw nvae;
            }

            switch (alt35) {
                case 1 :
                    pushFollow(FOLLOW_brackettedExpression_in_primaryExpression1307);
                    brackettedExpression();

                    state._fsp--;

                    break;
                case 2 :
                    pushFollow(FOLLOW_builtInCall_in_primaryExpression1313);
                    builtInCall();

                    state._fsp--;

                    break;
                case 3 :
                    pushFollow(FOLLOW_iriRefOrFunction_in_primaryExpression1319);
                    iriRefOrFunction();

                    state._fsp--;

                    break;
                case 4 :
                    pushFollow(FOLLOW_rdfLiteral_in_primaryExpression1325);
                    rdfLiteral();

                    state._fsp--;

                    break;
                case 5 :
                    pushFollow(FOLLOW_numericLiteral_in_primaryExpression1331);
                    numericLiteral();

                    state._fsp--;

                    break;
                case 6 :
                    pushFollow(FOLLOW_booleanLiteral_in_primaryExpression1337);
                    booleanLiteral();

                    state._fsp--;

                    break;
                case 7 :
                    pushFollow(FOLLOW_var_in_primaryExpression1343);
                    var();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "primaryExpression"


    // $ANTLR start "brackettedExpression"
    public final void brackettedExpression() throws RecognitionException {
        // Delegates to expression, which expects the Expression node itself.
        try {
            pushFollow(FOLLOW_expression_in_brackettedExpression1354);
            expression();

            state._fsp--;

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "brackettedExpression"


    // $ANTLR start "builtInCall"
    public final void builtInCall() throws RecognitionException {
        // Ten built-in calls: most take one expression argument, LANGMATCHES and sameTerm take
        // two, BOUND takes only a variable, and REGEX goes through regexExpression because of its
        // optional third argument.
        try {
            int alt36=10;
            switch ( input.LA(1) ) {
            case Str:
                {
                alt36=1;
                }
                break;
            case Lang:
                {
                alt36=2;
                }
                break;
            case Langmatches:
                {
                alt36=3;
                }
                break;
            case Datatype:
                {
                alt36=4;
                }
                break;
            case Bound:
                {
                alt36=5;
                }
                break;
            case Sameterm:
                {
                alt36=6;
                }
                break;
            case IsIri:
                {
                alt36=7;
                }
                break;
            case IsBlank:
                {
                alt36=8;
                }
                break;
            case IsLiteral:
                {
                alt36=9;
                }
                break;
            case Regex:
                {
                alt36=10;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 36, 0, input);

                throw nvae;
            }

            switch (alt36) {
                case 1 :
                    match(input,Str,FOLLOW_Str_in_builtInCall1366); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1368);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 2 :
                    match(input,Lang,FOLLOW_Lang_in_builtInCall1376); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1378);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 3 :
                    // Two expression arguments, walked in child order before the UP.
                    match(input,Langmatches,FOLLOW_Langmatches_in_builtInCall1386); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1388);
                    expression();

                    state._fsp--;


                    pushFollow(FOLLOW_expression_in_builtInCall1390);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 4 :
                    match(input,Datatype,FOLLOW_Datatype_in_builtInCall1398); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1400);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 5 :
                    // BOUND accepts only a variable child, not a general expression.
                    match(input,Bound,FOLLOW_Bound_in_builtInCall1408); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_var_in_builtInCall1410);
                    var();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 6 :
                    // sameTerm takes two expression arguments, like LANGMATCHES.
                    match(input,Sameterm,FOLLOW_Sameterm_in_builtInCall1418); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1420);
                    expression();

                    state._fsp--;


                    pushFollow(FOLLOW_expression_in_builtInCall1422);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 7 :
                    match(input,IsIri,FOLLOW_IsIri_in_builtInCall1430); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1432);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 8 :
                    match(input,IsBlank,FOLLOW_IsBlank_in_builtInCall1440); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1442);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 9 :
                    match(input,IsLiteral,FOLLOW_IsLiteral_in_builtInCall1450); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expression_in_builtInCall1452);
                    expression();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    break;
                case 10 :
                    // Regex is not matched here; regexExpression matches the Regex node itself.
                    pushFollow(FOLLOW_regexExpression_in_builtInCall1459);
                    regexExpression();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "builtInCall"


    // $ANTLR start "regexExpression"
    public final void regexExpression() throws RecognitionException {
        // Regex takes two expressions and an optional third; the third is recognised only when the
        // next node is another Expression.
        try {
            match(input,Regex,FOLLOW_Regex_in_regexExpression1471); 

            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_expression_in_regexExpression1473);
            expression();

            state._fsp--;


            pushFollow(FOLLOW_expression_in_regexExpression1475);
            expression();

            state._fsp--;


            // Any node other than Expression after the second argument leaves alt37 at 2 and goes
            // straight to the UP match.
            int alt37=2;
            int LA37_0 = input.LA(1);

            if ( (LA37_0==Expression) ) {
                alt37=1;
            }
            switch (alt37) {
                case 1 :
                    pushFollow(FOLLOW_expression_in_regexExpression1477);
                    expression();

                    state._fsp--;

                    break;

            }


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "regexExpression"


    // $ANTLR start "iriRefOrFunction"
    public final void iriRefOrFunction() throws RecognitionException {
        // An IRI or prefixed name, optionally followed by an ArgList that makes it a function
        // call.
        try {
            pushFollow(FOLLOW_iriRef_in_iriRefOrFunction1488);
            iriRef();

            state._fsp--;


            // The ArgList is taken only when it comes next; otherwise the IRI stands alone.
            int alt38=2;
            int LA38_0 = input.LA(1);

            if ( (LA38_0==ArgList) ) {
                alt38=1;
            }
            switch (alt38) {
                case 1 :
                    pushFollow(FOLLOW_argList_in_iriRefOrFunction1491);
                    argList();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "iriRefOrFunction"


    // $ANTLR start "rdfLiteral"
    public final void rdfLiteral() throws RecognitionException {
        // Inside expressions a literal is a string with an optional LANGTAG and then an optional
        // DatatypeDecl; unlike handleRDFLiteral on the triple side, a language tag is accepted
        // here, and nothing is built.
        try {
            match(input,RdfLiteral,FOLLOW_RdfLiteral_in_rdfLiteral1503); 

            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_string_in_rdfLiteral1505);
            string();

            state._fsp--;


            // The language tag must come before the datatype; a LANGTAG after a DatatypeDecl makes
            // the UP match fail.
            int alt39=2;
            int LA39_0 = input.LA(1);

            if ( (LA39_0==LANGTAG) ) {
                alt39=1;
            }
            switch (alt39) {
                case 1 :
                    match(input,LANGTAG,FOLLOW_LANGTAG_in_rdfLiteral1507); 

                    break;

            }


            int alt40=2;
            int LA40_0 = input.LA(1);

            if ( (LA40_0==DatatypeDecl) ) {
                alt40=1;
            }
            switch (alt40) {
                case 1 :
                    pushFollow(FOLLOW_datatypeDecl_in_rdfLiteral1510);
                    datatypeDecl();

                    state._fsp--;

                    break;

            }


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "rdfLiteral"


    // $ANTLR start "datatypeDecl"
    public final void datatypeDecl() throws RecognitionException {
        // DatatypeDecl wraps one iriRef, which also accepts PNAME_NS, a type that
        // handleDatatypeDecl does not take.
        try {
            match(input,DatatypeDecl,FOLLOW_DatatypeDecl_in_datatypeDecl1524); 

            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_iriRef_in_datatypeDecl1526);
            iriRef();

            state._fsp--;


            match(input, Token.UP, null); 

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "datatypeDecl"


    // $ANTLR start "numericLiteral"
    public final void numericLiteral() throws RecognitionException {
        // Splits the nine numeric token types by sign and hands each group to a set-matching rule;
        // each rule relies on its three types being adjacent, for example DOUBLE=28 to INTEGER=30.
        try {
            int alt41=3;
            switch ( input.LA(1) ) {
            case DECIMAL:
            case DOUBLE:
            case INTEGER:
                {
                alt41=1;
                }
                break;
            case DECIMAL_POSITIVE:
            case DOUBLE_POSITIVE:
            case INTEGER_POSITIVE:
                {
                alt41=2;
                }
                break;
            case DECIMAL_NEGATIVE:
            case DOUBLE_NEGATIVE:
            case INTEGER_NEGATIVE:
                {
                alt41=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 41, 0, input);

                throw nvae;
            }

            switch (alt41) {
                case 1 :
                    pushFollow(FOLLOW_numericLiteralUnsigned_in_numericLiteral1538);
                    numericLiteralUnsigned();

                    state._fsp--;

                    break;
                case 2 :
                    pushFollow(FOLLOW_numericLiteralPositive_in_numericLiteral1544);
                    numericLiteralPositive();

                    state._fsp--;

                    break;
                case 3 :
                    pushFollow(FOLLOW_numericLiteralNegative_in_numericLiteral1550);
                    numericLiteralNegative();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "numericLiteral"


    // $ANTLR start "numericLiteralUnsigned"
    public final void numericLiteralUnsigned() throws RecognitionException {
        try {
            // The range 28..30 covers DOUBLE, DECIMAL and INTEGER.
            if ( (input.LA(1)>=DOUBLE && input.LA(1)<=INTEGER) ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "numericLiteralUnsigned"


    // $ANTLR start "numericLiteralPositive"
    public final void numericLiteralPositive() throws RecognitionException {
        try {
            // The range 18..20 covers DOUBLE_POSITIVE, DECIMAL_POSITIVE and INTEGER_POSITIVE.
            if ( (input.LA(1)>=DOUBLE_POSITIVE && input.LA(1)<=INTEGER_POSITIVE) ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "numericLiteralPositive"


    // $ANTLR start "numericLiteralNegative"
    public final void numericLiteralNegative() throws RecognitionException {
        try {
            // The range 23..25 covers DOUBLE_NEGATIVE, DECIMAL_NEGATIVE and INTEGER_NEGATIVE.
            if ( (input.LA(1)>=DOUBLE_NEGATIVE && input.LA(1)<=INTEGER_NEGATIVE) ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "numericLiteralNegative"


    // $ANTLR start "booleanLiteral"
    public final void booleanLiteral() throws RecognitionException {
        try {
            // True (138) and False (139) are adjacent, so one range covers both.
            if ( (input.LA(1)>=True && input.LA(1)<=False) ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "booleanLiteral"


    // $ANTLR start "string"
    public final void string() throws RecognitionException {
        try {
            // Two ranges because LITERAL1_LONG_OR_NOT (36) lies between STRING_LITERAL1 (35) and
            // STRING_LITERAL_LONG2 (37); 34..35 and 37..38 cover exactly the four string types.
            if ( (input.LA(1)>=STRING_LITERAL_LONG1 && input.LA(1)<=STRING_LITERAL1)||(input.LA(1)>=STRING_LITERAL_LONG2 && input.LA(1)<=STRING_LITERAL2) ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "string"


    // $ANTLR start "iriRef"
    public final void iriRef() throws RecognitionException {
        try {
            int alt42=2;
            int LA42_0 = input.LA(1);

            // IRI_REF is matched directly; PNAME_NS and FullyQualifiedName are handed to
            // prefixedName.
            if ( (LA42_0==IRI_REF) ) {
                alt42=1;
            }
            else if ( (LA42_0==PNAME_NS||LA42_0==FullyQualifiedName) ) {
                alt42=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 42, 0, input);

                throw nvae;
            }
            switch (alt42) {
                case 1 :
                    match(input,IRI_REF,FOLLOW_IRI_REF_in_iriRef1646); 

                    break;
                case 2 :
                    pushFollow(FOLLOW_prefixedName_in_iriRef1650);
                    prefixedName();

                    state._fsp--;

                    break;

            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "iriRef"


    // $ANTLR start "prefixedName"
    public final void prefixedName() throws RecognitionException {
        try {
            // The two types are not adjacent (9 and 147), so each is compared separately instead
            // of with a range.
            if ( input.LA(1)==PNAME_NS||input.LA(1)==FullyQualifiedName ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

        }
    	catch(RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
    }
    // $ANTLR end "prefixedName"


    public static final BitSet FOLLOW_Query_in_expr42 = new BitSet(new long[]{4L});
    /**
     * Follow sets, one per match or call site, that match and recover consult to decide where
     * walking can resume after an error; each is built against the token numbering above, so
     * renumbering tokens means these must change together.
     */
    public static final BitSet FOLLOW_handlePrefix_in_expr45 = new BitSet(new long[]{0L,193514046488576L});
    public static final BitSet FOLLOW_handleSelect_in_expr50 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_handleDescribe_in_expr54 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Prefix_in_handlePrefix71 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_PNAME_NS_in_handlePrefix73 = new BitSet(new long[]{128L});
    public static final BitSet FOLLOW_IRI_REF_in_handlePrefix75 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Select_in_handleSelect93 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_handleSelectPattern_in_handleSelect95 = new BitSet(new long[]{0L,144115188075855872L});
    public static final BitSet FOLLOW_handleWhere_in_handleSelect97 = new BitSet(new long[]{8L,7318349394477056L});
    public static final BitSet FOLLOW_solutionModifier_in_handleSelect99 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Describe_in_handleDescribe116 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_handleDescribeSubjects_in_handleDescribe119 = new BitSet(new long[]{49288L,144115188075855872L});
    public static final BitSet FOLLOW_handleWhere_in_handleDescribe125 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IRI_REF_in_handleDescribeSubjects149 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleVar_in_handleDescribeSubjects160 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_SelectPattern_in_handleSelectPattern177 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_VAR1_in_handleSelectPattern194 = new BitSet(new long[]{49160L});
    public static final BitSet FOLLOW_VAR2_in_handleSelectPattern208 = new BitSet(new long[]{49160L});
    public static final BitSet FOLLOW_Where_in_handleWhere234 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_groupGraphPattern_in_handleWhere236 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_triplesSameSubject_in_groupGraphPattern249 = new BitSet(new long[]{2L,2305843009213693952L,32768L});
    public static final BitSet FOLLOW_filter_in_groupGraphPattern253 = new BitSet(new long[]{2L,2305843009213693952L,32768L});
    public static final BitSet FOLLOW_Filter_in_filter267 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_constraint_in_filter269 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_TriplesSameSubject_in_triplesSameSubject282 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_TripleSubject_in_triplesSameSubject285 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_VAR1_in_triplesSameSubject290 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_VAR2_in_triplesSameSubject296 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_handleTripleProperties_in_triplesSameSubject302 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_TripleProperties_in_handleTripleProperties321 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_handleProperty_in_handleTripleProperties331 = new BitSet(new long[]{8L,0L,1048576L});
    public static final BitSet FOLLOW_Property_in_handleProperty356 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_handlePredicate_in_handleProperty360 = new BitSet(new long[]{1939652744L,144115188075855872L,2624512L});
    public static final BitSet FOLLOW_handleObject_in_handleProperty364 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_handleIRIRef_in_handlePredicate383 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleVar_in_handleObject405 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleRDFLiteral_in_handleObject418 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleIRIRef_in_handleObject431 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleIntegers_in_handleObject444 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleDecimals_in_handleObject457 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleDoubles_in_handleObject470 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_handleBooleans_in_handleObject483 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RdfLiteral_in_handleRDFLiteral506 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_handleStrings_in_handleRDFLiteral510 = new BitSet(new long[]{8L,0L,4194304L});
    public static final BitSet FOLLOW_DatatypeDecl_in_handleRDFLiteral514 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_handleDatatypeDecl_in_handleRDFLiteral518 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IRI_REF_in_handleDatatypeDecl541 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_FullyQualifiedName_in_handleDatatypeDecl554 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_VAR1_in_handleVar573 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_VAR2_in_handleVar586 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_IRI_REF_in_handleIRIRef603 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_FullyQualifiedName_in_handleIRIRef616 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_True_in_handleBooleans635 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_False_in_handleBooleans648 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_STRING_LITERAL1_in_handleStrings665 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_STRING_LITERAL2_in_handleStrings678 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_STRING_LITERAL_LONG1_in_handleStrings691 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_STRING_LITERAL_LONG2_in_handleStrings704 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_INTEGER_in_handleIntegers723 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_INTEGER_POSITIVE_in_handleIntegers736 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_INTEGER_NEGATIVE_in_handleIntegers749 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DECIMAL_in_handleDecimals768 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DECIMAL_POSITIVE_in_handleDecimals781 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DECIMAL_NEGATIVE_in_handleDecimals794 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DOUBLE_in_handleDoubles812 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DOUBLE_POSITIVE_in_handleDoubles825 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DOUBLE_NEGATIVE_in_handleDoubles838 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_orderClause_in_solutionModifier851 = new BitSet(new long[]{2L,6755399441055744L});
    public static final BitSet FOLLOW_limitOffsetClauses_in_solutionModifier854 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_limitClause_in_limitOffsetClauses866 = new BitSet(new long[]{2L,6755399441055744L});
    public static final BitSet FOLLOW_offsetClause_in_limitOffsetClauses868 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_offsetClause_in_limitOffsetClauses875 = new BitSet(new long[]{2L,2251799813685248L});
    public static final BitSet FOLLOW_limitClause_in_limitOffsetClauses877 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_Order_in_orderClause890 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_By_in_orderClause892 = new BitSet(new long[]{49792L,Long.MIN_VALUE,8926175L});
    public static final BitSet FOLLOW_orderCondition_in_orderClause894 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Asc_in_orderCondition907 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_brackettedExpression_in_orderCondition909 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Desc_in_orderCondition918 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_brackettedExpression_in_orderCondition920 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_constraint_in_orderCondition927 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_var_in_orderCondition934 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_Limit_in_limitClause946 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_INTEGER_in_limitClause948 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Offset_in_offsetClause961 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_INTEGER_in_offsetClause963 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_brackettedExpression_in_constraint975 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_builtInCall_in_constraint979 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_functionCall_in_constraint983 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_iriRef_in_functionCall994 = new BitSet(new long[]{0L,0L,16777216L});
    public static final BitSet FOLLOW_argList_in_functionCall996 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_ArgList_in_argList1008 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_NIL_in_argList1011 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_expression_in_argList1015 = new BitSet(new long[]{8L,0L,8388608L});
    public static final BitSet FOLLOW_set_in_var0 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_Expression_in_expression1045 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_conditionalOrExpression_in_expression1047 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_OR_in_conditionalOrExpression1060 = new BitSet(new long[]{4L});
    /**
     * The same follow set appears after the first operand of each binary operator because the
     * second operand may begin with the same node types; each call site still has its own
     * constant.
     */
    public static final BitSet FOLLOW_conditionalOrExpression_in_conditionalOrExpression1062 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_conditionalOrExpression_in_conditionalOrExpression1064 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_conditionalAndExpression_in_conditionalOrExpression1074 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_AND_in_conditionalAndExpression1086 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_valueLogical_in_conditionalAndExpression1088 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_valueLogical_in_conditionalAndExpression1090 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_valueLogical_in_conditionalAndExpression1097 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_relationalExpression_in_valueLogical1106 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_EQUAL_in_relationalExpression1118 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1120 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1122 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_NOT_EQUAL_in_relationalExpression1131 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1133 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1135 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_LESS_THAN_in_relationalExpression1144 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1146 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1148 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_GREATER_THAN_in_relationalExpression1156 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1158 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1160 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_LESS_THAN_OR_EQUAL_in_relationalExpression1169 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1171 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1173 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_GREATER_THAN_OR_EQUAL_in_relationalExpression1182 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1184 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1186 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_numericExpression_in_relationalExpression1193 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_additiveExpression_in_numericExpression1204 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_PLUS_in_additiveExpression1216 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_multiplicativeExpression_in_additiveExpression1218 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_multiplicativeExpression_in_additiveExpression1220 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_MINUS_in_additiveExpression1228 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_multiplicativeExpression_in_additiveExpression1230 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_multiplicativeExpression_in_additiveExpression1232 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_multiplicativeExpression_in_additiveExpression1239 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_ASTERISK_in_multiplicativeExpression1252 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_unaryExpression_in_multiplicativeExpression1254 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_unaryExpression_in_multiplicativeExpression1256 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_SLASH_in_multiplicativeExpression1264 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_unaryExpression_in_multiplicativeExpression1266 = new BitSet(new long[]{861876380627747536L,-9223372036854775776L,11026399L});
    public static final BitSet FOLLOW_unaryExpression_in_multiplicativeExpression1268 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_unaryExpression_in_multiplicativeExpression1275 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_BANG_in_unaryExpression1287 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_primaryExpression_in_unaryExpression1289 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_primaryExpression_in_unaryExpression1298 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_brackettedExpression_in_primaryExpression1307 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_builtInCall_in_primaryExpression1313 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_iriRefOrFunction_in_primaryExpression1319 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_rdfLiteral_in_primaryExpression1325 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_numericLiteral_in_primaryExpression1331 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_booleanLiteral_in_primaryExpression1337 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_var_in_primaryExpression1343 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_expression_in_brackettedExpression1354 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_Str_in_builtInCall1366 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_builtInCall1368 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Lang_in_builtInCall1376 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_builtInCall1378 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Langmatches_in_builtInCall1386 = new BitSet(new long[]{4L});
    /**
     * After the first of two expression arguments the follow set differs from the one used at
     * single-argument call sites, since another argument must still come.
     */
    public static final BitSet FOLLOW_expression_in_builtInCall1388 = new BitSet(new long[]{0L,0L,8388608L});
    public static final BitSet FOLLOW_expression_in_builtInCall1390 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Datatype_in_builtInCall1398 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_builtInCall1400 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Bound_in_builtInCall1408 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_var_in_builtInCall1410 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_Sameterm_in_builtInCall1418 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_builtInCall1420 = new BitSet(new long[]{0L,0L,8388608L});
    public static final BitSet FOLLOW_expression_in_builtInCall1422 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IsIri_in_builtInCall1430 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_builtInCall1432 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IsBlank_in_builtInCall1440 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_builtInCall1442 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IsLiteral_in_builtInCall1450 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_builtInCall1452 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_regexExpression_in_builtInCall1459 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_Regex_in_regexExpression1471 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_regexExpression1473 = new BitSet(new long[]{0L,0L,8388608L});
    public static final BitSet FOLLOW_expression_in_regexExpression1475 = new BitSet(new long[]{8L,0L,8388608L});
    public static final BitSet FOLLOW_expression_in_regexExpression1477 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_iriRef_in_iriRefOrFunction1488 = new BitSet(new long[]{2L,0L,16777216L});
    public static final BitSet FOLLOW_argList_in_iriRefOrFunction1491 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RdfLiteral_in_rdfLiteral1503 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_string_in_rdfLiteral1505 = new BitSet(new long[]{131080L,0L,4194304L});
    public static final BitSet FOLLOW_LANGTAG_in_rdfLiteral1507 = new BitSet(new long[]{8L,0L,4194304L});
    public static final BitSet FOLLOW_datatypeDecl_in_rdfLiteral1510 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_DatatypeDecl_in_datatypeDecl1524 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_iriRef_in_datatypeDecl1526 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_numericLiteralUnsigned_in_numericLiteral1538 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_numericLiteralPositive_in_numericLiteral1544 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_numericLiteralNegative_in_numericLiteral1550 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_numericLiteralUnsigned0 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_numericLiteralPositive0 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_numericLiteralNegative0 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_booleanLiteral0 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_string0 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_IRI_REF_in_iriRef1646 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_prefixedName_in_iriRef1650 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_prefixedName0 = new BitSet(new long[]{2L});

}
