/*
 * Named severity levels that browser console messages are mapped onto.
 */
package com.nd.smartclass.webview;

public enum LogType {
	DEBUG,
	ERROR,
	LOG,
	INFO,
	WARNING
}
