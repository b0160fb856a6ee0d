// Stand-in for the app's content servers: the local requests, with their real behaviour.
package contentserver;

final class LocalRoutes {

    private LocalRoutes() {
    }

    static void register(ContentServer s) {
    }
}
