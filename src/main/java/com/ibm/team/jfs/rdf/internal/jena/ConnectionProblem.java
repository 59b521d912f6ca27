/*
 * Bit flags for store connection problems. Each is a distinct power of two, so several can be ORed
 * into one int and picked out with the masks.
 */
package com.ibm.team.jfs.rdf.internal.jena;

public interface ConnectionProblem {
	/**
	 * Zero means no flag is set.
	 */
	public static final int NoProblem = 0;
	// error codes
	public static final int ReadWritePermisssions = 1;
	public static final int JenaFileModeHasChanged = 2;
	public static final int MappedOnZ = 4;
	public static final int MappedOnIBM15 = 8;
	public static final int MappedOnWindows = 16; // 0x10
	public static final int DirectOn64 = 32; // 0x20
	public static final int MappedOn32 = 64; // 0x40
	public static final int MappedOn64 = 128; // 0x80
	public static final int PublicUrlChanged = 256; // 0x100
	public static final int NoWarnings = 512;

	public static final int StoreNotConnecting = 1024;
	public static final int DBNotFormatted = 2048; // 0x800
	public static final int SchemaNotPresent = 4096; // 0x1000
	public static final int IndexVersionAhead = 8192; // 0x2000
	public static final int TdbTypeChanged = 16384; // 0x4000
	public static final int IndexCorrupted = 32768; // 0x8000
	public static final int LocationInvalid = 65536; // 0x10000
	public static final int StorageLocked = 131072; // 0x20000
	// Not ORed into ErrorMask
	public static final int NotGraceFullyShutdown = 262144; // 0x40000

	/**
	 * 0x1ffdf sets every flag from ReadWritePermisssions through LocationInvalid except
	 * DirectOn64, and leaves out StorageLocked. For example, 0x40 & ErrorMask is nonzero but 0x20
	 * & ErrorMask is zero.
	 */
	public static final int ErrorMask = 0x1ffdf;
	/**
	 * NotGraceFullyShutdown is the only flag counted as a warning.
	 */
	public static final int WarningMask = NotGraceFullyShutdown;

}
