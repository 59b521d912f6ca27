/*
 * Builds the setup-step descriptor that asks whether to compute LDAP queries, but only when the
 * active user registry is an LDAPUserRegistry; otherwise it returns the inherited skip descriptor.
 * The page holds one confirmation choice named compute.LDAP.queries with two options built from
 * the ComputeLDAPChoice enum. Only the true option carries a POST call to computeLDAPQueries on
 * IComputeLDAPQueriesRestService. The user registry is fetched through the provider service on
 * each call, so the decision reflects the registry in use at that moment.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.setup.IComputeLDAPQueriesRestService;
import com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistry;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProviderService;

public class ComputeLDAPQueriesDescriptor extends BaseSetupPageDescriptor {

    public static final String STEP_ID = "compute.LDAP.queries.step";
    public static final String COMPUTE_LDAP_PROPERTY_NAME = "compute.LDAP.queries";

    /**
     * Pairs each option with the boolean that becomes its value string ("true" or "false") and
     * decides whether it gets services.
     */
    private static enum ComputeLDAPChoice{
        COMPUTE_LDAP_QUERIES(true), DO_NOT_COMPUTE_LDPA_QUERIES(false);
        private boolean value;
        private ComputeLDAPChoice(boolean value){
            this.value = value;
        }
        public boolean value(){
            return value;
        }
    }


    private static final String COMPUTE_LDAP_CLASS_NAME = IComputeLDAPQueriesRestService.class.getName();
    private static final String COMPUTE_LDAP_COMPUTE_QUERIES_METHOD_NAME = "computeLDAPQueries";

    public ComputeLDAPQueriesDescriptor() {}

    @Override
    public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
        return getComputeLDAPQueriesDescriptor();
    }

    private JSONObject getComputeLDAPQueriesDescriptor() throws TeamRepositoryException {
        // The instanceof test is false for any other registry type, and also when getUserRegistry
        // returns null, so both cases skip the step.
        if(isLDAP()){
            return createComputLDAPQueriesDescriptor();
        }
        return createSkipStepDescriptor();
    }

    private JSONObject createComputLDAPQueriesDescriptor() {
        JSONObject descriptor = createBasicSetupPageDescriptor(Messages.getClientString("ComputeLDAPQueriesDescriptor.Step.Name"), STEP_ID, Messages.getClientString("ComputeLDAPQueriesDescriptor.Step.Description")); //$NON-NLS-1$ //$NON-NLS-2$
        descriptor.put("choices", createChoicesArray()); //$NON-NLS-1$
        return descriptor;
    }

    private JSONArray createChoicesArray() {
        JSONArray choices = new JSONArray();
        choices.add(createChoice());
        return choices;
    }

    @SuppressWarnings("unchecked")
    private JSONObject createChoice() {
        // A confirmation-style choice with a null third argument, unlike the plain choice built in
        // AdminAccessPageDescriptor.
        JSONObject choice = createBasicChoiceConfirmationJSONObject(COMPUTE_LDAP_PROPERTY_NAME, Messages.getClientString("ComputeLDAPQueriesDescriptor.ComputeLDAPQuery.DisplayName"), null); //$NON-NLS-1$

        choice.put("options", createOptionsArray()); //$NON-NLS-1$
        return choice;
    }


    private JSONArray createOptionsArray() {
        JSONArray optionsArray = new JSONArray();
        // The option order is fixed: "true" first, then "false".
        optionsArray.add(createComputeLDAPQueriesOption(ComputeLDAPChoice.COMPUTE_LDAP_QUERIES));
        optionsArray.add(createComputeLDAPQueriesOption(ComputeLDAPChoice.DO_NOT_COMPUTE_LDPA_QUERIES));

        return optionsArray;
    }

    @SuppressWarnings("unchecked")
    private JSONObject createComputeLDAPQueriesOption(ComputeLDAPChoice computeLdapQueries) {
        // The label argument is null, so the option is identified only by its value string.
        JSONObject option = createBasicOptionJSONObject(Boolean.toString(computeLdapQueries.value()), null);
        // Only COMPUTE_LDAP_QUERIES has value true, so only that option gets the "services" array.
        if(computeLdapQueries.value()){
            option.put("services", createServicesArray());
        }

        return option;
    }

    private JSONArray createServicesArray() {
        JSONArray services = new JSONArray();
        services.add(createService());
        return services;
    }

    private JSONObject createService() {
        // The call takes no args and is sent as a POST.
        JSONObject option = createBasicServiceJSONObject(COMPUTE_LDAP_CLASS_NAME, COMPUTE_LDAP_COMPUTE_QUERIES_METHOD_NAME, null, "POST");
        return option;
    }

    private boolean isLDAP() throws TeamRepositoryException{

        // userRegistry can throw TeamRepositoryException, which propagates out of
        // getScriptableServices.
        return userRegistry() instanceof LDAPUserRegistry;
    }

    private IUserRegistry userRegistry() throws TeamRepositoryException {
        return userRegistryProviderService().getUserRegistry();
    }

    private IUserRegistryProviderService userRegistryProviderService() {
        return (IUserRegistryProviderService) getService(IUserRegistryProviderService.class);
    }

}
