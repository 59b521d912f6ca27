package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Social Site Credential Handle</b></em>'.
 */
public class SocialSiteCredentialHandleImpl extends SimpleItemHandleImpl implements SocialSiteCredentialHandle {
    /**
     * This holds a bit mask of the set-flags of the attributes.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Protected, so instances come from SocialFactoryImpl.createSocialSiteCredentialHandle. This
     * class declares no attributes, and nothing here sets ALL_FLAGS.
     */
    protected SocialSiteCredentialHandleImpl() {
		super();
	}

    protected EClass eStaticClass() {
		return SocialPackage.Literals.SOCIAL_SITE_CREDENTIAL_HANDLE;
	}

}
