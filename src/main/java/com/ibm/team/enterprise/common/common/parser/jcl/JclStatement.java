/*
 * Represents one JCL statement and gathers the vocabulary used to classify and split JCL text. An
 * instance carries its StatementType, id, name, operation, parameters, comments and statement
 * text, plus two lists, lines and reads, which callers fill in place through their getters. The
 * static constants supply line-start prefixes, regular expressions for ordinary, JES2, JES3 and
 * DLM forms, and the upper-case operation and keyword names. The class parses nothing itself: it
 * only stores what it is given, and each scalar field stays null until its setter runs.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.List;

public class JclStatement {

	/**
	 * Stays null until setType runs, so calling one of the is-predicates directly on getType()
	 * throws NullPointerException for an untyped statement.
	 */
	private StatementType type;
	private String id;
	private String name;
	private String operation;
	private String parameters;
	private String comments;
	private String statement;

	public static final String STRING_COMMA = ",";
    public static final String STRING_EMPTY = "";
    public static final String STRING_OPAREN = "(";
    public static final String STRING_CPAREN = ")";
    public static final String STRING_OPANDQ = "('";
    public static final String STRING_SQUOTE = "'";
    public static final String STRING_SQUOTES = "''";
    public static final String STRING_TQUOTES = "``";
    public static final String STRING_CQUOTES = "','";

    /**
     * Reluctant match of one quoted segment. With REGEX_QPARMR as the replacement in replaceAll,
     * each quoted run is swapped for its contents, so 'A','B' becomes A,B, whereas a greedy .*
     * would stretch from the first quote to the last and give A','B.
     */
    public static final String REGEX_QPARM = "'(.*?)'";
    public static final String REGEX_QPARMR = "$1";

    public static final String Comment = "//* ";
	public static final String Delimiter = "/* ";
	public static final String Empty = "";
	public static final String Inline = "";
	public static final String Jes2 = "/*";
	public static final String Jes2Cmd = "/*$";
	public static final String Jes3 = "//*";
	public static final String Jes3Cmd = "//**";
	public static final String Space = " ";
	public static final String Statement = "//";

	/**
	 * Needs a name of two or more characters, starting with a letter or @, # or $, followed by a
	 * parenthesised tail that runs to the end, e.g. LIB(ABC) or SPACE(TRK,(1,1)). A one-character
	 * name such as A(B) does not match.
	 */
	public static final String CompilerKey = "[A-Z@#$][A-Z0-9@#$]+\\(.*\\)$";
	/**
	 * Uses the same name rule followed by = and anything, so DISP=SHR matches but a positional
	 * value like SHR does not.
	 */
	public static final String KeywordParm = "[A-Z@#$][A-Z0-9@#$]+=.*$";
	/**
	 * Accepts text that opens with ( and ends with ), but the negative lookahead rejects it when
	 * the first group closes and another ( follows later. So (A,B) and ((A),B) match, while (A)(B)
	 * and (A),(B) do not.
	 */
	public static final String ParenthesisParm = "^\\((?![^\\(]+\\).*\\().*\\)$";
	
	/**
	 * Groups are name, operation and the rest: //STEP1 EXEC PGM=IEFBR14 gives STEP1, EXEC and
	 * PGM=IEFBR14, and //  DD DSN=X gives no name. Whitespace is required after the operation, so
	 * a line that ends right after it does not match.
	 */
	public static final String StatementRegex  = "\\/\\/([A-Z$#@][A-Z0-9$#@]+)?\\s+([A-Z]+)\\s+(.*)";

	/**
	 * Each constant pairs a lower-case label with the prefix that a line of that kind starts with.
	 * NULL and STATEMENT share //, so the prefix alone cannot tell them apart.
	 */
	public enum StatementType {

        COMMENT("comment", Comment),
	    DELIMITER("delimiter", Delimiter),
	    INLINE("inline", Inline),
	    JES2("jes2", Jes2),
	    JES3("jes3", Jes3),
	    NULL("null", Statement),
	    STATEMENT("statement", Statement);

	    //type: string to identify the jcl statement type
        //startsWith: the string how a line of jcl text for the type starts
	    private final String type;
	    private final String startsWith;

		StatementType(String type, String startsWith) {
			this.type = type;
			this.startsWith = startsWith;
		}

		/**
		 * Identity checks on the enum constant. None of the predicates answers true for NULL, so
		 * NULL.isStatement() is false even though NULL shares STATEMENT's prefix.
		 */
		public boolean isComment() {
			if (this == COMMENT) {
				return true;
			}
			return false;
		}

		public boolean isDelimiter() {
			if (this == DELIMITER) {
				return true;
			}
			return false;
		}

		public boolean isInline() {
			if (this == INLINE) {
				return true;
			}
			return false;
		}

		public boolean isJes2() {
			if (this == JES2) {
				return true;
			}
			return false;
		}

		public boolean isJes3() {
			if (this == JES3) {
				return true;
			}
			return false;
		}

		public boolean isStatement() {
			if (this == STATEMENT) {
				return true;
			}
			return false;
		}

		public String getType() {
			return this.type;
		}

		public String getStartsWith() {
			return this.startsWith;
		}
	}

	/**
	 * Operation names. Each is a run of upper-case letters, so each can be captured by group 2 of
	 * StatementRegex, as EXEC is in //S1 EXEC PGM=X.
	 */
	public static final String Statemment_COMMAND = "COMMAND";
	public static final String Statemment_CNTL = "CNTL";
	public static final String Statemment_DD = "DD";
	public static final String Statemment_ENDCNTL = "ENDCNTL";
	public static final String Statemment_EXEC = "EXEC";
	public static final String Statemment_EXPORT = "EXPORT";
	public static final String Statemment_IF = "IF";
	public static final String Statemment_ELSE = "ELSE";
	public static final String Statemment_ENDIF = "ENDIF";
	public static final String Statemment_INCLUDE = "INCLUDE";
	public static final String Statemment_JCLLIB = "JCLLIB";
	public static final String Statemment_JOB = "JOB";
	public static final String Statemment_NOTIFY = "NOTIFY";
	public static final String Statemment_OUTPUT = "OUTPUT";
	public static final String Statemment_PEND = "PEND";
	public static final String Statemment_PROC = "PROC";
	public static final String Statemment_SCHEDULE = "SCHEDULE";
	public static final String Statemment_SET = "SET";
	public static final String Statemment_THEN = "THEN";
	public static final String Statemment_XMIT = "XMIT";

	public static final String Condition_EQ = "EQ";
	public static final String Condition_GE = "GE";
	public static final String Condition_GT = "GT";
	public static final String Condition_LE = "LE";
	public static final String Condition_LT = "LT";
	public static final String Condition_NE = "NE";

	/**
	 * Keyword names are plain strings, and several texts recur across groups. CCSID appears for
	 * DD, EXEC and JOB, OUTPUT appears as both a statement and a DD keyword, and PROC as both an
	 * operation and an EXEC keyword, so an equals test against any one of them also matches the
	 * others.
	 */
	public static final String Keyword_DD_ACCODE = "ACCODE";
	public static final String Keyword_DD_AMP = "AMP";
	public static final String Keyword_DD_AVGREC = "AVGREC";
	public static final String Keyword_DD_BLKSIZE = "BLKSIZE";
	public static final String Keyword_DD_BLKSZLIM = "BLKSZLIM";
	public static final String Keyword_DD_BURST = "BURST";
	public static final String Keyword_DD_CCSID = "CCSID";
	public static final String Keyword_DD_CHARS = "CHARS";
	public static final String Keyword_DD_CHKPT = "CHKPT";
	public static final String Keyword_DD_CNTL = "CNTL";
	public static final String Keyword_DD_COPIES = "COPIES";
	public static final String Keyword_DD_DATACLAS = "DATACLAS";
	public static final String Keyword_DD_DCB = "DCB";
	public static final String Keyword_DD_DDNAME = "DDNAME";
	public static final String Keyword_DD_DEST = "DEST";
	public static final String Keyword_DD_DISP = "DISP";
	public static final String Keyword_DD_DLM = "DLM";
	public static final String Keyword_DD_DSID = "DSID";
	public static final String Keyword_DD_DSKEYLBL = "DSKEYLBL";
	public static final String Keyword_DD_DSN = "DSN";
	public static final String Keyword_DD_DSNAME = "DSNAME";
	public static final String Keyword_DD_DSNTYPE = "DSNTYPE";
	public static final String Keyword_DD_EATTR = "EATTR";
	public static final String Keyword_DD_EXPDT = "EXPDT";
	public static final String Keyword_DD_FCB = "FCB";
	public static final String Keyword_DD_FILEDATA = "FILEDATA";
	public static final String Keyword_DD_FLASH = "FLASH";
	public static final String Keyword_DD_FREE = "FREE";
	public static final String Keyword_DD_FREEVOL = "FREEVOL";
	public static final String Keyword_DD_GDGORDER = "GDGORDER";
	public static final String Keyword_DD_HOLD = "HOLD";

	public static final String Keyword_DD_KEYLAB1 = "KEYLAB1";
	public static final String Keyword_DD_KEYLAB2 = "KEYLAB2";
	public static final String Keyword_DD_KEYENCD1 = "KEYENCD1";
	public static final String Keyword_DD_KEYENCD2 = "KEYENCD2";
	public static final String Keyword_DD_KEYLEN = "KEYLEN";
	public static final String Keyword_DD_KEYOFF = "KEYOFF";
	public static final String Keyword_DD_LABEL = "LABEL";
	public static final String Keyword_DD_LGSTREAM = "LGSTREAM";
	public static final String Keyword_DD_LIKE = "LIKE";
	public static final String Keyword_DD_LRECL = "LRECL";

	public static final String Keyword_DD_MAXGENS = "MAXGENS";
	public static final String Keyword_DD_MGMTCLAS = "MGMTCLAS";
	public static final String Keyword_DD_MODIFY = "MODIFY";
	public static final String Keyword_DD_OUTLIM = "OUTLIM";
	public static final String Keyword_DD_OUTPUT = "OUTPUT";
	public static final String Keyword_DD_PATH = "PATH";
	public static final String Keyword_DD_PATHDISP = "PATHDISP";
	public static final String Keyword_DD_PATHMODE = "PATHMODE";
	public static final String Keyword_DD_PATHOPTS = "PATHOPTS";
	public static final String Keyword_DD_PROTECT = "PROTECT";
	public static final String Keyword_DD_RECFM = "RECFM";
	public static final String Keyword_DD_RECORG = "RECORG";
	public static final String Keyword_DD_REFDD = "REFDD";
	public static final String Keyword_DD_RETPD = "RETPD";
	public static final String Keyword_DD_RLS = "RLS";
	public static final String Keyword_DD_ROACCESS = "ROACCESS";

	public static final String Keyword_DD_SECMODEL = "SECMODEL";
	public static final String Keyword_DD_SEGMENT = "SEGMENT";
	public static final String Keyword_DD_SPACE = "SPACE";
	public static final String Keyword_DD_SPIN = "SPIN";
	public static final String Keyword_DD_STORCLAS = "STORCLAS";
	public static final String Keyword_DD_SUBSYS = "SUBSYS";
	public static final String Keyword_DD_SYMBOLS = "SYMBOLS";
	public static final String Keyword_DD_SYMLIST = "SYMLIST";
	public static final String Keyword_DD_SYSOUT = "SYSOUT";
	public static final String Keyword_DD_TERM = "TERM";
	public static final String Keyword_DD_UCS = "UCS";
	public static final String Keyword_DD_UNIT = "UNIT";
	public static final String Keyword_DD_VOL = "VOL";
	public static final String Keyword_DD_VOLUME = "VOLUME";

	/**
	 * Operand values for an in-stream DD, as in //IN DD * or //IN DD DATA.
	 */
	public static final String DD_INLINE = "*";
	public static final String DD_INLINE_DATA = "DATA";

	public static final String DD_LABEL_EXPDT = "EXPDT";
	public static final String DD_LABEL_RETPD = "RETPD";

	public static final String DD_SPACE_UNITS = "UNITS";
	public static final String DD_SPACE_PRIMARY = "PRIMARY";
	public static final String DD_SPACE_SECONDARY = "SECONDARY";
	public static final String DD_SPACE_DIRECTORY = "DIRECTORY";
	public static final String DD_SPACE_RELEASE = "RELEASE";
	public static final String DD_SPACE_CONTIG = "CONTIG";
	public static final String DD_SPACE_ROUND = "ROUND";
	public static final String DD_SPACE_ADDRESS = "ADDRESS";

	public static final String DD_VOLUME_REF = "REF";
	public static final String DD_VOLUME_SER = "SER";
	
	public static final String Keyword_EXEC_PGM = "PGM";
	public static final String Keyword_EXEC_PROC = "PROC";
	
	public static final String Keyword_EXEC_ACCT = "ACCT";
	public static final String Keyword_EXEC_ADDRSPC = "ADDRSPC";
	public static final String Keyword_EXEC_CCSID = "CCSID";
	public static final String Keyword_EXEC_COND = "COND";
	public static final String Keyword_EXEC_DYNAMNBR = "DYNAMNBR";
	public static final String Keyword_EXEC_MEMLIMIT = "MEMLIMIT";
	public static final String Keyword_EXEC_PARM = "PARM";
	public static final String Keyword_EXEC_PERFORM = "PERFORM";
	public static final String Keyword_EXEC_RD = "RD";
	public static final String Keyword_EXEC_REGION = "REGION";
	public static final String Keyword_EXEC_RLSTMOUT = "RLSTMOUT";
	public static final String Keyword_EXEC_TIME = "TIME";
	
	public static final String Keyword_JOB_ADDRSPC = "ADDRSPC";
	public static final String Keyword_JOB_BYTES = "BYTES";
	public static final String Keyword_JOB_CARDS = "CARDS";

	public static final String Keyword_JOB_CCSID = "CCSID";
	public static final String Keyword_JOB_CLASS = "CLASS";
	public static final String Keyword_JOB_COND = "COND";
	public static final String Keyword_JOB_DSENQSHR = "DSENQSHR";
	public static final String Keyword_JOB_EMAIL = "EMAIL";
	public static final String Keyword_JOB_GDGBIAS = "GDGBIAS";
	public static final String Keyword_JOB_GROUP= "GROUP";
	public static final String Keyword_JOB_JESLOG = "JESLOG";
	public static final String Keyword_JOB_JOBRC = "JOBRC";
	public static final String Keyword_JOB_LINES = "LINES";
	public static final String Keyword_JOB_MEMLIMIT = "MEMLIMIT";

	public static final String Keyword_JOB_MSGCLASS = "MSGCLASS";
	public static final String Keyword_JOB_MSGLEVEL = "MSGLEVEL";
	public static final String Keyword_JOB_NOTIFY = "NOTIFY";
	public static final String Keyword_JOB_PAGES = "PAGES";
	public static final String Keyword_JOB_PASSWORD = "PASSWORD";
	public static final String Keyword_JOB_PERFORM = "PERFORM";
	public static final String Keyword_JOB_PRTY = "PRTY";
	public static final String Keyword_JOB_RD = "RD";
	public static final String Keyword_JOB_REGION = "REGION";
	public static final String Keyword_JOB_REGIONX = "REGIONX";
	public static final String Keyword_JOB_RESTART = "RESTART";
	public static final String Keyword_JOB_SECLABEL = "SECLABEL";

	public static final String Keyword_JOB_SCHENV = "SCHENV";
	public static final String Keyword_JOB_SYSAFF = "SYSAFF";
	public static final String Keyword_JOB_SYSTEM = "SYSTEM";
	public static final String Keyword_JOB_TIME = "TIME";
	public static final String Keyword_JOB_TYPRUN = "TYPRUN";
	public static final String Keyword_JOB_USER = "USER";	

	/**
	 * Finds a DLM keyword that follows a comma. It captures either a bare delimiter of 2 to 8
	 * characters in group 1 or a quoted one in group 2, and the delimiter must then be followed by
	 * a space, a comma or the end. For example, *,DLM=ZZ gives ZZ in group 1, and DATA,DLM='$$'
	 * gives $$ in group 2. A DLM placed first, with no comma before it, does not match.
	 */
	public static final String DelimiterRegex = ".*,DLM=(?:([A-Z0-9$#@]{2,8})|'(.{2,8})')(?: |\\,|$).*";

	/**
	 * JES2 control-statement prefixes; Jes2_COMMAND has the same text as Jes2Cmd.
	 */
	public static final String Jes2_COMMAND = "/*$";
	public static final String Jes2_JOBPARM = "/*JOBPARM";
	public static final String Jes2_MESSAGE = "/*MESSAGE";
	public static final String Jes2_NETACCT = "/*NETACCT";
	public static final String Jes2_NOTIFY = "/*NOTIFY";
	public static final String Jes2_OUTPUT = "/*OUTPUT";
	public static final String Jes2_PRIORITY = "/*PRIORITY";
	public static final String Jes2_ROUTE = "/*ROUTE";
	public static final String Jes2_SETUP = "/*SETUP";

	public static final String Jes2_SIGNOFF = "/*SIGNOFF";
	public static final String Jes2_SIGNON = "/*SIGNON";
	public static final String Jes2_XEQ = "/*XEQ";
	public static final String Jes2_XMIT = "/*XMIT";

	public static final String Jes2Statement = "\\/\\*($|JOBPARM|MESSAGE|NETACCT|NOTIFY|OUTPUT|PRIORITY|ROUTE|SETUP|SIGNOFF|SIGNON|XEQ|XMIT)\\s(.*)";
	public static final String Jes2Command = "\\/\\*\\$(A|ACTIVATE|ADD|B|C|D|DEL|E|F|G|H|I|JDDETAILS|JDHISTORY|JDJES|JDMONITOR|JDSTATUS|JSTOP|L|M[0-9]{1,2}|MSPL|N[0-9]{1,4}|N|O|P|R|S|T|VS|Z|ZAPJOB|)\\s?(.*)";

	/**
	 * JES3 prefixes; Jes3_COMMAND has the same text as Jes3Cmd.
	 */
	public static final String Jes3_COMMAND = "//**";
	public static final String Jes3_DATASET = "//*DATASET";
	public static final String Jes3_ENDDATASET = "//*ENDDATASET";
	public static final String Jes3_ENDPROCESS = "//*ENDPROCESS";
	public static final String Jes3_FORMAT = "//*FORMAT";
	public static final String Jes3_MAIN = "//*MAIN";
	public static final String Jes3_NET = "//*NET";
	public static final String Jes3_NETACCT = "//*NETACCT";
	public static final String Jes3_OPERATOR = "//*OPERATOR";
	public static final String Jes3_PAUSE = "//*PAUSE";
	public static final String Jes3_PROCESS = "//*PROCESS";
	public static final String Jes3_ROUTE = "//*ROUTE";
	public static final String Jes3_SIGNOFF = "/*SIGNOFF";
	public static final String Jes3_SIGNON = "/*SIGNON";

	public static final String Jes3Statement = "\\/\\/\\*(DATASET|ENDDATASET|ENDPROCESS|FORMAT|MAIN|NET|NETACCT|OPERATOR|PAUSE|PROCESS|ROUTE)\\s(.*)";
	public static final String Jes3Command = "\\/\\/\\*\\*(CALL|X|CANCEL|C|DELAY|D|DISABLE|H|DUMP|ENABLE|N|ERASE|E|FAIL|FREE|INQUIRY|I|LOGOFF|LOGON|MESSAGE|Z|MODIFY|F|RESTART|R|RETURN|SEND|T|START|S|SWITCH|TRACE|VARY|V)[\\s|,](.*)";

	/**
	 * Both lists are final, start empty and are returned live by their getters, so callers fill
	 * them in place and never see null.
	 */
	private final List<String> lines = new ArrayList<String>();
	private final List<String> reads = new ArrayList<String>();

	public final StatementType getType() {
		return type;
	}

	public final void setType(StatementType type) {
		this.type = type;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getOperation() {
		return operation;
	}

	public final void setOperation(String operation) {
		this.operation = operation;
	}

	public final String getParameters() {
		return parameters;
	}

	public final void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public final String getComments() {
		return comments;
	}

	public final void setComments(String comments) {
		this.comments = comments;
	}
	
	public final String getStatement() {
		return statement;
	}
	
	public final void setStatement(String statement) {
		this.statement = statement;
	}

	public final List<String> getLines() {
		return lines;
	}

	public final List<String> getReads() {
		return reads;
	}
	
}
