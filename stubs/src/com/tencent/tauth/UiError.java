/*
 * A plain stand-in for the QQ SDK's error type (the app only names the type).
 */
package com.tencent.tauth;

public class UiError {
}
