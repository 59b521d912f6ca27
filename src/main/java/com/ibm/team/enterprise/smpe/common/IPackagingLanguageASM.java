package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.List;

/**
 *  \ingroup packaging_lang_if
 *  \brief Interface provides access to an Assembler language attributes and associated
 *  functionality.
 *
 */
public interface IPackagingLanguageASM extends IPackagingLanguage {

    /**
     *  Returns the build options for compiler.
     *
     *  \return - build options
     */
    IPackagingBuildOptions getCompilerBuildOptions();

    /**
     * Sets the build options for compiler.
     *
     * \param aCompilerBuildOptions - build options
     */
    void setCompilerBuildOptions(IPackagingBuildOptions aCompilerBuildOptions);

    /**
     *  Returns the compiler option for ADATA.
     *
     *  \return - compiler options
     */
    IPackagingVariables.HlasmAdata getCompilerOptionAdata();

    /**
     * Sets the compiler option for ADATA.
     *
     * \param aCompilerOptionADATA - compiler options
     */
    void setCompilerOptionAdata(IPackagingVariables.HlasmAdata aCompilerOptionADATA);

    /**
     *  Returns the compiler option for other options.
     *
     *  \return - compiler options
     */
    String getCompilerOptionOther();

    /**
     * Sets the compiler option for other options.
     *
     * \param aCompilerOptionOther - compiler options
     */
    void setCompilerOptionOther(String aCompilerOptionOther);

    /**
     *  Returns the compiler option for RENT.
     *
     *  \return - compiler options
     */
    IPackagingVariables.HlasmRent getCompilerOptionRent();

    /**
     * Sets the compiler option for RENT.
     *
     * \param aCompilerOptionRENT - compiler options
     */
    void setCompilerOptionRent(IPackagingVariables.HlasmRent aCompilerOptionRENT);

    /**
     *  Returns the compiler option for TERM.
     *
     *  \return - compiler options
     */
    IPackagingVariables.HlasmTerm getCompilerOptionTerm();

    /**
     * Sets the compiler option for TERM.
     *
     * \param aCompilerOptionTERM - compiler options
     */
    void setCompilerOptionTerm(IPackagingVariables.HlasmTerm aCompilerOptionTERM);

    /**
     *  Returns the compiler option for USING.
     *
     *  \return - compiler options
     */
    IPackagingVariables.HlasmUsing getCompilerOptionUsing();

    /**
     * Sets the compiler option for USING.
     *
     * \param aCompilerOptionUSING - compiler options
     */
    void setCompilerOptionUsing(IPackagingVariables.HlasmUsing aCompilerOptionUSING);

    /**
     *  Returns the compiler option for HLASM Xref.
     *
     *  \return - compiler options
     */
    IPackagingVariables.HlasmXref getCompilerOptionXref();

    /**
     * Sets the compiler option for HLASM Xref.
     *
     * \param aCompilerOptionXref - compiler options
     */
    void setCompilerOptionXref(IPackagingVariables.HlasmXref aCompilerOptionXref);

    /**
     *  Returns the compiler SYSIN data set.
     *
     *  \return - SYSIN data set
     */
    String getCompilerSysin();

    /**
     * Sets the compiler SYSIN data set.
     *
     * \param aCompilerSysin - SYSIN data set
     */
    void setCompilerSysin(String aCompilerSysin);

    /**
     *  Returns the compiler SYSLIB data sets.
     *
     *  \return - SYSLIB data set list
     */
    List<ILanguageDataset> getCompilerSyslib();

    /**
     * Sets the compiler SYSLIB data sets.
     *
     * \param aCompilerSyslib - SYSLIB data set list
     */
    void setCompilerSyslib(List<ILanguageDataset> aCompilerSyslib);

    /**
     *  Returns the compiler SYSLIN data set.
     *
     *  \return - SYSLIN data set
     */
    String getCompilerSyslin();

    /**
     * Sets the compiler SYSLIN data set.
     *
     * \param aCompilerSyslin - SYSLIN data set
     */
    void setCompilerSyslin(String aCompilerSyslin);

    /**
     *  Returns the compiler SYSPRINT data set.
     *
     *  \return - SYSPRINT data set
     */
    String getCompilerSysprint();

