/*
 * The three kinds of client end this code distinguishes.
 */
package com.nd.pad.iclassroom.core;

public enum Client {
	// 老师移动端,投影仪移动端,学生移动端
	TEACHERMOBILE,PROJECTIONMOBILE, STUDENTMOBILE;
}
