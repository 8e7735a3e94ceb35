/*
 * Checks getClassListBySuper against two sources: the test's example package, compiled into a
 * class folder, and the trigger classes inside the Quartz jar.
 */
package org.galletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.galletec.core.BaseJob;
import org.galletec.example.CronExampleJob;
import org.galletec.example.TimerExampleJob;
import org.galletec.example.plain.PlainJob;
import org.junit.Test;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.impl.triggers.SimpleTriggerImpl;

public class ClassCacheFactoryTest {
	@Test
	public void findsSubclassesUnderThePackageInClassFoldersAndJars() {
		List<Class<?>> folder = ClassCacheFactory.getClassSupportApi().getClassListBySuper("org.galletec.example", BaseJob.class);
		// Compared as sets because scan order is not fixed; PlainJob sits in a sub-package, so
		// sub-packages must be searched too.
		assertEquals(new HashSet<Class<?>>(Arrays.asList(CronExampleJob.class, TimerExampleJob.class, PlainJob.class)),
				new HashSet<Class<?>>(folder));
		List<Class<?>> jar = ClassCacheFactory.getClassSupportApi().getClassListBySuper("org.quartz", AbstractTrigger.class);
		assertTrue(jar.contains(CronTriggerImpl.class));
		assertTrue(jar.contains(SimpleTriggerImpl.class));
		// AbstractTrigger lies inside the scanned org.quartz packages, so this shows the
		// superclass itself is dropped, not merely absent from the scan.
		assertFalse(jar.contains(AbstractTrigger.class));
	}
}
