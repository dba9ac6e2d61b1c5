/*
 * Connects Gson to Retrofit. For each body type Retrofit asks about, the factory fetches Gson's
 * TypeAdapter and wraps it in a response or request converter. Both kinds share this factory's
 * single Gson instance. No type is refused with null; an unsupported type fails inside getAdapter
 * instead.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Конвертер Json, используя Gson.
 */
public final class GsonConverterFactory extends Converter.Factory {
    /**
     * Создает экземпляр , используя {@code new Gson()} для конвертации.
     */
    public static GsonConverterFactory create() {
        // Uses a Gson with default settings.
        return create(new Gson());
    }

    /**
     * Создает экземпляр использующий {@code gson} для конвертации.
     * Исключение вызывается если {@code gson == null}.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // Checked here, so a null Gson fails at setup and not on the first request.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // Annotations are ignored; the type alone picks the adapter, and Gson caches adapters by
        // type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
