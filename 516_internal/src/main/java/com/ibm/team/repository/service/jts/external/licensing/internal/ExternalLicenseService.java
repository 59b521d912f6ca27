/*
 * Brokers license and token checkouts between callers and pluggable providers kept in two
 * registries: one for external license providers and one for legacy token-only providers. activate
 * creates and starts both registries, and deactivate stops them and clears the lazily built
 * priority map and sorted token list, so both are rebuilt on first use after a new activation. A
 * license checkout tries each provider registered for the feature set's type, and a token checkout
 * tries token providers in the order set by a configuration property. The first success becomes an
 * ExternalLease, and failures are collected and rethrown together. Renew, return and status calls
 * route by provider id back to the same registries, while admin calls list providers as DTOs.
 */
package com.ibm.team.repository.service.jts.external.licensing.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertiesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IExternalLicenseCheckoutResult;
import com.ibm.team.repository.service.IExternalLicenseServiceProvider;
import com.ibm.team.repository.service.IExternalLicenseServiceProvider2;
import com.ibm.team.repository.service.ILicenseTokenProviderService;
import com.ibm.team.repository.service.ILicenseTokenProviderService2;
import com.ibm.team.repository.service.ILicenseTokenProviderService3;
import com.ibm.team.repository.service.ITokenCheckoutResult;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ExternalLicenseServiceProviderDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.license.ExternalFeatureSet;
import com.ibm.team.repository.service.internal.license.IExternalLicenseLease;
import com.ibm.team.repository.service.internal.license.IExternalLicenseProvider;
import com.ibm.team.repository.service.internal.license.IExternalLicenseService;
import com.ibm.team.repository.service.internal.license.token.ILicenseTokenServiceProviderElementDescriptor;
import com.ibm.team.repository.service.internal.license.token.LicenseTokenProviderServiceRegistry;
import com.ibm.team.repository.service.jts.external.licensing.internal.nls.Messages;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class ExternalLicenseService extends AbstractService implements
        IExternalLicenseServiceProviderAdminRestService, IExternalLicenseService,
        IExternalLicenseProvider {

    /**
     * Configuration key whose value getTokenPriorityMap parses into provider-id-to-priority pairs.
     */
    private static final String PROPERTY_TOKEN_PROVIDER_PRIORITY = "externalLicenseService.tokenProviderPriority"; //$NON-NLS-1$

    /**
     * Orders provider ids by their mapped priority, ascending, and places ids with no mapping
     * after every mapped id.
     */
    static class PriorityComparator implements Comparator<String> {
        private final Map<String, Integer> mappings;


        public PriorityComparator(Map<String, Integer> mappings) {
            this.mappings = mappings;
        }

        @Override
        public int compare(String id1, String id2) {
            Integer idx1 = this.mappings.get(id1);
            Integer idx2 = this.mappings.get(id2);

            // Worked example with mappings {A=100, B=2}: compare(A,B) gives 1, so B sorts first;
            // compare(A,C) with C unmapped gives -1, so A sorts before C; two unmapped ids or
            // equal priorities give 0, leaving their order to the stable sort.
            return Objects.equals(idx1, idx2) ? 0 : idx1 == null ? 1 : idx2 == null ? -1 : idx1 > idx2 ? 1 : -1;
        }

    }

    /**
     * Created in activate and nulled in deactivate; the other methods dereference it without a
     * null check, so they depend on activate having run.
     */
    private ExternalLicenseServiceProviderRegistry externalRegistry = null;
    /**
     * Lazily built cache of token provider ids in try order; reset to null on deactivate.
     */
    private List<String> sortedTokenProviderPriorityList = null;
    /**
     * Lazily parsed cache of the priority property; holds only positive priorities.
     */
    private Map<String, Integer> tokenPriorityMap = null;
    private final static Log LOG = LogFactory.getLog(ExternalLicenseService.class);
    /**
     * Legacy token-only registry, consulted after the external registry wherever both are
     * searched.
     */
    private LicenseTokenProviderServiceRegistry legacyTokenRegistry = null;

    @Override
	protected void activate() {
        this.externalRegistry = new ExternalLicenseServiceProviderRegistry();
        this.externalRegistry.start();
        this.legacyTokenRegistry = new LicenseTokenProviderServiceRegistry();
        this.legacyTokenRegistry.start();
        super.activate();
    }

    @Override
	protected void deactivate() {
        // Base deactivation runs first; then each registry is stopped only if it was created. The
        // caches are cleared so a later activation recomputes them from the then-current
        // configuration and registries.
        super.deactivate();
        if (this.externalRegistry != null) {
            this.externalRegistry.stop();
            this.externalRegistry = null;
        }
        if (this.legacyTokenRegistry != null) {
            this.legacyTokenRegistry.stop();
            this.legacyTokenRegistry = null;
        }
        this.sortedTokenProviderPriorityList = null;
        this.tokenPriorityMap = null;
    }

    @Override
    public ExternalLicenseServiceProviderDTO[] getRegisteredProviders() {
        List<ExternalLicenseServiceProviderDTO> providers = new ArrayList<ExternalLicenseServiceProviderDTO>();
        for (IExternalLicenseServiceProviderElementDescriptor descriptor : this.externalRegistry
                .getDescriptors()) {
            providers.add(toDTO(descriptor));
        }
        for (ILicenseTokenServiceProviderElementDescriptor tokenDesc : this.legacyTokenRegistry
                .getDescriptors()) {
            providers.add(toDTO(tokenDesc));
        }

        return providers.toArray(new ExternalLicenseServiceProviderDTO[providers.size()]);

    }

    /**
     * Converts a legacy descriptor: it is always a token provider of type TOKEN-ONLY, and
     * providesLicenses is never set here.
     */
    private ExternalLicenseServiceProviderDTO toDTO(
            ILicenseTokenServiceProviderElementDescriptor desc) {
        ExternalLicenseServiceProviderDTO dto = DtoFactory.eINSTANCE
                .createExternalLicenseServiceProviderDTO();

        IExtensionServiceElementDescriptor<ILicenseTokenProviderService> serviceExt = desc
                .getServiceExtensionElementDescriptor();
        String providerId = desc.getId();
        dto.setId(providerId);
        dto.setName(desc.getName());
        dto.setServiceImpl(serviceExt.getImplementationClassAttribute());
        dto.setDescription(desc.getDescription());
        dto.setType("TOKEN-ONLY"); //$NON-NLS-1$

        dto.setHasProps(hasProperties(serviceExt));
        dto.setProvidesTokens(true);
        // Yields -1 when the provider has no configured positive priority.
        dto.setTokenPriority(getTokenPriority(providerId));

        return dto;
    }

    /**
     * Reports true only when prerequisites exist, contain a configuration-properties element, and
     * that element lists at least one property; a missing level at any point gives false.
     */
    private boolean hasProperties(IExtensionServiceElementDescriptor<?> serviceExt) {
        IPrerequisitesElementDescriptor prereqs = serviceExt.getPrerequisitesElementDescriptor();
        if (prereqs != null) {
            IConfigurationPropertiesElementDescriptor propsElementDesc = prereqs
                    .getConfigurationPropertiesElementDescriptor();
            if (propsElementDesc != null) {
                List<IConfigurationPropertyElementDescriptor> props = propsElementDesc
                        .getConfigurationPropertyElementDescriptors();
                if (props != null && props.size() > 0) {
                    return true;
                } else
                    return false;
            }
        }

        return false;
    }

    /**
     * Converts an external descriptor; providesLicenses is always true, and a token priority is
     * set only when the descriptor says it provides tokens.
     */
    private ExternalLicenseServiceProviderDTO toDTO(
            IExternalLicenseServiceProviderElementDescriptor desc) {
        ExternalLicenseServiceProviderDTO dto = DtoFactory.eINSTANCE
                .createExternalLicenseServiceProviderDTO();

        IExtensionServiceElementDescriptor<?> serviceExt = desc.getServiceExtension();
        boolean providesTokens = desc.isTokenProvider();
        String providerId = desc.getId();
        dto.setId(providerId);
        dto.setName(desc.getName());
        dto.setServiceImpl(serviceExt.getImplementationClassAttribute());
        dto.setDescription(desc.getDescription());
        dto.setType(desc.getType());

        dto.setHasProps(hasProperties(serviceExt));
        dto.setProvidesTokens(providesTokens);
        if (providesTokens)
            dto.setTokenPriority(getTokenPriority(providerId));
        dto.setProvidesLicenses(true);
        return dto;
    }

    /**
     * Because the map holds only positive values, -1 unambiguously marks a provider with no
     * configured priority.
     */
    private int getTokenPriority(String providerId) {
        Integer value = getTokenPriorityMap().get(providerId);

        return value == null ? -1 : value.intValue();
    }

    /**
     * Parses the property once per activation; when the property is absent the map stays empty but
     * non-null, so the property is not read again.
     */
    private Map<String, Integer> getTokenPriorityMap() {
        if (this.tokenPriorityMap == null) {
            this.tokenPriorityMap = new HashMap<String, Integer>();
            String propValue = (String) getConfigurationProperty(PROPERTY_TOKEN_PROVIDER_PRIORITY);
            // The format is a comma-separated list of provider-id=priority,
            // for example:
            // <property name="externalLicenseService.tokenProviderPriority"
            // value=
            // "com.ibm.team.repository.service.jts.external.licensing.internal.CustomTokenProviderService1=100,com.ibm.team.repository.cc.service.internal.token.CCTokenProviderService=2">
            // </property>
            // Providers with lower values are tried first; in this example
            // CCTokenProviderService (2) comes before CustomTokenProviderService1 (100).
            // Values that are not positive are ignored, and providers without a
            // value are tried last.
            if (propValue != null) {
                // Worked example with "a=100, b=x ,=5,c,d=1=2": a maps to 100; b fails to parse,
                // is logged and dropped; "=5" has an empty id and is skipped; "c" and "d=1=2" do
                // not split into exactly two parts and are skipped.
                String[] segments = propValue.split(","); //$NON-NLS-1$
                for (String segment : segments) {
                    String[] idAndValue = segment.split("="); //$NON-NLS-1$
                    if (idAndValue.length == 2) {
                        String id = (idAndValue[0]).trim();
                        if (id.length() > 0) {
                            String value = (idAndValue[1]).trim();

                            // The default of 0 makes a failed parse fall through to the positive
                            // check below and be dropped.
                            int priority = 0;
                            try {
                                priority = Integer.parseInt(value.trim());
                            } catch (NumberFormatException e) {
                                LOG.error(NLS
                                        .bind("The priority value for provider id: \"{0}\" has an invalid priority value.  It must be a valid integer value.  The current value is: \"{1}\"", id, value)); //$NON-NLS-1$
                            }

                            // Zero and negative values are not stored, so those providers sort
                            // with the unconfigured ones, last.
                            if (priority > 0) {
                                this.tokenPriorityMap.put(id, priority);
                            }
                        }
                    }
                }
            }
        }

        return this.tokenPriorityMap;
    }

    /**
     * External providers are included only when they adapt to a token service; an adaptation
     * failure is logged at debug level and that provider is skipped. Every legacy descriptor is
     * included.
     */
    private List<String> getSortedTokenProviderPriorityList() {
        if (this.sortedTokenProviderPriorityList == null) {
            this.sortedTokenProviderPriorityList = new ArrayList<String>(2);
            for (IExternalLicenseServiceProviderElementDescriptor desc : this.externalRegistry
                    .getExternalLicenseProviders()) {
                // The registry may contain services that don't provide Tokens.
                // Verify that the service
                // is a IToken provider before adding it to the token priority
                // list.
                ILicenseTokenProviderService provider = null;
                try {
                    provider = desc.adaptProvider(ILicenseTokenProviderService.class);
                } catch (TeamServiceRegistryException ex) {
                    LOG.debug(ex);
                }
                if (provider != null) {
                    this.sortedTokenProviderPriorityList.add(desc.getId());
                }
            }
            for (ILicenseTokenServiceProviderElementDescriptor tokenDesc : this.legacyTokenRegistry
                    .getDescriptors()) {

                this.sortedTokenProviderPriorityList.add(tokenDesc.getId());
            }
            // Collections.sort is stable, so providers with equal or no priority keep their
            // registry order, external ones ahead of legacy ones.
            Collections.sort(this.sortedTokenProviderPriorityList, new PriorityComparator(
                    getTokenPriorityMap()));
        }

        return this.sortedTokenProviderPriorityList;

    }

    /**
     * Tries each provider registered for the feature set's provider type, in registry order, and
     * returns a lease for the first successful checkout. The lease carries the provider id so
     * renewLicense and returnLicense can route back to the same provider.
     */
    public IExternalLicenseLease checkoutLicense(ExternalFeatureSet featureSet, String userId,
            String policyId, String requestingAppName, String productName)
                throws TeamRepositoryException {

        // Fails fast when no external provider is registered at all, before any type lookup.
        if (this.externalRegistry.getExternalLicenseProviders().size() == 0) {
            String msg = Messages.getClientString("ExternalLicenseService.noExternalProviders.error"); //$NON-NLS-1$
            msg = NLS.bind(msg, requestingAppName, policyId, userId);
            throw new TeamRepositoryException(msg);
        }
        debug("Entering checkoutLicense, policyId=", policyId); //$NON-NLS-1$
        List<TeamRepositoryException> exList = new ArrayList<TeamRepositoryException>();
        String providerType = featureSet.getProviderType();

        for (String providerId : this.externalRegistry.getProvidersForType(providerType)) {
            IExternalLicenseServiceProvider provider = null;
            try {
                // A registry failure is recorded and the loop moves on to the next provider.
                provider = getExternalProvider(providerId);
            } catch (TeamServiceRegistryException ex) {
                debug(registryErrorMsg(providerId));
                exList.add(new TeamRepositoryException(ex));
            }
            if (provider != null) {
                IExternalLicenseCheckoutResult result = null;
                try {
                    // Only providers implementing the second interface receive the product name;
                    // older providers get the three-argument call.
                    if (provider instanceof IExternalLicenseServiceProvider2) {
                        debug("checkoutLicense: calling external provider", providerId, //$NON-NLS-1$
                                " checkoutLicense for app=", requestingAppName, " product=", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                                productName);
                        result = ((IExternalLicenseServiceProvider2) provider).checkoutLicense(
                                featureSet.getExternalFeatures(), userId, requestingAppName,
                                productName);
                    } else {
                        debug("checkoutLicense: calling external provider", providerId, //$NON-NLS-1$
                                " checkoutLicense for app=", requestingAppName ); //$NON-NLS-1$
                        result = provider.checkoutLicense(featureSet.getExternalFeatures(),
                                userId, requestingAppName);
                    }
                    return new ExternalLease(providerId, result);
                } catch (TeamRepositoryException ex) {

                    LOG.debug(NLS.bind(
                            Messages.getServerString("ExternalLicenseService.errorOnExternalLicenseCheckout"), //$NON-NLS-1$
                            policyId, providerId, userId), ex);
                    // A failed checkout is recorded and the next provider is tried.
                    exList.add(ex);
                }
            }

        }
        // Reached when every provider failed or none matched the type; with no providers for the
        // type the list is empty and a combined error with an empty message body is thrown.
        throw checkoutFailure(exList);
    }

    /**
     * Never returns normally; it always throws. Callers write "throw checkoutFailure(...)" so the
     * compiler sees their path end. A single exception is rethrown unchanged, keeping its type and
     * stack, while zero or several exceptions are merged into one message.
     */
    private TeamRepositoryException checkoutFailure(List<TeamRepositoryException> exList)
            throws TeamRepositoryException {
        if (exList.size() == 1) {
            throw exList.get(0);
        } else {
            throw new TeamRepositoryException(NLS.bind(
                    Messages.getServerString("ExternalLicenseService.checkoutErrors"), exceptionsToString(exList))); //$NON-NLS-1$
        }
    }

    /**
     * Looks only in the external registry; legacy token providers are not license providers.
     */
    private IExternalLicenseServiceProvider getExternalProvider(String providerId)
            throws TeamServiceRegistryException {
        return this.externalRegistry.getProviderById(IExternalLicenseServiceProvider.class,
                providerId);
    }

    /**
     * Searches the external registry first and falls back to the legacy registry only when the
     * external lookup returns null; an exception from the external lookup propagates without
     * trying the legacy one.
     */
    private ILicenseTokenProviderService getTokenProvider(String providerId)
            throws TeamServiceRegistryException {
        ILicenseTokenProviderService provider = this.externalRegistry.getProviderById(
                ILicenseTokenProviderService.class, providerId);
        if (provider == null) {
            provider = this.legacyTokenRegistry.getTokenService(providerId);
        }

        return provider;
    }

    /**
     * The registry exception is replaced by a generic registry-failure message, and its cause is
     * not attached.
     */
    public long renewLicense(String providerId, String checkoutId) throws TeamRepositoryException {
        IExternalLicenseServiceProvider provider = null;
        try {
            provider = getExternalProvider(providerId);
        } catch (TeamServiceRegistryException e) {
            throw registryException(providerId);
        }
        return provider.renewLicense(checkoutId);
    }

    public void returnLicense(String providerId, String checkoutId) throws TeamRepositoryException {
        IExternalLicenseServiceProvider provider = null;
        try {
            provider = getExternalProvider(providerId);
        } catch (TeamServiceRegistryException e) {
            throw registryException(providerId);
        }
        provider.returnLicense(checkoutId);
    }

    /**
     * Immutable record of the provider id, checkout UUID and expiration; its two adapter
     * constructors accept either checkout result type.
     */
    class ExternalLease implements IExternalLicenseLease {
        private final String providerId;
        private final String uuid;
        private final long expiration;

        public ExternalLease(String providerId, String uuid, long expiration) {
            this.providerId = providerId;
            this.uuid = uuid;
            this.expiration = expiration;
            // Timestamp reads the expiration as milliseconds since the epoch; the value is used
            // only for the debug line.
            Timestamp tm = new Timestamp(expiration);
            debug("External lease created, expires :", tm.toString()); //$NON-NLS-1$
        }

        public ExternalLease(String providerId, IExternalLicenseCheckoutResult result) {
            this(providerId, result.getUUID(), result.getExpiration());
        }

        public ExternalLease(String providerId, ITokenCheckoutResult result) {
            this(providerId, result.getUUID(), result.getExpiration());
        }

        public String getUUID() {
            return this.uuid;
        }

        public long getExpiration() {
            return this.expiration;
        }

        public String getProviderId() {
            return providerId;
        }

    }

    /**
     * Tries token providers in priority order and returns a lease for the first successful
     * checkout; failures are collected and rethrown through checkoutFailure.
     */
    public IExternalLicenseLease checkoutTokens(String policyId, int numTokens,
            String requestingAppName, String userId, String productName)
                throws TeamRepositoryException {

        List<String> tokenProviderIds = getSortedTokenProviderPriorityList();
        List<TeamRepositoryException> exList = new ArrayList<TeamRepositoryException>();
        // With no token providers at all, a specific error is raised instead of the generic
        // combined failure.
        if (tokenProviderIds.isEmpty()) {

            String str = Messages.getClientString("ExternalLicenseService.noRegisteredTokenProviders"); //$NON-NLS-1$
            str = NLS.bind(str, policyId, requestingAppName, userId);
            throw new TeamRepositoryException(str);
        }

        for (String providerId : tokenProviderIds) {
            ILicenseTokenProviderService providerService = null;
            try {
                // getTokenProvider searches both registries, so legacy ids from the sorted list
                // resolve here too.
                providerService = getTokenProvider(providerId);
            } catch (TeamServiceRegistryException ex) {
                debug(registryErrorMsg(providerId), ex);
                exList.add(new TeamRepositoryException(ex));
            }

            if (providerService != null) {
                try {

                    ITokenCheckoutResult result = null;
                    // Dispatches on the richest interface supported: version 3 passes app, user
                    // and product; version 2 passes app and user; the base service gets only the
                    // count and policy.
                    if (providerService instanceof ILicenseTokenProviderService3)
                        result = ((ILicenseTokenProviderService3) providerService).checkoutTokens(
                                numTokens, policyId, requestingAppName, userId, productName);
                    else if (providerService instanceof ILicenseTokenProviderService2)
                        result = ((ILicenseTokenProviderService2) providerService).checkoutTokens(
                                numTokens, policyId, requestingAppName, userId);
                    else
                        result = providerService.checkoutTokens(numTokens, policyId);
                    return new ExternalLease(providerId, result);
                } catch (TeamRepositoryException ex) {

                    String str = Messages.getServerString("ExternalLicenseService.errorOnTokenCheckout"); //$NON-NLS-1$
                    LOG.debug(NLS.bind(str, providerId, policyId, userId), ex);
                    exList.add(ex);
                }
            }
        }
        throw checkoutFailure(exList);

    }

    /**
     * Joins the messages with CRLF and adds no trailing separator; for example, messages "A" and
     * "B" give "A\r\nB", and an empty list gives "".
     */
    private String exceptionsToString(List<? extends Throwable> exList) {
        StringBuffer message = new StringBuffer();
        for (Iterator<? extends Throwable> iterator = exList.iterator(); iterator.hasNext();) {
            Throwable eachEx = iterator.next();
            message.append(eachEx.getMessage());
            if (iterator.hasNext()) {
                message.append("\r\n"); //$NON-NLS-1$
            }

        }
        return message.toString();
    }


    /**
     * Uses the same two-registry lookup as checkout, so leases from either registry can be
     * renewed.
     */
    public long renewTokens(String providerId, String checkoutId) throws TeamRepositoryException {
        ILicenseTokenProviderService tokenService = null;
        try {
            tokenService = getTokenProvider(providerId);
        } catch (TeamServiceRegistryException e) {
            throw registryException(providerId);
        }
        return tokenService.renewTokens(checkoutId);
    }

    /**
     * Like renewTokens, a registry failure becomes a generic message without its cause.
     */
    public void returnTokens(String providerId, String checkoutId) throws TeamRepositoryException {
        ILicenseTokenProviderService tokenService;
        try {
            tokenService = getTokenProvider(providerId);
        } catch (TeamServiceRegistryException e) {
            throw registryException(providerId);
        }
        tokenService.returnTokens(checkoutId);
    }

    /**
     * Maps INFO, and any severity not listed such as OK or CANCEL, to OK; WARNING and ERROR map
     * directly. The cause is attached only when the status carries one.
     */
    private StatusDTO toStatusDTO(IStatus status) {
        StatusDTO statusDTO = DtoFactory.eINSTANCE.createStatusDTO();
        StatusCode sc = null;
        switch (status.getSeverity()) {
            case IStatus.INFO:
                sc = StatusCode.OK_LITERAL;
                break;
            case IStatus.WARNING:
                sc = StatusCode.WARNING_LITERAL;
                break;
            case IStatus.ERROR:
                sc = StatusCode.ERROR_LITERAL;
                break;
            default:
                sc = StatusCode.OK_LITERAL;
                break;
        }

        statusDTO.setCode(sc);
        statusDTO.setMessage(status.getMessage());
        Throwable cause = status.getException();
        if (cause != null) {
            statusDTO.setErrorStatus(cause);
        }
        return statusDTO;
    }

    @Override
    public StatusDTO getStatus(StatusCheckParams params) throws TeamRepositoryException {
        String providerId = params.providerId;
        IExternalLicenseServiceProvider provider = null;
        try {
            provider = this.externalRegistry.getProviderById(
                    IExternalLicenseServiceProvider.class, providerId);
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }

        IStatus status = null;
        if (provider != null) {
            status = provider.getStatus();
        } else {
            ILicenseTokenProviderService tokenService = null;
            try {
                tokenService = this.legacyTokenRegistry.getTokenService(providerId);
            } catch (TeamServiceRegistryException e) {
                throw new TeamRepositoryException(e);
            }
            if (tokenService == null) {
                // An id unknown to both registries produces a provider-not-found error rather than
                // a null status.
                throw providerNotFoundException(providerId);
            }
            status = tokenService.getStatus();
        }

        return toStatusDTO(status);
    }

    /**
     * Builds the localized registry-failure text used both for debug logging and for thrown
     * exceptions.
     */
    private String registryErrorMsg(String providerId) {
        return NLS.bind(Messages.getClientString("ExternalLicenseService.registryFailure"), //$NON-NLS-1$
                providerId);
    }

    private TeamRepositoryException registryException(String providerId) {
        return new TeamRepositoryException(registryErrorMsg(providerId));
    }
    private TeamRepositoryException providerNotFoundException(String providerId) {
        return new TeamRepositoryException(NLS.bind(
                Messages.getClientString("ExternalLicenseService.providerNotFound"), //$NON-NLS-1$
                providerId));
    }

    /**
     * Passes nls=false and next=null, so the pieces are joined with spaces; for example,
     * debug("Entering checkoutLicense, policyId=", "P1") logs "Entering checkoutLicense, policyId=
     * P1".
     */
    private void debug(String first, Object... more) {
        if (LOG.isDebugEnabled()) {
            debug(false, first, null, more);
        }
    }

    private void debug(boolean nls, String first, Object next, Object... more) {
        // The message is built only when debug logging is enabled, so callers pay no concatenation
        // cost otherwise.
        if (LOG.isDebugEnabled()) {
            if (!nls) {
                // Each extra argument is preceded by one space and converted with toString when it
                // is not already a String.
                StringBuilder sb = new StringBuilder(first);
                if (next != null) {
                    sb.append(' ');
                    sb.append(next instanceof String ? next : next.toString());
                }
                for (Object something : more) {
                    sb.append(' ');
                    sb.append(something instanceof String ? something : something.toString());
                }
                first = sb.toString();
            } else {
                // In NLS mode, first is treated as a pattern with placeholders bound from next and
                // more.
                first = NLS.bind(first, next, more);
            }
            LOG.debug(first);
        }

    }

}
