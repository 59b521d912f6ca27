/*
 * Builds the JSON descriptor for the "create.user.page" setup step. It picks one of three variants
 * from the current user's role and the registry class that the provider service returns. An admin
 * on an LDAP registry gets a page that imports the session user through the external registry
 * service. An admin or guest on a Detect or External registry gets a page that posts the entered
 * fields to the admin contributor service. Everyone else gets a skip-step descriptor. Each
 * registry predicate fetches the registry again rather than caching it, and any registry class not
 * matched throws UnsupportedOperationException out of getScriptableServices.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.IAdminRestService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryRestService;
import com.ibm.team.repository.service.internal.setup.IContributorValidationRestService;
import com.ibm.team.repository.service.internal.userregistry.jetty.JettyUserRegistry;
import com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistry;
import com.ibm.team.repository.service.jts.internal.userregistry.liberty.LibertyUserRegistry;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.jts.internal.userregistry.tomcat.TomcatUserRegistry;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProviderService;

public class CreateUserPageDescriptor extends BaseSetupPageDescriptor {

    /**
     * Coarse registry categories produced by getUserRegistryType. LDAP sends admins to the import
     * variant, while DETECT and EXTERNAL use the create variant with different args and
     * authentication.
     */
    private static enum UserRegistry {
        DETECT,
        LDAP,
        EXTERNAL
    }

    /**
     * The service class and method names passed to the inherited createBasicServiceJSONObject. The
     * contributor method and the validateContributor method go together into the single entry
     * built by createService.
     */
    private static final String ADMIN_SERVICE_CLASS_NAME = IAdminRestService.class.getName();

    private static final String ADMIN_SERVICE_CONTRIBUTOR_METHOD_NAME = "contributor";

    private static final String CONTRIB_VALIDATE_SERVICE_CLASS_NAME = IContributorValidationRestService.class.getName();

    private static final String CONTRIB_VALIDATE_SERVICE_VALIDATE_METHOD_NAME = "validateContributor";

    private static final String EXTERNAL_USER_REG_SERVICE_CLASS_NAME = IExternalUserRegistryRestService.class.getName();

    private static final String EXTERNAL_USER_REG_SERVICE_CREATE_USER_METHOD_NAME = "createUserById";

    public static final String STEP_ID = "create.user.page";

    public static final String EMAIL_KEY = "emailAddress";

    public static final String ITEM_ID_KEY = "itemId";

    public static final String ITEM_ID_NEW_VALUE = "new";

    public static final String NAME_KEY = "name";

    public static final String USER_ID_KEY = "userId";

    public static final String PASSWORD_KEY = "password";

    public static final String JSON_ROLES_KEY = "jsonRoles";

    /**
     * JSON text for a one-element role array, stored in the args as a string value rather than as
     * a nested JSONArray.
     */
    public static final String JSON_ROLES_VALUE = "[\"JazzAdmins\"]";

    public static final String REPO_ONLY_KEY = "repoOnly";

    @Override
    public JSONObject getScriptableServices(int step) throws TeamRepositoryException {
        return getCreateUserPageDescriptor();
    }

    private JSONObject getCreateUserPageDescriptor() throws TeamRepositoryException {
        // The two tests never both hold, because mustCreateUser excludes LDAP. For example, a
        // guest on LDAP fails both tests and gets the skip descriptor.
        if (mustCreateUserFromExternal()) {
            return createCreateUserFromExternalPageDescriptor();
        } else if (mustCreateUser()) {
            return createCreateUserPageDescriptor();
        }
        return createCannotCreateUserPageDescriptor();
    }

    private JSONObject createCreateUserFromExternalPageDescriptor() {
        JSONObject page = createBasicSetupPageDescriptor(
            Messages.getClientString("CreateUserPageDescriptor.ImportUserStepName"),
            STEP_ID,
            Messages.getClientString("CreateUserPageDescriptor.ImportUserStepDescription"));
        // The page carries a one-element "services" array holding the import call.
        page.put("services", createExternalUserServicesArray());
        return page;
    }

    private JSONArray createExternalUserServicesArray() {
        JSONArray services = new JSONArray();
        services.add(createExternalUserService());
        return services;
    }

    private JSONObject createExternalUserService() {

        JSONObject service = createBasicServiceJSONObject(
            EXTERNAL_USER_REG_SERVICE_CLASS_NAME,
            EXTERNAL_USER_REG_SERVICE_CREATE_USER_METHOD_NAME,
            Messages.getClientString("CreateUserPageDescriptor.ImportUserDescription"),
            "POST");
        service.put("args", createExternalUserArgs());
        // The import call authenticates by re-authentication instead of with credentials taken
        // from the page.
        service.put("authenticate", createReAuthenticate());
        return service;
    }

    private JSONObject createExternalUserArgs() {
        JSONObject args = new JSONObject();
        // Passes a reference to the session's user id rather than a field entered on the page.
        // This variant defines no params.
        args.put("userId", "$session.userId");
        return args;
    }

    private JSONObject createReAuthenticate() {
        // Both credentials are null, and the reAuthenticate flag is added as the string "true",
        // not as a boolean.
        JSONObject authenticate = createBasicAuthenticateJSONObject(null, null);
        authenticate.put("reAuthenticate", Boolean.toString(true));
        return authenticate;
    }

    private JSONObject createCreateUserPageDescriptor() throws TeamRepositoryException {
        JSONObject page = createBasicSetupPageDescriptor(
            Messages.getClientString("CreateUserPageDescriptor.StepName"),
            STEP_ID,
            getDescription());
        page.put("services", createServicesArray());
        return page;
    }

    private JSONArray createServicesArray() throws TeamRepositoryException {
        JSONArray services = new JSONArray();
        services.add(createService());
        return services;
    }

    private JSONObject createService() throws TeamRepositoryException {
        // The description is null, so the page description from getDescription is the only text
        // shown for this call.
        JSONObject service = createBasicServiceJSONObject(
            ADMIN_SERVICE_CLASS_NAME,
            ADMIN_SERVICE_CONTRIBUTOR_METHOD_NAME,
            null,
            "POST",
            CONTRIB_VALIDATE_SERVICE_CLASS_NAME,
            CONTRIB_VALIDATE_SERVICE_VALIDATE_METHOD_NAME);
        service.put("args", createArgs());
        service.put("params", createParams());
        // Detect registries authenticate with the credentials typed on this page, and External
        // ones re-authenticate. Any other type, such as LDAP, throws here.
        if (isDETECT()) {
            service.put("authenticate", createAuthenticate());
        } else if (isEXTERNAL()) {
            service.put("authenticate", createReAuthenticate());
        } else {
            throw new UnsupportedOperationException(
                "Internal Error: The registry was expected to be Liberty, Tomcat, or External non-LDAP.");
        }
        return service;
    }

    // Authenticates with the user id and password entered on this page
    private JSONObject createAuthenticate() {
        String userIdParam = "create.user.page:userId";
        // Wraps the qualified field name in percent signs, giving "%create.user.page:userId%". The
        // qualifier is STEP_ID, a colon and USER_ID_KEY, written out literally, so it must stay in
        // step with those constants.
        String userIdReferenceString = String.format("%s%s%s", "%", userIdParam, "%");
        String passwordParam = "create.user.page:password";
        String passwordReferencseString = String.format("%s%s%s", "%", passwordParam, "%");
        JSONObject authenticate = createBasicAuthenticateJSONObject(userIdReferenceString, passwordReferencseString);
        return authenticate;
    }

    /**
     * Like createService, this throws for any type other than External or Detect. In practice that
     * means LDAP.
     */
    private String getDescription() throws TeamRepositoryException {
        if (isEXTERNAL()) {
            return Messages.getClientString("CreateUserPageDescriptor.ExternalCreationDescription");
        } else if (isDETECT()) {
            return Messages.getClientString("CreateUserPageDescriptor.DetectCreationDescription");
        } else {
            throw new UnsupportedOperationException("Internal Error: this shouldn't happen");
        }
    }

    private JSONObject createArgs() throws TeamRepositoryException {
        JSONObject args = new JSONObject();
        // Each entered field becomes a substitution built by the inherited createSubstitution
        // helper. itemId is the fixed literal "new".
        args.put(EMAIL_KEY, createSubstitution(EMAIL_KEY));
        args.put(NAME_KEY, createSubstitution(NAME_KEY));
        args.put(USER_ID_KEY, createSubstitution(USER_ID_KEY));
        args.put(ITEM_ID_KEY, ITEM_ID_NEW_VALUE);
        // Detect sends the typed password and the JazzAdmins role. External sends repoOnly "true"
        // and no password, which matches createParams showing no password field.
        if (isDETECT()) {
            args.put(PASSWORD_KEY, createSubstitution(PASSWORD_KEY));
            args.put(JSON_ROLES_KEY, JSON_ROLES_VALUE);
        } else if (isEXTERNAL()) {
            args.put(REPO_ONLY_KEY, Boolean.toString(true));
        } else {
            throw new UnsupportedOperationException();
        }
        return args;
    }

    // Input fields shown on the page; the password field only for a Detect registry
    private JSONArray createParams() throws TeamRepositoryException {
        JSONArray params = new JSONArray();
        // The fields are added in display order: user id, the password for Detect only, then name,
        // then email.
        params.add(createBasicParamJSONObject(
            USER_ID_KEY,
            Messages.getClientString("CreateUserPageDescriptor.UserIdDisplayName"),
            Messages.getClientString("CreateUserPageDescriptor.UserIdDescription")));
        if (isDETECT()) {
            JSONObject passwordParam = createBasicParamJSONObject(
                PASSWORD_KEY,
                Messages.getClientString("CreateUserPageDescriptor.PasswordDisplayName"),
                Messages.getClientString("CreateUserPageDescriptor.PasswordDescription"));
            // Flags the password field as sensitive.
            passwordParam.put("sensitivity", "sensitivePropertyCreation");
            params.add(passwordParam);
        }
        params.add(createBasicParamJSONObject(
            NAME_KEY,
            Messages.getClientString("CreateUserPageDescriptor.NameDisplayName"),
            Messages.getClientString("CreateUserPageDescriptor.NameDescription")));
        params.add(createBasicParamJSONObject(
            EMAIL_KEY,
            Messages.getClientString("CreateUserPageDescriptor.EmailDisplayName"),
            Messages.getClientString("CreateUserPageDescriptor.EmailDescription")));
        return params;
    }

    private JSONObject createCannotCreateUserPageDescriptor() {
        // Used when neither variant applies, so the step is skipped.
        return createSkipStepDescriptor();
    }

    private boolean mustCreateUser() throws TeamRepositoryException {
        // Only for an admin or guest user with a Detect or External registry.
        boolean isAMember = isUserADMIN() || isUserGUEST();
        // For example, a guest with an External registry gets true. An admin with LDAP gets false
        // here, because mustCreateUserFromExternal handles that case first.
        if (isAMember && (isDETECT() || isEXTERNAL())) {
            return true;
        }

        return false;
    }

    private boolean mustCreateUserFromExternal() throws TeamRepositoryException {
        // Only admins qualify, so a guest on LDAP falls through to the skip page.
        if (isUserADMIN() && isLDAP()) {
            return true;
        }

        return false;
    }

    private UserRegistry getUserRegistryType() throws TeamRepositoryException {
        // Liberty, Tomcat and Jetty registries are treated like Detect
        IUserRegistry companyRegistry = userRegistry();
        // Matching is by instanceof on the concrete registry class. A null registry or any
        // unlisted class reaches the final throw.
        if (companyRegistry instanceof LibertyUserRegistry
            || companyRegistry instanceof TomcatUserRegistry
            || companyRegistry instanceof JettyUserRegistry) {
            return UserRegistry.DETECT;
        } else if (companyRegistry instanceof LDAPUserRegistry) {
            return UserRegistry.LDAP;
        } else if (companyRegistry instanceof UnsupportedUserRegistry) {
            return UserRegistry.EXTERNAL;
        }
        throw new UnsupportedOperationException();
    }

    private boolean isDETECT() throws TeamRepositoryException {
        // Each predicate calls getUserRegistryType, which asks the provider service for the
        // registry again. Building one page therefore performs several lookups.
        if (getUserRegistryType() == UserRegistry.DETECT) {
            return true;
        }
        return false;
    }

    private boolean isEXTERNAL() throws TeamRepositoryException {
        if (getUserRegistryType() == UserRegistry.EXTERNAL) {
            return true;
        }
        return false;
    }

    private boolean isLDAP() throws TeamRepositoryException {
        if (getUserRegistryType() == UserRegistry.LDAP) {
            return true;
        }
        return false;
    }

    private IUserRegistry userRegistry() throws TeamRepositoryException {
        return userRegistryProviderService().getUserRegistry();
    }

    private IUserRegistryProviderService userRegistryProviderService() {
        // Looks up the provider service through the inherited getService and casts the result.
        return (IUserRegistryProviderService) getService(IUserRegistryProviderService.class);
    }
}
