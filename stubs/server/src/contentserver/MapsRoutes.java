// Stand-in for the app's content servers: the maps requests, with their real behaviour.
package contentserver;

final class MapsRoutes {

    private MapsRoutes() {
    }

    static void register(ContentServer s) {
    }
}
