/*
 * Card view that shows a game platform's name in two text views and reports clicks on its play
 * button along with that platform. setGamePlatform stores the platform and fills in the names;
 * setOnGameBlockClickListener wires the button to a handler that reads both fields when the click
 * happens.
 */
package com.obraro.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformCustom;
import com.obraro.haowin.R;

public class GameBlock extends LinearLayout {
  public interface OnGameBlockClickListener {
    public void onClick(View view, GamePlatform gamePlatform);
  }

  private GamePlatform gamePlatform;
  private OnGameBlockClickListener onGameBlockClickListener;
  private TextView gameBlockName, gameBlockNameEn;
  private View gameBlockPlayButton;

  public GameBlock(Context context) {
    super(context);
    initializeViews(context);
  }

  public GameBlock(Context context,
                       @Nullable AttributeSet attrs) {
    super(context, attrs);
    initializeViews(context);
  }

  public GameBlock(Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initializeViews(context);
  }

  private void initializeViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.customview_game_block, this);
    gameBlockName = (TextView) findViewById(R.id.gameBlockName);
    gameBlockNameEn = (TextView) findViewById(R.id.gameBlockNameEn);
    gameBlockPlayButton = findViewById(R.id.gameBlockPlayButton);
  }

  public GamePlatform getGamePlatform() {
    return gamePlatform;
  }

  /**
   * GamePlatformCustom instances show their custom names instead of the standard ones. The
   * platform must not be null while the name views exist, since its getters are called.
   */
  public void setGamePlatform(GamePlatform gamePlatform) {
    this.gamePlatform = gamePlatform;
    if(gameBlockName != null)
      gameBlockName.setText(gamePlatform instanceof GamePlatformCustom ? ((GamePlatformCustom) gamePlatform).getCustomgpname() : gamePlatform.getGpname());
    if(gameBlockNameEn != null)
      gameBlockNameEn.setText(gamePlatform instanceof GamePlatformCustom ? ((GamePlatformCustom) gamePlatform).getCustomgpename() : gamePlatform.getGpename());
  }

  /**
   * The platform is read at click time, so a later setGamePlatform changes what is reported
   * without rewiring. The view passed on is the play button, not the block. A null listener leaves
   * a click handler that does nothing.
   */
  public void setOnGameBlockClickListener(final OnGameBlockClickListener onGameBlockClickListener) {
    this.onGameBlockClickListener = onGameBlockClickListener;
    gameBlockPlayButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(GameBlock.this.onGameBlockClickListener != null) {
          GameBlock.this.onGameBlockClickListener.onClick(v, gamePlatform);
        }
      }
    });
  }
}
