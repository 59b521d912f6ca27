/*
 * Integration tests for the REST service that serves compile results of a build. Each test builds
 * compile contributions, packages, sources or problem text with BuildItemFactory and links them to
 * the shared build result fResult. It saves the child items, saves fResult and registers the
 * contributions through the build service's addBuildResultContributions. Only then does it request
 * a build/compile URI built from saved item UUIDs and check the JSON or plain-text reply. The
 * inherited helpers build the URIs, send the requests and read JSON values.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileOutputFile;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.LinkedList;

public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Build result shared by the tests; each test links its items to it, then replaces the field
     * with the instance returned by save before registering contributions and reading its UUID for
     * the URI.
     */
    private IBuildResult fResult;

    /**
     * Three compile contributions, each with 6 errors, 7 warnings and one empty package, must come
     * back from the contributions listing as three JSON objects with matching counts.
     */
    public void testGetCompileContributions() throws Exception {
        int numContributions = 3;
        int numErrors = 6;
        int numWarnings = 7;

        // setup contributions and add them to the build result
        IBuildResultContribution[] contributions = new IBuildResultContribution[numContributions];
        for (int i = 0; i < numContributions; i++) {

            ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
            compileContribution.setBuildResult(fResult);
            compileContribution.setErrorCount(numErrors);
            // Error and warning text are stored as content made from a compile problem's string
            // form; only the counts are asserted below, not this text.
            compileContribution.setErrors(stringToContent(createCompileProblem(true).toString()));
            compileContribution.setWarningCount(numWarnings);
            compileContribution.setWarnings(stringToContent(createCompileProblem(false).toString()));
            // One package per contribution, which the listing must report as a packageCount of 1.
            compileContribution.getCompilePackages().add(BuildItemFactory.createCompilePackage());
            compileContribution.setCompilerName(getTestName() + "_contribution" + i);
            // The instance returned by save replaces the local one, and that saved instance is
            // what gets wrapped into the array.
            compileContribution = save(compileContribution);

            // Only the suffix _component plus the index is passed here, while the check below
            // expects the stored component name to also start with the test name.
            contributions[i] = createNewIBuildResultContribution("_component" + i, compileContribution, false);
        }
        // fResult is saved before contributions are added to it, and the call receives the saved
        // instance.
        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        // fetch all contributions in the context of build results using rest
        // service
        String uri = getUri("build/compile");
        // The finished path is build/compile/<result UUID>/contributions.
        uri = uri + "/" + fResult.getItemId().getUuidValue();
        uri = uri + "/contributions";

        JSONArray contributionArray = getJsonArray(uri);
        assertNotNull(contributionArray);
        assertEquals(numContributions, contributionArray.size());
        // traverse[compiler contributions] table and check details
        for (int i = 0; i < numContributions; i++) {
            // Reply entry i is compared with contribution i, so the assertions require the service
            // to return contributions in the order they were added.
            JSONObject contribution = (JSONObject) contributionArray.get(i);
            assertEquals(getTestName() + "_component" + i, contribution.get("componentName"));
            assertEquals(1, getInt(contribution, "packageCount"));
            assertEquals(numWarnings, getInt(contribution, ICompileContribution.PROPERTY_WARNING_COUNT));
            assertEquals(numErrors, getInt(contribution, ICompileContribution.PROPERTY_ERROR_COUNT));
        }
    }

    /**
     * Two contributions with two packages each; the query filters by the first contribution's
     * component and checks that contribution's first package.
     */
    public void testGetCompilePackages() throws Exception {
        int numPackages = 2;
        int numContributions = 2;
        int numErrors = 6;
        int numWarnings = 7;

        // setup packages, contributions and add them to the build result
        IBuildResultContribution[] contributions = new IBuildResultContribution[numContributions];
        for (int i = 0; i < numContributions; i++) {
            // setup packages
            LinkedList<ICompilePackage> packages = new LinkedList<ICompilePackage>();
            for (int j = 0; j < numPackages; j++) {
                ICompilePackage aPackage = BuildItemFactory.createCompilePackage();
                aPackage.setBuildResult(fResult);
                aPackage.setErrorCount(numErrors);
                aPackage.setWarningCount(numWarnings);
                // Names join both indexes, e.g. i = 0, j = 1 gives _package01, so the first
                // package of the first contribution is _package00.
                aPackage.setPackageName(getTestName() + "_package" + i + j);
                aPackage.setPackageType("package");
                // Class count reuses numPackages, giving 2, which is the value asserted on the
                // returned package.
                aPackage.setClassCount(numPackages);

                // Packages are saved individually before being added to the contribution's package
                // list.
                aPackage = save(aPackage);
                packages.add(aPackage);
            }

            ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
            compileContribution.setBuildResult(fResult);
            compileContribution.getCompilePackages().addAll(packages);
            compileContribution.setCompilerName("contribution" + i);
            compileContribution = save(compileContribution);

            contributions[i] = createNewIBuildResultContribution("contributionComponent" + i, compileContribution, false);
        }
        fResult = save(fResult);
        getBuildService().addBuildResultContributions(fResult, contributions, null);

        // fetch the packages of the first component using the rest service
        String uri = getUri("build/compile");
        uri = uri + "/" + fResult.getItemId().getUuidValue();
        uri = uri + "/packages";
        // Adds a component query parameter, so the path becomes .../packages?component=<component
        // name of contributions[0]>.
        uri = uri + "?component";
        uri = uri + "=" + contributions[0].getComponentName();

        JSONArray contributionArray = getJsonArray(uri);
        assertNotNull(contributionArray);
        // Both numContributions and numPackages are 2, so this size equals the number of packages
        // in the single queried contribution.
        assertEquals(numContributions, contributionArray.size());

        // Entry 0 is expected to be the first package added, named with i = 0 and j = 0.
        JSONObject package0 = (JSONObject) contributionArray.get(0);
        assertEquals(getTestName() + "_package00", package0.get(ICompilePackage.PROPERTY_PACKAGE_NAME));
        assertEquals(numPackages, getInt(package0, ICompilePackage.PROPERTY_CLASS_COUNT));
        assertEquals(numWarnings, getInt(package0, ICompilePackage.PROPERTY_WARNING_COUNT));
        assertEquals(numErrors, getInt(package0, ICompilePackage.PROPERTY_ERROR_COUNT));
        assertEquals("package", package0.get(ICompilePackage.PROPERTY_PACKAGE_TYPE));

    }

    /**
     * Two top-level packages of type component each hold two saved child packages; the children
     * endpoint of the first top-level package must list its two children under subPackages.
     */
    public void testGetCompilePackageChildrenWithSubCompilePackages() throws Exception {
        int numPackages = 2;
        int numChildren = 2;
        int numErrors = 6;
        int numWarnings = 7;

        // setup packages, contributions and add them to the build result
        LinkedList<ICompilePackage> packages = new LinkedList<ICompilePackage>();
        // Receives the UUID of the very first child saved, which is compared with the item ID
        // property of the first returned child.
        String itemId = "";
        for (int i = 0; i < numPackages; i++) {

            // setup sub compilations for packages
            LinkedList<ICompilePackage> children = new LinkedList<ICompilePackage>();
            for (int j = 0; j < numChildren; j++) {
                ICompilePackage childPackage = BuildItemFactory.createCompilePackage();
                childPackage.setBuildResult(fResult);
                childPackage.setErrorCount(numErrors);
                childPackage.setWarningCount(numWarnings);
                childPackage.setPackageName(getTestName() + "_childPackage" + i + j);
                childPackage.setPackageType("package");
                childPackage.setClassCount(numPackages);
                childPackage = save(childPackage);
                // i + j is 0 only when i = 0 and j = 0, the first child of the first parent.
                if (i + j == 0)
                    itemId = childPackage.getItemId().getUuidValue();
                children.add(childPackage);
            }

            ICompilePackage aPackage = BuildItemFactory.createCompilePackage();
            aPackage.setBuildResult(fResult);
            aPackage.setPackageName(getTestName() + "_package" + i);
            aPackage.setPackageType("component");
            // Children are saved first and then added to the parent's sub-package list; the parent
            // itself is saved afterwards.
            aPackage.getSubCompilePackages().addAll(children);
            aPackage = save(aPackage);
            packages.add(aPackage);
        }

        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setBuildResult(fResult);
        compileContribution.getCompilePackages().addAll(packages);
        compileContribution.setCompilerName(getTestName() + "contribution");
        compileContribution = save(compileContribution);
        fResult = save(fResult);
        getBuildService().addBuildResultContributions(
                fResult,
                new IBuildResultContribution[] { createNewIBuildResultContribution("contributionComponent", compileContribution, false) },
                null);

        // fetch the children of the first package using the rest service
        String uri = getUri("build/compile");
        uri = uri + "/" + fResult.getItemId().getUuidValue();
        uri = uri + "/packages";
        uri = uri + "/" + packages.get(0).getItemId().getUuidValue();
        // The finished path is build/compile/<result UUID>/packages/<first parent UUID>/children.
        uri = uri + "/children";

        JSONObject packageObject = getJsonObject(uri);
        assertNotNull(packageObject);
        // The children reply is an object: sub-packages are read under subPackages here, and
        // source files under sources in the next tests.
        JSONArray packageArray = (JSONArray) packageObject.get("subPackages");
        assertNotNull(packageArray);
        assertEquals(numChildren, packageArray.size());

        JSONObject package0 = (JSONObject) packageArray.get(0);
        assertNotNull(package0);
        assertEquals(getTestName() + "_childPackage00", package0.get(ICompilePackage.PROPERTY_PACKAGE_NAME));
        assertEquals(itemId, package0.get(ICompilePackage.ITEM_ID_PROPERTY));
        assertEquals(numPackages, getInt(package0, ICompilePackage.PROPERTY_CLASS_COUNT));
        assertEquals(numWarnings, getInt(package0, ICompilePackage.PROPERTY_WARNING_COUNT));
        assertEquals(numErrors, getInt(package0, ICompilePackage.PROPERTY_ERROR_COUNT));
        assertEquals("package", package0.get(ICompilePackage.PROPERTY_PACKAGE_TYPE));
    }

    /**
     * Four sources per package, with error and warning counts set on only some of them; the reply
     * for the first package must show the counts that were set and omit the ones that were not.
     */
    public void testGetCompilePackageChildrenWithSourceFiles() throws Exception {
        int numPackages = 2;
        int numSources = 4;
        int numErrors = 2;
        int numWarnings = 2;

        // setup packages, contributions and add them to the build result
        LinkedList<ICompilePackage> packages = new LinkedList<ICompilePackage>();
        for (int i = 0; i < numPackages; i++) {
            // setup source files for packages
            LinkedList<ICompileSource> sourceFiles = new LinkedList<ICompileSource>();
            for (int j = 0; j < numSources; j++) {
                // Sources are not saved on their own; they are only added to the package, which is
                // then saved.
                ICompileSource sourceFile = BuildItemFactory.createCompileSource();
                sourceFile.setSourceName(getTestName() + "_source" + i + j);
                sourceFile.setSourcePath(getTestName());
                // With numErrors = 2, sources 0 and 1 get one error each, while sources 2 and 3
                // get no error count.
                if (j < numErrors)
                    sourceFile.setErrorCount(1);
                // With numWarnings = 2 this holds for j = 1 and 2, so source 1 has both an error
                // and a warning, source 0 only an error, source 2 only a warning and source 3
                // neither.
                if (j <= numWarnings && j > 0)
                    sourceFile.setWarningCount(1);
                sourceFiles.add(sourceFile);
            }

            ICompilePackage aPackage = BuildItemFactory.createCompilePackage();
            aPackage.setBuildResult(fResult);
            aPackage.setPackageName(getTestName() + "_package" + i);
            aPackage.setPackageType("component");
            aPackage.getCompileSources().addAll(sourceFiles);
            aPackage = save(aPackage);
            packages.add(aPackage);
        }

        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setBuildResult(fResult);
        compileContribution.getCompilePackages().addAll(packages);
        compileContribution.setCompilerName(getTestName() + "contribution");
        compileContribution = save(compileContribution);
        fResult = save(fResult);
        getBuildService().addBuildResultContributions(
                fResult,
                new IBuildResultContribution[] { createNewIBuildResultContribution("contributionComponent", compileContribution, false) },
                null);

        // fetch the children of the first package using the rest service
        String uri = getUri("build/compile");
        uri = uri + "/" + fResult.getItemId().getUuidValue();
        uri = uri + "/packages";
        uri = uri + "/" + packages.get(0).getItemId().getUuidValue();
        uri = uri + "/children";

        JSONObject packageObject = getJsonObject(uri);
        assertNotNull(packageObject);
        JSONArray packageArray = (JSONArray) packageObject.get("sources");
        assertNotNull(packageArray);
        assertEquals(numSources, packageArray.size());
        int i = 0;
        for (Object o : packageArray) {
            JSONObject package0 = (JSONObject) o;
            assertNotNull(package0);
            // Only the first package's sources are returned, hence the fixed 0 after _source; i
            // follows the reply order and must match the creation index.
            assertEquals(getTestName() + "_source0" + i, package0.get("sourceName"));
            // Mirrors the setup condition: a source with no error count must lack the property
            // entirely rather than report zero.
            if (i < numErrors)
                assertEquals(1, getInt(package0, ICompilePackage.PROPERTY_ERROR_COUNT));
            else
                assertNull(package0.get(ICompilePackage.PROPERTY_ERROR_COUNT));

            // Same rule for warnings, using the setup range 1 to numWarnings.
            if (i <= numWarnings && i > 0)
                assertEquals(1, getInt(package0, ICompilePackage.PROPERTY_WARNING_COUNT));
            else
                assertNull(package0.get(ICompilePackage.PROPERTY_WARNING_COUNT));
            assertEquals(getTestName(), package0.get("sourcePath"));
            i++;
        }
    }

    /**
     * One package holds three sources, and only one of them carries an error, a warning and an
     * output file; the children endpoint must return per-source problem details.
     */
    public void testGetCompileContributionDataSources() throws Exception {
        int numSources = 3;

        ICompilePackage compilePackage = BuildItemFactory.createCompilePackage();
        compilePackage.setPackageType("package");
        compilePackage.setPackageName(getTestName());
        compilePackage.setBuildResult(fResult);

        ICompileSource source = BuildItemFactory.createCompileSource();
        // Runs for i = 1 and 2, adding BuildData.java1 and BuildData.java2; each pass creates the
        // next source, so after the loop source is a new third source not yet in the package.
        for (int i = 1; i < numSources; i++) {
            source.setSourceName("BuildData.java" + i);
            source.setSourcePath("C:\\temp");
            compilePackage.getCompileSources().add(source);
            source = BuildItemFactory.createCompileSource();
        }

        // The third source, BuildData.java, is the only one given problems and an output file, and
        // it is added to the package last.
        source.setSourceName("BuildData.java");
        source.setSourcePath("C:\\temp");

        ICompileProblem error = createCompileProblem(true);
        source.getErrors().add(error);

        ICompileProblem warning = createCompileProblem(false);
        source.getWarnings().add(warning);

        ICompileOutputFile outputFile = BuildItemFactory.createCompileOutputFile();
        outputFile.setOutputFilePath("BuildData.class");
        source.getCompileOutputFiles().add(outputFile);

        compilePackage.getCompileSources().add(source);
        compilePackage = save(compilePackage);

        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        // Contribution-level counts and text are set but not asserted by this test.
        compileContribution.setClassCount(1);
        compileContribution.setErrorCount(1);
        compileContribution.setErrors(storeTextContent("compile errors..."));
        compileContribution.setWarningCount(1);
        compileContribution.setWarnings(storeTextContent("compile warnings..."));
        compileContribution.getCompilePackages().add(compilePackage);
        compileContribution.setBuildResult(fResult);
        compileContribution = save(compileContribution);

        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
        contribution.setExtendedContribution(compileContribution);
        contribution.setComponentName("Build");
        contribution.setLabel("compile results");

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(
                fResult,
                new IBuildResultContribution[] { createNewIBuildResultContribution("contributionComponent", compileContribution, false) },
                null);

        // fetch the children of the package using the rest service
        String uri = getUri("build/compile");
        uri = uri + "/" + fResult.getItemId().getUuidValue();
        uri = uri + "/packages";
        uri = uri + "/" + compilePackage.getItemId().getUuidValue();
        uri = uri + "/children";

        JSONObject warningsArray = getJsonObject(uri);
        assertNotNull(warningsArray);
        JSONArray sources = (JSONArray) warningsArray.get("sources");
        assertNotNull(sources);
        // Three sources in total: the two added in the loop plus BuildData.java.
        assertEquals(numSources, sources.size());
        // Entry 0 is expected to be the source with the error and the warning even though it was
        // added last; entries 1 and 2 are checked by name at the end.
        JSONObject source1 = (JSONObject) sources.get(0);
        JSONArray errors = (JSONArray) source1.get("errors");
        assertNotNull(errors);
        assertEquals(1, errors.size());
        JSONArray warnings = (JSONArray) source1.get("warnings");
        assertNotNull(warnings);
        assertEquals(1, warnings.size());
        JSONObject errorObject = (JSONObject) errors.get(0);
        // Line number, message and source text are the values this test expects
        // createCompileProblem to produce; the type checks show that true yields an ERROR problem
        // and false a WARNING one.
        assertEquals(22, getInt(errorObject, "lineNumber"));
        assertEquals("compile problem", errorObject.get("messageText"));
        assertEquals("for ever create compile problems", errorObject.get("sourceText"));
        assertEquals(CompileProblemType.ERROR.toString(), errorObject.get("compileProblemType").toString());

        JSONObject warningObject = (JSONObject) warnings.get(0);
        assertEquals(22, getInt(warningObject, "lineNumber"));
        assertEquals("compile problem", warningObject.get("messageText"));
        assertEquals("for ever create compile problems", warningObject.get("sourceText"));
        assertEquals(CompileProblemType.WARNING.toString(), warningObject.get("compileProblemType").toString());

        // Entries 1 and 2 must be BuildData.java1 and BuildData.java2 in that order.
        for (int i = 1; i < numSources; i++) {
            JSONObject sourceObject = (JSONObject) sources.get(i);
            assertEquals("BuildData.java" + i, sourceObject.get("sourceName"));
        }
    }

    /**
     * The stored error text of a contribution must come back as a UTF-8 plain-text attachment with
     * an exact Content-Length and unchanged content.
     */
    public void testGetCompileContributionErrorDataContributions() throws Exception {
        int numErrors = 2;
        // The payload is two problem strings joined together; only its exact text and length are
        // checked later.
        String sampleText = createCompileProblem(false).toString() + createCompileProblem(false).toString();
        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setBuildResult(fResult);
        compileContribution.setErrorCount(numErrors);
        compileContribution.setErrors(stringToContent(sampleText));
        compileContribution.getCompilePackages().add(BuildItemFactory.createCompilePackage());
        compileContribution.setCompilerName(getTestName() + "_contribution");
        compileContribution = save(compileContribution);

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(
                fResult,
                new IBuildResultContribution[] { createNewIBuildResultContribution("_component", compileContribution, false) },
                null);

        // Get the error data of the contribution
        String uri = getUri("build/compile");
        // This endpoint is keyed by the contribution's UUID, giving
        // build/compile/contributions/<contribution UUID>/errordata, without the build result in
        // the path.
        uri = uri + "/contributions";
        uri = uri + "/" + compileContribution.getItemId().getUuidValue();
        uri = uri + "/errordata";
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        assertContentType("text/plain", "UTF-8", connection);
        // Content-Length counts bytes, so it is compared with getBytes().length rather than with
        // the character count.
        assertEquals(sampleText.getBytes().length, Integer.parseInt(connection.getHeaderField("Content-Length")));
        assertEquals("attachment", connection.getHeaderField("Content-Disposition"));
        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
        char[] buffer = new char[500];
        // A single read call; the assertions below require it to return the whole payload at once,
        // so the text must fit in the buffer.
        int charsRead = reader.read(buffer);

        // The buffer contents are the failure message, and the number of chars read must equal the
        // text length.
        assertEquals(String.valueOf(buffer), sampleText.length(), charsRead);
        // Only the first sampleText.length() chars are compared, because the rest of the buffer
        // still holds zero chars.
        assertEquals(sampleText, String.valueOf(buffer, 0, sampleText.length()));
    }

    /**
     * Same checks as the error-data test, but for the warningdata endpoint with the warning count
     * and warning text set on the contribution.
     */
    public void testGetCompileContributionWarningDataContributions() throws Exception {
        int numWarnings = 2;
        String sampleText = createCompileProblem(true).toString() + createCompileProblem(true).toString();
        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setBuildResult(fResult);
        compileContribution.setWarningCount(numWarnings);
        compileContribution.setWarnings(stringToContent(sampleText));
        compileContribution.getCompilePackages().add(BuildItemFactory.createCompilePackage());
        compileContribution.setCompilerName(getTestName() + "_contribution");
        compileContribution = save(compileContribution);

        fResult = save(fResult);
        getBuildService().addBuildResultContributions(
                fResult,
                new IBuildResultContribution[] { createNewIBuildResultContribution("_component", compileContribution, false) },
                null);

        // Get the warning data of the contribution
        String uri = getUri("build/compile");
        uri = uri + "/contributions";
        uri = uri + "/" + compileContribution.getItemId().getUuidValue();
        uri = uri + "/warningdata";
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        assertContentType("text/plain", "UTF-8", connection);
        assertEquals(sampleText.getBytes().length, Integer.parseInt(connection.getHeaderField("Content-Length")));
        assertEquals("attachment", connection.getHeaderField("Content-Disposition"));
        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
        // Smaller buffer than in the error-data test; the single read must still return the full
        // payload for the assertions to pass.
        char[] buffer = new char[492];
        int charsRead = reader.read(buffer);

        assertEquals(String.valueOf(buffer), sampleText.length(), charsRead);
        assertEquals(sampleText, String.valueOf(buffer, 0, sampleText.length()));
    }
}
