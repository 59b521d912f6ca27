/*
 * Converts a set of word-processor test documents and checks each result against an XHTML schema.
 * A static initializer prepares the output and input directories and collects, from the test
 * resources, the document URIs whose extensions are accepted. The test method copies each document
 * into the input directory and passes it to convertFileAndValidateResults. That method converts it
 * on a worker thread with a time limit, strips intermediate markup, writes an indented HTML copy
 * and validates the content. Outcomes are tallied in instance counters and returned as
 * ConvertVisitorTestResultEntry objects, which createTestResultHTML can render into a summary
 * table. setUp and tearDown swap the commons-logging implementation property around each test.
 */
package com.ibm.rdm.unit.tests.documentConverter;

import com.google.common.base.Throwables;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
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
import com.ibm.rdm.unit.tests.RRSServiceTestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URI;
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

public class WordConverterUnitTest extends RRSServiceTestCase
{
	public static final int MAX_TIME_PER_DOCUMENT_CONVERSION_MINUTES = 5;
	public static final String INPUT_DIRECTORY_STRING = "data/wordConverter/input";
	public static final String OUTPUT_DIRECTORY_STRING = "data/wordConverter/output";
	/**
	 * The results page sits inside the output directory, so it is wiped together with that
	 * directory when the class loads.
	 */
	public static final String TEST_RESULT_HTML_FILE_STRING = OUTPUT_DIRECTORY_STRING + "/results.html";

	private static final File INPUT_DIRECTORY = new File(INPUT_DIRECTORY_STRING);
	private static final File OUTPUT_DIRECTORY = new File(OUTPUT_DIRECTORY_STRING);
	private static final File TEST_RESULT_HTML_FILE = new File(TEST_RESULT_HTML_FILE_STRING);
	private static final boolean performanceTesting = false;
	/**
	 * Success and failure counts build up across every file and every pass of the test method, and
	 * createTestResultHTML turns them into the overall success rate.
	 */
	private int totalSuccessCount = 0;
	private int totalFailureCount = 0;
	/**
	 * Set once in classSetup from reflection over this class's declared methods.
	 */
	private int testMethodCount = 0;
	private int testsInvoked = 0;
	/**
	 * The percent pattern multiplies by 100 and keeps up to three fraction digits, so 0.75 prints
	 * as "75%" and 2/3 as "66.667%".
	 */
	private DecimalFormat   twoDForm = new DecimalFormat("###.###%");
	/**
	 * These fields are static because JUnit creates a new instance for each test method, and the
	 * file list and results must outlive those instances.
	 */
	private static List<URI> filesToParse = null;
	private static ArrayList<ConvertVisitorTestResultEntry> convertVisitorTestResults = null;

	/**
	 * Extensions passed to TestDataHelper.getResourcesInDir; only resources with one of these
	 * endings are collected.
	 */
	private static ArrayList<String> acceptable_Files_types_white_list = null;

