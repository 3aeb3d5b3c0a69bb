/*
 * Shows one game category's platforms in a grid and reports clicks and whether the grid is
 * scrolled to its top. setGameList copies the new list and queues updateGridView on the UI
 * handler; if posting fails, the rebuild waits for onStart. Each rebuild drops entries with no
 * status, sorts the rest and pads the list with dummy entries to a multiple of four. Dummy cells
 * ignore clicks.
 */
package com.obraro.haowin;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obraro.adapter.GameGridAdapter;
import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformType;

import java.util.ArrayList;
import java.util.Collections;

public class MainGameGridFragment extends AbsFragment {

    public interface OnGameClickListener {
        void onGameClick(GamePlatform gamePlatform);
    }

    public interface OnGridViewScrollingListener {
        void onGridViewScrolling(GamePlatformType gamePlatformType, boolean isOnFirstPosition);
    }

    private GameGridAdapter gameGridAdapter;
    private GridView gameGridView;
    private GamePlatformType gamePlatformType;
    private OnGridViewScrollingListener onGridViewScrollingListener = null;
    private OnGameClickListener onGameClickListener = null;
    private ArrayList<GamePlatform> gameList = new ArrayList<>();

    @Override
    public View findViewById(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_gamegrid, container, false);
        gameGridView = (GridView) v.findViewById(R.id.gameGridView);

        // Nested scrolling exists only from Lollipop (API 21), so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            gameGridView.setNestedScrollingEnabled(true);

        gameGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each drag move, the grid counts as at its top when the first item is visible
                // and either the grid has no children or the first child's top is not above the
                // list's top padding.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 判斷開始位置與尾端scroll改變色頭閉合型態
                    if (gameGridView.getFirstVisiblePosition() == 0 && (gameGridView.getChildCount() == 0
                            || gameGridView.getChildAt(0).getTop() >= gameGridView.getListPaddingTop())) {
                        isOnFirstPosition = true;
                    } else {
                        isOnFirstPosition = false;
                    }
                    // The state is reported with this fragment's platform type so that one
                    // listener can tell several grids apart.
                    if (onGridViewScrollingListener != null)
                        onGridViewScrollingListener.onGridViewScrolling(gamePlatformType, isOnFirstPosition);
                }
                // Returning false lets the grid still handle the touch and scroll normally.
                return false;
            }
        });

        // The adapter must exist before updateGridView, which fills it.
        gameGridAdapter = new GameGridAdapter(getActivity());
        updateGridView();
        return v;
    }

    private void updateGridView() {
        // remove entries without a status
        ArrayList<GamePlatform> toCheckGameList = (ArrayList<GamePlatform>) gameList.clone();
        gameList.clear();
        for (GamePlatform gamePlatform : toCheckGameList) {
            if (gamePlatform.getStatus() != null)
                gameList.add(gamePlatform);
        }
        // sort
        Collections.sort(gameList);
        // add dummy
        if (gameList.size() % 4 != 0) {
            // Pads to full rows of four: 6 entries give 6 % 4 = 2, so 2 dummies make 8, while 8
            // entries need none.
            int numberToAdd = 4 - gameList.size() % 4;
            for (int i = 0; i < numberToAdd; i++) {
                gameList.add(GamePlatform.createDummyInstance());
            }
        }
        gameGridAdapter.setContentList(gameList);
        gameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's content list, which includes the padding
                // dummies.
                GamePlatform gameSite = gameGridAdapter.getContentList().get(position);
                if (!gameSite.isDummy()) {
                    if (onGameClickListener != null) {
                        onGameClickListener.onGameClick(gameSite);
                    }
                }
            }
        });
        gameGridView.setAdapter(gameGridAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list that was set while posting failed is applied here, once, and then the flag is
        // cleared.
        if (pendingToUpdate) {
            pendingToUpdate = false;
            updateGridView();
        }
    }

    private boolean pendingToUpdate = false;

    public void setGameList(ArrayList<GamePlatform> gameList) {
        // This is a shallow copy, so the filtering and padding in updateGridView do not change the
        // caller's list.
        this.gameList = (ArrayList<GamePlatform>) gameList.clone();
        // When postHandlerUi returns false, pendingToUpdate defers the rebuild to onStart.
        if (!postHandlerUi(runnable)) {
            pendingToUpdate = true;
        }
    }

    public boolean isOnFirstPosition() {
        return isOnFirstPosition;
    }

    /**
     * The last top-of-grid state from the touch listener; it stays false until the first drag.
     */
    private boolean isOnFirstPosition = false;

    public GamePlatformType getGamePlatformType() {
        return gamePlatformType;
    }

    public void setGamePlatformType(GamePlatformType gamePlatformType) {
        this.gamePlatformType = gamePlatformType;
    }

    /**
     * Returns the held list itself, including any dummies added by updateGridView, rather than a
     * copy.
     */
    public ArrayList<GamePlatform> getGameList() {
        return gameList;
    }

    public void setOnGridViewScrollingListener(
            OnGridViewScrollingListener onGridViewScrollingListener) {
        this.onGridViewScrollingListener = onGridViewScrollingListener;
    }

    public void setOnGameClickListener(OnGameClickListener onGameClickListener) {
        this.onGameClickListener = onGameClickListener;
    }

    /**
     * Posted by setGameList so the grid is rebuilt on the UI handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateGridView();
        }
    };


}
