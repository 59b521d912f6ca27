package com.ibm.team.repository.common.utest.framework.setup;

import com.ibm.team.repository.common.utest.framework.utils.ClassUtils;
import com.ibm.team.repository.common.utest.framework.utils.CollectionUtils;
import com.ibm.team.repository.common.utest.framework.utils.FileUtils;
import com.ibm.team.repository.common.utest.framework.utils.StopWatch;
import com.ibm.team.repository.common.utest.framework.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/**
 * 
 * A base class for testing other classes, with some useful utility methods.
 * Includes some Default tests for serializability and equality/hashcode.
 * 
 */
public class AbstractTestCase extends TestCase {

	/**
	 * Constructor for AbstractTestCase.
	 */
	public AbstractTestCase() {
		super();
		// init runs inside the constructor, before any subclass field initializers. Overrides may
		// rely only on static constants and on fields of this class.
		init();
	}

	/**
	 * Constructor for AbstractTestCase.
	 * 
	 * @param testCaseName
	 */
	public AbstractTestCase(String testCaseName) {
		super(testCaseName);
		init();
	}

	/**
	 * Returns a new test object instance from {@link #getTypeUnderTest()}. The
	 * type's public no-argument constructor will be used.
	 * 
	 * @return The new test object or <code>null</code> if a problem occurred.
	 */
	protected Object newTestObject() {
		try {
			// Needs an accessible no-argument constructor. Reflection failures are printed and
			// yield null.
			return getTypeUnderTest().newInstance();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the class being tested by this instance.
	 * 
	 * @return The type under test.
	 */
	protected Class<?> getTypeUnderTest() {
		// assume the convention className + "Test" for the test class name
		String className = getClass().getName();
		// The test class must be in a named package and its simple name must contain "Test";
		// otherwise substring throws.
		String path = className.substring(0, className.lastIndexOf("."));
		
		
		String lastPathComponent = path.substring(path.lastIndexOf(".")+1);
		
		// Example: for a.b.test.FooTest with test directory name "test", the trailing "test"
		// segment is dropped and path becomes "a.b".
		if (getTestDirName().equals(lastPathComponent))
			path = path.substring(0, path.lastIndexOf("."));
		
		
		className = className.substring(className.lastIndexOf(".") + 1);
		// Cuts at the last "Test", so FooTest gives Foo and TestFooTest gives TestFoo. With the
		// example above, the loaded class is a.b.Foo.
		className = className.substring(0, className.lastIndexOf("Test"));
		Class<?> c = null;
		
		className = path + "." + className;
		try {
			c = getClass().getClassLoader().loadClass(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(MessageFormat.format("The class \"{0}\" could not be found", className), e);
		}
		return c;
	}

	/**
	 * If the type under test is serializable, asserts that a test object can
	 * be serialized into a file and read back.
	 */
	public void testSerializable() throws Exception {
		Class<?> c = getTypeUnderTest();
		// Types that are not Serializable pass without any check.
		if (Serializable.class.isAssignableFrom(c)) {
			Object o = newTestObject();
			assertSerializable(o);
		}
	}

	/**
	 * Tests the equality of two test objects. By default the test passes if
	 * <code>o.equals(o2)</code> is true. May be overridden.
	 */
	public void testEquals() {
		if (hasEqualsSemantics()) {
			Object o = newTestObject();
			// Two separately constructed instances must be equal, so hasEqualsSemantics should be
			// true only for types with value equality.
			Object o2 = newTestObject();
			assertNotNull(o);
			assertNotNull(o2);
			assertTrue(o.equals(o2));
		}
	}

	/**
	 * Tests the hash codes of two test objects. By default the test passes if
	 * <code>assertEquals(o.hashCode(), o2.hashCode())</code> succeeds. May be
	 * overridden.
	 */
	public void testHashCode() {
		if (hasEqualsSemantics()) {
			Object o = newTestObject();
			Object o2 = newTestObject();
			assertEquals(o.hashCode(), o2.hashCode());
		}
	}

	/**
	 * Assert that <code>i</code> provides <code>iSize</code> number of
	 * elements using successive calls to <code>Iterator.next()</code>.
	 * 
	 * @param i
	 *            The Iterator to be tested.
	 * @param iSize
	 *            The number of remaining elements provided by <code>i</code>.
	 */
	public void assertIteratorSize(Iterator<?> i, int iSize) {
		// Consumes the iterator. iSize is the count still expected at the time of the call.
		while (i.hasNext()) {
			i.next();
			iSize--;
		}
		assertEquals(iSize, 0);
	}

	/**
	 * Assert that <code>i</code> provides the provided objects in the provided
	 * order using successive calls to <code>Iterator.next()</code>.
	 * 
	 * @param i
	 *            The Iterator to be tested.
	 * @param o
	 *            An array of objects.
	 */
	public void assertIterator(Iterator<?> i, Object[] o) {
		int j = 0;
		// Stops at the shorter side; the final assert fails if either side has elements left over.
		while (i.hasNext() && j < o.length) {
			assertEquals(i.next(), o[j++]);
		}
		assertTrue(!i.hasNext() && j == o.length);
	}

	/**
	 * Assert that two Iterators provide the same elements using successive
	 * calls to <code>Iterator.next()</code>. The second iterator will be asked
	 * for all remaining elements up-front. This comparison treats the second
	 * iterator as an array and is equivalent to
	 * <code>assertIterator(Iterator, Object[])</code>
	 * 
	 * @param i
	 *            The Iterator to be tested.
	 * @param i2
	 *            The iterator providing the expected elements.
	 */
	public void assertIterator(Iterator<?> i, Iterator<?> i2) {
		int j = 0;
		List<Object> l = new ArrayList<Object>();
		// Drains i2 completely before comparing, so both iterators are exhausted afterwards.
		while (i2.hasNext()) {
			l.add(i2.next());
		}
		while (i.hasNext() && j < l.size()) {
			assertEquals(i.next(), l.get(j++));
		}
		assertTrue(!i.hasNext() && j == l.size());
	}

	/**
	 * Assert that two Collections contain the same elements, in the same order
	 * 
	 * @param c1
	 * @param c2
	 */
	public static void assertExactlyEquals(Collection<?> c1, Collection<?> c2) {
		assertTrue(CollectionUtils.exactlyEquals(c1, c2));
	}

	/**
	 * Assert that two Collections contain the same elements, in any order. Each
	 * unique element in the collections must occur the same number of times in
	 * each collection.
	 * 
	 * @param c1
	 * @param c2
	 */
	public static void assertEqualElements(Collection<?> c1, Collection<?> c2) {
		assertTrue(CollectionUtils.equalElements(c1, c2));
	}

	/**
	 * Assert that two Object arrays contain the same elements, in the same order
	 * 
	 * @param o1
	 * @param o2
	 */
	public static void assertExactlyEquals(Object[] o1, Object[] o2) {
		assertExactlyEquals(Arrays.asList(o1), Arrays.asList(o2));
	}

	/**
	 * Assert that two byte[] contain the same elements, in the same order
	 * 
	 * @param bytes1
	 * @param bytes2
	 */
	public static void assertExactlyEquals(byte[] bytes1, byte[] bytes2) {
		assertTrue(Arrays.equals(bytes1, bytes2));
	}

	/**
	 * Assert that two int[]s contain the same elements, in the same order
	 * 
	 * @param ints1
	 * @param ints2
	 */
	public static void assertExactlyEquals(int[] ints1, int[] ints2) {
		assertTrue(Arrays.equals(ints1, ints2));
	}

	/**
	 * Assert that two float[]s contain the same elements, in the same order
	 * 
	 * @param floats1
	 * @param floats2
	 */
	public static void assertExactlyEquals(float[] floats1, float[] floats2) {
		assertTrue(Arrays.equals(floats1, floats2));
	}

	/**
	 * Assert that two boolean[]s contain the same elements, in the same order
	 * 
	 * @param booleans1
	 * @param booleans2
	 */
	public static void assertExactlyEquals(boolean[] booleans1, boolean[] booleans2) {
		assertTrue(Arrays.equals(booleans1, booleans2));
	}

	/**
	 * Assert that two short[]s contain the same elements, in the same order
	 * 
	 * @param shorts1
	 * @param shorts2
	 */
	public static void assertExactlyEquals(short[] shorts1, short[] shorts2) {
		assertTrue(Arrays.equals(shorts1, shorts2));
	}

	/**
	 * Assert that two long[]s contain the same elements, in the same order
	 * 
	 * @param longs1
	 * @param longs2
	 */
	public static void assertExactlyEquals(long[] longs1, long[] longs2) {
		assertTrue(Arrays.equals(longs1, longs2));
	}

	/**
	 * Assert that two double[]s contain the same elements, in the same order
	 * 
	 * @param doubles1
	 * @param doubles2
	 */
	public static void assertExactlyEquals(double[] doubles1, double[] doubles2) {
		assertTrue(Arrays.equals(doubles1, doubles2));
	}

	/**
	 * Assert that two char[]s contain the same elements, in the same order
	 * 
	 * @param chars1
	 * @param chars2
	 */
	public static void assertExactlyEquals(char[] chars1, char[] chars2) {
		assertTrue(Arrays.equals(chars1, chars2));
	}

	/**
	 * Assert that two object arrays contain the same elements, in any order.
	 * Each unique element in the collections must occur the same number of
	 * times in each collection.
	 * 
	 * @param o1
	 * @param o2
	 */
	public static void assertEqualElements(Object[] o1, Object[] o2) {
		assertEqualElements(Arrays.asList(o1), Arrays.asList(o2));
	}

	/**
	 * Assert that the provided object can be stored into a file and loaded
	 * back, yielding a non-null result. The file is deleted afterwards. The
	 * loaded image is returned.
	 * 
	 * @param o1
	 * @return the deserialized object
	 * @throws Exception
	 */
	public Serializable assertSerializable(Object o1) throws Exception {
		// The file is named after the runtime class and resolved against the working directory,
		// e.g. a.b.Foo.ser. o1 must be non-null.
		File f = new File(StringUtils.concat(o1.getClass().getName(), ".ser"));
		try{
			FileUtils.store(f, o1);
			Serializable o2 = (Serializable) FileUtils.load(f);
			assertNotNull(o2);
			return o2;
		}finally{
			// Runs even when storing or loading fails, so no .ser file is left behind.
			f.delete();
		}
	}

	/**
	 * Assert that the provided serializable object equals the result of
	 * storing and loading it. Calling this method is equivalent to using the
	 * following styled assert
	 * 
	 * <pre>
	 * <code>
	 * Object o1 = new Object();
	 * assertEquals(o1, assertSerializable(o1));
	 * </code>
	 * </pre>
	 * 
	 * @param serializable
	 */
	public void assertSerializableEquals(Serializable serializable) throws Exception {
		// Passes only if the type's equals accepts the freshly loaded copy.
		assertEquals(serializable, assertSerializable(serializable));
	}

	/**
	 * Assert that two strings are equals. If they're not equals then display as
	 * much information as possible to assist the user in finding the issue.
	 * This can be very useful when comparing strings coming from a HTML, XML
	 * file.
	 * 
	 * @param s1
	 * @param s2
	 * @throws Exception
	 */
	public void assertEqualsStrings(String s1, String s2) throws Exception {

		boolean failedAssertion = false;
		AssertionFailedError ex = null;

		try {
			assertEquals(s1, s2);
		} catch (AssertionFailedError e) {
			ex = e;
			failedAssertion = true;
		}

		// Used only after a failure. The rethrown error keeps the original message first, then
		// these details.
		StringBuffer sb = new StringBuffer(100);

		if (failedAssertion) {
			int l1, l2;

			l1 = s1.length();
			l2 = s2.length();

			// The lengths differ. Characters past the shorter length are reported only through
			// this length note.
			if (l1 < l2 || l1 > l2) {
				sb.append("Strings do not have the same length: ");
				sb.append(l1);
				sb.append(" is the length of the first string ");
				sb.append(l2);
				sb.append(" is the length of the second string ");
			}

			// Report every differing character over the common length.
			int i = 0;
			// Example: "abc" against "abd" reports position 2 ('c' versus 'd'). Each differing
			// position gets its own line.
			int length = l1 < l2 ? l1 : l2;
			for (i = 0; i < length; i++) {
				if (StringUtils.compareCharacters(s1.charAt(i), s2.charAt(i)) != 0) {
					sb.append("\nStrings are not equal from the position ");
					sb.append(i);
					sb.append(" '");
					sb.append(s1.charAt(i));
					sb.append("' in the first string is not equal to '");
					sb.append(s2.charAt(i));
					sb.append("' from the second.");
				}
			}
			throw new AssertionFailedError(ex.getMessage() + "\n" + sb.toString());
		}
	}

	/**
	 * Retrieves a test file from the framework's designated test area for the
	 * package to which this test class belongs.
	 * 
	 * @param sName
	 *            The name of the test file.
	 * @return The package test file.
	 */
	public File getPackageTestFile(String sName) {
		File f = new File(getPackageTestDirectory(), sName);
		assertTrue(f.exists());
		return f;
	}

	/**
	 * Retrieves a test file from the framework's designated test area for the
	 * class to which this test class belongs.
	 * 
	 * @param sName
	 *            The name of the test file.
	 * @return The class test file.
	 */
	public File getClassTestFile(String sName) {
		File f = new File(getClassTestDirectory(), sName);
		assertTrue(StringUtils.concat(f.getAbsolutePath(), " does not exist"), f.exists());
		return f;
	}

	/**
	 * Create a test file in the framework's designated test area for the class
	 * to which this test class belongs. This file will not be deleted for
	 * you. You should _always_ properly handle deleting this file.
	 * 
	 * @param sName
	 *            The name of the test file.
	 * @return The class test file.
	 */
	public File createClassTestFile(String sName) {
		File f = new File(getClassTestDirectory(), sName);
		return f;
	}

	/**
	 * Retrieves a test file from the framework's designated test area that is
	 * common to all test classes (ie. not dedicated to a particular package or
	 * class).
	 * 
	 * @param sName
	 *            The name of the test file.
	 * @return The class test file.
	 */
	public File getCommonTestFile(String sName) {
		File f = new File(getTestBase(), sName);
		assertTrue(f.exists());
		return f;
	}

	/*
	 * Asserts that the timer's elapsed time is below lMillis.
	 */
	protected void assertElapsed(StopWatch timer, long lMillis) {
		// Strict bound: an elapsed time equal to lMillis fails.
		assertTrue(timer.getElapsedTime() < lMillis);
	}

	/**
	 * The <code>TEST_BASE</code> system property identifies the path of some
	 * directory under which the framework should look for test files. If this
	 * property is not present, the user's current directory is used.
	 */
	public static final String TEST_BASE = "TEST_BASE";

	/**
	 * The <code>TEST_DIR</code> identifies the base directory name used to
	 * search for test files.
	 */
	public static final String TEST_DIR = "test";

	/**
	 * 
	 * The <code>CURRENT_DIR</code> identifies the system property used to
	 * look for the user's current directory
	 */
	public static final String CURRENT_DIR = "user.dir";

	/**
	 * Returns the base directory under which test files reside.
	 * 
	 * @return The base test file directory.
	 */
	protected File getTestBase() {
		// init does not check fTestBase itself, so a missing test directory shows up here, on
		// first use.
		assertTrue(StringUtils.concat(fTestBase.getAbsolutePath(), " does not exist"), fTestBase.exists());
		return fTestBase;
	}

	/**
	 * Returns the path to the test file directory for the package to which this
	 * test class belongs.
	 * 
	 * @return The package-specific test file directory.
	 */
	protected File getPackageTestDirectory() {
		// Example: package a.b maps to <test base>/a/b.
		String sPackage = ClassUtils.packageName(getClass()).replace('.', File.separatorChar);
		File f = new File(getTestBase(), sPackage);
		assertTrue(StringUtils.concat(f.getAbsolutePath(), " does not exist"), f.exists());
		return f;
	}

	/**
	 * Returns the path to the test file directory for this test class.
	 * 
	 * @return The class-specific test file directory.
	 */
	protected File getClassTestDirectory() {
		String sClass = this.getClass().getName().replace('.', File.separatorChar);
		// remove any inner class specifications
		int dollarIndex = sClass.indexOf('$');
		if (dollarIndex != -1) {
			sClass = sClass.substring(0, dollarIndex);
		}
		File f = new File(getTestBase(), sClass);
		if (!f.exists()) {
			f = new File(getTestBase(), sClass);
		}
		assertTrue("does not exist " + f.getAbsolutePath(), f.exists());
		return f;
	}

    // Initialize the framework, looking for the location of test files.
	protected void init() {
		String s = System.getProperty(TEST_BASE);
		File fBase = null;
		// Falls back to user.dir when TEST_BASE is unset, empty or names a missing path.
		if (!StringUtils.isEmpty(s)) {
			fBase = new File(s);
		}
			
        if (fBase == null || !fBase.exists()) {
        	fBase = new File(System.getProperty(CURRENT_DIR));
        }
			
        assertTrue(fBase.exists());
		// testDirName is read only here, so calling setTestDirName after construction does not
		// move fTestBase. Subclasses set it in an init override before calling super.init().
		fTestBase = new File(fBase, testDirName);
	}

    protected boolean hasEqualsSemantics() {
        return false;
    }
    
	private File fTestBase;

	public String getTestDirName() {
		return testDirName;
	}

	public void setTestDirName(String testDirName) {
		this.testDirName = testDirName;
	}

	private String testDirName = TEST_DIR;
}
