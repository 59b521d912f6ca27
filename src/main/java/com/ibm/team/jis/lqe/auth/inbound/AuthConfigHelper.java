package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.integration.auth.sdk.IJsaPrincipal;

import java.security.Principal;

public class AuthConfigHelper {

	public static final String JAZZ_ADMINS = "JazzAdmins"; //$NON-NLS-1$

    public static boolean isAuthConfigured(IInboundAuthConfig inboundAuthConfig) {
        IInboundAuthConfig.AuthType authType = inboundAuthConfig.getAuthType();
        if (IInboundAuthConfig.AuthType.JTS == authType) {
            // if any of the jts params are empty, jts is currently unconfigured
            if (isEmpty(inboundAuthConfig.getJtsConsumerKey())
                    || isEmpty(inboundAuthConfig.getJtsConsumerSecret())
                    || isEmpty(inboundAuthConfig.getJtsDiscoveryService())
                    || isEmpty(inboundAuthConfig.getJtsRootServices())
                    || isEmpty(inboundAuthConfig.getJtsRootUrl())) {
                return false;
            }
            return true;
        } else if (IInboundAuthConfig.AuthType.JSA == authType) {
            // if any of the jsa params are empty or the registry choice is unset, jsa is currently unconfigured
            if (inboundAuthConfig.getJsaAuthType() == null
                    || isEmpty(inboundAuthConfig.getJsaAuthServerClientId())
                    || isEmpty(inboundAuthConfig.getJsaAuthServerClientSecret())
                    || isEmpty(inboundAuthConfig.getJsaAuthServerRealmName())
                    || !(Boolean.TRUE.equals(inboundAuthConfig.useJsaRegistry()) && !isEmpty(inboundAuthConfig.getJsaRegistryUrl())
                    || Boolean.FALSE.equals(inboundAuthConfig.useJsaRegistry()) && !isEmpty(inboundAuthConfig.getJsaAuthServerDiscoveryUrl()))) {
                return false;
            }
            return true;
        } else if (IInboundAuthConfig.AuthType.CONTAINER == authType) {
            return true;
        }
        // if we get an unknown authtype, we default it to unconfigured
        return false;
    }
    
    private static boolean isEmpty(String value) {
        if (value == null || value.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Check whether a user (Principal) is a member of the admins group.
     *
     * @param p
     * @return true iff the given user is a member of Jazz Admins
     */
    public static boolean isAdmin(Principal p) {
        if (p == null) {
            return false;
        }
        // A JSA principal is checked by role name. An IExtendedPrincipal decides for itself. Any
        // other principal type is never an admin.
        if (p instanceof IJsaPrincipal) {
            return ((IJsaPrincipal) p).isUserInRole(JAZZ_ADMINS);
        } else if (p instanceof IExtendedPrincipal) {
            return ((IExtendedPrincipal) p).isAdmin();
        } else {
            return false;
        }
    }
}
