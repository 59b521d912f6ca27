/*
 * Drives each random data generator from the randomdata package for a fixed number of draws and
 * writes every value through Trace, closing each run with testEndMarker. Only the two
 * signed-integer tests assert anything; the rest pass unless a call throws, and their results are
 * read from the trace output. setUp runs before each test, turning tracing on and setting the size
 * and noOfSides fields that some tests read. suite lists the methods by name, which is how the
 * methods without a test prefix get run.
 */
package com.ibm.team.repository.service.tests.utils;

import com.ibm.team.repository.service.internal.query.crud.util.Array;
import com.ibm.team.repository.service.internal.query.crud.util.Trace;
import com.ibm.team.repository.service.tests.util.randomdata.BoundedDateGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.BoundedIntegerGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.Coin;
import com.ibm.team.repository.service.tests.util.randomdata.CoinFlipper;
import com.ibm.team.repository.service.tests.util.randomdata.DataGeneration;
import com.ibm.team.repository.service.tests.util.randomdata.DateGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.DecimalGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.DieRoller;
import com.ibm.team.repository.service.tests.util.randomdata.FixedSizeIntegerGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.IntegerGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.MonotonicSeriesGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.MultiRandomListSelector;
import com.ibm.team.repository.service.tests.util.randomdata.MultiSidedDie;
import com.ibm.team.repository.service.tests.util.randomdata.OneOrZero;
import com.ibm.team.repository.service.tests.util.randomdata.RandomListSelector;
import com.ibm.team.repository.service.tests.util.randomdata.RandomNames;
import com.ibm.team.repository.service.tests.util.randomdata.RandomStringsFromLists;
import com.ibm.team.repository.service.tests.util.randomdata.RandomTextGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.RandomUSAddresses;
import com.ibm.team.repository.service.tests.util.randomdata.RowGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.SequenceNumberGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.SignedIntegerGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.USTelephoneNumberGenerator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class MyRandomTest extends TestCase {

    /**
     * Number of values drawn and checked in each signed-integer test; set to 100 in setUp.
     */
    private int size;
    /**
     * Faces for dieRollerTest1; set to 47 in setUp, and any value below 1 makes that test return
     * at once.
     */
    private int noOfSides;

    public MyRandomTest(String name) {
        super(name);
    }

    public void boundedDataGeneratorTest() {
        BoundedDateGenerator aDG = new BoundedDateGenerator(5);
        for (int i = 0; i < 100; i++) {
            // Each draw is passed to Trace.show as it comes, so the output order is the draw
            // order.
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void boundedIntegerGeneratorTest1() {
        BoundedIntegerGenerator aDG = new BoundedIntegerGenerator(3);
        // Called before the first next, so every draw of this run uses the setting.
        aDG.startAtZero();
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void boundedIntegerGeneratorTest2() {
        BoundedIntegerGenerator aDG = new BoundedIntegerGenerator(-1, 1);
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void boundedIntegerGeneratorTest3() {
        BoundedIntegerGenerator aDG = new BoundedIntegerGenerator(-4, -3);
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void boundedIntegerGeneratorTest4() {
        BoundedIntegerGenerator aDG = new BoundedIntegerGenerator(1, 5);
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void boundedIntegerGeneratorTest5() {
        BoundedIntegerGenerator aDG = new BoundedIntegerGenerator(0, 5);
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void boundedIntegerGeneratorTest6() {
        BoundedIntegerGenerator aDG = new BoundedIntegerGenerator(4, 40);
        for (int i = 0; i < 1000; i++) {
            // The cast unboxes the result, so a null or non-Integer value from next would throw
            // here and fail the test.
            int j = (Integer) aDG.next();
            // Only values below 3 or above 40 are shown, so any number printed in this run lies
            // outside that range.
            if ((j < 3) || (j > 40)) {
                Trace.show(j);
            }
        }
        testEndMarker();
    }

    public void boundedIntegerGeneratorTest7() {
        BoundedIntegerGenerator aDG = new BoundedIntegerGenerator(0, 9999999);
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void coinFlipperTest() {
        CoinFlipper aCoinFlipper = new CoinFlipper();
        for (int i = 0; i < 100; i++) {
            aCoinFlipper.flip();
        }
        // Both series are read after all 100 flips, so they cover the whole run.
        Trace.show(aCoinFlipper.outcomeSeries());
        Trace.show(aCoinFlipper.probabilitySeries());
        testEndMarker();
    }

    public void coinTest() {
        Coin aCoin = new Coin();
        for (int i = 0; i < 100; i++) {
            Trace.show(aCoin.flip());
        }
        testEndMarker();
    }

    public void dateGeneratorTest() {
        DateGenerator aDG = new DateGenerator();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void dateGeneratorTest2() {
        DateGenerator aDG = new DateGenerator();
        // Called before the first draw, so all 100 values of this run use the setting.
        aDG.asStrings();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void decimalGeneratorTest1() {
        DecimalGenerator aDG = new DecimalGenerator(0);
        aDG.positiveOnly();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void decimalGeneratorTest2() {
        DecimalGenerator aDG = new DecimalGenerator();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void dieRollerTest1() {
        // Without this guard a count below 1 would reach the DieRoller constructor.
        if (noOfSides < 1) {
            return;
        }
        DieRoller aRoller = new DieRoller(noOfSides);
        for (int i = 0; i < 1000; i++) {
            aRoller.roll();
        }
        // Read after all 1000 rolls, so the entries are totals for the whole run.
        int[] anArray = aRoller.occurrencesArray();
        for (int i = 0; i < anArray.length; i++) {
            // The array is indexed from 0 but labelled with i + 1, so with 47 sides the lines run
            // from 1 to 47.
            Trace.show(Integer.valueOf(i + 1).toString() + " -> " + Integer.valueOf(anArray[i]));
        }
        testEndMarker();
    }

    public void integerGeneratorTest1() {
        IntegerGenerator aDG = new IntegerGenerator();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void monotonicSeriesGeneratorTest() {
        MonotonicSeriesGenerator aDG = new MonotonicSeriesGenerator();
        // Set before the first draw, so every value of the run uses an interval of 5.
        aDG.interval(5);
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next().toString());
        }
        testEndMarker();
    }

    public void multiRandomListTest() {
        String[] array1 = { "mm", "ll", "aa", "uu"};
        String[] array2 = { "00", "01", "11", "23"};
        MultiRandomListSelector aDG = new MultiRandomListSelector(array1, array2);
        for (int i = 0; i < 100; i++) {
            // Each draw is an Object array with one element per list given to the selector; Array
            // wraps it so its toString can be traced.
            Trace.show(new Array((Object[]) aDG.next()).toString());
        }
        testEndMarker();
    }

    public void multiRandomListTest2() {
        String[] array1 = { "mm", "ll", "aa", "uu"};
        String[] array2 = { "00", "01", "11", "23"};
        // Same two lists as the test above, but this generator's next result is traced directly
        // rather than wrapped in Array.
        RandomStringsFromLists aDG = new RandomStringsFromLists(array1, array2);
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void multiSidedDiceTest1() {
        MultiSidedDie aDie = new MultiSidedDie();
        for (int i = 0; i < 1000; i++) {
            Trace.show(aDie.roll());
        }
        testEndMarker();
    }

    public void multiSidedDiceTest2() {
        MultiSidedDie aDie = new MultiSidedDie(50);
        for (int i = 0; i < 1000; i++) {
            Trace.show(aDie.roll());
        }
        testEndMarker();
    }

    public void multiSidedDiceTest3() {
        MultiSidedDie aDie = new MultiSidedDie();
        // Set before rolling, so all 1000 rolls use the zero-based setting.
        aDie.setToZeroBased();
        for (int i = 0; i < 1000; i++) {
            Trace.show(aDie.roll());
        }
        testEndMarker();
    }

    public void oneOrZeroTest() {
        OneOrZero aDG = new OneOrZero();
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void randomListTest() {
        RandomListSelector aDG = new RandomListSelector();
        // add returns the selector, so the four values chain into one pool before the first draw.
        aDG.add("red").add("green").add("yellow").add("blue");
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void randomNamesTest1() {
        RandomNames aDG = new RandomNames();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void randomNamesTest2() {
        RandomNames aDG = new RandomNames();
        // maxSize is set before any draw; the next test repeats the run with 10 so the two outputs
        // can be compared.
        aDG.maxSize(50);
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void randomNamesTest3() {
        RandomNames aDG = new RandomNames();
        aDG.maxSize(10);
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void randomRowTest1() {
        RowGenerator aDG = new RowGenerator();
        // Nine generator slots in all: nulls in the first, eighth and ninth, the rest filled in
        // the order added.
        aDG.add(null).add(new RandomTextGenerator(25)).add(new DateGenerator());
        aDG.add(new RandomTextGenerator(20));
        MonotonicSeriesGenerator mg = new MonotonicSeriesGenerator();
        mg.asStrings(); // alphanumerical
        aDG.add(mg);
        aDG.add(new FixedSizeIntegerGenerator(3));
        aDG.add(new DecimalGenerator(5, 2));
        aDG.add(null);
        aDG.add(null);
        for (int i = 0; i < 100; i++) {
            Trace.show(new Array((Object[]) aDG.next()).toString());
        }
        testEndMarker();
    }

    public void randomTextGeneratorTest() {
        RandomTextGenerator aDG = new RandomTextGenerator();
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next().toString());
        }
        testEndMarker();
    }

    public void randomTextGeneratorTest2() {
        RandomTextGenerator aDG = new RandomTextGenerator();
        // All three settings are made before the first next call, and the alphabet is limited to
        // the ten digits.
        aDG.maxWordSize(2);
        aDG.alphabet("0123456789");
        aDG.makeExactSize();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void randomTextGeneratorTest3() {
        RandomTextGenerator aDG = new RandomTextGenerator();
        aDG.size(20);
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void randomUSAddressTest1() {
        RandomUSAddresses aDG = new RandomUSAddresses();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void sequenceNumberGeneratorTest1() {
        SequenceNumberGenerator aDG = new SequenceNumberGenerator(5);
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    public void sequenceNumberGeneratorTest2() {
        BoundedIntegerGenerator aDG1 = new BoundedIntegerGenerator(999);
        // The bounded generator built above is handed to the sequence generator as its second
        // argument, with the same first argument as the test before.
        SequenceNumberGenerator aDG = new SequenceNumberGenerator(5, aDG1);
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    /**
     * JUnit calls this before every test method, so each run starts with tracing on and the fields
     * reset to 100 and 47.
     */
    @Override
    protected void setUp() {
        Trace.traceOn();
        size = 100;
        noOfSides = 47;
    }

    public void signedIntegerGeneratorTest() {
        // Declared through the DataGeneration type, so only next is called here.
        DataGeneration aDG = new SignedIntegerGenerator();
        for (int i = 0; i < 20; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

    /**
     * Each instance is created with a method name, and JUnit 3 runs the public method of exactly
     * that name, so a renamed method must be renamed here as well; integerGeneratorTest1 is listed
     * twice and so runs twice.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();

        suite.addTest(new MyRandomTest("testSignedIntegerGenerator"));
        suite.addTest(new MyRandomTest("testSignedIntegerGenerator2"));
        suite.addTest(new MyRandomTest("boundedDataGeneratorTest"));
        suite.addTest(new MyRandomTest("boundedIntegerGeneratorTest1"));
        suite.addTest(new MyRandomTest("boundedIntegerGeneratorTest2"));
        suite.addTest(new MyRandomTest("boundedIntegerGeneratorTest3"));
        suite.addTest(new MyRandomTest("boundedIntegerGeneratorTest4"));
        suite.addTest(new MyRandomTest("boundedIntegerGeneratorTest5"));
        suite.addTest(new MyRandomTest("boundedIntegerGeneratorTest6"));
        suite.addTest(new MyRandomTest("boundedIntegerGeneratorTest7"));
        suite.addTest(new MyRandomTest("dateGeneratorTest"));
        suite.addTest(new MyRandomTest("dateGeneratorTest2"));
        suite.addTest(new MyRandomTest("decimalGeneratorTest1"));
        suite.addTest(new MyRandomTest("decimalGeneratorTest2"));
        suite.addTest(new MyRandomTest("integerGeneratorTest1"));
        suite.addTest(new MyRandomTest("coinFlipperTest"));
        suite.addTest(new MyRandomTest("multiSidedDiceTest1"));
        suite.addTest(new MyRandomTest("multiSidedDiceTest2"));
        suite.addTest(new MyRandomTest("multiSidedDiceTest3"));
        suite.addTest(new MyRandomTest("dieRollerTest1"));
        suite.addTest(new MyRandomTest("integerGeneratorTest1"));
        suite.addTest(new MyRandomTest("monotonicSeriesGeneratorTest"));
        suite.addTest(new MyRandomTest("multiRandomListTest"));
        suite.addTest(new MyRandomTest("multiRandomListTest2"));
        suite.addTest(new MyRandomTest("oneOrZeroTest"));
        suite.addTest(new MyRandomTest("randomListTest"));
        suite.addTest(new MyRandomTest("randomNamesTest1"));
        suite.addTest(new MyRandomTest("randomNamesTest2"));
        suite.addTest(new MyRandomTest("randomNamesTest3"));
        suite.addTest(new MyRandomTest("randomRowTest1"));
        suite.addTest(new MyRandomTest("randomTextGeneratorTest"));
        suite.addTest(new MyRandomTest("randomTextGeneratorTest2"));
        suite.addTest(new MyRandomTest("randomTextGeneratorTest3"));
        suite.addTest(new MyRandomTest("randomUSAddressTest1"));
        suite.addTest(new MyRandomTest("sequenceNumberGeneratorTest1"));
        suite.addTest(new MyRandomTest("sequenceNumberGeneratorTest2"));
        suite.addTest(new MyRandomTest("signedIntegerGeneratorTest"));
        suite.addTest(new MyRandomTest("usTelphoneNumberrTest1"));

        return suite;
    }

    /**
     * Writes a line through Trace.showLine so the output of one run is set apart from the next.
     */
    protected void testEndMarker() {
        Trace.showLine();
    }

    public void testSignedIntegerGenerator() {
        SignedIntegerGenerator aDG = new SignedIntegerGenerator();
        int[] anArray = new int[size];

        // The flag starts true and is ANDed with each check, so it stays true only if all size
        // values are zero or above; a single negative value fails the assertion.
        boolean aFlag = true; // positive ...
        aDG.positive();
        for (int i = 0; i < size; i++) {
            // The cast unboxes each value, so next must return an Integer here.
            anArray[i] = (Integer) aDG.next();
        }
        for (int i = 0; i < size; i++) {
            aFlag = aFlag && (anArray[i] >= 0);
        }
        assertTrue(aFlag);
    }

    public void testSignedIntegerGenerator2() {
        SignedIntegerGenerator aDG = new SignedIntegerGenerator();
        int[] anArray = new int[size];

        // Here the check is strict, so a zero as well as any positive value makes the assertion
        // fail.
        boolean aFlag = true; // negative...
        aDG.negative();
        for (int i = 0; i < size; i++) {
            anArray[i] = (Integer) aDG.next();
        }
        for (int i = 0; i < size; i++) {
            // Same AND pattern as the positive test, with every value required to be below zero.
            aFlag = aFlag && (anArray[i] < 0);
        }
        assertTrue(aFlag);
    }

    /**
     * The method name must keep this exact spelling, because suite registers it under the same
     * string.
     */
    public void usTelphoneNumberrTest1() {
        USTelephoneNumberGenerator aDG = new USTelephoneNumberGenerator();
        for (int i = 0; i < 100; i++) {
            Trace.show(aDG.next());
        }
        testEndMarker();
    }

}
