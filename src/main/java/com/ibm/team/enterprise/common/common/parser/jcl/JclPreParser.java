/*
 * Splits JCL source into a flat list of statements, one per logical statement, and classifies each
 * card as a comment, JES2, JES3, delimiter, null, ordinary statement or inline data. parse reads
 * the input line by line and pads each line to a 72-column card with formatLine. For ordinary //
 * statements it follows comma and quote continuations across later cards, joining the parameters
 * and collecting trailing comments separately. removeComments, isOpenQuote and tokenize do the
 * column and quote work. The delimiter field carries state between cards: a DD statement with a
 * DLM parameter changes which later lines end inline data.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.parser.nls.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JclPreParser {
	private static final String Charset = "UTF8"; //$NON-NLS-1$
	/**
	 * Left-justifies to at least 80 characters; formatLine then cuts the result to 72, so columns
	 * 73 to 80 are dropped.
	 */
	private static final String Card = "%1$-80s"; //$NON-NLS-1$
	private static final String Comma = ","; //$NON-NLS-1$
	private static final String Empty = ""; //$NON-NLS-1$
	private static final String Space = " "; //$NON-NLS-1$
	private static final String Trailing = "\\s++$"; //$NON-NLS-1$
	/**
	 * Matches a DLM value given bare (2 to 8 name characters) or quoted (2 to 8 of any character),
	 * only when a comma precedes it and a blank, a comma or the end of text follows it.
	 */
	private static final Pattern DelimiterPattern = Pattern.compile(".*,DLM=(?:([A-Z0-9$#@]{2,8})|'(.{2,8})')(?: |\\,|$).*"); //$NON-NLS-1$
	/**
	 * Group 1 is the optional name, which needs at least two characters; group 2 is the operation;
	 * group 3 is everything after the blanks that follow the operation, and at least one blank
	 * must follow it.
	 */
	private static final Pattern StatementPattern = Pattern.compile("\\/\\/([A-Z$#@][A-Z0-9$#@]+)?\\s+([A-Z]+)\\s+(.*)"); //$NON-NLS-1$
	private static final Pattern Jes2CmdPattern = Pattern.compile("\\/\\*\\$(A|ACTIVATE|ADD|B|C|D|DEL|E|F|G|H|I|JDDETAILS|JDHISTORY|JDJES|JDMONITOR|JDSTATUS|JSTOP|L|M[0-9]{1,2}|MSPL|N[0-9]{1,4}|N|O|P|R|S|T|VS|Z|ZAPJOB|)\\s?(.*)"); //$NON-NLS-1$
	private static final Pattern Jes2StmtPattern = Pattern.compile("\\/\\*($|JOBPARM|MESSAGE|NETACCT|NOTIFY|OUTPUT|PRIORITY|ROUTE|SETUP|SIGNOFF|SIGNON|XEQ|XMIT)\\s(.*)"); //$NON-NLS-1$
	private static final Pattern Jes3CmdPattern = Pattern.compile("\\/\\/\\*\\*(CALL|X|CANCEL|C|DELAY|D|DISABLE|H|DUMP|ENABLE|N|ERASE|E|FAIL|FREE|INQUIRY|I|LOGOFF|LOGON|MESSAGE|Z|MODIFY|F|RESTART|R|RETURN|SEND|T|START|S|SWITCH|TRACE|VARY|V)[\\s|,](.*)"); //$NON-NLS-1$
	private static final Pattern Jes3StmtPattern = Pattern.compile("\\/\\/\\*(DATASET|ENDDATASET|ENDPROCESS|FORMAT|MAIN|NET|NETACCT|OPERATOR|PAUSE|PROCESS|ROUTE)\\s(.*)"); //$NON-NLS-1$
	private String delimiter = "/* "; //$NON-NLS-1$
	private File file;
	private InputStream inputStream;
	private String path;

	public JclPreParser(File file) {
		this.file = file;
	}

	public JclPreParser(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public JclPreParser(String path) {
		this.path = path;
	}

	/**
	 * Throws on any card that matches none of the expected forms. Each non-empty line starts a new
	 * JclStatement, and continuation cards are added to the same statement's lines and reads.
	 */
	public final JclPreParsed parse() throws Exception {
		JclPreParsed result = new JclPreParsed();
		// The FileInputStream is opened outside the try block, so a missing file fails with its
		// own exception rather than the IOERROR message.
		if (file != null) {
			inputStream = new FileInputStream(file);
		}
		if (path != null) {
			inputStream = new FileInputStream(new File(path));
		}
		// Closing the reader also closes the underlying stream, including one passed to the
		// constructor, so reading that stream again would fail.
		try (InputStreamReader isr = new InputStreamReader(inputStream, Charset);
				BufferedReader br = new BufferedReader(isr)
	    ) {
			JclStatement statement = null;
			String line = null;
			String read = null;
			while ((read = br.readLine()) != null) {
				// Only zero-length lines are skipped and produce no statement; a line of blanks is
				// still processed.
				if (read.equals(Empty)) continue;
				// From here on line is exactly 72 characters, so substring(0, 71) below stays in
				// range and drops column 72, the continuation column.
				line = formatLine(read);
				statement = new JclStatement();
				statement.getLines().add(line);
				statement.getReads().add(read);
				result.getStatements().add(statement);
				if (line.startsWith("//* ")) { //$NON-NLS-1$
					statement.setType(JclStatement.StatementType.COMMENT);
					statement.setId("//* ".trim()); //$NON-NLS-1$
					statement.setName(Empty);
					statement.setOperation(Empty);
					statement.setParameters(Empty);
					statement.setComments(trimTrailing(line.substring(4)));
					statement.setStatement(line);
				} else
				if (line.startsWith("//*")) { //$NON-NLS-1$
					if (isJes3Command(line)) {
						statement.setType(JclStatement.StatementType.JES3);
						statement.setId("//*".trim()); //$NON-NLS-1$
						statement.setName(Empty);
						if (line.startsWith("//**")) { //$NON-NLS-1$
							Matcher m = Jes3CmdPattern.matcher(line.substring(0, 71));
							if (!m.matches()) {
								throw new Exception(
										MessageFormat.format(Messages.JclPreParser_J3ERROR, path, line));
							}
							statement.setOperation(m.group(1));
							statement.setParameters(m.group(2));
							statement.setComments(Empty);
						} else {
							Matcher m = Jes3StmtPattern.matcher(line.substring(0, 71));
							if (!m.matches()) {
								throw new Exception(
										MessageFormat.format(Messages.JclPreParser_J3ERROR, path, line));
							}
							statement.setOperation(m.group(1));
							// ENDPROCESS and PAUSE take no parameters here, so any text after them
							// is kept as comments.
							if (line.startsWith("//*ENDPROCESS") | line.startsWith("//*PAUSE")) { //$NON-NLS-1$ //$NON-NLS-2$ 
								statement.setParameters(Empty);
								statement.setComments(m.group(2).trim());
								
							} else {
								statement.setParameters(m.group(2).trim());
								statement.setComments(Empty);
							}
						}
						statement.setStatement(line);
					} else {
						statement.setType(JclStatement.StatementType.COMMENT);
						statement.setId("//* ".trim()); //$NON-NLS-1$
						statement.setName(Empty);
						statement.setOperation(Empty);
						statement.setParameters(Empty);
						statement.setComments(line.substring(4).trim());
						statement.setStatement(line);
					}
				} else
				if (line.startsWith(delimiter)) {
					statement.setType(JclStatement.StatementType.DELIMITER);
					statement.setId(delimiter.trim());
					statement.setName(Empty);
					statement.setOperation(Empty);
					statement.setParameters(Empty);
					statement.setComments(line.replace(delimiter, Empty).trim());
					statement.setStatement(line);
				} else
				if (line.startsWith("/*")) { //$NON-NLS-1$
					statement.setType(JclStatement.StatementType.JES2);
					statement.setId("/*".trim()); //$NON-NLS-1$
					statement.setName(Empty);
					if (line.startsWith("/*$")) { //$NON-NLS-1$
						Matcher m = Jes2CmdPattern.matcher(line.substring(0, 71));
						if (!m.matches()) {
							throw new Exception(
									MessageFormat.format(Messages.JclPreParser_J2ERROR, path, line));
						}
						statement.setOperation(m.group(1));
						statement.setParameters(m.group(2));
					} else {
						Matcher m = Jes2StmtPattern.matcher(line.substring(0, 71));
						if (!m.matches()) {
							throw new Exception(
									MessageFormat.format(Messages.JclPreParser_J2ERROR, path, line));
						}
						statement.setOperation(m.group(1));
						statement.setParameters(m.group(2));
					}
					statement.setComments(Empty);
					statement.setStatement(line);
				} else
				if (line.trim().equals("//")) { //$NON-NLS-1$
					statement.setType(JclStatement.StatementType.NULL);
					statement.setId("//".trim()); //$NON-NLS-1$
					statement.setName(Empty);
					statement.setOperation(Empty);
					statement.setParameters(Empty);
					statement.setComments(Empty);
					statement.setStatement(line);
				} else
				if (line.startsWith("//")) { //$NON-NLS-1$
					statement.setType(JclStatement.StatementType.STATEMENT);
					statement.setId("//".trim()); //$NON-NLS-1$
					StringBuffer sb = new StringBuffer();
					StringBuffer cm = new StringBuffer();
					// Only columns 1 to 71 are used; the prefix, name and operation are rebuilt
					// into sb so that tokenize can re-match the joined text.
					Matcher m = StatementPattern.matcher(line.substring(0, 71));
					if (m.matches()) {
						sb.append("//"); //$NON-NLS-1$
						if (m.group(1) != null) {
							sb.append(m.group(1));
						}
						sb.append(Space);
						sb.append(m.group(2));
						sb.append(Space);
						String parms = m.group(3);
						if (parms != null && !parms.isEmpty()) {
							boolean finiQuote = false;
							// A parameter field such as DSN='A.B has one apostrophe and leaves
							// openQuote true; a doubled apostrophe toggles twice and leaves the
							// state unchanged.
							boolean openQuote = isOpenQuote(parms);
							boolean endsComma = isEndsComma(parseParms(parms));
							// Gather continuation cards while a quoted string is open or the parameters end with a comma
							while (openQuote || endsComma) {
								if (openQuote) {
									sb.append(parms);
									read = readLine(br);
									line = formatLine(read);
									// A continued quoted string resumes in column 16, so the raw
									// line must reach at least column 16.
									if (read.length() < 16) {
										throw new Exception(MessageFormat.format(Messages.JclPreParser_INVALID_QUOTE, read));
									}
									statement.getLines().add(line);
									statement.getReads().add(read);
									parms = line.substring(15, 71);
									// This is computed before openQuote is updated, because the
									// scan must start in the quoted state carried over from the
									// previous card.
									endsComma = isEndsComma(parseParms(parms, openQuote));
									openQuote = isOpenQuote(parms, openQuote);
									// finiQuote tells removeComments that this card begins inside
									// a quote that closes on it.
									finiQuote = !openQuote;
								}
								if (endsComma) {
									String[] pandc = removeComments(parms, finiQuote);
									parms = pandc[0];
									String cmnts = pandc[1];
									sb.append(parms);
									cm.append(cmnts);
									read = readLine(br);
									line = formatLine(read);
									if (read.length() < 4) {
										throw new Exception(MessageFormat.format(Messages.JclPreParser_INVALID_COMMA, read));
									}
									statement.getLines().add(line);
									statement.getReads().add(read);
									// An ordinary continuation card carries its parameters in
									// columns 4 to 71, after the '//' and at least one blank.
									parms = line.substring(3, 71).trim();
									openQuote = isOpenQuote(parms);
									endsComma = isEndsComma(parseParms(parms));
									finiQuote = false;
								}
							}
							String[] pandc = removeComments(parms, finiQuote);
							parms = pandc[0];
							String cmnts = pandc[1];
							sb.append(parms);
							cm.append(cmnts);
							// A non-blank column 72 means the comment goes on to the next card,
							// and each such card adds its columns 4 to 71 to the comments.
							if (!line.endsWith(Space)) {
								// A non-blank column 72 continues the comment on the next card
								while (line.length() >= 72 && !line.substring(71, 72).equals(Space)) {
									read = readLine(br);
									line = formatLine(read);
									if (line.length() < 4) {
										throw new Exception(MessageFormat.format(Messages.JclPreParser_INVALID_SPACE, line));
									}
									statement.getLines().add(line);
									statement.getReads().add(read);
									cmnts = line.substring(3, 71).trim();
									cm.append(Space).append(cmnts);
								}
							}
						}
						line = sb.toString();
						// Re-matching the joined text gives parameters that span all continuation
						// cards as one string; for example, '//S1 EXEC PGM=X,PARM=Y' yields S1,
						// EXEC and 'PGM=X,PARM=Y'.
						String[] tokens = tokenize(line);
						statement.setName(tokens[0]);
						statement.setOperation(tokens[1]);
						statement.setParameters(tokens[2]);
						statement.setComments(cm.toString().trim());
						// The stored statement keeps the comment text untrimmed after the joined
						// parameters, while the comments field is trimmed.
						statement.setStatement(new StringBuilder(line).append(cm.toString()).toString());
						if ("DD".equals(statement.getOperation())) { //$NON-NLS-1$
							setDelimiter(statement.getParameters());
						}
					} else {
						throw new Exception(
							MessageFormat.format(Messages.JclPreParser_NOMATCH, line));
					}
				} else {
					// Any line matching none of the prefixes above, such as an inline data record,
					// is kept whole as INLINE.
					statement.setType(JclStatement.StatementType.INLINE);
					statement.setId(Empty);
					statement.setName(Empty);
					statement.setOperation(Empty);
					statement.setParameters(Empty);
					statement.setComments(Empty);
					statement.setStatement(line);
				}
			}
		} catch (IOException e) {
			// Only read failures inside the try are wrapped here; the format errors thrown above
			// pass through unchanged.
			throw new Exception(MessageFormat.format(Messages.JclPreParser_IOERROR, path), e);
		}
		return result;
	}

	// Pads the line to an 80-column card and keeps the first 72 columns
	private final String formatLine(String line) {
		return String.format(Card, line).substring(0, 72);
	}

	private final boolean isEndsComma(String parms) {
		return parms.endsWith(Comma);
	}

	private final boolean isJes3Command(String line) {
		if (line.startsWith("//**")) { //$NON-NLS-1$
			Matcher m = Jes3CmdPattern.matcher(line);
			if (m.matches()) {
				return true;
			}
			return false;
		} else if (line.startsWith("//*DATASET")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*ENDDATASET")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*ENDPROCESS")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*FORMAT")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*MAIN")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*NET")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*NETACCT")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*OPERATOR")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*PAUSE")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*PROCESS")) { //$NON-NLS-1$
			return true;
		} else if (line.startsWith("//*ROUTE")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	private final boolean isOpenQuote(String parms) {
		return isOpenQuote(parms, false);
	}

	/**
	 * started gives the state at the start of parms and each apostrophe flips it, so the result
	 * tells whether a quote is still open at the end.
	 */
	private final boolean isOpenQuote(String parms, boolean started) {
		for (char c : parms.toCharArray()) {
			if (c == '\'') {
				started = !started;
			}
		}
		return started;
	}

	/**
	 * Returns null at end of input.
	 */
	private final String readLine(BufferedReader br) {
		String line = null;
		try {
			line = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

	private final String parseParms(String parms) {
		String[] result = removeComments(parms, false);
		return result[0];
	}

	private final String parseParms(String parms, boolean started) {
		String[] result = removeComments(parms, started);
		return result[0];
	}

	// Splits at the first blank outside quotes: [0] parameters, [1] trailing comments
	private final String[] removeComments(String parms, boolean started) {
		// Example: 'DSN=A.B,DISP=SHR  NOTE' gives 'DSN=A.B,DISP=SHR' and '  NOTE', where the blank
		// that stopped the scan stays at the front of the comment; blanks inside quotes, as in 'A
		// B', stay in the parameters.
		String[] result = new String[2];
		boolean stopped = false;
		StringBuffer sb = new StringBuffer();
		StringBuffer cm = new StringBuffer();
		for (char c : parms.toCharArray()) {
			if (!stopped) {
				if (c == '\'') {
					started = !started;
				}
				if (c == ' ' & !started) {
					stopped = true;
					cm.append(c);
				} else {
					sb.append(c);
				}
			} else {
				cm.append(c);
			}
		}
		result[0] = sb.toString();
		result[1] = trimTrailing(cm.toString());
		return result;
	}

	/**
	 * Example: parameters '*,DLM=@@' set the delimiter to '@@ ', and *,DLM='$$' set it to '$$ ';
	 * the added blank makes parse match the delimiter as a prefix followed by a blank.
	 */
	private final void setDelimiter(String parms) throws Exception {
		Matcher m = DelimiterPattern.matcher(parms);
		if (m.matches()) {
			if (m.group(1) != null) {
				delimiter = new StringBuilder(m.group(1)).append(Space).toString();
			} else {
				delimiter = new StringBuilder(m.group(2)).append(Space).toString();
			}
		} else {
			delimiter = "/* "; //$NON-NLS-1$
		}
	}

	/**
	 * Throws if the rebuilt statement text does not match; a null name or parameter group becomes
	 * an empty string.
	 */
	private final String[] tokenize(String line) throws Exception {
		Matcher m = StatementPattern.matcher(line);
		String[] result = new String[3];
		if (m.matches()) {
			result[0] = m.group(1) == null ? Empty : m.group(1);
			result[1] = m.group(2);
			result[2] = m.group(3) == null ? Empty : m.group(3);
		} else {
			throw new Exception(MessageFormat.format(Messages.JclPreParser_NOMATCH, line));
		}
		return result;
	}

	private final String trimTrailing(String s) {
		return s.replaceFirst(Trailing, Empty);
	}

}
