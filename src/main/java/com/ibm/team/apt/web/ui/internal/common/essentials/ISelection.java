/*
 * Empty interface with no methods, usable only as a type.
 */
package com.ibm.team.apt.web.ui.internal.common.essentials;

public interface ISelection {
}
