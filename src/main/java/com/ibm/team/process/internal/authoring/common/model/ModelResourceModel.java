/*
 * Model that creates a new ModelBuilder for its configured root tag on every getRootBuilder call.
 */
package com.ibm.team.process.internal.authoring.common.model;

public class ModelResourceModel extends AbstractModel {

    private String rootTag;
    
    public ModelResourceModel(String rootTag) {
        this.rootTag  = rootTag;
    }

    @Override
    public AbstractElementBuilder getRootBuilder() {
        return new ModelBuilder(rootTag);
    }

}
