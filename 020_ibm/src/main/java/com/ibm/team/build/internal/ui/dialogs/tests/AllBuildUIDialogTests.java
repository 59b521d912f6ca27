/*
 * Groups the JUnit 3 test classes for the build UI dialogs into one named suite, which a runner
 * obtains by calling the static suite() method.
 */
package com.ibm.team.build.internal.ui.dialogs.tests;

import com.ibm.team.build.internal.ui.dialogs.definitions.tests.BuildDefinitionSelectionDialogTests;
import com.ibm.team.build.internal.ui.dialogs.definitions.tests.FetchBuildDefinitionsInConnectedProjectAreasJobTests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllBuildUIDialogTests {

    /**
     * Runs all tests in the suite.
     */
    public static Test suite() {
        // The name given here labels this suite in the runner's results tree.
        TestSuite suite = new TestSuite("Build UI dialog Tests");

        // Each addTestSuite call wraps every public test method of the class in its own test, so
        // listing a class twice would run its tests twice.
        suite.addTestSuite(BuildResultAttachmentFileDialogTests.class);
        suite.addTestSuite(BuildPropertyDialogTests.class);
        suite.addTestSuite(RequestBuildDialogSectionExtensionTests.class);
        suite.addTestSuite(RequestBuildDialogSectionExtensionManagerTests.class);
        suite.addTestSuite(ScmOptionsSectionTests.class);
        suite.addTestSuite(PropertiesSectionTests.class);
        suite.addTestSuite(RequestBuildDialogTests.class);
        suite.addTestSuite(BuildPropertyKindSelectionDialogTests.class);
        suite.addTestSuite(CreateReleaseDialogTests.class);
        suite.addTestSuite(AbstractEditItemsDialogTests.class);
        suite.addTestSuite(EditBuildDefinitionsDialogTests.class);
        suite.addTestSuite(AddBuildDefinitionsDialogTests.class);
        suite.addTestSuite(EditBuildEnginesDialogTests.class);
        suite.addTestSuite(AddBuildEnginesDialogTests.class);
        suite.addTestSuite(ToggleStatusNotificationDialogTests.class);
        // The last two classes come from the definitions tests package imported above, while the
        // rest resolve to this package.
        suite.addTestSuite(BuildDefinitionSelectionDialogTests.class);
        suite.addTestSuite(FetchBuildDefinitionsInConnectedProjectAreasJobTests.class);
        
        return suite;
    }

}
