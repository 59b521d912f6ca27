/*
 * Maps each kind of SCM resource addressed by an OSLC path to its short path code, configuration
 * type URI, repository item type and item interface. Path lookup takes the third segment and scans
 * every constant for an equal code, throwing a not-found exception when the path is too short or
 * no code matches.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

public enum RtcResourceKind {
	Baseline("b", ConfigurationManagementResource.BASELINE_CONFIG_URI, IBaseline.ITEM_TYPE, //$NON-NLS-1$
			IBaseline.class),
	Stream("s", ConfigurationManagementResource.STREAM_CONFIG_URI, IWorkspace.ITEM_TYPE, //$NON-NLS-1$
			IWorkspace.class),
	Snapshot("n", ConfigurationManagementResource.SNAPSHOT_CONFIG_URI, IBaselineSet.ITEM_TYPE, //$NON-NLS-1$
			IBaselineSet.class),
	/**
	 * Component has no configuration type URI, so getConfigTypeUri returns null for it.
	 */
	Component("c", null, IComponent.ITEM_TYPE, //$NON-NLS-1$
			IComponent.class),
			;

	private final String uriPathPart;
	private final IItemType itemType;
	private final Class<? extends IItem> itemClass;
	private final URI configTypeUri;

	public static RtcResourceKind getKindFromPath(IPath resourcePath) throws OslcException {
		// Segments are zero-based, so a path like x/y/n/id yields segment "n" and resolves to
		// Snapshot.
		if (resourcePath.segmentCount() >= 3) {
			String pathPart = resourcePath.segment(2);
			return RtcResourceKind.getKindFromPathPart(pathPart);

		}
		throw new OslcNotFoundException();
	}

	public static RtcResourceKind getKindFromPathPart(String pathPart) throws OslcException {
		for (RtcResourceKind k : values()) {
			// Every code is a non-null literal, so a null pathPart matches nothing and ends in the
			// not-found exception.
			if (k.uriPathPart.equals(pathPart)) {
				return k;
			}
		}
		throw new OslcNotFoundException();
	}

	RtcResourceKind(String pathPart, URI configUri, IItemType type, Class<? extends IItem> itemClass) {
		this.uriPathPart = pathPart;
		this.itemType = type;
		this.itemClass = itemClass;
		this.configTypeUri = configUri;
	}

	public String getUriPathPart() {
		return uriPathPart;
	}

	public IItemType getItemType() {
		return itemType;
	}

	public Class<? extends IItem> getItemClass() {
		return itemClass;
	}

	public URI getConfigTypeUri() {
		return configTypeUri;
	}

}
