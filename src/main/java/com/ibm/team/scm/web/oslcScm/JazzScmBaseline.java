package com.ibm.team.scm.web.oslcScm;

// JAZZ_SCM:Baseline
public class JazzScmBaseline extends OslcScmObjectVersion {
}
