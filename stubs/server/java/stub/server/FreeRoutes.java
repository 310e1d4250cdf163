package stub.server;

/** Routes of the app's server stand-in: free/* (see StubServer). */
class FreeRoutes {

	static void register(StubServer s) {
	}
}
