/*
 * Measures a light's height above the floor with ARCore and returns the result as an estimate
 * marked unverified. The UI thread builds the camera view, a centre cross and a button panel. The
 * capture button queues a request onto the GL thread. On the next frames, onDrawFrame hit-tests
 * the screen centre: the first accepted hit becomes the floor anchor, and later hits are measured
 * against it until six vertical readings agree. The median is returned as a JSON string extra with
 * verified false, and the button then only finishes the activity.
 */
package com.telvifen.finder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ar.core.Anchor;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Config;
import com.google.ar.core.Coordinates2d;
import com.google.ar.core.DepthPoint;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.view.ViewGroup.LayoutParams.*;

/**
 * An experimental height assist: a floor point and a light point are captured
 * with ARCore, and the result is not presented as a verified installation
 * measurement. The output is explicitly marked unverified in the JSON extra.
 */
public class HeightActivity extends Activity implements GLSurfaceView.Renderer {
    private GLSurfaceView surface;
    private TextView text;
    private Button capture;
    private Session session;
    private Anchor floor;
    private boolean installAsked = false;
    private boolean permissionDenied = false;
    /**
     * done is written on the GL thread and read by the click listener on the UI thread. requested
     * is only changed on the GL thread, through queueEvent or onDrawFrame.
     */
    private volatile boolean requested = false;
    private volatile boolean done = false;
    /**
     * width and height start at 1, so display geometry and the centre hit point are non-zero
     * before onSurfaceChanged reports the real size.
     */
    private int texture, program, width = 1, height = 1;
    /**
     * Heights in metres from consecutive frames of one light capture. They are cleared when a
     * capture starts and when the readings spread too far.
     */
    private ArrayList<Float> samples = new ArrayList<Float>();
    /**
     * Full-screen triangle strip in device coordinates, corners ordered bottom-left, bottom-right,
     * top-left, top-right.
     */
    private FloatBuffer quad = buffer(new float[]{-1,-1, 1,-1, -1,1, 1,1});
    /**
     * Refilled every frame with the camera texture coordinates for the matching quad corners, so
     * the image follows display rotation.
     */
    private FloatBuffer uv = buffer(new float[8]);

