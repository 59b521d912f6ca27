/*
 * Gives a project area the RRC project classification when the ODS data warehouse holds
 * requirement link types for it. It looks up the internal data warehouse service and runs a read
 * on its remote transaction runner. Inside that read it joins REQUIREMENT_LINK_TYPE to PROJECT and
 * matches EXTERNAL_KEY2 against the project's UUID. It returns null when the service is missing,
 * nothing matches, or SQL fails.
 */
package com.ibm.team.datawarehouse.service.rrc.internal;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IProjectAreaExternalAttributesContributor;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProjectAreaExternalAttributeContributor extends AbstractService implements IProjectAreaExternalAttributesContributor {

	/**
	 * Identifies project areas which manage RRC artifacts with a common project area classification.  
	 */
	public String getProjectClassification(final IProjectAreaHandle project) throws TeamRepositoryException {
		final IInternalDataWarehouseService dwService = (IInternalDataWarehouseService)getService(IInternalDataWarehouseService.class);
		String result = null;
		if (dwService != null) {
			// The runnable's return value comes back as obj, so any non-String result, including
			// null, leaves result null.
			Object obj = dwService.getTransactionRunner(IInternalDataWarehouseService.ProviderType.remote).read(new ITransactionRunner.IRunnable() {
				
				public Object run(Connection conn) throws TeamRepositoryException {
					StringBuilder sb = new StringBuilder("SELECT P.PROJECT_ID FROM ");
					sb.append(dwService.getOdsSchema()).append(".REQUIREMENT_LINK_TYPE LT ");
					sb.append("JOIN ").append(dwService.getOdsSchema()).append(".PROJECT P ");
					sb.append("ON LT.PROJECT_ID = P.PROJECT_ID ");
					// EXTERNAL_KEY2 is compared with the UUID string of the project handle set
					// below.
					sb.append("WHERE P.EXTERNAL_KEY2 = ?");
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						ps = conn.prepareStatement(sb.toString());
						ps.setString(1, project.getItemId().getUuidValue());
						rs =  ps.executeQuery();
						// Just check if the project is found
						if (rs.next()) {
							return RRCUtil.RRC_PROJECT_CLASSIFICATION;
						}
					} catch (SQLException e) {
						// The error is only logged, so the runnable then returns null and the
						// project gets no classification.
						getLog().error(e);
					} finally {
						RRCUtil.close(rs, getLog());
						RRCUtil.close(ps, getLog());
					}
					return null;
				}
			});
			if (obj instanceof String) {
				result = (String)obj;
			}
		}
		return result;
	}

}