    /**
     * Sets the compiler SYSPRINT data set.
     *
     * \param aCompilerSysprint - SYSPRINT data set
     */
    void setCompilerSysprint(String aCompilerSysprint);

    /**
     *  Returns the compiler TASKLIB data set.
     *
     *  \return - TASKLIB data set list
     */
    List<ILanguageDataset> getCompilerTasklib();

    /**
     * Sets the compiler TASKLIB data set.
     *
     * \param aCompilerTasklib - TASKLIB data set list
     */
    void setCompilerTasklib(List<ILanguageDataset> aCompilerTasklib);

    /**
     *  Returns the build options for link-edit.
     *
     *  \return - build options
     */
    IPackagingBuildOptions getLinkeditBuildOptions();

    /**
     * Sets the build options for link-edit.
     *
     * \param aLinkeditBuildOptions - build options
     */
    void setLinkeditBuildOptions(IPackagingBuildOptions aLinkeditBuildOptions);

    /**
     *  Returns the linkeditor option for CALL.
     *
     *  \return - linkedit options
     */
    IPackagingVariables.BinderCall getLinkeditOptionCall();

    /**
     * Sets the linkeditor option for CALL.
     *
     * \param aLinkeditOptionCALL - linkedit options
     */
    void setLinkeditOptionCall(IPackagingVariables.BinderCall aLinkeditOptionCALL);

    /**
     *  Returns the linkeditor option for LET.
     *
     *  \return - linkedit options
     */
    IPackagingVariables.BinderLet getLinkeditOptionLet();

    /**
     * Sets the linkeditor option for LET.
     *
     * \param aLinkeditOptionLET - linkedit options
     */
    void setLinkeditOptionLet(IPackagingVariables.BinderLet aLinkeditOptionLET);

    /**
     *  Returns the linkeditor option for other options.
     *
     *  \return - linkedit options
     */
    String getLinkeditOptionOther();

    /**
     * Sets the linkeditor option for the other options.
     *
     * \param aLinkeditOptionOther - linkedit options
     */
    void setLinkeditOptionOther(String aLinkeditOptionOther);

    /**
     *  Returns the linkeditor option for REUS.
     *
     *  \return - linkedit options
     */
    IPackagingVariables.BinderReus getLinkeditOptionReus();

    /**
     * Sets the linkeditor option for REUS.
     *
     * \param aLinkeditOptionREUS - linkedit options
     */
    void setLinkeditOptionReus(IPackagingVariables.BinderReus aLinkeditOptionREUS);

    /**
     *  Returns the linkeditor option for XREF.
     *
     *  \return - linkedit options
     */
    IPackagingVariables.BinderXref getLinkeditOptionXref();

    /**
     * Sets the linkeditor option for XREF.
     *
     * \param aLinkeditOptionXref - linkedit options
     */
    void setLinkeditOptionXref(IPackagingVariables.BinderXref aLinkeditOptionXref);

    /**
     *  Returns the linkedit SYSLMOD data set.
     *
     *  \return - SYSLMOD data set
     */
    String getLinkeditSyslmod();

    /**
     * Sets the linkedit SYSLMOD data set.
     *
     * \param aLinkeditSyslmod - SYSLMOD data set
     */
    void setLinkeditSyslmod(String aLinkeditSyslmod);

    /**
     *  Returns the linkedit SYSPRINT data set.
     *
     *  \return - SYSPRINT data set
     */
    String getLinkeditSysprint();

    /**
     * Sets the linkedit SYSPRINT data set.
     *
     * \param aLinkeditSysprint - SYSPRINT data set
     */
    void setLinkeditSysprint(String aLinkeditSysprint);

    /**
     *  Returns the linkedit TASKLIB data set.
     *
     *  \return - TASKLIB data set list
     */
    List<ILanguageDataset> getLinkeditTasklib();

    /**
     * Sets the linkedit TASKLIB data set.
     *
     * \param aLinkeditTasklib - TASKLIB data set list
     */
    void setLinkeditTasklib(List<ILanguageDataset> aLinkeditTasklib);

    /**
     *  Returns the build options for SLDCSECT processing.
     *
     *  \return - build options
     */
    IPackagingBuildOptions getSldcsectBuildOptions();

    /**
     * Sets the build options for SLDCSECT processing.
     *
     * \param aSldcsectBuildOptions - build options
     */
    void setSldcsectBuildOptions(IPackagingBuildOptions aSldcsectBuildOptions);

