/*
 * Checks, for each combination of signed-in user (an administrator or an ordinary user), the
 * server-side redaction property (on or off) and the query's redaction rule (the query service's
 * own rules, NO_REDACT or REDACT), whether contributors' email addresses come back blank from a
 * data query. Every test follows the same path: queryContributorData builds and runs the query,
 * queriedContributorDataToHeadedArray turns the returned page into a string table whose first row
 * holds the column names, printHeadedArray logs it, and validateEmailAddresses asserts on the
 * email column. The expected outcomes form a matrix: with the property off nothing is redacted,
 * and with it on the ordinary user is redacted under every rule while the administrator is
 * redacted only under REDACT.
 */
package com.ibm.team.repository.client.tests.query;

import com.ibm.team.repository.client.tests.AbstractQueryTest;
import com.ibm.team.repository.client.tests.ClientModifiedRepositoryServiceProperty;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataField;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.tests.Secure;

import java.util.Arrays;
import java.util.List;

/**
 * Tests the client api that exercises the server side query service with redaction.
 */
public class QueryServiceClientRedactionTests extends AbstractQueryTest {
    /**
     * Server property key that each test's annotation sets to true or false for that test; the
     * tests treat it as the switch that turns redaction on at the service.
     */
    private static final String REDACTION_ACTIVE = "com.ibm.team.repository.service.internal.redaction.active"; //$NON-NLS-1$

    public QueryServiceClientRedactionTests(String name) {
        super(name);
    }
    
    /**
     * Returning true makes printHeadedArray print every row of the table; with false it prints
     * only the blank line and the description.
     */
    @Override
    protected boolean isShowingData() {
        // change this to display query results in console log (for debugging)
        return true;
    }
    
    /**
     * Shorthand used by the four tests that leave redaction to the query service; it delegates
     * with USE_QUERY_SERVICE_RULES.
     */
    protected IDataQueryPage queryContributorData() throws TeamRepositoryException {
        return queryContributorData(IDataQuery.RedactionRule.USE_QUERY_SERVICE_RULES);
    }
    
    /**
     * Selects name, emailAddress and userId for contributors, so the page is expected to carry an
     * emailAddress column for validateEmailAddresses to find; the rule set on the query is what
     * the REDACT and NO_REDACT tests vary, while the user and server property come from each
     * test's annotations.
     */
    protected IDataQueryPage queryContributorData(IDataQuery.RedactionRule redactionRule) throws TeamRepositoryException {
        final IDataQuery q = IDataQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
        q.setRedactionRule(redactionRule);
        q.select(BaseContributorQueryModel.ContributorQueryModel.ROOT.name(), BaseContributorQueryModel.ContributorQueryModel.ROOT.emailAddress(), BaseContributorQueryModel.ContributorQueryModel.ROOT.userId());
        // Only the single page returned here is checked; NO_PARAMS is passed because the query has
        // no parameters, and 250 is passed as the query service's size argument.
        return getQueryService().queryData(q, NO_PARAMS, 250);
    }
    
    /**
     * Row 0 holds the field names in page order and rows 1..size hold the values, so a page of 5
     * rows with the 3 selected fields yields a 6 by 3 array; an empty page still yields the header
     * row alone.
     */
    protected String[][] queriedContributorDataToHeadedArray(IDataQueryPage page) {
        final List<IDataField> dataFields = page.getDataFields();
        final String[][] result = new String [page.getSize()+1][dataFields.size()];
        int i = 0;
        for (final IDataField dataField : dataFields) {
            result[0][i] = dataField.getName();
            i++;
        }
        for (i = 0; i < page.getSize(); i++) {
            final IDataRow row = page.getRow(i);
            for (int j = 0; j < dataFields.size(); j++) {
                // Each value is looked up by the header name in the same column, which keeps it
                // aligned under its name.
                result[i+1][j] = row.getString(result[0][j]);
            }
        }
        return result;
    }
    
    /**
     * The blank line and description are printed on every call, so each test is labelled in the
     * console even when data display is switched off.
     */
    protected void printHeadedArray(String[][] array, String description) {
        System.out.println();
        System.out.println(description);
        if (isShowingData()) {
            for (int i = 0; i < array.length; i++) {
                final String[] strings = array[i];
                System.out.println(Arrays.toString(strings));
            }
        }
    }
    
