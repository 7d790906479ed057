/*
 * Supplies Retrofit with Gson-based converters for both request and response bodies. Each
 * converter is built from the TypeAdapter that the wrapped Gson instance gives for the declared
 * type.
 */
package cn.com.allalia.netlib.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory2 extends Converter.Factory {
	/**
	 * Create an instance using a default {@link Gson} instance for conversion.
	 */
	public static GsonConverterFactory2 create() {
		return create(new Gson());
	}

	/**
	 * Create an instance using {@code gson} for conversion.
	 */
	public static GsonConverterFactory2 create(Gson gson) {
		// Rejects null here so that the converters never hold a null Gson.
		if (gson == null) throw new NullPointerException("gson == null");
		return new GsonConverterFactory2(gson);
	}

	private final Gson gson;

	private GsonConverterFactory2(Gson gson) {
		this.gson = gson;
	}

	/**
	 * Returns a converter for every type and ignores the annotations, so Retrofit never reaches
	 * any converter factory registered after this one.
	 */
	@Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
			Annotation[] annotations, Retrofit retrofit) {
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonResponseBodyConverter<>(gson, adapter);
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type,
	                                                      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		// Uses the same adapter lookup as the response side; Gson caches adapters per type, so
		// repeated lookups are cheap.
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonRequestBodyConverter<>(gson, adapter);
	}
}
