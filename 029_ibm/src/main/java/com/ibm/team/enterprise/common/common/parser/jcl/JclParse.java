package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.parser.ParseResult;
import com.ibm.team.enterprise.common.common.parser.ParserException;
import com.ibm.team.enterprise.common.common.parser.ParserRejected;
import com.ibm.team.enterprise.common.common.parser.nls.Messages;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Processes JCL and builds a result that may be used to create just about any statement
 */
@SuppressWarnings("unchecked")
/* The parse routines return untyped ParseResult maps, so their values are cast here.
 */
public class JclParse {
	/**
	 * Used both as the default for absent values and to recognise a DD statement with no name.
	 */
	private static final String Empty = ""; //$NON-NLS-1$

	/*
	 * The strings below match the variable names in the ParseResult map.
	 * This provides a straightforward path to get the proper value with as few lines of code as possible.
	 * When a result is found sub-parameters are looked for.  This is the table of the result name mapped to the sub-parameter string
	 */
	/**
	 * The translation of a DD classifier name to a parameter name.<br>
	 * ddExample -> EXAMPLE<br>
	 */
	private static final Map<String, String> DDParameters;
	static {
		// The key is the classifier name in the DD reparse result. The value is both the key of
		// the list inside that sub-result and the name it is stored under.
		Map<String, String> ex = new HashMap<String, String>();
		ex.put("ddAmp", "AMP"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddChars", "CHARS"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddCopies", "COPIES"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddDcb", "DCB"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddDest", "DEST"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddDisp", "DISP"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddDsid", "DSID"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddDsn", "DSN"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddDsname", "DSNAME"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddDsntype", "DSNTYPE"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddFcb", "FCB"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddFlash", "FLASH"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddLabel", "LABEL"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddModify", "MODIFY"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddOutput", "OUTPUT"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddPathDisp", "PATHDISP"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddPathMode", "PATHMODE"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddPathOpts", "PATHOPTS"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddRoAccess", "ROACCESS"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddSecModel", "SECMODEL"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddSpace", "SPACE"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddSubsys", "SUBSYS"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddSymbols", "SYMBOLS"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddSymList", "SYMLIST"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddSysout", "SYSOUT"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddUcs", "UCS"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddUnit", "UNIT"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddVol", "VOL"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("ddVolume", "VOLUME"); //$NON-NLS-1$ //$NON-NLS-2$
		DDParameters = Collections.unmodifiableMap(ex);
	}

	/**
	 * The translation of a job classifier name to a parameter name.<br>
	 * jobExample -> EXAMPLE<br>
	 */
	private static final Map<String, String> JobParameters;
	static {
		Map<String, String> ex = new HashMap<String, String>();
		ex.put("jobBytes", "BYTES"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobCards", "CARDS"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobCond", "COND"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobJeslog", "JESLOG"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobJobRc", "JOBRC"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobLines", "LINES"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobMsgLevel", "MSGLEVEL"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobPages", "PAGES"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobPassword", "PASSWORD"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobRegionx", "REGIONX"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobRestart", "RESTART"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobSecLabel", "SECLABEL"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobSysAff", "SYSAFF"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobSystem", "SYSTEM"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.put("jobTime", "TIME"); //$NON-NLS-1$ //$NON-NLS-2$
		JobParameters = Collections.unmodifiableMap(ex);
	}

	/** This NULL can be changed to supply preexisting symbols */
	private Map<String, String> symbols;

	/**
	 * Only one of path and inputStream is set, depending on the constructor used. file is derived
	 * from path inside parse().
	 */
	private String path;
	private File file;
	private InputStream inputStream;

	/**
	 * Construct the JCL parser for a given set of JCL from an input stream
	 * @param inputStream input stream to process
	 */
	public JclParse(InputStream inputStream){
		this.inputStream = inputStream;
	}

	/**
	 * Construct the JCL parser for a given set of JCL from a file
	 * @param path fully qualified path to the JCL
	 */
	public JclParse(String path){
		this.path = path;
	}

	/**
	 * Process the JCL into the result object
	 * @return result object specific to the JCL processed
	 * @throws ParserException when the JCL cannot be read or processed
	 */
	public final IJclResult parse() throws ParserException{
		JclPreParser jclPreParser;
		// A path takes precedence over a stream. For stream input, file stays null, so the result
		// reports no file and no file name.
		if (path != null) {
			file = new File(path);
			jclPreParser = new JclPreParser(file);
		} else {
			jclPreParser = new JclPreParser(inputStream);
		}
		JclPreParsed jclPreParsed;
		// Any failure while pre-parsing, including read errors, reaches the caller as a
		// ParserException.
		try {
			jclPreParsed = jclPreParser.parse();
		} catch (Exception e) {
			throw new ParserException(e);
		}
		IJclResult result = new JclResult();
		result.setJclFile(file);
		result.setJclInput(inputStream);
		result.setFilePath(path);
		result.setFileName(file!=null?file.getName():null);
		// Preset symbols are loaded before any statement is walked, so they can be substituted
		// into the first statement. They are stripped the same way as symbols from PROC and SET.
		if(symbols!=null){
			result.getSymbols().putAll(JclStringUtil.stripMap(symbols));
		}
		JclStatement.StatementType lastType = null;
		// Walk the pre-parsed statements and build up the result
		for(JclStatement jclStatement:jclPreParsed.getStatements()){
			// Substitute known symbols into the parameters of real statements
			if(jclStatement.getType().isStatement()){
				// Substitution happens before the operation is handled. A PROC or SET therefore
				// only affects the statements after it, never itself or earlier ones.
				jclStatement.setParameters(result.getSymbols().substitute(jclStatement.getParameters()));
			}
			try {
				switch(jclStatement.getType()){

				case COMMENT:{
					// Build up the comments between jobs and job steps
					if(jclStatement.getType().equals(lastType)){
						// Appending to the comment block if the last statement was a comment
						result.getCurrentComment().getComments().add(jclStatement.getComments());
					} else {
						// Starting a new comment block
						IJclResultComment comment = new JclResultComment();
						comment.getComments().add(jclStatement.getComments());
						result.getComments().add(comment);
						result.setCurrentComment(comment);
					}
					break;}

				case INLINE:{ //*
					// Inline data needs a current DD whose last dataset was coded as * or DATA.
					// Any other position is rejected with a ParserException.
					if(result.getCurrentDD()!=null){
						IJclResultDataSet dataSet = result.getCurrentDD().getLastDataset();
						if(dataSet!=null){
							if(dataSet.getParameter().equals("*") || dataSet.getParameter().equals("DATA")){ //$NON-NLS-1$ //$NON-NLS-2$
								dataSet.getInline().add(jclStatement.getStatement());
							} else {
								throw new ParserException(String.format(Messages.JclParse_INLINE_INVALID, result.getCurrentDD().getName()));
							}
						} else {
							throw new ParserException(String.format(Messages.JclParse_INLINE_NO_DS, result.getCurrentDD().getName()));
						}
					} else {
						throw new ParserException(Messages.JclParse_INLINE_NO_DD);
					}
					break;}

				case STATEMENT:{
					// Process a JCL operation
					switch (jclStatement.getOperation()){

					// The DD grammar yields the positional parameter under "parameter". It yields
					// the keyword map and the per-classifier sub-results under "reparse".
					case "DD":{ //$NON-NLS-1$
						// Parse the entire DD statement
						ParseResult parmsParse = JclParser.JCL_DD.parse(jclStatement.getParameters());
						ParseResult parameterParsed = (ParseResult)parmsParse.get("parameter"); //$NON-NLS-1$
						ParseResult keywordsParsed = (ParseResult)parmsParse.get("reparse"); //$NON-NLS-1$
						ParseResult allKeywordsParsed = (ParseResult)keywordsParsed.get("keywords"); //$NON-NLS-1$
						IJclResultDataSet dataSet = new JclResultDataSet();
						dataSet.setParameter((String)parameterParsed.map.getOrDefault("parameter", null)); //$NON-NLS-1$
						dataSet.getParameters().putAll((Map<String, String>)allKeywordsParsed.get("keywords")); //$NON-NLS-1$
						// Each classifier found adds its sub-parameter list under the JCL keyword
						// name. For example, a "ddDisp" sub-result gives the list stored at
						// "DISP".
						for(Entry<String,String> entry: DDParameters.entrySet()){
							String classifier = entry.getKey();
							String parmName= entry.getValue();
							if(keywordsParsed.map.containsKey(classifier)){
								ParseResult subParmsParsed = (ParseResult)keywordsParsed.get(classifier);
								dataSet.getSubParameters().put(parmName, (List<String>)subParmsParsed.map.get(parmName));
							}
						}
						// An unnamed DD is a concatenation, so its dataset joins the current DD. A
						// named DD opens a new data definition in the current step and becomes the
						// current DD.
						if(jclStatement.getName().equals(Empty)){
							// No name so it has to be a dataset
							result.getCurrentDD().getDatasets().add(dataSet);
						} else {
							// Create a new data definition
							IJclResultDataDef dataDef = new JclResultDataDef(jclStatement);
							dataDef.setDataset(dataSet);
							result.getCurrentStep().getDataDefs().add(dataDef);
							result.setCurrentDD(dataDef);
						}
						break;}

					case "EXEC":{ //$NON-NLS-1$
						ParseResult parmsParse = JclParser.JCL_EXEC.parse(jclStatement.getParameters());
						ParseResult keywordParsed = (ParseResult)parmsParse.get("keyword"); //$NON-NLS-1$
						ParseResult keywordsParsed = (ParseResult)parmsParse.get("reparse"); //$NON-NLS-1$
						ParseResult allKeywordsParsed = (ParseResult)keywordsParsed.get("keywords"); //$NON-NLS-1$
						// Create the job step and get ready for more parsing
						IJclResultStep step = new JclResultStep(jclStatement);
						// A missing PGM or PROC keyword leaves the name as the empty string rather
						// than null.
						step.setPgmName(((Map<String, String>)keywordParsed.map.get("keyword")).getOrDefault("PGM", Empty)); //$NON-NLS-1$ //$NON-NLS-2$
						step.setProcName(((Map<String, String>)keywordParsed.map.get("keyword")).getOrDefault("PROC", Empty)); //$NON-NLS-1$ //$NON-NLS-2$
						// The comment block seen since the last step is attached to this step. It
						// is then cleared below so it is not reused for the next step.
						step.setCommentBlock(result.getCurrentComment());
						step.getParameters().putAll(JclStringUtil.stripMap((Map<String, String>)allKeywordsParsed.get("keywords"))); //$NON-NLS-1$
						if(keywordsParsed.map.containsKey("execCond")){ //$NON-NLS-1$
							ParseResult subParmsParsed = (ParseResult)keywordsParsed.get("execCond"); //$NON-NLS-1$
							step.setCondition((IJclResultCondition)subParmsParsed.map.get("execCond")); //$NON-NLS-1$
						}
						// The "execParm" sub-result keeps its value under "PARM", not under the
						// classifier name.
						if(keywordsParsed.map.containsKey("execParm")){ //$NON-NLS-1$
							ParseResult subParmsParsed = (ParseResult)keywordsParsed.get("execParm"); //$NON-NLS-1$
							step.setExecParm((IJclResultExecParm)subParmsParsed.map.get("PARM")); //$NON-NLS-1$
						}
						result.getSteps().add(step);
						result.setCurrentStep(step);
						result.setCurrentComment(null); // all comments have been captured
						break;}

					case "JOB":{ //$NON-NLS-1$
						// Parse the entire JOB statement
						ParseResult parmsParse = JclParser.JCL_JOB.parse(jclStatement.getParameters());
						ParseResult keywordsParsed = (ParseResult)parmsParse.get("reparse"); //$NON-NLS-1$
						ParseResult allKeywordsParsed = (ParseResult)keywordsParsed.get("keywords"); //$NON-NLS-1$
						IJclResultJob job = new JclResultJob(jclStatement);
						job.getParameters().putAll(JclStringUtil.stripMap((Map<String, String>)allKeywordsParsed.get("keywords"))); //$NON-NLS-1$
						ParseResult parameterParsed = (ParseResult)parmsParse.get("accounting"); //$NON-NLS-1$
						// A missing accounting or programmer field becomes the empty string before
						// special characters are stripped.
						job.setAccounting(JclStringUtil.stripSpecial((String)parameterParsed.map.getOrDefault("accounting", Empty))); //$NON-NLS-1$
						parameterParsed = (ParseResult)parmsParse.get("programmer"); //$NON-NLS-1$
						job.setProgrammer(JclStringUtil.stripSpecial((String)parameterParsed.map.getOrDefault("programmer", Empty))); //$NON-NLS-1$
						for(Entry<String,String> entry: JobParameters.entrySet()){
							String classifier = entry.getKey();
							String parmName= entry.getValue();
							if(keywordsParsed.map.containsKey(classifier)){
								ParseResult subParmsParsed = (ParseResult)keywordsParsed.get(classifier);
								job.getSubParameters().put(parmName, (List<String>)subParmsParsed.map.get(parmName));
							}
						}
						// Each JOB statement replaces the job held in the result, so only the last
						// one is kept.
						result.setJob(job);
						break;}

					case "PROC":{ //$NON-NLS-1$
						// Extract the symbols from the PROC statement
						ParseResult parmsParsed = JclParser.JCL_PROC.parse(jclStatement.getParameters());
						// putAll lets a later PROC or SET redefine a symbol already held,
						// including preset ones.
						result.getSymbols().putAll(JclStringUtil.stripMap((Map<String, String>)parmsParsed.get("keywords"))); //$NON-NLS-1$
						}
						break;
					case "SET":{ //$NON-NLS-1$
						// Extract the symbols from the SET statement
						ParseResult parmsParsed = JclParser.JCL_PROC.parse(jclStatement.getParameters());
						result.getSymbols().putAll(JclStringUtil.stripMap((Map<String, String>)parmsParsed.get("keywords"))); //$NON-NLS-1$
						}
						break;}

					// Operations other than DD, EXEC, JOB, PROC and SET are skipped without error.
					break;}

				}
			} catch (ParserRejected e) {
				// A grammar rejection from any statement ends the whole parse as a
				// ParserException.
				throw new ParserException(e);
			}
			// This is recorded only after the statement is handled, so the next comment compares
			// against this statement.
			lastType = jclStatement.getType();
		}
		return result;
	}

	/**
	 * During the course of parsing a JCL stream it is sometimes appropriate to override the default symbol table.
	 * This method allows for preexisting symbols be loaded prior to the start of parsing a JCL stream.
	 * @param symbols collection of symbolic name/value pairs
	 */
	public void setSymbols(Map<String, String> symbols) {
		// This only takes effect if called before parse(). The map is read when parse() runs, not
		// when it is passed in.
		this.symbols = symbols;
	}
}
