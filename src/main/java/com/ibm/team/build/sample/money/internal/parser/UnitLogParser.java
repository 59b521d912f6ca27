/*
 * Ties one log file to a UnitParser supplied by a subclass and forwards parsing, results and parse
 * errors to it.
 */
package com.ibm.team.build.sample.money.internal.parser;

import com.ibm.team.build.sample.money.internal.parser.data.JUnitParserTestSuiteData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class UnitLogParser {
	private File fLogFile;
	private String fName;
	private UnitParser unitParser;

	public UnitLogParser(File logFile) {
		fLogFile= logFile;
		fName= fLogFile.getName();
		// Runs while this constructor is still executing, before any subclass field initializers
		// have run.
		unitParser = createUnitParser();
	}

	public UnitParser getUnitParser() {
		return unitParser;
	}

	public String getFileName() {
		return fName;
	}

	public final void parse() throws IOException, SAXException {
		// The stream opened here is closed by UnitParser.parse.
		parse(new FileInputStream(fLogFile));
	}

	public void parse(InputStream inputStream) throws IOException, SAXException {
		unitParser.parse(inputStream);
	}

	public JUnitParserTestSuiteData[] getTestSuites() {
		return unitParser.getTestSuites();
	}


	public String[] getParseErrors() {
		return unitParser.getParseErrors();
	}

	protected abstract UnitParser createUnitParser();

}
