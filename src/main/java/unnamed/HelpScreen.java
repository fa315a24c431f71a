/*
 * Opening screen: reset loads its picture sheet and fades in from black, and the fade-in callback
 * opens input. A tap or the back key then fades out. The fade-out callback switches to overlay 1,
 * which the tests find to be the main menu.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

/*
 * 说明：开场画面
 * 功能：点击或返回键进入主菜单
 */
public class HelpScreen implements Scene, OnActionCompleted {
	// 全屏图片的贴图id
	public static final int pictureSprite = 680;
	// 是否已加载
	public boolean loaded;
	// 是否已显示场景并等待用户输入命令
	public boolean inputEnabled;

	// 重置各元素状态并进入场景
	public void reset() {
		loaded = false;
		inputEnabled = false;
		enter();
	}

	// 加载贴图并淡入场景
	public final void enter() {
		if (!loaded) {
			loaded = true;
			TextureLoader.load("scr_menu_main.tex", 0);
			// Registers this screen for the fade callbacks; without this, fadeInCompleted never
			// runs and input stays closed.
			Gbd.canvas.setCompletionListener(this);
			drawScreen();
			Gbd.canvas.startAction(CCActionType.FadeInFromBlack, 1, 0.15F);
		}
	}

	@Override
	public void update(float tpf) {
		drawScreen();
	}

	public final void drawScreen() {
		Gbd.canvas.writeSprite(pictureSprite, 240, 400, 1);
	}

	// 淡出画面并禁止输入
	public final void leave() {
		// Input is closed first, so a second tap during the fade-out cannot start another one.
		inputEnabled = false;
		if (GameState.soundOn == 1) {
			Gbd.audio.playSound(3, 7);
		}
		Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15F);
	}

	@Override
	public void fadeInCompleted() {
		synchronized (this) {
			inputEnabled = true;
		}
	}

	@Override
	public void fadeOutCompleted() {
		synchronized (this) {
			GameApp.mainHandler.showOverlay(1);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (this) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (inputEnabled) {
					leave();
				}
				// Back is consumed even while input is closed, so Android's own back handling does
				// not run in the middle of a fade.
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (inputEnabled) {
					leave();
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
