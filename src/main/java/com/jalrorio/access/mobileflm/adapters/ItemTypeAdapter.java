/*
 * Gson factory that changes how any type is read: the incoming value is first parsed into a whole
 * JSON tree, and if it is an object with a "result" member, only that member is turned into the
 * target type. Writing goes straight to the adapter Gson would otherwise use. The returned adapter
 * is wrapped with nullSafe, so a JSON null reads as null and a null value writes as null without
 * reaching the delegate.
 */
package com.jalrorio.access.mobileflm.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapter implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {

        // getDelegateAdapter skips this factory when it looks up an adapter, so the delegate is
        // the one Gson would pick without it; calling getAdapter here would return this factory's
        // adapter again and recurse.
        final TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>(){

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegateAdapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementAdapter.read(in);
                // unwrap the "result" member if the response is wrapped in it
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // Any object holding a "result" key is treated as a wrapper, and only one
                    // level is unwrapped. For example, {"result":{"id":5}} is decoded as {"id":5},
                    // {"id":5} is decoded whole, and arrays or primitives are never unwrapped.
                    if (jsonObject.has("result")) {
                        jsonElement = jsonObject.get("result");
                    }

                }
                return delegateAdapter.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
