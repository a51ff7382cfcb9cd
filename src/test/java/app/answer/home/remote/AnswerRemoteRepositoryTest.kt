/*
 * Checks each repository call against a MockWebServer: one canned reply is queued, the call runs,
 * then the recorded request's path and JSON body are compared. The tests also pin down what each
 * call returns. Some give the whole ApiResponse, others only its data, and the failures tested
 * here give null rather than throwing.
 */
package app.answer.home.remote

import app.answer.home.net.json.gson
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class AnswerRemoteRepositoryTest {
    private val server = MockWebServer()

    @BeforeTest
    fun start() {
        server.start()
        // server.url("/") ends in a slash, as Retrofit requires. createAnswerApi reads this
        // property when it builds, so it is set before any repository is created in call.
        System.setProperty("answer.baseUrl", server.url("/").toString())
    }

    @AfterTest
    fun stop() = server.shutdown()

    /** Answers [reply] to [call] and checks the request's path and JSON body. */
    private fun <T> call(path: String, body: String, reply: String, call: suspend AnswerRemoteRepository.() -> T): T {
        server.enqueue(MockResponse().setBody(reply))
        // A fresh repository is created for each call, after the base URL is set. runBlocking
        // waits until the suspend call has finished.
        val result = runBlocking { AnswerRemoteRepository().call() }
        // takeRequest waits for the request the call sent, so it must come after the call. It also
        // relies on exactly one reply being queued per request.
        val request = server.takeRequest()
        assertEquals(path, request.path)
        // Both sides are parsed into maps, so key order and spacing don't matter. Gson turns an
        // empty string into null, so passing "" for the GET calls checks that the request carried
        // no body.
        assertEquals(gson().fromJson(body, Map::class.java), gson().fromJson(request.body.readUtf8(), Map::class.java))
        return result
    }

    @Test fun wxLoginSendsItsFieldsAndLogsNoCode() {
        val out = System.out
        // Standard output is captured so the test can prove the login code "secret" never gets
        // printed.
        val log = ByteArrayOutputStream().also { System.setOut(PrintStream(it)) }
        val login = call("/wxLogin", """{"code":"secret","deviceId":"d","position":"p","phoneNo":"1"}""", """{"data":{"userId":"u"}}""") {
            wxLogin("secret", "d", "p", "1")
        }
        // Restored before the asserts, so a failing assert does not leave System.out redirected.
        System.setOut(out)
        assertEquals("u", login?.data?.userId)
        assertFalse("secret" in log.toString())
    }

    @Test fun getFirstQuestion() = assertEquals("q", call("/getFirstQuestion", "{}", """{"data":{"questionId":"q"}}""") { getFirstQuestion() }?.data?.questionId)

    @Test fun getQuestion() = assertEquals(listOf("a"), call("/getQuestion", """{"userId":"u"}""", """{"data":{"selections":["a"]}}""") { getQuestion("u") }?.data?.selections)

    @Test fun completedTask() = assertEquals("done", call("/completedTask", """{"taskNo":"t"}""", """{"data":"done"}""") { completedTask("t") }?.data)

    @Test fun seeAdRedOrTask() = assertEquals("seen", call("/seeAdRedOrTask", """{"no":"n","type":"t"}""", """{"data":"seen"}""") { seeAdRedOrTask("n", "t") }?.data)

    @Test fun openRedEnvelope() = assertEquals(0.5, call("/openRedEnvelope", """{"userId":"u","redEnveNo":"r"}""", """{"data":{"money":0.5}}""") { openRedEnvelope("u", "r") }?.data?.money)

    @Test fun checkSelection() = assertEquals("r", call("/checkSelection", """{"userId":"u","selection":"s","questionId":"q"}""", """{"data":{"redEnvelopeNo":"r"}}""") {
        checkSelection("u", "s", "q")
    }?.data?.redEnvelopeNo)

    /**
     * MockWebServer's recorded path includes the query string, so this also checks that userId
     * travels as ?userId=u.
     */
    @Test fun seeAd() = assertEquals("seen", call("/seeAd?userId=u", "", """{"data":"seen"}""") { seeAd("u") }?.data)

    /**
     * From here on, the results are read directly (taskNos, money, opened and so on), so these
     * calls hand back data rather than the envelope.
     */
    @Test fun getUnFinishedUserTasks() = assertEquals(listOf("t"), call("/getUnFinishedUserTasks", "", """{"data":{"taskNos":["t"]}}""") { getUnFinishedUserTasks() }?.taskNos)

    /**
     * The JSON value 2 arrives as 2.0 because money is a Double.
     */
    @Test fun getUserInfo() = assertEquals(2.0, call("/getUserInfo?userId=u", "", """{"data":{"money":2}}""") { getUserInfo("u") }?.money)

    @Test fun getTenRedEnvelope() = assertEquals(3, call("/getTenRedEnvelope?userId=u", "", """{"data":{"opened":3}}""") { getTenRedEnvelope("u") }?.opened)

    @Test fun openLuckDraw() = assertEquals(0.2, call("/openLuckDraw?userId=u", "", """{"data":{"prize":0.2}}""") { openLuckDraw("u") }?.prize)

    @Test fun getSwitch() = assertEquals(true, call("/getSwitch?userId=u", "", """{"data":{"showAd":true}}""") { getSwitch("u") }?.showAd)

    @Test fun getBulletScreens() = assertEquals("hi", call("/getBulletScreens", "", """{"data":[{"text":"hi"}]}""") { getBulletScreens() }?.single()?.text)

    @Test fun deleteSelf() = assertEquals("gone", call("/deleteSelf", "{}", """{"data":"gone"}""") { deleteSelf() }?.data)

    @Test fun failedCallsGiveNull() {
        // Each reply is queued twice, once for each of the two calls. Both a 500 status and an
        // unparsable body must end in null.
        for (reply in listOf(MockResponse().setResponseCode(500), MockResponse().setBody("not json"))) {
            server.enqueue(reply)
            server.enqueue(reply)
            runBlocking {
                assertNull(AnswerRemoteRepository().getQuestion("u"))
                assertNull(AnswerRemoteRepository().getUserInfo("u"))
            }
        }
    }

    /**
     * With {"code":1}, Gson leaves data null, and a call that returns only data then gives null.
     */
    @Test fun responseWithoutDataGivesNullFromDataCalls() = assertNull(call("/getUserInfo?userId=u", "", """{"code":1}""") { getUserInfo("u") })
}
