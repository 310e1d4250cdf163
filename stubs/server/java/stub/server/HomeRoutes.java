package stub.server;

/** Routes of the app's server stand-in: homepage/* (see StubServer). */
class HomeRoutes {

	static void register(StubServer s) {
	}
}
