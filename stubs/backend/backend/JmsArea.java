// Part of the company-server stand-in (see Backend): the endpoints of the operator screens (jms) and job orders.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

class JmsArea implements Backend.Area {

    @Override
    public JsonObject answer(Backend b, String path, Map<String, String> p, JsonObject json, String login) {
        return null;
    }
}
