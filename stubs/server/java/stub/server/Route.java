// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

/** One path of the server stand-in: answers a request with a Map or List written as JSON. */
public interface Route {
	Object handle(Req q) throws Exception;
}
