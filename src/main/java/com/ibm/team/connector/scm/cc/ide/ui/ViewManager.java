package com.ibm.team.connector.scm.cc.ide.ui;

import com.ibm.team.repository.common.util.NLS;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ViewManager {

    // Cannot instantiate the static class.
    private ViewManager() {};
 
    /**
     * Get a handle to the active window in the Eclipse Workbench
     * 
     * @return
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        // The workbench returns a null active window when called off the UI thread. That is why
        // the view methods below call this inside syncExec.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Get a handle to the site of the active part in the active page of the active window 
     * in the Eclipse Workbench.
     * 
     * @return
     */
    public static IWorkbenchPartSite getActiveWorkbenchSite()
    {
        // Every link in this chain must be non-null. With no active window, page or part, this
        // throws NullPointerException.
        return getActiveWorkbenchWindow().getActivePage().getActivePart().getSite();
    }
    
    /**
     * Routine to get the active Page (within the Eclipse Workbench) at the time of the routine is called.
     * 
     * @return Page of the window that was active when this call was made
     */
    public static IWorkbenchPage getActivePage() {
        final IWorkbenchWindow window=getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        return page;
    }
    
    /**
     * This is shared by all view methods to carry the result out of the syncExec Runnable. It is
     * written inside run() and read after syncExec returns, and each call overwrites it.
     */
    static private boolean m_bActivationStatus = false;
    
    /**
     * 
     * opens the view in the active page of the workbench on the UI thread.
     * If the view is not currently open then it'll be opened.
     * 
     * @param view_id The id of the view to be make active
     * @return true if the view was shown, false otherwise
     */
    public static boolean activateView(String view_id)
    {
        final String id = view_id;
        // syncExec runs the block on the UI thread and blocks the caller until it completes.
        // Called from the UI thread, it runs immediately.
        Display.getDefault().syncExec(new Runnable() 
        {
            public void run() 
            {
                try
                {
                    IWorkbenchPage page = getActivePage();
                    IViewPart viewPart = (IViewPart)page.showView(id);  
                    // showView opens the view if it is not open yet and activates it.
                    m_bActivationStatus = (viewPart != null);  // if not null then taken
                    
                } catch (Throwable ex) {
                    System.out.println(NLS.bind(Messages.ViewManager_FAILED_ACTIVATE_VIEW_ERROR, id));
                    System.out.println(ex.getMessage());
                    m_bActivationStatus = false;
                }
            }
        }); 
        return m_bActivationStatus;
    }
    
    /**
     * checks to see if a known view already exists in the active page of the workbench
     * 
     * @param view_id The id of the view to look for
     * @return true if the view was found, false otherwise
     */
    public static boolean isViewActivated(String view_id)
    {
        final String id = view_id;
        Display.getDefault().syncExec(new Runnable() 
        {
            public void run() 
            {
                try
                {
                    IWorkbenchPage page = getActivePage();
                    // findView only finds views already open in the page and never creates one.
                    IViewPart viewPart = page.findView(id);  
                    m_bActivationStatus = (viewPart != null);  // if not null then active
                    
                } catch (Throwable ex) {
                    System.out.println(NLS.bind(Messages.ViewManager_FAILED_FIND_VIEW_ERROR, id));
                    System.out.println(ex.getMessage());
                    m_bActivationStatus = false;
                }
            }
        }); 
        return m_bActivationStatus;
    }
    
    /**
     * checks to see if a known view already exists in the active page of the workbench
     * and is visible
     * 
     * @param view_id The id of the view to check
     * @return true, if the view is visible, and false otherwise.
     */
    public static boolean isViewVisible(String view_id)
    {
        final String id = view_id;
        Display.getDefault().syncExec(new Runnable() 
        {
            public void run() 
            {
                try
                {
                    IWorkbenchPage page = getActivePage();
                    IViewPart viewPart = page.findView(id);  
                    
                    if(viewPart != null)
                    {
                        // An open view can still be hidden behind another tab in its stack.
                        m_bActivationStatus = page.isPartVisible(viewPart);
                    }
                    else
                    {
                        m_bActivationStatus = false;
                    }
                } catch (Throwable ex) {
                    System.out.println(NLS.bind(Messages.ViewManager_FAILED_VIEW_VISIBLE_ERROR, id));
                    System.out.println(ex.getMessage());
                    m_bActivationStatus = false;
                }
            }
        }); 
        return m_bActivationStatus;
    }
    
    /**
     * brings a known view to the top of the active page of the workbench, if the view exists
     * 
     * @param view_id The id of the view to be made visible
     */
    public static void makeViewVisible(String view_id)
    {
        final String id = view_id;
        Display.getDefault().syncExec(new Runnable() 
        {
            public void run() 
            {
                try
                {
                    IWorkbenchPage page = getActivePage();
                    IViewPart viewPart = page.findView(id);  
                    
                    // If the view is not open, nothing is done.
                    if(viewPart != null)  
                    {              
                        page.bringToTop(viewPart);
                        m_bActivationStatus = true;
                    }
                } catch (Throwable ex) {
                    System.out.println(NLS.bind(Messages.ViewManager_FAILED_VIEW_TOP_ERROR, id ));
                    System.out.println(ex.getMessage());
                    m_bActivationStatus = false;
                }
            }
        }); 
    }
    
    
    /**
     * 
     * opens and activates the view with the given primary and secondary id in the
     * active page of the workbench on the UI thread.
     * 
     * @param viewId The primary id of the view to be activated
     * @param secondaryId the secondary id of the view or null if no sub-view should be shown.
     * @return true if the view was shown, false otherwise
     */
    public static boolean activateView(String viewId, String secondaryId)
    {
    	final String id = viewId;
    	final String secId = secondaryId;
        Display.getDefault().syncExec(new Runnable() 
        {
            public void run() 
            {
                try
                {
                    IWorkbenchPage page = getActivePage();
                    // VIEW_ACTIVATE gives the view focus. A null secondaryId selects the view
                    // instance that has no secondary id.
                    IViewPart viewPart = (IViewPart) page.showView(id, secId, IWorkbenchPage.VIEW_ACTIVATE);  
                    m_bActivationStatus = (viewPart != null);
                    
                } catch (Throwable ex) {
                    System.out.println(NLS.bind(Messages.ViewManager_FAILED_ACTIVATE_VIEW_ERROR, id));
                    System.out.println(ex.getMessage());
                    m_bActivationStatus = false;
                }
            }
        }); 
        return m_bActivationStatus;
    }
    
    /**
     * Ensures that a view is activated and visible.
     * @param viewId of the view to ensure is visible
     * @return true if there was a change in the view visibility, false if nothing needed to be done
     */
    public static boolean ensureViewIsVisible(String viewId)
    {
        boolean bRetVal = false;    
        // When the view is not open, it is opened through activateView(). When it is open but
        // hidden, it is brought to top. When it is already visible, this returns false and changes
        // nothing.
        if(!isViewActivated(viewId))
        {
            bRetVal = activateView(viewId);
        }
        else if(!isViewVisible(viewId))
        {
            makeViewVisible(viewId);
            bRetVal = true;
        }
        
        return bRetVal;
    }

}
