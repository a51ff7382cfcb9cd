// Stand-in for the quiz backend, which can't be had here: state in memory; calls naming no user act for the last login.
package app.answer.home.backend

import app.answer.home.model.*
import app.answer.home.net.ApiResponse
import app.answer.home.net.json.gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

private val bank = listOf(
    Question("q1", "2 + 2 = ?", listOf("3", "4", "5")) to "4",
    Question("q2", "Which is a planet?", listOf("Mars", "Moon")) to "Mars",
)

private class User(val id: String) {
    var money = 0.0
    var answered = -1
    var opened = 0
    val envelopes = HashMap<String, Double>()
    val tasks = mutableListOf("task1", "task2", "task3")
}

private val users = HashMap<String, User>()
private var current: User? = null

fun main() {
    val server = HttpServer.create(InetSocketAddress(Integer.getInteger("answer.port", 8080)), 0)
    server.createContext("/") { exchange ->
        val input = HashMap<String, String>()
        exchange.requestURI.rawQuery?.split("&")?.forEach {
            input[it.substringBefore("=")] = URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        gson().fromJson(exchange.requestBody.reader().readText(), Map::class.java)?.forEach { (k, v) -> input["$k"] = "$v" }
        val reply = synchronized(users) { answer(exchange.requestURI.path.substringAfterLast("/"), input) }
        val bytes = gson().toJson(reply).toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    println("Stand-in backend on port ${server.address.port}")
}

private fun ok(data: Any?) = ApiResponse(0, "ok", data)

private fun refuse(message: String) = ApiResponse(1, message, null)

private fun answer(path: String, input: Map<String, String>): ApiResponse<*> {
    when (path) {
        "wxLogin" -> {
            if (input["code"].isNullOrEmpty()) return refuse("empty login code")
            val id = "u-" + input["deviceId"]
            current = users.getOrPut(id) { User(id) }
            return ok(LoginResult(id))
        }
        "getFirstQuestion" -> return ok(bank[0].first)
        "getBulletScreens" -> return ok(users.values.map { BulletScreen("${it.id} has won ${it.money}") })
    }
    val user = (if ("userId" in input) users[input["userId"]] else current) ?: return refuse("unknown user")
    return when (path) {
        "getQuestion" -> ok(bank[(user.answered + 1) % bank.size].first)
        "checkSelection" -> {
            val index = bank.indexOfFirst { it.first.questionId == input["questionId"] }
            if (index < 0) return refuse("unknown question")
            user.answered = index
            val right = bank[index].second == input["selection"]
            val no = if (right) "${user.id}-r$index" else null
            no?.let { user.envelopes[it] = 0.1 * (index + 1) }
            ok(SelectionResult(right, no))
        }
        "openRedEnvelope" -> user.envelopes.remove(input["redEnveNo"])?.let {
            user.money += it
            user.opened++
            ok(RedEnvelope(it))
        } ?: refuse("unknown red envelope")
        "getUserInfo" -> ok(UserInfo(user.id, user.money))
        "getUnFinishedUserTasks" -> ok(UnFinishedUserTasks(user.tasks))
        "completedTask" -> if (user.tasks.remove(input["taskNo"])) ok("completed ${input["taskNo"]}") else refuse("unknown task")
        "seeAd" -> ok("ad seen by ${user.id}")
        "seeAdRedOrTask" -> ok("ad seen for ${input["type"]} ${input["no"]}")
        "getTenRedEnvelope" -> ok(TenRedEnvelope(user.opened % 10))
        "openLuckDraw" -> ok(LuckDraw(0.01 * (user.answered + 1 + user.opened)))
        "getSwitch" -> ok(SwitchInfo(user.money < 1.0))
        "deleteSelf" -> {
            users.remove(user.id)
            current = null
            ok("deleted ${user.id}")
        }
        else -> refuse("unknown path $path")
    }
}
