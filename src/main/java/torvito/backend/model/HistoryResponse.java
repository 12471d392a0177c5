package torvito.backend.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reply to the history request. Each element of pending and completed is an Ad, a Referrer or a
 * Cashback; the Deserializer picks the class by the element's fields.
 */
public class HistoryResponse extends Response {
    public Object[] pending;
    public Object[] completed;

    public static class Deserializer implements JsonDeserializer<HistoryResponse> {
        @Override
        public HistoryResponse deserialize(JsonElement element, Type paramType, JsonDeserializationContext context) throws JsonParseException {
            if (!element.isJsonObject()) {
                throw new JsonParseException("history is not an object");
            }
            JsonObject json = element.getAsJsonObject();
            HistoryResponse ret = new HistoryResponse();
            if (json.has("success") && !json.get("success").isJsonNull()) {
                ret.success = json.get("success").getAsBoolean();
            }
            if (json.has("message") && !json.get("message").isJsonNull()) {
                ret.message = json.get("message").getAsString();
            }
            ret.pending = items(json.get("pending"), context);
            ret.completed = items(json.get("completed"), context);
            return ret;
        }

        /**
         * An element with an app_id is an Ad, one with a gem_url key (even null) a Referrer, any
         * other object a Cashback. A missing or non-array value stays null.
         */
        private Object[] items(JsonElement element, JsonDeserializationContext context) {
            if (element == null || !element.isJsonArray()) {
                return null;
            }
            JsonArray arr = element.getAsJsonArray();
            Object[] out = new Object[arr.size()];
            for (int i = 0; i < arr.size(); i++) {
                JsonElement item = arr.get(i);
                Class<?> type = Cashback.class;
                if (item.isJsonObject() && item.getAsJsonObject().has("app_id")) {
                    type = Ad.class;
                } else if (item.isJsonObject() && item.getAsJsonObject().has("gem_url")) {
                    type = Referrer.class;
                }
                out[i] = context.deserialize(item, type);
            }
            return out;
        }
    }
}
