/*
 * Component 0 of ComponentCenter: the logged-in account of the SDK process, its session, the
 * game role that the game reported, its VIP state, and values that the login flow keeps for a while (such as an
 * activation code). The account and session saved in AccountStore come back when the process
 * starts.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.VipInfo;

import java.util.HashMap;
import java.util.Map;

public class UserManager extends AbstractInvocable {

    private final Map<String, Object> values = new HashMap<>();
    private volatile User user;
    private volatile LoginSession session;
    private RoleInfo roleInfo;
    private VipInfo vipInfo;

    @Override
    public void onCreate() {
        AccountStore store = (AccountStore) SdkCore.getInstance().getStorage(0);
        session = store.getSession();
        user = session != null ? session.getUser() : store.getUser();
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** Keeps what changed in the current user in AccountStore, with its session when it has one. */
    public void saveCurrentUser() {
        AccountStore store = (AccountStore) SdkCore.getInstance().getStorage(0);
        if (session != null) {
            store.saveSession(session);
        } else if (user != null) {
            store.saveUser(user);
        }
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public LoginSession getSession() {
        return session;
    }

    public void setSession(LoginSession session) {
        this.session = session;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public boolean hasValue(String key) {
        return values.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) {
        return (T) values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    /** Forgets the account, here and in AccountStore. */
    public void logout() {
        int type = user == null || user.getLoginType() == null ? -1 : user.getLoginType().getLoginType();
        user = null;
        session = null;
        ((AccountStore) SdkCore.getInstance().getStorage(0)).clear();
        SdkCore.getInstance().notifyLogout(type);
    }
}
