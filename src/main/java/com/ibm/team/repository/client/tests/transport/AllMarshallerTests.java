/*
 * Gathers the marshaller test classes into one JUnit suite. The constructor calls three static
 * helpers, each of which registers classes on the suite passed to it. Run order therefore follows
 * the order of the helper calls and of the lines inside each helper.
 */
package com.ibm.team.repository.client.tests.transport;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Aggregates all tests for testing the lowest level marshalling functionality:
 * <ul>
 * <li> XML escaping and construction
 * <li> Primitive type marshalling
 * <li> Fault marshalling
 * </ul>
 */
public class AllMarshallerTests extends TestSuite {

    public AllMarshallerTests() {
        // XML tests
        addXMLTests(this);
        
        // Primitive marshalling
        addPrimitiveTypeMarshallerTests(this);
        addPrimitiveArrayMarshallerTests(this);
    }

    /**
     * Each call returns a new instance, and AllTransportTests nests the suite it gets from this
     * method.
     */
    public static Test suite() {
        TestSuite suite = new AllMarshallerTests();
        return suite;
    }

    private static void addXMLTests(TestSuite suite) {
        suite.addTestSuite(XMLEscapeUtilTest.class);
        suite.addTestSuite(XMLConstructionTests.class);
    }
    
    /**
     * Besides the single-value types, this helper also registers the integer array tests and the
     * fault tests. The string and boolean array tests are added in the next helper.
     */
    private static void addPrimitiveTypeMarshallerTests(TestSuite suite) {
        // Primitive Marshalling
        suite.addTestSuite(StringMarshallerTests.class);
        suite.addTestSuite(IntegerMarshallerTests.class);
        suite.addTestSuite(LongMarshallerTests.class);
        suite.addTestSuite(DoubleMarshallerTests.class);
        suite.addTestSuite(BooleanMarshallerTests.class);
        suite.addTestSuite(ShortMarshallerTests.class);
        suite.addTestSuite(CharacterMarshallerTests.class);
        suite.addTestSuite(ByteMarshallerTests.class);
        suite.addTestSuite(DateMarshallerTests.class);
        suite.addTestSuite(TimestampMarshallerTests.class);
        suite.addTestSuite(UUIDMarshallerTests.class);
        
        suite.addTestSuite(IntegerArrayMarshallerTests.class);

        // Fault marshalling
        suite.addTestSuite(FaultMarshallerTests.class);
    }
    
    private static void addPrimitiveArrayMarshallerTests(TestSuite suite){
        suite.addTestSuite(StringArrayMarshallerTests.class);
        suite.addTestSuite(BooleanArrayMarshallerTests.class);
    }
}
