package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import kr.co.zaltatra.missha.R;
import testsupport.ImageServer;
import testsupport.Push;

@RunWith(RobolectricTestRunner.class)
public class RichNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ImageServer images;

    @Before
    public void setUp() throws Exception {
        Push.registered(app);
        images = new ImageServer();
    }

    @After
    public void tearDown() {
        images.stop();
    }

    /** Sends a rich push of the category with images of the given widths in pixels. */
    private void send(String id, String category, int... widths) throws Exception {
        JSONArray img = new JSONArray();
        for (int width : widths) {
            img.put(images.url(width));
        }
        Push.send(app, Push.message(id).put("category", category).put("ft", "250")
                .put("d", "{\"l\":\"http://127.0.0.1/event/9\"}").put("c", new JSONObject().put("img", img.toString()).toString()));
    }

    /** Sends a rich push of the category with images 3, 4 and 5 pixels wide; its service gets the start. */
    private <T extends Service> ServiceController<T> push(String category, Class<T> service) throws Exception {
        send("r1", category, 3, 4, 5);
        return Robolectric.buildService(service, Push.startedService(app, service)).create().startCommand(0, 1);
    }

    /** Taps a button of the notification; the service gets the command it sends. */
    private void tap(ServiceController<?> service, int id, int viewId) throws Exception {
        Push.tap(app, Push.shown(app, id), viewId);
        service.withIntent(Push.startedService(app, service.get().getClass())).startCommand(0, 2);
    }

    /** The tap on the notification stops the service and opens the main screen on the push's link. */
    private void assertTapOpensThePush(int id, Class<?> service) throws Exception {
        Push.shown(app, id).contentIntent.send();
        Push.idle();
        assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("http://127.0.0.1/event/9", shadowOf(app).getNextStartedActivity().getStringExtra("push_url"));
    }

    private boolean playShown() {
        Notification shown = Push.shown(app, 236);
        return shown.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_imageview_pause).getVisibility() == View.VISIBLE;
    }

    /** Taps play on the stopped animation, then pauses it on its second image. */
    private void playThenPause(ServiceController<AnimatedNotificationService> animated) throws Exception {
        Push.waitFor(() -> Push.pictureWidth(app, 236) == 3 && playShown());
        Notification stopped = Push.shown(app, 236);
        tap(animated, 236, R.id.notification_relativelayout_pause);
        Push.waitFor(() -> Push.pictureWidth(app, 236) == 4);
        // a second tap, on the layout still shown when play was tapped, pauses
        Push.tap(app, stopped, R.id.notification_relativelayout_pause);
        animated.withIntent(Push.startedService(app, AnimatedNotificationService.class)).startCommand(0, 3);
    }

    /** Play runs through the images once, a second tap pauses, close and tap end the service. */
    @Test
    public void animatedNotificationCyclesItsImages() throws Exception {
        ServiceController<AnimatedNotificationService> animated = push("A", AnimatedNotificationService.class);
        playThenPause(animated);
        Push.idle();
        int paused = Push.pictureWidth(app, 236);
        Thread.sleep(600);
        Push.idle();
        assertEquals(paused, Push.pictureWidth(app, 236));
        assertTrue(playShown());

        tap(animated, 236, R.id.notification_relativelayout_pause);
        Push.waitFor(() -> Push.pictureWidth(app, 236) == 5);
        Push.waitFor(() -> Push.pictureWidth(app, 236) == 3 && playShown());

        assertTapOpensThePush(236, AnimatedNotificationService.class);
        tap(animated, 236, R.id.notification_relativelayout_close);
        assertTrue(shadowOf(animated.get()).isStoppedBySelf());
        animated.destroy();
    }

    /** A new push to the paused animation, with fewer images than its position, plays from its first image. */
    @Test
    public void newAnimatedPushStartsAtItsFirstImage() throws Exception {
        ServiceController<AnimatedNotificationService> animated = push("A", AnimatedNotificationService.class);
        playThenPause(animated);

        send("r2", "A", 6);
        animated.withIntent(Push.startedService(app, AnimatedNotificationService.class)).startCommand(0, 3);
        tap(animated, 236, R.id.notification_relativelayout_pause);
        Push.waitFor(() -> Push.pictureWidth(app, 236) == 6);
        animated.destroy();
    }

    /** Previous and next step through the images, wrapping at both ends; close and tap end the service. */
    @Test
    public void slideNotificationStepsThroughItsImages() throws Exception {
        ServiceController<NotificationSlideService> slide = push("S", NotificationSlideService.class);
        Push.waitFor(() -> Push.pictureWidth(app, 235) == 3);

        tap(slide, 235, R.id.notification_relativelayout_back);
        Push.waitFor(() -> Push.pictureWidth(app, 235) == 5);
        tap(slide, 235, R.id.notification_imageview_next);
        Push.waitFor(() -> Push.pictureWidth(app, 235) == 3);
        tap(slide, 235, R.id.notification_imageview_next);
        Push.waitFor(() -> Push.pictureWidth(app, 235) == 4);

        // a new push with fewer images starts at its first one
        send("r2", "S", 6, 7);
        slide.withIntent(Push.startedService(app, NotificationSlideService.class)).startCommand(0, 3);
        Push.waitFor(() -> Push.pictureWidth(app, 235) == 6);
        tap(slide, 235, R.id.notification_imageview_next);
        Push.waitFor(() -> Push.pictureWidth(app, 235) == 7);

        assertTapOpensThePush(235, NotificationSlideService.class);
        tap(slide, 235, R.id.notification_relativelayout_close);
        assertTrue(shadowOf(slide.get()).isStoppedBySelf());
        slide.destroy();
    }

    /** A rich push without content ("c") has no images: its service stops itself. */
    @Test
    public void richPushWithoutContentStops() throws Exception {
        for (Class<? extends Service> service : Arrays.asList(AnimatedNotificationService.class, NotificationSlideService.class)) {
            Push.send(app, Push.message("r3").put("category", service == AnimatedNotificationService.class ? "A" : "S"));
            Service started = Robolectric.buildService(service, Push.startedService(app, service)).create().startCommand(0, 1).get();
            assertTrue(shadowOf(started).isStoppedBySelf());
        }
    }
}
