package com.ibm.team.workitem.common.internal.model.query;

import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.workitem.common.internal.model.query.impl.CategoryQueryModelImpl;

public interface BaseCategoryQueryModel extends BaseAuditableQueryModel {

    public BaseTeamAreaQueryModel.TeamAreaQueryModel defaultTeamArea();

    public BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();

    public IStringField internalCategoryId();

    public interface ManyCategoryQueryModel extends BaseCategoryQueryModel, IManyItemQueryModel {

    }

    public interface CategoryQueryModel extends BaseCategoryQueryModel, ISingleItemQueryModel {

        public static final CategoryQueryModel ROOT = new CategoryQueryModelImpl(null, null);

    }
}
