/*
 * Load-tests the license REST services with several concurrent client threads. setUp points the
 * repository's floating license server setting at this repository itself, then uploads every
 * license key jar found under a local folder tree. Each test starts worker threads that issue GETs
 * in a loop until a shared cancel flag is set. The workers bump a shared atomic counter for each
 * completed request and record any throwable in a shared list. The main thread prints per-second
 * throughput for 120 seconds, then cancels and joins all workers. It then throws if any failure
 * was collected. finalizeResponse is shared by the upload and the workers to drain and close each
 * response.
 */
package com.ibm.team.repository.client.tests.license;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenseServiceBenchmark extends AbstractAutoLoginClientTest {

    public LicenseServiceBenchmark(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The client talks to the server through the same logged-in raw REST connection used by
        // the tests.
        BaseRepositoryClient repositoryClient = new BaseRepositoryClient(repo.getRawRestServiceClient(),
            Helper.getServerUri(true));

        // Configure the local repository as the floating license server
        repositoryClient
            .updateConfig(new ConfigUpdate[] { new ConfigUpdate(
                "licenseService.floatingLicenseServerURI",
                getRepositoryURI(),
                "com.ibm.team.repository.service.internal.license.LicenseService"
                ) });

        // Upload all CLM3 license keys to the server.
        File licenseFolder = new File("/home/user1/downloads/jazz-license-keys/CLM 3.0.1");
        // Licenses must be uploaded after the configuration update, which is why this call comes
        // last in setUp.
        uploadAllLicenses(licenseFolder);
    }

    private void uploadAllLicenses(File baseFolder) throws TeamServiceException, URISyntaxException,
        TeamRepositoryException, IOException {
        File[] fileList = baseFolder.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case becomes
        // an IOException naming the folder.
        if (fileList == null)
            throw new IOException(baseFolder.toString());
        for (File f : fileList) {
            // Subfolders are walked recursively. Only files whose names end in ".jar"
            // (case-sensitive) are uploaded, and all other files are skipped.
            if (f.isDirectory())
                uploadAllLicenses(f);
            else if (f.getName().endsWith(".jar"))
                uploadLicense(f);
        }
    }

    public void uploadLicense(File licenseFile) throws URISyntaxException, TeamServiceException,
        TeamRepositoryException, IOException {
        final URI uri = new URI(
            "service/com.ibm.team.repository.service.internal.license.ILicenseUploadRestService/addLicense");

        System.out.println(NLS.bind("Uploading license key: {0}", licenseFile));
        FileInputStream fis = new FileInputStream(licenseFile);
        try {
            ITeamRawRestServiceClient.IRawRestClientConnection connection = repo.getRawRestServiceClient()
                .getConnection(uri);
            // The file is streamed as the request body, and its length on disk is passed as the
            // content length.
            ITeamRawRestServiceClient.IRawRestClientConnection.Response response = connection.doPost(fis,
                licenseFile.length(), "application/octet-stream");
            finalizeResponse(response);
        } finally {
            // The input file is closed even if opening the connection or posting fails.
            fis.close();
        }
    }

    private void finalizeResponse(ITeamRawRestServiceClient.IRawRestClientConnection.Response response) throws IOException {
        InputStream ins = response.getResponseStream();
        try {
            // The body is read to its end in 500-byte chunks and discarded, so the whole response
            // has arrived before the caller goes on. The stream is closed even if a read throws.
            byte b[] = new byte[500];
            while (ins.read(b) != -1)
                ;
        } finally {
            ins.close();
        }
    }

    @Secure
    public void testGetLicenseTypes() throws TeamRepositoryException, InterruptedException, URISyntaxException {
        final URI uri = new URI(
            "service/com.ibm.team.repository.service.internal.license.ILicenseRestService/licenseTypes");

        // The worker count here is five, matching the loop below.
        List<Thread> readers = new ArrayList<Thread>(5);
        // These objects are shared by all workers: the flag stops them, the counter tallies
        // finished requests, and the list collects errors under its own lock.
        AtomicBoolean shouldCancel = new AtomicBoolean(false);
        AtomicInteger counter = new AtomicInteger(0);
        final List<Throwable> failures = new ArrayList<Throwable>();

        System.out.println("Starting test");
        for (int i = 0; i < 5; ++i) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    while (!shouldCancel.get()) {
                        try {
                            ITeamRawRestServiceClient.IRawRestClientConnection connection = repo
                                .getRawRestServiceClient().getConnection(uri);
                            ITeamRawRestServiceClient.IRawRestClientConnection.Response response;
                            response = connection.doGet();
                            finalizeResponse(response);
                            counter.incrementAndGet();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            synchronized (failures) {
                                failures.add(t);
                            }
                        }
                    }
                }
            }, "testGetLicenseTypes - reader " + i);
            readers.add(t);
        }
        for (Thread t : readers) {
            t.start();
        }

        long start = System.currentTimeMillis();
        // The sampling window lasts 120000 ms, which is two minutes.
        long end = start + 120000;
        int last = 0;

        long time;
        // time is read before the one-second sleep, so each line shows the elapsed milliseconds at
        // the start of the interval. It also shows how many requests finished during that
        // interval. For example, counts of 3400 and then 6900 print 3400 and then 3500.
        while ((time = System.currentTimeMillis()) <= end) {
            Thread.sleep(1000);
            int thisCount = counter.get();
            System.out.println(String.format("%d,  %d", time - start, thisCount - last));
            last = thisCount;
        }
        // After cancel is set, each worker finishes its current request before it sees the flag
        // and exits.
        shouldCancel.set(true);
        for (Thread t : readers) {
            // Joining every worker ensures no thread is still adding to failures when the list is
            // checked.
            t.join();
        }
        synchronized (failures) {
            if (failures.size() > 0) {
                String message = MessageFormat.format(
                    "{0} errors occurred while testing, and the first failure is the cause of this exception.",
                    Integer.valueOf(failures.size()));
                // The message gives the total number of errors, and only the first recorded
                // throwable is kept as the cause.
                throw new TeamRepositoryException(message, failures.get(0));
            }
        }
    }

    @Secure
    public void testMixed() throws TeamRepositoryException, IOException, InterruptedException, URISyntaxException {
        // The user's first contributor identity is needed to build the user parameter, so the
        // record must have at least one identity.
        IContributorRecord contributor = repo.contributorManager().fetchContributorRecordByUserId(
            IContributorUserId.FACTORY.create(getUsername()), null);
        String compatibilityURL = Helper.getServerUri(true) + "contributorIdentity/"
            + ((IContributorIdentity) contributor.getIdentities().get(0)).getId().getUuidValue();
        // The user's URL is encoded as UTF-8 so it can sit in the query string of the
        // assertLicense request.
        final URI assertLicenseURI = new URI(
            "service/com.ibm.team.repository.service.internal.license.ILicenseRestService/assertLicense?operationId=com.ibm.test&user="
                + URLEncoder.encode(compatibilityURL, "UTF-8"));
        final URI licenseTypesURI = new URI(
            "service/com.ibm.team.repository.service.internal.license.ILicenseRestService/licenseTypes");

        // Ten workers share the same flag, counter, failure list and one Random instance.
        List<Thread> readers = new ArrayList<Thread>(10);
        AtomicBoolean shouldCancel = new AtomicBoolean(false);
        AtomicInteger counter = new AtomicInteger(0);
        final List<Throwable> failures = new ArrayList<Throwable>();
        final Random random = new Random();

        System.out.println("Starting test");
        for (int i = 0; i < 10; ++i) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    while (!shouldCancel.get()) {
                        try {
                            int rand = random.nextInt(10);
                            URI uri;
                            // nextInt(10) returns 0 to 9, and only 0 picks licenseTypes. About one
                            // request in ten reads the license types, and the other nine assert a
                            // license for the user.
                            if (rand < 1)
                                uri = licenseTypesURI;
                            else
                                uri = assertLicenseURI;
                            ITeamRawRestServiceClient.IRawRestClientConnection connection = repo
                                .getRawRestServiceClient().getConnection(uri);
                            ITeamRawRestServiceClient.IRawRestClientConnection.Response response;
                            response = connection.doGet();
                            finalizeResponse(response);
                            counter.incrementAndGet();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            synchronized (failures) {
                                failures.add(t);
                            }
                        }
                    }
                }
            }, "testGetLicenseTypes - reader " + i);
            readers.add(t);
        }
        for (Thread t : readers) {
            t.start();
        }

        long start = System.currentTimeMillis();
        // Sampling, cancellation, joining and failure reporting work the same as in
        // testGetLicenseTypes. The per-second counts combine both request kinds.
        long end = start + 120000;
        int last = 0;

        long time;
        while ((time = System.currentTimeMillis()) <= end) {
            Thread.sleep(1000);
            int thisCount = counter.get();
            System.out.println(String.format("%d,  %d", time - start, thisCount - last));
            last = thisCount;
        }
        shouldCancel.set(true);
        for (Thread t : readers) {
            t.join();
        }
        synchronized (failures) {
            if (failures.size() > 0) {
                String message = MessageFormat.format(
                    "{0} errors occurred while testing, and the first failure is the cause of this exception.",
                    Integer.valueOf(failures.size()));
                throw new TeamRepositoryException(message, failures.get(0));
            }
        }
    }

}
