package com.ibm.team.build.ant.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class AbstractTeamBuildTaskTest {

    /**
     * A task given a repositories file logs in with what the file holds for its repository
     * address; a file that holds nothing for that address makes the task fail before any login.
     */
    @Test
    public void repositoriesFileWithoutTheTaskRepositoryFails() throws Exception {
        File file = File.createTempFile("repositories", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            Files.write(file.toPath(), ("<repositories>" //$NON-NLS-1$
                    + "<repository url='https://other.example:9443/ccm' username='builder' password='secret'/>" //$NON-NLS-1$
                    + "</repositories>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            StartBuildTask task = new StartBuildTask();
            task.setRepositoryAddress("https://build.example:9443/ccm"); //$NON-NLS-1$
            task.setRepositoriesFile(file);
            assertEquals(AbstractTeamBuildTask.AuthenticationPolicy.REGISTRY_POLICY, task.getAuthenticationPolicy());
            try {
                task.getTeamRepository();
                fail();
            } catch (TeamRepositoryException e) {
                // expected: no login information for https://build.example:9443/ccm/
            }
        } finally {
            file.delete();
        }
    }
}
