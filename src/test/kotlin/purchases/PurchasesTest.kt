/*
 * Robolectric tests run billing jobs against the stub BillingClient and check PigeonMessageHandler
 * turning billing results into reply messages. done counts its runs in ran, and channel collects
 * what it sends as successes. CrashShield's global state is reset after each test.
 */
package purchases

import app.dispatch.DispatchRunnable
import app.tasks.*
import billing.*
import channel.ReplyChannel
import com.android.billingclient.api.*
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import shield.CrashShield
import webview.pigeon.PigeonMessageHandler

@RunWith(RobolectricTestRunner::class)
class PurchasesTest {
    private val client = BillingClient()
    private var ran = 0
    private val done = Runnable { ran++ }
    private val rec = PurchaseHistoryRecord("""{"purchaseToken":"t1","productId":"p1"}""", "sig")
    private val sent = mutableListOf<Any?>()
    private val channel = PigeonMessageHandler(object : ReplyChannel {
        override fun success(result: Any?) { sent += result }
        override fun error(error: Throwable?) {}
    }, 0)
    private val ok = BillingResult(0, "")

    /**
     * CrashShield's flags outlive a test instance, so a class left marked as crashing would skip
     * work in later tests.
     */
    @After fun reset() {
        CrashShield.enabled = false
        CrashShield.crashing.clear()
    }

    @Test fun skuDetails() {
        client.products += listOf(ProductDetails("a", "subs"), ProductDetails("b", "subs"))
        val w = SkuBillingWrapper(client)
        // Only product a of type subs matches the query, and done runs once after the details are
        // stored.
        DispatchRunnable(1, w, done, ProductType.SUBS, arrayListOf("a")).run()
        assertEquals(listOf(client.products[0]), w.details)
        assertEquals(1, ran)
    }

    @Test fun productDetails() {
        client.products += listOf(ProductDetails("a", "subs"), ProductDetails("a", "inapp"))
        val w = ProductBillingWrapper(client)
        // The type picks the inapp entry over the subs one with the same id.
        DispatchRunnable(2, w, done, ProductType.INAPP, arrayListOf("a")).run()
        assertEquals(listOf(client.products[1]), w.details)
        assertEquals(1, ran)
    }

    @Test fun productDetailsWithoutParamsMakeNoQuery() {
        // A product list holding an Int instead of ids is expected to make no query, so done never
        // runs.
        DispatchRunnable(2, ProductBillingWrapper(client), done, ProductType.INAPP, arrayListOf(1)).run()
        assertEquals(0, ran)
    }

    @Test fun throwInQueryIsShieldedAndSkipsTheClass() {
        CrashShield.enabled = true
        val w = SkuBillingWrapper(client)
        // The shielded throw from the callback marks SkuBillingWrapper as crashing; after that the
        // same job does nothing and done is not run.
        DispatchRunnable(1, w, Runnable { error("x") }, ProductType.SUBS, arrayListOf("a")).run()
        assertTrue(CrashShield.isCrashing(SkuBillingWrapper::class.java))
        DispatchRunnable(1, w, done, ProductType.SUBS, arrayListOf("a")).run()
        assertEquals(0, ran)
    }

    @Test fun autoLogging() {
        client.history["subs"] = listOf(rec)
        val ctx = RuntimeEnvironment.getApplication()
        val ref = Ref.ObjectRef<Any>().apply { element = LegacyBillingWrapper(client) }
        // Task 0 is expected to log, under the PurchaseAutoLogger tag, the package name, the
        // billing version, the product type and the record's original JSON.
        TaskRunnable(ref, 0, BillingClientVersion.V2_V4, ctx).run()
        assertTrue(ShadowLog.getLogsForTag("PurchaseAutoLogger").any { it.msg == "${ctx.packageName} V2_V4 subs ${rec.a}" })
    }

    @Test fun legacyHistory() {
        client.history["inapp"] = listOf(rec)
        val w = LegacyBillingWrapper(client)
        // Task 1 on the legacy wrapper, like task 2 on the modern one, stores the history under
        // its type and then runs done.
        TaskRunnable(w, 1, ProductType.INAPP, done).run()
        assertEquals(listOf(rec), w.history[ProductType.INAPP])
        assertEquals(1, ran)
    }

    @Test fun modernHistory() {
        client.history["subs"] = listOf(rec)
        val w = ModernBillingWrapper(client)
        TaskRunnable(w, 2, ProductType.SUBS, done).run()
        assertEquals(listOf(rec), w.history[ProductType.SUBS])
        assertEquals(1, ran)
    }

    @Test fun identifier() {
        // Codes are mapped, not copied: 7 becomes 10 here, -1 becomes 2, and 12 stays 12 in the
        // tests below.
        channel.replyWithIdentifier(BillingResult(7, "owned"))
        assertEquals(listOf(BillingResultMessage(10, "owned")), sent)
    }

    @Test fun identifierReply() {
        channel.replyWithIdentifierReply(BillingResult(-1, "gone"))
        assertEquals(BillingResultMessage(2, "gone"), (sent[0] as IdentifierReply).billingResult)
    }

    @Test fun sessionId() {
        channel.replyWithSessionId(BillingResult(12, "net"))
        assertEquals(BillingResultMessage(12, "net"), (sent[0] as SessionIdRequest).billingResult)
    }

    @Test fun purchases() {
        val json = """{"orderId":"o","token":"t","productIds":["x","y"],"purchaseTime":5}"""
        // The JSON has no quantity, so it defaults to 1.
        channel.replyWithPurchases(ok, listOf(Purchase(json, "s")))
        val reply = sent[0] as PurchasesReply
        assertEquals(listOf(PurchaseMessage("o", 5, "t", listOf("x", "y"), 1, json, "s")), reply.purchases)
    }

    @Test fun purchaseHistory() {
        var got: PurchaseHistoryReply? = null
        // The record has both token and purchaseToken, and the handler is expected to take t from
        // token. The single productId becomes a one-item list.
        val r = PurchaseHistoryRecord("""{"token":"t","purchaseToken":"u","productId":"p","quantity":2}""", "s")
        PigeonMessageHandler(PurchaseHistoryListener { got = it }, 0).replyWithPurchaseHistory(ok, arrayListOf(r))
        val p = got!!.purchases.single()
        assertEquals(listOf("t", listOf("p"), 2L, "s"), listOf(p.purchaseToken, p.productIds, p.quantity, p.signature))
    }

    @Test fun historyRecordWithoutSignatureFails() {
        val h = PigeonMessageHandler(PurchaseHistoryListener { fail() }, 0)
        // A record with a null signature throws from the handler itself, and the listener is never
        // reached.
        assertThrows(IllegalStateException::class.java) { h.replyWithPurchaseHistory(ok, arrayListOf(PurchaseHistoryRecord(rec.a, null))) }
    }
}
