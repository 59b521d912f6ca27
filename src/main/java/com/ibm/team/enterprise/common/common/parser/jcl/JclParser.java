/*
 * Builds the parser objects for the operands of JCL JOB, EXEC, DD, PROC and SET statements out of
 * the generic Parser combinators. Each small factory method pairs one upper-case keyword name with
 * a classifier tag, and most of them wrap it in a JclParameters parser. The EXEC PARM keyword gets
 * a JclExecParm parser instead, and the EXEC COND keyword gets the regex-based JclExecCond. The
 * public static statement fields then compose these factories with Parser.sequence, Parser.reparse
 * and Parser.keywords. Those fields are built once, when the class loads, so every use of a
 * statement parser shares the same keyword-parser objects.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.parser.ParseResult;
import com.ibm.team.enterprise.common.common.parser.Parser;

/**
 * Utility class containing parsers for JCL statement operands and their keyword parameters.
 * 
 * <p>
 * The JOB, EXEC and DD operands are split into keywords, which are then re-parsed by the
 * keyword-specific parsers below. Each parameter result is tagged with one of the classifier
 * constants of this class.
 * </p>
 */
@SuppressWarnings("unused")
public class JclParser {

    /**
     * Classifier tags for the DD keyword parsers. Each one is passed to classifier() by exactly
     * one factory method below, so the tag on a result identifies which DD keyword produced it.
     */
    public final static String DDAmpClassifier = "ddAmp";
    public final static String DDCharsClassifier = "ddChars";
    public final static String DDCopiesClassifier = "ddCopies";
    public final static String DDDcbClassifier = "ddDcb";
    public final static String DDDestClassifier = "ddDest";
    public final static String DDDispClassifier = "ddDisp";
    public final static String DDDsidClassifier = "ddDsid";
    public final static String DDDsnClassifier = "ddDsn";
    public final static String DDDsnameClassifier = "ddDsname";
    public final static String DDDsntypeClassifier = "ddDsntype";
    public final static String DDFcbClassifier = "ddFcb";
    public final static String DDFlashClassifier = "ddFlash";
    public final static String DDLabelClassifier = "ddLabel";
    public final static String DDModifyClassifier = "ddModify";
    public final static String DDOutputClassifier = "ddOutput";
    public final static String DDPathDispClassifier = "ddPathDisp";
    public final static String DDPathModeClassifier = "ddPathMode";
    public final static String DDPathOptsClassifier = "ddPathOpts";	
    public final static String DDRoAccessClassifier = "ddRoAccess";	
    public final static String DDSecmodelClassifier = "ddSecModel";
    public final static String DDSpaceClassifier = "ddSpace";
    public final static String DDSubsysClassifier = "ddSubsys";
    public final static String DDSymbolsClassifier = "ddSymbols";
    public final static String DDSymListClassifier = "ddSymList";
    public final static String DDSysoutClassifier = "ddSysout";
    public final static String DDUcsClassifier = "ddUcs";
    public final static String DDUnitClassifier = "ddUnit";
    public final static String DDVolClassifier = "ddVol";
    public final static String DDVolumeClassifier = "ddVolume";

    /**
     * ExecCondClassifier is used twice: JclExecCond returns it from classifier(), and it is also
     * the map key under which that parser stores the parsed condition object.
     */
    public final static String ExecCondClassifier = "execCond";
    public final static String ExecParmClassifier = "execParm";

