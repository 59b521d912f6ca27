/*
 * Builds a license type as a chain: one contributor key (head) in front of an existing license
 * type (tail), which may itself be a merged chain or null. The constructor checks that the head
 * matches the tail on its attributes, servers, rules, bundles, behaviors and external features. A
 * mismatch does not fail construction: it is logged and kept as a user-facing disabled reason, and
 * the tail's reasons are appended after it. Most getters return the head's value. User counts are
 * combined over the whole chain, trial state holds if any key has it, and expiry and version hold
 * only when every key agrees. addKeyToType and withoutKey keep a key id from appearing twice in a
 * chain.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IExternalFeature;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MergedContributorLicenseType implements IClientAccessLicenseType {

    /**
     * These two sentinel user counts override numeric addition in getUserCount. "unlimited" is
     * checked first and wins over "server managed".
     */
    private static final String NUMBER_SERVER_MANAGED = "server managed"; //$NON-NLS-1$
    private static final String NUMBER_UNLIMITED = "unlimited"; //$NON-NLS-1$
    private final IContributorLicenseKey head;
    private final IClientAccessLicenseType tail;
    /**
     * This list is filled only during construction. getDisabledReasons returns it as it is, and
     * getDisabledReasonsAsString reads it.
     */
    private List<String> disabledReasons = new ArrayList<String>();
    private static final Log LOGGER = LogFactory.getLog(MergedContributorLicenseType.class);

    public static MergedContributorLicenseType addKeyToType(IContributorLicenseKey head, IClientAccessLicenseType existingType) {
        // With no existing type, the result is a one-key chain whose tail is null. The merge check
        // accepts such a head without comparing anything.
        if (existingType == null) {
            return new MergedContributorLicenseType(head, null);
        }
        String id = head.getId();
        // Every key with the same id is removed from the existing type first, so adding a key
        // again replaces it instead of duplicating it. If that was the only key, withoutKey
        // returns null and the new chain has a null tail.
        IClientAccessLicenseType withoutKey = existingType.withoutKey(id);
        return new MergedContributorLicenseType(head, withoutKey);
    }

    public MergedContributorLicenseType(IContributorLicenseKey head, IClientAccessLicenseType tail) {
        try {
            LOGGER.trace("Entering assertValidMerge"); //$NON-NLS-1$
            // The validation is static and works on the parameters, so it runs before the final
            // fields are assigned.
            assertValidMerge(head, tail);
        } catch (LicenseKeyMergeException e) {
            LOGGER.error(e.getMessage(), e);
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace(e.getTraceMessage());
            }
            // Here tail is not null, because assertValidMerge returns without throwing when tail
            // is null. The message names the head by product and variant, and the tail by its
            // name.
            String userFriendlyMsg = NLS.bind(Messages.getClientString("MergedContributorLicenseType.IncompatibleLicense"), toLabel(head), new Object[] { tail.getName() }); //$NON-NLS-1$
            disabledReasons.add(userFriendlyMsg);
        } finally {
            LOGGER.trace("Done assertValidMerge"); //$NON-NLS-1$
        }
        // The object is built even when the merge is invalid. The invalid state lives only in
        // disabledReasons.
        this.head = head;
        this.tail = tail;
        if (tail != null) {
            // The tail's reasons come after this head's own reason, so the first entry describes
            // the outermost conflict. The tail's reasons were gathered by its own constructor in
            // the same way.
            this.disabledReasons.addAll(tail.getDisabledReasons());
        }
    }

    public String getDisabledReasonsAsString() {
        String reasons = null;
        // Returns null rather than an empty string when there are no reasons.
        if (disabledReasons != null && disabledReasons.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (String reason : disabledReasons) {
                buffer.append(reason);
                buffer.append("\n"); //$NON-NLS-1$
            }
            // The reasons are joined with newlines, and trim removes the trailing newline. For
            // example, reasons "x" and "y" give "x\ny".
            reasons = buffer.toString().trim();
            return reasons;
        }
        return reasons;
    }

    private static void assertValidMerge(IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        if (tail == null) {
            LOGGER.trace("Tail==null, head is valid by default"); //$NON-NLS-1$
            return;
        }
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(String.format("Comparing \"%s\" to \"%s\"", head.getId(), tail.getId())); //$NON-NLS-1$
        }
        // The checks run in this order, and the first mismatch throws. Later checks are skipped,
        // so each merge adds at most one reason of its own.
        assertCompatibleAttributes(head, tail);
        assertCompatibleServers(head, tail);
        assertRulesMatch(head, tail);
        assertRequiredBundles(head, tail);
        assertCompatibleBehaviors(head, tail);
        assertExternalFeatures(head, tail);
    }

    private static void assertCompatibleAttributes(IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        // Each attribute uses the null-safe compare. Boolean and int values are boxed, so they are
        // compared by value through equals.
        assertEqual("assignmentId", head.getAssignmentId(), tail.getAssignmentId(), head, tail); //$NON-NLS-1$
        assertEqual("name", head.getName(), tail.getName(), head, tail); //$NON-NLS-1$
        assertEqual("floating", head.isFloating(), tail.isFloating(), head, tail); //$NON-NLS-1$
        assertEqual("inheritFrom", head.getInheritFrom(), tail.getInheritFrom(), head, tail); //$NON-NLS-1$
        assertEqual("default", head.isDefault(), tail.isDefault(), head, tail); //$NON-NLS-1$
        assertEqual("functional", head.isFunctional(), tail.isFunctional(), head, tail); //$NON-NLS-1$
        assertEqual("countedInServerLimit", head.isCountedInServerLimit(), tail.isCountedInServerLimit(), head, tail); //$NON-NLS-1$
        assertEqual("productName", head.getProductName(), tail.getProductName(), head, tail); //$NON-NLS-1$
        assertEqual("editionName", head.getEditionName(), tail.getEditionName(), head, tail); //$NON-NLS-1$
        assertEqual("isLocal", head.isLocal(), tail.isLocal(), head, tail); //$NON-NLS-1$
        assertEqual("tokenCost", head.getTokenCost(), tail.getTokenCost(), head, tail); //$NON-NLS-1$
    }

    private static void assertCompatibleBehaviors(IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        List<String> tailBehaviors = tail.getCompatibleLicenseBehaviors();
        List<String> headBehaviors = head.getCompatibleLicenseBehaviors();
        // Checking the size first ensures tailIter.next() never runs out in the loop below. The
        // lists are compared by position, so the same behaviors in a different order count as a
        // mismatch.
        if (headBehaviors.size() != tailBehaviors.size()) {
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.1", head, tail), //$NON-NLS-1$
                    "Compatible license behaviors size: head={0}, tail={1}", //$NON-NLS-1$
                    headBehaviors.size(), tailBehaviors.size());
        }
        Iterator<String> headIter = headBehaviors.iterator();
        Iterator<String> tailIter = tailBehaviors.iterator();
        while (headIter.hasNext()) {
            String headBehavior = headIter.next();
            String tailBehavior = tailIter.next();
            if (!headBehavior.equals(tailBehavior)) {
                throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.2", head, tail), //$NON-NLS-1$
                        "Compatible license behavior: head={0}, tail={1}", headBehavior, tailBehavior); //$NON-NLS-1$
            }
        }
    }

    private static void assertEqual(String attribute, Object one, Object other, IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        if (!compare(one, other)) {
            // createConflictingValueException always throws, so its declared return value is never
            // produced.
            createConflictingValueException(attribute, one, other, head, tail);
        }
    }

    private static boolean compare(Object val1, Object val2) {
        // Equality that accepts null: two nulls, or the same reference, are equal; exactly one
        // null is unequal; otherwise equals decides.
        if (val1 == val2) {
            return true;
        }
        if (val1 == null && val2 != null) {
            return false;
        }
        if (val2 == null && val1 != null) {
            return false;
        }
        return val1.equals(val2);
    }

    private static void assertRulesMatch(IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        Collection<? extends IOperationRule> rules1 = head.getRules();
        Collection<? extends IOperationRule> rules2 = tail.getRules();
        // Rules are compared in the iteration order of the two collections, after a size check
        // that keeps iter2 from running out.
        if (rules1.size() != rules2.size()) {
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.3", head, tail), //$NON-NLS-1$
                    "Rules size: head: rules={0}, tail: rules={1}", rules1, rules2); //$NON-NLS-1$
        }
        Iterator<? extends IOperationRule> iter1 = rules1.iterator();
        Iterator<? extends IOperationRule> iter2 = rules2.iterator();
        while (iter1.hasNext()) {
            IOperationRule rule1 = iter1.next();
            IOperationRule rule2 = iter2.next();
            if (!rule1.equals(rule2)) {
                throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.4", head, tail), //$NON-NLS-1$
                        "Rules mismatch: head={0}, tail={1}", rule1, rule2); //$NON-NLS-1$
            }
        }
    }

    private String toLabel(IContributorLicenseKey key) {
        // Used only to label the head in the disabled-reason message. For example, product "P"
        // with variant "V" gives "P-V".
        return String.format("%s-%s", key.getProductName(), key.getVariantName()); //$NON-NLS-1$
    }

    private static void assertRequiredBundles(IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        List<RequiredBundle> bundles1 = head.getRequiredBundles();
        List<RequiredBundle> bundles2 = tail.getRequiredBundles();
        int size1 = bundles1.size();
        int size2 = bundles2.size();
        // The size and contents of both bundle lists go into the detail text, so the log shows the
        // whole difference. The loop below then compares bundles by position.
        if (size1 != size2) {
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.5", head, tail), //$NON-NLS-1$
                    "Required bundles size: head: size={0}, bundles={1}, tail: size={2}, bundles={3}", //$NON-NLS-1$
                    size1, bundles1, size2, bundles2);
        }
        Iterator<? extends RequiredBundle> iter1 = bundles1.iterator();
        Iterator<? extends RequiredBundle> iter2 = bundles2.iterator();
        while (iter1.hasNext()) {
            RequiredBundle bundle1 = iter1.next();
            RequiredBundle bundle2 = iter2.next();
            if (!bundle1.equals(bundle2)) {
                throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.6", head, tail), //$NON-NLS-1$ 
                        "Required bundle mismatch: head={0}, tail={1}", bundle1, bundle2); //$NON-NLS-1$
            }
        }
    }

    private static void assertCompatibleServers(IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        List<String> servers1 = head.getCompatibleServers();
        List<String> servers2 = tail.getCompatibleServers();
        // Server lists must match in length and then position by position. A mismatch logs both
        // full lists, not only the differing pair.
        if (servers1.size() != servers2.size()) {
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.7", head, tail), //$NON-NLS-1$
                    "Compatible Servers: head: size={0}, servers={1}, tail: size={2}, servers={3}", //$NON-NLS-1$
                    servers1.size(), servers1, servers2.size(), servers2);
        }
        Iterator<? extends String> iter1 = servers1.iterator();
        Iterator<? extends String> iter2 = servers2.iterator();
        while (iter1.hasNext()) {
            String server1 = iter1.next();
            String server2 = iter2.next();
            if (!server1.equals(server2)) {
                throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.8", head, tail), //$NON-NLS-1$
                        "Compatible Servers mismatch: head={0}, tail={1}", servers1, servers2); //$NON-NLS-1$
            }
        }

    }

    private static void assertExternalFeatures(IContributorLicenseKey head, IClientAccessLicenseType tail) throws LicenseKeyMergeException {
        ExternalFeatureSet headSet = head.getExternalFeatureSet();
        ExternalFeatureSet tailSet = tail.getExternalFeatureSet();
        // Two null feature sets are compatible. Exactly one null set fails, with the same message
        // id whichever side is null.
        if (headSet == null) {
            if (tailSet == null) {
                return;
            }
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.9", head, tail), //$NON-NLS-1$
                    "External features sets: head == null, tail.getExternalFeatureSet != null"); //$NON-NLS-1$
        }
        if (tailSet == null) {
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.9", head, tail), //$NON-NLS-1$
                    "External features sets: head != null, tail == null"); //$NON-NLS-1$
        }
        // Provider types must be equal before the feature lists are compared by size and then in
        // order. A feature mismatch reports only the two feature ids.
        if (!headSet.getProviderType().equals(tailSet.getProviderType())) {
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.10", head, tail), //$NON-NLS-1$
                    "External Feature Sets, provider type: head={0}, tail={1}", headSet.getProviderType(), tailSet.getProviderType()); //$NON-NLS-1$
        }
        List<IExternalFeature> headExtFeatures = headSet.getExternalFeatures();
        List<IExternalFeature> tailExtFeatures = tailSet.getExternalFeatures();
        if (headExtFeatures.size() != tailExtFeatures.size()) {
            throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.11", head, tail), //$NON-NLS-1$
                    "External features size: head={0}, tail={1}", headExtFeatures, tailExtFeatures); //$NON-NLS-1$
        }
        Iterator<IExternalFeature> iter1 = headExtFeatures.iterator();
        Iterator<IExternalFeature> iter2 = tailExtFeatures.iterator();
        while (iter1.hasNext()) {
            IExternalFeature feature1 = iter1.next();
            IExternalFeature feature2 = iter2.next();
            if (!feature1.equals(feature2)) {
                throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.12", head, tail), //$NON-NLS-1$
                        "External feature mismatch: head={0}, tail={1}", feature1.getId(), feature2.getId()); //$NON-NLS-1$
            }
        }
    }

    private static LicenseKeyMergeException createConflictingValueException(String attributeName, Object val1, Object val2, IContributorLicenseKey head, IClientAccessLicenseType tail)
            throws LicenseKeyMergeException {

        throw new LicenseKeyMergeException(bindMessage("LicenseKeyMergeException.13", head, tail), //$NON-NLS-1$
                "Attribute {0}: head={1}, tail={2}", attributeName, val1, val2); //$NON-NLS-1$
    }

    private static String bindMessage(String messageId, IContributorLicenseKey head, IClientAccessLicenseType tail) {
        // Fills the localized server message with the head's name and the tail's name. Every merge
        // exception uses it for its user-facing text.
        return NLS.bind(Messages.getServerString(messageId), head.getName(), new Object[] { tail.getName() });
    }

    @Override
    public String getId() {
        // The id of the merged type is the head's assignment id, not head.getId(). The keys in the
        // chain are still found and removed by their getId() values.
        return getAssignmentId();
    }

    @Override
    public String getAssignmentId() {
        return head.getAssignmentId();
    }

    @Override
    public String getName() {
        return head.getName();
    }

    @Override
    public boolean isFloating() {
        return head.isFloating();
    }

    @Override
    public String getInheritFrom() {
        return head.getInheritFrom();
    }

    @Override
    public boolean isFunctional() {
        return head.isFunctional();
    }

    @Override
    public boolean isCountedInServerLimit() {
        return head.isCountedInServerLimit();
    }

    @Override
    public boolean isDefault() {
        return head.isDefault();
    }

    @Override
    public String getEditionName() {
        return head.getEditionName();
    }

    @Override
    public String getProductName() {
        return head.getProductName();
    }

    @Override
    public Collection<? extends IOperationRule> getRules() {
        return head.getRules();
    }

    @Override
    public LicensePolicy.OperationPolicy getOperationRule(String operationId) {
        return head.getOperationRule(operationId);
    }

    @Override
    public boolean isLocal() {
        return head.isLocal();
    }

    @Override
    public int getTokenCost() {
        return head.getTokenCost();
    }

    @Override
    public String getMaxUsers() {
        // This count and the next are the sum over every key in the chain (see getUserCount), not
        // the head's value alone.
        return getUserCount("getMaxUsers"); //$NON-NLS-1$
    }

    @Override
    public String getMaxEvaluationUsers() {
        return getUserCount("getMaxEvaluationUsers"); //$NON-NLS-1$
    }

    @Override
    public List<String> getCompatibleServers() {
        return head.getCompatibleServers();
    }

    @Override
    public Boolean isCompatibleServer(String compatibleServer) {
        return head.isCompatibleServer(compatibleServer);
    }

    @Override
    public List<String> getCompatibleLicenseBehaviors() {
        return head.getCompatibleLicenseBehaviors();
    }

    @Override
    public boolean isCompatibleLicenseBehavior(String behavior) {
        return head.isCompatibleLicenseBehavior(behavior);
    }

    /**
     * the user count as a string. This is provided by generalizing {@link #getMaxUsers()} and can also be used for {@link #getMaxEvaluationUsers()}
     */
    private String getUserCount(String methodName) {
        try {
            // The method is found by name on the runtime class and called reflectively. When the
            // tail is itself a merged type, this reaches its getUserCount, so the count folds over
            // the whole chain.
            Method method = head.getClass().getMethod(methodName);
            String usersInHead = (String) method.invoke(head);
            if (tail == null) {
                // A one-key chain returns the head's string unchanged, even if it is not a number.
                return usersInHead;
            }

            method = tail.getClass().getMethod(methodName);
            String usersInTail = (String) method.invoke(tail);

            // A sentinel anywhere in the chain wins over any number. For example, head "5" and
            // tail "unlimited" give "unlimited".
            if (NUMBER_UNLIMITED.equals(usersInHead) || NUMBER_UNLIMITED.equals(usersInTail)) {
                return NUMBER_UNLIMITED;
            }
            if (NUMBER_SERVER_MANAGED.equals(usersInHead) || NUMBER_SERVER_MANAGED.equals(usersInTail)) {
                return NUMBER_SERVER_MANAGED;
            }
            // Both values must now parse as ints. For example, head "5" with a tail chain of "3"
            // and "2" gives tail "5" and a result of "10". A string that is not a number raises
            // NumberFormatException, which is wrapped below.
            int included1 = Integer.parseInt(usersInHead);
            int included2 = Integer.parseInt(usersInTail);

            return Integer.toString(included1 + included2);
        } catch (Exception e) {
            // Every failure, whether reflection or parsing, becomes an unchecked RuntimeException,
            // so callers of the count getters see no checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getFreeUsers() {
        return getUserCount("getFreeUsers"); //$NON-NLS-1$
    }

    @Override
    public boolean isTrialActive(Map<String, Date> policyIdToExpirationDate) {
        // The trial is active if any key in the chain has an active trial, because the tail's
        // answer is itself computed over the rest of the chain.
        if (head.isTrialActive(policyIdToExpirationDate)) {
            return true;
        }
        if (tail != null && tail.isTrialActive(policyIdToExpirationDate)) {
            return true;
        }
        return false;
    }

    @Override
    public String getVariantName() {
        // Only a one-key chain reports a variant name. A chain of several keys reports an empty
        // string.
        if (tail != null) {
            return ""; //$NON-NLS-1$
        }
        return head.getVariantName();
    }

    @Override
    public boolean isLicenseExpired(Map<String, Date> policyIdToExpirationDate) {
        // The type counts as expired only when every key in the chain is expired. One unexpired
        // key anywhere makes the whole type unexpired.
        if (!head.isLicenseExpired(policyIdToExpirationDate)) {
            return false;
        }
        if (tail != null && !tail.isLicenseExpired(policyIdToExpirationDate)) {
            return false;
        }
        return true;
    }

    @Override
    public AbstractTrialLicense getLicense() {
        // Only a one-key chain maps to a single license object. Merged chains return null, so
        // callers must handle null here.
        if (tail == null) {
            return head.getLicense();
        }
        return null;
    }

    @Override
    public LicensePolicy.TrialActivationBehavior getTrialActivationBehavior() {
        if (tail == null) {
            return head.getTrialActivationBehavior();
        }
        // merged keys always activate automatically
        return LicensePolicy.TrialActivationBehavior.AUTOMATIC;
    }

    @Override
    public String getBuyURL() {
        return head.getBuyURL();
    }

    @Override
    public String getDescription() {
        return head.getDescription();
    }

    @Override
    public String getInfoURL() {
        return head.getInfoURL();
    }

    @Override
    public boolean isTrial() {
        // The type counts as a trial if any key in the chain is a trial.
        if (head.isTrial()) {
            return true;
        }
        if (tail != null && tail.isTrial()) {
            return true;
        }
        return false;
    }

    @Override
    public Collection<IContributorLicenseKey> getKeys() {
        // The keys are returned with the tail's keys first and the head last. A chain built by
        // addKeyToType(A, null) and then adding B lists [A, B], oldest first. Each call builds a
        // new list.
        Collection<IContributorLicenseKey> tailKeys;
        if (tail != null) {
            tailKeys = tail.getKeys();
        } else {
            tailKeys = Collections.emptyList();
        }
        Collection<IContributorLicenseKey> keys = new ArrayList<IContributorLicenseKey>(tailKeys.size() + 1);
        keys.addAll(tailKeys);
        keys.add(head);
        return keys;
    }

    @Override
    public List<RequiredBundle> getRequiredBundles() {
        return head.getRequiredBundles();
    }

    @Override
    public String getVersion() {
        // A version is reported only when no key has a null version and all keys agree. For
        // example, versions "1", "1" and "2" give null.
        String headVersion = head.getVersion();
        if (headVersion == null) {
            return null;
        }
        if (tail == null) {
            return headVersion;
        }
        String tailVersion = tail.getVersion();
        if (tailVersion == null) {
            return null;
        }
        if (headVersion.equals(tailVersion)) {
            return headVersion;
        }
        return null;
    }

    @Override
    public IClientAccessLicenseType withoutKey(String id) {
        // withoutKey recurses to the end of the chain and drops every key whose getId() matches,
        // so duplicates are removed too. If the head matches, the tail's result is returned, which
        // may be null when nothing is left.
        boolean doesCurrentKeyMatch = head.getId().equals(id);
        if (tail == null) {
            if (doesCurrentKeyMatch) {
                return null;
            }
            return this;
        }
        IClientAccessLicenseType tailWithoutKey = tail.withoutKey(id);
        if (doesCurrentKeyMatch) {
            return tailWithoutKey;
        }
        // When nothing below changed, the same instance is returned. Callers higher up can then
        // test by identity and keep their own instance.
        if (tail == tailWithoutKey) {
            return this; // cascade up unchanged version
        }
        // The rebuilt chain runs the merge checks again against the shorter tail, so its disabled
        // reasons are recomputed instead of copied.
        return new MergedContributorLicenseType(head, tailWithoutKey);
    }

    @Override
    public List<String> getDisabledReasons() {
        // Returns the internal list itself, not a copy, so changes made through it affect
        // getDisabledReasonsAsString.
        return disabledReasons;
    }

    @Override
    public ExternalFeatureSet getExternalFeatureSet() {
        // Only the head's feature set is returned. When the merge checks passed, it matches the
        // tail's set.
        return head.getExternalFeatureSet();
    }

    @Override
    public boolean isExternal() {
        return head.isExternal();
    }

}
