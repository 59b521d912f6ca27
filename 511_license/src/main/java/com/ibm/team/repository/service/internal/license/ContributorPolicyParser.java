/*
 * Turns a parsed policy XML document into a ContributorLicenseKey. The base parser supplies the
 * schema lookup, XPath evaluation and attribute access. doParse first reads the attributes of the
 * calDetails element, then its compatibleServerEdition, compatibleLicenseBehavior and external
 * children, and finally hands the element to extractCommonAttributes. Any field not set here keeps
 * the key's default.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContributorPolicyParser extends LicensePolicyFileParser<ContributorLicenseKey> {

	@Override
	protected URL getSchema() {
		return getClass().getResource("license-policy.xsd");
	}

	@Override
	protected ContributorLicenseKey doParse(Document doc) throws TeamRepositoryException, IOException {

		Element contribDetails = (Element)evaluateXPath(doc, "/p:policy/calDetails", XPathConstants.NODE);
		if (contribDetails == null) {
			throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.NotAContributorPolicy")); //$NON-NLS-1$
		}

		String id = this.getAttribute(contribDetails, "id"); //$NON-NLS-1$
		String name = this.getAttribute(contribDetails, "calType"); //$NON-NLS-1$

		ContributorLicenseKey policy = new ContributorLicenseKey(id, name);

		String purchaseId = this.getAttribute(contribDetails, "purchaseId"); //$NON-NLS-1$
		if (purchaseId != null) {
			policy.setPurchaseId(purchaseId);
		}
		
		String assignmentId = this.getAttribute(contribDetails, "assignmentId"); //$NON-NLS-1$
		if (assignmentId != null) {
			policy.setAssignmentId(assignmentId);
		}
		String maxContributorsString = this.getAttribute(contribDetails, "maxCALs"); //$NON-NLS-1$
		policy.setMaxUsers(maxContributorsString);
		
		String freeContributorsString = this.getAttribute(contribDetails, "includedCALs"); //$NON-NLS-1$
		policy.setFreeUsers(freeContributorsString);

		String maxEvalContributorsString = this.getAttribute(contribDetails, "maxEvaluationCALs"); //$NON-NLS-1$
		policy.setMaxEvaluationUsers(maxEvalContributorsString);
		
		String inheritsRules = this.getAttribute(contribDetails, "inheritFrom"); //$NON-NLS-1$
		if (inheritsRules != null) {
			policy.setInheritFrom(inheritsRules);
		}
		
		String defaultValue = this.getAttribute(contribDetails, "default"); //$NON-NLS-1$
		// Boolean.parseBoolean gives false for null or for any text other than "true" in any
		// letter case, so a missing flag reads as false.
		policy.setDefault(Boolean.parseBoolean(defaultValue));
		
		String functionalValue = this.getAttribute(contribDetails, "functional"); //$NON-NLS-1$
		policy.setFunctional(Boolean.parseBoolean(functionalValue));
		
		String coutedInServerLimitValue = this.getAttribute(contribDetails, "countedInServerLimit"); //$NON-NLS-1$
		policy.setCountedInServerLimit(Boolean.parseBoolean(coutedInServerLimitValue));
		
		String floatingValue = this.getAttribute(contribDetails, "floating"); //$NON-NLS-1$
		policy.setFloating(Boolean.parseBoolean(floatingValue));
		
		
		//See if any of the compatible server editions are allowed for this contributor license.
		NodeList compatibleServers = (NodeList)evaluateXPath(doc, "/p:policy/calDetails/compatibleServerEdition", XPathConstants.NODESET); //$NON-NLS-1$
		// Each compatibleServerEdition id is added in document order. When none are listed, the
		// list stays empty and the key accepts every server.
		for (int i = 0; i < compatibleServers.getLength(); i++) {
			Element compatibleServer = (Element)compatibleServers.item(i);
			String serverId = this.getAttribute(compatibleServer, "id"); //$NON-NLS-1$
			policy.addCompatibleServer(serverId);
		}
		
		NodeList compatibleAppBehaviors = (NodeList)evaluateXPath(doc, "/p:policy/calDetails/compatibleLicenseBehavior", XPathConstants.NODESET); //$NON-NLS-1$
		// Same pattern for license behaviors. When none are listed, isCompatibleLicenseBehavior is
		// false for every id.
		for (int i = 0; i < compatibleAppBehaviors.getLength(); i++) {
			Element compatibleAppBehavior = (Element)compatibleAppBehaviors.item(i);
			String behaviorId = this.getAttribute(compatibleAppBehavior, "id"); //$NON-NLS-1$
			policy.addCompatibleLicenseBehavior(behaviorId);
		}
		
		NodeList externalLicenseList = (NodeList)evaluateXPath(doc, "/p:policy/calDetails/external", XPathConstants.NODESET); //$NON-NLS-1$
		// The external element is read only when exactly one is present. With zero or several, the
		// key keeps a null feature set and isExternal reports false.
		if (externalLicenseList.getLength() == 1) {
			Element externalLicense = (Element)externalLicenseList.item(0);
			String type = this.getAttribute(externalLicense, "type"); //$NON-NLS-1$
			ExternalFeatureSet set = new ExternalFeatureSet(type);
			// getElementsByTagName searches all descendants, so feature elements at any depth are
			// collected, and each becomes a map of its attributes.
			NodeList features = externalLicense.getElementsByTagName("feature"); //$NON-NLS-1$
			for (int j = 0; j < features.getLength(); j++) {
				Element feature = (Element) features.item(j);
				NamedNodeMap map = feature.getAttributes();
				set.addFeature(new ExternalFeature(toMap(map)));
			}
			policy.setExternalFeatureSet(set);
		}
		for (int i = 0; i < externalLicenseList.getLength() ; i++) {
			
		}		//Set token cost
		String tokenCost = this.getAttribute(contribDetails, "tokenCost"); //$NON-NLS-1$
		// An empty or non-integer tokenCost is ignored and the cost stays 0. For example, "5" sets
		// 5 and "five" leaves 0.
		if (tokenCost != null && tokenCost.length() > 0) {
			try {
				policy.setTokenCost(Integer.parseInt(tokenCost));
			} catch (NumberFormatException e) {
			}
		}
		
		String trialActivationBehavior = this.getAttribute(contribDetails, "trialActivationBehavior"); //$NON-NLS-1$
		if (trialActivationBehavior != null) {
			// The value is upper-cased with the English locale so the match does not depend on the
			// default locale; "manual" becomes MANUAL. Text that names no constant makes valueOf
			// throw IllegalArgumentException.
			policy.setTrialActivationBehavior(LicensePolicy.TrialActivationBehavior.valueOf(trialActivationBehavior.toUpperCase(Locale.ENGLISH)));
		}
		
		
		String purchaseCountLocked = this.getAttribute(contribDetails, "purchaseCountLocked"); //$NON-NLS-1$
		if (purchaseCountLocked != null) {
			policy.setPurchaseCountLocked(Boolean.parseBoolean(purchaseCountLocked));
		}

		String activationNotificationURL = this.getAttribute(contribDetails, "activationNotificationURL"); //$NON-NLS-1$
		if (activationNotificationURL != null) {
			policy.setActivationNotificationURL(activationNotificationURL);
		}
		
		String activationNotificationMessage = this.getAttribute(contribDetails, "activationNotificationMessage"); //$NON-NLS-1$
		if (activationNotificationMessage != null) {
			policy.setActivationNotificationMessage(activationNotificationMessage);
		}
		
		
		// Runs last because its third argument depends on the trial activation behavior set above.
		// That argument is true only when the behavior is MANUAL.
		extractCommonAttributes(contribDetails, policy, policy.getTrialActivationBehavior().equals(LicensePolicy.TrialActivationBehavior.MANUAL));

		return policy;
	}

	/**
	 * Keys each attribute by its local name. Two attributes with the same local name in different
	 * namespaces collide, and the later one wins.
	 */
	private Map<String, String> toMap(NamedNodeMap map) {

		Map<String, String> hashMap = new HashMap<String, String>();

		for (int i = 0; i < map.getLength(); i++) {
			Node n = map.item(i);
			if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
				Attr attribute = (Attr) n;
				hashMap.put(attribute.getLocalName(), attribute.getValue());
			}
		}

		return hashMap;
	}
}
