/*
 * Builds one shared Retrofit API object. Its OkHttp client adds language, platform and version
 * headers to every request, plus an Authorization token when one is stored. When a call returns
 * 401, the interceptor fetches a new token through a separate bare Retrofit instance, saves it
 * with a "bearer " prefix and sends the request once more. The Context passed on the first
 * getInstance call is captured by the interceptor and used for every later request.
 */
package com.torremex.www.naturallooks.restful;

import android.content.Context;

import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Read once when the main client is built and again on every token refresh, so changing it
     * after getInstance affects only refresh calls.
     */
    public static String BASE_URL = "https://shop-backend.example/api/";
    /**
     * In seconds, used for both the connect and the read timeout of the main client; the refresh
     * call does not use it.
     */
    public static final int REQ_TIMEOUT = 15;
    private static RetrofitClient instance;
    private APIWorker apiWorker;

    /**
     * Lazily creates the singleton; Context arguments on later calls are ignored because the
     * interceptor keeps the one from the first call.
     */
    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }


    private RetrofitClient(Context context) {
        buildRetrofit(context);
    }

    private void buildRetrofit(Context context) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.level(HttpLoggingInterceptor.Level.BODY);
        // keep the access token out of the logs
        interceptor.redactHeader("Authorization");

        // The auth interceptor is added before the logging one, so each logged request already
        // carries the added headers, and every proceed call is logged, including a resend after a
        // refresh.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // add global header
                    Request request = chain.request().newBuilder()
                            .addHeader("UserLanguage", String.valueOf(GlobalConstants.UserLanguageValue))
                            .addHeader("UserDevicePlatform", "2")
                            .addHeader("NewMobileVersion", "11").build();
                    // retrieve the access token
                    String accessToken = UtilityHelper.getAccessToken(context);
                    Response response;
                    // send the request with the access token to get the response
                    if (accessToken != null) {
                        // The token goes only into this copy; `request` itself stays without
                        // Authorization, so the resend below ends up with exactly one
                        // Authorization header.
                        Headers headersAuth = request.headers().newBuilder()
                                .add("Authorization", accessToken).build();
                        response = chain.proceed(request.newBuilder().headers(headersAuth).build());
                    } else {
                        // With no stored token, the request goes out with only the three global
                        // headers, and the header values are read again for each request.
                        response = chain.proceed(request);
                    }
                    // if the session is expired
                    if (response.code() == 401) {
                        // refresh the new token
                        final retrofit2.Response<DataResponse> refreshTokenResponse = getRefreshToken(context);
                        // in case the refresh token is not valid, send the original response
                        if (refreshTokenResponse.code() == 401)
                            return response;
                        // in case of an unsuccessful response or an error in the result
                        if (!refreshTokenResponse.isSuccessful())
                            return response;
                        // Each check in this chain falls back to returning the original 401, so
                        // the caller sees the failure and nothing is resent.
                        if (refreshTokenResponse.body() == null)
                            return response;
                        // getIsSucceeded is the success flag inside the body, separate from the
                        // HTTP status checked above.
                        if (!refreshTokenResponse.body().getIsSucceeded())
                            return response;
                        // The data payload is the raw token, so data "abc" is saved and sent as
                        // "bearer abc"; the resent request's response is returned whatever its
                        // code, so a second 401 does not start another refresh.
                        if (refreshTokenResponse.body().getData() == null)
                            return response;
                        // retrieve the new token successfully
                        String newToken = "bearer " + refreshTokenResponse.body().getData();
                        // save it
                        UtilityHelper.putPref("AccessToken", newToken, context);
                        // build new request with the new token
                        Request newRequest = request.newBuilder()
                                .header("Authorization", newToken)
                                .build();
                        // close the previous response connection
                        response.close();
                        // resend the new request
                        return chain.proceed(newRequest);
                    }
                    // Responses with any status other than 401 pass through unchanged.
                    return response;
                })
                .addInterceptor(interceptor)
                .connectTimeout(REQ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(REQ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Built once per singleton, against the base URL as it is at that moment.
        apiWorker = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(APIWorker.class);
    }

    /**
     * Runs synchronously on the interceptor's thread through a fresh Retrofit with a default
     * client and no interceptors. The refresh request therefore carries none of the global
     * headers, and its own 401 cannot re-enter the refresh logic. Network errors surface as
     * IOException from the intercepted call.
     */
    private retrofit2.Response<DataResponse> getRefreshToken(Context context) throws IOException {
        Retrofit retrofitBuild = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        APIWorker apiWorker = retrofitBuild.create(APIWorker.class);
        return apiWorker.getNewAccessToken(UtilityHelper.getSessionToken(context)).execute();
    }


    public APIWorker getAPIWorker() {
        return apiWorker;
    }

}
