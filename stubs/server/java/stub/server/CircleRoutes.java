package stub.server;

/** Routes of the app's server stand-in: circle/* (see StubServer). */
class CircleRoutes {

	static void register(StubServer s) {
	}
}
