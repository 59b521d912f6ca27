package com.ibm.team.build.internal.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.team.repository.client.TeamPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RepositoryManagerTest {

    private File file;

    @Before
    public void setUp() throws IOException {
        TeamPlatform.startup();
        file = File.createTempFile("repositories", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @After
    public void tearDown() {
        file.delete();
        TeamPlatform.shutdown();
    }

    private void write(String content) throws IOException {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The build engine's -repositories file: each record with a login it can use gives a
     * repository, looked up by its URL with or without the trailing "/"; a record with a URL
     * alone gives none.
     */
    @Test
    public void repositoriesFileGivesARepositoryForEachUsableLogin() throws Exception {
        write("<repositories>" //$NON-NLS-1$
                + "<repository url='https://one.example:9443/ccm' username='builder' password='secret'/>" //$NON-NLS-1$
                + "<repository url='https://two.example:9443/ccm/' certificateLocation='/tmp/builder.p12' password='secret'/>" //$NON-NLS-1$
                + "<repository url='https://three.example:9443/ccm' smartCard='true' username='alias'/>" //$NON-NLS-1$
                + "<repository url='https://four.example:9443/ccm' password='secret'/>" //$NON-NLS-1$
                + "</repositories>"); //$NON-NLS-1$
        final List<String> printed = new ArrayList<String>();
        RepositoryManager manager = RepositoryManager.createFromRegistryFile(file, new RepositoryManager.IConsole() {
            public void print(String message) {
                printed.add(message);
            }
        });

        assertNotNull(manager.getRepository("https://one.example:9443/ccm/", true)); //$NON-NLS-1$
        assertNotNull(manager.getRepository("https://two.example:9443/ccm", true)); //$NON-NLS-1$
        assertNotNull(manager.getRepository("https://three.example:9443/ccm", true)); //$NON-NLS-1$
        assertNull(manager.getRepository("https://four.example:9443/ccm", false)); //$NON-NLS-1$
        assertEquals(3, printed.size());
    }

    @Test
    public void recordWithoutUrlIsRejected() throws Exception {
        write("<repositories><repository username='builder' password='secret'/></repositories>"); //$NON-NLS-1$
        try {
            RepositoryManager.createFromRegistryFile(file, null);
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
