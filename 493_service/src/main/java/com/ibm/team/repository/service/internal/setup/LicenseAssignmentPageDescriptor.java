/*
 * Builds the JSON descriptor for a setup page where one license per product is picked for either
 * an existing user or the user made on the create-user page. Each call to getScriptableServices
 * rebuilds licenseMap from the license admin service, grouping valid license types by product name
 * behind a shared "no license" placeholder. It then emits one choice per product whose options
 * nest a trial-activation confirmation and an agreement choice where needed. Each branch ends in a
 * list of REST calls: optional trial activation, a validation test, unassigning the product's
 * other licenses and assigning the chosen one. The placeholder and the assigned-license ids are
 * cached in fields once created.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ILicenseAdminRestService;
import com.ibm.team.repository.service.internal.setup.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @see BaseSetupPageDescriptor
 */
public class LicenseAssignmentPageDescriptor extends BaseSetupPageDescriptor {

    /**
     * Each constant's boolean becomes an option value ("true" or "false") in
     * createActivationOption, and it decides whether that option nests the agreement choice.
     */
    private enum ActivationAction {
        ACTIVATE_TRIAL(true),
        DO_NOT_ACTIVATE_TRIAL(false);

        private boolean activate;

        private ActivationAction(boolean activate) {
            this.activate = activate;
        }

        public boolean activate() {
            return activate;
        }
    }

    /**
     * The boolean becomes the option value, and displayText supplies its label;
     * DO_NOT_ACCEPT_AGREEMENT also gives the agreement choice its default "false".
     */
    private enum AgreementAction {
        ACCEPT_AGREEMENT(true),
        DO_NOT_ACCEPT_AGREEMENT(false);

        private boolean agree;

        private AgreementAction(boolean agree) {
            this.agree = agree;
        }

        public boolean agree() {
            return agree;
        }

        public String displayText() {
            if (agree) {
                return Messages.getClientString("LicenseAssignmentPageDescriptor.AcceptLicenseAgreement"); //$NON-NLS-1$
            }
            return Messages.getClientString("LicenseAssignmentPageDescriptor.DoNotAcceptLicenseAgreement"); //$NON-NLS-1$
        }

    }

    /**
     * The method name is passed to getServiceUrl together with the license admin service class
     * name to form the call's URL.
     */
    private enum LicenseAction {
        ASSIGN_LICENSE("assignLicense"), //$NON-NLS-1$
        UNASSIGN_LICENSE("unassignLicense"); //$NON-NLS-1$

        private String methodName;

        private LicenseAction(String methodName) {
            this.methodName = methodName;
        }

        public String serviceMethodName() {
            return methodName;
        }
    }

    /**
     * Shared by the normal descriptor and the no-licenses descriptor, so both forms of the page
     * keep the same step id.
     */
    private final String STEP_ID = "license.assignment.page"; //$NON-NLS-1$

    private final String LICENSE_SERVICE_CLASS_NAME = ILicenseAdminRestService.class.getName();
    private final String LICENSE_SERVICE_ACTIVATE_TRIAL_METHOD_NAME = "activateTrial"; //$NON-NLS-1$
    private final String ACTIVATE_TRIAL_PARAMETER_KEY = "licenseId"; //$NON-NLS-1$
    /**
     * Value of getTotal() that isValid treats as having no seat limit, whatever getUsed() returns.
     */
    private final int UNLIMITED = -1;

    /**
     * These three names are passed together to createBasicServiceJSONObject when the validation
     * test service entry is built.
     */
    private final String LICENSE_SERVICE_TEST_LICENSE_METHOD_NAME = "testLicenseAssignments"; //$NON-NLS-1$
    private final String LICENSE_VALIDATION_SERVICE_CLASS_NAME = ILicenseAssignmentValidationRestService.class.getName();
    private final String LICENSE_VALIDATION_METHOD_NAME = "validateLicenseAssignment"; //$NON-NLS-1$

