/*
 * Serves read-only REST lookups of JUnit results for a build result, plus several build-definition
 * resources. Two dispatchers split the request path into segments and pick a handler by segment
 * count and keyword; any path they do not match raises ItemNotFoundException. The JUnit handlers
 * turn a UUID string into an item handle and list the build result's JUnit contributions through
 * ITeamBuildService. They then batch-fetch only the properties they need, filter by the
 * includeSuccessful query flag through shouldInclude, and sort by name with a collator for the
 * client's first locale. The class declares no fields, so each call depends only on its arguments
 * and the services it looks up.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.JUnitComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitSummaryDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.ItemHandleImpl;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TeamBuildRestService extends AbstractCrudService {

    /**
     * Four-argument variant that also weighs warnings. A result with neither errors nor warnings
     * is dropped when includeSuccessful is false, and a result whose only problems are warnings is
     * dropped when includeWarnings is false. Example: includeSuccessful true, includeWarnings
     * false, 0 errors and 3 warnings returns false, while 1 error and 3 warnings returns true
     * because errors override the warning filter.
     */
    private boolean shouldInclude(boolean includeSuccessful, boolean includeWarnings, int errorCount, int warningCount) {
        boolean hasErrors = errorCount > 0;
        boolean hasWarnings = warningCount > 0;
        boolean hasProblems = hasErrors || hasWarnings;

        if (!includeSuccessful && !hasProblems) {
            return false;
        }
        if (!includeWarnings && hasWarnings) {
            if (!hasErrors) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches by segment count first, then by keyword; segments[2] always carries the build
     * result UUID and segments[3] the resource kind. A matching count with an unknown keyword
     * falls out of its branch into the ItemNotFoundException at the end, as does any other count.
     * Example: six segments ending in "errordata" reach the suite error data handler, while six
     * segments ending in "testcases" throw.
     */
    private Object handleBuildJUnitUri(String relativeUri, String[] segments, Map<String, String[]> queryParms) throws TeamRepositoryException {
        if (segments.length == 4) {
            // /buildjunit/<buildResultUUID>/summary
            if (segments[3].equals("summary")) {
                return getBuildJUnitSummary(segments[2]);
            } else if (segments[3].equals("components")) {
                return getBuildJUnitComponents(segments[2], queryParms);
            } else if (segments[3].equals("testsuites")) {
                return getBuildJUnitTestSuites(segments[2], queryParms);
            }
        } else if (segments.length == 5) {
            // /buildjunit/<buildResultUUID>/testclasses/<testClassUUID>
            if (segments[3].equals("testclasses")) {
                return getBuildJUnitTestClass(segments[2], segments[4], queryParms);
            }
        } else if (segments.length == 6) {
            // /buildjunit/<buildResultUUID>/testsuites/<testSuiteUUID>/testclasses
            if (segments[3].equals("testsuites") && segments[5].equals("testclasses")) {
                return getBuildJUnitTestClasses(segments[2], segments[4], queryParms);
            } else if (segments[3].equals("testsuites") && segments[5].equals("errordata")) {
                return getBuildJUnitTestSuiteErrorData(segments[2], segments[4]);
            }
        } else if (segments.length == 8) {
            // /buildjunit/<buildResultUUID>/testclasses/<testClassUUID>/testcases/<testCaseName>/errordata
            if (segments[3].equals("testclasses") && segments[5].equals("testcases") && segments[7].equals("errordata")) {
                // Both test-case routes share one lookup by the case name in segments[6]; the
                // boolean selects error data (true) or failure data (false).
                return getBuildJUnitTestCaseData(segments[2], segments[4], segments[6], true);
            }
            // /buildjunit/<buildResultUUID>/testclasses/<testClassUUID>/testcases/<testCaseName>/failuredata
            if (segments[3].equals("testclasses") && segments[5].equals("testcases") && segments[7].equals("failuredata")) {
                return getBuildJUnitTestCaseData(segments[2], segments[4], segments[6], false);
            }
        }

        // any other uri under /buildjunit is not found
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), relativeUri)); //$NON-NLS-1$
    }

    /**
     * Builds the summary in two rounds. The build service's contribution records supply component
     * names and suite handles, then one batched fetch reads just the three count properties of
     * every JUnit suite.
     */
    private JUnitSummaryDTO getBuildJUnitSummary(String buildResultUUID) throws TeamRepositoryException {
        UUID uuid = com.ibm.team.repository.common.UUID.valueOf(buildResultUUID);
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);

        // Get all the JUnit contributions
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResultHandle,
                new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID });

        // Compute the total component count, and JUnit contribution item handles
        int componentCount = 0;
        List<IJUnitTestSuiteContributionHandle> testSuiteHandles = new ArrayList<IJUnitTestSuiteContributionHandle>();
        for (IBuildResultContribution contribution : contributions) {
        	
        	// Only extended contributions that are JUnit suite handles are fetched, but every
        	// contribution still reaches the component count below.
        	if( contribution.getExtendedContribution() instanceof IJUnitTestSuiteContributionHandle ) {
        		testSuiteHandles.add( (IJUnitTestSuiteContributionHandle) contribution.getExtendedContribution() );
        	}

            // Counts contributions, not distinct names: two suites both in component "core" raise
            // componentCount by 2, and a null or empty name adds nothing.
            String componentName = contribution.getComponentName();
            if (componentName != null && componentName.length() > 0) {
                componentCount++;
            }
        }

        // Compute the total error, failure and test count in all JUnit contributions
        String[] testSuiteContributionProperties = new String[] {
                IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT,
                IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT,
                IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT };

        IItem[] testSuiteContributions = getItemService().fetchItems(
                testSuiteHandles.toArray(new IItemHandle[testSuiteHandles.size()]),
                testSuiteContributionProperties);

        int errorCount = 0;
        int failureCount = 0;
        int testCount = 0;
        // Null entries in the fetched array are skipped. Example: suites with (errors, failures,
        // tests) of (1,0,10) and (0,2,5) give totals of 1, 2 and 15.
        for (IItem item : testSuiteContributions) {
        	IJUnitTestSuiteContribution testSuiteContribution = (IJUnitTestSuiteContribution) item;
            if (testSuiteContribution != null) {
                errorCount += testSuiteContribution.getErrorCount();
                failureCount += testSuiteContribution.getFailureCount();
                testCount += testSuiteContribution.getTestCount();
            }
        }

        JUnitSummaryDTO summary = BuildRestDtoFactory.eINSTANCE.createJUnitSummaryDTO();
        summary.setBuildResult(buildResultHandle);
        summary.setComponentCount(componentCount);
        summary.setErrorCount(errorCount);
        summary.setFailureCount(failureCount);
        summary.setTestCount(testCount);

        return summary;
    }

    /**
     * Groups JUnit suites by component name and sums their counts per group. When
     * includeSuccessful is false (it defaults to true), suites with no errors or failures are
     * dropped first.
     */
    private List<JUnitComponentDTO> getBuildJUnitComponents(String buildResultUUID, Map queryParms) throws TeamRepositoryException {
        UUID uuid = com.ibm.team.repository.common.UUID.valueOf(buildResultUUID);
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
        boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$

        // Get all the JUnit contributions
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the loop
        // below removes elements through its iterator.
        List<IBuildResultContribution> contributions = new ArrayList<IBuildResultContribution>(Arrays.asList(buildService.getBuildResultContributions(buildResultHandle,
                new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID })));

        // Parse the JUnit contribution item handles
        List<IJUnitTestSuiteContributionHandle> junitContributionHandles = new ArrayList<IJUnitTestSuiteContributionHandle>();
        for (Iterator<IBuildResultContribution> i = contributions.iterator(); i.hasNext();) {
        	IBuildResultContribution contribution = i.next();
        	if( contribution.getExtendedContribution() instanceof IJUnitTestSuiteContributionHandle ) {
        		junitContributionHandles.add( (IJUnitTestSuiteContributionHandle) contribution.getExtendedContribution() );
        	} else {
        		// Removing non-JUnit entries keeps this list the same length and order as the
        		// handle list. The aggregation loop relies on this, because it pairs
        		// contributions.get(i) with the i-th fetched item to find that suite's component
        		// name.
        		i.remove();
        	}
        }

        // Get the counts for each JUnit contribution
        String[] junitContributionProperties = new String[] {
                IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT,
                IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT,
                IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT };
        IItem[] junitContributions = getItemService().fetchItems(
                junitContributionHandles.toArray(new IItemHandle[junitContributionHandles.size()]),
                junitContributionProperties);

        // Aggregate component name and error and failure counts from all JUnit contributions
        Map<String, JUnitComponentDTO> componentDTOs = new HashMap<String, JUnitComponentDTO>();
        for (int i = 0; i < junitContributions.length; i++) {
            IJUnitTestSuiteContribution junitContribution = (IJUnitTestSuiteContribution) junitContributions[i];
            // Filters with the three-argument shouldInclude, so the test count plays no part in
            // inclusion.
            if (junitContribution != null && shouldInclude(includeSuccessful, junitContribution.getErrorCount(), junitContribution.getFailureCount())) {
                String componentName = contributions.get(i).getComponentName();
                // A null component name is grouped under the empty string, so all unnamed suites
                // merge into one component entry.
                componentName = componentName == null ? "" : componentName; //$NON-NLS-1$

                JUnitComponentDTO componentDTO = componentDTOs.get(componentName);
                if (componentDTO == null) {
                    componentDTO = BuildRestDtoFactory.eINSTANCE.createJUnitComponentDTO();
                    componentDTO.setBuildResult(buildResultHandle);
                    componentDTO.setName(componentName);
                    componentDTOs.put(componentName, componentDTO);
                }

                // Each included suite adds its counts to its group's running totals. Example:
                // suites (2,1,10) and (0,3,4) in component "ui" yield 2 errors, 4 failures and 14
                // tests.
                componentDTO.setErrorCount(componentDTO.getErrorCount() + junitContribution.getErrorCount());
                componentDTO.setFailureCount(componentDTO.getFailureCount() + junitContribution.getFailureCount());
                componentDTO.setTestCount(componentDTO.getTestCount() + junitContribution.getTestCount());
            }
        }

        // Sort the components by name with collator
        List<JUnitComponentDTO> result = new ArrayList<JUnitComponentDTO>(componentDTOs.values());
        final Collator collator = getCollator();
        // Named components are ordered by the client collator, and the unnamed group goes last.
        // Example: names "b", unnamed and "a" come out as "a", "b", then the unnamed group.
        Collections.sort(result, new Comparator<JUnitComponentDTO>() {
            public int compare(JUnitComponentDTO c1, JUnitComponentDTO c2) {
                if (c1.getName().length() > 0 && c2.getName().length() == 0) {
                    return -1;
                } else if (c1.getName().length() == 0) {
                    return c2.getName().length() == 0 ? 0 : 1;
                }

                return collator.compare(c1.getName(), c2.getName());
            }
        });

        return result;
    }

    /**
     * Applies the component filter before fetching, so suites outside the requested components are
     * never read. The remaining suites are then filtered by includeSuccessful and sorted by suite
     * class name.
     */
    private List<IJUnitTestSuiteContribution> getBuildJUnitTestSuites(String buildResultUUID, Map<String, String[]> queryParms) throws TeamRepositoryException {
        UUID uuid = com.ibm.team.repository.common.UUID.valueOf(buildResultUUID);
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);

        // If components are not specified, then that means show all components
        Set<String> componentNames = getComponentNames(queryParms);

        boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$

        // Get the JUnit contributions
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResultHandle,
                new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID });

        // Parse the JUnit contribution item handles
        List<IJUnitTestSuiteContributionHandle> testSuiteHandles = new ArrayList<IJUnitTestSuiteContributionHandle>();

        for (IBuildResultContribution contribution : contributions) {
            String componentName = contribution.getComponentName();
            // Null names become the empty string, so an empty string in the requested set selects
            // suites that have no component name.
            componentName = componentName == null ? "" : componentName; //$NON-NLS-1$
            if (componentNames != null && !componentNames.contains(componentName)) {
                continue;
            }
            
			if ( contribution.getExtendedContribution() instanceof IJUnitTestSuiteContributionHandle ) {
            	IJUnitTestSuiteContributionHandle handle = (IJUnitTestSuiteContributionHandle) contribution.getExtendedContribution();
            	testSuiteHandles.add(handle);
			}
        }

        // Get the error data, counts and class name for each JUnit contribution
        String[] testSuiteProperties = new String[] {
                IJUnitTestSuiteContribution.PROPERTY_ERROR_DATA,
                IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT,
                IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT,
                IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT,
                IJUnitTestSuiteContribution.PROPERTY_TEST_SUITE_CLASS_NAME };
        // The fetch includes error data along with the counts and the class name, so every
        // returned suite carries all five properties.
        IItem[] items = getItemService().fetchItems(
                testSuiteHandles.toArray(new IItemHandle[testSuiteHandles.size()]),
                testSuiteProperties);

        // Filter out any JUnit contribution not included
        List<IJUnitTestSuiteContribution> suites = new ArrayList<IJUnitTestSuiteContribution>();
        for (IItem item : items) {
        	// Null entries from the fetch are skipped rather than passed to shouldInclude.
        	if( item != null ) {
        		IJUnitTestSuiteContribution suite = (IJUnitTestSuiteContribution)item;
                if (shouldInclude(includeSuccessful, suite.getErrorCount(), suite.getFailureCount())) {
                    suites.add(suite);
                }
        	}
        }

        // Sort the test suites by name with collator
        final Collator collator = getCollator();
        Collections.sort(suites, new Comparator<IJUnitTestSuiteContribution>() {
            public int compare(IJUnitTestSuiteContribution s1, IJUnitTestSuiteContribution s2) {
                // Sorts on getTestSuiteClassName, which is one of the properties fetched above.
                return collator.compare(s1.getTestSuiteClassName(), s2.getTestSuiteClassName());
            }
        });

        return suites;
    }

    /**
     * Fetches the suite completely to read its test-class handles, then batch-fetches each class's
     * name, counts, ordinal and timing. The classes are then filtered and sorted. Only the suite
     * UUID is used to locate the item.
     */
    private List<IJUnitTestClass> getBuildJUnitTestClasses(String buildResultUUID, String testSuiteUUID, Map<String, String[]> queryParms) throws TeamRepositoryException {
        UUID uuid = com.ibm.team.repository.common.UUID.valueOf(testSuiteUUID);
        IJUnitTestSuiteContributionHandle testSuiteHandle = (IJUnitTestSuiteContributionHandle)
                    IJUnitTestSuiteContribution.ITEM_TYPE.createItemHandle(uuid, null);
        boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$

        // Get the extension item and parse its test class handles
        IJUnitTestSuiteContribution suite = (IJUnitTestSuiteContribution) getItemService().fetchItem(testSuiteHandle,
                IJUnitTestSuiteContribution.PROPERTIES_COMPLETE);
        // The sized, typed array gives IJUnitTestClassHandle[], which is passed straight to
        // fetchItems as the handle array.
        IJUnitTestClassHandle[] testClassHandles = (IJUnitTestClassHandle[]) suite.getTestClasses().toArray(new IJUnitTestClassHandle[suite.getTestClasses().size()]);

        // Get the JUnit test classes
        String[] classProperties = new String[] {
                IJUnitTestClass.PROPERTY_CLASS_NAME,
                IJUnitTestClass.PROPERTY_ERROR_COUNT,
                IJUnitTestClass.PROPERTY_FAILURE_COUNT,
                IJUnitTestClass.PROPERTY_ORDINAL,
                IJUnitTestClass.PROPERTY_TEST_COUNT,
                IJUnitTestClass.PROPERTY_TIME_TAKEN };

        IItem[] classItems = getItemService().fetchItems(testClassHandles, classProperties);

        // Filter out any JUnit class not included
        List<IJUnitTestClass> testClasses = new ArrayList<IJUnitTestClass>();
        for (IItem item : classItems) {
        	IJUnitTestClass testClass = (IJUnitTestClass) item;

            // Same rule as for suites: with includeSuccessful false, a class with 0 errors and 0
            // failures is left out, while one with 0 errors and 1 failure stays.
            if (shouldInclude(includeSuccessful, testClass.getErrorCount(), testClass.getFailureCount())) {
                testClasses.add(testClass);
            }
        }

        // Sort the test classes by name with collator
        final Collator collator = getCollator();
        // Orders classes by getClassName using the client-locale collator.
        Collections.sort(testClasses, new Comparator<IJUnitTestClass>() {
            public int compare(IJUnitTestClass c1, IJUnitTestClass c2) {
                return collator.compare(c1.getClassName(), c2.getClassName());
            }
        });

        return testClasses;
    }

    /**
     * Returns a single fully fetched class. When includeSuccessful is false, it prunes passing
     * test cases from the class's own list instead of dropping the class, so a class with no
     * failing cases comes back with an empty list.
     */
    private IJUnitTestClass getBuildJUnitTestClass(String buildResultUUID, String testClassUUID, Map<String, String[]> queryParms) throws TeamRepositoryException {
        UUID uuid = com.ibm.team.repository.common.UUID.valueOf(testClassUUID);
        IJUnitTestClassHandle testClassHandle = (IJUnitTestClassHandle) IJUnitTestClass.ITEM_TYPE.createItemHandle(uuid, null);
        boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$

        // Get the test class
        IJUnitTestClass testClass = (IJUnitTestClass) getItemService().fetchItem(testClassHandle,
                                                                 IJUnitTestClass.PROPERTIES_COMPLETE);

        // Filter out any JUnit test case without errors or failures
        if (!includeSuccessful) {
        	((ItemHandleImpl)testClass).setImmutable(false);
            // The item was made mutable just before this line so that this list accepts removals
            // through the iterator.
            List<IJUnitTestCase> testCases = testClass.getTestCases();
            for (Iterator<IJUnitTestCase> i = testCases.iterator(); i.hasNext();) {
                IJUnitTestCase testCase = i.next();
                // A case stays if it is an error or a failure; only cases that are neither are
                // removed.
                if (!testCase.isError() && !testCase.isFailure()) {
                    i.remove();
                }
            }
        }

        return testClass;
    }

    /**
     * Returns the suite-level error content wrapped in a DTO. A suite with no error data raises
     * ItemNotFoundException naming "errordata" and the suite handle.
     */
    private BuildNonAttachmentContentDTO getBuildJUnitTestSuiteErrorData(String buildResultUUID, String testSuiteUUID) throws TeamRepositoryException {
        UUID uuid = com.ibm.team.repository.common.UUID.valueOf(testSuiteUUID);
        IJUnitTestSuiteContributionHandle testSuiteHandle = (IJUnitTestSuiteContributionHandle)
                IJUnitTestSuiteContribution.ITEM_TYPE.createItemHandle(uuid, null);

        // Get the extension item
        IJUnitTestSuiteContribution suite = (IJUnitTestSuiteContribution) getItemService().fetchItem(
                testSuiteHandle, IJUnitTestSuiteContribution.PROPERTIES_COMPLETE);

        IContent data = suite.getErrorData();
        if (data != null) {
        	BuildNonAttachmentContentDTO contentDTO = BuildRestDtoFactory.eINSTANCE.createBuildNonAttachmentContentDTO();
        	contentDTO.setContent(data);
        	return contentDTO;
        }

        throw new ItemNotFoundException("errordata", testSuiteHandle); //$NON-NLS-1$
    }

    /**
     * Scans the class's test cases for the first one whose name equals testCaseName. It returns
     * that case's error content or failure content, as errorData selects, wrapped in a DTO.
     */
    private BuildNonAttachmentContentDTO getBuildJUnitTestCaseData(String buildResultUUID, String testClassUUID, String testCaseName, boolean errorData) throws TeamRepositoryException {
        UUID uuid = com.ibm.team.repository.common.UUID.valueOf(testClassUUID);
        IJUnitTestClassHandle testClassHandle = (IJUnitTestClassHandle) IJUnitTestClass.ITEM_TYPE.createItemHandle(uuid, null);

        // Get the test class
        IJUnitTestClass testClass = (IJUnitTestClass) getItemService().fetchItem(testClassHandle,
                                                                 IJUnitTestClass.PROPERTIES_COMPLETE);

        // Look for the test case data with the test case name
        List<IJUnitTestCase> testCases = testClass.getTestCases();
		for ( IJUnitTestCase testCase : testCases ) {
        	// Calling equals on testCaseName means a case with a null name simply fails to match.
        	if( testCaseName.equals(testCase.getName()) ) {
            	IContent data = errorData ? testCase.getErrorData() : testCase.getFailureData();
                if (data != null) {
                	BuildNonAttachmentContentDTO contentDTO = BuildRestDtoFactory.eINSTANCE.createBuildNonAttachmentContentDTO();
                	contentDTO.setContent(data);
                	return contentDTO;
                }
        		// The break stops at the first name match even when the chosen content is null, so
        		// no later case with the same name is examined and the method throws.
        		break;
        	}
        }

        // Reached both when no case has the name and when the matching case lacks the requested
        // content.
        throw new ItemNotFoundException(testCaseName, testClassHandle);
    }

    /**
     * Three-argument rule used by the JUnit handlers, where errors and failures both count as
     * problems. Example: includeSuccessful false with 0 errors and 2 failures returns true, and
     * with 0 and 0 returns false; with includeSuccessful true every input returns true.
     */
    private boolean shouldInclude(boolean includeSuccessful, int errorCount, int failureCount) {
    	boolean hasErrors = errorCount > 0 || failureCount > 0;
    	if ( !includeSuccessful && !hasErrors ) {
    		return false;
    	}
    	return true;
    }

    /**
     * Builds a new Collator on each call for the client's locale, so every name sort follows that
     * locale's ordering rules.
     */
    private Collator getCollator() {
        return Collator.getInstance(getClientLocale());
    }

    /**
     * Takes the first locale that ClientMessages reports; Enumeration.nextElement throws
     * NoSuchElementException if there is none.
     */
    private Locale getClientLocale() {
        return (Locale) ClientMessages.getLocales().nextElement();
    }

    /**
     * Returns null when the query has no "component" parameter, which callers treat as no filter.
     * Repeated values collapse in the set, so component=a&component=a gives {a}.
     */
    private Set<String> getComponentNames(Map<String, String[]> queryParms) {
        Set<String> components = null;
        String[] componentParams = queryParms.get("component"); //$NON-NLS-1$
        if (componentParams != null) {
            components = new HashSet<String>(Arrays.asList(componentParams));
        }
        return components;
    }

    /**
     * Looks up IServerQueryService through the same getService registry the handlers use for
     * ITeamBuildService.
     */
    private IServerQueryService getQueryService() {
        return (IServerQueryService) getService(IServerQueryService.class);
    }

    /**
     * Routes build-definition URIs. Three segments fetch the definition, four segments choose
     * among requestcheck, supportingengines, ancestors and schedule by segments[3], and anything
     * else throws ItemNotFoundException.
     */
    private Object handleBuildDefinitionUri(String relativeUri, String[] segments, Map<String, String[]> queryParms) throws TeamRepositoryException {
        // The three-segment case passes the whole relative URI, not segments[2], to
        // getBuildDefinition.
        if (segments.length == 3) {
            // /builddefinitions/<definitionUUID>
            return getBuildDefinition( relativeUri );
        } else if (segments.length == 4) {
            // /builddefinitions/<definitionUUID>/requestcheck
            if (segments[3].equals("requestcheck")) { //$NON-NLS-1$
                return getRequestCheckingResult( segments[2], queryParms );
            }

            // /builddefinitions/<definitionUUID>/supportingengines
            if (segments[3].equals("supportingengines")) { //$NON-NLS-1$
                return getSupportingBuildEngines(segments[2], queryParms);
            }
            
            // /builddefinitions/<definitionUUID>/ancestors
            if (segments[3].equals("ancestors")) { //$NON-NLS-1$
                // The ancestors and schedule routes build the definition handle here from
                // segments[2], while requestcheck and supportingengines pass the raw UUID string
                // on to their handlers.
                IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);
                return getAncestors(buildDefinitionHandle, queryParms);
            }

            // /builddefinitions/<definitionUUID>/schedule
            if (segments[3].equals("schedule")) { //$NON-NLS-1$
                IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);

                return getBuildSchedule(buildDefinitionHandle, queryParms);
            }
        }

        // any other uri under /builddefinitions is not found
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), relativeUri)); //$NON-NLS-1$
    }
    
    /**
     * Fetches the complete definition and reads isPersonalBuild from the query, defaulting to
     * false when absent. Both are handed to requestBuildChecking, which produces the result DTO.
     */
    private BuildRequestCheckingResultDTO getRequestCheckingResult( String buildDefinitionUUID, Map<String, String[]> queryParms ) throws TeamRepositoryException {
        IBuildDefinitionHandle handle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null);
        IBuildDefinition definition = (IBuildDefinition) getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
        
        boolean isPersonalBuild = getBoolean( queryParms, "isPersonalBuild", false ); //$NON-NLS-1$
        
        return requestBuildChecking(definition, isPersonalBuild);
    }

}
