/*
 * Holds the settings of one contributor license read from a policy file and answers questions
 * about them: which servers and license behaviors it is compatible with, whether its trial is
 * running or over, and whether it carries external features. A parser creates an instance with the
 * id and name, then fills the other fields through the setters. After that the getters and checks
 * only read state, except that callers can still change the two lists through their getters.
 * Purchase and assignment ids fall back to the policy id when unset, and the name and activation
 * message pass through lookupString before they are returned.
 */
package com.ibm.team.repository.service.internal.license;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContributorLicenseKey extends LicensePolicy implements IContributorLicenseKey {

	/**
	 * Server edition ids in the order they were added, duplicates kept. An empty list has its own
	 * meaning in isCompatibleServer.
	 */
	private List<String> compatibleServers = new ArrayList<String>();

	private String inheritFrom;
	private String purchaseId;
	private String name;
	private boolean isDefault;
	private boolean isCountedInServerLimit;
	private boolean isFunctional;
	private boolean isFloating;
	/**
	 * Starts as true, unlike the other flags, so a key counts as local unless setLocal(false) is
	 * called.
	 */
	private boolean isLocal = true;;
	private String freeUsers;
	private String maxEvaluationUsers;
	/**
	 * Stays 0 unless setTokenCost is called. The parser leaves it at 0 when the attribute is
	 * missing or is not an integer.
	 */
	private int tokenCost = 0;
	private String assignmentId;
	private boolean purchaseCountLocked;
	private String activationNotificationURL;
	private String activationNotificationMessage;

	private List<String> compatibleLicenseBehaviors = new ArrayList<String>();

	/**
	 * Null until setExternalFeatureSet is called. isExternal treats null and an empty set alike.
	 */
	private ExternalFeatureSet externalFeatureSet = null;

	public ContributorLicenseKey(String id, String name) {
		super(id);
		this.name = name;
	}

	@Override
	public String getFreeUsers() {
		return this.freeUsers;
	}

	public void setFreeUsers(String freeUsers) {
		this.freeUsers = freeUsers;
	}

	@Override
	public String getMaxEvaluationUsers() {
		return this.maxEvaluationUsers;
	}

	public void setMaxEvaluationUsers(String maxEvaluationUsers) {
		this.maxEvaluationUsers = maxEvaluationUsers;
	}

	public void addCompatibleServer(String serverId) {
		this.compatibleServers.add(serverId);
	}

	
	public ExternalFeatureSet getExternalFeatureSet() {
		return this.externalFeatureSet;
	}

	@Override
	public Boolean isCompatibleServer(String serverId) {
		if (this.compatibleServers.size() == 0) {
			return null; // null means all servers are acceptable
		} else if (this.compatibleServers.contains(serverId)) {
			return Boolean.TRUE; // server is listed to be acceptable
		} else {
			return Boolean.FALSE; // server is listed to be not acceptable
		}

	}
	
	public String getInheritFrom() {
		return inheritFrom;
	}

	public void setInheritFrom(String policyId) {
		this.inheritFrom = policyId;
	}
	
	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
	/**
	 * With no purchase id set, returns the key's own id, so the result is non-null whenever the id
	 * is.
	 */
	public String getPurchaseId() {
		if (this.purchaseId != null) {
			return this.purchaseId;
		} else {
			return getId();
		}
	}

	/**
	 * The stored name is not returned raw; it goes through the inherited lookupString first.
	 */
	public String getName() {
		return lookupString(this.name);
	}

	public boolean isDefault() {
		return this.isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isCountedInServerLimit() {
		return this.isCountedInServerLimit;
	}
	public void setCountedInServerLimit(boolean isCounted) {
		this.isCountedInServerLimit = isCounted;
	}

	public boolean isFunctional() {
		return this.isFunctional;
	}
	public void setFunctional(boolean isFunctional) {
		this.isFunctional = isFunctional;
	}
	
	public void setFloating(boolean isFloating) {
		this.isFloating = isFloating;
	}

	public boolean isFloating() {
		return this.isFloating;
	}
	
	public boolean isLocal() {
		return this.isLocal;
	}
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public int getTokenCost() {
		return this.tokenCost;
	}

	public void setTokenCost(int tokenCost) {
		this.tokenCost = tokenCost;
	}

	public void setAssignmentId(String assignmentId) {
		this.assignmentId = assignmentId;
	}
	/**
	 * Same fallback as getPurchaseId: an unset assignment id yields the policy id.
	 */
	public String getAssignmentId() {
		if (this.assignmentId != null) {
			return this.assignmentId;
		} else {
			return getId();
		}
	}

	@Override
	public boolean isTrialActive(Map<String, Date> policyIdToExpirationDate) {

		// check the license itself first
		if (!isTrial()) {
			return false;
		}
		AbstractTrialLicense license = getLicense();
		if (license == null) {
			return false;
		}

		Date expirationDate = policyIdToExpirationDate.get(license.policyId);
		if (expirationDate == null) {
			return false;
		}
		if (expirationDate.after(new Date(System.currentTimeMillis()))) {
			return true;
		}

		return false;
	}
	
	@Override
	public boolean isLicenseExpired(Map<String, Date> policyIdToExpirationDate) {

		AbstractTrialLicense license = getLicense();
		if (license == null) {
			return false;
		}

		Date expirationDate = policyIdToExpirationDate.get(license.policyId);
		if (expirationDate == null) {
			return false;
		}
		if (expirationDate.before(new Date(System.currentTimeMillis()))) {
			return true;
		}

		return false;
	}

	@Override
	public List<String> getCompatibleServers() {
		return this.compatibleServers;
	}

	public void setPurchaseCountLocked(boolean purchaseCountLocked) {
		this.purchaseCountLocked = purchaseCountLocked;
	}
	public boolean isPurchaseCountLocked() {
		return this.purchaseCountLocked;
	}

	public String getActivationNotificationURL() {
		return this.activationNotificationURL;
	}
	public void setActivationNotificationURL(String notificationURL) {
		this.activationNotificationURL = notificationURL;
	}

	public String getActivationNotificationMessage() {
		return this.lookupString(this.activationNotificationMessage);
	}
	public void setActivationNotificationMessage(String activationNotificationMessage) {
		this.activationNotificationMessage = activationNotificationMessage;
	}

	public void addCompatibleLicenseBehavior(String id) {
		this.compatibleLicenseBehaviors.add(id);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((activationNotificationMessage == null) ? 0 : activationNotificationMessage.hashCode());
		result = prime * result + ((activationNotificationURL == null) ? 0 : activationNotificationURL.hashCode());
		result = prime * result + ((assignmentId == null) ? 0 : assignmentId.hashCode());
		result = prime * result + ((compatibleServers == null) ? 0 : compatibleServers.hashCode());
		result = prime * result + ((freeUsers == null) ? 0 : freeUsers.hashCode());
		result = prime * result + ((inheritFrom == null) ? 0 : inheritFrom.hashCode());
		result = prime * result + (isCountedInServerLimit ? 1231 : 1237);
		result = prime * result + (isDefault ? 1231 : 1237);
		result = prime * result + (isFloating ? 1231 : 1237);
		result = prime * result + (isFunctional ? 1231 : 1237);
		result = prime * result + (isLocal ? 1231 : 1237);
		result = prime * result + ((maxEvaluationUsers == null) ? 0 : maxEvaluationUsers.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (purchaseCountLocked ? 1231 : 1237);
		result = prime * result + ((purchaseId == null) ? 0 : purchaseId.hashCode());
		result = prime * result + tokenCost;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ContributorLicenseKey other = (ContributorLicenseKey) obj;
		if (activationNotificationMessage == null) {
			if (other.activationNotificationMessage != null) {
				return false;
			}
		} else if (!activationNotificationMessage.equals(other.activationNotificationMessage)) {
			return false;
		}
		if (activationNotificationURL == null) {
			if (other.activationNotificationURL != null) {
				return false;
			}
		} else if (!activationNotificationURL.equals(other.activationNotificationURL)) {
			return false;
		}
		if (assignmentId == null) {
			if (other.assignmentId != null) {
				return false;
			}
		} else if (!assignmentId.equals(other.assignmentId)) {
			return false;
		}
		if (compatibleServers == null) {
			if (other.compatibleServers != null) {
				return false;
			}
		} else if (!compatibleServers.equals(other.compatibleServers)) {
			return false;
		}
		if (freeUsers == null) {
			if (other.freeUsers != null) {
				return false;
			}
		} else if (!freeUsers.equals(other.freeUsers)) {
			return false;
		}
		if (inheritFrom == null) {
			if (other.inheritFrom != null) {
				return false;
			}
		} else if (!inheritFrom.equals(other.inheritFrom)) {
			return false;
		}
		if (isCountedInServerLimit != other.isCountedInServerLimit) {
			return false;
		}
		if (isDefault != other.isDefault) {
			return false;
		}
		if (isFloating != other.isFloating) {
			return false;
		}
		if (isFunctional != other.isFunctional) {
			return false;
		}
		if (isLocal != other.isLocal) {
			return false;
		}
		if (maxEvaluationUsers == null) {
			if (other.maxEvaluationUsers != null) {
				return false;
			}
		} else if (!maxEvaluationUsers.equals(other.maxEvaluationUsers)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (purchaseCountLocked != other.purchaseCountLocked) {
			return false;
		}
		if (purchaseId == null) {
			if (other.purchaseId != null) {
				return false;
			}
		} else if (!purchaseId.equals(other.purchaseId)) {
			return false;
		}
		if (tokenCost != other.tokenCost) {
			return false;
		}
		return true;
	}

	/**
	 * Like getCompatibleServers, hands out the live list.
	 */
	public List<String> getCompatibleLicenseBehaviors() {
		return this.compatibleLicenseBehaviors;
	}

	/**
	 * Plain list membership: an empty list makes every id incompatible, unlike isCompatibleServer.
	 */
	public boolean isCompatibleLicenseBehavior(String id) {
		return this.compatibleLicenseBehaviors.contains(id);
	}


	public void setExternalFeatureSet(ExternalFeatureSet externalFeatureSet) {
		this.externalFeatureSet = externalFeatureSet;
	}

	@Override
	public boolean isExternal() {
		if (externalFeatureSet != null && externalFeatureSet.getExternalFeatures().size() > 0) {
			return true;
		}
		return false;
	}





}
