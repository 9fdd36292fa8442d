/*
 * Stand-in for the file picker library's request codes (com.leon:lfilepickerlibrary): the codes the
 * scanner and the image picker are started with.
 */
package com.leon.lfilepickerlibrary.utils;

public class Constant {
    public static final int RESULT_LOAD_IMAGE = 100;
    public static final int RESULT_CAMERA_IMAGE = 101;
    public static final int REQUEST_CODE_SCAN = 111;
}
