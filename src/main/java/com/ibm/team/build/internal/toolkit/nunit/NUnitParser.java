/*
 * Turns an NUnit XML result log, read as SAX events, into test-suite data. The first test-suite
 * element with a non-empty name opens a suite, and named suites nested inside it are only tracked
 * on a stack, so every executed test-case below it lands in that one suite. Message and
 * stack-trace elements collect text into a shared builder, and their end events attach it to the
 * current case. When the outer suite closes, its cases become one suite entry and the state resets
 * for the next one.
 */
package com.ibm.team.build.internal.toolkit.nunit;

import com.ibm.team.build.internal.parser.data.JUnitParserFailureData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.toolkit.unit.UnitParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NUnitParser extends UnitParser {

    private static final String TESTSUITE_QNAME = "test-suite";

    private static final String TESTCLASS_QNAME = "test-case";

    private static final String MESSAGE_QNAME = "message";

    private static final String STACKTRACE_QNAME = "stack-trace";

    private static final String NAME_ATTRIBUTE_NAME = "name";

    private static final String TIME_ATTRIBUTE_NAME = "time";

    private static final String EXECUTED_ATTRIBUTE_NAME = "executed";

    private List<JUnitParserTestSuiteData> fTestSuites = new ArrayList<JUnitParserTestSuiteData>();

    private List<JUnitParserTestCaseData> fTestCases = new ArrayList<JUnitParserTestCaseData>();

    /**
     * True while an outer suite is open; later named suites are then pushed onto fRecord instead
     * of replacing it.
     */
    private boolean fFlagged = false;

    private String fCurrentTestSuite;

    private long fCurrentTestSuiteTime;

    private Stack<String> fRecord = new Stack<String>();

    private JUnitParserTestCaseData fCurrentTest;

    private StringBuilder fBuilder;

    @Override
    public void parse( final InputStream s ) throws IOException, SAXException {
        // Resets all per-log state first, so one instance can parse several logs without suites or
        // cases carrying over.
        fFlagged = false;
        fTestSuites.clear();
        fRecord.clear();
        fTestCases.clear();
        super.parse( s );
    }

    @Override
    public JUnitParserTestSuiteData[] getTestSuites() {
        return fTestSuites.toArray( new JUnitParserTestSuiteData[fTestSuites.size()] );
    }

    /**
     * Keeps only the text after the last slash or backslash, whichever comes later:
     * C:\build\Tests.dll gives Tests.dll, and a/b\c gives c.
     */
    private String getName( String raw ) {
        int backIndex = raw.lastIndexOf( '\\' );
        int forwardIndex = raw.lastIndexOf( '/' );

        if ( backIndex == -1 ) {
            if ( forwardIndex == -1 ) {
                return raw;
            } else {
                return raw.substring( forwardIndex + 1 );
            }
        } else {
            if ( forwardIndex == -1 ) {
                return raw.substring( backIndex + 1 );
            }
        }

        if ( backIndex > forwardIndex )
            return raw.substring( backIndex + 1 );
        else
            return raw.substring( forwardIndex + 1 );
    }

    /**
     * Reads seconds and returns milliseconds truncated toward zero: 1.25 gives 1250 and 0.0004
     * gives 0; a missing or non-numeric value also gives 0.
     */
    private static long getTime( Attributes attrs, String timeAttr ) {
        String time = attrs.getValue( timeAttr );
        if ( time == null )
            return 0;
        try {
            return (long) ( Double.parseDouble( time ) * 1000 );
        } catch ( NumberFormatException e ) {
            return 0;
        }
    }

    private static long getTime( Attributes attrs ) {
        return getTime( attrs, TIME_ATTRIBUTE_NAME );
    }

    @Override
    public void startElement( final String uri, final String name, final String qname, final Attributes attrs )
                    throws SAXException {
        if ( qname.equals( TESTSUITE_QNAME ) ) {
            final String fullname = attrs.getValue( NAME_ATTRIBUTE_NAME );
            if ( fullname.length() > 0 ) {
                if ( !fFlagged ) {
                    fCurrentTestSuite = getName( fullname );
                    fCurrentTestSuiteTime = getTime( attrs );
                    fFlagged = true;
                } else {
                    fRecord.push( fullname );
                }
            }
        } else if ( qname.equals( TESTCLASS_QNAME ) ) {
            // Only cases whose executed attribute reads true, ignoring case, are recorded;
            // otherwise fCurrentTest stays null, so the end event and any message inside add
            // nothing.
            if ( Boolean.parseBoolean( attrs.getValue( EXECUTED_ATTRIBUTE_NAME ) ) ) {
                final String fullname = attrs.getValue( NAME_ATTRIBUTE_NAME );
                // The name is split at its last dot: NS.Fixture.TestA gives TestA and NS.Fixture,
                // passed with the time to the case.
                int index = fullname.lastIndexOf( '.' );
                long time = getTime( attrs );

                fCurrentTest = new JUnitParserTestCaseData( fullname.substring( index + 1 ), fullname.substring( 0, index ),
                                time );
            } else {
                return;
            }

        } else if ( qname.equals( MESSAGE_QNAME ) ) {
            fBuilder = new StringBuilder();
        } else if ( qname.equals( STACKTRACE_QNAME ) ) {
            fBuilder = new StringBuilder();
        }
    }

    @Override
    public void characters( final char[] content, final int start, final int length ) throws SAXException {
        if ( fBuilder != null ) {
            final String next = new String( content, start, length );

            // Whitespace-only chunks are dropped; a chunk with any visible text is appended whole,
            // surrounding whitespace included.
            if ( next.trim().length() > 0 ) {
                fBuilder.append( content, start, length );
            }
        }
    }

    @Override
    public void endElement( String uri, String name, String qname ) throws SAXException {
        if ( qname.equals( TESTSUITE_QNAME ) ) {
            if ( fRecord.isEmpty() ) {
                if ( fFlagged ) {
                    // The test count is the number of collected cases, failures are those
                    // reporting isFailure, and the error count is fixed at zero.
                    int failures = 0;

                    for ( JUnitParserTestCaseData e : fTestCases ) {
                        if ( e.isFailure() )
                            failures++;
                    }

                    final JUnitParserTestSuiteData newTest = new JUnitParserTestSuiteData( fCurrentTestSuite,
                                    fTestCases.size(), failures, 0, fCurrentTestSuiteTime );
                    for ( JUnitParserTestCaseData e : fTestCases ) {
                        newTest.addTestCase( e );
                    }

                    fTestSuites.add( newTest );
                    fTestCases.clear();
                    fFlagged = false;
                }
            } else {
                // A nested named suite closing only removes its entry, leaving the outer suite
                // open.
                fRecord.pop();
            }
        } else if ( qname.equals( TESTCLASS_QNAME ) ) {
            if ( fCurrentTest != null ) {
                fTestCases.add( fCurrentTest );
            }
            fCurrentTest = null;
        } else if ( qname.equals( MESSAGE_QNAME ) ) {
            if ( fCurrentTest != null ) {
                // A message creates the case's failure data with no stack trace yet; the
                // stack-trace end event fills that in, so it needs the message first.
                fCurrentTest.setFailureData( new JUnitParserFailureData( fBuilder.toString(), null ) );
            }
            fBuilder = null;
        } else if ( qname.equals( STACKTRACE_QNAME ) ) {
            if ( fCurrentTest != null ) {
                fCurrentTest.getFailureData().setStackTrace( fBuilder.toString() );
            }
            fBuilder = null;
        }
    }
}
