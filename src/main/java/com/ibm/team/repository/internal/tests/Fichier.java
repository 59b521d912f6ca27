/*
 * Unmanaged item with an executable flag, content and a last-modified Timestamp, also typed as
 * IFichier.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.tests.common.IFichier;

import java.sql.Timestamp;

public interface Fichier extends UnmanagedItem, FichierHandle, IFichier
{

    @Override
    public boolean isExecutable();

    @Override
    public void setExecutable(boolean executable);

    public void unsetExecutable();

    public boolean isSetExecutable();

    @Override
    public IContent getContent();

    @Override
    public void setContent(IContent content);

    public void unsetContent();

    public boolean isSetContent();

    public Timestamp getLastModified();

    public void setLastModified(Timestamp lastModified);

    public void unsetLastModified();

    public boolean isSetLastModified();

}
