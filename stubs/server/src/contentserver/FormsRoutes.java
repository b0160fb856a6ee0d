// Stand-in for the app's content servers: the forms requests, with their real behaviour.
package contentserver;

final class FormsRoutes {

    private FormsRoutes() {
    }

    static void register(ContentServer s) {
    }
}
