package com.ibm.adrenaline.core.launcher;

/**
 * A method for launching a java program.  Provides enough flexibility to
 * handle basic, as well as more complex structures such as an OSGi
 * framework.
 */
public interface IJavaLauncher extends ILauncher{
    /**
     * Gets the name of the java binary
     *
     * @return command used to execute the VM
     */
    public String getJavaExe();

    /**
     * Sets the name of the java binary
     *
     * @param javaExe command used to execute the VM
     */
    public void setJavaExe(String javaExe);

    /**
     * Returns an ILauncherArguments object containing all of the desired
     * VM arguments
     *
     * @return an ILauncherArguments object containing the VM arguments
     */
    public ILauncherArguments getVmArguments();

    /**
     * Sets the VM arguments
     *
     * @param vmArguments an ILauncherArguments object containing the new
     *                    VM arguments
     */
    public void setVmArguments(ILauncherArguments vmArguments);

    /**
     * TouchedClassesAndMethods adds VM arguments to a clone before launching. Implementations
     * should return a copy whose argument lists can change without affecting this launcher.
     */
    public IJavaLauncher clone();
}
