/*
 * Shared string constants: a properties file name and two property key names.
 */
package org.galletec.constant;

public interface MyJobConstant {
	/**
	 * 基本配置文件名
	 */
	String CONFIG_FILE = "x1.properties";
	/**
	 * 扫描应用根路径
	 */
	String APP_PACKAGE = "x1.myjob.base.package";
	/**
	 * 是否开启自动运行
	 */
	String IS_AUTO_ON = "x1.myjob.auto.on";
}
