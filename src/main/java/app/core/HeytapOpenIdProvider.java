/*
 * Returns an open id from the com.heytap.openid service. It returns null when the context is null
 * or the package check fails. The first call checks the package's version and stores the outcome
 * in the static fields M.c_2.a and M.c_2.b. Each call then, under the client's lock, binds to the
 * identity service if needed, waiting up to three seconds, and asks the client for the id. Callers
 * must be on a background thread, and an id that cannot be obtained comes back as an empty string.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;

public final class HeytapOpenIdProvider implements v.a_2 {
   /**
    * Guards the one-time package check. Once it is true, later calls reuse the stored flags
    * without checking the package again.
    */
   public boolean initialized;

   public HeytapOpenIdProvider() {
      this(false);
   }

   public HeytapOpenIdProvider(boolean initialized) {
      this.initialized = initialized;
   }

   @Override
   public String a(Context context) {
      if (context == null) {
         return null;
      }
      if (!this.initialized) {
         t.c_2 openIdClient = t.b_2.a;
         Context applicationContext = context.getApplicationContext();
         openIdClient.getClass();
         boolean supported = false;
         try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo("com.heytap.openid", 0);
            // The package counts as supported when its version code is at least 1.
            // getLongVersionCode is used on API 28 and later, and the older versionCode field
            // below that.
            if (Build.VERSION.SDK_INT >= 28 ? packageInfo != null && packageInfo.getLongVersionCode() >= 1L
                  : packageInfo != null && packageInfo.versionCode >= 1) {
               supported = true;
            }
         } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
         }
         // The support result is stored before the initialized flag is set.
         M.c_2.b = supported;
         M.c_2.a = true;
         this.initialized = true;
      }

      boolean sdkInitialized = M.c_2.a;
      if (!sdkInitialized) {
         throw new RuntimeException("SDK Need Init First!");
      }
      if (!M.c_2.b) {
         return null;
      }
      if (!sdkInitialized) {
         throw new RuntimeException("SDK Need Init First!");
      }
      t.c_2 openIdClient = t.b_2.a;
      Context applicationContext = context.getApplicationContext();
      String openId;
      // Holding the client's lock serialises binding and queries, so concurrent callers wait
      // instead of binding in parallel.
      synchronized (openIdClient) {
         // The main thread is refused because the code below may block for up to three seconds.
         if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot run on MainThread");
         }
         if ((r.c_2) openIdClient.c == null) {
            // Bind the identity service and wait up to three seconds for it to connect
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
            intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
            // The wait happens only if bindService reports success. It ends after 3000 ms, or
            // earlier if openIdClient.d is notified.
            if (applicationContext.bindService(intent, (t.a_2) openIdClient.e, 1)) {
               synchronized (openIdClient.d) {
                  try {
                     openIdClient.d.wait(3000L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            }
            // If no connection arrived in time the id is empty, and the next call tries to bind
            // again.
            if ((r.c_2) openIdClient.c == null) {
               openId = "";
            } else {
               try {
                  openId = openIdClient.a(applicationContext);
               } catch (RemoteException e) {
                  e.printStackTrace();
                  openId = "";
               }
            }
         } else {
            try {
               openId = openIdClient.a(applicationContext);
            } catch (RemoteException e) {
               e.printStackTrace();
               openId = "";
            }
         }
      }
      return openId;
   }
}
