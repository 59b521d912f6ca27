/*
 * Status-bar composite holding one drop-down tool item that shows the metronome icon and opens
 * repository statistics windows through MetronomeRepositorySelectionToolItem. The icon image is
 * created here from the plugin's icons folder and handed to that tool item.
 */
package com.ibm.team.metronome.internal;

import com.ibm.team.filesystem.client.internal.MetronomeModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MetronomeControl extends Composite {
    
    private MetronomeModel metronomeModel = MetronomeModel.getInstance();
    private Image musicalNoteImage;
    private MetronomeRepositorySelectionToolItem repositorySelectionItem;
    
    public MetronomeControl(Composite parent) {
        super(parent,SWT.NONE);
        // Only drops the reference; the image itself is released by the tool item's dispose
        // listener below.
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                musicalNoteImage = null;
            }
        });
        ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.metronome", //$NON-NLS-1$
        "icons/obj16/metronome.gif"); //$NON-NLS-1$
        musicalNoteImage = descr.createImage();
        // Zero margins and zero vertical spacing keep the control flush with the surrounding trim.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 0;
        setLayout(layout);
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        // Fills horizontally and grabs extra vertical space while staying centred vertically.
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
        repositorySelectionItem= new MetronomeRepositorySelectionToolItem(toolBar, SWT.NONE, metronomeModel);
        ToolItem openMetronomeToolItem = repositorySelectionItem.getControl();
        openMetronomeToolItem.setImage(musicalNoteImage);
        openMetronomeToolItem.setToolTipText(Messages.openButtonTooltip);
        openMetronomeToolItem.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
               // getImage returns musicalNoteImage here, so the image created above is disposed
               // together with the item that shows it.
               openMetronomeToolItem.getImage().dispose();
            }
        });
        // Sizes the toolbar to fit its single item.
        toolBar.pack();
        
    }

}
