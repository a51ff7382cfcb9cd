/*
 * Declares the backend's endpoints for Retrofit and builds the client that calls them. POST calls
 * take a ready-made JSON RequestBody, so the caller decides which fields are sent. GET calls carry
 * at most userId, as a query parameter. The shared Gson decodes every reply into ApiResponse,
 * using the model named in its type argument.
 */
package app.answer.home.remote

import app.answer.home.model.*
import app.answer.home.net.ApiResponse
import app.answer.home.net.json.gson
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The quiz backend's HTTP API: a JSON body, or userId as a query parameter. */
interface AnswerApi {
    @POST("wxLogin")
    suspend fun wxLogin(@Body body: RequestBody): ApiResponse<LoginResult>

    @POST("getFirstQuestion")
    suspend fun getFirstQuestion(@Body body: RequestBody): ApiResponse<Question>

    @POST("getQuestion")
    suspend fun getQuestion(@Body body: RequestBody): ApiResponse<Question>

    @POST("completedTask")
    suspend fun completedTask(@Body body: RequestBody): ApiResponse<String>

    @POST("seeAdRedOrTask")
    suspend fun seeAdRedOrTask(@Body body: RequestBody): ApiResponse<String>

    @POST("openRedEnvelope")
    suspend fun openRedEnvelope(@Body body: RequestBody): ApiResponse<RedEnvelope>

    @POST("checkSelection")
    suspend fun checkSelection(@Body body: RequestBody): ApiResponse<SelectionResult>

    @POST("deleteSelf")
    suspend fun deleteSelf(@Body body: RequestBody): ApiResponse<String>

    /**
     * The GET calls send no body. The value goes into the URL as ?userId=..., which is what the
     * tests check for.
     */
    @GET("seeAd")
    suspend fun seeAd(@Query("userId") userId: String): ApiResponse<String>

    @GET("getUnFinishedUserTasks")
    suspend fun getUnFinishedUserTasks(): ApiResponse<UnFinishedUserTasks>?

    @GET("getUserInfo")
    suspend fun getUserInfo(@Query("userId") userId: String): ApiResponse<UserInfo>

    /**
     * When userId is null, Retrofit leaves the parameter out, so the request goes to
     * getTenRedEnvelope with no query at all.
     */
    @GET("getTenRedEnvelope")
    suspend fun getTenRedEnvelope(@Query("userId") userId: String?): ApiResponse<TenRedEnvelope>

    @GET("openLuckDraw")
    suspend fun openLuckDraw(@Query("userId") userId: String?): ApiResponse<LuckDraw>

    @GET("getSwitch")
    suspend fun getSwitch(@Query("userId") userId: String?): ApiResponse<SwitchInfo>?

    @GET("getBulletScreens")
    suspend fun getBulletScreens(): ApiResponse<List<BulletScreen>>
}

/** Builds [AnswerApi] on the server named by the system property `answer.baseUrl`, this machine by default. */
fun createAnswerApi(): AnswerApi {
    // The property is read on every call, so a value set before building takes effect. Retrofit
    // rejects a base URL that does not end in a slash, which is why the default ends in one.
    return Retrofit.Builder()
        .baseUrl(System.getProperty("answer.baseUrl", "http://localhost:8080/"))
        .addConverterFactory(GsonConverterFactory.create(gson()))
        .build()
        .create(AnswerApi::class.java)
}
