/*
 * Turns the COND keyword value of an EXEC statement into a JclResultCondition. The parser does not
 * read the raw input; it reads the keyword map stored under "keywords" in the input's prior parse
 * result (in.pr). It matches the COND value against one regex made of nine alternatives, copies
 * the captured groups into the condition together with a p0 to p8 pattern tag, and stores the
 * condition under ExecCondClassifier. A value that fits none of the forms is rejected, and the
 * reason is kept in errorMsg for errorMessage().
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.parser.ParseResult;
import com.ibm.team.enterprise.common.common.parser.Parser;
import com.ibm.team.enterprise.common.common.parser.ParserInput;
import com.ibm.team.enterprise.common.common.parser.ParserRejected;
import com.ibm.team.enterprise.common.common.parser.nls.Messages;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holder for the COND regex and its group names; the parser itself is the nested JclExecCond.
 */
public class JclParserExecCond {

    /**
     * Pattern tags recorded through setPattern(). pN marks a match of regex alternative N, from
     * the bare EVEN/ONLY form (p0) to two code/op/step triples (p8).
     */
    public static final String p0 = "p0";
    public static final String p1 = "p1";
    public static final String p2 = "p2";
    public static final String p3 = "p3";
    public static final String p4 = "p4";
    public static final String p5 = "p5";
    public static final String p6 = "p6";
    public static final String p7 = "p7";
    public static final String p8 = "p8";
    
    /**
     * Named-group keys used inside ExecCondRegex. In each alternative the c groups capture a run
     * of digits and the o groups capture one of GT, GE, EQ, LT, LE or NE. The s groups capture a
     * step name of at least two characters from A-Z, 0-9, @, # and $, with an optional second part
     * after a dot. The op groups capture EVEN or ONLY.
     */
    private static final String c11 = "c11";
    private static final String c12 = "c12";
    private static final String c13 = "c13";
    private static final String c14 = "c14";
    private static final String c15 = "c15";
    private static final String c16 = "c16";
    private static final String c17 = "c17";
    private static final String c18 = "c18";
    private static final String o11 = "o11";
    private static final String o12 = "o12";
    private static final String o13 = "o13";
    private static final String o14 = "o14";
    private static final String o15 = "o15";
    private static final String o16 = "o16";
    private static final String o17 = "o17";
    private static final String o18 = "o18";
    private static final String s12 = "s12";
    private static final String s14 = "s14";
    private static final String s16 = "s16";
    private static final String s18 = "s18";
    private static final String c25 = "c25";
    private static final String c26 = "c26";
    private static final String c27 = "c27";
    private static final String c28 = "c28";
    private static final String o25 = "o25";
    private static final String o26 = "o26";
    private static final String o27 = "o27";
    private static final String o28 = "o28";
    private static final String s27 = "s27";
    private static final String s28 = "s28";
    private static final String op0 = "op0";
    private static final String op3 = "op3";
    private static final String op4 = "op4";
    private static final String op5 = "op5";
    private static final String op6 = "op6";
    private static final String op7 = "op7";
    private static final String op8 = "op8";

