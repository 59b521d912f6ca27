/*
 * Stores generated text content through the repository content manager, written with one line
 * delimiter and declared with another, then checks the stored lengths, the metadata and the
 * retrieved bytes. setUp saves a new contributor and fetches its details, each stored content is
 * set as that contributor's photo, and tearDown deletes the contributor. doContentStore stores
 * each buffer twice, the second time naming the first content's id as predecessor, and
 * validateContentStored makes all the checks. The only test stores CR-delimited data as LF.
 */
package com.ibm.team.repository.client.tests.contentmanager;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.tests.utils.ContentGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Functional test for the IContentManager interface.  The ContentManagerTest2 class randomly
 * stores content with various line delimiters and retrieves the content. 
 */
public class ContentManagerTest2 extends AbstractAutoLoginClientTest {
    
    private IContributorManager contributorManager;
    private IContentManager contentManager;
    /**
     * Created in setUp and deleted in tearDown, so each test gets its own contributor.
     */
    private IContributor contributor;
    /**
     * Fetched once in setUp; every photo update below takes a fresh working copy of this same
     * instance.
     */
    private IContributorDetails details;
    
    /**
     * 
     * @param name the name of the test.
     */
    public ContentManagerTest2(String name) {
        super(name);
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // The inherited setup runs before repo is used below.
        super.setUp();
        
        contributorManager = repo.contributorManager();
        contentManager = repo.contentManager();
        
        //create a new contributor
        IContributor newContributor = (IContributor)IContributor.ITEM_TYPE.createItem();
        // A generated UUID string makes the contributor distinct on each run, and the user id and
        // email address reuse it.
        newContributor.setName(UUID.generate().getUuidValue());
        newContributor.setUserId(newContributor.getName());
        newContributor.setEmailAddress(newContributor.getName());
        
        contributor = contributorManager.saveContributor(newContributor, null);
        // Fetches the full details item behind the saved contributor's details handle.
        details = (IContributorDetails)repo.itemManager().fetchCompleteItem(contributor.getDetails(), 0, null);
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        // Removes the contributor from setUp before the inherited teardown runs.
        contributorManager.deleteContributor(contributor, null);
        
        super.tearDown();
    }
    
    public void testCRtoLF() throws Exception {
        // Both sizes are 1000000, so the small and large passes use buffers of the same length.
        doContentStore(1000000, 1000000, LineDelimiter.LINE_DELIMITER_CR, LineDelimiter.LINE_DELIMITER_LF);
    }
    
    /**
     * generate some content of the specified size.
     */
    private void doContentStore(int smallSize, int largeSize, LineDelimiter actualDelimiter, LineDelimiter storedDelimiter) throws Exception {
        byte[] data = new byte[smallSize];
        // Fills data with generated text that uses actualDelimiter; the returned line count drives
        // every length check in validateContentStored.
        int lineCount = ContentGenerator.getRandomContent(data, 55, false, actualDelimiter);
        
        InputStream inStream = new ByteArrayInputStream(data);
        
        // The null after the stream is the predecessor id, so this content is expected to have no
        // delta predecessor.
        IContent content = contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, inStream, null, null);
        
        validateContentStored(content, data, actualDelimiter, storedDelimiter, lineCount, null);
        // After validation, the content becomes the contributor's photo.
        IContributorDetails detailsWorkingCopy = (IContributorDetails)details.getWorkingCopy();
        detailsWorkingCopy.setPhoto(content);
        contributorManager.setContributorDetails(contributor, detailsWorkingCopy, null);
        
