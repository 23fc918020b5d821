/*
 * Drives the app's native modules in tests. start builds the React context with the host as its JS
 * end, call finds and invokes a @ReactMethod by reflection, and invoke collects the events the
 * native side sends. The nested Answer stands in for a Promise and pumps the Robolectric main
 * looper until the method settles it.
 */
package com.torravio.f24;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.soloader.SoLoader;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of the JS side (no JS bundle exists): starts the React context of MainApplication
 * with itself as JS, calls native-module methods as JS does and records the events that reach JS.
 */
final class JsHost implements InvocationHandler {
    /**
     * The list is a copy-on-write list because events may be added from module or handler threads
     * while a test reads or prints the list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The context is set by start; call and the tests use it to look up native modules.
     */
    ReactContext context;

    /** Creates MainApplication (tests use @LazyApplication) after putting SoLoader in its test mode: no native library exists here. */
    static JsHost start() {
        SoLoader.setInTestMode();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        JsHost js = new JsHost();
        // Calls routed to the host reach invoke, which is where every event bound for JS is
        // recorded.
        js.context = app.getReactNativeHost().getReactInstanceManager().createReactContext(js);
        return js;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // args[0] is the event name and args[1] its payload, recorded as "name payload". For
        // example, a token change is recorded as "F24FcmTokenChanged tok-1".
        events.add(args[0] + " " + args[1]);
        return null;
    }

    /** Calls a @ReactMethod; when it takes a Promise, returns what it resolved (or "rejected CODE"). */
    Object call(String module, String method, Object... args) throws Exception {
        // The lookup uses the module's registered name, such as "F24Push", not its class name.
        NativeModule m = context.getNativeModule(module);
        for (Method mm : m.getClass().getMethods()) {
            // The first public method with this name that carries @ReactMethod is used. Overloads
            // are not told apart by their arguments.
            if (!mm.getName().equals(method) || !mm.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = mm.getParameterTypes();
            // Without a trailing Promise parameter, the method is invoked as is and the caller
            // gets null.
            if (types.length == 0 || types[types.length - 1] != Promise.class) {
                mm.invoke(m, args);
                return null;
            }
            Answer answer = new Answer();
            // Answer is appended as the last argument. For example, a method called with no
            // arguments receives an array holding only the Answer.
            Object[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = answer;
            mm.invoke(m, all);
            return answer.get();
        }
        // This line is reached only when no annotated method with that name exists.
        throw new NoSuchMethodException(module + "." + method);
    }

    private static final class Answer implements Promise {
        /**
         * The latch has a count of one: the first resolve or reject releases get.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * The field is volatile because the module may settle the promise on a thread other than
         * the test's.
         */
        private volatile Object value;

        @Override
        public void resolve(Object v) {
            value = v;
            done.countDown();
        }

        @Override
        public void reject(String code, Throwable t) {
            // Only the code is kept; the throwable is dropped. For example, reject("E_X", t)
            // yields "rejected E_X".
            value = "rejected " + code;
            done.countDown();
        }

        Object get() throws InterruptedException {
            // There are at most 100 rounds of running the main looper and then waiting 50 ms,
            // roughly 5 s in all. If nothing settles by then, get returns null, the same result as
            // resolve(null).
            for (int i = 0; i < 100 && done.getCount() > 0; i++) {
                shadowOf(getMainLooper()).idle();
                done.await(50, TimeUnit.MILLISECONDS);
            }
            return value;
        }
    }
}
