/*
 * Wraps the remote answer API in suspend functions that each build a request, call the shared
 * AnswerApi instance and return its result. Any exception is caught, logged with a fixed tag, and
 * turned into a null result. Calls that send a body put their string fields in a HashMap,
 * serialize it with gson and send it as a JSON request body. The other calls pass the id straight
 * to the API. Several of them return only the response's data field, so callers get the model
 * itself. The API instance is the only state, and it is created on first use.
 */
package app.answer.home.remote

import app.answer.home.model.BulletScreen
import app.answer.home.model.LoginResult
import app.answer.home.model.LuckDraw
import app.answer.home.model.Question
import app.answer.home.model.RedEnvelope
import app.answer.home.model.SelectionResult
import app.answer.home.model.SwitchInfo
import app.answer.home.model.TenRedEnvelope
import app.answer.home.model.UnFinishedUserTasks
import app.answer.home.model.UserInfo
import app.answer.home.net.ApiResponse
import app.answer.home.net.json.gson
import com.testlife.keeplive.ad.log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class AnswerRemoteRepository {
    /**
     * The lazy delegate runs createAnswerApi once, on the first getService call, and every later
     * call reuses that same instance.
     */
    private val apiLazy by lazy {
        createAnswerApi()
    }

    fun getService(): AnswerApi {
        return apiLazy
    }

    /**
     * Returns the whole ApiResponse, so the caller can read the login status as well as the
     * LoginResult; null means the request or the serialization threw.
     */
    suspend fun wxLogin(code: String?, deviceId: String?, position: String?, phoneNo: String?): ApiResponse<LoginResult>? {
        try {
            val nameValuePairs = HashMap<String, String?>()
            nameValuePairs["code"] = code
            nameValuePairs["deviceId"] = deviceId
            nameValuePairs["position"] = position
            nameValuePairs["phoneNo"] = phoneNo
            // The login code is a credential and is not written to the log
            log("wxLogin deviceId: $deviceId, position: $position", "AnswerRemoteRepository::")

            // Each body-based method repeats this step: the map becomes a JSON object string, sent
            // with a UTF-8 JSON media type; for example, code "a" and deviceId "d" give a body
            // with the keys code and deviceId and their values.
            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().wxLogin(body)
        } catch (e: Exception) {
            // Only the exception message is logged. The caller just receives null and cannot tell
            // a network failure from a serialization failure.
            log("wxLogin error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun getFirstQuestion(): ApiResponse<Question>? {
        try {
            val nameValuePairs = HashMap<String, String?>()
            // The map is empty, so the request body is an empty JSON object; this call sends no
            // user id, unlike getQuestion.
            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().getFirstQuestion(body)
        } catch (e: Exception) {
            log("getQuestion error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun getQuestion(userId: String?): ApiResponse<Question>? {
        try {
            val nameValuePairs = HashMap<String, String?>()
            nameValuePairs["userId"] = userId

            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().getQuestion(body)
        } catch (e: Exception) {
            log("getQuestion error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun completedTask(taskNo: String?): ApiResponse<String>? {
        try {
            val nameValuePairs = HashMap<String, String?>()
            nameValuePairs["taskNo"] = taskNo

            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().completedTask(body)
        } catch (e: Exception) {
            log("completedTask error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun seeAdRedOrTask(no: String?, type: String?): ApiResponse<String>? {
        try {
            val nameValuePairs = HashMap<String, String?>()
            nameValuePairs["no"] = no
            nameValuePairs["type"] = type
            // Unlike wxLogin, this logs every field that is sent, both no and type.
            log("seeAdRedOrTask: $nameValuePairs", "AnswerRemoteRepository::")

            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().seeAdRedOrTask(body)
        } catch (e: Exception) {
            log("getQuestion error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun openRedEnvelope(userId: String?, redEnvelopeNo: String?): ApiResponse<RedEnvelope>? {
        try {
            val nameValuePairs = HashMap<String, String?>()
            nameValuePairs["userId"] = userId
            // The JSON key is redEnveNo, not the parameter name, so renaming the key changes what
            // the server receives.
            nameValuePairs["redEnveNo"] = redEnvelopeNo
            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().openRedEnvelope(body)
        } catch (e: Exception) {
            log("openRedEnvelope error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }

    /**
     * The answer check sends the user, the chosen selection and the question id together, and
     * returns the full response wrapping the SelectionResult.
     */
    suspend fun checkSelection(userId: String?, selection: String?, questionId: String?): ApiResponse<SelectionResult>? {
        try {
            val nameValuePairs = HashMap<String, String?>()
            nameValuePairs["userId"] = userId
            nameValuePairs["selection"] = selection
            nameValuePairs["questionId"] = questionId
            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().checkSelection(body)
        } catch (e: Exception) {
            log("checkSelection error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun seeAd(userId: String): ApiResponse<String>? {
        try {
            // The userId goes straight to the API method, with no JSON body, and the failure log
            // here has no exception message.
            return getService().seeAd(userId)
        } catch (e: Exception) {
            log("seeAd: ", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun getUnFinishedUserTasks(): UnFinishedUserTasks? {
        try {
            // Only the data field is returned, so null means either that the call threw or that
            // the response carried no data; the safe call also covers a null response.
            return getService().getUnFinishedUserTasks()?.data
        } catch (e: Exception) {
            log("getUnFinishedUserTasks: ", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun getUserInfo(userId: String): UserInfo? {
        try {
            // This and the following getters unwrap data the same way, so any status carried in
            // ApiResponse is dropped before the caller sees it.
            return getService().getUserInfo(userId).data
        } catch (e: Exception) {
            log("getUserInfo: ", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun getTenRedEnvelope(userId: String?): TenRedEnvelope? {
        try {
            return getService().getTenRedEnvelope(userId).data
        } catch (e: Exception) {
            log("getTenRedEnvelope: ", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun openLuckDraw(userId: String?): LuckDraw? {
        try {
            return getService().openLuckDraw(userId).data
        } catch (e: Exception) {
            log("openLuckDraw: ", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun getSwitch(userId: String?): SwitchInfo? {
        try {
            return getService().getSwitch(userId)?.data
        } catch (e: Exception) {
            log("getSwitch: ", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun getBulletScreens(): List<BulletScreen>? {
        try {
            // The list comes back as the server sent it. It can be empty, while null means failure
            // or missing data.
            return getService().getBulletScreens().data
        } catch (e: Exception) {
            log("getBulletScreens: ", "AnswerRemoteRepository::")
        }
        return null
    }

    suspend fun deleteSelf(): ApiResponse<String>? {
        try {
            // The map is typed with non-null values and stays empty, so the request body is an
            // empty JSON object; the server must identify the account some other way than this
            // body.
            val nameValuePairs = HashMap<String, String>()

            val body = gson().toJson(nameValuePairs).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return getService().deleteSelf(body)
        } catch (e: Exception) {
            log("deleteSelf error!: ${e.message}", "AnswerRemoteRepository::")
        }
        return null
    }
}
