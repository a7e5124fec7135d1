// Stand-in for the native media engine library CiplJni (Cipl's N* natives); see README.md.
package com.soldalio.cipl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library CiplJni behind Cipl's N* methods: a Robolectric shadow (listed
 * in robolectric.properties) that keeps one StubEngine per manager. The natives not written here
 * keep Robolectric's default for a shadowed class and return 0 (CI_SOK) or null.
 */
@Implements(Cipl.class)
public class ShadowCipl {
	private StubEngine engine;

	@Implementation
	protected long NLoadLibrary(String libname) {
		return 1;
	}

	@Implementation
	protected long NCreateManager(long library) {
		engine = new StubEngine();
		return 1;
	}

	@Implementation
	protected String[] NExecute(long manager, String session, String command) {
		return engine.execute(session, command);
	}

	@Implementation
	protected int NSetEventCallback(long manager, CiplCallback callback) {
		engine.callback = callback;
		return 0;
	}

	@Implementation
	protected int NCreateSession(long manager, String sessionName, int flags) {
		engine.createSession(sessionName);
		return 0;
	}

	@Implementation
	protected int NDestroySession(long manager, String session) {
		engine.destroySession(session);
		return 0;
	}
}
