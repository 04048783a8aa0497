/*
 * Turns a response body into a value. It reads the body as a character stream through the Gson
 * adapter, checks that nothing but the end of the document follows, and always closes the body
 * afterwards.
 */
package app.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }


  @Override
  public T convert(ResponseBody value) throws IOException {
    // The cast is unchecked; read already returns T.
    return (T) read(value);
  }

  public T read(ResponseBody body) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(body.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Peeking after the read rejects trailing content, e.g. two JSON objects back to back, with
      // a JsonIOException instead of silently dropping the rest.
      JsonToken jsonToken = jsonReader.peek();
      if (jsonToken != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      body.close();
    }
  }
}
