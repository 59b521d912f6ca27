/*
 * Sets up the compare window's frame and carries its size and position from one window to the next
 * through a static XML string. When a shell is disposed, a listener builds a "settings" memento
 * through saveState, serializes it, and stores the text in state. preWindowOpen later reads the
 * width and height back as the initial size, and createWindowContents reads x and y to place the
 * new shell. The window shows only a menu bar, a title and the shared icons from
 * PlainWorkbenchAdvisor.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
	
	private static final String RTC_Y = "rtc_y"; //$NON-NLS-1$
	private static final String RTC_X = "rtc_x"; //$NON-NLS-1$
	private static final String RTC_HEIGHT = "rtc_height"; //$NON-NLS-1$
	private static final String RTC_WIDTH = "rtc_width"; //$NON-NLS-1$
	/**
	 * XML text of the bounds of the last disposed window; it stays null until a window has been
	 * closed at least once in this JVM.
	 */
	private static String state;

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		
		// set size as before
		if(state != null){
			try{
	            // If the stored text does not parse, the WorkbenchException is swallowed and the
	            // workbench's default size is kept.
	            XMLMemento memento = XMLMemento.createReadRoot(new StringReader(state));
	            int width = memento.getInteger(RTC_WIDTH).intValue();
	            int height = memento.getInteger(RTC_HEIGHT).intValue();
	            getWindowConfigurer().setInitialSize(new Point(width, height));
			}catch(WorkbenchException e){
				//do nothing
			}
		
		}
		
		// Every bar except the menu bar is hidden, so the window holds little more than the editor
		// area.
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(false);
		configurer.setShowFastViewBars(false);
		configurer.setShowProgressIndicator(false);
		configurer.setShowPerspectiveBar(false);
		configurer.setShowMenuBar(true);
		configurer.setTitle(Messages.ApplicationWorkbenchWindowAdvisor_0);
		IWorkbenchWindow workbenchWindow = configurer.getWindow();
		// Before the window opens, it or its shell may not exist yet, so both are checked;
		// createWindowContents sets the icons again once the shell is certain.
		if (workbenchWindow != null) {
			Shell shell = workbenchWindow.getShell();
			if (shell != null) {
				shell.setImages(PlainWorkbenchAdvisor.windowImages);
			}
		}
	}
	
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	@Override
	public IStatus saveState(IMemento memento) {
	    // Called by the workbench and by the dispose listener below; it records the shell's four
	    // bounds values before delegating to super.
	    Shell shell = getWindowConfigurer().getWindow().getShell();
	    
	    if (shell != null) {
	        memento.putInteger(RTC_WIDTH, shell.getBounds().width);
	        memento.putInteger(RTC_HEIGHT, shell.getBounds().height);
	        memento.putInteger(RTC_X, shell.getBounds().x);
	        memento.putInteger(RTC_Y, shell.getBounds().y);
	    }
	    return super.saveState(memento);
	}

	@Override
	public IStatus restoreState(IMemento memento) {
	    // If the static text cannot be parsed, OK is returned without calling super.
	    try{
	        XMLMemento savedState = XMLMemento.createReadRoot(new StringReader(state));
	        savedState.putInteger(RTC_WIDTH, memento.getInteger(RTC_WIDTH));
	        savedState.putInteger(RTC_HEIGHT, memento.getInteger(RTC_HEIGHT));
	        savedState.putInteger(RTC_X, memento.getInteger(RTC_X));
	        savedState.putInteger(RTC_Y, memento.getInteger(RTC_Y));
	    }catch (WorkbenchException e) {
            return Status.OK_STATUS;  
        }
	    return super.restoreState(memento);
	}
	
	@Override
	public void createWindowContents(Shell shell) {
		super.createWindowContents(shell);
		
		// The shell exists here, so the icons are applied even if preWindowOpen had no shell to
		// set them on.
		shell.setImages(PlainWorkbenchAdvisor.windowImages);
		if(state != null){
			try{
				XMLMemento memento = XMLMemento.createReadRoot(new StringReader(state));
				// The location is applied after super has built the contents, so that the shell
				// already exists.
				int x = memento.getInteger(RTC_X);
				int y = memento.getInteger(RTC_Y);
				shell.setLocation(x, y);
			}catch(WorkbenchException e){
				//do nothing
			}
		}
		shell.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				try{
					// A new write root is serialized and stored in the static field, so the next
					// window opened in this JVM reuses these bounds; on IOException the previous
					// text is kept.
					XMLMemento savedState = XMLMemento.createWriteRoot("settings"); //$NON-NLS-1$
					saveState(savedState);
					StringWriter sw = new StringWriter();
					savedState.save(sw);
					ApplicationWorkbenchWindowAdvisor.state = sw.toString();
				}catch(IOException e1){
					//nothing to do here
				}
			}
		});
	}
}
