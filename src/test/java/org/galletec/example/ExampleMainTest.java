/*
 * Runs ExampleMain in separate JVMs and reads their combined output to check that jobs fire only
 * when the auto switch is true: once with the example's own config, once with it set false, and
 * once with the key absent.
 */
package org.galletec.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.galletec.constant.MyJobConstant;
import org.junit.Test;

public class ExampleMainTest {
	/**
	 * Runs ExampleMain in a new JVM, with an x1.properties holding config ahead of the test classpath
	 * (null: the example's own); returns what it printed.
	 */
	private static String runExample(String config) throws Exception {
		// The child inherits this classpath; a temp folder placed first shadows the config file,
		// since the class loader returns the first match.
		String classPath = System.getProperty("java.class.path");
		if (config != null) {
			File dir = Files.createTempDirectory("x1").toFile();
			// ISO-8859-1 is the encoding Properties.load reads from a byte stream.
			Files.write(new File(dir, MyJobConstant.CONFIG_FILE).toPath(), config.getBytes("ISO-8859-1"));
			classPath = dir + File.pathSeparator + classPath;
		}
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
				ExampleMain.class.getName()).redirectErrorStream(true).start();
		// The \A delimiter reads the whole output as one token; draining it before waitFor keeps
		// the child from blocking on a full pipe.
		Scanner scanner = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
		String output = scanner.hasNext() ? scanner.next() : "";
		process.waitFor();
		return output;
	}

	@Test
	public void startsAllJobsOnlyWhenTheAutoSwitchIsOn() throws Exception {
		String on = runExample(null);
		assertTrue(on, on.contains("CronExampleJob fired") && on.contains("TimerExampleJob fired"));
		String off = runExample("x1.myjob.base.package=org.galletec.example\nx1.myjob.auto.on=false\n");
		assertFalse(off, off.contains("fired"));
		String missing = runExample("x1.myjob.base.package=org.galletec.example\n");
		// isAutoOn parses a missing key as false, so nothing fires.
		assertFalse(missing, missing.contains("fired"));
	}
}
