package stub.server;

/** Routes of the app's server stand-in: science/* (see StubServer). */
class ScienceRoutes {

	static void register(StubServer s) {
	}
}
