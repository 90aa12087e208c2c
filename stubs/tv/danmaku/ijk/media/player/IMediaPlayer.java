/* Stand-in for the live-stream player's interface: the listeners a player drives. */
package tv.danmaku.ijk.media.player;

import java.util.List;

public interface IMediaPlayer {
    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> vbrlist, String mp0url);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int is_free);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface onReportStatics {
        void reportHttpStatics(String info);
    }
}
