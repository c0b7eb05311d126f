// Stand-in for the publisher SDK's core: the account service other SDK parts look up in
// ServiceManager (LilithSDK registers it at init).
package com.galnotra.sdk.account;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;

public interface AccountService {
    /** The signed-in account, or null. */
    User getCurrentUser();

    /** The role last reported through LilithSDK.reportRoleInfo, or null. */
    RoleInfo getCurrentRoleInfo();
}
