/*
 * Converts each word-processing file in the input directory with WordConverter, writes the cleaned
 * XHTML result for each file, checks it against the XHTML schema through the data transform
 * service, and reports pass or fail per file. The constructor empties the output directory and
 * takes a filtered snapshot of the input files. The test method loops over that snapshot. For each
 * file it calls convertFileAndValidateResults, which runs the conversion on a worker thread with a
 * time limit, and then rewrites the HTML summary from the counters and result list built up so
 * far. setUp records the commons-logging property before switching it to SimpleLog, and tearDown
 * puts the recorded value back.
 */
package com.ibm.rdm.fronting.server.services.documentConverter.tests;

import com.ibm.rdm.client.api.tests.AcceptanceTestCase;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.common.validation.ValidationError;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformResult;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.internal.DataTransformService;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.ConvertVisitor;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.WordConverter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

public class WordConverterUnitTest extends AcceptanceTestCase {

	/**
	 * Timeout for Future.get in convertFileAndValidateResults; a conversion still running after
	 * this many minutes is recorded as failed, with the timeout exception.
	 */
	public static final int MAX_TIME_PER_DOCUMENT_CONVERSION_MINUTES = 5;

	/**
	 * Directory to pick up input data files from. Any files in this directory are processed by
	 * each test case.
	 */
	public static final String INPUT_DIRECTORY_STRING = "data/wordConverter/input";

	/**
	 * Directory to write test results to after each test is run.  Files from a sub-directory for each test
	 * will be written into this directory.
	 */
	public static final String OUTPUT_DIRECTORY_STRING = "data/wordConverter/output";

	/**
	 * Path name of file to write html result of test run results to.
	 */
	public static final String TEST_RESULT_HTML_FILE_STRING = "data/wordConverter/output/results.html";

	/**
	 * File forms of the path constants; relative paths resolve against the process working
	 * directory.
	 */
	private static final File INPUT_DIRECTORY = new File(INPUT_DIRECTORY_STRING);
	private static final File OUTPUT_DIRECTORY = new File(OUTPUT_DIRECTORY_STRING);
	private static final File TEST_RESULT_HTML_FILE = new File(TEST_RESULT_HTML_FILE_STRING);

	/**
	 * Running tallies over every file this instance processes; createTestResultHTML turns them
	 * into the overall success rate.
	 */
	private int totalSuccessCount = 0;
	private int totalFailureCount = 0;

	//number of test methods declared in this class
	private int testMethodCount = 0;

	//number of times setup gets called
	private int testsInvoked = 0;

	/**
	 * Percent format with up to three fraction digits: 0.75 renders as "75%", and 2 passed out of
	 * 3 renders as "66.667%".
	 */
	private DecimalFormat twoDForm = new DecimalFormat("###.###%");

	/**
	 * Snapshot taken once in the constructor; files added to the input directory later are not
	 * seen by this instance.
	 */
	private File[] filesToParse;

	/**
	 * Gains one entry per processed file and is never cleared, so each rewrite of the HTML report
	 * lists every result so far.
	 */
	private ArrayList<ConvertVisitorTestResultEntry> convertVisitorTestResults;
	/**
	 * Extensions include the leading dot and are matched case-sensitively by fileFilter.
	 */
	private ArrayList<String> acceptable_Files_types_white_list;

	private FileFilter fileFilter;
	private Log logger;
	private static String lineSeperatorStr;
	/**
	 * Captured by classSetup before setUp overwrites the property, so tearDown can restore it; it
	 * stays null when no property was set, and then tearDown leaves SimpleLog in place.
	 */
	private String originalApacheLoggingImplementationProperty;

	/**
	 * Guard that limits classSetup to the first setUp call on this instance.
	 */
	private boolean classSetup = false;

	/**
	 * classSetup must run before the property is set; otherwise the captured "original" value
	 * would already be SimpleLog.
	 */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		testsInvoked++;
		classSetup();

