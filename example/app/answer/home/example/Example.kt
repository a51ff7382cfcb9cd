package app.answer.home.example

import app.answer.home.remote.AnswerRemoteRepository
import kotlin.system.exitProcess

/** Walks an app's flow through every call. Arguments: login code, device id, answer to the first question. */
suspend fun main(args: Array<String>): Unit = with(AnswerRemoteRepository()) {
    val login = wxLogin(args.getOrElse(0) { "code-1" }, args.getOrElse(1) { "device-1" }, "home", null)
    println("wxLogin: $login")
    val userId = login?.data?.userId
    val first = getFirstQuestion()
    println("getFirstQuestion: $first")
    val selection = checkSelection(userId, args.getOrElse(2) { "4" }, first?.data?.questionId)
    println("checkSelection: $selection")
    println("openRedEnvelope: ${openRedEnvelope(userId, selection?.data?.redEnvelopeNo)}")
    println("getQuestion: ${getQuestion(userId)}")
    println("getUserInfo: ${getUserInfo(userId.orEmpty())}")
    val tasks = getUnFinishedUserTasks()
    println("getUnFinishedUserTasks: $tasks")
    println("completedTask: ${completedTask(tasks?.taskNos?.firstOrNull())}")
    println("seeAd: ${seeAd(userId.orEmpty())}")
    println("seeAdRedOrTask: ${seeAdRedOrTask(tasks?.taskNos?.lastOrNull(), "task")}")
    println("getTenRedEnvelope: ${getTenRedEnvelope(userId)}")
    println("openLuckDraw: ${openLuckDraw(userId)}")
    println("getSwitch: ${getSwitch(userId)}")
    println("getBulletScreens: ${getBulletScreens()}")
    println("deleteSelf: ${deleteSelf()}")
    // OkHttp's idle threads would keep the JVM up for a minute
    exitProcess(0)
}
