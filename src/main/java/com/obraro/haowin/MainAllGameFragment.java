/*
 * Shows four game category buttons (live, sport, game and lottery) and passes the GamePlatformType
 * id of the one clicked to a registered listener. Each button's tag holds its id, and one shared
 * click listener reads that tag back, so clicks made before a listener is set are dropped.
 */
package com.obraro.haowin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatformType;

public class MainAllGameFragment extends AbsFragment {

    public interface OnGameClickListener {
        void onGameClick(int id);
    }

    private OnGameClickListener onGameClickListener = null;
    private ScrollView allGameScrollView;

    @Override
    public View findViewById(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_allgame, container, false);
        // id
        v.findViewById(R.id.allGameLiveButton).setTag(GamePlatformType.LIVE.getId());
        v.findViewById(R.id.allGameSportButton).setTag(GamePlatformType.SPORT.getId());
        v.findViewById(R.id.allGameGameButton).setTag(GamePlatformType.GAME.getId());
        v.findViewById(R.id.allGameLotteryButton).setTag(GamePlatformType.LOTTERY.getId());
        // listener
        v.findViewById(R.id.allGameLiveButton).setOnClickListener(onClickListener);
        v.findViewById(R.id.allGameSportButton).setOnClickListener(onClickListener);
        v.findViewById(R.id.allGameGameButton).setOnClickListener(onClickListener);
        v.findViewById(R.id.allGameLotteryButton).setOnClickListener(onClickListener);

        return v;
    }

    /**
     * Shared by all four buttons; the tag of the clicked view decides which id is sent.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            if (onGameClickListener != null) {
                onGameClickListener.onGameClick(id);
            }
        }
    };

    public void setOnGameClickListener(
            OnGameClickListener onGameClickListener) {
        this.onGameClickListener = onGameClickListener;
    }
}
