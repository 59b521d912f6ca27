/*
 * Compares per-test run times from two XML test reports and writes the results as CSV. parse scans
 * each report one line at a time with a regular expression. It keys every result as
 * "classname.name", in document order. writeComparison walks the first run's tests in that order
 * and looks up the same key in the second run. For each test it writes both durations, their
 * difference and a two-letter pass/fail code.
 */
package com.ibm.team.filesystem.cli.minimal.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestRunTimeComparator {

    /**
     * One matched testcase element: its time attribute and whether the element was self-closing.
     */
    private static class TestResult {
        final double duration;
        final boolean passed;
        TestResult(double d, boolean p) {
            duration = d;
            passed = p;
        }
    }

    private static class TestRun {
        /**
         * Insertion order follows the report, so CSV rows follow the first file. A repeated key
         * keeps its first position but takes the later value.
         */
        final LinkedHashMap<String, TestResult> tests = new LinkedHashMap<String, TestResult>();
        final File file;

        public TestRun(File test1) {
            file = test1;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Expected three arguments: test1.xml test2.xml outputfile.csv");
            System.exit(1);
        }
        File test1 = new File(args[0]);
        File test2 = new File(args[1]);
        File output = new File(args[2]);
        TestRun t1 = parse(test1);
        TestRun t2 = parse(test2);
        writeComparison(t1, t2, output);
    }

    private static void writeComparison(TestRun t1, TestRun t2, File output) throws IOException {
        FileWriter writer = new FileWriter(output);
        try {
            // print title
            writer.write("Test, ");
            writer.write(t1.file.getName());
            writer.write(", ");
            writer.write(t2.file.getName());
            // The header names only the two files plus an empty column, while each data row has
            // five fields: test, time 1, time 2, difference, pass/fail.
            writer.write(", \n");
            // print test details
            for (String test : t1.tests.keySet()) {
                // The difference is first minus second, so 2.0 and 1.5 seconds give 0.5, meaning
                // the first run was slower.
                double diff = t1.tests.get(test).duration - t2.tests.get(test).duration;
                // First letter is the first run and second letter the second, so "pf" means passed
                // in the first and failed in the second.
                String pf = (t1.tests.get(test).passed ? "p" : "f" ) + (t2.tests.get(test).passed ? "p" : "f" );
                writer.write(test + ", " + t1.tests.get(test).duration + ", " + t2.tests.get(test).duration + ", " + diff + ", " + pf + "\n");
            }
        } finally {
            writer.close();
        }
    }

    private static TestRun parse(File test) throws IOException {
        // The attributes must appear in exactly this order on a single trimmed line. Group 4
        // captures "/" for a self-closing tag and is empty otherwise.
        Pattern pattern = Pattern.compile("<testcase name=\"([^\"]+)\" classname=\"([^\"]+)\" time=\"([^\"]+)\"(/?)>");
        BufferedReader reader = new BufferedReader(new FileReader(test));
        try {
            TestRun testRun = new TestRun(test);
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = pattern.matcher(line.trim());
                if (m.matches()) {
                    String name = m.group(2) + "." + m.group(1);
                    // A self-closing testcase counts as passed. One that opens a body, for example
                    // to hold a failure element, counts as failed.
                    TestResult result = new TestResult(Double.parseDouble(m.group(3)), m.group(4).length() == 1);
                    testRun.tests.put(name, result);
                }
            }
            return testRun;
        } finally {
            reader.close();
        }
    }
}
