/*
 * Renderer for ma items. Loading builds a w9 from the context, registers the inner callback object
 * and loads the item into it. That callback forwards outcomes to the load listener h and other
 * events to the event listener f. Showing works only after loading has created a w9, and e
 * releases it.
 */
package com.tappx.a;

import android.content.Context;

public class z9 extends t6_2 {
    private w9 g;
    private t6_2.d_2 h;
    /**
     * Callback a sends INTERNAL_ERROR to h and f calls h.a(this); b, c, d, e and g go to f, so
     * they are dropped until a(listener) sets it.
     */
    private w9.b_2 i = new w9.b_2() {
        @Override
        public void a() {
            if (h != null) {
                h.a(z9.this, l7.INTERNAL_ERROR);
            }
        }

        @Override
        public void b() {
            if (f != null) {
                f.b(z9.this);
            }
        }

        @Override
        public void c() {
            if (f != null) {
                f.d(z9.this);
            }
        }

        @Override
        public void d() {
            if (f != null) {
                f.e(z9.this);
            }
        }

        @Override
        public void e() {
            if (f != null) {
                f.c(z9.this);
            }
        }

        @Override
        public void f() {
            if (h != null) {
                h.a(z9.this);
            }
        }

        @Override
        public void g() {
            if (f != null) {
                f.a(z9.this);
            }
        }
    };

    /**
     * Factory that creates a z9 with the stored config and accepts only ma data.
     */
    public static class b_2 implements t6_2.b_2 {
        private final s1_2 a;

        public b_2(s1_2 config) {
            this.a = config;
        }

        @Override
        public t6_2 a() {
            return new z9(a);
        }

        @Override
        public boolean a(com.tappx.a.d_2 data) {
            return data instanceof ma;
        }
    }

    z9(s1_2 config) {
        super(config);
    }

    @Override
    protected void b(Context context,
                     t6_2.d_2 listener,
                     com.tappx.a.d_2 data) {
        // Casts to ma, so any other data type throws ClassCastException.
        a(context, listener, (ma) data);
    }

    @Override
    protected void e() {
        // Clearing g makes later show calls do nothing until the next load.
        if (g != null) {
            g.a();
            g = null;
        }
    }

    /**
     * Stores the load listener before creating w9, so callbacks fired during loading can reach it.
     */
    protected void a(Context context,
                     t6_2.d_2 listener,
                     ma video) {
        h = listener;
        d().a(video.f());
        g = new w9(context, s9.a().a(context));
        g.a(i);

        // When a7_2.a is set, the item is swapped for a new ma built from that string, which keeps
        // the original k() value passed through b.
        String sampleAdUnitId = a7_2.a;
        if (sampleAdUnitId != null) {
            int duration = video.k();
            video = new ma(sampleAdUnitId);
            video.b(duration);
        }

        g.a(video);
    }

    @Override
    public void a(t6_2.c_2 adEventListener) {
        // f is set only when a w9 exists, so calling this before loading leaves f untouched.
        if (g != null) {
            f = adEventListener;
            g.b();
        }
    }
}
