/*
 * Describes an OAuth consumer registration: key, name, user id and trusted flag. It also holds a
 * secret with its OAuthSecretType, a registration status, and a list of reasons that deletion is
 * denied.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.OAuthSecretType;

import java.util.List;

public interface OAuthConsumerRegistrationDTO extends Helper {

    String getKey();

    void setKey(String value);

    void unsetKey();

    boolean isSetKey();

    boolean isTrusted();

    void setTrusted(boolean value);

    void unsetTrusted();

    boolean isSetTrusted();

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    String getUserId();

    void setUserId(String value);

    void unsetUserId();

    boolean isSetUserId();

    OAuthSecretType getSecretType();

    void setSecretType(OAuthSecretType value);

    void unsetSecretType();

    boolean isSetSecretType();

    String getSecret();

    void setSecret(String value);

    void unsetSecret();

    boolean isSetSecret();

    /**
     * Raw list with no setter, reached only through this getter.
     */
    List getReasonsToDenyDeletion();

    void unsetReasonsToDenyDeletion();

    boolean isSetReasonsToDenyDeletion();

    /**
     * Takes one of the ConsumerRegistrationStatus constants. Those constants are often found
     * through its get or getByName lookups, which return null when nothing matches, so check the
     * result before setting it.
     */
    ConsumerRegistrationStatus getRegistrationStatus();

    void setRegistrationStatus(ConsumerRegistrationStatus value);

    void unsetRegistrationStatus();

    boolean isSetRegistrationStatus();

}
