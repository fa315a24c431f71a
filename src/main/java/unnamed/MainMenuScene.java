/*
 * Draws the main menu's five buttons every frame, turns a tap on one of them into a short pressed
 * animation, and then runs that button's action. reset() clears the state and calls enter(), which
 * loads the texture once, registers this scene as the fade listener and starts a fade-in. Input
 * stays off until fadeInCompleted(). A tap sets pressedItem, drawScreen() advances pressStage with
 * stateTimer, and stage 2 calls activateItem(). Button 0 instead starts a fade-out, and
 * fadeOutCompleted() finishes it.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

/*
 * 说明：主菜单界面
 * 功能：处理主菜单各按钮以及音乐、音效开关
 */
public class MainMenuScene implements Scene, OnActionCompleted {
	// 主菜单各按钮的贴图id
	public static final int[] itemSprites = { 315, 316, 317, 318, 319 };
	// 音效或音乐关闭时对应按钮的贴图id
	public static final int[] altItemSprites = { 315, 316, 321, 322, 319 };
	// 各按钮在主菜单界面中的坐标
	public static final int[] itemXs = { 240, 240, 150, 240, 330 };
	public static final int[] itemYs = { 350, 470, 582, 582, 582 };
	// 按下各按钮后显示的贴图id
	public static final int[] selectedSprites = { 314, 314, 320, 320, 320 };
	// 是否已加载
	public boolean loaded;
	// 是否已显示场景并等待用户输入命令
	public boolean inputEnabled;
	// 按钮按下动画的步骤
	public int pressStage;
	// 按钮按下动画的计时器
	public float stateTimer;
	// 被按下的按钮序号（-1表示未按下）
	public int pressedItem;

	// 重置各元素状态并进入场景
	public void reset() {
		// -1 must be set before enter() so the first drawScreen(0) shows no button as pressed.
		pressedItem = -1;
		// enter() does its work only while loaded is false, so clearing it here makes the texture
		// load and the fade-in happen again.
		loaded = false;
		stateTimer = 0F;
		pressStage = 0;
		inputEnabled = false;
		enter();
	}

	// 加载贴图并淡入场景
	public final void enter() {
		if (!loaded) {
			loaded = true;
			TextureLoader.load("scr_menu_main.tex", 0);
			// 添加动画播放过程中的完成监听器
			Gbd.canvas.setCompletionListener(this);
			// Drawing once with tpf 0 renders the menu before the fade begins without advancing
			// any timer.
			drawScreen(0);
			Gbd.canvas.startAction(CCActionType.FadeInFromBlack, 1, 0.15F);
		}
	}

	// 根据用户按下的按钮进行对应的操作
	public final void activateItem() {
		// Reached from drawScreen() once pressStage hits 2 for the pressed button.
		switch (pressedItem) {
		case 0:
			// 淡出画面并禁止输入
			Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15F);
			// With input off no other tap is accepted, and fadeOutCompleted() performs the
			// navigation.
			inputEnabled = false;
			break;
		case 1:
			Navigator.openGame();
			break;
		case 2:
			// 切换音效设置
			GameState.soundOn ^= 1;
			SceneManager.current.saveConfig();
			break;
		case 3:
			// 切换音乐设置
			GameState.bgmOn ^= 1;
			if (GameState.bgmOn == 0) {
				Gbd.audio.stopMusic(0);
			} else {
				Gbd.audio.playMusic(0, "audio/bgm_game01.mp3", true);
			}
			SceneManager.current.saveConfig();
			break;
		case 4:
			GameState.optionsFromPause = 0;
			GameApp.mainHandler.switchScreen(4);
			break;
		}
		// Clearing these stops the next frame from calling activateItem() again and lets touches
		// be accepted again.
		pressedItem = -1;
		pressStage = 0;
		stateTimer = 0F;
	}

	// 刷新画面内容
	@Override
	public void update(float tpf) {
		drawScreen(tpf);
	}

	// 每次屏幕更新时绘制整个场景（tpf表示每次循环的时间间隔，单位为秒）
	public final void drawScreen(float tpf) {
		for (int i = 0; i < 5; i++) {
			if (i == 2) {
				if (GameState.soundOn == 1) {
					// 音效设置为开启
					Gbd.canvas.writeSprite(itemSprites[i], itemXs[i],
							itemYs[i], 1);
				} else {
					Gbd.canvas.writeSprite(altItemSprites[i], itemXs[i],
							itemYs[i], 1);
				}
			} else if (i == 3) {
				// 音乐设置为开启
				if (GameState.bgmOn == 1) {
					Gbd.canvas.writeSprite(itemSprites[i], itemXs[i],
							itemYs[i], 1);
				} else {
					Gbd.canvas.writeSprite(altItemSprites[i], itemXs[i],
							itemYs[i], 1);
				}
			} else {
				Gbd.canvas.writeSprite(itemSprites[i], itemXs[i], itemYs[i],
						1);
			}
			// Stage 0 shows the pressed sprite until stateTimer reaches 0.2 s, stage 1 waits 0.05
			// s without it, and stage 2 runs the action; at tpf 0.0167 stage 0 lasts about 12
			// frames.
			if (pressedItem == i) {
				// 若用户按下了某按钮则播放按下效果动画（动画播放完成后再进行之后设定
				// 的操作）
				switch (pressStage) {
				case 0:
					Gbd.canvas.writeSprite(selectedSprites[i], itemXs[i],
							itemYs[i], 1);
					stateTimer += tpf;
					if (stateTimer >= 0.2F) {
						pressStage++;
						stateTimer = 0F;
					}
					break;
				case 1:
					stateTimer += tpf;
					if (stateTimer >= 0.05F) {
						pressStage++;
						stateTimer = 0F;
					}
					break;
				case 2:
					// activateItem() sets pressedItem back to -1, so no later loop index matches
					// in this pass.
					activateItem();
					break;
				}
			}
		}
	}

	// 淡入完成后允许输入，淡出完成后切换场景
	@Override
	public void fadeInCompleted() {
		synchronized (this) {
			inputEnabled = true;
		}
	}

	@Override
	public void fadeOutCompleted() {
		synchronized (this) {
			// Only button 0 starts a fade-out in this class, so this call completes that button's
			// action.
			GameApp.mainHandler.showOverlay(3);
		}
	}

	// 监听按键松开事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (this) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back ends the whole process at once instead of returning to another scene.
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			}
			return false;
		}
	}

	// 监听触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Further taps are ignored until activateItem() clears pressedItem.
				if (pressedItem != -1) {
					// 若用户已按下某个按钮则不响应按下的其它按钮
					return true;
				}
				if (!inputEnabled) {
					// 若画面尚未显示好（比如正处于淡入过程中）则不响应该事件
					return true;
				}
				// The loop does not break, so if hit areas overlap the highest matching index wins
				// and the click sound plays once for each hit.
				for (int i = 0; i < 5; i++) {
					if (Gbd.canvas.collideRectonSprite(
							(int) event.getX(), (int) event.getY(), 4, 4, 4,
							4, itemSprites[i], itemXs[i], itemYs[i])) {
						pressedItem = i;
						if (GameState.soundOn == 1) {
							Gbd.audio.playSound(3, 7);
						}
					}
				}
				return true;
			}
			return false;
		}
	}

	// 监听按键按下事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