    /**
     * Unlike the other JOB tags, these two have no "job" prefix and belong to no keyword parser.
     * JCL_JOB attaches them to its two leading positional parameters.
     */
    public final static String JobAccountingClassifier = "accounting";
    public final static String JobProgrammerClassifier = "programmer";
    public final static String JobBytesClassifier = "jobBytes";
    public final static String JobCardsClassifier = "jobCards";
    public final static String JobCondClassifier = "jobCond";
    public final static String JobJeslogClassifier = "jobJeslog";
    public final static String JobJobRcClassifier = "jobJobRc";
    public final static String JobLinesClassifier = "jobLines";
    public final static String JobMsgLevelClassifier = "jobMsgLevel";
    public final static String JobPagesClassifier = "jobPages";
    public final static String JobPasswordClassifier = "jobPassword";
    public final static String JobRegionxClassifier = "jobRegionx";
    public final static String JobRestartClassifier = "jobRestart";
    public final static String JobSecLabelClassifier = "jobSecLabel";
    public final static String JobSysAffClassifier = "jobSysAff";
    public final static String JobSystemClassifier = "jobSystem";
    public final static String JobTimeClassifier = "jobTime";

    /**
     * Every factory call builds a new parser instance, so each statement field below owns its own
     * keyword parsers. The string argument is the keyword name written exactly as it appears in
     * JCL.
     */
    public static Parser<ParseResult> jclDDAmp() {
        return new JclParserParameters.JclParameters("AMP").classifier(DDAmpClassifier);
    }

    public static Parser<ParseResult> jclDDChars() {
        return new JclParserParameters.JclParameters("CHARS").classifier(DDCharsClassifier);
    }

    public static Parser<ParseResult> jclDDCopies() {
        return new JclParserParameters.JclParameters("COPIES").classifier(DDCopiesClassifier);
    }

    public static Parser<ParseResult> jclDDDcb() {
        return new JclParserParameters.JclParameters("DCB").classifier(DDDcbClassifier);
    }

    public static Parser<ParseResult> jclDDDest() {
        return new JclParserParameters.JclParameters("DEST").classifier(DDDestClassifier);
    }

    public static Parser<ParseResult> jclDDDisp() {
        return new JclParserParameters.JclParameters("DISP").classifier(DDDispClassifier);
    }

    public static Parser<ParseResult> jclDDDsid() {
        return new JclParserParameters.JclParameters("DSID").classifier(DDDsidClassifier);
    }

    /**
     * DSN and DSNAME get separate parsers with separate classifiers, so a data set name is tagged
     * according to the spelling the JCL uses. VOL and VOLUME further down follow the same rule.
     */
    public static Parser<ParseResult> jclDDDsn() {
        return new JclParserParameters.JclParameters("DSN").classifier(DDDsnClassifier);
    }

    public static Parser<ParseResult> jclDDDsname() {
        return new JclParserParameters.JclParameters("DSNAME").classifier(DDDsnameClassifier);
    }

    public static Parser<ParseResult> jclDDDsntype() {
        return new JclParserParameters.JclParameters("DSNTYPE").classifier(DDDsntypeClassifier);
    }
    
    public static Parser<ParseResult> jclDDFcb() {
        return new JclParserParameters.JclParameters("FCB").classifier(DDFcbClassifier);
    }

    public static Parser<ParseResult> jclDDFlash() {
        return new JclParserParameters.JclParameters("FLASH").classifier(DDFlashClassifier);
    }

    public static Parser<ParseResult> jclDDLabel() {
        return new JclParserParameters.JclParameters("LABEL").classifier(DDLabelClassifier);
    }

    public static Parser<ParseResult> jclDDModify() {
        return new JclParserParameters.JclParameters("MODIFY").classifier(DDModifyClassifier);
    }

    public static Parser<ParseResult> jclDDOutput() {
        return new JclParserParameters.JclParameters("OUTPUT").classifier(DDOutputClassifier);
    }

    public static Parser<ParseResult> jclDDPathDisp() {
        return new JclParserParameters.JclParameters("PATHDISP").classifier(DDPathDispClassifier);
    }

    public static Parser<ParseResult> jclDDPathMode() {
        return new JclParserParameters.JclParameters("PATHMODE").classifier(DDPathModeClassifier);
    }

    public static Parser<ParseResult> jclDDPathOpts() {
        return new JclParserParameters.JclParameters("PATHOPTS").classifier(DDPathOptsClassifier);
    }
 
