package com.ibm.team.performance.rtc.tasks.base;

//
// marker interface for SCM tasks
//

public interface SCMInterface {}
