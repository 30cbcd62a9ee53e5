package stubserver;

/** The stand-in server's actions for one area of the app; see StubServer. */
final class AccountActions {

	static void register(StubServer s) {
	}
}
