/*
 * Maps fixed integer indexes to component instances for the base ComponentManager. createComponent
 * builds each one: some are constructed directly, while the others are loaded by class name, so a
 * class that cannot be loaded yields null instead of an exception. PAY_INDEXES and LOGIN_INDEXES
 * feed the two list getters, and onCreateAll walks every index from 0 to MAX_INDEX, calling
 * onCreate. Any lookup here can return null.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;

public class ComponentCenter extends ComponentManager<AbstractInvocable>{
    public final static String TAG = "ManagerCenter";
    public final static int USER_INDEX = 0;
    /**
     * Shares the value 0 with USER_INDEX, so both name the UserManager slot.
     */
    public final static int DEFAULT_INDEX = 0;
    public final static int GOOGLE_PAY_INDEX = 1;
    public final static int ACCOUNT_INDEX = 2;
    public final static int PLAY_PHONE_PAY_INDEX = 3;
    public final static int FACEBOOK_LOGIN_INDEX = 4;
    public final static int MYCARD_PAY_INDEX = 5;
    public final static int GOOGLE_GAMES_LOGIN_INDEX = 6;
    public final static int ABUSE_PREVENTION_INDEX = 7;
    public final static int SAMSUNG_PAY_INDEX = 8;
    public final static int H5_INDEX = 9;
    public final static int SECONDARY_INDEX = 10;
    public final static int SERVER_ERROR_CODE_INDEX = 11;
    public final static int ALI_DIAGNOSE_INDEX = 12;
    public final static int GOOGLE_PLAY_GAMES_LOGIN_INDEX = 13;
    public final static int SECOND_ACCOUNT_INDEX = 14;
    public final static int THIRD_ACCOUNT_INDEX = 15;
    public final static int EXTRA_INDEX = 16;
    /**
     * Inclusive upper bound for onCreateAll; a new index above 16 must also raise this value, or
     * onCreateAll never reaches it.
     */
    public final static int MAX_INDEX = EXTRA_INDEX;
    /** 支付相关组件的索引 */
    public static int[] PAY_INDEXES = {GOOGLE_PAY_INDEX,PLAY_PHONE_PAY_INDEX,MYCARD_PAY_INDEX,SAMSUNG_PAY_INDEX};
    public static int[] LOGIN_INDEXES = {FACEBOOK_LOGIN_INDEX};

    @Override
    public AbstractInvocable createComponent(int id) {
        // Stays null when the lookup, instantiation or cast below throws, which is how a failed
        // load becomes a null result.
        AbstractInvocable component = null;
        try {
            Class clazz = null;
            switch (id) {
                case USER_INDEX:
                    // Direct constructions return at once and skip the reflective step.
                    return new UserManager();
                case SECONDARY_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.e");
                    break;
                case THIRD_ACCOUNT_INDEX:
                	return new ThirdAccountManager();
                case SECOND_ACCOUNT_INDEX:
                	return new SecondAccountManager();
                case EXTRA_INDEX:
                    return new ExtraManager();
                case ACCOUNT_INDEX:
                    return new VersionCheckManager();
                case PLAY_PHONE_PAY_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayManager");
                    break;
                case GOOGLE_PAY_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.strategy.pay.google.GooglePayManager");
                    break;
                case GOOGLE_GAMES_LOGIN_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager");
                    break;
                case GOOGLE_PLAY_GAMES_LOGIN_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginManager");
                    break;
                case MYCARD_PAY_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayManager");
                    break;
                case SAMSUNG_PAY_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayManager");
                    break;
                case FACEBOOK_LOGIN_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager");
                    break;
                case ABUSE_PREVENTION_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.AbusePreventionManager");
                    break;
                case H5_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.h5");
                    break;
                case SERVER_ERROR_CODE_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.abroad.manager.ServerErrorCodeManager");
                    break;
                case ALI_DIAGNOSE_INDEX:
                    clazz = Class.forName("com.galnotra.sdk.base.report.ali.AliReportDiagnoseManager");
                    break;
                // Indexes outside 0..16 have no component and return null without logging.
                default:
                    return null;
            }
            // newInstance needs an accessible no-argument constructor; otherwise the exception is
            // caught below.
            component = (AbstractInvocable) clazz.newInstance();
        } catch (Exception e) {
            LLog.w(TAG, "createComponent fail " + e.getMessage());
        }
        return component;
    }

    /**
     * 获得登陆相关组件
     */
    public List<AbstractInvocable> getLoginComponents(){
        List<AbstractInvocable> list = new ArrayList<AbstractInvocable>();
        // Components that fail to load are skipped, so the list may be shorter than the array or
        // empty; its order follows LOGIN_INDEXES.
        if(LOGIN_INDEXES != null && LOGIN_INDEXES.length > 0){
            for(int index : LOGIN_INDEXES){
                AbstractInvocable comp = getComponent(index);
                if(comp != null){
                    list.add(comp);
                }
            }
        }
        return list;
    }

    /**
     * 获得支付相关组件
     */
    public List<AbstractInvocable> getPayComponents(){
        List<AbstractInvocable> list = new ArrayList<AbstractInvocable>();
        // Same rule for payment: if only GooglePayManager loads out of the four pay indexes, the
        // list holds just that one.
        if(PAY_INDEXES != null && PAY_INDEXES.length > 0){
            for(int index : PAY_INDEXES){
                AbstractInvocable comp = getComponent(index);
                if(comp != null){
                    list.add(comp);
                }
            }
        }
        return list;
    }

    /** The activity that the main process's components work in; none of them keeps it. */
    public void attachActivity(Activity activity) {
    }

    /** Creates every component now rather than on first use. */
    public void loadComponents() {
        for (int i = 0; i <= MAX_INDEX; i++) {
            getComponent(i);
        }
    }

    public void onCreateAll() {
        for (int i = 0; i <= MAX_INDEX; i++) {
        	// Every non-null component at these indexes must implement LifecycleComponent;
        	// otherwise the cast throws ClassCastException and ends the loop.
        	LifecycleComponent component = (LifecycleComponent) getComponent(i);
            if (component != null) {
                component.onCreate();
            }
        }
    }
    
}