    /**
     * Locates the column whose header equals emailAddress, stopping at the first match, and fails
     * the test if none exists. Each data row then counts as redacted when its email string is
     * empty, so emailShouldBeRedacted=true needs every row to be empty and false needs every row
     * to be non-empty.
     */
    protected void validateEmailAddresses(String[][] headedArray, boolean emailShouldBeRedacted) {
        int emailPosition = -1;
        for (int i = 0; i < headedArray[0].length && emailPosition < 0; i++) {
            if (headedArray[0][i].equals("emailAddress")) { //$NON-NLS-1$
                emailPosition = i;
            }
        }
        assertTrue("Did not find emailAddress column in results.", emailPosition >= 0); //$NON-NLS-1$
        
        // Starts at 1 to skip the header row; a page with no rows passes once the header check has
        // succeeded.
        for (int i = 1; i < headedArray.length; i++) {
            if (emailShouldBeRedacted) {
                assertTrue("Failed to redact.", headedArray[i][emailPosition].length() == 0); //$NON-NLS-1$
            } else {
                assertFalse("Redacted when should not be redacted.", headedArray[i][emailPosition].length() == 0); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * With the redaction property false, the administrator is expected to see email addresses
     * under the query service's rules.
     */
    @Secure(userid = "TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "false", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryDataAsAdmin() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData();
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "admin, service redaction property off, use query service rule");
        validateEmailAddresses(headedArray, false);
    }
    
    @Secure(userid = "TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "false", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryDataAsUser() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData();
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "user, service redaction property off, use query service rule");
        validateEmailAddresses(headedArray, false);
    }
    
    /**
     * Turning the property on changes nothing for the administrator under the service rules, while
     * the ordinary user in the next test gets blank addresses.
     */
    @Secure(userid = "TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "true", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryRedactedDataAsAdmin() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData();
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "admin, service redaction property on, use query service rule");
        validateEmailAddresses(headedArray, false);
    }
    
    @Secure(userid = "TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "true", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryRedactedDataAsUser() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData();
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "user, service redaction property on, use query service rule");
        validateEmailAddresses(headedArray, true);
    }
    
    /**
     * NO_REDACT with the property off: neither user is expected to be redacted.
     */
    @Secure(userid = "TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "false", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryDataAsAdminNoRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.NO_REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "admin, service redaction property off, no redaction rule");
        validateEmailAddresses(headedArray, false);
    }
    
    @Secure(userid = "TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "false", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryDataAsUserNoRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.NO_REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "user, service redaction property off, no redaction rule");
        validateEmailAddresses(headedArray, false);
    }
    
    /**
     * With the property on, NO_REDACT still leaves the administrator unredacted, but the ordinary
     * user below is expected to get blank addresses anyway, so this rule does not lift redaction
     * for that user.
     */
    @Secure(userid = "TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "true", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryRedactedDataAsAdminNoRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.NO_REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "admin, service redaction property on, no redaction rule"); 
        validateEmailAddresses(headedArray, false);
    }
    
    @Secure(userid = "TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "true", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryRedactedDataAsUserNoRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.NO_REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "user, service redaction property on, no redaction rule");      
        validateEmailAddresses(headedArray, true);
    }
    
    /**
     * REDACT with the property off is expected to redact nothing for either user, so the rule only
     * takes effect when the property is on.
     */
    @Secure(userid = "TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "false", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryDataAsAdminYesRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "admin, service redaction property off, yes redaction rule");  
        validateEmailAddresses(headedArray, false);
    }
    
    @Secure(userid = "TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "false", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryDataAsUserYesRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "user, service redaction property off, yes redaction rule");     
        validateEmailAddresses(headedArray, false);
    }
    
    /**
     * With the property on and REDACT, both the administrator here and the ordinary user below are
     * expected to get blank addresses; this is the only case in which the administrator is
     * redacted.
     */
    @Secure(userid = "TestJazzAdmin1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "true", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryRedactedDataAsAdminYesRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "admin, service redaction property on, yes redaction rule");    
        validateEmailAddresses(headedArray, true);
    }
    
    @Secure(userid = "TestJazzUser1")
    @ClientModifiedRepositoryServiceProperty(propertyName = REDACTION_ACTIVE, propertyValue = "true", postSetRunnableName="com.ibm.team.repository.service.tests.query.QueryServiceRedactionTest$ReinitializeAbstractQueryService")
    public void testQueryRedactedDataAsUserYesRedact() throws TeamRepositoryException {
        IDataQueryPage page = queryContributorData(IDataQuery.RedactionRule.REDACT);
        final String[][] headedArray = queriedContributorDataToHeadedArray(page);
        printHeadedArray(headedArray, "user, service redaction property on, yes redaction rule");
        validateEmailAddresses(headedArray, true);
    }
}
