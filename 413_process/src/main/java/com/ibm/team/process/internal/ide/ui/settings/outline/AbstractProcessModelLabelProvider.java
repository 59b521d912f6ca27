/*
 * Supplies the text, icon and foreground color for process model elements in a JFace tree,
 * choosing each by the element's runtime type through a chain of instanceof tests in which the
 * first match wins. Images and colors come from a local resource manager that the provider owns
 * and releases in dispose, so all creation must happen before dispose. Iteration elements consult
 * a process state accessor, which setProcessStateAccessor can replace later, to choose a current
 * or completed icon and the theme color for the current iteration. Null or blank ids are shown as
 * a placeholder message, and the role id "default" is bound into a message.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.ChangeEventConfiguration;
import com.ibm.team.process.internal.common.model.settings.InitializationConfiguration;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfiguration;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractProcessModelLabelProvider extends
        LabelProvider implements IColorProvider {

    /**
     * Placeholder text that checkId returns for null or blank ids; it is read from the message
     * bundle when Messages initializes.
     */
    private static final String MISSING_ID = Messages.AbstractProcessModelLabelProvider_0;
    /**
     * Images and colors made through this manager are freed together when it is disposed; dispose
     * also sets this field to null.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Used only for IterationConfiguration elements, both for icons and for the foreground color.
     */
    private AbstractProcessStateAccessor fProcessStateAccessor;

    /**
     * Creates a new label provider
     * 
     * @param helper
     *            the processStateAccessor
     */
    protected AbstractProcessModelLabelProvider(AbstractProcessStateAccessor helper) {
        fProcessStateAccessor = helper;
    }

    protected ResourceManager getResourceManager() {
        return fResourceManager;
    }

    /**
     * Final, so subclasses change icons only through getImageDescriptor. A non-null descriptor
     * becomes an image held by the resource manager, which uses a default image if creation fails;
     * otherwise LabelProvider's getImage is used, which returns null.
     */
    public final Image getImage(Object element) {
        ImageDescriptor imageDesc = getImageDescriptor(element);
        if (imageDesc != null) {
            return fResourceManager.createImageWithDefault(imageDesc);
        }
        return super.getImage(element);
    }

    /**
     * The order of the tests matters. For example, an iteration that the accessor reports as both
     * current and completed gets the current icon. Unknown types return null, so getImage falls
     * back to the superclass.
     */
    protected ImageDescriptor getImageDescriptor(Object element) {
        // Return an appropriate image for the element
        if (element instanceof RoleDefinitions) {
            return ImagePool.PROCESS_ROLE_DEFINITIONS;
        }
        if (element instanceof IRole) {
            return ImagePool.PROCESS_ROLE_DEFINITION;
        }
        if (element instanceof DevelopmentLineConfiguration) {
            return ImagePool.PROCESS_DEVELOPMENT_LINE;
        }
        if (element instanceof IterationConfiguration) {
            IterationConfiguration config = (IterationConfiguration) element;
            if (fProcessStateAccessor.isCurrentIteration(config)) {
                return ImagePool.PROCESS_CURRENT_ITERATION;
            }
            if (fProcessStateAccessor.isCompletedIteration(config)) {
                return ImagePool.PROCESS_COMPLETED_ITERATION;
            }
            return ImagePool.PROCESS_ITERATION;
        }
        if (element instanceof PermissionsElement) {
            return ImagePool.PROCESS_PERMISSIONS;
        }
        if (element instanceof BehaviorElement) {
            return ImagePool.PROCESS_BEHAVIOR;
        }
        // Role entries under both permissions and behavior share one role icon.
        if (element instanceof PermissionsRoleElement || element instanceof BehaviorRoleElement) {
            return ImagePool.PROCESS_ROLE;
        }
        if (element instanceof ChangeEventConfiguration) {
            return ImagePool.PROCESS_EVENT;
        }
        if (element instanceof OperationBehaviorConfiguration) {
            return ImagePool.PROCESS_OPERATION;
        }
        if (element instanceof OperationPermissionsConfiguration) {
            return ImagePool.PROCESS_OPERATION;
        }
        if (element instanceof ProcessConfiguration) {
            return ImagePool.PROCESS_PROJECT_CONFIG;
        }
        if (element instanceof IterationTypeConfiguration) {
            return ImagePool.PROCESS_ITERATION_TYPE;
        }
        return null;
    }

    /**
     * Specific types are tested before the generic AbstractElement branch, which shows the
     * element's name. Anything else goes to LabelProvider, which shows toString, or an empty
     * string for null.
     */
    public String getText(Object element) {
        if (element instanceof IRole) {
            IRole e = (IRole) element;
            // The id is checked for blank first, then decorated. So "default" becomes the bound
            // default-role message, while a null id becomes MISSING_ID.
            return subsituteDefaultRole(checkId(e.getId()));
        }
        if (element instanceof DevelopmentLineConfiguration) {
            DevelopmentLineConfiguration e = (DevelopmentLineConfiguration) element;
            return checkId(e.getId());
        }
        if (element instanceof IterationConfiguration) {
            IterationConfiguration e = (IterationConfiguration) element;
            return checkId(e.getId());
        }
        if (element instanceof BehaviorRoleElement) {
            BehaviorRoleElement e = (BehaviorRoleElement) element;
            return subsituteDefaultRole(checkId(e.getId()));
        }
        if (element instanceof PermissionsRoleElement) {
            PermissionsRoleElement e = (PermissionsRoleElement) element;
            return subsituteDefaultRole(checkId(e.getId()));
        }
        if (element instanceof InitializationConfiguration) {
            InitializationConfiguration e = (InitializationConfiguration) element;
            // Shows the name rather than the id, with no placeholder check.
            return e.getName();
        }
        if (element instanceof ProcessConfiguration) {
            ProcessConfiguration e = (ProcessConfiguration) element;
            return checkId(e.getId());
        }
        if (element instanceof IterationTypeConfiguration) {
            IterationTypeConfiguration c = (IterationTypeConfiguration) element;
            // The checked id is bound into a message, so a blank iteration type id shows the
            // placeholder inside that message.
            return NLS.bind(Messages.AbstractProcessModelLabelProvider_1, new Object[] {checkId(c.getId())});
        }
        if (element instanceof AbstractElement) {
            AbstractElement e = (AbstractElement) element;
            return e.getName();
        }
        return super.getText(element);
    }

    /**
     * Answers a string that is not null and not an empty string but instead gets substituted with a
     * place holder in the case the string is null or empty
     * 
     * @param id
     *            the string that needs substituting or not
     * @return either the string parameter passed in or a place holder if the string is null or
     *         empty
     */
    protected String checkId(String id) {
        // Because of trim, an id such as "  " also gets the placeholder. Non-blank ids are
        // returned untrimmed, for example " a " stays " a ".
        if (id == null || id.trim().equals("")) {//$NON-NLS-1$
            return MISSING_ID;
        }
        return id;
    }

    /**
     * Answers a string which is properly representing the default role if the given role id is
     * "default"
     * 
     * @param roleId
     *            the role id that might need subsituting the default role with a place holder
     * 
     * @return the role id suffixed with text indicating this is the default role
     */
    protected String subsituteDefaultRole(String roleId) {
        // The match is exact and case-sensitive, so "Default" is returned unchanged.
        if ("default".equals(roleId)) { //$NON-NLS-1$
            return NLS.bind(Messages.AbstractProcessModelLabelProvider_2, new Object[] {roleId});
        }
        return roleId;
    }

    /**
     * Nothing is refreshed here; the new accessor takes effect only when the viewer next asks for
     * labels or colors.
     */
    public void setProcessStateAccessor(AbstractProcessStateAccessor helper) {
        fProcessStateAccessor = helper;
    }

    /**
     * The null guard makes a second dispose call do nothing more.
     */
    public void dispose() {
        super.dispose();
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
    }

    public Color getBackground(Object element) {
        // none
        return null;
    }

    /**
     * Only current iterations get a color, read by key from the active workbench theme's color
     * registry. The color is created through the resource manager, so it is freed on dispose.
     * Returning null keeps the viewer's default color.
     */
    public Color getForeground(Object element) {
        if (fProcessStateAccessor != null && element instanceof IterationConfiguration) {
            IterationConfiguration configuration = (IterationConfiguration) element;
            if (fProcessStateAccessor.isCurrentIteration(configuration)) {
                RGB rgb = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry()
                        .getRGB("com.ibm.team.process.ide.ui.currentIterationColor"); //$NON-NLS-1$
                return fResourceManager.createColor(rgb);
            }
        }
        return null;
    }
}
