package com.meltetix.kegel.IAPHelpers

///IAP Product Names
///IAP product identifiers grouped together
class IAPProductNames() {
    companion object {
        val proUpgrade = "com.meltetix.kegel.pro"
    }
}
