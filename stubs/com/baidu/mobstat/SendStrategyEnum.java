/*
 * Stand-in for the analytics SDK's send strategy, which no package registry serves.
 * It holds only the value the project passes; nothing is sent anywhere.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	ONCE_A_DAY
}
