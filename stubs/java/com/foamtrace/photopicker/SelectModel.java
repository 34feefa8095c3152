/*
 * Stand-in for photopicker's SelectModel (com.foamtrace.photopicker), the photo picker library the app
 * uses; no registry here serves it. Written from the app's calls only (PhotoManagementPage): the
 * picker's selection mode.
 */
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
