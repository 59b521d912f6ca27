/*
 * Declares a helper query model for project info with one string field, url; its single and many
 * variants build on the plain query interfaces, and it declares no ROOT instance.
 */
package com.ibm.team.projectmove.internal.projectmove.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProjectInfoQueryModel extends BaseHelperQueryModel {
    public interface ManyProjectInfoQueryModel extends BaseProjectInfoQueryModel, IManyQueryModel {
    }
    public interface ProjectInfoQueryModel extends BaseProjectInfoQueryModel, ISingleQueryModel {
    }
    public abstract IStringField url();
}
