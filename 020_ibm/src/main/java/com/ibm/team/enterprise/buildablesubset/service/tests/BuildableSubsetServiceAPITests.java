/*
 * Exercises the buildable subset service, which the base test case looks up in setUp, through its
 * get, create, delete and exists calls against a live repository. Each test first builds its own
 * TestData: a stream, a workspace, a component, a build definition, a saved translator and a
 * language definition, all suffixed with a unique name. Files tagged with that language definition
 * are either delivered under new work items or wrapped in buildable file descriptors, and then
 * handed to the service. Negative tests expect the service to throw, and positive tests re-read
 * the subset by name and check it with the private assertEquals helper.
 */
package com.ibm.team.enterprise.buildablesubset.service.tests;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.InvalidRuleException;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.enterprise.server.junit.AbstractEERemoteServiceTestCase;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import junit.framework.Assert;

/**
 * Relies on setUp having filled in the three service fields before any test runs, and on the base
 * test case for the project area, the authenticated contributor and the inherited scmUtil helper.
 */
public class BuildableSubsetServiceAPITests extends AbstractEERemoteServiceTestCase {

    // Services
    private IBuildableSubsetServiceAPI _service; // Class under test.

    /**
     * Builds the build definitions; it is assigned in setUp, and the tests and TestData use it
     * only after that.
     */
    private BuildUtil     buildUtil;
    /**
     * Creates the work items and links them to change sets in deliverFilesWithNewWorkItem; it is
     * assigned in setUp.
     */
    private WorkItemUtil  workItemUtil;

    /**
     * Hands the test name to the base class; getName, which getUniqueName reads, returns this
     * value.
     */
    public BuildableSubsetServiceAPITests(String name) {
        super(name);
    }

    /**
     * 1. Negative tests for null subset name
     * 
     * @throws Exception
     */
    public void testGetBuildableSubset_NoName() throws Exception {
        // A full TestData is built so that the build definition is valid and the null name is the
        // only bad argument.
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // The service must reject the null name with IllegalArgumentException; any other exception
        // propagates and errors the test instead of passing it.
        try {
            // Call with an null name
            _service.getBuildableSubset(null, testData.buildDefinition);
            // The test reaches this only if the call returned normally, which means the null name
            // was accepted.
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    /**
     * 2. Negative tests for null build definition
     * 
     * @throws Exception
     */
    public void testGetBuildableSubset_NoBuildDefinition() throws Exception {
        // No TestData is needed because the build definition is null on purpose; the name only has
        // to be non-null so that the build definition is the argument that fails.
        String uniqueName = getUniqueName();

        try {
            // Call with an null build definition
            _service.getBuildableSubset("SubsetFor_" + uniqueName, null);
            fail("Expect IllegalArgumentException on build definition");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    /**
     * 3. No subset exists
     * 
     * @throws Exception
     */
    public void testGetBuildableSubset_NonExist() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // A name built from a fresh unique suffix cannot match a saved subset, so the service is
        // expected to return null here rather than throw.
        IBuildableSubset2 subset = _service.getBuildableSubset("NonExist_" + uniqueName, testData.buildDefinition);
        assertNull("Expect subset to be not found", subset);
    }

    /**
     * Tests for subsets created from work item(s). The negative tests cover
     * 1. NULL name
     * 2. NULL build definition
     * 3. NULL owner with private visibility
     * 4. ZERO work items.
     * 
     * @throws Exception
     */

    // Test for NULL name
    public void testCreateBuildableSubsetFromWorkItems_NoName() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // The file carries the language definition's UUID as a user property, which makes it
        // buildable; it is delivered so that the work item has a change set with content.
        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Everything except the name is valid, including a real work item, so only the null name
        // can cause the expected IllegalArgumentException.
        try {
            // Call save with null name
            _service.createBuildableSubsetFromWorkItems(null, null, null, testData.buildDefinition,
                    new IWorkItemHandle[] { workItemHandle }, false, false);
            fail("Expect IllegalArgumentException on subset name");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for user. Positive test
    public void testCreateBuildableSubsetFromWorkItems_UserSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The owner is the authenticated user, but the visibility is null; the check below expects
        // PUBLIC_LITERAL, so a null visibility must default to public.
        IBuildableSubset2 savedSubset = _service.createBuildableSubsetFromWorkItems(subsetName,
                getAuthenticatedContributor(), null, testData.buildDefinition, new IWorkItemHandle[] { workItemHandle },
                false, false);
        // Only the returned object is checked here; the subset is then fetched again by name to
        // show that it was saved and not just built in memory.
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL", savedSubset
                .getModifiedTimestamp());

        // Get the subset
        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);

        // Verify the subset is correct
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PUBLIC_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset);
    }

