package com.ibm.team.enterprise.smpe.common;

/**
 * The engine describes how the compiler, packager and deployer are establishing their individual building blocks.
 * 
 */
public interface IPackagingEngineJbe extends IPackagingEngine {


}
