/*
 * Runs the buildable subset client library against a live repository through its five calls:
 * getBuildableSubset, createBuildableSubsetFromWorkItems, createBuildableSubset,
 * deleteBuildableSubset and exists. Each test builds its own fixtures through TestData, which
 * creates a stream, a workspace, a component, a build definition, a translator and a language
 * definition. Most tests also create files tagged with that language definition. Some deliver
 * those files in a change set linked to a new work item, and others wrap them in hand-built file
 * descriptors. Negative tests pass null or empty arguments and expect a specific exception type.
 * Positive tests read the subset back and check its label, owner, visibility, build definition and
 * files with the private assertEquals. The overrides of setupUtils and setUp fill the helper and
 * client-library fields that every test depends on.
 */
package com.ibm.team.enterprise.buildablesubset.client.tests;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.client.IBuildableSubsetClientAPI;
import com.ibm.team.enterprise.buildablesubset.client.tests.util.BuildUtil;
import com.ibm.team.enterprise.buildablesubset.client.tests.util.WorkItemUtil;
import com.ibm.team.enterprise.buildablesubset.common.InvalidRuleException;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.enterprise.client.junit.AbstractEEClientTestCase;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import junit.framework.Assert;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * projectArea, scmUtil, getTeamRepository and getAuthenticatedContributor are not declared here,
 * so they come from the superclass. Each test method is run through the JUnit junit.framework
 * naming convention.
 */
public class BuildableSubsetClientAPITests extends AbstractEEClientTestCase {

    /**
     * Creates build definitions, both for TestData and for tests that need only a definition and
     * no files; assigned in setupUtils.
     */
    private BuildUtil buildUtil;
    /**
     * Creates work items and links them to change sets in deliverFilesWithNewWorkItem; assigned in
     * setupUtils.
     */
    private WorkItemUtil workItemUtil;
    /**
     * The API under test, looked up from the repository in setUp; every test calls it directly or
     * through getSubset.
     */
    private IBuildableSubsetClientAPI clientLibrary;
    /**
     * Never assigned, so every client call receives a null progress monitor.
     */
    private IProgressMonitor monitor = null;

    /**
     * The name is handed to the superclass; getName() later returns it, and getUniqueName builds
     * fixture names from it.
     */
    public BuildableSubsetClientAPITests(String name) {
        super(name);
    }

