package org.galletec.example;

import org.galletec.core.api.MyJobInter;
import org.galletec.core.impl.MyJobInstance;
import org.galletec.helper.ConfigHelper;

/**
 * Example program using the library: when x1.myjob.auto.on is true it starts every @MyJob job
 * under x1.myjob.base.package, lets them fire for a few seconds, then stops them all.
 */
public class ExampleMain {
	public static void main(String[] args) throws InterruptedException {
		MyJobInter myJob = new MyJobInstance();
		if (ConfigHelper.isAutoOn()) {
			myJob.startAllJob();
			Thread.sleep(3500);
			myJob.stopAllJob();
		}
	}
}
