/*
 * Deserializes an ads reply by hand, reading the inherited success and message fields plus an
 * optional reason, an ad list and a no-offer flag. Input that is not a JSON object falls back to
 * plain reflective Gson parsing. The ads array is never left null; it is empty when the key is
 * missing or not an array.
 */
package torvito.backend.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdsResponse extends Response {
    public Ad[] ads;
    public String ads_reason;
    public boolean no_offer;

    /**
     * The reason key is optional, so this default keeps ads_reason non-null when a reply omits it.
     */
    public AdsResponse() {
        ads_reason = "";
    }

    public static class Deserializer implements JsonDeserializer<AdsResponse> {
        @Override
        public AdsResponse deserialize(JsonElement element, Type paramType, JsonDeserializationContext context) throws JsonParseException {
            Gson gson = new Gson();
            JsonObject json;
            try {
                json = (JsonObject) element;
            } catch (ClassCastException e) {
                // Handle not a JsonObject
                return gson.fromJson(element, AdsResponse.class);
            }

            AdsResponse ret = new AdsResponse();
            // JsonObject.get returns null for a missing key, so a reply without success or message
            // throws here rather than defaulting.
            ret.success = json.get("success").getAsBoolean();
            ret.message =  json.get("message").getAsString();
            if (json.get("reason") != null) {
                ret.ads_reason = json.get("reason").getAsString();
            }
            List<Ad> ads = new ArrayList<>();
            JsonElement adsJson = json.get("ads");
            if (adsJson != null && adsJson.isJsonArray()) {
                for (JsonElement adJson : adsJson.getAsJsonArray()) {
                    // Each element is cast to JsonObject, so a non-object entry throws
                    // ClassCastException out of deserialize. It is parsed with a fresh plain Gson,
                    // so no adapters registered elsewhere apply to Ad.
                    ads.add(gson.fromJson((JsonObject) adJson, Ad.class));
                }
            }

            ret.ads = ads.toArray(new Ad[ads.size()]);

            if (json.get("no_offer") != null) {
                ret.no_offer = json.get("no_offer").getAsBoolean();
            }
            return ret;
        }
    }
}
