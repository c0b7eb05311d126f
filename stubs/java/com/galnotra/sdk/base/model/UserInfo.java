// Stand-in for the publisher SDK's core: what the SDK knows about the signed-in account.
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class UserInfo {
    private final String lilithId;
    private final String gmOpenId;
    private final String sdkServerRegion;
    private final boolean newReg;
    private final String bindPhone;
    private final String bindEmail;
    private final String loginCityName;
    private final String loginCountryName;
    private final Set<LoginType> loginTypes;

    public UserInfo(String lilithId, String gmOpenId, String sdkServerRegion, boolean newReg,
                    String bindPhone, String bindEmail, String loginCityName,
                    String loginCountryName, Set<LoginType> loginTypes) {
        this.lilithId = lilithId;
        this.gmOpenId = gmOpenId;
        this.sdkServerRegion = sdkServerRegion;
        this.newReg = newReg;
        this.bindPhone = bindPhone;
        this.bindEmail = bindEmail;
        this.loginCityName = loginCityName;
        this.loginCountryName = loginCountryName;
        this.loginTypes = loginTypes.isEmpty()
                ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(loginTypes));
    }

    public String getLilithId() {
        return lilithId;
    }

    public String getGmOpenId() {
        return gmOpenId;
    }

    public String getSdkServerRegion() {
        return sdkServerRegion;
    }

    /** True only for the sign-in that created the account. */
    public boolean isNewReg() {
        return newReg;
    }

    /** "" when no phone is bound. */
    public String getBindPhone() {
        return bindPhone;
    }

    /** "" when no e-mail is bound. */
    public String getBindEmail() {
        return bindEmail;
    }

    public String getLoginCityName() {
        return loginCityName;
    }

    public String getLoginCountryName() {
        return loginCountryName;
    }

    public boolean containsLoginType(LoginType type) {
        return loginTypes.contains(type);
    }

    /** The address the account signs in from: the device's first non-loopback IPv4 address, or "". */
    public String getIp() {
        try {
            for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(net.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read: no address
        }
        return "";
    }
}
