/*
 * Holds the description of one license policy: display names, a user limit as a string, operation
 * rules, required bundles, superseded policy ids, an optional host restriction, trial settings,
 * and license and notice text. The product, edition, variant and description strings may be
 * message keys starting with "%". These keys, and the license and notice text files, are resolved
 * through the class loader given to setMessageLookupSource. getOperationRule asks the rules in
 * insertion order, and validate checks the host restriction against the local machine. equals and
 * hashCode cover every field except the lookup class loader.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;

public abstract class LicensePolicy implements ILicensePolicy {
    /**
     * UNKNOWN means a rule has no answer for an operation. getOperationRule skips such answers and
     * moves on to the next rule.
     */
    public enum OperationPolicy {
        ALLOWED, DISALLOWED, UNKNOWN;
    }

    /**
     * A new policy uses AUTOMATIC unless setTrialActivationBehavior changes it.
     */
    public enum TrialActivationBehavior {
        AUTOMATIC, MANUAL;
    }

    private String productName;
    private String editionName;
    private String variantName;
    private String description;
    private String id;
    // Maximum number of users
    private String maxUsers;
    /**
     * Copy-on-write, so iterating in getOperationRule works on a snapshot, and a rule added during
     * that loop does not cause a ConcurrentModificationException.
     */
    private List<IOperationRule> rules = new CopyOnWriteArrayList<IOperationRule>();
    private AbstractTrialLicense license;
    private String buyURL;
    private String infoURL;
    private List<RequiredBundle> requiredBundles = new ArrayList<RequiredBundle>();
    /**
     * Transient and left out of equals and hashCode. It stays null until setMessageLookupSource is
     * called, and while null, lookupString returns "%" keys unchanged.
     */
    private transient ClassLoader messageLookupSource;
    private String hostname;
    /**
     * Holds ids of other policies. doesSupersede checks a key's id against this set.
     */
    private Set<String> supersedesPolicies = new HashSet<String>();
    private TrialActivationBehavior trialActivationBehavior = TrialActivationBehavior.AUTOMATIC;
    private boolean isTrial;
    private boolean hasLicenseText;
    private Set<String> notices = new HashSet<String>();
    private String version;

    public LicensePolicy(String id) {
        this.id = id;
    }
    
    public void setTrialActivationBehavior(TrialActivationBehavior behavior) {
        this.trialActivationBehavior = behavior;
    }
    
    @Override
    public TrialActivationBehavior getTrialActivationBehavior() {
        return this.trialActivationBehavior;
    }
    
    public void setMessageLookupSource(ClassLoader lookupSource) {
        messageLookupSource = lookupSource;
    }

    @Override
    public String getBuyURL() {
        return buyURL;
    }

    public void setBuyURL(String buyURL) {
        this.buyURL = buyURL;
    }

    @Override
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }

    /**
     * If the string starts with a %, then it is a resource lookup and we use the <code>messageLookupSource</code> to
     * retrieve the real string.
     * 
     * @param string
     * @return The value in string if it is not a message key or the lookedup value if it is.
     */
    protected String lookupString(String string) {
        if (string == null)
            return null;
        // For example, "%desc" with a loader set is resolved as key "desc" in the "messages"
        // bundle of that loader. Without a loader, "%desc" is returned as is.
        if (string.startsWith("%") && messageLookupSource != null) { //$NON-NLS-1$
            return ClientMessages.getString(messageLookupSource, "messages", string.substring(1)); //$NON-NLS-1$
        }
        return string;
    }

    @Override
    public String getDescription() {
        // Only the description and the product, edition and variant names pass through
        // lookupString. URLs, maxUsers and the version are returned as stored.
        return lookupString(description);
    }

    public String getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(String maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void addOperationRule(IOperationRule rule) {
        rules.add(rule);
    }

    public OperationPolicy getOperationRule(String operationId) {
        // The first rule that gives something other than UNKNOWN decides the answer, so rule order
        // matters. For rules answering UNKNOWN, DISALLOWED, ALLOWED in that order, the result is
        // DISALLOWED.
        for (IOperationRule rule : rules) {
            OperationPolicy policy = rule.getAction(operationId);
            if (policy != OperationPolicy.UNKNOWN) {
                return policy;
            }
        }
        return OperationPolicy.UNKNOWN;
    }

    @Override
    public AbstractTrialLicense getLicense() {
        return license;
    }

    public void setLicense(AbstractTrialLicense license) {
        this.license = license;
    }

    @Override
    public String getProductName() {
        return lookupString(productName);
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String getEditionName() {
        return lookupString(editionName);
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    @Override
    public String getVariantName() {
        return lookupString(variantName);
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    /**
     * Sets the description. This may be a lookup string as explained in
     * {@link #lookupString(String)}, which can then be translated.
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<RequiredBundle> getRequiredBundles() {
        // Returns the live list, so changes made by callers affect this policy and its equals and
        // hashCode.
        return requiredBundles;
    }
    
    public void addRequiredBundle(RequiredBundle bundle) {
        requiredBundles.add(bundle);
    }

    @Override
    public String getInfoURL() {
        return infoURL;
    }

    public void setInfoURL(String infoURL) {
        this.infoURL = infoURL;
    }

    /**
     * Returns the live copy-on-write list that getOperationRule iterates.
     */
    public List<IOperationRule> getRules() {
        return rules;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void addSupersedes(String policyId) {
        supersedesPolicies.add(policyId);
    }

    public boolean doesSupersede(ILicenseKey key) {
        // A null key is rejected. Otherwise the check matches on the key's id alone.
        if (key == null) {
            throw new IllegalArgumentException("The key arugment cannot be null"); //$NON-NLS-1$
        }
        return supersedesPolicies.contains(key.getId());
    }


    /**
     * Checks that the hostname of this policy, if set, matches the local machine.
     * 
     * @throws InvalidLicensePolicyException
     */
    public void validate() throws InvalidLicensePolicyException {
        // A null or empty hostname means no host restriction, and "localhost" in any case is also
        // accepted without looking up the machine.
        if (hostname == null || "".equals(hostname)) {
            return;
        }
        if (hostname.equalsIgnoreCase("localhost")) //$NON-NLS-1$
            return;
        String machineHostname;
        try {
            machineHostname = InetAddress.getLocalHost().getHostName();
            // The configured hostname must start with the machine's name, ignoring case. Policy
            // "buildhost.local" passes on machine "BUILDHOST", but policy "buildhost" fails on
            // machine "buildhost.local".
            if (!startsWithIgnoreCase(hostname, machineHostname)) {
                throw new InvalidLicensePolicyException(NLS.bind(Messages.getClientString("LicensePolicyValidator.hostname.mismatch"), //$NON-NLS-1$
                        new String[] { machineHostname, hostname }));
            }
        } catch (UnknownHostException e) {
            // If the local host name cannot be resolved, the policy is reported as invalid instead
            // of being skipped.
            throw new InvalidLicensePolicyException(Messages.getClientString("LicensePolicyValidator.unknown.hostname.error")); //$NON-NLS-1$
        }

    }

    private boolean startsWithIgnoreCase(String string, String prefix) {
        // Both the lower-case and the upper-case forms are tried. The method returns true if
        // either one gives a prefix match.
        if (string.toLowerCase().startsWith(prefix.toLowerCase())) {
            return true;
        }
        if (string.toUpperCase().startsWith(prefix.toUpperCase())) {
            return true;
        }
        return false;
    }

    public void setTrial(boolean isTrial) {
        this.isTrial = isTrial;
    }

    @Override
    public boolean isTrial() {
        return this.isTrial;
    }

    public boolean hasLicenseText() {
        return hasLicenseText;
    }

    public String getLicenseText() {
        // Callers must check hasLicenseText first. Without setHasLicenseText(true) this throws
        // instead of looking for a file.
        if (!hasLicenseText) throw new IllegalArgumentException("There is no license text for this key");
        try {
            String content = lookupTextFile("license/license", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
            if (content != null) {
                return content;
            }
            // Used when no locale variant of the license file is found on the lookup class loader.
            return Messages.getClientString("LicensePolicy.NoLicenseTranslation");
        } catch (IOException e) {
           // A read failure is not thrown. The stack trace text is returned in place of the
           // license text.
           return printException(e);
        }
    }

    private String printException(IOException e) {
        StringWriter writer = new StringWriter();
        try {
            PrintWriter pWriter = new PrintWriter(writer);
            try {
                e.printStackTrace(pWriter);
            } finally {
                pWriter.close();
            }
        } finally {
            // Closing a StringWriter does not discard its buffer, so toString below still returns
            // the printed trace.
            IOUtils.closeQuietly(writer);
        }
        return writer.toString();
    }        

    private String lookupTextFile(String namePrefix, String nameSuffix) throws IOException {
        // The helper expands the prefix and suffix into candidate file names ordered by the client
        // locales. The first resource found on messageLookupSource wins and is read as UTF-8, and
        // null means no candidate exists. The loader must have been set first, because it is
        // called directly.
        Enumeration<Locale> clientLocales = ClientMessages.getLocales();
        LocaleBasedLookupHelper helper = new LocaleBasedLookupHelper();
        List<String> possibleFilenames = helper.getExpandedFilenameSearchOrder(namePrefix, nameSuffix, clientLocales);
        // Walk through each file looking for the first one
        for (String possibleFilename : possibleFilenames) {
            InputStream stream = messageLookupSource.getResourceAsStream(possibleFilename);
            if (stream != null) {
                try {
                    String contents = IOUtils.toString(stream, "UTF-8"); //$NON-NLS-1$
                    return contents;
                } finally {
                    IOUtils.closeQuietly(stream);
                }
            }
        }
        return null;
    }
    
    public void setHasLicenseText(boolean hasLicenseText) {
        this.hasLicenseText = hasLicenseText;
    }
    
    public Set<String> getNoticeNames() {
        return notices;
    }
    
    public void addNoticeName(String noticeName) {
        notices.add(noticeName);
    }
    
    public String getNotice(String noticeName) {
        // The name must first have been registered through addNoticeName, and then it must not
        // contain a '.'. Either failure throws before any file lookup.
        if (!getNoticeNames().contains(noticeName)) throw new IllegalArgumentException(NLS.bind("The notice name \"{0}\" was not provided by this license key.", noticeName)); //$NON-NLS-1$
        if (noticeName.contains(".")) throw new IllegalArgumentException(NLS.bind("The notice name cannot contain a '.' character, but the requested name \"{0}\" does.", noticeName)); //$NON-NLS-1$ //$NON-NLS-2$
        
        try {
            // For example, notice "acknowledgements" is searched under locale variants of
            // "notices/acknowledgements" with the ".txt" suffix.
            String content = lookupTextFile("notices/"+noticeName, ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
            if (content != null) {
                return content;
            }
            return NLS.bind(Messages.getClientString("LicensePolicy.NoTranslationForNoticeText"), noticeName);
        } catch (IOException e) {
            return printException(e);
        }
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((buyURL == null) ? 0 : buyURL.hashCode());
      result = prime * result + ((description == null) ? 0 : description.hashCode());
      result = prime * result + ((editionName == null) ? 0 : editionName.hashCode());
      result = prime * result + (hasLicenseText ? 1231 : 1237);
      result = prime * result + ((hostname == null) ? 0 : hostname.hashCode());
      result = prime * result + ((id == null) ? 0 : id.hashCode());
      result = prime * result + ((infoURL == null) ? 0 : infoURL.hashCode());
      result = prime * result + (isTrial ? 1231 : 1237);
      result = prime * result + ((license == null) ? 0 : license.hashCode());
      result = prime * result + ((maxUsers == null) ? 0 : maxUsers.hashCode());
      result = prime * result + ((notices == null) ? 0 : notices.hashCode());
      result = prime * result + ((productName == null) ? 0 : productName.hashCode());
      result = prime * result + ((requiredBundles == null) ? 0 : requiredBundles.hashCode());
      result = prime * result + ((rules == null) ? 0 : rules.hashCode());
      result = prime * result + ((supersedesPolicies == null) ? 0 : supersedesPolicies.hashCode());
      result = prime * result + ((trialActivationBehavior == null) ? 0 : trialActivationBehavior.hashCode());
      result = prime * result + ((variantName == null) ? 0 : variantName.hashCode());
      result = prime * result + ((version == null) ? 0 : version.hashCode());
      return result;
    }
  
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Exact class comparison, so instances of two different subclasses are never equal even with
      // identical fields.
      if (getClass() != obj.getClass())
        return false;
      LicensePolicy other = (LicensePolicy) obj;
      if (buyURL == null) {
        if (other.buyURL != null)
          return false;
      } else if (!buyURL.equals(other.buyURL))
        return false;
      if (description == null) {
        if (other.description != null)
          return false;
      } else if (!description.equals(other.description))
        return false;
      if (editionName == null) {
        if (other.editionName != null)
          return false;
      } else if (!editionName.equals(other.editionName))
        return false;
      if (hasLicenseText != other.hasLicenseText)
        return false;
      if (hostname == null) {
        if (other.hostname != null)
          return false;
      } else if (!hostname.equals(other.hostname))
        return false;
      if (id == null) {
        if (other.id != null)
          return false;
      } else if (!id.equals(other.id))
        return false;
      if (infoURL == null) {
        if (other.infoURL != null)
          return false;
      } else if (!infoURL.equals(other.infoURL))
        return false;
      if (isTrial != other.isTrial)
        return false;
      if (license == null) {
        if (other.license != null)
          return false;
      } else if (!license.equals(other.license))
        return false;
      if (maxUsers == null) {
        if (other.maxUsers != null)
          return false;
      } else if (!maxUsers.equals(other.maxUsers))
        return false;
      if (notices == null) {
        if (other.notices != null)
          return false;
      } else if (!notices.equals(other.notices))
        return false;
      if (productName == null) {
        if (other.productName != null)
          return false;
      } else if (!productName.equals(other.productName))
        return false;
      if (requiredBundles == null) {
        if (other.requiredBundles != null)
          return false;
      } else if (!requiredBundles.equals(other.requiredBundles))
        return false;
      if (rules == null) {
        if (other.rules != null)
          return false;
      } else if (!rules.equals(other.rules))
        return false;
      if (supersedesPolicies == null) {
        if (other.supersedesPolicies != null)
          return false;
      } else if (!supersedesPolicies.equals(other.supersedesPolicies))
        return false;
      // Enum constants are single instances, so comparing them by identity is enough.
      if (trialActivationBehavior != other.trialActivationBehavior)
        return false;
      if (variantName == null) {
        if (other.variantName != null)
          return false;
      } else if (!variantName.equals(other.variantName))
        return false;
      if (version == null) {
        if (other.version != null)
          return false;
      } else if (!version.equals(other.version))
        return false;
      return true;
    }


}
