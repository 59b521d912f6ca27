/*
 * Describes a friend entry by title, id, root services URL and SCR URL. It also holds OAuth
 * consumer key and secret, a host consumer key, a list of OAuth domain URIs, and internal, trusted
 * and remote flags.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface FriendDTO extends Helper {

    String getTitle();

    void setTitle(String value);

    void unsetTitle();

    boolean isSetTitle();

    String getRootServicesURL();

    void setRootServicesURL(String value);

    void unsetRootServicesURL();

    boolean isSetRootServicesURL();

    String getOAuthConsumerKey();

    void setOAuthConsumerKey(String value);

    void unsetOAuthConsumerKey();

    boolean isSetOAuthConsumerKey();

    boolean isInternal();

    void setInternal(boolean value);

    void unsetInternal();

    boolean isSetInternal();

    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    /**
     * The consumer secret is a plain String stored next to the key, with the same unset and isSet
     * accessors as the other fields.
     */
    String getOAuthConsumerSecret();

    void setOAuthConsumerSecret(String value);

    void unsetOAuthConsumerSecret();

    boolean isSetOAuthConsumerSecret();

    String getScrURL();

    void setScrURL(String value);

    void unsetScrURL();

    boolean isSetScrURL();

    /**
     * Raw list without a setter, so domain URIs are reached only through this getter.
     */
    List getOAuthDomainUris();

    void unsetOAuthDomainUris();

    boolean isSetOAuthDomainUris();

    String getHostConsumerKey();

    void setHostConsumerKey(String value);

    void unsetHostConsumerKey();

    boolean isSetHostConsumerKey();

    boolean isTrusted();

    void setTrusted(boolean value);

    void unsetTrusted();

    boolean isSetTrusted();

    boolean isRemote();

    void setRemote(boolean value);

    void unsetRemote();

    boolean isSetRemote();

}
