/*
 * Selection check for the Visual Studio 2015 part of the install. A context that is not adaptable,
 * or an OS other than Windows, yields OK. On Windows it fails, in this order, when Visual Studio
 * "14.0" is not found, when the minimum .NET Framework is missing, and, only for an install, when
 * RTC.NET is already registered for Visual Studio 2015. Each failure is an ERROR status with code
 * 1.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2015Selector implements ISelectionExpression {

    public IStatus evaluate(EvaluationContext context) {
    	
        if (!(context instanceof IAdaptable)) {
            return Status.OK_STATUS;
        }
        if (Platform.OS_WIN32.equals(Platform.getOS())) {
	    	if(!Util.isVsVersionAvailable("14.0")) {
	            IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, ResourceManager.NoVS2015Installed, null);
	            return status;
	    	}
        }
	    if(Platform.OS_WIN32.equals(Platform.getOS())) {
			if(!Util.isMinDotNetFrameworkAvailable()){
				IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, ResourceManager.DotnetMinFrameworkNotInstalled, null);
				return status;
			}
	    }
	    if (Platform.OS_WIN32.equals(Platform.getOS())) {
	    	if(Util.isInstall(context)){
	    		// Only the 2015-specific install location is consulted here, not the
	    		// version-independent one.
	    		if(Util.isRtcNetAlreadyInstalledforVS2015()){
	            	IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, ResourceManager.RtcNetAlreadyInstalledforVS2015, null);
	            	return status;  
	    		}
	    	}
	    }
    	
        return Status.OK_STATUS;
    }
}
