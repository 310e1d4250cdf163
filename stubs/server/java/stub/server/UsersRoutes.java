package stub.server;

/** Routes of the app's server stand-in: users/* (see StubServer). */
class UsersRoutes {

	static void register(StubServer s) {
	}
}
