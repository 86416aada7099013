package app.tasks

import android.content.Context
import android.util.Log
import com.android.billingclient.api.PurchaseHistoryRecord

/** Purchase auto-logging (TaskRunnable 0); its crash-shield key. */
object PurchaseAutoLogger

/**
 * The end of the auto-logging chain (step 1): logs each history record collected so far, with the
 * app's package and the client [version], and forgets it.
 */
class PurchaseHistoryTask(private val version: BillingClientVersion, private val context: Context, step: Int) : Runnable {
    override fun run() {
        for (type in purchaseHistory.keys) for (record in purchaseHistory.remove(type).orEmpty()) {
            Log.i("PurchaseAutoLogger", "${context.packageName} $version ${type.type} ${(record as PurchaseHistoryRecord).a}")
        }
    }
}
