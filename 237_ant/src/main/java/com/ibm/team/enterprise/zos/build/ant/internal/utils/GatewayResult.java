package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.DebuggerDummy;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.toolkit.ant.DebugTask;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.enterprise.build.common.GatewayErrorMessages;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Instances of this class hold the result of an interactive ISPF gateway call.
 */
@DebugGroup("gateway")
public class GatewayResult {
    
    private static final String cls = GatewayResult.class.getSimpleName();
    private static DebugTask staticTsk = new DebugTask();
    static IDebugger staticDbg;
    static {
        staticTsk.setTaskName(cls);
        staticTsk.init();
        try {
            // If the Ant debugger cannot be built, a dummy is used, so staticDbg is never null
            // when the parsers call it.
            staticDbg = new DebuggerAnt(staticTsk, InteractiveISPFGateway.class);
        } catch (Exception e) {
            staticDbg = new DebuggerDummy();
        }
    }

    private static final String ISPF_RC = "RC=";
    private static final String ISPF_RSN = "RSN=";
    private static final String XML_TAG_START = "<";
    private static final String XML_TAG_END = "</";
    private static final String XML_END = ">";

    private static final String SESS = "SESS";

    public static final int DEFAULT_GATEWAY_RC = -900;
      
    public static final int GW_RC_ISPF_ENQUEUE = -992;
      
    public boolean isFailure = true;

    @Override
    public String toString() {
        return Debug.data("rc", LogField.valueOf(this.rc),
                          "ispfRC", LogField.value(this.ispfRC),
                          "blzrc", LogField.value(this.blzrc),
                          "session", LogField.valueOf(this.session));
    }

    /**
     * Until determineRC runs, a new result reads as a failure with the default gateway code.
     */
    public int rc = DEFAULT_GATEWAY_RC;

    // ISPF return code found in gateway log
    public int ispfRC = DEFAULT_GATEWAY_RC;
    public Integer ispfRSN = null;

    // BLZRC return codes found in gateway log
    public Integer blzrc = null;

    public String errorMessage;

    public String session;
    
    /**
     * Parse the gateway log and determine the result of the gateway call
     * 
     * @param gatewayLog
     *            gateway log file
     * @param debug
     *            debug flag passed to the log parsers
     * @return result of the gateway call
     */
    public static GatewayResult getGatewayResult(File gatewayLog, boolean debug){
        GatewayResult pr = new GatewayResult();
        // Order matters: for each line the first parser still waiting that accepts it claims the
        // line, so the session parser sees lines before the others. The two stateful parsers are
        // created for each call, while the shared anonymous ones keep no state between lines.
        LogParser[] parsers = new LogParser[] { ParserSessionId, new ParserISPFRC(), new ParserBLZRC(), ParserISPFEnqueue };
        parseLog(pr, gatewayLog, parsers, debug);
        determineRC(pr);
        return pr;
    }

    /**
     * Sets rc, isFailure and errorMessage
     * 
     * pr MUST have already parsed the gateway log for any possible return code
     */
    private static void determineRC(GatewayResult pr) {
        
        Mnm c = new Mnm(){}.enter(staticDbg, cls, new Object[]{pr});

        // Start from failure so that only the BLZRC branch can clear it.
        pr.isFailure = true;

        // A BLZRC value takes precedence over the ISPF RC. Only a negative BLZRC counts as a
        // failure.
        if (pr.blzrc != null) {
            // we can treat blzrc like ispf rc
            pr.rc = pr.blzrc;
            pr.isFailure = (pr.rc < 0);
            if (pr.isFailure) {
                pr.errorMessage = GatewayErrorMessages.msg(pr.rc);
            }
        } else if (pr.ispfRC < 0) {
            // a negative ispf rc is a failure
            pr.rc = pr.ispfRC;
            pr.errorMessage = GatewayErrorMessages.msg(pr.rc);
        } else {
            // no BLZRC and no negative ispf rc were found in the log:
            // report the default gateway error together with the ispf rc
            pr.rc = DEFAULT_GATEWAY_RC;
            pr.errorMessage = GatewayErrorMessages.msg(pr.rc);
            pr.errorMessage = NLS.bind(Messages.TRANSLATOR_ERROR_WITH_GATEWAY_CALL_WITH_ISPFRC, Integer.valueOf(pr.ispfRC));           
        }

        c.leave();

    }

