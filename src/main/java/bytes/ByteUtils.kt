package bytes

import android.os.Parcel

object ByteUtils {
    /** The duration, then the items as a list, as Parcel bytes (Parcel.unmarshall reads them back). */
    fun encode(durationUs: Long, items: List<*>): ByteArray = Parcel.obtain().run {
        try {
            writeLong(durationUs)
            writeList(items)
            marshall()
        } finally {
            recycle()
        }
    }
}