		//use the simple commons-logging implementation
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");

	}


	
	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
		
		// System.setProperty throws NullPointerException for a null value, hence the check.
		if (originalApacheLoggingImplementationProperty != null)
		{
			System.setProperty("org.apache.commons.logging.Log", originalApacheLoggingImplementationProperty);
		}
	}
	

	/**
	 * execute code that only needs to run once per test instance
	 */
	private void classSetup()
	{
		//only run once
		if (classSetup == false)
		{
			// The flag is set before the work is done, so every later call returns at once.
			classSetup = true;
		}
		else
		{
			return;
		}

		originalApacheLoggingImplementationProperty = System.getProperty("org.apache.commons.logging.Log");
		//count the number of test methods in this test case class
		Class<WordConverterUnitTest> wordConverterClass = WordConverterUnitTest.class;
		// getDeclaredMethods covers private methods but not inherited ones; any declared name
		// starting with "test" is counted, whatever its signature.
		Method []wordConverterMethods = wordConverterClass.getDeclaredMethods();
		for (Method currentMethod : wordConverterMethods)
		{
			String name = currentMethod.getName();
			if (name.startsWith("test"))
			{
				testMethodCount++;
			}
		}
	}

	/**
	 * Sets up per-instance state: line separator, logger, extension whitelist and filter. Only
	 * then does it empty the output directory and list the input files, so building an instance
	 * erases output left by an earlier one.
	 */
	public WordConverterUnitTest()
	{
		lineSeperatorStr = System.getProperty("line.separator");
		// A missing separator, or one that is blank once trimmed, falls back to "\n\r".
		if (lineSeperatorStr == null || lineSeperatorStr.trim().length() < 1)
		{
			lineSeperatorStr = "\n\r";
		}

		// Logger is taken under ConvertVisitor's category and passed to each WordConverter.
		logger = LogFactory.getLog(ConvertVisitor.class);

		convertVisitorTestResults = new ArrayList<ConvertVisitorTestResultEntry>();
		acceptable_Files_types_white_list = new ArrayList<String>();
		//setup white list of file extensions
		acceptable_Files_types_white_list.add(".doc");
		acceptable_Files_types_white_list.add(".docx");
		acceptable_Files_types_white_list.add(".odf");
		acceptable_Files_types_white_list.add(".rtf");

		//This FileFilter removes any temporary files as well as files with extensions that are not in the white list
		fileFilter = new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				String fileName = pathname.getName();
				if (fileName != null)
				{
					// Names beginning with '~' are rejected before the extension is looked at.
					if (fileName.charAt(0) == '~')
					{
						return false;
					}

					// Only the last extension counts: "report.v2.docx" yields ".docx" and is
					// accepted, "notes.DOC" yields ".DOC" and is rejected, and a name with no dot
					// is rejected.
					int extIndex = fileName.lastIndexOf(".");
					if (extIndex != -1)
					{
						String fileExtension = fileName.substring(extIndex);
						if (acceptable_Files_types_white_list.contains(fileExtension))
						{
							return true;
						}
					}
				}

				return false;
			}
		};
		//cleanup output directory, or create it if doesn't exist
		WordConverterUnitTest.createDirectoryDeleteIfExists(OUTPUT_DIRECTORY);

		//create the input directory if it doesn't exist
		WordConverterUnitTest.createDirectoryOnlyIfDoesntExist(INPUT_DIRECTORY);
		// File.listFiles makes no promise about order, so files may be processed and reported in
		// any order.
		filesToParse = INPUT_DIRECTORY.listFiles(fileFilter);
	}

	public void testApplyWordConverterToAllFilesAndValidateContent()
	{
		final String methodName = "testApplyWordConverterToAllFilesAndValidateContent()";
		// Each conversion in this test uses these three options together.
		final Set<AbstractWordConverter.ConvertOptions> convertOptions = EnumSet.of(AbstractWordConverter.ConvertOptions.LIMITED_STYLES,
				AbstractWordConverter.ConvertOptions.IMAGES, AbstractWordConverter.ConvertOptions.COMMENTS);

		boolean allPassed = true;
		//create directory for this test's output
		final File testMethodDirectory = new File(OUTPUT_DIRECTORY, methodName);
		// Output for this test goes under OUTPUT_DIRECTORY/<methodName>, with one subfolder per
		// input file named after that file, e.g. ".../output/testApply...()/report.docx/".
		WordConverterUnitTest.createDirectoryDeleteIfExists(testMethodDirectory);

		for (File currentFile : filesToParse)
		{
			System.out.println("### " + methodName + "\n" + "\tProcessing File with name:  " + currentFile.getName());
			File thisFilesTestDirectory = new File(testMethodDirectory, currentFile.getName());
			WordConverterUnitTest.createDirectoryDeleteIfExists(thisFilesTestDirectory);

			// Blocks until the conversion finishes or the timeout fires; either way an entry comes
			// back, never an exception.
			ConvertVisitorTestResultEntry testResult = convertFileAndValidateResults(thisFilesTestDirectory, convertOptions, currentFile,
					"result");
			testResult.setMethodName(methodName);

			if (testResult.passed == true)
			{
				System.out.println("\tResult: passed");
				totalSuccessCount++;
			}
			else
			{
				totalFailureCount++;
				System.out.println("\tResult: failed");
				allPassed = false;
			}

			convertVisitorTestResults.add(testResult);

			// The summary is rewritten after every file, so a run that stops early still leaves a
			// report of the files done so far. A failure to write it fails the test but does not
			// end the loop.
			try
			{
				createTestResultHTML(WordConverterUnitTest.TEST_RESULT_HTML_FILE, thisFilesTestDirectory, methodName);
			}
			catch (Exception e)
			{
				allPassed = false;
				e.printStackTrace();
			}
		}

		// One assertion after the loop, so a bad document does not stop the rest from being
		// converted and reported; with no input files the test passes.
		assertTrue("At least one document in this test failed", allPassed);
		System.out.println("");
	}

	private void createTestResultHTML(File htmlOutputFile, File errorDirectory, String testMethodName) throws Exception
	{
		//check if output file exists
		if (htmlOutputFile.exists())
		{
			htmlOutputFile.delete();
		}
		//create output file for writing
		htmlOutputFile.createNewFile();
		FileWriter fileWriter = new FileWriter(htmlOutputFile);

		//create XML Document to write
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(false);
		DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
		DOMImplementation domImplementation = documentBuilder.getDOMImplementation();
		Document document = domImplementation.createDocument(null, "html", null);

		//add head to document
		Element documentElement = document.getDocumentElement();
		documentElement.appendChild(document.createElement("head"));

		//add body to document
		Element bodyElement = (Element) documentElement.appendChild(document.createElement("body"));

		Element summaryParagraphElement = (Element) bodyElement.appendChild(document.createElement("p"));

		// The cast makes the division floating-point: 3 passed and 1 failed gives 3/4.0 = 0.75,
		// shown as "75%". The counters are updated before each call, so the divisor is at least 1.
		double successRate = totalSuccessCount / (totalSuccessCount + (double) totalFailureCount);
		summaryParagraphElement.appendChild(document.createTextNode(MessageFormat.format(
				"Total Passed: {0} Total Failures: {1}; Overall Success Rate: {2}", totalSuccessCount, totalFailureCount,
				twoDForm.format(successRate))));

		Element currentElement = (Element) bodyElement.appendChild(document.createElement("table"));
		currentElement.setAttribute("border", "2");
		currentElement.setAttribute("width", "100%");
		Node currentRow;
		Node currentCell;

		// One row per result gathered so far; the first cell shows the testMethodName argument,
		// not the entry's own methodName.
		for (ConvertVisitorTestResultEntry currentResult : convertVisitorTestResults)
		{
			currentRow = currentElement.appendChild(document.createElement("tr"));

			currentCell = currentRow.appendChild(document.createElement("td"));
			currentCell.appendChild(document.createTextNode(testMethodName));

			currentCell = currentRow.appendChild(document.createElement("td"));
			currentCell.appendChild(document.createTextNode(currentResult.getFileName()));

			currentCell = currentRow.appendChild(document.createElement("td"));

			//draw status
			if (currentResult.isPassed() == true)
			{
				Element span = ((Element) currentCell.appendChild(document.createElement("span")));
				span.setAttribute("style", "background-color:green");
				span.appendChild(document.createTextNode("passed"));
			}
			else
			{
				Element span = ((Element) currentCell.appendChild(document.createElement("span")));
				span.setAttribute("style", "background-color:red");
				span.appendChild(document.createTextNode("failed"));

				// Every path that marks an entry failed also stores its exception, so getException
				// is non-null here.
				File exceptionFile = new File(errorDirectory, currentResult.getFileName() + "_Exception.txt");
				exceptionFile.createNewFile();
				PrintWriter printWriter = new PrintWriter(new FileWriter(exceptionFile));
				printWriter.println(currentResult.getException().toString());
				StackTraceElement[] stackTrace = currentResult.getException().getStackTrace();
				for (StackTraceElement currentStackFrame : stackTrace)
				{
					printWriter.println("	" + currentStackFrame.toString());
				}

				// Validation errors are listed after the stack trace only when there are some.
				Collection<ValidationError> validationErrors = currentResult.getValidationErrors();
				if ((validationErrors != null) && (validationErrors.size() > 0))
				{
					printWriter.println("Validation Errors:");
					for (ValidationError currentError : currentResult.getValidationErrors())
					{
						printWriter.println("	" + currentError.getMessage());
					}
				}

				printWriter.flush();
				printWriter.close();
			}
		}

		// Serialized only after all rows exist, then written to the report file in one call.
		String serializeXHTML = XMLUtil.serializeXHTML(document);
		fileWriter.write(serializeXHTML);
		fileWriter.flush();
		fileWriter.close();
	}

	/**
	 * The shared testResult is filled in by the worker and returned here, so the Future's own
	 * value is not needed. A single-thread executor runs the work so that Future.get can enforce
	 * the time limit.
	 */
	private ConvertVisitorTestResultEntry convertFileAndValidateResults(final File outputDirectory,
			final Set<AbstractWordConverter.ConvertOptions> options, final File inFile, final String resultFileNameSuffix)
	{
		ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
		final ConvertVisitorTestResultEntry testResult = new ConvertVisitorTestResultEntry();

		Callable<ConvertVisitorTestResultEntry> conversionCallable = new Callable<ConvertVisitorTestResultEntry>()
		{

			@Override
			public ConvertVisitorTestResultEntry call() throws Exception
			{
				// Starts true and turns false only in the catch; finally stores it on the entry
				// whether the body finishes or throws.
				boolean passedTest = true;
				testResult.setFileName(inFile.getName());
				try
				{
					FileInputStream input = new FileInputStream(inFile);
					WordConverter converter = new WordConverter(input, new NullProgressMonitor(), options, logger, 0);
					// Anchors are rewritten in the converter's DOM before serialization, so the
					// saved file shows the cleaned hrefs.
					sanitizeAnchors(converter.getDocument(), null, null);

					// For example, input "a.docx" with suffix "result" writes "a.docx_result.html"
					// in the file's folder.
					File output = new File(outputDirectory, inFile.getName() + "_" + resultFileNameSuffix + ".html");
					FileOutputStream writer = new FileOutputStream(output);
					Properties properties = new Properties();
					// indentation settings for the serializer
					properties.setProperty("indent", "yes");
					// This key sets four-space indentation in Apache-based JAXP serializers; plain
					// "indent" alone does not fix the amount.
					properties.setProperty("{http://xml.apache.org/xslt}indent-amount", "4");
					// Intermediate wrapper and marker elements are stripped before serializing, so
					// they never reach the output file.
					removeMetaIntermediateTags(converter.getDocument());
					writer.write(XMLUtil.serializeXHTML(converter.getDocument(), properties).getBytes("UTF-8"));
					writer.close();

					// look for any converter errors
					if (converter.getConversionException() != null)
						throw converter.getConversionException();

					// validate result
					IDataTransformService service = new DataTransformService();
					DataTransformParams param = new DataTransformParams();
					// Schema validation with links and URIs kept as they are and a byte result;
					// only the returned errors are looked at.
					param.setValidationPolicy(IDataTransformService.ValidationPolicy.RRC_XHTML_SCHEMA);
					param.setLinkStyle(IDataTransformService.LinkStyle.PRESERVE);
					param.setURIStyle(IDataTransformService.URIStyle.PRESERVE);
					param.setResultStyle(DataTransformParams.ResultStyle.BYTES);
					param.setStream(StreamUtil.stringToUTFByteStream(converter.getDocumentContent()));
					DataTransformResult transformXMLData = service.transformXMLData(param);
					// Any error is stored on the entry and printed, then thrown so the catch below
					// marks the file failed, with the output path in the message.
					if (!transformXMLData.getErrors().isEmpty())
					{
						testResult.setValidationErrors(transformXMLData.getErrors());
						for (ValidationError e : transformXMLData.getErrors())
						{
							System.out.println(e);
						}
						throw new RuntimeException("XHTML validation errors: " + output.getAbsolutePath());
					}
				}
				catch (Exception e)
				{
					passedTest = false;
					testResult.setException(e);
				}
				finally
				{
					testResult.setPassed(passedTest);
				}
				return testResult;
			}
		};

		Future<ConvertVisitorTestResultEntry> conversionFuture = newSingleThreadExecutor.submit(conversionCallable);
		try
		{
			// Usually throws TimeoutException after the limit. It throws ExecutionException only
			// if the worker throws a Throwable that is not an Exception, since call catches every
			// Exception itself.
			conversionFuture.get(MAX_TIME_PER_DOCUMENT_CONVERSION_MINUTES, TimeUnit.MINUTES);
		}
		catch (Exception e)
		{
			testResult.setException(e);
			testResult.setPassed(false);
		}

		return testResult;
	}

	/**
	 * Looks for anchors and sanitizes their hrefs, fixing the hrefs to be URI2
	 * formatted. Optionally returns information about each anchor it examines.
	 * 
	 * @param anchors
	 *            If not null, receives information on each anchor as: [ id,
	 *            href, text ].
	 * @param unsupportedAnchors
	 *            If not null, anchors in this list are left untouched.
	 */
	private void sanitizeAnchors(Node node, List<String[]> anchors, List<Element> unsupportedAnchors)
	{
		// iterate through all <a> elements to convert URI links
		NodeList anchorsNodes = XPathParser.findNodes("//xhtml:a", node);
		// Each xhtml:a element is handled on its own, so an error on one anchor blanks only that
		// anchor's href.
		for (int i = 0; i < anchorsNodes.getLength(); i++)
		{
			Element anchor = (Element) anchorsNodes.item(i);

			// skip unsupported anchors
			if (unsupportedAnchors != null && unsupportedAnchors.contains(anchor))
				continue;

			// fix link
			URIUtil.ParsedURI uri = URIUtil.parse(anchor.getAttribute("href"));
			try
			{
				// Scheme checks ignore case, so "JavaScript:" is treated like "javascript:".
				if (uri.scheme != null)
				{
					if (uri.scheme.toLowerCase().equals("mailto")) // $NON-NLS-1$
					{
						anchor.setAttribute("href", uri.toString()); // $NON-NLS-1$
					}
					else if (uri.scheme.toLowerCase().equals("javascript"))
					{
						// Thrown only to reach the catch below, which blanks the href; the
						// exception never leaves this method.
						throw new RuntimeException("Javascript not allowed");
					}
					else
					{
						anchor.setAttribute("href", uri.toURI2().toString());
					}
				}
				else
				{
					// Scheme-less hrefs, such as relative paths or fragments, are also converted
					// to URI2 form.
					anchor.setAttribute("href", uri.toURI2().toString());
				}

				// collect info on the link
				if (anchors != null)
				{
					// Only anchors rewritten without error are recorded; blanked ones are skipped.
					// Both lists are null in this class's only call.
					anchors.add(new String[] { anchor.getAttribute("id"), // $NON-NLS-1$
							anchor.getAttribute("href"), // $NON-NLS-1$
							anchor.getTextContent(), });
				}

			}
			catch (Exception e)
			{
				// Any failure while parsing or converting leaves an empty href rather than the
				// original value.
				anchor.setAttribute("href", "");
			}
		}

	}

	/**
	 * Unwraps each match: everything from its first to its last child is moved into a fragment
	 * that takes the element's place, so <section><p>a</p></section> becomes <p>a</p>. Matches are
	 * copied into a List before any edits, so the replacements cannot upset the iteration.
	 */
	private static void removeTagsKeepContents(Node document, String... tags) throws Exception
	{
		Node root = null;
		if (document instanceof Document)
		{
			root = ((Document) document).getDocumentElement();
		}
		else
		{
			root = document;
		}

		for (String tagName : tags)
		{
			List<Element> sections = XPathParser.nodeListToList(XPathParser.findNodes("//" + tagName, root));
			for (Element element : sections)
			{
				Range range = ((DocumentRange) element.getOwnerDocument()).createRange();
				range.setStartBefore(element.getFirstChild());
				range.setEndAfter(element.getLastChild());
				DocumentFragment fragment = range.extractContents();
				element.getParentNode().replaceChild(fragment, element);
			}
		}
	}

	/**
	 * Unlike removeTagsKeepContents, each matching element is dropped together with everything
	 * inside it.
	 */
	private static void removeTags(Node document, String... tags)
	{
		Node root = null;
		if (document instanceof Document)
		{
			root = ((Document) document).getDocumentElement();
		}
		else
		{
			root = document;
		}

		for (String tagName : tags)
		{
			List<Element> sections = XPathParser.nodeListToList(XPathParser.findNodes("//" + tagName, root));
			for (Element element : sections)
			{
				element.getParentNode().removeChild(element);
			}
		}
	}

	/**
	 * Structural wrappers are unwrapped first so their contents stay; then comment markers,
	 * comment blocks and embedded-image elements are deleted outright.
	 */
	private static void removeMetaIntermediateTags(Document document) throws Exception
	{
		removeTagsKeepContents(document, "xhtml:section", "xhtml:footer", "xhtml:header", "xhtml:headingListNumber");
		removeTags(document, "xhtml:commentStart", "xhtml:commentEnd");
		removeTags(document, "xhtml:comments");
		removeTags(document, "xhtml:embeddedImage");
	}

	/**
	 * Does nothing for null or an existing path; mkdirs also creates any missing parent folders.
	 */
	private static void createDirectoryOnlyIfDoesntExist(File directory)
	{
		if (directory == null)
		{
			return;
		}

		if (directory.exists() == true)
		{
			return;
		}

		directory.mkdirs();
	}

	/**
	 * An existing directory is deleted with all its contents and then recreated empty, giving each
	 * test and each file a fresh output folder.
	 */
	private static void createDirectoryDeleteIfExists(File directory)
	{
		if (directory == null)
		{
			return;
		}
		//delete existing
		if (directory.exists() == true)
		{
			deleteDirectory(directory);
		}

		//actually create this directory.
		directory.mkdirs();
	}

	/**
	 * Depth-first: children are deleted before their parent, because File.delete fails on a
	 * directory that is not empty. delete's return values are ignored.
	 */
	private static void deleteDirectory(File file)
	{
		if (file == null)
		{
			return;
		}

		if (file.exists() == false)
		{
			return;
		}

		File[] childrenFiles = file.listFiles();

		//delete the children
		if (childrenFiles != null)
		{
			for (File currentChild : childrenFiles)
			{
				deleteDirectory(currentChild);
			}
		}

		//delete this file, a folder / directory will only be deleted once it is empty.
		file.delete();
	}

	/**
	 * One per converted file: its name, outcome, exception and schema errors, read by
	 * createTestResultHTML to build rows and exception files.
	 */
	public static class ConvertVisitorTestResultEntry
	{
		private String fileName;
		private boolean passed;
		private int id;
		/**
		 * Set whenever passed is false, whether from conversion, validation or the timeout.
		 */
		private Exception exception;
		/**
		 * Set only when schema validation returns errors; null otherwise.
		 */
		private Collection<ValidationError> validationErrors;
		private String methodName;

		public Collection<ValidationError> getValidationErrors()
		{
			return validationErrors;
		}

		public void setValidationErrors(Collection<ValidationError> validationErrors)
		{
			this.validationErrors = validationErrors;
		}

		public String getFileName()
		{
			return fileName;
		}

		public void setFileName(String fileName)
		{
			this.fileName = fileName;
		}

		public boolean isPassed()
		{
			return passed;
		}

		public void setPassed(boolean passed)
		{
			this.passed = passed;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public Exception getException()
		{
			return exception;
		}

		public void setException(Exception e)
		{
			this.exception = e;
		}

		public String getMethodName()
		{
			return methodName;
		}

		public void setMethodName(String methodName)
		{
			this.methodName = methodName;
		}

		public ConvertVisitorTestResultEntry(int id, String fileName, boolean passed, String methodName, Exception e)
		{
			this.fileName = fileName;
			this.passed = passed;
			this.id = id;
			this.methodName = methodName;
			this.exception = e;
		}

		public ConvertVisitorTestResultEntry()
		{

		}
	}

}
