/*
 * Application subclass that runs once at process start: it enables MultiDex, updates the security
 * provider, records itself for static access and sets the default Realm database. Static getters
 * expose the instance once onCreate has run.
 */
package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class MyApplication extends MultiDexApplication {
    private static MyApplication mAppInstance;

    public static Context appContext;

    public static MyApplication get() {
        // Relies on appContext, which is null until onCreate has run.
        return get(appContext);
    }

    public static MyApplication get(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return mAppInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //try initializing provider at startup time
        try {
            // Any Play services or TLS setup failure is only printed; startup continues with the
            // existing provider.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        mAppInstance = this;
        appContext = getApplicationContext();

        Realm.init(this);
        // Opens mobile.realm by default; a schema change deletes the file and its data instead of
        // migrating.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("mobile.realm")
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);


    }
}
