/*
 * Deserializes a dialog description into nullable title, content, cover, button and list fields.
 * Each field is set only when its key is present and not JSON null. The list value may arrive
 * either as a JSON array or as an object, and it is normalised into an ordered string-to-string
 * map. Buttons are parsed with the app-wide Gson from App.getGson(), while the non-object fallback
 * uses a plain Gson.
 */
package torvito.backend.model;

import torvito.core.App;
import torvito.core.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DialogResponse {
    public String title;
    public String content;
    public String cover;
    public Map<String,String> list;
    public boolean isTextMarkdown;
    public DialogButtonResponse[] buttons;

    public static class Deserializer implements JsonDeserializer<DialogResponse> {
        @Override
        public DialogResponse deserialize(JsonElement element, Type paramType, JsonDeserializationContext context) throws JsonParseException {
            Gson gson = new Gson();
            JsonObject json;
            try {
                json = (JsonObject) element;
            } catch (ClassCastException e) {
                // A JSON null or a primitive cannot be cast to JsonObject. Such input goes through
                // reflective parsing instead of the field-by-field path.
                return gson.fromJson(element, DialogResponse.class);
            }
            DialogResponse ret = new DialogResponse();

            if (json.has("title") && !json.get("title").isJsonNull()) {
                ret.title = json.get("title").getAsString();
            }

            if (json.has("content") && !json.get("content").isJsonNull()) {
                ret.content = json.get("content").getAsString();
            }
            if (json.has("cover") && !json.get("cover").isJsonNull()) {
                ret.cover = json.get("cover").getAsString();
            }

            if (json.has("buttons") && !json.get("buttons").isJsonNull()) {
                Logger.debug("buttons:" + json.get("buttons").getAsJsonArray());
                // The array is turned back into text and parsed by the shared App Gson, so any
                // type adapters registered there apply to DialogButtonResponse.
                ret.buttons = App.getGson().fromJson(json.get("buttons").getAsJsonArray().toString(), DialogButtonResponse[].class);
            }

            // The default is false, so a missing or null isTextMarkdown means plain text.
            ret.isTextMarkdown = false;
            if (json.has("isTextMarkdown") && !json.get("isTextMarkdown").isJsonNull()) {
                ret.isTextMarkdown = json.get("isTextMarkdown").getAsBoolean();
            }

            // Both shapes produce the same map type. For example, ["a","b"] becomes
            // {"1":"a","2":"b"}, while {"x":"a"} keeps its own key "x".
            if (json.has("list") && !json.get("list").isJsonNull()) {
                if (json.get("list").isJsonArray()) {
                    ret.list = processData(json.getAsJsonArray("list"));
                } else {
                    ret.list = processData(json.getAsJsonObject("list"));
                }
            }

            return ret;
        }
        // keys are 1-based positions in the array
        private Map<String,String> processData(JsonArray arr) {
            // LinkedHashMap keeps insertion order, so entries iterate in array order.
            Map<String, String> list = new LinkedHashMap<>();

            for (int i = 1; i <= arr.size(); i++) {
                // The loop counter runs 1..size, so the element index is shifted back by one. Each
                // element must convert through getAsString, otherwise Gson throws.
                list.put(Integer.toString(i), arr.get(i -1).getAsString());
            }
            return list;
        }
        private Map<String,String> processData(JsonObject object) {
            Map<String, String> list = new LinkedHashMap<>();
            // entrySet of a JsonObject iterates in the JSON's key order, and the LinkedHashMap
            // keeps that order for display.
            Iterator it = object.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JsonElement> entry = (Map.Entry) it.next();
                list.put(entry.getKey(), entry.getValue().getAsString());
            }
            return list;
        }
    }
}
