// Stand-in for the analytics SDK's file logger: appends each log line to its file.
package com.reyun.solar.engine.utils

import java.io.File

class SolarEngineFileLogger(val file: File) {
    companion object {
        fun a(logger: SolarEngineFileLogger, first: String, second: String, third: String) =
            logger.file.appendText("$first $second $third\n")
    }
}
