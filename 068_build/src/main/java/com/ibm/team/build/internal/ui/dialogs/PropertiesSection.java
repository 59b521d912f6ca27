/*
 * Provides the build-properties section of the request-build dialog; the nested factory creates
 * one section per site. createSectionContent fills the section with a property control loaded with
 * the build definition's properties, and may rebuild it. The title names the build result being
 * rebuilt when there is one. The part site from setWorkbenchPartSite is read when the content is
 * created, so it needs to be set first for the context menu to use it.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.ui.BuildPropertyControl;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.Section;

public class PropertiesSection extends RequestBuildSection {

    public static class Factory implements IRequestBuildSectionFactory {

        public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site) {
            return new PropertiesSection(site);
        }

    }

    private IWorkbenchPartSite fPartSite;
    private Composite fPropertiesComposite;

    protected BuildPropertyControl fBuildPropertyControl;

    public PropertiesSection(RequestBuildSectionSite site) {
        super(site);
    }

    @Override
    protected String getSectionName() {
        // Uses the rebuild label, bound to the earlier result's label, only when rebuilding and a
        // build result exists.
        if (getSite().isRebuild() && getSite().getBuildResult() != null)
            return NLS.bind(BuildUIDialogMessages.RequestBuildDialog_REBUILD_PROPERTIES_LABEL, getSite().getBuildResult().getLabel());
        return BuildUIDialogMessages.RequestBuildDialog_BUILD_PROPERTIES_LABEL;
    }

    @Override
    protected void createSectionContent(Section section) {
        // Disposes any earlier composite so a repeated call replaces the content instead of adding
        // a second copy.
        if (fPropertiesComposite != null && !fPropertiesComposite.isDisposed()) {
            fPropertiesComposite.dispose();
        }
        fPropertiesComposite = new Composite(section, SWT.NONE);
        // A left margin of 10 indents the property control; the other margins are zero.
        GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 0).applyTo(fPropertiesComposite);
        section.setClient(fPropertiesComposite);

        // Editing is turned off only when this property parses as true, ignoring case; any other
        // value leaves editing on.
        String disableEdit = getSite().getBuildDefinition().getPropertyValue("team.build.properties.disableUIEdit", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        fBuildPropertyControl = new BuildPropertyControl(fPropertiesComposite, null, new ArrayList<>(), getSite().getTeamRepository(), !Boolean.parseBoolean(disableEdit),
            BuildPropertyControl.LayoutSize.COMPACT, BuildEngineHelper.supportsHiddenProperty(getSite().getBuildDefinition()));
        fBuildPropertyControl.createAndRegisterDefaultContextMenu(fPartSite);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // heightHint asks for a preferred height of 250 pixels, while the fill and grab settings
        // let the control grow.
        data.heightHint = 250;
        fBuildPropertyControl.getComposite().setLayoutData(data);
        
        fBuildPropertyControl.setBuildProperties(getSite().getBuildDefinition().getProperties());
    }

    @Override
    protected boolean grabVertical() {
        // The section takes extra vertical space, matching the vertical grab of the property
        // control inside it.
        return true;
    }

    public void setWorkbenchPartSite(IWorkbenchPartSite partSite) {
        fPartSite = partSite;
    }

}