    /**
     * A direct, native-order buffer lets glVertexAttribPointer read it from client memory. The
     * position is reset to 0 so reads start at the first vertex.
     */
    private static FloatBuffer buffer(float[] v){
        FloatBuffer f=ByteBuffer.allocateDirect(v.length*Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer(); f.put(v).position(0); return f;
    }

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        FrameLayout root = new FrameLayout(this);
        surface = new GLSurfaceView(this);
        surface.setEGLContextClientVersion(2);
        // Keeping the EGL context across pauses keeps the camera texture and program handles from
        // onSurfaceCreated valid after resuming.
        surface.setPreserveEGLContextOnPause(true);
        surface.setRenderer(this);
        root.addView(surface);

        // The cross is centred over the whole layout to mark the screen centre that onDrawFrame
        // hit-tests.
        TextView cross = new TextView(this); cross.setText("+"); cross.setTextSize(36); cross.setTextColor(Color.WHITE); cross.setGravity(Gravity.CENTER); root.addView(cross, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
        LinearLayout panel = new LinearLayout(this); panel.setOrientation(LinearLayout.VERTICAL); panel.setPadding(24,30,24,35); panel.setBackgroundColor(0xdc10202a);
        text = new TextView(this); text.setTextColor(Color.WHITE); text.setTextSize(16);
        text.setText("Experimental height check. Move the phone slowly to learn the scene. Aim at the floor directly below the light. Stay safely on the ground.");
        panel.addView(text);
        capture = new Button(this); capture.setText("Capture floor point");
        // After a result exists, the button just closes, because setResult has already run.
        // Otherwise the reset is queued onto the GL thread so it cannot interleave with a frame
        // that is adding samples.
        capture.setOnClickListener(v -> {
            if (done) { finish(); return; }
            surface.queueEvent(() -> { samples.clear(); requested = true; });
        });
        panel.addView(capture);
        Button skip = new Button(this); skip.setText("Skip \u00b7 leave height unverified");
        skip.setOnClickListener(v -> { setResult(Activity.RESULT_CANCELED); finish(); });
        panel.addView(skip);
        root.addView(panel, new FrameLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    @Override protected void onResume(){
        super.onResume();
        // permissionDenied stops the prompt from reappearing on every resume after a refusal. The
        // result handler does not check the request code.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { if (!permissionDenied) requestPermissions(new String[]{Manifest.permission.CAMERA},2); return; }
        try {
            if (session == null) {
                // The install prompt is offered only on the first attempt. INSTALL_REQUESTED means
                // installation is under way, and onResume runs again when the activity comes back.
                if (ArCoreApk.getInstance().requestInstall(this, !installAsked) == ArCoreApk.InstallStatus.INSTALL_REQUESTED) { installAsked = true; return; }
                session = new Session(this);
                // Without depth the session is closed and left null, so onDrawFrame only clears
                // the screen. The next onResume tries to create a session again.
                if (!session.isDepthModeSupported(Config.DepthMode.AUTOMATIC)) { say("This phone does not currently provide AR depth. Height stays unverified; you can still use camera and voice."); capture.setEnabled(false); session.close(); session=null; return; }
                // Upward-facing plane detection supplies the floor hit. Automatic depth supplies
                // DepthPoint hits for the light.
                Config c = session.getConfig(); c.setDepthMode(Config.DepthMode.AUTOMATIC); c.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL); session.configure(c);
            }
            // The GL surface resumes only after the session does. On any failure both stay paused
            // and capture is disabled.
            session.resume(); surface.onResume();
        } catch (Exception e) { say("Height measurement is unavailable on this device right now. Continue with height unverified."); capture.setEnabled(false); }
    }
    /**
     * A grant re-enters onResume to start the session. A refusal sets the flag so that onResume
     * stops asking.
     */
    @Override public void onRequestPermissionsResult(int c, String[] p, int[] r){ super.onRequestPermissionsResult(c,p,r); if (r.length>0 && r[0]==PackageManager.PERMISSION_GRANTED) onResume(); else { permissionDenied=true; say("Camera permission is needed for measurement. You can skip this step."); capture.setEnabled(false); } }
    /**
     * The surface pauses first so the GL thread stops calling session.update before the session
     * pauses.
     */
    @Override protected void onPause(){ surface.onPause(); if(session!=null) session.pause(); super.onPause(); }
    /**
     * The anchor is detached while its session is still open.
     */
    @Override protected void onDestroy(){ if(floor!=null) floor.detach(); if(session!=null) session.close(); super.onDestroy(); }

    /**
     * Status text is posted to the UI thread because most calls come from the GL thread.
     */
    private void say(final String s){ runOnUiThread(() -> text.setText(s)); }
    private int shader(int type,String code){int h=GLES20.glCreateShader(type);GLES20.glShaderSource(h,code);GLES20.glCompileShader(h);return h;}
    /**
     * ARCore writes camera frames into an external OES texture, so the fragment shader samples it
     * with samplerExternalOES.
     */
    @Override public void onSurfaceCreated(GL10 gl, EGLConfig c){ int[] t=new int[1]; GLES20.glGenTextures(1,t,0); texture=t[0]; GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,texture); GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR); GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR); program=GLES20.glCreateProgram(); GLES20.glAttachShader(program,shader(GLES20.GL_VERTEX_SHADER,"attribute vec2 position;attribute vec2 tex;varying vec2 uv;void main(){gl_Position=vec4(position,0.,1.);uv=tex;}")); GLES20.glAttachShader(program,shader(GLES20.GL_FRAGMENT_SHADER,"#extension GL_OES_EGL_image_external : require\nprecision mediump float;uniform samplerExternalOES camera;varying vec2 uv;void main(){gl_FragColor=texture2D(camera,uv);}")); GLES20.glLinkProgram(program);}
    /**
     * The stored size feeds setDisplayGeometry and the centre hit point (width/2, height/2).
     */
    @Override public void onSurfaceChanged(GL10 gl, int w,int h){ width=w; height=h; GLES20.glViewport(0,0,w,h); }
    /**
     * Each frame draws the camera image first and then handles any pending request. Hits closer
     * than 0.30 m or farther than 5 m are skipped. The first capture needs an upward-facing plane
     * hit inside the plane polygon; later captures need a DepthPoint. Height is the light's y
     * minus the anchor's y. It must lie between 0.40 and 6 m, with at most 0.75 m horizontal
     * offset. For example, samples 2.41, 2.43, 2.44, 2.46, 2.47 and 2.50 spread 0.09 m, within
     * 0.20. Their median, (2.44+2.46)/2 = 2.45 m, is shown as about 8.0 ft.
     */
    @Override public void onDrawFrame(GL10 gl){ GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); if(session==null) return; try { session.setDisplayGeometry(getWindowManager().getDefaultDisplay().getRotation(), width, height); session.setCameraTextureName(texture); Frame frame=session.update(); quad.position(0); uv.position(0); frame.transformCoordinates2d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, quad, Coordinates2d.TEXTURE_NORMALIZED, uv); quad.position(0); uv.position(0); GLES20.glDisable(GLES20.GL_DEPTH_TEST); GLES20.glUseProgram(program); GLES20.glActiveTexture(GLES20.GL_TEXTURE0); GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,texture); GLES20.glUniform1i(GLES20.glGetUniformLocation(program,"camera"),0); int p=GLES20.glGetAttribLocation(program,"position"), ti=GLES20.glGetAttribLocation(program,"tex"); GLES20.glEnableVertexAttribArray(p); GLES20.glVertexAttribPointer(p,2,GLES20.GL_FLOAT,false,0,quad); GLES20.glEnableVertexAttribArray(ti); GLES20.glVertexAttribPointer(ti,2,GLES20.GL_FLOAT,false,0,uv); GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4); if(!requested||done) return; if(frame.getCamera().getTrackingState()!=TrackingState.TRACKING){ requested=false; say("Tracking is not stable yet. Move slowly, then try once more or skip."); return; } HitResult chosen=null; for(HitResult hit: frame.hitTest(width/2f,height/2f)){ if(hit.getDistance()<0.30f||hit.getDistance()>5f) continue; Trackable tr=hit.getTrackable(); if(floor==null && tr instanceof Plane){ Plane pl=(Plane)tr; if(pl.getType()==Plane.Type.HORIZONTAL_UPWARD_FACING && pl.isPoseInPolygon(hit.getHitPose())){ chosen=hit; break; } } if(floor!=null && tr instanceof DepthPoint){ chosen=hit; break; } } if(chosen==null){ requested=false; say(floor==null?"No reliable floor point here. Move slowly and try a textured floor area directly below the light, or skip.":"No reliable depth at the fixture. It may be too far away or reflective. Try once more, or leave height unverified."); return; } if(floor==null){ floor=chosen.createAnchor(); requested=false; say("Floor point saved. Aim the center cross at the light directly above that point. Do not climb."); runOnUiThread(() -> capture.setText("Capture light point")); return; } if(floor.getTrackingState()!=TrackingState.TRACKING){ requested=false; say("The floor reference was lost. Skip this measurement and leave height unverified."); return; } Pose f=floor.getPose(), lp=chosen.getHitPose(); float meters=lp.ty()-f.ty(); float horizontal=(float)Math.hypot(lp.tx()-f.tx(),lp.tz()-f.tz()); if(meters<0.40f||meters>6f||horizontal>0.75f){ requested=false; say("The points do not line up reliably. The floor point must be directly below this light. Leave height unverified for now."); return; } samples.add(meters); if(samples.size()<6) return; requested=false; Collections.sort(samples); if(samples.get(5)-samples.get(0)>0.20f){ samples.clear(); say("The depth moved too much to trust this reading. Try once more or skip."); return; } /* median of the six sorted samples */ float m=(samples.get(2)+samples.get(3))/2f; done=true; String json=String.format(Locale.US,"{\"available\":true,\"meters\":%.2f,\"method\":\"experimental_arcore_depth_two_point\",\"verified\":false}",m); setResult(Activity.RESULT_OK,new Intent().putExtra("measurement",json)); say(String.format(Locale.US,"Approximately %.1f ft. Experimental estimate, not a verified installation measurement. Confirm before ordering.",m*3.28084f)); runOnUiThread(() -> capture.setText("Use estimate & return")); } catch(Exception e){ requested=false; say("Measurement interrupted. Leave height unverified and continue with the finder."); }}
}
