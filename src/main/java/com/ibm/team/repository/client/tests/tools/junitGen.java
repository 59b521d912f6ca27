package com.ibm.team.repository.client.tests.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * JUnit Test Generator for Apollo Client Tests
 */
public class junitGen {

	static final String TOOL_VERSION = "20060116";
	
	static final String lineSep = "\r\n";

	static final String[] pureAbstracts = new String[] { "IAuditableHandle",
			"IAuditable", "IConnection", "IFileSystemItem", "IItemHandle",
			"IItem", "IVersionableHandle", "IVersionable" };

	String destFolder = null; // the source folder of the generated tests

	String packageName = null; // the package name for generated tests

	Class[] apiClasses = null; // array of all API classes

	int counter = 0; // counter of generated test methods

	final static String DECLARE_TEST_SUITE = "\tTestSuite suite";

	final static String ADD_TEST_SUITE = "\tsuite.addTestSuite(";

	final static String TEST_ROOT = "test_";

	final static String CONSTRUCTOR_TEST = "test_Constructor";

	final static String VOID_TEST = "public void test_";

	final static String METHOD_SUITE = "public static Test suite() {";

	final static String IMPORT = "import ";

	final static String PACKAGE = "package ";

	final static String WARNUNIMPL = "\twarnUnimpl(\"Test ";

	public static final boolean FORCE_REWRITE = false;

	public static void main(String[] args) {
		junitGen gen = new junitGen();
		if (args.length != 3) {
			System.out.println("JunitGen Version ID " + TOOL_VERSION);
			System.out.println("Arguments:");
			System.out.println("junitGen jarfile destination_path package_name");
			System.out
					.println("jarfile: the jar file containing all public client API to generate stubs for, e.g. test.jar");
			System.out
					.println("destination_path: the path to create the test stubs into e.g d:/tests/src");
			System.out
					.println("package_name: the package name to use for the tests e.g. com.ibm.team.tests.api");
			return;
		}
		gen.createTests(args[0], args[1], args[2]);
	}

	/**
	 * Returns an array containing all classes contained in the specified JAR
	 * file.
	 * 
	 * @param jarfile
	 * @return
	 */
	public Class[] getClasses(String jarfile) {
		Vector vector = new Vector();
		try {
			// init jar file access
			ZipFile zipFile = new ZipFile(jarfile);
			File file = new File(jarfile);
			URL url = file.toURL();
			ClassLoader loader = new URLClassLoader(new URL[] { url });
			// iterate over all classes
			for (Enumeration entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				if (name.endsWith(".class")) {
					// get class name
					name = name.substring(0, name.length() - ".class".length());
					name = name.replace('/', '.');
					Class clazz = Class.forName(name, false, loader);
					if (filterClass(clazz))
						vector.add(clazz);
				}
			}
		} catch (Exception e) {
			System.out.println("Exception " + e);
			return null;
		}
		return (Class[]) vector.toArray(new Class[vector.size()]);
	}

