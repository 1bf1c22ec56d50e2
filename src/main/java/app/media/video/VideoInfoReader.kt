package app.media.video

import android.media.MediaPlayer

object VideoInfoReader {
    /** Reads the width, height and duration (in milliseconds) of a video */
    fun readVideoInfo(path: String): VideoInfo {
        val mp = MediaPlayer()
        // If the source cannot be set, the player is released and the error is rethrown to the
        // caller.
        try {
            mp.setDataSource(path)
        } catch (err: Throwable) {
            mp.release()
            throw err
        }
        mp.setOnErrorListener { mediaPlayer: MediaPlayer, what: Int, extra: Int -> onVideoError( mediaPlayer, what, extra) }

        // Unlike a bad source, a failed prepare is not thrown; it yields a VideoInfo whose fields
        // are all null.
        try {
            mp.prepare()
        } catch (err: Throwable) {
            mp.release()
            return VideoInfo(null, null, null)
        }

        // Dimensions and duration are read before stop and release.
        return VideoInfo(mp.videoWidth, mp.videoHeight, mp.duration).also {
            mp.stop()
            mp.release()
        }
    }

    /**
     * Contains information about a video:
     * - Width
     * - Height
     * - Duration (in milliseconds)
     */
    data class VideoInfo(
        /** Video width in px */
        val width: Int?,

        /** Video height in px */
        val height: Int?,

        /** Video duration in milliseconds */
        val duration: Int?
    )

    // Every player error is reported as handled
    private fun onVideoError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        return true
    }
}
