/*
 * Adds nothing to SimpleItemHandle; SocialSiteCredential extends it, so every credential is also
 * one of these handles.
 */
package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface SocialSiteCredentialHandle extends SimpleItemHandle {}