        // Stores the same bytes again with the first content's id as predecessor, which
        // validateContentStored expects back from getDeltaPredecessor.
        IContent content2 = contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, new ByteArrayInputStream(data), content.getContentId(), null);
        validateContentStored(content2, data, actualDelimiter, storedDelimiter, lineCount, content.getContentId());
        detailsWorkingCopy = (IContributorDetails)details.getWorkingCopy();
        detailsWorkingCopy.setPhoto(content2);
        contributorManager.setContributorDetails(contributor, detailsWorkingCopy, null);
        
        // Repeats the store, validate and photo steps with a buffer of largeSize.
        data = new byte[largeSize];
        lineCount = ContentGenerator.getRandomContent(data, 55, false, actualDelimiter);
        inStream = new ByteArrayInputStream(data);
        content = contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, inStream, null, null);
        validateContentStored(content, data, actualDelimiter, storedDelimiter, lineCount, null);
        detailsWorkingCopy = (IContributorDetails)details.getWorkingCopy();
        detailsWorkingCopy.setPhoto(content);
        contributorManager.setContributorDetails(contributor, detailsWorkingCopy, null);
        
        content2 = contentManager.storeContent("text/plain", "us-ascii", storedDelimiter, new ByteArrayInputStream(data), content.getContentId(), null);
        validateContentStored(content2, data, actualDelimiter, storedDelimiter, lineCount, content.getContentId());
        detailsWorkingCopy = (IContributorDetails)details.getWorkingCopy();
        detailsWorkingCopy.setPhoto(content2);
        contributorManager.setContributorDetails(contributor, detailsWorkingCopy, null);
    }
    
    /**
     * validate that the content was stored appropriately.
     */
    private void validateContentStored(IContent content, byte[] data, LineDelimiter dataLineDelimiter, LineDelimiter lineDelimiter, int lineCount, UUID predecessor) throws TeamRepositoryException {
        assertNotNull(content.getContentId());
        // CRLF data stored with a single-byte delimiter loses one byte per line, so 1000 bytes
        // with 20 lines gives 980. Non-CRLF data stored as CRLF gains one byte per line, giving
        // 1020. In every other case, such as CR stored as LF, the raw length equals the input
        // length.
        if ((dataLineDelimiter == LineDelimiter.LINE_DELIMITER_CRLF) && (lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF) && (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE)) {
            assertEquals(data.length - lineCount, content.getRawLength());
        } else {
        if ((dataLineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF) && (lineDelimiter == LineDelimiter.LINE_DELIMITER_CRLF)) {
             assertEquals(data.length + lineCount, content.getRawLength());
            } else {
            assertEquals(data.length, content.getRawLength());
            }
        }
        // When the manager converts delimiters on retrieval, the estimated length is one byte per
        // line longer unless the data was already CRLF; otherwise it must equal the raw length.
        if (contentManager.convertDelimitersDuringRetrieval(content)) {
            if (dataLineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF)
                assertEquals(data.length + lineCount, content.getEstimatedConvertedLength());
            else
                assertEquals(data.length, content.getEstimatedConvertedLength());
        } else {
            assertEquals(content.getRawLength(), content.getEstimatedConvertedLength());
        }
        assertEquals("us-ascii", content.getCharacterEncoding());
        assertEquals(lineDelimiter, content.getLineDelimiter());
        assertEquals("text/plain", content.getContentType());
        
        // With no stored delimiter type, no delimiters are counted, whatever the data holds.
        if (lineDelimiter == LineDelimiter.LINE_DELIMITER_NONE)
            assertEquals(0, ((Content)content).getLineDelimiterCount());
        else
            assertEquals(lineCount, ((Content)content).getLineDelimiterCount());
        assertEquals(predecessor, ((Content)content).getDeltaPredecessor());
        
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(4096);
        contentManager.retrieveContent(content, outStream, null);
        
        byte[] retrievedBytes = outStream.toByteArray();
        int j =0;
        
        // A platform delimiter is resolved to the concrete one so the byte checks below compare
        // against CR, LF or CRLF.
        LineDelimiter expectedDelimiter = (lineDelimiter == LineDelimiter.LINE_DELIMITER_PLATFORM)? LineDelimiter.getPlatformDelimiter() : lineDelimiter;
        
        // i walks the source and j the retrieved bytes. A source CRLF pair costs two i steps and
        // an expected CRLF costs two j steps. For source a CR LF b with LF expected, i=1 skips to
        // 2, retrieved[1] must be 10, then i=3 and j=2 check b.
        for (int i = 0; i < data.length; ++i, ++j) {
            if (data[i] == 13 || data[i] == 10) {
                if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_NONE) {
                    // With no delimiter type, CR and LF bytes must come back unchanged.
                    assertEquals(data[i], retrievedBytes[j]);
                } else {
                    if (i + 1 < data.length && data[i] == 13 && data[i + 1] == 10) {
                        ++i;
                    }
                    if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_CR) {
                        assertEquals(13, retrievedBytes[j]);
                    } else if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_LF) {
                        assertEquals(10, retrievedBytes[j]);
                    } else if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_CRLF) {
                        assertEquals(13, retrievedBytes[j]);
                        ++j;
                        assertEquals(10, retrievedBytes[j]);
                    } else {
                        fail(new StringBuilder("unexpected line delimiter type").append(expectedDelimiter).toString());
                    }
                }
            } else {
                assertEquals(data[i], retrievedBytes[j]);
            }
        }
        // j counts the bytes checked, so the retrieved content may hold no extra trailing bytes.
        assertEquals(j, retrievedBytes.length);
    }
}
