/*
 * Runs the SDK end to end as a printed walkthrough with no assertions: it points the bulk-event
 * URL at an AnalyticsServer, stores a campaign response, looks up the message for the app_open
 * event, shows it in a bare activity, clicks its button, then sends every queued event and prints
 * what the server received. The same eventQueue instance is given to the EventRecorder and to
 * sdk.a, and the presenter records through that recorder, which is how the impression and click
 * are later found by poll.
 */
package io.selvedex.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.j;
import io.selvedex.sdk.endpoints.ApiUrls;
import io.selvedex.sdk.inappmessage.view.ModalInAppMessagePresenter;
import io.selvedex.sdk.recorder.EventRecorder;
import io.selvedex.sdk.ui.inappmessage.InAppMessageDao;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsServer;

/**
 * The SDK's example (README): stores a campaign response, picks the message for an event, shows it
 * in an activity, clicks its button and sends the recorded events to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Campaign response in the lenient syntax org.json accepts, with unquoted keys and values; it
     * holds one text-layout message with a single close button and an app_open trigger.
     */
    static final String RESPONSE = "{data:{status:changed,checksum:s1,in_app_messages:[{campaign_id:welcome,layout:text,"
            + "page_orientation:[portrait],timezone_type:Local,start_datetime:'2020-01-01T00:00:00Z',"
            + "last_updated_datetime:'2024-01-01T00:00:00.0000000Z',triggers:[{type:inappevent,evt:app_open}],"
            + "contents:{text:{title:Welcome,title_color:'#000000',body:'New menu today',body_color:'#333333',align:center},"
            + "buttons:[{text:Later,click_action:{action_id:later,action_type:close}}],"
            + "bg_style:{bg_color:'#FFFFFF',overlay_color:'#80000000'},"
            + "default_close_button:{color:'#FFFFFF',bg_color:'#000000'}}}]}}";

    @Test
    public void run() throws Exception {
        try (AnalyticsServer server = new AnalyticsServer()) {
            // The path ends in a %s format slot, which EventPipelineTest shows is filled with the
            // package name; it is set before any event is sent.
            ApiUrls.bulkEventUrl = server.url(AnalyticsServer.BULK_EVENT_PATH + "%s");

            io.selvedex.sdk.d.c eventQueue = new io.selvedex.sdk.d.c();
            EventRecorder recorder = new EventRecorder(eventQueue);
            io.selvedex.sdk.a.c sdk = new io.selvedex.sdk.a.c();
            sdk.a(RuntimeEnvironment.getApplication(), eventQueue, recorder);

            InAppMessageDao dao = new InAppMessageDao(RuntimeEnvironment.getApplication(), sdk.d());
            dao.insertApiResponse(RESPONSE);
            // Lookup by trigger name: the response's trigger evt app_open is what selects the
            // welcome campaign.
            DfnInAppMessage message = dao.getInAppMessageByEventName("app_open", true);
            System.out.println("picked for app_open : " + message.getCampaignId() + " (" + message.getLayout() + ")");

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Passing false makes the show record an impression, as InAppMessageViewTest checks;
            // the message view goes into the activity's content frame, which is why the button is
            // looked up there.
            new ModalInAppMessagePresenter(dao, recorder).show(activity, message, false);
            ViewGroup content = activity.findViewById(android.R.id.content);
            Button button = content.findViewById(R.id.com_selvedex_inappmessage_modal_button_single);
            System.out.println("on screen           : " + message.getTitleText() + " / " + button.getText());
            // The button's close action removes the message view, so the content frame is expected
            // to have no children when the next line prints.
            button.performClick();
            System.out.println("after the click     : " + (content.getChildCount() == 0 ? "closed" : "still shown"));

            // Each send reports one result object through the callback; capacity 10 is ample
            // because the loop waits for each result before sending the next event.
            BlockingQueue<Object> completions = new ArrayBlockingQueue<>(10);
            j event;
            // Polling drains the impression and click events recorded above; each is sent on its
            // own and the loop waits up to ten seconds for its result before printing that
            // result's class name.
            while ((event = eventQueue.poll()) != null) {
                sdk.h().a(event, completions::add);
                System.out.println("sent " + event.getJson() + " -> " + completions.poll(10, TimeUnit.SECONDS).getClass().getSimpleName());
            }
            // Each request the server kept has a path and a JSON body whose evts array holds the
            // events sent together in it.
            for (AnalyticsServer.Received request : server.received) {
                System.out.println("server got " + request.path + " " + request.body.getJSONArray("evts").length() + " event(s)");
            }
        }
    }
}