    /*---------------------------------------------
     |          Test getBuildableSubset          |
     ---------------------------------------------*/
    // The subset name is NULL
    public void testGetBuildableSubset_NoName() throws Exception {
        // A per-test unique suffix keeps streams, components and subsets from clashing with those
        // left by earlier runs.
        String uniqueName = getUniqueName();
        // Fixtures are built only to obtain a real build definition, so the null name is the sole
        // invalid argument.
        TestData testData = new TestData(uniqueName);

        try {
            // Reaching the fail call means no IllegalArgumentException was raised; any other
            // exception type escapes and errors the test.
            clientLibrary.getBuildableSubset(null, testData.buildDefinition, monitor);
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The build definition handle is NULL
    public void testGetBuildableSubset_NoBuildDefinition() throws Exception {
        // No TestData is needed because the build definition argument is deliberately null.
        String uniqueName = getUniqueName();

        try {
            clientLibrary.getBuildableSubset("SubsetFor_" + uniqueName, null, monitor);
            fail("Expect IllegalArgumentException on build definition");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The given subset does not exist in the given build definition
    public void testGetBuildableSubset_NonExist() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // Unlike deleteBuildableSubset, a lookup of an absent name is expected to return null
        // rather than throw.
        IBuildableSubset2 subset = clientLibrary.getBuildableSubset("NonExist_" + uniqueName,
                testData.buildDefinition, monitor);
        Assert.assertNull("Expect subset to be not found", subset);
    }

    /*-----------------------------------------------------------
     |          Test createBuildableSubsetFromWorkItems          |
     -----------------------------------------------------------*/
    // The subset name is NULL
    public void testCreateBuildableSubsetFromWorkItems_NoName() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // The file carries the language definition property, so it counts as buildable for the
        // subset.
        IVersionable file = createBuildableFile("File", testData.componentFolder,
                testData.languageDefinition);
        // Delivering gives the work item a change set, so the name check is the only thing that
        // can fail.
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        try {
            // Only the name is missing here; owner and visibility are also null, and the test
            // still expects the name to be rejected.
            clientLibrary.createBuildableSubsetFromWorkItems(null, null, null,
                    testData.buildDefinition, new IWorkItemHandle[] { workItemHandle }, false,
                    false, monitor);
            fail("Expect IllegalArgumentException on subset name");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The current user is the owner of the subset and the subset is public
    public void testCreateBuildableSubsetFromWorkItems_UserSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("File", testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        // An owner is given but the visibility is null.
        IBuildableSubset2 savedSubset = clientLibrary.createBuildableSubsetFromWorkItems(subsetName,
                getAuthenticatedContributor(), null, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false, monitor);
        // A non-null modified timestamp shows the returned subset came back from a save.
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL",
                savedSubset.getModifiedTimestamp());

        // Re-reading from the server checks what was stored, not the object returned by the create
        // call.
        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);
        // PUBLIC is expected although null was passed, so a null visibility is stored as public.
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PUBLIC_LITERAL,
                testData.buildDefinition, testData.component, Collections.singletonList(file),
                subset);
    }

    // The current user is the owner of the subset and the subset is private
    public void testCreateBuildableSubsetFromWorkItems_UserPrivateSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("File", testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        // Owner and private visibility are passed together, which is the valid way to request a
        // private subset.
        IBuildableSubset2 savedSubset = clientLibrary.createBuildableSubsetFromWorkItems(subsetName,
                getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL,
                testData.buildDefinition, new IWorkItemHandle[] { workItemHandle }, false, false,
                monitor);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL",
                savedSubset.getModifiedTimestamp());

        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL,
                testData.buildDefinition, testData.component, Collections.singletonList(file),
                subset);
    }

    // The build definition handle is NULL
    public void testCreateBuildableSubsetFromWorkItems_NoBuildDefinition() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("File", testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        try {
            // Every other argument is valid, so only the null build definition can trigger the
            // exception.
            clientLibrary.createBuildableSubsetFromWorkItems(subsetName,
                    getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL, null,
                    new IWorkItemHandle[] { workItemHandle }, false, false, monitor);
            fail("Expect IllegalArgumentException on subset build definition");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // No user handle is provided and private subset is specified
    public void testCreateBuildableSubsetFromWorkItems_NoUserAndPrivate() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("File", testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        try {
            // A private subset with no owner must be refused with IllegalArgumentException.
            clientLibrary.createBuildableSubsetFromWorkItems(subsetName, null,
                    Visibility.PRIVATE_LITERAL, testData.buildDefinition,
                    new IWorkItemHandle[] { workItemHandle }, false, false, monitor);
            fail("Expect IllegalArgumentException on no user but visibility is private");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The work item handle array is empty
    public void testCreateBuildableSubsetFromWorkItems_NoWorkItem() throws Exception {
        // Only a build definition is needed, because no work items or files take part.
        IBuildDefinition buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_"
                + getUniqueName(), projectArea);

        try {
            // An empty work item array is reported as InvalidRuleException, not
            // IllegalArgumentException. This differs from an empty descriptor array passed to
            // createBuildableSubset.
            clientLibrary.createBuildableSubsetFromWorkItems("SubsetFor_" + getUniqueName(),
                    (IContributorHandle) null, (Visibility) null, buildDefinition,
                    new IWorkItemHandle[] {}, false, false, monitor);
            fail("Expect InvalidRuleException");
        } catch (InvalidRuleException e) {
            // Expect exception
        }
    }

    // The work item handle array contains one work item
    public void testCreateBuildableSubsetFromWorkItems_OneWorkItem() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("File", testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        // With no owner and no visibility, the expected result is a null owner and a public
        // subset.
        IBuildableSubset2 savedSubset = clientLibrary.createBuildableSubsetFromWorkItems(subsetName,
                (IContributorHandle) null, (Visibility) null, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false, monitor);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL",
                savedSubset.getModifiedTimestamp());

        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);
        // A null expected owner makes assertEquals require that the stored subset has no owner.
        assertEquals(subsetName, null, Visibility.PUBLIC_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset);
    }

    // The work item handle array contains two work items
    public void testCreateBuildableSubsetFromWorkItems_TwoWorkItems() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // Each of the two work items gets its own change set holding a single file.
        IWorkItemHandle[] workItemHandles = new IWorkItemHandle[2];
        IVersionable file1 = createBuildableFile("File1", testData.componentFolder,
                testData.languageDefinition);
        // The file is delivered in the first work item.
        workItemHandles[0] = deliverFilesWithNewWorkItem(testData.workspace, testData.component,
                Collections.singletonList(file1));
        IVersionable file2 = createBuildableFile("File2", testData.componentFolder,
                testData.languageDefinition);
        // The second file goes into a separate change set and work item, so the subset must merge
        // files from both.
        workItemHandles[1] = deliverFilesWithNewWorkItem(testData.workspace, testData.component,
                Collections.singletonList(file2));
        // The files collect the expected versionables in delivery order, but assertEquals checks
        // only presence, not order.
        List<IVersionable> files = new ArrayList<IVersionable>();
        Collections.addAll(files, file1, file2);

        String subsetName = "SubsetFor_" + uniqueName;
        // Both work item handles are passed in one call.
        IBuildableSubset2 savedSubset = clientLibrary.createBuildableSubsetFromWorkItems(subsetName,
                (IContributorHandle) null, (Visibility) null, testData.buildDefinition,
                workItemHandles, false, false, monitor);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL",
                savedSubset.getModifiedTimestamp());

        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, null, Visibility.PUBLIC_LITERAL, testData.buildDefinition,
                testData.component, files, subset);
    }

    /*----------------------------------------------
     |          Test createBuildableSubset        |
     ----------------------------------------------*/
    // The subset name is NULL
    public void testCreateBuildableSubset_NoName() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // The file name includes the unique suffix, so the SCM path match in hasVersionable is
        // specific to this test.
        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        // The descriptor is built by hand, using the file's plain name as the SCM path, instead of
        // deriving it from a work item.
        IBuildableFileDesc2[] buildableFileDescs = new IBuildableFileDesc2[] { createBuildableFileDesc(
                file, file.getName(), testData.component) };

        try {
            // Null owner and visibility are legal here, so only the null name can cause the
            // rejection.
            clientLibrary.createBuildableSubset(null, (IContributorHandle) null,
                    (Visibility) null, testData.buildDefinition, buildableFileDescs, monitor);
            fail("Expect IllegalArgumentException on subset name");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The current user is the owner of the subset and the subset is public
    public void testCreateBuildableSubset_UserSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = new IBuildableFileDesc2[] { createBuildableFileDesc(
                file, file.getName(), testData.component) };

        String subsetName = "SubsetFor_" + uniqueName;
        // The owner is set and the visibility is null.
        IBuildableSubset2 savedSubset = clientLibrary.createBuildableSubset(subsetName,
                getAuthenticatedContributor(), null, testData.buildDefinition, buildableFileDescs,
                monitor);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL",
                savedSubset.getModifiedTimestamp());

        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);
        // As in the work item variant, a null visibility reads back as public.
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PUBLIC_LITERAL,
                testData.buildDefinition, testData.component, Collections.singletonList(file),
                subset);
    }

    // The current user is the owner of the subset and the subset is private
    public void testCreateBuildableSubset_UserPrivateSubset() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = new IBuildableFileDesc2[] { createBuildableFileDesc(
                file, file.getName(), testData.component) };

        String subsetName = "SubsetFor_" + uniqueName;
        // The private subset is created with an explicit owner.
        IBuildableSubset2 savedSubset = clientLibrary.createBuildableSubset(subsetName,
                getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL,
                testData.buildDefinition, buildableFileDescs, monitor);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL",
                savedSubset.getModifiedTimestamp());

        IBuildableSubset2 subset = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL,
                testData.buildDefinition, testData.component, Collections.singletonList(file),
                subset);
    }

    // The build definition handle is NULL
    public void testCreateBuildableSubset_NoBuildDefinition() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = new IBuildableFileDesc2[] { createBuildableFileDesc(
                file, file.getName(), testData.component) };

        String subsetName = "SubsetFor_" + uniqueName;
        try {
            // The build definition is the only invalid argument.
            clientLibrary.createBuildableSubset(subsetName, getAuthenticatedContributor(),
                    Visibility.PRIVATE_LITERAL, null, buildableFileDescs, monitor);
            fail("Expect IllegalArgumentException on subset build definition");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // No user handle is provided and private subset is specified
    public void testCreateBuildableSubset_NoUserAndPrivate() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = new IBuildableFileDesc2[] { createBuildableFileDesc(
                file, file.getName(), testData.component) };

        String subsetName = "SubsetFor_" + uniqueName;
        try {
            // The owner is null while the visibility is private, which must be rejected.
            clientLibrary.createBuildableSubset(subsetName, null, Visibility.PRIVATE_LITERAL,
                    testData.buildDefinition, buildableFileDescs, monitor);
            fail("Expect IllegalArgumentException on no user but visibility is private");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The buildable file descriptors is null
    public void testCreateBuildableSubset_NoBuildableFile() throws Exception {
        // No files are needed because the descriptor array itself is null.
        IBuildDefinition buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_"
                + getUniqueName(), projectArea);

        try {
            // A null descriptor array is rejected with IllegalArgumentException.
            clientLibrary.createBuildableSubset("SubsetFor_" + getUniqueName(),
                    (IContributorHandle) null, (Visibility) null, buildDefinition, null, monitor);
            fail("Expect IllegalArgumentException on buildable file descriptors");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The buildable file descriptors is empty
    public void testCreateBuildableSubset_EmptyBuildableFile() throws Exception {
        IBuildDefinition buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_"
                + getUniqueName(), projectArea);

        try {
            // An empty descriptor array is also IllegalArgumentException here, whereas an empty
            // work item array gives InvalidRuleException.
            clientLibrary.createBuildableSubset("SubsetFor_" + getUniqueName(),
                    (IContributorHandle) null, (Visibility) null, buildDefinition,
                    new IBuildableFileDesc2[] {}, monitor);
            fail("Expect IllegalArgumentException on buildable file descriptors");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The buildable file descriptors has one element
    public void testCreateBuildableSubset_OneBuildableFile() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IBuildableFileDesc2[] buildableFileDescs = new IBuildableFileDesc2[] { createBuildableFileDesc(
                file, file.getName(), testData.component) };

        String subsetName = "SubsetFor_" + uniqueName;
        // The returned subset is checked directly, without re-reading it through getSubset.
        IBuildableSubset2 subset = clientLibrary.createBuildableSubset(subsetName,
                getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL,
                testData.buildDefinition, buildableFileDescs, monitor);
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PRIVATE_LITERAL,
                testData.buildDefinition, testData.component, Collections.singletonList(file),
                subset);
    }

    /*-------------------------------------------
     |          Test deleteBuildableSubset       |
     -------------------------------------------*/
    // The subset name is NULL
    public void testDeleteBuildableSubset_NoName() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        try {
            // The build definition is valid, so only the null name is at fault.
            clientLibrary.deleteBuildableSubset(null, testData.buildDefinition, monitor);
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The build definition handle is NULL
    public void testDeleteBuildableSubset_NoBuildDefinition() throws Exception {
        String uniqueName = getUniqueName();

        try {
            // The null build definition is rejected before any lookup.
            clientLibrary.deleteBuildableSubset("SubsetFor_" + uniqueName, null, monitor);
            fail("Expect IllegalArgumentException on build definition");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The subset does not exist
    public void testDeleteBuildableSubset_NoExist() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // The name is never created, so deletion has nothing to find.
        String subsetName = "SubsetNonExist_" + uniqueName;
        try {
            // Deleting an absent subset throws TeamRepositoryException, whereas getBuildableSubset
            // returns null for the same case.
            clientLibrary.deleteBuildableSubset(subsetName, testData.buildDefinition, monitor);
            fail("Expect resource not exist");
        } catch (TeamRepositoryException e) {
            // Expect exception
        }

    }

    // The user is not the owner of the subset
    public void testDeleteBuildableSubset_WrongUser() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        // getContributor returns that user, creating it first if the repository lacks it, so the
        // subset gets an owner other than the logged-in user.
        IContributor testJazzUser1 = getContributor("TestJazzUser1");
        String subsetName = "SubsetFor_" + uniqueName;
        // Save subset with TestJazzUser1 as the contributor
        clientLibrary.createBuildableSubsetFromWorkItems(subsetName, testJazzUser1, (Visibility) null,
                testData.buildDefinition, new IWorkItemHandle[] { workItemHandle }, false, false,
                monitor);

        // Confirms the subset was saved with that other contributor as owner before trying to
        // delete it.
        IBuildableSubset2 subset1 = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, testJazzUser1, Visibility.PUBLIC_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset1);

        // The current user should not be able to delete the subset
        try {
            // The logged-in user is not the owner, so the delete must throw.
            clientLibrary.deleteBuildableSubset(subsetName, testData.buildDefinition, monitor);
            fail("The user should not be able to update the susbset");
        } catch (TeamRepositoryException e) {
            // Expect exception
            String errorMessage = e.getMessage();
            // A handle does not hold the name, so the full contributor item is fetched to read it.
            IContributor contributor = (IContributor) getTeamRepository().itemManager()
                    .fetchCompleteItem(getAuthenticatedContributor(), 0, null);
            // Only an error naming the current user counts as the expected refusal; a
            // TeamRepositoryException for any other reason fails the test.
            if (!errorMessage.contains(contributor.getName())) {
                fail("The user should not be able to update the susbset");
            }
        }
    }

    // A subset is deleted
    public void testDeleteBuildableSubset_RightUser() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        // The current user owns the subset, so the later delete is permitted.
        clientLibrary.createBuildableSubsetFromWorkItems(subsetName,
                getAuthenticatedContributor(), (Visibility) null, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false, monitor);

        IBuildableSubset2 subset1 = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, getAuthenticatedContributor(), Visibility.PUBLIC_LITERAL,
                testData.buildDefinition, testData.component, Collections.singletonList(file),
                subset1);

        // A successful delete returns a non-null timestamp string.
        String timestamp = clientLibrary.deleteBuildableSubset(subsetName,
                testData.buildDefinition, monitor);
        Assert.assertNotNull("Expect timestamp from deletion", timestamp);

        // After deletion the lookup must return null.
        subset1 = getSubset(subsetName, testData.buildDefinition);
        assertNull("Expect resource to be deleted", subset1);
    }

    // A subset is deleted
    public void testDeleteBuildableSubset_Success() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("File", testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        // The subset has no owner, and the logged-in user is still expected to be able to delete
        // it.
        clientLibrary.createBuildableSubsetFromWorkItems(subsetName, (IContributorHandle) null,
                (Visibility) null, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false, monitor);

        IBuildableSubset2 subset1 = getSubset(subsetName, testData.buildDefinition);
        assertEquals(subsetName, null, Visibility.PUBLIC_LITERAL, testData.buildDefinition,
                testData.component, Collections.singletonList(file), subset1);

        String timestamp = clientLibrary.deleteBuildableSubset(subsetName,
                testData.buildDefinition, monitor);
        // As with an owned subset, the delete must return a timestamp.
        Assert.assertNotNull("Expect timestamp from deletion", timestamp);

        subset1 = getSubset(subsetName, testData.buildDefinition);
        Assert.assertNull("Expect resource to be deleted", subset1);
    }

    /*-----------------------------------
     |          Test exists            |
     -----------------------------------*/
    // The subset name is NULL
    public void testExists_NoName() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        try {
            // A null name passed to exists must raise IllegalArgumentException.
            clientLibrary.exists(null, testData.buildDefinition, monitor);
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The build definition handle is NULL
    public void testExists_NoBuildDefinition() throws Exception {
        String uniqueName = getUniqueName();

        try {
            // The unique name is used raw here, since it never reaches a lookup.
            clientLibrary.exists(uniqueName, null, monitor);
            fail("Expect IllegalArgumentException on name");
        } catch (IllegalArgumentException e) {
            // Expect exception
        }
    }

    // The given subset does not exists
    public void testExists_NonExistence() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        // The subset was never created, so exists must return false.
        boolean value = clientLibrary.exists("SubsetFor_" + uniqueName, testData.buildDefinition,
                monitor);
        Assert.assertFalse("Donot expect subset to be not found", value);
    }

    // The given subset does exists
    public void testExists_Existence() throws Exception {
        String uniqueName = getUniqueName();
        TestData testData = new TestData(uniqueName);

        IVersionable file = createBuildableFile("FileFor_" + uniqueName, testData.componentFolder,
                testData.languageDefinition);
        IWorkItemHandle workItemHandle = deliverFilesWithNewWorkItem(testData.workspace,
                testData.component, Collections.singletonList(file));

        String subsetName = "SubsetFor_" + uniqueName;
        // Create a subset from work items without an owner
        IBuildableSubset2 savedSubset = clientLibrary.createBuildableSubsetFromWorkItems(subsetName,
                (IContributorHandle) null, (Visibility) null, testData.buildDefinition,
                new IWorkItemHandle[] { workItemHandle }, false, false, monitor);
        Assert.assertNotNull("Subset '" + subsetName + "' creation timestamp should not be NULL",
                savedSubset.getModifiedTimestamp());

        // exists must report true right after the create call returns.
        boolean value = clientLibrary.exists(subsetName, testData.buildDefinition, monitor);
        Assert.assertTrue("Expect subset to be found", value);
    }

    /**
     * Overloads the JUnit assertEquals with a subset-specific check; a null expected owner or
     * visibility means the stored field must be null.
     */
    private void assertEquals(String expectedName, IAuditableHandle expectedContributorHandle,
            Visibility expectedVisibility, IBuildDefinition expectedBuildDefinition,
            IComponent expectedComponent, List<IVersionable> expectedVersionables,
            IBuildableSubset2 subset) throws TeamRepositoryException {
        // Checked first, because every later line dereferences the subset.
        Assert.assertNotNull("Expect a subset but get NULL", subset);

        // The label holds the name given at creation.
        Assert.assertEquals("Subset label is not correct", expectedName, subset.getLabel());

        // Owners are compared by UUID string, so two different handle objects for the same
        // contributor still match.
        if (expectedContributorHandle == null) {
            Assert.assertNull("Owner is not correct", subset.getOwner());
        } else {
            Assert.assertEquals("Owner is not correct", expectedContributorHandle.getItemId()
                    .getUuidValue(), subset.getOwner().getItemId().getUuidValue());
        }

        // Callers of this class always pass a non-null visibility, so the null branch is not
        // reached by the tests shown.
        if (expectedVisibility == null) {
            Assert.assertNull("Visibility is not correct", subset.getVisibility());
        } else {
            // Visibility literals are compared by name.
            Assert.assertEquals("Visibility is not correct", expectedVisibility.getName(), subset
                    .getVisibility().getName());
        }

        // The subset must point at the same build definition item, compared by UUID string.
        Assert.assertEquals("Build definition is not correct", expectedBuildDefinition.getItemId()
                .getUuidValue(), subset.getBuildDefinition().getItemId().getUuidValue());

        // Each expected file must be present, but extra descriptors in the subset are not
        // detected.
        for (IVersionable expectedVersionable : expectedVersionables) {
            // The file's plain name is used as the SCM path to look for.
            if (!hasVersionable(expectedVersionable, expectedVersionable.getName(),
                    expectedComponent, subset)) {
                fail("Could not find '" + expectedVersionable.getName() + "' in subset.");
            }
        }
    }

    /**
     * Scans the subset's descriptors linearly and returns true at the first one that has the same
     * file item UUID, an SCM path containing the given text and the same component UUID. The path
     * test is a substring match, so a path such as "/dir/FileFor_x" matches the name "FileFor_x".
     */
    private boolean hasVersionable(IVersionable versionable, String scmPath, IComponent component,
            IBuildableSubset2 subset) {
        // getBuildableFileDescs is iterated raw, so each element is cast.
        Iterator iterator = subset.getBuildableFileDescs().iterator();
        while (iterator.hasNext()) {
            IBuildableFileDesc2 buildableFileDesc = (IBuildableFileDesc2) iterator.next();
            if (versionable.getItemId().getUuidValue()
                    .equals(buildableFileDesc.getFileItem().getItemId().getUuidValue())) {
                if (buildableFileDesc.getScmPath().contains(scmPath)) {
                    if (component.getItemId().getUuidValue()
                            .equals(buildableFileDesc.getComponent().getItemId().getUuidValue())) {
                        return true;
                    }
                }
            }
        }
        // Reached when the subset is empty or no descriptor satisfies all three conditions.
        return false;
    }

    /*----------------------------------------
     |          Helper methods             |
     ----------------------------------------*/
    /**
     * Generate a unique name using test case method name and a uuid
     * 
     * @return the unique name
     */
    private String getUniqueName() {
        // Joins the test method name and a new UUID value, so the name is unique per call,
        // including repeated calls within one test.
        return getName() + UUID.generate().getUuidValue();
    }

    /**
     * Create a buildable file
     */
    private IVersionable createBuildableFile(String name, IFolder folder,
            ILanguageDefinition languageDefinition) throws TeamRepositoryException {
        // The file is created in the given component folder through the superclass's SCM helper.
        IFileItem file = scmUtil.createFile(name, name, folder, null);
        // This user property links the file to the language definition saved in TestData, by that
        // definition's UUID.
        file.setUserProperty("team.enterprise.language.definition", languageDefinition
                .getUuid());

        // The same object is later committed by deliverFilesWithNewWorkItem or wrapped in a
        // descriptor.
        return file;
    }

    /**
     * Commit the specified files in a new change set of the workspace and return a new work item
     * associated to that change set
     * 
     * @return the work item handle
     */
    private IWorkItemHandle deliverFilesWithNewWorkItem(IWorkspaceConnection workspace,
            IComponent component, List<IVersionable> files) throws TeamRepositoryException {
        // A fresh change set per call means each work item covers exactly the files passed in.
        IChangeSetHandle changeSetHandle = scmUtil.createChangeSet(workspace, component);
        scmUtil.commitSave(workspace, changeSetHandle, files, true);

        // The summary lists the file names; for one file named File1 it reads
        // WorkItemToDeliver_File1.
        StringBuffer fileNames = new StringBuffer();
        for (IVersionable file : files) {
            fileNames.append("_" + file.getName());
        }
        IWorkItemHandle workItemHandle = workItemUtil.createWorkItem(projectArea,
                "WorkItemToDeliver" + fileNames);
        // The tests that build subsets from work items expect to find these files through this
        // link.
        workItemUtil.associateWorkItemToChangeSets(workItemHandle, changeSetHandle);

        return workItemHandle;
    }

    /**
     * Get the subest with the given subset name
     * 
     * @param name
     *            The subset name
     * @return The subset if found. Otherwise NULL.
     * @throws TeamRepositoryException
     */
    private IBuildableSubset2 getSubset(String name, IBuildDefinitionHandle buildDefinitionHandle)
            throws TeamRepositoryException {
        // Returns null when the subset is absent, which lets the delete tests assert removal.
        IBuildableSubset2 subset = clientLibrary.getBuildableSubset(name, buildDefinitionHandle,
                monitor);
        return subset;
    }

    private IBuildableFileDesc2 createBuildableFileDesc(IVersionableHandle fileItem,
            String scmPath, IComponentHandle componentHandle) {
        // Descriptors come from the factory singleton and are filled in by the calls that follow.
        IBuildableFileDesc2 buildableFileDesc = BuildablesubsetFactory.eINSTANCE
                .createBuildableFileDesc();
        // Component, file item and SCM path are the three fields that hasVersionable later checks.
        buildableFileDesc.setComponent(componentHandle);
        buildableFileDesc.setFileItem(fileItem);
        buildableFileDesc.setScmPath(scmPath);

        return buildableFileDesc;
    }

    /**
     * Get the contributor with the given user id. If the contributor doesn't exist, a new
     * contributor will be created
     * 
     * @param userId
     *            The user id
     * @return The found or created contributor
     * @throws TeamRepositoryException
     */
    private IContributor getContributor(String userId) throws TeamRepositoryException {
        // Remains null only if the fetch throws an exception other than ItemNotFoundException, in
        // which case that exception propagates.
        IContributor contributor = null;

        try {
            // Get the contributor handle first
            IContributorHandle contributorHandle = getTeamRepository().contributorManager()
                    .fetchContributorByUserId(userId, null);
            // Get the actually contributor item
            contributor = (IContributor) getTeamRepository().itemManager().fetchCompleteItem(
                    contributorHandle, 0, null);
        } catch (ItemNotFoundException e) {
            // A new contributor item is created, using the user id as both the name and the login
            // id.
            contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
            contributor.setName(userId);
            contributor.setEmailAddress(userId + "@users.example");
            contributor.setUserId(userId);

            // The saved copy returned by the repository replaces the local draft.
            contributor = getTeamRepository().contributorManager().saveContributor(contributor,
                    null);
        }
        return contributor;
    }

    /*-------------------------------
     |          Utilities          |
     -------------------------------*/
    protected boolean needsProcess() {
        // Tells the base class that this test needs process support.
        return true;
    }

    protected boolean shouldDeleteProcessArea() {
        // Tells the base class to delete the process area afterwards.
        return true;
    }

    @Override
    protected void setupUtils() throws Exception {
        // The base utilities are set up first, then the two helpers are built on the same
        // repository connection.
        super.setupUtils();

        buildUtil = new BuildUtil(getTeamRepository());
        workItemUtil = new WorkItemUtil(getTeamRepository());
    }

    @Override
    protected void setUp() throws Exception {
        // The base setup runs before the client library is looked up from the repository.
        super.setUp();
        // The lookup is cast to the API interface used by every test.
        clientLibrary = (IBuildableSubsetClientAPI) getTeamRepository().getClientLibrary(
                IBuildableSubsetClientAPI.class);
    }

    /**
     * An inner (non-static) class, so its constructor can reach scmUtil, projectArea and buildUtil
     * of the enclosing test. Every fixture name is prefixed with the name given to the
     * constructor.
     */
    class TestData {
        /**
         * Owner of the new workspace and component.
         */
        public IContributor owner;
        /**
         * The build definition refers to this stream's resolved workspace.
         */
        public IWorkspaceConnection stream;
        /**
         * Files are created and change sets committed here.
         */
        public IWorkspaceConnection workspace;
        public IComponent component;
        /**
         * Parent folder for every file created through createBuildableFile.
         */
        public IFolder componentFolder;
        public IBuildDefinition buildDefinition;
        /**
         * Its UUID is stamped on each created file.
         */
        public ILanguageDefinition languageDefinition;

        public TestData(String name) throws TeamRepositoryException {

            // Create a stream and a workspace
            owner = getTeamRepository().loggedInContributor();
            // The stream is created in the test's project area.
            stream = scmUtil.createStream(projectArea, "StreamFor_" + name);
            // The workspace is created against the stream, owned by the logged-in user.
            workspace = scmUtil.createWorkspace("WorkspaceFor_" + name, owner, stream);

            // Add component to the workspace
            component = scmUtil.createComponent("ComponentFor_" + name, owner);
            // The component must be in the workspace before its folder can be resolved there.
            scmUtil.addComponentToWorkspace(component, workspace);

            // Get the target component folder in workspace
            componentFolder = scmUtil.getComponentFolder(component, workspace);

            // Create a build definition
            Properties buildProperties = new Properties();
            // The build definition refers to the stream through its resolved workspace UUID.
            buildProperties.setProperty("teamz.scm.workspaceUUID", stream.getResolvedWorkspace()
                    .getItemId().getUuidValue());
            // This is the build definition that every subset in the tests is attached to.
            buildDefinition = buildUtil.createBuildDefinition("BuildDefinitionFor_" + name,
                    projectArea, buildProperties);

            // The system definition client is used to persist both the translator and the language
            // definition.
            ISystemDefinitionClient systemDefinitionClient = (ISystemDefinitionClient) getTeamRepository()
                    .getClientLibrary(ISystemDefinitionClient.class);
            // Create and save the translator
            IZosTranslator translator = ZosSystemDefinitionFactory.createTranslator();
            // The translator belongs to the same project area as the language definition.
            translator.setProjectAreaUuid(projectArea.getItemId().getUuidValue());
            translator.setName("TranslatorFor_" + name);
            // Saved first so its UUID exists before the language definition refers to it.
            systemDefinitionClient.saveSystemDefinition(translator, null);

            // Create and save a language definition using the translator
            languageDefinition = ZosSystemDefinitionFactory.createLanguageDefinition();
            // The language definition belongs to the same project area.
            languageDefinition.setProjectAreaUuid(projectArea.getItemId().getUuidValue());
            languageDefinition.setName("LanguageDefinitionFor_" + name);
            // The translator entry links the language definition to the translator saved above.
            ITranslatorEntry translatorEntry = ZosSystemDefinitionFactory.createTranslatorEntry();
            translatorEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator");
            // The entry's value is the translator's UUID.
            translatorEntry.setValue(translator.getUuid());
            languageDefinition.getTranslators().add(translatorEntry);
            // Saved last, after its translator entry is attached.
            systemDefinitionClient.saveSystemDefinition(languageDefinition, null);
        }
    }
}
