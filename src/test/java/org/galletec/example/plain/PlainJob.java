package org.galletec.example.plain;

import org.galletec.core.BaseJob;

/**
 * Test fixture: a job without @MyJob under the example's package, which startAllJob() skips.
 */
public class PlainJob extends BaseJob {
	@Override
	public void execute() {
		System.out.println("PlainJob fired");
	}
}
