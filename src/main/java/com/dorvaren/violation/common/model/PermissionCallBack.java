/*
 * One-method interface, so implementations can be written as lambdas.
 */
package com.dorvaren.violation.common.model;

/**
 * 权限已授予后的回调
 */
public interface PermissionCallBack {
    void doPermissionGranted();
}
