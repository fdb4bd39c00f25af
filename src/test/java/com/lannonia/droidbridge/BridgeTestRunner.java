package com.lannonia.droidbridge;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, loading the bridge's own javax.microedition and javax.wireless
 * classes inside the sandbox like the rest of the app. Robolectric leaves every javax.*
 * class to the outer class loader, where Android's classes are not shadowed and the
 * app's classes are second copies, so a MIDlet's calls would miss the sandboxed app.
 */
public class BridgeTestRunner extends RobolectricTestRunner {

	public BridgeTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
						|| name.startsWith("javax.wireless.") || super.shouldAcquire(name);
			}

			@Override
			public boolean equals(Object o) {
				return o != null && o.getClass() == getClass() && super.equals(o);
			}

			@Override
			public int hashCode() {
				return super.hashCode();
			}
		};
	}
}
