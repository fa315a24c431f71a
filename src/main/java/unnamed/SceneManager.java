/*
 * Holds one instance of every scene and drives them through two slots: a main scene and an overlay
 * scene. The constructor links the shared ad host and the puzzle and reward-ad scenes to each
 * other, creates the settings and prepares the game state; init must then run to load the config,
 * initialise the state and show the splash overlay. Each frame both slots are updated, but the
 * overlay's time stands still while a main scene is set. Input goes only to the main scene when
 * one exists, otherwise to the overlay. switchScreen and showOverlay choose a scene by integer id
 * and reset it on entry.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.utils.CCTimer;

public class SceneManager implements Scene {
    // ゲーム設定
    public static BubbleSettings current;
    // 上に重なるシーン
    public Scene overlay = null;
    // メインシーン
    public Scene mainScreen = null;
    // シーンインスタンス
    public HelpScreen splashScreen = new HelpScreen();
    public PuzzleScene gameScreen = new PuzzleScene();
    public MainMenuScene mainMenuScreen = new MainMenuScene();
    public LevelSelectScreen worldSelectScreen = new LevelSelectScreen();
    public StageSelectScene stageSelectScreen = new StageSelectScene();
    public MenuScreen pauseScreen = new MenuScreen();
    public ResultScene resultScreen = new ResultScene();
    public AdHost adHost = new AdHost();
    public StageSelectScreen shopScreen;
    public RewardAdScene rewardAdScreen;
    public LevelResultScreen failedScreen;
    public RateScene rateScreen;
    public OptionsScreen optionsScreen;

    /**
     * オブジェクトを生成する。
     */
    public SceneManager() {
        gameScreen.adHost = adHost;
        // adHost comes from its field initializer, which runs before this body, so it
        // is non-null when passed in.
        shopScreen = new StageSelectScreen(adHost);
        rewardAdScreen = new RewardAdScene(adHost);
        // gameScreen and rewardAdScreen refer to each other, so rewardAdScreen must be built before
        // either link is set.
        gameScreen.rewardAd = rewardAdScreen;
        rewardAdScreen.puzzleScene = gameScreen;
        failedScreen = new LevelResultScreen();
        rateScreen = new RateScene();
        optionsScreen = new OptionsScreen();
        // current is static, so building a second SceneManager replaces the settings that every
        // reader of SceneManager.current sees; it must exist before init calls loadConfig.
        current = new BubbleSettings();
        // ゲーム状態を準備する
        GameState.prepare();
    }

    // メインシーンを設定する。
    public final void setMainScreen(Scene screen) {
        mainScreen = screen;
    }

    /**
     * 指定された上に重なるシーンを設定する。
     * @param screen Scene
     */
    public final void setOverlayScreen(Scene screen) {
        overlay = screen;
    }

    /**
     * オブジェクトを初期化する。
     */
    public void init() {
        // ゲーム設定を読み込む
        current.loadConfig();
        // ゲーム状態を初期化する
        GameState.init();
        // スプラッシュ画面を表示する
        showOverlay(0);
    }

    /**
     * データを更新する。
     */
    public final void onDrawFrame() {
        // GameState.elapsedTime grows by the full delta every frame, whichever slots are filled.
        float delta = CCTimer.getDeltaTime();
        GameState.elapsedTime += delta;
        if (mainScreen != null) {
            mainScreen.update(delta);
            // After the main scene takes its step the overlay gets 0, so with delta 0.016 the main
            // scene advances 0.016 s and the overlay is still updated but does not advance.
            delta = 0;
        }
        // メイン画面が無い場合も処理を継続する
        if (overlay != null) {
            overlay.update(delta);
        }
    }

    /**
     * キーの押下イベントに応答する。
     * @param keyCode int
     * @param event KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The main scene's result is returned even when it is false, so the overlay never sees a
        // key or touch while a main scene is set.
        if (mainScreen != null) {
            return mainScreen.onKeyDown(keyCode, event);
        }
        // メイン画面が存在しない場合は上に重なる画面に処理を委譲する
        if (overlay != null) {
            return overlay.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * キーの解放イベントに応答する。
     * @param keyCode int
     * @param event KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mainScreen != null) {
            return mainScreen.onKeyUp(keyCode, event);
        }
        // メイン画面が存在しない場合は上に重なる画面に処理を委譲する
        if (overlay != null) {
            return overlay.onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * 入力イベントに応答する。
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mainScreen != null) {
            return mainScreen.onTouchEvent(event);
        }
        // メイン画面が存在しない場合は上に重なる画面に処理を委譲する
        if (overlay != null) {
            return overlay.onTouchEvent(event);
        }
        return false;
    }

    /**
     * 指定された種類のメインシーンに切り替える。
     * @param screenId int
     */
    public final void switchScreen(int screenId) {
        // An id outside -1..5 matches no case and leaves the main scene unchanged.
        switch (screenId) {
        case -1:
            // Clearing the main scene hands input and the full frame delta back to the overlay.
            mainScreen = null;
            break;

        case 0:
            setMainScreen(pauseScreen);
            pauseScreen.reset();
            break;

        case 1:
            setMainScreen(resultScreen);
            // The result scene is started with enter() rather than reset().
            resultScreen.enter();
            break;

        case 2:
            setMainScreen(failedScreen);
            failedScreen.reset();
            break;

        case 3:
            setMainScreen(rateScreen);
            rateScreen.reset();
            break;

        case 4:
            setMainScreen(optionsScreen);
            optionsScreen.reset();
            break;

        case 5:
            setMainScreen(rewardAdScreen);
            rewardAdScreen.reset();
            break;
        }
    }

    /**
     * 指定された種類の上に重なる画面に切り替える。
     * @param screenId int
     */
    public final void showOverlay(int screenId) {
        // The previous overlay is simply replaced and gets no call when it leaves; an id outside
        // 0..5 leaves it in place.
        switch (screenId) {
        case 0:
            setOverlayScreen(splashScreen);
            splashScreen.reset();
            break;

        case 1:
            setOverlayScreen(mainMenuScreen);
            mainMenuScreen.reset();
            break;

        case 2:
            setOverlayScreen(gameScreen);
            // Showing overlay 2 starts a level through startLevel() rather than resetting the
            // scene.
            gameScreen.startLevel();
            break;

        case 3:
            setOverlayScreen(worldSelectScreen);
            worldSelectScreen.resetState();
            break;

        case 4:
            setOverlayScreen(stageSelectScreen);
            stageSelectScreen.reset();
            break;

        case 5:
            setOverlayScreen(shopScreen);
            shopScreen.reset();
            break;
        }
    }

    /**
     * データを更新する。
     * @param delta float
     */
    @Override
    public void update(float delta) {
    }
}