    public static Parser<ParseResult> jclDDRoAccess() {
        return new JclParserParameters.JclParameters("ROACCESS").classifier(DDRoAccessClassifier);
    }
    
    public static Parser<ParseResult> jclDDSecmodel() {
        return new JclParserParameters.JclParameters("SECMODEL").classifier(DDSecmodelClassifier);
    }

    public static Parser<ParseResult> jclDDSpace() {
        return new JclParserParameters.JclParameters("SPACE").classifier(DDSpaceClassifier);
    }

    public static Parser<ParseResult> jclDDSubsys() {
        return new JclParserParameters.JclParameters("SUBSYS").classifier(DDSubsysClassifier);
    }

    public static Parser<ParseResult> jclDDSymbols() {
        return new JclParserParameters.JclParameters("SYMBOLS").classifier(DDSymbolsClassifier);
    }

    public static Parser<ParseResult> jclDDSymList() {
        return new JclParserParameters.JclParameters("SYMLIST").classifier(DDSymListClassifier);
    }

    public static Parser<ParseResult> jclDDSysout() {
        return new JclParserParameters.JclParameters("SYSOUT").classifier(DDSysoutClassifier);
    }

    public static Parser<ParseResult> jclDDUcs() {
        return new JclParserParameters.JclParameters("UCS").classifier(DDUcsClassifier);
    }

    public static Parser<ParseResult> jclDDUnit() {
        return new JclParserParameters.JclParameters("UNIT").classifier(DDUnitClassifier);
    }

    public static Parser<ParseResult> jclDDVol() {
        return new JclParserParameters.JclParameters("VOL").classifier(DDVolClassifier);
    }

    public static Parser<ParseResult> jclDDVolume() {
        return new JclParserParameters.JclParameters("VOLUME").classifier(DDVolumeClassifier);
    }

    /**
     * PARM is the only keyword here that is built on JclExecParm instead of the generic
     * JclParameters class.
     */
    public static Parser<ParseResult> jclExecParm() {
        return new JclParserExecParm.JclExecParm("PARM").classifier(ExecParmClassifier);
    }

    /**
     * The JOB keyword factories start here. JOB COND goes through the generic JclParameters
     * parser, while EXEC COND is handled by the dedicated regex parser returned by jclExecCond().
     */
    public static Parser<ParseResult> jclJobBytes() {
        return new JclParserParameters.JclParameters("BYTES").classifier(JobBytesClassifier);
    }

    public static Parser<ParseResult> jclJobCards() {
        return new JclParserParameters.JclParameters("CARDS").classifier(JobCardsClassifier);
    }

    public static Parser<ParseResult> jclJobCond() {
        return new JclParserParameters.JclParameters("COND").classifier(JobCondClassifier);
    }

    public static Parser<ParseResult> jclJobJeslog() {
        return new JclParserParameters.JclParameters("JESLOG").classifier(JobJeslogClassifier);
    }

    public static Parser<ParseResult> jclJobJobRc() {
        return new JclParserParameters.JclParameters("JOBRC").classifier(JobJobRcClassifier);
    }

    public static Parser<ParseResult> jclJobLines() {
        return new JclParserParameters.JclParameters("LINES").classifier(JobLinesClassifier);
    }

    public static Parser<ParseResult> jclJobMsgLevel() {
        return new JclParserParameters.JclParameters("MSGLEVEL").classifier(JobMsgLevelClassifier);
    }

    public static Parser<ParseResult> jclJobPages() {
        return new JclParserParameters.JclParameters("PAGES").classifier(JobPagesClassifier);
    }

    public static Parser<ParseResult> jclJobPassword() {
        return new JclParserParameters.JclParameters("PASSWORD").classifier(JobPasswordClassifier);
    }

