/*
 * Subclass built with a Handler whose a() calls the owner's y, then q only if u is true.
 */
package com.tappx.a;

import android.os.Handler;

public class z8 extends c6_2 {
    private final v9 d;

    public z8(v9 owner, Handler handler) {
        super(handler);
        this.d = owner;
    }

    @Override
    protected void a() {
        d.y();
        if (d.u()) {
            d.q();
        }
    }
}
