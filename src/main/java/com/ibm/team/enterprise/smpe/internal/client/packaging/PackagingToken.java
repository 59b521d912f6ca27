package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.IPackagingToken;

/**
 * A packaging token: a name (such as "@PROJECT@") and the value that replaces it. Both stay null
 * after the no-argument constructor.
 */
public class PackagingToken implements IPackagingToken {

    private String name;
    private String value;

    public PackagingToken() {
    }

    public PackagingToken(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
