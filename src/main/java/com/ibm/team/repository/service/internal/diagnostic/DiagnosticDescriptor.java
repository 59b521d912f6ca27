/*
 * Wraps a diagnostic extension element, reads its attributes through accessors and validates them
 * when the element is checked. checkElement runs the inherited check, then each attribute check,
 * then the child check. Any invalid value ends in an IllegalArgumentException naming the bundle
 * and the diagnostic id. The accessors supply defaults for absent attributes: period -1, visible
 * true, cluster-scoped, and the implementation class as the id. The nested service descriptor gets
 * AbstractDiagnostic's prerequisite services when the implementation class is a subclass of it.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.transport.registry.ExtensionServiceContainerElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for a <diagnostic> extension element. It reads the title, description, id, period,
 * visible and cluster policy attributes and checks that they are valid.
 */
public class DiagnosticDescriptor extends ExtensionServiceContainerElementDescriptor<IDiagnostic> {

    /**
     * Element name handed to the superclass constructor.
     */
    private static final String    NAME                                       = "diagnostic";

    private static final String    TITLE_ATTRIBUTE                            = "title";
    
    private static final String    DESCRIPTION_ATTRIBUTE                            = "description";

    private static final String    ID_ATTRIBUTE                               = "id";

    private static final String    PERIOD_ATTRIBUTE                            = "period";
    
    private static final String    VISIBLE_ATTRIBUTE                            = "visible";

    private static final String    CLUSTER_POLICY_ATTRIBUTE                     = "clusterPolicy";

    private static final String    PERIOD_NOT_INTEGER_ERROR                    = "The bundle \"{0}\" has a diagnostic extension with id \"{1}\" whose period ({2}) is an illegal value.  It must be an integer.";
    
    private static final String    VISIBLE_NOT_BOOLEAN_ERROR                   = "The bundle \"{0}\" has a diagnostic extension with id \"{1}\" whose visible attribute ({2}) is an illegal value.  It must be true or false.";

    private static final String    CLUSTER_POLICY_ERROR                        = "The bundle \"{0}\" has a diagnostic extension with id \"{1}\" whose clusterPolicy attribute ({2}) is an illegal value.  It must be SCOPED_TO_NODE or SCOPED_TO_CLUSTER.";

    /**
     * Where a diagnostic runs in a cluster: on every node, or once for the cluster.
     */
    public enum ClusterPolicy { SCOPED_TO_NODE, SCOPED_TO_CLUSTER }

    public DiagnosticDescriptor(IConfigurationElement element) {
        super(element, NAME);
    }

    /**
     * The attribute checks run in a fixed order, so the first invalid attribute is the one
     * reported.
     */
    protected void checkElement() {
        super.checkElement();
        checkTitleAttribute();
        checkDescriptionAttribute();
        checkPeriodAttribute();
        checkVisibleAttribute();
        checkClusterPolicyAttribute();
        checkChildren();
    }

    private void checkTitleAttribute() {
        String title = getTitle();
        checkAttributeIsSet(title, TITLE_ATTRIBUTE);
    }
    
    private void checkDescriptionAttribute() {
        String description = getDescription();
        checkAttributeIsSet(description, DESCRIPTION_ATTRIBUTE);
    }
    
    private void checkPeriodAttribute() {
        String periodString = getAttribute(PERIOD_ATTRIBUTE);
        if (periodString != null) {
            try {
                // Parsed only to validate it; the value is discarded. Zero and negative numbers
                // pass. An explicit "-1" reads the same as an absent period in getPeriod.
                Integer.valueOf(periodString);
            } catch (NumberFormatException e) {
                String bundleSymbolicName = getBundleSymbolicName();
                String id = getId();
                // The placeholders bind as {0} bundle name, {1} id and {2} the rejected text.
                String message = NLS.bind(PERIOD_NOT_INTEGER_ERROR, bundleSymbolicName, new Object[]{id, periodString});
                throw new IllegalArgumentException(message);
            }
        }
    }
    
    private void checkVisibleAttribute() {
        String visibleString = getAttribute(VISIBLE_ATTRIBUTE);
        // The check is case-insensitive, so "TRUE" passes, and Boolean.valueOf in isVisible also
        // reads it as true.
        if (visibleString != null &&
               !(visibleString.equalsIgnoreCase("true"))
               && !(visibleString.equalsIgnoreCase("false"))) {
                String bundleSymbolicName = getBundleSymbolicName();
                String id = getId();
                String message = NLS.bind(VISIBLE_NOT_BOOLEAN_ERROR, bundleSymbolicName, new Object[]{id, visibleString});
                throw new IllegalArgumentException(message);
        }
    }
    
