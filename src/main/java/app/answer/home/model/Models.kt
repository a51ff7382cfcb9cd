/*
 * Payloads that ApiResponse.data carries for each endpoint. Every field is nullable because Gson
 * leaves any field missing from the reply as null, and the tests send partial objects.
 */
package app.answer.home.model

data class LoginResult(val userId: String?)

data class Question(val questionId: String?, val title: String?, val selections: List<String>?)

data class SelectionResult(val right: Boolean?, val redEnvelopeNo: String?)

data class RedEnvelope(val money: Double?)

data class UnFinishedUserTasks(val taskNos: List<String>?)

data class UserInfo(val userId: String?, val money: Double?)

data class TenRedEnvelope(val opened: Int?)

data class LuckDraw(val prize: Double?)

data class SwitchInfo(val showAd: Boolean?)

data class BulletScreen(val text: String?)
