package stub.server;

/** Routes of the app's server stand-in: super/* (see StubServer). */
class AccountRoutes {

	static void register(StubServer s) {
	}
}
