package com.po.portelaonline;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import portal.PortalServer;

/**
 * Runs the app under Robolectric against the stand-in portal server, which it starts once per
 * JVM. httpclient and the server stay outside the sandbox: android-all holds legacy
 * org.apache.http classes, and the tests read what the server received.
 */
public class PortalTestRunner extends RobolectricTestRunner {

	public PortalTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			PortalServer.iniciar("stubs/portal/dados.txt");
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("portal.")
				.build();
	}
}
