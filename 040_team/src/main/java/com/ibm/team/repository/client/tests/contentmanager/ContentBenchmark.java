/*
 * Measures how fast content downloads from the repository when many threads read it at once. setUp
 * saves a fresh contributor under a random UUID name and loads its details. testGetContent stores
 * a block of text as content, sets it as that contributor's photo, then starts ten threads that
 * each fetch the content repeatedly and print their average time. After all threads are joined,
 * the contributor is deleted.
 */
package com.ibm.team.repository.client.tests.contentmanager;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContentBenchmark extends AbstractAutoLoginClientTest {

    /**
     * These fields are reassigned in setUp before each test runs.
     */
    private IContentManager contentManager;
    private IContributorManager contributorManager;
    private IContributor contributor;
    private IContributorDetails details;
    
    public ContentBenchmark(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        contentManager = repo.contentManager();
        contributorManager = repo.contributorManager();

        // save a new contributor
        IContributor newContributor = (IContributor) IContributor.ITEM_TYPE.createItem();
        newContributor.setName(UUID.generate().getUuidValue());
        newContributor.setUserId(newContributor.getName());
        // The saved contributor returned here replaces the unsaved one, and its details item is
        // then fetched in full.
        contributor = contributorManager.saveContributor(newContributor, null);
        details = (IContributorDetails) repo.itemManager().fetchCompleteItem(contributor.getDetails(), 0, null);
    }
    
    
    public void testGetContent() throws Exception {
        final InputStream contentStream = getInputSteam(10000);
        // The stream holds 10000 'a' characters.
        IContent content = contentManager.storeContent("text", "UTF-8", contentStream, null);
        try {
            // set the photo of the contributor to the content object
            details = (IContributorDetails) details.getWorkingCopy();
            details.setPhoto(content);
            details = contributorManager.setContributorDetails(contributor, details, null);
            
            // create 10 threads to get the content
            int desiredSize = 10;
            List<Thread> threads = new ArrayList<Thread>(desiredSize);
            for (int i=0; i<desiredSize; i++) {
                // Each thread is already started when it is returned, so the downloads overlap.
                threads.add(spawnContentFetcher(content));
            }

            // wait for all threads to complete
            for (int i=0; i<threads.size(); i++) {
                // Joining every thread keeps the contributor from being deleted in the finally
                // block while downloads are still running.
                threads.get(i).join();
            }
        } finally {
            try {
                // This runs even if storing the photo or a join fails.
                contributorManager.deleteContributor(contributor, null);
            } catch (TeamRepositoryException e) {
                throw e;
            }
        }
    }
    
    
    private Thread spawnContentFetcher(final IContent content) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    // get the content 1000 times
                    for (int i=0; i<1000; i++) {
                        // Each download is written to a NullOutputStream, so only the transfer is
                        // timed.
                        contentManager.retrieveContent(content, new NullOutputStream(), null);
                    }
                } catch (TeamRepositoryException e) {
                    e.printStackTrace();
                }
                long end = System.currentTimeMillis();
                // The total time is divided by the 1000 loop passes; for example, 5000 ms in total
                // prints 5.000000 ms.
                System.out.println(String.format("Content download took an average of %f ms per download", (((end - start)/1000.0))));
            }
        });
        t.start();
        return t;
    }
    
    /**
     * Builds a stream of size 'a' characters, for example 10000 for testGetContent.
     */
    public InputStream getInputSteam(int size) {
        StringBuffer buffer = new StringBuffer(size);
        for (int i=0; i<size; i++) {
            buffer.append('a');
        }
        return new ByteArrayInputStream(buffer.toString().getBytes());
    }
}
