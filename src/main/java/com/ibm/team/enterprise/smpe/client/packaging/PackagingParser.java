/*
 * Reads a JCL report file line by line and builds one job step per EXEC statement that names PGM=,
 * holding the program name, its EXEC operand text and the text of each of its DD statements. Once
 * a PROC statement's parameter list ends, every later statement has its &symbols replaced from
 * that list. After reading, a second pass splits each step's PARM text into a parameter list, and
 * a third pass turns each DD's DSN= names into language datasets, stripping an optional high-level
 * qualifier. The steps and procSteps lists are never cleared, so each parse call adds to earlier
 * results, which get and contains then read.
 */
package com.ibm.team.enterprise.smpe.client.packaging;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingParser;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageDataset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class provides a facility to parse the 
 * packaging information JCL report file.
 */
public class PackagingParser implements IPackagingParser {

	private final IDebugger dbg; // Debugger
	private final String cls = getClass().getSimpleName(); // Class Name

	/**
	 * Gets one entry for each EXEC whose operand contains PGM=, in file order.
	 */
	private final List<IPackagingParserStep> steps = new ArrayList<IPackagingParserStep>(); // Job Steps
	/**
	 * Gets one entry per PROC statement; parse only substitutes from the most recent one, held in
	 * a local.
	 */
	private final List<ProcParserStep> procSteps = new ArrayList<ProcParserStep>(); // Proc Steps

	public static final String Charset = "UTF8"; // Unicode transformation format 8-bit
	public static final String JclBegin = "//"; // JCL start
	public static final String JclComment = "//*"; // JCL comment
	public static final String JclParmParens = "PARM=("; // JCL parameters surrounded by parens
	public static final String JclParmQuoted = "PARM='"; // JCL parameters surrounded by quotes
	public static final String JclStatementDd = "DD"; // JCL DD Statemnet
	public static final String JclStatementExec = "EXEC"; // JCL Exec Statement
	public static final String JclStatementProc = "PROC"; // JCL Proc Statement
	/**
	 * Group 1 is a symbol name of 1 to 8 characters after a single ampersand, e.g. "&HLQ..LOAD"
	 * gives "HLQ"; an ampersand preceded by another ampersand is not matched.
	 */
	public static final String RegexAmpStr = "(?<!&)&([a-zA-Z0-9@$#]{1,8})"; // RegEx for string containing ampersands
	public static final String RegexDsn = "DSN=(.*?)(?:\\(|,|$)"; // RegEx for DSN datasets
	public static final String RegexProcParam = "//\\s+(.*)=(?:\\(|')(.*)(?:\\,|$)"; // RegEx for Proc parameters
	/**
	 * Group 1 is the key; groups 2 to 7 are the alternative value shapes: quoted then comma,
	 * quoted at end, parenthesized then comma, parenthesized at end, bare then comma, bare at end.
	 */
	public static final String RegexProcPatterns = "(.*?)=(?:\\'(.*?)\\',|\\'(.*?)\\'$|\\((.*?)\\),|\\((.*?)\\)$|(.*?),|(.*?)$)"; // RegEx for Proc Patterns
	public static final String RegexProcStmt = "//(.*?)PROC\\s(.*)$";
	public static final String RegexPgm = "PGM=(.*?)(?:\\,|$)"; // RegEx for program name
	public static final String RegexPrm = "PARM=(.*?)(?:\\,|$)"; // RegEx for parameters
	public static final String RegexPrmCnStmt = "\\/\\/\\s+((.*)PARM='(.*)(?:'\\,|'$)(.*?))(?:\\s|$)";
	public static final String RegexPrmCn2End = "\\/\\/\\s+(.*)$";
	public static final String RegexPrmExStmt = "EXEC\\s((.*)PARM='(.*)(?:'\\,|'$)(.*?))(?:\\s|$)";
	public static final String RegexPrmEx2End = "EXEC\\s(.*)$";
	public static final String RegexPrmParens = "PARM=\\((.*)\\)"; // RegEx for parmaters surrounded by parens
	public static final String RegexPrmQuoted = "PARM='(.*)(?:'\\,|'$)"; // RegEx for parameters surrounded by quotes
	/**
	 * Group 1 is the leading "//" and spaces, group 2 runs greedily through the last "='...'," or
	 * "=(...),", and group 3 is the rest of the line.
	 */
	public static final String RegexPrmSanitized = "(//\\s+)(.*=(?:'.*',|\\(.*\\),))(.*?)$"; // RegEx for parmaters surrounded by spaces
	public static final String RegexEqualQuote = "='";
	public static final String RegexEqualParen = "=(";
	public static final String RegexWhiteSpace = "(?:.*?='.*?\\s.*?'|.*?=(.*?\\s.*?))";
	/**
	 * Doubled quotes are swapped for this pair of backquotes so that a quote inside a value does
	 * not end a PARM='...' match, and are turned back into one quote afterwards.
	 */
	public static final String ReplaceAcutes = "``";
	public static final String ReplaceQuoted = "'";
	public static final String ReplaceQuotes = "''";
	public static final String ReportLineDsns = "    %1$-8s - %2$s";
	public static final String ReportLineParm = "    %1$s";

