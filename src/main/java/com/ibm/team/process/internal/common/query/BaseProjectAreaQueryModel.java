/*
 * Declares the project-area query model on top of the process-area model. It adds a string key, an
 * initialized flag and a reference to iteration types, and offers single-item and many-item
 * variants.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProjectAreaQueryModel extends BaseProcessAreaQueryModel {

    public IStringField owningApplicationKey();

    public IBooleanField isInitialized();

    /**
     * Typed as the many-item variant, so a query through it ranges over a collection of iteration
     * types rather than one.
     */
    public com.ibm.team.process.internal.common.query.BaseIterationTypeQueryModel.ManyIterationTypeQueryModel internalIterationTypes();

    public interface ProjectAreaQueryModel extends BaseProjectAreaQueryModel, ISingleItemQueryModel {

        public static final ProjectAreaQueryModel ROOT = new ProjectAreaQueryModelImpl(null, null);

    }

    public interface ManyProjectAreaQueryModel extends BaseProjectAreaQueryModel, IManyItemQueryModel {

    }
}