    private void checkClusterPolicyAttribute() {
        try {
            // Reuses the accessor, so validation accepts exactly what parsing accepts.
            // Enum.valueOf is case-sensitive: "scoped_to_node" throws and is reported with the
            // bundle, id and value.
            getClusterPolicy();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(NLS.bind(CLUSTER_POLICY_ERROR, getBundleSymbolicName(),
                    new Object[] { getId(), getAttribute(CLUSTER_POLICY_ATTRIBUTE) }));
        }
    }

    public String getTitle() {
        return getAttribute(TITLE_ATTRIBUTE);
    }
    
    public String getDescription() {
        return getAttribute(DESCRIPTION_ATTRIBUTE);
    }
    
    /**
     * Falls back to the implementation class attribute when no id attribute is given, so ids stay
     * available for result lookups and sorting.
     */
    public String getId() {
        if (getAttribute(ID_ATTRIBUTE) != null) {
            return getAttribute(ID_ATTRIBUTE);
        }
        return getExtensionServiceElementDescriptor().getImplementationClassAttribute();
    }
    
    public int getPeriod() {
        String periodString = getAttribute(PERIOD_ATTRIBUTE);
        // -1 marks "no period"; AbstractDiagnosticTask skips such tests on its scheduled runs.
        if (periodString == null) {
            return -1;
        }
        return Integer.parseInt(periodString);
    }
    
    public boolean isVisible() {
        String visibleString = getAttribute(VISIBLE_ATTRIBUTE);
        // An absent attribute counts as visible, so BasicDiagnosticRestService runs the
        // diagnostic.
        if (visibleString == null) {
            return true;
        }
        return Boolean.valueOf(visibleString);        
    }
    
    /**
     * A diagnostic without the attribute runs once for the whole cluster.
     */
    public ClusterPolicy getClusterPolicy() {
        String policyString = getAttribute(CLUSTER_POLICY_ATTRIBUTE);
        // An unknown value is not caught here; callers get the IllegalArgumentException from
        // Enum.valueOf.
        return policyString == null ? ClusterPolicy.SCOPED_TO_CLUSTER : ClusterPolicy.valueOf(policyString);
    }

    private void checkChildren() {
        int children = getNumberOfChildren();
        // Exactly one nested element is required; zero or two or more fail with the same message.
        if (children == 1) {
            return;
        }
        String pattern = "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element";
        String bundleSymbolicName = getBundleSymbolicName();
        String elementName = getElementName();
        String message = NLS.bind(pattern, bundleSymbolicName, new Object[] { elementName, "extensionService" });
        throw new IllegalArgumentException(message);
    }

    @Override
    protected IExtensionServiceElementDescriptor<IDiagnostic> createExtensionServiceElementDescriptor(
            IConfigurationElement element) {
        IExtensionServiceElementDescriptor<IDiagnostic> serviceDescriptor = new ExtensionServiceElementDescriptor<IDiagnostic>(element,
                IDiagnostic.class);
        addRequiredPrerequisiteServicesOfAbstractDiagnostic(serviceDescriptor);
        return serviceDescriptor;
    }

    private void addRequiredPrerequisiteServicesOfAbstractDiagnostic(
            IExtensionServiceElementDescriptor<IDiagnostic> descriptor) {
        // If the class cannot be loaded, the error is logged and no prerequisites are added;
        // nothing is thrown from here.
        boolean add = false;
        try {
            Class<IDiagnostic> implementationClass = descriptor.getImplementationClass();
            add = AbstractDiagnostic.class.isAssignableFrom(implementationClass);
        } catch (ClassNotFoundException exception) {
            String message = exception.getMessage();
            logError(message, exception);
        }
        if (!add) {
            return;
        }
        // The static list from AbstractDiagnostic is added to each descriptor whose class is a
        // subclass of it.
        List<Class<?>> requiredPrerequisiteServiceClasses = AbstractDiagnostic.getRequiredPrerequisiteServiceClasses();
        for (Class requiredPrerequisiteServiceClass : requiredPrerequisiteServiceClasses) {
            descriptor.addRequiredPrerequisiteService(requiredPrerequisiteServiceClass);
        }
    }
}