	private static Log logger = null;
	private static String lineSeperatorStr ;
	/**
	 * Holds the logging property as it was at the first setUp, so tearDown can put it back.
	 */
	private static String originalApacheLoggingImplementationProperty = null;
	/**
	 * Runs once when the class loads, before any setUp, so the directories and file list are ready
	 * for every test instance.
	 */
	static
	{
		
		lineSeperatorStr = System.getProperty("line.separator");
		// Falls back when the separator property is missing or only whitespace.
		if(lineSeperatorStr == null || lineSeperatorStr.trim().length() < 1)
		{
			lineSeperatorStr = "\n\r";
		}
		// The logger is registered under the ConvertVisitor category and handed to every
		// WordConverter built in convertFileAndValidateResults.
		logger = LogFactory.getLog(ConvertVisitor.class);
		convertVisitorTestResults = new ArrayList<ConvertVisitorTestResultEntry>();
		acceptable_Files_types_white_list = new ArrayList<String>();
		acceptable_Files_types_white_list.add("doc");
		acceptable_Files_types_white_list.add("docx");
		acceptable_Files_types_white_list.add("odf");
		acceptable_Files_types_white_list.add("rtf");

		// The output directory is emptied on each load so old results never mix with new ones. The
		// input directory is only created if missing, and the test later overwrites same-named
		// copies in it.
		createDirectoryDeleteIfExists(OUTPUT_DIRECTORY);
		createDirectoryOnlyIfDoesntExist(INPUT_DIRECTORY);
		try
		{
			// Searches under "data/" relative to this class, recursing into subdirectories, and
			// keeps only whitelisted extensions.
			filesToParse = TestDataHelper.getResourcesInDir(WordConverterUnitTest.class, "data/", true, acceptable_Files_types_white_list);
			for(int i = 0; i < filesToParse.size(); i++)
			{
				// Takes the text after the last slash of the scheme-specific part, so
				// "file:/x/data/a.docx" yields "a.docx".
				String filename = filesToParse.get(i).getSchemeSpecificPart().substring(filesToParse.get(i).getSchemeSpecificPart().lastIndexOf("/") + 1);

				//these files are excluded from the test file set
				if(filename.equals("General Motors Security ProgrammerGuide-1.57-SANITIZED.doc") ||
						filename.equals("56page_aspose_testdoc.docx"))
				{
					// Removing an entry shifts the later ones left. Decrementing i makes the loop
					// look at the same index again; without that, the entry after a removed one
					// would be skipped.
					filesToParse.remove(i);
					i--;
					continue;
				}
			}
		}
		catch (Exception e)
		{
			// Rethrows unchecked exceptions as they are and wraps checked ones in a
			// RuntimeException. Thrown from a static initializer, it surfaces as an
			// ExceptionInInitializerError and the class fails to load.
			Throwables.propagate(e);
		}
		
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception
	{
		// classSetup must run before the property is overwritten below, or the value it saves as
		// the original would already be SimpleLog.
		super.setUp();
		testsInvoked++;
		classSetup();
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();

		// If the property had no value before the first setUp, nothing is restored and the
		// SimpleLog setting stays in place.
		if(originalApacheLoggingImplementationProperty != null)
		{
			System.setProperty("org.apache.commons.logging.Log", originalApacheLoggingImplementationProperty);
		}

	}
	/**
	 * A static guard, so the one-time work runs only on the first setUp across all test instances.
	 */
	private static boolean classSetup = false;
	private void classSetup()
	{
		if(classSetup)
			return;
		else
			classSetup = true;
		
		originalApacheLoggingImplementationProperty = System.getProperty("org.apache.commons.logging.Log");
		//Count the test methods declared by this class
		Class<WordConverterUnitTest> wordConverterClass = WordConverterUnitTest.class;
		// getDeclaredMethods includes private methods. Any name beginning with "test" is counted
		// whatever its signature; in this class only the one test method matches.
		Method[] declaredMethods = wordConverterClass.getDeclaredMethods();
		for(Method currentMethod : declaredMethods)
		{
			if(!currentMethod.getName().startsWith("test"))
				continue;
			else
				testMethodCount++;
		}
		
	}
	/**
	 * Runs the whole file set three times. Each pass recreates the method directory, so only the
	 * last pass's files remain on disk, while the counters keep growing: four passing files give a
	 * success count of 12.
	 */
	public void testApplyWordConverterToAllFilesAndValidateContent() throws InterruptedException
	{

		for(int i = 0; i < 3; i++)
		{
			// Fails the test when the static initializer found no documents.
			assertFalse("test method must have data to test", filesToParse == null || filesToParse.size() < 1);
			String methodName = "testApplyWordConverterToAllFilesAndValidateContent()";
			Set<AbstractWordConverter.ConvertOptions> convertOptions = EnumSet.of(AbstractWordConverter.ConvertOptions.LIMITED_STYLES, AbstractWordConverter.ConvertOptions.IMAGES, AbstractWordConverter.ConvertOptions.COMMENTS);
			// The directory is named after methodName, parentheses included.
			File testMethodDirectory = new File(WordConverterUnitTest.OUTPUT_DIRECTORY, methodName);

			createDirectoryDeleteIfExists(testMethodDirectory);
			for(URI currentURIToFile : filesToParse)
			{
			

				try
				{

					// Copies the resource's bytes into a real file in the input directory, because
					// the conversion reads from a File; an existing file of the same name is
					// overwritten.
					InputStream fileStream = currentURIToFile.toURL().openStream();
					String fileName = TestDataHelper.getFileNameFromURI(currentURIToFile);
					File testFile = new File(INPUT_DIRECTORY, fileName);
					FileOutputStream fileOutStream = new FileOutputStream(testFile);
					fileOutStream.write(StreamUtil.toBytes(fileStream));
					fileOutStream.close();
				
					File currentFile = testFile;
					System.out.println("### " + methodName + "\n\tProcessing File with name:  " + currentFile.getName());						
					// Each document gets its own subdirectory named after the file, recreated
					// empty on every pass.
					File thisFilesTestDirectory= new File(testMethodDirectory, currentFile.getName() + File.separator);
					createDirectoryDeleteIfExists(thisFilesTestDirectory);

					ConvertVisitorTestResultEntry testResult = convertFileAndValidateResults(thisFilesTestDirectory, convertOptions, currentFile, "result");
					testResult.setMethodName(methodName);
					// Timeouts also land here as failures, because convertFileAndValidateResults
					// marks the entry as not passed when the wait fails.
					if(testResult.passed)
					{
						System.out.println("\tResult: passed");
						totalSuccessCount++;
					}
					else
					{
						totalFailureCount++;
						System.out.println("\tResult: failed");
					}
				}
				catch (Exception e)
				{
					// Errors while copying the file or preparing directories are only printed, and
					// neither counter changes for that file.
					e.printStackTrace();
				}
			}
			System.out.println("");
		}

	}

	
	private void createTestResultHTML(File htmlOutputFile, File errorDirectory, String testMethodName) throws Exception
	{
		if(htmlOutputFile.exists())
		{
			htmlOutputFile.delete();
		}
		htmlOutputFile.createNewFile();
		FileWriter fileWriter = new FileWriter(htmlOutputFile);

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(false);

		DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
		DOMImplementation domImplementation = documentBuilder.getDOMImplementation();
		Document document = domImplementation.createDocument(null, "html", null);
		Element documentElement = document.getDocumentElement();

		//Just creating empty header element
		documentElement.appendChild(document.createElement("head"));
		Node bodyElement = documentElement.appendChild(document.createElement("body"));
		Element currentElement = null;

		Element summaryParagraphElement = (Element)bodyElement.appendChild(document.createElement("p"));
		// The double cast avoids integer division: 3 passed and 1 failed give 3 / 4.0 = 0.75,
		// shown as "75%". With both counts at zero the result is NaN.
		double successRate = totalSuccessCount / (totalSuccessCount + (double)totalFailureCount);

		summaryParagraphElement.appendChild(document.createTextNode(MessageFormat.format(
				"Total Passed: {0} Total Failures: {1}; Overall Success Rate: {2}",
				totalSuccessCount, totalFailureCount, twoDForm.format(successRate) )));

		Node currentCell = null;
		Node currentRow = null;
		currentElement = (Element)bodyElement.appendChild(document.createElement("table"));
		currentElement.setAttribute("border", "2");
		currentElement.setAttribute("width", "100%");
		//One row per test result
		for(ConvertVisitorTestResultEntry currentResult : convertVisitorTestResults)
		{
			// Each row has three cells: the given method name, the file name, and a green "passed"
			// or red "failed" label.
			currentRow = currentElement.appendChild(document.createElement("tr"));
			currentCell = currentRow.appendChild(document.createElement("td"));

			currentCell.appendChild(document.createTextNode(testMethodName));
			currentCell = currentRow.appendChild(document.createElement("td"));

			currentCell.appendChild(document.createTextNode(currentResult.getFileName()));

			currentCell = currentRow.appendChild(document.createElement("td"));

			if(currentResult.isPassed())
			{
				Element span = (Element)currentCell.appendChild(document.createElement("span"));
				span.setAttribute("style", "background-color:green");
				span.appendChild(document.createTextNode("passed"));
			}
			else
			{
				Element span = (Element)currentCell.appendChild(document.createElement("span"));
				span.setAttribute("style", "background-color:red");
				span.appendChild(document.createTextNode("failed"));
				File exceptionFile = new File(errorDirectory, currentResult.getFileName() + "_Exception.txt");
				exceptionFile.createNewFile();
				PrintWriter printWriter = new PrintWriter(new FileWriter(exceptionFile));
				printWriter.println(currentResult.getException().toString());

				for(StackTraceElement currentStackFrame : currentResult.getException().getStackTrace())
				{
					printWriter.println("\t" + currentStackFrame.toString());
				}
				Collection<ValidationError> validationErrors = currentResult.getValidationErrors();
				if(validationErrors != null && validationErrors.size() > 0)
				{
					printWriter.println("Validation Errors:");
					for(ValidationError currentError : currentResult.getValidationErrors())
					{
						printWriter.println("\t" + currentError.getMessage());
					}
				}
				printWriter.flush();
				printWriter.close();
			}
		}

		// The writer was opened at the start, but the page is serialized and written only after
		// the whole DOM is built.
		String serializeXHTML = XMLUtil.serializeXHTML(document);
		fileWriter.write(serializeXHTML );
		fileWriter.flush();
		fileWriter.close();
	}

	/**
	 * The entry is created outside the task and filled in by it, so the caller gets the same
	 * object back even when waiting fails.
	 */
	private ConvertVisitorTestResultEntry convertFileAndValidateResults(final File outputDirectory, final Set<AbstractWordConverter.ConvertOptions> options, final File inFile, final String resultFileNameSuffix)
	{
		// A fresh single-thread executor is created for each file, so every conversion runs on its
		// own worker thread.
		ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
		final ConvertVisitorTestResultEntry testResult = new ConvertVisitorTestResultEntry();
		Future<ConvertVisitorTestResultEntry> conversionFuture = newSingleThreadExecutor.submit(
				new Callable<ConvertVisitorTestResultEntry>()
				{

					// Converts the file, writes the cleaned HTML, then validates. Any exception
					// marks the entry failed, and the finally block records the pass flag on every
					// path.
					@Override
					public ConvertVisitorTestResultEntry call() throws Exception
					{
						FileInputStream input;
						boolean passedTest = true;
						testResult.setFileName(inFile.getName());
						try
						{
							input = new FileInputStream(inFile);
							WordConverter c = new WordConverter(input,
									new NullProgressMonitor(), options, logger, 0, false);

							// Passing null for both lists only normalizes the hrefs; nothing is
							// collected or skipped.
							sanitizeAnchors(c.getDocument(), null, null);

							File output = new File(outputDirectory,  inFile.getName() + "_" + resultFileNameSuffix + ".html");

							//Create a result HTML file for developers to use for simple preliminary 
							//validation of conversion results.
							FileOutputStream writer = new FileOutputStream(output);
							Properties p = new Properties();
							p.setProperty("indent", "yes");
							// Asks an Apache-based transformer to indent nested elements by four
							// spaces.
							p.setProperty("{http://xml.apache.org/xslt}indent-amount", "4");
							//strip all meta intermediate tags before serializing
							removeMetaIntermediateTags(c.getDocument());					
							writer.write(XMLUtil.serializeXHTML(c.getDocument(),p).getBytes("UTF-8") );
							writer.close();

							// The conversion exception is checked only after the HTML is written,
							// so partial output stays on disk for inspection.
							if(c.getConversionException() != null)
								throw c.getConversionException();

							IDataTransformService service = new DataTransformService();
							DataTransformParams param = new DataTransformParams();
							// Validates against the RRC XHTML schema, keeps links and URIs
							// unchanged, and asks for the result as bytes.
							param.setValidationPolicy(IDataTransformService.ValidationPolicy.RRC_XHTML_SCHEMA);
							param.setLinkStyle(IDataTransformService.LinkStyle.PRESERVE);
							param.setURIStyle(IDataTransformService.URIStyle.PRESERVE);
							param.setResultStyle(DataTransformParams.ResultStyle.BYTES);
							param.setStream(StreamUtil.stringToUTFByteStream(c.getDocumentContent() ));
							DataTransformResult transformXMLData = service.transformXMLData(param);

							// Any validation error fails the file. The errors are stored before
							// the throw so a report can list them.
							if (!transformXMLData.getErrors().isEmpty())
							{
								testResult.setValidationErrors(transformXMLData.getErrors());
								for(ValidationError e : transformXMLData.getErrors())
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
				});
		try
		{
			// Waits up to five minutes. A timeout, interruption or task failure lands in the
			// catch, which marks the entry failed with that exception.
			conversionFuture.get(5, TimeUnit.MINUTES);
		}
		catch (Exception e)
		{
			testResult.setException(e);
			testResult.setPassed(false);		}

		return testResult;
	}

	/**
	 * Visits every xhtml:a element under node, except those in unsupportedAnchors when that list
	 * is given. When anchors is not null, it appends each anchor's id, href and text after a
	 * successful rewrite.
	 */
	@SuppressWarnings("unchecked")
	private void sanitizeAnchors(Node node, List<String[]> anchors,
			List<Element> unsupportedAnchors)
	{
		NodeList anchorsNodes = XPathParser.findNodes("//xhtml:a", node);
		for(int s = 0; s < anchorsNodes.getLength(); s++)
		{
			Element a = (Element)anchorsNodes.item(s);
			if(unsupportedAnchors == null || !unsupportedAnchors.contains(a))
			{

				URIUtil.ParsedURI uri = URIUtil.parse(a.getAttribute("href"));
				try
				{
					// Scheme matching ignores case, so "MAILTO:" is treated as mailto. Mailto
					// links are reserialized as parsed; other schemes and relative references go
					// through toURI2.
					if (uri.scheme != null)
					{
						if(uri.scheme.toLowerCase().equals("mailto"))
						{
							a.setAttribute("href", uri.toString());
						}
						else if(uri.scheme.toLowerCase().equals("javascript"))
						{
							// Caught just below, so a javascript link ends up with an empty href
							// instead of failing the conversion.
							throw new RuntimeException("Javascript not allowed");
						}
						else
						{
							a.setAttribute("href", uri.toURI2().toString());
						}
					}
					else
					{
						a.setAttribute("href", uri.toURI2().toString());
					}

					if (anchors != null)
						anchors.add(new String[] { a.getAttribute("id"), a.getAttribute("href"),
								a.getTextContent()});
				}
				catch (Exception e)
				{
					// Any parse or conversion failure blanks the href, keeping the element and its
					// text.
					a.setAttribute("href", "");
				}
			}
		}
	}

	/**
	 * Unwraps each matched element: the range from its first child to its last child is extracted
	 * and replaces the element, so the children move up into its place. Matches are copied into a
	 * list first so the DOM changes do not disturb the iteration.
	 */
	private static void removeTagsKeepContents(Node document,String ... tags) throws Exception
	{
		Node n = null;
		if(document instanceof Document)
			n = ((Document)document).getDocumentElement();
		else
			n = document;
		for(String tagName : tags)
		{
			List<Element> sections = XPathParser.nodeListToList(XPathParser.findNodes("//" + tagName, n));
			for (Element element : sections)
			{
				//Replace the element with its contents

				Range r = ((DocumentRange) element.getOwnerDocument())
						.createRange();
				r.setStartBefore(element.getFirstChild());
				r.setEndAfter(element.getLastChild());
				DocumentFragment fragment = r.extractContents();
				element.getParentNode()
				.replaceChild(fragment, element);
			}
		}
	}
	/**
	 * Unlike removeTagsKeepContents, deletes each matched element together with everything inside
	 * it.
	 */
	private static void removeTags(Node document,String ... tags)
	{
		Node n = null;
		if(document instanceof Document)
			n = ((Document)document).getDocumentElement();
		else
			n = document;
		for(String tagName : tags)
		{
			List<Element> sections = XPathParser.nodeListToList(XPathParser.findNodes("//" + tagName, n));
			for (Element element : sections)
			{
				element.getParentNode().removeChild(element);
			}
		}
	}
	/**
	 * Structural wrappers are unwrapped so their text survives. Comment markers, comment blocks
	 * and embedded-image elements are dropped entirely.
	 */
	private static void removeMetaIntermediateTags(Document document) throws Exception
	{
		removeTagsKeepContents(document,"xhtml:section",
				"xhtml:footer", "xhtml:header", "xhtml:headingListNumber");
		
		removeTags(document,
				"xhtml:commentStart", "xhtml:commentEnd");
		removeTags(document,
		"xhtml:comments");
		removeTags(document,
		"xhtml:embeddedImage");
	}

	/**
	 * Leaves a null or existing path untouched; mkdirs also creates missing parent directories.
	 */
	private static void createDirectoryOnlyIfDoesntExist(File directory)
	{
		if(directory == null)
			return;
		else if(directory.exists())
			return;

		directory.mkdirs();
	}

	/**
	 * Deletes the path first only when it is an existing directory, then recreates it empty along
	 * with any missing parents.
	 */
	private static void createDirectoryDeleteIfExists(File directory)
	{
		if(directory == null)
			return;
		else if(directory.isDirectory())
		{
			deleteDirectory(directory);
		}
		directory.mkdirs();
	}

	/** recursively delete directory structure
	 *
	 */
	private static void deleteDirectory(File file)
	{
		if(file == null || !file.exists())
		{
			return;
		}
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// before their parent because a directory must be empty to be deleted.
		File[]childrenFiles = file.listFiles();
		if(childrenFiles != null)
		{
			for(File currentChild : childrenFiles)
			{
				deleteDirectory(currentChild);
			}
		}
		file.delete();
	}
	/**
	 * Mutable record of one document's outcome: file name, pass flag, exception, validation
	 * errors, method name and an id.
	 */
	public static class ConvertVisitorTestResultEntry
	{
		private String fileName;
		private boolean passed;
		/**
		 * Set only through the full constructor or setId; the conversion path leaves it at zero.
		 */
		private int id;
		private Exception exception;
		private Collection<ValidationError> validationErrors;
		private String methodName;
		/**
		 * @return the validationErrors
		 */
		public Collection<ValidationError> getValidationErrors()
		{
			return validationErrors;
		}
		/**
		 * @param validationErrors the validationErrors to set
		 */
		public void setValidationErrors(Collection<ValidationError> validationErrors)
		{
			this.validationErrors = validationErrors;
		}
		/**
		 * @return the fileName
		 */
		public String getFileName()
		{
			return fileName;
		}
		/**
		 * @param fileName the fileName to set
		 */
		public void setFileName(String fileName)
		{
			this.fileName = fileName;
		}
		/**
		 * @return the passed
		 */
		public boolean isPassed()
		{
			return passed;
		}
		/**
		 * @param passed the passed to set
		 */
		public void setPassed(boolean passed)
		{
			this.passed = passed;
		}
		/**
		 * @return the id
		 */
		public int getId()
		{
			return id;
		}
		/**
		 * @param id the id to set
		 */
		public void setId(int id)
		{
			this.id = id;
		}
		/**
		 * @return the exception
		 */
		public Exception getException()
		{
			return exception;
		}
		/**
		 * @param e the exception to set
		 */
		public void setException(Exception e)
		{
			this.exception = e;
		}
		/**
		 * @return the methodName
		 */
		public String getMethodName()
		{
			return methodName;
		}
		/**
		 * @param methodName the methodName to set
		 */
		public void setMethodName(String methodName)
		{
			this.methodName = methodName;
		}
		/**
		 * Leaves validationErrors null; it is only set through its setter.
		 */
		public ConvertVisitorTestResultEntry(int id, String fileName, boolean passed, String methodName, Exception e)
		{
			super();
			this.fileName = fileName;
			this.passed = passed;
			this.id = id;
			this.methodName = methodName;
			this.exception = e;
		}
		/**
		 * Used by convertFileAndValidateResults, which fills the fields through setters as the
		 * conversion proceeds.
		 */
		public ConvertVisitorTestResultEntry()
		{
			super();
		}
	}
}
