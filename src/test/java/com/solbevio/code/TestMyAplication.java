package com.solbevio.code;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric uses this in place of MyAplication in every test. A real process starts with its
 * singletons empty; the tests share one class loader, so each test's application clears them.
 */
public class TestMyAplication extends MyAplication {

    private static final String[] SINGLETONS = {
            "code.util.CacheUtil", "code.util.PrefsUtil", "code.util.LanguageUIUtil", "code.util.ActivityUtil",
            "code.util.DataLogic", "code.util.StandardUtil", "code.business.SyncBusiness", "code.business.GoogleFit",
            "code.engine.CsBtEngine", "code.engine.DataEngine", "code.db.RemindWeightDBUtil", "code.db.WeightTmpDB",
            "code.db.RoleDataDayDBUtil", "code.db.RoleDataDBUtil", "code.db.DBUtil", "code.db.RoleDBUtil",
            "code.db.PushDataDBUtil", "code.db.RoleDataWeekDBUtil", "code.db.SyncDataDBUtil", "code.db.ScaleInfoDB"};

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), "com.solbevio." + name), "instance", null);
        }
        ReflectionHelpers.setStaticField(com.solbevio.code.engine.DataEngine.class, "context", null);
        ReflectionHelpers.setStaticField(com.solbevio.code.db.RoleDataDBUtil.class, "mPrefsUtil", null);
        ReflectionHelpers.setStaticField(com.solbevio.code.util.StandardUtil.class, "roleInfo", null);
        ReflectionHelpers.setStaticField(com.solbevio.code.util.CustomToast.class, "toast", null);
        ReflectionHelpers.setStaticField(com.solbevio.code.util.ViewUtil.class, "lastClick", 0L);
        // ButterKnife ignores clicks until a posted runnable runs; a test that ends first would leave it off.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        com.solbevio.code.config.Constant.upScaleSuccess = false;
        com.solbevio.code.config.Constant.isnew = 0;
        com.solbevio.code.config.Constant.showClaimTag = true;
        com.solbevio.code.config.Constant.visClose = false;
        super.onCreate();
    }
}
