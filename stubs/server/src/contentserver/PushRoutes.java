// Stand-in for the app's content servers: the push requests, with their real behaviour.
package contentserver;

final class PushRoutes {

    private PushRoutes() {
    }

    static void register(ContentServer s) {
    }
}
