// Stand-in for datatransport's runtime types: an event and the backend context it is sent to.
package com.google.android.datatransport.runtime

class TransportContext(val backendName: String)

class EventInternal(val transportName: String)
