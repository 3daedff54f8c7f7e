package com.telvifen.finder;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.ar.core.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Plays the user, the ARCore device (the stand-in's state) and the host's GL thread. */
@RunWith(RobolectricTestRunner.class)
public class HeightActivityTest {
    /**
     * An upward plane whose polygon is the square from -1 to 1 in x and z, so the origin lies
     * inside it and x 1.2 lies outside; ON_FLOOR hits it at the origin, 1.5 m away.
     */
    private static final Plane FLOOR = new Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, -1, -1, 1, -1, 1, 1, -1, 1);
    private static final HitResult ON_FLOOR = hit(1.5f, FLOOR, 0, 0, 0);
    private ActivityController<HeightActivity> controller;
    private HeightActivity screen;

    @Before public void device() {
        ArCoreApk.installed = true; Session.depthSupported = true; Session.cameraFails = false;
        Session.tracking = TrackingState.TRACKING; Session.centre.clear();
    }

    private void open(boolean granted) {
        controller = Robolectric.buildActivity(HeightActivity.class).setup();
        screen = controller.get();
        if (granted) shadowOf(screen.getApplication()).grantPermissions(CAMERA);
        // The permission answer is fed in by hand and matches the shadow grant above, so the
        // activity sees one outcome however it checks.
        screen.onRequestPermissionsResult(2, new String[]{CAMERA}, new int[]{granted ? PERMISSION_GRANTED : PERMISSION_DENIED});
        screen.onSurfaceCreated(null, null);
        screen.onSurfaceChanged(null, 1080, 1920);
    }

    private void saveFloor() throws InterruptedException {
        open(true);
        tap();
        frame(ON_FLOOR);
    }

    private Button capture() { return getField(screen, "capture"); }

    private TextView text() { return getField(screen, "text"); }

    private boolean says(String start) { return text().getText().toString().startsWith(start); }

    /** Taps capture and waits for the GL thread to take the request. */
    private void tap() throws InterruptedException {
        capture().performClick();
        // The latch's runnable queues behind whatever the click queued, so its count-down shows
        // the request was taken; the five-second limit makes a stalled queue fail the test instead
        // of hanging it.
        CountDownLatch queued = new CountDownLatch(1);
        ((GLSurfaceView) getField(screen, "surface")).queueEvent(queued::countDown);
        assertTrue(queued.await(5, TimeUnit.SECONDS));
    }

    /** Plays one frame with these hits under the centre cross, and returns the message it leaves. */
    private String frame(HitResult... hits) {
        Session.centre.clear();
        Collections.addAll(Session.centre, hits);
        // Clearing first makes the returned text only what this frame wrote, or empty if it wrote
        // nothing.
        text().setText("");
        screen.onDrawFrame(null);
        return text().getText().toString();
    }

    private static HitResult hit(float distance, Trackable on, float x, float y, float z) {
        return new HitResult(distance, on, Pose.makeTranslation(x, y, z));
    }

    /**
     * A depth-point hit 2 m away at x and z 0.1, about 0.14 m sideways of the floor point at the
     * origin, at height y.
     */
    private static HitResult light(float y) { return hit(2, new DepthPoint(), 0.1f, y, 0.1f); }

    @Test public void opensAsksForCameraAndStartsTheSession() {
        open(true);
        assertTrue(says("Experimental height check."));
        assertEquals("Capture floor point", capture().getText().toString());
        assertArrayEquals(new String[]{CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        Config config = ((Session) getField(screen, "session")).getConfig();
        assertEquals(Config.DepthMode.AUTOMATIC, config.getDepthMode());
        assertEquals(Config.PlaneFindingMode.HORIZONTAL, config.getPlaneFindingMode());
    }

    @Test public void asksOnceToInstallArCoreAndStartsOnReturn() {
        ArCoreApk.installed = false;
        open(true);
        assertNull(getField(screen, "session"));
        // With ARCore missing, the first open leaves no session; a later resume must give the
        // unavailable message, and once installed turns true a resume builds the session.
        controller.pause().resume();
        assertTrue(says("Height measurement is unavailable"));
        ArCoreApk.installed = true;
        controller.pause().resume();
        assertNotNull(getField(screen, "session"));
    }

    @Test public void measuresFloorThenLightAndReturnsTheMedian() throws Exception {
        open(true);
        tap();
        assertTrue(frame(ON_FLOOR).startsWith("Floor point saved."));
        assertEquals("Capture light point", capture().getText().toString());
        tap();
        // Worked case: with the floor at y 0, five light frames leave the result cancelled and the
        // sixth completes it. Sorted, the six heights are 2.30, 2.31, 2.32, 2.34, 2.44 and 2.48;
        // the middle two average 2.33 m, which is about 7.64 ft, shown as 7.6.
        for (float y : new float[]{2.44f, 2.31f, 2.48f, 2.30f, 2.34f}) frame(light(y));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(frame(light(2.32f)).startsWith("Approximately 7.6 ft."));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("{\"available\":true,\"meters\":2.33,\"method\":\"experimental_arcore_depth_two_point\",\"verified\":false}",
                shadowOf(screen).getResultIntent().getStringExtra("measurement"));
        assertEquals("Use estimate & return", capture().getText().toString());
        capture().performClick();
        assertTrue(screen.isFinishing());
    }

    @Test public void skipCancelsAndCloses() {
        // The third child of the capture button's parent is clicked as skip, so this depends on
        // the order of views in the layout.
        open(true);
        ((ViewGroup) capture().getParent()).getChildAt(2).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test public void fallbacksSayWhyAndDisableCapture() {
        open(false);
        // A pause and resume after a denial must not ask again: the last request stays the same
        // object.
        Object asked = shadowOf(screen).getLastRequestedPermission();
        controller.pause().resume();
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertTrue(says("Camera permission is needed"));
        assertFalse(capture().isEnabled());
        // Each later open builds a new activity on changed device state: first no depth support,
        // then a camera that throws on resume.
        Session.depthSupported = false;
        open(true);
        assertTrue(says("This phone does not currently provide AR depth."));
        assertFalse(capture().isEnabled());
        Session.depthSupported = true; Session.cameraFails = true;
        open(true);
        assertTrue(says("Height measurement is unavailable"));
        assertFalse(capture().isEnabled());
    }

    @Test public void pausesResumesAndClosesTheSession() throws Exception {
        saveFloor();
        Session session = getField(screen, "session");
        controller.pause();
        assertThrows(IllegalStateException.class, session::update);
        controller.resume();
        assertNotNull(session.update());
        controller.pause().stop().destroy();
        assertEquals(TrackingState.STOPPED, ((Anchor) getField(screen, "floor")).getTrackingState());
        assertThrows(IllegalStateException.class, session::resume);
    }

    @Test public void floorNeedsAnUpwardPlaneInsideItsPolygonWithinRange() throws Exception {
        open(true);
        // Five rejects in order: 0.29 m away, 5.01 m away, a depth point instead of a plane, a
        // downward plane, and x 1.2 outside the polygon. The sixth, 0.30 m away at x 0.5, z 0.5,
        // should pass.
        HitResult[] hits = {hit(0.29f, FLOOR, 0, 0, 0), hit(5.01f, FLOOR, 0, 0, 0), hit(1, new DepthPoint(), 0, 0, 0),
                hit(1, new Plane(Plane.Type.HORIZONTAL_DOWNWARD_FACING, -1, -1, 1, -1, 1, 1, -1, 1), 0, 0, 0), hit(1, FLOOR, 1.2f, 0, 0), null};
        tap();
        assertTrue(frame(Arrays.copyOf(hits, 5)).startsWith("No reliable floor point here."));
        hits[5] = hit(0.30f, FLOOR, 0.5f, 0, 0.5f);
        tap();
        assertTrue(frame(hits).startsWith("Floor point saved."));
        // tx 0.5 shows the anchor came from the sixth hit.
        assertEquals(0.5f, ((Anchor) getField(screen, "floor")).getPose().tx(), 0);
    }

    @Test public void lightNeedsDepthPointsLinedUpAndSteady() throws Exception {
        saveFloor();
        tap();
        assertTrue(frame(hit(2, FLOOR, 0, 2, 0)).startsWith("No reliable depth at the fixture."));
        // Each fails alone: height 0.39 m, height 6.01 m, and a point at x 0.5, z 0.6, about 0.78
        // m sideways of the floor point.
        for (HitResult off : new HitResult[]{light(0.39f), light(6.01f), hit(2, new DepthPoint(), 0.5f, 2, 0.6f)}) {
            tap();
            assertTrue(frame(off).startsWith("The points do not line up reliably."));
        }
        tap();
        // These six heights span 0.21 m, from 2.0 to 2.21, where the accepted set in the median
        // test spans 0.18 m, so the capture is refused and no result is set.
        for (float y : new float[]{2.0f, 2.1f, 2.21f, 2.1f, 2.1f}) frame(light(y));
        assertTrue(frame(light(2.1f)).startsWith("The depth moved too much"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test public void unstableTrackingLostFloorAndFailedFramesStopTheCapture() throws Exception {
        open(true);
        Session.tracking = TrackingState.PAUSED;
        tap();
        assertTrue(frame(ON_FLOOR).startsWith("Tracking is not stable yet."));
        assertNull(getField(screen, "floor"));
        Session.tracking = TrackingState.TRACKING;
        tap();
        frame(ON_FLOOR);
        ((Anchor) getField(screen, "floor")).trackingState = TrackingState.PAUSED;
        tap();
        assertTrue(frame(light(2)).startsWith("The floor reference was lost."));
        Session.cameraFails = true;
        tap();
        assertTrue(frame(light(2)).startsWith("Measurement interrupted."));
    }
}
