package com.ibm.team.filesystem.common.internal.rest.client.ignores;

/**
 * A rule of another ignore provider: the provider's class name and a description of the rule.
 */
public interface UnknownIgnoreRuleDTO extends IgnoreRuleDTO {

	public void setProviderType(String value);

	public String getDescription();

	public void setDescription(String value);
}
