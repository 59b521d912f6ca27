package com.ibm.es.nuvo.common.admin.beans;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.crawler.admin.NotesCrawlMode;
import com.ibm.es.nuvo.crawler.framework.configuration.validator.HistoryEntry;
import com.ibm.es.nuvo.util.StringUtils;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class BranchBean {
    private static final String copyright = "Examplesoft Confidential " +
        "OCO Source Materials 5724-R21 \u00A9 Copyright Examplesoft Ltd.  2006, 2007. " +
        "  All Rights Reserved. The source code for this program is not published or otherwise " +
        "divested of its trade secrets, irrespective of what has been " +
        "deposited with the U.S. Copyright Office.";

    protected String root = "";
    protected String crawlerId = "";
    protected String denyRules = "";
    protected String language = "";
    protected String codepage = "";
    /**
     * Starts as QUICK, but setNotesCrawlMode can set it to null.
     */
    protected NotesCrawlMode notesCrawlMode = NotesCrawlMode.QUICK;

    /**
     * validate the branch specification of the bean
     * @param nodeDetails details of the branch specification
     * @return List of validation history entries
     * @throws ExtendedException error while validating the bean
     */
    public abstract List<HistoryEntry> validate(String nodeDetails) throws ExtendedException;

    /**
     * @return Rules Deny rules for this Bean
     */
    public String getDenyRules() {
        return this.denyRules;
    }

    public Vector<String> getDenyRulesList() {
        Vector<String> vector = new Vector<String>();
        if (StringUtils.empty(denyRules)) {
            return vector;
        }
        // "\r" and "\n" are each delimiters, so CRLF or LF line ends both work and empty lines are
        // dropped: "a\r\n\r\nb" gives [a, b].
        StringTokenizer st = new StringTokenizer(denyRules,"\r\n");
        while(st.hasMoreTokens()) {
            vector.add(st.nextToken());
        }
        return vector;
    }

    public void setDenyRules(Vector<String> denyRules) {
        // Appends to the current rules rather than replacing them; each rule ends in CRLF.
        // ["a","b"] on empty rules gives "a\r\nb\r\n". A null vector throws NullPointerException.
        for(int i=0; i < denyRules.size(); i++) {
            this.denyRules += denyRules.get(i) + "\r\n";
        }
    }

    /**
     * @param denyRules Set the Deny rules Bean
     */
    public void setDenyRules(String denyRules) {
        this.denyRules = denyRules;
    }

    /**
     * @return crawlerId
     */
    public String getCrawlerId() {
        return crawlerId;
    }

    /**
     * @param crawlerId set the crawler id for this bean
     */
    public void setCrawlerId(String crawlerId) {
        this.crawlerId = crawlerId;
    }

    /**
     * @return root element
     */
    public String getRoot() {
        return root;
    }

    /**
     * @param root root to be set for this element
     */
    public void setRoot(String root) {
        this.root = root;
    }

    /**
     * @return Notes crawl mode, or an empty string if none is set
     */
    public String getNotesCrawlMode() {
        try {
            // A null mode throws here and is reported as an empty string.
            return notesCrawlMode.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param notesCrawlMode name of the Notes crawl mode; unknown names clear the mode
     */
    public void setNotesCrawlMode(String notesCrawlMode) {
        try {
            // The name must match a constant exactly; null or unknown names throw and leave the
            // mode null.
            this.notesCrawlMode = NotesCrawlMode.valueOf(notesCrawlMode);
        } catch (Exception e) {
            this.notesCrawlMode = null;
        }
    }

   /**
    * Serialize this to XML
    * @return XML representing this
    */
    public String toXml() {
        // Produces sibling elements with no enclosing root; values are appended as they are, and a
        // null field is written as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("<crawlerId>");
        sb.append(getCrawlerId());
        sb.append("</crawlerId>");
        
        sb.append("<root>");
        sb.append(getRoot());
        sb.append("</root>");
        
        sb.append("<denyRules>");
        sb.append(getDenyRules());
        sb.append("</denyRules>");

        sb.append("<notesCrawlMode>");
        sb.append(getNotesCrawlMode());
        sb.append("</notesCrawlMode>");

        sb.append("<language>");
        sb.append(getLanguage());
        sb.append("</language>");

        sb.append("<codepage>");
        sb.append(getCodepage());
        sb.append("</codepage>");

        return sb.toString();
    }

    public String getCodepage() {
        return codepage;
    }

    public void setCodepage(String codepage) {
        this.codepage = codepage;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
