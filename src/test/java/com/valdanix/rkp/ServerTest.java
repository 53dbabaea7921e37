package com.valdanix.rkp;

import com.valdanix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;

/** A test of the app against the stub server: a new server, and the app's statics started over, for each test. */
public abstract class ServerTest {

	protected StubServer server;

	@Before
	public void startServer() {
		server = Host.startServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
