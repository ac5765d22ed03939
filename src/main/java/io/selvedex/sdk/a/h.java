/*
 * Dispatches tracked events. Each new event is reported to the AdBrixRm event listener when one is
 * set, then sent after any unsent events obtained from the k instance b, which are placed ahead of
 * it. The constructor registers this object through eventBus.a, and update ignores its argument
 * and resends the unsent events on their own. Whether a send carries a completion depends on
 * whether the first buffered event's name is in the collection c.a.
 */
package io.selvedex.sdk.a;

import com.igaworks.v2.core.AdBrixRm;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.EventData;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.LinkedList;
import java.util.Queue;

public class h implements IObserver {

    public final k b;
    public final io.selvedex.sdk.g.b c;
    public final m a;

    public h(m eventBus
            , k sessionTracker
            , io.selvedex.sdk.g.b eventFilter) {
        this.b = sessionTracker;
        this.c = eventFilter;
        this.a = eventBus;
        eventBus.a(this);
    }

    /**
     * Wraps one event in a queue; the listener is notified before sending, so the report happens
     * even when the send path returns early.
     */
    public void a(io.selvedex.sdk.domain.model.j event, Completion<Result<Response>> completion) {
        Queue<io.selvedex.sdk.domain.model.j> eventBuffer = new LinkedList<>();
        eventBuffer.add(event);

        b(event);
        a(eventBuffer, completion);
    }

    public final void b(io.selvedex.sdk.domain.model.j event){
        AdBrixRm.EventListener eventListener = AdBrixRm.getEventListener();
        if(CommonUtils.isNull(eventListener)){
            return;
        }
        // Events named set_push or adid_changed are not reported to the listener but are still
        // sent.
        if(a(event)){
            return;
        }
        // The cast requires the b field of the k instance to hold a d; the info is rebuilt from
        // that d's settings, context and device info for each reported event.
        d eventSender = (d) this.b.b;
        io.selvedex.sdk.domain.model.c eventInfo = new io.selvedex.sdk.i.a(eventSender.a, eventSender.b, eventSender.deviceInfo).a();
        eventListener.onEvent(new EventData(event, eventInfo));
    }


    @Override
    public void update(Object arg) {
        a();
    }

    public void a(Queue<io.selvedex.sdk.domain.model.j> buffer, Completion<Result<Response>> completion) {
        if (CommonUtils.isNullOrEmpty(buffer)) {
            AbxLog.d("buffer is null", true);
            return;
        }

        // Unsent events come first, then the buffer: unsent e1, e2 and buffer e3 become one
        // package e1, e2, e3.
        Queue<io.selvedex.sdk.domain.model.j> allEvents = new LinkedList<>();
        Queue<io.selvedex.sdk.p.b> unsentEventPackage = this.b.a();
        Queue<io.selvedex.sdk.domain.model.j> unsentEvents = this.b.a(unsentEventPackage);
        allEvents.addAll(unsentEvents);
        allEvents.addAll(buffer);

        io.selvedex.sdk.domain.model.j firstEventModel = buffer.peek();
        // A null first element stops here without sending anything, including the unsent events.
        if(CommonUtils.isNull(firstEventModel)){
            AbxLog.d("firstEventModel is null", true);
            return;
        }

        String eventName = firstEventModel.g;
        // Only names in c.a are sent with a completion, and a null completion is replaced by an
        // empty one so that overload is still used. Other names use the overload without a
        // completion, so any completion passed in is never called.
        if (c.a.contains(eventName)) {
            Completion<Result<Response>> send_completion;
            if (CommonUtils.isNull(completion)) {
                send_completion = (r) -> {};
                this.b.a(new io.selvedex.sdk.p.b(allEvents), send_completion);
            } else {
                this.b.a(new io.selvedex.sdk.p.b(allEvents), completion);
            }
        } else {
            this.b.a(new io.selvedex.sdk.p.b(allEvents));
        }
    }

    public void a(Completion<Result<Empty>> completion) {
        // Whatever result arrives, the caller's completion gets Success.empty(), so an error from
        // the send, or from the empty case below, looks the same as success.
        Completion<Result<Response>> cb = new Completion<Result<Response>>() {
            @Override
            public void handle(Result<Response> r) {
                completion.handle(Success.empty());
            }
        };

        Queue<io.selvedex.sdk.p.b> unsentEventPackage = this.b.a();
        Queue<io.selvedex.sdk.domain.model.j> unsentEvents = this.b.a(unsentEventPackage);
        // With nothing unsent, the error goes straight to cb and no package is sent.
        if (CommonUtils.isNullOrEmpty(unsentEvents)) {
            cb.handle(io.selvedex.sdk.domain.model.Error.of("unsentEvents is null or empty"));
            return;
        }
        this.b.a(new io.selvedex.sdk.p.b(unsentEvents), cb);
    }

    public void a() {
        a((v) -> {
        });
    }

    public final boolean a(io.selvedex.sdk.domain.model.j eventModel){
        if(CommonUtils.isNull(eventModel)){
            return false;
        }

        String eventName = eventModel.g;
        if(CommonUtils.isNullOrEmpty(eventName)){
            return false;
        }

        // replace removes every abx: occurrence, so "abx:set_push" and "set_push" both match and
        // return true.
        eventName = eventName.replace("abx:", "");

        if("set_push".equals(eventName)){
            return true;
        }
        if("adid_changed".equals(eventName)){
            return true;
        }

        return false;
    }
}
