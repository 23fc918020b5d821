// Stand-in for Expo's ReactNativeHostWrapper: a host that hands the wrapped host's settings on, and
// makes the ReactHost (here it reads the context the host's instance manager runs).
package expo.modules;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

public class ReactNativeHostWrapper extends ReactNativeHost {
    private final ReactNativeHost host;

    public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
        super(application);
        this.host = host;
    }

    public static ReactHost createReactHost(Context context, ReactNativeHost reactNativeHost) {
        // The context argument is not used here, while Expo's version builds its host with it.
        return () -> reactNativeHost.getReactInstanceManager().getCurrentReactContext();
    }

    @Override
    public List<ReactPackage> getPackages() {
        return host.getPackages();
    }

    @Override
    public String getJSMainModuleName() {
        return host.getJSMainModuleName();
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return host.getUseDeveloperSupport();
    }
}