    public static Parser<ParseResult> jclJobRegionx() {
        return new JclParserParameters.JclParameters("REGIONX").classifier(JobRegionxClassifier);
    }

    public static Parser<ParseResult> jclJobRestart() {
        return new JclParserParameters.JclParameters("RESTART").classifier(JobRestartClassifier);
    }

    public static Parser<ParseResult> jclJobSecLabel() {
        return new JclParserParameters.JclParameters("SECLABEL").classifier(JobSecLabelClassifier);
    }

    public static Parser<ParseResult> jclJobSysAff() {
        return new JclParserParameters.JclParameters("SYSAFF").classifier(JobSysAffClassifier);
    }

    public static Parser<ParseResult> jclJobSystem() {
        return new JclParserParameters.JclParameters("SYSTEM").classifier(JobSystemClassifier);
    }

    public static Parser<ParseResult> jclJobTime() {
        return new JclParserParameters.JclParameters("TIME").classifier(JobTimeClassifier);
    }

    /**
     * No keyword name and no classifier() call are needed here. JclExecCond looks up "COND" in the
     * keyword map itself, and its own classifier() override returns ExecCondClassifier.
     */
    public static Parser<ParseResult> jclExecCond() {
        return new JclParserExecCond.JclExecCond();
    }

    /**
     * A DD operand is parsed as one leading positional parameter followed by the keyword list,
     * which is reparsed with all DD keyword parsers, and the whole result is tagged "DD". The
     * field is static and not final, so every reference uses the object built when the class
     * loads.
     */
    public static Parser<ParseResult> JCL_DD = Parser.sequence(
        Parser.parameter(),
        Parser.reparse(Parser.keywords()
            , jclDDAmp(), jclDDDcb(), jclDDChars(), jclDDCopies(), jclDDDest(), jclDDDisp(), jclDDDsid(), jclDDDsn(), jclDDDsname(), jclDDDsntype(), jclDDFcb(), jclDDFlash(), jclDDLabel(), jclDDModify(), jclDDOutput(),
            jclDDPathDisp(), jclDDPathMode(), jclDDPathOpts(), jclDDRoAccess(), jclDDSecmodel(), jclDDSpace(), jclDDSubsys(), jclDDSymbols(),jclDDSymList(), jclDDSysout(), jclDDUcs(), jclDDUnit(), jclDDVol(), jclDDVolume())).classifier("DD");

    /**
     * EXEC begins with Parser.keyword() rather than Parser.parameter(), and its keyword list is
     * offered only the COND and PARM parsers. The single JclExecCond instance made here is shared
     * by every EXEC parse, and so is its errorMsg field.
     */
    public static Parser<ParseResult> JCL_EXEC = Parser.sequence(
        Parser.keyword(), 
        Parser.reparse(Parser.keywords()
            , jclExecCond(), jclExecParm())).classifier("EXEC");
    
    /**
     * JOB takes two positional parameters, tagged accounting and programmer in that order, before
     * its keyword list is reparsed with the JOB keyword parsers.
     */
    public static Parser<ParseResult> JCL_JOB = Parser.sequence(
        Parser.parameter().classifier(JobAccountingClassifier), 
        Parser.parameter().classifier(JobProgrammerClassifier),
        Parser.reparse(Parser.keywords()
            , jclJobBytes(), jclJobCards(), jclJobCond(), jclJobJeslog(), jclJobJobRc(), jclJobLines(), jclJobMsgLevel(), jclJobPages(),
            jclJobPassword(), jclJobRegionx(), jclJobRestart(), jclJobSecLabel(), jclJobSysAff(), jclJobSystem(), jclJobTime())).classifier("JOB");

    /**
     * PROC and SET operands get only the plain keyword parser, with no keyword-specific reparse
     * and no statement classifier.
     */
    public static Parser<ParseResult> JCL_PROC = Parser.keywords();
    
    public static Parser<ParseResult> JCL_SET = Parser.keywords();
}
