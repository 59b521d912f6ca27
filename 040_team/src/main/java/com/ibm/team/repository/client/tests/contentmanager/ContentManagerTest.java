/*
 * Tests a repository client's content manager: storing bytes and text, comparing stored content,
 * retrieving it with or without line-delimiter conversion, forwarding progress monitors, and delta
 * predecessors. setUp saves a random contributor and a team through the contributor manager and
 * the log service, and tearDown deletes both. Most tests store content, attach it to a LogProblem
 * saved through the log service, check it, then delete the problem in a finally block.
 * doContentStore and validateContentStored drive the delimiter matrix: they check length
 * arithmetic, metadata and a byte-by-byte walk of the retrieved bytes.
 */
package com.ibm.team.repository.client.tests.contentmanager;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.internal.ContentManager;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.tests.utils.ContentGenerator;
import com.ibm.team.repository.common.tests.utils.TestableProgressMonitor;
import com.ibm.team.repository.internal.tests.LogAttachment;
import com.ibm.team.repository.internal.tests.LogProblem;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class ContentManagerTest extends AbstractAutoLoginClientTest {

	public static final byte[] JPEG_SIGNATURE= new byte[]{(byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0};

	/**
	 * The fixed seed makes the bytes from createData repeatable for a given order of calls; the
	 * instance is static, so every test instance draws from one shared sequence.
	 */
	private static final Random rnd= new Random(1);
	
	private IContributorManager contributorManager;
	private IContentManager contentManager;
	private IContributor contributor;
	private ITeam team;
	private ILogService logSvc;

	public ContentManagerTest(String name) {
		super(name);
	}

	/**
	 * The superclass setUp must run first because it provides repo, from which both managers are
	 * taken.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		this.contributorManager= repo.contributorManager();
		this.contentManager= repo.contentManager();
		
		// generate random contributor
		IContributor i1= (IContributor)IContributor.ITEM_TYPE.createItem();
		// A fresh UUID value is used as name, user id and e-mail address, so each run's
		// contributor has distinct values.
		i1.setName(UUID.generate().getUuidValue());
		i1.setUserId(i1.getName());
		i1.setEmailAddress(i1.getName());
		this.contributor = contributorManager.saveContributor(i1, null);

		// The log service is fetched before the team is created because the team, and later every
		// LogProblem, is saved and deleted through it.
		logSvc= (ILogService) ((IClientLibraryContext)repo).getServiceInterface(ILogService.class);

		// generate team
		this.team= (ITeam) ITeam.ITEM_TYPE.createItem();
		this.team.setName("Test_Team");
		this.team.setContextId(IContext.PUBLIC);
		// The saved team returned by the service replaces the unsaved one, so createLogProblem
		// links problems to the stored team.
		this.team = (ITeam) logSvc.save(this.team);
	}
	
	protected void tearDown() throws Exception {
		// delete data
		this.contributorManager.deleteContributor(this.contributor, null);
		this.logSvc.delete(this.team);
		super.tearDown();
	}

	/**
	 * Test quick and convenient content comparison
	 * @throws Exception
	 */
	public void testComparison() throws Exception {
		
		// save content item
		byte[] original= createData(100);
		IContent c1= contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(original), null, null);
		
		TestableProgressMonitor monitor = new TestableProgressMonitor();
		// save same content item
		IContent c2= contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(original), null, monitor);
		assertTrue(monitor.isDone());
		
		// Content should be identical between saves
		boolean result= contentManager.areContentBytesIdentical(c1, c2, null);
		assertTrue(result);
		
		// different content
		original= createData(100);
		IContent c3= contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(original), null, null);
		
		monitor = new TestableProgressMonitor();
		result= contentManager.areContentBytesIdentical(c1, c3, monitor);
		assertFalse(result);
		assertTrue(monitor.isDone());
	}

	public void testPowerOfTwoSizes() throws Exception {

		// Empty content is tested on its own because the loop's smallest size is 1.
		doTestSize(0);

		// i runs from 0 to 20, so 21 sizes are tested, from 1 byte up to 1 << 20 = 1,048,576
		// bytes.
		for (int i=0; i <=20; i++) {
			final int size= 1 << i;
			doTestSize(size);
		}
	}

	/**
	 * Test that the progress monitor is passed through the storeContent() API
	 * @throws TeamRepositoryException
	 */
	public void testStoreContentProgress( ) throws TeamRepositoryException {
		byte[] newContent= createData(100);
		TestableProgressMonitor monitor = new TestableProgressMonitor();

		@SuppressWarnings("unused")
		IContent content = contentManager.storeContent(
				new ByteArrayInputStream(newContent), null, monitor);
		assertTrue(monitor.isDone());
		// With 100 input bytes the monitor must report 100 units of total work, all of them done.
		assertEquals("work done", 100, monitor.getTotalWork());
		assertEquals("work done", Double.valueOf(100.0), Double.valueOf(monitor.getWorkDone()));

		byte[] newContent2= createData(100);
		monitor = new TestableProgressMonitor();

		// This overload also receives the length as 100L; the same monitor totals are expected.
		@SuppressWarnings("unused")
		IContent content2 = contentManager.storeContent(
				new ByteArrayInputStream(newContent2), 100L, null, monitor);
		assertTrue(monitor.isDone());
		assertEquals("total work", 100, monitor.getTotalWork());
		assertEquals("work done", Double.valueOf(100.0), Double.valueOf(monitor.getWorkDone()));
	}

	/**
	 * Test that content stored with an unknown encoding reports that encoding
	 * from getCharacterEncoding()
	 */
	public void testStoreContentWithInvalidEncoding() throws TeamRepositoryException {
		byte[] newContent= createData(100);
		TestableProgressMonitor monitor = new TestableProgressMonitor();
		IContent content= contentManager.storeContent("application/unknown", "Unknown8bit", LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(newContent), null, monitor);
		assertTrue(monitor.isDone());
		
		// The encoding passed to storeContent is reported back unchanged, even though it is not a
		// standard charset name.
		assertEquals("Unknown8bit", content.getCharacterEncoding());
	}
	
	public void testStoreText() throws TeamRepositoryException, UnsupportedEncodingException {
		byte[] bytes= "test".getBytes("us-ascii");
		TestableProgressMonitor monitor= new TestableProgressMonitor();
		IContent content= contentManager.storeText("text/plain", "us-ascii", LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(bytes), null, monitor);
		assertTrue(monitor.isDone());
		
		// Although the input is declared as us-ascii, the content that storeText returns reports
		// UTF-8.
		assertEquals("UTF-8", content.getCharacterEncoding());
	}

	/**
	 * Test that the progress monitor is passed through the retrieveContent() API
	 * @throws TeamRepositoryException
	 */
	public void testRetriveContentProgress( ) throws TeamRepositoryException {
		// save some content
		byte[] newContent= createData(100);
		IContent storedContent = contentManager.storeContent(
				new ByteArrayInputStream(newContent), null, null);

		TestableProgressMonitor monitor = new TestableProgressMonitor();
		// 100 is only the starting capacity; the stream grows if retrieval writes more.
		ByteArrayOutputStream output= new ByteArrayOutputStream(100);
		contentManager.retrieveContent(storedContent, output, monitor);
		assertTrue(monitor.isDone());
		// Retrieval of 100 stored bytes must report 100 units of total work and complete all of
		// it.
		assertEquals("total work", 100, monitor.getTotalWork());
		assertEquals("work done", Double.valueOf(100.0), Double.valueOf(monitor.getWorkDone()));
	}

	public void testCRtoLF() throws Exception {
		// Each delimiter test passes a small size, a large size, the delimiter written into the
		// generated data and the delimiter requested for storage; all fifteen pairs of CR, CRLF
		// and LF with LF, CRLF, CR, PLATFORM and NONE are covered.
		doContentStore(4098,  6904079,  LineDelimiter.LINE_DELIMITER_CR, LineDelimiter.LINE_DELIMITER_LF);
	}

	public void testCRtoCRLF() throws Exception {
		doContentStore(4099,  804088,   LineDelimiter.LINE_DELIMITER_CR, LineDelimiter.LINE_DELIMITER_CRLF);
	}

	public void testCRtoCR() throws Exception {
		doContentStore(5070,  704181,   LineDelimiter.LINE_DELIMITER_CR, LineDelimiter.LINE_DELIMITER_CR);
	}

	public void testCRtoPlatform() throws Exception {
		doContentStore(5070,  1204181,  LineDelimiter.LINE_DELIMITER_CR, LineDelimiter.LINE_DELIMITER_PLATFORM);
	}

	public void testCRtoNone() throws Exception {
		doContentStore(3070,  604181,   LineDelimiter.LINE_DELIMITER_CR, LineDelimiter.LINE_DELIMITER_NONE);
	}

	public void testCRLFtoLF() throws Exception {
		doContentStore(4098,  6904079,  LineDelimiter.LINE_DELIMITER_CRLF, LineDelimiter.LINE_DELIMITER_LF);
	}

	public void testCRLFtoCRLF() throws Exception {
		doContentStore(4099,  804088,   LineDelimiter.LINE_DELIMITER_CRLF,LineDelimiter.LINE_DELIMITER_CRLF);
	}

	public void testCRLFtoCR() throws Exception {
		doContentStore(5070,  704181,   LineDelimiter.LINE_DELIMITER_CRLF, LineDelimiter.LINE_DELIMITER_CR);
	}

	public void testCRLFtoPlatform() throws Exception {
		doContentStore(5070,  1204181,  LineDelimiter.LINE_DELIMITER_CRLF, LineDelimiter.LINE_DELIMITER_PLATFORM);
	}

	public void testCRLFtoNone() throws Exception {
		doContentStore(3070,  604181,   LineDelimiter.LINE_DELIMITER_CRLF, LineDelimiter.LINE_DELIMITER_NONE);
	}

	public void testLFtoLF() throws Exception {
		doContentStore(198,  6904079,  LineDelimiter.LINE_DELIMITER_LF, LineDelimiter.LINE_DELIMITER_LF);
	}

	public void testLFtoCRLF() throws Exception {
		doContentStore(4099,  804088,   LineDelimiter.LINE_DELIMITER_LF, LineDelimiter.LINE_DELIMITER_CRLF);
	}

	public void testLFtoCR() throws Exception {
		doContentStore(5070,  704181,   LineDelimiter.LINE_DELIMITER_LF, LineDelimiter.LINE_DELIMITER_CR);
	}

	public void testLFtoPlatform() throws Exception {
		doContentStore(5070,  1204181,  LineDelimiter.LINE_DELIMITER_LF, LineDelimiter.LINE_DELIMITER_PLATFORM);
	}

	public void testLFtoNone() throws Exception {
		doContentStore(3070,  604181,   LineDelimiter.LINE_DELIMITER_LF, LineDelimiter.LINE_DELIMITER_NONE);
	}

	public void testRetrievalConversion() throws TeamRepositoryException, IOException {
		final String dataMixed= "abc \n def \r hij \r\n that was fun";
		final String dataLF   = "abc \n def \n hij \n that was fun";
		final String dataCRLF = "abc \r\n def \r\n hij \r\n that was fun";
		final String dataCR   = "abc \r def \r hij \r that was fun";

		InputStream mixedStream= new ByteArrayInputStream(dataMixed.getBytes("UTF-8"));
		// Stored with LINE_DELIMITER_NONE, the mixed LF, CR and CRLF delimiters are kept as they
		// are; each retrieval below chooses its own output delimiter.
		IContent content= contentManager.storeContent("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, mixedStream, null, null);

		LogProblem problem= null;

		try {
			// The content is attached to a saved problem before retrieval; the finally block
			// deletes that problem.
			problem= createLogProblemWithAttachment(content);
			logSvc.save(problem);

			InputStream inStream;
			ByteArrayOutputStream outStream;

			outStream= new ByteArrayOutputStream(100);
			// Requesting LF turns every delimiter, including the lone CR and the CRLF pair, into
			// LF, which gives dataLF.
			inStream= contentManager.retrieveContentStream(content, "UTF-8", LineDelimiter.LINE_DELIMITER_LF, null);
			ContentManager.read(inStream, outStream);
			assertEquals(dataLF.getBytes("UTF-8"), outStream.toByteArray());

			outStream= new ByteArrayOutputStream(100);
			inStream= contentManager.retrieveContentStream(content, "UTF-8", LineDelimiter.LINE_DELIMITER_CRLF, null);
			ContentManager.read(inStream, outStream);
			assertEquals(dataCRLF.getBytes("UTF-8"), outStream.toByteArray());

			outStream= new ByteArrayOutputStream(100);
			inStream= contentManager.retrieveContentStream(content, "UTF-8", LineDelimiter.LINE_DELIMITER_CR, null);
			ContentManager.read(inStream, outStream);
			assertEquals(dataCR.getBytes("UTF-8"), outStream.toByteArray());

			outStream= new ByteArrayOutputStream(100);
			// A null encoding with LINE_DELIMITER_NONE returns the bytes as stored, which are
			// still the mixed original.
			inStream= contentManager.retrieveContentStream(content, null, LineDelimiter.LINE_DELIMITER_NONE, null);
			ContentManager.read(inStream, outStream);
			assertEquals(dataMixed.getBytes("UTF-8"), outStream.toByteArray());
		} finally {
			if (problem != null)
				logSvc.delete(problem);
		}
	}

	/**
	 * Builds an unsaved problem owned by the team saved in setUp, so it may only be called after
	 * setUp has run.
	 */
	private LogProblem createLogProblem() {
		LogProblem problem= (LogProblem)IProblem.ITEM_TYPE.createItem();
		problem.setTeamResponsible(team);
		problem.setSummary("summary");
		problem.setSeverity(0);
		problem.setContextId(IContext.PUBLIC);

		return problem;
	}


	/**
	 * The attachment is added to an unsaved problem; callers must save the result themselves and
	 * delete it afterwards.
	 */
	private LogProblem createLogProblemWithAttachment(IContent content) {
		LogProblem problem= createLogProblem();

		LogAttachment attachment= TestsFactory.eINSTANCE.createLogAttachment();
		attachment.setName("foo");
		attachment.setDescription("desc");
		attachment.setContent(content);

		problem.getAttachments().add(attachment);
		return problem;
	}

	/**
	 * Store small and large generated text content, first without and then with a
	 * delta predecessor, validate each stored content and attach it to a log problem.
	 */
	@SuppressWarnings("deprecation")
	private void doContentStore(int smallSize, int largeSize, LineDelimiter actualDelimiter, LineDelimiter storedDelimiter) throws Exception {
		byte[] data;
		int lineCount;
		InputStream inStream;
		IContent content;
		IContent content2;
		LogProblem problem = null;
		LogAttachment attachment;

		data= new byte[smallSize];
		// Fills the array with generated text using the given source delimiter and returns the
		// line count that validateContentStored uses for its length arithmetic.
		lineCount= ContentGenerator.getRandomContent(data, 55, false, actualDelimiter);
		inStream= new ByteArrayInputStream(data);
		// The first store has no predecessor, so validation expects a null delta predecessor.
		content= contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, inStream, null, null);
		validateContentStored(content, data, actualDelimiter, storedDelimiter, lineCount, null);

		try {
			// create a work item with an attachment
			problem= createLogProblemWithAttachment(content);
			// The saved problem replaces the local one, so getWorkingCopy below starts from the
			// stored state.
			problem= (LogProblem) logSvc.save(problem);

			// store the same data again, with the first content as delta predecessor
			content2= contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, new ByteArrayInputStream(data), content.getContentId(), null);
			validateContentStored(content2, data, actualDelimiter, storedDelimiter, lineCount, content.getContentId());

			// change the attachment to the new, but related content
			LogProblem detailsWorkingCopy= (LogProblem)problem.getWorkingCopy();
			attachment= (LogAttachment) detailsWorkingCopy.getAttachments().get(0);
			attachment.setContent(content2);
			// Each save returns the latest problem, which the next getWorkingCopy call needs;
			// editing a stale copy would lose the previous attachment change.
			problem= (LogProblem)logSvc.save(detailsWorkingCopy);

			data= new byte[largeSize];
			lineCount= ContentGenerator.getRandomContent(data, 55, false, actualDelimiter);

			inStream= new ByteArrayInputStream(data);
			// The large data starts a new chain with no predecessor, and its content is attached
			// before it is used as a predecessor at the later store.
			content= contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, inStream, null, null);
			validateContentStored(content, data, actualDelimiter, storedDelimiter, lineCount, null);

			detailsWorkingCopy= (LogProblem)problem.getWorkingCopy();

			attachment= (LogAttachment) detailsWorkingCopy.getAttachments().get(0);
			attachment.setContent(content);
			problem= (LogProblem)logSvc.save(detailsWorkingCopy);

			// now upload the same large data with a delta predecessor and attach it
			content2= contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, new ByteArrayInputStream(data), content.getContentId(), null);
			validateContentStored(content2, data, actualDelimiter, storedDelimiter, lineCount, content.getContentId());

			detailsWorkingCopy= (LogProblem)problem.getWorkingCopy();
			attachment= (LogAttachment) detailsWorkingCopy.getAttachments().get(0);
			attachment.setContent(content2);
			logSvc.save(detailsWorkingCopy);
		} finally {
			// delete the work item
			if (problem != null)
				logSvc.delete(problem);
		}
	}

	private void validateContentStored(IContent content, byte[] data, LineDelimiter dataLineDelimiter, LineDelimiter lineDelimiter, int lineCount, UUID predecessor) throws TeamRepositoryException {
		assertNotNull(content.getContentId());

		// With CRLF data and a single-byte stored delimiter (PLATFORM is counted as one byte
		// here), each pair shrinks by one byte: 100 bytes with 10 lines gives a raw length of 90.
		if (dataLineDelimiter == LineDelimiter.LINE_DELIMITER_CRLF && lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF && lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE) {
			assertEquals(data.length - lineCount, content.getRawLength());
		} else if (dataLineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF && lineDelimiter == LineDelimiter.LINE_DELIMITER_CRLF) {
			// Single-byte data stored as CRLF grows by one byte per line: 100 bytes with 10 lines
			// gives 110.
			assertEquals(data.length + lineCount, content.getRawLength());
		} else {
			assertEquals(data.length, content.getRawLength());
		}

		// When retrieval converts delimiters, the estimated length assumes two-byte delimiters:
		// non-CRLF data gains lineCount bytes, and CRLF data keeps its length; otherwise the
		// estimate equals the raw length.
		if (contentManager.convertDelimitersDuringRetrieval(content)) {
			if (dataLineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF) {
				assertEquals(data.length + lineCount, content.getEstimatedConvertedLength());
			} else {
				assertEquals(data.length, content.getEstimatedConvertedLength());
			}
		} else {
			assertEquals(content.getRawLength(), content.getEstimatedConvertedLength());
		}

		assertEquals("us-ascii", content.getCharacterEncoding());
		assertEquals(lineDelimiter, content.getLineDelimiter());
		assertEquals("text/plain", content.getContentType());
		// Content stored with LINE_DELIMITER_NONE records zero delimiters; any other choice
		// records one per generated line.
		if (lineDelimiter == LineDelimiter.LINE_DELIMITER_NONE) {
			assertEquals(0L, ((Content)content).getLineDelimiterCount());
		} else {
			assertEquals(lineCount, ((Content)content).getLineDelimiterCount());
		}
		assertEquals(predecessor, ((Content)content).getDeltaPredecessor());

		ByteArrayOutputStream outStream= new ByteArrayOutputStream(4096);
		contentManager.retrieveContent(content, outStream, null);
		byte[] retrievedBytes= outStream.toByteArray();

		// PLATFORM is resolved to the running platform's own delimiter, so the walk below only has
		// to handle CR, LF, CRLF and NONE.
		LineDelimiter expectedDelimiter= lineDelimiter == LineDelimiter.LINE_DELIMITER_PLATFORM ? LineDelimiter.getPlatformDelimiter() : lineDelimiter;

		// i walks the source data and j walks the retrieved bytes; the two drift apart whenever a
		// delimiter changes width. Example: "a\r\nb" retrieved as LF gives "a\nb": at i=1 the CR
		// and LF are merged, index 1 must hold LF, and the loop ends with i=3, j=2.
		int j= 0;
		for (int i= 0; i < data.length; i++, j++) {
			if (data[i] != '\r' && data[i] != '\n') {
				assertEquals(data[i], retrievedBytes[j]);
			} else {
				if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_NONE) {
					// Without conversion every delimiter byte must match the source exactly, and
					// continue skips the pair merging below.
					assertEquals("unexpected character at position: " + j, data[i], retrievedBytes[j]);
					continue;
				}

				// A CR followed by LF is consumed as one delimiter, so i skips the LF.
				if (i + 1 < data.length && data[i] == '\r' && data[i + 1] == '\n') {
					i++;
				}

				if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_CR) {
					assertEquals("expected CR at position: " + j, '\r', retrievedBytes[j]);
				} else if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_LF) {
					assertEquals("expected LF at position: " + j, '\n', retrievedBytes[j]);
				} else if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_CRLF) {
					assertEquals("expected CR at position: " + j, '\r', retrievedBytes[j]);
					// A CRLF output takes two retrieved bytes, so j moves an extra step.
					j++;
					assertEquals("expected LF at position: " + j, '\n', retrievedBytes[j]);
				} else {
					fail("unexpected line delimiter type" + expectedDelimiter);
				}
			}
		}
		// After the walk, j must equal the retrieved length, which rules out trailing extra bytes.
		assertEquals(j, retrievedBytes.length);
	}

	/**
	 * Stores random bytes without delimiter handling, attaches them to a saved problem, and checks
	 * that the attachment keeps the content id and returns the exact original bytes.
	 */
	private void doTestSize(int size) throws TeamRepositoryException {
		final byte[] original= createData(size);

		InputStream stream= new ByteArrayInputStream(original);
		IContent content= contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, stream, null, null);

		LogProblem problem= null;
		try {
			// create a workitem with the attachment
			problem= createLogProblemWithAttachment(content);
			problem= (LogProblem)logSvc.save(problem);
			assertNotNull(problem);

			// The attachment is read from the problem returned by save, which confirms that the
			// stored item kept the content reference.
			LogAttachment attach= (LogAttachment)problem.getAttachments().get(0);
			assertNotNull(attach.getContent());
			assertEquals(content.getContentId(), attach.getContent().getContentId());

			// verify content
			byte[] fetched= getLogAttachmentContent(attach);
			assertEquals(original, fetched);
		} finally {
			// delete workitem
			if (problem != null)
				logSvc.delete(problem);
		}
	}

	/**
	 * This overload is more specific than the Object one, so byte-array calls in this class
	 * compare element by element; a null expected array requires a null actual array.
	 */
	private static void assertEquals(byte[] expected, byte[] actual) {
		if (expected == null) {
			assertNull(actual);
			return;
		}
		assertNotNull(actual);

		assertEquals(expected.length, actual.length);

		for (int ndx= 0; ndx < actual.length; ndx++) {
			assertEquals(expected[ndx], actual[ndx]);
		}
	}

	/**
	 * A size of zero yields an empty array and still leaves the shared generator unchanged.
	 */
	private static byte[] createData(int size) {
		byte[] data= new byte[size];
		rnd.nextBytes(data);
		return data;
	}

	private byte[] getLogAttachmentContent(LogAttachment attachment) throws TeamRepositoryException {		
		assertNotNull(attachment.getContent());
		IContent content= attachment.getContent();
		
		// retrieve content from the content manager as a ByteArrayOutputStream
		ByteArrayOutputStream stream= new ByteArrayOutputStream();
		contentManager.retrieveContent(content, stream, null);

		return stream.toByteArray();
	}
	
	public void testInvalidPredecessor() throws TeamRepositoryException {
		// try to store content with a predecessor whose UUID cannot be resolved
		ByteArrayInputStream in= new ByteArrayInputStream(createData(1024*256));
		try{
			// A freshly generated UUID matches no stored content, so the store must throw
			// TeamRepositoryException.
			contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, in, UUID.generate(), null);
			fail("Should not be allowed");
		} catch (TeamRepositoryException e) {
			// as expected
		} 
		in.reset();
		
		IContent content= contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, in, null, null);
		in.reset();
		
		// storing content with the previous content as predecessor is not allowed yet
		try{
			// Per the existing comment, the predecessor is rejected while the first content is not
			// yet referenced by any saved item; after o1 is saved the same call succeeds.
			contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, in, content.getContentId(), null);
			fail("Should not be allowed");
		} catch (TeamRepositoryException e) {
			// as expected
		}

		LogProblem o1= null, o2= null;
		try {
			// Create attachment 1 with new content
			o1= createLogProblemWithAttachment(content);
			o1= (LogProblem) logSvc.save(o1);
			
			in.reset();
			Content content2= (Content)contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, in, content.getContentId(), null);
			
			// Create attachment 2 with similar content
			o2= createLogProblemWithAttachment(content2);
			
			// saving a second item with the delta content is not allowed
			try {
				// The delta content is already the subject of another store's chain, and saving a
				// second item that references it must fail.
				logSvc.save(o2);
				fail("Should not have been allowed");
			} catch (TeamRepositoryException e) {
				// as expected
			}
			
			// referencing the delta content without its predecessor is not allowed
			Content content3= RepositoryFactory.eINSTANCE.createContent();
			content3.setContentId(content2.getContentId());
			content3.setDeltaPredecessor(null);
			content3.setLineDelimiter(content2.getLineDelimiter());
			content3.setContentType(content2.getContentType());
			content3.setContentLength(content2.getContentLength());
			content3.setCharacterEncoding(content2.getCharacterEncoding());
			content3.setChecksum(content2.getChecksum());
			content3.setLineDelimiterCount(content2.getLineDelimiterCount());
			try {
				((LogAttachment)o2.getAttachments().get(0)).setContent(content3);
				logSvc.save(o2);
				fail("Should not have been allowed");
			} catch (TeamRepositoryException e) {
				// as expected
			}
			
			// Pointing o1's attachment, which already references the predecessor, at the delta
			// content is expected to save without error.
			LogProblem detailsWorkingCopy= (LogProblem)o1.getWorkingCopy();
			((LogAttachment)detailsWorkingCopy.getAttachments().get(0)).setContent(content2);
			logSvc.save(detailsWorkingCopy);
		} finally {
			// Both problems are deleted whenever they were created, whichever earlier step threw.
			if (o1 != null)
				logSvc.delete(o1);
			if (o2 != null)
				logSvc.delete(o2);
		}	
		
	}
}