	/**
	 * Packaging Parser Constructer
	 */
	public PackagingParser() {
		dbg = new Debugger(this.getClass());

		if (dbg.isDebug()) {
			Debug.setup(dbg, new String[] { cls });
		}
	}

	/**
	 * Class which parses each Proc data block.
	 */
	class ProcParserStep {
		/**
		 * Holds the text of the PROC statement plus each continuation token until a token without
		 * a trailing comma ends the list.
		 */
		private StringBuilder parameterProcs = new StringBuilder();
		private Map<String, String> procValues = new HashMap<String, String>();

		private StringBuilder getParameterProcs() {
			return this.parameterProcs;
		}

		private void setParameterProcs(StringBuilder parameterProcs) {
			this.parameterProcs = parameterProcs;
		}

		private Map<String, String> getProcValues() {
			return this.procValues;
		}

		private void setProcValues(Map<String, String> procParameters) {
			this.procValues = procParameters;
		}

		/**
		 * Only symbols present in procValues are replaced; an unknown symbol is never passed to
		 * appendReplacement, so it is copied through unchanged by the next append. With HLQ=SYS1,
		 * "DSN=&HLQ..LOAD" becomes "DSN=SYS1..LOAD". quoteReplacement stops a "$" or "\" in a
		 * value being read as a group reference.
		 */
		private String substitueVariables(String line) {
			Pattern p = Pattern.compile(RegexAmpStr);
			Matcher m = p.matcher(line);
			String ampString = null;
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				ampString = m.group(1);
				if (ampString != null
						&& getProcValues().keySet().contains(ampString)) {
					String value = getProcValues().get(ampString).toString();
					m.appendReplacement(sb, Matcher.quoteReplacement(value));
				}
			}
			m.appendTail(sb);
			return sb.toString();
		}

	}

	/**
	 * Method to determine if a step is contained in the list of steps.
	 * 
	 * @param stepName
	 *            Name of the Job Step
	 * 
	 * @return boolean True if step is found, False if not found
	 */
	public final boolean contains(String stepName) {
		// The match is exact and case-sensitive against the step name, which is the EXEC label
		// with its slashes removed.
		boolean result = false;
		for (IPackagingParserStep step : steps) {
			if (step.getStepName().equals(stepName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Method to return the list of Job Steps associated with this job.
	 * 
	 * @return List<IPackagingParserStep> List of Job Steps
	 */
	public final List<IPackagingParserStep> get() {
		// Returns the live list, so callers see and can change the parser's own steps.
		return steps;
	}

	/**
	 * Method to parse packaging informaiton JCL report file.
	 * 
	 * @param filename
	 *            Name of the file
	 */
	public final void parse(String filename) {
		// With no prefix, no dataset name is stripped and every dataset has zFolder false.
		parse(filename, null);
	}

	/**
	 * Method to parse packaging informaiton JCL report file.
	 * 
	 * @param filename
	 *            Name of the file
	 * @param prefix
	 * 			  High level qualifier (HLQ) for the target language environment
	 */
	public final void parse(String filename, String prefix) {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { cls, new Mnm(){}.get() });
		}
		// An IOException is only printed; the passes after the loop still run on whatever steps
		// were read up to that point.
		File file = new File(filename);
		try (FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis, Charset);
				BufferedReader br = new BufferedReader(isr);) {

			IPackagingParserStep step = null;
			ProcParserStep procStep = null;
			String line = null;
			String inProgress = null;
			String lastDdName = null;
			String savedLine = null;
			Boolean whiteSpace = false;
			Boolean isProcReady = false;
			while ((line = br.readLine()) != null) {
				if (dbg.isDebug()) {
					Debug.debug(dbg, new String[] { cls, new Mnm(){}.get(), "item", line });
				}

				// Only columns 1 to 71 are statement text; anything from column 72 on is dropped
				// before trimming.
				String stmt = line.substring(0, Math.min(71, line.length()))
						.trim();
				// A line of exactly 71 characters is held as continued. Each further such line
				// contributes its text from index 15 onward, skipping the "//" and indentation
				// before column 16.
				if (line.length() == 71
						&& !stmt.substring(71).equals(",")) {
					if (savedLine != null) {
						savedLine += stmt.substring(15);
					} else {
						savedLine = stmt;
					}
					continue;
				} else if (savedLine != null && line.length() < 71) {
					if (line.length() >= 15) {
						stmt = savedLine + stmt.substring(15);
						savedLine = null;
					} else {
						savedLine = null;
					}
				}
				// Once a PROC parameter list has ended, isProcReady stays true, so every later
				// statement is substituted before it is split.
				if (isProcReady) {
					stmt = procStep.substitueVariables(stmt);
				}
				// A value with spaces would be broken apart by the whitespace split, so spaces in
				// group 2 become %20. For example "//   X='A B', COMMENT" splits into "//",
				// "X='A%20B',", "COMMENT", and words[1] is then restored. Only lines starting with
				// "//" and whitespace match RegexPrmSanitized.
				if (stmt.contains("='") || stmt.contains("=(") ) {
					Pattern p = Pattern.compile(RegexWhiteSpace);
					Matcher m = p.matcher(stmt);
					if (m.find()) {
						p = Pattern.compile(RegexPrmSanitized);
						m = p.matcher(stmt);
						if (m.find()) {
							String identifier = m.group(1);
							String keyParam = m.group(2);
							String comments = m.group(3);		
							if (keyParam.contains(" ")) {
								keyParam = keyParam.replaceAll(" ", "%20"); // replace whitespace with placeholder
								whiteSpace = true;
							}
							stmt = identifier + keyParam + comments;
						}
					}
				}
				// On a labeled line words[0] is "//" plus the label, on an unlabeled one just
				// "//"; words[1] is the operation or continuation text and words[2] the operand.
				String[] words = stmt.split("\\s+");

				if (whiteSpace) {
					words[1] = words[1].replaceAll("%20", " "); // replace placeholder with whitespace
					whiteSpace = false;
				}

				if (dbg.isTrace()) {
					Debug.trace(dbg, new String[] { cls, new Mnm(){}.get(), "item", LogString.valueOf(words[0]) });
					Debug.trace(dbg, new String[] { cls, new Mnm(){}.get(), "item", LogString.valueOf(words[1]) });
					Debug.trace(dbg, new String[] { cls, new Mnm(){}.get(), "item", LogString.valueOf(words[2]) });
					Debug.trace(dbg, new String[] { cls, new Mnm(){}.get(), "item", LogString.valueOf(words[3]) });
				}

				// Skip blank lines or Comments
				if (words.length < 2 || words[0].startsWith(JclComment)) {
					continue;
				}
				
				// The same token serves as a keyword to test and, on continuation lines, as text
				// to append.
				String statement = words[1];
				String continued = words[1];

				// Proc name
				if (JclStatementProc.equals(statement)) {
					// inProgress records which statement kind (PROC, EXEC, DD or none) the
					// following unlabeled lines continue.
					inProgress = statement;
					String parameter = words[2];
					if (dbg.isDebug()) {
						Debug.debug(dbg, new String[] { cls, new Mnm(){}.get(), "item", parameter });
					}
					// The new ProcParserStep replaces the previous one as the substitution source.
					procStep = new ProcParserStep();
					procStep.setParameterProcs(new StringBuilder(parameter));
					procStep.setProcValues(new HashMap<String, String>());
					procSteps.add(procStep);
					procStep.getParameterProcs().append(parameter);
					continue;

					// Proc parameter
				} else if (JclStatementProc.equals(inProgress)) {
					// A token without a trailing comma ends the list, and the accumulated text is
					// then parsed into key/value pairs.
					String parameter = words[1];
					procStep.getParameterProcs().append(parameter);
					if (!parameter.endsWith(",")) {
						Pattern p = Pattern.compile(RegexProcPatterns);
						Matcher m = p
								.matcher(procStep.getParameterProcs().toString());
						if (dbg.isDebug()) {
							Debug.debug(dbg, new String[] { cls, new Mnm(){}.get(), "item", procStep.getParameterProcs().toString() });
						}
						// Each match stores its key with the first non-null value group. For
						// "HLQ='SYS1',MBR=(A,B)", HLQ maps to SYS1 (group 2) and MBR to "A,B"
						// (group 5).
						while (m.find()) {
							String key = m.group(1);
							String value = null;
							for (int i = 2; i <= m.groupCount(); i++) {
								if (m.group(i) != null && m.group(i) != "") {
									value = m.group(i);
									value.toString().replaceAll(ReplaceQuotes, ReplaceAcutes);
									procStep.getProcValues().put(key, value);
									break;
								}
							}
						}
						// A single pass resolves values that refer to other symbols, using
						// whatever values the map holds at that moment.
						for (String key : procStep.getProcValues().keySet()) {
							String value = procStep.getProcValues().get(key).toString();
					        procStep.getProcValues().put(key,procStep.substitueVariables(value));
						}
						inProgress = null;
						isProcReady = true;
					}
					if (dbg.isDebug()) {
						Debug.debug(dbg, new String[] { cls, new Mnm(){}.get(), "item", parameter });
					}
					continue;

					// Job step name
				} else if (JclStatementExec.equals(statement)) {
					// Resetting lastDdName keeps DD continuations from attaching to a DD of the
					// previous step.
					inProgress = statement;
					lastDdName = null;
					String parameter = null;
					// A quoted PARM may contain spaces, so the operand is taken by regex instead
					// of from words[2]: first up to the whitespace after the closing quote,
					// otherwise everything after "EXEC ".
					if (stmt.contains(JclParmQuoted)) {
						Pattern p = Pattern.compile(RegexPrmExStmt);
						Matcher m = p.matcher(stmt);
						if (m.find()) {
							parameter = m.group(1);
						} else {
							p = Pattern.compile(RegexPrmEx2End);
							m = p.matcher(stmt);
							if (m.find()) {
								parameter = m.group(1);
							}
						}
					} else {
						parameter = words[2];
					}
					// An EXEC without PGM= creates no step, so later DD and continuation lines
					// keep going to the previous step.
					Pattern p = Pattern.compile(RegexPgm);
					Matcher m = p.matcher(parameter);
					if (m.find()) {
						step = new PackagingParserStep();
						// For example "//LKED" gives the step name "LKED".
						step.setStepName(words[0].replace("/", ""));
						step.setProgramName(m.group(1));
						step.setParameterExec(new StringBuilder(parameter));
						step.setParameterDds(new HashMap<String, StringBuilder>());
						steps.add(step);
					}
					continue;
					// DD name
				} else if (JclStatementDd.equals(statement)) {
					inProgress = statement;
					String parameter = words[2];
					// An unlabeled DD is a concatenation: its operand is joined with a comma to
					// the last named DD.
					String ddName = words[0].replace(JclBegin, "");
					if ("".equals(ddName)) {
						step.getParameterDds().get(lastDdName).append(",")
								.append(parameter);
					} else {
						lastDdName = ddName;
						step.getParameterDds().put(ddName,
								new StringBuilder(parameter));
					}
					continue;
					// Program parameters. Parentheses can span lines.
				} else if (JclStatementExec.equals(inProgress)) {
					// A quoted-PARM continuation adds the text through the closing quote, or
					// failing that everything after the leading "//" and spaces; other
					// continuations add their second token directly.
					if (stmt.contains(JclParmQuoted)){
					Pattern p = Pattern.compile(RegexPrmCnStmt);
					Matcher m = p.matcher(stmt);
					if (m.find()) {
						step.getParameterExec().append(m.group(1));
						continue;
					} else {
						p = Pattern.compile(RegexPrmCn2End);
						m = p.matcher(stmt);
						if (m.find()) {
							step.getParameterExec().append(m.group(1));
						}
					}
					continue;
					} else {
					step.getParameterExec().append(continued);
					continue;
					}
					// DD parameters. Parentheses can span lines.
				} else if (JclStatementDd.equals(inProgress)) {
					// Continued DD text is added with no separator, because the previous piece
					// ended in a comma.
					step.getParameterDds().get(lastDdName).append(continued);
					continue;
				} else {
					// Any other statement ends the current continuation.
					inProgress = null;
					lastDdName = null;
					continue;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (IPackagingParserStep step : steps) {
			// For "PGM=X,PARM=(LIST,XREF)" the parameters are LIST and XREF; the greedy match runs
			// to the last closing parenthesis.
			if (step.getParameterExec().toString().contains(JclParmParens)) {
				Pattern p = Pattern.compile(RegexPrmParens);
				Matcher m = p.matcher(step.getParameterExec().toString());

				StringBuilder sb = new StringBuilder();
				while (m.find()) {
					sb.append(m.group(1));
				}
				step.getParameters().addAll(
						Arrays.asList(sb.toString().split(",")));
			} else if (step.getParameterExec().toString()
					.contains(JclParmQuoted)) {
				// For "PARM='A,B'" the parameters are A and B, with doubled quotes inside restored
				// as single quotes.
				Pattern p = Pattern.compile(RegexPrmQuoted);
				Matcher m = p
						.matcher(step.getParameterExec().toString().replace(ReplaceQuotes, ReplaceAcutes));

				StringBuilder sb = new StringBuilder();
				while (m.find()) {
					sb.append(m.group(1));
				}
				step.getParameters().addAll(
						Arrays.asList(sb.toString().replace(ReplaceAcutes, ReplaceQuoted).split("\\,")));
			} else {
				// With no PARM= at all, the empty text still splits into one empty-string
				// parameter.
				Pattern p = Pattern.compile(RegexPrm);
				Matcher m = p.matcher(step.getParameterExec().toString());

				StringBuilder sb = new StringBuilder();
				while (m.find()) {
					sb.append(m.group(1));
				}
				step.getParameters().addAll(
						Arrays.asList(sb.toString().split(",")));
			}
		}

		// RegexDsn stops a name at "(", "," or end of text, so member names are left out. With
		// prefix "USER.ENV", "DSN=USER.ENV.SLOAD(MEM)" gives dataset "SLOAD" with zFolder true;
		// other names are kept whole with zFolder false.
		for (IPackagingParserStep step : steps) {
			for (String dd : step.getParameterDds().keySet()) {
				Pattern p = Pattern.compile(RegexDsn);
				Matcher m = p.matcher(step.getParameterDds().get(dd).toString());

				List<ILanguageDataset> datasets = new ArrayList<ILanguageDataset>();
				while (m.find()) {
					String datasetName = m.group(1);
					String regexPrefix = null;
					boolean zFolder = false;
					if (Verification.isNonBlank(prefix)) {
						if (m.group(1).startsWith(prefix)) {
							// Dots are escaped so replaceFirst removes the prefix and the dot
							// after it literally.
							regexPrefix = prefix.replace(".", "\\.");
							regexPrefix += "\\.";
							datasetName = datasetName.replaceFirst(regexPrefix, "");
							zFolder = true;
						}
					}
					ILanguageDataset dataset = new LanguageDataset();
					dataset.setDataset(datasetName);
					dataset.setzFolder(zFolder);		
					datasets.add(dataset);
				}
				// Every DD gets an entry, an empty list when its text has no DSN=.
				step.getDatasets().put(dd, datasets);
			}
		}

		// Debug report: "STEP.PGM", then the parameter list, then each DD with its datasets.
		if (dbg.isDebug()) {
			for (IPackagingParserStep step : steps) {
				System.out
						.println(step.getStepName()
								+ "."
								+ step.getProgramName());
				String parmString = step.getParameters().toString();
				System.out.println(String.format(ReportLineParm, parmString));
				for (String dd : step.getDatasets().keySet()) {
					String ddString = step.getDatasets().get(dd).toString();
					System.out.println(String.format(ReportLineDsns, dd, ddString));
				}
			}
		}
		
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] { cls, new Mnm(){}.get(), LogString.valueOf(steps.size()) });
		}
	}

}
