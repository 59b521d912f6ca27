package com.ibm.team.build.internal.toolkit.unit;

import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Subclasses choose the result format by supplying the UnitParser in createUnitParser.
 */
public abstract class UnitLogParser {

	private File fLogFile;
	private String fName;
	
	private UnitParser unitParser;

	/**
	 * Constructor that takes the log file.
	 * 
	 * @param logFile
	 */
	public UnitLogParser( final File logFile ) {
		fLogFile = logFile;
		// logFile must not be null.
		fName = fLogFile.getName();
		// Called from this constructor, so an override runs before the subclass's own fields are
		// initialized and must not depend on them.
		unitParser = createUnitParser();
	}

	/**
	 * Returns the unit parser.
	 * 
	 * @return the unit parser
	 */
	public UnitParser getUnitParser() {
		return unitParser;
	}

	/**
	 * Returns the log file name.
	 * 
	 * @return file name of the log
	 */
	public String getFileName() {
		return fName;
	}

	/**
	 * Parse the log file.
	 * 
	 * @throws IOException
	 * @throws SAXException
	 */
	public final void parse() throws IOException, SAXException {
		// The stream is closed by UnitParser.parse, whether or not parsing succeeds.
		parse( new FileInputStream( fLogFile ) );
	}

	/**
	 * Parse the input stream.
	 * @param inputStream
	 * @throws IOException
	 * @throws SAXException
	 */
    public void parse( final InputStream inputStream ) throws IOException, SAXException {
        unitParser.parse(inputStream);
    }

	/**
	 * Returns the test suites for the parse.
	 * 
	 * @return test suites for the parsed file
	 */
    public JUnitParserTestSuiteData[] getTestSuites() {
        return unitParser.getTestSuites();
    }

    public String[] getParseErrors(){
        return unitParser.getParseErrors();
    }
    
    protected abstract UnitParser createUnitParser();
}
