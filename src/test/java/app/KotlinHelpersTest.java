/*
 * Robolectric tests for three helpers called from Java. SingleReplyResult is expected to forward
 * only the first reply and to deliver it on the main looper. VideoInfoReader takes width, height
 * and duration from a shadowed MediaPlayer. FaceRecognizer.detectFaces delivers answers and errors
 * through two Kotlin callbacks. Each player test registers media info per path before reading, and
 * the face test declares faces or failures per file path before each detection.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.face.FaceDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.media.video.VideoInfoReader;
import app.vision.face.FaceRecognizer;
import channel.reply.SingleReplyResult;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class KotlinHelpersTest {

    /** a player that can't prepare its file, as with a corrupt video (the shadow's prepare can't throw IOException) */
    @Implements(MediaPlayer.class)
    public static class UnpreparableMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepare() {
            throw new IllegalStateException("cannot prepare");
        }
    }

    @Test
    public void singleReplyResultRepliesOnceOnTheMainThread() {
        List<String> replies = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object r) { replies.add("success " + r); onMain.add(Looper.myLooper() == Looper.getMainLooper()); }
            public void error(String c, String m, Object d) { replies.add("error " + c); }
            public void notImplemented() { replies.add("notImplemented"); }
        };
        SingleReplyResult single = new SingleReplyResult(result, null);
        // All three replies come from a worker thread; only the first, success 7, is expected to
        // reach the wrapped result.
        Thread worker = new Thread(() -> {
            single.success(7);
            single.error("x", null, null);
            single.notImplemented();
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Nothing has arrived after the worker ends, so the reply was queued on the main looper
        // instead of being called on the worker thread.
        assertTrue(replies.isEmpty());
        // Running the paused main looper delivers the queued reply, and onMain records that it ran
        // on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success 7"), replies);
        assertEquals(Arrays.asList(true), onMain);
        // getReplayed reports that a reply has gone out.
        assertTrue(single.getReplayed());
    }

    @Test
    public void videoInfoOfAKnownVideo() {
        String path = "/sdcard/intro.mp4";
        // MediaInfo(12_000, 0) registers a 12,000 ms duration and no preparation delay for this
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12_000, 0));
        // Each new player's shadow gets videoWidth 1280 and videoHeight 720 set by reflection on
        // its declared fields, since the test reaches them only that way.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                for (String[] field : new String[][]{{"videoWidth", "1280"}, {"videoHeight", "720"}}) {
                    java.lang.reflect.Field f = ShadowMediaPlayer.class.getDeclaredField(field[0]);
                    f.setAccessible(true);
                    f.setInt(shadow, Integer.parseInt(field[1]));
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // The expectation shows the VideoInfo constructor order: width, height, duration.
        assertEquals(new VideoInfoReader.VideoInfo(1280, 720, 12_000), VideoInfoReader.INSTANCE.readVideoInfo(path));
    }

    /**
     * Swapping in UnpreparableMediaPlayer makes every prepare throw IllegalStateException, for
     * this test only.
     */
    @Test
    @Config(shadows = UnpreparableMediaPlayer.class)
    public void videoInfoIsEmptyWhenThePlayerCannotPrepare() {
        String path = "/sdcard/broken.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1, 0));
        // The media info is registered, so only prepare fails, and the expected result is a
        // VideoInfo with all three values null rather than an exception.
        assertEquals(new VideoInfoReader.VideoInfo(null, null, null), VideoInfoReader.INSTANCE.readVideoInfo(path));

        // a missing file: the error reaches the caller, the player is released
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records the shadow of each player created from here on, so players.get(0)
        // is the one used for the missing path.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // No media info is registered for this path, and the expected IllegalArgumentException
        // reaches the caller, unlike the prepare failure above.
        assertThrows(IllegalArgumentException.class, () -> VideoInfoReader.INSTANCE.readVideoInfo("/sdcard/missing.mp4"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void faceRecognizerAnswersFromTheDetector() throws Exception {
        List<Object> answers = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        File image = File.createTempFile("face", ".jpg");
        String path = image.getPath();
        // The first box reaches past the left edge and the second past the top. The second is
        // larger either way (200 × 220 against 55 × 50), so it is the one expected.
        FaceDetection.declareFaces(path, new Rect(-5, 10, 50, 60), new Rect(100, -20, 300, 200));
        detect(path, true, answers, errors);
        Map<?, ?> largest = (Map<?, ?>) answers.remove(0);
        assertEquals(100, largest.get("left"));
        // The top of -20 comes back as 0, so returned coordinates are clamped at zero.
        assertEquals(0, largest.get("top"));
        assertEquals(300, largest.get("right"));
        assertEquals(200, largest.get("bottom"));

        // With onlyMaxRect false, the answer is just true when a face is found.
        detect(path, false, answers, errors);
        assertEquals(true, answers.remove(0));

        File noFace = File.createTempFile("landscape", ".jpg");
        // A file with no declared faces answers null when the largest box is asked for.
        detect(noFace.getPath(), true, answers, errors);
        assertNull(answers.remove(0));

        // A detector failure also ends as a null answer, not as a call to the error callback.
        FaceDetection.declareFailure(noFace.getPath(), new MlKitException("model unavailable", MlKitException.UNAVAILABLE));
        detect(noFace.getPath(), false, answers, errors);
        assertNull(answers.remove(0));

        // For a path with no file, the answer callback is not called and the error callback gets
        // an IOException.
        detect("/no/such/file.jpg", true, answers, errors);
        assertTrue(answers.isEmpty());
        assertTrue(errors.get(0) instanceof IOException);
    }

    /**
     * Wraps detectFaces with the application context; each Kotlin callback must return
     * Unit.INSTANCE when written as a Java lambda.
     */
    private static void detect(String path, boolean onlyMaxRect, List<Object> answers, List<Exception> errors) {
        FaceRecognizer.Companion.detectFaces(path, onlyMaxRect, RuntimeEnvironment.getApplication(),
                e -> { errors.add(e); return Unit.INSTANCE; },
                answer -> { answers.add(answer); return Unit.INSTANCE; });
    }
}
