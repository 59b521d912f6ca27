/*
 * Defines an abstract collapsible form section for the request build dialog. createContent builds
 * the Section, titled by getSectionName and left disabled. initialize may then work with the site
 * before any content exists. initializationComplete enables and collapses the section and has the
 * subclass fill it through createSectionContent. Expansion changes ask the site to lay out again,
 * and validate2 turns validate's message into an error stored on the site under this section, or
 * clears that error.
 */
package com.ibm.team.build.ui.dialogs.requestbuild;

import com.ibm.team.build.common.model.IBuildDefinition;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;

public abstract class RequestBuildSection  {

    /**
     * the section site associated with this section instance
     */
    private final RequestBuildSectionSite fSite;
    private Section fSection;
    
    protected RequestBuildSection(RequestBuildSectionSite site) {
        fSite = site;
    }

    protected RequestBuildSectionSite getSite() {
        return fSite;
    }
    
    protected abstract String getSectionName();
    
    public void createContent(Composite parent) {
        fSection = new Section(parent, 34);
        GridDataFactory.fillDefaults().grab(true, grabVertical()).applyTo(fSection);
        // The section stays disabled until initializationComplete enables it, and only then is its
        // content added.
        fSection.setEnabled(false);
        fSection.setLayout(new GridLayout(1, false));
        fSection.setText(getSectionName());
        fSection.addExpansionListener(new ExpansionAdapter() {
            public void expansionStateChanged(ExpansionEvent e) {
                // Expanding or collapsing changes the section's size, so the site is asked to redo
                // its layout.
                handleExpansionStateChanged();
            }           
        });
    }
    
    public Section getSection() {
        return fSection;
    }
    
    protected boolean grabVertical() {
        return false;
    }
    
    private void handleExpansionStateChanged() {
        getSite().layoutChanged();
    }

    /**
     * Allows the section to interact with the site prior to the section content being created
     * 
     * @param monitor
     * @throws Exception
     */
    public void initialize(IProgressMonitor monitor) throws Exception {
    }

    /**
     * createContent must have run first, because this method uses fSection.
     */
    public void initializationComplete() {
        fSection.setEnabled(true);
        fSection.setExpanded(false);
        createSectionContent(fSection);
        fSection.setText(getSectionName());
        fSection.pack();
    }
    
    public void applyProperties(IBuildDefinition buildDefinition) {
    }

    protected abstract void createSectionContent(Section section);

    public void handlePropertyChanged(String property) {
    }
    
    public String validate() {
        return null;
    }

    /**
     * If validate returns a message such as "X", the error is added under the key this and false
     * is returned; if it returns null, any earlier error for this key is removed and true is
     * returned.
     */
    public boolean validate2() {
        String message = validate();
        if (message != null) {
            getSite().addErrorMessage(this, message);
            return false;
        }
        getSite().removeErrorMessage(this);
        return true;
    }
}
