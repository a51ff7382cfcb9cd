package app.answer.home.net

/** The backend's envelope around every answer: [code] 0 on success, [message], and [data] when there is any. */
data class ApiResponse<T>(val code: Int, val message: String?, val data: T?)