    /**
     * Created lazily by getNoLicenseType and put at the head of every product list; other code
     * tests for it with != and ==, so every list must hold this same instance.
     */
    private IContributorLicenseType noLicense = null;
    /**
     * A HashMap is filled in getLicenses, so the order of product choices in the page follows the
     * map's iteration order, not the order the service returns the types in.
     */
    private Map<String, List<IContributorLicenseType>> licenseMap = null; // product list
    // -> license
    // Types

    private List<String> assignedLicenseIds = null;

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.setup.BaseSetupPageDescriptor#
     * getScriptableServices(int)
     */

    @Override
    public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
        // stepNumber is not used; the descriptor is the same for every step number.
        return createLicenseAssignmentDescriptor();
    }

    private JSONObject createLicenseAssignmentDescriptor() throws TeamRepositoryException {
        // Must run first because every helper below reads licenseMap; it is reloaded on each call,
        // so license changes show up the next time the page is built.
        initialize();

        // Empty when no license type passes isValid; the page then carries only a description and
        // no choices or services.
        if (licenseMap.isEmpty()) {
            return noLicensesDescriptor();
        }

        JSONObject descriptor = createBasicSetupPageDescriptor(
                Messages.getClientString("LicenseAssignmentPageDescriptor.StepDisplayName"), //$NON-NLS-1$
                STEP_ID, Messages.getClientString("LicenseAssignmentPageDescriptor.StepDescription")); //$NON-NLS-1$

        // let the user choose the licenses if one user is being created
        if (!isUserIdAvailable()) {
            // With no usable existing user id, the page is gated on the create-user page: the
            // format yields "!create.user.page:skip.create.user", so it shows only when that
            // page's skip flag is not set.
            descriptor.put("isTrue", createIsTrueValue(new String[] { //$NON-NLS-1$
            String.format("!%s", "create.user.page:skip.create.user") })); //$NON-NLS-1$ //$NON-NLS-2$
        }

        descriptor.put("choices", createChoicesArray()); //$NON-NLS-1$

        return descriptor;
    }

    private void initialize() throws TeamRepositoryException {
        this.licenseMap = getLicenses();
    }

    private JSONObject noLicensesDescriptor() {
        return createBasicSetupPageDescriptor(Messages.getClientString("LicenseAssignmentPageDescriptor.StepDisplayName"), //$NON-NLS-1$
                STEP_ID, Messages.getClientString("LicenseAssignmentPageDescriptor.NoLicensesStepDescription")); //$NON-NLS-1$
    }

    private JSONArray createChoicesArray() throws TeamRepositoryException {
        JSONArray choicesArray = new JSONArray();

        for (String productName : licenseMap.keySet()) {
            choicesArray.add(createChoice(productName));
        }

        return choicesArray;
    }

    private JSONObject createChoice(String productName) throws TeamRepositoryException {
        // Only spaces are removed from the product name, so "Foo Bar" gives the choice name
        // "license.FooBar".
        String choiceName = String.format("license.%s", productName.replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String displayName = NLS.bind(Messages.getClientString("LicenseAssignmentPageDescriptor.LicenseChoiceDisplayName"), //$NON-NLS-1$
                productName);
        String defaultChoice = getDefaultChoice(productName);

        JSONObject choice = createBasicChoiceJSONObject(choiceName, displayName, null, defaultChoice);
        choice.put("options", createOptionsArray(productName)); //$NON-NLS-1$

        return choice;
    }

    /**
     * Returns the id of the first license in the product's list that is already assigned to the
     * user. Otherwise it returns the no-license display string, which is also the placeholder's
     * id, so the placeholder option is preselected. For a new user the assigned list is empty, so
     * the placeholder is always the default.
     */
    private String getDefaultChoice(String productName) throws TeamRepositoryException {

        List<String> assignedLicenses = getAssignedLicenses();

        List<IContributorLicenseType> licenseChoices = licenseMap.get(productName);
        for (IContributorLicenseType licenceChoice : licenseChoices) {
            if (assignedLicenses.contains(licenceChoice.getId())) {
                return licenceChoice.getId();
            }
        }

        return Messages.getClientString("LicenseAssignmentPageDescriptor.NoLicenseDisplayName"); //$NON-NLS-1$
    }

    /**
     * The first call stores the result in assignedLicenseIds and later calls return that list.
     * isValid calls this while getLicenses runs, so the lookup happens at most once per descriptor
     * object.
     */
    private List<String> getAssignedLicenses() throws TeamRepositoryException {
        if (assignedLicenseIds != null) {
            return assignedLicenseIds;
        }

        if (isUserIdAvailable()) {
            // Arrays.asList gives a fixed-size view, which is fine because callers here only call
            // contains on it.
            assignedLicenseIds = Arrays.asList(licenseAdminService().getAssignedLicenses(getContributorHandle()));
        } else {
            assignedLicenseIds = new ArrayList<String>();
        }

        return assignedLicenseIds;
    }

    /**
     * Only called inside the isUserIdAvailable branch of getAssignedLicenses. A user id with no
     * matching contributor raises TeamRepositoryException, and the page build fails.
     */
    private IContributorHandle getContributorHandle() throws TeamRepositoryException {
        if (isUserIdAvailable()) {
            IContributorHandle contributorHandle = ((IContributorService) getService(IContributorService.class)).fetchContributorByUserId(userIdToAssignLicenses());
            if (contributorHandle != null) {
                return contributorHandle;
            }

            throw new TeamRepositoryException(Messages.getClientString("LicenseAssignmentPageDescriptor.ContributorNotFound")); //$NON-NLS-1$
        } else {
            throw new UnsupportedOperationException(Messages.getClientString("LicenseAssignmentPageDescriptor.UserIDNotAvailable")); //$NON-NLS-1$
        }
    }

    /**
     * One option per license in list order, so the placeholder option always comes first.
     */
    private JSONArray createOptionsArray(String productName) throws TeamRepositoryException {
        JSONArray optionsArray = new JSONArray();

        List<IContributorLicenseType> singleProductLicenses = licenseMap.get(productName);

        for (IContributorLicenseType singleProductLicense : singleProductLicenses) {
            optionsArray.add(createOption(productName, singleProductLicense));
        }

        return optionsArray;
    }

    /**
     * A trial that still needs activation gets a decorated display name and a nested activation
     * choice in place of a direct services list; other licenses, including the placeholder, get
     * their services at once.
     */
    private JSONObject createOption(String productName, IContributorLicenseType license) throws TeamRepositoryException {
        JSONObject option = new JSONObject();

        String licenseDisplayName = license.getName();

        if (needsActivation(license)) {
            licenseDisplayName = NLS.bind(Messages.getClientString("LicenseAssignmentPageDescriptor.LicenseTrialDisplayName"), licenseDisplayName); //$NON-NLS-1$
        }

        option.put("displayName", licenseDisplayName); //$NON-NLS-1$
        option.put("value", license.getId()); //$NON-NLS-1$
        option.put("description", license.getDescription()); //$NON-NLS-1$

        if (needsActivation(license)) {
            option.put("choices", createActivationChoicesArray(license, productName)); //$NON-NLS-1$
        } else {
            option.put("services", createServicesArray(productName, license, false)); //$NON-NLS-1$
        }

        return option;
    }

    private JSONArray createActivationChoicesArray(IContributorLicenseType license, String productName) throws TeamRepositoryException {
        JSONArray activationChoices = new JSONArray();

        activationChoices.add(createActivationChoice(license, productName));

        return activationChoices;
    }

    /**
     * The choice id is the license id plus a suffix, for example "X.activate.trial" for id "X",
     * which keeps it distinct for each trial license.
     */
    private JSONObject createActivationChoice(IContributorLicenseType license, String productName) throws TeamRepositoryException {
        String activateTrialId = String.format("%s.activate.trial", license.getId()); //$NON-NLS-1$

        JSONObject activationChoice = createBasicChoiceConfirmationJSONObject(
                activateTrialId,
                NLS.bind(Messages.getClientString("LicenseAssignmentPageDescriptor.ActivateLicensePrompt"), //$NON-NLS-1$
                        license.getProductName(), license.getName()),
                null);

        activationChoice.put("options", createActivationOptionsArray(license, productName)); //$NON-NLS-1$

        return activationChoice;
    }

    /**
     * The activate option is added first, then the decline option.
     */
    private JSONArray createActivationOptionsArray(IContributorLicenseType license, String productName) throws TeamRepositoryException {
        JSONArray activationOptions = new JSONArray();

        activationOptions.add(createActivationOption(ActivationAction.ACTIVATE_TRIAL, license, productName));
        activationOptions.add(createActivationOption(ActivationAction.DO_NOT_ACTIVATE_TRIAL, license, productName));

        return activationOptions;
    }

    private JSONObject createActivationOption(ActivationAction activationAction, IContributorLicenseType license, String productName)
            throws TeamRepositoryException {

        // Accepting activation leads on to the agreement choice. Declining goes straight to the
        // plain assignment services, so no activateTrial call is listed.
        JSONObject activationOption = createBasicOptionJSONObject(Boolean.toString(activationAction.activate()), null);

        if (activationAction.activate()) {
            activationOption.put("choices", createAgreementChoicesArray(license, productName)); //$NON-NLS-1$
        } else {
            activationOption.put("services", createServicesArray(productName, license, false)); //$NON-NLS-1$
        }

        return activationOption;
    }

    private JSONArray createAgreementChoicesArray(IContributorLicenseType license, String productName) throws TeamRepositoryException {
        JSONArray agreementChoices = new JSONArray();

        agreementChoices.add(createAgreementChoice(license, productName));

        return agreementChoices;
    }

    /**
     * The description is the license's agreement text fetched from the license admin service, and
     * the default "false" means the agreement is not accepted unless the user picks it.
     */
    private JSONObject createAgreementChoice(IContributorLicenseType license, String productName) throws TeamRepositoryException {
        String agreementId = String.format("%s.agreement", license.getId()); //$NON-NLS-1$

        JSONObject agreementChoice = createBasicChoiceJSONObject(agreementId, null, getLicenseAgreement(license),
                Boolean.toString(AgreementAction.DO_NOT_ACCEPT_AGREEMENT.agree()));

        agreementChoice.put("options", createAgreementOptionsArray(license, productName)); //$NON-NLS-1$

        return agreementChoice;
    }

    private JSONArray createAgreementOptionsArray(IContributorLicenseType license, String productName) throws TeamRepositoryException {
        JSONArray agreementOptions = new JSONArray();

        agreementOptions.add(createAgreementOption(AgreementAction.ACCEPT_AGREEMENT, license, productName));
        agreementOptions.add(createAgreementOption(AgreementAction.DO_NOT_ACCEPT_AGREEMENT, license, productName));

        return agreementOptions;
    }

    private JSONObject createAgreementOption(AgreementAction agreementAction, IContributorLicenseType license, String productName)
            throws TeamRepositoryException {
        JSONObject agreementOption = createBasicOptionJSONObject(Boolean.toString(agreementAction.agree()), agreementAction.displayText());
        // Only the accepting option passes true, which puts an activateTrial call at the head of
        // its services; the declining option gets the same list without it.
        agreementOption.put("services", createServicesArray(productName, license, agreementAction.agree())); //$NON-NLS-1$

        return agreementOption;
    }

    /**
     * Services are listed in this order: activation if requested, validation test, unassigns,
     * assign. Example for a product list [placeholder, A, B] with B chosen: test [B], unassign A,
     * assign B. With the placeholder chosen: test [], unassign A, unassign B, and no assign.
     */
    private JSONArray createServicesArray(String productName, IContributorLicenseType license, boolean activate) throws TeamRepositoryException {
        JSONArray servicesArray = new JSONArray();

        if (activate) {
            servicesArray.add(createActivateLicenseService(license));
        }

        servicesArray.add(createTestLicenseService(license));

        for (IContributorLicenseType licenseToRemove : getLicensesToRemove(productName, license)) {
            servicesArray.add(createLicenseActionService(licenseToRemove, LicenseAction.UNASSIGN_LICENSE));
        }

        // Identity comparison against the shared placeholder, which is not a real license and so
        // cannot be assigned.
        if (license != noLicense) {
            servicesArray.add(createLicenseActionService(license, LicenseAction.ASSIGN_LICENSE));
        }

        return servicesArray;
    }

    private JSONObject createTestLicenseService(IContributorLicenseType license) {
        JSONObject service = createBasicServiceJSONObject(LICENSE_SERVICE_CLASS_NAME, LICENSE_SERVICE_TEST_LICENSE_METHOD_NAME,
                Messages.getClientString("LicenseAssignmentPageDescriptor.TestingLicenseAssignment"), //$NON-NLS-1$
                "POST", LICENSE_VALIDATION_SERVICE_CLASS_NAME, LICENSE_VALIDATION_METHOD_NAME); //$NON-NLS-1$
        service.put("args", createTestLicenseArgs(license)); //$NON-NLS-1$

        return service;
    }

    private JSONObject createTestLicenseArgs(IContributorLicenseType license) {
        JSONObject args = new JSONObject();

        JSONArray licenseIdsArray = new JSONArray();
        // The placeholder contributes no id, so an empty array is sent; the validation service
        // skips all checks for an empty list.
        if (license != noLicense) {
            licenseIdsArray.add(license.getId());
        }

        args.put("licenseIds", licenseIdsArray); //$NON-NLS-1$

        return args;
    }

    /**
     * Passes null where the other service builders pass a display message.
     */
    private JSONObject createActivateLicenseService(IContributorLicenseType license) {
        JSONObject activateLicenseService = createBasicServiceJSONObject(LICENSE_SERVICE_CLASS_NAME, LICENSE_SERVICE_ACTIVATE_TRIAL_METHOD_NAME, null,
                "POST"); //$NON-NLS-1$
        activateLicenseService.put("args", createActivateLicenseArgs(license)); //$NON-NLS-1$

        return activateLicenseService;
    }

    private JSONObject createActivateLicenseArgs(IContributorLicenseType license) {
        JSONObject activateLicenseArgs = new JSONObject();
        activateLicenseArgs.put(ACTIVATE_TRIAL_PARAMETER_KEY, license.getId());
        return activateLicenseArgs;
    }

    /**
     * Built by hand with url, method and args keys, rather than through
     * createBasicServiceJSONObject as the other services are.
     */
    private JSONObject createLicenseActionService(IContributorLicenseType license, LicenseAction licenseAction) throws TeamRepositoryException {
        JSONObject service = new JSONObject();
        service.put("url", getServiceUrl(LICENSE_SERVICE_CLASS_NAME, licenseAction.serviceMethodName())); //$NON-NLS-1$
        service.put("method", "POST"); //$NON-NLS-1$ //$NON-NLS-2$
        service.put("args", createLicenseActionArgs(license)); //$NON-NLS-1$

        return service;
    }

    private JSONObject createLicenseActionArgs(IContributorLicenseType license) throws TeamRepositoryException {
        JSONObject args = new JSONObject();

        // An existing user gets the literal user id. Otherwise a back-reference to the create-user
        // page's userId field is written, to be resolved when the services run.
        String userId = isUserIdAvailable() ? userIdToAssignLicenses() : userIdReferenceString();

        args.put("userId", userId); //$NON-NLS-1$
        args.put("licenseId", license.getId()); //$NON-NLS-1$

        return args;
    }

    /**
     * Callers check isUserIdAvailable first; the throw only fires if that guard is skipped.
     */
    private String userIdToAssignLicenses() throws TeamRepositoryException {
        if (isUserIdAvailable()) {
            return getUserId();
        }

        throw new UnsupportedOperationException(Messages.getClientString("LicenseAssignmentPageDescriptor.UserIDNotAvailable")); //$NON-NLS-1$
    }

    private String userIdReferenceString() {
        return createBackReferenceString("create.user.page:userId"); //$NON-NLS-1$
    }

    /**
     * True only when the base class supplies a user id that is neither the admin nor the guest
     * user. This one test drives the page gate, the lookup of assigned licenses and the userId
     * argument.
     */
    private boolean isUserIdAvailable() throws TeamRepositoryException {
        return getUserId() != null && !isUserADMIN() && !isUserGUEST();
    }

    /**
     * Collects every license of the product except the placeholder and the one being added; the
     * LinkedHashSet keeps the product list's order. When the placeholder itself is being added,
     * every real license of the product ends up here.
     */
    private Set<IContributorLicenseType> getLicensesToRemove(String productName, IContributorLicenseType licenseToAdd) {
        Set<IContributorLicenseType> allLicensesToRemove = new LinkedHashSet<IContributorLicenseType>();

        for (IContributorLicenseType license : licenseMap.get(productName)) {
            if (license != noLicense && !licenseToAdd.equals(license)) {
                allLicensesToRemove.add(license);
            }
        }

        return allLicensesToRemove;
    }

    /**
     * The first valid license of a product creates its list with the placeholder at index 0.
     * Products with no valid license never get an entry, so they get no choice.
     */
    private Map<String, List<IContributorLicenseType>> getLicenses() throws TeamRepositoryException {
        HashMap<String, List<IContributorLicenseType>> licenses = new HashMap<String, List<IContributorLicenseType>>();

        for (IContributorLicenseType licenseType : allLicenses()) {
            if (isValid(licenseType)) {
                if (licenses.containsKey(licenseType.getProductName())) {
                    licenses.get(licenseType.getProductName()).add(licenseType);
                } else {
                    List<IContributorLicenseType> licenseTypes = new ArrayList<IContributorLicenseType>();
                    // add the empty license first so it shows up first in the UI
                    licenseTypes.add(getNoLicenseType());
                    licenseTypes.add(licenseType);
                    licenses.put(licenseType.getProductName(), licenseTypes);
                }
            }
        }

        return licenses;
    }

    /**
     * A license is kept when it is not disabled, is either available or an unactivated trial still
     * open, and is not functional. Example: total 10, used 10 and not assigned to this user is not
     * available, so it passes only as an open trial.
     */
    private boolean isValid(IContributorLicenseType licenseType) throws TeamRepositoryException {
        boolean active = (licenseType.getDisabledReason() == null);

        // A license already assigned to the user counts as available even when all seats are used,
        // so the user's current license stays selectable.
        boolean available = (licenseType.getTotal() == UNLIMITED) || (licenseType.getUsed() < licenseType.getTotal())
                || getAssignedLicenses().contains(licenseType.getId());

        boolean notFunctional = (!licenseType.isFunctional());

        return active && (available || needsActivation(licenseType)) && notFunctional;
    }

    /**
     * True only for an unactivated trial whose activation deadline is still later than the current
     * time, so a trial past its deadline is not offered for activation.
     */
    private boolean needsActivation(IContributorLicenseType licenseType) {
        return licenseType.hasUnactivatedTrial() && licenseType.getUnactivatedTrialExpirationTime().after(new Date());
    }

    private List<IContributorLicenseType> allLicenses() throws TeamRepositoryException {
        return Arrays.asList(licenseAdminService().getLicenseTypes());
    }

    private String getLicenseAgreement(IContributorLicenseType license) throws TeamRepositoryException {
        return licenseAdminService().getLicenseAgreement(license.getId());
    }

    private ILicenseAdminService licenseAdminService() {
        return (ILicenseAdminService) getService(ILicenseAdminService.class);
    }

    /**
     * The id and the name are both the no-license display string, which is what getDefaultChoice
     * returns as its fallback, so that fallback matches this option's value.
     */
    private IContributorLicenseType getNoLicenseType() {
        if (noLicense != null) {
            return noLicense;
        }

        ContributorLicenseTypeDTO dto = RepositoryFactory.eINSTANCE.createContributorLicenseTypeDTO();

        dto.setId(Messages.getClientString("LicenseAssignmentPageDescriptor.NoLicenseDisplayName")); //$NON-NLS-1$
        dto.setName(Messages.getClientString("LicenseAssignmentPageDescriptor.NoLicenseDisplayName")); //$NON-NLS-1$
        dto.setDescription(Messages.getClientString("LicenseAssignmentPageDescriptor.NoLicenseDescription")); //$NON-NLS-1$

        noLicense = dto;

        return noLicense;
    }
}
