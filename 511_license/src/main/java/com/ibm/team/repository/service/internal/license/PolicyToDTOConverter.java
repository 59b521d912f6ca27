/*
 * Converts license policies into the DTOs sent to clients. Contributor types are built in layers.
 * The IContributorLicensePolicy overload fills type-level fields through populateDTO, and the
 * IContributorLicenseKey overload adds key details such as notices and activation data. The public
 * convertToDTO for a license type nests one DTO per key and derives a shared version from them.
 * Server policies only get the common fields, and some contributor fields depend on the requesting
 * configuration of the foundation component.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.LicenseNoticeDTO;
import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

public class PolicyToDTOConverter {

    public static ContributorLicenseTypeDTO convertToDTO(IClientAccessLicenseType type) {
        ContributorLicenseTypeDTO dto = convertPolicyToDTO(type);
        Collection<IContributorLicenseKey> keys = type.getKeys();
        for (IContributorLicenseKey key : keys) {
            ContributorLicenseTypeDTO keyDTO = convertPolicyToDTO(key);
            dto.getKeys().add(keyDTO);
        }
        // This confusing loop tries to find a version that is set for all the keys, but which isn't null
        String dummyValue = UUID.generate().getUuidValue();
        String keyVersion = dummyValue;
        for (IContributorLicenseType key : dto.getKeys()) {
            if (dummyValue.equals(keyVersion)) {
                // First iteration
                keyVersion = key.getVersion();
            } else {
                if (keyVersion != null && !keyVersion.equals(key.getVersion())) {
                    keyVersion = null;
                }
            }
        }
        if (keyVersion == null) {
            dto.unsetVersion();
        } else {
            dto.setVersion(keyVersion);
        }
        return dto;
    }

    private static ContributorLicenseTypeDTO convertPolicyToDTO(IContributorLicenseKey policy) {
        ContributorLicenseTypeDTO dto = convertPolicyToDTO((IContributorLicensePolicy)policy);
        // The agreement flag is sent only when the requesting configuration of this component is
        // at least 3.0.1.
        boolean shouldIncludeAgreement = ComponentConfigurationContext.requestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[]{3,0,1}); //$NON-NLS-1$
        if (shouldIncludeAgreement) {
            dto.setHasAgreement(policy.hasLicenseText());
        }
        Set<String> noticeNames = policy.getNoticeNames();
        for (String noticeName : noticeNames) {
            LicenseNoticeDTO noticeDTO = RepositoryFactory.eINSTANCE.createLicenseNoticeDTO();
            noticeDTO.setName(noticeName);
            noticeDTO.setText(policy.getNotice(noticeName));
            dto.getNotices().add(noticeDTO);
        }
        
        dto.setPurchaseCountLocked(policy.isPurchaseCountLocked());
        
        String activationNotificationURL = policy.getActivationNotificationURL();
        // The activation URL and message are copied only when non-null; otherwise those DTO fields
        // stay unset.
        if (activationNotificationURL != null) {
            dto.setActivationNotificationURL(activationNotificationURL);
        }
        
        String activationNotificationMessage = policy.getActivationNotificationMessage();
        if (activationNotificationMessage != null) {
            dto.setActivationNotificationMessage(activationNotificationMessage);
        }
  
        
        boolean shouldIncludeVersion = ComponentConfigurationContext.requestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[]{1,0,0,2}); //$NON-NLS-1$
        // The version falls back to the registry entry for the purchase id only when the policy
        // set none and the requesting configuration is at least 1.0.0.2.
        if (shouldIncludeVersion && !dto.isSetVersion()) {
            dto.setVersion(LicenseVersionExtensionRegistry.INSTANCE.getVersion(policy.getPurchaseId()));
        }
        return dto;
    }

    private static ContributorLicenseTypeDTO convertPolicyToDTO(IContributorLicensePolicy policy) {
        ContributorLicenseTypeDTO dto = RepositoryFactory.eINSTANCE.createContributorLicenseTypeDTO();
        populateDTO(policy, dto);
        dto.setName(policy.getName());
        dto.setFunctional(policy.isFunctional());
        dto.setFloating(policy.isFloating());
        dto.setCountedInServerLimit(policy.isCountedInServerLimit());
        LicensePolicy.TrialActivationBehavior activationBehavior = policy.getTrialActivationBehavior();
        // Only the MANUAL trial activation behavior counts as an unactivated trial.
        dto.setHasUnactivatedTrial(activationBehavior == LicensePolicy.TrialActivationBehavior.MANUAL);
        AbstractTrialLicense license = policy.getLicense();
        if (license != null) {
            // The expiration timestamp is copied only when the policy carries a trial license.
            dto.setUnactivatedTrialExpirationTime(new Timestamp(policy.getLicense().getExpirationDate().getTime()));
        }
        String version = policy.getVersion();
        if (version != null) {
            dto.setVersion(version);
        }
        // A zero or negative token cost leaves total and free untouched.
        if (policy.getTokenCost() > 0) {
            // Token licenses get -1 as placeholder counts
            dto.setTotal(-1);
            dto.setFree(-1);
        }
        return dto;
    }

    public static ServerLicenseTypeDTO convertToDTO(ServerLicensePolicy policy) {
        ServerLicenseTypeDTO dto = RepositoryFactory.eINSTANCE.createServerLicenseTypeDTO();
        populateDTO(policy, dto);
        return dto;
    }
    
    /**
     * Copies the fields shared by server and contributor DTOs, and both public convertToDTO paths
     * use it.
     */
    private static void populateDTO(ILicensePolicy policy, LicenseTypeDTO dto) {
        dto.setId(policy.getId());
        dto.setProductName(policy.getProductName());
        dto.setEditionName(policy.getEditionName());
        dto.setVariantName(policy.getVariantName());
        dto.setDescription(policy.getDescription());
        dto.setInfoURL(policy.getInfoURL());
        dto.setBuyURL(policy.getBuyURL());
        dto.setTrial(policy.isTrial());
    }
}
