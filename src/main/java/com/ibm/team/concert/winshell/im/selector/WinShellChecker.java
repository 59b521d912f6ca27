/*
 * Decides whether the Windows shell integration may be installed, returning the first failing
 * check as a status. Contexts that are not IAdaptable pass at once. Otherwise administrator rights
 * are required, and a repeat install is refused. For installs only, the minimum .NET framework is
 * checked, then the Visual C++ runtimes through a VCRuntimeDetector, then overlay icon support;
 * only the icon check yields a WARNING instead of an ERROR.
 */
package com.ibm.team.concert.winshell.im.selector;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.winshell.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WinShellChecker implements ISelectionExpression {
	
	private String m_arch = "";
	private VCRuntimeDetector vcDetector = null;
	
	public WinShellChecker()
	{
		if( PlatformOperationsProvider.is64BitOs() )
			m_arch = "x64";
		else
			m_arch = "x86";
		
		// The detector makes its own x64/x86 choice from the same is64BitOs check, so it ends up
		// with the same architecture as m_arch.
		vcDetector = new VCRuntimeDetector(m_arch);
	}
	
	
	public IStatus evaluate(EvaluationContext context) {

		if (!(context instanceof IAdaptable)) {
			//do not know the context to apply this rule, so just accept for now.
			return Status.OK_STATUS;
		}
		
		
			if (!PlatformOperationsProvider.isAdministrator()) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.AdminPrivilegesReq, null);	
				return status;
			}
			
			// The already-installed check blocks only installs, so other kinds of operation on an
			// installed integration still pass.
			if ( Util.isWinShellIntgAlreadyInstalled() && Util.isInstall(context) ) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.WinShellIntgAlreadyInstalled, null);	
				return status;
			}
			
			/* .Net requirements is applicable only for installation */
			if (Util.isInstall(context)) {
				
				/* 
				 * Checks whether min requirements of .Net framework are installed on the system.
				 * If minimum level requirements are not met, RTC WinShell Integration cannot
				 * be installed. Otherwise the VC++ runtime and the overlay icon support are checked.
				 * */
				String reqMessage = "";
				if (!Util.isMinDotNetFrameworkAvailable()) {
					String requiredDotNetVersion = Util.getRequiredDotNetFrameworks();
					
					IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.bind(ResourceManager.MinDotNetReqsNotMet, "\n" +requiredDotNetVersion), null);	
					return status;
				} else {
					try {
						String atLeastOne2010 = "";
						String dotnetFrameworksDetected = Util.getAvailableDotNetFrameworks();
						// This returns null when no runtime is found or the registry read fails,
						// which is why both detected strings are null-checked before they are
						// joined.
						String vcRuntimesDetected = vcDetector.GetAvailableVCRuntimes();
						
						if(dotnetFrameworksDetected!=null)
						{
							atLeastOne2010 += dotnetFrameworksDetected;
						}
							
						if(vcRuntimesDetected!=null)
							atLeastOne2010 += vcRuntimesDetected;
						
						// On a 64-bit system with the 2010 runtime present, the list holds the
						// .NET frameworks text followed by "Visual C++ 2010 Redistributable
						// package (x64)" and a newline.
						reqMessage = ResourceManager.bind(ResourceManager.DetectedBits, ("\n"+atLeastOne2010));
						
						if(!vcDetector.AreAllRuntimesInstalled())
						{
							// The error text puts the required runtimes first, then a blank line,
							// then what was detected, so the user can compare the two.
							String runtimesRequired = ResourceManager.bind(ResourceManager.ReviewOtherBits, "\n"+vcDetector.GetVCRuntimeRequirements()) + "\n\n";
								
							IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, runtimesRequired + "\n" + reqMessage, null);	
							return status;
						
						}
						else if(!Util.CanSupportOverlayIcons())
						{
							IStatus status = new Status(IStatus.WARNING, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.TooManyIconOverlays, null);	
							return status;						
						}
							
					} catch (Exception e) {
						// Any exception from the detection calls becomes an ERROR status carrying
						// its localized message, so the check fails instead of throwing.
						e.printStackTrace();
						IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, e.getLocalizedMessage(), null);	
						return status;
					}
				}
			}
			
		return Status.OK_STATUS;
	}

}