    /**
     *  Returns the SLDCSECT option for other options.
     *
     *  \return - SLDCSECT options
     */
    String getSldcsectOptionOther();

    /**
     * Sets the SLDCSECT option for other options.
     *
     * \param aSldcsectOptionOther - SLDCSECT options
     */
    void setSldcsectOptionOther(String aSldcsectOptionOther);

    /**
     *  Returns the SLDCSECT SYSEXEC data set.
     *
     *  \return - SYSEXEC data set
     */
    String getSldcsectSysexec();

    /**
     * Sets the SLDCSECT SYSEXEC data set.
     *
     * \param aSldcsectSysexec - SYSEXEC data set
     */
    void setSldcsectSysexec(String aSldcsectSysexec);

    /**
     *  Returns the SLDCSECT TASKLIB data set.
     *
     *  \return - TASKLIB data set list
     */
    List<ILanguageDataset> getSldcsectTasklib();

    /**
     * Sets the SLDCSECT TASKLIB data set.
     *
     * \param aSldcsectTasklib - TASKLIB data set list
     */
    void setSldcsectTasklib(List<ILanguageDataset> aSldcsectTasklib);

    /**
     *  Returns the build options for SLDLOGIC processing.
     *
     *  \return - build options
     */
    IPackagingBuildOptions getSldlogicBuildOptions();

    /**
     * Sets the build options for SLDLOGIC processing.
     *
     * \param aSldcsectBuildOptions - build options
     */
    void setSldlogicBuildOptions(IPackagingBuildOptions aSldcsectBuildOptions);

    /**
     *  Returns the SLDLOGIC option for other options.
     *
     *  \return - SLDLOGIC options
     */
    String getSldlogicOptionOther();

    /**
     * Sets the SLDLOGIC option for other options.
     *
     * \param aSldlogicOptionOther - SLDLOGIC options
     */
    void setSldlogicOptionOther(String aSldlogicOptionOther);

    /**
     *  Returns the SLDLOGIC SLDLOGIC data set.
     *
     *  \return - SLDLOGIC data set
     */
    String getSldlogicSldlogic();

    /**
     * Sets the SLDLOGIC SLDLOGIC data set.
     *
     * \param aSldlogicSldlogic - SLDLOGIC data set
     */
    void setSldlogicSldlogic(String aSldlogicSldlogic);

    /**
     *  Returns the SLDLOGIC TASKLIB data set.
     *
     *  \return - TASKLIB data set list
     */
    List<ILanguageDataset> getSldlogicTasklib();

    /**
     * Sets the SLDLOGIC TASKLIB data set.
     *
     * \param aSldlogicTasklib - TASKLIB data set list
     */
    void setSldlogicTasklib(List<ILanguageDataset> aSldlogicTasklib);

    /**
     *  Returns the build options for SYSPRINT processing.
     *
     *  \return - build options
     */
    IPackagingBuildOptions getSysprintBuildOptions();

    /**
     * Sets the build options for SYSPRINT processing.
     *
     * \param aSysprintBuildOptions - build options
     */
    void setSysprintBuildOptions(IPackagingBuildOptions aSysprintBuildOptions);

    /**
     *  Returns the SYSPRINT option for other options.
     *
     *  \return - SYSPRINT options
     */
    String getSysprintOptionOther();

    /**
     * Sets the SYSPRINT option for other options.
     *
     * \param aSysprintOptionOther - SYSPRINT options
     */
    void setSysprintOptionOther(String aSysprintOptionOther);

    /**
     *  Returns the SYSPRINT SYSEXEC data set.
     *
     *  \return - SYSEXEC data set
     */
    String getSysprintSysexec();

    /**
     * Sets the SYSPRINT SYSEXEC data set.
     *
     * \param aSysprintSysexec - SYSEXEC data set
     */
    void setSysprintSysexec(String aSysprintSysexec);

    /**
     *  Returns the SYSPRINT TASKLIB data set.
     *
     *  \return - TASKLIB data set list
     */
    List<ILanguageDataset> getSysprintTasklib();

    /**
     * Sets the SYSPRINT TASKLIB data set.
     *
     * \param aSysprintTasklib - TASKLIB data set list
     */
    void setSysprintTasklib(List<ILanguageDataset> aSysprintTasklib);

}
