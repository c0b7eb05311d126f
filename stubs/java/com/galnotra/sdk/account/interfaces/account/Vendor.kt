// Stand-in for the publisher SDK's account module interface: who provides a one-key login service.
package com.galnotra.sdk.account.interfaces.account

enum class Vendor { CHUANG_LAN }
