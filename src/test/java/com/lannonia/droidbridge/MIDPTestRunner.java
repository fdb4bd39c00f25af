package com.lannonia.droidbridge;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that also loads the project's javax.microedition and javax.wireless classes in its sandbox.
 * Robolectric leaves every javax.* class to the JVM's loader, where they would see a second,
 * unprepared copy of android.* and of this project's classes; any test that reaches the MIDP
 * classes (a MIDlet, a Canvas, the launcher running a suite) must run with this runner.
 */
public class MIDPTestRunner extends RobolectricTestRunner {

    public MIDPTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.") || super.shouldAcquire(name);
            }

            // kept apart from the plain runner's sandboxes
            @Override
            public boolean equals(Object o) {
                return o != null && o.getClass() == getClass() && super.equals(o);
            }

            @Override
            public int hashCode() {
                return ~super.hashCode();
            }
        };
    }
}