    // Test for user. Positive test
    public void testCreateBuildableSubsetFromWorkItems_UserPrivateSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The same flow as the user subset test, but with an explicit PRIVATE_LITERAL visibility,
        // which has to survive the save and the fetch.
        IBuildableSubset2 savedSubset = _service.createBuildableSubsetFromWorkItems(subsetName,
                getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL", savedSubset
                .getModifiedTimestamp());

        // Get the subset
        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);

        // Verify the subset is correct
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset);
    }

    // Test for NULL build definition
    public void testCreateBuildableSubsetFromWorkItems_NoBuildDefinition() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Try to save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The owner and visibility are valid and a work item exists, so only the null build
        // definition can cause the IllegalArgumentException.
        try {
            // Call without a build definition
            _service.createBuildableSubsetFromWorkItems(subsetName, getAuthenticatedContributor(),
                    Visibility.PRIVATE_LITERAL, null, new IWorkItemHandle[] { workItemHandle }, false, false);
            fail("Expect IllegalArgumentException on subset build definition");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for NULL user with private visibility
    public void testCreateBuildableSubsetFromWorkItems_NoUserAndPrivate() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Try to save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // A private subset with no owner must be rejected; compare
        // testCreateBuildableSubsetFromWorkItems_OneWorkItem, where a null owner is accepted
        // together with a null visibility.
        try {
            // Call with owner equal null and visibility is private.
            _service.createBuildableSubsetFromWorkItems(subsetName, null, Visibility.PRIVATE_LITERAL,
                    testData.buildDefinition, new IWorkItemHandle[] { workItemHandle }, false, false);
            fail("Expect IllegalArgumentException on no user but visibility is private");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for an empty list of work item handles
    public void testCreateBuildableSubsetFromWorkItems_NoWorkItem() throws Exception {
        // Only a bare build definition is created, with no TestData, because no files are needed
        // when the work item array is empty; getUniqueName is called twice and gives different
        // suffixes.
        IBuildDefinition buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_" + getUniqueName(),
                getProjectArea());

        // Try to save the subset
        String subsetName = "SubsetFor_" + getUniqueName();
        // An empty work item array must fail with InvalidRuleException, not with
        // IllegalArgumentException; the descriptor-based variant below expects
        // IllegalArgumentException for its empty array.
        try {
            // Call without list of work item handles
            _service.createBuildableSubsetFromWorkItems(subsetName, null, null, buildDefinition,
                    new IWorkItemHandle[] {}, false, false);
            fail("Expect InvalidRuleException");
        } catch (InvalidRuleException ex) {
            // Expected.
        }
    }

    // Test for user. Positive test
    public void testCreateBuildableSubsetFromWorkItems_OneWorkItem() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // A null owner together with a null visibility is accepted; the check below expects the
        // owner to stay null and the visibility to become PUBLIC_LITERAL.
        IBuildableSubset2 savedSubset = _service.createBuildableSubsetFromWorkItems(subsetName, null, null,
                testData.buildDefinition, new IWorkItemHandle[] { workItemHandle }, false, false);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL", savedSubset
                .getModifiedTimestamp());

        // Get the subset.
        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);

        // Verify the subset is correct
        assertEquals(subsetName, null, Visibility.PUBLIC_LITERAL, testData.buildDefinition, testData.component,
                Collections.singletonList(file), subset);
    }

    // Test for user. Positive test
    public void testCreateBuildableSubsetFromWorkItems_TwoWorkItems() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // Two work items, each delivering one file in its own change set, so the subset must
        // collect the files from both work items.
        IWorkItemHandle[] workItemHandles = new IWorkItemHandle[2];
        IVersionable file1 = createBuildableFile("File1For_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        workItemHandles[0] = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file1));
        IVersionable file2 = createBuildableFile("File2For_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        workItemHandles[1] = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file2));

        // The expected list feeds the presence checks in assertEquals, which do not depend on
        // order and do not fail if the subset holds extra files.
        List<IVersionable> files = new ArrayList<IVersionable>();
        Collections.addAll(files, file1, file2);

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The whole two-element array is passed, so both work items' change sets add to the single
        // subset being saved.
        IBuildableSubset2 savedSubset = _service.createBuildableSubsetFromWorkItems(subsetName, null, null,
                testData.buildDefinition, workItemHandles, false, false);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL", savedSubset
                .getModifiedTimestamp());

        // Get the subset.
        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);

        // Verify the subset is correct
        assertEquals(subsetName, null, Visibility.PUBLIC_LITERAL, testData.buildDefinition, testData.component, files,
                subset);
    }

    /**
     * Tests for subsets created from buildable file descriptors. The
     * negative tests cover
     * 1. NULL name
     * 2. NULL build definition
     * 3. NULL owner with private visibility
     * 4. Null of buildable file descriptor
     * 5. Empty array of buildable file descriptor
     * 
     * @throws Exception
     */

    // Test for NULL name
    public void testCreateBuildableSubset_NoName() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        // The descriptor's SCM path is just the file name; hasVersionable later matches with
        // contains, so a stored path that includes this name still matches.
        IBuildableFileDesc2[] buildableFileDescs = { createBuildableFileDesc(file, file.getName(), testData.component) };

        // Save the subset
        try {
            // Call save with null name
            _service.createBuildableSubset(null, null, null, testData.buildDefinition, buildableFileDescs);
            fail("Expect IllegalArgumentException on subset name");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for user. Positive test
    public void testCreateBuildableSubset_UserSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = { createBuildableFileDesc(file, file.getName(), testData.component) };

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // A null visibility in the descriptor-based call also defaults to PUBLIC_LITERAL, the same
        // as in the work item variant.
        IBuildableSubset2 savedSubset = _service.createBuildableSubset(subsetName, getAuthenticatedContributor(), null,
                testData.buildDefinition, buildableFileDescs);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL", savedSubset
                .getModifiedTimestamp());

        // Get the subset
        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);

        // Verify the subset is correct
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PUBLIC_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset);
    }

    // Test for user. Positive test
    public void testCreateBuildableSubset_UserPrivateSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = { createBuildableFileDesc(file, file.getName(), testData.component) };

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The owner and PRIVATE_LITERAL are given explicitly, and both must come back unchanged
        // when the subset is fetched by name.
        IBuildableSubset2 savedSubset = _service.createBuildableSubset(subsetName, getAuthenticatedContributor(),
                Visibility.PRIVATE_LITERAL, testData.buildDefinition, buildableFileDescs);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL", savedSubset
                .getModifiedTimestamp());

        // Get the subset
        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);

        // Verify the subset is correct
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset);
    }

    // Test for NULL build definition
    public void testCreateBuildableSubset_NoBuildDefinition() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = { createBuildableFileDesc(file, file.getName(), testData.component) };

        // Try to save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The owner, visibility and descriptors are all valid, so only the missing build
        // definition can cause the IllegalArgumentException.
        try {
            // Call without a build definition
            _service.createBuildableSubset(subsetName, getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL, null,
                    buildableFileDescs);
            fail("Expect IllegalArgumentException on subset build definition");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for NULL user with private visibility
    public void testCreateBuildableSubset_NoUserAndPrivate() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = { createBuildableFileDesc(file, file.getName(), testData.component) };

        // Try to save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // A null owner with private visibility must fail here too, the same rule the work item
        // variant tests.
        try {
            // Call with owner equal null and visibility is private.
            _service.createBuildableSubset(subsetName, null, Visibility.PRIVATE_LITERAL, testData.buildDefinition,
                    buildableFileDescs);
            fail("Expect IllegalArgumentException on no user but visibility is private");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for NULL buildable file descriptors
    public void testCreateBuildableSubset_NoBuildableFile() throws Exception {
        // No files or TestData are needed; a passed descriptor array of null must cause
        // IllegalArgumentException.
        IBuildDefinition buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_" + getUniqueName(),
                getProjectArea());

        // Try to save the subset
        String subsetName = "SubsetFor_" + getUniqueName();
        try {
            // Call without buildable file descs
            _service.createBuildableSubset(subsetName, null, null, buildDefinition, null);
            fail("Expect IllegalArgumentException on buildable file descriptors");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for an empty array of buildable file descriptors
    public void testCreateBuildableSubset_EmptyBuildableFile() throws Exception {
        // An empty descriptor array is rejected with IllegalArgumentException, whereas an empty
        // work item array gives InvalidRuleException.
        IBuildDefinition buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_" + getUniqueName(),
                getProjectArea());

        // Try to save the subset
        String subsetName = "SubsetFor_" + getUniqueName();
        try {
            // Call with zero buildable file descs, that is an empty array
            _service.createBuildableSubset(subsetName, null, null, buildDefinition, new IBuildableFileDesc2[] {});
            fail("Expect IllegalArgumentException on buildable file descriptors");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // Test for user. Positive test
    public void testCreateBuildableSubset_OneBuildableFile() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = { createBuildableFileDesc(file, file.getName(), testData.component) };

        // Call with the current user as owner and private visibility.
        String subsetName = "SubsetFor_" + uniqueName;
        // Unlike the other positive tests, this one checks the object returned by create directly,
        // without fetching it again by name.
        IBuildableSubset2 subset = _service.createBuildableSubset(subsetName, getAuthenticatedContributor(),
                Visibility.PRIVATE_LITERAL, testData.buildDefinition, buildableFileDescs);

        // Verify the subset is correct
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset);
    }

    /**
     * Test for service call to 1. Delete a subset
     * 
     * @throws Exception
     */

    // 1.1 Negative Tests for NULL name
    public void testDeleteBuildableSubset_NoName() throws Exception {
        // TestData gives a real build definition so that only the null name can cause the
        // exception.
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        try {
            // Passe in null for name and verify the correct exception is thrown
            _service.deleteBuildableSubset(null, testData.buildDefinition);
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // 1.2 Negative Tests for NULL build definition
    public void testDeleteBuildableSubset_NoBuildDefinition() throws Exception {
        // No subset or TestData is needed because the call has to fail on the null build
        // definition before any lookup.
        try {
            // Passe in null for build definition and verify the correct exception is thrown
            _service.deleteBuildableSubset("SubsetFor_" + getUniqueName(), null);
            fail("Expect IllegalArgumentException on build definition");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // 1.3 Negative Tests where the subset does not exist
    public void testDeleteBuildableSubset_NoExist() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        String subsetName = "SubsetNonExist_" + uniqueName;
        try {
            // Deleting a missing subset throws TeamRepositoryException, while getBuildableSubset
            // on a missing name returns null.
            _service.deleteBuildableSubset(subsetName, testData.buildDefinition);
            fail("Expect resource not exist");
        } catch (TeamRepositoryException e) {
            // Expected.
        }
    }

    // 1.4 Negative test for a subset created for a different user
    public void testDeleteBuildableSubset_WrongUser() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));
        // Looks up this user, or creates it on first use, so that the subset can be owned by
        // someone other than the authenticated user.
        IContributor testJazzUser1 = getContributor("TestJazzUser1");

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The owner is the other user and the visibility is null, so the subset is public but not
        // owned by the user running the test.
        _service.createBuildableSubsetFromWorkItems(subsetName, testJazzUser1, null, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false);
        IBuildableSubset2 subset1 = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, testJazzUser1, Visibility.PUBLIC_LITERAL, testData.buildDefinition, testData.component,
                Collections.singletonList(file), subset1);

        // User did not create the subset so should not be able to delete the subset
        try {
            // The call runs as the authenticated user, who does not own the subset, so it must
            // throw instead of deleting.
            _service.deleteBuildableSubset(subsetName, testData.buildDefinition);
            fail("The user should not be able to update the susbset");
        } catch (TeamRepositoryException e) {

            // The exception alone is not enough: its message must also name the authenticated
            // user, which ties the failure to ownership and not to some other error.
            String errorMessage = e.getMessage();

            // Verify the error message contains the current user's name.
            IContributor contributor = (IContributor) getRepoItemService().fetchItem(getAuthenticatedContributor(),
                    new String[] { IContributor.NAME_PROPERTY });
            // The contributor is fetched with only the name property, which is all that the
            // message check needs.
            if (!errorMessage.contains(contributor.getName())) {
                fail("The user should not be able to update the susbset");
            }
        }
    }

    // 1.5 Positive test for a subset created for a the current auth user name
    public void testDeleteBuildableSubset_RightUser() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        _service.createBuildableSubsetFromWorkItems(subsetName, getAuthenticatedContributor(), null,
                testData.buildDefinition, new IWorkItemHandle[] { workItemHandle }, false, false);
        IBuildableSubset2 subset1 = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PUBLIC_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset1);

        // User deleted the subset.
        String timestamp = _service.deleteBuildableSubset(subsetName, testData.buildDefinition);
        // A successful delete returns a timestamp string; null here would mean nothing was
        // reported as deleted.
        Assert.assertNotNull("Expect timestamp from deletion", timestamp);

        // Verify the subset is deleted
        subset1 = getSubset(subsetName, testData.buildDefinition);
        // Fetching again must now return null, the same result as for a name that never existed.
        assertNull("Expect resource to be deleted", subset1);
    }

    // 1.6 Positive test for null owner
    public void testDeleteBuildableSubset_Success() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // With a null owner, the authenticated user may delete the subset; compare
        // testDeleteBuildableSubset_WrongUser, where another owner blocks the delete.
        _service.createBuildableSubsetFromWorkItems(subsetName, null, null, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false);
        IBuildableSubset2 subset1 = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, null, Visibility.PUBLIC_LITERAL, testData.buildDefinition, testData.component,
                Collections.singletonList(file), subset1);

        // User deleted the subset.
        String timestamp = _service.deleteBuildableSubset(subsetName, testData.buildDefinition);
        Assert.assertNotNull("Expect timestamp from deletion", timestamp);

        // Verify the subset is deleted
        subset1 = getSubset(subsetName, testData.buildDefinition);
        assertNull("Expect resource to be deleted", subset1);
    }

    /**
     * Test for service call to 1. Whether a subset exists
     * 
     * @throws Exception
     */

    // 1.1 Negative Tests for NULL name
    public void testExists_NoName() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // TestData supplies a valid build definition, so only the null name can trigger
        // IllegalArgumentException.
        try {
            // Passe in null for name and verify the correct exception is thrown
            _service.exists(null, testData.buildDefinition);
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // 1.2 Negative Tests for NULL build definition
    public void testExists_NoBuildDefinition() throws Exception {
        String uniqueName = getUniqueName();

        // The name is a valid string, but the build definition is null, which must be rejected;
        // the failure message reuses the name wording.
        try {
            // Passe in null for build definition and verify the correct exception is thrown
            _service.exists(uniqueName, null);
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException ex) {
            // Expected.
        }
    }

    // 1.3 Negative Tests where the subset does not exist
    public void testExists_NonExistence() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // The name uses a fresh unique suffix and nothing was saved, so exists must return false.
        boolean value = _service.exists("SubsetFor_" + uniqueName, testData.buildDefinition);
        Assert.assertFalse("Donot expect subset to be not found", value);
    }

    // 1.4 Test for when subset exists
    public void testExists_Existence() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace, testData.component, Collections
                .singletonList(file));

        // Save the subset
        String subsetName = "SubsetFor_" + uniqueName;
        // The subset is created with a null owner and visibility, and the check at the end only
        // needs it to exist under this name and build definition.
        IBuildableSubset2 savedSubset = _service.createBuildableSubsetFromWorkItems(subsetName, null, null,
                testData.buildDefinition, new IWorkItemHandle[] { workItemHandle }, false, false);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL", savedSubset
                .getModifiedTimestamp());

        // Checks existence with the same name and build definition the subset was saved with.
        boolean value = _service.exists(subsetName, testData.buildDefinition);
        Assert.assertTrue("Expect subset to be found", value);
    }

    /**
     * Overloads JUnit's assertEquals with a seven-argument form; the handles for the owner and the
     * build definition are compared by their UUID strings, not by object identity.
     */
    private void assertEquals(String expectedName, IAuditableHandle expectedContributorHandle,
            Visibility expectedVisibility, IBuildDefinition expectedBuildDefinition, IComponent expectedComponent,
            List<IVersionable> expectedVersionables, IBuildableSubset2 subset) throws TeamRepositoryException {

        Assert.assertNotNull("Expect a subset but get NULL", subset);

        Assert.assertEquals("Subset label is not correct", expectedName, subset.getLabel());

        // A null expected owner means the saved subset must have no owner; otherwise getOwner must
        // be non-null, or the UUID comparison throws.
        if (expectedContributorHandle == null) {
            Assert.assertNull("Owner is not correct", subset.getOwner());
        } else {
            Assert.assertEquals("Owner is not correct", expectedContributorHandle.getItemId().getUuidValue(), subset
                    .getOwner().getItemId().getUuidValue());
        }

        // Visibilities are compared by name; a null expectation requires the subset's visibility
        // to be null as well.
        if (expectedVisibility == null) {
            Assert.assertNull("Visibility is not correct", subset.getVisibility());
        } else {
            Assert.assertEquals("Visibility is not correct", expectedVisibility.getName(), subset.getVisibility()
                    .getName());
        }

        // The build definition has no null branch: every caller passes a real definition, and the
        // subset must reference the same item id.
        Assert.assertEquals("Build definition is not correct", expectedBuildDefinition.getItemId().getUuidValue(),
                subset.getBuildDefinition().getItemId().getUuidValue());

        // Each expected file must be found by hasVersionable using its own name as the path
        // fragment; a subset with more files than expected still passes.
        for (IVersionable expectedVersionable : expectedVersionables) {
            if (!hasVersionable(expectedVersionable, expectedVersionable.getName(), expectedComponent, subset)) {
                fail("Could not find '" + expectedVersionable.getName() + "' in subset.");
            }
        }
    }

    /**
     * A thin wrapper, so the tests read and re-read subsets through a single call path.
     */
    private IBuildableSubset2 getSubset(String name, IBuildDefinition buildDefinition) throws Exception {
        return _service.getBuildableSubset(name, buildDefinition);
    }

    /**
     * Returns true only if one descriptor matches all three at once: the same file item UUID, an
     * SCM path containing scmPath, and the same component UUID.
     */
    private boolean hasVersionable(IVersionable versionable, String scmPath, IComponent component,
            IBuildableSubset2 subset) {
        // A raw Iterator with a cast, because the descriptor collection is handled here without a
        // generic type.
        for (Iterator iterator = subset.getBuildableFileDescs().iterator(); iterator.hasNext();) {
            IBuildableFileDesc2 buildableFileDesc = (IBuildableFileDesc2) iterator.next();

            String uuidActual = buildableFileDesc.getFileItem().getItemId().getUuidValue();
            String uuidExpected = versionable.getItemId().getUuidValue();
            // The path uses contains, not equals, so the stored path for the file FileFor_x passes
            // as long as it includes FileFor_x anywhere.
            if (uuidExpected.equals(uuidActual) && buildableFileDesc.getScmPath().contains(scmPath)
                    && component.getItemId().getUuidValue().equals(
                            buildableFileDesc.getComponent().getItemId().getUuidValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * super.setUp runs first so that getService works; the helpers are then built from the
     * services it returns.
     */
    protected void setUp() throws Exception {
        super.setUp();
        // The build helper needs both the build service and the build request service, which are
        // looked up here by interface.
        buildUtil = new BuildUtil((ITeamBuildService) getService(ITeamBuildService.class),
                (ITeamBuildRequestService) getService(ITeamBuildRequestService.class));

        workItemUtil = new WorkItemUtil((IWorkItemServer) getService(IWorkItemServer.class));
        // The service under test is obtained the same way as the helper services, so every test
        // exercises it through the remote service lookup.
        _service = (IBuildableSubsetServiceAPI) getService(IBuildableSubsetServiceAPI.class);
    }

    /**
     * Returns null unconditionally; this class supplies no build agent connection credentials.
     */
    public String[] getBuildAgentConnectionAuthentication() {
        return null;
    }

    /**
     * Returns null unconditionally; TestData passes its own Properties when it creates a build
     * definition.
     */
    public Properties getBuildDefinitionProperties() {
        return null;
    }

    /**
     * Returns true unconditionally for the base test case to consult.
     */
    protected boolean needsProcess() {
        return true;
    }

    /**
     * Returns true unconditionally for the base test case to consult.
     */
    protected boolean shouldDeleteProcessArea() {
        return true;
    }

    /**
     * The test name plus a freshly generated UUID, so every call gives a new value, even twice
     * within one test, and repository items from different tests never share names.
     */
    protected String getUniqueName() {
        return getName() + UUID.generate().getUuidValue();
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Test Data Setup
    //
    ////////////////////////////////////////////////////////////////////////

    class TestData {
        /**
         * The stream that the workspace is created against; its UUID goes into the build
         * definition's properties.
         */
        public IWorkspace         stream;
        /**
         * Owned by the authenticated user; the tests deliver files and create change sets through
         * it.
         */
        public IWorkspace         workspace;
        /**
         * Added to the workspace in the constructor, and later compared against each descriptor's
         * component in hasVersionable.
         */
        public IComponent         component;
        /**
         * The folder where createBuildableFile places new files.
         */
        public IFolder            componentFolder;
        /**
         * Saved with a property holding the stream's UUID, and passed to every service call that
         * needs a build definition.
         */
        public IBuildDefinition   buildDefinition;
        /**
         * Saved with one translator entry; its UUID becomes the user property that marks each
         * created file.
         */
        public ILanguageDefinition languageDefinition;

        /**
         * The steps depend on each other: the workspace needs the stream, the component must be
         * added before its folder is read, and the translator is saved before the language
         * definition refers to its UUID.
         */
        public TestData(String name) throws TeamRepositoryException {

            IContributorHandle owner = getAuthenticatedContributor();

            // All names share the given suffix, so the items of one test can be told apart from
            // the others in the repository.
            stream = scmUtil.createStream("StreamFor_" + name, getProjectArea());
            workspace = scmUtil.createWorkspace("WorkspaceFor_" + name, owner, stream);
            component = scmUtil.getComponent(owner, "ComponentFor_" + name, true);
            scmUtil.addComponentToWorkspace(workspace, component);
            componentFolder = scmUtil.getComponentFolder(workspace, component);

            Properties buildProperties = new Properties();
            // The property value is the UUID of the stream, not of the workspace, even though the
            // key mentions workspace.
            buildProperties.setProperty("teamz.scm.workspaceUUID", stream.getItemId().getUuidValue());
            buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_" + name, getProjectArea(),
                    buildProperties);

            // A translator is created and saved first, because the language definition below
            // refers to it by UUID.
            IZosTranslator translator = ZosSystemDefinitionFactory.createTranslator();
            translator.setName("TranslatorFor_" + name);
            IServerSideSystemDefinitionService systemDefinitionService = (IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class);
            systemDefinitionService.saveSystemDefinition(translator);

            languageDefinition = ZosSystemDefinitionFactory.createLanguageDefinition();
            languageDefinition.setName("LanguageDefinitionFor_" + name);
            ITranslatorEntry translatorEntry = ZosSystemDefinitionFactory.createTranslatorEntry();
            // The entry kind marks the entry's value as a translator reference, and that value is
            // the saved translator's UUID.
            translatorEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator");
            translatorEntry.setValue(translator.getUuid());
            languageDefinition.getTranslators().add(translatorEntry);
            // The language definition is saved only after its translator entry is added, so the
            // saved definition already lists the translator.
            systemDefinitionService.saveSystemDefinition(languageDefinition);
        }
    }

    /**
     * Creates the file in the given folder and tags it with the language definition's UUID; it is
     * not committed here, because deliverFilesWithNewWorkItem does that.
     */
    private IVersionable createBuildableFile(String name, IFolder folder, ILanguageDefinition languageDefinition)
            throws TeamRepositoryException {
        IFileItem file = scmUtil.createFile(name, name, folder, null);
        // This user property is what links the file to the language definition; the file item is
        // returned as an IVersionable for the delivery and assertion helpers.
        file.setUserProperty("team.enterprise.language.definition", languageDefinition.getUuid());
        return file;
    }

    /**
     * Commits the files into a new change set, creates a work item, and links it to that change
     * set; the work item handle is what createBuildableSubsetFromWorkItems consumes.
     */
    private IWorkItemHandle deliverFilesWithNewWorkItem(IWorkspace workspace, IComponent component,
            List<IVersionable> files) throws TeamRepositoryException {
        IChangeSetHandle changeSetHandle = scmUtil.createChangeSet(workspace, component);
        scmUtil.commitSave(workspace, changeSetHandle, files, true);
        // Builds the summary suffix from the file names: files A and B give "_A_B", so the work
        // item is named WorkItemToDeliverA_B... with each name prefixed by an underscore, such as
        // WorkItemToDeliver_A_B.
        StringBuffer fileNames = new StringBuffer();
        for (IVersionable file : files) {
            fileNames.append("_" + file.getName());
        }
        IWorkItemHandle workItemHandle = workItemUtil.createWorkItem(getProjectArea(), "WorkItemToDeliver"
                + fileNames);
        // Linking through the link service is what connects the work item to the committed files,
        // and without it the work item would name no files.
        workItemUtil.associateWorkItemToChangeSets(workItemHandle, changeSetHandle, (ILinkService) getService(ILinkService.class));
        return workItemHandle;
    }

    /**
     * Builds an unsaved descriptor from the factory's shared instance, holding the file item, its
     * path and its component, for use in createBuildableSubset.
     */
    private IBuildableFileDesc2 createBuildableFileDesc(IVersionableHandle fileItem, String scmPath,
            IComponentHandle componentHandle) {
        IBuildableFileDesc2 buildableFileDesc = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
        buildableFileDesc.setComponent(componentHandle);
        buildableFileDesc.setFileItem(fileItem);
        buildableFileDesc.setScmPath(scmPath);
        return buildableFileDesc;
    }

    /**
     * Opens Contributor, creating if necessary
     * 
     * @param userId
     *            user id
     * @return Contributor contributor
     * @throws TeamRepositoryException
     */
    private IContributor getContributor(String userId) throws TeamRepositoryException {
        // Tries to find an existing contributor first, so that repeated runs reuse the same user
        // instead of creating duplicates.
        IContributor contributor;
        try {
            IContributorHandle contributorHandle = ((IContributorService) getService(IContributorService.class))
                    .fetchContributorByUserId(userId);
            contributor = (IContributor) getRepoItemService().fetchItem(contributorHandle,
                    IRepositoryItemService.COMPLETE);
        } catch (ItemNotFoundException e) {
            // Create the contributor
            contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
            // Reached only when the lookup throws ItemNotFoundException; the name, the user id and
            // the email address are all derived from userId.
            contributor.setName(userId);
            contributor.setEmailAddress(userId + "@mail.example");
            contributor.setUserId(userId);
            // The result of saveContributor replaces the local object, so the caller gets the
            // saved contributor and not the unsaved one.
            contributor = ((IContributorService) getService(IContributorService.class)).saveContributor(contributor);
        }
        // Either the fetched contributor or the newly saved one; other repository errors propagate
        // as TeamRepositoryException.
        return contributor;
    }

}
