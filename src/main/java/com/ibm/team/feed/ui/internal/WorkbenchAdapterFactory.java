/*
 * Gives channels a workbench label. For the IWorkbenchAdapter type, getAdapter returns one shared
 * adapter whose label is the channel's title. That label falls back to the default when the object
 * is not a Channel or has no title. Every other adapter type yields null.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchAdapter;

public class WorkbenchAdapterFactory implements IAdapterFactory {
    
    private IWorkbenchAdapter fChannelWorkbenchAdapter  = new WorkbenchAdapter() {
        public String getLabel(Object object) {
            if (object instanceof Channel ) {
                String t = ((Channel)object).getTitle();
                if (t != null) return t;
            }
            
            return super.getLabel(object);
        }
    };
    

    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (IWorkbenchAdapter.class == adapterType)
            return fChannelWorkbenchAdapter;
        
        return null;
    }

    @Override
    public Class[] getAdapterList() {
        return new Class[] { IWorkbenchAdapter.class } ;
    }

}
