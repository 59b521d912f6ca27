/*
 * A packaging language that also acts as an importer language by carrying its own list of importer
 * translators.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.internal.systemdefinition.client.packaging.PackagingLanguage;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterTranslator;

import java.util.ArrayList;
import java.util.List;

public class ImportedLanguage extends PackagingLanguage implements IImporterLanguage {
    /**
     * Created empty with each instance and never replaced; getTranslators returns this live list,
     * so callers fill it directly.
     */
    private final List<IImporterTranslator> translators = new ArrayList<IImporterTranslator>();

    /**
     * @return the translators
     */
    public final List<IImporterTranslator> getTranslators() {
        return translators;
    }


}
