/*
 * Stand-in for javax.wvcm.VersionSet of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** VersionSet of a versioning provider. */
public interface VersionSet extends Resource {


	/** What a compare of two version sets reports. */
	public enum CompareFlag {
		ACTIVITIES
	}
}
