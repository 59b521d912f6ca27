package com.ibm.rdm.client.api.tests.documentpreview;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.ibm.rdm.client.api.DocumentRendererServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.fronting.server.services.wrappedresources.internal.WrapperResourceUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Functional Tests for DocumentRendererServiceClient which represents the client API to the lra rest
 * service for document preview rendering.
 * 
 *
 */
public class DocumentPreviewTest extends ServerTestCase
{

	// ensure that this directory exists & contains only files to test against
	public static String DOC_PREVIEW_TEST_DATA_DIR = "data/documentPreviewFiles/";
	public static String PROJECT_NAME_PREFIX = "DocumentPreviewTest_";
	public static String OF_TYPE_NAME = "PreviewTestArtifact";

	/**
	 * Guards initialize() so the cleanup and project creation run at most once per instance,
	 * however often setUp() calls it.
	 */
	private boolean initialized = false;
	private String mainProject = null;
	private String ofTypeURL = null;

	public DocumentPreviewTest(String testName)
	{
		super(testName);
	}

	@Override
	protected void setUp() throws Exception {
		// Set before super.setUp() so the base setup sees it. This class makes its own project in
		// initialize() and returns it from getProject().
		shouldCreateProjectArea = false;
		super.setUp();
		initialize();
	}

	public void initialize() throws Exception {
		if (!initialized){
			initialized = true;

			// remove projects left over from earlier runs
			Project[] projects = repository.getProjects();
			// Deletes every project whose name starts with the prefix, whichever run left it. Null
			// entries in the array are skipped.
			for (Project currentProject : projects) 
			{
				if (currentProject != null && currentProject.getName().startsWith(PROJECT_NAME_PREFIX))
				{
					deleteProject(currentProject);
				}
			}

			// The timestamp suffix keeps the name unique per run, and the shared prefix lets a
			// later run find and delete it.
			this.mainProject = createProjectArea(PROJECT_NAME_PREFIX + System.currentTimeMillis());
			trackAndDelete.add(mainProject);

			// create an object type which we'll populate this project with
			TypeServiceTest typeServiceTest = new TypeServiceTest();
			// The object type must exist before any upload, since every wrapped resource is
			// created with ofTypeURL.
			this.ofTypeURL = typeServiceTest.createObjectType(OF_TYPE_NAME, createProjectContextRMO());
			trackAndDelete.add(ofTypeURL);
		}
	}

	/**
	 * Tests the return stream from the getPreviewStream call
	 * 
	 * @throws Exception
	 * 
	 * 
	 */
	public void testSubmitASimpleTextDocument() throws Exception{
		byte[] doc = getByteArrayFromFile(DOC_PREVIEW_TEST_DATA_DIR + "simpleDocument_1.txt");

		RestMethodObject rmo = createProjectContextRMO();
		InputStream wrapperResource = WrappedResourceServiceClient.createWrappedResourceInFolderWithAllParams(doc, "text/plain", getRepository(), getRootFolder(ServerSetupTestCase.repository, getProject()), rmo, ofTypeURL);

		// The wrapped resource's URL is read from the location and body of the create response.
		String wrappedResourceConceptURL = WrapperResourceUtil.getWrappedResourceURIFromResponse(rmo.getLocation(), wrapperResource);
		trackAndDelete.add(wrappedResourceConceptURL);
		
		// Only submit plus retrieval are timed; the upload above is not.
		long startTimeMS = System.currentTimeMillis();
		DocumentRendererServiceClient.submitWrappedResourceForRenderingAllPages(wrappedResourceConceptURL, getRepository());
		DocumentRendererServiceClient.getPreviewStream(wrappedResourceConceptURL, getRepository());
		long endTimeMS = System.currentTimeMillis();

		printTimingString("User time for 1 document (submit + getImage)", startTimeMS, endTimeMS);
	}

	/**
	 * A number of simple text file as wrapped resources are uploaded to the service and then retrieved, 
	 * 
	 * 
	 * @throws Exception 
	 */
	public void testSubmitABatchOfSimpleTextDocuments() throws Exception
	{
		// One file repeated 20 times gives 20 uploads and 20 threads.
		int numberConcurrentThreads = 20;
		List<String> fileNames = new ArrayList<String>(numberConcurrentThreads);
		fileNames.add("simpleDocument_1.txt");
		submitWorkConcurrently(fileNames, numberConcurrentThreads);
	}

	public void testSubmitALargeDocumentForPreview() throws Exception
	{
		List<String> fileNames = new ArrayList<String>(1);
		fileNames.add("300page_Offline_doc.docx");
		submitWorkConcurrently(fileNames, 1);
	}

