package stubserver;

/** The stand-in server's actions for one area of the app; see StubServer. */
final class CostActions {

	static void register(StubServer s) {
	}
}
