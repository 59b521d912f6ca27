package com.ibm.team.scm.admin.common;

/**
 * An element out of a stack trace of a single thread in the jazz repository
 */
public interface IRepoStackTraceElement{

	public abstract String getClassName();

	public abstract String getMethod();

	public abstract String getFileName();

	public abstract int getLineNumber();

	public abstract boolean isNativeMethod();

}
