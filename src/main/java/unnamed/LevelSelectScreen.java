/*
 * World select screen. resetState clears the press and pulse state, and enter loads the sheet and
 * fades in. Each frame, drawScreen draws the seven world icons, marks the locked ones, pulses the
 * newest open world while an unlock is pending, and steps the press animation. A touch or the back
 * key only records the pressed item; the animation later stores the world and starts the fade-out,
 * and fadeOutCompleted then picks the next overlay.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

/*
 * 说明：选择世界界面
 * 功能：七个世界从上到下排列，未开放的世界显示锁，选中后进入选关界面
 */
public class LevelSelectScreen implements Scene, OnActionCompleted {
	// 按下世界图标时显示的贴图id
	public static final int worldPressedSprite = 681;
	// 返回按钮在按下序号中的位置
	public static final int BACK = 7;
	// 是否已加载
	public boolean loaded;
	// 是否已显示场景并等待用户输入命令
	public boolean inputEnabled;
	// 按钮按下动画的步骤
	public int pressStage;
	// 按钮按下动画的计时器
	public float stateTimer;
	// 被按下的世界序号（-1表示未按下，BACK表示返回按钮）
	public int pressedItem;
	// 新开放世界图标的缩放大小及方向（0增大、1缩小）
	public float pulseScale;
	public int pulseDirection;

	// 重置各元素状态并进入场景
	public void resetState() {
		loaded = false;
		inputEnabled = false;
		pressedItem = -1;
		pressStage = 0;
		stateTimer = 0F;
		pulseScale = 1F;
		pulseDirection = 0;
		enter();
	}

	// 加载贴图并淡入场景
	public final void enter() {
		if (!loaded) {
			loaded = true;
			TextureLoader.load("scr_menu_stage.tex", 0);
			Gbd.canvas.setCompletionListener(this);
			drawScreen(0);
			Gbd.canvas.startAction(CCActionType.FadeInFromBlack, 1, 0.15F);
		}
	}

	// 第i个世界图标的纵坐标
	public static int worldY(int i) {
		// World 0 is at y 100 and world 6 at y 580, 80 px apart; GameTest taps these same points.
		return 100 + i * 80;
	}

	@Override
	public void update(float tpf) {
		drawScreen(tpf);
	}

	public final void drawScreen(float tpf) {
		// 最后一个已开放的世界
		int newest = 0;
		// Keeps the highest open index, and falls back to world 0 when no world is open.
		for (int i = 0; i < 7; i++) {
			if (GameState.unlockedWorlds[i] == 1) {
				newest = i;
			}
		}
		for (int i = 0; i < 7; i++) {
			if (GameState.pendingUnlock == 1 && i == newest) {
				Gbd.canvas.writeSprite(StageSelectScene.worldIconIds[i], 240, worldY(i), 1, 1F, 1F, 1F, 1F,
						pulseScale, pulseScale, 0F, false, false);
			} else {
				Gbd.canvas.writeSprite(StageSelectScene.worldIconIds[i], 240, worldY(i), 1);
			}
			if (GameState.unlockedWorlds[i] != 1) {
				// Sprite 360 is drawn over each world that is not yet open.
				Gbd.canvas.writeSprite(360, 240, worldY(i), 1);
			}
		}
		// Sprite 328 at (392, 695) is the back button; the touch handler hit-tests the same sprite
		// at the same point.
		Gbd.canvas.writeSprite(328, 392, 695, 1);
		if (pressedItem != -1) {
			// 按下效果显示0.2秒，停顿0.05秒后执行选择
			switch (pressStage) {
			case 0:
				if (pressedItem == BACK) {
					// Sprite 329 takes the place of 328 while back is shown pressed.
					Gbd.canvas.writeSprite(329, 392, 695, 1);
				} else {
					Gbd.canvas.writeSprite(worldPressedSprite, 240, worldY(pressedItem), 1);
				}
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
				if (pressedItem != BACK) {
					GameState.currentWorld = pressedItem;
					if (GameState.pendingUnlock == 1) {
						GameState.pendingUnlock = 0;
						// The config is saved here only when the pending mark is cleared; a plain
						// pick changes currentWorld without saving.
						SceneManager.current.saveConfig();
					}
				}
				Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15F);
				// Moves to stage 3, which no case matches, so the fade-out is started only once.
				pressStage++;
				break;
			}
		}
		// 新开放世界图标在0.9与1.1之间缩放
		if (pulseDirection == 0) {
			// Changes by 0.8 per second: from 1.0 the scale reaches 1.1 in 0.125 s, and a full
			// swing between 0.9 and 1.1 takes 0.25 s. The pulse runs every frame, whether an
			// unlock is pending or not.
			pulseScale += tpf * 0.8F;
			if (pulseScale >= 1.1F) {
				pulseDirection = 1;
			}
		} else {
			pulseScale -= tpf * 0.8F;
			if (pulseScale <= 0.9F) {
				pulseDirection = 0;
			}
		}
	}

	// 按下按钮并播放音效
	public final void press(int item) {
		pressedItem = item;
		// Input closes on the first press, so later taps and back keys are ignored until the
		// screen is reset.
		inputEnabled = false;
		if (GameState.soundOn == 1) {
			Gbd.audio.playSound(3, 7);
		}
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
			// Overlay 1 is the main menu and overlay 4 the level pages, as the tests see after
			// each choice.
			if (pressedItem == BACK) {
				GameApp.mainHandler.showOverlay(1);
			} else {
				GameApp.mainHandler.showOverlay(4);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (this) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (inputEnabled) {
					press(BACK);
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				return false;
			}
			if (!inputEnabled) {
				return true;
			}
			if (Gbd.canvas.collideRectonSprite((int) event.getX(), (int) event.getY(), 2, 2, 2, 2, 328, 392, 695)) {
				press(BACK);
				return true;
			}
			// 未开放的世界不响应
			for (int i = 0; i < 7; i++) {
				// Only open worlds respond; worldSelectRefusesLockedWorlds taps a locked one and
				// the list stays up.
				if (GameState.unlockedWorlds[i] == 1 && Gbd.canvas.collideRectonSprite((int) event.getX(),
						(int) event.getY(), 4, 4, 4, 4, StageSelectScene.worldIconIds[i], 240, worldY(i))) {
					press(i);
				}
			}
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
