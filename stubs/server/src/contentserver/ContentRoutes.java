// Stand-in for the app's content servers: the content requests, with their real behaviour.
package contentserver;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(ContentServer s) {
    }
}
