package com.ibm.team.concert.winshell.im.selector;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class VCRuntimeDetector implements IVCRuntimeDetector{

	public static String VCRuntime2008 = "Visual C++ 2008 Redistributable package";
	public static String VCRuntime2008SP1 = "Visual C++ 2008 SP1 Redistributable package";
	public static String VCRuntime2010	= "Visual C++ 2010 Redistributable package";
	private OsArch archInstance = null;
	
	public VCRuntimeDetector(String arch)
	{
		// The architecture comes from the OS bitness: x64 on a 64-bit OS, otherwise x86.
		if( PlatformOperationsProvider.is64BitOs() )
			arch = "x64";
		else
			arch = "x86";
		
		// Resolved once; every registry path and display suffix below uses this instance.
		archInstance = ArchClassFactory.GetArchClassFactory().GetArchInstance(arch);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.concert.winshell.im.selector.IVCRuntimeDetector#GetVCRuntimeRequirements()
	 */
	public String GetVCRuntimeRequirements()
	{
		// Only the 2010 runtime is listed, e.g. "Visual C++ 2010 Redistributable package (x64)\n".
		String Message = "";

		//Add the required VC++ runtime to be displayed
		Message =  Message + ConcatArch(VCRuntime2010) + "\n";
		
		return Message;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.concert.winshell.im.selector.IVCRuntimeDetector#AreAllRuntimesInstalled()
	 */
	public boolean AreAllRuntimesInstalled() 
	{
		
		// Only the 2010 runtime is required. A failed registry read or an unparsable value counts
		// as not installed.
		try {
			return (isVC2010Installed());
		} catch (CoreException e) {
			e.printStackTrace();
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.concert.winshell.im.selector.IVCRuntimeDetector#GetAvailableVCRuntimes()
	 */
	public String GetAvailableVCRuntimes()
	{
		// Returns null, never an empty string, when nothing is found or the read fails; callers
		// test for null.
		String AvailableRuntimes = "";
		//Now try and add each of the Runtimes if found
		
		try {
			if( isVC2010Installed() )
			{
				AvailableRuntimes = AvailableRuntimes + ConcatArch(VCRuntime2010) + "\n";
			}
		} catch (CoreException e) {
			return null;
		}
		
		if( AvailableRuntimes.equals("") )
		{
			return null;
		}
		else
		{
			return AvailableRuntimes;
		}
	}
	
	/**
	 * Appends the architecture in parentheses to the given runtime name.
	 */
	private String ConcatArch(String runtimeName)
	{
		// e.g. "Visual C++ 2010 Redistributable package (x86)".
		return (runtimeName + " ("+archInstance.GetArch()+")");
	}
		
	/**
	 * This function will check through the list of installed apps on this machine to verify that the
	 * Visual C++ 2008 SP1 Redistributable package is installed
	 * @return true if the software is already installed, false otherwise
	 * @pre None
	 */
	public boolean isVC2008SP1Installed() throws CoreException 
	{			
		/**
		 * The Registry Path to enquire about VC++ 2008 SP1 is encoded differently when the host platform is x64.
		 * There is a difference in the final bytes. So specialised strategy to be used for enquiring the Registry Key
		 */

		String vcRuntimeKey = archInstance.Get2008SP1RuntimeKey();
		
		// No product code for this architecture means the package is treated as absent.
		if(vcRuntimeKey==null)
			return false;
		
		String vcInstallRegKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\" +
								 "Uninstall\\"+vcRuntimeKey+"\\DisplayName";
		
		// Only the presence of DisplayName matters; its text is not checked.
		String value = ReadRegKeyTransparent(vcInstallRegKey);
		if(value==null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * This function will check through the list of installed apps on this machine to verify that the
	 * Visual C++ 2008 Redistributable package is installed
	 * @return true if the software is already installed, false otherwise
	 * @pre None
	 */
	public boolean isVC2008Installed() throws CoreException  
	{
		String vsRuntimeKey = archInstance.Get2008RuntimeKey();
		
		if(vsRuntimeKey==null)
			return false;
		
		String vcInstallRegKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\" +
								 "Uninstall\\"+vsRuntimeKey+"\\DisplayName";	
		
		String value = ReadRegKeyTransparent(vcInstallRegKey);
		if(value==null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This function will check the VC++ redistributable registry entry on this machine to verify that the
	 * Visual C++ 2010 Runtime is installed
	 * @return true if the software is already installed, false otherwise
	 * @pre None 
	 */
	public boolean isVC2010Installed() throws CoreException
	{
		// e.g. ...\VCRedist\x64\Installed, read from the 32-bit registry view.
		String vcInstallRegKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\VisualStudio\\10.0\\VC\\VCRedist\\"+archInstance.GetArch()+"\\" +
								 "Installed";
	
		String value = ReadRegKey32(vcInstallRegKey);
		//Wasn't found.
		if(value==null) {
			return false;
		}
		
		try {
		// Only the value 1 means installed. Other numbers give false, and non-numeric text raises
		// a CoreException.
		int state = Integer.parseInt(value);
		
		if( state == 1 ) {
			return true;
		}
		
		return false;
		} catch ( NumberFormatException nfe ) {
			IStatus status = new Status(IStatus.ERROR,"com.ibm.team.concert.dotnet.im.selector",nfe.getMessage());
			throw new CoreException(status);
		}
	}
	
	
	private static String ReadRegKeyTransparent( String regkey ) throws CoreException
	{
		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		// KEY_WOW64_64KEY makes a 32-bit process read the native 64-bit view instead of the
		// redirected Wow6432Node.
		return provider.regRead(regkey, 0x100 ); //KEY_WOW64_64KEY
	}
	
	private static String ReadRegKey32( String regkey ) throws CoreException
	{	
		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		// KEY_WOW64_32KEY forces the 32-bit view on either OS bitness.
		return provider.regRead(regkey, 0x200 ); //KEY_WOW64_32KEY
	}	
	
}
