/*
 * A form toolkit that gives the query editor's widgets a shared look: no default border style,
 * colors taken from the toolkit's FormColors keys, and the parent's font or background where that
 * fits. Its factory methods each build one widget and style it. The lazily made resource manager
 * lives as long as the toolkit and is released in dispose, so resources taken from it must not
 * outlive the toolkit.
 */
package com.ibm.team.enterprise.metadata.ui.query.editor;

import com.ibm.team.enterprise.metadata.ui.query.part.CustomSection;
import com.ibm.team.enterprise.metadata.ui.query.part.SlushBucket;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class QueryEditorToolkit extends FormToolkit {

    /**
     * Made on first use by getResourceManager and disposed together with the toolkit.
     */
    private ResourceManager resourceManager;

    public QueryEditorToolkit(FormColors colors)
    {
        super(colors);
        // SWT.NULL is zero, so text and other widgets from the inherited factory methods get no
        // SWT border flag.
        setBorderStyle(SWT.NULL);
    }

    public ResourceManager getResourceManager() {
        if (this.resourceManager == null) {
            this.resourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return this.resourceManager;
    }

    public void dispose()
    {
        // The toolkit is released first, then the resource manager if one was ever created. A null
        // field means getResourceManager was never called.
        super.dispose();
        if (this.resourceManager != null) {
            this.resourceManager.dispose();
        }
    }

    public Composite createBorder(Composite parent) {
        Composite composite = createComposite(parent, SWT.NULL);
        // Marks the composite itself so the border painter skips it. paintBordersFor then makes it
        // draw borders around its own children.
        composite.setData("FormWidgetFactory.drawBorder", Boolean.FALSE);
        composite.setBackground(null);
        paintBordersFor(composite);
        FillLayout layout = new FillLayout();
        // The margins leave room around the single filled child for the painted border line.
        layout.marginHeight = getBorderMargin();
        layout.marginWidth = 1;
        composite.setLayout(layout);
        return composite;
    }
    
	public CustomSection createCustomSection(Composite parent, int flags){
		FormColors colors = getColors();
		CustomSection section = new CustomSection(parent, flags);
		// Title, border and hover colors are looked up by FormColors key, so sections follow the
		// active form theme.
		section.setTitleForegroundColor(colors.getColor("org.eclipse.ui.forms.TB_TOGGLE"));
		section.setTitleBackgroundColor(colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START"));
		section.setBorderColor(colors.getColor("org.eclipse.ui.forms.TB_BORDER"));
		section.setBackground(colors.getBackground());
		section.setMenuHoverBackgroundColor(colors.getColor("org.eclipse.ui.forms.H_H_HOVER_FULL"));
		return section;
	}
	
	public ImageHyperlink createCustomImageHyperlink(Composite parent, int style){
	    // Adding the toolkit orientation keeps the link's text direction the same as other toolkit
	    // widgets.
	    ImageHyperlink hyperlink = new ImageHyperlink(parent, style | getOrientation());
	    // Lets the toolkit track focus and keyboard for the link, as it does for widgets it
	    // creates itself.
	    adapt(hyperlink, true, true);
	    return hyperlink;
	}
	
    public Text createText(Composite parent, String value, int style) {
        Text text = super.createText(parent, value, style);
        // Uses the parent's font instead of the toolkit default, so text fields match the text
        // around them.
        text.setFont(parent.getFont());
        return text;
    }
        
    public Label createLabel(Composite parent, String text, int style) {
        Label label = super.createLabel(parent, text, style);
        // Clearing the background lets the default color show, while the foreground uses the forms
        // title color.
        label.setBackground(null);
        label.setForeground(getColors().getColor("org.eclipse.ui.forms.TITLE"));
        return label;
    }
    
    public Button createButton(Composite parent, String text, int style) {
        Button button = super.createButton(parent, text, style);
        button.setBackground(parent.getBackground());
        return button;
    }
    
	public SashForm createSashForm(Composite parent, int style) {
		// The sash is not adapted to the toolkit, so it keeps plain SWT colors.
		SashForm form = new SashForm(parent, style);
		return form;
	}
	
	public Group createGroup(Composite parent, String group, int style) {
	    Group newGroup = new Group(parent, style);
	    newGroup.setText(group);
	    // The group is not adapted either; copying the parent background keeps it from standing
	    // out on a form.
	    newGroup.setBackground(parent.getBackground());
	    return newGroup;
	}
	
	public SlushBucket createSlushBucket(Composite parent, String available, String selected) {
		// The toolkit passes itself in, so the part can make its inner widgets with the same
		// styling.
		return new SlushBucket(parent, this, available, selected);
	}
}
