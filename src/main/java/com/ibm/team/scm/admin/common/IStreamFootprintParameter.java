/*
 * Describes the scope of a stream footprint request: one stream UUID plus an accumulated list of
 * component UUIDs. Instances come from the static FACTORY constant, which hands creation to the
 * EMF ScmadminFactory singleton.
 */
package com.ibm.team.scm.admin.common;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminFactory;

import java.util.Collection;
import java.util.List;

/**
 * A parameter to the stream footprint service describing the scope of the
 * footprint to be produced.
 */
public interface IStreamFootprintParameter {

	public UUID getStreamId();

	public void setStreamId(UUID streamId);

	public void addComponentId(UUID componentId);

	public void addComponentIds(Collection<UUID> componentIds);

	public List<UUID> getComponentIds();

	public static final IStreamFootprintParameter.ParmFactory FACTORY = new IStreamFootprintParameter.ParmFactory();

	static class ParmFactory {

		public IStreamFootprintParameter create() {
			// ScmadminFactory documents its create methods as returning a new object, so each call
			// yields a separate parameter.
			IStreamFootprintParameter result = ScmadminFactory.eINSTANCE
					.createStreamFootprintParameter();
			return result;
		}
	}
}
