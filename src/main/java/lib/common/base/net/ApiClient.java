/*
 * A lazily created singleton holding one Retrofit instance. It uses OkHttp with 15-second connect,
 * read and write timeouts, Gson conversion and RxJava2 call adapters. The constructor calls init,
 * and init can be called again to rebuild with the current server line. Services created before a
 * rebuild keep the old instance. The static helpers wrap a JSON object or string as an
 * application/json request body.
 */
package lib.common.base.net;

import android.text.TextUtils;

import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LineReplacer;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求客户端：Retrofit + OkHttp，Gson 解析，RxJava2 回调。
 * 每个请求带上已保存的 accessToken（请求头 token）。
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ApiClient instance;
    private Retrofit retrofit;

    private ApiClient() {
        init();
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * (Re)builds the client; the base URL is the HTTP server after the selected line replacement.
     */
    public void init() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The token is read on every request rather than when the client is built, so
                    // a login after init is picked up. An empty or missing token sends the request
                    // without the header.
                    String token = AppPrefs.getInstance().getAccessToken();
                    Request request = chain.request();
                    if (!TextUtils.isEmpty(token)) {
                        request = request.newBuilder().header("token", token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(LineReplacer.replaceLine(ServerEndpoint.HTTP_SERVER.getUrl()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public static Retrofit getRetrofit() {
        return getInstance().retrofit;
    }

    /**
     * JSON 请求体
     */
    public static RequestBody toRequestBody(JSONObject json) {
        // The JSONObject overloads all serialize with toString and then go through toBody(String).
        return toBody(json.toString());
    }

    public static RequestBody toBody(JSONObject json) {
        return toRequestBody(json);
    }

    /**
     * The string is sent as-is with the UTF-8 JSON media type and is not checked to be valid JSON.
     */
    public static RequestBody toBody(String json) {
        return RequestBody.create(JSON, json);
    }

    public static RequestBody toJsonBody(JSONObject json) {
        return toRequestBody(json);
    }

    public static RequestBody encodeBody(JSONObject json) {
        return toRequestBody(json);
    }
}
