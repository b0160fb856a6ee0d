// Stand-in for the app's content servers: the inmate requests, with their real behaviour.
package contentserver;

final class InmateRoutes {

    private InmateRoutes() {
    }

    static void register(ContentServer s) {
    }
}
