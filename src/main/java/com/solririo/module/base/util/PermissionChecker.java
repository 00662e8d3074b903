package com.solririo.module.base.util;

/**
 * PermissionHelper under the name some screens use.
 */
public class PermissionChecker extends PermissionHelper {
}
