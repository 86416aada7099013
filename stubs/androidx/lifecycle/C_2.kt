// Stand-in for androidx.lifecycle's MutableLiveData (C_2): a LiveData whose value anyone may set.
package androidx.lifecycle

class C_2 : A_2() {
    override var value: Any?
        get() = super.value
        public set(v) {
            super.value = v
        }
}
