/*
 * Holds eleven string and timestamp attributes of an EMF model object, each paired with a bit in
 * one int so the object can tell a value never assigned from one explicitly assigned, even when
 * that value is null. Typed accessors (get, set, unset, isSet) read and write the fields directly
 * and, when listeners are attached, send an EMF notification carrying the old and new values. The
 * reflective methods eGet, eSet, eUnset and eIsSet turn a runtime feature ID into the generated ID
 * by subtracting EOFFSET_CORRECTION, then dispatch to those accessors and hand any other ID to
 * SimpleItemImpl. toString reports the same set-or-unset state from the bit field.
 */
package com.ibm.team.repository.internal.auth.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.AuthPackage;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class AppCredsImpl  extends SimpleItemImpl  implements AppCreds {
	/**
	 * Bit field shared by every accessor in this class: bits 11 through 21 record, one per
	 * attribute, whether that attribute has been set, and bits 0 to 10 are never touched here.
	 * Despite its upper-case name it is an instance field, so each object tracks its own state.
	 */
	protected int ALL_FLAGS = 0;

/**
 * Each attribute follows the same three-part pattern: a null default, a stored field that starts
 * at that default, and an ESETFLAG mask one bit above the previous attribute's. The masks run from
 * 1 << 11 for appUrl up to 1 << 21 for queriableExpiration.
 */
protected static final String APP_URL_EDEFAULT = null;
protected String appUrl = APP_URL_EDEFAULT;
protected static final int APP_URL_ESETFLAG = 1 << 11;
protected static final String APP_ID_EDEFAULT = null;
protected String appId = APP_ID_EDEFAULT;
protected static final int APP_ID_ESETFLAG = 1 << 12;
protected static final String PRINCIPAL_ID_EDEFAULT = null;
protected String principalId = PRINCIPAL_ID_EDEFAULT;
protected static final int PRINCIPAL_ID_ESETFLAG = 1 << 13;
protected static final String PRINCIPAL_CONTEXT_EDEFAULT = null;
protected String principalContext = PRINCIPAL_CONTEXT_EDEFAULT;
protected static final int PRINCIPAL_CONTEXT_ESETFLAG = 1 << 14;
protected static final String TOKEN_SCHEME_EDEFAULT = null;
protected String tokenScheme = TOKEN_SCHEME_EDEFAULT;
protected static final int TOKEN_SCHEME_ESETFLAG = 1 << 15;
protected static final String ACCESS_TOKEN_EDEFAULT = null;
protected String accessToken = ACCESS_TOKEN_EDEFAULT;
protected static final int ACCESS_TOKEN_ESETFLAG = 1 << 16;
protected static final String TOKEN_SECRET_EDEFAULT = null;
protected String tokenSecret = TOKEN_SECRET_EDEFAULT;
protected static final int TOKEN_SECRET_ESETFLAG = 1 << 17;
protected static final String REFRESH_TOKEN_EDEFAULT = null;
protected String refreshToken = REFRESH_TOKEN_EDEFAULT;
protected static final int REFRESH_TOKEN_ESETFLAG = 1 << 18;
protected static final String VERIFICATION_TOKEN_EDEFAULT = null;
protected String verificationToken = VERIFICATION_TOKEN_EDEFAULT;
protected static final int VERIFICATION_TOKEN_ESETFLAG = 1 << 19;
/**
 * The Timestamp attributes use the same pattern as the strings. getExpiration returns the stored
 * reference itself, so a caller that mutates the returned Timestamp changes this object's value
 * without a notification or a change to its bit.
 */
protected static final Timestamp EXPIRATION_EDEFAULT = null;
protected Timestamp expiration = EXPIRATION_EDEFAULT;
protected static final int EXPIRATION_ESETFLAG = 1 << 20;
protected static final Timestamp QUERIABLE_EXPIRATION_EDEFAULT = null;
protected Timestamp queriableExpiration = QUERIABLE_EXPIRATION_EDEFAULT;
protected static final int QUERIABLE_EXPIRATION_ESETFLAG = 1 << 21;

/**
 * Protected, so only subclasses and classes in this package can construct an instance directly.
 * Every attribute starts at its null default, and all set bits start cleared.
 */
protected AppCredsImpl() {
		super();
	}

	/**
	 * Supplies the metaclass that EMF uses for reflective lookups such as getFeatureID. The
	 * runtime feature IDs passed to eGet and the other reflective methods are numbered against
	 * this class.
	 */
	@Override
	protected EClass eStaticClass() {
				return AuthPackage.Literals.APP_CREDS;
		}

	@Override
	public String getAppUrl() {
				return appUrl;
	}

	/**
	 * Captures the old value before assigning and reads the old set bit before raising it. This
	 * lets the notification report both the prior value and whether this call moved the attribute
	 * from unset to set; the last argument is true only on that first transition. A null argument
	 * still raises the bit, so isSetAppUrl returns true afterwards. A notification is sent even
	 * when the new value equals the old one.
	 */
	@Override
	public void setAppUrl(String newAppUrl) {
				String oldAppUrl = appUrl;
				appUrl = newAppUrl;
				boolean oldAppUrlESet = (ALL_FLAGS & APP_URL_ESETFLAG) != 0;
				ALL_FLAGS |= APP_URL_ESETFLAG;
				// With no adapters attached no event is built, while the field and bit are already
				// updated either way. The event's feature ID is EOFFSET_CORRECTION plus the
				// generated constant, so listeners receive the runtime ID, the same number eGet
				// would be called with for appUrl.
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__APP_URL, oldAppUrl, appUrl, !oldAppUrlESet));
			}

	/**
	 * Restores the null default and clears the bit. The notification's last argument is the
	 * previous set state, so unsetting an attribute that was never set reports no set-state
	 * change. Example: after setAppUrl followed by unsetAppUrl, oldAppUrlESet is true and the
	 * UNSET event carries true.
	 */
	@Override
	public void unsetAppUrl() {
				String oldAppUrl = appUrl;
				boolean oldAppUrlESet = (ALL_FLAGS & APP_URL_ESETFLAG) != 0;
				appUrl = APP_URL_EDEFAULT;
				ALL_FLAGS &= ~APP_URL_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__APP_URL, oldAppUrl, APP_URL_EDEFAULT, oldAppUrlESet));
		}

	/**
	 * Reads only the bit, not the value. It returns true after setAppUrl(null) and false after
	 * unsetAppUrl, even though getAppUrl returns null in both cases.
	 */
	@Override
	public boolean isSetAppUrl() {
				return (ALL_FLAGS & APP_URL_ESETFLAG) != 0;
		}

	@Override
	public String getAppId() {
				return appId;
	}

	/**
	 * Follows the same sequence as setAppUrl, against bit 12. Every setter below repeats it with
	 * its own mask and generated feature ID, so a change to the pattern has to be made in all
	 * eleven.
	 */
	@Override
	public void setAppId(String newAppId) {
				String oldAppId = appId;
				appId = newAppId;
				boolean oldAppIdESet = (ALL_FLAGS & APP_ID_ESETFLAG) != 0;
				ALL_FLAGS |= APP_ID_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__APP_ID, oldAppId, appId, !oldAppIdESet));
			}

	@Override
	public void unsetAppId() {
				String oldAppId = appId;
				boolean oldAppIdESet = (ALL_FLAGS & APP_ID_ESETFLAG) != 0;
				appId = APP_ID_EDEFAULT;
				ALL_FLAGS &= ~APP_ID_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__APP_ID, oldAppId, APP_ID_EDEFAULT, oldAppIdESet));
		}

	@Override
	public boolean isSetAppId() {
				return (ALL_FLAGS & APP_ID_ESETFLAG) != 0;
		}

	@Override
	public String getPrincipalId() {
				return principalId;
	}

	/**
	 * Uses bit 13. Like every setter, it touches only its own field and bit, so principalId and
	 * principalContext can be set or unset independently.
	 */
	@Override
	public void setPrincipalId(String newPrincipalId) {
				String oldPrincipalId = principalId;
				principalId = newPrincipalId;
				boolean oldPrincipalIdESet = (ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0;
				ALL_FLAGS |= PRINCIPAL_ID_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__PRINCIPAL_ID, oldPrincipalId, principalId, !oldPrincipalIdESet));
			}

	@Override
	public void unsetPrincipalId() {
				String oldPrincipalId = principalId;
				boolean oldPrincipalIdESet = (ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0;
				principalId = PRINCIPAL_ID_EDEFAULT;
				ALL_FLAGS &= ~PRINCIPAL_ID_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__PRINCIPAL_ID, oldPrincipalId, PRINCIPAL_ID_EDEFAULT, oldPrincipalIdESet));
		}

	@Override
	public boolean isSetPrincipalId() {
				return (ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0;
		}

	@Override
	public String getPrincipalContext() {
				return principalContext;
	}

	@Override
	public void setPrincipalContext(String newPrincipalContext) {
				String oldPrincipalContext = principalContext;
				principalContext = newPrincipalContext;
				boolean oldPrincipalContextESet = (ALL_FLAGS & PRINCIPAL_CONTEXT_ESETFLAG) != 0;
				ALL_FLAGS |= PRINCIPAL_CONTEXT_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT, oldPrincipalContext, principalContext, !oldPrincipalContextESet));
			}

	@Override
	public void unsetPrincipalContext() {
				String oldPrincipalContext = principalContext;
				boolean oldPrincipalContextESet = (ALL_FLAGS & PRINCIPAL_CONTEXT_ESETFLAG) != 0;
				principalContext = PRINCIPAL_CONTEXT_EDEFAULT;
				ALL_FLAGS &= ~PRINCIPAL_CONTEXT_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT, oldPrincipalContext, PRINCIPAL_CONTEXT_EDEFAULT, oldPrincipalContextESet));
		}

	@Override
	public boolean isSetPrincipalContext() {
				return (ALL_FLAGS & PRINCIPAL_CONTEXT_ESETFLAG) != 0;
		}

	@Override
	public String getTokenScheme() {
				return tokenScheme;
	}

	/**
	 * Stores tokenScheme under bit 15. The value is not compared with accessToken, tokenSecret or
	 * any other attribute.
	 */
	@Override
	public void setTokenScheme(String newTokenScheme) {
				String oldTokenScheme = tokenScheme;
				tokenScheme = newTokenScheme;
				boolean oldTokenSchemeESet = (ALL_FLAGS & TOKEN_SCHEME_ESETFLAG) != 0;
				ALL_FLAGS |= TOKEN_SCHEME_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__TOKEN_SCHEME, oldTokenScheme, tokenScheme, !oldTokenSchemeESet));
			}

	@Override
	public void unsetTokenScheme() {
				String oldTokenScheme = tokenScheme;
				boolean oldTokenSchemeESet = (ALL_FLAGS & TOKEN_SCHEME_ESETFLAG) != 0;
				tokenScheme = TOKEN_SCHEME_EDEFAULT;
				ALL_FLAGS &= ~TOKEN_SCHEME_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__TOKEN_SCHEME, oldTokenScheme, TOKEN_SCHEME_EDEFAULT, oldTokenSchemeESet));
		}

	@Override
	public boolean isSetTokenScheme() {
				return (ALL_FLAGS & TOKEN_SCHEME_ESETFLAG) != 0;
		}

	@Override
	public String getAccessToken() {
				return accessToken;
	}

	@Override
	public void setAccessToken(String newAccessToken) {
				String oldAccessToken = accessToken;
				accessToken = newAccessToken;
				boolean oldAccessTokenESet = (ALL_FLAGS & ACCESS_TOKEN_ESETFLAG) != 0;
				ALL_FLAGS |= ACCESS_TOKEN_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__ACCESS_TOKEN, oldAccessToken, accessToken, !oldAccessTokenESet));
			}

	@Override
	public void unsetAccessToken() {
				String oldAccessToken = accessToken;
				boolean oldAccessTokenESet = (ALL_FLAGS & ACCESS_TOKEN_ESETFLAG) != 0;
				accessToken = ACCESS_TOKEN_EDEFAULT;
				ALL_FLAGS &= ~ACCESS_TOKEN_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__ACCESS_TOKEN, oldAccessToken, ACCESS_TOKEN_EDEFAULT, oldAccessTokenESet));
		}

	@Override
	public boolean isSetAccessToken() {
				return (ALL_FLAGS & ACCESS_TOKEN_ESETFLAG) != 0;
		}

	@Override
	public String getTokenSecret() {
				return tokenSecret;
	}

	/**
	 * Uses bit 17 and follows the same old-value, old-bit and notify order as the other setters.
	 */
	@Override
	public void setTokenSecret(String newTokenSecret) {
				String oldTokenSecret = tokenSecret;
				tokenSecret = newTokenSecret;
				boolean oldTokenSecretESet = (ALL_FLAGS & TOKEN_SECRET_ESETFLAG) != 0;
				ALL_FLAGS |= TOKEN_SECRET_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__TOKEN_SECRET, oldTokenSecret, tokenSecret, !oldTokenSecretESet));
			}

	@Override
	public void unsetTokenSecret() {
				String oldTokenSecret = tokenSecret;
				boolean oldTokenSecretESet = (ALL_FLAGS & TOKEN_SECRET_ESETFLAG) != 0;
				tokenSecret = TOKEN_SECRET_EDEFAULT;
				ALL_FLAGS &= ~TOKEN_SECRET_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__TOKEN_SECRET, oldTokenSecret, TOKEN_SECRET_EDEFAULT, oldTokenSecretESet));
		}

	@Override
	public boolean isSetTokenSecret() {
				return (ALL_FLAGS & TOKEN_SECRET_ESETFLAG) != 0;
		}

	@Override
	public String getRefreshToken() {
				return refreshToken;
	}

	@Override
	public void setRefreshToken(String newRefreshToken) {
				String oldRefreshToken = refreshToken;
				refreshToken = newRefreshToken;
				boolean oldRefreshTokenESet = (ALL_FLAGS & REFRESH_TOKEN_ESETFLAG) != 0;
				ALL_FLAGS |= REFRESH_TOKEN_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__REFRESH_TOKEN, oldRefreshToken, refreshToken, !oldRefreshTokenESet));
			}

	@Override
	public void unsetRefreshToken() {
				String oldRefreshToken = refreshToken;
				boolean oldRefreshTokenESet = (ALL_FLAGS & REFRESH_TOKEN_ESETFLAG) != 0;
				refreshToken = REFRESH_TOKEN_EDEFAULT;
				ALL_FLAGS &= ~REFRESH_TOKEN_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__REFRESH_TOKEN, oldRefreshToken, REFRESH_TOKEN_EDEFAULT, oldRefreshTokenESet));
		}

	@Override
	public boolean isSetRefreshToken() {
				return (ALL_FLAGS & REFRESH_TOKEN_ESETFLAG) != 0;
		}

	@Override
	public String getVerificationToken() {
				return verificationToken;
	}

	/**
	 * Uses bit 19, the last of the string attributes. The two Timestamp attributes after it take
	 * bits 20 and 21.
	 */
	@Override
	public void setVerificationToken(String newVerificationToken) {
				String oldVerificationToken = verificationToken;
				verificationToken = newVerificationToken;
				boolean oldVerificationTokenESet = (ALL_FLAGS & VERIFICATION_TOKEN_ESETFLAG) != 0;
				ALL_FLAGS |= VERIFICATION_TOKEN_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__VERIFICATION_TOKEN, oldVerificationToken, verificationToken, !oldVerificationTokenESet));
			}

	@Override
	public void unsetVerificationToken() {
				String oldVerificationToken = verificationToken;
				boolean oldVerificationTokenESet = (ALL_FLAGS & VERIFICATION_TOKEN_ESETFLAG) != 0;
				verificationToken = VERIFICATION_TOKEN_EDEFAULT;
				ALL_FLAGS &= ~VERIFICATION_TOKEN_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__VERIFICATION_TOKEN, oldVerificationToken, VERIFICATION_TOKEN_EDEFAULT, oldVerificationTokenESet));
		}

	@Override
	public boolean isSetVerificationToken() {
				return (ALL_FLAGS & VERIFICATION_TOKEN_ESETFLAG) != 0;
		}

	@Override
	public Timestamp getExpiration() {
				return expiration;
	}

	/**
	 * The Timestamp is stored by reference, not copied, so the caller and this object share one
	 * instance after the call.
	 */
	@Override
	public void setExpiration(Timestamp newExpiration) {
				Timestamp oldExpiration = expiration;
				expiration = newExpiration;
				boolean oldExpirationESet = (ALL_FLAGS & EXPIRATION_ESETFLAG) != 0;
				ALL_FLAGS |= EXPIRATION_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__EXPIRATION, oldExpiration, expiration, !oldExpirationESet));
			}

	/**
	 * Clears bit 20 and drops the stored Timestamp reference, so getExpiration returns null
	 * afterwards.
	 */
	@Override
	public void unsetExpiration() {
				Timestamp oldExpiration = expiration;
				boolean oldExpirationESet = (ALL_FLAGS & EXPIRATION_ESETFLAG) != 0;
				expiration = EXPIRATION_EDEFAULT;
				ALL_FLAGS &= ~EXPIRATION_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__EXPIRATION, oldExpiration, EXPIRATION_EDEFAULT, oldExpirationESet));
		}

	@Override
	public boolean isSetExpiration() {
				return (ALL_FLAGS & EXPIRATION_ESETFLAG) != 0;
		}

	@Override
	public Timestamp getQueriableExpiration() {
				return queriableExpiration;
	}

	/**
	 * queriableExpiration is kept apart from expiration: setting either one changes neither the
	 * other's value nor its bit.
	 */
	@Override
	public void setQueriableExpiration(Timestamp newQueriableExpiration) {
				Timestamp oldQueriableExpiration = queriableExpiration;
				queriableExpiration = newQueriableExpiration;
				boolean oldQueriableExpirationESet = (ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0;
				ALL_FLAGS |= QUERIABLE_EXPIRATION_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION, oldQueriableExpiration, queriableExpiration, !oldQueriableExpirationESet));
			}

	@Override
	public void unsetQueriableExpiration() {
				Timestamp oldQueriableExpiration = queriableExpiration;
				boolean oldQueriableExpirationESet = (ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0;
				queriableExpiration = QUERIABLE_EXPIRATION_EDEFAULT;
				ALL_FLAGS &= ~QUERIABLE_EXPIRATION_ESETFLAG;
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION, oldQueriableExpiration, QUERIABLE_EXPIRATION_EDEFAULT, oldQueriableExpirationESet));
		}

	@Override
	public boolean isSetQueriableExpiration() {
				return (ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0;
		}

	
		/**
   		 * Difference between the runtime feature ID of appUrl in the class and its generated ID.
		 */
		private static final int EOFFSET_CORRECTION =  AuthPackage.Literals.APP_CREDS.getFeatureID(AuthPackage.Literals.APP_CREDS__APP_URL) - 17;
		
				/**
				 * Subtracting EOFFSET_CORRECTION maps the runtime ID back to the generated
				 * constants used in the cases. Example: if the metaclass places appUrl at runtime
				 * ID 20, the offset is 20 - 17 = 3, so a call with 20 switches on 17, and each of
				 * the other ten attributes shifts by the same 3.
				 */
				@Override
			public Object eGet(int featureID, boolean resolve, boolean coreType) {
				switch(featureID - EOFFSET_CORRECTION) {
						case AuthPackage.APP_CREDS__APP_URL :
						return getAppUrl();
			case AuthPackage.APP_CREDS__APP_ID :
						return getAppId();
			case AuthPackage.APP_CREDS__PRINCIPAL_ID :
						return getPrincipalId();
			case AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT :
						return getPrincipalContext();
			case AuthPackage.APP_CREDS__TOKEN_SCHEME :
						return getTokenScheme();
			case AuthPackage.APP_CREDS__ACCESS_TOKEN :
						return getAccessToken();
			case AuthPackage.APP_CREDS__TOKEN_SECRET :
						return getTokenSecret();
			case AuthPackage.APP_CREDS__REFRESH_TOKEN :
						return getRefreshToken();
			case AuthPackage.APP_CREDS__VERIFICATION_TOKEN :
						return getVerificationToken();
			case AuthPackage.APP_CREDS__EXPIRATION :
						return getExpiration();
			case AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION :
						return getQueriableExpiration();
				}
				// IDs that match no case are passed on as the original featureID, not the shifted
				// one, so the superclass sees the same runtime ID the caller gave.
				return super.eGet(featureID, resolve, coreType);
			}
				
				/**
				 * Casts newValue to the attribute's type, so a value of another type throws
				 * ClassCastException before the setter runs. Null passes the cast and is stored as
				 * an explicitly set null, raising the bit.
				 */
				@Override
			public void eSet(int featureID, Object newValue) {
				switch(featureID - EOFFSET_CORRECTION) {
						case AuthPackage.APP_CREDS__APP_URL :
						setAppUrl((String)newValue);
						return;
			case AuthPackage.APP_CREDS__APP_ID :
						setAppId((String)newValue);
						return;
			case AuthPackage.APP_CREDS__PRINCIPAL_ID :
						setPrincipalId((String)newValue);
						return;
			case AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT :
						setPrincipalContext((String)newValue);
						return;
			case AuthPackage.APP_CREDS__TOKEN_SCHEME :
						setTokenScheme((String)newValue);
						return;
			case AuthPackage.APP_CREDS__ACCESS_TOKEN :
						setAccessToken((String)newValue);
						return;
			case AuthPackage.APP_CREDS__TOKEN_SECRET :
						setTokenSecret((String)newValue);
						return;
			case AuthPackage.APP_CREDS__REFRESH_TOKEN :
						setRefreshToken((String)newValue);
						return;
			case AuthPackage.APP_CREDS__VERIFICATION_TOKEN :
						setVerificationToken((String)newValue);
						return;
			case AuthPackage.APP_CREDS__EXPIRATION :
						setExpiration((Timestamp)newValue);
						return;
			case AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION :
						setQueriableExpiration((Timestamp)newValue);
						return;
				}
				super.eSet(featureID, newValue);
			}
				
				/**
				 * Each case calls the matching unset method. Reflective unsetting therefore
				 * restores the null default, clears the bit and sends its notification exactly as
				 * the typed call does.
				 */
				@Override
			public void eUnset(int featureID) {
				switch(featureID - EOFFSET_CORRECTION) {
						case AuthPackage.APP_CREDS__APP_URL :
						unsetAppUrl();
						return;
			case AuthPackage.APP_CREDS__APP_ID :
						unsetAppId();
						return;
			case AuthPackage.APP_CREDS__PRINCIPAL_ID :
						unsetPrincipalId();
						return;
			case AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT :
						unsetPrincipalContext();
						return;
			case AuthPackage.APP_CREDS__TOKEN_SCHEME :
						unsetTokenScheme();
						return;
			case AuthPackage.APP_CREDS__ACCESS_TOKEN :
						unsetAccessToken();
						return;
			case AuthPackage.APP_CREDS__TOKEN_SECRET :
						unsetTokenSecret();
						return;
			case AuthPackage.APP_CREDS__REFRESH_TOKEN :
						unsetRefreshToken();
						return;
			case AuthPackage.APP_CREDS__VERIFICATION_TOKEN :
						unsetVerificationToken();
						return;
			case AuthPackage.APP_CREDS__EXPIRATION :
						unsetExpiration();
						return;
			case AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION :
						unsetQueriableExpiration();
						return;
				}
				super.eUnset(featureID);
			}
				
				/**
				 * Reports the set bit, not whether the value is non-null. A feature set to null
				 * counts as set here.
				 */
				@Override
			public boolean eIsSet(int featureID) {
				switch(featureID - EOFFSET_CORRECTION) {
						case AuthPackage.APP_CREDS__APP_URL :
						return isSetAppUrl();
			case AuthPackage.APP_CREDS__APP_ID :
						return isSetAppId();
			case AuthPackage.APP_CREDS__PRINCIPAL_ID :
						return isSetPrincipalId();
			case AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT :
						return isSetPrincipalContext();
			case AuthPackage.APP_CREDS__TOKEN_SCHEME :
						return isSetTokenScheme();
			case AuthPackage.APP_CREDS__ACCESS_TOKEN :
						return isSetAccessToken();
			case AuthPackage.APP_CREDS__TOKEN_SECRET :
						return isSetTokenSecret();
			case AuthPackage.APP_CREDS__REFRESH_TOKEN :
						return isSetRefreshToken();
			case AuthPackage.APP_CREDS__VERIFICATION_TOKEN :
						return isSetVerificationToken();
			case AuthPackage.APP_CREDS__EXPIRATION :
						return isSetExpiration();
			case AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION :
						return isSetQueriableExpiration();
				}
				return super.eIsSet(featureID);
			}
				
		@Override
		public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// For AppCredsHandle it returns -1 for any ID, so no feature of that interface maps to a
		// feature of this class.
		if (baseClass == AppCredsHandle.class) {
				return -1;
			}
							if (baseClass == AppCreds.class) {
				// For AppCreds each case adds back the offset it subtracted, so a known ID comes
				// back unchanged. With an offset of 3, base ID 20 becomes 17 in the switch and 17
				// + 3 = 20 is returned. An ID matching no attribute gives -1.
				switch (baseFeatureID - EOFFSET_CORRECTION) {
				case AuthPackage.APP_CREDS__APP_URL: return AuthPackage.APP_CREDS__APP_URL + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__APP_ID: return AuthPackage.APP_CREDS__APP_ID + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__PRINCIPAL_ID: return AuthPackage.APP_CREDS__PRINCIPAL_ID + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT: return AuthPackage.APP_CREDS__PRINCIPAL_CONTEXT + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__TOKEN_SCHEME: return AuthPackage.APP_CREDS__TOKEN_SCHEME + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__ACCESS_TOKEN: return AuthPackage.APP_CREDS__ACCESS_TOKEN + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__TOKEN_SECRET: return AuthPackage.APP_CREDS__TOKEN_SECRET + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__REFRESH_TOKEN: return AuthPackage.APP_CREDS__REFRESH_TOKEN + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__VERIFICATION_TOKEN: return AuthPackage.APP_CREDS__VERIFICATION_TOKEN + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__EXPIRATION: return AuthPackage.APP_CREDS__EXPIRATION + EOFFSET_CORRECTION;
			case AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION: return AuthPackage.APP_CREDS__QUERIABLE_EXPIRATION + EOFFSET_CORRECTION;
			default: return -1;
			}
		}
		// Any interface other than the two checked above goes to the superclass mapping unchanged.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
				
				@Override
			public String toString() {
				// A proxy prints only the superclass form, without the attribute list.
				if (eIsProxy()) return super.toString();

				// Appends all eleven attributes in declaration order, each as its value or <unset>
				// depending on its bit. An attribute set to null prints as null, because
				// StringBuffer.append writes that text for a null reference, so the two states
				// stay distinguishable in the output.
				StringBuffer result = new StringBuffer(super.toString());
				result.append(" (appUrl: ");
				if ((ALL_FLAGS & APP_URL_ESETFLAG) != 0)
				result.append(appUrl);
			else
				result.append("<unset>");
				result.append(", appId: ");
				if ((ALL_FLAGS & APP_ID_ESETFLAG) != 0)
				result.append(appId);
			else
				result.append("<unset>");
				result.append(", principalId: ");
				if ((ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0)
				result.append(principalId);
			else
				result.append("<unset>");
				result.append(", principalContext: ");
				if ((ALL_FLAGS & PRINCIPAL_CONTEXT_ESETFLAG) != 0)
				result.append(principalContext);
			else
				result.append("<unset>");
				result.append(", tokenScheme: ");
				if ((ALL_FLAGS & TOKEN_SCHEME_ESETFLAG) != 0)
				result.append(tokenScheme);
			else
				result.append("<unset>");
				result.append(", accessToken: ");
				if ((ALL_FLAGS & ACCESS_TOKEN_ESETFLAG) != 0)
				result.append(accessToken);
			else
				result.append("<unset>");
				result.append(", tokenSecret: ");
				if ((ALL_FLAGS & TOKEN_SECRET_ESETFLAG) != 0)
				result.append(tokenSecret);
			else
				result.append("<unset>");
				result.append(", refreshToken: ");
				if ((ALL_FLAGS & REFRESH_TOKEN_ESETFLAG) != 0)
				result.append(refreshToken);
			else
				result.append("<unset>");
				result.append(", verificationToken: ");
				if ((ALL_FLAGS & VERIFICATION_TOKEN_ESETFLAG) != 0)
				result.append(verificationToken);
			else
				result.append("<unset>");
				result.append(", expiration: ");
				if ((ALL_FLAGS & EXPIRATION_ESETFLAG) != 0)
				result.append(expiration);
			else
				result.append("<unset>");
				result.append(", queriableExpiration: ");
				if ((ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0)
				result.append(queriableExpiration);
			else
				result.append("<unset>");
				// The closing parenthesis matches the one opened before appUrl, and the text comes
				// after whatever SimpleItemImpl.toString produced.
				result.append(')');
				return result.toString();
	}
				
}
