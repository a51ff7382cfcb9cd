package app.answer.home.net.json

import com.google.gson.Gson

private val shared = Gson()

/** The one Gson that request bodies and Retrofit's converter share. */
fun gson(): Gson = shared