    //	@formatter:off
	private static final String ExecCondRegex = 
//   0 | option                                             EVEN
	  "(?:(?<" + op0 + ">EVEN|ONLY)$"
//	  
//   1 | code,op                                            (code,GT)
	  + "|\\((?<" + c11 + ">[0-9]+),(?<" + o11 + ">GT|GE|EQ|LT|LE|NE)\\)"
//	  
//   2 | code,op,step                                       (code,GT,STEP1)
	  + "|\\((?<" + c12 + ">[0-9]+),(?<" + o12 + ">GT|GE|EQ|LT|LE|NE),(?<" + s12 + ">[A-Z@#$][A-Z0-9@#$]+(?:\\.[A-Z@#$][A-Z0-9@#$]+)?)\\)"
//	  
//   3 | (code,op),option                                   ((code,op),ONLY)
	  + "|\\(\\((?<" + c13 + ">[0-9]+),(?<" + o13 + ">GT|GE|EQ|LT|LE|NE)\\),(?<" + op3 + ">EVEN|ONLY)\\)"
//	  
//   4 | (code,op,step),option                              ((code,op,STEP1),ONLY)
	  + "|\\(\\((?<" + c14 + ">[0-9]+),(?<" + o14 + ">GT|GE|EQ|LT|LE|NE),(?<" + s14 + ">[A-Z@#$][A-Z0-9@#$]+(?:\\.[A-Z@#$][A-Z0-9@#$]+)?)\\),(?<" + op4 + ">EVEN|ONLY)\\)"
//	  
//   5 | ((code,op),(code,op))[option]                      ((code,op),(code,op),[ONLY])
	  + "|\\(\\((?<" + c15 + ">[0-9]+),(?<" + o15 + ">GT|GE|EQ|LT|LE|NE)\\),\\((?<" + c25 + ">[0-9]+),(?<" + o25 + ">GT|GE|EQ|LT|LE|NE)\\)(?:,(?<" + op5 + ">EVEN|ONLY))?\\)"
//	  
//   6 | ((code,op,step),(code,op))[option]                 ((code,op,STEP1),(code,op),[ONLY])
	  + "|\\(\\((?<" + c16 + ">[0-9]+),(?<" + o16 + ">GT|GE|EQ|LT|LE|NE),(?<" + s16 + ">[A-Z@#$][A-Z0-9@#$]+(?:\\.[A-Z@#$][A-Z0-9@#$]+)?)\\),\\((?<" + c26 + ">[0-9]+),(?<" + o26 + ">GT|GE|EQ|LT|LE|NE)\\)(?:,(?<" + op6 + ">EVEN|ONLY))?\\)"
//	  
//   7 | ((code,op),(code,op,step))[option]                 ((code,op),(code,op,STEP1),[ONLY])
	  + "|\\(\\((?<" + c17 + ">[0-9]+),(?<" + o17 + ">GT|GE|EQ|LT|LE|NE)\\),\\((?<" + c27 + ">[0-9]+),(?<" + o27 + ">GT|GE|EQ|LT|LE|NE),(?<" + s27 + ">[A-Z@#$][A-Z0-9@#$]+(?:\\.[A-Z@#$][A-Z0-9@#$]+)?)\\)(?:,(?<" + op7 + ">EVEN|ONLY))?\\)"
//	  
//   8 | ((code,op,step),(code,op,step))[option]            ((code,op,STEP1),(code,op,STEP2),[ONLY])
 	  + "|\\(\\((?<" + c18 + ">[0-9]+),(?<" + o18 + ">GT|GE|EQ|LT|LE|NE),(?<" + s18 + ">[A-Z@#$][A-Z0-9@#$]+(?:\\.[A-Z@#$][A-Z0-9@#$]+)?)\\),\\((?<" + c28 + ">[0-9]+),(?<" + o28 + ">GT|GE|EQ|LT|LE|NE),(?<" + s28 + ">[A-Z@#$][A-Z0-9@#$]+(?:\\.[A-Z@#$][A-Z0-9@#$]+)?)\\)(?:,(?<" + op8 + ">EVEN|ONLY))?\\)"
 	  + ")";
   // @formatter:on
 	  
   private final static Pattern ExecCondPattern = Pattern.compile(ExecCondRegex);
    
