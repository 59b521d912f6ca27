/*
 * Wraps one preAddTablesMigrationHandler configuration element and exposes its name and packageURI
 * attributes. It also exposes the nested extensionService child as a service descriptor for
 * IPreAddTablesMigrationHandler. processChild stores that child, and checkElement rejects an
 * element with no nested elements, raising an IllegalArgumentException that
 * PreAddTablesMigrationHandlerRegistry catches and logs. printOn writes the name, the package URI
 * and the service descriptor after the base output.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IPreAddTablesMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

public class PreAddTablesMigrationHandlerDescriptor extends AbstractElementDescriptor
        implements IPreAddTablesMigrationHandlerDescriptor {
    /**
     * Set only by processChild for a child named extensionService; it remains null when no such
     * child is present.
     */
    private IExtensionServiceElementDescriptor<IPreAddTablesMigrationHandler> extensionServiceElementDescriptor;

    public PreAddTablesMigrationHandlerDescriptor(IConfigurationElement element) {
        super(element, "preAddTablesMigrationHandler");
    }

    public String getNameAttribute() {
        return getAttribute("name");
    }

    public String getPackageUriAttribute() {
        return getAttribute("packageURI");
    }

    public IExtensionServiceElementDescriptor<IPreAddTablesMigrationHandler> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    @Override
    protected void checkElement() {
        super.checkElement();

        // Null attributes become empty strings so the message shows blanks, not null; the version
        // slot always gets the fixed text n/a.
        if (!hasChildren()) {
            String bundleSymbolicName = getBundleSymbolicName();
            String elementName = getElementName();
            String name = getNameAttribute();
            if (name == null) {
                name = ""; //$NON-NLS-1$
            }
            String packageUri = getPackageUriAttribute();
            if (packageUri == null) {
                packageUri = ""; //$NON-NLS-1$
            }
            String migrateFromVersion = "n/a";
            String pattern = Messages.getServerString("MigrationHandlerDescriptor.NoNestedElementInExtensionError"); //$NON-NLS-1$
            // Arguments bind in order: bundle symbolic name, element name, extensionService, name,
            // package URI, n/a.
            String message = NLS
                    .bind(pattern, bundleSymbolicName,
                            new Object[] {elementName, "extensionService", name, packageUri, migrateFromVersion});
            throw new IllegalArgumentException(message);
        }

    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The name comparison ignores case; a later matching child overwrites an earlier one, and
        // other children go to the base class.
        if (name.equalsIgnoreCase("extensionService"))
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IPreAddTablesMigrationHandler>(
                child, IPreAddTablesMigrationHandler.class);
        else
            super.processChild(child);
    }

    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printNameAttributeOn(buffer);
        printPackageUriAttributeOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }

    private void printPackageUriAttributeOn(StringBuffer buffer) {
        String value = getPackageUriAttribute();
        printOn(buffer, "packageURI", value);
    }

    private void printNameAttributeOn(StringBuffer buffer) {
        String value = getNameAttribute();
        printOn(buffer, "name", value);
    }

    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        Object value = getExtensionServiceElementDescriptor();
        // The service descriptor is printed under the label preAddTablesMigrationHandler, not
        // extensionService.
        printOn(buffer, "preAddTablesMigrationHandler", value);
    }
}
