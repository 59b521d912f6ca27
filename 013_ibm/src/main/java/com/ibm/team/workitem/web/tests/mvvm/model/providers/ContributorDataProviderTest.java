/*
 * Checks that ContributorDataProvider turns its filter options into the right
 * AdminClient.getContributors request and hands back what the service returns. Before each test,
 * setUp fills three contributor DTOs and registers three static stubs, one per options
 * combination, each matching the exact request parameters and answering by calling the passed
 * response handler at once. Each test builds a provider over an attribute whose null value is the
 * unassigned contributor, asks for values with one options object, and checks the resolved array
 * inside a then handler.
 */
package com.ibm.team.workitem.web.tests.mvvm.model.providers;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.junit.JDojoTestCase;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.dev.jdojo.jsmock.JSMock;
import com.ibm.team.dev.jdojo.jsmock.JSMockMatchers;
import com.ibm.team.workitem.shared.common.Contributor;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.internal.AdminClient;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.mvvm.model.providers.ContributorDataProvider;

public class ContributorDataProviderTest extends JDojoTestCase {

    private ContributorDTO archivedUser = new ContributorDTO();
    private ContributorDTO nonArchivedUser = new ContributorDTO();
    private ContributorDTO unassignedUser = new ContributorDTO();
    
    /**
     * Field initializers run in declaration order, so unassignedUser already exists here; the
     * attribute holds that same object as its null value, so the values setUp writes to it later
     * are visible through the attribute.
     */
    private Attribute contributorAttribute = new Attribute(new AttributeDTO().nullValue(this.unassignedUser));
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        // Chained assignment gives name, userId and itemId the same string, e.g. "archived", so an
        // assertion on getUserId identifies exactly one fixture.
        this.archivedUser.name = this.archivedUser.userId = this.archivedUser.itemId = "archived";
        this.archivedUser.archived = true;
        
        this.nonArchivedUser.name = this.nonArchivedUser.userId = this.nonArchivedUser.itemId = "nonArchived";
        this.nonArchivedUser.archived = false;

        this.unassignedUser.name = this.unassignedUser.userId = this.unassignedUser.itemId = "unassignedUser";
        this.unassignedUser.archived = false;
        
