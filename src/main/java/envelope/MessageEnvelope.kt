package envelope

/** The billing client's result of a call (response code, debug message), as the plugin gets it. */
typealias MessageEnvelope = com.android.billingclient.api.BillingResult
