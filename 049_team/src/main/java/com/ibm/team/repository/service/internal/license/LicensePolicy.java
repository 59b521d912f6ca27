/*
 * Holds what describes one license policy: its id, names, description, links, user limit, trial
 * license and required bundles. It also keeps an ordered list of operation rules that
 * getOperationRule consults to decide whether an operation is allowed. Only the rule list is
 * guarded by a lock; the other fields and the bundle list are accessed without synchronization.
 */
package com.ibm.team.repository.service.internal.license;

import java.util.ArrayList;
import java.util.List;

public abstract class LicensePolicy {
	public enum OperationPolicy {
		ALLOWED, DISALLOWED, UNKNOWN
	};
	private String editionName;

	private String variantName;
	private String description;
	private String id;
	private String buyURL;
	private String infoURL;
	private String maxUsers;
	/**
	 * The rule list is its own lock, so adding a rule and evaluating the rules do not interleave.
	 */
	private List<IOperationRule> rules = new ArrayList<IOperationRule>();
	private AbstractTrialLicense license;
	/**
	 * getRequiredBundles returns this list itself, so changes made by callers show up in the
	 * policy.
	 */
	private List<RequiredBundle> requiredBundles = new ArrayList<RequiredBundle>();

	private String productName;

	/**
	 * The id is set here, and setId can replace it later.
	 */
	public LicensePolicy(String id) {
		this.id = id;
	}

	public String getBuyURL() {
		return buyURL;
	}

	public void setBuyURL(String buyURL) {
		this.buyURL = buyURL;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public String getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(String maxUsers) {
		this.maxUsers = maxUsers;
	}

	public void addOperationRule(IOperationRule rule) {
		synchronized (rules) {
			rules.add(rule);
		}
	}

	/**
	 * Rules are asked in the order they were added, and the first answer other than UNKNOWN wins.
	 * For example, UNKNOWN, then DISALLOWED, then ALLOWED gives DISALLOWED. No rules, or only
	 * UNKNOWN answers, give UNKNOWN.
	 */
	public OperationPolicy getOperationRule(String operationId) {
		synchronized (rules) {
			// the first rule with a known answer decides
			for (IOperationRule rule : rules) {
				OperationPolicy policy = rule.getAction(operationId);
				if (policy != OperationPolicy.UNKNOWN) {
					return policy;
				}
			}
		}
		return OperationPolicy.UNKNOWN;
	}

	public AbstractTrialLicense getLicense() {
		return license;
	}

	public void setLicense(AbstractTrialLicense license) {
		this.license = license;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	public String getVariantName() {
		return variantName;
	}

	public void setVariantName(String variantName) {
		this.variantName = variantName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<RequiredBundle> getRequiredBundles() {
		return requiredBundles;
	}

	public void addRequiredBundle(RequiredBundle bundle) {
		requiredBundles.add(bundle);
	}

	public String getInfoURL() {
		return infoURL;
	}

	public void setInfoURL(String infoURL) {
		this.infoURL = infoURL;
	}

}
