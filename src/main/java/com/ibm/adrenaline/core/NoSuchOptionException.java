package com.ibm.adrenaline.core;

/**
 * Thrown as runtime exception when an attempt to read or alter a
 * configuration option that is not defined by the 
 * IAdrenalineOptimization Interface occurs.
 */

public class NoSuchOptionException extends RuntimeException{}
