package com.bralatro.modulebase.update

/**
 * The update server's answer to a version check: whether it holds a program newer than the
 * module's, and that program's version, download address, MD5 (hex) and release notes.
 */
class UpdateProgramInfo(
    val hasNewVersion: Boolean = false,
    val version: String = "",
    val packageUrl: String = "",
    val md5: String = "",
    val attention: String = ""
)
