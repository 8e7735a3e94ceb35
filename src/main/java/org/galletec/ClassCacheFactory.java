package org.galletec;

import java.util.ArrayList;
import java.util.List;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

/**
 * Finds classes on the classpath, in class folders and jars alike.
 */
public class ClassCacheFactory {
	private static final ClassCacheFactory classSupportApi = new ClassCacheFactory();

	public static ClassCacheFactory getClassSupportApi() {
		return classSupportApi;
	}

	/**
	 * Subclasses of superClass (not superClass itself) under basePackage and its sub-packages;
	 * classes that cannot be loaded are left out.
	 */
	public List<Class<?>> getClassListBySuper(String basePackage, Class superClass) {
		List<Class<?>> classList = new ArrayList<Class<?>>();
		try (ScanResult scanResult = new ClassGraph().enableClassInfo().acceptPackages(basePackage).scan()) {
			for (Class<?> cls : scanResult.getAllClasses().loadClasses(true)) {
				if (superClass.isAssignableFrom(cls) && !superClass.equals(cls)) {
					classList.add(cls);
				}
			}
		}
		return classList;
	}
}
