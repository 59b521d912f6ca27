/*
 * Declares get, set, unset and isSet methods for four strings (item id, label, url, id) and one
 * boolean my-project flag, which DtosPackage numbers as features 0 to 4 in that order.
 */
package com.ibm.team.qp.web.dtos;

public interface ProjectDto {
    String getItemId();

    void setItemId(String value);

    void unsetItemId();

    boolean isSetItemId();

    String getLabel();

    void setLabel(String value);

    void unsetLabel();

    boolean isSetLabel();

    String getUrl();

    void setUrl(String value);

    void unsetUrl();

    boolean isSetUrl();

    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    boolean isMyProject();

    void setMyProject(boolean value);

    void unsetMyProject();

    boolean isSetMyProject();
}