	public void testPageContentCorrect(){

	}
	
	public void testThatLastPageDetected(){
		
	}

	public void testSubmit20LargeDocumentsForPreview() throws Exception
	{
		// Five copies of the same large document are uploaded, one thread each.
		int numberConcurrentThreads = 5;
		List<String> fileNames = new ArrayList<String>(numberConcurrentThreads);
		fileNames.add("300page_Offline_doc.docx");
		submitWorkConcurrently(fileNames, numberConcurrentThreads);
	}

	public void testSubmitVarietyOfFileTypes() throws Exception{
		int numberFilesAndThreads = 5;

		List<String> fileNames = new ArrayList<String>(numberFilesAndThreads);
		fileNames.add("20page_powerPoint.pptx");
		fileNames.add("multiSheetSpreadSheet.xlsx");
		fileNames.add("pdfTest.pdf");
		fileNames.add("simpleRichTextExample.rtf");
		fileNames.add("OfflineDoc.odt");
		fileNames.add("SmallWordDoc.docx");
		
		// A multiplier of 1 gives one thread per listed file, six in all.
		submitWorkConcurrently(fileNames, 1);		
	}

	/**
	 * This method performs two calls to the service per document and measures the time taken.  The first call submits the
	 * document for preview rendering and the second call retrieves the preview.  The user wait time of each document is
	 * measured from the start of the first call to the end of the second call, and the average is printed.
	 * 
	 * @param files This is the set of files to use in the test.  The set can contain any number of files from 1 to 'n' as long as
	 * these names are resolvable relative to the DOC_PREVIEW_TEST_DATA_DIR path. 
	 * @param multiplyWork this is used to multiply the size of the given 'files' list by multiplying it this value.  
	 * @throws IOException
	 * @throws Exception
	 */
	private void submitWorkConcurrently(List<String> files, int multiplyWork) throws IOException, Exception
	{
		// An empty list gives zero threads. The average then becomes 0.0/0 in double arithmetic,
		// which prints NaN instead of throwing.
		Preconditions.checkNotNull(files);
		final AtomicLong totalUserWaitTimeMS = new AtomicLong(0);
		// One thread per upload, for example 1 file times 20 gives 20.
		int numberThreads = files.size() * multiplyWork;

		// Counted down in the finally block so await() returns even when a thread fails.
		final CountDownLatch countDown = new CountDownLatch(numberThreads);
		List<String> wrappedResourceURLs = new ArrayList<String>(numberThreads);

		for (int i = 0; i < multiplyWork;	i++) 
		{
			for (String currentFileName : files) 
			{
				// The extension is the text after the last period, e.g. "a.tar.gz" gives "gz". A
				// name with no period gives "", and getMimeType returns null for it.
				int lastIndexOfPeriod = currentFileName.lastIndexOf(".");
				String extension = (lastIndexOfPeriod == -1) ? "" : currentFileName.substring(lastIndexOfPeriod + 1);

				// first, create a wrapped resource for this document on the server
				RestMethodObject rmo = createProjectContextRMO();
				byte[] doc = getByteArrayFromFile(DOC_PREVIEW_TEST_DATA_DIR + currentFileName);
				// All uploads finish one after another before any thread starts, so upload time
				// never enters the measured wait.
				InputStream wrapperResource = WrappedResourceServiceClient.createWrappedResourceInFolderWithAllParams(doc, getMimeType(extension), getRepository(), getRootFolder(ServerSetupTestCase.repository, getProject()), rmo, ofTypeURL);
				String wrappedResourceConceptURL = WrapperResourceUtil.getWrappedResourceURIFromResponse(rmo.getLocation(), wrapperResource);
				trackAndDelete.add(wrappedResourceConceptURL);
				wrappedResourceURLs.add(wrappedResourceConceptURL);
			}
		}

		// with the list of wrapped resource IDs to work with, invoke submitWrappedResourceForRendering() and getPreviewStream() 
		// concurrently and measure how long the user thinks it took (i.e. the amount of time between the initial call to 
		// submitWrappedResourceForRendering() and the final call to getPreviewStream()
		for (final String currentWrappedResourceURL : wrappedResourceURLs){
			final String currentWrappedResourceURLFinal = currentWrappedResourceURL;
			new Thread(new Runnable(){
				@Override
				public void run() 
				{
					// Each thread submits and then fetches the preview for one wrapped resource.
					try{

						// start the preview rendering
						long initialRequestStartTimeMS = System.currentTimeMillis();
						DocumentRendererServiceClient.submitWrappedResourceForRenderingAllPages(currentWrappedResourceURLFinal, getRepository());
						long initialReuqestEndTimeMS = System.currentTimeMillis();
						printTimingString(
								String.format("ThreadID: %s; User time for INITIAL get():", Thread.currentThread().getId()),
								initialRequestStartTimeMS,
								initialReuqestEndTimeMS);

						// request the rendered preview
						long secondRequestStartTimeMS = System.currentTimeMillis();
						InputStream previewStream = DocumentRendererServiceClient.getPreviewStream(currentWrappedResourceURLFinal, getRepository());
						long secondRequestEndTimeMS = System.currentTimeMillis();

						// check out the stream content returned from LRA rest service
						BufferedImage image = ImageIO.read(previewStream);
						assertNotNull("must not be null. This indicates that the document preview did not return a valid image", image);

						printTimingString(
								String.format("ThreadID: %s; User time for SECOND get():\t", Thread.currentThread().getId()),
								secondRequestStartTimeMS,
								secondRequestEndTimeMS);

						// Covers submit start to preview end. Image decoding is excluded, because
						// the end time is taken before ImageIO.read.
						totalUserWaitTimeMS.addAndGet(secondRequestEndTimeMS - initialRequestStartTimeMS);
					}
					catch(Exception e){
						// Rethrows on the worker thread as an unchecked exception. The finally
						// block still counts the latch down.
						Throwables.propagate(e);
					}
					finally{
						countDown.countDown();
					}
				}
			}).start();
		}

		// wait for 1 thread per wrapped resource to complete
		countDown.await();

		// Cast to double before dividing so fractions survive, e.g. 50,000 ms over 20 threads is
		// 50000/(20*1000) = 2.5 s.
		double avgUserWaitTimeS = ((double)totalUserWaitTimeMS.get()/(numberThreads*1000));
		System.out.printf("*** Average User Wait Time between initial and final get():\t%s (seconds)%n", avgUserWaitTimeS);
	}

