/*
 * Every test class runs under this runner. The first runner constructed starts the server and
 * publishes its address. Tests that stop the server call restartServer, so that later tests still
 * find it at the address already published.
 */
package com.ralrebex.tv;

import com.ralrebex.tv.stub.TvApiServer;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stand-in server on a free loopback port, started before the application so
 * that URLHelper reads its address. The server stays outside the sandbox, shared by all tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
	/**
	 * Static and loaded outside the sandbox, so every test class sees the same instance; it stays
	 * null until the first runner is built.
	 */
	public static TvApiServer server;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Guards the one-time start in case runners for several classes are built at once.
		synchronized (AppTestRunner.class) {
			if (server == null) {
				server = start(0);
				System.setProperty("ralrebex.api", "http://127.0.0.1:" + server.getPort() + "/");
			}
		}
	}

	/** A server stopped by a test comes back on the same port. */
	public static void restartServer() {
		// Reusing the port keeps the published address valid for code that has already read it.
		// The server must have been started before this is called.
		server = start(server.getPort());
	}

	private static TvApiServer start(int port) {
		try {
			return TvApiServer.start(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Robolectric loads each test in its own instrumenting class loader. Leaving the stub package
	 * and this class to the parent loader keeps a single copy of the static server, which every
	 * test can reach and whose state they all share.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.ralrebex.tv.stub")
				.doNotAcquireClass(AppTestRunner.class)
				.build();
	}
}
