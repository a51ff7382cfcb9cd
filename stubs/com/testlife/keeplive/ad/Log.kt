// Stand-in for the outside keeplive library's logger, which no registry serves: writes the tag, then the message, to standard output.
package com.testlife.keeplive.ad

fun log(message: String, tag: String) = println("$tag $message")
