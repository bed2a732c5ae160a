/*
 * What the SDK server says about the logged-in account: the ways it can log in (its bindings),
 * its identity check and its profile.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Serializable so a whole account record can travel in a Bundle:
 * SDKRemoteService.queryCurrentUserInfo puts it there under "UserInfo" to send it from the SDK
 * process to the main one. Flags and names are plain set-and-read values with no checks; only the
 * bound-type map and the extras map have logic around them.
 */
public class UserInfo implements Serializable {

    /** The bound login types, each with its binding details ("bound_id"). */
    private final HashMap<LoginType, HashMap<String, String>> boundLoginTypes = new HashMap<>();
    /**
     * Free-form extras keyed by bundle key. putUserExtra adds to this map and getUserExtra hands
     * out this same map, so a caller's edits change the account record directly.
     */
    private final HashMap<String, String> userExtra = new HashMap<>();
    /**
     * Read across processes by SDKRemoteService.isCurrentUserNewReg, which reports false instead
     * when there is no current user.
     */
    private boolean newReg;
    private boolean identified;
    private boolean abusePrevented;
    private boolean hasPass;
    private int restPoint;
    private String userRegion;
    private String ip;
    private String bindPGSName;
    private String bindFaceBookName;
    private String bindGoogleName;
    private String bindEmail;
    private String bindPhone;
    private String associatePhone;
    private String associateEmail;
    private String open_id;
    private String gmOpenId;
    private String lilithId;

    /**
     * Returns the map's live key view, not a copy. Removing an element from the set unbinds that
     * type here, and later adds or removes show up in the set already handed out.
     */
    public Set<LoginType> getBoundLoginTypes() {
        return boundLoginTypes.keySet();
    }

    /**
     * Merges rather than replaces: types already bound but absent from the argument stay bound.
     * Each details map is copied, so the caller may reuse or change its own maps afterward. A type
     * given again overwrites its earlier details, and a null details map makes the copy throw
     * NullPointerException.
     */
    public void addBoundLoginTypes(Map<LoginType, Map<String, String>> types) {
        for (Map.Entry<LoginType, Map<String, String>> entry : types.entrySet()) {
            boundLoginTypes.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
    }

    public void removeBoundLoginType(LoginType type) {
        // Removing a type that is not bound leaves the map unchanged.
        boundLoginTypes.remove(type);
    }

    public boolean containsLoginType(LoginType type) {
        return boundLoginTypes.containsKey(type);
    }

    public Map<String, String> getUserExtra() {
        return userExtra;
    }

    /** Adds the bundle's string values to the extras. */
    public void putUserExtra(Bundle bundle) {
        // Every value is stored, not only strings: String.valueOf converts each one, so an int 5
        // becomes "5" and a null value becomes the text "null". A key that is already present is
        // overwritten.
        for (String key : bundle.keySet()) {
            userExtra.put(key, String.valueOf(bundle.get(key)));
        }
    }

    public boolean isNewReg() {
        return newReg;
    }

    public void setNewReg(boolean newReg) {
        this.newReg = newReg;
    }

    public boolean isIdentified() {
        return identified;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public boolean isAbusePrevented() {
        return abusePrevented;
    }

    public void setAbusePrevented(boolean abusePrevented) {
        this.abusePrevented = abusePrevented;
    }

    public boolean isHasPass() {
        return hasPass;
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    public void setRestPoint(int restPoint) {
        this.restPoint = restPoint;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setBindPGSName(String bindPGSName) {
        this.bindPGSName = bindPGSName;
    }

    public void setBindFaceBookName(String bindFaceBookName) {
        this.bindFaceBookName = bindFaceBookName;
    }

    public void setBindGoogleName(String bindGoogleName) {
        this.bindGoogleName = bindGoogleName;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getAssociatePhone() {
        return associatePhone;
    }

    public void setAssociatePhone(String associatePhone) {
        this.associatePhone = associatePhone;
    }

    public void setAssociateEmail(String associateEmail) {
        this.associateEmail = associateEmail;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getGmOpenId() {
        return gmOpenId;
    }

    public void setGmOpenId(String gmOpenId) {
        this.gmOpenId = gmOpenId;
    }

    public String getLilithId() {
        return lilithId;
    }

    public void setLilithId(String lilithId) {
        this.lilithId = lilithId;
    }
}
