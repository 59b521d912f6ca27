/*
 * Sets up repository tests to skip the per-class file scan in setUp, run the inherited equals and
 * hashCode tests, and look for test files under a "tests" directory.
 */
package com.ibm.team.repository.common.utest.framework.setup;

import java.io.File;

public class RepositoryTestCase extends AbstractJavaTestCase {
	
	public RepositoryTestCase(){
		super();
	}
	
	public RepositoryTestCase(String testCaseName){
		super(testCaseName);
	}
	
	private static final String DEFAULT_DIRECTORY_NAME = "tests";

	protected boolean needsAdditionalInput() {
		return false;
	}

	
	protected boolean hasEqualsSemantics() {
		return true;
	}
	/**
	 * The name must be set before super.init, which builds the test base from it.
	 */
	protected void init() {
		setTestDirName(DEFAULT_DIRECTORY_NAME);
		super.init();
	}

	protected void processFile(File file) {
	}
	
	/**
	 * Strips every space, carriage return, tab and newline, so "a b\n c" becomes "abc".
	 */
	public static String compactString(String s){
		String [] garbage = new String[]{" ", "\r", "\t", "\n"};
		String news = s;
		for (int i = 0; i < garbage.length; i++) {
			news = news.replaceAll(garbage[i],"");
		}
		return news;
	}
}
