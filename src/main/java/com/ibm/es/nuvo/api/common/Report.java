package com.ibm.es.nuvo.api.common;

import com.ibm.es.nuvo.util.XMLTagger;
import com.ibm.es.nuvo.util.parser.ParseException;
import com.ibm.es.nuvo.util.parser.ParseTree;
import com.ibm.es.nuvo.util.parser.Parser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class implements the Report for the nuvo API
 */
public class Report {

    private static final String ELEM_REPORT = "report";

    /**
     * Null until the parser meets the first status element, so a report with no statuses leaves it
     * null.
     */
    private List<Status> statuses = null;

    /**
     * This is the static method that constructs and parses the report XML document.
     * The class is returned as the return argument.
     * @param inputStream XML document input stream reference
     * @return Report class
     * @throws ParseException from bad XML documents
     */
    public static Report loadFrom(InputStream inputStream) throws ParseException {

        Parser parser = new Parser();
        ParseTree parseTree = new ParseTree();

        // Gives "/report/". Status.prepareParseTree appends "status/", which yields
        // "/report/status/name" and "/report/status/value".
        String reportPath = "/" + ELEM_REPORT + "/";
        // Each status element adds a new Status through buildStatus, and the name and value rules
        // fill that record.
        parseTree.addSetSubcomponent(reportPath + "status", "buildStatus");
        Status.prepareParseTree(reportPath, parseTree);

        Report report = new Report();
        parser.parse(inputStream, parseTree, report);

        return report;
    }

    /**
     * Write the XML output stream for the report object
     * @return XML String representation of the report object
     */
    public String toXML() {

        XMLTagger xmlTagger = new XMLTagger();
        xmlTagger.startPI("version = 1.0 encoding=\"UTF-8\"");
        xmlTagger.endPI();
        xmlTagger.writeText("\n");

        // The version attribute rides in the start element string, and endElement gets the bare
        // name.
        xmlTagger.startElement(ELEM_REPORT + " version=\"1.0\"");
        for (Iterator<Status> i = statuses.iterator(); i.hasNext();) {
            Status.toXML(xmlTagger, i.next());
        }
        xmlTagger.endElement(ELEM_REPORT);

        return xmlTagger.getXML();
    }

    /**
     * Retrieve the status list from the report object
     * @return list of Status records retrieved from the report XML
     */
    public List<Status> getStatuses() {
        return statuses;
    }


    /**
     * build the Status record list in the Report object
     * @return the new Status record added to the list
     */
    public Status buildStatus() {
        // The list is created on the first status, so getStatuses returns null until one exists.
        if (statuses == null) {
            statuses = new Vector<Status>();
        }

        Status status = new Status();
        statuses.add(status);
        return status;
    }
}
