/*
 * Service connection that turns the bound device-ID service's binder into a DeviceIdInterface and
 * publishes it on the owning Payload's secondary field. It clears that field again on disconnect.
 * A binder whose local interface is a DeviceIdInterface is used directly; any other binder is
 * wrapped in a DeviceIdProxy that holds the raw IBinder.
 */
package app.service;

import app.audio.Payload;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.deviceid.DeviceIdConfig;
import app.deviceid.DeviceIdInterface;
import app.deviceid.DeviceIdProxy;

public final class DeviceIdConnection implements ServiceConnection {
    public final Payload owner;

    public DeviceIdConnection(Payload owner) {
        this.owner = owner;
    }

    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder iBinder) {
        DeviceIdInterface deviceIdInterface;
        int configValue;
        Payload payload = this.owner;
        configValue = DeviceIdConfig.value;
        // A null binder leaves secondary null, the same state a disconnect produces.
        if (iBinder == null) {
            deviceIdInterface = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            // queryLocalInterface returns the in-process implementation only when the service
            // object lives in this process. Otherwise it is null or an unrelated type, and calls
            // must go through the proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof DeviceIdInterface)) {
                // Remote binder: wrap it in a proxy.
                DeviceIdProxy proxy = new DeviceIdProxy();
                proxy.binder = iBinder;
                deviceIdInterface = proxy;
            } else {
                deviceIdInterface = (DeviceIdInterface) queryLocalInterface;
            }
        }
        payload.secondary = deviceIdInterface;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.owner.secondary = null;
    }
}
