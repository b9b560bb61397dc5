// Part of the company-server stand-in (see Backend): the endpoints of the staff job tab, the wallet and finance.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

class JobArea implements Backend.Area {

    @Override
    public JsonObject answer(Backend b, String path, Map<String, String> p, JsonObject json, String login) {
        return null;
    }
}
