/*
 * Supplies the text and images for the query navigator tree. The fixed folder nodes for shared,
 * personal, project-area and individually shared queries each get a message string and the
 * collection icon. Team-area folders and all other elements are passed to a wrapped
 * StandardLabelProvider, whose change events are re-fired to this provider's listeners. getImage
 * and getText each fill a scratch ViewerLabel through updateLabel with a one-segment path, so all
 * three entry points share one dispatch.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.GlobalConfigurationReferenceAdapter;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class QueryDomainLabelProvider extends LabelProvider implements ITreePathLabelProvider {

    /**
     * Wrapped provider that labels team-area folders and any element this class does not
     * recognise; it is created in the constructor and disposed with this provider.
     */
    private StandardLabelProvider fStandardLabelProvider;
    
    /**
     * Local manager over the shared JFace registry, used for the collection and public-context
     * icons so the images it allocates are freed in dispose.
     */
    private ResourceManager fResourceManager;

    public QueryDomainLabelProvider() {
        super();
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        // compose with an underlying standard provider to delegate element nicely
        fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl()) {
            // for team areas, run the decorators but keep the undecorated text
            @Override
            public void invokeDecorators(ViewerLabel viewLabel, Object element) {
                // For a team-area handle the text is saved before decorating and restored
                // afterwards, so decorators still apply to the rest of the label but any text they
                // add is dropped.
                if (element instanceof ITeamAreaHandle) {
                    String label = viewLabel.getText();
                    super.invokeDecorators(viewLabel, element);
                    viewLabel.setText(label);
                } else {
                    super.invokeDecorators(viewLabel, element);
                }
             }
        };
        // simply transport events on the standard provider:
        fStandardLabelProvider.addListener(new ILabelProviderListener() {
            
            public void labelProviderChanged(LabelProviderChangedEvent event) {
                // Re-fires the same event so viewers listening to this provider refresh when the
                // wrapped provider reports a change.
                fireLabelProviderChanged(event);
            }
        });
    }
    
    @Override
    public Image getImage(Object element) {
        // The path holds only the element with no parents, so only the element's own type decides
        // the image.
        ViewerLabel viewLabel = new ViewerLabel("", null); //$NON-NLS-1$
        updateLabel(viewLabel, new TreePath(new Object[]{element}));
        return viewLabel.getImage();
    }
    
    @Override
    public String getText(Object element) {
        // Same scratch-label path as getImage; the image set on the label is discarded here.
        ViewerLabel viewLabel = new ViewerLabel("", null); //$NON-NLS-1$
        updateLabel(viewLabel, new TreePath(new Object[]{element}));
        return viewLabel.getText();
    }

    /**
     * Only the last path segment is inspected; the checks run in order and each matching folder
     * type returns at once, so a type matching two checks gets the earlier label.
     */
    public void updateLabel(ViewerLabel viewLabel, TreePath tp) {
        
        Object element = tp.getLastSegment();
        if (element instanceof SharedQueryFolder) {
            viewLabel.setText(Messages.QueryDomainLabelProvider_SHARED_QUERIES_LABEL);
            viewLabel.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.COLLECTION_ICON));
            return;
        } 
        if (element instanceof PersonalQueryFolder) {
            viewLabel.setText(Messages.QueryDomainLabelProvider_MY_QUERIES_LABEL);
            viewLabel.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.COLLECTION_ICON));
            return;
        }
        if(element instanceof ProjectAreaQueryFolder) {
            viewLabel.setText(Messages.QueryDomainLabelProvider_PREDEFINED_QUERIES_LABEL);
            viewLabel.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.COLLECTION_ICON));
            return;
        }
        if (element instanceof TeamAreaQueryFolder) {
            TeamAreaQueryFolder taq = (TeamAreaQueryFolder) element;
            // The wrapped provider receives the folder object itself and sets the base text and
            // image before the development line is considered.
            fStandardLabelProvider.updateLabel(viewLabel, taq);
            IDevelopmentLine devLine = taq.getDevelopmentLine();
            // Both a resolved development line and a parent in the hierarchy are required; for
            // example team B under team A with line L gets B's text bound with L, while top-level
            // team A keeps its plain text.
            if ((devLine != null) && (taq.getProjectArea().getTeamAreaHierarchy().getParent(taq.getTeamArea()) != null)) {
                // only show the Development Line for Team Areas that are not rooted directly 
                viewLabel.setText(NLS.bind(Messages.QueryDomainLabelProvider_DEV_LINE_DECORATION, viewLabel.getText(),
                        new Object[] {devLine.getLabel()}));
            }
            return;
        }
        if(element instanceof IndividuallySharedQueryFolder) {
            viewLabel.setText(Messages.QueryDomainLabelProvider_INDIVIDUALLY_SHARED_QUERIES_LABEL);
            viewLabel.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.COLLECTION_ICON));
            return;
        }
        // The public-context icon is set first, but the wrapped provider still runs afterwards and
        // may replace it.
        if (element instanceof GlobalConfigurationReferenceAdapter) {
            viewLabel.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.PUBLIC_CONTEXT_ICON));
        }
        fStandardLabelProvider.updateLabel(viewLabel, element);
    }
    
    @Override
    public void dispose() {
        // The local manager frees only the images it created; the wrapped provider and the
        // superclass are disposed after it.
        fResourceManager.dispose();
        fStandardLabelProvider.dispose();
        super.dispose();
    }
}
