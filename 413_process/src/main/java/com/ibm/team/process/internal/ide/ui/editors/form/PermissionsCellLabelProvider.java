/*
 * Draws one permission icon, centred, in each role column of a permissions tree. The role comes
 * from the column's data and the permission bits from the PermissionsModel for the row's category,
 * operation or action. The icon is chosen from a grid of images loaded once by variant and state.
 * Nothing is drawn in the first column, and dispose releases the images through a local resource
 * manager.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class PermissionsCellLabelProvider extends OwnerDrawLabelProvider {

    /**
     * States index the second dimension of fImages and must stay in the same order as
     * STATE_STRINGS.
     */
    private static final int NUM_STATES = 4;

    private static final int UNKNOWN = 0;

    private static final int NONE = 1;

    private static final int PARTIAL = 2;

    private static final int ALL = 3;

    private static final String[] STATE_STRINGS = new String[] { "unkn", "no", "part", "yes" };

    /**
     * Variants index the first dimension of fImages and must stay in the same order as
     * VARIANT_STRINGS.
     */
    private static final int NUM_VARIANTS = 3;

    private static final int DIRECT = 0;

    private static final int INHERITED = 1;

    private static final int OVERRIDDEN = 2;

    private static final String[] VARIANT_STRINGS = new String[] { "", "inhd", "ovrd" };

    private PermissionsModel fModel;

    private ResourceManager fResources;

    /**
     * Indexed as [variant][state], three by four, filled once in the constructor.
     */
    private Image[][] fImages;

    public PermissionsCellLabelProvider(PermissionsModel model) {
        super();
        fModel= model;
        fResources= new LocalResourceManager(JFaceResources.getResources());
        fImages= new Image[NUM_VARIANTS][NUM_STATES];
        for (int i = 0; i < NUM_VARIANTS; i++) {
            for (int j = 0; j < NUM_STATES; j++) {
                // Example: INHERITED with ALL gives "icons/obj16/perminhdyes_obj.gif", while
                // DIRECT adds an empty string and gives "icons/obj16/permyes_obj.gif".
                String path= new StringBuilder().append("icons/obj16/perm")
                    .append(VARIANT_STRINGS[i]).append(STATE_STRINGS[j]).append("_obj.gif")
                    .toString();
                // The resource manager substitutes a default image when one cannot be created, so
                // the grid has no null entries.
                fImages[i][j]= fResources.createImageWithDefault(ProcessIdeUIPlugin
                    .getImageDescriptor(path));
            }
        }
    }

    @Override
    public void dispose() {
        // Disposing the manager releases every image created in the constructor.
        fResources.dispose();
        super.dispose();
    }

    /**
     * Left empty, so rows keep their default size.
     */
    @Override
    protected void measure(Event event, Object element) {
    }

    @Override
    protected void paint(Event event, Object element) {
        // Skips the first column, which keeps its ordinary label.
        if (event.index <= 0)
            return;
        Tree tree= (Tree)event.widget;
        TreeColumn column= tree.getColumn(event.index);
        IRole role= (IRole)column.getData();
        // Columns without a role in their data are left blank.
        if (role != null) {
            int permission= getPermission(role, element);
            Image image= getImageForPermission(permission);
            if (image != null) {
                Rectangle imageBounds= image.getBounds();
                TreeItem treeItem= (TreeItem)event.item;
                Rectangle cellBounds= treeItem.getBounds(event.index);
                // Example: a cell at x 100 that is 60 wide, with a 16-wide image, draws at 100 +
                // (60 - 16) / 2 = 122.
                int x= cellBounds.x +  (cellBounds.width - imageBounds.width) / 2;
                int y= cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
                event.gc.drawImage(image, x, y);
            }
        }
    }

    private Image getImageForPermission(int permission) {
        int state= UNKNOWN;
        // Bit 8 overrides every other bit for the state, then bit 2, then bit 1, and no bits give
        // NONE. Example: permission 6 has bits 4 and 2, giving fImages[INHERITED][ALL].
        if ((permission & 8) != 0)
            state= UNKNOWN;
        else if ((permission & 2) != 0)
            state= ALL;
        else if ((permission & 1) != 0) {
            state= PARTIAL;
        } else
            state= NONE;

        int variant= DIRECT;
        // Bit 4 wins over the model's own setting; without it, a model that inherits its
        // configuration shows the overridden variant.
        if ((permission & 4) != 0)
            variant= INHERITED;
        else if (fModel.inheritsConfiguration())
            variant= OVERRIDDEN;
        else
            variant= DIRECT;

        return fImages[variant][state];
    }

    private int getPermission(IRole role, Object element) {
        PermissionsModel model= fModel;
        if (element instanceof CategoryExtension) {
            CategoryExtension category= (CategoryExtension)element;
            return model.getPermission(role, category);
        } else if (element instanceof OperationExtension) {
            OperationExtension operation= (OperationExtension)element;
            // An operation row asks with an empty action path and an action row with its own path;
            // any other row gets 0, which decodes to NONE.
            return model.getPermission(role, operation, "");
        } else if (element instanceof OperationExtension.ActionElement) {
            OperationExtension.ActionElement action= (OperationExtension.ActionElement)element;
            return model.getPermission(role, action.getOperation(), action.getActionPath());
        } else
            return 0;
    }

}