    /**
     * Keyword parser for EXEC COND. It returns a result only when a COND keyword is present in the
     * prior result's keyword map.
     */
    public static class JclExecCond extends Parser.AbstractParser<ParseResult> {
    	/**
    	 * Set only just before a rejection is thrown and never cleared afterwards, so it reports
    	 * the reason for the most recent rejection by this instance.
    	 */
    	private String errorMsg;
		/**
		 * Returns null both when there is no prior keyword map and when COND is absent, so a
		 * missing COND is not treated as an error by this method.
		 */
		@Override
		public ParseResult parseImpl(ParserInput in) throws ParserRejected {
    		ParseResult result = null;
    		// The keyword map is expected from earlier parsing of the same operand; without it
    		// there is nothing to examine.
    		if (in.pr != null && in.pr.map.containsKey("keywords")){
    			@SuppressWarnings("unchecked")
				Map<String, String> keywords = (Map<String, String>)in.pr.map.get("keywords"); 
    			if (keywords.containsKey("COND")){
    				result = new ParseResult(this);
    				// find() searches for a match rather than requiring the whole value to match.
    				// Only alternative 0 is anchored with $, so EVEN or ONLY must end the value.
    				// Matching is case-sensitive, so lower-case operators such as gt do not match.
    				Matcher m = ExecCondPattern.matcher(keywords.get("COND"));
    				// Exactly one alternative can supply a match, and each alternative's first
    				// named group is unique to it, so the first non-null group shows which form
    				// matched. Example: for "((4,GT,STEP1),(8,LT))", alternative 4 fails because
    				// it needs EVEN or ONLY after "),", so alternative 6 matches with c16=4,
    				// o16=GT, s16=STEP1, c26=8, o26=LT and op6=null, giving pattern p6.
    				if (m.find()) {
    					IJclResultCondition cond = new JclResultCondition();
    					if (m.group(op0) != null) {
    						cond.setOption(m.group(op0));
    						cond.setPattern(p0);
    					} else if (m.group(c11) != null) {
    						cond.setCode1(m.group(c11));
    						cond.setOp1(m.group(o11));
    						cond.setPattern(p1);
    					} else if (m.group(c12) != null) {
    						// Example: for "(4,GT,STEP1)", alternative 1 fails at the comma after
    						// GT, so alternative 2 matches with code 4, operator GT and step
    						// STEP1.
    						cond.setCode1(m.group(c12));
    						cond.setOp1(m.group(o12));
    						cond.setStep1(m.group(s12));
    						cond.setPattern(p2);
    					} else if (m.group(c13) != null) {
    						cond.setCode1(m.group(c13));
    						cond.setOp1(m.group(o13));
    						cond.setOption(m.group(op3));
    						cond.setPattern(p3);
    					} else if (m.group(c14) != null) {
    						cond.setCode1(m.group(c14));
    						cond.setOp1(m.group(o14));
    						cond.setStep1(m.group(s14));
    						cond.setOption(m.group(op4));
    						cond.setPattern(p4);
    					} else if (m.group(c15) != null) {
    						// In alternatives 5 to 8 the trailing option is optional, so setOption
    						// may receive null here.
    						cond.setCode1(m.group(c15));
    						cond.setOp1(m.group(o15));
    						cond.setCode2(m.group(c25));
    						cond.setOp2(m.group(o25));
    						cond.setOption(m.group(op5));
    						cond.setPattern(p5);
    					} else if (m.group(c16) != null) {
    						cond.setCode1(m.group(c16));
    						cond.setOp1(m.group(o16));
    						cond.setStep1(m.group(s16));
    						cond.setCode2(m.group(c26));
    						cond.setOp2(m.group(o26));
    						cond.setOption(m.group(op6));
    						cond.setPattern(p6);
    					} else if (m.group(c17) != null) {
    						cond.setCode1(m.group(c17));
    						cond.setOp1(m.group(o17));
    						cond.setCode2(m.group(c27));
    						cond.setOp2(m.group(o27));
    						cond.setStep2(m.group(s27));
    						cond.setOption(m.group(op7));
    						cond.setPattern(p7);
    					} else if (m.group(c18) != null) {
    						cond.setCode1(m.group(c18));
    						cond.setOp1(m.group(o18));
    						cond.setStep1(m.group(s18));
    						cond.setCode2(m.group(c28));
    						cond.setOp2(m.group(o28));
    						cond.setStep2(m.group(s28));
    						cond.setOption(m.group(op8));
    						cond.setPattern(p8);
    					} else {
    						// Taken only if the match set none of the checked first groups. The
    						// rejection carries the PATTERN message rather than NOMATCH.
    						errorMsg = Messages.JclParserExecCond_PATTERN;
    	    				throw new ParserRejected(this, 0);
    					}
    					// The condition object goes into the result map under the same classifier
    					// tag that classifier() returns.
    					result.map.put(JclParser.ExecCondClassifier, cond);
    				} else {
    					// Pattern match failed
    					errorMsg = Messages.JclParserExecCond_NOMATCH;
    					// A COND value that fits none of the nine forms, such as a one-character
    					// step name, rejects the whole parse rather than skipping the keyword.
    					throw new ParserRejected(this, 0);
    				}
    			} // else cond not present, skip the parameter
    		} // else no keywords
    		// Non-null only after a successful COND match.
    		return result;
		}

		/**
		 * This override is why jclExecCond() in JclParser does not call classifier(...).
		 */
		@Override
		public String classifier() {
			return JclParser.ExecCondClassifier;
		}

		/**
		 * Returns null until the first rejection, and afterwards the message from the latest
		 * rejection.
		 */
		@Override
		public String errorMessage() {
			return errorMsg;
		}
    }
}
