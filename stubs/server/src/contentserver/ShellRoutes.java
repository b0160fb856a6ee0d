// Stand-in for the app's content servers: the shell requests, with their real behaviour.
package contentserver;

final class ShellRoutes {

    private ShellRoutes() {
    }

    static void register(ContentServer s) {
    }
}