        // Stubs are registered after the DTOs are filled, and again before every test, since setUp
        // runs once per test method.
        _setUpServiceMock();
    }        
    
    public void testProviderWithDefaultParametersDoesNotIncludeUnassignedAndArchivedContributors() {
        ContributorDataProvider testObject = new ContributorDataProvider(this.contributorAttribute);
        Deferred<Contributor[]> values = testObject.getValues(new ContributorDataProvider.ContributorFilterOptions());
        values.then(new Promise.IDeferredHandler<Contributor[]>() {
            public Contributor[] handle(Contributor[] object) {
                // The stub for default options returns only nonArchivedUser, so exactly one
                // element is expected.
                assertEquals(1, object.length);
                assertEquals(nonArchivedUser.userId, object[0].getUserId());
                return object;
            }
        });
        // The stub calls the handler synchronously, so the deferred is already resolved here;
        // without this check an unresolved deferred would never run the then handler, and its
        // assertions would be skipped while the test still passed.
        assertTrue(values.isResolved());
    }
    
    public void testProviderWithIncludeArchivedParametersIncludesAndArchivedContributors() {
        ContributorDataProvider testObject = new ContributorDataProvider(this.contributorAttribute);
        Deferred<Contributor[]> values = testObject.getValues(new ContributorDataProvider.ContributorFilterOptions().includeArchived(true));
        values.then(new Promise.IDeferredHandler<Contributor[]>() {
            public Contributor[] handle(Contributor[] object) {
                assertEquals(2, object.length);
                // The expected order follows the order of elements in the includeArchived stub's
                // result: nonArchivedUser first, then archivedUser.
                assertEquals(nonArchivedUser.userId, object[0].getUserId());
                assertEquals(archivedUser.userId, object[1].getUserId());
                return object;
            }
        });
        assertTrue(values.isResolved());
    }

    public void testProviderWithIncludeUnassignedParametersIncludesAndArchivedContributors() {
        ContributorDataProvider testObject = new ContributorDataProvider(this.contributorAttribute);
        Deferred<Contributor[]> values = testObject.getValues(new ContributorDataProvider.ContributorFilterOptions().includeUnassigned(true));
        values.then(new Promise.IDeferredHandler<Contributor[]>() {
            public Contributor[] handle(Contributor[] object) {
                assertEquals(2, object.length);
                assertEquals(nonArchivedUser.userId, object[0].getUserId());
                // unassignedUser comes second because the includeUnassigned stub lists it after
                // nonArchivedUser.
                assertEquals(unassignedUser.userId, object[1].getUserId());
                return object;
            }
        });
        assertTrue(values.isResolved());
    }

    
    /**
     * A stub answers a getContributors call only when the first argument equals a
     * ParmsGetContributors built from one options object and the second is any
     * ServiceResponseHandler. To build it, every include flag is negated into a hide flag, the
     * page size is 250 and results are sorted by name. A request that differs in any of these
     * fields is not matched by that stub.
     */
    private void _setUpServiceMock() {
        ContributorDataProvider.ContributorFilterOptions defaultOptions = new ContributorDataProvider.ContributorFilterOptions();
        
        JSMock.doAnswer(new JSMock.Answer<AdminClient.ResultSetDTO<ContributorDTO>>() {
            public AdminClient.ResultSetDTO<ContributorDTO> answer(JSMock.InvocationOnMock invocationOnMock) {
                AdminClient.ResultSetDTO<ContributorDTO> result = new AdminClient.ResultSetDTO<ContributorDTO>();
                // The count agrees with the number of elements, here one.
                result.count = 1;
                // The answer passes the result to the handler at argument index 1 before
                // returning, which resolves the provider's deferred synchronously.
                result.elements = new ContributorDTO[] { nonArchivedUser };
                ((ServiceResponseHandler<AdminClient.ResultSetDTO<ContributorDTO>>) invocationOnMock.getArguments()[1]).doCallback(result);
                return result;
            }
        }).whenStatic(AdminClient.class, "getContributors",
            new Object[] { new AdminClient.ParmsGetContributors()
                .hideArchivedUsers(!defaultOptions.includeArchived)
                .hideAdminGuest(!defaultOptions.includeAdminGuest)
                .hideUnassigned(!defaultOptions.includeUnassigned)
                .pageSize(250)
                .searchTerm(defaultOptions.searchTerm)
                .sortBy("name"), JSMockMatchers.anyArg(ServiceResponseHandler.class) });

        
        // Only includeArchived is set, so this request differs from the first stub's at most in
        // the archived hide flag; the search term is still taken from defaultOptions.
        ContributorDataProvider.ContributorFilterOptions includeArchivedOptions = new ContributorDataProvider.ContributorFilterOptions().includeArchived(true);
        JSMock.doAnswer(new JSMock.Answer<AdminClient.ResultSetDTO<ContributorDTO>>() {
            public AdminClient.ResultSetDTO<ContributorDTO> answer(JSMock.InvocationOnMock invocationOnMock) {
                AdminClient.ResultSetDTO<ContributorDTO> result = new AdminClient.ResultSetDTO<ContributorDTO>();
                // The two elements, nonArchivedUser then archivedUser, fix both the count and the
                // order the test asserts.
                result.count = 2;
                result.elements = new ContributorDTO[] { nonArchivedUser, archivedUser };
                ((ServiceResponseHandler<AdminClient.ResultSetDTO<ContributorDTO>>) invocationOnMock.getArguments()[1]).doCallback(result);
                return result;
            }
        }).whenStatic(AdminClient.class, "getContributors",
            new Object[] { new AdminClient.ParmsGetContributors()
                .hideArchivedUsers(!includeArchivedOptions.includeArchived)
                .hideAdminGuest(!includeArchivedOptions.includeAdminGuest)
                .hideUnassigned(!includeArchivedOptions.includeUnassigned)
                .pageSize(250)
                .searchTerm(defaultOptions.searchTerm)
                .sortBy("name"), JSMockMatchers.anyArg(ServiceResponseHandler.class) });

        // This follows the same pattern for includeUnassigned: only the unassigned hide flag can
        // differ from the default request.
        ContributorDataProvider.ContributorFilterOptions includeUnassignedOptions = new ContributorDataProvider.ContributorFilterOptions().includeUnassigned(true);
        JSMock.doAnswer(new JSMock.Answer<AdminClient.ResultSetDTO<ContributorDTO>>() {
            public AdminClient.ResultSetDTO<ContributorDTO> answer(JSMock.InvocationOnMock invocationOnMock) {
                AdminClient.ResultSetDTO<ContributorDTO> result = new AdminClient.ResultSetDTO<ContributorDTO>();
                result.count = 2;
                // The unassigned contributor returned here is the same object the attribute holds
                // as its null value.
                result.elements = new ContributorDTO[] { nonArchivedUser, unassignedUser };
                ((ServiceResponseHandler<AdminClient.ResultSetDTO<ContributorDTO>>) invocationOnMock.getArguments()[1]).doCallback(result);
                return result;
            }
        }).whenStatic(AdminClient.class, "getContributors",
            new Object[] { new AdminClient.ParmsGetContributors()
                .hideArchivedUsers(!includeUnassignedOptions.includeArchived)
                .hideAdminGuest(!includeUnassignedOptions.includeAdminGuest)
                .hideUnassigned(!includeUnassignedOptions.includeUnassigned)
                .pageSize(250)
                .searchTerm(defaultOptions.searchTerm)
                .sortBy("name"), JSMockMatchers.anyArg(ServiceResponseHandler.class) });
    }
}
