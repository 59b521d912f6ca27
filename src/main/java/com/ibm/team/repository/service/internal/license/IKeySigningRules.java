package com.ibm.team.repository.service.internal.license;

import java.security.PublicKey;

/**
 * Supplies the public key that license signatures are verified with.
 */
public interface IKeySigningRules {

    /**
     * @return the public key used to sign the license.
     */
    PublicKey getSigningKey();
 }
