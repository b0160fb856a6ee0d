// Stand-in for the app's content servers: the dynamic requests (PIN checks, ...) with their real behaviour.
package contentserver;

import org.json.JSONObject;


import contentserver.ContentServer.Request;
import contentserver.ContentServer.Response;

final class Routes {

    private Routes() {
    }

    static void register(ContentServer s) {
        // PIN check: "<pin>/<pinID>" in the path after /apps/pin/check/ or as the body; the PINs
        // are those of <content>/pins.json ({"<pinID>": "<pin>"}).
        s.route("*/apps/pin/check/", Routes::pinCheck);
        ContentRoutes.register(s);
        FormsRoutes.register(s);
        PushRoutes.register(s);
        MapsRoutes.register(s);
        InmateRoutes.register(s);
    }

    static Response pinCheck(ContentServer s, Request r) throws Exception {
        String rest = r.path.substring(r.path.indexOf("/apps/pin/check/") + "/apps/pin/check/".length());
        String given = rest.isEmpty() ? r.body : rest;
        int slash = given == null ? -1 : given.lastIndexOf('/');
        String pins = new String(java.nio.file.Files.readAllBytes(s.content().resolve("pins.json")), "UTF-8");
        if (slash >= 0) {
            String pin = given.substring(0, slash);
            String pinID = given.substring(slash + 1);
            String expected = new JSONObject(pins).optString(pinID, null);
            if (expected != null && !pin.isEmpty() && expected.equals(pin)) {
                return Response.json("{\"message\":\"PIN verified\"}");
            }
        }
        return Response.json("{\"message\":\"PIN rejected\"}");
    }
}