	/**
	 * Checks if given class array contains given class
	 * 
	 * @param classes
	 * @param elt
	 * @return
	 */
	boolean contains(Class[] classes, Class elt) {
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].equals(elt))
				return true;
		}
		return false;
	}

	/**
	 * Creates the AllTests file
	 * 
	 * @param classes
	 * @return
	 */
	public File createFileAllTests(Class[] classes) {
		File file = null;
		try {
			final String allTestsName = "AllTests";
			String name = destFolder + "/" + allTestsName + ".java";
			String tmpName = name + ".tmp";
			file = new File(name);
			File tempFile = new File(tmpName);
			FileWriter writer = new FileWriter(tempFile);
			ClientTest allTests = new ClientTest(writer, classes, allTestsName);
			allTests.writeCopyRights();
			allTests.writePackage();
			allTests.newLine();
			allTests.writeImportsAllTests();
			allTests.newLine();
			allTests.writeClassCommentsAllTests();
			allTests.writeClassDeclarationAllTests();
			allTests.newLine();
			allTests.writeSuiteAllTests();
			allTests.newLine();
			allTests.writeClassClosure();
			writer.close();
			updateIfNecessary(tmpName, name);
			tempFile.delete();
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}
		return file;
	}

	public File createFileTest(Class clazz) {
		System.out.println("File: " + getClassName(clazz));
		File finalFile = null;
		try {
			String name = getClassName(clazz);
			String finalName = destFolder + "/" + name + ".java";
			String tmpName = finalName + ".tmp";
			FileWriter writer = new FileWriter(tmpName);
			createClientTest(writer, clazz);
			writer.close();
			Merge merge = new Merge();
			finalFile = new File(finalName);
			File tmpFile = new File(tmpName);
			merge.merge(tmpFile, finalFile);
			tmpFile.delete();
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}
		return finalFile;
	}
	
	/**
	 * Creates the ClientTest for the specified class
	 * 
	 * @param writer
	 * @param clazz
	 * @throws IOException
	 */
	void createClientTest(FileWriter writer, Class clazz) throws IOException {
		ClientTest test = new ClientTest(writer, clazz);
		test.writeCopyRights();
		test.writePackage();
		test.newLine();
		test.writeImports();
		test.newLine();
		test.writeClassComments();
		test.writeClassDeclaration();
		test.newLine();
		test.writeMethods();
		test.newLine();
		test.writeSuite();
		test.newLine();
		test.writeClassClosure();
	}

	/**
	 * Sets the location where tests should be generated
	 * 
	 * @param dest
	 * @param packageName
	 */
	public void setDestinationFolder(String dest, String packageName) {
		String packageNameFolder = packageName.replace('.', '/');
		destFolder = dest + "/" + packageNameFolder;
	}

	/**
	 * Sets the package name to use for the tests
	 * 
	 * @param packageName
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setApiClasses(Class[] apiClasses) {
		this.apiClasses = apiClasses;
	}

	/**
	 * Increments global test counter
	 */
	public void incrementCounter() {
		counter++;
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * Main test generator function
	 * 
	 * @param jarFile
	 * @param dest
	 * @param pkgName
	 */
	public void createTests(String jarFile, String dest, String pkgName) {
		System.out.println(">" + jarFile);
		// 1. get all API classes e.g. com.ibm.team.core.*,
		// com.ibm.team.repository.* etc
		try {
			Class[] classes = getClasses(jarFile);
			setApiClasses(classes);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// 2. set dest source package
		setDestinationFolder(dest, pkgName);
		setPackageName(pkgName);
		// 3. generate test for each class
		if (apiClasses == null) {
			System.out.println("No API Classes found.");
			return;
		}
		// generate the Test for each API Classes
		List liveFiles = new ArrayList();
		for (int i = 0; i < apiClasses.length; i++) {
			// create the ClientTest
			File file = createFileTest(apiClasses[i]);
			liveFiles.add(file);
		}
		File file = createFileAllTests(apiClasses);
		liveFiles.add(file);
		removeDeadTests(liveFiles);
		// output coverage report
		CoverageReport report = new CoverageReport();
		report.init();
		report.print();
	}

	boolean filterClass(Class clazz) {
		// only consider public classes
		int modifiers = clazz.getModifiers();
		if (!Modifier.isPublic(modifiers))
			return false;
		// ignore package containing internal
		String pkgName = clazz.getPackage().getName();
		if (pkgName.indexOf("internal") != -1) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the list of Java API types inherited (superclasses and
	 * interfaces) from the specified type
	 * 
	 * @param clazz
	 * @param classes
	 */
	void getAllApiInheritedSuperTypes(Class clazz, List classes) {
		// get all inherited superclasses
		Class[] superTypes = clazz.getInterfaces();
		Class superClass = clazz.getSuperclass();
		if (superClass != null) {
			Class[] tmp = new Class[superTypes.length + 1];
			System.arraycopy(superTypes, 0, tmp, 0, superTypes.length);
			tmp[superTypes.length] = superClass;
			superTypes = tmp;
		}
		for (int i = 0; i < superTypes.length; i++) {
			if (contains(apiClasses, superTypes[i])
					&& !classes.contains(superTypes[i])) {
				// add it to classes
				classes.add(superTypes[i]);
				// recursively visit all inherited superclasses
				getAllApiInheritedSuperTypes(superTypes[i], classes);
			}
		}
	}

	/**
	 * Returns the name of the test class corresponding to specified interface
	 * 
	 * @param clazz
	 * @return
	 */
	String getClassName(Class clazz) {
		String name = clazz.getName();
		name = name.substring(name.lastIndexOf('.') + 1) + "Test";
		name = name.replace('$', '_');
		return name;
	}

	/**
	 * Returns the name of the constructor test
	 * 
	 * @param constructor
	 * @return
	 */
	String getMethodName(Constructor constructor) {
		StringBuffer name = new StringBuffer(CONSTRUCTOR_TEST);
		Class[] parameters = constructor.getParameterTypes();
		for (int i = 0; i < parameters.length; i++) {
			name.append(getTypeSignature(parameters[i]));
		}
		return name.toString();
	}

	/**
	 * Returns the name of the specified method test
	 * 
	 * @param method
	 * @return
	 */
	String getMethodName(Method method) {
		StringBuffer name = new StringBuffer();
		name.append(TEST_ROOT).append(method.getName());
		Class[] parameters = method.getParameterTypes();
		for (int i = 0; i < parameters.length; i++) {
			name.append(getTypeSignature(parameters[i]));
		}
		return name.toString();
	}

	/**
	 * Returns the signature of the specified type
	 * 
	 * @param clazz
	 * @return
	 */
	String getTypeSignature(Class clazz) {
		if (clazz == int.class)
			return "I";
		if (clazz == boolean.class)
			return "Z";
		if (clazz == long.class)
			return "J";
		if (clazz == short.class)
			return "S";
		if (clazz == char.class)
			return "C";
		if (clazz == byte.class)
			return "B";
		if (clazz == float.class)
			return "F";
		if (clazz == double.class)
			return "D";
		if (clazz.isArray()) {
			Class componentType = clazz.getComponentType();
			return ("$" + getTypeSignature(componentType));
		}
		return ("L" + clazz.getName().replace('.', '_'));
	}

	/**
	 * Returns the list of relevant constructors for the specified type. Those
	 * constructors are sorted by signature order.
	 * 
	 * @param clazz
	 * @return
	 */
	Constructor[] getFilteredConstructors(Class clazz) {
		// get all constructors
		Constructor[] constructors = clazz.getConstructors();
		// sort them by ascending signature compareTo
		Arrays.sort(constructors, new Comparator() {
			public int compare(Object a, Object b) {
				return getMethodName((Constructor) a)
						.compareTo(getMethodName((Constructor) b));
			}
		});
		// get relevant constructors (public) only
		int count = 0;
		for (int i = 0; i < constructors.length; i++) {
			Constructor constructor = constructors[i];
			int modifiers = constructor.getModifiers();
			if (Modifier.isPublic(modifiers)) {
				constructors[count++] = constructors[i];
			}
		}
		Constructor[] result = new Constructor[count];
		System.arraycopy(constructors, 0, result, 0, count);
		return result;
	}

	/**
	 * Returns the list of relevant methods for the specified type
	 * 
	 * @param clazz
	 * @return
	 */
	Method[] getFilteredMethods(Class clazz) {
		// get all methods
		Method[] methods = clazz.getDeclaredMethods();
		// sort them by ascending signature compareTo
		Arrays.sort(methods, new Comparator() {
			public int compare(Object a, Object b) {
				return getMethodName((Method) a).compareTo(
						getMethodName((Method) b));
			}
		});
		// get relevant methods (public) only
		int count = 0;
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			int modifiers = method.getModifiers();
			if (Modifier.isPublic(modifiers)) {
				methods[count++] = methods[i];
			}
		}
		Method[] result = new Method[count];
		System.arraycopy(methods, 0, result, 0, count);
		return result;
	}

	/**
	 * Returns true if specified type is pure abstract i.e. its shortname is
	 * contained in pureAbstracts list
	 * 
	 * @param clazz
	 * @return
	 */
	boolean isPureAbstract(Class clazz) {
		String name = clazz.getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		for (int i = 0; i < pureAbstracts.length; i++) {
			if (name.equals(pureAbstracts[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if specified string arrays are same
	 * 
	 * @param newContent
	 * @param oldContent
	 * @return
	 */
	boolean checkEquals(String[] newContent, String[] oldContent) {
		if (newContent.length != oldContent.length) {
			return false;
		}
		for (int i = 0; i < newContent.length; i++) {
			if (!newContent[i].equals(oldContent[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the content of the specified file
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	String[] readFile(File file) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(file));
		List list = new ArrayList();
		String line = br.readLine();
		while (line != null) {
			list.add(line);
			line = br.readLine();
		}
		String[] content = new String[list.size()];
		list.toArray(content);
		br.close();
		return content;
	}

	/**
	 * Removes test classes which are no longer corresponding to an API Classes
	 * 
	 * @param liveFiles
	 */
	void removeDeadTests(List liveFiles) {
		File folder = new File(destFolder);
		File[] files = folder.listFiles();
		if (files == null) {
			throw new RuntimeException(new IOException(folder.toString()));
		}
		for (int i = 0; i < files.length; i++) {
			// only interested in .java files
			if (!files[i].isFile() || !files[i].getName().endsWith(".java"))
				continue;
			// file is dead
			if (!liveFiles.contains(files[i])) {
				files[i].delete();
				System.out.println("Deleted dead test class " + files[i]);
			}
		}
	}

	/**
	 * Saves the content of the specified file
	 * 
	 * @param file
	 * @param content
	 */
	void saveFile(File file, String[] content) throws IOException {
		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		for (int i = 0; i < content.length; i++) {
			bw.write(content[i]);
			bw.newLine();
		}
		bw.close();
	}

	/**
	 * Compares content of two specified files
	 * 
	 * @param newFileName
	 * @param oldFileName
	 * @throws IOException
	 */
	void updateIfNecessary(String newFileName, String oldFileName)
			throws IOException {
		File newFile = new File(newFileName);
		String[] newContent = readFile(newFile);
		File oldFile = new File(oldFileName);
		if (!oldFile.exists()) {
			saveFile(oldFile, newContent);
		}
		String[] oldContent = readFile(oldFile);
		if (checkEquals(newContent, oldContent))
			return;
		// save new file
		saveFile(oldFile, newContent);
	}

	/**
	 * This class is responsible for generating an automated test class for a
	 * specific class
	 */
	public class ClientTest {

		FileWriter writer; // the file where test is saved

		Class clazz; // the class type being tested

		Class[] classes; // the list of classes used to generate the AllTests
							// file

		String allTestsName; // the name of the AllTests file

		ClientTest(FileWriter writer, Class clazz) {
			this.writer = writer;
			this.clazz = clazz;
		}

		ClientTest(FileWriter writer, Class[] classes, String allTestsName) {
			this.writer = writer;
			this.classes = classes;
			this.allTestsName = allTestsName;
		}

		/**
		 * Starts a new line
		 * 
		 * @throws IOException
		 */
		void newLine() throws IOException {
			writer.write(lineSep);
		}

		/**
		 * Writes the package statement
		 * 
		 * @throws IOException
		 */
		void writePackage() throws IOException {
			writer.write(PACKAGE + packageName + ";");
			writer.write(lineSep);
		}

		/**
		 * Writes copyrights
		 * 
		 * @throws IOException
		 */
		void writeCopyRights() throws IOException {
			writer
					.write("/*******************************************************************************"
							+ lineSep
							+ " * Licensed Materials - Property of Acme Holdings"
							+ lineSep
							+ " * (c) Copyright Acme Holdings 2005-2006. All Rights Reserved."
							+ lineSep
							+ " * "
							+ lineSep
							+ " * Note to U.S. Government Users Restricted Rights:"
							+ lineSep
							+ " * Use, duplication or disclosure restricted by GSA ADP Schedule"
							+ lineSep
							+ " * Contract with Acme Holdings. "
							+ lineSep
							+ " *******************************************************************************/");
			writer.write(lineSep);
		}

		/**
		 * Writes the import statements
		 * 
		 * @throws IOException
		 */
		void writeImports() throws IOException {
			writer
					.write("import junit.framework.*;" + lineSep
							+ "import com.ibm.team.repository.client.tests.tools.*;");
			writer.write(lineSep);
		}

		/**
		 * Writes the import statements for AllTests file
		 * 
		 * @throws IOException
		 */
		void writeImportsAllTests() throws IOException {
			writer.write("import junit.framework.*;");
			writer.write(lineSep);
		}

		/**
		 * Writes the class comments
		 * 
		 * @throws IOException
		 */
		void writeClassComments() throws IOException {
			writer.write("/**" + lineSep + " * Automated Test Suite for class "
					+ clazz.getName() + lineSep + " *" + lineSep
					+ " * @see " + clazz.getName() + lineSep + " */");
			writer.write(lineSep);
		}

		/**
		 * Writes the class declaration
		 * 
		 * @throws IOException
		 */
		void writeClassDeclaration() throws IOException {
			String name = getClassName(clazz);
			writer.write("public class " + name + " extends ApiTestCase {");
			writer.write(lineSep);
		}

		/**
		 * Writes the test methods
		 * 
		 * @throws IOException
		 */
		void writeMethods() throws IOException {
			// write constructor tests
			Constructor[] constructors = getFilteredConstructors(clazz);
			for (int i = 0; i < constructors.length; i++) {
				writeMethod(constructors[i]);
				if (i < constructors.length - 1)
					writer.write(lineSep);
			}
			// write method tests
			Method[] methods = getFilteredMethods(clazz);
			if (constructors.length > 0 && methods.length > 0)
				writer.write(lineSep);
			for (int i = 0; i < methods.length; i++) {
				writeMethod(methods[i]);
				if (i < methods.length - 1)
					writer.write(lineSep);
			}
		}

		/**
		 * Writes the test method for specified constructor
		 * 
		 * @param constructor
		 * @throws IOException
		 */
		void writeMethod(Constructor constructor) throws IOException {
			String name = getMethodName(constructor);
			writer.write("public void " + name + "() throws Exception {" + lineSep
					+ WARNUNIMPL + name + " not written\");" + lineSep + "}");
			writer.write(lineSep);
			// update global counter
			incrementCounter();
		}

		/**
		 * Writes the test method for specified method
		 * 
		 * @param method
		 * @throws IOException
		 */
		void writeMethod(Method method) throws IOException {
			String name = getMethodName(method);
			writer.write("public void " + name + "() throws Exception {" + lineSep
					+ WARNUNIMPL + name + " not written\");" + lineSep + "}");
			writer.write(lineSep);
			incrementCounter();
		}

		/**
		 * Writes the static test suite method
		 * 
		 * @throws IOException
		 */
		void writeSuite() throws IOException {
			writer.write(METHOD_SUITE + lineSep + DECLARE_TEST_SUITE + " = new TestSuite(\"" + getClassName(clazz) + "\");");
			List classList = new ArrayList();
			getAllApiInheritedSuperTypes(clazz, classList);
			classList.add(clazz);
			Class[] classArray = new Class[classList.size()];
			classList.toArray(classArray);
			sortClassesByClassName(classArray);
			for (int i = 0; i < classArray.length; i++) {
				//only consider classes which contain at least one test
				if (getFilteredMethods(classArray[i]).length > 0
						|| getFilteredConstructors(classArray[i]).length > 0)
					writer.write(lineSep + ADD_TEST_SUITE + getClassName(classArray[i])
							+ ".class);");
			}
			writer.write(lineSep);
			writer.write("\treturn suite;" + lineSep);
			writer.write("}" + lineSep);
		}

		/**
		 * Writes the class ending }
		 * 
		 * @throws IOException
		 */
		void writeClassClosure() throws IOException {
			writer.write("}");
			writer.write(lineSep);
		}

		/** *******************************************************************************************
		 * Methods below are specific to AllTests file
		 * *******************************************************************************************
		 */

		/**
		 * Writes the class comments for AllTests file
		 * 
		 * @throws IOException
		 */
		void writeClassCommentsAllTests() throws IOException {
			writer
					.write("/**"
							+ lineSep
							+ " * Automated Test Suite for Apollo Client API"
							+ lineSep
							+ " * "
							+ lineSep
							+ " * Do not edit this file. It is generated automatically."
							+ lineSep + " * " + lineSep
							+ " * @see junitGen " + lineSep
							+ " */");
			writer.write(lineSep);
		}

		/**
		 * Writes the class declaration for AllTests
		 * 
		 * @throws IOException
		 */
		void writeClassDeclarationAllTests() throws IOException {
			writer.write("public class " + allTestsName + " {");
			writer.write(lineSep);
		}

		/**
		 * Sorts specified array by class name
		 * 
		 * @param theClass
		 */
		void sortClassesByClassName(Class[] theClass) {
			// sort by ascending implementors name
			Arrays.sort(theClass, new Comparator() {
				public int compare(Object a, Object b) {
					return getClassName((Class) a)
							.compareTo(getClassName((Class) b));
				}
			});
		}

		/**
		 * Writes the suite() method for AllTests
		 * 
		 * @throws IOException
		 */
		void writeSuiteAllTests() throws IOException {
			writer
					.write("public static Test suite() {"
							+ lineSep
							+ "\tTestSuite suite = new TestSuite(\"Team client API test suite\");");
			
			// sort the names of Test classes
			sortClassesByClassName(classes);
			
			// loop on all Test classes
			for (int i = 0; i < classes.length; i++) {
				Class theClass = classes[i];
				if (!isPureAbstract(theClass)) {
					writer.write(lineSep + "\tsuite.addTest("
							+ getClassName(theClass) + ".suite());");
					}
				else {
					writer.write(lineSep + "\t/* excluded abstract test suite: " + getClassName(theClass) + ".suite()); */");
					}
			}
			writer.write(lineSep);
			writer.write("\treturn suite;" + lineSep);
			writer.write("}" + lineSep);
		}

	}

	/**
	 * This class provides merge functionality for ClientTest files
	 */
	public class Merge {

			List deletedMethods = new ArrayList();

		List deletedClasses = new ArrayList();

		/**
		 * Performs a merge of newTest into oldTest file; oldTest is rewritten
		 * only if the merged content differs from it
		 * 
		 * @param newTest
		 * @param oldTest
		 */
		public void merge(File newTest, File oldTest) throws IOException {
			String[] newContent = readFile(newTest);
			if (!oldTest.exists()) {
				saveFile(oldTest, newContent);
				return;
			}
			String[] oldContent = readFile(oldTest);
			String[] mergedContent = merge(newContent, oldContent);
			// if no change is necessary, simply discard mergedContent
			if (checkEquals(mergedContent, oldContent))
				return;
			// save new file
			saveFile(oldTest, mergedContent);
		}

		/**
		 * Merge newTest content with existing oldTest(s)
		 * 
		 * @param newTest
		 * @param oldTest
		 */
		String[] merge(String[] newTest, String[] oldTest) {
			List mergeContent = new ArrayList();
			// indices[0] = index for newTest, indices[1] = index for oldTest
			int[] indices = new int[2];
			mergePreClassSection(newTest, mergeContent, indices);
			mergeImportSection(newTest, oldTest, mergeContent, indices);
			mergeBeforeMethods(newTest, mergeContent, indices);
			mergeTestMethods(newTest, oldTest, mergeContent, indices);
			mergeSuiteMethod(newTest, oldTest, mergeContent, indices);
			mergeEnd(newTest, mergeContent, indices);
			// convert merge content into String[] and return it
			String[] content = new String[mergeContent.size()];
			mergeContent.toArray(content);
			return content;
		}

		/**
		 * Merges section above class declaration. This includes copyrights and
		 * package statement
		 * 
		 * @param newTest
		 * @param mergeContent
		 * @param indices
		 */
		void mergePreClassSection(String[] newTest, List mergeContent,
				int[] indices) {
			for (int i = indices[0]; i < newTest.length; i++) {
				mergeContent.add(newTest[i]);
				if (newTest[i].startsWith(PACKAGE)) {
					indices[0] = i + 1;
					return;
				}
			}
			// sanity check
			mergeContent.add("ERROR - failed to merge copyrights and package section");
		}

		/**
		 * Merge import section into new file. This means that new import
		 * statements are added followed by existing ones
		 * 
		 * @param newTest
		 * @param oldTest
		 * @param mergeContent
		 * @param indices
		 */
		void mergeImportSection(String[] newTest, String[] oldTest,
				List mergeContent, int[] indices) {
			List newImports = new ArrayList();
			for (int i = indices[0]; i < newTest.length; i++) {
				if (newTest[i].startsWith(IMPORT)) {
					newImports.add(newTest[i]);
				} else {
					if (newImports.size() > 0) {
						// record index at end of importSection
						indices[0] = i;
						break;
					}
				}
				mergeContent.add(newTest[i]);
			}
			// sanity check
			if (newImports.size() == 0) {
				mergeContent.add("ERROR - failed to merge import section");
				return;
			}
			List oldImports = new ArrayList();
			// need to check if some old imports were deleted since last update
			for (int i = indices[1]; i < oldTest.length; i++) {
				if (oldTest[i].startsWith(IMPORT)) {
					oldImports.add(oldTest[i]);
				} else {
					if (oldImports.size() > 0) {
						// record index at end of importSection
						indices[1] = i;
						break;
					}
				}
			}
			// add oldImports to mergeContent
			for (int i = 0; i < oldImports.size(); i++) {
				String oldImport = (String) oldImports.get(i);
				if (!newImports.contains(oldImport)) {
					mergeContent.add(oldImport);
				}
			}
		}

		/**
		 * Returns the index of the first "}" symbol at beginning of line
		 * startings from start index
		 * 
		 * @param buffer
		 * @param start
		 * @return
		 */
		int endMethod(String[] buffer, int start) {
			int index = start;
			while (!buffer[index].startsWith("}")) {
				index++;
			}
			return index;
		}

		/**
		 * Merge comments before methods section
		 * 
		 * @param newTest
		 * @param mergeContent
		 * @param indices
		 */
		void mergeBeforeMethods(String[] newTest, List mergeContent,
				int[] indices) {
			for (int i = indices[0]; i < newTest.length; i++) {
				if (newTest[i].startsWith(VOID_TEST)
						|| newTest[i].startsWith(METHOD_SUITE)) {
					indices[0] = i;
					return;
				}
				mergeContent.add(newTest[i]);
			}
		}

		/**
		 * Merge test methods from specified newTest and oldTest
		 * 
		 * @param newTest
		 * @param oldTest
		 * @param mergeContent
		 * @param indices
		 */
		void mergeTestMethods(String[] newTest, String[] oldTest,
				List mergeContent, int[] indices) {
			// build newMethods content
			List newMethods = new ArrayList();
			List newMethodsIndices = new ArrayList();
			for (int i = indices[0]; i < newTest.length; i++) {
				// check if contains a new test
				if (newTest[i].startsWith(VOID_TEST)) {
					newMethods.add(newTest[i]);
					newMethodsIndices.add(new Integer(i));
					indices[0] = endMethod(newTest, i + 1);
				} else {
					continue;
				}
			}
			// build oldMethods content
			List oldMethods = new ArrayList();
			List oldMethodsIndices = new ArrayList();
			for (int i = indices[1]; i < oldTest.length; i++) {
				// check if contains an old test
				if (oldTest[i].startsWith(VOID_TEST)) {
					oldMethods.add(oldTest[i]);
					oldMethodsIndices.add(new Integer(i));
					indices[1] = endMethod(oldTest, i + 1);
				} else {
					continue;
				}
			}
			// sanity check
			if (newMethods.size() == 0)
				return;
			// insert new tests into merge content
			for (int i = 0; i < newMethods.size(); i++) {
				String newMethod = (String) newMethods.get(i);
				if (oldMethods.contains(newMethod)) {
					// insert old one
					int j = oldMethods.indexOf(newMethod);
					int oldIndex = ((Integer) oldMethodsIndices.get(j))
							.intValue();
					int oldEndIndex = endMethod(oldTest, oldIndex);
					for (int k = oldIndex; k <= oldEndIndex; k++) {
						mergeContent.add(oldTest[k]);
					}
				} else {
					// insert new one
					int newIndex = ((Integer) newMethodsIndices.get(i))
							.intValue();
					int newEndIndex = endMethod(newTest, newIndex);
					for (int k = newIndex; k <= newEndIndex; k++) {
						mergeContent.add(newTest[k]);
					}
				}
				mergeContent.add("");
			}
		}

		/**
		 * Merge specified suite() method
		 * 
		 * @param newTest
		 * @param oldTest
		 * @param mergeContent
		 * @param indices
		 */
		void mergeSuiteMethod(String[] newTest, String[] oldTest,
				List mergeContent, int[] indices) {
			// build newSuiteMethod content
			List newTestSuiteList = new ArrayList();
			int newTestSuiteStart = 0;
			int newTestSuiteEnd = 0;
			int newTestSuiteDeclareStart = 0;
			for (int i = indices[0]; i < newTest.length; i++) {
				// check if contains suite method
				if (newTest[i].startsWith(METHOD_SUITE)) {
					newTestSuiteStart = i;
					newTestSuiteEnd = endMethod(newTest, newTestSuiteStart);
					indices[0] = newTestSuiteEnd + 1;
					for (int j = i; j < indices[0]; j++) {
						if (newTest[j].startsWith(DECLARE_TEST_SUITE) ){
							newTestSuiteDeclareStart = j;
						}
						if (newTest[j].startsWith(ADD_TEST_SUITE)) {
							newTestSuiteList.add(newTest[j]);
						}
					}
					break;
				} else {
					continue;
				}
			}
			// build oldSuiteMethod content
			List oldTestSuiteList = new ArrayList();
			int oldTestSuiteStart = 0;
			int oldTestSuiteEnd = 0;
			for (int i = indices[1]; i < oldTest.length; i++) {
				// check if contains suite method
				if (oldTest[i].startsWith(METHOD_SUITE)) {
					oldTestSuiteStart = i;
					oldTestSuiteEnd = endMethod(oldTest, oldTestSuiteStart);
					indices[1] = oldTestSuiteEnd + 1;
					for (int j = i; j < indices[1]; j++) {
						if (oldTest[j].startsWith(ADD_TEST_SUITE)) {
							oldTestSuiteList.add(oldTest[j]);
						}
					}
					break;
				} else {
					continue;
				}
			}
			// case 1: no old test suite entries -> use new suite method
			if (oldTestSuiteList.size() == 0) {
				for (int i = newTestSuiteStart; i <= newTestSuiteEnd; i++) {
					mergeContent.add(newTest[i]);
				}
				return;
			}
			// case 2: new+old test suites -> merge old and new test suites
			boolean firstOccurence = true;
			for (int i = oldTestSuiteStart; i <= oldTestSuiteEnd; i++) {
				if (oldTest[i].startsWith(DECLARE_TEST_SUITE) || oldTest[i].startsWith(ADD_TEST_SUITE)) {
					// replace with new test list occurence
					if (firstOccurence) {
						mergeContent.add(newTest[newTestSuiteDeclareStart]);
						mergeContent.addAll(newTestSuiteList);
						firstOccurence = false;
					}
				} else {
					mergeContent.add(oldTest[i]);
				}
			}
		}

		/**
		 * Merge end of new file
		 * 
		 * @param newTest
		 * @param mergeContent
		 * @param indices
		 */
		void mergeEnd(String[] newTest, List mergeContent, int[] indices) {
			for (int i = indices[0]; i < newTest.length; i++) {
				mergeContent.add(newTest[i]);
			}
		}

	}

	/**
	 * This class outputs a report about ClientTests coverage of API classes
	 * 
	 * @see junitGen
	 */
	public class CoverageReport {

		// stats
		int totalTestsCount; // total tests count

		int totalImplementedTestsCount; // implemented tests count

		int totalUnimplementedTestsCount; // unimplemented tests count

		int coverage; // percentage of tests implemented

		static final String REPORT_INSERT = "<!-- JUNITGEN NEXT RESULT -->";

		static final String REPORT_STYLE_SHEET = "<style type='text/css'>"
				+ lineSep + "<!--" + lineSep
				+ "body {background-color: #FCFEFF;}" + lineSep
				+ "p {  font-family: arial, helvetica, geneva; font-size: 12pt}"
				+ lineSep
				+ "h1 {  font-family: arial, helvetica, geneva; font-size: 18px; font-weight: bold}"
				+ lineSep
				+ "body {  font-family: arial, helvetica, geneva; font-size: 12pt; clip:   rect(   ); margin-top: 5mm; margin-left: 3mm}"
				+ lineSep
				+ "table { background-color: #000099; color: #FFFFFF; border: 1px solid #000099; margin-left: 2em; padding: 0; border-collapse:collapse; text-align: right; font-family: arial, helvetica, geneva; font-size: 12pt}"
				+ lineSep
				+ "th { background-color: #000099; color: #FFFFFF; border: 1px solid black; padding: 1; border-collapse:collapse; text-align: center; font-family: arial, helvetica, geneva; font-size: 12pt}"
				+ lineSep
				+ "td { background-color: white; color: black; border: 1px solid #000099; padding: 2; border-collapse:collapse; text-align: right; font-family: arial, helvetica, geneva; font-size: 12pt}"
				+ lineSep + "-->" + lineSep + "</style>";

		static final String REPORT_TEMPLATE = "<html>"
				+ lineSep
				+ "<head>"
				+ lineSep
				+ "<!-- Generated by JunitGen -->"
				+ lineSep
				+ REPORT_STYLE_SHEET
				+ lineSep
				+ "<title>Api Tests Coverage Report</title>"
				+ lineSep
				+ "</head>"
				+ lineSep
				+ "<body>"
				+ lineSep
				+ "<h1>Api Tests Coverage Report</h1>"
				+ lineSep
				+ "<table>"
				+ lineSep
				+ "<tr><th>Date</th><th>Coverage</th><th>Total</th><th>Implemented</th><th>Unimplemented</th></tr>"
				+ lineSep + REPORT_INSERT + lineSep + "</table>" + lineSep
				+ "</body>" + lineSep + "</html>";

		/*
		 * Uses visitor pattern to get the Coverage report
		 */
		public void init() {
			visitAllTestFiles();
			try {
				updateReportFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean isTestFile(File file) {
			return file.getName().endsWith("Test.java");
		}

		void visitAllTestFiles() {
			File folder = new File(destFolder);
			File[] files = folder.listFiles();
			if (files == null) {
				throw new RuntimeException(new IOException(folder.toString()));
			}
			for (int i = 0; i < files.length; i++) {
				// only interested in Test.java files
				if (!files[i].isFile() || !isTestFile(files[i]))
					continue;
				String[] content;
				try {
					content = readFile(files[i]);
					visitTestFile(content);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			totalImplementedTestsCount = totalTestsCount
					- totalUnimplementedTestsCount;
			if (totalTestsCount == 0)
				return;
			coverage = (totalImplementedTestsCount * 100) / totalTestsCount;
		}

		boolean isMethodStartStub(String line) {
			return line.startsWith(VOID_TEST);
		}

		boolean isUnimplementedMethodStub(String line) {
			return line.startsWith(WARNUNIMPL);
		}

		void visitTestFile(String[] content) {
			for (int i = 0; i < content.length; i++) {
				String line = content[i];
				if (isMethodStartStub(line)) {
					// a new test stub.
					totalTestsCount++;
				}
				if (isUnimplementedMethodStub(line)) {
					// the current test stub is unimplemented
					totalUnimplementedTestsCount++;
				}
			}
		}

		public void print() {
			System.out.println();
			System.out.println("Coverage Report " + new Date()
					+ " for test folder " + destFolder);
			System.out.println("  - Api Tests Implemented: "
					+ totalImplementedTestsCount);
			System.out.println("  - Api Tests Unimplemented: "
					+ totalUnimplementedTestsCount);
			System.out.println("  - Api Tests Total: " + totalTestsCount);
			System.out.println("  - Api Test Coverage: " + coverage + "%");
		}

		/**
		 * Updates api.html report file with latest result
		 * 
		 * @throws IOException
		 */
		void updateReportFile() throws IOException {
			File reportFile = getReportFile();
			String[] content = readFile(reportFile);
			int index = getInsertIndex(content);
			String[] newContent = new String[content.length + 1];
			System.arraycopy(content, 0, newContent, 0, index);
			newContent[index] = getHtmlReportResult();
			System.arraycopy(content, index, newContent, index + 1, content.length
					- index);
			// write to file
			saveFile(reportFile, newContent);
		}

		/**
		 * Returns the api.html report file
		 * 
		 * @return
		 * @throws IOException
		 */
		File getReportFile() throws IOException {
			File reportFile = new File(destFolder, "api.html");
			if (!reportFile.exists()) {
				// create file
				reportFile.createNewFile();
				// initialize it
				saveFile(reportFile, new String[] { REPORT_TEMPLATE });
			}
			return reportFile;
		}

		/**
		 * Returns the index of the elt following the position for result
		 * insertion in the specified api.html content
		 * 
		 * @param content
		 * @return
		 */
		int getInsertIndex(String[] content) {
			for (int i = 0; i < content.length; i++) {
				if (content[i].startsWith(REPORT_INSERT)) {
					return i + 1;
				}
			}
			// not found
			return -1;
		}

		/**
		 * Returns the api.html result
		 * 
		 * @return
		 */
		String getHtmlReportResult() {
			DateFormat dateFormat = DateFormat.getDateInstance();
			String date = dateFormat.format(new Date());
			return "<tr>" + "<td>" + date + "</td>" 
			+ "<td>" + coverage + " %"+ "</td>"
			+ "<td>" + totalTestsCount + "</td>"
			+ "<td>" + totalImplementedTestsCount + "</td>"
			+ "<td>" + totalUnimplementedTestsCount + "</td>"
			+ "</tr>";
		}

	}

}
