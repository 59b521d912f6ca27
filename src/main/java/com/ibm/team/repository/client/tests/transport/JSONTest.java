/*
 * Exercises the JSON object and array classes by building nested structures, serializing them with
 * toString and parsing text back with JSONObject.parse. The round-trip test compares the
 * serialized text before and after parsing rather than the objects themselves. The two
 * resource-driven tests read one JSON document per line from text files beside this class. Every
 * line of the legal file must parse, and every line of the illegal file must raise IOException.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Tests for internal JSON class.
 */
public class JSONTest extends TestCase {

    /**
     * The name is passed to TestCase, which in JUnit 3 uses it to choose the test method to run.
     */
    public JSONTest(String name) {
        super(name);
    }

    @Override
	public void setUp() throws Exception {
        super.setUp();
    }

    @Override
	public void tearDown() throws Exception {
        super.tearDown();
    }

    /** Tests serialization. */
    public void testSerialize001() {
        // This builds an object that mixes int, string, boolean, a nested object and an array of
        // mixed types; the test passes when none of the put or add calls throws.
        JSONObject jo = new JSONObject();

        jo.put("a", 1); //$NON-NLS-1$
        jo.put("b", "b"); //$NON-NLS-1$  //$NON-NLS-2$
        jo.put("c", Boolean.TRUE); //$NON-NLS-1$

        JSONObject jo2 = new JSONObject();
        jo2.put("d", 1.23456); //$NON-NLS-1$

        JSONArray ja = new JSONArray();
        ja.add("aa"); //$NON-NLS-1$
        ja.add(Byte.valueOf((byte) 3));
        ja.add(Boolean.FALSE);

        jo.put("d", jo2); //$NON-NLS-1$
        jo.put("e", ja); //$NON-NLS-1$
    }

    /** Tests serialization/de-serialization. */
    public void testDeserialize001() throws IOException {
        JSONObject jo = new JSONObject();

        jo.put("a", 1); //$NON-NLS-1$
        jo.put("b", "b"); //$NON-NLS-1$  //$NON-NLS-2$
        jo.put("c", Boolean.TRUE); //$NON-NLS-1$

        JSONObject jo2 = new JSONObject();
        jo2.put("f", 1.23456); //$NON-NLS-1$
        // A key mapped to null is included, so the round trip also covers how null values are
        // written and read.
        jo2.put("g", null); //$NON-NLS-1$

        JSONArray ja = new JSONArray();
        ja.add("aa"); //$NON-NLS-1$
        ja.add(Byte.valueOf((byte) 3));
        ja.add(Boolean.FALSE);

        jo.put("d", jo2); //$NON-NLS-1$
        jo.put("e", ja); //$NON-NLS-1$

        String joString = jo.toString();

        JSONObject jo3 = JSONObject.parse(new StringReader(joString));
        String jo3String = jo3.toString();
        // The two strings are equal only if toString on the parsed copy produces exactly the same
        // text as the original, including member order and number formatting.
        assertEquals(joString, jo3String);
    }

    public void testLegal() throws IOException {
    	// The resource is resolved relative to this class's package, and each line is parsed on
    	// its own, so every JSON document in the file must fit on one line.
    	InputStream iStream = getClass().getResourceAsStream("legal.json.txt"); //$NON-NLS-1$
    	BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
    	for (String line = bReader.readLine(); line != null; line = bReader.readLine()) {
    		try {
        		JSONObject.parse(new StringReader(line));
    		}
    		catch (IOException e) {
    			fail("failed to parse: '" + line + "' : " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
    }
    
    public void testIllegal() throws IOException {
    	InputStream iStream = getClass().getResourceAsStream("illegal.json.txt"); //$NON-NLS-1$
    	BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
    	for (String line = bReader.readLine(); line != null; line = bReader.readLine()) {
    		try {
        		JSONObject.parse(new StringReader(line));
        		// This line is reached only when parse returns normally; for the illegal file, a
        		// thrown IOException caught below is the expected outcome.
        		fail("failed to fail to parse: '" + line + "'"); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    		catch (IOException e) {
    			// good
    		}
    	}
    }
}
