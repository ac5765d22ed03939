/*
 * Builds and holds the SDK's component graph. a(Context, queue, recorder) creates every component
 * and hands shared ones, chiefly the SettingsStore g and the context, into their constructors, and
 * the single-letter getters then return them. Getters return null until that setup has run, except
 * j() and a(), which build a new object on each call. The setup order matters because later
 * constructors read fields assigned earlier, and moving a line above the one that sets a field it
 * reads would pass null.
 */
package io.selvedex.sdk.a;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

import io.selvedex.sdk.component.AbxLog;

public class c implements o {

    public io.selvedex.sdk.l.b f;

    public io.selvedex.sdk.store.SettingsStore g;

    public Context a;

    public io.selvedex.sdk.d.c b;

    public io.selvedex.sdk.d.g c;

    public io.selvedex.sdk.r.b v;
    public io.selvedex.sdk.r.a w;
    public io.selvedex.sdk.b.e o;

    public h r;
    public m z;

    public io.selvedex.sdk.e.b x;
    public io.selvedex.sdk.b.i q;

    public l u;

    public io.selvedex.sdk.b.g n;

    public k s;

    public v k;

    public q e;

    public io.selvedex.sdk.b.d p;

    public io.selvedex.sdk.g.d i;
    public io.selvedex.sdk.g.e j;

    public io.selvedex.sdk.recorder.EventRecorder eventRecorder;

    public void a(Context context, io.selvedex.sdk.d.c eventQueue, io.selvedex.sdk.recorder.EventRecorder eventRecorder) {
        this.b = eventQueue;
        this.eventRecorder = eventRecorder;

        this.a = context;

        this.e = new e();

        this.x = new io.selvedex.sdk.e.b();

        this.f = new io.selvedex.sdk.l.a(context);
        // The cast holds because f was just created as an io.selvedex.sdk.l.a.
        this.g = new io.selvedex.sdk.store.SettingsStore((io.selvedex.sdk.l.a) f, e);

        this.i = new io.selvedex.sdk.g.d(g, this.a,
                eventRecorder, new io.selvedex.sdk.g.f(this.a));
        this.j = new io.selvedex.sdk.g.e(g, this.a);
        this.t = new io.selvedex.sdk.c.b(this.a);
        this.u = new l(g);
        // 프로세스 단위로 하나만 생성되는 인스턴스
        io.selvedex.sdk.r.d instance;
        // Locking on the class makes concurrent setups share one instance in the static field; it
        // is created once, with the application context and the name default_instance, and later
        // calls reuse it.
        synchronized (io.selvedex.sdk.r.d.class) {
            if (io.selvedex.sdk.r.d.b == null) {
                io.selvedex.sdk.r.d.b = new io.selvedex.sdk.r.d(this.a.getApplicationContext(), "default_instance");
            }
            instance = io.selvedex.sdk.r.d.b;
        }
        this.v = instance;
        this.w = new io.selvedex.sdk.r.a(eventQueue, v);

        this.k = new v(f, e, g);
        // Must be set here because the next line and the b.i construction below both read m.
        this.m = new io.selvedex.sdk.a.a(g);
        this.o = new io.selvedex.sdk.b.e(g, m);

        this.z = new m();
        // Each call to a() yields a separate API connection, so the d built here and y get
        // distinct objects.
        this.s = new k(z, new d(g, context, i, a()), g);
        this.r = new h(z, s, new io.selvedex.sdk.g.b());
        this.y = new io.selvedex.sdk.e.c(g, context, a());
        // Needs k, t, s and y, all assigned above.
        this.l = new io.selvedex.sdk.c.c(g, this.k,
                this.t, this.s, this.y);
        // Receives this object while setup is still running, so fields assigned after this line
        // are still null at that moment.
        this.n = new io.selvedex.sdk.b.g(g, context, this);
        this.h = new io.selvedex.sdk.k.c(this);

        // Built only after n, h, m, l, x and y are set; the cast of h holds because h was created
        // as an io.selvedex.sdk.k.c on the line above.
        this.q = new io.selvedex.sdk.b.i(g, n,
                (io.selvedex.sdk.k.c) h, m, l, x, y);

        this.p = new io.selvedex.sdk.b.d(g, h, x, y);
    }

    public io.selvedex.sdk.e.c y;
    public io.selvedex.sdk.c.c l;
    public io.selvedex.sdk.c.a t;
    public io.selvedex.sdk.m.b h;
    public io.selvedex.sdk.a.a m;

    public Context o() {
        return a;
    }

    public v n() {
        return k;
    }

    public io.selvedex.sdk.b.i m() {
        return q;
    }

    public io.selvedex.sdk.e.c l() {
        return y;
    }

    public io.selvedex.sdk.r.b k() {
        return v;
    }

    public InstallReferrerClient j() {
        // Builds a new client from the stored context on each call, so setup must have set a
        // first.
        return InstallReferrerClient.newBuilder(a).build();
    }

    public l i() {
        return u;
    }

    public h h() {
        return r;
    }

    public io.selvedex.sdk.g.e g() {
        return j;
    }

    public io.selvedex.sdk.g.d f() {
        return i;
    }

    public io.selvedex.sdk.store.SettingsStore d() {
        return g;
    }

    public io.selvedex.sdk.b.e e() {
        return o;
    }

    public io.selvedex.sdk.b.d c() {
        return p;
    }

    public io.selvedex.sdk.e.b b() {
        return x;
    }

    public io.selvedex.sdk.j.d a() {
        io.selvedex.sdk.j.d apiConnection;

        // If building io.selvedex.sdk.j.a from g throws, an io.selvedex.sdk.j.c is returned
        // instead, so callers always get a non-null connection.
        try {
            apiConnection = new io.selvedex.sdk.j.a(g);
        } catch (Exception e) {
            AbxLog.e("APIConnection 초기화에 실패하여, 빈 APIConnection을 사용합니다. (아무런 동작도 하지 않습니다.)", true);

            apiConnection = new io.selvedex.sdk.j.c();
        }
        return apiConnection;
    }
}