	/*
	 * Used to convert from file path in test directory to MIME type (used as HTTP header for
	 * content type). 
	 */
	private static HashMap<String, String> extensionToMIMEType = new HashMap<String, String>(5);
	static {

		// Keys are lower-case extensions without the dot, and lookup is case-sensitive. A repeated
		// put for the same key replaces the earlier value.
		extensionToMIMEType.put("png", "image/png");
		extensionToMIMEType.put("emf", "image/x-emf");
		extensionToMIMEType.put("pict", "image/x-pict");
		extensionToMIMEType.put("wmf", "image/x-wmf");
		extensionToMIMEType.put("zip", "application/zip");

		extensionToMIMEType.put("xls", "application/vnd.ms-excel");
		extensionToMIMEType.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		extensionToMIMEType.put("ppt", "application/vnd.ms-powerpoint");
		extensionToMIMEType.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		extensionToMIMEType.put("vst", "application/vnd.visio");
		extensionToMIMEType.put("vsd", "application/vnd.visio");
		extensionToMIMEType.put("vdx", "application/vnd.visio");
		extensionToMIMEType.put("vtx", "application/vnd.visio");
		extensionToMIMEType.put("vsw", "application/vnd.visio");
		extensionToMIMEType.put("vsx", "application/vnd.visio");
		extensionToMIMEType.put("vss", "application/vnd.visio");
		extensionToMIMEType.put("vtx", "application/vnd.visio");
		extensionToMIMEType.put("vtx", "application/vnd.visio");
		extensionToMIMEType.put("doc", "application/msword");
		extensionToMIMEType.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		extensionToMIMEType.put("rtf", "text/rtf");
		extensionToMIMEType.put("odp", "application/vnd.oasis.opendocument.presentation");
		extensionToMIMEType.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
		extensionToMIMEType.put("odt", "application/vnd.oasis.opendocument.text");
		extensionToMIMEType.put("pdf", "application/pdf");
		extensionToMIMEType.put("txt", "text/plain");
		extensionToMIMEType.put("html", "text/html");
	}

	/**
	 * Returns null for any extension not in the map, including "".
	 */
	private static String getMimeType(String extension){
		return extensionToMIMEType.get(extension);
	}

	private static void printTimingString(String testMessage, long startTimeMS, long endTimeMS)
	{
		// Prints the elapsed milliseconds, end minus start.
		System.out.printf("%s\t%s (MS)%n", testMessage, Long.toString(endTimeMS - startTimeMS));
	}

	/**
	 * Returns the project made in initialize(). It is null until initialize() has run.
	 */
	@Override
	public String getProject() {
		return mainProject;
	}
}