    /**
     * Parse gateway log looking for ISPF return code, and gateway-specific
     * return code
     * 
     * @param result
     *            gateway result to fill in
     * @param f
     *            gateway log file
     * @param parsers
     *            parsers applied to each line of the log
     * @param debug
     *            debug flag passed to the parsers
     */
    public static void parseLog(GatewayResult result, File f, LogParser[] parsers, boolean debug) {

        Mnm c = new Mnm(){}.enter(staticDbg, cls);

        Boolean[] parserResults = new Boolean[parsers.length];
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f), 1024);
            String line;
            // are we inside <ISPF> ...</ISPF>
            boolean isISPF = false;
            // are we inside <SESSION-INFO> element(s)
            boolean isSessionInfo = false;
            int parsed = 0;
            // Reading stops early once every parser has reported a match, so later lines of the
            // log are never examined.
            while (((line = br.readLine()) != null) && (parsed < parsers.length)) {
                // Lines that open or close an ISPF/TSO or SESSION-INFO block only switch these
                // flags and are never handed to a parser.
                if (!isISPF && ((line.indexOf("<ISPF>") >= 0) || (line.indexOf("<TSO>") >= 0))) {
                    isISPF = true;
                } else if (isISPF && ((line.indexOf("</ISPF>") >= 0) || (line.indexOf("</TSO>") >= 0))) {
                    isISPF = false;
                } else if (!isSessionInfo && (line.indexOf("<SESSION-INFO>") >= 0)) {
                    isSessionInfo = true;
                } else if (isSessionInfo && (line.indexOf("</SESSION-INFO>") >= 0)) {
                    isSessionInfo = false;
                } else {
                    for (int i = 0; i < parsers.length; i++) {
                        // A null entry means that parser has not matched yet. A parser that has
                        // matched is skipped from then on, so its first match is what counts.
                        if ((parserResults[i] == null) && parsers[i].parse(result, line, debug, isISPF, isSessionInfo)) {
                            parserResults[i] = Boolean.TRUE;
                            parsed++;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (staticDbg.isFlow()) {
                Debug.error(staticDbg, e );
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        c.leave();
        
    }
    
    public static interface LogParser {
        public boolean parse(GatewayResult result, String line, boolean debug, boolean isISPF, boolean isSessionInfo);
    }
    
    @DebugGroup("gateway")
    private static class ParserISPFRC implements LogParser {

        String ispfRC = null;
        boolean matched = false;
        
        @Override
        public boolean parse(GatewayResult result, String line, boolean debug, boolean isISPF, boolean isSessionInfo) {
            
            Mnm c = new Mnm(){}.put(staticDbg, cls);
            
            // Two-line pattern: an "RC=" line must be directly followed by a line starting with
            // "</ISPINFO>". Otherwise the stored value is discarded and the search resumes.
            if (!isSessionInfo) {
                if (ispfRC == null) {
                    if (line.startsWith(ISPF_RC)) {
                        // initial step: ISPF_RC is not yet set
                        ispfRC = line.substring(ISPF_RC.length()).trim();
                    }
                } else {
                    // the previous line started with ISPF_RC
                    if (line.startsWith(XML_TAG_END + "ISPINFO>")) {
                        // previous line was the last of <ISPINFO> element
                        // so the stored value is the ispf RC
                        result.ispfRC = Integer.valueOf(ispfRC);
                        matched = true;
                        c.items(new String[] {"found RC in gateway log " + result.ispfRC });
                    } else {
                        // previous line is not the last of <ISPINFO> element:
                        // parse next line
                        ispfRC = null;
                    }
                }
            }
            // Once matched, this parser keeps returning true, because the flag is never reset.
            return matched;
        }
    }
    
    @DebugGroup("gateway")
    private static class ParserBLZRC implements LogParser {

        // are we inside <BLZISPGW> ...</BLZISPGW>
        boolean isBLZISPGW = false;
        boolean matched = false;
        
        @Override
        public boolean parse(GatewayResult result, String line, boolean debug, boolean isISPF, boolean isSessionInfo) {
            
            Mnm c = new Mnm(){}.put(staticDbg, cls);
            
            // Only lines inside an ISPF/TSO block and between BLZISPGW tags are examined, and the
            // search stops after the first BLZRC element.
            if (!matched && isISPF) {
                if (!isBLZISPGW && (line.indexOf("<BLZISPGW>") >= 0)) {
                    c.items(new String[] {"found <BLZISPGW> in gateway log "});
                    isBLZISPGW = true;
                } else if (isBLZISPGW) {
                    if (line.indexOf("</BLZISPGW>") >= 0) {
                        c.items(new String[] {"found </BLZISPGW> in gateway log "});
                        isBLZISPGW = false;
                    } else {
                        String strValue = getText(line, "BLZRC");
                        c.items(new String[] {"found <BLZRC> in gateway log: " + strValue });
                        // A BLZRC element whose text is not an integer still counts as a match but
                        // leaves blzrc null, so the ISPF RC decides the result.
                        if (strValue != null) {
                            matched = true;
                            try {
                                int rc = Integer.valueOf(strValue);
                                result.blzrc = rc;
                            } catch( Exception e ) {
                                result.blzrc = null;
                            }
                        }
                    }
                }
            }
            
            return matched;
        }
        
    }
    
    private static LogParser ParserGatewayRSN = new LogParser() {
        public boolean parse(GatewayResult result, String line, boolean debug, boolean isISPF, boolean isSessionInfo) {
            
            Mnm c = new Mnm(){}.put(staticDbg, cls);
            
            boolean matched = false;
            if (!isISPF && !isSessionInfo) {
                if (line.startsWith(ISPF_RSN)) {
                    // the rightmost token is the ispf RSN
                    result.ispfRSN = Integer.valueOf(line.substring(ISPF_RSN.length()).trim());
                    matched = true;
                    c.items(new String[] {"found RSN code in gateway log " + result.ispfRSN});
                }
            }
            return matched;
        }
    };
    
    // Matches the ISPF message ISPT036 reported for the ISPSPROF data set
    private static final Pattern ispfEnqueue = Pattern.compile(".*ISPT036.*ISPSPROF.*");
    private static LogParser ParserISPFEnqueue = new LogParser() {
        public boolean parse(GatewayResult result, String line, boolean debug, boolean isISPF, boolean isSessionInfo) {
            
            Mnm c = new Mnm(){}.put(staticDbg, cls);
            
            boolean matched = false;
            if (!isISPF && !isSessionInfo) {
                // The whole line must match. A match overwrites ispfRC, and a later "RC=" match
                // from ParserISPFRC would overwrite it again.
                matched = ispfEnqueue.matcher(line).matches();
                if (matched) {
                    result.ispfRC = GW_RC_ISPF_ENQUEUE;
                    c.items(new String[] {"found ispf enqueue message in gateway log: " + line});
                }
            }
            return matched;
        }
    };
    
    private static LogParser ParserSessionId = new LogParser() {
        public boolean parse(GatewayResult result, String line, boolean debug, boolean isISPF, boolean isSessionInfo) {
            
            Mnm c = new Mnm(){}.put(staticDbg, cls);
            
            // Lines inside SESSION-INFO with no SESS element set session to null. This parser is
            // never called again after it first finds a session id.
            if (isSessionInfo) {
                // we are inside the whole <SESSION-INFO> element
                result.session = getText(line, SESS);
                if (result.session != null) {
                    c.items(new String[] {"found session id in gateway log " + result.session});
                }
            }
            // report a match once a session id has been found
            if (result.session != null) {
                return true;
            }
            return false;
        }
    };
    
    /**
     * Returns the text between the first opening and closing tag on one line, e.g.
     * "<SESS>ABC</SESS>" with tag SESS gives "ABC". Returns null if either tag is absent.
     */
    private static String getText(String line, String tag) {
        String value = null;
        String tagStart = XML_TAG_START + tag + XML_END;
        int iTagStart = line.indexOf(tagStart);
        if (iTagStart >= 0) {
            String tagEnd = XML_TAG_END + tag + XML_END;
            int iTagEnd = line.indexOf(tagEnd);
            if (iTagEnd >= 0) {
                value = line.substring(iTagStart + tagStart.length(), iTagEnd);
            }
        }
        return value;        
    }

}
